package telsalin.droidtocad;

import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;

/**
 * The start command: builds MainActivity through its launcher intent, takes it to resumed and
 * prints what the screen shows.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() {
		MainActivity activity = startMain();
		System.out.println("Title: " + activity.getActionBar().getTitle());
		print("Drawer", (ListView) activity.findViewById(R.id.left_drawer));
		print("Points", (ListView) activity.findViewById(android.R.id.list));
	}

	private static void print(String heading, ListView list) {
		System.out.println(heading + ":");
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			System.out.println("  " + (item instanceof Cursor ? text((Cursor) item, "title") : item));
		}
	}
}
