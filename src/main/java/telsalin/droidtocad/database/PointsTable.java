package telsalin.droidtocad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PointsTable {

	// Database table
	public static final String TABLE_POINTS = "points";
	public static final String COLUMN_ROWID = "_id";
	public static final String COLUMN_POINT_ID = "point_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LNG = "lng";
	public static final String COLUMN_ALT = "alt";
	public static final String COLUMN_ACC = "acc";
	public static final String COLUMN_GRP = "grp";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_BEACON_ID = "ibeacon_id";
	public static final String COLUMN_CLONE = "clone";
	
	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_POINTS
			+ "("
			+ COLUMN_ROWID + " integer primary key autoincrement, "
			+ COLUMN_TITLE + " text, "
			+ COLUMN_LAT + " text,"
			+ COLUMN_LNG + " text,"
			+ COLUMN_ALT + " text,"
			+ COLUMN_DESC + " text,"
			+ COLUMN_GRP + " int,"
			+ COLUMN_ACC + " text,"
			+ COLUMN_CLONE + " int,"
			+ COLUMN_BEACON_ID + " text,"
			+ COLUMN_POINT_ID + " int"
			+");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Recreates the points table and copies each row back: _id 0, title 1, lat 2, lng 3, alt 4, grp
	 * 6 and clone 8 by position, acc, desc and ibeacon_id by name, since their positions differ
	 * between table layouts. Old row ids are not copied, so the new rows get fresh ids.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(PointsTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		
		boolean b = PointsDbAdapter.checkTableExists(TABLE_POINTS, database);
		
		Cursor mCursor = null;

		if (b) {
			// the table already exists, so its content is preserved
			mCursor = database.rawQuery("SELECT * from " + TABLE_POINTS + ";",
					null);
			Log.d("Cursor", "" + mCursor.getCount());
			// drop the old table before recreating it
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_POINTS);
			// This logs false once the drop has succeeded.
			Log.d("TableExists?", "" + PointsDbAdapter.checkTableExists(TABLE_POINTS, database));
			database.execSQL(DATABASE_CREATE);

			// The count check below keeps an empty table from being read.
			mCursor.moveToFirst();
			if (mCursor.getCount() >= 1) {
				Log.d("Cursor", "" + mCursor.getCount());
				
				do {
					int pID = mCursor.getInt(0);
					String title = mCursor.getString(1),
							lat = mCursor.getString(2),
							lng = mCursor.getString(3),
							alt = mCursor.getString(4),
							acc = mCursor.getString(mCursor.getColumnIndex(COLUMN_ACC));
					int grp = mCursor.getInt(6); 
					
					String desc = mCursor.getString(mCursor.getColumnIndex(COLUMN_DESC));
					int clone = mCursor.getInt(8);
					
					ContentValues initialValues = new ContentValues();
					initialValues.put(PointsTable.COLUMN_TITLE, title);
					initialValues.put(PointsTable.COLUMN_LAT, lat);
					initialValues.put(PointsTable.COLUMN_LNG, lng);
					initialValues.put(PointsTable.COLUMN_ALT, alt);
					initialValues.put(PointsTable.COLUMN_ACC, acc);
					initialValues.put(PointsTable.COLUMN_GRP, grp);
					initialValues.put(PointsTable.COLUMN_DESC, desc);
					initialValues.put(PointsTable.COLUMN_CLONE, clone);
					
					
					// older tables have no point_id column, so the row id is used instead
					if(mCursor.getColumnCount() <=9){
						// A row with _id 5 gets point_id 5, so its identity survives even though
						// its new _id may differ.
						initialValues.put(PointsTable.COLUMN_POINT_ID, pID);
					}else{
					
						try{
							// Looked up by name because the column's position differs between
							// table layouts.
							initialValues.put(PointsTable.COLUMN_POINT_ID,  mCursor.getInt(mCursor.getColumnIndex("point_id")));
						}catch(IllegalStateException e){
							e.getStackTrace();
						}
						int beacon = mCursor.getColumnIndex(COLUMN_BEACON_ID);
						if (beacon >= 0) {
							initialValues.put(PointsTable.COLUMN_BEACON_ID, mCursor.getString(beacon));
						}
					}
				
					
					
					
					
					long works = database.insert(TABLE_POINTS, null, initialValues);
					Log.d("Worked", "" + works);

				} while (mCursor.moveToNext());
			}
			mCursor.close();

		} else {
			database.execSQL(DATABASE_CREATE);
		}
	}
}
