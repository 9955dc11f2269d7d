/*
 * Replays recorded signal points from GpsPointDatabase on a Google map, one record at a time, with
 * a rolling signal chart beneath the map. A background PlaybackTask walks a cursor over the
 * ordered points, sleeps playbackSpeed milliseconds between records and publishes each record as
 * an array of strings. updateDisplay receives that array on the UI thread; it adds a map marker,
 * tracks each cell's bearing span and farthest distance, fills the text views and seek bar, and
 * feeds the chart through addSample. The shared playing flag gates whether the loop advances; the
 * play button, lifecycle methods, dialogs and the snapshot handler set it. Snapshots render the
 * map and chart into a PNG on a worker thread and report back through SnapshotHandler, which
 * offers the file for sharing.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the location listener, the Play services connection callbacks and the map-ready callback
 * for its own screen.
 */
public class MapPlayBack extends Activity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
	/**
	 * Root view of the map fragment; snapshots read its drawing cache and updateDisplay
	 * invalidates it.
	 */
	MapView mapView;
	/**
	 * Assigned only when the screenorientation preference is 0, the same condition under which
	 * updateDisplay calls addSample.
	 */
	RFDraw chartView;
	SharedPreferences prefs;
	/**
	 * Keyed by the decimal string of recordCount, holding "lat,lon,rssi,bandwidth,cell,-"; trimmed
	 * to maxRecords entries by removing the oldestIndex key.
	 */
	Hashtable<String, String> recordsByIndex = new Hashtable<String, String>();
	/**
	 * Keyed by cell id, holding
	 * "farthestDistance,bearingMin,bearingSpan,currentDistance,siteLat,siteLon".
	 */
	Hashtable<String, String> servingCells = new Hashtable<String, String>();
	/**
	 * Keyed by cell id, holding "start,min,max,span" so that returning to a cell resumes its
	 * bearing range.
	 */
	Hashtable<String, String> cellBearings = new Hashtable<String, String>();
	GpsPointDatabase database;
	private GoogleMap map;
	private GoogleApiClient apiClient;
	Location lastLocation;
	GeoUtils geo = new GeoUtils();
	/**
	 * recordCount, oldestIndex and maxRecords are reset together in onCreate and for request code
	 * 1 in onActivityResult.
	 */
	int recordCount;
	int oldestIndex;
	int maxRecords;
	TextView timeBar;
	TextView statusView;
	/**
	 * While false, the playback loop neither reads nor advances the cursor, but it still checks
	 * for cancellation on each pass.
	 */
	boolean playing;
	boolean showServingCell;
	boolean englishUnits;
	boolean showErrors;
	boolean centerMap;
	int zoomLevel;   
	ProgressDialog progressDialog = null;
	 /**
	  * Set to 120 at the start of runPlayback; it is both the chart window length and the base of
	  * the age limit used for the counter tables.
	  */
	 int historySize;
	ImageView playButton;
	SeekBar progressBar;
	/**
	 * Written by the save thread before it sends message 0, and read by SnapshotHandler when that
	 * message arrives.
	 */
	String snapshotPath;
	/**
	 * Delay in milliseconds between published records; the speed dialog stores 1200 minus the
	 * slider position.
	 */
	int playbackSpeed;
	/**
	 * Created in onCreate and started there only when the database holds records.
	 */
	PlaybackTask playbackTask;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may dismiss dialogs and start activities.
	 */
	private final SnapshotHandler snapshotHandler = new SnapshotHandler(this);
	private static class SnapshotHandler extends Handler {
		/**
		 * Holds the activity weakly, so queued messages do not keep it from being garbage
		 * collected.
		 */
		private final WeakReference<MapPlayBack> ownerRef;

		public SnapshotHandler(MapPlayBack owner) {
			ownerRef = new WeakReference<MapPlayBack>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			MapPlayBack owner = ownerRef.get();
			// Closes the progress dialog that saveSnapshot opened before starting its thread.
			owner.progressDialog.dismiss();
			// 0 is a saved snapshot; 1 is an empty name or a failure, with nothing to share.
			if (msg.what == 0)
				owner.shareSnapshot("RFST","Snapshot ", owner.snapshotPath);
			// Playback resumes once the snapshot is shared or nothing was written, because
			// showSnapshotDialog pauses it.
			owner.playing = true;
		}
	}

	/**
	 * Needs map to be set, which happens in onMapReady. It adds a marker and moves the camera
	 * without changing the zoom.
	 */
	private void centerOn(Location l) {
		double latitute=l.getLatitude();
		double longitude=l.getLongitude();
		LatLng ll=new LatLng(latitute, longitude);
		MarkerOptions mo=new MarkerOptions().position(ll).title("I am here!");
		map.addMarker(mo);
		map.moveCamera(CameraUpdateFactory.newLatLng(ll));  
	}

	/**
	 * A resolvable failure launches its resolution with request code 9000. onActivityResult
	 * handles only codes 0 and 1, so that result changes no state here.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				Toast.makeText(this, "onConnectionFailed failure error: " + e, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Location services connection failed with code " + result.getErrorCode(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs only with fine-location permission granted; the last fused location is passed straight
	 * to centerOn.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			centerOn(lastLocation);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * The background pass runs an endless loop over the points. Each progress value is a 15-string
	 * record that onProgressUpdate hands to updateDisplay on the UI thread, and only cancellation
	 * or an exception ends the loop.
	 */
	private class PlaybackTask extends AsyncTask<Integer, String, Void> {
		/**
		 * Opened by runPlayback; seekListener also moves it, so the loop's next read continues
		 * from the position the user dragged to.
		 */
		Cursor cursor;
		/**
		 * bearingStart of -1 means no cell's bearings are loaded yet; lastBearing also starts at
		 * -1, before any heading has been seen.
		 */
		double bearingStart = -1;
		double heading, bearingMin = 0, bearingMax = 0, bearingSpan = 0, lastBearing = -1;
		/**
		 * lastCell is the cell whose bearing range is loaded. lastSequence holds the last radio
		 * value passed to addSample, and lastBand is the last cell id marked in cellCounts.
		 */
		String lastCell = "";
		String lastSequence = "", lastTag = "", lastBand = "";

		int screenOrientation;
		/**
		 * Counter tables hold an age per key: an entry starts at -1, rises by one per sample in
		 * addSample, and is dropped after passing historySize+50.
		 */
		Hashtable<String, String> cellStatus;
		Hashtable<String, Integer> stateCounts, sequenceCounts, cellCounts;
		/**
		 * The history tables are keyed by absolute sample index; the window tables are keyed by
		 * chart slot 0..historySize-1 and are used only until trimming starts.
		 */
		Hashtable<Integer, Integer> rssiWindow = new Hashtable<Integer, Integer>(), signalWindow = new Hashtable<Integer, Integer>(),
				rssiHistory = new Hashtable<Integer, Integer>(), signalHistory = new Hashtable<Integer, Integer>();
		Hashtable<Integer, String> rowWindow = new Hashtable<Integer, String>(), rowHistory = new Hashtable<Integer, String>();
		int sampleIndex=0;
		int trimStart = 0; //points to beginning of sliding window
		/**
		 * Vertical axis labels, top to bottom. Chart mode 1 replaces them with plus and minus the
		 * autoscale maximum.
		 */
		String[] rssiLabels = new String[] { "-50", "-85", "-120" };
		/**
		 * Horizontal axis labels; runPlayback overwrites entries 1 to 6 from the estimated window
		 * span and leaves entry 0 as "0m".
		 */
		String[] timeLabels = new String[] { "0m", "10s", "20s", "30s",	"40s", "50s", "60s" };

		/**
		 * Appends one chart sample at sampleIndex, ages the counter tables, trims the oldest
		 * sample once the window is full, and hands either the histories or a reversed window to
		 * chartView.
		 */
		private void addSample(int newVal, String radio, String techcode, String bandwidth, String psg, String bearing) {
			int chartMode = prefs.getInt("setchartmode", 0);
			// Readings above 0 or below -113 are stored as 0; for example, -120 becomes 0.
			if (newVal > 0 || newVal < -113)
				newVal = 0;
			rssiHistory.put(sampleIndex, newVal);
			// Fields 2 and 3 of this row must parse as integers, because the autoscale loop below
			// reads them with Integer.parseInt.
			String rowEntry = techcode + "," + bandwidth + "," + psg + "," + bearing;
			rowHistory.put(sampleIndex, rowEntry);
			// determine range/autoscale
			int max = 500;
			// Autoscale walks the rows still in the window and doubles max until it holds each
			// row's third and fourth fields. For example, a row holding 1500 takes max to 2000.
			for(int i = trimStart; i < sampleIndex; i++){
				// The loop stops before sampleIndex, so the row just stored is not scaled until
				// the next call.
				String[] each = rowHistory.get(i).split(",");
				int v1 = Integer.parseInt(each[2]);
				int v2 = Integer.parseInt(each[3]);
				while((v1 > max || v2 > max) && max < 64000)
					max*=2;
			}
			// max is always 500 doubled between zero and seven times, so in mode 1 it matches one
			// of the cases below. Mode 0 uses fixed dBm labels, and other modes keep the previous
			// labels.
			if(max > 64000)  //keep it under 64k
				max = 64000;
			switch (chartMode) {
				case 0:
					rssiLabels = new String[] { "-50", "-85", "-120" };
				break;
				case 1:
					switch(max){
					case 500:
						rssiLabels = new String[] {".5K", "0", ".5K" };
						break;
					case 1000:
						rssiLabels = new String[] {"1K", "0", "1K" };
						break;
					case 2000:
						rssiLabels = new String[] {"2K", "0", "2K" };
						break;
					case 4000:
						rssiLabels = new String[] {"4K", "0", "4K" };
						break;
					case 8000:
						rssiLabels = new String[] {"8K", "0", "8K" };
						break;
					case 16000:
						rssiLabels = new String[] {"16K", "0", "16K" };
						break;
					case 32000:
						rssiLabels = new String[] {"32K", "0", "32K" };
						break;
					case 64000:
						rssiLabels = new String[] {"64K", "0", "64K" };
						break;
					}
				break;
			}
			// A change in the radio value adds a marker keyed "value,sampleIndex" at -1, which the
			// aging loop below raises to 0 on this same sample.
			if (!lastSequence.equals(radio)) {
				lastSequence = radio;
				sequenceCounts.put(lastSequence + "," + sampleIndex, -1);
			}
			String removeTech = "";
			// Ages every cell entry by one. Only the last key found past the limit is removed in
			// this call; with historySize 120, an entry is dropped once its age exceeds 170.
			for (String key : cellCounts.keySet()) {
				int count = cellCounts.get(key);
				cellCounts.put(key, ++count);
				if (count > historySize+50) {
					removeTech = key;
				}
			}
			if (cellCounts.containsKey(removeTech)) {
				cellCounts.remove(removeTech);
			}
			// Each new sample's signal entry is -200, the same value the slots are prefilled with.
			signalHistory.put(sampleIndex, -200);
			// is this a change from previous?
			if (!lastTag.equals("")) {
				lastTag = "";
				stateCounts.put(lastTag, -1);
			}
			// Starting at sampleIndex 120, each sample removes the entry at trimStart and advances
			// trimStart; at 120, index 0 goes and indices 1..120 remain, keeping 120 entries.
			if (sampleIndex > historySize-1) {
				rssiHistory.remove(trimStart);
				signalHistory.remove(trimStart);
				rowHistory.remove(trimStart);
				trimStart++;
			}
			//sequence counts
			for (String key : sequenceCounts.keySet()) {
				int count = sequenceCounts.get(key);
				sequenceCounts.put(key, ++count);
				if (count > historySize+50) {
					removeTech = key;
				}
			}
			if (sequenceCounts.containsKey(removeTech)) {
				sequenceCounts.remove(removeTech);
			}
			//state counts
			for (String key : stateCounts.keySet()) {
				int count = stateCounts.get(key);
				stateCounts.put(key, ++count);
				if (count > historySize+50) {
					removeTech = key;
				}
			}
			if (stateCounts.containsKey(removeTech)) {
				stateCounts.remove(removeTech);
			}
			// Stays at historySize-1 (119) for the first 120 samples, then follows sampleIndex:
			// 120, 121 and so on.
			int stableFlag = (sampleIndex > historySize -1)? sampleIndex : historySize -1;
			try {
				if(trimStart > 0){
					chartView.setData(rssiHistory, timeLabels, rssiLabels, chartMode, stableFlag,
							cellCounts, sequenceCounts, signalHistory,
							stateCounts, prefs.getInt("chartbackcolor", 0), rowHistory, max);
				} else { //reverse data so viewer reads left to right as it grows after start
					// Copies newest first into the top slots: at sampleIndex 3, slot 119 gets
					// history[3], slot 118 gets history[2] and slot 117 gets history[1].
					for(int i = 0; i < sampleIndex; i++){
						rssiWindow.put(historySize - 1 - i, rssiHistory.get(sampleIndex - i));
						signalWindow.put(historySize - 1 - i, signalHistory.get(sampleIndex - i));
						rowWindow.put(historySize - 1 - i, rowHistory.get(sampleIndex - i));
					}
					chartView.setData(rssiWindow, timeLabels, rssiLabels, chartMode, stableFlag,
						cellCounts, sequenceCounts, signalWindow,
						stateCounts, prefs.getInt("chartbackcolor",0), rowWindow, max);
				}
			} catch (Exception e) {
				// Chart failures are logged; a toast appears only when the errormsg preference
				// enabled showErrors.
				e.printStackTrace();
				if (showErrors) {
					Toast.makeText(MapPlayBack.this, getString(R.string.rfconerror39) + e, Toast.LENGTH_LONG).show();
				}
			}
			// Advances only after the chart data is set, so the next call writes a new key.
			// postInvalidate queues a redraw from the calling thread.
			sampleIndex++;
			chartView.postInvalidate();
		}

		/**
		 * Only user drags move the cursor. updateDisplay calls setProgress with fromUser false, so
		 * its own updates do not seek.
		 */
		private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					if(!cursor.isClosed())
						cursor.moveToPosition(progress);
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
		 * Toggles playing and the button icon. updateDisplay attaches this listener on every
		 * record, so the button has no effect before the first record arrives.
		 */
		private View.OnClickListener playClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(playing){
					playing = false;
					playButton.setImageResource(R.drawable.play_48);
				} else {
					playing = true;
					playButton.setImageResource(R.drawable.stop_48);
				}
			}
		};
		/**
		 * The slider runs from 0 to 1200 and is inverted so that moving right plays faster. The
		 * default of 500 ms shows as 700, and dragging to 1000 saves a 200 ms delay. It uses only
		 * the activity's fields, so any PlaybackTask instance can show it.
		 */
		private void showSpeedDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(MapPlayBack.this);
			builder.setTitle(getString(R.string.playbackspeed));
			playbackSpeed = prefs.getInt("playbackSpeed", 500);
			final SeekBar sv = new SeekBar(MapPlayBack.this);
			sv.setMax(1200);
			sv.setProgress(1200 - playbackSpeed);
			sv.setPadding(15, 20, 15, 20);
			builder.setView(sv);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor edit = prefs.edit();
					playbackSpeed = 1200-sv.getProgress();
					edit.putInt("playbackSpeed",playbackSpeed);
					edit.apply();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
		/**
		 * Runs on the background thread. Playback proceeds only when the requested start row
		 * exists and the table holds at least five records.
		 */
		protected Void runPlayback(Integer... params){
			boolean eliminateOutliers = prefs.getBoolean("eliminateoutiers", false);
			screenOrientation = prefs.getInt("screenorientation", 0);
			// Fixed here before any sample is added, so addSample and the prefill below agree on
			// 120 slots.
			historySize = 120;
			try {
				database.open();
				cursor = database.getAllPointsOrdered();
				if(!cursor.moveToPosition(params[0])){
					cursor.close();
					database.close();
				} else if(cursor.getCount() >= 5){
					// Averages gaps under 20000 between neighboring timestamps. Each pass moves
					// the cursor twice, so it pairs rows 0-1, 2-3 and so on. After about 200
					// pairs, moveToLast makes the loop's moveToNext fail.
					int count = 0;
					double deltaTot = 0, windowSpan = 0;
					if(cursor.moveToFirst()){
						do {
							String d1 = cursor.getString(4);
							if(cursor.moveToNext()){
								String d2 = cursor.getString(4);
								double delta = geo.timeDifference(d1, d2);
								if(delta < 20000){
									deltaTot += delta;
									count++;
								}
							}
							if(count > 200)
								cursor.moveToLast(); //stop after about 200 samples
						} while(cursor.moveToNext());          
					}
					// approximate span of the 120-sample chart window
					if(count > 0)
						windowSpan = deltaTot / count / 1000.0 * 120.0;
					// windowSpan is in seconds: a mean gap of 1000 gives 120 s, which puts 2.0m on
					// label 6 and 0.333 minutes (before rounding) on label 1.
					timeLabels[6] = geo.roundTo(windowSpan / 60.0, 1) + "m";
					timeLabels[1] = geo.roundTo(windowSpan / 60.0 / 6.0, 1) + "m";
					timeLabels[2] = geo.roundTo(windowSpan / 60.0 / 6.0 * 2.0, 1) + "m";
					timeLabels[3] = geo.roundTo(windowSpan / 60.0 / 6.0 * 3.0, 1) + "m";
					timeLabels[4] = geo.roundTo(windowSpan / 60.0 / 6.0 * 4.0, 1) + "m";
					timeLabels[5] = geo.roundTo(windowSpan / 60.0 / 6.0 * 5.0, 1) + "m";
					// The tables are built and prefilled only on the first run. rssi is 0, signal
					// is -200 and rows are "0,0,0,0", so the chart starts full and the autoscale
					// parses zeros.
					if(cellCounts == null){
						cellStatus = new  Hashtable<String, String>();
						cellCounts = new Hashtable<String, Integer>();
						stateCounts = new Hashtable<String, Integer>();
						sequenceCounts = new Hashtable<String, Integer>();
						signalHistory = new  Hashtable<Integer, Integer>();
						rssiHistory = new  Hashtable<Integer, Integer>();
						rssiWindow = new  Hashtable<Integer, Integer>();
						signalWindow = new  Hashtable<Integer, Integer>();
						signalHistory = new  Hashtable<Integer, Integer>();
						rowHistory = new Hashtable<Integer, String>();
						rssiHistory.clear();
						rssiWindow.clear();
						signalWindow.clear();
						signalHistory.clear();
						cellStatus.clear();
						cellCounts.clear();
						stateCounts.clear();
						sequenceCounts.clear();
						signalHistory.clear();
						rowHistory.clear();

						for(int i = 0; i < historySize; i++){
							rssiHistory.put(i, 0);
							rssiWindow.put(i, 0);
							signalWindow.put(i, -200);
							signalHistory.put(i, -200);
							rowHistory.put(i, "0,0,0,0");
						}
					}
					// The first record seeds the previous point, so the first speed is measured
					// from that record to itself.
					if(cursor.moveToFirst()){
						double lat, lng, latOld, lngOld;
						String rssi;
						String dateOld;
						String date, cellID, la, siteLat, siteLon, tx, ch, lat1m, lon1m;
						String c1, c2, c3, c4;
						double speed;
						latOld = cursor.getDouble(1);  // database datatype is micros
						lngOld = cursor.getDouble(2);
						dateOld = cursor.getString(4);
						do {
							if(playing){
								// Columns are read by position, so the column order of
								// getAllPointsOrdered's query must match these indexes.
								lat1m = cursor.getString(1);
								lon1m = cursor.getString(2);
								rssi = cursor.getString(3);
								date = cursor.getString(4);
								la = cursor.getString(7);
								cellID = cursor.getString(8);
								siteLat = cursor.getString(9);
								siteLon = cursor.getString(10);
								tx = cursor.getString(11);
								ch = cursor.getString(12);
								c1 = cursor.getString(19);
								c2 = cursor.getString(20);
								c3 = cursor.getString(21);
								c4 = cursor.getString(22);
								lat = Double.parseDouble(lat1m);
								lng = Double.parseDouble(lon1m);
								// Speed from the previous played point to the record just read
								speed = geo.computeSpeed((latOld/1e6), (lngOld/1e6), (lat/1e6), (lng/1e6), dateOld, date);
								
								// skip outlier records when enabled; the previous point stays the
								// last one played, so the good points after a jump still play
								if(speed > 44.704 && eliminateOutliers){
									// A skipped record is neither published nor followed by the
									// sleep; the cursor still wraps at the end of the table.
									if(!cursor.moveToNext()){
										cursor.moveToFirst();
									}
									continue;
								}
								// Position is the row just read, before the cursor advances;
								// updateDisplay depends on the order of these 15 fields.
								publishProgress(new String [] {lat1m,lon1m,siteLat,siteLon,rssi,cursor.getPosition() + "",
										la,cellID,date,tx,ch,c1,c2,c3,c4});
								// Sleeps on the background thread between records; seek and play
								// changes arrive through the UI thread meanwhile.
								Thread.sleep(playbackSpeed);
								// Wrapping to the first row makes playback loop forever. After a
								// wrap, the next speed is measured from the table's last point to
								// its first.
								if(!cursor.moveToNext()){
									cursor.moveToFirst();
								}
								// This record becomes the previous played point.
								latOld = lat;
								lngOld = lng;
								dateOld = date;
							}
							// While paused, each pass only checks for cancellation.
							if(isCancelled())
								break;
						} while(true);
					}
					cursor.close();
					database.close();
				}
			} catch (Exception e) {
				// Parse failures end playback here. cancel(true) from onDestroy interrupts the
				// sleep, and the resulting InterruptedException also lands here, after which
				// onCancelled closes the cursor and database.
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * Menu item 8 flips the chart's marker display.
		 */
		public void toggleChartPause(){
			chartView.showMarkers = !chartView.showMarkers;
		}
		/**
		 * Runs on the UI thread for each published record. Coordinates arrive in microdegrees and
		 * are divided by 1e6.
		 */
		protected void updateDisplay(String... progress) {
			// DON'T DO UI TASKS THAT DO NOT USE values IN THE MAIN THREAD
			float total = cursor.getCount();
			double pointLat = Double.parseDouble(progress[0])/1e6;
			double pointLon = Double.parseDouble(progress[1])/1e6;
			double siteLat = Double.parseDouble(progress[2])/1e6;
			double siteLon = Double.parseDouble(progress[3])/1e6;
			int rssi = Integer.parseInt(progress[4]);
			int position = Integer.parseInt(progress[5]);
			String lacString = progress[6];
			String cIDTitle = progress[7];
			String csqString = progress[8];
			String techPick = progress[9];
			String bandwidth = progress[10];
			String PGS = progress[11];
			String ASU = progress[12];
			String tSrcA = progress[13];
			String tSrcB = progress[14];
			 playButton.setOnClickListener(playClickListener);
			 progressBar.setOnSeekBarChangeListener(seekListener);
			// This distance is shown with a km suffix below and is converted to miles when
			// englishUnits is set.
			double d2Travel = geo.haversineDistance(pointLat, pointLon, siteLat, siteLon);
			double bearingDegrees = geo.bearing(pointLat, pointLon, siteLat, siteLon);
			showServingCell = prefs.getBoolean("servingcell", false);
			String removeCell = "";
			// Bearings are tracked only for a known site (not 0,0), within 50 of the point and at
			// rssi of -20 or lower; otherwise the cell is marked for removal from servingCells.
			if(!(siteLat == 0 && siteLon == 0) && d2Travel <= 50 && rssi <= -20){
				removeCell = "";
				// Rotates the site-to-point bearing by -90 into 0..360: a bearing of 45 gives 315,
				// and 100 gives 10.
				heading = (geo.bearing(siteLat, siteLon, pointLat, pointLon) - 90 +360) % 360;
				// On the first record or a cell change, the range comes back from cellBearings or
				// starts fresh as a zero span at the current heading.
				if(bearingStart == -1 || !lastCell.equals(cIDTitle)){  // fresh start or change
					if(cellBearings.containsKey(cIDTitle)){  //start from saved values
						String [] bite = cellBearings.get(cIDTitle).split(",");
						bearingStart = Double.parseDouble(bite[0]);
						bearingMin = Double.parseDouble(bite[1]);
						bearingMax = Double.parseDouble(bite[2]);
						bearingSpan = Double.parseDouble(bite[3]);
					} else {  //fresh start
						bearingStart = heading;
						bearingMin = heading;
						bearingMax = heading;
						bearingSpan = 0;
					}
					lastCell = cIDTitle;
				}
				// When geo.isShorterClockwise reports the turn from the last heading as clockwise,
				// the heading may widen bearingMax; otherwise it may widen bearingMin.
				if(geo.isShorterClockwise(lastBearing, heading)){
					if(geo.isShorterClockwise(bearingMax, heading)){
						bearingMax = heading;
					}
				} else {
					if(!geo.isShorterClockwise(bearingMin, heading))
						bearingMin = heading;
				}
				double tryBearing = geo.angleDifference(bearingMin, bearingMax);
				// The span only grows, and cellBearings is written only when it does.
				if(tryBearing > bearingSpan){
					bearingSpan = geo.angleDifference(bearingMin, bearingMax);
					cellBearings.put(cIDTitle + "", bearingStart + "," + bearingMin + "," + bearingMax + "," + bearingSpan);
				}
				lastBearing = heading;
			} else {
				removeCell = cIDTitle + "";
			}
			// recordCount is raised before the put, so keys start at "1", matching oldestIndex 1.
			// With maxRecords 30, record 31 removes key "1" and oldestIndex becomes 2.
			recordCount++;
			recordsByIndex.put(recordCount + "", pointLat + "," + pointLon + "," + rssi + "," + bandwidth + ","+ cIDTitle + ",-");
			if(recordCount > maxRecords){
				String oldestKey = oldestIndex + "";
				recordsByIndex.remove(oldestKey);
				oldestIndex++;
			}
			// each played point gets a marker titled with its reading
			LatLng played = new LatLng(pointLat, pointLon);
			// Markers accumulate for every played point; none are removed here.
			map.addMarker(new MarkerOptions().position(played).title(rssi + " dBm"));
			if(centerMap)
				map.moveCamera(CameraUpdateFactory.newLatLng(played));
			TextView dateInfoview = (TextView) findViewById(R.id.maptxtdate);
			TextView rssiView = (TextView) findViewById(R.id.maptxtrssi);
			TextView techView = (TextView) findViewById(R.id.maptxttech);
			TextView bearingView = (TextView) findViewById(R.id.maptxtsitebearing);
			TextView rangeView = (TextView) findViewById(R.id.maptxtsitedistance);
			TextView lacView = (TextView) findViewById(R.id.maptxtlac);
			TextView ciView = (TextView) findViewById(R.id.maptxtci);
			double greatestR = 0.0;
			// Keeps the farthest distance seen for the cell. When the cell was marked above,
			// removeCell equals its id, so the entry just written is removed at once.
			if(showServingCell){ 
				if(servingCells.containsKey("" + cIDTitle)){
					String [] bite = servingCells.get("" + cIDTitle).split(",");
					greatestR = Double.parseDouble(bite[0]);
					greatestR = (d2Travel > greatestR)? d2Travel : greatestR; 
				} else {
					greatestR = d2Travel;
				}
				servingCells.put("" + cIDTitle, greatestR + "," + bearingMin + "," + bearingSpan + "," + d2Travel + "," + siteLat + "," + siteLon);
				servingCells.remove(removeCell);
			}
			// refresh even if nothing draws
			mapView.postInvalidate();
			// A cell change adds a -1 age entry that addSample raises on each sample.
			if(!lastBand.equals(cIDTitle)){
				cellCounts.put(cIDTitle,-1);
				lastBand = cIDTitle;
			}
			cellStatus.put("DEAD", "0,-,0,--,Open");
			// The chart is fed only in orientation 0, the only case in which onCreate looked up
			// chartView.
			if(screenOrientation == 0){
				addSample(rssi, techPick, PGS, ASU, tSrcA, tSrcB);
			}
			dateInfoview.setText(csqString);
			rssiView.setText(rssi + " dBm");
			techView.setText(techPick);
			bearingView.setText(geo.roundTo(bearingDegrees, 1) + "" + (char) 0x00B0);
			rangeView.setText(geo.roundTo(d2Travel, 1) + " km");
			lacView.setText(lacString);
			ciView.setText(cIDTitle);
			// Replaces the distance text with miles; the bearing text is unchanged.
			if(englishUnits){
				bearingView.setText(geo.roundTo(bearingDegrees, 1) + "" + (char) 0x00B0);
				rangeView.setText(geo.roundTo((d2Travel * 0.621371), 1) + " mi");
			}
			// Position is zero-based against the total count: position 50 of 200 shows "50/200
			// 25%".
			statusView.setText(position + "/" + ((int)total) + "   " + ((int)(((position/total)*100))) + "%");
			progressBar.setProgress(position);
		}
		/**
		 * Runs only after runPlayback returns without cancellation, and does nothing.
		 */
		protected void finishPlayback(Void params){
		}

		@Override
		protected Void doInBackground(Integer... params) {
			return runPlayback(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishPlayback(result);
		}
		/**
		 * Resets the play icon and closes the cursor and database left open by an interrupted
		 * loop; failures are only logged.
		 */
		@Override
		protected void onCancelled() {
			try {
				playButton.setImageResource(R.drawable.play_48);
				cursor.close();
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onProgressUpdate(String ... values) {
			updateDisplay(values);
		}
	}

	/**
	 * The choice is saved as soon as it is tapped (0 signal strength, 1 data traffic). addSample
	 * reads it on every sample, so it applies from the next record.
	 */
	private void showChartModeDialog() {
		final String[] modes = new String[] {
				getString(R.string.setsignalstrength),
				getString(R.string.setdatatraffic) };
		int ch = prefs.getInt("setchartmode",0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.chartmode));
		builder.setIcon(R.drawable.chart_mode_32);
		builder.setSingleChoiceItems(modes, ch, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				SharedPreferences.Editor edit= prefs.edit();
				edit.putInt("setchartmode",item);
				edit.apply();
			}
		});
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Pauses playback and offers a default name of "map_" plus the current time as yyMMddHHmmss.
	 * OK passes the edited text to saveSnapshot; Cancel leaves playback paused until something
	 * such as onResume sets playing again.
	 */
	private void showSnapshotDialog(){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle(getString(R.string.snapshotfile));
		Calendar c = Calendar.getInstance();
		final SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss",Locale.US);
		String fileName = "map_"+ df.format(c.getTime()) + ".png";
		playing = false;
		final EditText input = new EditText(this);
		input.setText(fileName);
		builderSingle.setView(input);
		builderSingle.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String f = input.getText().toString();
				saveSnapshot(f);
			}
		});
		builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builderSingle.show();
	}
	/**
	 * Only stores the map; the second callback registered in onCreate also applies the settings.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		this.map=map;
	}
	/**
	 * Code 0 comes from the stats screen and resumes playback whatever the result. Code 1 resets
	 * the record bookkeeping and resumes. Other codes change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {
			case 0:
				switch (resultCode) {
				case RESULT_OK:
					playing = true;
					break;
				default:
					playing = true;
					break;
				}
				break;
			case 1:
				Toast.makeText(this, getString(R.string.restartplay), Toast.LENGTH_SHORT).show();
				maxRecords = 30;
				recordCount = 0;
				oldestIndex = 1;
				recordsByIndex.clear();
				servingCells.clear();
				cellBearings.clear();
				playing = true;
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			if(showErrors)
				Toast.makeText(this, getString(R.string.rfconerror50) + ", " + e1, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_playbackmod);
		// The seek bar maximum is the point count, while updateDisplay positions reach at most
		// count-1.
		progressBar = (SeekBar)findViewById(R.id.progress_ID);
		playButton = (ImageView) findViewById(R.id.img_play);
		try {
			database = new GpsPointDatabase(this);
			database.open();
			Cursor cur = database.getAllPointsOrdered();
			if(cur.getCount() > 0){
				progressBar.setMax(cur.getCount());
				progressBar.setProgress(0);
			}
			cur.close();
			database.close();
			playbackTask = new PlaybackTask();
		} catch (Exception e3) {
			e3.printStackTrace();
			if(showErrors)
				Toast.makeText(this, getString(R.string.rfconerror49) + " " + e3, Toast.LENGTH_SHORT).show();
		}
		// prefs is assigned before the playback task starts and before any dialog can read it.
		prefs = getSharedPreferences("RFSharedPreferences", MapPlayBack.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		zoomLevel = prefs.getInt("zoomlevel", 18);
		centerMap = prefs.getBoolean("centermap", true);
		englishUnits = prefs.getBoolean("english", false);
		playbackSpeed = prefs.getInt("playbackSpeed", 500);
		showErrors = prefs.getBoolean("errormsg", false);
		edit.apply();
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.testmap);
		// The fragment's root view is cast to MapView, which snapshots and updateDisplay use.
		mapView = (MapView) mapFragment.getView();
		// The map arrives later through the callback; its settings and type are applied then.
		mapFragment.getMapAsync(this);
		
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				// The map is stored again here, and the UI settings and stored map type are
				// applied.
				MapPlayBack.this.map=map;
				applyMapSettings();
			}
		});

		// map type code handed to the map
		int mapType=1;
		final GoogleMapOptions go = new GoogleMapOptions();
		go.mapType(mapType);
		go.zoomGesturesEnabled(true);
		go.zoomControlsEnabled(true);
		go.scrollGesturesEnabled(true);
		go.compassEnabled(true);
		go.rotateGesturesEnabled(true);
		go.mapToolbarEnabled(true);
		go.tiltGesturesEnabled(true);
		try {
			// Chart levels -120 to -50 match the fixed labels of chart mode 0.
			if(prefs.getInt("screenorientation", 0) == 0){
				chartView = (RFDraw) findViewById(R.id.chartview);
				chartView.showLabels = false;
				chartView.textSize = 15;
				chartView.margin = 20;
				chartView.minLevel = -120;
				chartView.maxLevel = -50;
				chartView.markerLength = 27;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			Toast.makeText(this, getString(R.string.rfconerror38), Toast.LENGTH_LONG).show();
		}
		timeBar = (TextView) findViewById(R.id.maptimebar2);
		statusView = (TextView) findViewById(R.id.playbackstatus);
		// REMEMBER TO CLEAR ON START
		maxRecords = 30;
		// These values match the reset for request code 1 in onActivityResult.
		recordCount = 0;
		oldestIndex = 1;
		recordsByIndex.clear();
		servingCells.clear();
		cellBearings.clear();
		playing = true;
		try {
			database.open();
			Cursor cursor = database.getAllPointsFull();
			int records = (cursor.getCount());
			cursor.close();
			database.close();
			if(records > 0){
				// Its own thread, so the loop does not hold the other screens' tasks
				playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			} else {
				Toast.makeText(this, getString(R.string.nodataindb), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			if(prefs.getBoolean("errormsg", false))
				Toast.makeText(this, getString(R.string.rfconerror29), Toast.LENGTH_LONG).show();
		}
		// Built with the location services API; onConnected centers the map on the last known
		// location.
		apiClient = new GoogleApiClient.Builder(this)
		.addApi(LocationServices.API)
		.build();

	}
	/**
	 * Applies the map's settings and the stored map type; runs when the map arrives and when the
	 * map-type dialog closes.
	 */
	private void applyMapSettings() {
		// map type code handed to the map
		int mapType=1;
		// Requires map to be set. Any failure here is shown as a toast only when showErrors is
		// set.
		try {
			map.getUiSettings().setZoomGesturesEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setIndoorLevelPickerEnabled(true);
			map.getUiSettings().setTiltGesturesEnabled(true);
			LinearLayout mapLayout = (LinearLayout) findViewById(R.id.content);
			mapLayout.setGravity(Gravity.TOP);
			// The map-type dialog's choice (map 0, satellite 1) selects map type codes 1 and 2;
			// 2 would select 3. Anything else falls back to 1.
			int mapView = prefs.getBoolean("satelliteview", false) ? 1 : 0;
			switch (mapView) {
			case 0:
				mapType=1;
				break;
			case 1:
				mapType=2;
				break;
			case 2:
				mapType=3;
				break;
			default:
				mapType=1;
				break;
			}
			map.setMapType(mapType);
		} catch (Exception ex) {
			ex.printStackTrace();
			if(showErrors)
				Toast.makeText(this, getString(R.string.rfconerror40) + ex, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Item ids match the cases in onOptionsItemSelected; id 7 is the submenu holding items 8 to
	 * 12.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem m1 = menu.add(0, 1, 0, R.string.stats);
		MenuItem m6 = menu.add(0, 2, 0, R.string.bigp);
		MenuItem m7 = menu.add(0, 6, 0, R.string.snapshot);
		MenuItem m2 = menu.add(0, 3, 0, R.string.satmap);
		MenuItem m4 = menu.add(0, 4, 0, R.string.share);
		SubMenu m = menu.addSubMenu(0, 7, 0, getString(R.string.menumore));
		m.setHeaderIcon(R.drawable.expander_ic_maximized_9);
		m.setIcon(R.drawable.expander_ic_maximized_9);
		m.add(0, 8, 0, R.string.labels);
		m.add(0, 9, 0, R.string.playbackspeed);
		m.add(0, 10, 0, R.string.tab4);
		m.add(0, 11, 0, R.string.inst);
		m.add(0, 12, 0, R.string.chartmode);
		m1.setIcon(R.drawable.custom_reports_32);
		m6.setIcon(R.drawable.maps_android_32);
		m7.setIcon(R.drawable.camera_android_r2_32);
		m2.setIcon(R.drawable.live_data);
		m4.setIcon(R.drawable.sharethis_32);
		m1.setShortcut('0', 'r');
		m6.setShortcut('1', 'b');
		m7.setShortcut('5', 'p');
		m2.setShortcut('2', 'm');
		m4.setShortcut('3', 's');
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Runs after the screen is finishing; the cancellation below ends the background loop.
		super.onDestroy();
		// The playback loop runs until cancelled, so it ends with its screen
		if (playbackTask != null)
			playbackTask.cancel(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		case KeyEvent.KEYCODE_HOME:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onLocationChanged(Location location) {
		centerOn(location);		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent = null;
		switch (item.getItemId()) {
		case 1:
			playing = false;
			startActivityForResult(new Intent(MapPlayBack.this,	RFStats.class), 0);
			break;
		case 2:
			intent = new Intent(MapPlayBack.this, RFBigChart.class);
			intent.putExtra("rad", -1);
			intent.putExtra("pixswitch", 0);
			startActivity(intent); 
			break;
		case 3:
			showMapModeDialog();
			break;
		case 4:
			shareData();
			break;
		case 6:
			showSnapshotDialog();
			break;
		case 7:
			break;
		case 8:
			playbackTask.toggleChartPause();
			break;
		case 9:
			new PlaybackTask().showSpeedDialog();
			break;
		case 10:
			intent = new Intent(MapPlayBack.this,Calc.class);
			startActivity(intent);
			break;
		case 11:
			intent = new Intent(MapPlayBack.this,AboutView.class);
			intent.putExtra("view", 0);
			startActivity(intent);
			break;
		case 12:
			showChartModeDialog();
			break;
		default:
			return false;
		}
		return true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		playing = false;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("lastopentab", 2);
		edit.apply();
		playing = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Shows an indeterminate dialog, then captures the views on a separate thread. In orientation
	 * 0 the chart is drawn above the map on a bitmap as wide as the map and as tall as both.
	 * Message 0 reports a saved file; message 1 reports an empty name or a failure.
	 */
	public void saveSnapshot(String fileName) {
		progressDialog = ProgressDialog.show(MapPlayBack.this, getString(R.string.onemonent), getString(R.string.savingbmpfile) + fileName, true);
		Thread thread = new Thread() {
			public void run() {
				try {
					Bitmap b = null;
					if(prefs.getInt("screenorientation", 0) == 0){
						mapView.setDrawingCacheEnabled(true);
						Bitmap b1 = Bitmap.createBitmap(mapView.getDrawingCache());
						mapView.setDrawingCacheEnabled(false);
						chartView.setDrawingCacheEnabled(true);
						Bitmap b2 = Bitmap.createBitmap(chartView.getDrawingCache());
						chartView.setDrawingCacheEnabled(false);
						b = Bitmap.createBitmap(mapView.getWidth(), (mapView.getHeight() + chartView.getHeight()), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(b);
						c.drawBitmap(b2, 0, 0, null);  // chart on top, map below
						c.drawBitmap(b1, 0, b2.getHeight(), null);
					} else {
						mapView.setDrawingCacheEnabled(true);
						b = Bitmap.createBitmap(mapView.getDrawingCache());
						mapView.setDrawingCacheEnabled(false);
					}
					// Group 1 takes the leading run of word characters, so the extension and
					// anything after the first non-word character are dropped: "trip.old.png"
					// becomes trip.png and "my file.png" becomes my.png.
					Pattern createPattern = Pattern.compile("(\\w+)(\\.?\\w*)");
					// filename comes from the snapshot dialog
					if (!fileName.equals("")) {
						// Written under rfsignaldata on external storage. If the folder is
						// missing, opening the stream throws, and the catch sends message 1.
						String path = Environment.getExternalStorageDirectory() + "/rfsignaldata/"	+ fileName;
						//remove .* extension
						Matcher m = createPattern.matcher(fileName);
						if(m.find())
							path = Environment.getExternalStorageDirectory() + "/rfsignaldata/"	+ m.group(1);
						snapshotPath = path + ".png";
						File file = new File(snapshotPath);
						FileOutputStream fOut = new FileOutputStream(file);
						b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.close();
						snapshotHandler.sendEmptyMessage(0);  //'playing' set true in snapshotHandler
					} else {
						snapshotHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					snapshotHandler.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}

	/**
	 * Sends the PNG as a file URI through a chooser with the given subject and text.
	 */
	public void shareSnapshot(String subject, String message, 	String imagePath) {
		Intent share = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.fromFile(new File(imagePath));
		share.setType("image/png");
		share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		share.putExtra(android.content.Intent.EXTRA_TEXT, message);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, getString(R.string.share)));
	}
	/**
	 * Shares the file named by the recordeddatafilename preference from rfsignaldata; an empty
	 * name shows the no-data toast instead.
	 */
	public void shareData() {
		String filename = prefs.getString("recordeddatafilename", "");
		if (filename.equals("")) {
			Toast.makeText(this, getString(R.string.nodataindb), Toast.LENGTH_SHORT).show();
		} else {
			String path = Environment.getExternalStorageDirectory() + "/rfsignaldata/"+ filename;
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.subject));
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.message));
			startActivity(Intent.createChooser(share, getString(R.string.share)));
		}
	}
	/**
	 * Tapping an item saves the choice immediately, but only OK calls applyMapSettings. Dismissing
	 * without OK keeps the saved choice and leaves the map as it is until the next call to
	 * applyMapSettings.
	 */
	public void showMapModeDialog() {
		final String[] modes = new String[] { getString(R.string.map), getString(R.string.satellite) };
		// The dialog reads and writes "satelliteview", from which the map type is applied.
		int sat = (prefs.getBoolean("satelliteview", false) == true) ? 1 : 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.mapmode));
		builder.setSingleChoiceItems(modes, sat,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				SharedPreferences.Editor edit= prefs.edit();
				switch (item) {
				case 0:
					edit.putBoolean("satelliteview", false);
					break;
				case 1:
					edit.putBoolean("satelliteview", true);
					break;
				}
				edit.apply();
			}
		});
		builder.setPositiveButton(this.getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				applyMapSettings();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
