/*
 * Exports the stored points to a DXF file off the UI thread and then opens it in a viewer app, and
 * also shares a file through a send chooser. openInApplication reads the "dxf_unit" preference and
 * starts exportAndOpen with "imp" or "met"; its onPostExecute reports the outcome and calls
 * openDxf. The constructor stores the activity in a static field that both the task and openDxf
 * read, so an instance must be built before openInApplication runs.
 */
package telsalin.droidtocad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class ApplicationHelper {
	public static final int FILE_TYPE_DXF = 0;
	public static final int FILE_UNITS_MET = 0;
	public static final int FILE_TYPE_CSV = 1;
	public static final int FILE_UNITS_IMP = 1;
	public static final int FILE_TYPE_KML = 3;
	private static final String TAG = "com.telsalin.droid2cad.applicationHelper";
	static Activity ctxt;
	
	public ApplicationHelper(Activity ctxt)
	{
		ApplicationHelper.ctxt=ctxt;
	}
	
    public void openInApplication() {

    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctxt);
    	String dxf_units=settings.getString("dxf_unit", "Metric(mm)");
    	// A preference value other than these two strings starts no task, so nothing is exported
    	// or opened.
    	if(dxf_units.equals("English(in)")){
    		exportAndOpen task=new exportAndOpen();
         	task.execute("imp");
    	}
    	else if(dxf_units.equals("Metric(mm)")) {  	
    		exportAndOpen task=new exportAndOpen();
    		task.execute("met");
    	}
    	
  	
    }
    
    
    private void openDxf(String filename)
    {
    	try{
    		if(filename!="")
    		{
		 		Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(filename);
				// The MIME type limits which apps can take the intent; if none can, startActivity
				// throws ActivityNotFoundException and only a log line is written.
				intent.setDataAndType(Uri.fromFile(file),"image/vnd.dxf");
				ctxt.startActivity(intent);
    		}
    		else
    		{
    			Log.d(TAG, "Toaster Error");
    		}
		 } catch (ActivityNotFoundException ane)
		 {
			 Log.d(TAG, "Toaster Error - no app installed");
		 }
    }
    
	public static void sendMail(String fileName, int file_type, Context ctxt) {


	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    // FILE_TYPE_DXF shares the value 0 with FILE_UNITS_MET, and any type other than 0, 1 or 3
	    // is sent as text/plain.
	    if(file_type==FILE_TYPE_DXF)
	    {
	    sendIntent.setType("application/x-dxf");
	    }
	    else if (file_type==FILE_TYPE_KML)
	    	sendIntent.setType("application/vnd.google-earth.kml+xml");
	    else if (file_type==FILE_TYPE_CSV)
	    	sendIntent.setType("text/csv");
	    else
	    	sendIntent.setType("text/plain");
	    	
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Droid 2 CAD: File Export");
	    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
	    
	    ctxt.startActivity(Intent.createChooser(sendIntent, "Send File..."));

	}
	
public class exportAndOpen extends AsyncTask<String, Void, String>{

	@Override
	protected String doInBackground(String... unit) {
		
		String filename="";
		
			// "imp" passes 0 to exportDXF and "met" passes 1; any other unit leaves filename as
			// "".
			if(unit[0].equals("imp"))
			{
				ManageDataHelper mdh = new ManageDataHelper(ctxt);
				filename=mdh.exportDXF(0);
			}
			if(unit[0].equals("met"))
				filename=new ManageDataHelper(ctxt).exportDXF(1);
			 long t0, t1;
		     t0 =  System.currentTimeMillis();
		     do {
		        t1 = System.currentTimeMillis();
		    } while (t1 - t0 < 5);
		     return filename;
	}

	@Override
	protected void onPostExecute(String filename) {
	
		// Runs on the UI thread after the export, so the toast and the viewer launch follow the
		// finished file. An export that could not be written gives "".
		if (filename.equals("")) {
			Toast.makeText(ApplicationHelper.ctxt, "Export failed", Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(ApplicationHelper.ctxt, "Export to DXF complete.\n"+ "File "+filename+".dxf has been created on SDCard",Toast.LENGTH_LONG).show();
		openDxf(filename);
	}
    }
}
