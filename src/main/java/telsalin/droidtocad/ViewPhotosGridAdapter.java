package telsalin.droidtocad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;

import telsalin.droidtocad.database.ContentProviderPoints;
import telsalin.droidtocad.graphics.BitmapHelper;

/**
 * Each row is one photo or document. The title of the point it belongs to is looked up by point_id
 * through ContentProviderPoints.
 */
public class ViewPhotosGridAdapter extends SimpleCursorAdapter {

	private final LayoutInflater mInflater;
	private final String TAG = this.getClass().getName();

	public ViewPhotosGridAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		String point_id, title, desc, phototitle;
	
		point_id = cursor.getString(cursor.getColumnIndex("point_id"));
		phototitle = cursor.getString(cursor.getColumnIndex("title"));
		
		title = "";
		desc = "";

		String[] projection = { "title", "desc" };

		// Matches the point's _id against this row's point_id, quoted into the clause.
		String selection = "_id" + "='" + point_id + "'";

		Cursor pointsCursor = context.getContentResolver().query(
				ContentProviderPoints.CONTENT_URI, // use the CONTENT_URI to
													// get the points data
				projection, // only get the columns listed in projection
				selection, // apply "where" clause...only get data for this item
				null, // no where args
				null); // default sort order

		
		// If no point matches, title stays "" and the first line of the text is empty.
		if (pointsCursor.getCount() >= 1) {
			pointsCursor.moveToFirst();

			title = pointsCursor.getString(pointsCursor
					.getColumnIndex("title"));
			desc = pointsCursor.getString(pointsCursor
					.getColumnIndex("desc"));
			Log.d(TAG,"Points title: " + title);
		}
		pointsCursor.close();

		// concatenate title, phototitle and filename (if present) in the view

		final String thumbnailUri = cursor.getString(cursor
				.getColumnIndex("s1"));
		final String documentUri = cursor.getString(cursor
				.getColumnIndex("uri"));
		final String filename;
		// Web links and null URIs show no filename. Other URIs show their last path segment.
		if (documentUri == null || documentUri.startsWith("http")) {
			filename = "";
		} else {
			filename = Uri.parse(documentUri).getLastPathSegment();
		}

		ImageView thumbnail = (ImageView) view
				.findViewById(R.id.search_thumbnail);
		// A missing s1 value means a generic document, which gets a stock icon. A bitmap that
		// fails to load leaves the image empty, not the one a recycled row showed.
		thumbnail.setImageDrawable(null);
		if (thumbnailUri != null) {
			Bitmap bitmap = BitmapHelper
					.loadBitmap(thumbnailUri);

			if (bitmap != null) {
				bitmap = BitmapHelper.getResizedBitmap(
						bitmap, 150, 150);
				thumbnail.setImageBitmap(bitmap);
			}
		} else { // add a standard icon for generic documents...
			thumbnail.setImageDrawable(view.getResources().getDrawable(
					R.drawable.ic_action_document));
		}

		// open the document when the thumbnail is clicked
		thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();

				// A null or empty uri makes the click do nothing.
				if (documentUri != null && !documentUri.equals("")) {
					Log.d(TAG,
							"Opening document " + documentUri);
					i.setAction(android.content.Intent.ACTION_VIEW);

					// Web links go to ACTION_VIEW as they are. Anything else is treated as a local
					// file path and typed by extension, with the first character of fileExt's
					// result dropped before lookup.
					if (documentUri.startsWith("http")) {
						i.setData(Uri.parse(documentUri));
					} else {
						File filepath = new File(documentUri);

						MimeTypeMap myMime = MimeTypeMap
								.getSingleton();
						String mimeType = myMime
								.getMimeTypeFromExtension(GenericUtilities
										.fileExt(documentUri).substring(1));
						i.setDataAndType(Uri.fromFile(filepath),
								mimeType);
					}

					try {
						context.startActivity(i);
					} catch (ActivityNotFoundException e) {
						Log.d(TAG, "No app installed to open " + documentUri);
					}
				}
			}
		});

		TextView pointInfo = (TextView) view.findViewById(R.id.search_text);
		
		// Shows the point title first, then the photo title if present, then the filename if there
		// is one, each on its own line.
		String fullinfo = "";
		fullinfo = fullinfo.concat(title);
		if (phototitle != null)
			fullinfo = fullinfo.concat("\n" + phototitle);
		if (!filename.equals(""))
			fullinfo = fullinfo.concat("\n" + filename);

		pointInfo.setText(fullinfo);

	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		// Same row layout as PointsListAdapter.
		final View view = mInflater.inflate(R.layout.view_photos_row, parent,
				false);

		return view;
	}


}
