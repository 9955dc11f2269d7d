package com.melnevio.utility.rfsignaltrackereclair;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class RFTabHost extends TabActivity {
	
	public final static String PREF_NAME = "RFSharedPreferences";
	TabHost tabHost;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain);
		
		  SharedPreferences telconfig = getSharedPreferences(PREF_NAME, 0);
		  // A stored value of 0, or no stored value, means portrait. Any other value means
		  // landscape.
		  int screenorientation = telconfig.getInt("screenorientation", 0);
		  if(screenorientation == 0)
			  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  else
			  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		      buildTabs();
	}

	public void buildTabs() {
	    // Now go make a set of Tabs
	    Resources res = getResources();

	    // Tabs are added in a fixed order: 0 tabular, 1 live, 2 recorded, 3 db. The stored
	    // "lastopentab" index relies on this order.
	    tabHost = getTabHost();
	
	    // Tab for the tabular data
	    Intent intent = new Intent().setClass(this, RFGaugeLaunch.class);
	    // initialize the TabSpec for each tab
	    TabHost.TabSpec spec = tabHost
	            .newTabSpec("tabular")
	            .setIndicator(getString(R.string.tab1), res.getDrawable(R.drawable.data))
	            .setContent(intent);
	    tabHost.addTab(spec);
	
	    // Tab for the live map
	    intent = new Intent().setClass(this, RFDrawLaunch.class);
	    spec = tabHost.newTabSpec("live")
	            .setIndicator(getString(R.string.tab2), res.getDrawable(R.drawable.live_data))
	            .setContent(intent);
	    tabHost.addTab(spec);
	
	    // Tab for the recorded playback
	    intent = new Intent().setClass(this, MapPlayBack.class);
	    spec = tabHost.newTabSpec("recorded")
	            .setIndicator(getString(R.string.tab3), res.getDrawable((R.drawable.recorded_data)))
	            .setContent(intent);
	    tabHost.addTab(spec);            

	    // Tab for the database files
	    intent = new Intent().setClass(this, DBFileLoader.class);
	    spec = tabHost.newTabSpec("db")
	            .setIndicator(getString(R.string.data), res.getDrawable((R.drawable.odbc_32)))
	            .setContent(intent);
	    tabHost.addTab(spec);   
	    //Load Preferrences
        
        SharedPreferences telconfig = getSharedPreferences(PREF_NAME, 0);
        
	    //decide whether to open the first tab or the last opened one
	    boolean recordingactive=false;
	
	    try{
		    int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		    // The stored appversion defaults to the current version code. Only a stored value
		    // from another installed version opens tab 0; otherwise the last opened tab opens.
		    int appversion  = telconfig.getInt("appversion", versionCode);
		    recordingactive = telconfig.getBoolean("recordingactive", false);
		    if(versionCode != appversion)
		    	recordingactive=true;
	    }
	    catch(Exception e){
		    e.printStackTrace();
	    }
	
		if(recordingactive)
		  tabHost.setCurrentTab(0);
		else
	      tabHost.setCurrentTab(telconfig.getInt("lastopentab", 0));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
