/*
 * Lists the stored GPS points that carry notes and lets the user view and edit a note for each
 * one. On creation a background task reads the annotated points, builds a heading (record number,
 * log date and a reverse-geocoded address) and a note text per row, and stores them in the
 * parallel arrays listtext and subtext. An adapter binds those arrays to the list. Tapping a row
 * pulls the record number back out of its heading and opens an edit dialog for it. Saving a note
 * writes it to the database and reruns the loading task so the list is rebuilt.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesLister extends ListActivity {
	/**
	 * Row headings; index i here and in subtext describe the same record, so both arrays must
	 * always be replaced together.
	 */
	String[] listtext;
	String[] subtext;
	ProgressDialog progressDialog;
	Context appContext;

/**
 * Fills the dialog from the single record whose database id is id_in. The record id is shown in
 * textid, and the insert handler later parses it back from there to know which row to update.
 */
private void showNotesDialog(final int id_in) {
	
	final Dialog dialog = new Dialog(this);

	
	dialog.setContentView(R.layout.custom_edittext);
	dialog.setTitle(R.string.buttonnotes);
	dialog.setCancelable(true);
	
	final TextView textTptl = (TextView)dialog.findViewById(R.id.texttimestamp);
	final TextView textTpcgi = (TextView)dialog.findViewById(R.id.textcgi);
	final TextView textTprssi = (TextView)dialog.findViewById(R.id.textrssi);
	final TextView textid = (TextView)dialog.findViewById(R.id.textrecordnumber);
	final EditText txtInsert = (EditText) dialog.findViewById(R.id.txtrecordnotes);
	 
	try {
		GpsPointDatabase gpsEntries = new GpsPointDatabase(this);
		gpsEntries.open();
		
		Cursor c = gpsEntries.getPointById((long) id_in);  
		if (c.moveToFirst()) {
				long id = c.getLong(0);
				// Coordinates are stored scaled by one million, so a stored 45123456 becomes
				// "45.123456".
				String longitude = String.valueOf(c.getDouble(1)/1000000);
				String latitude = String.valueOf(c.getDouble(2)/1000000);
				int rssi = c.getInt(3);
				String timestamp = c.getString(4);
				int mcc = c.getInt(5);
				int mnc = c.getInt(6);
				int lac = c.getInt(7);
				long cid = c.getInt(8);
				String notes = c.getString(22);
				
				// Notes are saved wrapped in double quotes, so they are removed again before
				// editing.
				notes=notes.replaceAll("\"", "");
				
				textTptl.setText(timestamp+"\n"+getAddress(Double.parseDouble(longitude), Double.parseDouble(latitude)));
				textTpcgi.setText(mcc+"-"+mnc+"-"+lac+"-"+cid);	
				textTprssi.setText(rssi+"dBm");
				textid.setText(""+id);
				txtInsert.setText(notes);
		}
		c.close();
		gpsEntries.close();
	}
	catch (SQLException e) {
			e.printStackTrace();
	}
	
	
	Button insertButton = (Button) dialog.findViewById(R.id.btnInsert);
	// if button is clicked, close the custom dialog
	insertButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			try {

				// get the note - with escape quotes
		        String details_in = txtInsert.getText().toString();
		        // Double quotes typed by the user become single quotes, and the whole note is then
		        // wrapped in double quotes, so the text He said "hi" is stored as "He said 'hi'".
		        String finaltext_details = details_in.replaceAll("\"", "\'");
		        finaltext_details = "\"" + finaltext_details + "\"";
		        // If textid holds no number, parseInt throws; the catch below only prints it, and
		        // the dialog still closes.
		        int id = Integer.parseInt((String)(textid.getText())); 
				
				GpsPointDatabase gpsEntries = new GpsPointDatabase(appContext);
				gpsEntries.open();
					
		        boolean result = gpsEntries.updateNotes(id, finaltext_details);
		        gpsEntries.close();
		        
	        	// The records are loaded again, so the list shows the new note.
	        	new LoadRecordsTask().execute("", null, null);
	            		        
				if (result)
					Toast.makeText(NotesLister.this, getString(R.string.successful), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(NotesLister.this, getString(R.string.nojoy), Toast.LENGTH_SHORT).show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}			
			// Runs after both success and failure, so the dialog always closes once the button is
			// pressed.
			dialog.cancel();
		}
	});
	Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
	cancelButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.cancel();
			Toast.makeText(NotesLister.this, getString(R.string.cancelpressed), Toast.LENGTH_SHORT).show();
		}
	});
	dialog.show();

	return;
}
	
/**
 * Returns all address lines of the first geocoder match for the point, joined with spaces. It
 * returns a fixed message when there is no match or the lookup throws.
 */
public String getAddress(double latitude, double longitude)
{

    Geocoder geocoder;
    List<Address> addresses;
    geocoder = new Geocoder(this, Locale.ENGLISH);

    String stmp = "";
    try {
		addresses = geocoder.getFromLocation(latitude, longitude, 1);
	    if(addresses != null && !addresses.isEmpty()) {
	        Address returnedAddress = addresses.get(0);
	        StringBuilder strReturnedAddress = new StringBuilder("");

	        for(int i=0; i<=returnedAddress.getMaxAddressLineIndex(); i++) {
	            strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" ");
	        }
	        stmp = strReturnedAddress.toString();
	     }
	     else{
	    	 stmp = "No address found.";
	     }
	}
    catch (Exception e) {
    	e.printStackTrace();
    	stmp = "Cannot get Address!";
    }

	return stmp;
}

    @Override
    public void onCreate(Bundle savedInstanceState)   {
    	super.onCreate(savedInstanceState);
    	// The application context outlives the activity and is used by the dialog's insert handler
    	// to open the database.
    	appContext=getApplicationContext();
    	
    	LoadRecordsTask task = new LoadRecordsTask();
		task.execute("", null, null);

	    registerForContextMenu(getListView());
	    ListView listView = getListView();
	    
	    listView.setFastScrollEnabled(true);

}
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);
      // An ArrayAdapter reports each item's position as its id, so datarecord_id is just the row
      // index into listtext.
      Long otherid = (Long) (getListAdapter().getItemId(position));
      String otherstring = otherid.toString();
      int datarecord_id = Integer.parseInt(otherstring);

      String rightPart;
      
      // The heading starts with the recnum string followed by the id. The pattern assumes that
      // string shows as "Rec: ", so "Rec: 42, ..." yields 42. Without a match the tap is ignored.
      Pattern p = Pattern.compile("Rec\\:\\s(\\d+)");
      Matcher m = p.matcher(listtext[datarecord_id]);
      if (m.find())
    	  rightPart = m.group(1);
      else
    	  return;

      int id_in = Integer.parseInt(rightPart);
      showNotesDialog(id_in);
  }
       
    /**
     * Binds listtext and subtext by position into the two text views of the row layout. It reuses
     * the recycled row view when one is passed in.
     */
    class RecordAdapter extends ArrayAdapter {
        Activity ctx;

        RecordAdapter(Activity context) {
             super(context, R.layout.sitelistform, listtext);
             ctx= context;
        }

        @Override
        public View getView(int position, View layout, ViewGroup parent) {
                View tmpLayout;
                
                if(layout == null) {
                    LayoutInflater inflater = ctx.getLayoutInflater();
                    tmpLayout = inflater.inflate(R.layout.sitelistform, parent, false); }
                else {
                    tmpLayout = layout;
                }

                TextView rfidtag = (TextView)tmpLayout.findViewById(R.id.maintext);
                rfidtag.setText(listtext[position]);
                
                TextView rfidserial = (TextView)tmpLayout.findViewById(R.id.subtext);
                rfidserial.setText(subtext[position]);
                
                tmpLayout.setSoundEffectsEnabled(true);
                
                return(tmpLayout);
        }
    }

	/**
	 * Builds the list data off the UI thread. Geocoding each row can block, so it runs in
	 * doInBackground.
	 */
	private class LoadRecordsTask extends AsyncTask<String, Void, Void> {
	
		/**
		 * This field shadows the activity's listtext, which is why the activity's array is always
		 * reached through NotesLister.this.
		 */
		String listtext="";

		public String getAddress(double latitude, double longitude)
		{

		    Geocoder geocoder;
		    List<Address> addresses;
		    geocoder = new Geocoder(NotesLister.this, Locale.ENGLISH);

		    String stmp = "";
		    try {
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
			    if(addresses != null && !addresses.isEmpty()) {
			        Address returnedAddress = addresses.get(0);
			        StringBuilder strReturnedAddress = new StringBuilder("");

			        for(int i=0; i<=returnedAddress.getMaxAddressLineIndex(); i++) {
			            strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" ");
			        }
			        stmp = strReturnedAddress.toString();
			     }
			     else{
			    	 stmp = "No address found.";
			     }
			}
		    catch (Exception e) {
		    	e.printStackTrace();
		    	stmp = "Cannot get Address!";
		    }

			return stmp;
		}
		
		@Override
		protected Void doInBackground(String... arg0) {
			// Posts onProgressUpdate to the UI thread, so the progress dialog exists before
			// onPostExecute dismisses it.
			publishProgress();

			try {
					GpsPointDatabase gpsEntries = new GpsPointDatabase(NotesLister.this);
					gpsEntries.open();
					
					Cursor c = gpsEntries.getAnnotatedPoints(); 
					int loopcounter=0;
					
					// Both arrays are sized to the cursor's row count, so loopcounter stays within
					// bounds for every row read.
					NotesLister.this.listtext = new String[c.getCount()];
					subtext = new String[c.getCount()];

					while(c.moveToNext()) {
								String id = c.getString(0);
								double longitude = c.getDouble(1);
								double latitude = c.getDouble(2);
								String timestamp = c.getString(4);
								String notes = c.getString(9);
								
								// The heading is built as record number, log date and then, on a
								// new line, the address. Its record-number prefix is what
								// onListItemClick parses back out.
								NotesLister.this.listtext[loopcounter]=getString(R.string.recnum)+id+", "+getString(R.string.logdate)+timestamp+"\n"+getAddress(longitude/1000000, latitude/1000000);
								subtext[loopcounter]=notes;
								loopcounter++;
					}
					c.close();
					gpsEntries.close(); 

			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// A new adapter is built on each load. This is how the list picks up notes saved from
			// the dialog.
			try {
		        LoadedRecordAdapter adapter = new LoadedRecordAdapter(NotesLister.this);
		        setListAdapter(adapter);
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Runs even when building the adapter failed, so the progress dialog never stays on
			// screen.
			progressDialog.dismiss();
		}
		
        @Override
        protected void onProgressUpdate(Void... progress) {
    		progressDialog = ProgressDialog.show(NotesLister.this, getString(R.string.onemonent), getString(R.string.readingrecords), true);
        }

        /**
         * Works like RecordAdapter, but reads the arrays after this task has refilled them.
         */
        class LoadedRecordAdapter extends ArrayAdapter {
            Activity ctx;

            LoadedRecordAdapter(Activity context) {
                super(context, R.layout.sitelistform, NotesLister.this.listtext);
                ctx= context;
            }

            @Override
            public View getView(int position, View layout, ViewGroup parent) {
                    View tmpLayout;
                    
                    if(layout == null) {
                        LayoutInflater inflater = ctx.getLayoutInflater();
                        tmpLayout = inflater.inflate(R.layout.sitelistform, parent, false); }
                    else {
                        tmpLayout = layout;
                    }

                    TextView rfidtag = (TextView)tmpLayout.findViewById(R.id.maintext);
                    rfidtag.setText(NotesLister.this.listtext[position]);
                    
                    TextView rfidserial = (TextView)tmpLayout.findViewById(R.id.subtext);
                    rfidserial.setText(subtext[position]);
                    
           	        tmpLayout.setSoundEffectsEnabled(true);
           	                   	       
                    return(tmpLayout);
            }
        }	
	}
}
