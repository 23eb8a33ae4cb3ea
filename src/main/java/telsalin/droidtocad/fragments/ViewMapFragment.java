/*
 * Shows every point record from the points provider as a draggable marker on a satellite map, and
 * writes a marker's new position back to its record when a drag ends. onCreateView starts loader 0
 * and sets up the map. onLoadFinished then rebuilds all markers together with markerMap, which
 * onMarkerDragEnd uses to find the record to update. ShowPointfromId and CenterOnPoint let callers
 * move the camera to a point at the map's maximum zoom.
 */
package telsalin.droidtocad.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import telsalin.droidtocad.database.ContentProviderPoints;

public class ViewMapFragment extends MapFragment implements GoogleMap.OnMarkerDragListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Uses the runtime class name, so a subclass logs under its own name.
	 */
	private final String TAG = this.getClass().getName();

	/**
	 * Passed to setMapType; it matches the satellite map type value of GoogleMap.
	 */
	private static final int MAP_TYPE_SATELLITE = 2;
	private GoogleMap mMap;
	// Maps each marker on the map to the _id of its point record
	private HashMap<Marker, String> markerMap = new HashMap<Marker, String>();
	/**
	 * Set in onCreateView and used by onMarkerDragEnd to reach the content resolver.
	 */
	private Activity ctxt;

	/**
	 * The number is stored under the "num" argument key.
	 */
	public static ViewMapFragment newInstance(int num) {
		ViewMapFragment f = new ViewMapFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ctxt = this.getActivity();
		//Init the loader
		getLoaderManager().initLoader(0, null, this);

		//Call the base class method
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// Read after super.onCreateView, because the base fragment creates the map view there.
		mMap = getMap();
		mMap.setOnMarkerDragListener(this);
		mMap.setMapType(MAP_TYPE_SATELLITE);

		FlurryAgent.onEvent("Map View event");

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle("View Map");
	}

	/**
	 * Reads lat and lng as strings and parses them, so a non-numeric stored value throws
	 * NumberFormatException. If no row matches the id, the camera does not move.
	 */
	public void ShowPointfromId(long id) {
		String[] projection = { "lng", "lat" };
		String selection = "_id='" + id + "'";
		Cursor pointsCursor = getActivity().getContentResolver().query(
				ContentProviderPoints.CONTENT_URI, projection, selection,
				null, null);
		if (pointsCursor.getCount() >= 1) {
			pointsCursor.moveToFirst();
			this.CenterOnPoint(
					Double.valueOf(pointsCursor.getString(pointsCursor
							.getColumnIndex("lat"))),
					Double.valueOf(pointsCursor.getString(pointsCursor
							.getColumnIndex("lng"))));
		}
		pointsCursor.close();
	}

	/**
	 * The boxed arguments are unboxed when the LatLng is built, so a null throws.
	 */
	public void CenterOnPoint(Double lat, Double lng) {
		float maximumZoomLevel = mMap.getMaxZoomLevel();
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
				lng), maximumZoomLevel));
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		Log.d(TAG, "Drag End event");
		LatLng markerlocation = marker.getPosition();
		ContentValues values = new ContentValues();
		// The _id comes from markerMap, which onLoadFinished filled for the marker being dragged.
		String id = markerMap.get(marker);
		values.put("_id", id);
		values.put("lng",
				markerlocation.longitude);
		values.put("lat",
				markerlocation.latitude);
		// Every drag update overwrites acc with an empty string.
		values.put("acc", "");

		// The record URI is CONTENT_URI, then "/", then the id; for example, id "7" gives
		// CONTENT_URI/7.
		Uri tempUri = Uri.parse(ContentProviderPoints.CONTENT_URI + "/" + id);
		int updatedRec = ctxt
				.getContentResolver()
				.update(tempUri,
						values, null, null);
		Log.d(TAG, "Records updated=" + updatedRec);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		Log.d(TAG, "Drag Start event");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = { "_id",
				"acc",
				"alt",
				"desc",
				"lng",
				"lat",
				"title",
				"clone" };
		// An empty selection places no filter, so every point row is loaded.
		String selection = "";

		CursorLoader cursorLoader = new CursorLoader(this.getActivity(),
				ContentProviderPoints.CONTENT_URI, projection, selection, null,
				null);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, "Cursor returned :" + cursor.getCount() + " rows");
		// On an empty cursor moveToFirst fails and isFirst below is false, so the loop is skipped
		// and the map is left empty.
		cursor.moveToFirst();
		// The map and the marker ids are cleared first so that a reload does not add a second copy
		// of each marker.
		mMap.clear();
		markerMap.clear();

		if (cursor.isFirst()) {
			do {
				Double lat = 0.0;
				Double lng = 0.0;
				String tit = "";
				String description = "";
				Integer id = 0;
				// getColumnIndexOrThrow throws if a column is missing from the projection, and
				// each numeric value is parsed from its string form.
				lat = Double
						.valueOf(cursor.getString(cursor
								.getColumnIndexOrThrow("lat")));
				lng = Double
						.valueOf(cursor.getString(cursor
								.getColumnIndexOrThrow("lng")));
				tit = cursor.getString(cursor
						.getColumnIndexOrThrow("title"));
				description = cursor.getString(cursor
						.getColumnIndexOrThrow("desc"));
				id = Integer
						.valueOf(cursor.getString(cursor
								.getColumnIndexOrThrow("_id")));

				Log.d(TAG, "adding marker: " + tit);
				Marker m = mMap.addMarker(new MarkerOptions().position(
						new LatLng(lat, lng)).title(tit).draggable(true)
						.snippet(description));
				// The _id is stored as a string because onMarkerDragEnd appends it to the update
				// URI.
				markerMap.put(m, String.valueOf(id));

				// Only the first row's position moves the camera.
				if (cursor.isFirst())
					CenterOnPoint(lat, lng);

			} while (cursor.moveToNext() == true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the map markers are removed here; markerMap keeps its entries until the next
		// onLoadFinished.
		mMap.clear();
	}
}
