/*
 * Shows a full-screen chart of stored signal and traffic records and lets the user switch chart
 * modes, toggle tags, save the chart as a PNG and share it. onCreate and onResume call loadChart,
 * which reads grouped rows from GpsPointDatabase and spreads them over 241 chart slots. It also
 * derives the time-axis labels from gaps between rows and hands everything to plotChart, which
 * picks the y-axis scale and labels and passes the data to the RFDraw view. saveSnapshot renders
 * that view to a bitmap on a worker thread and reports to saveHandler, which calls shareSnapshot
 * on success. chartMode and errorStage are shared across these paths, and closing the screen
 * returns a mode to the caller through the activity result.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RFBigChart extends Activity{  
    /**
     * Assigned from the layout in plotChart; the tag toggle in onOptionsItemSelected reads
     * showMarkers from it.
     */
    RFDraw chartView;
    GeoUtils calculator = new GeoUtils();
    /**
     * Set to this activity in onCreate and used as the owner of the progress dialog in
     * saveSnapshot.
     */
    Context context;
    /**
     * Written by the saver thread before it posts message 0, then read by saveHandler on the main
     * thread to share the file.
     */
    String snapshotPath;
    public ProgressDialog progressDialog=null;
    SharedPreferences prefs;
	/**
	 * Read from the errormsg preference, default false; it gates every toast and error dialog on
	 * this screen.
	 */
	boolean errorMessages;
	/**
	 * chartMode is the mode reused by onResume and the tag toggle, set from the pixswitch extra or
	 * the filter dialog. errorStage marks progress (0 to 3 in loadChart, 5 to 7 in saveSnapshot)
	 * and is shown in error dialogs.
	 */
	int  chartMode, errorStage;



        /**
         * Created with the no-argument constructor while the activity is built, so it is bound to
         * the main thread's looper and handleMessage runs where dialogs may be touched.
         */
        private Handler saveHandler = new Handler()
        {
                @Override
                public void handleMessage(Message msg) 
                {
                        // The progress dialog from saveSnapshot is dismissed for both outcomes.
                        progressDialog.dismiss();
                        // 0 is a saved snapshot; 1 is an empty name or a failure, with nothing to share.
                        if (msg.what == 0)
                        shareSnapshot("RFST", "Snapshot ", snapshotPath);
                }
        };
  
  /**
   * Builds a dialog from the custom_dialog layout with the given title and text; its only button
   * just closes it.
   */
  private void showMessageDialog(String titleString, String messageString) {

      LayoutInflater liAlert = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView message; 
			
      View llayout = liAlert.inflate(R.layout.custom_dialog, 
					  (ViewGroup) findViewById(R.id.layout_root));
			
      message = (TextView) llayout.findViewById(R.id.dialogtext);
      //message text is shown in black
			message.setText(messageString);
			message.setTextColor(Color.BLACK);
			
	AlertDialog.Builder adi = new AlertDialog.Builder(this);

      adi.setView(llayout);
      adi.setTitle(titleString);
      adi.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which) {
			//Do nothing
        }
      });

      AlertDialog helpDialog = adi.create();
      helpDialog.setIcon(R.drawable.icon);
      helpDialog.show();
  }
  
  /**
   * Sets a -130 to -30 scale on the chart view and chooses the y-axis maximum and labels from the
   * traffic totals. It then moves each tag one slot and passes all data to RFDraw. detaillabels
   * needs an "a,b,rx,tx" string for keys 0 to 239; a missing or short entry ends the scan in its
   * catch and leaves max at 500.
   */
  private void plotChart(Hashtable<Integer, Integer> rssidata, 
  										Hashtable<Integer, String> detaillabels,
  										Hashtable<Integer, Integer> wifidata,
  										Hashtable<String, Integer> wifimarkers, 
  										Hashtable<String, Integer> rssimarkers,
  										int switchPosition, String[] bottomlabels) {
  	int  max;
  	// Default y-axis labels in dBm, kept for every mode except 1.
  	String[] labels = {"-40", "-50", "-60", "-70", "-80", "-90", "-100", "-110", "-120"};
  	// Always empty here, so the location marker loop below has nothing to move and an empty table
  	// reaches setData.
  	Hashtable<String, Integer> locationmarkers = new Hashtable<String, Integer>();
  	chartView  = (RFDraw) findViewById(R.id.chartview);
  	
  	chartView.showLabels = true;
  	chartView.textSize = 45;
  	chartView.margin = 40;
  	chartView.minLevel = -130;
  	chartView.maxLevel = -30;
  	chartView.markerLength = 40;
  	chartView.showMarkers = prefs.getBoolean("showcharttags", true);
  	chartView.label = this.getString(R.string.signalstrength2);

  	//Adjust the data shown on the y axis depending on the maximum value
    try {
    	max = 500;

    	// The maximum doubles until it holds each point, giving 500, 1000, 2000 and so on. Only
    	// these doubled values match a case in the label switches below.
    	for (int k = 0; k < 240; k++) {

    		String datastring = detaillabels.get(k);
				String[] segments = datastring.split(",");
				int datum = Integer.parseInt(segments[2]);
				int wifi = Integer.parseInt(segments[3]);
	    	// Example: a peak total of 1300 takes max from 500 to 1000 to 2000. The max < 64000
	    	// guard stops the doubling at 64000, so any larger total also gets 64000.
	    	while ((datum > max || wifi > max) && max < 64000) {
	    		max *= 2;
	    	}
	    }
	    if (max > 64000){
	    	max = 64000;
	    }
    } catch (Exception e) {
    	e.printStackTrace();
    	// Any parse or lookup failure falls back to the smallest scale.
    	max = 500;
    	if (this.errorMessages) Toast.makeText(this, "Auto adjust y-axis max. " + e,  Toast.LENGTH_LONG).show();
    }

    try {

			TextView title = (TextView) findViewById(R.id.headertitle);
    	// Mode 1 shows traffic totals; every other mode keeps the dBm labels and the signal title.
    	if (switchPosition ==1) {
	    	title.setText(this.getString(R.string.totalbytes));

	    	// Orientation 0 gets nine labels in quarter steps and any other value gets five in
	    	// half steps; each list is mirrored around the central 0.
	    	if (prefs.getInt("screenorientation", 0) == 0) {
	    		// max is one of these eight values here, since it starts at 500 and only doubles
	    		// up to 64000.
	    		switch (max) {
	    			case 500: labels = new String[]{".5K", ".37K", ".25K", ".12K", "0", ".12K", ".25K", ".37K", ".5K"}; break; 
	    			case 1000: labels = new String[]{"1K", ".75K", ".5K", ".25K", "0", ".25K", ".5K", ".75K", "1K"}; break; 
	    			case 2000: labels = new String[]{"2K", "1.5K", "1K", ".5K", "0", ".5K", "1K", "1.5K", "2K"}; break; 
	    			case 4000: labels = new String[]{"4K", "3K", "2K", "1K", "0", "1K", "2K", "3K", "4K"}; break; 
	    			case 8000: labels = new String[]{"8K", "6K", "4K", "2K", "0", "2K", "4K", "6K", "8K"}; break; 
	    			case 16000: labels = new String[]{"16K", "12K", "8K", "4K", "0", "4K", "8K", "12K", "16K"}; break; 
	    			case 32000: labels = new String[]{"32K", "24K", "16K", "8K", "0", "8K", "16K", "24K", "32K"}; break; 
	    			case 64000: labels = new String[]{"64K", "48K", "32K", "16K", "0", "16K", "32K", "48K", "64K"}; break; 
	    		}

	    	} else {
	    		switch (max) {
	    			case 500: labels = new String[]{".5K", ".25K", "0", ".25K", ".5K"}; break; 
	    			case 1000: labels = new String[]{"1K", ".5K", "0", ".5K", "1K"}; break; 
	    			case 2000: labels = new String[]{"2K", "1K", "0", "1K", "2K"}; break; 
	    			case 4000: labels = new String[]{"4K", "2K", "0", "2K", "4K"}; break; 
	    			case 8000: labels = new String[]{"8K", "4K", "0", "4K", "8K"}; break; 
	    			case 16000: labels = new String[]{"16K", "8K", "0", "8K", "16K"}; break; 
	    			case 32000: labels = new String[]{"32K", "16K", "0", "16K", "32K"}; break; 
	    			case 64000: labels = new String[]{"64K", "32K", "0", "32K", "64K"}; break; 
	    		}
	    	}
    	} else title.setText(this.getString(R.string.signalstrength2));
    } catch (Exception e) {
    	e.printStackTrace();
    	if (this.errorMessages) Toast.makeText(this, "Set the labels for traffic data. " + e,  Toast.LENGTH_LONG).show();
    }
     
    //Advance every marker by one and drop the last one found beyond 290
		String top = "";
    try {
    	// Only the last key whose new value passes 290 is kept in top, so at most one tag is
    	// removed per loop even if several pass.
    	for (String k : rssimarkers.keySet() ) {
			int j = rssimarkers.get(k) + 1;
			rssimarkers.put(k, j);
			if (j > 290) top = k;
		}
		if (rssimarkers.containsKey(top)) rssimarkers.remove(top);
	
	  	for (String k : locationmarkers.keySet() ) {
			int j = locationmarkers.get(k) + 1;
			locationmarkers.put(k, j);
			if (j > 290) top = k;
		}
		if (locationmarkers.containsKey(top)) locationmarkers.remove(top);
	
     	// 240 is the point count given to the view, while loadChart fills keys 0 to 240; the
     	// background colour comes from chartbackcolor, default 0.
     	chartView.setData(rssidata, 
			bottomlabels, 
			labels,
			switchPosition,
			240,
			rssimarkers,
			locationmarkers,
			wifidata,
			wifimarkers,
			prefs.getInt("chartbackcolor", 0),
			detaillabels,
			max);
		
			// Only modes 0 and 1 set legend text; any other mode, such as the default 4, sets no
			// legends here.
			switch (switchPosition) {
				case 0: chartView.setLabels("", "--- RSSI", "--- WIFI", ""); break;
				case 1: chartView.setLabels(this.getString(R.string.totalrxbytes), 
				this.getString(R.string.totaltxbytes), "", "");
		}
	} catch (Exception e) {
    	e.printStackTrace();
    	if (this.errorMessages) Toast.makeText(this, "Final stage in setting and displaying chart. " + e,  Toast.LENGTH_LONG).show();
	}
	
     // Runs even when one of the stages above failed, so the view redraws with whatever data it
     // holds.
     chartView.postInvalidate();
  }
  
  private void showFilterDialog() {
				int checkedItem ;
        final CharSequence[] items = {
        	this.getString(R.string.rssifilter), this.getString(R.string.datafilter), 
        	this.getString(R.string.rfnetworktype), this.getString(R.string.handofffilter), 
        	this.getString(R.string.signalovertime), this.getString(R.string.trafficovertime)
        };
				// The saved filterview choice is shown as selected.
				checkedItem = prefs.getInt("filterview", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(RFBigChart.this);
        builder.setTitle(this.getString(R.string.titlefilter));
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {



						// The choice is stored first, so finishWithFilter and the next opening of
						// this dialog see it.
						SharedPreferences.Editor spedit = prefs.edit();
						spedit.putInt("filterview", item);
						spedit.apply();
						
					// Choices 0 to 3 are handled by the calling screen, so they are passed back as
					// the result. Choices 4 and 5 are chart modes 0 and 1, drawn here.
					if (item < 4) finishWithMode(item); else
						loadChart(chartMode = item - 4);

          }
        })
				.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which) {
			//Do nothing
        }
      });
        AlertDialog alertFilter = builder.create();
        alertFilter.show();
  }
	
	/**
	 * Asks for a file name, prefilled with map_ plus a yyMMddHHmmss timestamp. OK starts
	 * saveSnapshot with whatever text is entered, including an empty string, and Cancel does
	 * nothing.
	 */
	public void showSnapshotDialog(){
		AlertDialog.Builder snapshot = new AlertDialog.Builder(this);

		snapshot.setTitle(this.getString(R.string.snapshotfile));
		Calendar cal = Calendar.getInstance();
		String defaultString = "map_" + new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(cal.getTime()) + ".png";

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(defaultString);
		snapshot.setView(input);
		
		snapshot.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
	    		saveSnapshot(input.getText().toString());
			}
		});

		snapshot.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {}
		});

		snapshot.show();

	}

	/**
	 * Resamples the grouped database rows onto 241 chart slots, builds matching detail strings and
	 * tags, derives the time axis and calls plotChart. dataClass is only passed through as the
	 * chart mode.
	 */
	public void loadChart(int dataClass) {
		Hashtable<Integer, Integer> values = new Hashtable<Integer, Integer>();
		Hashtable<Integer, String> positionValues = new Hashtable<Integer, String>();
		Hashtable<Integer, Integer> wifidata = new Hashtable<Integer, Integer>();
		Hashtable<String, Integer> markers = new Hashtable<String, Integer>();
		Hashtable<String, Integer> wifimarkers = new Hashtable<String, Integer>();
		String[] bottomlabels = {"0s","10s","20s","30s","40s","50s","60s","70s","80s","90s","100s","110s","120s"};

  	int j, lastTotalRxBytes, thisTotalRxBytes = 0, lastTotalTxBytes, thisTotalTxBytes = 0;
		double avg = 0, sdj = 0, ci;
		float bj, hj, imbalance=1;
		
  	// Every slot from 0 to 240 starts at 0 with a "0,0,0,0" detail string, so slots no row reaches
  	// still parse in plotChart.
  	for (int k = 0; k < 241; k++) {
  		values.put(k, 0);
    	wifidata.put(k, 0);
    	positionValues.put(k, "0,0,0,0");
    }

		// groupers supplies the chart rows; batters from WifiDbAdapter is only counted and closed.
		GpsPointDatabase paddle = new GpsPointDatabase(this);
		WifiDbAdapter hoppers = new WifiDbAdapter(this);
		Cursor batters, groupers;
    try {

			errorStage = 0;
			paddle.open();
    	groupers = paddle.getGroupedPoints();
    	
			hoppers.open();
		  batters = hoppers.getLatestByDate();
		  
			int intervals1 = groupers.getCount();
    	batters.getCount();
    	// imbalance is slots per row, 241 divided by the row count. Example: 120 rows give about
    	// 2.008, so each row fills three slots (m = 0, 1, 2) from floor(bj), the third overlapping
    	// the next row's first. 482 rows give about 0.5, so two rows share a slot and the later
    	// one overwrites it.
    	imbalance = (float)1/((float)intervals1/241);
    	j = 0;
    	bj = 0;
    	hj = 0;

			batters.close();
	  	hoppers.close();

	  	if (groupers.moveToFirst()) {
			errorStage = 1;
			
	  		do {
		  		// Column 2 is the plotted value; a blank reading is drawn at -120.
		  		int datum = groupers.getInt(2);
	  			if (calculator.isBlank(datum)) datum = -120;
	  			
	  			String desc = groupers.getString(7);

	  			
		  		// Columns 16 and 17 are received and sent byte counts, summed across rows until hj
		  		// resets them.
		  		lastTotalRxBytes = groupers.getInt(16);
		  		lastTotalTxBytes = groupers.getInt(17);
		  		thisTotalTxBytes += lastTotalTxBytes;
		  		thisTotalRxBytes += lastTotalRxBytes;
		  		
		  		for (int m = 0; m < imbalance; m++) {
		  			String wifilabel = "0,0," + thisTotalRxBytes + "," + thisTotalTxBytes;
		  			
		  			values.put((int)bj + m, datum);
		  			positionValues.put((int)bj + m, wifilabel);
		  			// A tag is added only when none already sits at slot bj+1, so rows landing on
		  			// the same slot keep the first tag. Because desc is the key, a repeated desc
		  			// moves its tag to the later slot.
		  			if (!markers.containsValue((int)bj + 1))
			  			markers.put(desc, (int)bj + 1);
					
					
				}
					bj += imbalance;
					hj += imbalance;
					// hj counts slots advanced since the last reset, and once it passes 1 the
					// running totals restart. With imbalance above 1 this happens after every row;
					// with 0.5 it happens after every third row, when hj reaches 1.5.
					if (hj > 1) {
						thisTotalRxBytes = 0;
						thisTotalTxBytes = 0;
						hj = 0;
					}
		  		
	  		} while (groupers.moveToNext());
	
	  		
	  		
	  		
			errorStage = 2;
		    if (groupers.moveToFirst()) {
		    	do {
		    		// Rows are compared in pairs 0-1, 2-3 and so on, because both the inner
		    		// moveToNext and the loop condition advance the cursor. Gaps of 20000 or more
		    		// are ignored, and after 200 counted gaps moveToLast ends the loop.
		    		String id1 = groupers.getString(3);
		    		if (groupers.moveToNext()) {
		    			String id2 = groupers.getString(3);
				  		ci = calculator.timeDifference(id1, id2);
		    			if (ci < 20000) {
			  				sdj += ci;
			  				j++;
		    			}
		    		}
		  			if (j > 200) groupers.moveToLast();
		    	} while (groupers.moveToNext());
		    }
		    
		    
		    groupers.close();
			paddle.close();
			
	    	
			errorStage = 3;			
			//average gap is divided by 1000 and spread over the 241 chart points
			if (j > 0) avg = sdj/j/1000*241;
    		// Each of the 12 ticks adds one twelfth of avg/60. Example: a mean gap of 5000 gives
    		// avg 1205 and avg/60 about 20.08, so tick 1 is about 1.7m and tick 12 is 20m. With no
    		// counted gaps every tick is computed from 0.
    		bottomlabels[1] = calculator.roundTo(avg/60/12, 1) + "m";
    		bottomlabels[2] = calculator.roundTo((avg/60/12)*2, 1) + "m";
    		bottomlabels[3] = calculator.roundTo((avg/60/12)*3, 1) + "m";
    		bottomlabels[4] = calculator.roundTo((avg/60/12)*4, 1) + "m";
    		bottomlabels[5] = calculator.roundTo((avg/60/12)*5, 1) + "m";
    		bottomlabels[6] = calculator.roundTo((avg/60/12)*6, 1) + "m";
    		bottomlabels[7] = calculator.roundTo((avg/60/12)*7, 1) + "m";
    		bottomlabels[8] = calculator.roundTo((avg/60/12)*8, 1) + "m";
    		bottomlabels[9] = calculator.roundTo((avg/60/12)*9, 1) + "m";
    		bottomlabels[10] = calculator.roundTo((avg/60/12)*10, 1) + "m";
    		// Ticks 11 and 12 are truncated to whole numbers by the int cast instead of passing
    		// through roundTo.
    		bottomlabels[11] = (int)((avg/60/12)*11) + "m";
    		bottomlabels[12] = (int)((avg/60/12)*12) + "m";			
			batters.close();
			hoppers.close();
			

	  	}

			// Also reached when the cursor had no rows, drawing the zero-filled slots with the
			// default 0s to 120s labels.
			plotChart(values,positionValues,wifidata,wifimarkers,markers, dataClass,bottomlabels);
		}  catch (SQLException e) {
			e.printStackTrace();
			// errorStage tells which step failed: 0 opening or reading the databases, 1 filling
			// slots, 2 timing gaps, 3 building labels.
			if (errorMessages) showMessageDialog("SQL error", "Error No.:" + errorStage + "  " + e);
		}	catch (Exception e) {
			e.printStackTrace();
			if (errorMessages) showMessageDialog("General error", "Error No.:" + errorStage + "  " + e);
		}


	}			

  /**
   * Shows a progress dialog, then on a worker thread draws the chart view into a bitmap and writes
   * it as a PNG under rfsignaldata on external storage. It reports through saveHandler: 0 after
   * writing, 1 for an empty name or an error.
   */
  public void saveSnapshot(final String filename) {
        progressDialog = ProgressDialog.show(context, this.getString(R.string.onemonent), this.getString(R.string.savingbmpfile) + filename, true);

          new Thread() {
            Pattern pattern;
            Matcher matcher;
            public void run() {
                                                try {
																					errorStage = 5;
							RFDraw bmp = (RFDraw) findViewById(R.id.chartview);
							bmp.setDrawingCacheEnabled(true);
			// The view's background, or white if it has none, is painted first so the PNG is not
			// transparent where the chart draws nothing.
			Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(),Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					Drawable  d = bmp.getBackground();
					if (d != null) d.draw(canvas); else canvas.drawColor(Color.WHITE);
					bmp.draw(canvas);
					bmp.setDrawingCacheEnabled(false);
					String fName;
				errorStage = 6;
                             //Check for image extension and strip invalid characters
             pattern = Pattern.compile("(\\w+)(\\.?\\w*)");
                             // An empty name writes nothing and only dismisses the progress dialog.
                             if (filename.equals("")) saveHandler.sendEmptyMessage(1); else
                             {
                               matcher = pattern.matcher(filename);
                               if (matcher.find())
                                 {
                                       // Only the first run of word characters is kept and .png is
                                       // added later, so "map_1.png" is saved as map_1.png and "my
                                       // chart" as my.png.
                                       fName=Environment.getExternalStorageDirectory()+"/rfsignaldata/"+matcher.group(1);
                                 }
                               else 
                               {
                                 // A name with no word characters at all is used as typed.
                                 fName = Environment.getExternalStorageDirectory()+"/rfsignaldata/"+filename;
									}
                                                                                errorStage = 7;
								snapshotPath = fName +".png";
								File f = new File(snapshotPath);
				                // FileOutputStream throws if the rfsignaldata folder does not
				                // exist, and the catch then reports stage 7.
				                FileOutputStream fos = new FileOutputStream(f);
								// PNG is lossless, so the quality argument 100 does not change the
								// output.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.close();
                                saveHandler.sendEmptyMessage(0);
                                                }                                                           
                                                } catch (Exception e){
                                                        e.printStackTrace();	
                                                        // Message 1 only dismisses the progress dialog, so
                                                        // nothing is shared after a failure.
                                                        saveHandler.sendEmptyMessage(1);
                                                        // the dialog is shown on the main thread
                                                        final String message = "Error No.:" + errorStage + "  " + e;
                                                        if (errorMessages) runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                        showMessageDialog("saveBmpAsPng method", message);
                                                                }
                                                        }); }
                                                                
              }
            }.start();
        }

	/**
	 * Offers the PNG through a chooser to apps that accept ACTION_SEND of image/png, with title as
	 * subject, message as text and a file URI as the stream.
	 */
	public void shareSnapshot(String title, String message, String snapshotPath) {

		Intent share = new Intent(Intent.ACTION_SEND);
		Uri imageUri = Uri.fromFile(new File(snapshotPath));
		share.setType("image/png");
		share.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		share.putExtra(android.content.Intent.EXTRA_TEXT, message);
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(share, this.getString(R.string.share)));
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Preferences are read from RFSharedPreferences before the chart loads, because plotChart
		// and the error paths depend on them.
		setContentView(R.layout.rfdrawplain);

		prefs = getSharedPreferences("RFSharedPreferences", Context.MODE_PRIVATE);
		errorMessages = prefs.getBoolean("errormsg",false);  
		context = this;

		int mcc, mnc, lac, cellid, rssi;
		float rad;
		String ssid, bssid;
		// Mode 4 matches neither 0 nor 1 in plotChart, so without extras the chart uses the dBm
		// scale and sets no legend text.
		chartMode = 4;
		Bundle extras = getIntent().getExtras();
		if (extras !=null) {
			mcc = extras.getInt("mcc");
			mnc = extras.getInt("mnc");
			lac = extras.getInt("lac");
			cellid = extras.getInt("cellid");
			rad = extras.getInt("rad");
			// pixswitch overrides the default and becomes the mode reused on resume and on tag
			// toggles.
			chartMode = extras.getInt("pixswitch");
			ssid = extras.getString("ssid");
			bssid = extras.getString("bssid");
			rssi = extras.getInt("rssi");
		}

		loadChart(chartMode);

	}

        //Options menu control
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
			// Item ids 1, 3, 4 and 5 are the cases handled in onOptionsItemSelected.
			super.onCreateOptionsMenu(menu);
			MenuItem stats = menu.add(0, 1, 0, R.string.stats);
			MenuItem filter = menu.add(0, 3, 0, R.string.filter);
			MenuItem snapshot = menu.add(0, 4, 0, R.string.snapshot);
			MenuItem labels = menu.add(0, 5, 0, R.string.labels);
			
			stats.setIcon(R.drawable.custom_reports_32);
			filter.setIcon(R.drawable.filter_32);
			snapshot.setIcon(R.drawable.camera_android_r2_32);
			labels.setIcon(R.drawable.label_32);
			
			stats.setShortcut('0', 's');
			filter.setShortcut('1', 'f');
			snapshot.setShortcut('2', 'm');
			labels.setShortcut('3', 'l');		
			
			return true;
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back sets the result from the saved filterview and finishes, and the key is still
			// passed on to super.
			case KeyEvent.KEYCODE_BACK :
			finishWithFilter();
			break;
			}
		return super.onKeyDown(keyCode, event);
	}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			boolean showTags;
			boolean result = false;
			super.onOptionsItemSelected(item);
	
			switch (item.getItemId()) 
			{
				case 1:
					Intent callStats = new Intent(this, RFStats.class);
					startActivity(callStats);
					result = true;
					break;
				case 3: 
					showFilterDialog();
					result = true;
					break;
				case 4:
					showSnapshotDialog();
					result = true;
					break;
				case 5: 
					// The new setting is the opposite of what the view shows now. It is saved to
					// showcharttags, which plotChart reads on reload.
					showTags = !chartView.showMarkers;
					SharedPreferences.Editor spedit = prefs.edit();
					spedit.putBoolean("showcharttags", showTags);
					spedit.apply();
					// the chart is reloaded in the mode it shows
					loadChart(chartMode);
					result = true;
					break;
				
				}
			
			return result;
		}

	/**
	 * Returns the saved filterview choice, default 0, as the mode extra; if building the result
	 * fails, the screen still closes.
	 */
	public void finishWithFilter() {
		try {
			Intent intent = new Intent();
			intent.putExtra("mode", prefs.getInt("filterview", 0));
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			finish();
		}
	}
	
	/**
	 * Returns the chosen filter directly and is used for choices 0 to 3 of the filter dialog.
	 */
	public void finishWithMode(int mode) {
			Intent intent = new Intent();
			intent.putExtra("mode", mode);
			setResult(RESULT_OK, intent);
			finish();
	}
	
        @Override
        protected void onResume() {
					// The chart is rebuilt from the databases on every resume, so on first start
					// it is loaded once by onCreate and again here.
					loadChart(chartMode);
           super.onResume();
        }
       
        @Override
        protected void onStart() {
           super.onStart();
        }
       
            @Override
        protected void onStop() {
           super.onStop();
        }
  


}
