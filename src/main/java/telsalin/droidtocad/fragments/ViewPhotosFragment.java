/*
 * Shows photo records from the photos provider in a grid, either as a dialog or as an embedded
 * fragment, and can limit the grid to one point's photos. onActivityCreated calls filldata, which
 * starts loader 0 and attaches a grid adapter that has no cursor yet. onCreateLoader builds the
 * query from the "photoId" argument, and the loader callbacks then hand each cursor to the
 * adapter. When the fragment is embedded, the activity's action bar title is set. When it is shown
 * as a dialog, the title bar is removed.
 */
package telsalin.droidtocad.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;

import telsalin.droidtocad.R;
import telsalin.droidtocad.ViewPhotosGridAdapter;
import telsalin.droidtocad.database.ContentProviderPhotos;

public class ViewPhotosFragment extends DialogFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private final String TAG = "com.telsalin.droidtocad.ViewPhotosFragment";
	private ViewPhotosGridAdapter adapter;
	/**
	 * Taken from the activity in onCreate, then used for the loader and the adapter.
	 */
	private Context ctxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctxt = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ctxt.getSharedPreferences("preferences.xml",
				Context.MODE_PRIVATE);
		filldata();
		FlurryAgent.onEvent("View Photos Event");
	}

	/**
	 * pointid is stored under "photoId" and used by onCreateLoader as the point_id filter.
	 */
	public static Fragment newInstance(int position, long pointid) {
		ViewPhotosFragment f = new ViewPhotosFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", position);
		args.putLong("photoId", pointid);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Creating View");

		// A dialog exists only when the fragment is shown as one. requestFeature has to run before
		// the window gets its content, so it is called here before the layout is inflated.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View myFragmentView = inflater.inflate(R.layout.view_photos_grid,
				container, false);
		return myFragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an embedded fragment changes the action bar title, because a dialog has its own
		// window.
		if (getDialog() == null) {
			getActivity().getActionBar().setTitle(
					R.string.view_docs_frag_name);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Log.d(TAG, "Loader created");
		String[] projection = { "point_id",
				"_id",
				"uri",
				"s1",
				"title" };

		long pointid;
		// With no arguments, pointid is -1 and all photos load. Arguments without "photoId" give
		// Bundle's default of 0, which filters on point_id '0'.
		if (getArguments() != null) {
			pointid = this.getArguments().getLong("photoId");
		} else
			pointid = -1;

		String selection = "";
		if (pointid >= 0)
			selection += "point_id='" + pointid + "'";

		// Rows are sorted by _id, highest first.
		CursorLoader cursorLoader = new CursorLoader(ctxt,
				ContentProviderPhotos.CONTENT_URI, projection, selection, null,
				"_id DESC");
		return cursorLoader;
	}

	// Starts the loader and attaches the photos adapter to the grid
	private void filldata() {
		Log.d(TAG, "fill data called");
		String[] from = new String[] { "_id",
				"point_id" };
		// The adapter starts with no cursor; onLoadFinished supplies it.
		int[] to = new int[] { R.id.text1 };

		getLoaderManager().initLoader(0, null, this);
		adapter = new ViewPhotosGridAdapter(ctxt,
				R.layout.view_photos_row, null, from, to, 0);

		// The grid is looked up in the activity first, then in the fragment's own view, because a
		// dialog's layout is not part of the activity's view hierarchy. If neither lookup finds
		// the grid, no adapter is attached.
		GridView photosgridview = (GridView) getActivity().findViewById(
				R.id.search_grid_view);
		if (photosgridview == null) {
			photosgridview = (GridView) getView().findViewById(
					R.id.search_grid_view);
		}
		if (photosgridview != null) {
			photosgridview.setAdapter(adapter);
		}

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, "Loader Finished");
		// Each cursor from the loader is passed straight to the adapter.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter drops its cursor when the loader resets, so it holds no stale data.
		adapter.changeCursor(null);
	}

}
