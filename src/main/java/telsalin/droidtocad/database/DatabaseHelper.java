package telsalin.droidtocad.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the same database file, at the same version, as PointsDbAdapter, so the providers and the
 * exports read and write one set of points and photos.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gpstocad";
	private static final int DATABASE_VERSION = 7;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		PointsTable.onCreate(database);
		PhotosTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PointsTable.onUpgrade(database, oldVersion, newVersion);
		PhotosTable.onUpgrade(database, oldVersion, newVersion);
	}
}
