/*
 * Shows the Manage Data menu list and dispatches each tapped row to an export, a clear-all, or the
 * CSV import dialog. Exports go through ManageDataHelper.ExportAndSend with a file type and, for
 * DXF, a unit system. Clearing runs after a Yes/No confirmation against the points and photos
 * content providers. CSV import is shown as ImportCSVDialogFragment under a fixed tag, and
 * onActivityResult uses that tag to forward picker results to it. Every action except clearing and
 * import is reported as a Flurry event.
 */
package telsalin.droidtocad.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import telsalin.droidtocad.ApplicationHelper;
import telsalin.droidtocad.ManageDataHelper;
import telsalin.droidtocad.R;
import telsalin.droidtocad.database.ContentProviderPhotos;
import telsalin.droidtocad.database.ContentProviderPoints;

public class ManageDataFragment extends Fragment {

	private final String TAG = this.getClass().getName();
	protected ListView menuManageDataList;
	protected String[] menuValues;
	private ManageDataHelper mdh;
	private String filepath = "";

	/**
	 * Same value as ImportCSVDialogFragment.PICK_FILE, so a result forwarded from here passes that
	 * dialog's request-code check.
	 */
	private static final int PICK_FILE = 2;//The request code passed to startActivityForResult()
	Activity ctxt;
	
	@Override
	public void onResume() {
		this.getActivity().getActionBar().setTitle("Manage Data");
		super.onResume();
	}

	public static ManageDataFragment newInstance(int num) {
		ManageDataFragment f = new ManageDataFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ctxt = getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Content of list
		
		mdh = new ManageDataHelper(this.getActivity());

		menuManageDataList = (ListView) view
				.findViewById(R.id.manage_data_list);
		menuManageDataList.setClickable(true);
		menuManageDataList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A separate helper is built from the current activity on each tap rather
						// than reusing the field.
						ManageDataHelper mdh = new ManageDataHelper(ManageDataFragment.this.getActivity());
						Log.d(TAG, "List view clicked:Pos" + position + "ID:"
								+ id);
						// Positions follow the order of R.array.ExportOptions: 0 KML, 1 DXF
						// metric, 2 DXF imperial, 3 CSV export, 4 clear all, 5 CSV import;
						// reordering that array changes which action a row runs, and rows past 5
						// do nothing.
						switch (position) {
						case 0:
							Log.d(TAG, "Export KML");
							FlurryAgent.onEvent("Export KML Event");
							mdh.ExportAndSend(ApplicationHelper.FILE_TYPE_KML);
							break;
						case 1:
							Log.d(TAG, "Export DXF (M)");
							FlurryAgent.onEvent("Export DXF(M) Event");
							mdh.ExportAndSend(ApplicationHelper.FILE_TYPE_DXF, ApplicationHelper.FILE_UNITS_MET);
							break;
						case 2:
							Log.d(TAG, "Export DXF (E)");
							FlurryAgent.onEvent("Export DXF(E)");
							mdh.ExportAndSend(ApplicationHelper.FILE_TYPE_DXF, ApplicationHelper.FILE_UNITS_IMP);
							break;
						case 3:
							Log.d(TAG, "Export CSV");
							FlurryAgent.onEvent("Export CSV Event");
							mdh.ExportAndSend(ApplicationHelper.FILE_TYPE_CSV);
							break;
						case 4:
							clearAllPointsData();
							break;
						case 5:
							ShowImportCSVDialog();
							break;
						}
					}
				});
		// The adapter comes from the same string array whose order the switch above depends on.
		menuValues = this.getActivity().getResources().getStringArray(R.array.ExportOptions);
		menuManageDataList.setAdapter(new ArrayAdapter<String>(this
				.getActivity(), android.R.layout.simple_list_item_1, menuValues));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.exportoption,
				container, false);

		return myFragmentView;
	}
		
	private void ShowImportCSVDialog(){
		FragmentManager fm = getFragmentManager();
		ImportCSVDialogFragment fragment = new ImportCSVDialogFragment();
		// This tag is the one onActivityResult looks up to find the dialog again.
		fragment.show(fm, "importcsvdialogfragment");
	}


	private void clearAllPointsData(){
		
		//Confirm dialog
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
						//Clear data
						String selection ="";
						// Points are deleted before photos, both with an empty selection and no
						// arguments; each call returns the row count logged below.
						int rowsdeleted = ManageDataFragment.this.getActivity().getContentResolver().delete(ContentProviderPoints.CONTENT_URI, selection, null);
						int rowsDeletedPhotos = ManageDataFragment.this.getActivity().getContentResolver().delete(ContentProviderPhotos.CONTENT_URI, selection, null);
						Log.d(TAG,"Point Rows Deleted:" 	+ rowsdeleted);
						Log.d(TAG,"Photo Rows Deleted:"		+ rowsDeletedPhotos);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		// Both buttons share one listener, and No reaches an empty case, so only Yes deletes
		// anything.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
		builder.setTitle("Clear All Data");
		builder.setMessage("Clear all Points data? \n" + "This action can not be undone.").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show();
	}

	/**
	 * Builds a plain Dialog from the same csvimport layout as ImportCSVDialogFragment. Here
	 * selectfile closes the dialog before starting the picker, and runimport closes it before the
	 * guarded import below.
	 */
	public void csvImportDialog(){
		/*
		 * Creates a dialog that allows the user to import CSV data
		 * using the File Browser
		 */
		final Dialog importdialog = new Dialog(getActivity());
		importdialog.setContentView(R.layout.csvimport);
		importdialog.setTitle("Import CSV File");
		importdialog.setCancelable(true);
		
		Button selectfile = (Button) importdialog.findViewById(R.id.selectfile);
		Button runimport = (Button) importdialog.findViewById(R.id.runimport);
		
		selectfile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				importdialog.dismiss();
				try {
					Intent intentBrowseFiles = new Intent(Intent.ACTION_GET_CONTENT);
					intentBrowseFiles.setType("*/*.csv");

					startActivityForResult(intentBrowseFiles, PICK_FILE);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		runimport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importdialog.dismiss();
				
				if(filepath !=""){
					mdh.importCSV(filepath);
				}
			}
		});
		importdialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Keep only the lower 16 bits of the request code before forwarding
		int i = requestCode & 0xffff;
		FragmentManager fragmentManager = getFragmentManager();
		Fragment frag = fragmentManager.findFragmentByTag("importcsvdialogfragment");
		Log.d(TAG, "Request code:" + i);
		// Results are forwarded only while the import dialog is attached, and the dialog itself
		// ignores anything that is not a successful PICK_FILE result.
		if(frag!=null){
			//Forward response to the ImportCSVDialogFragment
			Log.d(TAG, "Forwarding code");
			frag.onActivityResult(i, resultCode, intent);
		}
		Log.i(TAG, "requestcode:" + String.valueOf(i));
	}
}
