/*
 * Shows the stored cell sites as a list and lets the user open a survey map for one, delete one,
 * re-sort the list or start the site optimization screen. A background CellLoadTask reads the
 * database and builds two parallel string arrays: labels holds the network numbers and coordinates
 * holds the position, both indexed by list position. Clicks and long-presses recover the numbers
 * by running regular expressions over that row's label and coordinate text. After each delete or
 * sort change the list is reloaded with a fresh task. The radius dialog shares the radius field
 * with radiusListener, and its Ok button passes the parsed numbers and the radius to RFBigChart.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteLister extends ListActivity {
    /**
     * Shown by CellLoadTask.onProgressUpdate and dismissed in its onPostExecute.
     */
    ProgressDialog progressDialog;
    GeoUtils geo = new GeoUtils();
    Context context;
    /**
     * One display string per site, with the same index as coordinates and the list position; each
     * finished load replaces both arrays.
     */
    String[] labels;
    String[] coordinates;
    /**
     * 1 orders the sites by LAC then CellID, and 2 orders them by CellID; the options menu sets it
     * before reloading.
     */
    int sortMode;
    
    /*--- cell tower location ---*/
    double latitude;
    double longitude;
    /**
     * These four values are filled from the clicked row's label in onListItemClick, and the
     * dialog's Ok button reads them.
     */
    int mcc;
    int mnc;
    int lac;
    int cellId;
    /*--- slider plot parameters ---*/
    int radius;
    int maxRadius;
    /*--- to set up seekbardialog ---*/
    boolean isGsmPhone;
    /**
     * Set by showSurveyDialog so that radiusListener can find the status text of the dialog now
     * showing.
     */
    View dialogView;
    
    /**
     * Defaults: a 2000 m radius on a 6000 m slider, CellID ordering and GSM labels.
     */
    public SiteLister() {
    	radius = 2000;
    	maxRadius = 6000;
    	sortMode = 2;
     isGsmPhone = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	/*--- getApplicationContext returns the single, global Application object of the current process', i.e. for all of our activites ---*/
    	context = getApplicationContext();
    	/*--- get the phone type extras passed along in the intent ---*/
    	Bundle extras = getIntent().getExtras();
     if (extras != null) {
      // Without extras the GSM default set in the constructor stays.
      isGsmPhone = extras.getBoolean("phonetype");
     }
    	/*--- initiate background tasks for loading list of cell towers ---*/
    	new CellLoadTask().execute(new String[] { "", null, null });
    	// Long-press on a row now goes to onCreateContextMenu and onContextItemSelected.
    	registerForContextMenu(getListView());
    	getListView().setFastScrollEnabled(true);
    }
    
    /*--- dialog for adjusting the survey map radius slider ---*/
    private void showSurveyDialog(String title, String message) {
  	  SharedPreferences prefs = this.getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
  	  /*--- responsible for inflating the layout defined in the XML file ---*/       
  	  LayoutInflater li = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);       
  	  this.dialogView = li.inflate(R.layout.my_seekbardialog, (ViewGroup) findViewById(R.id.seekbar_dialog));       
  	  TextView textView = (TextView) dialogView.findViewById(R.id.seekbar_status);
  	  TextView mainMessage = (TextView) dialogView.findViewById(R.id.message_area);
  	  /*--- SeekBar to control map radius ---*/
  	  SeekBar distSeekBar = (SeekBar) dialogView.findViewById(R.id.my_dialog_seekbar);
  	  // The slider opens at the radius last chosen, not always at 2000.
  	  distSeekBar.setMax(maxRadius);
  	  distSeekBar.setProgress(radius);
  	  distSeekBar.setPadding(15,20,15,20);
  	  distSeekBar.setOnSeekBarChangeListener(radiusListener);
  	  mainMessage.setText(message);
  	  // calculate English distance in yards from meters:
  	  double yardsDist = Math.round(radius * 1.094);
  	  if (prefs.getBoolean("english", false)) {
  	   textView.setText(getString(R.string.radius) + " = " + yardsDist + " " + getString(R.string.yards));
  	  } else {
  	   textView.setText(getString(R.string.radius) + " = " + radius + " " + getString(R.string.meters));
  	  }
  	  /*--- AlertDialog builds it now ---*/
  	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	  builder.setView(dialogView);
  	  builder.setTitle(title);
  	  /*--- set up button listeners ---*/
  	  builder.setPositiveButton("Ok",
  	  new DialogInterface.OnClickListener() {
  	   // Reads the fields as they stand when Ok is pressed, so radius is the last slider value.
  	   public void onClick(DialogInterface dialog, int whichButton) {
  				/*--- create an intent for passing data onto the RFBigPix activity ---*/
  				Intent intent = new Intent(SiteLister.this, RFBigChart.class);
  				intent.putExtra("mcc", mcc);
  				intent.putExtra("mnc", mnc);
  				intent.putExtra("lac", lac);
  				intent.putExtra("cellid", cellId);
  				intent.putExtra("rad", radius);
  				intent.putExtra("pixswitch", 1);
  				/*--- call RFBigPix activity to show the map ---*/
  				startActivity(intent);
  	   }
  	  });
  	  builder.setNegativeButton(getString(R.string.cancel),
  	  new DialogInterface.OnClickListener() {
  	   public void onClick(DialogInterface dialog, int whichButton) {
  	    /*--- user cancelled the dialog ---*/
  	   }
  	  });
  	  /*--- show the seekbar dialog box ---*/
  	  builder.create().show();
  	 }

    /*--- delete the selected cell from the database ---*/
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();   
    	// For an ArrayAdapter the item id equals the position, so offset indexes labels directly
    	// after the long-to-string-to-int round trip.
    	Object o = this.getListAdapter().getItemId((int)info.id);
    	String ao = o.toString();
    	int offset = Integer.parseInt(ao);    
    	/*--- regex pattern for extracting mcc, mnc, lac and cellid from labels[offset] --*/
    	String regexp1 = "\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)";
    	String myLac = "";
    	String myCellid = "";
    	Matcher match;
   	try {
        	Pattern pat1 = Pattern.compile(regexp1);
    	    match = pat1.matcher(labels[offset]);
    	    // If no match is found, nothing is deleted and the list is not reloaded.
    	    if (match.find()) { 
    	     myLac = match.group(3);            
      	     myCellid = match.group(4);
    		/*--- open the database ---*/                     
    		SiteDbAdapter db = new SiteDbAdapter(context);
    		db.open();
    		// The site is identified only by LAC and CellID, passed as strings; the list is then
    		// reloaded so that labels no longer holds it.
    		db.deleteSite(myLac, myCellid);
    		db.close();
    		// reload the list without the deleted site
    		new CellLoadTask().execute(new String[] { "", null, null });
      	    }
      } catch (Exception ex) {
      	ex.printStackTrace();
      	// Parse or database errors are reported in a toast that includes the exception text.
      	Toast.makeText(context, getString(R.string.rfconerror28) + ex, Toast.LENGTH_LONG).show();
      }
    	return super.onContextItemSelected(item);   
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
          super.onCreateContextMenu(menu, v, menuInfo);
    	
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	Object o = this.getListAdapter().getItemId((int)info.id);
    	String ao = o.toString();
    	int offset = Integer.parseInt(ao);
    	/*--- regex pattern for extracting mcc, mnc, lac and cellid from labels[offset] --*/
    	String myLac = "";
    	String myCellid = "";
    	String regexp1 = "\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)";
        try {
        	Pattern pat1 = Pattern.compile(regexp1);
    	    Matcher match = pat1.matcher(labels[offset]);
    	    if (match.find()) { 
    	     myLac = match.group(3);            
      	     myCellid = match.group(4);
      	    } 
    	    /*--- fill in menu header title with LAC and CellID ---*/
    	    menu.setHeaderTitle("LAC: " + myLac + " CellID: " + myCellid);
    	    // This is the only item added, so onContextItemSelected deletes without checking the
    	    // item id.
    	    menu.add(0,2,0,getString(R.string.deletecell));           
        } catch (Exception ex) {
      	    ex.printStackTrace();
      	    Toast.makeText(context, getString(R.string.rfconerror28) + ex, Toast.LENGTH_LONG).show();
        }     
    }
    
    /*--- create main menu items and assign icon to each non-checkable menu item ---*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
     super.onCreateOptionsMenu(menu);
     // The ids 1, 4 and 3 are the cases that onOptionsItemSelected switches on.
     MenuItem menuItem1 = menu.add(0, 1, 0, R.string.analyze);
     MenuItem menuItem4 = menu.add(0, 4, 0, R.string.sortbylac);
     MenuItem menuItem3 = menu.add(0, 3, 0, R.string.sortbyci);
     menuItem1.setIcon(R.drawable.odbc_32);
     menuItem4.setIcon(R.drawable.sort_descending_32);
     menuItem3.setIcon(R.drawable.sort_descending_32);
     menuItem1.setShortcut('0', 'a');
     return true;
    }  
    
    /*--- shows the survey dialog, whose Ok button opens RFBigPix ---*/
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	super.onListItemClick(parent, v, position, id);
    	Object o = getListAdapter().getItemId(position);
    	String ao = o.toString();
    	// Same position-as-id lookup as in the context menu handlers.
    	int offset = Integer.parseInt(ao);
    	/*--- regex pattern for extracting mcc, mnc, lac and cellid from labels[offset] --*/
    	String regexp1 = "\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)";
    	/*--- regex pattern for extracting latitude and longitude from coordinates[offset] --*/
    	String regexp2 = "\\D+?(-?\\d+\\.\\d+)\\D+?(-?\\d+\\.\\d+)";
    	// A label that does not match leaves all four numbers at 0 rather than at the previous
    	// click's values.
    	Pattern pat1 = Pattern.compile(regexp1);
    	Matcher match = pat1.matcher(labels[offset]);           
     if (match.find()) { 
      mcc = Integer.parseInt(match.group(1));
      mnc = Integer.parseInt(match.group(2));
      lac = Integer.parseInt(match.group(3));
      cellId = Integer.parseInt(match.group(4));
     } else {
      mcc = 0;
      mnc = 0;
      lac = 0;
      cellId = 0;
     } 
    	// regexp2 uses lazy non-digits, then an optional minus sign and a decimal. "LAT: 40.7128
    	// LON: -74.006" gives 40.7128 and -74.006, so the sign is kept.
    	Pattern pat2 = Pattern.compile(regexp2);
         match = pat2.matcher(coordinates[offset]);           
         if (match.find()) { 
          latitude = Double.parseDouble(match.group(1));            
  	     longitude = Double.parseDouble(match.group(2));
  	    } else {
  	     // If the text does not match, the position falls back to 0,0.
  	     latitude = 0.000000;            
  	     longitude = 0.000000;
  	    }
         /*--- call up seekbar dialog box ---*/
     String myString = getString(R.string.adjslidebar) + "\n\nCELLID: " + cellId 
     + "\nLAT: " + geo.toDms(latitude) + "\nLON: " + geo.toDms(longitude);
         // The map itself opens only from the dialog's Ok button.
         SiteLister.this.showSurveyDialog(getString(R.string.surveymap), myString);
    } 

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      super.onOptionsItemSelected(item);
      boolean stat = true;
      switch (item.getItemId()) {
         case 1:
           Intent sitesAnalysisIntent = new Intent(SiteLister.this, SiteOptimization.class);
           startActivity(sitesAnalysisIntent);
           break;
         case 3:
        	 // Menu id 3 ("sort by CellID") maps to sortMode 2, and id 4 maps to sortMode 1.
        	 sortMode = 2;
        	 new CellLoadTask().execute(new String[] { "", null, null });
        	 break;
         case 4:
        	 sortMode = 1;
        	 new CellLoadTask().execute(new String[] { "", null, null });
        	 break;	 
         default:
           // Ids not handled here return false.
           stat = false;
           break;
      }
      return stat;
    }
    
    /**
     * Reads all sites off the UI thread into rows and places, then swaps them into labels and
     * coordinates and installs a new adapter on the UI thread.
     */
    private class CellLoadTask extends AsyncTask<String, Void, Void> {
        String summary = "";
        // Read here off the UI thread; the list takes them over when the task ends
        String[] rows, places;
     
        @Override
        protected Void doInBackground(String...query) {
     	      // With no values, this only triggers onProgressUpdate on the UI thread, so the
     	      // progress dialog shows before the query runs.
     	      publishProgress(); 
              try {
            	  	Cursor cellCursor = null;
            	  	SiteDbAdapter db = new SiteDbAdapter(SiteLister.this);
                db.open();
                // Any other sortMode leaves the cursor null. getCount then throws and is caught,
                // numOfCells stays 0 and both arrays are empty, and moveToNext throws into the
                // outer catch.
                switch (sortMode) {
                case 1:
                    cellCursor = db.getSitesOrderedByLacCellId();
                    break;
                case 2:
                    cellCursor = db.getSitesOrderedByCellId();
                    break;
                }
                int numOfCells = 0;
                try {
                    numOfCells = cellCursor.getCount();
                } catch(NullPointerException ex) {
                    ex.printStackTrace();
                }
                summary = getString(R.string.totalcells) + numOfCells;
            	// Both arrays are new, so the list shown meanwhile keeps its own, and their size
            	// always equals the cursor count.
            	rows = new String[numOfCells];
                places = new String[numOfCells];
                int i = 0;
                while(cellCursor.moveToNext()) {
                    String mcc = cellCursor.getString(1);
                    String mnc = cellCursor.getString(2);
                    String lac = cellCursor.getString(3);
                    String cellid = cellCursor.getString(4);
                    String latitude = cellCursor.getString(5);
                    String longitude = cellCursor.getString(6);
                    // Coordinates are stored as integer microdegrees, so "40712800" / 1e6 =
                    // 40.7128.
                    double dlat = Double.parseDouble(latitude)/1e6;
                    double dlon = Double.parseDouble(longitude)/1e6;
                    // Both label formats keep four numbers separated by non-digits, so regexp1
                    // parses either one.
                    if (isGsmPhone) {
                     rows[i] = "MCC:" + mcc + " MNC:" + mnc + " LAC:" + lac + " CID:" + cellid;
                    } else {
                     rows[i] = "NO:" + mcc + " SID:" + mnc + " NID:" + lac + " BSID:" + cellid;
                    }
                    // The "LAT: ... LON: ..." form is what regexp2 in onListItemClick expects.
                    places[i++] = "LAT: " + dlat + "  LON: " + dlon;
                }
                cellCursor.close();
                db.close();
              } catch(NullPointerException ex) {
                ex.printStackTrace();
              }
            return null;
        }
     
        @Override
        protected void onProgressUpdate(Void...unused) {
            progressDialog = ProgressDialog.show(SiteLister.this, getString(R.string.onemonent), getString(R.string.readingrecords), true);
        }
     
    	@Override
    	protected void onPostExecute(Void unused) {
    		// The swap happens on the UI thread, so the adapter and the click handlers never see
    		// the arrays half-filled.
    		labels = rows;
    		coordinates = places;
    		try {
    			// A new adapter is built on the new labels array each time, so the row count
    			// follows the latest load.
    			setListAdapter(new CellListAdapter(SiteLister.this));
         } catch(NullPointerException ex) {
    			ex.printStackTrace();
         } 
    		// Closes the dialog opened by onProgressUpdate; the toast then shows the total count.
    		progressDialog.dismiss();
    		Toast.makeText(SiteLister.this, summary, Toast.LENGTH_SHORT).show();
    	}
   
        /**
         * The count comes from labels given to super, while getView reads labels and coordinates
         * at the same position.
         */
        class CellListAdapter extends ArrayAdapter {
        	Activity activity;
         
            CellListAdapter(Activity activity) {
                super(activity, R.layout.sitelistform, labels);
                this.activity = activity;
            }
 
            @Override
            public View getView(int position, View view, ViewGroup parent) {
        		    // A recycled row view is reused; a new one is inflated only when none is
        		    // given.
        		    if (view == null) {
        		    	LayoutInflater inflater = activity.getLayoutInflater();        		    	
                    view = inflater.inflate(R.layout.sitelistform, parent, false);
        		    }
        		    
               TextView textView = (TextView) view.findViewById(R.id.maintext);
               textView.setText(labels[position]);
               
               TextView countryView = (TextView) view.findViewById(R.id.subtext);
               countryView.setText(coordinates[position]);

               view.setSoundEffectsEnabled(true);
               return(view);
        	}
        }
    }
    
    /*--- updates the radius and its status text as the user moves the SeekBar ---*/
    private SeekBar.OnSeekBarChangeListener radiusListener = new SeekBar.OnSeekBarChangeListener() {

  	  @Override
  	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {       
  	   // Looks up the status text in the dialog most recently built by showSurveyDialog.
  	   TextView textView = (TextView) dialogView.findViewById(R.id.seekbar_status);
       SharedPreferences prefs = SiteLister.this.getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
  	   // The setProgress call in showSurveyDialog reports fromUser as false, so it neither changes
  	   // radius nor rewrites the text set there.
  	   if (fromUser) {
  	    // This value is what the Ok button sends as "rad", and the next dialog opens at it.
  	    radius = progress;
  	    /*--- convert meters to yards for the English-speaking ---*/     
  	    double yardsDist = Math.round(radius * 1.094);
        if (prefs.getBoolean("english", false)) {
  	    /*--- English uses yards ---*/
  	     textView.setText(getString(R.string.radius) + " = " + yardsDist + " " + getString(R.string.yards));
  	    } else {
  	     textView.setText(getString(R.string.radius) + " = " + radius + " " + getString(R.string.meters));
  	    }
  	   }
  	  }
     
  	  @Override
  	  public void onStartTrackingTouch(SeekBar seekBar) {}

  	  @Override
  	  public void onStopTrackingTouch(SeekBar seekBar) {}
    
    };

}
