package telsalin.droidtocad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Simple points database access helper class. Defines the basic CRUD operations
 * for points and their photos, and gives the ability to list all points as well
 * as retrieve or modify a specific point.
 */
@SuppressWarnings("unused")
public class PointsDbAdapter {

	public static final String KEY_TITLE = "title";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_ALT = "alt";
	public static final String KEY_ACC = "acc";
	public static final String KEY_GRP = "grp";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DESC = "desc";
	public static final String KEY_S1 = "s1";
	public static final String KEY_S2 = "s2";
	public static final String KEY_S3 = "s3";
	public static final String KEY_P_ID = "point_id";
	public static final String KEY_CLONE = "clone";
	public static final String KEY_URI = "uri";

	private static final String TAG = "PointsDbAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "create table points (_id integer primary key autoincrement, title text not null, lat text not null, lng text not null,"
			+ " alt text not null, acc text  not null, grp integer not null,desc text not null,clone int,point_id int);";

	private static final String DATABASE_CREATE_PHOTOS = "create table photos (_id integer primary key autoincrement, "
			+ "title text not null, s1 text not null, s2 text not null, s3 text not null, point_id integer not null,uri text not null);";

	private static final String DATABASE_NAME = "gpstocad";
	private static final String DATABASE_TABLE = "points";
	private static final String DATABASE_TABLE_PHOTOS = "photos";
	/**
	 * Raising this on a device with an older database triggers onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 7;

	private final Context mCtx;

	/**
	 * onUpgrade only logs. Raising DATABASE_VERSION leaves existing tables and rows unchanged.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE_PHOTOS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public PointsDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the points database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public PointsDbAdapter open() throws SQLException {
		// Each open creates a new helper. close and isOpen need open to have run first.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	/**
	 * Create a new point using the values provided and set its point_id to
	 * the new row id. Returns the new rowId, or -1 if the insert failed.
	 * 
	 * @param title
	 *            the title of the point
	 * @param lat
	 *            the latitude of the point
	 * @return rowId or -1 if failed
	 */
	public long createPoint(String title, String lat, String lng, String alt,
			String acc, int grp, String desc, int clone) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_LAT, lat);
		initialValues.put(KEY_LNG, lng);
		initialValues.put(KEY_ALT, alt);
		initialValues.put(KEY_ACC, acc);
		initialValues.put(KEY_GRP, grp);
		initialValues.put(KEY_DESC, desc);
		initialValues.put(KEY_CLONE, clone);

		// point_id is set to the new row id in a second statement. If the insert fails, mRowID is
		// -1 and the update matches no row.
		long mRowID = mDb.insert(DATABASE_TABLE, null, initialValues);
		initialValues.clear();
		initialValues.put(KEY_P_ID, mRowID);
		mDb.update(DATABASE_TABLE, initialValues, KEY_ROWID + "=" + mRowID,
				null);
		return mRowID;
	}

	/**
	 * Delete the point with the given rowId
	 * 
	 * @param rowId
	 *            id of point to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deletePoint(long rowId) {
		return mDb.delete(DATABASE_TABLE,
				KEY_ROWID + "=" + rowId, null) > 0;
		
	}

	/**
	 * Photos are removed before points. The result is true only if at least one point row was
	 * deleted; an empty where clause deletes every row.
	 */
	public boolean deleteAllPoints() {
		mDb.delete(DATABASE_TABLE_PHOTOS, "", null);
		return mDb.delete(DATABASE_TABLE, "", null) > 0;

	}

	/**
	 * Return a Cursor over the list of all points in the database
	 * 
	 * @return Cursor over all points
	 */
	public Cursor fetchAllPoints() {

		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE,
				KEY_LAT, KEY_LNG, KEY_ALT, KEY_ACC, KEY_GRP, KEY_DESC,
				KEY_CLONE }, null, null, null, null, null);
	}

	/**
	 * Same columns as fetchAllPoints, but newest first by row id.
	 */
	public Cursor fetchAllPointsMap() {

		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE,
				KEY_LAT, KEY_LNG, KEY_ALT, KEY_ACC, KEY_GRP, KEY_DESC,
				KEY_CLONE }, null, null, null, null, KEY_ROWID+" DESC");
	}

	/**
	 * Return a Cursor positioned at the point that matches the given rowId
	 * 
	 * @param rowId
	 *            id of point to retrieve
	 * @return Cursor positioned to matching point, if found
	 */
	public Cursor fetchPoint(long rowId) throws SQLException {

		// The cursor is placed on the first row. With no match it stays empty and moveToFirst
		// returns false.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_TITLE, KEY_LAT, KEY_LNG, KEY_ALT, KEY_ACC,
				KEY_GRP, KEY_DESC, KEY_CLONE }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the point using the details provided. The point to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 * 
	 * @param rowId
	 *            id of point to update
	 * @param title
	 *            value to set point title to
	 * @param lat
	 *            value to set point latitude to
	 * @return true if the point was successfully updated, false otherwise
	 */
	public boolean updatePoint(long rowId, String title, String lat,
			String lng, String alt, String acc, int grp, String desc, int clone) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_LAT, lat);
		args.put(KEY_LNG, lng);
		args.put(KEY_ALT, alt);
		args.put(KEY_ACC, acc);
		args.put(KEY_GRP, grp);
		args.put(KEY_DESC, desc);
		args.put(KEY_CLONE, clone);
		// True only if a row with this id was updated.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * The Double values go into text columns, so they are stored as text, for example 51.5 becomes
	 * "51.5".
	 */
	public boolean dragUpdate(long rowId, Double lat, Double lng, String acc) {

		ContentValues args = new ContentValues();
		args.put(KEY_LAT, lat);
		args.put(KEY_LNG, lng);
		args.put(KEY_ACC, acc);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;

	}
	
	public boolean cameraUpdate(long rowId, String desc) {
		ContentValues args = new ContentValues();
		args.put(KEY_DESC, desc);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;

	}

	public boolean dragUpdate_old(long rowId, String lat, String lng, String acc) {
		ContentValues arg = new ContentValues();
		arg.put(KEY_LAT, lat);
		arg.put(KEY_LNG, lng);
		arg.put(KEY_ACC, acc);
		return mDb.update(DATABASE_TABLE, arg, KEY_ROWID + "=" + rowId, null) > 0;

	}

	public long addphoto(String title, String s1, String s2, String s3,
			long point_id, String uri) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_S1, s1);
		initialValues.put(KEY_S2, s2);
		initialValues.put(KEY_S3, s3);
		initialValues.put(KEY_P_ID, point_id);
		initialValues.put(KEY_URI, uri);

		return mDb.insert(DATABASE_TABLE_PHOTOS, null, initialValues);
	}

	public boolean updatePhoto(long rowId, String title) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		return mDb.update(DATABASE_TABLE_PHOTOS, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * Selects photos whose point_id equals the argument, not by the photos row id.
	 */
	public Cursor getphotos(long pointId) {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_PHOTOS, new String[] {
				KEY_ROWID, KEY_TITLE, KEY_S1, KEY_S2, KEY_S3, KEY_P_ID, KEY_URI }, KEY_P_ID
				+ "=" + pointId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * True when sqlite_master has any entry whose tbl_name matches. The cursor is closed on both
	 * paths.
	 */
	public static boolean checkTableExists(String tableName, SQLiteDatabase db) {

		Cursor cursor = db.rawQuery(
				"select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
				new String[] { String.valueOf(tableName) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}
	
	/**
	 * The row must exist: with no match the cursor has no current row and getLong throws.
	 */
	public long getPhotoID(Long mRowId){
		long point_ID = 0;
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_P_ID}, KEY_ROWID  + "=" + mRowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			 point_ID = mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_P_ID));
			mCursor.close();
		}
		
		return point_ID;
		
	}


}
