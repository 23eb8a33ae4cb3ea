package telsalin.droidtocad.database;

import android.net.Uri;

/**
 * The points table, for the Home list, the editor, the map and the share target.
 */
public class ContentProviderPoints extends TableContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://telsalin.droidtocad.points/" + PointsTable.TABLE_POINTS);

	public ContentProviderPoints() {
		super(PointsTable.TABLE_POINTS, CONTENT_URI);
	}
}
