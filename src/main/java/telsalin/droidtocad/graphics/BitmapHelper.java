/*
 * Static helpers that decode, scale and save bitmaps, and that make photo thumbnails.
 * CreateThumbnail reads the image's size, picks a sample size for a preview about 150 pixels high
 * or wide, and decodes at that size. It saves the result as a JPEG through saveImage. Only if that
 * save succeeds does UpdatePhotoDataWithThumbNail record the thumbnail path in the photo's "s1"
 * column.
 */
package telsalin.droidtocad.graphics;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import telsalin.droidtocad.database.ContentProviderPhotos;

public class BitmapHelper {
	private static final String TAG = "com.telsalin.droidtocad.BitmapHelper";

	/**
	 * Each axis is scaled on its own, so the aspect ratio is not kept. For example, 400x200
	 * resized to height 100 and width 100 uses scales of 0.25 and 0.5. Note that the height
	 * parameter comes first.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight,
			int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	/**
	 * An empty name returns null without decoding, and any exception is printed and also gives
	 * null.
	 */
	public static Bitmap loadBitmap(String filename) {
		Bitmap mBitmap = null;

		if (!"".equals(filename)) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				mBitmap = BitmapFactory.decodeFile(filename, options);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return mBitmap;
	}

	public static void CreateThumbnail(Activity act, String imageFilePath,long id) {

		try {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

			Uri imageFileUri = Uri.parse(imageFilePath);

			// The thumbnail name is the last path segment minus its last four characters, so
			// "IMG_1.jpg" becomes "IMG_1_thumbnail.jpg". A segment shorter than four characters
			// throws StringIndexOutOfBoundsException, which the IOException handler does not
			// catch.
			String thumbnailname = imageFileUri.getLastPathSegment();
			String thumbnailfileName = thumbnailname.substring(0,
					thumbnailname.length() - 4);
			Log.d(TAG, thumbnailfileName + "_thumbnail.jpg");

			// Decode image size only
			bmpFactoryOptions.inJustDecodeBounds = true;

			File file = new File(imageFilePath);
			FileInputStream fileInputStream = new FileInputStream(file);
			// The bounds pass decodes by path, so the stream opened above is still at its start
			// for the second decode.
			BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);

			float desiredPreviewHeight = 150;

			// The division is done in float and then rounded up. For example, a 3000x2000 image
			// gives heightRatio 14 and widthRatio 20, so the sample size is 20. If either ratio is
			// 1 or less, the sample size is left at its default.
			int heightRatio = (int) Math
					.ceil(bmpFactoryOptions.outHeight / desiredPreviewHeight);
			int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
					/ desiredPreviewHeight);
			if (heightRatio > 1 && widthRatio > 1) {
				if (heightRatio > widthRatio) {
					bmpFactoryOptions.inSampleSize = heightRatio;
				} else {
					bmpFactoryOptions.inSampleSize = widthRatio;
				}
			}

			// Decode bitmap with inSampleSize set
			bmpFactoryOptions.inJustDecodeBounds = false;

			Bitmap bmp = BitmapFactory.decodeStream(fileInputStream, null,
					bmpFactoryOptions);
			fileInputStream.close();
			String actualThumbNailFileName = thumbnailfileName
					+ "_thumbnail.jpg";
			// The photo record is updated only after the thumbnail has been written.
			if (saveImage(bmp,actualThumbNailFileName))
			{
				UpdatePhotoDataWithThumbNail(actualThumbNailFileName,act,id);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private static void UpdatePhotoDataWithThumbNail(String filename, Activity act, long id) {
		ContentValues values = new ContentValues();
		// The stored path must name the same folder that saveImage writes to.
		values.put("s1",Environment.getExternalStorageDirectory() + "/telsalin/droidtocad/thumbnails/" + filename);
		Uri tempUri = Uri.parse(ContentProviderPhotos.CONTENT_URI + "/" + id);
		int updatedRec = 0;
		try
		{
		// The update goes to CONTENT_URI/id. An IllegalArgumentException from the provider is
		// logged and leaves the record unchanged.
		updatedRec=  act.getContentResolver().update(
				tempUri,
				values, null, null);
		Log.d(TAG,"UpdatePhotoDataWithThumbNail() result:"+updatedRec);
		}
		catch (IllegalArgumentException e) {
			Log.d(TAG,"UpdatePhotoDataWithThumbNail() failed to store Photo");
		}
	}

	/**
	 * Returns true only after the image has been compressed into the file and closed; any exception
	 * gives false, and a file it began is removed.
	 */
	public static boolean saveImage(Bitmap bmp, String filename) {
		OutputStream out = null;
		boolean result = false;
		File file = null;
		try {
			File path = new File(Environment.getExternalStorageDirectory()
					+ "/telsalin/droidtocad/thumbnails/");
			// The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream
			// throws and false is returned.
			path.mkdirs();
			file = new File(path, filename);
			out = new FileOutputStream(file);
			// The JPEG quality is 90. If compress reports failure, false is returned even though
			// the file exists.
			boolean compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Log.d(TAG, file.getPath());
			result = compressed;
		} catch (Exception e) {
			e.printStackTrace();
			// The stream being non-null means the file was already created, so it is closed and
			// deleted.
			if (out != null) {
				try {
					out.close();
				} catch (IOException closeFailed) {
					closeFailed.printStackTrace();
				}
				file.delete();
			}
		}
		return result;
	}
}
