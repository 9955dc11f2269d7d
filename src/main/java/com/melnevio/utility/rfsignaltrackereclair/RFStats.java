/*
 * Builds a text summary of the logged points read through GpsPointDatabase, shows it in one
 * TextView, and lets the user save or share it. onCreate sets the layout before calling loadStats,
 * which looks up the views by id. loadStats stores the finished report in statsText, and both
 * saveToFile and the share menu item read that field, so they only have content after a load that
 * reached the text assembly. Preferences under "RFSharedPreferences" choose the units, the error
 * toasts and the colours. Leaving with back goes through closeWithResult, which reports RESULT_OK
 * to the caller.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class RFStats extends Activity {
	/**
	 * Holds the last report built by loadStats; it stays empty if the load threw or found no
	 * points, and a save then writes an empty file.
	 */
	String statsText="";
	/**
	 * Both are read from preferences in loadStats: "english" switches kilometres to miles and
	 * "errormsg" enables the exception toast.
	 */
	boolean englishUnits,showErrors;

	/**
	 * Runs two queries: every point in order, and one row per distinct lac, cellid, make and model
	 * holding that group's earliest logdate and highest _id. The grouped rows give the walk count
	 * and the marker ids; the ordered rows give the totals, path length, signal range and marker
	 * list. Any exception ends the load early, skips closing the database, and shows a toast only
	 * when error messages are enabled.
	 */
	private void loadStats() {
		TextView tv=(TextView) findViewById(R.id.rfstatistics);
		TextView tvsh=(TextView) findViewById(R.id.stats_header);
        GpsPointDatabase gp = new GpsPointDatabase(this);
        SharedPreferences pref;
	    pref = getSharedPreferences("RFSharedPreferences",Context.MODE_PRIVATE);
		Cursor cu,sum;
		int count;
		Set<Integer> markers = new HashSet<Integer>();
		showErrors=pref.getBoolean("errormsg",false);
		GeoUtils g = new GeoUtils();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String carriername = manager.getNetworkOperatorName();
        
        try {
        	gp.open();
        	cu=gp.getAllPointsOrdered();
        	// Columns 3, 4 and 5 of each grouped row are read below as the group's max(_id), make
        	// and model.
        	sum=gp.rawQuery("SELECT lac,cellid,min(logdate),max(_id),make,model FROM gpsPoints GROUP BY lac,cellid,make,model ORDER BY logdate");
	        
	        count=cu.getCount();
	        markers.clear();
	        englishUnits=pref.getBoolean("english",false);
	        String phonemake;
	        String phonemodel;
	        int walkpoints;
	        if(sum.moveToFirst()){
	        	// Make and model are taken from the first group
	        	phonemake=sum.getString(4);
	        	phonemodel=sum.getString(5);
	        	walkpoints=0;
	        	String mrkscomma="";
	        	// walkpoints ends as the number of groups, so two cells logged with the same phone
	        	// give 2; it divides the total path further down.
	        	do{
		        	walkpoints++;
		        	int markerid=sum.getInt(3);
		        	// The highest _id of each group marks that group's last point, and only
		        	// ordered rows with one of these ids can get a line in the marker list.
		        	markers.add(markerid);
		        	mrkscomma=mrkscomma+markerid+",";
	        	}while(sum.moveToNext());
	        	mrkscomma=g.removeLastChar(mrkscomma);
        	}else{
        		phonemodel="";
        		phonemake="";
        		walkpoints=0;
        	}
	        // Sized to the full point count so each ordered row fills exactly one slot, which
	        // median reads after the loop.
	        double jitterarray[]=new double[count];
	        if(cu.moveToFirst()){
	        	float sigstrtot=0;
	        	float longprev=0;
	        	float latprev=0;
	        	int markercount=1;
	        	// min starts at 0 and max at -200, so a first reading of -85 dBm replaces both:
	        	// -85 is below 0 and above -200.
	        	int sigstrmin=0;
	        	int sigstrmax=-200;
	        	int pointindex=0;
	        	// Keeps this value unless a marker line is written; otherwise it holds the date of
	        	// the last marker listed.
	        	String markerdate="1 Jan 1900";
	        	String title="";
	        	double distkm=0;
	        	float nrate=0,drate=0,grate=0,erate=0;
		        do{
		        	int markerid=cu.getInt(0);
		        	float lat=cu.getFloat(1);
		        	float longt=cu.getFloat(2);
		        	int sigstr=cu.getInt(3);
		        	float celllat=cu.getFloat(9);
		        	float celllong=cu.getFloat(10);
		        	
		        	// The byte counters, columns 19 to 22, are summed over all points and printed as
		        	// raw totals, not averages.
		        	erate=erate+cu.getFloat(19);
		        	grate=grate+cu.getFloat(20);
		        	drate=drate+cu.getFloat(21);
		        	nrate=nrate+cu.getFloat(22);
		        	
		        	// Positions are stored scaled by a million, so 45123456 becomes 45.123456
		        	// before any distance call.
		        	float f1=(float) (lat/1e6);
		        	float f2=(float) (longt/1e6);
		        	
		        	// Distance from this point to the stored cell position
		        	double dist=g.haversineDistance(f1,f2,(float) (celllat/1e6),(float) (celllong/1e6));
		        	
		        	if(markers.contains(markerid)){
		        		String mmm = cu.getString(4);
		        		String mides = cu.getString(3);
		        		// Column 4 is split on spaces; the first three words form the date and the
		        		// fourth is the time shown in the marker line.
		        		String mdect[]=mmm.split(" ");
		        		// A marker with zero distance to its cell, or without a time, gets no line
		        		// in the marker list; the point still counts in the totals below.
		        		if(dist!=0 && mdect.length>=4){
			        		markerdate=mdect[0]+" "+mdect[1]+" "+mdect[2];
			        		String marktime=mdect[3];
			        		String lac3=cu.getString(8);
			        		if(englishUnits)
			        			title=title+markercount+") "+lac3+", "+g.roundTo((dist*0.621371),3)+" mi, "+marktime+", "+mides+" dBm\n";
			        		else
			        			title=title+markercount+") "+lac3+", "+g.roundTo(dist,3)+" km, "+marktime+", "+mides+" dBm\n";
		        			markercount++;
		        		}
		        	}
		        	
		        	if(sigstr>sigstrmax)sigstrmax=sigstr;
		        	if(sigstr<sigstrmin)sigstrmin=sigstr;
		        	sigstrtot=sigstrtot+sigstr;
		        	// The first point has no predecessor to measure from
		        	if(pointindex!=0){
		            	// The path adds each step from the previous point, so points A, B and C
		            	// sum A to B plus B to C.
		            	distkm=distkm+g.haversineDistance(latprev, longprev, f1, f2);
		        	}
		        	
		        	jitterarray[pointindex]=sigstr;
		        	pointindex++;
		        	longprev=f2;
		        	latprev=f1;
		        }while(cu.moveToNext());
				// Every point is in both the sum and the count, so 3 points at -60 give -60.
				String avgsignal = getString(R.string.stat5)+g.roundTo(sigstrtot/count,2)+" dBm\n";
				String medsignal = getString(R.string.stat11)+g.median(jitterarray)+" dBm\n";
				String maxsignal = getString(R.string.stat6)+sigstrmax+" dBm\n";
				String minsignal = getString(R.string.stat7)+sigstrmin+" dBm\n";
				String stats36 = getString(R.string.stat14)+erate+"\n";
				String stats35 = getString(R.string.stat15)+grate+"\n";
				String stats34 = getString(R.string.stat16)+drate+"\n";
				String statss1 = getString(R.string.stat17)+nrate+"\n";
				String lacposition = getString(R.string.stat12)+phonemake+"\n";
				String cellpos = getString(R.string.stat13)+phonemodel+"\n";
				String link = getString(R.string.operator)+": "+carriername+"\n";
			
	        // The two branches differ only in the distance unit; both assemble statsText in the
	        // same order and set it on tv.
	        if(englishUnits){
	        	double distmi=distkm*0.621371;
	        	final String stats1 = getString(R.string.stat1)+markerdate+"\n";
				final String stats2 = getString(R.string.stat2)+g.roundTo((distmi),3)+" mi\n";
				final String stats3 = getString(R.string.stat3)+walkpoints+"\n";
				// The average divides the total path by the number of groups, so 12 km over 4
				// groups gives 3 km.
				final String avgwalkdist = getString(R.string.stat4)+g.roundTo((distmi/walkpoints),3)+" mi\n";
				statsText=stats1+stats2+stats3+avgwalkdist+avgsignal+medsignal+maxsignal+minsignal+stats36+stats35+stats34+statss1+lacposition+cellpos+link+"\n"+getString(R.string.stat8)+"\n"+getString(R.string.stat9)+"\n"+title;
				tv.setText(statsText);
	        }else{
	        	final String stats1 = getString(R.string.stat1)+markerdate+"\n";
				final String stats2 = getString(R.string.stat2)+g.roundTo((distkm),3)+" km\n";
				final String stats3 = getString(R.string.stat3)+walkpoints+"\n";
				final String avgwalkdist = getString(R.string.stat4)+g.roundTo((distkm/walkpoints),3)+" km\n";
				statsText=stats1+stats2+stats3+avgwalkdist+avgsignal+medsignal+maxsignal+minsignal+stats36+stats35+stats34+statss1+lacposition+cellpos+link+"\n"+getString(R.string.stat8)+"\n"+getString(R.string.stat9)+"\n"+title;
				tv.setText(statsText);

	        }
		        // Colours are applied only when at least one point was read, because this switch
		        // sits inside that branch; values other than 0, 1 and 2 keep the layout's own
		        // colours.
		        switch(pref.getInt("backgroundcolor", 0)) {
				case 0:
					tv.setBackgroundColor(Color.rgb(255, 255, 255));
					tvsh.setBackgroundColor(Color.rgb(214, 214, 214));
					tv.setTextColor(Color.BLACK);
					tvsh.setTextColor(Color.BLACK);
					break;
				case 1:
					tv.setBackgroundColor(Color.rgb(0, 0, 0));
					tvsh.setBackgroundColor(Color.rgb(88, 88, 88));
					tv.setTextColor(Color.WHITE);
					tvsh.setTextColor(Color.WHITE);
					break;
				case 2:
					tv.setBackgroundColor(Color.rgb(0, 0, 192));
					tvsh.setBackgroundColor(Color.rgb(0, 3, 114));
					tv.setTextColor(Color.WHITE);
					tvsh.setTextColor(Color.WHITE);
					break;
		        }
	        }
	        // Reached only when nothing above threw.
	        gp.close();
        }catch (Exception e){
    		if(showErrors)
    			Toast.makeText(RFStats.this, getString(R.string.rfconerror26)+e, Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Writes statsText to a new file in the rfsignaldata folder on external storage, the folder
	 * SDCardLister lists. The yyMMddHHmmss stamp gives each save its own name unless two saves
	 * fall in the same second. A missing folder or a failed write raises an IOException and shows
	 * the failure toast instead of the success one.
	 */
	public void saveToFile(){
    	CharSequence text;
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyMMddHHmmss", Locale.US);
    	try {
    	    Calendar cal = Calendar.getInstance();
    	    
            String filename = Environment.getExternalStorageDirectory()+"/rfsignaldata/"+"rfsignalstats_" + formatter.format(cal.getTime()) + ".txt";
			PrintWriter pw = new PrintWriter(new FileWriter(filename));
            pw.print(statsText); 
            pw.close();
			text=getString(R.string.stat10);
			Toast.makeText(RFStats.this, text, Toast.LENGTH_SHORT).show();
    	} catch (IOException e) {
    	    e.printStackTrace();
    	    text=getString(R.string.rfconerror27);
    	    Toast.makeText(RFStats.this, text, Toast.LENGTH_SHORT).show();
    	}
	    
    }
	
	/**
	 * Sends the text as plain text to whichever app the user picks in the system chooser, with
	 * subj as the subject; the menu passes the app name and statsText.
	 */
	public void shareStats(String subj,String origin){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, origin);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.share)));
	}
	
	/**
	 * Sets RESULT_OK with an empty Intent before finishing, so the caller sees success even when
	 * nothing was saved or shared.
	 */
	public void closeWithResult(){
		Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);
        // loadStats needs the layout in place first, because it looks up its TextViews by id.
        loadStats();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu.FIRST is 1, so save gets id 1 and share gets id 2, the values matched in
		// onOptionsItemSelected.
		int base = Menu.FIRST;
		/* add some menu items displayed in the options menu */
		MenuItem emailfile = menu.add(Menu.NONE, base, Menu.NONE, R.string.savebasic);
		MenuItem sharefile = menu.add(Menu.NONE, base+1, Menu.NONE, R.string.share);
		emailfile.setIcon(R.drawable.save_32);
		sharefile.setIcon(R.drawable.sharethis_32);
		emailfile.setShortcut('0', 's');
		sharefile.setShortcut('5', 'u');
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) {         
			// The result is set here, and the key still goes on to the superclass, which handles
			// back as usual.
			closeWithResult(); 
			} 
		return super.onKeyDown(keyCode, event); 
		}
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        /* Handle item selection */
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case 1:
        	saveToFile();
        	return true;
        // The share case has no return of its own and continues into default, so it returns false
        // after starting the chooser.
        case 2:
        	shareStats(getString(R.string.app_name), statsText);
        default:
            return false;
        }
      }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    


}
