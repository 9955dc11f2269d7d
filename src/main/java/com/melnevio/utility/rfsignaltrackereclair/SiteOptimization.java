package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;

/**
 * Moves clustered tower records onto a shared location. A record takes the location of an earlier
 * anchor when it is under 100 m from it, or when it is within distanceLimit and its cell ID is
 * within cellIdDigits of the anchor's.
 */
public class SiteOptimization extends Activity {

    Button cancelButton;
    Button okButton;
    int cellIdDigits;
    int distanceLimit;
    ProgressDialog progressDialog;
    TextView cellIdStatus;
    TextView distanceStatus;
    SeekBar cellIdSeekBar;
    SeekBar distanceSeekBar;
    Context context;
    SharedPreferences prefs;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.my_optimizationlayout);
        
        context = this;
        prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
        
        cellIdStatus = (TextView) findViewById(R.id.cellid_seekbar_status);
        distanceStatus = (TextView) findViewById(R.id.dist_seekbar_status);
        // Starting limits: cell IDs differing by less than 10, distance under 500 m. The slider
        // maxima are 20 and 4000.
        cellIdDigits = 10;
        distanceLimit = 500;
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        
        /*--- SeekBars configured programatically ---*/
        cellIdSeekBar = (SeekBar) findViewById(R.id.cellid_seekbar);
        cellIdSeekBar.setMax(20);
        cellIdSeekBar.setProgress(cellIdDigits);
        cellIdSeekBar.setPadding(15,20,15,20);
        cellIdSeekBar.setOnSeekBarChangeListener(cellIdListener);
        
        distanceSeekBar = (SeekBar) findViewById(R.id.distance_seekbar);
        distanceSeekBar.setMax(4000);
        distanceSeekBar.setProgress(distanceLimit);
        distanceSeekBar.setPadding(15,20,15,20);
        distanceSeekBar.setOnSeekBarChangeListener(distanceListener);

        okButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        new OptimizeCellsTask().execute((Void)null, (Void)null, (Void)null);
	    }
	});

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiteOptimization.this.finish();
            }
        });

    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Runs the O(n²) relocation scan against the database off the UI thread, then closes the
     * activity.
     */
    public class OptimizeCellsTask extends AsyncTask<Void,Void,Void> {
    	int modifiedCount = 0;

	@Override
	protected Void doInBackground(Void... unused) {
	    publishProgress(); 
            SiteDbAdapter db = new SiteDbAdapter(context);
    	    GeoUtils geo = new GeoUtils();
	    final HashSet<String> cellIdSet = new HashSet<String>();
            try {
	        db.open();
	        // This call comes before the cursor is fetched.
	        db.count();
    	 	Cursor CellsCursor = db.getSitesOrderedByLacCellId();
	    	String key, prospectKey;
       	        /*--- move to 1st row initially ---*/
       	    	CellsCursor.moveToFirst();
	    	int lac, cellId, prospectLac, prospectCellId;
	    	int alat, alon;
	    	int outerPosition;
    	    	double latitude, longitude, dmlat, dmlon;
	    	double distance;
	    	cellIdSet.clear();

	    	do {
	    	     lac = Integer.parseInt(CellsCursor.getString(3));
	    	     cellId = Integer.parseInt(CellsCursor.getString(4));
	    	     latitude = CellsCursor.getDouble(5)/1e6;
	             longitude = CellsCursor.getDouble(6)/1e6;
	    	     // Turns the location back into integer microdegrees, in the stored format, for
	    	     // updateLocation. The int cast truncates toward zero.
	    	     alat = (int)(1e6*latitude);
                     alon = (int)(1e6*longitude);
	             // Records are keyed by LAC and cell ID. Duplicates of a key are processed only
	             // once, as an anchor or as a moved record.
	             key = lac + "-" + cellId;
	             if (!cellIdSet.contains(key)) {
			 /*--- cache lac and cellid into hashset 
			   to ward off future attempts to sync them ---*/
			 cellIdSet.add(key);
			 // The inner scan reuses the same cursor, so the outer position is saved here and
			 // restored after it.
			 outerPosition = CellsCursor.getPosition();
		         CellsCursor.moveToFirst();

		         do { 
		    	        /*--- obtain new array of attributes for each cell tower ---*/
		                prospectLac = Integer.parseInt(CellsCursor.getString(3));
        		        prospectCellId = Integer.parseInt(CellsCursor.getString(4));
	    	                dmlat = CellsCursor.getDouble(5)/1e6;
                                dmlon = CellsCursor.getDouble(6)/1e6;
		                // haversineDistance is multiplied by 1000, so distance is compared in
		                // meters. The check distance > 0 skips records at exactly the same spot,
		                // including the anchor itself.
		                distance = geo.haversineDistance(latitude, longitude, dmlat, dmlon) * 1000;		    	
	                        prospectKey = prospectLac + "-" + prospectCellId;
    		    	        // Rows moved earlier, or already used as anchors, are never moved
    		    	        // again, so each record is relocated at most once.
    		    	        if (!cellIdSet.contains(prospectKey)) {
		                    /*--- ignore conflicting cells farther out ---*/
				    if (distance > 0 && distance < 100) {
			                /*--- if all the conditions are right, 
			                we'll sync up our cell's location with the conflicting one ---*/
        		                db.updateLocation("" + prospectLac, "" + prospectCellId, "" + alat, "" + alon);        		           
        		                modifiedCount++;
        		                /*--- cache lac and cellid into hashset to ward off future attempts to update them ---*/
        		                cellIdSet.add(prospectKey);    	     
				    /*--- ignore conflicting cells farther out ---*/
				    } else if (distance > 0 && distance < distanceLimit && Math.abs(cellId - prospectCellId) < cellIdDigits) {
				        /*--- if all the conditions are right, we'll sync up our cell's location with the conflicting one ---*/
				        db.updateLocation("" + prospectLac, "" + prospectCellId, "" + alat, "" + alon);        		           
        	                	modifiedCount++;
        	            	    	/*--- cache lac and cellid into hashset to ward off future attempts to update them ---*/
        	            	    	cellIdSet.add(prospectKey);
        	                    }
                    		}
			    } while(CellsCursor.moveToNext());	    	    	     
			    /*--- resume the outer scan at the row it was on ---*/
			    CellsCursor.moveToPosition(outerPosition);
		            }
	    	} while(CellsCursor.moveToNext()); 
	   
	        /*--- release all the resources and close connection to SQLite database *---*/
		CellsCursor.close();
                CellsCursor.close();
                db.close();
	    } catch (Exception e) {
    	        e.printStackTrace();
                db.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            progressDialog.dismiss();
	    Toast.makeText(context, "Modified the location of " + modifiedCount + " cells.", Toast.LENGTH_LONG).show();
            SiteOptimization.this.finish();
        }

        @Override
        protected void onProgressUpdate(Void...unused) {
            progressDialog = ProgressDialog.show(
                            context,
                            "One moment please...",
                            "Optimizing cell site locations", true);
        }
    }
    
    /*--- updates the CellID digit limit and its status text as the user moves the SeekBar ---*/
    private SeekBar.OnSeekBarChangeListener cellIdListener = new SeekBar.OnSeekBarChangeListener() {
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {     
  	   // Zero is ignored, which keeps cellIdDigits at 1 or more, so the cell ID test can still be
  	   // met.
  	   if (fromUser && progress > 0) {
  	    cellIdDigits = progress;
  	    cellIdStatus.setText("CellID/NetIDs within " + cellIdDigits + " digits");
  	   }
  	  }
  	  @Override
  	  public void onStartTrackingTouch(SeekBar seekBar) {}
  	  @Override
  	  public void onStopTrackingTouch(SeekBar seekBar) {}
    };
    
    /*--- updates the distance limit and its status text as the user moves the SeekBar ---*/
    private SeekBar.OnSeekBarChangeListener distanceListener = new SeekBar.OnSeekBarChangeListener() {

  	  @Override
  	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {       
  	   SharedPreferences prefs = SiteOptimization.this.getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
  	   if (fromUser) {
  	    distanceLimit = progress;
  	    /*--- convert meters to yards for the English-speaking ---*/     
  	    double yardsDist = Math.round(distanceLimit * 1.094);
        if (prefs.getBoolean("english", false)) {
  	    /*--- English uses yards ---*/
  	     distanceStatus.setText("Distance within " + yardsDist + " yards");
  	    } else {
  	     distanceStatus.setText("Distance within " + distanceLimit + " meters");
  	    }
  	   }
  	  }
     
  	  @Override
  	  public void onStartTrackingTouch(SeekBar seekBar) {}

  	  @Override
  	  public void onStopTrackingTouch(SeekBar seekBar) {}
    };
    
}
