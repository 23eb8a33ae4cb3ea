/*
 * Writes every stored point from the PointsDbAdapter opened in the constructor to a DXF, CSV or
 * KML file under the external storage droid2cad folder, and reads points back from a CSV file.
 * ExportAndSend chooses a format, and an ExportAndSendTask runs the matching export off the UI
 * thread, then toasts the outcome and passes the file path to ApplicationHelper.sendMail. Each
 * export returns the path it wrote, or an empty string after an IOException, which onPostExecute
 * reports as a failed export. The DXF and CSV exports place the first point at the origin and the
 * later points as offsets from it, unless UTM output is chosen. Call finished() when done to close
 * the adapter.
 */
package telsalin.droidtocad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import telsalin.droidtocad.database.PointsDbAdapter;

public class ManageDataHelper {
	private Context ctxt;
	/**
	 * Opened by the constructor and shared by every export and the import; finished() closes it,
	 * and importCSV also closes it once its file has opened.
	 */
	private PointsDbAdapter mDbHelper;
	private static final String TAG = "com.telsalin.droidtocad.ManageDataHelper";

	public ManageDataHelper(Activity ctxt) {
		this.ctxt = ctxt;
		mDbHelper = new PointsDbAdapter(ctxt);
		mDbHelper.open();
	}


	public void finished() {
		mDbHelper.close();
	}

	/**
	 * Handles only CSV and KML; any other type, DXF included, starts nothing.
	 */
	public void ExportAndSend(int type) {
		if (ApplicationHelper.FILE_TYPE_CSV == type) {
			Log.d(TAG, "starting to Export CSV");
			StartExportCSV();
		} else if (ApplicationHelper.FILE_TYPE_KML == type) {
			Log.d(TAG, "starting to Export KML");
			StartExportKMLTask();
		}
	}
	
	/**
	 * Adds DXF, whose units pass on to StartExportDXF; units is ignored for CSV and KML.
	 */
	public void ExportAndSend(int type, int units) {
		if (ApplicationHelper.FILE_TYPE_CSV == type) {
			Log.d(TAG, "starting to Export CSV");
			StartExportCSV();
		} else if (ApplicationHelper.FILE_TYPE_KML == type) {
			Log.d(TAG, "starting to Export KML");
			StartExportKMLTask();
		} else if (type == ApplicationHelper.FILE_TYPE_DXF) {
			Log.d(TAG, "starting to Export DXF");
			StartExportDXF(units);
		}
	}

	private void StartExportCSV() {
		ExportAndSendTask task = new ExportAndSendTask();
		// The task reads the format from element 0 and the unit from element 1, which only DXF
		// uses.
		task.execute(new String[] { "csv", "" });
	}

	private void StartExportKMLTask() {
		ExportAndSendTask task = new ExportAndSendTask();
		task.execute(new String[] { "kml", "" });
	}

	private void StartExportDXF(int units) {
		// Maps the unit constants to the strings exportDXF(String[]) matches; any other value
		// starts no task.
		if (ApplicationHelper.FILE_UNITS_IMP == units) {
			ExportAndSendTask task = new ExportAndSendTask();
			task.execute(new String[] { "dxf", "imp" });
		} else if (units == ApplicationHelper.FILE_UNITS_MET) {
			ExportAndSendTask task = new ExportAndSendTask();
			task.execute(new String[] { "dxf", "met" });
		}
	}


	/**
	 * units 0 writes inches to output_eng_*, units 2 writes UTM x and y, and anything else writes
	 * millimetres to output_met_*. Returns the path of the file written, or "" when it could not be
	 * written.
	 */
	public String exportDXF(int units) {
		String pathAndFileName = "";
		int is_empty = 1;
		if (is_empty >= 1) {
			FileWriter f = null;
			Cursor pointsCursor = null;
			try {
				File sdDir = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/telsalin/droid2cad/dxf/");

				sdDir.mkdirs();

				String exportName = null;
				if (units == 0) {
					exportName = "output_eng_" + GenericUtilities.now() + ".dxf";
				} else {
					exportName = "output_met_" + GenericUtilities.now() + ".dxf";
				}
				pathAndFileName = sdDir.getAbsolutePath() + "/"
						+ exportName;

				f = new FileWriter(pathAndFileName);
				pointsCursor = mDbHelper.fetchAllPoints();

				int latColumn = pointsCursor
						.getColumnIndex("lat");
				int lngColumn = pointsCursor
						.getColumnIndex("lng");
				int altColumn = pointsCursor
						.getColumnIndex("alt");
				int titleColumn = pointsCursor
						.getColumnIndex("title");

				Double lat;
				Double lng;
				Double alt;
				// The reference stays 0.0 until the first row fills it; after that, distance and
				// bearing are measured from that row.
				Double latref = 0.0;
				Double lngref = 0.0;
				Double altref = 0.0;
				double dist;
				double brg;
				// The first row is never converted, so it keeps these zeros and sits at the
				// drawing origin; later rows always overwrite them.
				double x = 0;
				double y = 0;
				double z = 0;

				if (pointsCursor != null) {
					// The header, table and blocks sections come first, in this order; the
					// entities section opened last then takes one point and one text per row until
					// the end section is written below.
					f.write(DXFHelper.getR12Header());
					f.write(DXFHelper.getViewPort());
					f.write(DXFHelper.getLineTypes());
					f.write(DXFHelper.getLayers());
					f.write(DXFHelper.getTextStyles());
					f.write(DXFHelper.getView());
					f.write(DXFHelper.getUCS());
					f.write(DXFHelper.getAppId());
					f.write(DXFHelper.getDimStyle());
					f.write(DXFHelper.getEndSectionCode());
					f.write(DXFHelper.getBlocksHeaderStartStop());
					f.write(DXFHelper.getEntitiesSectionStart());
					pointsCursor.moveToFirst();

					// An empty cursor makes moveToFirst fail, so the file still gets the headers
					// and end codes but no entities.
					if (pointsCursor.isFirst() == true) {
						int i = 0;
						do {
							// i is bumped here and again at the bottom of the loop, so only the
							// first row sees i == 1 and every later row takes i > 1.
							i++;

							lat = 0.0;
							lng = 0.0;
							alt = 0.0;

							lat = Double.valueOf(pointsCursor
									.getString(latColumn));
							lng = Double.valueOf(pointsCursor
									.getString(lngColumn));
							alt = Double.parseDouble(pointsCursor
									.getString(altColumn));

							if (i == 1) {
								latref = lat;
								lngref = lng;
								altref = alt;
							}

							dist = PointTools.latlongdistance(latref, lat,
									lngref, lng);
							brg = PointTools.latlongbearing(latref, lat,
									lngref, lng); // in radians

							// convert to cartesian, using the first point's
							// lat long as reference.
							if (i > 1) {
								// Example: dist 0.002 and brg 0 give x = 1000000 × 0.002 = 2000
								// millimetres, times 0.0393700787 ≈ 78.74 inches, and y = 0; alt
								// 12.5 over altref 10 gives z = 2500 mm ≈ 98.43 inches.
								if (units == 0) {
									x = 1000000 * (Math.cos(brg) * dist)
											* 0.0393700787; // in inches
									y = 1000000 * (Math.sin(brg) * dist)
											* 0.0393700787;
									z = (alt - altref) * 1000
											* 0.0393700787;
								} else if (units == 2) {
									
									String UTM;
									
									CoordinateConversion cc = new CoordinateConversion();
									
									// x and y are the third and fourth space-separated tokens of
									// the latLon2UTM string, used as they are rather than as
									// offsets from the first row; only z stays relative.
									UTM = cc.latLon2UTM(lat, lng);
									String[] UTMs = UTM.split(" ");
									x = Double.valueOf(UTMs[2]);
									y = Double.valueOf(UTMs[3]);
									z = (alt - altref) * 1000;
									
								} else {
									x = 1000000 * (Math.cos(brg) * dist); // in millimetres
									y = 1000000 * (Math.sin(brg) * dist);
									z = (alt - altref) * 1000;
								}
							}

							
							f.write(DXFHelper.getPoint(x, y, z));

							// write point text with title, x y z coords
							// and lat lng alt values
							f.write(DXFHelper.getPointTextLatLngAlt(
									pointsCursor.getString(titleColumn), x, y,
									z, lat, lng, alt));

							i++;

						} while (pointsCursor.moveToNext());

					}

				}

				f.write(DXFHelper.getEndSectionCode());
				f.write(DXFHelper.getEndOfFile());

				f.close();
				pointsCursor.close();

			} catch (IOException e) {
				e.printStackTrace();
				// An empty path tells onPostExecute the export failed, even though the file may
				// already exist on disk.
				pathAndFileName = "";
			} finally {
				// Runs on success too, after the closes above, and covers the case where an
				// IOException left the writer or cursor open.
				close(f, pointsCursor);
			}
		} else {
			Toast.makeText(ctxt,
					"Please capture some points.",
					Toast.LENGTH_LONG).show();
		}
		return pathAndFileName;
	}

	private String exportDXF(String[] unit) {
		String fileName = "";

		// Only the strings StartExportDXF sends are handled: imp becomes units 0 and met becomes
		// units 1, so units 2 is reached only by calling exportDXF(int) directly. Any other unit
		// returns an empty path, which is reported as a failure.
		if (unit[1].equals("imp")) {
			fileName = exportDXF(0);
		}

		if (unit[1].equals("met")) {
			fileName = exportDXF(1);
		}
		return fileName;
	}

	public String exportCSV() {
		
		String pathAndFileName = "";
		
		  SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
		  
		  // With the UTM preference on, x and y come from the UTM string; otherwise they are
		  // millimetre offsets from the first row. The preference defaults to off.
		  boolean useUTM = sharedPrefs.getBoolean("UTM",false);
		
		FileWriter f = null;
		Cursor pointsCursor = null;
		try {
			
			File sdDir = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/telsalin/droid2cad/csv");

			sdDir.mkdirs();

			String exportName = "Co-ords" + GenericUtilities.now() + ".csv";

			pathAndFileName = sdDir.getAbsolutePath() + "/"
					+ exportName;

			f = new FileWriter(sdDir.getAbsolutePath() + "/"
					+ exportName);
			pointsCursor = mDbHelper.fetchAllPoints();

			// export captured points in the following format:

			// x..y..z..lat..lng...alt..title..accuracy..desc..UTM

			// write column headers
			f.write("x,y,z,Latitude,Longitude,Altitude,Title,Accuracy,Description,UTM\r\n");

			int latColumn = pointsCursor.getColumnIndex("lat");
			int lngColumn = pointsCursor
					.getColumnIndex("lng");
			int altColumn = pointsCursor.getColumnIndex("alt");
			int titleColumn = pointsCursor.getColumnIndex("title");
			int descColumn = pointsCursor
					.getColumnIndex("desc");
			int accColumn = pointsCursor.getColumnIndex("acc");

			Double lat = 0.0;
			Double lng = 0.0;
			Double alt = 0.0;
			Double latref = 0.0;
			Double lngref = 0.0;
			Double altref = 0.0;
			double dist;
			double brg;
			double x = 0;
			double y = 0;
			double z = 0;

			if (pointsCursor != null) {
				pointsCursor.moveToFirst();

				if (pointsCursor.isFirst() == true) {
					int i = 0;
					do {
						i++;
						lat = Double
								.valueOf(pointsCursor.getString(latColumn));
						lng = Double
								.valueOf(pointsCursor.getString(lngColumn));
						alt = Double.parseDouble(pointsCursor
								.getString(altColumn));

						// The UTM string is computed for every row, whichever mode is on, because
						// it is always written as the last column.
						CoordinateConversion cc = new CoordinateConversion();

						String UTM = cc.latLon2UTM(lat, lng);

						if (!useUTM) {
							if (i == 1) {
								latref = lat;
								lngref = lng;
								altref = alt;
							}

							dist = PointTools.latlongdistance(latref, lat,
									lngref, lng);
							brg = PointTools.latlongbearing(latref, lat,
									lngref, lng); // in radians

							// convert to cartesian, using the first point's
							// lat long as reference.
							if (i > 1) {
								// Same millimetre conversion as the metric DXF: dist 0.002 at
								// bearing 0 gives x = 2000 and y = 0.
								x = 1000000 * (Math.cos(brg) * dist); // in
																		// millimetres
								y = 1000000 * (Math.sin(brg) * dist);
								z = (alt - altref) * 1000;

							}
						}
						else {

								// z stays relative to the first row, in millimetres, as in the offsets.
								if (i == 1) {
									altref = alt;
								}
								// The third and fourth space-separated tokens become x and y, as
								// in the UTM branch of exportDXF.
								String[] UTMs = UTM.split(" ");
								x = Double.valueOf(UTMs[2]);
								y = Double.valueOf(UTMs[3]);

								z = (alt - altref) * 1000;
							}
						i++;
						// Title and description pass through csvField so that embedded commas or
						// quotes keep the ten columns aligned; accuracy and the UTM string are
						// written raw. Lines end with CRLF.
						f.write(String.valueOf(x) + "," + String.valueOf(y)
								+ "," + String.valueOf(z) + "," + lat + "," +
								 lng + "," + alt + ","
								 + csvField(pointsCursor.getString(titleColumn)) + ","
								 + pointsCursor.getString(accColumn) + ","
								 + csvField(pointsCursor.getString(descColumn)) + "," +
								 UTM 
								 + "\r\n");

					} while (pointsCursor.moveToNext());
				}
			}

			f.close();
			pointsCursor.close();

		} catch (IOException e) {
			e.printStackTrace();
			pathAndFileName = "";
		} finally {
			close(f, pointsCursor);
		}

		return pathAndFileName;
	}

	/**
	 * Writes the stored strings unconverted, so unlike the other exports it needs no reference
	 * point.
	 */
	public String exportKML() {
		String exportName = "";
		FileWriter f = null;
		Cursor pointsCursor = null;
		try {
			File sdDir = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/telsalin/droid2cad/kml/");

			sdDir.mkdirs();

			// Here the full path is built at once and doubles as the return value.
			exportName = sdDir.getAbsolutePath() +
					"/output" + GenericUtilities.now() + ".kml";

			f = new FileWriter(exportName);
			pointsCursor = mDbHelper.fetchAllPoints();

			int latColumn = pointsCursor.getColumnIndex("lat");
			int lngColumn = pointsCursor
					.getColumnIndex("lng");
			int altColumn = pointsCursor.getColumnIndex("alt");
			int titleColumn = pointsCursor.getColumnIndex("title");
			int descColumn = pointsCursor
					.getColumnIndex("desc");
			String lat;
			String lng;
			String alt;
			String strname;
			String desc;

			// open kml
			f.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			f.write("<kml xmlns=\"http://earth.google.com/kml/2.1\">\r\n");
			f.write("<Document>");
			// write the points

			if (pointsCursor != null && pointsCursor.moveToFirst()) {

				int i = 0;

				do {
					lat = pointsCursor.getString(latColumn);
					lng = pointsCursor.getString(lngColumn);
					alt = pointsCursor.getString(altColumn);
					strname = pointsCursor.getString(titleColumn);
					desc = pointsCursor.getString(descColumn);

					// Placemark ids run pm0, pm1 and so on, in cursor order.
					f.write("<Placemark id=\"pm" + Integer.toString(i) + "\">\r\n");
					// String.valueOf turns a null title or description into the text null;
					// htmlEncode escapes markup characters so the XML stays well formed.
					f.write("<name>" + TextUtils.htmlEncode(String.valueOf(strname)) + "</name>\r\n");
					f.write("<description>" + TextUtils.htmlEncode(String.valueOf(desc)) + "</description>\r\n");
					f.write("<Point>\r\n");
					// KML coordinates are longitude, latitude, altitude, so lng comes first.
					f.write("<coordinates>" + lng.toString() + "," +
							lat.toString() + "," + alt.toString() +
							"</coordinates>\r\n");
					f.write("</Point>\r\n");
					f.write("</Placemark>\r\n");

					i = i + 1;

				} while (pointsCursor.moveToNext());
			}

			f.write("</Document>\r\n");
			f.write("</kml>\r\n");

			f.close();
			pointsCursor.close();

		} catch (IOException e) {
			e.printStackTrace();
			exportName = "";
		} finally {
			close(f, pointsCursor);
		}
		return exportName;
	}

	/**
	 * A title or description with a comma or quote is quoted, its quotes doubled, so the columns
	 * keep their places.
	 */
	private static String csvField(String text) {
		// Example: a,b becomes "a,b", and 6" pipe becomes "6"" pipe"; null and plain text come
		// back unchanged.
		if (text == null || (!text.contains(",") && !text.contains("\""))) {
			return text;
		}
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Closes what an export opened. Either may be null when the export failed before opening it.
	 */
	private static void close(FileWriter f, Cursor pointsCursor) {
		if (pointsCursor != null) {
			pointsCursor.close();
		}
		if (f != null) {
			try {
				f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads through the content resolver, so filepath is parsed as a URI string, and stores one
	 * point per line after the header. A failure to open the file shows a toast and returns false.
	 */
	public Boolean importCSV(String filepath) {
	
		Boolean result = false;
		
		 ArrayList<String> data = new ArrayList<String>();
		 
		 
		 Uri filepathasuri;
		 
		 try {
			 
		 
		 filepathasuri = Uri.parse(filepath);
		 
		 InputStream inputStream = ctxt.getContentResolver().openInputStream(filepathasuri);
		 
		 BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
	 	int imported = 0;
	 	try {
	 		String line;
	 	    // The whole file is buffered before any row is stored, so a read error stores nothing.
	 	    while((line = input.readLine()) != null) {
	 	    	data.add(line);
	 	    }
	 	    input.close();
		
	 	    	// skip the header line
	 	    	for(int p=1;p<data.size();p++) {
	 	    		// Commas inside a quoted field don't split it; the title loses its quotes.
	 	    		String[] pointdata = data.get(p).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
	 	    		// Positions follow the exportCSV header: 6 is Title, 3 is Latitude, 4 is
	 	    		// Longitude and 5 is Altitude. A line with fewer than seven comma-separated fields,
	 	    		// such as a blank one, is skipped, and the remaining stored values are fixed.
	 	    		if (pointdata.length >= 7 && mDbHelper.createPoint(pointdata[6].replaceAll("^\"|\"$", "").replace("\"\"", "\""), pointdata[3], pointdata[4], pointdata[5], "0.0", 0, "",0) != -1) {
	 	    			imported++;
	 	    		}
	 	    	}
	 	    	result = true;
	 	    
	 	    
	 	} 
		catch (IOException e) {
	 	    Toast.makeText(ctxt, R.string.no_file, Toast.LENGTH_LONG).show();
	 		e.printStackTrace();
	 	}
	 	// Reached after a successful read or an IOException, but not when opening the file fails.
	 	mDbHelper.close();
	 	
	 	// Counts the rows stored. After a read error only the error toast shows.
	 	if (result) {
	 	Toast.makeText(ctxt, "CSV File Import Complete " + String.valueOf(imported) + " records imported",
	 			Toast.LENGTH_LONG).show();
	 	}
		 }
		 
		catch (FileNotFoundException e) {
		    Toast.makeText(ctxt, R.string.no_file, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			Toast.makeText(ctxt, "Import failed", Toast.LENGTH_LONG).show();	
		}
		// True once the file has been read. The outcome is also reported through toasts.
		return result;
	}

	/**
	 * Runs one export on a background thread and hands the path to the UI thread. Params are the
	 * format (dxf, csv or kml) and, for DXF, imp or met.
	 */
	public class ExportAndSendTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... unit) {

			// An unknown format leaves the empty path, which onPostExecute reports as a failed
			// export.
			String fileName = "";

			if (unit[0].equals("dxf")) {
				fileName = exportDXF(unit);
			} else
			if (unit[0].equals("csv")) {
				fileName = exportCSV();
			} else
			if (unit[0].equals("kml")) {
				fileName = exportKML();
			}

			// Busy-waits on the worker thread until at least 500 ms have passed since the export
			// returned.
			long now = System.currentTimeMillis();

			// wait half a second before returning
			do {
				long updateme = System.currentTimeMillis();
				if (updateme - now > 500) {
					break;
				}
			} while (System.currentTimeMillis() - now < 500);
            
			return fileName;
		}

		@Override
		protected void onPostExecute(String fileName) {
			
			// Runs on the UI thread, so the toasts and sendMail can use ctxt directly.
			if (fileName.equals("")) {
				Toast.makeText(ctxt, "Export failed", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(ctxt, "Export to file complete.\nFile " + fileName + " has been created on SDCard", Toast.LENGTH_LONG).show();
			
			int type = ApplicationHelper.FILE_TYPE_DXF;
			
			// Needs a name of at least three characters. The extension maps back to the
			// ExportAndSend type codes, and an unknown one leaves DXF.
			String extension = fileName.substring(fileName.length()-3,fileName.length());
			
			// For example, a path ending output.kml yields kml and FILE_TYPE_KML.
			if (extension.equals("dxf")) {
				type = ApplicationHelper.FILE_TYPE_DXF;
			}
			else
				if (extension.equals("csv")) {
					type = ApplicationHelper.FILE_TYPE_CSV;
				}
				else
					if (extension.equals("kml"))
						type = ApplicationHelper.FILE_TYPE_KML;
			
			ApplicationHelper.sendMail(fileName,type,ctxt);
		}

	}



}
