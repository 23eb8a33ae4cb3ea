/*
 * Hosts a navigation drawer whose entries swap fragments into one or two content containers, and
 * routes point selections, volume keys and activity results to whichever fragment is showing.
 * Every screen change goes through getFragmentAndCommit, which builds a fragment by type, tags it
 * so later tag lookups can find it, and adds it to the back stack. isTablet treats a shorter
 * drawer array as a two-pane layout, and selectItem shifts drawer positions by one to match.
 * Creation checks location providers unless gpsChecked was saved as true, opens the drawer on the
 * first launch, and analytics sessions open in onStart and close in onStop.
 */
package telsalin.droidtocad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import telsalin.droidtocad.fragments.AboutFragment;
import telsalin.droidtocad.fragments.FragmentTypes;
import telsalin.droidtocad.fragments.ManageDataFragment;
import telsalin.droidtocad.fragments.PointEditFragment;
import telsalin.droidtocad.fragments.PointPadFragment;
import telsalin.droidtocad.fragments.SettingsFragment;
import telsalin.droidtocad.fragments.ViewMapFragment;
import telsalin.droidtocad.fragments.ViewPhotosFragment;

public class MainActivity extends Activity {

	/**
	 * Set to this in onCreate and used for preferences, dialogs and the Play Services check.
	 */
	private Context ctxt;

	private String[] menuList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	LocationManager lm;
	/**
	 * Stays 0 in this class and is passed to every fragment factory.
	 */
	int mStackLevel=0;
	/**
	 * Reassigned on every getFragmentAndCommit call, so they only hold the most recent fragment
	 * and transaction.
	 */
	Fragment newFragment = null;
    FragmentTransaction ft=null;
	private ListView mDrawerList;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private boolean first_run = true; 
	/**
	 * Becomes true once GPS is found enabled or the user declines the GPS dialog; it is saved in
	 * the instance bundle so a recreated activity does not prompt again.
	 */
	public boolean gpsChecked=false;
	private final String TAG=getClass().getName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Restored before the CheckGPS decision at the end of onCreate, which depends on it.
		if(savedInstanceState!=null)
			gpsChecked=savedInstanceState.getBoolean("gpschecked");
		ctxt = this;
		mTitle = mDrawerTitle = getTitle();

		// The same array supplies the drawer labels and, through its length, the isTablet
		// decision.
		menuList=getResources().getStringArray(R.array.slidingmenuvalues);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList.setAdapter(new ArrayAdapter<String>(
				this,R.layout.point_row,menuList));

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
				) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only a fresh start shows the home screen; after recreation the FragmentManager restores
		// the shown fragments, and selecting again would stack a second copy.
		if (savedInstanceState == null) {
			selectItem(0);
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctxt);

		this.first_run= sharedPrefs.getBoolean("first_run", true);

		// The drawer opens by itself only on the first launch; commit writes the false flag at
		// once, so later launches skip this.
		if (first_run) {
			mDrawerLayout.openDrawer(mDrawerList);
			// Commit the edits!
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putBoolean("first_run", false);
			editor.commit();
		}	

		Log.d(TAG,"gpschecked="+String.valueOf(gpsChecked));
		if(!gpsChecked)
			CheckGPS();

	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing after state restore makes the drawer indicator match whether the drawer was left
		// open or closed.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Location reporting is turned off before the session starts.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, telsalin.droidtocad.Key.FLURRY_KEY);
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Log.d(TAG,"Item Clicked!");
			selectItem(position);
		}
	}

	/**
	 * The title uses the raw position while the switch uses the shifted id; for example, on a
	 * tablet position 0 becomes item_id 1 and opens the editor. Ids above 6 match no case and
	 * change nothing.
	 */
	private void selectItem(int position)
	{
			int item_id = position;

			mDrawerList.setItemChecked(position, true);

			setTitle(menuList[position]);


			mDrawerLayout.closeDrawer(mDrawerList);

			// tablet menus have no separate home entry, so indices shift by one
			if(isTablet()) 
				item_id=position+1; 
			else 
				item_id=position;

			switch(item_id) {

			case 0:
				Log.d(TAG,"Showing Home");
				getFragmentAndCommit(0,FragmentTypes.LIST_FRAGMENT);
				break;
			case 1:
				Log.d(TAG,"Showing Editor");
				FrameLayout leftcol = (FrameLayout) findViewById(R.id.content_frame);

				// Commits the list first so it sits beneath the editor: with a content_frame_list
				// present it fills that pane, otherwise it goes into content_frame and the editor
				// replaces it at once, leaving the list one Back press away.
				if(leftcol!=null)
				{
					getFragmentAndCommit(0,FragmentTypes.LIST_FRAGMENT);
				}
				getFragmentAndCommit(0,FragmentTypes.EDIT_FRAGMENT);
				break;
			case 2:
				Log.d(TAG,"Showing Photos Fragment");
				// Passes -1 as the row id, where the other entries pass 0.
				getFragmentAndCommit(-1,FragmentTypes.PHOTOS_FRAGMENT);
				break;
			case 3:
				Log.d(TAG,"Showing Map");
				PointPadFragment pointpadfrag = (PointPadFragment)
				getFragmentManager().findFragmentByTag("pointpadfragment");
				FrameLayout container = (FrameLayout) findViewById(R.id.content_frame);
				// A list is added only when none tagged "pointpadfragment" exists yet, so the map
				// entry does not stack a second list.
				if(container!=null && pointpadfrag==null) {
					getFragmentAndCommit(0,FragmentTypes.LIST_FRAGMENT);
				}
				// When Play Services is unavailable, checkPlayServices has already reported it and
				// no map fragment is committed.
				if(checkPlayServices(ctxt))
					getFragmentAndCommit(0,FragmentTypes.MAP_FRAGMENT);
				break;
			case 4:
				Log.d(TAG,"Showing Export Fragment");
				getFragmentAndCommit(0,FragmentTypes.MANAGE_DATA_FRAGMENT);
				break;
			case 5:
				getFragmentAndCommit(0,FragmentTypes.SETTINGS_FRAGMENT);
				break;
			case 6:
				Log.d(TAG,"About Fragment");
				getFragmentAndCommit(0,FragmentTypes.ABOUT_FRAGMENT);
		}
	}

	/**
	 * Used by the action bar home button, so one tap opens the drawer and the next closes it.
	 */
	private void ToggleDrawer() {
		if(!mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.openDrawer(mDrawerList);
		}
		else {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		@SuppressWarnings("unused")
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
			// Re-checked on every resume so a user returning after updating Play Services gets no
			// stale warning; the result itself is not used here.
			checkPlayServices(this);

	}



	/**
	 * mRowId matters only to the editor and photo fragments; the other types ignore it. The tag
	 * set here is what the findFragmentByTag calls elsewhere in this class look up.
	 */
	public void getFragmentAndCommit(long mRowId,int type)
	{
		Log.d(getClass().getName(), "Loading Editor Screen Passed id="+mRowId);
		String fragmentname="";
		newFragment = null;
        ft = getFragmentManager().beginTransaction();
        if(type==FragmentTypes.LIST_FRAGMENT) {
        newFragment = PointPadFragment.newInstance(mStackLevel);
        fragmentname = "pointpadfragment";
        }
        else if(type==FragmentTypes.EDIT_FRAGMENT) {
        	newFragment = PointEditFragment.newInstance(mStackLevel,mRowId);
        	fragmentname="pointeditfragment";
        	
        }
        else if(type==FragmentTypes.MAP_FRAGMENT) {
        	newFragment = ViewMapFragment.newInstance(mStackLevel);
        	fragmentname="mapviewfragment";
        	
        }
        else if(type==FragmentTypes.MANAGE_DATA_FRAGMENT)
        {
        	newFragment = ManageDataFragment.newInstance(mStackLevel);
        	fragmentname="managedatafragment";
        }
        else if(type==FragmentTypes.SETTINGS_FRAGMENT)
        {
        	newFragment = SettingsFragment.newInstance(mStackLevel);
        	fragmentname="settingsfragment";
        }
        else if(type==FragmentTypes.PHOTOS_FRAGMENT)
        {
        	newFragment = ViewPhotosFragment.newInstance(mStackLevel,mRowId);
        	fragmentname="viewphotosfragment";
        }
        else if(type==FragmentTypes.ABOUT_FRAGMENT)
        {
        	newFragment = AboutFragment.newInstance(mStackLevel);
        	fragmentname="aboutfragment";
        }

        // fl is null when the current layout has no content_frame_list, and then the list falls
        // back to content_frame like every other type.
        FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame_list);
        
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Both branches add the swap to the back stack, so each Back press undoes one screen
        // change.
        if(fl != null && type==FragmentTypes.LIST_FRAGMENT)
        {
            ft.replace(R.id.content_frame_list, newFragment, fragmentname);
            ft.addToBackStack(null);
        }
        else
        {
        	ft.replace(R.id.content_frame, newFragment, fragmentname);
    		Log.d(TAG,"Adding to backstack");
            ft.addToBackStack(null);
        }

        ft.commit();

	}


	

	private void setcolumns()
	{
		FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame);
		

		if(fl != null)
		{
			FrameLayout titlecolumn = (FrameLayout) findViewById(R.id.content_frame);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl.getLayoutParams();
			LinearLayout.LayoutParams ptitle = (LinearLayout.LayoutParams) titlecolumn.getLayoutParams();
			if(params.weight == 0)
			{
				params.weight = 1;
				ptitle.weight = 3;
				fl.setLayoutParams(params);
				titlecolumn.setLayoutParams(ptitle);
			}

		}
	}
	
	
	private void resetcolumns()
	{
	
		FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame);

		if(fl != null)
		{
			FrameLayout titlecolumn = (FrameLayout) findViewById(R.id.content_frame);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl.getLayoutParams();
			LinearLayout.LayoutParams ptitle = (LinearLayout.LayoutParams) titlecolumn.getLayoutParams();
			if(params.weight == 1)
			{
				params.weight = 0;
				ptitle.weight = 0;
				fl.setLayoutParams(params);
				titlecolumn.setLayoutParams(ptitle);
			}
			
		}
		
	}

	/**
	 * Tries the targets in order: a visible map centres on the point in place, otherwise visible
	 * photos reload for that id, otherwise the editor opens for the id.
	 */
	public void ShowMapOrEditor(long id)
	{
		if(!activateMapFragment(id))
		{
			if(!activatePhotoFragment(id))	
				getFragmentAndCommit(id,FragmentTypes.EDIT_FRAGMENT);
		}		
		

	}
	
	/**
	 * Returns false when the photos fragment is absent or hidden, letting the caller fall through
	 * to the editor.
	 */
	private boolean activatePhotoFragment(long id)
	{
		boolean result=false;
		ViewPhotosFragment photofragment = (ViewPhotosFragment)getFragmentManager().findFragmentByTag("viewphotosfragment");

		if(photofragment!=null)
		{
			Log.d(TAG,"photos Visible?"+photofragment.isVisible());
			if(photofragment.isVisible())
			{
				getFragmentAndCommit(id,FragmentTypes.PHOTOS_FRAGMENT);
				result=true;
			}
		}
		return result;
	}
	

	private boolean activateMapFragment(long id)
	{
		boolean result=false;
		ViewMapFragment mapfragment = (ViewMapFragment)getFragmentManager().findFragmentByTag("mapviewfragment");

		if(mapfragment!=null)
		{
			Log.d(TAG,"map Visible?"+mapfragment.isVisible());
			if(mapfragment.isVisible())
			{
				// The map handles the point itself, so no transaction or back stack entry is made.
				mapfragment.ShowPointfromId(id);
				result=true;
			}
		}
		return result;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Keeps only the low 16 bits before forwarding, for example 0x10002 becomes 2, so the
		// fragment sees the plain request code. Results reach only the fragment tagged
		// "managedatafragment".
		requestCode&=0xffff;
		Fragment fragment = getFragmentManager().findFragmentByTag("managedatafragment");
		Log.d(TAG, "Request code:"+requestCode);
			if(fragment!=null)
			{
				Log.d(TAG, "Forwarding code");
				fragment.onActivityResult(requestCode, resultCode, data); 
			}
		
		super.onActivityResult(requestCode, resultCode, data);
			
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval=true;

        // CREATE_ID opens a blank editor with row id 0; unknown items return false so the
        // framework can handle them.
        switch (item.getItemId()) {
        
		case R.id.CREATE_ID:
				getFragmentAndCommit(0,FragmentTypes.EDIT_FRAGMENT);
				break;

			case android.R.id.home:
                ToggleDrawer();
                 break;
             default:
                 returnval=false;
                 break;
		}

		return returnval;
	} 

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the editor is visible, volume up captures a point on release and volume down
		// finishes on press; both return true for every action so the volume does not change and
		// each press triggers once.
		PointEditFragment editorfragment = (PointEditFragment)
		getFragmentManager().findFragmentByTag("pointeditfragment");
		boolean returnval=true;
		// while the editor is visible the volume keys capture points
		if(editorfragment!=null&&editorfragment.isVisible())
		{
	    int action = event.getAction();
	    int keyCode = event.getKeyCode();
		switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            if (action == KeyEvent.ACTION_UP) {
	            	editorfragment.capture();
	            }
	            return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            if (action == KeyEvent.ACTION_DOWN) {
	            	editorfragment.alldone();
	            }
	            return true;
	        default:
	            returnval=super.dispatchKeyEvent(event);
	            break;
	    }
		
		}
		else
			returnval=super.dispatchKeyEvent(event);
		return returnval;
	}

	/**
	 * With GPS on it only records the check; with just network location it shows a dialog unless
	 * the "gps_prompt" preference is false; with neither it opens the location settings without
	 * asking. gpsChecked stays false in the last two cases unless the user taps No, so a fresh
	 * onCreate checks again. The settings screen returns with request code 0 through
	 * onActivityResult.
	 */
	private boolean CheckGPS()
	{
		boolean result= true;
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			gpsChecked=true;
		}
		else if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctxt);
			boolean showpopup=settings.getBoolean("gps_prompt", true);
			
			if(showpopup)
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							gpsChecked=true;
							break;

						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
				builder.setTitle("Enable GPS");
				builder.setMessage("GPS is currently turned off, Would you like to view the settings page? Proceeding will use the network location to determine points").setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
			}
		}
		else
			startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);

		return result;
	}
	
	/**
	 * Any status other than SUCCESS returns false; a user-recoverable status shows a toast, and
	 * other statuses ask for an error dialog with request code 1.
	 */
	public boolean checkPlayServices(Context ctxt) {
	    // judge if Google Play Services available
	    boolean available = true;

	    int RQS_GooglePlayServices=1;
	    // check Google Play Services
	    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctxt);
	    if (status != ConnectionResult.SUCCESS) {

	        if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
	        	Toast.makeText(ctxt,"Please update Google Play",Toast.LENGTH_LONG).show();
	        	Log.d(TAG, "Play Services User Recoverable error");
	        } else {
	            GooglePlayServicesUtil.getErrorDialog(status, this, RQS_GooglePlayServices);
	        }

	        available = false;
	    }

	    return available;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  // Always call the superclass so it can restore the view hierarchy
	  Log.d(TAG, "Restoring state");

	  super.onRestoreInstanceState(savedInstanceState);  
	  // Restore state members from savedInstanceState  
	  if(savedInstanceState!=null)
	  {
		  gpsChecked=savedInstanceState.getBoolean("gpschecked");
	  }
	  
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  Log.d(TAG, "Saving state");

	  super.onSaveInstanceState(outState);  
	  // Read back both in onCreate and in onRestoreInstanceState, so the flag survives rotation.
	  outState.putBoolean("gpschecked",gpsChecked);
	}
	
	/**
	 * Relies on the tablet resource array having fewer entries: six labels return true and seven
	 * return false, which drives the index shift in selectItem.
	 */
	public  boolean isTablet() 
	{
		boolean isTabletResult=false;
		
		String[] menuList=getResources().getStringArray(R.array.slidingmenuvalues);
		if(menuList.length<7)
			isTabletResult=true;
		
		Log.d(TAG, "isTablet() returning"+isTabletResult);
		
			return isTabletResult;
		}
	
	
	
}
