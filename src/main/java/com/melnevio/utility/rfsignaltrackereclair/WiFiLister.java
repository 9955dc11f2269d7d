/*
 * Lists stored Wi-Fi beacons from a WifiDbAdapter database as two-line rows and lets the user pick
 * one to chart. When the activity opens, the rows are ordered strongest first. LoadSitesTask fills
 * the shared listTitles and listDetails arrays off the UI thread, and runSearch refills them for a
 * capability filter or the full list; each adapter then reads both arrays by position. Clicks,
 * context menus and searches parse SSID, level, BSSID and coordinates back out of those row
 * strings into fields. The survey dialog sends those fields with the chosen radius to RFBigChart,
 * while handlers and error paths append timestamped lines to a log file.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WiFiLister extends ListActivity {
	/**
	 * Parallel arrays: index i of listTitles and listDetails describes the same beacon, with
	 * titles shaped like "SSID, -60 dBm" and details holding frequency, BSSID, capabilities and
	 * coordinates.
	 */
	String[] listTitles;
	String[] listDetails;
	ProgressDialog progressDialog;
	GeoUtils stamper = new GeoUtils();	
	double latitude;  // passed to RFBigPix
	double longitude; // passed to RFBigPix
	Context appContext;
	View dialogView; 
	boolean enabled = true;
	/**
	 * Search radius in metres, set only by the slider and kept between dialogs, so the next survey
	 * dialog starts where the last one was left; sent to RFBigChart as "rad".
	 */
	int radius = 1;   // starting default value
	int maxRadius = 1000;
	/**
	 * Selection state written by whichever handler last parsed a row or found a search hit, and
	 * read when the survey dialog's OK is pressed.
	 */
	String ssid = "";
	String bssid = "";
	int rssi = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logMessage("WiFiLister Line 63, Starting the onCreate() method...");
		appContext = getApplicationContext();
		new LoadSitesTask().execute("2", null, null);

		registerForContextMenu(getListView());
        getListView().setFastScrollEnabled(true);
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		  super.onCreateContextMenu(menu, v, menuInfo);
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		  String element = getListAdapter().getItemId((int)info.id)+"";
		  int elementIndex = Integer.parseInt(element);
		  // The whole SSID before ", -level" is taken, spaces and punctuation included, or none for
		  // a hidden network; if nothing matches, ssid and rssi keep the values from the previous
		  // selection.
		  Pattern p1 = Pattern.compile("(.*), (\\-\\d+)");
		  // The lazy group stops at the first whitespace, which is the newline before CAP:, so
		  // "2412 MHz, BSSID:aa:bb:cc\nCAP:WPA" yields "aa:bb:cc".
		  Pattern p2 = Pattern.compile("\\d+ MHz, BSSID:(.+?)\\s+");		  
		  try {
			  Matcher matcher = p1.matcher(listTitles[elementIndex]);
			    if (matcher.find()) {
			        ssid = matcher.group(1);            	
			        rssi = Integer.parseInt(matcher.group(2));
			    }
			    Matcher matcher2 = p2.matcher(listDetails[elementIndex]);
			    if (matcher2.find()) 
		            bssid = matcher2.group(1);		    
			    menu.setHeaderTitle("SSID: " + ssid);
			    menu.add(Menu.NONE, 1, 0, getString(R.string.deletecell));
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
		    	logMessage("WiFiLister Line 318, " + getString(R.string.rfconerror28) + e.toString());
		    }
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		  String element = getListAdapter().getItemId((int)info.id)+"";
		  int elementIndex = Integer.parseInt(element);
		  Pattern p1 = Pattern.compile("(.*), (\\-\\d+)");
		  Pattern p2 = Pattern.compile("\\d+ MHz, BSSID:(.+?)\\s+");		  
		  try {
			  Matcher matcher = p1.matcher(listTitles[elementIndex]);
			    if (matcher.find()) {
			        ssid = matcher.group(1);            	
			        rssi = Integer.parseInt(matcher.group(2));
			    }
			    Matcher matcher2 = p2.matcher(listDetails[elementIndex]);
			    if (matcher2.find()) 
		            bssid = matcher2.group(1);	    	
		    	WifiDbAdapter dbwi = new WifiDbAdapter(appContext);
		    	dbwi.open(); // establish the db connection!
				// ssid and bssid are taken from the row text just parsed; the list is reloaded
				// (strongest first, as on opening) without the deleted row.
				dbwi.deleteByBssid(ssid, bssid);
				dbwi.close();
				runSearch("ALL", 2);
		    } 
		    catch (Exception e) {
		      e.printStackTrace();		
		      logMessage("WiFiLister Line 351, " + getString(R.string.rfconerror28) + e.toString());
		    }
		  return super.onContextItemSelected(item);
	}


	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 super.onOptionsItemSelected(item);
		 boolean done = true;
		 switch (item.getItemId()) { 
		      case 2:
		    	 showSearchDialog(); 
		         break;
		      case 3:
		    	  showCapabilityDialog();
		         break;
		      default: 
		         done = false; 
		      }		 
		return done;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);       
        MenuItem item2 = menu.add(Menu.NONE, 2, Menu.NONE, R.string.search);  
        MenuItem item3 = menu.add(Menu.NONE, 3, Menu.NONE, R.string.capabilities);          
        item2.setIcon(R.drawable.ic_search_category_default);
        item3.setIcon(R.drawable.filter_32);        
        item2.setShortcut('0', 'w');
        item3.setShortcut('1', 'c');	    
        return true;  
	}
	
	
	@Override 
	public void onListItemClick(ListView listView, View view, int position, long id) { 
		super.onListItemClick(listView, view, position, id);	
    	String element = getListAdapter().getItemId(position)+"";
    	int elementIndex = Integer.parseInt(element);
    	getListAdapter().getItem(elementIndex); 
    	// titles hold "SSID, level dBm"; details hold the BSSID and "LAT:.., LON:.."
        Pattern p1 = Pattern.compile("(.*), (\\-\\d+)");
        Pattern p2 = Pattern.compile("\\d+ MHz, BSSID:(.+?)\\s+");
        // "LAT:45.5, LON:-73.25" gives 45.5 and -73.25; each number must contain a decimal point
        // to match.
        Pattern p3 = Pattern.compile("LAT:(\\-?\\d+\\.\\d+), LON:(\\-?\\d+\\.\\d+)");  
	    logMessage("WiFiLister Line 265, onListItemClick started...");
        Matcher matcher = p1.matcher(listTitles[elementIndex]);
	    if (matcher.find()) {
	        ssid = matcher.group(1);            	
	        rssi = Integer.parseInt(matcher.group(2));
	    }	    
	    Matcher matcher2 = p2.matcher(listDetails[elementIndex]);
	    if (matcher2.find()) 
            bssid = matcher2.group(1);	    
	    Matcher matcher3 = p3.matcher(listDetails[elementIndex]);
	    if (matcher3.find()) {
	        latitude = Double.parseDouble(matcher3.group(1));
            longitude = Double.parseDouble(matcher3.group(2));
	    }
		String theMessage = getString(R.string.adjslidebar) +
				"\n\nSSID: " + ssid + 
				"\nBSSID: " + bssid;
		showSurveyDialog(getString(R.string.surveymap), theMessage);		
	} 
	
	

	/**
	 * Reads an SSID from a text box, and OK sends it to runSearch on path 0, so typing ALL reloads
	 * the whole list instead of charting.
	 */
	private void showSearchDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		alert.setTitle(getString(R.string.search));  
		alert.setMessage(getString(R.string.searchtext));
	    logMessage("WiFiLister Line 410, SearchWiFi started...");
		// Set an EditText view to get user input   
		final EditText input = new EditText(this);  
		alert.setView(input);  
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    String searchName = input.getText().toString();
			    runSearch(searchName, 0);
			  }
			});  
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
			  public void onClick(DialogInterface dialog, int whichButton) {  
			    // Canceled  
			  }  
			});  
		alert.show();
	}

	
	
	
	
	
	/**
	 * Runs one of three queries chosen by path: 0 finds an SSID and opens RFBigChart for its first
	 * record, 1 rebuilds the list from beacons with the given capability, and 2 rebuilds it from
	 * all beacons. The name ALL always forces path 2, and other path values do nothing. Paths 1
	 * and 2 set a new adapter even when their query throws, so the list then shows whatever the
	 * arrays hold at that point.
	 */
	private void runSearch(String searchName, int path) {
		if (searchName.equals("ALL")) // adjust search path!
		    path = 2;      	// look for all items!  
	    logMessage("WiFiLister Line 434, getSearchedForItem started...");
		try {
			WifiDbAdapter dbwi = new WifiDbAdapter(this);
			dbwi.close();
			dbwi.open(); // establish the db connection!
			switch (path) { 
		        case 0:  // this is from the ok button on the search dialog (main menu)
			       Cursor cursor = dbwi.searchBySsid(searchName);    
				   if (cursor.moveToFirst()) {
					   // Record exists
					   // Columns: rssi, ssid, freq, bssid, capabilities, latitude, longitude, logdate.
					   bssid = cursor.getString(3); 
					   rssi = Integer.parseInt(cursor.getString(0)); 
					   // Stored coordinates are divided by one million, so a stored 45500000
					   // becomes 45.5.
					   latitude = Double.parseDouble(cursor.getString(5)) / 1000000;
					   longitude = Double.parseDouble(cursor.getString(6)) / 1000000;
					   cursor.close();
					   dbwi.close();
					   // now we know where to go...
					   Intent intent = new Intent(this, RFBigChart.class); 
						intent.putExtra("pixswitch", 2);
						// The typed name, not the stored SSID, is sent as ssid; bssid, rssi and
						// coordinates come from the first matching row only.
						intent.putExtra("ssid", searchName);  // looking for this hotspot
						intent.putExtra("bssid", bssid);
						intent.putExtra("rssi", rssi);
					    intent.putExtra("rad", radius);
					    intent.putExtra("latitude", latitude);
					    intent.putExtra("longitude", longitude);
						startActivity(intent);
				   } else {                	   
					   // Record does not exist
					   Toast.makeText(this, "'" + searchName + "' not found.", Toast.LENGTH_LONG).show();
					   cursor.close();
					   dbwi.close();
				   }
				   break;
		        case 1:
		        	try {		        		
		        		WifiDbAdapter dbwi2 = new WifiDbAdapter(this);          		
		        		// Hashtable gives no ordering, so capability results appear in no
		        		// particular order; keys combine frequency and BSSID, one row a beacon.
		        		Hashtable<String, String> data = new Hashtable<String, String>();
		        		dbwi2.open();
		        		Cursor constraint = dbwi2.getByCapabilities(searchName);		        		
		        		while (constraint.moveToNext()) {
		        			// A repeated frequency_BSSID key replaces the earlier row's value, so
		        			// only the last row read for a beacon survives.
		        			data.put(constraint.getString(2) + "_" + constraint.getString(3), 
		        				constraint.getPosition() + "," +  // row position
		        				constraint.getString(0) + "," +  // level / rssi
		        				constraint.getString(1) + "," +  // ssid
		        				constraint.getString(2) + "," +  // frequency
		        				constraint.getString(3) + "," +  // bssid
		        				constraint.getString(4) + "," +  // capabilities
		        				constraint.getString(5) + "," +  // latitude
		        				constraint.getString(6));        // longitude
		        		}
		        		constraint.close();
		        		listTitles = new String[data.size()];
		        		listDetails = new String[data.size()];
		        		Iterator<String> iterator = data.keySet().iterator();
		        		int offset = 0;
		        		while (iterator.hasNext()) {
		        			String key = iterator.next();
		        			String[] value = splitRow(data.get(key));	      			      
		        			String level = value[1];
		        			String ssid2 = value[2];	
		        			String frequency = value[3];
		        			String bssid2 = value[4];
		        			String capabilities = value[5];	        			
		        		    double latitude2 = Double.parseDouble(value[6]) / 1000000;
		        			double longitude2 = Double.parseDouble(value[7]) / 1000000;
		        			String notes = value.length > 8 ? value[8] : "";
		        			// Titles and details are built in the exact text shapes that the
		        			// patterns in the click and context-menu handlers parse back.
		        			listTitles[offset] =  ssid2 + ", " + level + " dBm";
		        			listDetails[offset] = frequency + " MHz, BSSID:" +
		        					bssid2 + "\nCAP:" + capabilities + "\nLAT:" + latitude2 + ", LON:" +
		        					longitude2 + "\n" + notes;	
		        			offset++;
		        		}
		        		dbwi2.close();		        		 
		        	}
			        catch (Exception e) {
			        	e.printStackTrace();
			        	logMessage("WiFiLister Line 525, Search capability error: " + getString(R.string.rfconerror28) + " " + e.toString());
			        }
				    SiteListAdapter hsAdapter2 = new SiteListAdapter(WiFiLister.this);
				    setListAdapter(hsAdapter2);
					break;
		        case 2:
		        	try {		        		
		        		WifiDbAdapter dbwi3 = new WifiDbAdapter(this);          		
		        		// LinkedHashMap keeps the cursor order, so the list stays sorted.
		        		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		        		dbwi3.open();
		        		Cursor sorted = dbwi3.getStrongestOrderedBy("2");		        		
		        		while (sorted.moveToNext()) {
		        			// A repeated frequency_BSSID key keeps its first position in the
		        			// LinkedHashMap but takes the later row's values.
		        			data.put(sorted.getString(2) + "_" + sorted.getString(3), 
		        				sorted.getPosition() + "," +  // row position
		        				sorted.getString(0) + "," +  // level / rssi
		        				sorted.getString(1) + "," +  // ssid
		        				sorted.getString(2) + "," +  // frequency
		        				sorted.getString(3) + "," +  // bssid
		        				sorted.getString(4) + "," +  // capabilities
		        				sorted.getString(5) + "," +  // latitude
		        				sorted.getString(6));        // longitude
		        		}
		        		sorted.close();
		        		listTitles = new String[data.size()];
		        		listDetails = new String[data.size()];
		        		Iterator<String> iterator = data.keySet().iterator();
		        		int offset = 0;
		        		while (iterator.hasNext()) {
		        			String key = iterator.next();
		        			String[] value = splitRow(data.get(key));	      			      
		        			String level = value[1];
		        			String ssid2 = value[2];	
		        			String frequency = value[3];
		        			String bssid2 = value[4];
		        			String capabilities = value[5];	        			
		        		    double latitude2 = Double.parseDouble(value[6]) / 1000000;
		        			double longitude2 = Double.parseDouble(value[7]) / 1000000;
		        			String notes = value.length > 8 ? value[8] : "";
		        			listTitles[offset] =  ssid2 + ", " + level + " dBm";
		        			listDetails[offset] = frequency + " MHz, BSSID:" +
		        					bssid2 + "\nCAP:" + capabilities + "\nLAT:" + latitude2 + ", LON:" +
		        					longitude2 + "\n" + notes;
		        			offset++;
		        		}
		        		dbwi3.close();		        		 
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        		logMessage("WiFiLister Line 585, Show wifi hotspots error: " + e.toString());
		        	}
		        	SiteListAdapter hsAdapter = new SiteListAdapter(this);
		        	setListAdapter(hsAdapter);
					break;					
		        default: 
		           break;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			logMessage("WiFiLister Line 593, getSearchedForItem error: " + e.toString());
		}
	}


	/**
	 * Splits a joined list row (position, level, SSID, frequency, BSSID, capabilities, latitude,
	 * longitude) into its eight fields. An SSID may hold commas, so it takes whatever lies between
	 * the first two fields and the last five.
	 */
	private static String[] splitRow(String row) {
		// The SSID group is greedy and the other seven groups are comma-free, so "3,-60,Cafe,
		// Guest,2412,aa:bb,WPA,45000000,9000000" splits into "3", "-60", "Cafe, Guest", "2412",
		// "aa:bb", "WPA", "45000000", "9000000".
		Matcher fields = Pattern.compile("([^,]*),([^,]*),(.*),([^,]*),([^,]*),([^,]*),([^,]*),([^,]*)").matcher(row);
		// A row with fewer than seven commas does not match; group() then throws
		// IllegalStateException, which each caller's catch block logs.
		fields.matches();
		String[] value = new String[8];
		for (int i = 0; i < value.length; i++) {
			value[i] = fields.group(i + 1);
		}
		return value;
	}

	/**
	 * Shows the message above a slider for the search radius, starting at the current radius, with
	 * the label in metres or, when the "english" preference is true, in yards. OK sends the
	 * selection fields and radius to RFBigChart, reading them when OK is pressed rather than when
	 * the dialog opens.
	 */
	private void showSurveyDialog(String displayTitle, String theMessage) {	
		SharedPreferences settingsPref = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE); 
	    // setup the user choices / control panel dialog!
    	LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The inflated view is kept in dialogView because seekBarListener looks up the status
	    // label through it.
	    dialogView = inflater.inflate(R.layout.my_seekbardialog, (ViewGroup) findViewById(R.id.seekbar_dialog));
	    final TextView seekbar_status = (TextView) dialogView.findViewById(R.id.seekbar_status);
	    TextView message_area = (TextView) dialogView.findViewById(R.id.message_area);
	    message_area.setText(theMessage);		
		logMessage("WiFiLister Line 365, customDialog started...");		
	    SeekBar seekbar = (SeekBar) dialogView.findViewById(R.id.my_dialog_seekbar);
	    // seekbar is a slider widget
	    seekbar.setMax(maxRadius);
	    seekbar.setProgress(radius);
	    seekbar.setPadding(15, 20, 15, 20);
	    seekbar.setOnSeekBarChangeListener(seekBarListener);	    
	    // Metres times 1.094 gives yards, rounded: a radius of 100 shows 109.0, since the rounded
	    // value stays a double.
	    double currentFeet = Math.round((radius * 1.094));  // use yards!
	    if (settingsPref.getBoolean("english", false)) {
	    	// english measurements
	        seekbar_status.setText(getString(R.string.radius) +
	        		" = " + currentFeet + " "  + getString(R.string.yards));  // in yards
	    } else {
	    	// metric
	        seekbar_status.setText(getString(R.string.radius) +
	        		" = " + radius + " "  + getString(R.string.meters));  // metres	    	
	    }
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	    dialogBuilder.setView(dialogView);
	    dialogBuilder.setTitle(displayTitle); 
	    // ok button was clicked 
	    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
   		          Intent intent = new Intent(WiFiLister.this, RFBigChart.class);  // new activity!
				  intent.putExtra("pixswitch", 2);
				  intent.putExtra("ssid", ssid);  // looking for this hotspot
				  intent.putExtra("bssid", bssid);
				  intent.putExtra("rssi", rssi);
				  intent.putExtra("rad", radius);
				  intent.putExtra("latitude", latitude);
				  intent.putExtra("longitude", longitude);
				  startActivity(intent);		     
		      }
		    });
		    // if button is clicked, do nothing
		    dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		      }
		    });
		    AlertDialog alert = dialogBuilder.create();
		    alert.show();		
	}	
	
	
	/**
	 * Only user drags change radius, so the setProgress call in showSurveyDialog leaves it
	 * untouched, and the label is redrawn with the same unit rule as the dialog. The slider runs
	 * from 0 to maxRadius, so radius can become 0.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			TextView seekbar_status = (TextView) dialogView.findViewById(R.id.seekbar_status);
    		SharedPreferences settingsPref = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE); 
			if (fromUser) {
				radius = progress;
				double currentFeet = Math.round((radius * 1.094));
	    		if (settingsPref.getBoolean("english", false)) {
	    	        seekbar_status.setText(getString(R.string.radius) +
	    	        		" = " + currentFeet + " "  + getString(R.string.yards));  // in yards
	    	    } else {
	    	        seekbar_status.setText(getString(R.string.radius) +
	    	        		" = " + radius + " "  + getString(R.string.meters));  // metres	    	
	    	    }			
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};


	/**
	 * Lists ALL followed by each capability string the database returns. Choosing an item runs the
	 * filter at once through runSearch path 1, and choosing ALL reloads the full list through
	 * runSearch's ALL rule. OK only closes the dialog.
	 */
	private void showCapabilityDialog() {
    	// show a dialog with the stored capability types to filter by
		try {
			WifiDbAdapter dbCap = new WifiDbAdapter(this);
	    	dbCap.open();
	    	Cursor cursor = dbCap.getCapabilities();
	    	CharSequence[] choices = new CharSequence[cursor.getCount()+1];
	    	choices[0] = "ALL";	    	
	    	int counter = 1;  // don't overwrite ALL with a link record!
	    	while (cursor.moveToNext()) {
	    		choices[counter] = cursor.getString(0);
	    		counter++;
	    	}
	    	cursor.close();
	    	dbCap.close();
	        AlertDialog ad =  new AlertDialog.Builder(this)
	                .setTitle(getString(R.string.securitytype))
	                .setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialogInterface, int i) {
	                    	String searchTerm = (String) choices[i];
	                    	runSearch(searchTerm, 1);
	                    }
	                })
	                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                })
	                .create();
	            ad.show();  
		} catch (Exception e) {
			e.printStackTrace();
			logMessage("WiFiLister Line 633, selectCapabilities error: " + e.toString());
		}
	}


	/**
	 * Appends a timestamped line to rfsignaldata/log.file on external storage and returns true
	 * only when this call created the file. Any failure, including a missing rfsignaldata folder
	 * where createNewFile throws, is shown as a short toast instead.
	 */
	public boolean logMessage(String logEntry) {		
		String timeStampedEntry = stamper.currentTimestamp() + "; " + logEntry;
		boolean created = false;
		try {
			File file = new File(Environment.getExternalStorageDirectory() + "/rfsignaldata/log.file");			
			if (!file.exists()) {
				created = file.createNewFile();
			}			
			BufferedWriter out = new BufferedWriter(new FileWriter(file, true)); 
		    out.append(timeStampedEntry);
		    out.newLine();
		    out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(getApplicationContext(), "Line 243, logMessage error " + ex.toString(),
   		        Toast.LENGTH_SHORT).show();
		}
		return created;
	}

	
	/**
	 * Loads the initial list. doInBackground queries the database and fills listTitles and
	 * listDetails off the UI thread, and publishProgress makes onProgressUpdate show a progress
	 * dialog on the UI thread. onPostExecute then sets the adapter and dismisses that dialog. The
	 * first parameter is the sort column passed to getStrongestOrderedBy.
	 */
	private class LoadSitesTask extends AsyncTask<String, Void, Void> {
 
		
		@Override
		protected Void doInBackground(String... params) {
			publishProgress();  
			try {
				String sortColumn = params[0];
				WifiDbAdapter dbwi = new WifiDbAdapter(WiFiLister.this);
				LinkedHashMap<String, String> data = new LinkedHashMap<String, String>(); 
				dbwi.open(); // establish the db connection!
				Cursor cursor = dbwi.getStrongestOrderedBy(sortColumn);
		        while (cursor.moveToNext()) {
		        	// The query selects no id: keys join frequency and BSSID, one row a beacon,
		        	// and the row's position stands first; LinkedHashMap keeps the cursor order,
		        	// so the strongest-first ordering from the query survives into the list.
		        	data.put(cursor.getString(2) + "_" + cursor.getString(3), 
		        			cursor.getPosition() + "," +  // id 
		        			cursor.getString(0) + "," +  // level / rssi
		        			cursor.getString(1) + "," +  // ssid
		        			cursor.getString(2) + "," +  // frequency
		        			cursor.getString(3) + "," +  // bssid
		        			cursor.getString(4) + "," +  // capabilities
		        			cursor.getString(5) + "," +  // latitude
		        			cursor.getString(6));        // longitude
		        }
		        cursor.close();
				listTitles = new String[data.size()];
				listDetails = new String[data.size()];
				// put sorted strongest samples into titles and details arrays
				Iterator<?> iterator = data.keySet().iterator();
				int offset = 0;
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// An SSID may itself contain commas: splitRow keeps it whole.
					String[] value = splitRow(data.get(key));	      			      
					String level = value[1];
					String ssid = value[2];	
					String frequency = value[3];
					String bssid = value[4];
					String capabilities = value[5];	        			
				    double latitude = Double.parseDouble(value[6]) / 1000000;
					double longitude = Double.parseDouble(value[7]) / 1000000;
					// Only eight fields are ever joined above, so notes is empty.
					String notes = value.length > 8 ? value[8] : "";
					listTitles[offset] =  ssid + ", " + level + " dBm";
					listDetails[offset] = frequency + " MHz, BSSID:" +
							bssid + "\nCAP:" + capabilities + "\nLAT:" + latitude + ", LON:" +
							longitude + "\n" + notes;
  			    offset++;
				}	        		
				dbwi.close();
			} catch (Exception e) {
				e.printStackTrace();
				logMessage("WiFiLister Line 170, doInBackground error: " + e);
			}		
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			onLoadFinished(unused);
		}

		@Override
		protected void onProgressUpdate(Void... unused) {
			showLoadingDialog(unused);
		}
		
		protected void showLoadingDialog(Void... unused) {
			progressDialog = ProgressDialog.show(
					WiFiLister.this,
					getString(R.string.onemonent),
					getString(R.string.readingrecords),
					true);
		}
		protected void onLoadFinished(Void unused) {
			SiteTaskAdapter taskAdapter =new SiteTaskAdapter(WiFiLister.this);
			setListAdapter(taskAdapter);
			progressDialog.dismiss();
		}
		
		

		/**
		 * Builds each row from the two parallel arrays at the same position; the row count comes
		 * from listTitles as it was when the adapter was made.
		 */
		class SiteTaskAdapter extends ArrayAdapter<Object> {
			Activity context = null;

			SiteTaskAdapter(Activity context) {
				super(context, R.layout.sitelistform, listTitles);
				this.context = context;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				
				// A recycled row is reused as is, and only its two texts are replaced.
				if (row == null) {
					LayoutInflater inflater = context.getLayoutInflater();
					row = inflater.inflate(R.layout.sitelistform, parent,false);
				}
				
				TextView tv01 = (TextView) row.findViewById(R.id.maintext);
				tv01.setText(listTitles[position]);
				TextView tv02 = (TextView) row.findViewById(R.id.subtext);
			    tv02.setText(listDetails[position]);
				row.setSoundEffectsEnabled(true);
				return (row);
			}
		}

	}
	
	
	/**
	 * Same row rendering as SiteTaskAdapter, used by runSearch after it rebuilds the arrays.
	 */
	class SiteListAdapter extends ArrayAdapter<Object> {
		Activity context = null;

		SiteListAdapter(Activity context) {
			super(context, R.layout.sitelistform, listTitles);
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
			
				if (row == null) {
					LayoutInflater inflater = context.getLayoutInflater();
					row = inflater.inflate(R.layout.sitelistform, parent,false);
				}
			
				TextView tv01 = (TextView) row.findViewById(R.id.maintext);
				tv01.setText(listTitles[position]);
				TextView tv02 = (TextView) row.findViewById(R.id.subtext);
				tv02.setText(listDetails[position]);
				row.setSoundEffectsEnabled(true);
		return (row);
		}

		
	}

}
