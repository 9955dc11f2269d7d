/*
 * Runs the main drive-test screen. It samples the serving cell's signal strength, Wi-Fi scan
 * results and byte counters, charts them live in an RFDraw view, and writes geotagged rows to
 * GpsPointDatabase and WifiDbAdapter while the record toggles are on and the position changes.
 * Location fixes from two LocationListeners, phone-state callbacks and a timed-insert Timer all
 * feed describeLocation, which builds the status text and does the inserts. A second Timer drives
 * recordSignalSample on the UI thread. Cell-site coordinates come from a SQLite cache or a
 * background HTTP lookup whose array fills in later. onResume registers receivers, location and
 * phone listeners in that order, and onPause undoes them through unregisterAll, starting RFService
 * when the activity finishes with a toggle still on.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most state is read and written on the main thread, and the two Timer tasks hop onto it through
 * runOnUiThread. The lookup, snapshot and export threads read fields such as mcc, mnc, cellId,
 * prefs, chartView and database directly.
 */
public class RFDrawLaunch extends Activity {

	SignalStrength signalStrength;
	PhoneStateListener phoneListener;
	TelephonyManager telephony; // Used for GSM RF
	WifiManager wifiManager; // Used for Wi-Fi RF
	/**
	 * Keys are sample numbers from historyOffset up to sampleCount, and values are dBm readings,
	 * with 0 for out-of-range ones. registerReceivers prefills keys 0 to historySize - 1 with 0.
	 */
	Hashtable<Integer, Integer> signalHistory; // used for the in-program chart
	/**
	 * Right-aligned copy, used only until the window first wraps. Slot historySize - 1 holds the
	 * newest sample, so a short history is drawn against the right edge of the chart.
	 */
	Hashtable<Integer, Integer> signalHistoryView; // used for the in-program chart
	/**
	 * Counts ticks per key. recordSignalSample adds one on every tick and drops an entry once it
	 * passes historySize + 50.
	 */
	Hashtable<String, Integer> wifiAgeTable;
	Hashtable<String, Integer> ssidAgeTable; // ages of the strongest Wi-Fi network changes
	Hashtable<String, Integer> networkAgeTable; // ages of the network type changes
	Hashtable<String, String> wifiScans; // SSID -> level,time,frequency,BSSID,capabilities
	Hashtable<Integer, Integer> cellStrengthHistory; // strongest Wi-Fi level per sample
	Hashtable<Integer, Integer> cellStrengthView;
	/**
	 * Each value is four byte deltas since the previous reading, in the order mobile RX, mobile
	 * TX, total RX, total TX. Only the two totals set the traffic scale.
	 */
	Hashtable<Integer, String> trafficHistory; // used for the in-program chart
	Hashtable<Integer, String> trafficHistoryView; // used for the in-program chart
	/**
	 * Number of chart ticks so far and the key for the next sample. historyOffset is the oldest
	 * key still kept, so once the window is full the keys run from historyOffset to sampleCount.
	 */
	int sampleCount = 0;
	int historyOffset = 0;
	int historySize;
	/**
	 * Latest serving-cell reading in dBm, shared by describeLocation and recordSignalSample. Both
	 * cap it at 0, and describeLocation resets it to -200 before each read.
	 */
	int currentRf;
	/**
	 * Passed straight to Timer.schedule as milliseconds, so the default 2500 refreshes every 2.5
	 * s. A value of 0 switches timed inserts off and makes the location listeners describe each
	 * fix at once.
	 */
	int timedInsertSeconds;
	int minBatteryLevel;
	/**
	 * Chooses the cell-site lookup in onCellLocationChanged. 0 sends the binary request to the
	 * "cellsiteserver" address, 1 queries OpenCellID, and 2 reads the local cache first and falls
	 * back to the binary request.
	 */
	int locationMode;
	int refreshMillis;
	/**
	 * Holds the cell ID from before the last change. updateCellInfo and onCellLocationChanged set
	 * it only when the ID differs from the one they started with.
	 */
	int previousCellId = 0;
	int notificationId = 523;
	/**
	 * Serving-cell identity, rewritten by updateCellInfo and by onCellLocationChanged. Every RF
	 * row stores these values, and lookups key the site cache on them.
	 */
	int mcc, mnc, cellId;
	int lastCellLac;
	int callStateCode; // 0: Idle; 1: Ringing; 2: Off hook
	int tickCount;
	int wifiLevel;
	/**
	 * Each timer is null while stopped. setRecordTimer and setTimedInsert create a fresh Timer on
	 * start and set it to null on stop, and callers test for null before starting to avoid
	 * scheduling a second one.
	 */
	Timer recordTimer, timedInsertTimer;
	/**
	 * With checkDuplicate false, describeLocation inserts every RF point whatever the current cell
	 * is.
	 */
	boolean cellInfoValid, speakToMe, showErrors, checkDuplicate, allowBluetooth, initialized;
	SharedPreferences prefs;
	SpeechAnnouncer speaker;
	Context context;
	LocationProvider gpsProvider;
	/**
	 * elapsedRealtime of the latest fix or forced restart. describeLocation restarts both
	 * listeners once 45 s pass with locationAvailable false.
	 */
	long lastFixTime;
	GeoUtils cellHelper = new GeoUtils();
	/**
	 * Serving-cell site latitude and longitude in degrees. An array returned by a background
	 * lookup can still read {0, 0} when an insert uses it.
	 */
	double[] cellCoords = new double[2];
	GpsPointDatabase database;
	SiteDbAdapter cellCache; // cache of cell site lookups
	/**
	 * describeLocation compares each fix with this by reference, so only a different Location
	 * object counts as a new position.
	 */
	Location lastLocation = null;
	String lastSpokenNetworkType, lastCellKey, snapshotPath;
	RFDraw chartView;
	/**
	 * Network type name at the previous tick; a change adds a marker to networkAgeTable.
	 * strongestSsid plays the same role for ssidAgeTable.
	 */
	String lastNetworkType, strongestSsid, bestProvider, currentLocationText;
	Calendar calendar;
	/**
	 * Shared by saveSnapshot and startExport. onPause dismisses whichever one is showing.
	 */
	public ProgressDialog progressDialog = null;
	String[] chartLabels, timeLabels;
	ToggleButton recordToggle, wifiToggle;
	long startMobileRxBytes, startMobileTxBytes, startTotalRxBytes, startTotalTxBytes;
	long startMobileRxPackets, startMobileTxPackets, startTotalRxPackets, startTotalTxPackets;
	/**
	 * Baselines for the byte deltas, shared by recordSignalSample and describeLocation. Each
	 * reading stores the counters minus these values and then moves them up, so a delta covers
	 * only the time since whichever of the two read last.
	 */
	long lastMobileRxBytes, lastMobileTxBytes, lastTotalRxBytes, lastTotalTxBytes;
	long lastMobileRxPackets, lastMobileTxPackets, lastTotalRxPackets, lastTotalTxPackets;
	int[] lastCellCoords = new int[2];
	int signalCeiling, signalFloor;
	String dataActivityLabel;
	String callStateLabel;
	String serviceStateLabel;
	String dataConnState;
	String dataConnSubState;
	NotificationManager notificationManager;
	final int permissionRequestCode = 123;
	/**
	 * Set from currentLat and currentLon after each RF insert. Both hold coordinates as
	 * microdegree ints.
	 */
	int lastSentLat = -1, lastSentLon = -1, lastSentAltitude = -1;
	int currentLat = 0, currentLon = 0, currentAltitude = 0;
	private LocationManager locationManager;
	private LocationListener networkListener, gpsListener;
	private Button notesButton;
	/**
	 * Cleared by a provider status of out of service or temporarily unavailable, and set again by
	 * available.
	 */
	private boolean locationAvailable = true;
	private GoogleApiClient apiClient;
	private Uri appUri;
	private String appName;
	private String tagline;

	/**
	 * Created during construction on the main thread, so the implicit no-argument Handler
	 * constructor binds it to the main Looper. handleMessage therefore runs where the progress
	 * dialog and the share chooser may be touched.
	 */
	private static class SnapshotHandler extends Handler {

		// Use a WeakReference to avoid leaking the activity.
		private final WeakReference<RFDrawLaunch> activityRef;

		public SnapshotHandler(RFDrawLaunch activity) {
			activityRef = new WeakReference<RFDrawLaunch>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RFDrawLaunch activity = activityRef.get();
			activity.progressDialog.dismiss();
			// 0 is a saved snapshot; 1 is an empty name or a failure, with nothing to share.
			if (msg.what == 0)
				activity.shareSnapshot("RFST", "Snapshot ", activity.snapshotPath);
		}

	}

	private final SnapshotHandler handler = new SnapshotHandler(this); // calls back into the activity once the snapshot is saved

	/**
	 * Reads the stored settings, builds the labels for the stored chart mode and orientation,
	 * wires the toggles and takes the byte-counter baselines. Receivers, listeners and timers are
	 * left to onStart and onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfdrawlayout);
		// 240 samples at the 500 ms refresh make a 120 s window, which is the span the time labels
		// cover.
		historySize = 240;
		refreshMillis = 500; // chart refresh interval (ms)
		lastNetworkType = ""; // used for network type change markers
		strongestSsid = "";
		// Every setting comes from this one private file. The dialogs below write to the same
		// file, and reloadSettings and onResume read it back.
		prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
		speakToMe = prefs.getBoolean("speaktome", false);
		showErrors = prefs.getBoolean("errormsg", false);
		timedInsertSeconds = prefs.getInt("timedinsert", 2500);
		minBatteryLevel = prefs.getInt("minBatteryLevel", 20);
		locationMode = prefs.getInt("locationservice", 0);
		allowBluetooth = prefs.getBoolean("allowbluetooth", false);
		initialized = true;
		lastCellCoords[0] = -222;
		lastCellCoords[1] = 0;
		// -1 marks that no cell has been read yet. updateCellInfo later uses -2 for no signal and
		// -4 for a read that threw.
		cellId = -1; // Initialize the Cell ID
		// -200 dBm sits below any real reading, the same floor used in the search for the
		// strongest Wi-Fi network.
		wifiLevel = -200;

		apiClient = new GoogleApiClient.Builder(this)
				.addApi(com.google.android.gms.b.b.a).build();

		appUri = Uri.parse("https://tracker.example/home");

		appName = getString(R.string.app_name);
		tagline = "The ad-hoc drive test application for the engineer on the go!";

		// Now, set up the chart window and other GUI parts.
		logError(getResources().getString(R.string.appstart));
		TextView headerTitle = (TextView) findViewById(R.id.headertitle);
		// These label arrays only seed the first frame. reloadSettings repeats this switch, and in
		// traffic mode recordSignalSample replaces the labels on each tick to match the measured
		// scale.
		switch (prefs.getInt("setchartmode", 0)) { // set labels based on chart mode
		case 0: // RF
			// Portrait gets 11 labels in 10 dB steps from -20 to -120. Landscape gets 7 labels in
			// 16 dB steps from -34 to -130.
			if (prefs.getInt("screenorientation", 0) == 0) { // 0 = portrait
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				chartLabels = new String[11];
				chartLabels[0] = "-20";
				chartLabels[1] = "-30";
				chartLabels[2] = "-40";
				chartLabels[3] = "-50";
				chartLabels[4] = "-60";
				chartLabels[5] = "-70";
				chartLabels[6] = "-80";
				chartLabels[7] = "-90";
				chartLabels[8] = "-100";
				chartLabels[9] = "-110";
				chartLabels[10] = "-120";
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				chartLabels = new String[7];
				chartLabels[0] = "-34";
				chartLabels[1] = "-50";
				chartLabels[2] = "-66";
				chartLabels[3] = "-82";
				chartLabels[4] = "-98";
				chartLabels[5] = "-114";
				chartLabels[6] = "-130";
			}
			headerTitle.setText(getString(R.string.signalstrength2));
			break;
		case 1: // TX/RX traffic
			// Traffic labels are symmetric about 0 and start at the 4K scale until the first tick
			// measures the real one.
			if (prefs.getInt("screenorientation", 0) == 0) { // 0 = portrait
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				chartLabels = new String[9];
				chartLabels[0] = "4K";
				chartLabels[1] = "3K";
				chartLabels[2] = "2K";
				chartLabels[3] = "1K";
				chartLabels[4] = "0";
				chartLabels[5] = "1K";
				chartLabels[6] = "2K";
				chartLabels[7] = "3K";
				chartLabels[8] = "4K";
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				chartLabels = new String[5];
				chartLabels[0] = "4K";
				chartLabels[1] = "2K";
				chartLabels[2] = "0";
				chartLabels[3] = "2K";
				chartLabels[4] = "4K";
			}
			headerTitle.setText(getString(R.string.totalbytes));
			break;
		default:
			break;
		}

		// Twelve labels 10 s apart plus an empty end label, covering the 120 s window of 240
		// half-second samples.
		timeLabels = new String[13]; // set labels on the bottom
		timeLabels[0] = "0s";
		timeLabels[1] = "10s";
		timeLabels[2] = "20s";
		timeLabels[3] = "30s";
		timeLabels[4] = "40s";
		timeLabels[5] = "50s";
		timeLabels[6] = "60s";
		timeLabels[7] = "70s";
		timeLabels[8] = "80s";
		timeLabels[9] = "90s";
		timeLabels[10] = "100s";
		timeLabels[11] = "110s";
		timeLabels[12] = "";

		recordToggle = (ToggleButton) findViewById(R.id.togglerf);
		notesButton = (Button) findViewById(R.id.btnnotes); // button for adding notes
		wifiToggle = (ToggleButton) findViewById(R.id.togglewifi);
		// The toggles restore the stored recording state. The notes button follows the RF toggle,
		// because notes attach to the latest RF row.
		recordToggle.setChecked(prefs.getBoolean("recordingactive", false));
		recordToggle.setOnClickListener(mRFToggleListener);
		notesButton.setEnabled(recordToggle.isChecked()); // if recording, then enable button; else, disable button
		notesButton.setOnClickListener(mNotesListener);
		wifiToggle.setChecked(prefs.getBoolean("wifirecordingactive", false));
		wifiToggle.setOnClickListener(mWIFIToggleListener);

		database = new GpsPointDatabase(this);
		cellCache = new SiteDbAdapter(this);
		context = this;
		tickCount = -1;
		getIntent().getExtras();

		wifiScans = new Hashtable<String, String>();
		wifiAgeTable = new Hashtable<String, Integer>();
		ssidAgeTable = new Hashtable<String, Integer>();
		networkAgeTable = new Hashtable<String, Integer>();
		cellStrengthHistory = new Hashtable<Integer, Integer>();

		// Traffic-related
		startMobileRxBytes = TrafficStats.getMobileRxBytes();
		startMobileTxBytes = TrafficStats.getMobileTxBytes();
		startTotalRxBytes = TrafficStats.getTotalRxBytes();
		startTotalTxBytes = TrafficStats.getTotalTxBytes();
		startMobileRxPackets = TrafficStats.getMobileRxPackets();
		startMobileTxPackets = TrafficStats.getMobileTxPackets();
		startTotalRxPackets = TrafficStats.getTotalRxPackets();
		startTotalTxPackets = TrafficStats.getTotalTxPackets();

		// Clear any notifications and stop the RFService when re-starting this Activity, only if a rf or wifi recording was active
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// If recording was on when the activity last finished, onPause started RFService to keep
		// collecting. The activity takes the work back here, stopping that service and clearing
		// its notifications.
		if (recordToggle.isChecked() || wifiToggle.isChecked()) {
			notificationManager.cancelAll();
			stopService(new Intent(this, RFService.class));
			Toast.makeText(this, getString(R.string.serviceended), Toast.LENGTH_SHORT).show();
		}
		telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// WifiManager is fetched from the application context rather than from this activity.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		chartView = (RFDraw) findViewById(R.id.chartview);

		// minLevel and maxLevel bound the RF scale at -120 and -20 dBm, the same range as the
		// portrait labels.
		chartView.showLabels = true; // show labels
		chartView.textSize = 45; // label text size
		chartView.margin = 40; // margin size
		chartView.minLevel = -120.0f; // min level
		chartView.maxLevel = -20.0f; // max level
		chartView.markerLength = 40; // marker length
		chartView.label = getString(R.string.signalstrength2); // chart label

		// Resetting the byte baselines here makes the first chart sample count only traffic since
		// start-up.
		lastMobileRxBytes = TrafficStats.getMobileRxBytes();
		lastMobileTxBytes = TrafficStats.getMobileTxBytes();
		lastTotalRxBytes = TrafficStats.getTotalRxBytes();
		lastTotalTxBytes = TrafficStats.getTotalTxBytes();

		// Needs telephony set above. It also asks for location permissions if they are missing.
		updateCellInfo(); // initialize Cell ID, MCC, and MNC
	}

	private View.OnClickListener mNotesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Create a dialog for users to input notes
			showNotesDialog();
		}
	};

	/**
	 * The preference is written first, because onResume and reloadSettings restore the toggle from
	 * it.
	 */
	private View.OnClickListener mRFToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Update stored preference
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("recordingactive", recordToggle.isChecked());
			editor.apply();
			try {
				if (recordToggle.isChecked()) {
					Toast.makeText(RFDrawLaunch.this, getString(R.string.rftogglemsgon), Toast.LENGTH_SHORT).show();
					if (speakToMe) { speaker.speak(getString(R.string.startrfcollection), true); }
					// The chart timer is normally already running. It is started only if it was
					// stopped, for example by the snapshot menu item.
					if (recordTimer == null) setRecordTimer(true);
					// Starting a recording resets the byte and packet baselines, so the first
					// stored point's deltas begin at the toggle press.
					lastMobileRxBytes = TrafficStats.getMobileRxBytes();
					lastMobileTxBytes = TrafficStats.getMobileTxBytes();
					lastTotalRxBytes = TrafficStats.getTotalRxBytes();
					lastTotalTxBytes = TrafficStats.getTotalTxBytes();
					lastMobileRxPackets = TrafficStats.getMobileRxPackets();
					lastMobileTxPackets = TrafficStats.getMobileTxPackets();
					lastTotalRxPackets = TrafficStats.getTotalRxPackets();
					lastTotalTxPackets = TrafficStats.getTotalTxPackets();
				} else {
					Toast.makeText(RFDrawLaunch.this, getString(R.string.rftogglemsgoff), Toast.LENGTH_SHORT).show();
					if (speakToMe) { speaker.speak(getString(R.string.stoprfcollection), true); }
					if (recordTimer == null) setRecordTimer(false);
				}
				// Notes feature
				notesButton.setEnabled(recordToggle.isChecked());
			} catch (Exception e) {
				e.printStackTrace();
				logError("RFDrawLaunch Line 1443, mRFToggleListener " + e);
			}
		}
	};

	/**
	 * Follows the same pattern as the RF toggle. describeLocation writes Wi-Fi points while this
	 * toggle is on and the position changes.
	 */
	private View.OnClickListener mWIFIToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("wifirecordingactive", wifiToggle.isChecked());
			editor.apply();
			try {
				if (wifiToggle.isChecked()) {
					Toast.makeText(RFDrawLaunch.this, getString(R.string.wifitogglemsgon), Toast.LENGTH_SHORT).show();
					if (speakToMe) { speaker.speak(getString(R.string.startwificollection), true); }
					if (recordTimer == null) setRecordTimer(true);
				} else {
					Toast.makeText(RFDrawLaunch.this, getString(R.string.wifitogglemsgoff), Toast.LENGTH_SHORT).show();
					if (speakToMe) { speaker.speak(getString(R.string.stopwificollection), true); }
					if (recordTimer == null) setRecordTimer(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				logError("RFDrawLaunch Line 1470, mWIFIToggleListener " + e);
			}
		}
	};

	/*
	 * Battery status sends broadcast when charging or discharging.
	 * Recording is stopped if the level falls below the set limit while unplugged.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int rawlevel = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int plugged = intent.getIntExtra("plugged", 0);
				// Example: level 45 on scale 100 gives 45, and level 90 on scale 200 also gives
				// 45.
				int level = rawlevel * 100 / scale;
				// If not connected to power, speak battery level
				if (plugged == 0) {
					try {
						// Spoken on every battery broadcast while unplugged, including the sticky
						// one delivered at registration.
						if (speakToMe) { speaker.speak(getString(R.string.ttsbatterylevel) + level + "%", false); }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// If not connected to power and battery threshold is reached, end recording.
				if (plugged == 0 && level < minBatteryLevel) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("recordingactive", false);
					editor.apply();
					// the toggle follows, so onPause does not hand recording to the service
					recordToggle.setChecked(false);
					unregisterAll(); // stop listeners and timers
					finish();
				}
			}
		}
	};

	/**
	 * Rebuilds wifiScans from scratch on each broadcast, so SSIDs missing from the latest results
	 * drop out. It also calls startScan, so each results broadcast asks for the next scan. The
	 * filter also lets Wi-Fi state and RSSI changes trigger a rebuild.
	 */
	private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			int openWIFICount = 0;
			wifiScans.clear();
			// One timestamp is shared by every entry of this scan.
			String wifiTime = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US)
					.format(Calendar.getInstance().getTime());
			try {
				wifiManager.startScan();
				for (ScanResult result : wifiManager.getScanResults()) {
					String ssid = result.SSID;
					String ctability = result.capabilities;
					// Search for any open networks
					if (ctability.equals("")) {
						openWIFICount++;
						ssid = "*" + ssid + "*";
						ctability = "Open";
					}
					int level = result.level;
					// Check for duplicates. If found, keep the lower dBm reading.
					if (wifiScans.containsKey(ssid)) {
						// Example: two access points sharing one SSID at -60 and -72 dBm leave
						// -72. The field wifiLevel is overwritten with the earlier entry's level
						// along the way.
						String[] t = wifiScans.get(ssid).split(",");
						wifiLevel = Integer.parseInt(t[0]);
						level = level > wifiLevel ? wifiLevel : level;
						wifiScans.remove(ssid);
					}
					// Field order is level, time, frequency, BSSID, capabilities. describeLocation
					// and recordSignalSample split on this order, reading indices 0 to 4.
					String tempString = level + "," + wifiTime + "," + result.frequency + "," + result.BSSID + "," + ctability;
					wifiScans.put(ssid, tempString);
				}
				// Speak number of open networks
				if (openWIFICount == 1 && speakToMe) {
					speaker.speak(getString(R.string.openwifisingularpre) + openWIFICount
							+ getString(R.string.openwifisingular), false);
				}
				if (openWIFICount > 1 && speakToMe) {
					speaker.speak(getString(R.string.openwifimultipre) + openWIFICount
							+ getString(R.string.openwifiplural), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				logError("RFDrawLaunch Line 1560, " + getString(R.string.rfconerror47) + e);
			}
		}
	};

	private Runnable locationTextTask = new Runnable() {
		@Override
		public void run() {
			// A copy of the latest fix counts as a new reading, so each timed insert is recorded
			currentLocationText = describeLocation(lastLocation == null ? null : new Location(lastLocation));
		}
	};

	/**
	 * Posted to the UI thread by the chart timer every refreshMillis. recordSignalSample touches
	 * views and the history tables, so it runs there.
	 */
	private Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			tickCount++;
			recordSignalSample();
		}
	};

	/**
	 * Builds the location summary string and, when recording is on, stores the
	 * RF and Wi-Fi data points for the given fix.
	 */
	private String describeLocation(Location location) {
		SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US);
		double altitude = 0.0;
		float accuracy = 0.0f;
		String locationString;

		// if locations stopped arriving, re-start the listeners after approximately 45 seconds
		if (!locationAvailable && SystemClock.elapsedRealtime() - lastFixTime > 45000L) {
			lastFixTime = SystemClock.elapsedRealtime();
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager.removeUpdates(gpsListener);
			}
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager.removeUpdates(networkListener);
			}
			startLocationUpdates();
			// The restart path returns only empty fields and leaves lastLocation unchanged, so the
			// next call still compares against the old fix.
			locationString = ",,,,,,";
		} else {
			String wifiPointsCollectedStr;
			double speed;
			double bearing;
			double longitude;
			double latitude;
			String satellites;
			String rfPointsCollectedStr;
			// A null fix yields zeros and "--" fields and stores nothing.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				bearing = location.getBearing();
				speed = location.getSpeed(); // m/s
				accuracy = location.getAccuracy();
				altitude = location.getAltitude();
				String callStateString = "--";
				new LatLng(latitude, longitude);

				int dataActivity = -1;
				int dataState = -1;
				int networkType = -1;
				int simState;
				// If any TelephonyManager read throws, the values still at -1 fall to the default
				// cases below and become empty strings or "--".
				try {
					networkType = telephony.getNetworkType();
					dataActivity = telephony.getDataActivity();
					dataState = telephony.getDataState();
					simState = telephony.getSimState();
				} catch (Exception e) {
					logError("RFDrawLaunch Line 1013, GPS location setup " + e);
					simState = -1;
				}
				Bundle extras = location.getExtras();
				if (extras != null) {
					try {
						satellites = extras.getString("satellites");
					} catch (Exception e) {
						e.printStackTrace();
						satellites = "--";
					}
				} else {
					satellites = "--";
				}

				/**** Data Activity ******/
				String dataActivityString;
				// Each known code maps to a localized string. An unexpected code gives an empty
				// string, which stays blank in the stored row.
				switch (dataActivity) {
				case TelephonyManager.DATA_ACTIVITY_NONE:
					dataActivityString = getString(R.string.none);
					break;
				case TelephonyManager.DATA_ACTIVITY_IN:
					dataActivityString = getString(R.string.in);
					break;
				case TelephonyManager.DATA_ACTIVITY_OUT:
					dataActivityString = getString(R.string.out);
					break;
				case TelephonyManager.DATA_ACTIVITY_INOUT:
					dataActivityString = getString(R.string.inout);
					break;
				case TelephonyManager.DATA_ACTIVITY_DORMANT:
					dataActivityString = getString(R.string.dormant);
					break;
				default:
					dataActivityString = "";
					break;
				}

				/**** Data State ******/
				String dataStateString;
				switch (dataState) {
				case TelephonyManager.DATA_DISCONNECTED:
					dataStateString = getString(R.string.disconnected);
					break;
				case TelephonyManager.DATA_CONNECTING:
					dataStateString = getString(R.string.connecting);
					break;
				case TelephonyManager.DATA_CONNECTED:
					dataStateString = getString(R.string.connected);
					break;
				case TelephonyManager.DATA_SUSPENDED:
					dataStateString = getString(R.string.suspended);
					break;
				default:
					dataStateString = "";
					break;
				}

				/**** SIM State ******/
				switch (simState) {
				case TelephonyManager.SIM_STATE_UNKNOWN:
					getString(R.string.unknown);
					break;
				case TelephonyManager.SIM_STATE_ABSENT:
					getString(R.string.absent);
					break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					getString(R.string.pinrequired);
					break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					getString(R.string.pukrequired);
					break;
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					getString(R.string.networklocked);
					break;
				case TelephonyManager.SIM_STATE_READY:
					getString(R.string.stateready);
					break;
				default:
					break;
				}

				/**** Network Type ******/
				String spokenNetworkType;
				String networkTypeString;
				// Two names per type: the one shown and stored, and a spelled-out form for speech,
				// such as "L T E" for LTE. Unlisted types give "--" for both.
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					networkTypeString = getString(R.string.unknown);
					spokenNetworkType = "--";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkTypeString = "GPRS";
					spokenNetworkType = "G P R S";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkTypeString = "EDGE";
					spokenNetworkType = "edge";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkTypeString = "UMTS";
					spokenNetworkType = "U M T S";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkTypeString = "CDMA";
					spokenNetworkType = "C D M A";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkTypeString = "EVDO_0";
					spokenNetworkType = "E V D O O";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkTypeString = "EVDO_A";
					spokenNetworkType = "E V D O A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkTypeString = "1xRTT";
					spokenNetworkType = "R T T";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkTypeString = "HSDPA";
					spokenNetworkType = "H S D P A";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkTypeString = "HSUPA";
					spokenNetworkType = "H S U P A";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkTypeString = "HSPA";
					spokenNetworkType = "H S P A";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkTypeString = "iDen";
					spokenNetworkType = "i den";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					networkTypeString = "EVDO_B";
					spokenNetworkType = "E V D O B";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkTypeString = "LTE";
					spokenNetworkType = "L T E";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					networkTypeString = "eHRPD";
					spokenNetworkType = "e h r p d";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkTypeString = "HSPA+";
					spokenNetworkType = "H S P A plus";
					break;
				default:
					spokenNetworkType = "--";
					networkTypeString = "--";
					break;
				}

				// Announce network type changes
				try {
					// Speaks only when the name differs from the last one spoken, so a steady
					// network is announced once. lastSpokenNetworkType starts null, so the first
					// call always announces.
					if (speakToMe && !networkTypeString.equals(lastSpokenNetworkType)) {
						speaker.speak(getString(R.string.rfnetworktype) + " " + spokenNetworkType, true);
						lastSpokenNetworkType = networkTypeString;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				/**** Call State ******/
				switch (callStateCode) {
				case TelephonyManager.CALL_STATE_IDLE: // 0
					callStateString = getString(R.string.idle);
					break;
				case TelephonyManager.CALL_STATE_RINGING: // 1
					callStateString = getString(R.string.ringing);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 2
					callStateString = getString(R.string.offhook);
					break;
				default:
					break;
				}

				// The timestamp stored with each RF point uses the same "d MMM yyyy HH:mm:ss" form
				// as the Wi-Fi scan times.
				calendar = Calendar.getInstance();
				String time = formatter.format(calendar.getTime());
				new Build();

				// WIFI selected and data collection is turned on
				if (wifiToggle.isChecked() && lastLocation != location) {
					wifiPointsCollectedStr = "--";
					try {
						Iterator<String> iterator = wifiScans.keySet().iterator();
						// The adapter is opened and closed on each pass. dataPointsCollected ends
						// as the value returned by the last insert, or -1 when the scan table is
						// empty.
						WifiDbAdapter wDb = new WifiDbAdapter(this);
						wDb.open();
						long dataPointsCollected = -1L;
						while (iterator.hasNext()) {
							String tempKey = iterator.next();
							String tempString = wifiScans.get(tempKey);
							String[] d = {"-", "-", "-", "-", "-"};
							if (!cellHelper.isBlank(tempString)) {
								d = tempString.split(",");
							}
							int wLevel = Integer.parseInt(d[2]); // frequency
							if (cellHelper.isBlank(Integer.valueOf(wLevel))) {
								wLevel = 0; // reset if the method deems it invalid
							}
							// Coordinates are stored as microdegrees, truncated toward zero; for
							// example, 45.123456 becomes 45123456.
							int theLat = (int) (1E06 * latitude);
							int theLon = (int) (1E06 * longitude);
							int level = Integer.parseInt(d[0]); // RSSI
							// The position changed (checked once for the scan above): every SSID is stored.
							dataPointsCollected = wDb.insertPoint(theLat, theLon, level, d[1], tempKey, wLevel, d[3], d[4]);
						}
						wDb.close();
						wifiPointsCollectedStr = dataPointsCollected + getString(R.string.datapoints);
						// Speak number of data points collected every 500 WIFI points
						if (speakToMe && dataPointsCollected / 500.0F == (int) dataPointsCollected / 500) {
							speaker.speak(dataPointsCollected + getString(R.string.wifipointscollected), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						logError("RFDrawLaunch Line 1136, 'if toggleWIFI on...' routine." + e);
					}
				} else {
					wifiPointsCollectedStr = "--";
				}

				// RF selected and GPS fix is changed
				if (recordToggle.isChecked() && lastLocation != location) {
					long dataPointsCollected = -1L;
					try {
						// -200 stays as the reading for any network type that the switch below
						// does not list.
						currentRf = -200;
						int cRSSI = 0, cLTE = 0, cGSM = 0, wRSSI = 0;
						// A missing permission only starts the prompt. The reads below still go
						// ahead in this same call.
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
								!= PackageManager.PERMISSION_GRANTED) {
							android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
						}
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
								!= PackageManager.PERMISSION_GRANTED) {
							android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
						}
						signalCeiling = -55;
						signalFloor = -125;
						// Compile the signal levels from all cells
						int asu = 0;
						for (CellInfo info : telephony.getAllCellInfo()) {
							// The reading is the registered (serving) cell's, not a neighbour's.
							if (!info.isRegistered()) continue;
							if (info instanceof CellInfoGsm) {
								CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
								asu = (2 * gsm.getAsuLevel()) - 113; // approximate conversion
								cGSM = gsm.getDbm();
							} else if (info instanceof CellInfoCdma) {
								CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
								asu = (2 * cdma.getAsuLevel()) - 113; // approximate conversion
								cRSSI = cdma.getCdmaDbm();
							} else if (info instanceof CellInfoLte) {
								CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
								asu = (2 * lte.getAsuLevel()) - 113; // approximate conversion
								cLTE = lte.getDbm();
							} else if (info instanceof CellInfoWcdma) {
								CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
								asu = (2 * wcdma.getAsuLevel()) - 113; // approximate conversion
								wRSSI = wcdma.getDbm();
							} else {
								throw new Exception(getString(R.string.rfconerror41));
							}
						}

						// The network type picks which technology's reading is stored. With LTE
						// and a registered LTE cell at -95 dBm, currentRf becomes -95. If the
						// type's technology had no registered cell, its variable is still 0, and 0
						// is stored.
						switch (networkType) {
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							currentRf = cGSM;
							networkTypeString = getString(R.string.unknown);
							break;
						case TelephonyManager.NETWORK_TYPE_GPRS:
							currentRf = cGSM;
							networkTypeString = "GPRS";
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							currentRf = cGSM;
							networkTypeString = "EDGE";
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							currentRf = wRSSI;
							networkTypeString = "UMTS";
							break;
						case TelephonyManager.NETWORK_TYPE_CDMA:
							currentRf = cRSSI;
							networkTypeString = "CDMA";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							currentRf = cRSSI;
							networkTypeString = "EVDO_0";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							currentRf = cRSSI;
							networkTypeString = "EVDO_A";
							break;
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							currentRf = cRSSI;
							networkTypeString = "1xRTT";
							break;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							currentRf = wRSSI;
							networkTypeString = "HSDPA";
							break;
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							currentRf = wRSSI;
							networkTypeString = "HSUPA";
							break;
						case TelephonyManager.NETWORK_TYPE_HSPA:
							currentRf = wRSSI;
							networkTypeString = "HSPA";
							break;
						case TelephonyManager.NETWORK_TYPE_IDEN:
							currentRf = cRSSI;
							networkTypeString = "iDen";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
							currentRf = cRSSI;
							networkTypeString = "EVDO_B";
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							currentRf = cLTE;
							networkTypeString = "LTE";
							break;
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							currentRf = cRSSI;
							networkTypeString = "eHRPD";
							break;
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							currentRf = wRSSI;
							networkTypeString = "HSPA+";
							break;
						default:
							break;
						}
						if (currentRf > 0) { // cap strength at 0 dBm
							currentRf = 0;
						}

						String roamingString = getString(R.string.no);
						if (telephony.isNetworkRoaming()) {
							roamingString = getString(R.string.yes);
						}
						// Manufacturer and model go into each row alongside the radio data.
						String deviceMnfrStr = Build.MANUFACTURER;
						String deviceModelStr = Build.MODEL;
						int gpsLatitudeI = (int) (1E06 * latitude);
						int gpsLongitudeI = (int) (1E06 * longitude);
						// cellCoords may still be {0, 0} if its background lookup has not
						// finished, in which case 0, 0 is stored.
						int cellLatitudeI = (int) (cellCoords[0] * 1E06);
						int cellLongitudeI = (int) (cellCoords[1] * 1E06);
						currentLat = gpsLatitudeI;
						currentLon = gpsLongitudeI;

						// The last four arguments are byte deltas since the shared baselines. For
						// example, 52000 bytes received on mobile since the previous reading is
						// stored as 52000.
						database.open();
						if (checkDuplicate) {
							// Inserts only while the cell ID still matches lastCellKey; otherwise
							// -1 is reported.
							if (lastCellKey.equals("" + cellId)) {
								dataPointsCollected = database.insertPoint(gpsLatitudeI, gpsLongitudeI, currentRf,
										time, mcc, mnc, lastCellLac, cellId,
										cellLatitudeI, cellLongitudeI, networkTypeString, 0,
										callStateString, roamingString, dataStateString,
										dataActivityString, deviceMnfrStr, deviceModelStr,
										(int) (TrafficStats.getMobileRxBytes() - lastMobileRxBytes),
										(int) (TrafficStats.getMobileTxBytes() - lastMobileTxBytes),
										(int) (TrafficStats.getTotalRxBytes() - lastTotalRxBytes),
										(int) (TrafficStats.getTotalTxBytes() - lastTotalTxBytes));
							} else {
								dataPointsCollected = -1L;
							}
						} else {
							// enter regardless if hand-off is the same or not
							dataPointsCollected = database.insertPoint(gpsLatitudeI, gpsLongitudeI, currentRf,
									time, mcc, mnc, lastCellLac, cellId,
									cellLatitudeI, cellLongitudeI, networkTypeString, 0,
									callStateString, roamingString, dataStateString, dataActivityString,
									deviceMnfrStr, deviceModelStr,
									(int) (TrafficStats.getMobileRxBytes() - lastMobileRxBytes),
									(int) (TrafficStats.getMobileTxBytes() - lastMobileTxBytes),
									(int) (TrafficStats.getTotalRxBytes() - lastTotalRxBytes),
									(int) (TrafficStats.getTotalTxBytes() - lastTotalTxBytes));
						}
						database.close();

						// lastSentLat and lastSentLon keep the microdegree position of this
						// insert. The baselines then move up, so the next point's deltas start
						// from here.
						lastSentLat = currentLat;
						lastSentLon = currentLon;
						lastMobileRxBytes = TrafficStats.getMobileRxBytes();
						lastMobileTxBytes = TrafficStats.getMobileTxBytes();
						lastTotalRxBytes = TrafficStats.getTotalRxBytes();
						lastTotalTxBytes = TrafficStats.getTotalTxBytes();
						lastMobileRxPackets = TrafficStats.getMobileRxPackets();
						lastMobileTxPackets = TrafficStats.getMobileTxPackets();
						lastTotalRxPackets = TrafficStats.getTotalRxPackets();
						lastTotalTxPackets = TrafficStats.getTotalTxPackets();

						// Speak number of data points collected every 100 points
						if (speakToMe && dataPointsCollected / 100.0F == (int) dataPointsCollected / 100) {
							speaker.speak(dataPointsCollected
									+ getResources().getString(R.string.rfpointscollected), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						logError("RFDrawLaunch Line 1352, "
								+ getResources().getString(R.string.rfconerror8) + " " + e);
					}
					// When the insert threw, this reads -1 followed by the data-points text.
					rfPointsCollectedStr = dataPointsCollected + getResources().getString(R.string.datapoints);
				} else {
					rfPointsCollectedStr = "--";
				}
			} else {
				satellites = "--";
				wifiPointsCollectedStr = "--";
				speed = 0.0;
				rfPointsCollectedStr = "--";
				bearing = 0.0;
				longitude = 0.0;
				latitude = 0.0;
			}
			// Nine comma-separated fields: latitude, longitude, bearing, speed, accuracy, RF count
			// text, satellites, altitude and Wi-Fi count text.
			locationString = latitude + "," + longitude + "," + bearing + "," + speed + "," + accuracy + ","
					+ rfPointsCollectedStr + "," + satellites + "," + altitude + "," + wifiPointsCollectedStr;

			// Store current location
			lastLocation = location;
		}
		return locationString;
	}

	// Request for the Google cell location service
	private void writeCellRequest(OutputStream os, int cellid, int lac) throws IOException {
		DataOutputStream data = new DataOutputStream(os);
		data.writeShort(21);
		data.writeLong(0L);
		data.writeUTF("en");
		data.writeUTF("Android");
		data.writeUTF("1.0");
		data.writeUTF("Web");
		data.writeByte(27);
		data.writeInt(0);
		data.writeInt(0);
		data.writeInt(3);
		data.writeUTF("");
		data.writeInt(cellid);
		data.writeInt(lac);
		data.writeInt(0);
		data.writeInt(0);
		data.writeInt(0);
		data.writeInt(0);
		data.flush();
	}

	private void setTimedInsert(boolean on) {
		// If timedInsertSeconds > 0, then start a looping timer to refresh the location text
		try {
			// Passing on with a zero interval takes the else branch, which cancels any running
			// timer instead of starting one.
			if (on && timedInsertSeconds > 0) {
				timedInsertTimer = new Timer();
				timedInsertTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						onLocationTextTick();
					}
				}, timedInsertSeconds, timedInsertSeconds);
			} else {
				timedInsertTimer.cancel();
				timedInsertTimer.purge();
				timedInsertTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The lookup runs on a new thread, since the network may not be used on the main thread, and
	 * the array is returned at once. It reads {0, 0} until the thread fills it in.
	 */
	private double[] lookupCellCoords(final int theCellId, final int lacId) {
		// Two slots, latitude then longitude in degrees. Both stay 0.0 if the lookup throws or the
		// server reports no position.
		final double[] myResult = new double[2];
		new Thread() {
			@Override
			public void run() {
				// The thread opens its own handle on the cache, as the caller closes its handle
				// right after this call
				SiteDbAdapter cache = new SiteDbAdapter(RFDrawLaunch.this).open();
				try {
					// Check if the database contains the requested lookup operation
					double[] cached = cache.getLocation(mcc, mnc, lacId, theCellId);
					if (cached[0] == -999.0) { // not in the database, so ask Google
						// Google, or the server the "cellsiteserver" preference names
						HttpURLConnection c = (HttpURLConnection) new URL(prefs.getString("cellsiteserver", "http://www.google.com")
								+ "/glm/mmap").openConnection();
						c.setRequestMethod("POST");
						c.setDoOutput(true);
						c.setDoInput(true);
						c.connect();
						writeCellRequest(c.getOutputStream(), theCellId, lacId);
						InputStream input = c.getInputStream();
						DataInputStream data = new DataInputStream(input);
						data.readShort(); // ignore
						data.readByte(); // ignore
						// A leading int of 0 means a position follows. Any other value leaves {0,
						// 0} and caches nothing.
						if (data.readInt() == 0) {
							// Coordinates arrive as microdegrees; for example, 37421998 becomes
							// 37.421998.
							double latitude = data.readInt() / 1E06;
							double longitude = data.readInt() / 1E06;
							data.readInt();
							data.readInt();
							data.readUTF();
							myResult[0] = latitude;
							myResult[1] = longitude;
							// Stores the coordinates back as microdegree strings, so the next
							// lookup of the same cell is answered from SQLite.
							cache.insertSite("" + mcc, "" + mnc, "" + lacId, "" + theCellId,
									"" + (int) (latitude * 1E06), "" + (int) (longitude * 1E06));
						}
					} else { // Database contains the requested lookup operation
						myResult[0] = cached[0];
						myResult[1] = cached[1];
					}
				} catch (Exception e) {
					e.printStackTrace();
					logError("RFDrawLaunch Line 2729, Error: " + e);
				}
				// Reached after both success and a caught failure, so the thread's handle is
				// always closed once opened.
				cache.close();
			}
		}.start();
		return myResult;
	}

	/**
	 * Starting always creates a new Timer, so callers check recordTimer for null first to avoid
	 * two timers driving the chart.
	 */
	private void setRecordTimer(boolean on) {
		try {
			if (on) {
				recordTimer = new Timer();
				recordTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						onPeriodicTick();
					}
				}, 2000L, // Allow some time to get the first fix
				refreshMillis);
			} else {
				recordTimer.cancel();
				recordTimer.purge();
				recordTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFDrawLaunch Line 2145, Error: " + e);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount returns false.
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Builds a fresh PhoneStateListener on each call and stores it in phoneListener, which
	 * unregisterAll silences with LISTEN_NONE. It is called from onResume and from both location
	 * listeners after each fix they keep.
	 */
	private void registerPhoneListener() {
		phoneListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				// Saved for describeLocation, which maps it to the call-state text stored with
				// each RF point.
				callStateCode = state;
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					callStateLabel = getString(R.string.idle);
					break;
				case TelephonyManager.CALL_STATE_RINGING: // 1
					callStateLabel = getString(R.string.ringing) + " (" + incomingNumber + ")";
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 2
					callStateLabel = getString(R.string.offhook);
					break;
				default:
					callStateLabel = getString(R.string.unknown);
					break;
				}
			}

			@Override
			public void onCellLocationChanged(CellLocation location) {
				super.onCellLocationChanged(location);
				int oldId = cellId; // Handle to compare for change
				String networkOperator = telephony.getNetworkOperator();
				// networkOperator is MCC followed by MNC. For example, "310260" gives MCC 310 and
				// MNC 260. Out of service it is empty or short, and the last codes are kept.
				try {
					mcc = Integer.parseInt(cellHelper.firstChars(networkOperator, 3));
					mnc = Integer.parseInt(networkOperator.substring(3, networkOperator.length()));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				int BSLONG;
				int BSLAT;
				if (location != null) {
					// GSM cell IDs are masked to their low 16 bits, so 70000 becomes 70000 - 65536
					// = 4464. GSM and unknown locations carry no site position, so both
					// coordinates stay 0.
					if (location instanceof GsmCellLocation) {
						lastCellLac = ((GsmCellLocation) location).getLac();
						cellId = ((GsmCellLocation) location).getCid() & 0xffff;
						BSLONG = 0;
						BSLAT = 0;
					} else if (location instanceof CdmaCellLocation) {
						// For CDMA the system ID stands in as the area code, and the base station
						// reports its own position in quarter seconds.
						lastCellLac = ((CdmaCellLocation) location).getSystemId();
						cellId = ((CdmaCellLocation) location).getBaseStationId();
						BSLAT = ((CdmaCellLocation) location).getBaseStationLatitude();
						BSLONG = ((CdmaCellLocation) location).getBaseStationLongitude();
					} else {
						BSLONG = 0;
						BSLAT = 0;
					}
				} else {
					BSLONG = 0;
					BSLAT = 0;
				}
				// previousCellId keeps the ID from before the change, which the spoken
				// announcement below compares against.
				if (oldId != cellId) {
					previousCellId = oldId;
				}
				// Set-up an alert notification
				int informMeCheck = cellHelper.getRadioType(telephony);
				// Each cell-location callback buzzes for 125 ms when "vibrate" is on, or cancels
				// any vibration otherwise.
				if (prefs.getBoolean("vibrate", false)) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(125L);
				} else {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
				}
				// An empty Notification with the default sound plays the alert. Reusing
				// notificationId replaces the last alert instead of stacking, and the else branch
				// cancels it.
				if (prefs.getBoolean("alarm", false)) {
					Notification mNotification = new Notification();
					mNotification.defaults |= Notification.DEFAULT_SOUND;
					notificationManager.notify(notificationId, mNotification);
				} else {
					// Cancel any existing notifications
					notificationManager.cancel(notificationId);
				}

				try {
					// Opened here for mode 2's direct read. The lookups in modes 0 and 1 open
					// their own handles on their threads.
					cellCache.open(); // Open the SQLite cache of Cell Site lookups
					switch (locationMode) {
					case 0:
						// Returns at once with an array that fills later. For radio type 3, which
						// updateCellInfo reads as CDMA, the base station's own position is written
						// into that array. Example: 151200 quarter seconds gives 151200 * 90 /
						// 1296000 = 10.5 degrees. A latitude of Integer.MAX_VALUE marks it unknown
						// and skips this.
						cellCoords = lookupCellCoords(cellId, lastCellLac);
						if (informMeCheck == 3 && BSLAT != Integer.MAX_VALUE) { // base station coordinates in quarter seconds
							cellCoords[0] = BSLAT * 90.0 / 1296000.0;
							cellCoords[1] = BSLONG * 180.0 / 2592000.0;
						}
						break;
					case 1: // OpenCellID
						cellCoords = lookupOpenCellId();
						if (informMeCheck == 3 && BSLAT != Integer.MAX_VALUE) {
							cellCoords[0] = BSLAT * 90.0 / 1296000.0;
							cellCoords[1] = BSLONG * 180.0 / 2592000.0;
						}
						break;
					case 2: // Local cache
						// getLocation puts -999 in the first slot for a cell that is not cached.
						// Only then does the network lookup run.
						cellCoords = cellCache.getLocation(mcc, mnc, lastCellLac, cellId);
						if (cellCoords[0] == -999.0) { // not cached; ask Google
							cellCoords = lookupCellCoords(cellId, lastCellLac);
						}
						break;
					default:
						break;
					}
					cellCache.close();
				} catch (Exception e) {
					logError("RFDrawLaunch Line 497, " + getResources().getString(R.string.rfconerror6) + e);
				}

				// Speak the CID if it changed
				try {
					String cellIdText = "" + cellId;
					String spokenDigits = "";
					// Digits are spoken one by one, so cell 4464 is read out as "4 4 6 4 ".
					if (speakToMe && previousCellId != cellId) {
						for (int i = 0; i < cellIdText.length(); i++) {
							spokenDigits = spokenDigits + cellIdText.charAt(i) + " ";
						}
						speaker.speak(getResources().getString(R.string.handofftocell) + spokenDigits, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Passing lastLocation itself refreshes the text, but the reference check in
				// describeLocation stores no new point.
				currentLocationText = describeLocation(lastLocation);
				updateCellInfo();
			}

			@Override
			public void onDataActivity(int direction) {
				super.onDataActivity(direction);
				// Kept only as a label. describeLocation reads getDataActivity directly instead.
				switch (direction) {
				case TelephonyManager.DATA_ACTIVITY_NONE:
					dataActivityLabel = getString(R.string.none);
					break;
				case TelephonyManager.DATA_ACTIVITY_IN:
					dataActivityLabel = getString(R.string.in);
					break;
				case TelephonyManager.DATA_ACTIVITY_OUT:
					dataActivityLabel = getString(R.string.out);
					break;
				case TelephonyManager.DATA_ACTIVITY_INOUT:
					dataActivityLabel = getString(R.string.inout);
					break;
				case TelephonyManager.DATA_ACTIVITY_DORMANT:
					dataActivityLabel = getString(R.string.dormant);
					break;
				default:
					dataActivityLabel = getString(R.string.unknown);
					break;
				}
			}

			@Override
			public void onDataConnectionStateChanged(int state, int networkType) {
				super.onDataConnectionStateChanged(state, networkType);
				// Both are kept as raw number strings, not names.
				dataConnState = "" + state;
				dataConnSubState = "" + networkType;
			}

			@Override
			public void onServiceStateChanged(ServiceState serviceState) {
				super.onServiceStateChanged(serviceState);
				// Any other state leaves the previous label in place.
				switch (serviceState.getState()) {
				case ServiceState.STATE_IN_SERVICE:
					serviceStateLabel = "IN_SERVICE";
					break;
				case ServiceState.STATE_OUT_OF_SERVICE:
					serviceStateLabel = "OUT_OF_SERVICE";
					break;
				case ServiceState.STATE_EMERGENCY_ONLY:
					serviceStateLabel = "EMERGENCY_ONLY";
					break;
				case ServiceState.STATE_POWER_OFF:
					serviceStateLabel = "POWER_OFF";
					break;
				default:
					break;
				}
			}

			@Override
			public void onSignalStrengthsChanged(SignalStrength s) {
				super.onSignalStrengthsChanged(s);
				// Each signal change refreshes the cell identity and the status text. Like the
				// cell callback, it stores no point because it passes lastLocation.
				signalStrength = s;
				updateCellInfo();
				currentLocationText = describeLocation(lastLocation);
			}
		};

		// The listen call may fail on some phones, so it must not crash
		try {
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE
					| PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CALL_STATE
					| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY
					| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFDrawLaunch Line 588, " + getResources().getString(R.string.rfconerror42) + e);
		}
	}

	/**
	 * Reads the serving cell's MCC, MNC, area code and cell ID, choosing the source by the radio
	 * type code from cellHelper.getRadioType: 0 for no signal, 3 for CDMA, 4 for LTE through
	 * getAllCellInfo, and 2 or any other code for GSM-style reads. A NullPointerException keeps
	 * whatever values were already read. Any other exception sets them all to -1, sets cellId to
	 * -4 and clears cellInfoValid.
	 */
	private void updateCellInfo() {
		cellInfoValid = true; // assume that valid info was detected
		// Slots 1 and 2 are filled only on the CDMA path.
		int[] retVal = new int[] {-1, 0, 0}; // radio type, base station latitude, and longitude
		int oldCellId = this.cellId; // cell ID for hand-off comparison
		TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		try {
			retVal[0] = cellHelper.getRadioType(tel);
			String networkOperator = tel.getNetworkOperator();
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
				networkOperator = tel.getNetworkOperator();
			}
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
				networkOperator = tel.getNetworkOperator();
			}

			switch (retVal[0]) {
			case 0: // no signal; set to defaults
				mcc = -1;
				mnc = -1;
				lastCellLac = -1;
				this.cellId = -2;
				break;
			case 2:
				try {
					GsmCellLocation gsm = (GsmCellLocation) tel.getCellLocation();
					lastCellLac = gsm.getLac();
					this.cellId = gsm.getCid() & 0xffff;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// networkOperator is MCC then MNC, so "23415" gives 234 and 15. A string shorter
				// than three characters makes substring(3, length) throw, which lands in the
				// general catch.
				mcc = Integer.parseInt(cellHelper.firstChars(networkOperator, 3));
				mnc = Integer.parseInt(networkOperator.substring(3, networkOperator.length()));
				break;
			case 3:
				try {
					CdmaCellLocation cdm = (CdmaCellLocation) tel.getCellLocation();
					// Here the whole operator string is parsed as the MCC. The CDMA system ID
					// serves as MNC and the network ID as area code.
					mcc = Integer.parseInt(networkOperator);
					mnc = cdm.getSystemId();
					lastCellLac = cdm.getNetworkId();
					this.cellId = cdm.getBaseStationId();
					retVal[1] = cdm.getBaseStationLatitude();
					retVal[2] = cdm.getBaseStationLongitude();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					CellIdentityLte cellIdentityLte = null;
					// Keeps the last registered cell's identity. If that cell is not LTE, the cast
					// throws ClassCastException, which the general catch turns into the -4 values.
					// With no registered cell, the null identity throws a NullPointerException,
					// caught just below.
					for (CellInfo info : tel.getAllCellInfo())
						if (info.isRegistered()) cellIdentityLte = ((CellInfoLte) info).getCellIdentity();
					mcc = cellIdentityLte.getMcc();
					mnc = cellIdentityLte.getMnc();
					lastCellLac = cellIdentityLte.getTac();
					// Only the low 16 bits of the LTE cell identity are kept, the same masking as
					// for GSM.
					this.cellId = cellIdentityLte.getCi() & 0xffff;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			default:
				try {
					GsmCellLocation gsm = (GsmCellLocation) tel.getCellLocation();
					lastCellLac = gsm.getLac();
					this.cellId = gsm.getCid() & 0xffff;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// extract the first three digits (MCC)
				mcc = Integer.parseInt(cellHelper.firstChars(networkOperator, 3));
				mnc = Integer.parseInt(networkOperator.substring(3, networkOperator.length()));
				break;
			}
			// pad these MNC values to three digits
			if (mcc == 310 && (mnc == 26 || mnc == 17)) {
				mnc = mnc * 10;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			logError("RFDrawLaunch Line 745, "
					+ getResources().getString(R.string.rfconerror67) + "; " + e);
		} catch (Exception e) {
			e.printStackTrace();
			mcc = -1;
			mnc = -1;
			lastCellLac = -1;
			this.cellId = -4; // set cell ID to Exception value
			cellInfoValid = false;
			logError("RFDrawLaunch Line 751, "
					+ getResources().getString(R.string.rfconerror5) + " " + e);
		}

		if (oldCellId != this.cellId) {
			previousCellId = oldCellId;
		}
	}

	/**
	 * Requests the needed permissions and starts location updates from the best provider.
	 */
	private void startLocationUpdates() {
		try {
			// requestPermissions only shows the prompt and returns. Until access is granted, the
			// location calls below can throw SecurityException into the catch.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
			}
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
			}
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
			}
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			}

			Criteria locCriteria = new Criteria();
			locCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			locCriteria.setAltitudeRequired(false);
			locCriteria.setBearingRequired(false);
			locCriteria.setSpeedRequired(true);
			locCriteria.setCostAllowed(true);
			Criteria networkProviderCriteria = new Criteria();
			networkProviderCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			networkProviderCriteria.setPowerRequirement(Criteria.POWER_LOW);
			// gpspower values 0, 1 and 2 map to low, medium and high power. Any other value leaves
			// the requirement unset.
			switch (prefs.getInt("gpspower", 0)) {
			case 0:
				locCriteria.setPowerRequirement(Criteria.POWER_LOW);
				break;
			case 1:
				locCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);
				break;
			case 2:
				locCriteria.setPowerRequirement(Criteria.POWER_HIGH);
				break;
			default:
				break;
			}

			// Defaults allow a new fix at most every 3000 ms, and only after 5 m of movement.
			int updateDistance = prefs.getInt("gpsupdatedistance", 5);
			int updateInterval = prefs.getInt("gpsrefresh", 3000);

			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			// Get best provider
			bestProvider = locationManager.getBestProvider(locCriteria, true);

			// Grab the last known location on startup if one exists
			lastLocation = locationManager.getLastKnownLocation(bestProvider);
			// Seeds the status text from the last known fix, which may be null.
			currentLocationText = describeLocation(lastLocation);

			// The listeners are built once and reused, so each resume registers the same objects
			// that unregisterAll removes.
			if (gpsListener == null || networkListener == null) {
				createLocationListeners();
			}
			// Start listening for location updates: the GPS listener on the best provider and the
			// network listener on the coarse one, the same two that unregisterAll removes.
			locationManager.requestLocationUpdates(bestProvider, updateInterval, updateDistance, gpsListener);
			locationManager.requestLocationUpdates(locationManager.getBestProvider(networkProviderCriteria, true),
					updateInterval, updateDistance, networkListener);

			gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "printStackTrace()~ " + e, Toast.LENGTH_SHORT).show();
			logError("RFDrawLaunch Line 878, printStackTrace()~ " + e);
			// Turn-off toggleWIFI
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("wifirecordingactive", false);
			editor.apply();
		}
	}

	// Listeners for the GPS and the network provider
	private void createLocationListeners() {
		gpsListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				lastFixTime = SystemClock.elapsedRealtime();
				// Example: a fix reporting 650 m stops GPS updates and is not used, while 12 m is
				// used. A fix without accuracy is always used.
				if (location.getAccuracy() > 500.0F && location.hasAccuracy()) {
					// The fix seems bad, so stop listening for fine location updates
					if (android.support.v4.content.ContextCompat.checkSelfPermission(RFDrawLaunch.this, Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						locationManager.removeUpdates(gpsListener);
					}
				} else {
					// Display the location only if timed inserts are switched off
					if (timedInsertSeconds == 0) {
						currentLocationText = describeLocation(location);
					} else {
						// With timed inserts on, the fix waits in lastLocation. locationTextTask
						// passes a copy of it on the next tick, and that copy is what gets
						// recorded.
						lastLocation = location;
					}
					registerPhoneListener();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				// Out of service and temporarily unavailable both clear the flag that
				// describeLocation uses to restart the listeners after 45 s.
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					locationAvailable = false;
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					locationAvailable = false;
					break;
				case LocationProvider.AVAILABLE:
					locationAvailable = true;
					break;
				default:
					break;
				}
			}
		};

		networkListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				lastFixTime = SystemClock.elapsedRealtime();
				// A network fix under 500 m stops network updates and is not itself used. Only
				// coarser fixes, or ones without accuracy, go on to be described or stored.
				if (location.getAccuracy() < 500.0F && location.hasAccuracy()) {
					// Fix accuracy is good (less than 500 meters), so stop listening for coarse location updates
					if (android.support.v4.content.ContextCompat.checkSelfPermission(RFDrawLaunch.this, Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						locationManager.removeUpdates(networkListener);
					}
				} else {
					// Display the location only if timed inserts are switched off
					if (timedInsertSeconds == 0) {
						currentLocationText = describeLocation(location);
					} else {
						lastLocation = location;
					}
					registerPhoneListener();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					locationAvailable = false;
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					locationAvailable = false;
					break;
				case LocationProvider.AVAILABLE:
					locationAvailable = true;
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The choice is saved as soon as an item is tapped, even if the dialog is then dismissed. OK
	 * only runs reloadSettings to rebuild the labels and title, and recordSignalSample reads the
	 * mode again on every tick.
	 */
	private void showChartModeDialog() {
		final CharSequence[] items = {getString(R.string.setsignalstrength),
				getString(R.string.setdatatraffic)};
		int setChartModeInt = prefs.getInt("setchartmode", 0);

		AlertDialog.Builder select_chartmode_dialog = new AlertDialog.Builder(this);
		select_chartmode_dialog.setTitle(getString(R.string.chartmode));
		select_chartmode_dialog.setIcon(R.drawable.chart_mode_32);
		select_chartmode_dialog.setSingleChoiceItems(items, setChartModeInt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("setchartmode", which);
				editor.apply();
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				reloadSettings();
			}
		});

		select_chartmode_dialog.create().show();
	}

	// Menu method
	private void showSnapshotDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.snapshotfile));

		Calendar calendar = Calendar.getInstance();
		// The default name is "map_" plus a yyMMddHHmmss timestamp and ".png". saveSnapshot keeps
		// only the first word run of whatever name is entered.
		String strDate = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(calendar.getTime());

		final String ResultSavePng = "map_" + strDate + ".png";
		final EditText input = new EditText(this);
		input.setText(ResultSavePng);
		dialog.setView(input);

		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				saveSnapshot(input.getText().toString());
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.show();
	}

	/**
	 * Called on the timer thread. runOnUiThread posts the task to the main thread, or runs it at
	 * once if already there.
	 */
	private void onLocationTextTick() {
		runOnUiThread(locationTextTask);
	}

	private void onPeriodicTick() {
		runOnUiThread(tickTask);
	}

	/**
	 * One chart tick. It reads the serving cell's dBm, stores it with the byte deltas and the
	 * strongest Wi-Fi level, rescales the traffic labels, ages the marker tables, trims the window
	 * to historySize samples and hands the data to chartView. registerReceivers must have created
	 * the history tables first.
	 */
	private void recordSignalSample() {
		// Tells chartView where the newest sample sits: historySize - 1 (239) while filling, then
		// the current sampleCount.
		int startIndex = historySize - 1;
		int getCDMAdBm = 0;
		int getLEVEL = 0;
		int getGSMdBm = 0;

		try {
			int wGSMdBm = 0;
			int netType = telephony.getNetworkType();
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
			}
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
			}
			signalCeiling = -55;
			signalFloor = -125;
			int asu = 0;
			// Only the registered cell sets its technology's reading. An unknown CellInfo
			// subclass throws, which leaves currentRf at its previous value.
			for (CellInfo info : telephony.getAllCellInfo()) {
				// The reading is the registered (serving) cell's, not a neighbour's.
				if (!info.isRegistered()) continue;
				if (info instanceof CellInfoGsm) {
					CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
					asu = (2 * gsm.getAsuLevel()) - 113; // approximate conversion
					getGSMdBm = gsm.getDbm();
				} else if (info instanceof CellInfoCdma) {
					CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
					asu = (2 * cdma.getAsuLevel()) - 113; // approximate conversion
					getCDMAdBm = cdma.getCdmaDbm();
				} else if (info instanceof CellInfoLte) {
					CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
					asu = (2 * lte.getAsuLevel()) - 113; // approximate conversion
					getLEVEL = lte.getDbm();
				} else if (info instanceof CellInfoWcdma) {
					CellSignalStrengthWcdma wCDMA = ((CellInfoWcdma) info).getCellSignalStrength();
					asu = (2 * wCDMA.getAsuLevel()) - 113; // approximate conversion
					wGSMdBm = wCDMA.getDbm();
				} else {
					throw new Exception(getString(R.string.rfconerror41));
				}
			}

			// Same mapping as in describeLocation, but without a reset to -200, so an unlisted
			// type keeps the previous reading.
			switch (netType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				currentRf = getGSMdBm;
				getString(R.string.unknown);
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				currentRf = getGSMdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				currentRf = getGSMdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				currentRf = wGSMdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				currentRf = getCDMAdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				currentRf = getCDMAdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				currentRf = getCDMAdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				currentRf = getCDMAdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				currentRf = wGSMdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				currentRf = wGSMdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				currentRf = wGSMdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				currentRf = getCDMAdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				currentRf = getCDMAdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				currentRf = getLEVEL;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				currentRf = getCDMAdBm;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				currentRf = wGSMdBm;
				break;
			default:
				break;
			}
			if (currentRf > 0) { // cap strength at 0 dBm
				currentRf = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFDrawLaunch Line 2286, updateWithNewLocation Error: " + e);
		}

		// Store new values; out-of-range readings are charted as 0
		int chartRf = currentRf > 0 || currentRf < -130 ? 0 : currentRf;
		// Example: -85 is stored as -85, and -135 is stored as 0.
		signalHistory.put(sampleCount, chartRf);

		// Save received and transmitted bytes
		String trafficStatString = (int) (TrafficStats.getMobileRxBytes() - lastMobileRxBytes) + ","
				+ (int) (TrafficStats.getMobileTxBytes() - lastMobileTxBytes) + ","
				+ (int) (TrafficStats.getTotalRxBytes() - lastTotalRxBytes) + ","
				+ (int) (TrafficStats.getTotalTxBytes() - lastTotalTxBytes);
		trafficHistory.put(sampleCount, trafficStatString);
		// The baselines move up every tick, so describeLocation's byte deltas cover only the time
		// since the last tick.
		lastMobileRxBytes = TrafficStats.getMobileRxBytes();
		lastMobileTxBytes = TrafficStats.getMobileTxBytes();
		lastTotalRxBytes = TrafficStats.getTotalRxBytes();
		lastTotalTxBytes = TrafficStats.getTotalTxBytes();

		int maxTrafficLevel = 500;
		// The scale starts at 500 and doubles until it holds each sample's total RX and TX delta
		// in the window, so a single burst of 3000 bytes raises it to 4000. The label switch below
		// depends on the result always being 500 times a power of two.
		for (int i = historyOffset; i < sampleCount; i++) {
			String[] theTraffic = trafficHistory.get(i).split(",");
			int tmpVal2 = Integer.parseInt(theTraffic[2]);
			int tmpVal3 = Integer.parseInt(theTraffic[3]);
			while ((tmpVal2 > maxTrafficLevel || tmpVal3 > maxTrafficLevel) && maxTrafficLevel < 64000) maxTrafficLevel *= 2;
		}
		if (maxTrafficLevel > 64000) maxTrafficLevel = 64000; // Cap at 64k

		// Read on each tick, so a change from the chart mode dialog shows on the next sample. The
		// same holds for chartbackcolor below.
		int taskHandlerChartMode = prefs.getInt("setchartmode", 0);
		if (taskHandlerChartMode == 1) {
			if (prefs.getInt("screenorientation", 0) == 0) { // 0 = portrait
				// Portrait uses nine labels and landscape five, symmetric about 0 at the measured
				// scale. For 4000, portrait runs 4K, 3K, 2K, 1K, 0 and back up to 4K.
				switch (maxTrafficLevel) {
				case 500: chartLabels = new String[9];
				chartLabels[0] = ".5K";
				chartLabels[1] = ".37K";
				chartLabels[2] = ".25K";
				chartLabels[3] = ".12K";
				chartLabels[4] = "0";
				chartLabels[5] = ".12K";
				chartLabels[6] = ".25K";
				chartLabels[7] = ".37K";
				chartLabels[8] = ".5K";
				break;
				case 1000: chartLabels = new String[9];
				chartLabels[0] = "1K";
				chartLabels[1] = ".75K";
				chartLabels[2] = ".5K";
				chartLabels[3] = ".25K";
				chartLabels[4] = "0";
				chartLabels[5] = ".25K";
				chartLabels[6] = ".5K";
				chartLabels[7] = ".75K";
				chartLabels[8] = "1K";
				break;
				case 2000: chartLabels = new String[9];
				chartLabels[0] = "2K";
				chartLabels[1] = "1.5K";
				chartLabels[2] = "1K";
				chartLabels[3] = ".5K";
				chartLabels[4] = "0";
				chartLabels[5] = ".5K";
				chartLabels[6] = "1K";
				chartLabels[7] = "1.5K";
				chartLabels[8] = "2K";
				break;
				case 4000: chartLabels = new String[9];
				chartLabels[0] = "4K";
				chartLabels[1] = "3K";
				chartLabels[2] = "2K";
				chartLabels[3] = "1K";
				chartLabels[4] = "0";
				chartLabels[5] = "1K";
				chartLabels[6] = "2K";
				chartLabels[7] = "3K";
				chartLabels[8] = "4K";
				break;
				case 8000: chartLabels = new String[9];
				chartLabels[0] = "8K";
				chartLabels[1] = "6K";
				chartLabels[2] = "4K";
				chartLabels[3] = "2K";
				chartLabels[4] = "0";
				chartLabels[5] = "2K";
				chartLabels[6] = "4K";
				chartLabels[7] = "6K";
				chartLabels[8] = "8K";
				break;
				case 16000: chartLabels = new String[9];
				chartLabels[0] = "16K";
				chartLabels[1] = "12K";
				chartLabels[2] = "8K";
				chartLabels[3] = "4K";
				chartLabels[4] = "0";
				chartLabels[5] = "4K";
				chartLabels[6] = "8K";
				chartLabels[7] = "12K";
				chartLabels[8] = "16K";
				break;
				case 32000: chartLabels = new String[9];
				chartLabels[0] = "32K";
				chartLabels[1] = "24K";
				chartLabels[2] = "16K";
				chartLabels[3] = "8K";
				chartLabels[4] = "0";
				chartLabels[5] = "8K";
				chartLabels[6] = "16K";
				chartLabels[7] = "24K";
				chartLabels[8] = "32K";
				break;
				case 64000: chartLabels = new String[9];
				chartLabels[0] = "64K";
				chartLabels[1] = "48K";
				chartLabels[2] = "32K";
				chartLabels[3] = "16K";
				chartLabels[4] = "0";
				chartLabels[5] = "16K";
				chartLabels[6] = "32K";
				chartLabels[7] = "48K";
				chartLabels[8] = "64K";
				break;
				default:
					break;
				}
			} else {
				switch (maxTrafficLevel) {
				case 500: chartLabels = new String[5];
				chartLabels[0] = ".5K";
				chartLabels[1] = ".25K";
				chartLabels[2] = "0";
				chartLabels[3] = ".25K";
				chartLabels[4] = ".5K";
				break;
				case 1000: chartLabels = new String[5];
				chartLabels[0] = "1K";
				chartLabels[1] = ".5K";
				chartLabels[2] = "0";
				chartLabels[3] = ".5K";
				chartLabels[4] = "1K";
				break;
				case 2000: chartLabels = new String[5];
				chartLabels[0] = "2K";
				chartLabels[1] = "1K";
				chartLabels[2] = "0";
				chartLabels[3] = "1K";
				chartLabels[4] = "2K";
				break;
				case 4000: chartLabels = new String[5];
				chartLabels[0] = "4K";
				chartLabels[1] = "2K";
				chartLabels[2] = "0";
				chartLabels[3] = "2K";
				chartLabels[4] = "4K";
				break;
				case 8000: chartLabels = new String[5];
				chartLabels[0] = "8K";
				chartLabels[1] = "4K";
				chartLabels[2] = "0";
				chartLabels[3] = "4K";
				chartLabels[4] = "8K";
				break;
				case 16000: chartLabels = new String[5];
				chartLabels[0] = "16K";
				chartLabels[1] = "8K";
				chartLabels[2] = "0";
				chartLabels[3] = "8K";
				chartLabels[4] = "16K";
				break;
				case 32000: chartLabels = new String[5];
				chartLabels[0] = "32K";
				chartLabels[1] = "16K";
				chartLabels[2] = "0";
				chartLabels[3] = "16K";
				chartLabels[4] = "32K";
				break;
				case 64000: chartLabels = new String[5];
				chartLabels[0] = "64K";
				chartLabels[1] = "32K";
				chartLabels[2] = "0";
				chartLabels[3] = "32K";
				chartLabels[4] = "64K";
				break;
				default:
					break;
				}
			}
		} // end-if for whether chart mode 1 is active

		String networkTypeString = currentNetworkType();
		// Send network type changes to AgeTable
		if (!lastNetworkType.equals(networkTypeString)) {
			lastNetworkType = networkTypeString;
			networkAgeTable.put(lastNetworkType + "," + sampleCount, -1);
		}
		// Increase age count for wifi networks
		String ageTag = "";
		for (String ageKey : wifiAgeTable.keySet()) {
			int ageCount = wifiAgeTable.get(ageKey) + 1;
			wifiAgeTable.put(ageKey, ageCount);
			if (ageCount > historySize + 50) {
				ageTag = ageKey;
			}
		}
		if (wifiAgeTable.containsKey(ageTag)) {
			wifiAgeTable.remove(ageTag);
		}

		// Find the strongest Wi-Fi network
		int strongestWifiSignal = -200;
		String strongestWifiKey = "";
		for (String ssidKey : wifiScans.keySet()) {
			String scanResult = wifiScans.get(ssidKey);
			if (!cellHelper.isBlank(scanResult)) {
				String[] wifiScansTemp = scanResult.split(",");
				if (Integer.parseInt(wifiScansTemp[0]) > strongestWifiSignal) {
					strongestWifiSignal = Integer.parseInt(wifiScansTemp[0]);
					strongestWifiKey = ssidKey;
				}
			}
		}
		cellStrengthHistory.put(sampleCount, strongestWifiSignal);

		// A new strongest SSID gets a marker at -1, aged to 0 below in this same tick. With no
		// Wi-Fi results the key stays "", which matches the initial value and adds no marker.
		if (!strongestSsid.equals(strongestWifiKey)) {
			strongestSsid = strongestWifiKey;
			ssidAgeTable.put(strongestSsid, -1);
		}

		// From the 241st sample on, the oldest key is removed and historyOffset advances. Each
		// table then keeps 240 keys, historyOffset to sampleCount.
		if (sampleCount > historySize - 1) { // time to cycle-out the first hash table entry
			signalHistory.remove(Integer.valueOf(historyOffset));
			cellStrengthHistory.remove(Integer.valueOf(historyOffset));
			trafficHistory.remove(Integer.valueOf(historyOffset));
			historyOffset++;
		}

		// Increase age count for network changes
		for (String ak : networkAgeTable.keySet()) {
			int cv = networkAgeTable.get(ak) + 1;
			networkAgeTable.put(ak, cv);
			if (cv > historySize + 50) {
				ageTag = ak;
			}
		}
		if (networkAgeTable.containsKey(ageTag)) {
			networkAgeTable.remove(ageTag);
		}

		// Increase age count for SSID changes
		for (String ak : ssidAgeTable.keySet()) {
			int cv = ssidAgeTable.get(ak) + 1;
			ssidAgeTable.put(ak, cv);
			if (cv > historySize + 50) {
				ageTag = ak;
			}
		}
		if (ssidAgeTable.containsKey(ageTag)) {
			ssidAgeTable.remove(ageTag);
		}
		if (sampleCount > historySize - 1) {
			startIndex = sampleCount;
		}
		// Once trimming has started, the raw tables go to the chart; before that, the
		// right-aligned View copies are used.
		if (historyOffset > 0) { // Starting to cycle-off older history
			chartView.setData(signalHistory, timeLabels, chartLabels, taskHandlerChartMode,
					startIndex, wifiAgeTable, networkAgeTable, cellStrengthHistory, ssidAgeTable,
					prefs.getInt("chartbackcolor", 0), trafficHistory, maxTrafficLevel);
		} else {
			// right-align the samples collected so far
			for (int i = 0; i < sampleCount; i++) {
				// Example: with sampleCount 3, slots 239, 238 and 237 receive samples 3, 2 and 1.
				// Earlier slots keep the 0, -200 or "0,0,0,0" filled in by registerReceivers.
				signalHistoryView.put(historySize - 1 - i, signalHistory.get(sampleCount - i));
				cellStrengthView.put(historySize - 1 - i, cellStrengthHistory.get(sampleCount - i));
				trafficHistoryView.put(historySize - 1 - i, trafficHistory.get(sampleCount - i));
			}
			chartView.setData(signalHistoryView, timeLabels, chartLabels, taskHandlerChartMode,
					startIndex, wifiAgeTable, networkAgeTable, cellStrengthView, ssidAgeTable,
					prefs.getInt("chartbackcolor", 0), trafficHistoryView, maxTrafficLevel);
		}

		// Mode 0 shows cell ID, RF dBm, strongest Wi-Fi dBm and network type. Mode 1 shows only
		// the RX and TX titles.
		switch (taskHandlerChartMode) {
		case 0:
			chartView.setLabels(getString(R.string.cellid) + ": " + cellId,
					getString(R.string.RFlabel) + currentRf + " " + getString(R.string.units1lbl),
					getString(R.string.WIFIlabel) + strongestWifiSignal + " " + getString(R.string.units1lbl),
					getString(R.string.rfnetworktype) + ": " + currentNetworkType());
			break;
		case 1:
			chartView.setLabels(getString(R.string.totalrxbytes), getString(R.string.totaltxbytes), "", "");
			break;
		default:
			break;
		}
		// postInvalidate schedules a redraw. sampleCount is bumped last, because every table write
		// above uses the current value as its key.
		chartView.postInvalidate();
		sampleCount++;
	}

	// Returns the name of the current network type
	private String currentNetworkType() {
		String currentNetworkStr = "--";
		switch (telephony.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			currentNetworkStr = getString(R.string.unknown);
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			currentNetworkStr = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			currentNetworkStr = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			currentNetworkStr = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			currentNetworkStr = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			currentNetworkStr = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			currentNetworkStr = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			currentNetworkStr = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			currentNetworkStr = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			currentNetworkStr = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			currentNetworkStr = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			currentNetworkStr = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			currentNetworkStr = "EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			currentNetworkStr = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			currentNetworkStr = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			currentNetworkStr = "HSPA+";
			break;
		default:
			break;
		}
		return currentNetworkStr;
	}

	/**
	 * This returns {0, 0} on any failure, in the same way as the Google lookup, and also looks
	 * up on a new thread.
	 */
	private double[] lookupOpenCellId() {
		// Method submits a query to the opencellid.org API
		final String OPENCELLIDDBSTRING = prefs.getString("cellsiteserver", "http://www.opencellid.org")
				+ "/cell/get?key=YOUR_OPENCELLID_API_KEY"
				+ "&mcc=" + mcc + "&mnc=" + mnc + "&cellid=" + cellId
				+ "&lac=" + lastCellLac + "&fmt=txt";
		// Two slots, latitude then longitude. Both stay 0.0 if the request or parsing throws.
		final double[] myResult = new double[2];
		new Thread() {
			@Override
			public void run() {
				// The thread opens its own handle on the cache, as the caller closes its handle
				// right after this call
				SiteDbAdapter cache = new SiteDbAdapter(RFDrawLaunch.this).open();
				try {
					// Check if the database contains the requested lookup operation
					double[] cached = cache.getLocation(mcc, mnc, lastCellLac, cellId);
					if (cached[0] == -999.0) { // not in the database, so ask OpenCellID
						URLConnection url = new URL(OPENCELLIDDBSTRING).openConnection();
						// Only the first line of the reply is read. Its first two comma-separated
						// fields are latitude and longitude in degrees, so "45.5,-73.6,..." gives
						// 45.5 and -73.6.
						String[] values = new DataInputStream(url.getInputStream()).readLine().split(",");
						myResult[0] = Double.parseDouble(values[0]);
						myResult[1] = Double.parseDouble(values[1]);
						// Cached as truncated microdegrees, so 45.5 becomes 45500000.
						int myResult0Int = (int) (myResult[0] * 1E06);
						int myResult1Int = (int) (myResult[1] * 1E06);
						cache.insertSite("" + mcc, "" + mnc, "" + lastCellLac, "" + cellId, "" + myResult0Int, "" + myResult1Int);
					} else { // Database contains the requested lookup operation
						myResult[0] = cached[0];
						myResult[1] = cached[1];
					}
				} catch (Exception e) {
					e.printStackTrace();
					logError("RFDrawLaunch Line 2664, openCellID Error: " + e);
				}
				cache.close();
			}
		}.start();
		return myResult;
	}

	/**
	 * Shows the newest stored RF point and lets the user attach a note to it by row ID. With no
	 * stored points the record number stays blank, parseInt throws, and the catch reports it.
	 */
	private void showNotesDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.custom_edittext);
		dialog.setTitle(R.string.buttonnotes);
		dialog.setCancelable(true); // Allows user to hit the back key

		TextView textTimestamp = (TextView) dialog.findViewById(R.id.texttimestamp);
		TextView textCgi = (TextView) dialog.findViewById(R.id.textcgi);
		TextView textRssi = (TextView) dialog.findViewById(R.id.textrssi);
		final TextView textRecordnumber = (TextView) dialog.findViewById(R.id.textrecordnumber);
		final EditText txtRecordnotes = (EditText) dialog.findViewById(R.id.txtrecordnotes);

		// Get the latest entry and populate time stamp and CGI (Cell-Global Identity) label
		try {
			database.open();
			// Column positions are fixed: 0 is the row ID, 3 the RSSI, 4 the timestamp, and 5 to 8
			// the MCC, MNC, area code and cell ID.
			Cursor cursor = database.getRecentPoints(1);
			if (cursor.moveToFirst()) {
				long dpId = cursor.getLong(0);
				int theRssi = cursor.getInt(3);
				String theTimeStamp = cursor.getString(4);
				int cgiMcc = cursor.getInt(5);
				int cgiMnc = cursor.getInt(6);
				int cgiLac = cursor.getInt(7);
				long cgiCellId = cursor.getInt(8);

				textTimestamp.setText(theTimeStamp);
				// The CGI reads MCC-MNC-LAC-cell, for example 310-260-1234-4464.
				textCgi.setText(cgiMcc + "-" + cgiMnc + "-" + cgiLac + "-" + cgiCellId);
				textRssi.setText(theRssi + "dBm");
				textRecordnumber.setText("" + dpId);
			}
			cursor.close();
			database.close();
		} catch (SQLException e) {
			e.printStackTrace();
			logError("RFDrawLaunch Line 2854, pinNoteToData Error: " + e);
		}

		Button btnInsert = (Button) dialog.findViewById(R.id.btnInsert);
		btnInsert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String tmpNotesStr = txtRecordnotes.getText().toString();
					int tmpNotesInt = Integer.parseInt((String) textRecordnumber.getText());
					GpsPointDatabase notesDatabase = new GpsPointDatabase(context);
					notesDatabase.open();

					// Quote the notes for the database
					tmpNotesStr = "\"" + tmpNotesStr.replaceAll("\"", "'") + "\"";
					// Example: the note say "hi" is saved as "say 'hi'". Inner double quotes turn
					// into single ones, and the whole note is wrapped in double quotes.
					boolean updateSuccessful = notesDatabase.updateNotes(tmpNotesInt, tmpNotesStr);
					notesDatabase.close();
					if (updateSuccessful) {
						Toast.makeText(context, getString(R.string.successful), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, getString(R.string.nojoy), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (showErrors) {
						Toast.makeText(RFDrawLaunch.this, "Error: " + e, Toast.LENGTH_SHORT).show();
					}
					logError("RFDrawLaunch Line 2880, btnInsert Error: " + e);
				}
				// The dialog closes after either outcome, including a caught failure.
				dialog.cancel();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				Toast.makeText(context, getString(R.string.cancelpressed), Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
	}

	/**
	 * Indexes 0, 1 and 2 are XML, CSV and KML, with CSV as the default. The choice is saved on
	 * tap, and OK opens the file name dialog, which reads it back.
	 */
	public void showExportFormatDialog() {
		final CharSequence[] exportTypes = {"XML", "CSV", "KML"};
		int exportFileType = prefs.getInt("exportFileType", 1); // default is CSV
		AlertDialog.Builder select_export_type_dialog = new AlertDialog.Builder(this);
		select_export_type_dialog.setTitle(getString(R.string.exportformat));
		select_export_type_dialog.setSingleChoiceItems(exportTypes, exportFileType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("exportFileType", which);
				editor.apply();
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showSaveFileDialog();
			}
		});
		select_export_type_dialog.create().show();
	}

	/**
	 * exportFileType indexes XML, CSV and KML. The export runs on a worker thread, and the
	 * progress dialog is dismissed from that thread whether or not the export throws.
	 */
	public void startExport(final int exportFileType, final String theFilename) {
		String[] exportTypes2 = {"XML", "CSV", "KML"};

		progressDialog = ProgressDialog.show(context, getString(R.string.onemonent), getString(R.string.exportrecorded)
				+ exportTypes2[exportFileType] + getString(R.string.file), true);
		new Thread() {
			@Override
			public void run() {
				try {
					database.exportPoints(exportFileType, theFilename, prefs.getBoolean("showcoverage", false));
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * Reads "logerrors" again on each call, so the setting applies at once. When it is on, each
	 * message is appended as one timestamped line to rfsignaldata/logRFDraw.file on external
	 * storage; any write failure is only printed.
	 */
	public void logError(String myError) {
		SharedPreferences sP = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);

		boolean errorLogCheck;
		try {
			errorLogCheck = sP.getBoolean("logerrors", false);
		} catch (Exception e) {
			e.printStackTrace();
			errorLogCheck = false;
		}
		if (errorLogCheck) {
			String logLine = cellHelper.currentTimestamp() + "; " + myError;
			try {
				File errorMsg = new File(Environment.getExternalStorageDirectory() + "/rfsignaldata/logRFDraw.file");
				if (!errorMsg.exists()) {
					errorMsg.createNewFile();
				}
				BufferedWriter txt1 = new BufferedWriter(new FileWriter(errorMsg, true)); // true = append flag
				txt1.append(logLine);
				txt1.newLine();
				txt1.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the PNG through a chooser with a file Uri. SnapshotHandler calls this after a
	 * successful save.
	 */
	public void shareSnapshot(String snapSubject, String snapMessage, String fileToSend) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.fromFile(new File(fileToSend));
		sendIntent.setType("image/png");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, snapSubject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, snapMessage);
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
	}

	/**
	 * The default name is "rf_" plus a yyMMddHHmmss timestamp, with the format name as extension,
	 * such as ".CSV". OK reads the format again and passes the typed name to startExport; a stored
	 * value outside 0 to 2 does nothing.
	 */
	public void showSaveFileDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.filename));
		dialog.setMessage(getString(R.string.rssidata));

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
		final CharSequence[] exportTypes = {"XML", "CSV", "KML"};
		// Retrieve the stored preference
		int exportFileType = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE).getInt("exportFileType", 1);
		final String saveFileResultName = "rf_" + dateFormatter.format(calendar.getTime()) + "." + exportTypes[exportFileType];
		final EditText input = new EditText(this);
		input.setText(saveFileResultName);
		dialog.setView(input);

		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String inputText = input.getText().toString();
				switch (getSharedPreferences("RFSharedPreferences", MODE_PRIVATE).getInt("exportFileType", 1)) {
				case 0: // XML
					startExport(0, inputText);
					break;
				case 1: // CSV
					startExport(1, inputText);
					break;
				case 2: // KML
					startExport(2, inputText);
					break;
				default:
					break;
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.show();
	}

	/**
	 * On a worker thread, draws chartView's background (or white if it has none) and the view
	 * itself into an ARGB_8888 bitmap, then writes it as PNG under rfsignaldata. It then messages
	 * SnapshotHandler: 0 to share the file, or 1 after an empty name or any exception.
	 */
	public void saveSnapshot(final String rssiFilename) {
		progressDialog = ProgressDialog.show(context, getString(R.string.onemonent),
				getString(R.string.savingbmpfile) + rssiFilename, true);
		new Thread() {
			@Override
			public void run() {
				try {
					chartView.setDrawingCacheEnabled(true);

					// Create a bitmap image and draw the current View
					Bitmap resultBitmap = Bitmap.createBitmap(chartView.getWidth(), chartView.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(resultBitmap);

					// Capture the background drawable resource of the chartview
					Drawable background = chartView.getBackground();
					if (background != null) background.draw(canvas);
					else canvas.drawColor(Color.WHITE);

					// Capture the current view
					chartView.draw(canvas);
					chartView.setDrawingCacheEnabled(false);

					// Group 1 is the first run of letters, digits or underscores. So "site_a.jpg"
					// is saved as site_a.png, and "my chart" as my.png.
					Pattern pattern1 = Pattern.compile("(\\w+)(\\.?\\w*)");
					if (!rssiFilename.equals("")) {
						String resultFilePath = Environment.getExternalStorageDirectory()
								+ "/rfsignaldata/" + rssiFilename;
						Matcher matcher1 = pattern1.matcher(rssiFilename);
						if (matcher1.find()) {
							resultFilePath = Environment.getExternalStorageDirectory()
									+ "/rfsignaldata/" + matcher1.group(1);
						}
						// SnapshotHandler reads snapshotPath when message 0 arrives.
						snapshotPath = resultFilePath + ".png";
						File resultFile = new File(snapshotPath);
						FileOutputStream resultWriter = new FileOutputStream(resultFile);
						resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, resultWriter);
						resultWriter.close();
						handler.sendEmptyMessage(0);
					} else {
						// An empty name writes nothing and only dismisses the progress dialog.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Runs from onResume before the location and phone listeners start. It builds the history
	 * tables once, registers the Wi-Fi receiver if scanning is enabled, creates the speaker when
	 * speech is on, registers the battery receiver, and makes sure both timers run.
	 */
	public void registerReceivers() {
		try {
			// Create the data arrays for charting RF and WIFI signal strength
			if (signalHistory == null) {
				signalHistory = new Hashtable<Integer, Integer>();
				signalHistory.clear();
				signalHistoryView = new Hashtable<Integer, Integer>();
				signalHistoryView.clear();
				cellStrengthView = new Hashtable<Integer, Integer>();
				cellStrengthView.clear();
				trafficHistory = new Hashtable<Integer, String>();
				trafficHistory.clear();
				trafficHistoryView = new Hashtable<Integer, String>();
				trafficHistoryView.clear();
				for (int i = 0; i < historySize; i++) {
					signalHistory.put(i, 0);
					signalHistoryView.put(i, 0);
					cellStrengthHistory.put(i, -200);
					cellStrengthView.put(i, -200);
					trafficHistory.put(i, "0,0,0,0");
					trafficHistoryView.put(i, "0,0,0,0");
				}
			}

			// If WIFI scanning is selected, then register the receiver
			if (prefs.getBoolean("wifinetworkscan", false)) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
				registerReceiver(wifiScanReceiver, filter);
			}

			// unregisterAll shuts the speaker down, so a new one is made on each resume while
			// speech is on.
			if (speakToMe) { // create the speaker object
				speaker = new SpeechAnnouncer(getApplicationContext(), prefs.getInt("selectedlanguage", 0));
			}

			// Battery receiver triggered when charging or discharging
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			if ((recordToggle.isChecked() || wifiToggle.isChecked()) && recordTimer == null) {
				setRecordTimer(true);
			}
			// The chart timer is started whenever it is not running, whether or not a recording
			// toggle is on.
			if (recordTimer == null) {
				setRecordTimer(true);
			}
			// The timed inserts that unregisterAll stops
			if (timedInsertTimer == null) {
				setTimedInsert(true);
			}
		} catch (Exception e) {
			logError("RFDrawLaunch Line 2041, " + getString(R.string.rfconerror3) + e);
		}
	}

	/**
	 * The item IDs here are the cases handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem preferencesItem = menu.add(0, 1, 0, R.string.pref);
		MenuItem showMapItem = menu.add(0, 13, 0, R.string.bigp);
		MenuItem gaugeViewItem = menu.add(0, 15, 0, R.string.gaugeview);
		MenuItem rfCalcItem = menu.add(0, 12, 0, R.string.tab4);
		MenuItem rfTakeSnapshotItem = menu.add(0, 3, 0, R.string.snapshot);
		MenuItem rfChartModeItem = menu.add(0, 4, 0, R.string.chartmode);
		MenuItem rfSetChartBackColor = menu.add(0, 9, 0, R.string.chartbackdialog);
		MenuItem rfSetRotation = menu.add(0, 10, 0, R.string.orientation);
		MenuItem saveItem = menu.add(0, 2, 0, R.string.savedata);
		MenuItem aboutItem = menu.add(0, 11, 0, R.string.inst);

		preferencesItem.setIcon(R.drawable.gnome_preferences_system_32);
		saveItem.setIcon(R.drawable.save_32);
		rfTakeSnapshotItem.setIcon(R.drawable.camera_android_r2_32);
		showMapItem.setIcon(R.drawable.maps_android_32);
		rfChartModeItem.setIcon(R.drawable.chart_mode_32);
		gaugeViewItem.setIcon(R.drawable.speed_32);

		preferencesItem.setShortcut('1', 'p');
		saveItem.setShortcut('2', 's');
		rfTakeSnapshotItem.setShortcut('3', 'm');
		showMapItem.setShortcut('4', 't');
		rfChartModeItem.setShortcut('5', 'b');
		gaugeViewItem.setShortcut('0', 'g');
		rfSetChartBackColor.setShortcut('6', 'p');
		rfCalcItem.setShortcut('7', 'c');
		rfSetRotation.setShortcut('8', 'o');
		aboutItem.setShortcut('9', 'h'); // help

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back stops every listener and timer and finishes the activity. onPause then sees isFinishing
	 * and may start RFService.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stop sensors and location tracking if the user presses home or back key
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			unregisterAll();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 1: {
			Intent setPreferencesListIntent = new Intent(this, RFPreferences.class);
			setPreferencesListIntent.putExtra("technology", currentNetworkType());
			startActivityForResult(setPreferencesListIntent, 1);
			break;
		}
		case 2: // Export collected data points
			// Without mounted external storage the export is refused with a toast, and the item is
			// reported as not handled.
			if (isSdCardMounted()) {
				showExportFormatDialog();
				break;
			}
			Toast.makeText(this, getString(R.string.rfconerror12), Toast.LENGTH_LONG).show();
			handled = false;
			break;
		case 3: // Mini-snapshot
			// Stops the chart timer before the file name dialog. It starts again through the
			// toggles, onStart or the next resume.
			setRecordTimer(false);
			showSnapshotDialog();
			break;
		case 4: // User selects signal strength or traffic chart mode
			showChartModeDialog();
			break;
		case 6:
			break;
		case 9: // chart background color
			showBackgroundDialog();
			break;
		case 10: // screen orientation
			showOrientationDialog();
			break;
		case 11: { // Launch the instructions
			Intent instructionsIntent = new Intent(this, AboutView.class);
			instructionsIntent.putExtra("view", 0);
			startActivity(instructionsIntent);
			break;
		}
		case 12: // Calculator
			startActivity(new Intent(this, Calc.class));
			break;
		case 13: {
			Intent addNoteIntent = new Intent(this, RFBigChart.class);
			addNoteIntent.putExtra("phonetype", true);
			addNoteIntent.putExtra("pixswitch", 0);
			startActivity(addNoteIntent);
			break;
		}
		case 15: // User selects gauge view
			startActivity(new Intent(this, RFGaugeLaunch.class));
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		try {
			unregisterAll();
			// Only a finishing activity hands recording to RFService. The battery receiver clears
			// the toggle first, so that case starts nothing, and onCreate stops the service on the
			// next launch.
			if (isFinishing() && (recordToggle.isChecked() || wifiToggle.isChecked())) {
				startService(new Intent(this, RFService.class));
			}
			// If a progress dialog is active, then dismiss it
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFDrawLaunch Line 2925, onPause Error: " + e);
		}
		super.onPause();
	}

	/**
	 * registerReceivers runs first, so the speaker exists before startLocationUpdates calls
	 * describeLocation, which may speak.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		recordToggle.setChecked(prefs.getBoolean("recordingactive", false));
		wifiToggle.setChecked(prefs.getBoolean("wifirecordingactive", false));
		notesButton.setEnabled(recordToggle.isChecked()); // update button clickable status

		speakToMe = prefs.getBoolean("speaktome", false);
		showErrors = prefs.getBoolean("errormsg", false);
		timedInsertSeconds = prefs.getInt("timedinsert", 2500);
		minBatteryLevel = prefs.getInt("minBatteryLevel", 20);
		locationMode = prefs.getInt("locationservice", 0);
		allowBluetooth = prefs.getBoolean("allowbluetooth", false);

		SharedPreferences.Editor editor = prefs.edit();
		// lastopentab 1 records this screen as the last one opened.
		editor.putInt("lastopentab", 1);
		editor.apply();
		registerReceivers();
		startLocationUpdates();
		registerPhoneListener();
		reloadSettings();
	}

	/**
	 * Starts the chart timer when the activity becomes visible, so registerReceivers later finds
	 * it running.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (recordTimer == null) setRecordTimer(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Each of the first three steps has its own try, so a receiver that was never registered does
	 * not stop the rest. The location, speaker and timer steps share one try.
	 */
	public void unregisterAll() {
		// Stop the battery level receiver
		try {
			if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Stop the WIFI receiver
			if (prefs.getBoolean("wifinetworkscan", false)) {
				unregisterReceiver(wifiScanReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Deregister the cellular listener
		try {
			if (phoneListener != null) {
				telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFDrawLaunch Line 2068, Error deregistering listener object in RFDrawLaunch class." + e);
		}

		// Stop the location listeners
		try {
			if (locationManager != null) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(RFDrawLaunch.this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					locationManager.removeUpdates(gpsListener);
				}
				if (android.support.v4.content.ContextCompat.checkSelfPermission(RFDrawLaunch.this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					locationManager.removeUpdates(networkListener);
				}
			}
			// Stop the speaker if it is active
			if (speaker != null) {
				speaker.shutdown();
			}

			// Stop the timed insert timer
			if (timedInsertTimer != null) {
				setTimedInsert(false);
			}
			// Stop the chart timer; registerReceivers starts it again on resume
			if (recordTimer != null) {
				setRecordTimer(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFDrawLaunch Line 2089, Error: " + e);
		}
	}

	/**
	 * Saves 0 for portrait or 1 for landscape on tap. OK rebuilds the labels through
	 * reloadSettings, while setRequestedOrientation runs only in onCreate.
	 */
	public void showOrientationDialog() {
		final CharSequence[] items = {getString(R.string.portrait), getString(R.string.landscape)};
		int setOrientation = prefs.getInt("screenorientation", 0);
		AlertDialog.Builder orientation_select_dialog = new AlertDialog.Builder(this);
		orientation_select_dialog.setTitle(getString(R.string.screenorient));
		orientation_select_dialog.setIcon(R.drawable.ic_menu_always_landscape_portrait);
		orientation_select_dialog.setSingleChoiceItems(items, setOrientation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = prefs.edit();
				switch (which) {
				case 0:
					editor.putInt("screenorientation", 0); // portrait
					break;
				case 1:
					editor.putInt("screenorientation", 1); // landscape
					break;
				default:
					break;
				}
				editor.apply();
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				reloadSettings();
			}
		});

		orientation_select_dialog.create().show();
	}

	/**
	 * Saves 0 for dark or 1 for light on tap. recordSignalSample passes the stored value to
	 * chartView on every tick.
	 */
	public void showBackgroundDialog() {
		final CharSequence[] items = {getString(R.string.darkbackground), getString(R.string.lightbackground)};
		int setBackColorInt = prefs.getInt("chartbackcolor", 0);
		AlertDialog.Builder select_back_color_dialog = new AlertDialog.Builder(this);
		select_back_color_dialog.setTitle(getString(R.string.chartbackdialog));
		select_back_color_dialog.setIcon(R.drawable.color_adjustment_32);
		select_back_color_dialog.setSingleChoiceItems(items, setBackColorInt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = prefs.edit();
				switch (which) {
				case 0:
					editor.putInt("chartbackcolor", 0); // dark
					break;
				case 1:
					editor.putInt("chartbackcolor", 1); // light
					break;
				default:
					break;
				}
				editor.apply();
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				reloadSettings();
			}
		});
		select_back_color_dialog.create().show();
	}

	/**
	 * Reads the settings again and restores the toggles, the title and the starting label set for
	 * the stored chart mode and orientation. In traffic mode the next tick replaces the 4K labels
	 * with ones for the measured scale.
	 */
	public void reloadSettings() {
		speakToMe = prefs.getBoolean("speaktome", false);
		showErrors = prefs.getBoolean("errormsg", false);
		timedInsertSeconds = prefs.getInt("timedinsert", 2500);
		minBatteryLevel = prefs.getInt("minBatteryLevel", 20);
		locationMode = prefs.getInt("locationservice", 0);

		recordToggle.setChecked(prefs.getBoolean("recordingactive", false));
		wifiToggle.setChecked(prefs.getBoolean("wifirecordingactive", false));
		TextView headerTitle = (TextView) findViewById(R.id.headertitle);
		notesButton.setEnabled(recordToggle.isChecked()); // update button clickable status
		switch (prefs.getInt("setchartmode", 0)) { // reset labels
		case 0: // RF
			if (prefs.getInt("screenorientation", 0) == 0) { // 0 = portrait
				chartLabels = new String[11];
				chartLabels[0] = "-20";
				chartLabels[1] = "-30";
				chartLabels[2] = "-40";
				chartLabels[3] = "-50";
				chartLabels[4] = "-60";
				chartLabels[5] = "-70";
				chartLabels[6] = "-80";
				chartLabels[7] = "-90";
				chartLabels[8] = "-100";
				chartLabels[9] = "-110";
				chartLabels[10] = "-120";
			} else {
				chartLabels = new String[7];
				chartLabels[0] = "-34";
				chartLabels[1] = "-50";
				chartLabels[2] = "-66";
				chartLabels[3] = "-82";
				chartLabels[4] = "-98";
				chartLabels[5] = "-114";
				chartLabels[6] = "-130";
			}
			headerTitle.setText(getString(R.string.signalstrength2));
			break;
		case 1: // Traffic
			if (prefs.getInt("screenorientation", 0) == 0) { // 0 = portrait
				chartLabels = new String[9];
				chartLabels[0] = "4K";
				chartLabels[1] = "3K";
				chartLabels[2] = "2K";
				chartLabels[3] = "1K";
				chartLabels[4] = "0";
				chartLabels[5] = "1K";
				chartLabels[6] = "2K";
				chartLabels[7] = "3K";
				chartLabels[8] = "4K";
			} else {
				chartLabels = new String[5];
				chartLabels[0] = "4K";
				chartLabels[1] = "2K";
				chartLabels[2] = "0";
				chartLabels[3] = "2K";
				chartLabels[4] = "4K";
			}
			headerTitle.setText(getString(R.string.totalbytes));
			break;
		default:
			break;
		}
	}

	/**
	 * Handles request code 0 only. OK reloads the settings, and cancel sets this activity's own
	 * result to RESULT_CANCELED.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				try {
					reloadSettings();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case RESULT_CANCELED:
				try {
					setResult(RESULT_CANCELED, new Intent());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
