/*
 * Shows the stored points as a list of titles and, when the activity was opened by a plain-text
 * ACTION_SEND share, saves the shared link or path as a row in the photos provider attached to the
 * tapped point. fillData starts loader 0 and installs an adapter with no cursor. The loader
 * callbacks then swap the loaded points cursor in and clear it on reset. Any tap ends the
 * activity, whether or not a row was written.
 */
package telsalin.droidtocad.activities;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import telsalin.droidtocad.R;
import telsalin.droidtocad.database.ContentProviderPhotos;
import telsalin.droidtocad.database.ContentProviderPoints;
import telsalin.droidtocad.database.PhotosTable;
import telsalin.droidtocad.database.PointsTable;

public class AddDocumentActivity extends ListActivity implements
LoaderManager.LoaderCallbacks<Cursor> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillData();		
		FlurryAgent.onEvent("Add Document Event");
	}	
	
	/**
	 * The id passed here is the _id of the tapped row, which SimpleCursorAdapter takes from the
	 * cursor, so it is the point's row id that AddDocument stores as point_id.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent mIntent = getIntent();
		String action = mIntent.getAction();		
		String type = mIntent.getType();		

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type) || "plain/text".equals(type)) {

				
				if(mIntent != null){
					String link = "";
					String subject = mIntent.getStringExtra(Intent.EXTRA_SUBJECT);
					// From API 16 the link comes from getData, which prefers the data Uri's path
					// and falls back to the first ClipData item; older versions read only
					// EXTRA_TEXT.
					if (android.os.Build.VERSION.SDK_INT >= 16) {
						link = getData(mIntent);

					} else {
						link = mIntent.getStringExtra(Intent.EXTRA_TEXT);
					}
					Log.d(TAG, "adding Document: "+link);
					
					// only web links and local file paths are attached to the selected point
					if(link != null && (link.startsWith("http") || link.startsWith("/"))) {
						AddDocument(link, subject, id);
					}
				}else {
					Toast.makeText(this, "Unsupported Document Format", Toast.LENGTH_LONG);
				}

				// Finishing in every branch makes the list single-use: one tap per share.
				finish();
			} else{
				finish();

			}
		} else {

			finish();
		}
		super.onListItemClick(l, v, position, id);
	}
	
	
	/**
	 * Returns the path of the intent's data Uri if set, otherwise the text of the first ClipData
	 * item, styled or plain. Returns an empty string when neither is present or the item has no text.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private String getData(Intent myIntent){
		String result = "";
		if(myIntent.getData() != null){
			result = myIntent.getData().getPath();

		}else if(myIntent.getClipData() != null){

			ClipData.Item item = myIntent.getClipData().getItemAt(0);
			if (item.getText() != null) {
				result = item.getText().toString();
			}
		}

		return result;
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The projection includes _id, which the list adapter needs to report row ids in
	 * onListItemClick.
	 */
	@Override	
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		String[] projection = { PointsTable.COLUMN_ROWID,
				PointsTable.COLUMN_ACC, PointsTable.COLUMN_ALT,
				PointsTable.COLUMN_DESC, PointsTable.COLUMN_LNG, PointsTable.COLUMN_LAT,
				PointsTable.COLUMN_TITLE };
		String selection = "";
	CursorLoader	mCursorLoader = new CursorLoader(this, ContentProviderPoints.CONTENT_URI, projection,
				selection, null, null);

		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the previous cursor; the loader owns and closes the cursors it
		// delivers.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// data is not available anymore, delete reference
		adapter.changeCursor(null);
	}

	public void fillData() {		

		// Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
		// instead of querying again.
		getLoaderManager().initLoader(0, null, this);

		// fields to put cursor data
		String[] from = new String[] {PointsTable.COLUMN_TITLE };

		// fields to map adapter view elements
		int[] to = new int[] { R.id.text1 };

		// The adapter starts with a null cursor and shows rows only once onLoadFinished supplies
		// one. Flags 0 leave content observing to the loader.
		adapter = new SimpleCursorAdapter(this, R.layout.point_row, null, from,
				to, 0);

		setListAdapter(adapter);



	}
	
	/**
	 * The shared path goes into the uri column and the share subject into title; the subject may
	 * be null when the sender gave none.
	 */
	private void AddDocument(String path, String description, long mRowId){		
		
		Log.d(TAG, "Inserting Document "+ path);		
		ContentValues values = new ContentValues();
		values.put(PhotosTable.COLUMN_P_ID, mRowId);
		values.put(PhotosTable.COLUMN_URI, path);
		values.put(PhotosTable.COLUMN_TITLE, description);

		
		Uri mNewUri = getContentResolver().insert(
				ContentProviderPhotos.CONTENT_URI, values);
		// The new row id is parsed from the last segment of the returned Uri and is used only for
		// the log line.
		long result_id = Long.parseLong(mNewUri.getLastPathSegment());
		Log.d(TAG, "Insert Photo result: new id= "+result_id);
		Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
		

	}
	/**
	 * Created in fillData and shared with the loader callbacks, which change only its cursor.
	 */
	private SimpleCursorAdapter adapter;	
	private final String TAG = "telsalin.droidtocad.activities.AddDocumentActivity";

}
