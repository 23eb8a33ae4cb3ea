/*
 * Robolectric tests that drive the app the way a user would: through MainActivity's launch, its
 * drawer, menus and keys, and through AddDocumentActivity for shares, then check provider rows,
 * preferences, started intents, dialogs and toasts. Each test seeds rows or files before
 * startMain, so the first screens already see them. The helpers here fill gaps Robolectric leaves:
 * jpeg writes a real image to the emulated storage, fix delivers a GPS location, contextItem fakes
 * a context-menu pick that carries a point id, share runs the share target, and oldDatabase writes
 * an older schema for the upgrade tests. MediaStoreProvider's static picture has to be set before
 * that provider is registered.
 */
package telsalin.droidtocad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import telsalin.droidtocad.activities.AddDocumentActivity;
import telsalin.droidtocad.database.ContentProviderPhotos;
import telsalin.droidtocad.database.ContentProviderPoints;
import telsalin.droidtocad.fragments.ViewMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a feature, each started from MainActivity (or the share target) as the app starts it.
 */
public class FeaturesTest extends AppTestCase {

	/**
	 * The point is added before startMain, so the list loads it on its first query.
	 */
	@Test
	public void startListsPointsAndOpensDrawerOnFirstRunOnly() {
		addPoint("Gate", "51.5", "-0.12", "10");
		MainActivity activity = startMain();
		ListView points = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(1, points.getCount());
		assertEquals("Gate", text((Cursor) points.getItemAtPosition(0), "title"));
		assertEquals("Home", activity.getActionBar().getTitle());
		assertTrue(drawerOpen(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A second start in the same test finds the drawer closed, so whatever marks the first run
		// outlives the first activity.
		assertFalse(drawerOpen(startMain()));
	}

	/**
	 * Writes a 600 by 400 black RGB JPEG under the emulated external storage and returns the file.
	 * The parent folders are made first because ImageIO cannot open a file whose folder does not
	 * exist.
	 */
	static File jpeg(String path) throws IOException {
		File picture = new File(Environment.getExternalStorageDirectory(), path);
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		return picture;
	}

	/**
	 * True when the left_drawer panel is open inside drawer_layout.
	 */
	private static boolean drawerOpen(MainActivity activity) {
		android.support.v4.widget.DrawerLayout layout = (android.support.v4.widget.DrawerLayout) activity
				.findViewById(R.id.drawer_layout);
		return layout.isDrawerOpen(activity.findViewById(R.id.left_drawer));
	}

	/**
	 * The first flag of setProviders is GPS and the second is the other provider, as this name and
	 * the (false, false) case below show. Here only GPS is off, so the app asks instead of jumping
	 * to settings.
	 */
	@Test
	public void gpsOffAsksToEnableItUnlessPromptIsOff() {
		setProviders(false, true);
		MainActivity activity = startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enable GPS", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted, so the looper has to run before the started activity can be
		// read.
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());

		// Clears the dialog seen so far, so the assertNull below judges only the second start.
		ShadowAlertDialog.reset();
		// commit is synchronous, so the flag is stored before the next start reads it.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean("gps_prompt", false).commit();
		startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noLocationProviderOpensLocationSettings() {
		// With no provider at all, the start goes straight to the location settings screen.
		setProviders(false, false);
		MainActivity activity = startMain();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	/**
	 * Drawer positions 0 to 6 map, in order, to these tags and titles; the other tests rely on the
	 * same indices, for example 1 for the editor, 4 for Manage Data and 5 for Settings.
	 */
	@Test
	public void drawerShowsEachScreen() {
		MainActivity activity = startMain();
		String[] tags = { "pointpadfragment", "pointeditfragment", "viewphotosfragment",
				"mapviewfragment", "managedatafragment", "settingsfragment", "aboutfragment" };
		String[] titles = { "Home", "Edit Point", "Photos & Documents", "View Map", "Manage Data",
				"Settings", "About" };
		for (int i = 0; i < tags.length; i++) {
			drawer(activity, i);
			assertTrue(tags[i], fragment(activity, tags[i]).isVisible());
			assertEquals(titles[i], activity.getActionBar().getTitle());
		}
	}

	/**
	 * Sends one GPS fix through the shadow LocationManager to every listener registered at that
	 * moment. Idling a second first moves the clock on, so each fix carries a later
	 * elapsed-realtime stamp than the one before.
	 */
	private static void fix(double lat, double lng, double alt) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAltitude(alt);
		location.setAccuracy(4f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle();
	}

	/**
	 * Position 1 opens the point editor; the fix is sent after it opens, so the editor's listener
	 * receives it.
	 */
	@Test
	public void captureAndSaveStoreANumberedPointAndClearTheForm() {
		MainActivity activity = startMain();
		drawer(activity, 1);
		fix(51.5, -0.12, 12);
		shadowOf(activity).clickMenuItem(R.id.CAPTURE_ID);
		shadowOf(activity).clickMenuItem(R.id.SAVE_ID);
		idle();

		// Capture fills the form from the fix and Save stores it. The title comes from the naming
		// schema and the counter, so the saved title is "Point 1", the form goes back to the bare
		// schema "Point " and the stored counter moves on to "2".
		Cursor point = query(ContentProviderPoints.CONTENT_URI, "");
		assertEquals(1, point.getCount());
		assertEquals("Point 1", text(point, "title"));
		assertEquals(51.5, Double.valueOf(text(point, "lat")), 1e-9);
		assertEquals(-0.12, Double.valueOf(text(point, "lng")), 1e-9);
		assertEquals("Point ", ((EditText) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context())
				.getString("point_naming_count", null));

		fix(51.6, -0.13, 14);
		// Volume up acts on its key-up and volume down on its key-down; together they capture and
		// then save the second fix.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idle();
		Cursor points = query(ContentProviderPoints.CONTENT_URI, "");
		assertEquals(2, points.getCount());
		points.moveToLast();
		assertEquals("Point 2", text(points, "title"));
		// The altitude is stored as a double's text, so 14 comes back as "14.0".
		assertEquals("14.0", text(points, "alt"));

		// GPS goes off and back on while the editor is open; once the app returns home, no
		// location listener may be left registered.
		setProviders(false, true);
		setProviders(true, true);
		drawer(activity, 0);
		LocationManager lm = (LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void tapOnHomeListOpensThePointInTheEditor() {
		addPoint("Gate", "51.5", "-0.12", "10");
		MainActivity activity = startMain();
		shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(0);
		idle();
		assertTrue(fragment(activity, "pointeditfragment").isVisible());
		assertEquals("Gate", ((EditText) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("51.5", ((EditText) activity.findViewById(R.id.lat)).getText().toString());
	}

	/**
	 * Fakes a pick from the home list's context menu. The info carries the point id as the row id,
	 * and the position is 0 whatever the row, since only the id matters here. The RoboMenuItem
	 * subclass hands that info back from getMenuInfo, and FEATURE_CONTEXT_MENU sends the pick down
	 * the context-menu path.
	 */
	private static void contextItem(Activity activity, int itemId, long pointId) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				null, 0, pointId);
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		idle();
	}

	/**
	 * Inserts a photo row for the point and returns its id, read from the last segment of the Uri
	 * that insert gives back.
	 */
	static long addPhoto(long pointId, String uri) {
		ContentValues values = new ContentValues();
		values.put("point_id", pointId);
		values.put("uri", uri);
		Uri row = context().getContentResolver().insert(ContentProviderPhotos.CONTENT_URI, values);
		return Long.parseLong(row.getLastPathSegment());
	}

	@Test
	public void homeContextMenuDeletesClonesAndShowsImages() {
		long gate = addPoint("Gate", "51.5", "-0.12", "10");
		long post = addPoint("Post", "51.6", "-0.13", "11");
		addPhoto(gate, "/sdcard/gate.jpg");
		addPhoto(post, "/sdcard/post.jpg");
		MainActivity activity = startMain();
		ListView list = (ListView) activity.findViewById(android.R.id.list);

		// Item 2 deletes the point together with its own photos; the other point's photo stays.
		contextItem(activity, 2, gate);
		assertEquals(1, list.getCount());
		assertEquals(0, query(ContentProviderPhotos.CONTENT_URI, "point_id=" + gate).getCount());
		assertEquals(1, query(ContentProviderPhotos.CONTENT_URI, "point_id=" + post).getCount());

		// Item 3 clones the point under the title "Copy of" plus the original title, with clone
		// set to 1.
		contextItem(activity, 3, post);
		assertEquals(2, list.getCount());
		Cursor copy = query(ContentProviderPoints.CONTENT_URI, "title='Copy of Post'");
		assertEquals("51.6", text(copy, "lat"));
		assertEquals("1", text(copy, "clone"));

		// Item 4 shows the point's images in the photos fragment, here as a dialog.
		contextItem(activity, 4, post);
		DialogFragment photos = fragment(activity, "viewphotosfragment");
		assertEquals(1, ((GridView) photos.getDialog().findViewById(R.id.search_grid_view)).getCount());
	}

	/** The phone's media store, which holds the camera's pictures. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider instance; the test sets the path through
		 * the class before any query runs.
		 */
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picture, 1L, 0 });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cameraResultIsStoredAsThePointsPhotoWithAThumbnail() throws IOException {
		File picture = jpeg("DCIM/IMG_1.jpg");
		MediaStoreProvider.picture = picture.getPath();
		// The fake media store is registered before the app starts, so the camera result can be
		// resolved through it.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);

		MainActivity activity = startMain();
		drawer(activity, 1);
		((EditText) activity.findViewById(R.id.title)).setText("Gate");
		shadowOf(activity).clickMenuItem(R.id.CAMERA_ID);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The result comes back with no data. The stored uri equals the path the fake provider
		// returns, so the picture is found through the media store, and a non-empty thumbnail
		// named after it is written.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();

		Cursor point = query(ContentProviderPoints.CONTENT_URI, "title='Gate'");
		Cursor photo = query(ContentProviderPhotos.CONTENT_URI, "");
		assertEquals(1, photo.getCount());
		assertEquals(text(point, "_id"), text(photo, "point_id"));
		assertEquals(picture.getPath(), text(photo, "uri"));
		assertTrue(text(photo, "s1").endsWith("/IMG_1_thumbnail.jpg"));
		assertTrue(new File(text(photo, "s1")).length() > 0);

		// A second result, this time with an empty Intent, adds a second photo row.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(2, query(ContentProviderPhotos.CONTENT_URI, "").getCount());
	}

	@Test
	public void photosGridListsEveryPhotoAndATapOpensTheDocument() throws IOException {
		long gate = addPoint("Gate", "51.5", "-0.12", "10");
		addPhoto(gate, "/sdcard/site/plan.pdf");
		addPhoto(addPoint("Post", "51.6", "-0.13", "11"), "http://example.org/spec");
		MainActivity activity = startMain();
		drawer(activity, 2);
		GridView grid = (GridView) activity.findViewById(R.id.search_grid_view);
		// The grid holds every photo of every point. Its positions run from the newest row, so
		// position 1 is Gate's plan.pdf and position 0 is the later link.
		assertEquals(2, grid.getCount());

		View row = grid.getAdapter().getView(1, null, grid);
		// The cell shows the point title, a newline, then the file name of the uri.
		assertEquals("Gate\nplan.pdf", ((TextView) row.findViewById(R.id.search_text)).getText().toString());
		row.findViewById(R.id.search_thumbnail).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/site/plan.pdf")), open.getData());
		// The MIME type comes from the file extension; the extensionless "notes" below gets none.
		assertEquals("application/pdf", open.getType());

		addPhoto(gate, "/sdcard/site/notes");
		idle();
		// The new row takes position 0, and the old cell held in row still opens plan.pdf.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.search_thumbnail).performClick();
		open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File("/sdcard/site/notes")), open.getData());
		assertNull(open.getType());

		// With checkActivities on, startActivity throws when nothing can open the intent; the null
		// result shows that the click then starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		row.findViewById(R.id.search_thumbnail).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// These rows have no uri, only an s1 thumbnail path: a real JPEG for the first and an
		// empty string for the second, which becomes position 0.
		ContentValues photo = new ContentValues();
		photo.put("point_id", gate);
		photo.put("s1", jpeg("gate.jpg").getPath());
		context().getContentResolver().insert(ContentProviderPhotos.CONTENT_URI, photo);
		photo.put("s1", "");
		context().getContentResolver().insert(ContentProviderPhotos.CONTENT_URI, photo);
		idle();
		row = grid.getAdapter().getView(1, null, grid);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.search_thumbnail);
		assertNotNull(thumbnail.getDrawable());
		// Rebinding the same cell to the row with an empty s1 must clear the thumbnail the earlier
		// binding set, or a recycled cell would keep showing the old image.
		grid.getAdapter().getView(0, row, grid);
		assertNull(thumbnail.getDrawable());
	}

	@Test
	public void mapMarksEveryPointAndADragStoresTheNewPosition() {
		long gate = addPoint("Gate", "51.5", "-0.12", "10");
		addPoint("Post", "51.6", "-0.13", "11");
		MainActivity activity = startMain();
		drawer(activity, 3);
		GoogleMap map = ((ViewMapFragment) fragment(activity, "mapviewfragment")).getMap();
		// Markers follow the point order, so the first is Gate; the camera goes to Gate at the
		// maximum zoom, and map type 2 is satellite.
		assertEquals(2, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals("Gate", marker.getTitle());
		assertTrue(marker.isDraggable());
		assertEquals(51.5, map.getCameraTarget().latitude, 1e-9);
		assertEquals(map.getMaxZoomLevel(), map.getCameraZoom(), 0);
		assertEquals(2, map.getMapType());

		marker.setPosition(new LatLng(51.7, -0.2));
		map.getOnMarkerDragListener().onMarkerDragEnd(marker);
		Cursor point = query(ContentProviderPoints.CONTENT_URI, "_id=" + gate);
		assertEquals(51.7, Double.valueOf(text(point, "lat")), 1e-9);
		assertEquals(-0.2, Double.valueOf(text(point, "lng")), 1e-9);
	}

	/**
	 * Opens Manage Data (drawer position 4) and returns its option list; positions 0 to 3 export,
	 * 4 clears all data, 5 imports a CSV.
	 */
	static ListView manageData(MainActivity activity) {
		drawer(activity, 4);
		return (ListView) activity.findViewById(R.id.manage_data_list);
	}

	@Test
	public void eachExportWritesItsFileAndOffersToSendIt() throws IOException {
		addPoint("Gate", "51.5", "-0.12", "10");
		MainActivity activity = startMain();
		ListView options = manageData(activity);
		// A plain file placed where the kml folder belongs makes the KML export fail: no intent is
		// started and a toast says so. The file is removed before the loop.
		File kml = new File(Environment.getExternalStorageDirectory(), "telsalin/droid2cad/kml");
		kml.getParentFile().mkdirs();
		kml.createNewFile();
		shadowOf(options).performItemClick(0);
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
		kml.delete();

		String[] types = { "application/vnd.google-earth.kml+xml", "application/x-dxf",
				"application/x-dxf", "text/csv" };
		String[] folders = { "/kml/output", "/dxf/output_met_", "/dxf/output_eng_", "/csv/Co-ords" };
		// Each export is offered as a chooser around a SEND intent whose type and stream match the
		// option. The two DXF files differ only by the met or eng unit part of their name.
		for (int i = 0; i < types.length; i++) {
			shadowOf(options).performItemClick(i);
			idle();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(types[i], send.getType());
			File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			assertTrue(file.getPath(), file.getPath().contains("/telsalin/droid2cad" + folders[i]));
			assertTrue(file.length() > 0);
		}
	}

	@Test
	public void clearAllDataDeletesEveryPointAfterTheConfirm() {
		addPhoto(addPoint("Gate", "51.5", "-0.12", "10"), "/sdcard/gate.jpg");
		ListView options = manageData(startMain());
		shadowOf(options).performItemClick(4);
		// The negative button leaves every row; only the positive one deletes all points and all
		// photos.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, query(ContentProviderPoints.CONTENT_URI, "").getCount());
		shadowOf(options).performItemClick(4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, query(ContentProviderPoints.CONTENT_URI, "").getCount());
		assertEquals(0, query(ContentProviderPhotos.CONTENT_URI, "").getCount());
	}

	@Test
	public void importCsvReadsThePickedFileAsPoints() throws IOException {
		// A header row plus one point, with CRLF line ends; only the title, latitude and longitude
		// are checked after the import.
		File csv = csvFile("points.csv", "x,y,z,Latitude,Longitude,Altitude,Title,Accuracy,Description,UTM\r\n"
				+ "0.0,0.0,0.0,51.5,-0.12,10.0,Gate,5.0,,30 U 699369.359 5709341.829\r\n");
		MainActivity activity = startMain();
		// Position 5 opens the import dialog, and its select-file button starts a GET_CONTENT
		// picker; the picked file's Uri comes back as the result data.
		shadowOf(manageData(activity)).performItemClick(5);
		idle();
		DialogFragment dialog = fragment(activity, "importcsvdialogfragment");
		dialog.getDialog().findViewById(R.id.selectfile).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(csv)));
		idle();

		Cursor point = query(ContentProviderPoints.CONTENT_URI, "");
		assertEquals(1, point.getCount());
		assertEquals("Gate", text(point, "title"));
		assertEquals("51.5", text(point, "lat"));
		assertEquals("-0.12", text(point, "lng"));
	}

	/**
	 * Goes home, where the OPEN menu item sits, and returns the intent that item starts.
	 */
	private static Intent openInCad(MainActivity activity) {
		drawer(activity, 0);
		shadowOf(activity).clickMenuItem(R.id.OPEN_ID);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void openInCadViewsTheDxfInTheUnitsTheSettingsChoose() {
		addPoint("Gate", "51.5", "-0.12", "10");
		MainActivity activity = startMain();
		Intent view = openInCad(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/vnd.dxf", view.getType());
		// With no unit chosen, the DXF is written in metric units.
		assertTrue(view.getData().getPath().contains("/dxf/output_met_"));
		assertTrue(new File(view.getData().getPath()).length() > 0);

		drawer(activity, 5);
		PreferenceFragment settings = fragment(activity, "settingsfragment");
		((ListPreference) settings.findPreference("dxf_unit")).setValue("English(in)");
		assertTrue(openInCad(activity).getData().getPath().contains("/dxf/output_eng_"));
	}

	@Test
	public void settingsHoldEveryKeyTheAppReads() {
		MainActivity activity = startMain();
		drawer(activity, 5);
		PreferenceFragment settings = fragment(activity, "settingsfragment");
		String[] keys = { "dxf_unit", "UTM", "gps_prompt", "point_naming", "point_naming_schema",
				"point_naming_count", "reset_onsave", "key_control", "point_naming_us_survey" };
		for (String key : keys) {
			assertNotNull(key, settings.findPreference(key));
		}
		// The unit list defaults to "Metric(mm)".
		assertEquals("Metric(mm)", ((ListPreference) settings.findPreference("dxf_unit")).getValue());

		android.preference.EditTextPreference schema = (android.preference.EditTextPreference) settings
				.findPreference("point_naming_schema");
		schema.setText("Stake ");
		drawer(activity, 1);
		// The editor reads the naming schema when it opens, so its title starts as the new prefix.
		assertEquals("Stake ", ((EditText) activity.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aboutShowsTheLicencesAndTheFeedbackButtonOpensTheTracker() {
		MainActivity activity = startMain();
		drawer(activity, 6);
		String about = ((TextView) activity.findViewById(R.id.aboutTextView)).getText().toString();
		// The about text opens with the licences string resource.
		assertTrue(about.startsWith(activity.getString(R.string.licences)));
		activity.findViewById(R.id.feedBackButton).performClick();
		Intent tracker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tracker.getAction());
		assertEquals("https", tracker.getData().getScheme());
	}

	@Test
	public void sharedLinkIsAttachedToThePointPicked() {
		long gate = addPoint("Gate", "51.5", "-0.12", "10");
		String link = "http://example.org/plan.pdf";
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, link).putExtra(Intent.EXTRA_SUBJECT, "Plan");
		share.setClipData(ClipData.newPlainText(null, link));
		AddDocumentActivity activity = share(share);

		Cursor photo = query(ContentProviderPhotos.CONTENT_URI, "");
		assertEquals(1, photo.getCount());
		assertEquals(link, text(photo, "uri"));
		assertEquals("Plan", text(photo, "title"));
		// The share screen lists points, share picks the first, and the row is tied to that point;
		// the activity then finishes.
		assertEquals(String.valueOf(gate), text(photo, "point_id"));
		assertTrue(activity.isFinishing());

		// Clip text that is a CharSequence rather than a String is read the same way, giving the
		// row with _id 2.
		share.setClipData(ClipData.newPlainText(null, new SpannableString("/sdcard/plan.dxf")));
		share(share);
		assertEquals("/sdcard/plan.dxf", text(query(ContentProviderPhotos.CONTENT_URI, "_id=2"), "uri"));
		// A clip holding only a raw Uri with no text adds no row, yet the activity still finishes.
		share.setClipData(ClipData.newRawUri(null, Uri.parse("content://docs/1")));
		assertTrue(share(share).isFinishing());
		assertEquals(2, query(ContentProviderPhotos.CONTENT_URI, "").getCount());
	}

	/**
	 * Builds AddDocumentActivity on the share intent, takes it to resumed, checks that it lists
	 * one point, which these tests seed, and picks that point.
	 */
	private static AddDocumentActivity share(Intent share) {
		AddDocumentActivity activity = Robolectric.buildActivity(AddDocumentActivity.class, share)
				.setup().get();
		idle();
		assertEquals(1, activity.getListView().getCount());
		shadowOf(activity.getListView()).performItemClick(0);
		return activity;
	}

	/**
	 * Opens the app's database file "gpstocad" before the app does, so a test can lay down an
	 * older schema that startMain must upgrade. The folder is made first since it may not exist
	 * yet.
	 */
	private static SQLiteDatabase oldDatabase() {
		File file = context().getDatabasePath("gpstocad");
		file.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	@Test
	public void anOlderDatabaseIsUpgradedWithItsRowsKept() {
		// A version 6 layout: points without ibeacon_id and point_id, and a photos table.
		SQLiteDatabase old = oldDatabase();
		old.execSQL("create table points (_id integer primary key autoincrement, title text not null,"
				+ " lat text not null, lng text not null, alt text not null, acc text not null,"
				+ " grp integer not null, desc text not null, clone int)");
		old.execSQL("create table photos (_id integer primary key autoincrement, title text not null,"
				+ " s1 text not null, s2 text not null, s3 text not null, point_id integer not null,"
				+ " uri text not null)");
		old.execSQL("insert into points values (5, 'Gate', '51.5', '-0.12', '10', '4', 0, 'old', 0)");
		old.execSQL("insert into photos values (3, 'Photo', '/t.jpg', '', '', 5, '/p.jpg')");
		old.setVersion(6);
		old.close();

		MainActivity activity = startMain();
		ListView points = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(1, points.getCount());
		Cursor point = query(ContentProviderPoints.CONTENT_URI, "");
		assertEquals("Gate", text(point, "title"));
		assertEquals("old", text(point, "desc"));
		assertEquals("4", text(point, "acc"));
		// point_id did not exist before the upgrade, yet it comes back as 5, the row's _id.
		assertEquals("5", text(point, "point_id"));
		Cursor photo = query(ContentProviderPhotos.CONTENT_URI, "");
		assertEquals(1, photo.getCount());
		assertEquals("/p.jpg", text(photo, "uri"));
		assertEquals("5", text(photo, "point_id"));
	}

	@Test
	public void anUpgradeOfTheCurrentLayoutKeepsEachColumn() {
		// The current column set, in its own order with desc before grp and acc after it, stored
		// at version 6; the upgrade has to carry values over by column name.
		SQLiteDatabase old = oldDatabase();
		old.execSQL("create table points (_id integer primary key autoincrement, title text, lat text,"
				+ " lng text, alt text, desc text, grp int, acc text, clone int, ibeacon_id text, point_id int)");
		old.execSQL("insert into points values (5, 'Gate', '51.5', '-0.12', '10', 'old', 0, '4', 0, 'b1', 5)");
		old.setVersion(6);
		old.close();

		startMain();
		Cursor point = query(ContentProviderPoints.CONTENT_URI, "");
		assertEquals("old", text(point, "desc"));
		assertEquals("4", text(point, "acc"));
		assertEquals("b1", text(point, "ibeacon_id"));
	}
}
