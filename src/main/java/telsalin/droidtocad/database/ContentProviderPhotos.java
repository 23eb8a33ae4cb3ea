package telsalin.droidtocad.database;

import android.net.Uri;

/**
 * The photos table: each row a photo or document tied to a point by point_id.
 */
public class ContentProviderPhotos extends TableContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://telsalin.droidtocad.photos/" + PhotosTable.TABLE_PHOTOS);

	public ContentProviderPhotos() {
		super(PhotosTable.TABLE_PHOTOS, CONTENT_URI);
	}
}
