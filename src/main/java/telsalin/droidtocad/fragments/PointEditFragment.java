/*
 * Edits one surveyed point. A loader fills the form from the points provider when an id is known,
 * and a location listener keeps the latest fix in fields that the capture action copies into the
 * form before saving. saveState inserts or updates the point row and stores the new id in mRowId;
 * later saves, photo attachments and the photo dialog all depend on that id. When point naming is
 * on, a title still equal to the naming prefix gets a counter appended after capture, and the
 * counter is written back to shared preferences. Location updates are registered on create and
 * resume and removed on pause and destroy, and an existing row is saved again on pause and when
 * instance state is saved.
 */
package telsalin.droidtocad.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import telsalin.droidtocad.MainActivity;
import telsalin.droidtocad.R;
import telsalin.droidtocad.database.ContentProviderPhotos;
import telsalin.droidtocad.database.ContentProviderPoints;
import telsalin.droidtocad.graphics.BitmapHelper;

public class PointEditFragment extends Fragment implements AdapterView.OnItemSelectedListener,LoaderManager.LoaderCallbacks<Cursor>   {

	private final String TAG = "telsalin.droidtocad.PointEditFragment";
	public Uri photouri;
	/**
	 * Current listener; registerGPS replaces it, and onPause and onDestroy unregister whichever
	 * instance is held here.
	 */
	private GeoUpdateHandler locationhandler;
	LocationManager locationManager;
	/**
	 * Next number appended to the naming prefix, loaded from and written back to the
	 * "point_naming_count" preference as a string.
	 */
	private Integer pointnumberingcount = 1;
	public int grp = 0;
	int cameraActive = 0;
	/**
	 * Latest fix written by GeoUpdateHandler; all stay 0.0 until the first update arrives.
	 */
	private double lat = 0.0, lng = 0.0, alt = 0.0, acc = 0.0;
	/**
	 * Flags loaded from shared preferences in onActivityCreated; the defaults here apply only
	 * until then.
	 */
	public boolean pointnaming = true, resetlayout = false, keycontrol=false, surveynaming = false;
	public String pointNamingSchema = "Point ";
	/**
	 * Request code sent with the camera intent.
	 */
	static final int CAMERA_RESULT = 0;


	private EditText mTitleText;
	private EditText mlatText;
	private EditText mlngText;
	private EditText maltText;
	private EditText mdescText;
	/**
	 * Id of the point row being edited; null or 0 means no row yet, so saveState inserts instead
	 * of updating.
	 */
	private Long mRowId;

	/**
	 * Create a new instance of PointEditFragment, providing "num" as an
	 * argument.
	 */
	public static Fragment newInstance(int num, long mRowId) {
		PointEditFragment f = new PointEditFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// An mRowId argument of 0 means a new, unsaved point.
		args.putInt("num", num);
		args.putLong("mRowId", mRowId);
		f.setArguments(args);

		return f;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View myFragmentView = inflater.inflate(R.layout.point_edit, container,
				false);

		return myFragmentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		FlurryAgent.onEvent("Edit Fragment Loaded");
		setHasOptionsMenu(true);

		// Without arguments the id defaults to 0, the same as a new point.
		mRowId = getArguments() != null ? getArguments().getLong("mRowId")
				: 0l;

		Log.d(TAG, "Record ID equals:" + mRowId);


		// Views are found through the activity, so the inflated layout must already be attached to
		// it, as it is by onActivityCreated.
		mTitleText = (EditText) getActivity().findViewById(R.id.title);
		mlatText = (EditText) getActivity().findViewById(R.id.lat);
		mlngText = (EditText) getActivity().findViewById(R.id.lng);
		maltText = (EditText) getActivity().findViewById(R.id.alt);
		mdescText = (EditText) getActivity().findViewById(R.id.desc);

		// onCreateLoader builds its query from mRowId, so the id must be set before this call.
		getLoaderManager().initLoader(0, null, this);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		pointnaming = sharedPrefs.getBoolean("point_naming", true);
		resetlayout = sharedPrefs.getBoolean("reset_onsave", true);
		keycontrol = sharedPrefs.getBoolean("key_control", false);
		surveynaming = sharedPrefs.getBoolean("point_naming_us_survey", false);
		pointNamingSchema = sharedPrefs
				.getString("point_naming_schema", "Point ");
		// Integer.valueOf throws NumberFormatException if the stored count is not a whole number.
		pointnumberingcount = Integer.valueOf(sharedPrefs.getString(
				"point_naming_count", "1"));

		// A new point starts with the bare prefix as its title, which is what setTitle looks for
		// before adding the counter.
		if (pointnaming) {
			if (mRowId == 0) {
				mTitleText.setText(pointNamingSchema);
			}
		}


		// Gps Provider
		locationManager = (LocationManager) getActivity().getSystemService(
				getActivity().LOCATION_SERVICE);

		Log.d(TAG,
				"GPS Provider status:"
						+ locationManager.isProviderEnabled(locationManager.GPS_PROVIDER));
		Log.d(TAG,
				"Network Provider status:"
						+ locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER));

		registerGPS();

		// With no id argument, the id comes from saved state, then from the activity intent's
		// "_id" extra; getLong yields 0 when that extra is absent.
		if (mRowId == 0) {
			mRowId = savedInstanceState == null ? null
					: (Long) savedInstanceState
							.getSerializable("_id");
			if (mRowId == null) {
				Bundle extras = getActivity().getIntent().getExtras();
				mRowId = extras != null ? extras
						.getLong("_id") : null;

			}
		}

	}

	/**
	 * Listens on GPS when it is enabled, otherwise on the network provider, with a 100 ms minimum
	 * interval and no minimum distance.
	 */
	private void registerGPS() {
		// Drop the previous listener so only one stays registered
		if (locationhandler != null) {
			locationManager.removeUpdates(locationhandler);
		}
		if (locationManager.isProviderEnabled(locationManager.GPS_PROVIDER) == true) {
			Log.d(TAG, "Using GPS Provider");
			locationhandler = new GeoUpdateHandler();
			locationManager.requestLocationUpdates(
					locationManager.GPS_PROVIDER, 100, 0, locationhandler);

		} else {
			Log.d(TAG, "Using Network GPS");
			locationhandler = new GeoUpdateHandler();
			locationManager.requestLocationUpdates(
					locationManager.NETWORK_PROVIDER, 100, 0, locationhandler);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationManager != null)
			locationManager.removeUpdates(locationhandler);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_edit,menu);
	}

	/**
	 * Copies the latest fix into the form, saves it (inserting the row on first capture), then
	 * numbers a title that is still only the prefix. Because setTitle runs after saveState, the
	 * row first stores the bare prefix; the numbered title reaches the row on a later save, such
	 * as the one in onPause.
	 */
	public void capture()
	{
		populatepoints();

		Log.d(TAG, "Naming schema: " + pointNamingSchema);
		saveState();
		setTitle();
	}



	/**
	 * Example: prefix "Point " and count 3 give the title "Point 3", and the stored count becomes
	 * 4. A title the user has changed is left alone, and the count does not move.
	 */
	private void setTitle() {
		String titleTxt = mTitleText.getText().toString();
		if (titleTxt.compareTo(pointNamingSchema)==0) {
			titleTxt = titleTxt + pointnumberingcount.toString();
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			pointnumberingcount = pointnumberingcount + 1;
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			prefsEditor.putString("point_naming_count",
					pointnumberingcount.toString());
			// commit writes the preference synchronously before the title is shown.
			prefsEditor.commit();
			mTitleText.setText(titleTxt);
		}


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case android.R.id.home:
				break;
			case R.id.CAPTURE_ID:
				capture();
				break;
			case R.id.SAVE_ID:
				alldone();
				break;
			case R.id.CAMERA_ID:
				takePicture();
				break;
			case R.id.VIEW_IMAGES_ID:
				// showDialog does nothing while the point has no id.
				showDialog(mRowId);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;

	}


	/**
	 * Saves first, and stops there when the save fails. Then, single pane with reset off: let
	 * MainActivity replace this screen. Otherwise: clear the form for the next point.
	 */
	public void alldone() {

		// Read before the form is cleared, so the toast below reflects what was just saved.
		String titleTxt = mTitleText.getText().toString();

		if (!saveState()) {
			return;
		}
		// isHorizontalTabletLayout is true when the activity has a content_frame pane; only a
		// single-pane layout with reset off leaves this screen.
		if (resetlayout == false && this.isHorizontalTabletLayout()==false) {
			MainActivity mainActivity = (MainActivity) getActivity ();
			mainActivity.getFragmentAndCommit(0l,FragmentTypes.LIST_FRAGMENT);
		} else {

			if (pointnaming == true) {
				mTitleText.setText(pointNamingSchema);
			} else {
				mTitleText.setText("");
			}

			mlatText.setText("0.0");
			mlngText.setText("0.0");
			maltText.setText("0.0");
			mdescText.setText("");
			// Cleared so the next save inserts a new row instead of overwriting the one just
			// saved.
			mRowId = null;

			// No toast when the title was empty, since saveState writes nothing then, or when it
			// was still only the prefix.
			if (titleTxt.length() != 0 && !titleTxt.equals(pointNamingSchema)) {
				Toast.makeText(getActivity(), "Point saved",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Writes the latest fix into the same views that saveState reads. Before any fix they show
	 * 0.0.
	 */
	private void populatepoints() {

		((TextView) getActivity().findViewById(R.id.lat)).setText(String
				.valueOf(lat));
		((TextView) getActivity().findViewById(R.id.lng)).setText(String
				.valueOf(lng));
		((TextView) getActivity().findViewById(R.id.alt)).setText(String
				.valueOf(alt));

		// acc stays 0.0 until a fix reports accuracy.
		if (acc != 0.0) {
			Toast.makeText(getActivity(),
					"GPS Accuracy of  " + String.valueOf(acc) + "m",
					Toast.LENGTH_SHORT).show();
		}

	}


	private void takePicture() {

		FlurryAgent.onEvent("Capture Image Event");

		// An empty media store image row is inserted first, and its URI is passed as EXTRA_OUTPUT
		// so the camera writes the picture there.
		Uri photouri = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

		Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photouri);

		startActivityForResult(imageIntent,
				CAMERA_RESULT);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			String photoid = "";

			FlurryAgent.onEvent("Photo Added");

			// A photo on an unsaved point first saves the point so that the photo row gets a
			// point_id. If the title is empty, nothing is saved, mRowId stays null and no photo
			// row is written.
			if (mRowId == null) {
				saveState();
				setTitle();
			}

			if (mRowId != null) {
				// Photo captured, lets insert record
				Uri imageUri;
				String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
						MediaStore.Images.Media.ORIENTATION };
				// Images are sorted by DATE_ADDED ascending, and the loop overwrites photoid on
				// each row, so the last path read, the newest by that sort, is kept.
				Cursor cursor = getActivity().getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
						MediaStore.Images.Media.DATE_ADDED, null, MediaStore.Images.Media.DATE_ADDED + " ASC");

				if (cursor != null) {
					if (cursor.moveToFirst()) {

						do {
							String uri = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							imageUri = Uri.parse(uri);
							photoid = imageUri.toString();
						} while (cursor.moveToNext()!=false);

					}
					cursor.close();
				}

				Log.d(TAG, "Inserting Photo " + photoid);
				ContentValues values = new ContentValues();
				values.put("point_id",mRowId);

				// A "dxffile" string in the result extras takes precedence over the media store
				// path.
				if (data!=null) {
					Bundle bundle = data.getExtras();

					String tempuri = bundle != null ? bundle.getString("dxffile") : null;

					// Check the bundle has a string
					if (tempuri != null) {
						Log.d(TAG,"Bundle: " + tempuri);
						values.put("uri", tempuri);
					} else {
						Log.d(TAG,"Non Dxf Result");
						values.put("uri", photoid);
					}
				}  else {
					values.put("uri", photoid);
				}

				ContentResolver cr = getActivity().getContentResolver();
				Uri photosuri = cr.insert(ContentProviderPhotos.CONTENT_URI,
						values);

				// The new photo id is the last segment of the returned URI; parseLong throws if
				// that segment is not numeric.
				long newphotoid = Long.parseLong(photosuri.getLastPathSegment());
				Log.d(TAG, "Insert Photo result: new id= " + newphotoid);

				// The thumbnail is keyed by the new photo row id.
				BitmapHelper.CreateThumbnail(getActivity(), photoid, newphotoid);

				Toast.makeText(getActivity(), photoid,
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only an existing row is saved here, so rotation never inserts a new point. The id is
		// stored even when it is null and is read back in onActivityCreated when the argument id
		// is 0.
		if ((mRowId != null) && (mRowId != 0l)) {
			saveState();
		}
		outState.putSerializable("_id", mRowId);
	}

	@Override
	public void onPause() {
		super.onPause();
		// As in onSaveInstanceState, only a row that already exists is saved; location updates
		// stop until onResume registers again.
		if ((mRowId != null) && (mRowId != 0l)) {
			saveState();
		}

		if (locationManager != null)
			locationManager.removeUpdates(locationhandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle("Edit Point");

		// Re-registers after onPause removed the updates; registerGPS drops any earlier listener
		// first.
		registerGPS();
	}

	/**
	 * Every value is stored as a string, and grp is always "0". Nothing is written while the title
	 * is empty. A known id is updated, otherwise a row is inserted and its id taken from the
	 * returned URI. Returns false, with a toast, when the provider throws; alldone then keeps the
	 * form.
	 */
	private boolean saveState() {
		String lat = mlatText.getText().toString();
		String lng = mlngText.getText().toString();
		String alt = maltText.getText().toString();
		String title = mTitleText.getText().toString();
		String desc = mdescText.getText().toString();

		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("lat", lat);
		values.put("lng", lng);
		values.put("alt", alt);
		values.put("desc", desc);
		// acc comes from the latest fix, not from a form field.
		values.put("acc", Double.toString(acc));
		values.put("grp", "0");

		Log.d(TAG,"inserting point");

		try {

			if (title.length() != 0) {

				if ((mRowId != null) && (mRowId != 0l)) {
					// Example: for row 12 the update URI is the content URI followed by "/12".
					Uri tempUri = Uri.parse(ContentProviderPoints.CONTENT_URI + "/" + mRowId);
					int updatedrec = getActivity().getContentResolver().update(tempUri, values, null,null);
					Log.d(TAG, "Records updated=" + updatedrec);

				} else {
					Uri uri = getActivity().getContentResolver().insert(ContentProviderPoints.CONTENT_URI, values);
					String idString = uri.getLastPathSegment();
					// A "-1" segment leaves mRowId unchanged, so the next save tries to insert
					// again.
					if (idString != null && !idString.equals("-1")) {
						mRowId = Long.valueOf(idString);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Save failed", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "Listener");
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Stores each fix in the fragment's lat, lng, alt and acc fields, where populatepoints and
	 * saveState read them.
	 */
	public class GeoUpdateHandler implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			// Reset so that a fix without altitude does not keep the previous altitude; acc has no
			// such reset and keeps its last value.
			alt = 0;

			if(location.hasAccuracy()==true) {
				acc = location.getAccuracy();
			}

			if (location.hasAltitude() == true) {
				alt = location.getAltitude();
			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {
			// Registers the same handler again, preferring GPS, but with a 1 m minimum distance
			// instead of registerGPS's 0.
			if (locationManager.isProviderEnabled(locationManager.GPS_PROVIDER) == true) {
				Log.d(TAG, "GPS Changed");
				locationManager.requestLocationUpdates(
						locationManager.GPS_PROVIDER, 100, 1,
						locationhandler);
			} else {
				Log.d(TAG, "Network Enabled");
				locationManager.requestLocationUpdates(
						locationManager.NETWORK_PROVIDER, 100, 1,
						locationhandler);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}



	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] projection = { "_id",
				"acc", "alt",
				"desc", "lng",
				"lat", "title" };

		// The id is quoted; for mRowId 12 the selection is _id='12'.
		String selection = "_id" + "='" + mRowId + "'";
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				ContentProviderPoints.CONTENT_URI, projection, selection, null,
				null);
		return cursorLoader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, "Points provider returned: " + cursor.getCount());
		// An empty result leaves the form as onActivityCreated set it.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			mTitleText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("title")));
			mlatText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("lat")));
			mlngText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("lng")));
			maltText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("alt")));
			mdescText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("desc")));

		}

	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}


	/**
	 * Opens the point's photo list as a dialog fragment, and only when an id exists.
	 */
	public void showDialog(Long pointid) {
		if (pointid != null) {
			ViewPhotosFragment newFragment = (ViewPhotosFragment) ViewPhotosFragment.newInstance(0, pointid);

			FragmentTransaction ft = getFragmentManager().beginTransaction();

			newFragment.show(ft,"viewphotosfragment");
		}

	}

	private boolean isHorizontalTabletLayout() {

		boolean isTablet = false;
		FrameLayout rightpane = null;

		// A two-pane layout is detected only by whether the activity contains content_frame.
		rightpane = (FrameLayout)getActivity().findViewById(R.id.content_frame);
		if (rightpane != null) {
			Log.i(TAG,"isTablet=true");
			isTablet = true;
		}

		return isTablet;
	}


}
