/*
 * Lists stored points by title through a loader-backed cursor adapter, and a tap passes the row id
 * to MainActivity.ShowMapOrEditor. A long press opens a context menu that deletes a point along
 * with its photo rows, clones it as a new row with "Copy of " before its title, or shows its
 * photos in a dialog. The options menu calls ApplicationHelper.openInApplication. The context is
 * captured in onActivityCreated before fillData builds the adapter, so fillData must not run
 * earlier.
 */
package telsalin.droidtocad.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import telsalin.droidtocad.ApplicationHelper;
import telsalin.droidtocad.MainActivity;
import telsalin.droidtocad.R;
import telsalin.droidtocad.database.ContentProviderPhotos;
import telsalin.droidtocad.database.ContentProviderPoints;

public  class PointPadFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>  {

	private final String TAG = getClass().getName();

	/**
	 * Context menu ids offset from Menu.FIRST; they are checked in onContextItemSelected.
	 */
	private static final int DELETE_ID = Menu.FIRST + 1, CLONE_ID = Menu.FIRST + 2,
			SHOW_PHOTOS_ID = Menu.FIRST + 3;

	/**
	 * Set in onActivityCreated and used as the adapter's context in fillData.
	 */
	private Activity ctxt;
	private static final String fragmentname = "pointpadfragment";

	private SimpleCursorAdapter adapter;


	/**
	 * Create a new instance of PointPadFragment, providing "num" as an
	 * argument.
	 */
	public static PointPadFragment newInstance(int num) {
		PointPadFragment f = new PointPadFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.point_list, container,
				false);
		return myFragmentView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle("Home");

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		ctxt = this.getActivity();
		setHasOptionsMenu(true);		
		fillData();
		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.d(TAG, "List View Clicked ID:" + id);
		((MainActivity) getActivity()).ShowMapOrEditor(id);
	}

	/**
	 * The adapter starts with no cursor; onLoadFinished swaps in the loaded one. Only the "title"
	 * column is bound, to text1 in each point_row.
	 */
	public void fillData() {

		getLoaderManager().initLoader(0, null, this);

		String[] from = new String[] { "title" };
		int[] to = new int[] { R.id.text1 };

		adapter = new SimpleCursorAdapter(ctxt, R.layout.point_row, null,
				from, to, 0);
		setListAdapter(adapter);


	}	


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE_ID, 0, R.string.menu_delete);
		menu.add(0, CLONE_ID, 0, R.string.menu_clone);
		menu.add(0, SHOW_PHOTOS_ID, 0, R.string.view_images);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case DELETE_ID:

			// Both selections quote the id; for id 7 they are _id='7' and point_id='7'.
			String selection = "_id" + "='" + info.id
					+ "'";

			String selectionPhotos = "point_id" + "='" + info.id
					+ "'";

			Integer rowsdeleted = getActivity()
					.getContentResolver()
					.delete(ContentProviderPoints.CONTENT_URI,selection,null);

			Log.d(TAG,"Rows Deleted:" + rowsdeleted);


			// Photo rows for the point are deleted after the point row itself, so no photo keeps a
			// point_id that no longer exists.
			rowsdeleted = getActivity()
					.getContentResolver()
					.delete(ContentProviderPhotos.CONTENT_URI,selectionPhotos,null);

			Log.d(TAG,"PhotoRows Deleted:" + rowsdeleted);

			fillData();

			return true;

		case CLONE_ID:

			ClonePoint(info.id);

			return true;

		case SHOW_PHOTOS_ID:
			
			showDialog(info.id);

			return true;
		}

		return super.onContextItemSelected(item);
	}

	public void showDialog(Long pointid) {
		ViewPhotosFragment newFragment = (ViewPhotosFragment) ViewPhotosFragment.newInstance(0, pointid);

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		newFragment.show(ft,"viewphotosfragment");

	}


	/**
	 * Reads the row and inserts a copy whose title gets a "Copy of " prefix, with grp "0" and
	 * clone "1"; when no row matches, nothing is inserted.
	 */
	private void ClonePoint(long id) {

		String[] projection = { "lng",
				"lat", "title", "desc", "clone",
				"alt", "acc"
		};

		String selection = "_id" + "='" + id + "'";

		Cursor idcursor = getActivity()
				.getContentResolver()
				.query(ContentProviderPoints.CONTENT_URI, projection,
						selection, null, null);

		if (idcursor.getCount() >= 1) {
			idcursor.moveToFirst();

			ContentValues values = new ContentValues();
			// Example: a point titled "Point 3" is cloned as "Copy of Point 3".
			values.put("title", "Copy of " + idcursor.getString(idcursor.getColumnIndex("title")));
			values.put("lat", idcursor.getString(idcursor.getColumnIndex("lat")));
			values.put("lng", idcursor.getString(idcursor.getColumnIndex("lng")));
			values.put("alt", idcursor.getString(idcursor.getColumnIndex("alt")));
			values.put("desc", idcursor.getString(idcursor.getColumnIndex("desc")));
			values.put("acc", idcursor.getString(idcursor.getColumnIndex("acc")));
			values.put("grp", "0");
			values.put("clone", "1");

			Log.d(TAG,"inserting point");

			Uri uri = getActivity().getContentResolver().insert(
					ContentProviderPoints.CONTENT_URI, values);

			Log.d(TAG, "Clone Point result: new id= " + uri.getLastPathSegment());

			idcursor.moveToNext();

		}
		idcursor.close();

	}



	/**
	 * Returns the fixed tag name for this fragment.
	 */
	public static String getFragmentname() {
		return fragmentname;
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] projection = { "_id",
				"acc", "alt",
				"desc", "lng",
				"lat", "title" };

		String selection =  "";

		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				ContentProviderPoints.CONTENT_URI, projection, selection, null,
				null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// swapCursor does not close the previous cursor; the loader manages the cursors it
		// delivers.
		adapter.swapCursor(cursor);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	  adapter.changeCursor(null);		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_pad,menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId())
		{

		case R.id.OPEN_ID:

        	ApplicationHelper ah = new ApplicationHelper(getActivity());
    		ah.openInApplication();
			
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

}
