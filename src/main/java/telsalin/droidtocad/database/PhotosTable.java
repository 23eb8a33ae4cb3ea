/*
 * Holds the photos table schema, whose rows attach a title and a uri to a point through point_id.
 * The table is created from one SQL string, both on first creation and during an upgrade. On
 * upgrade the existing rows are read into a cursor, the table is dropped and recreated, and each
 * row is inserted again, so stored documents survive a schema change.
 */
package telsalin.droidtocad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PhotosTable {

	// Database table
	public static final String TABLE_PHOTOS = "photos";
	public static final String COLUMN_ROWID = "_id";
	/**
	 * Holds the _id of the point a row belongs to, as written by AddDocumentActivity.
	 */
	public static final String COLUMN_P_ID = "point_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_S1 = "s1";
	public static final String COLUMN_S2 = "s2";
	public static final String COLUMN_S3 = "s3";
	public static final String COLUMN_URI = "uri";
	

	
	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_PHOTOS
			+ "("
			+ COLUMN_ROWID + " integer primary key autoincrement, "
			+ COLUMN_TITLE + " text,"
			+ COLUMN_S1 + " text,"
			+ COLUMN_S2 + " text,"
			+ COLUMN_S3 + " text,"
			+ COLUMN_P_ID +" int,"
			+ COLUMN_URI + " text"
			+");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(PhotosTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		
		// The check looks the table up in sqlite_master, so a database that never had a photos
		// table skips the copy.
		boolean b = PointsDbAdapter.checkTableExists(TABLE_PHOTOS, database);
		Cursor mCursor = null;

		if (b) {
			// the table already exists, so its content is preserved
		mCursor = database.rawQuery("Select * from " + TABLE_PHOTOS, null);
			// The cursor runs its query on the first read, so the rows are counted (and read)
			// before the table is dropped.
			int count = mCursor.getCount();

			database.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOS);
			database.execSQL(DATABASE_CREATE);

			// The guard keeps an empty table from being read, since moveToFirst has no row to land
			// on.
			if (count > 0) {

				mCursor.moveToFirst();
				do {
					// Columns are read by position in the order of DATABASE_CREATE, title at 1
					// through uri at 6. Column 0 (_id) is skipped, so copied rows get new ids.
					String title = mCursor.getString(1),
							s1 = mCursor.getString(2),
							s2 = mCursor.getString(3),
							s3 = mCursor.getString(4),
							point_id = mCursor.getString(5),
							uri = mCursor.getString(6);

					ContentValues initialValues = new ContentValues();
					initialValues.put(COLUMN_TITLE, title);
					initialValues.put(COLUMN_S1, s1);
					initialValues.put(COLUMN_S2, s2);
					initialValues.put(COLUMN_S3, s3);
					// point_id is read as text but lands in an int column, where SQLite converts
					// numeric text such as "3" to the integer 3.
					initialValues.put(COLUMN_P_ID,point_id);
					initialValues.put(COLUMN_URI, uri);

					database.insert(TABLE_PHOTOS, null, initialValues);

				} while (mCursor.moveToNext());
			}
			mCursor.close();

			
			
		}else {
			// Without an old table there is nothing to preserve, so the table is simply created.
			database.execSQL(DATABASE_CREATE);
		}

		
		
		
		
	}
}
