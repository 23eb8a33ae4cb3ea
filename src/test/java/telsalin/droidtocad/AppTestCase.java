/*
 * Shared base for Robolectric app tests. Before each test, AsyncTask work is made to run inline.
 * Static helpers launch MainActivity, pick drawer entries, idle the main looper, toggle location
 * providers, and write or read rows through the points provider. Anything the app posts to the
 * main thread only runs on idle, so tests call startMain or drawer, which both idle, or call idle
 * themselves before asserting.
 */
package telsalin.droidtocad;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executor;

import telsalin.droidtocad.database.ContentProviderPoints;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does and reaches its screens through the drawer. Background
 * tasks and loaders run at once, their results when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void runTasksAtOnce() {
		// This executor runs each command directly inside execute. Any AsyncTask started during
		// the test therefore does its background work on the calling thread before execute
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void setProviders(boolean gps, boolean network) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// Each provider is set on the shadow LocationManager. For example, setProviders(false,
		// true) leaves only the network provider enabled.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	static MainActivity startMain() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context(), MainActivity.class.getName());
		// setup() takes the activity through create, start, post-create, resume and visible. The
		// idle() that follows then runs whatever those steps posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void drawer(MainActivity activity, int position) {
		// Clicks through the list's item-click listener the way a tap would. position counts from
		// 0 in adapter order.
		shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
		idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(Activity activity, String tag) {
		// The cast is unchecked, so a wrong T fails with ClassCastException where the result is
		// used. An unknown tag returns null.
		return (T) activity.getFragmentManager().findFragmentByTag(tag);
	}

	static long addPoint(String title, String lat, String lng, String alt) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("lat", lat);
		values.put("lng", lng);
		values.put("alt", alt);
		values.put("acc", "5.0");
		// Values go in as strings, even for grp.
		values.put("grp", "0");
		values.put("desc", "");
		Uri uri = context().getContentResolver().insert(ContentProviderPoints.CONTENT_URI, values);
		// The provider returns CONTENT_URI/<id>, so the last segment is the new row id, or -1 if
		// the insert failed.
		return Long.parseLong(uri.getLastPathSegment());
	}

	static Cursor query(Uri uri, String selection) {
		// Sorting by _id returns rows in insertion order. The cursor is then moved to its first
		// row, so callers can read from it at once.
		Cursor cursor = context().getContentResolver().query(uri, null, selection, null, "_id");
		cursor.moveToFirst();
		return cursor;
	}

	/** A file under external storage, where a file picker would find it. */
	static File csvFile(String name, String text) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	static String text(Cursor cursor, String column) {
		// Reads the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException
		// for an unknown column.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
