/*
 * Serves one SQLite table through Android's ContentProvider calls. The subclass supplies the table
 * name and its content URI, onCreate makes a DatabaseHelper, and query, insert, update and delete
 * all run on it. Every write notifies the fixed content URI, and every cursor from query watches
 * that same URI. As a result, any write to the table signals any cursor open on it.
 */
package telsalin.droidtocad.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A content provider over one table of the points database. CONTENT_URI lists the table's rows
 * and CONTENT_URI/<id> names one; every change notifies CONTENT_URI, which the cursors watch.
 */
public abstract class TableContentProvider extends ContentProvider {

	private final String table;
	private final Uri contentUri;
	private DatabaseHelper database;

	protected TableContentProvider(String table, Uri contentUri) {
		this.table = table;
		this.contentUri = contentUri;
	}

	@Override
	public boolean onCreate() {
		// The helper is built here rather than in the constructor, because getContext only has a
		// value once the provider is attached. The database itself opens on the first
		// getReadableDatabase or getWritableDatabase call.
		database = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The uri is not read. Only the selection picks rows, so CONTENT_URI/<id> without a
		// selection returns the whole table.
		Cursor cursor = database.getReadableDatabase().query(table, projection,
				selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = database.getWritableDatabase().insert(table, null, values);
		notifyChange();
		// A failed insert gives id -1, so the returned Uri then ends in /-1.
		return Uri.parse(contentUri + "/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updated;
		// A path with a row segment, such as points/12, updates _id 12 and ignores the selection.
		// The bare table path uses the caller's selection.
		if (uri.getPathSegments().size() > 1) {
			updated = database.getWritableDatabase().update(table, values,
					"_id=?", new String[] { uri.getLastPathSegment() });
		} else {
			updated = database.getWritableDatabase().update(table, values,
					selection, selectionArgs);
		}
		// Notifies even when no row changed.
		notifyChange();
		return updated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Like query, the uri is ignored here. A null selection deletes every row.
		int deleted = database.getWritableDatabase().delete(table, selection,
				selectionArgs);
		notifyChange();
		return deleted;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(contentUri, null);
	}
}
