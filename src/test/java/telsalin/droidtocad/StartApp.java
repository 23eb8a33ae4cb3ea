package telsalin.droidtocad;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: builds MainActivity through its launcher intent, takes it to resumed and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("telsalin.droidtocad", MainActivity.class.getName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Title: " + activity.getActionBar().getTitle());
		print("Drawer", (ListView) activity.findViewById(R.id.left_drawer));
		print("Points", (ListView) activity.findViewById(android.R.id.list));
	}

	private static void print(String heading, ListView list) {
		System.out.println(heading + ":");
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			System.out.println("  " + (item instanceof android.database.Cursor
					? ((android.database.Cursor) item).getString(
							((android.database.Cursor) item).getColumnIndex("title"))
					: item));
		}
	}
}
