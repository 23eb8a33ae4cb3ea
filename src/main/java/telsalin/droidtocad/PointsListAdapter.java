package telsalin.droidtocad;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import telsalin.droidtocad.database.ContentProviderPhotos;
import telsalin.droidtocad.graphics.BitmapHelper;

/**
 * Shows each point's title and, when a photo is linked to it, a 75 by 75 thumbnail from that
 * photo's s1 column.
 */
public class PointsListAdapter extends SimpleCursorAdapter {

	private final LayoutInflater mInflater;
	private final String TAG = this.getClass().getName();

	public PointsListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String point_id, title;
		
		point_id = cursor.getString(cursor.getColumnIndex("_id"));
		title = cursor.getString(cursor.getColumnIndex("title"));

		Log.d(TAG,"Points title: " + title);

		String[] projection = { "s1" };

		// point_id is quoted straight into the where clause, and no selection args are passed.
		String selection = "point_id" + "='" + point_id + "'";

		// LIMIT 1 rides on the sort string, so at most one photo comes back. All matches share one
		// point_id, so the order does not decide which photo.
		Cursor photosCursor = context.getContentResolver().query(
				ContentProviderPhotos.CONTENT_URI, // use the CONTENT_URI to
													// get the photos data
				projection, // only get the columns listed in projection
				selection, // apply "where" clause...only get data for this item
				null, // no where args
				"point_id DESC LIMIT 1"); // sort by point id, take only one

		// A recycled row may still show another point's photo, so the thumbnail is cleared first.
		// With no photo, or one that fails to load, it stays empty and no click listener is set.
		((ImageView) view.findViewById(R.id.search_thumbnail)).setImageDrawable(null);
		if (photosCursor.getCount() >= 1) {
			photosCursor.moveToFirst();

			String thumbnailUri = photosCursor.getString(photosCursor
					.getColumnIndex("s1"));

			ImageView thumbnail = (ImageView) view
					.findViewById(R.id.search_thumbnail);

			Bitmap bitmap = BitmapHelper.loadBitmap(thumbnailUri);

			if (bitmap != null) {
				bitmap = 
						BitmapHelper.getResizedBitmap(bitmap, 75, 75);
					   thumbnail.setImageBitmap(bitmap);
					}


					thumbnail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d(TAG,"Thumbnail clicked");
						}
					});

				}
				photosCursor.close();

				TextView pointInfo = (TextView) view
						.findViewById(R.id.search_text);

				pointInfo.setText(title);

			}
		

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		// Uses the same row layout as ViewPhotosGridAdapter, which must hold search_thumbnail and
		// search_text.
		final View view = mInflater.inflate(R.layout.view_photos_row, parent,
				false);

		return view;
	}


}
