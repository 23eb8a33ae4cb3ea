/*
 * Dialog fragment that lets the user pick a CSV document with the system content picker and
 * imports it through ManageDataHelper. The select button starts the picker with request code
 * PICK_FILE. The result reaches onActivityResult either directly or forwarded by
 * ManageDataFragment, and only a successful PICK_FILE result triggers the import. The runimport
 * button only closes the dialog.
 */
package telsalin.droidtocad.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import telsalin.droidtocad.ManageDataHelper;
import telsalin.droidtocad.R;

public class ImportCSVDialogFragment extends DialogFragment {
	ManageDataHelper mdh;
	private static final String TAG = "ImportCSVDialogFragment";
	protected static final int PICK_FILE = 2;
	String filepath = "";
	
	Activity ctxt = getActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("Import CSV Event");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK) {
			// getDataString gives the picked document's URI as text, and that text becomes the
			// path handed to importCSV; a fresh helper is built from the current activity for each
			// import.
			this.filepath = intent.getDataString();	
			this.mdh = new ManageDataHelper(this.getActivity());
			mdh.importCSV(this.filepath);
		}
		Log.i("ImportCSVDialog: requestcode", String.valueOf(requestCode));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.csvimport, container);
		// getDialog() is non-null only when the fragment is shown as a dialog, as
		// ManageDataFragment does with show().
		getDialog().setTitle("Import CSV File");

		Button selectFileButton = (Button) view.findViewById(R.id.selectfile);
		Button cancelButton = (Button) view.findViewById(R.id.runimport);

		selectFileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intentBrowseFiles = new Intent(
							Intent.ACTION_GET_CONTENT);
					intentBrowseFiles.setType("text/csv");

					startActivityForResult(intentBrowseFiles, PICK_FILE);
				} catch (ActivityNotFoundException e) {
					// With no picker app installed, the failure is only printed and the dialog
					// stays open.
					e.printStackTrace();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
