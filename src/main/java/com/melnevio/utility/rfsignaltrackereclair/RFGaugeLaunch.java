/*
 * Runs a live RF gauge screen: it shows the serving cell's signal, Wi-Fi state and data traffic
 * and, while the cell or Wi-Fi toggle is on, stores samples tagged with position in local
 * databases. onResume calls startListening, which registers battery and Wi-Fi receivers, a
 * repeating timer, location listeners and a phone state listener; onPause undoes this through
 * stopListening and hands recording to RFService when the activity is finishing. Timer ticks,
 * fixes, cell changes and signal changes all end in buildLocationRecord, and ticks also run
 * recordSample, which fills rolling history tables keyed by sampleIndex. Cell identity fields and
 * lastOpenCellLocation are shared by these paths, and cell site positions are looked up on worker
 * threads.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listener, receiver and timer callbacks share these fields; the cell site lookups, export and
 * file organising run on worker threads that write their results into returned arrays, databases
 * or files rather than into the display fields.
 */
public class RFGaugeLaunch extends Activity {
	/**
	 * Serving cell id: -1 before the first lookup, -2 when no radio is reported, -4 after a failed
	 * lookup; GSM and LTE ids are masked to their low 16 bits, so 65537 is stored as 1.
	 */
	int cellId;
	/**
	 * Location area code, LTE tracking area code or a CDMA network or system id, depending on
	 * radio type; set to 10005 together with the failure values of cellId.
	 */
	int locationAreaCode;
	/**
	 * Last call state from the phone state listener, turned into text again each time
	 * buildLocationRecord runs.
	 */
	int callState;
	/**
	 * Starts at -1 in onCreate and grows by one on every timer tick.
	 */
	int tickCount;
	/**
	 * Null means no recording timer runs; each caller checks for null before calling
	 * setRecordingTimer, so at most one timer is scheduled at a time.
	 */
	Timer timer;
	SignalStrength signalStrength;
	/**
	 * Cleared when a cell identity lookup throws and set again at the start of each lookup.
	 */
	boolean cellInfoValid;
	boolean speakToMe;
	boolean errorMsgEnabled;
	/**
	 * When true, cell points are stored only while cellId still matches lastCellKey; other records
	 * count as -1 points.
	 */
	boolean singleCellMode;
	boolean allowBluetooth;
	boolean started;
	SharedPreferences prefs;
	SpeechAnnouncer speech;
	Context appContext;
	LocationProvider locationProvider;
	/**
	 * elapsedRealtime of the last fix from either listener; buildLocationRecord restarts location
	 * updates when GPS is reported unavailable and this is more than 45 s old.
	 */
	long lastFixTime;
	GpsPointDatabase database;
	SiteDbAdapter cellCache;
	/**
	 * Radio type last announced by speech, so a change of type is spoken once instead of on every
	 * record.
	 */
	String lastNetworkName;
	String lastCellKey;
	/**
	 * The custom gauge view; code sets its public fields directly and recordSample repaints it
	 * with postInvalidate.
	 */
	RFGauge gaugeView;
	long prevTotalTxPackets;
	/**
	 * Reset to fixed dBm bounds (-35 or -55 high, -125 low) each time a signal reading is taken.
	 */
	int maxCellSignal;
	int minCellSignal;
	/**
	 * 0 or 1, flipped by toggleNotes and handed to gaugeView.setLevelAndLabel.
	 */
	int notesState;
	/**
	 * Open networks counted by the Wi-Fi receiver, or distinct SSIDs counted by updateWifiInfo,
	 * whichever ran last.
	 */
	int nearbyRouterCount;
	/**
	 * Strongest Wi-Fi level in dBm; -200 stands for no network seen.
	 */
	int strongestWifiRssi;
	float gaugeWidth;
	float gaugeHeight;
	String dataActivityText;
	String callStateText;
	String serviceStateText;
	String dataConnectionState;
	String dataConnectionSubState;
	String wifiStateText;
	String connectionInfoText;
	NotificationManager notificationManager;
	WifiInfo connectionInfo;
	/**
	 * Path of the snapshot file that LaunchHandler shares.
	 */
	String snapshotName;
	String lastNetworkType;
	String lastBssidKey;
	String bestProvider;
	String asuLevelText;
	String currentSsid;
	Calendar calendar;
	WifiManager wifiManager;
	ToggleButton cellToggle;
	ToggleButton wifiToggle;
	/**
	 * Traffic counters captured once in onCreate as the session's starting totals.
	 */
	long startMobileRxBytes;
	long startMobileTxBytes;
	long startTotalRxBytes;
	long startTotalTxBytes;
	long startMobileRxPackets;
	long startMobileTxPackets;
	long startTotalRxPackets;
	long startTotalTxPackets;
	/**
	 * Traffic counters at the last stored sample; each cell point and chart sample stores the
	 * current counter minus these and then resets them, so every value covers only the interval
	 * since the previous one.
	 */
	long prevMobileRxBytes;
	long prevMobileTxBytes;
	long prevTotalRxBytes;
	long prevTotalTxBytes;
	long prevMobileRxPackets;
	long prevMobileTxPackets;
	long prevTotalRxPackets;
	PhoneStateListener phoneStateListener;
	/**
	 * Cached level of an SSID already in this scan's cache, read while merging duplicate SSIDs.
	 */
	int previousWifiRssi;

	// Location Services Reference
	private LocationManager locationManager;
	private LocationListener coarseListener;
	private LocationListener fineListener;
	private Button notesButton;
	TelephonyManager telephonyManager;
	/**
	 * sampleIndex to cell RSSI in dBm (0 when out of range); recordSample keeps a window of
	 * historyLength keys.
	 */
	Hashtable<Integer, Integer> rssiByTime;
	/**
	 * Chart slots 0..historyLength-1, filled newest-last from the history tables during the first
	 * window.
	 */
	Hashtable<Integer, Integer> rssiChart;
	/**
	 * Age in samples per key; recordSample adds one to every entry per sample and drops an entry
	 * once it passes historyLength + 50, which is 290 with the 240-sample window.
	 */
	Hashtable<String, Integer> ssidAge;
	/**
	 * Same ageing for the strongest network key, restarted at -1 each time that key changes.
	 */
	Hashtable<String, Integer> bssidAge;
	/**
	 * Same ageing for "networkType,sampleIndex" keys added whenever the mobile network type
	 * changes.
	 */
	Hashtable<String, Integer> ssidAgeByCell;
	/**
	 * SSID to "rssi,date,frequency,bssid,capabilities"; open networks are keyed as *SSID* with
	 * capabilities Open. Rebuilt on every Wi-Fi broadcast and read by buildLocationRecord and
	 * recordSample.
	 */
	Hashtable<String, String> wifiScanCache;
	Hashtable<String, Integer> wifiCountCache;
	/**
	 * sampleIndex to the strongest Wi-Fi level picked in recordSample, pre-filled with -200.
	 */
	Hashtable<Integer, Integer> cellSignalHistory;
	Hashtable<Integer, Integer> cellSignalChart;
	/**
	 * sampleIndex to "mobileRx,mobileTx,totalRx,totalTx" byte deltas; pre-filled with "0,0,0,0" so
	 * every entry splits into four numbers.
	 */
	Hashtable<Integer, String> cellSampleHistory;
	Hashtable<Integer, String> cellSampleChart;
	/**
	 * Number of samples kept in the history window, 240 from onCreate.
	 */
	int historyLength;
	int currentRssi;
	/**
	 * Timer period in ms, read from the timedinsert preference (2500 by default).
	 */
	int timedInsertInterval;
	/**
	 * Battery percentage under which an unplugged device stops recording and closes the screen.
	 */
	int minBatteryLevel;
	/**
	 * Selects how onCellLocationChanged finds the cell site: 0 binary POST lookup, 1 OpenCellID
	 * text lookup, 2 local cache first and then the binary lookup.
	 */
	int locationServiceMode;
	int maxPoints;
	/**
	 * Mobile country and network codes of the serving network, or -1 after a failed lookup.
	 */
	int mcc;
	int mnc;
	/**
	 * Key of the next history sample; grows by one per recordSample call.
	 */
	int sampleIndex = 0;
	/**
	 * Smallest history key still held; moves up by one per sample once the window is full.
	 */
	int oldestSampleIndex = 0;
	/**
	 * cellId before its most recent change; updated only when the id actually changes.
	 */
	int previousCellId = 0;
	/**
	 * Id of the alarm notification posted and cancelled on cell changes.
	 */
	int notificationId = 523;
	/**
	 * Gauge background choice from preferences, passed to setRFGaugeParameters on each tick.
	 */
	int gaugeBackColor = 0;
	int radioOrWifi = 0;
	/**
	 * Updated by both listeners' onStatusChanged; while false, buildLocationRecord periodically
	 * restarts location updates.
	 */
	private boolean gpsAvailable = true;
	GeoUtils cellUtil = new GeoUtils();
	/**
	 * Latitude and longitude in degrees of the serving cell site; the lookups replace it with an
	 * array their thread fills later, and it stands in for the position when there is no fix.
	 */
	double[] lastOpenCellLocation = new double[2];
	/**
	 * Last fix used for records; every timer tick replays it.
	 */
	Location lastLocation = null;
	// share file progress dialog
	public ProgressDialog progressDialog = null;
	int[] sampleState = new int[2];
	/**
	 * One request code shared by all four permission requests in startLocationUpdates.
	 */
	final int permissionRequestCode = 123;
	/**
	 * Holds this activity only weakly, see LaunchHandler.
	 */
	private final LaunchHandler handler = new LaunchHandler(this);
	/**
	 * Whether Wi-Fi was already on when onCreate ran; if not, onCreate turns it on.
	 */
	boolean wifiWasEnabled = false;
	/**
	 * Microdegree position of the last stored cell point.
	 */
	int lastMapLatKey = -1;
	int lastMapLonKey = -1;
	int plusMinusFlag = -1;
	int currentLatKey = 0;
	int currentLonKey = 0;
	int plusMinus = 0;
	/**
	 * Microdegree position of the last stored Wi-Fi scan; -1 at start so the first scan with a fix
	 * is normally stored.
	 */
	int previousLat = -1;
	int previousLon = -1;

	/**
	 * Clicks on the notes button flip notesState through toggleNotes.
	 */
	private View.OnClickListener notesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleNotes();
		}
	};

	/**
	 * Cell recording toggle: the new state is saved first so loadPreferences and the next launch
	 * restore it, then the timer is started or stopped to match.
	 */
	private View.OnClickListener cellToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("recordingactive", cellToggle.isChecked());
			editor.apply();

			try {
				if (cellToggle.isChecked()) {
					Toast.makeText(RFGaugeLaunch.this, getString(R.string.rftogglemsgon), Toast.LENGTH_SHORT).show();
					if (speakToMe) {
						speech.speak(getString(R.string.startrfcollection), true);
					}
					if (timer == null) {
						// A timer is started only when none runs, so a Wi-Fi recording already
						// running keeps its single timer.
						setRecordingTimer(true);
					}

					// The traffic baselines are reset so the first stored point counts only bytes
					// moved after recording starts rather than since the previous tick.
					prevMobileRxBytes = TrafficStats.getMobileRxBytes();
					prevMobileTxBytes = TrafficStats.getMobileTxBytes();
					prevTotalRxBytes = TrafficStats.getTotalRxBytes();
					prevTotalTxBytes = TrafficStats.getTotalTxBytes();
					prevMobileRxPackets = TrafficStats.getMobileRxPackets();
					prevMobileTxPackets = TrafficStats.getMobileTxPackets();
					prevTotalRxPackets = TrafficStats.getTotalRxPackets();
					prevTotalTxPackets = TrafficStats.getTotalTxPackets();
				} else {
					Toast.makeText(RFGaugeLaunch.this, getString(R.string.rftogglemsgoff), Toast.LENGTH_SHORT).show();
					if (speakToMe) {
						speech.speak(getString(R.string.stoprfcollection), true);
					}
					// Turning the toggle off cancels the shared timer whatever the Wi-Fi toggle
					// shows; the next startListening schedules a new one.
					if (timer != null)
						setRecordingTimer(false);
				}
				// Notes are available only while cell recording is on.
				notesButton.setEnabled(cellToggle.isChecked());
			} catch (Exception e) {
				e.printStackTrace();
				logError("RFGaugeLaunch Line 1530, ; " + e);
			}
		}
	};

	/**
	 * Wi-Fi recording toggle: same save-then-timer flow as the cell toggle, without resetting the
	 * traffic baselines.
	 */
	private View.OnClickListener wifiToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("wifirecordingactive", wifiToggle.isChecked());
			editor.apply();

			try {
				if (wifiToggle.isChecked()) {
					Toast.makeText(RFGaugeLaunch.this, getString(R.string.wifitogglemsgon), Toast.LENGTH_SHORT).show();
					if (speakToMe) {
						speech.speak(getString(R.string.startwificollection), true);
					}
					if (timer == null) {
						setRecordingTimer(true);
					}
				} else {
					Toast.makeText(RFGaugeLaunch.this, getString(R.string.wifitogglemsgoff), Toast.LENGTH_SHORT).show();
					if (speakToMe) {
						speech.speak(getString(R.string.stopwificollection), true);
					}
					if (timer != null)
						setRecordingTimer(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				logError("RFGaugeLaunch Line 1555, ; " + e);
			}
		}
	};

	/**
	 * Reacts to battery broadcasts: updates the gauge's battery text, speaks the level while
	 * unplugged and, below minBatteryLevel, stops recording and closes the activity.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// level in range 0 to 100
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// EXTRA_PLUGGED is 0 when running on battery, the only case that speaks the level
				// or shuts down.
				int isCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				// Scaled to a percentage with integer division: level 45 on a scale of 50 gives
				// 90.
				int levelPct = level * 100 / scale;
				gaugeView.batteryValue = levelPct + "%";
				// announce battery level
				if (isCharging == 0) {
					try {
						if (speakToMe) {
							speech.speak(getString(R.string.ttsbatterylevel)
									+ levelPct
									+ "%",
									false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// shut down if battery level gets too low
				if (isCharging == 0 && levelPct < minBatteryLevel) {
					// The preference is cleared so the next launch starts with cell recording off.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("recordingactive", false);
					editor.apply();
					// the toggle follows, so onPause does not hand recording to the service
					cellToggle.setChecked(false);
					// Receivers, listeners, speech and timer are released before finish().
					stopListening();

					finish();
				}
			}
		}
	};

	// Wifi Receiver that receives network connection state changes
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		// Every broadcast, whatever its action, first rebuilds wifiScanCache from the latest scan
		// results; the action then picks which state text to update.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both caches start empty, so the duplicates merged below are duplicates within this
			// one scan.
			wifiScanCache.clear();
			wifiCountCache.clear();

			// The date pattern has no commas, so the date fits as one field of the comma-joined
			// cache value.
			SimpleDateFormat todaysDate = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US);
			String date1 = todaysDate.format(Calendar.getInstance().getTime());
			strongestWifiRssi = -200;

			try {
				// startScan asks for a fresh scan; getScanResults below returns what the last
				// completed scan found.
				wifiManager.startScan();
				nearbyRouterCount = 0;
				int openNetwork = 0;
				for (ScanResult result : wifiManager.getScanResults()) {
					String ssid = result.SSID;
					currentSsid = ssid;
					String ec = result.capabilities;
					// An empty capabilities string counts as an open network: it is counted, keyed
					// with asterisks around the SSID and labelled Open.
					if (ec.equals("")) {
						// detect open wifi
						nearbyRouterCount++;
						openNetwork++;
						ssid = "*" + ssid + "*";
						ec = "Open";
					}
					strongestWifiRssi = result.level;

					if (wifiScanCache.containsKey(ssid)) {
						String[] results = wifiScanCache.get(ssid).split(",");
						previousWifiRssi = Integer.parseInt(results[0]);
						// keep the lower reading for a repeated SSID
						if (strongestWifiRssi > previousWifiRssi) {
							// For an SSID seen at -60 and then at -50 in the same scan, -60 is
							// kept.
							strongestWifiRssi = previousWifiRssi;
						}
						wifiScanCache.remove(ssid);
					}
					// Field order matters: buildLocationRecord reads [0] level, [1] date, [2]
					// frequency, [3] BSSID and [4] capabilities, and recordSample reads [0].
					String list = strongestWifiRssi + "," + date1 + "," + result.frequency + "," + result.BSSID + ","
							+ ec;
					wifiScanCache.put(ssid, list);
				}
				updateWifiInfo();
				// One open network uses the singular phrase, two or more the plural; with none
				// nothing is spoken.
				if (openNetwork == 1 && speakToMe) {
					speech.speak(getString(R.string.openwifisingularpre) + openNetwork
							+ getString(R.string.openwifisingular), false);
				}
				if (openNetwork > 1 && speakToMe) {
					speech.speak(getString(R.string.openwifimultipre) + openNetwork
							+ getString(R.string.openwifiplural), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				logError("RFGaugeLaunch Line 1643, "
						+ getResources().getString(R.string.rfconerror47)
						+ "; "
						+ e
						);
				if (errorMsgEnabled)
					Toast.makeText(RFGaugeLaunch.this, getResources().getString(R.string.rfconerror47) + e, Toast.LENGTH_LONG)
							.show();
			}
			String action = intent.getAction();
			switch (action) {
			case WifiManager.NETWORK_STATE_CHANGED_ACTION:
				// The detailed state of the network info extra becomes the Wi-Fi state text.
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
				updateNetworkState(detailedState);
				break;

			case WifiManager.WIFI_STATE_CHANGED_ACTION:
				// A missing extra reads as WIFI_STATE_UNKNOWN.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				updateWifiState(state);
				break;

			case WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION:
				// The supplicant extra is cast to SupplicantState and mapped to a detailed state.
				NetworkInfo.DetailedState detailedState2 = WifiInfo.getDetailedStateOf((SupplicantState) intent
						.getParcelableExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED));
				updateNetworkState(detailedState2);
				break;

			case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
				// A scan-results broadcast leaves the Wi-Fi state text as the last state broadcast
				// set it.
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Runs one collection step: count the tick, rebuild the record from the last fix and add a
	 * chart sample.
	 */
	private Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			tickCount++;
			buildLocationRecord(lastLocation);
			recordSample();
		}
	};

	/**
	 * Same step as tickTask; postTimerTick posts this one so the views are touched on the UI
	 * thread.
	 */
	private Runnable uiTickTask = new Runnable() {
		@Override
		public void run() {
			tickCount++;
			buildLocationRecord(lastLocation);
			recordSample();
		}
	};

	/**
	 * Restores the gauge's four dBm marks: minimum -125, low -100, mid -50, high -25.
	 */
	private Runnable gaugeResetTask = new Runnable() {
		@Override
		public void run() {
			// return to the default signal strength colors
			gaugeView.minAngleValue = -125;
			gaugeView.midAngleValue = -50;
			gaugeView.lowAngleValue = -100;
			gaugeView.highAngleValue = -25;
		}
	};

	private Runnable noOpTask = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Builds a comma-joined position record and, as side effects, refreshes the gauge, stores
	 * Wi-Fi and cell points when their toggles are on, and announces network type changes. With a
	 * fix it reads telephony and Wi-Fi first; without one it zeroes the values and uses the cell
	 * site position. When GPS is reported unavailable and the last fix is older than 45 s, it
	 * re-registers the location listeners instead and returns six commas. The normal layout is
	 * lat,lon,bearing,speed,accuracy,--,--,altitude,pointsText.
	 */
	private String buildLocationRecord(Location location) {
		/* called by the location listeners, the phone state listener and the timer task */
		SimpleDateFormat todaysDate = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US);
		int dataActivityInt = -1;
		int dataStateInt = -1;
		int cdmaRssi = 0;
		int lteRssi = 0;
		int gsmRssi = 0;
		int wcdmaRssi = 0;
		float lastAccuracy = 0;
		String lastLocationString;
		// Resetting lastFixTime limits the restart to once per 45 s while GPS stays unavailable.
		if (!gpsAvailable && SystemClock.elapsedRealtime() - lastFixTime > 45000) {
			lastFixTime = SystemClock.elapsedRealtime();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Listeners are removed before startLocationUpdates registers them again, so each
				// stays registered once.
				locationManager.removeUpdates(fineListener);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager.removeUpdates(coarseListener);
			}
			startLocationUpdates();

			lastLocationString = ",,,,,,";
		} else {
			boolean noGPS;
			double lastLatitude;
			double lastLongitude;
			double lastBearing;
			double lastSpeed;
			double lastAltitude;
			String aotA;
			if (location != null) {
				// location not null - grab the information
				lastLatitude = location.getLatitude();
				lastLongitude = location.getLongitude();
				lastBearing = location.getBearing();
				lastSpeed = location.getSpeed();
				lastAccuracy = location.getAccuracy();
				lastAltitude = location.getAltitude();

				String callStateName = "--";
				int networkTypeCode = -1;
				new LatLng(lastLatitude, lastLongitude);
				String networkType = "--";

				try {
					// The network type code decides below which radio's reading drives the gauge.
					networkTypeCode = telephonyManager.getNetworkType();

					dataActivityInt = telephonyManager.getDataActivity();

					dataStateInt = telephonyManager.getDataState();

					telephonyManager.getSimState();

					// get the signal strength
					cdmaRssi = 0;
					// Readings start at 0 on each call, so a radio absent from the cell list reads
					// 0 for its type.
					lteRssi = 0;
					gsmRssi = 0;
					wcdmaRssi = 0;
					maxCellSignal = -35;
					minCellSignal = -125;
					asuLevelText = "0";

					// Without either location permission no cell list is read and every reading
					// stays 0.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						// The cell list is scanned in order; only the registered cell sets its
						// type's dBm and the ASU text. An unrecognised CellInfo type throws and
						// skips the rest of this try block.
						List<CellInfo> infoList = telephonyManager.getAllCellInfo();

						for (CellInfo info : infoList) {
							// The reading is the registered (serving) cell's, not a neighbour's.
							if (!info.isRegistered()) continue;
							// check the signal strength for each type of CellInfo
							if (info instanceof CellInfoGsm) {
								CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();

								int dBm = (gsm.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
								asuLevelText = "" + gsm.getAsuLevel();
								gsmRssi = gsm.getDbm();

							} else if (info instanceof CellInfoCdma) {
								CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();

								int dBm = (cdma.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
								asuLevelText = "" + cdma.getAsuLevel();
								cdmaRssi = cdma.getCdmaDbm();

							} else if (info instanceof CellInfoLte) {
								CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();

								int dBm = (lte.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
								asuLevelText = "" + lte.getAsuLevel();
								lteRssi = lte.getDbm();

							} else if (info instanceof CellInfoWcdma) {
								CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();

								int dBm = (wcdma.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
								asuLevelText = "" + wcdma.getAsuLevel();
								wcdmaRssi = wcdma.getDbm();
							} else {
								throw new Exception(getString(R.string.rfconerror41));
							}
						}
					}
					gaugeView.asuText = asuLevelText;
					int rfLevel;
					// Maps the network type to its label and the matching radio reading: GSM for
					// unknown, GPRS and EDGE, WCDMA for UMTS and the HSPA family, LTE for LTE,
					// CDMA for the others listed; an unlisted type shows -80.
					switch (networkTypeCode) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						networkType = getResources().getString(R.string.unknown);
						rfLevel = gsmRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						networkType = getString(R.string.gprs);
						rfLevel = gsmRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						networkType = getString(R.string.edge);
						rfLevel = gsmRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						networkType = getString(R.string.umts);
						rfLevel = wcdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						networkType = getString(R.string.cdma);
						rfLevel = cdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						networkType = getString(R.string.evdo_0);
						rfLevel = cdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						networkType = getString(R.string.evdo_a);
						rfLevel = cdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						networkType = getString(R.string.rtt);
						rfLevel = cdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						networkType = getString(R.string.hsdpa);
						rfLevel = wcdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						networkType = getString(R.string.hsupa);
						rfLevel = wcdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						networkType = getString(R.string.hspa);
						rfLevel = wcdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						networkType = getString(R.string.iden);
						rfLevel = cdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						networkType = getString(R.string.evdo_b);
						rfLevel = cdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						networkType = getString(R.string.lte);
						rfLevel = lteRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						networkType = getString(R.string.ehrpd);
						rfLevel = cdmaRssi;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						networkType = getString(R.string.hspa_plus);
						rfLevel = wcdmaRssi;
						break;
					default:
						networkType = "--";
						rfLevel = -80;
						break;
					}

					// A positive reading is treated as 0 dBm.
					if (rfLevel > 0) {
						rfLevel = 0;
					}

					getResources().getString(R.string.unknown);
					getResources().getString(R.string.nowifinetworksfound);
					String supplicantState = getResources().getString(R.string.supplicantstate)
							+ ": ";
					try {
						// A failure reading connection info is logged with its own message and
						// does not stop the record.
						connectionInfo = wifiManager.getConnectionInfo();
						connectionInfoText = wifiManager.getConnectionInfo().toString();
					} catch (Exception e) {
						e.printStackTrace();
						logError("RFGaugeLaunch Line 1119, "
								+ getResources().getString(R.string.getwifiparamerror)
								+ "; "
								+ e
								);
						if (errorMsgEnabled)
							Toast.makeText(RFGaugeLaunch.this, getResources()
									.getString(R.string.getwifiparamerror) + e, Toast.LENGTH_SHORT)
									.show();
					}
					// Refreshes the Wi-Fi rows of the gauge on every record.
					updateWifiInfo();

					gaugeView.rfLevel = rfLevel;
					// The gauge needle is clamped to -125..-35 dBm: -140 shows as -125 and -20 as
					// -35.
					if (rfLevel < -125)
						gaugeView.rfLevel = -125;
					if (rfLevel > -35)
						gaugeView.rfLevel = -35;

					// The identity values shown are those left by the last updateCellIdentity or
					// onCellLocationChanged.
					gaugeView.rfLabelValue = networkType;
					gaugeView.mccValue = "" + mcc;
					gaugeView.mncValue = "" + mnc;
					gaugeView.lacValue = "" + locationAreaCode;
					gaugeView.cellIdValue = "" + cellId;
					gaugeView.carrierName = telephonyManager.getNetworkOperatorName();

				} catch (Exception e) {
					e.printStackTrace();
					logError("RFGaugeLaunch Line 1138, ; " + e);
				}
				// callStateName stays "--" for any state other than the three listed.
				switch (callState) {
				case TelephonyManager.CALL_STATE_IDLE:
					callStateName = getResources().getString(R.string.idle);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					callStateName = getResources().getString(R.string.ringing);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					callStateName = getResources().getString(R.string.offhook);
					break;
				default:
					break;
				}
				String dataStateName;
				// A data state or activity of -1, left when the telephony reads threw, yields an
				// empty name.
				switch (dataStateInt) {
				case TelephonyManager.DATA_DISCONNECTED:
					dataStateName = getString(R.string.disconnected);
					break;
				case TelephonyManager.DATA_CONNECTING:
					dataStateName = getString(R.string.connecting);
					break;
				case TelephonyManager.DATA_CONNECTED:
					dataStateName = getString(R.string.connected);
					break;
				case TelephonyManager.DATA_SUSPENDED:
					dataStateName = getString(R.string.suspended);
					break;
				default:
					dataStateName = "";
					break;
				}
				String dataActivityName;
				switch (dataActivityInt) {
				case TelephonyManager.DATA_ACTIVITY_NONE:
					dataActivityName = getString(R.string.none);
					break;
				case TelephonyManager.DATA_ACTIVITY_IN:
					dataActivityName = getString(R.string.in);
					break;
				case TelephonyManager.DATA_ACTIVITY_OUT:
					dataActivityName = getString(R.string.out);
					break;
				case TelephonyManager.DATA_ACTIVITY_INOUT:
					dataActivityName = getString(R.string.inout);
					break;
				case TelephonyManager.DATA_ACTIVITY_DORMANT:
					dataActivityName = getString(R.string.dormant);
					break;
				default:
					dataActivityName = "";
					break;
				}
				// radioTypeName is the display label, networkType becomes the spelled-out text for speech
				String radioTypeName;
				// Besides the display name, networkType is replaced by a letter-spaced form for
				// speech; for unknown and unlisted types it keeps the label chosen above.
				switch (networkTypeCode) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					radioTypeName = getString(R.string.unknown);
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					radioTypeName = getString(R.string.gprs);
					networkType = "G P R S";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					radioTypeName = getString(R.string.edge);
					networkType = "edge";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					radioTypeName = getString(R.string.umts);
					networkType = "U M T S";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					radioTypeName = getString(R.string.cdma);
					networkType = "C D M A";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					radioTypeName = getString(R.string.evdo_0);
					networkType = "E V D O O";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					radioTypeName = getString(R.string.evdo_a);
					networkType = "E V D O A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					radioTypeName = getString(R.string.rtt);
					networkType = "R T T";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					radioTypeName = getString(R.string.hsdpa);
					networkType = "H S D P A";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					radioTypeName = getString(R.string.hsupa);
					networkType = "H S U P A";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					radioTypeName = getString(R.string.hspa);
					networkType = "H S P A";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					radioTypeName = getString(R.string.iden);
					networkType = "i den";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					radioTypeName = getString(R.string.evdo_b);
					networkType = "E V D O B";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					radioTypeName = getString(R.string.lte);
					networkType = "L T E";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					radioTypeName = getString(R.string.ehrpd);
					networkType = "e h r p d";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					radioTypeName = getString(R.string.hspa_plus);
					networkType = "H S P A plus";
					break;
				default:
					radioTypeName = networkType;
					break;
				}
				try {
					// Spoken only when the type differs from the last spoken one; lastNetworkName
					// starts null, so with speech on the first record always speaks.
					if (speakToMe && !radioTypeName.equals(lastNetworkName)) {
						speech.speak(getString(R.string.rfnetworktype) + " "
								+ networkType, true);
						lastNetworkName = radioTypeName;
					}
				} catch (Exception e) {
					e.printStackTrace();
					logError("RFGaugeLaunch Line 1199, ; " + e);
				}
				switch (callState) {
				case TelephonyManager.CALL_STATE_IDLE:
					callStateName = getString(R.string.idle);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					callStateName = getString(R.string.ringing);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					callStateName = getString(R.string.offhook);
					break;
				default:
					break;
				}
				// make date and time object
				calendar = Calendar.getInstance();
				// This date stamps the stored cell point.
				String date1 = todaysDate.format(calendar.getTime());

				new Build();

				// Wi-Fi points are stored only while the Wi-Fi toggle is on; aotA ends up as the
				// point count text of the record.
				if (wifiToggle.isChecked()) {
					aotA = "--";
					try {
						Iterator<String> iterator = wifiScanCache.keySet().iterator();

						// for each network SSID get fields for wifi scan table
						WifiDbAdapter wifiDb = new WifiDbAdapter(this);
						// A new adapter is opened and closed for each record.
						wifiDb.open();
						long pc = -1L;
						// Positions are stored as truncated integer microdegrees: 45.5 becomes
						// 45500000.
						int lat1 = (int) (1E06 * lastLatitude);
						int lon1 = (int) (1E06 * lastLongitude);
						// The position is checked once a scan: every SSID is stored when it
						// changed since the last stored scan.
						boolean moved = lat1 != previousLat || lon1 != previousLon;
						previousLat = lat1;
						previousLon = lon1;
						// When the position moved, every cached SSID is stored as its own point at
						// that position; otherwise the loop body never runs and pc stays -1.
						while (moved && iterator.hasNext()) {
							String ssid = iterator.next();
							String result = wifiScanCache.get(ssid);
							if (!cellUtil.isBlank(result)) {
								String[] results = result.split(",");
								// The frequency in MHz comes from index 2 of the cached value.
								int frequency = Integer.parseInt(results[2]);
								if (cellUtil.isBlank(Integer.valueOf(frequency))) {
									frequency = 0;
								}
								int rss = Integer.parseInt(results[0]);
								// pc is what insertPoint returns for the last SSID stored and
								// feeds the spoken count.
								pc = wifiDb.insertPoint(lat1, lon1, rss, results[1], ssid, frequency, results[3],
										results[4]);
							}
						}
						wifiDb.close();
						aotA = pc + getString(R.string.datapoints);
						// True only when pc is a multiple of 500: pc 1000 gives 2.0 against 2, pc
						// 1250 gives 2.5 against 2.
						if (speakToMe && pc / 500.0F == (int) pc / 500) {
							speech.speak(pc + getString(R.string.wifipointscollected), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						logError("RFGaugeLaunch Line 1264, ; " + e);
					}
				} else {
					aotA = "--";
				}
				// Cell points are stored only while the cell toggle is on, re-reading the serving
				// cell's signal for this record.
				if (cellToggle.isChecked()) {
					try {
						// -200 stays as the stored level when the network type is not in the
						// switch below.
						currentRssi = -200;
						maxCellSignal = -35;
						minCellSignal = -125;
						asuLevelText = "0";
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
								|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							List<CellInfo> infoList = telephonyManager.getAllCellInfo();

							for (CellInfo info : infoList) {
								// The reading is the registered (serving) cell's, not a neighbour's.
								if (!info.isRegistered()) continue;
								// check the signal strength for each type of CellInfo
								if (info instanceof CellInfoGsm) {
									CellSignalStrengthGsm gsm = ((CellInfoGsm) info)
											.getCellSignalStrength();

									int dBm = (gsm.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
									asuLevelText = "" + gsm.getAsuLevel();
									gsmRssi = gsm.getDbm();

								} else if (info instanceof CellInfoCdma) {
									CellSignalStrengthCdma cdma = ((CellInfoCdma) info)
											.getCellSignalStrength();

									int dBm = (cdma.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
									asuLevelText = "" + cdma.getAsuLevel();
									cdmaRssi = cdma.getCdmaDbm();

								} else if (info instanceof CellInfoLte) {
									CellSignalStrengthLte lte = ((CellInfoLte) info)
											.getCellSignalStrength();

									int dBm = (lte.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
									asuLevelText = "" + lte.getAsuLevel();
									lteRssi = lte.getDbm();

								} else if (info instanceof CellInfoWcdma) {
									CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info)
											.getCellSignalStrength();

									int dBm = (wcdma.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
									asuLevelText = "" + wcdma.getAsuLevel();
									wcdmaRssi = wcdma.getDbm();
								} else {
									throw new Exception(getString(R.string.rfconerror41));
								}
							}
						}
						gaugeView.asuText = asuLevelText;
						switch (networkTypeCode) {
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							currentRssi = gsmRssi;
							radioTypeName = getString(R.string.unknown);
							break;
						case TelephonyManager.NETWORK_TYPE_GPRS:
							currentRssi = gsmRssi;
							radioTypeName = getString(R.string.gprs);
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							currentRssi = gsmRssi;
							radioTypeName = getString(R.string.edge);
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							currentRssi = wcdmaRssi;
							radioTypeName = getString(R.string.umts);
							break;
						case TelephonyManager.NETWORK_TYPE_CDMA:
							currentRssi = cdmaRssi;
							radioTypeName = getString(R.string.cdma);
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							currentRssi = cdmaRssi;
							radioTypeName = getString(R.string.evdo_0);
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							currentRssi = cdmaRssi;
							radioTypeName = getString(R.string.evdo_a);
							break;
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							currentRssi = cdmaRssi;
							radioTypeName = getString(R.string.rtt);
							break;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							currentRssi = wcdmaRssi;
							radioTypeName = getString(R.string.hsdpa);
							break;
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							currentRssi = wcdmaRssi;
							radioTypeName = getString(R.string.hsupa);
							break;
						case TelephonyManager.NETWORK_TYPE_HSPA:
							currentRssi = wcdmaRssi;
							radioTypeName = getString(R.string.hspa);
							break;
						case TelephonyManager.NETWORK_TYPE_IDEN:
							currentRssi = cdmaRssi;
							radioTypeName = getString(R.string.iden);
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
							currentRssi = cdmaRssi;
							radioTypeName = getString(R.string.evdo_b);
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							currentRssi = lteRssi;
							radioTypeName = getString(R.string.lte);
							break;
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							currentRssi = cdmaRssi;
							radioTypeName = getString(R.string.ehrpd);
							break;
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							currentRssi = wcdmaRssi;
							radioTypeName = getString(R.string.hspa_plus);
							break;
						default:
							break;
						}

						// get roaming state
						String observation = getString(R.string.no);
						// Roaming is stored as the localized yes or no text.
						if (telephonyManager.isNetworkRoaming()) {
							observation = getString(R.string.yes);
						}
						String phoneMake = Build.MANUFACTURER;
						String phoneModel = Build.MODEL;
						int lat_counter = (int) (1E06 * lastLatitude);
						int lon_counter = (int) (1E06 * lastLongitude);
						// The cell site position, as last looked up, is stored beside the device
						// position in microdegrees.
						int llat_counter = (int) (lastOpenCellLocation[0] * 1E06);
						int llon_counter = (int) (lastOpenCellLocation[1] * 1E06);
						int pointID = 0;

						currentLatKey = lat_counter;
						currentLonKey = lon_counter;

						// The point database is opened and closed around each insert.
						database.open();
						long pc;
						if (singleCellMode) {
							// In single cell mode a point is stored only while the serving cell
							// still matches lastCellKey; otherwise pc is -1 and nothing is stored.
							if (lastCellKey.equals("" + cellId)) {
								// The last four values are byte deltas since the previous
								// baselines, cast to int.
								pc = database.insertPoint(lat_counter, lon_counter,
										currentRssi, date1, mcc, mnc, locationAreaCode, cellId,
										llat_counter, llon_counter, radioTypeName, pointID, callStateName,
										observation, dataStateName, dataActivityName, phoneMake,
										phoneModel, (int) (TrafficStats.getMobileRxBytes() - prevMobileRxBytes),
										(int) (TrafficStats.getMobileTxBytes() - prevMobileTxBytes),
										(int) (TrafficStats.getTotalRxBytes() - prevTotalRxBytes),
										(int) (TrafficStats.getTotalTxBytes() - prevTotalTxBytes));
							} else {
								pc = -1L;
							}
						} else {
							pc = database.insertPoint(lat_counter, lon_counter,
									currentRssi, date1, mcc, mnc, locationAreaCode, cellId,
									llat_counter, llon_counter, radioTypeName, pointID, callStateName,
									observation, dataStateName, dataActivityName, phoneMake,
									phoneModel, (int) (TrafficStats.getMobileRxBytes() - prevMobileRxBytes),
									(int) (TrafficStats.getMobileTxBytes() - prevMobileTxBytes),
									(int) (TrafficStats.getTotalRxBytes() - prevTotalRxBytes),
									(int) (TrafficStats.getTotalTxBytes() - prevTotalTxBytes));
						}

						database.close();
						// The keys of this point become the last stored map position.
						lastMapLatKey = currentLatKey;
						lastMapLonKey = currentLonKey;
						// Baselines move to the current counters after the insert, so the next
						// point and chart sample count only newer traffic.
						prevMobileRxBytes = TrafficStats.getMobileRxBytes();
						prevMobileTxBytes = TrafficStats.getMobileTxBytes();
						prevTotalRxBytes = TrafficStats.getTotalRxBytes();
						prevTotalTxBytes = TrafficStats.getTotalTxBytes();
						prevMobileRxPackets = TrafficStats.getMobileRxPackets();
						prevMobileTxPackets = TrafficStats.getMobileTxPackets();
						prevTotalRxPackets = TrafficStats.getTotalRxPackets();
						prevTotalTxPackets = TrafficStats.getTotalTxPackets();
						// The gauge shows the count returned by the last insert.
						gaugeView.fifthRowText = getString(R.string.pointscollected) + pc;
						// Announces every 100th point: pc 300 gives 3.0 against 3.
						if (speakToMe && pc / 100.0F == (int) pc / 100) {
							speech.speak(pc + getString(R.string.rfpointscollected), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						logError("RFGaugeLaunch Line 1474, "
								+ getResources().getString(R.string.rfconerror8)
								+ "; "
								+ e
								);
						if (errorMsgEnabled)
							Toast.makeText(RFGaugeLaunch.this, getResources()
									.getString(R.string.rfconerror8) + e, Toast.LENGTH_LONG)
									.show();
					}
				}
				noGPS = false;
			} else {
				// With no location every value is zero and the cell site position takes the place
				// of latitude and longitude just below.
				noGPS = true;

				lastAltitude = 0;
				lastLatitude = 0;
				aotA = "--";
				lastLongitude = 0;
				lastSpeed = 0;
				lastBearing = 0;
			}
			// without a fix fall back to the cell site location
			if (noGPS) {
				lastLatitude = lastOpenCellLocation[0];
				lastLongitude = lastOpenCellLocation[1];
			}
			lastLocationString = lastLatitude + "," + lastLongitude + "," + lastBearing + ","
					+ lastSpeed + "," + lastAccuracy + ",--,--," + lastAltitude + "," + aotA;
			// A null location also clears lastLocation, so timer ticks then replay no fix until a
			// listener delivers one.
			lastLocation = location;
		}
		return lastLocationString;
	}

	/**
	 * Maps a Wi-Fi detailed state to the fixed text shown by updateWifiInfo; any other state
	 * leaves the previous text.
	 */
	private void updateNetworkState(NetworkInfo.DetailedState detailedState) {
		if (detailedState == NetworkInfo.DetailedState.SCANNING) {
			wifiStateText = "SCANNING";
		} else if (detailedState == NetworkInfo.DetailedState.CONNECTING) {
			wifiStateText = "CONNECTING";
		} else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
			wifiStateText = "OBTAINING_IPADDR";
		} else if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
			wifiStateText = "CONNECTED";
		} else if (detailedState == NetworkInfo.DetailedState.DISCONNECTING) {
			wifiStateText = "DISCONNECTING";
		} else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
			wifiStateText = "DISCONNECTTED";
		} else if (detailedState == NetworkInfo.DetailedState.FAILED) {
			wifiStateText = "FAILED";
		}
	}

	/**
	 * Re-reads MCC, MNC, area code and cell id from the telephony manager for the radio type
	 * reported by cellUtil.getRadioType, then records the previous cell id if it changed. Any
	 * exception, such as a null cell location or an operator string shorter than three characters,
	 * sets mcc -1, mnc -1, area code 10005 and cell id -4 and clears cellInfoValid.
	 */
	private void updateCellIdentity(TelephonyManager phoneManager) {
		// called by the phone state listener
		cellInfoValid = true;
		// Slot 0 holds the radio type; slots 1 and 2 take the CDMA base station coordinates.
		int[] counters = { -1, 0, 0 };
		// cellId before this lookup, compared at the end to track handoffs.
		int previousCellIdSum = cellId;
		try {
			// radio type codes: 0 = no radio, 2 = GSM, 3 = CDMA, 4 = LTE, anything else is read as GSM
			counters[0] = cellUtil.getRadioType(phoneManager);

			// Without a location permission the identity fields keep their last values.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				String simOperator = phoneManager.getNetworkOperator();
				switch (counters[0]) {
				// Type 0 sets fixed values: mcc and mnc -1, area code 10005, cell id -2.
				case 0:
					mcc = -1;
					mnc = -1;
					locationAreaCode = 10005;
					cellId = -2;
					break;
				case 2: {
					GsmCellLocation gsmLocation = (GsmCellLocation) phoneManager.getCellLocation();
					// The MNC is everything after the operator string's third character, so
					// "310260" gives 260.
					mcc = Integer.parseInt(cellUtil.firstChars(simOperator, 3));
					mnc = Integer.parseInt(simOperator.substring(3, simOperator.length()));
					locationAreaCode = gsmLocation.getLac();
					// Only the low 16 bits of the cell id are kept: 65537 becomes 1.
					cellId = gsmLocation.getCid() & 0x0000FFFF;
					break;
				}
				case 3: {
					CdmaCellLocation location = (CdmaCellLocation) phoneManager.getCellLocation();
					// On CDMA the MCC is parsed from the whole operator string, the MNC is the
					// system id and the area code is the network id.
					mcc = Integer.parseInt(simOperator);
					mnc = location.getSystemId();
					locationAreaCode = location.getNetworkId();
					cellId = location.getBaseStationId();
					counters[1] = location.getBaseStationLatitude();
					counters[2] = location.getBaseStationLongitude();
					break;
				}
				case 4: {
					// The LTE identity is the registered cell's. With none registered, it throws
					// and falls into the failure values below.
					CellIdentityLte lte = null;
					// If several cells are registered, the last one wins.
					for (CellInfo info : phoneManager.getAllCellInfo())
						if (info.isRegistered()) lte = ((CellInfoLte) info).getCellIdentity();
					mcc = lte.getMcc();
					mnc = lte.getMnc();
					locationAreaCode = lte.getTac();
					cellId = lte.getCi() & 0x0000FFFF;
					break;
				}
				default: {
					mcc = Integer.parseInt(cellUtil.firstChars(simOperator, 3));
					mnc = Integer.parseInt(simOperator.substring(3, simOperator.length()));
					GsmCellLocation gsmLocation = (GsmCellLocation) phoneManager.getCellLocation();
					locationAreaCode = gsmLocation.getLac();
					cellId = gsmLocation.getCid() & 0x0000FFFF;
					break;
				}
				}
			}
			// MNC 26 or 17 under MCC 310 is multiplied by ten, becoming 260 or 170.
			if (mcc == 310 && (mnc == 26 || mnc == 17)) {
				mnc = mnc * 10;
			}

		} catch (Exception e) {
			e.printStackTrace();
			mcc = -1;
			mnc = -1;
			locationAreaCode = 10005;
			cellId = -4;
			cellInfoValid = false;
			logError("RFGaugeLaunch Line 608, "
					+ getString(R.string.rfconerror5)
					+ "; "
					+ e
					);
			if (errorMsgEnabled)
				Toast.makeText(this, getString(R.string.rfconerror5), Toast.LENGTH_LONG).show();
		}
		// previousCellId changes only when the id actually changed, so repeated lookups of the
		// same cell keep the earlier value.
		if (previousCellIdSum != cellId) {
			previousCellId = previousCellIdSum;
		}
	}

	/**
	 * Writes the binary lookup request body with DataOutputStream: fixed header fields as they
	 * stand, then the cell id and area code as 4-byte big-endian ints and four zero ints. Each
	 * writeUTF writes a 2-byte length before its bytes.
	 */
	private void writeMapRequest(OutputStream out, int cellId, int locationAreaCode) throws IOException {
		DataOutputStream dataOutputStream = new DataOutputStream(out);
		dataOutputStream.writeShort(21);
		dataOutputStream.writeLong(0);
		dataOutputStream.writeUTF("en");
		dataOutputStream.writeUTF("Android");
		dataOutputStream.writeUTF("1.0");
		dataOutputStream.writeUTF("Web");
		dataOutputStream.writeByte(27);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(3);
		dataOutputStream.writeUTF("");

		// Cell id and area code are the only request fields that vary between calls.
		dataOutputStream.writeInt(cellId);
		dataOutputStream.writeInt(locationAreaCode);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		// Flushed so every byte reaches the connection before its response is read.
		dataOutputStream.flush();
	}

	/**
	 * true schedules a new Timer whose task posts a tick to the UI thread; false cancels it,
	 * purges cancelled tasks and sets the field back to null so a later call can start another.
	 */
	private void setRecordingTimer(boolean value) {
		try {
			if (value) {
				// The first tick fires after 2 s, then repeats every timedInsertInterval ms
				// (2500 by default, as in RFPreferences).
				timer = new Timer();
				// The TimerTask runs on the Timer's own thread, so it only forwards to
				// postTimerTick; with the default interval ticks come at 2.0 s, 4.5 s, 7.0 s and
				// so on.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						postTimerTick();
					}

				}, 2000, timedInsertInterval);
			} else {
				// stop collecting data
				timer.cancel();
				timer.purge();
				timer = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 2379, intializeTimer(); " + e);
		}
	}

	/**
	 * Returns a two-element array at once and fills it from a worker thread: from the site cache
	 * if present, otherwise from a binary HTTP POST whose answer is also cached. Callers see {0,
	 * 0} until the thread writes and keep it when the lookup fails or the server reports an error.
	 * The parameters shadow the fields, so the thread uses the ids passed in but mcc and mnc as
	 * they are when it runs.
	 */
	private double[] requestOpenCellLocation(int cellId, int locationAreaCode) {
		final double[] temp = new double[2];
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					cellCache.open();
					// The cache is read into its own array: lastOpenCellLocation is the temp array
					// returned to the caller, which this thread fills in.
					double[] cached = cellCache.getLocation(mcc, mnc,
							locationAreaCode, cellId);
					// -999 in the first slot is the cache's miss marker.
					if (cached[0] == -999) {
						// no location cached, call google (or the server the "cellsiteserver"
						// preference names)
						URL url = new URL(prefs.getString("cellsiteserver", "http://www.google.com") + "/glm/mmap");
						// The request goes to the server named by the cellsiteserver preference
						// with a fixed path appended.
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setDoInput(true);
						connection.connect();

						OutputStream out = connection.getOutputStream();
						writeMapRequest(out, cellId, locationAreaCode);

						InputStream in = connection.getInputStream();
						DataInputStream dataInputStream = new DataInputStream(in);
						// The response starts with a short and a byte that are skipped, then an
						// error code; only 0 carries a position.
						dataInputStream.readShort();
						dataInputStream.readByte();
						int errorCode = dataInputStream.readInt();
						if (errorCode == 0) {
							// Coordinates arrive as microdegree ints: 45123456 becomes 45.123456.
							double latitude = dataInputStream.readInt() / 1E06;
							double longitude = dataInputStream.readInt() / 1E06;
							// The three remaining fields are read and discarded.
							dataInputStream.readInt();
							dataInputStream.readInt();
							dataInputStream.readUTF();
							// Results go into the returned array, which the caller may already
							// hold as lastOpenCellLocation.
							temp[0] = latitude;
							temp[1] = longitude;
							// cache location
							cellCache.insertSite("" + mcc, "" + mnc,
									"" + locationAreaCode, "" + cellId, "" + (int) (latitude * 1E06),
									"" + (int) (longitude * 1E06));
						}
					} else {
						// A cached position is copied into the returned array.
						temp[0] = cached[0];
						temp[1] = cached[1];
					}
					cellCache.close();
				} catch (Exception e) {
					e.printStackTrace();
					logError("RFGaugeLaunch Line 3061, displayMap(); " + e);
				}
			}

		};
		thread.start();

		return temp;
	}

	/**
	 * Export is offered only when this reports mounted external storage.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates a new phone state listener and subscribes it to call, cell, data, service and signal
	 * events; stopListening unsubscribes it with LISTEN_NONE.
	 */
	private void registerPhoneStateListener() {
		phoneStateListener = new PhoneStateListener() {
			// Stores the call state for records and sets a readable call state text.
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				callState = state;
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					callStateText = getString(R.string.idle);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					callStateText = getString(R.string.ringing) + " (" + incomingNumber + ")";
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					callStateText = getString(R.string.offhook);
					break;
				default:
					callStateText = getString(R.string.unknown);
					break;
				}
			}

			// On a cell change: re-parse the operator codes, take area code and cell id from the
			// event, note the previous cell, buzz or sound as configured, look up the cell site
			// position, announce the cell, then rebuild the record and refresh the identity from
			// the telephony manager.
			@Override
			public void onCellLocationChanged(CellLocation location) {
				super.onCellLocationChanged(location);
				int cdmaLatitude = 0;
				int cdmaLongitude = 0;
				int previousCellIdSum = cellId;
				String simOperator = telephonyManager.getNetworkOperator();
				// Out of service the operator string is empty or short: the last codes are kept.
				try {
					mcc = Integer.parseInt(cellUtil.firstChars(simOperator, 3));
					mnc = Integer.parseInt(simOperator.substring(3, simOperator.length()));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				// get the cell
				if (location != null) {
					// A null location or another subclass leaves area code and cell id unchanged.
					if (location instanceof GsmCellLocation) {
						locationAreaCode = ((GsmCellLocation) location).getLac();
						cellId = ((GsmCellLocation) location).getCid() & 0x0000FFFF;
					} else if (location instanceof CdmaCellLocation) {
						locationAreaCode = ((CdmaCellLocation) location).getSystemId();
						cellId = ((CdmaCellLocation) location).getBaseStationId();
						// The CDMA base station coordinates are kept for the position override
						// below.
						cdmaLatitude = ((CdmaCellLocation) location).getBaseStationLatitude();
						cdmaLongitude = ((CdmaCellLocation) location).getBaseStationLongitude();
					}
				}
				// store the previous cell
				if (previousCellIdSum != cellId) {
					previousCellId = previousCellIdSum;
				}
				// The radio type decides whether CDMA base station coordinates replace the
				// looked-up site.
				int cellType = cellUtil.getRadioType(telephonyManager);
				// vibrate or alarm
				if (prefs.getBoolean("vibrate", false)) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(125);
				} else {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
				}
				// With the alarm preference a sound-only notification is posted under
				// notificationId, otherwise any earlier one is cancelled.
				if (prefs.getBoolean("alarm", false)) {
					Notification notification = new Notification();
					notification.defaults |= Notification.DEFAULT_SOUND;
					notificationManager.notify(notificationId, notification);
				} else {
					notificationManager.cancel(notificationId);
				}
				// get the location of the cell using openCellID or location service
				try {
					// An exception from a lookup is logged and, when enabled, shown;
					// lastOpenCellLocation then keeps whatever was assigned before the failure.
					switch (locationServiceMode) {
					case 0:
						lastOpenCellLocation = requestOpenCellLocation(cellId, locationAreaCode);
						// On CDMA (radio type 3) the base station's own position is used.
						// Integer.MAX_VALUE means the base station position is unknown.
						if (cellType == 3 && cdmaLatitude != Integer.MAX_VALUE) {
							// base station coordinates are given in quarter arc seconds
							lastOpenCellLocation[0] = cdmaLatitude * 90.0 / 1.296E06;
							// Worked values: latitude 648000 quarter seconds gives 45.0 degrees,
							// longitude -1296000 gives -90.0 degrees.
							lastOpenCellLocation[1] = cdmaLongitude * 180.0 / 2.592E06;
						}
						break;
					case 1:
						lastOpenCellLocation = fetchOpenCellIdLocation();
						if (cellType == 3 && cdmaLatitude != Integer.MAX_VALUE) {
							lastOpenCellLocation[0] = cdmaLatitude * 90.0 / 1.296E06;
							lastOpenCellLocation[1] = cdmaLongitude * 180.0 / 2.592E06;
						}
						break;
					// Mode 2 reads the cache on this thread and starts the background lookup only
					// on a miss.
					case 2:
						// check local database first
						cellCache.open();
						lastOpenCellLocation = cellCache.getLocation(mcc, mnc,
								locationAreaCode, cellId);
						cellCache.close();
						if (lastOpenCellLocation[0] == -999) {
							// no location cached, call google
							lastOpenCellLocation = requestOpenCellLocation(cellId, locationAreaCode);
						}
						break;
					default:
						break;
					}

				} catch (Exception e) {
					logError("RFGaugeLaunch Line 459, "
							+ getString(R.string.rfconerror6)
							+ "; "
							+ e
							);
					if (errorMsgEnabled)
						Toast.makeText(
								RFGaugeLaunch.this,
								getResources()
										.getString(R
												.string.rfconerror6)
										+ e,
								Toast.LENGTH_LONG).show();
				}
				try {
					// Each digit is followed by a space so speech reads it digit by digit: 4521
					// becomes "4 5 2 1 ".
					String isText = "" + cellId;
					// convert the cell value to spaced text all digits for TTS
					String finalText = "";
					if (speakToMe && previousCellId != cellId) {
						for (int index = 0; index < isText.length(); index++) {
							finalText += isText.charAt(index) + " ";
						}
						speech.speak(getResources().getString(R.string.handofftocell)
								+ finalText, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					logError("RFGaugeLaunch Line 473, ; " + e);
				}

				// The record is built with the ids taken from the event before updateCellIdentity
				// re-reads them from the telephony manager.
				buildLocationRecord(lastLocation);
				updateCellIdentity(telephonyManager);
			}

			// Keeps a readable text for the current data direction; unlisted values read as
			// unknown.
			@Override
			public void onDataActivity(int direction) {

				super.onDataActivity(direction);

				switch (direction) {
				case TelephonyManager.DATA_ACTIVITY_NONE:
					dataActivityText = getString(R.string.none);
					break;
				case TelephonyManager.DATA_ACTIVITY_IN:
					dataActivityText = getString(R.string.in);
					break;
				case TelephonyManager.DATA_ACTIVITY_OUT:
					dataActivityText = getString(R.string.out);
					break;
				case TelephonyManager.DATA_ACTIVITY_INOUT:
					dataActivityText = getString(R.string.inout);
					break;
				case TelephonyManager.DATA_ACTIVITY_DORMANT:
					dataActivityText = getString(R.string.dormant);
					break;
				default:
					dataActivityText = getString(R.string.unknown);
					break;
				}

			}

			// Keeps the raw state and network type numbers as text.
			@Override
			public void onDataConnectionStateChanged(int state, int networkType) {
				super.onDataConnectionStateChanged(state, networkType);
				dataConnectionState = "" + state;
				dataConnectionSubState = "" + networkType;

			}

			// Maps the service state to text; an unlisted state keeps the previous text.
			@Override
			public void onServiceStateChanged(ServiceState serviceState) {
				super.onServiceStateChanged(serviceState);

				switch (serviceState.getState()) {
				case ServiceState.STATE_IN_SERVICE:
					serviceStateText = getString(R.string.inservice);
					break;
				case ServiceState.STATE_OUT_OF_SERVICE:
					serviceStateText = getString(R.string.outofservice);
					break;
				case ServiceState.STATE_EMERGENCY_ONLY:
					serviceStateText = getString(R.string.emergencyonly);
					break;
				case ServiceState.STATE_POWER_OFF:
					serviceStateText = getString(R.string.poweroff);
					break;
				default:
					break;
				}
			}

			// Each signal change refreshes the cell identity first and then rebuilds the record,
			// so the record carries the freshly read ids.
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				// grab the strength of the cell to which we're connected
				RFGaugeLaunch.this.signalStrength = signalStrength;
				updateCellIdentity(telephonyManager);
				buildLocationRecord(lastLocation);
			}
		};

		// Seven event kinds are requested in one bitmask.
		int listenedEvents = PhoneStateListener.LISTEN_CELL_INFO
				| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
				| PhoneStateListener.LISTEN_DATA_ACTIVITY
				| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
				| PhoneStateListener.LISTEN_CALL_STATE
				| PhoneStateListener.LISTEN_CELL_LOCATION
				| PhoneStateListener.LISTEN_SERVICE_STATE;
		try {
			// A failure to subscribe is logged and, when enabled, shown; the activity keeps
			// running without telephony events.
			telephonyManager.listen(phoneStateListener, listenedEvents);
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 547, "
					+ getString(R.string.rfconerror46)
					+ "; "
					+ e
					);
			if (errorMsgEnabled)
				Toast.makeText(this, getString(R.string.rfconerror46), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the first cell identity when the screen is created, like updateCellIdentity but with
	 * its own telephony manager, a preset operator string used when reading the operator throws,
	 * and per-read NullPointerException guards that keep earlier values instead of failing the
	 * whole lookup.
	 */
	private void initCellIdentity() {
		// called once from onCreate()
		cellInfoValid = true;
		int[] counters = { -1, 0, 0 };
		int previousCellIdSum = cellId;
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		try {
			String simOperator = "999000";
			counters[0] = cellUtil.getRadioType(phoneManager);

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				try {
					simOperator = phoneManager.getNetworkOperator();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				switch (counters[0]) {
				case 0:
					mcc = -1;
					mnc = -1;
					locationAreaCode = 10005;
					cellId = -2;
					break;
				case 2:
					// A null GSM location leaves area code and cell id at their previous values
					// while the codes are still parsed.
					try {
						GsmCellLocation gsmLocation = (GsmCellLocation) phoneManager.getCellLocation();
						locationAreaCode = gsmLocation.getLac();
						cellId = gsmLocation.getCid() & 0x0000FFFF;
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					mcc = Integer.parseInt(cellUtil.firstChars(simOperator, 3));
					mnc = Integer.parseInt(simOperator.substring(3, simOperator.length()));
					break;
				case 3: {
					CdmaCellLocation location = (CdmaCellLocation) phoneManager.getCellLocation();
					mcc = Integer.parseInt(simOperator);
					mnc = location.getSystemId();
					locationAreaCode = location.getNetworkId();
					cellId = location.getBaseStationId();
					counters[1] = location.getBaseStationLatitude();
					counters[2] = location.getBaseStationLongitude();
					break;
				}
				case 4:
					// No registered cell leaves the LTE values unchanged; a registered cell that
					// is not LTE fails the cast and reaches the failure values in the outer catch.
					try {
						CellIdentityLte lte = null;
						for (CellInfo info : phoneManager.getAllCellInfo())
							if (info.isRegistered()) lte = ((CellInfoLte) info).getCellIdentity();
						mcc = lte.getMcc();
						mnc = lte.getMnc();
						locationAreaCode = lte.getTac();
						cellId = lte.getCi() & 0x0000FFFF;
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					break;
				default:
					try {
						GsmCellLocation gsmLocation = (GsmCellLocation) phoneManager.getCellLocation();
						locationAreaCode = gsmLocation.getLac();
						cellId = gsmLocation.getCid() & 0x0000FFFF;
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					mcc = Integer.parseInt(cellUtil.firstChars(simOperator, 3));
					mnc = Integer.parseInt(simOperator.substring(3, simOperator.length()));
					break;
				}
			}

			if (mcc == 310 && (mnc == 26 || mnc == 17)) {
				mnc = mnc * 10;
			}

		} catch (Exception e) {
			e.printStackTrace();
			mcc = -1;
			mnc = -1;
			locationAreaCode = 10005;
			cellId = -4;
			cellInfoValid = false;
			logError("RFGaugeLaunch Line 690, "
					+ getString(R.string.rfconerror5)
					+ "; "
					+ e
					);
			if (errorMsgEnabled)
				Toast.makeText(this, getString(R.string.rfconerror5), Toast.LENGTH_LONG).show();
		}

		if (previousCellIdSum != cellId) {
			previousCellId = previousCellIdSum;
		}
	}

	/**
	 * Requests any missing location, phone and storage permission, builds criteria for the best
	 * enabled provider, records its last known location at once and registers both listeners. The
	 * permission requests return immediately, so registration runs with whatever is already
	 * granted. Any exception is logged and switches the Wi-Fi recording preference off.
	 */
	private void startLocationUpdates() {
		try {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			}
			// Fine accuracy with speed required; altitude and bearing are not required and cost is
			// allowed.
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);

			// set a power level
			switch (prefs.getInt("gpspower", 0)) {
			// The gpspower preference picks low, medium or high power; other values keep the
			// criteria default.
			case 0:
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				break;
			case 1:
				criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
				break;
			case 2:
				criteria.setPowerRequirement(Criteria.POWER_HIGH);
				break;
			default:
				break;
			}

			// get preferences or default values
			int updateDistance = prefs.getInt("gpsupdatedistance", 5);
			// Updates come at most every gpsrefresh ms and after gpsupdatedistance metres, 3000 ms
			// and 5 m by default.
			int updateTime = prefs.getInt("gpsrefresh", 3000);
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// true restricts the choice to enabled providers.
			bestProvider = locationManager.getBestProvider(criteria, true);
			lastLocation = locationManager.getLastKnownLocation(bestProvider);

			// The last known fix, possibly null, is recorded before any update arrives.
			buildLocationRecord(lastLocation);
			// Listeners are created once and reused by later restarts, so removeUpdates can find
			// the registered instances.
			if (fineListener == null || coarseListener == null) {
				createLocationListeners();
			}
			new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					buildLocationRecord(location);
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};
			// The fine listener follows the best provider and the coarse one the network, so
			// fixes still come after the fine listener removes itself.
			locationManager.requestLocationUpdates(bestProvider, updateTime, updateDistance, fineListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateTime, updateDistance, coarseListener);
			// get location provider
			locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);

		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 855, printStackTrace()~ ; " + e);
			if (errorMsgEnabled)
				Toast.makeText(this, "printStackTrace()~ " + e, Toast.LENGTH_SHORT).show();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("wifirecordingactive", false);
			editor.apply();
		}
	}

	/**
	 * Builds the two listeners. Both stamp lastFixTime and update gpsAvailable from provider
	 * status. The fine listener removes itself on a fix worse than 500 m and the coarse listener
	 * removes itself on a fix better than 500 m; fixes they keep are recorded and become
	 * lastLocation.
	 */
	private void createLocationListeners() {
		fineListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				lastFixTime = SystemClock.elapsedRealtime();
				// A fix without accuracy reports 0 and is kept: an 800 m fix with accuracy drops
				// the fine listener, a 30 m fix is recorded.
				if (location.getAccuracy() > 500 && location.hasAccuracy()) {
					// remove fine location
					if (ContextCompat.checkSelfPermission(RFGaugeLaunch.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						locationManager.removeUpdates(fineListener);
					}
				} else {
					buildLocationRecord(location);
					lastLocation = location;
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
					gpsAvailable = false;
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					gpsAvailable = false;
					break;
				case LocationProvider.AVAILABLE:
					gpsAvailable = true;
					break;
				default:
					break;
				}
			}
		};
		coarseListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				lastFixTime = SystemClock.elapsedRealtime();

				// A 30 m fix drops the coarse listener; a 1200 m fix or one without accuracy is
				// recorded.
				if (location.getAccuracy() < 500 && location.hasAccuracy()) {
					// remove coarse location
					if (ContextCompat.checkSelfPermission(RFGaugeLaunch.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						locationManager.removeUpdates(coarseListener);
					}
				} else {
					buildLocationRecord(location);
					lastLocation = location;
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
					gpsAvailable = false;
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					gpsAvailable = false;
					break;
				case LocationProvider.AVAILABLE:
					gpsAvailable = true;
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Called on the timer thread; hands the tick to the UI thread so view fields change there.
	 */
	private void postTimerTick() {
		runOnUiThread(uiTickTask);
	}

	/**
	 * Adds one sample per tick: reads the serving cell's dBm, stores it with the traffic since the
	 * last sample, ages the network caches, picks the strongest Wi-Fi level, trims the window to
	 * historyLength keys, fills the chart slots during the first window, updates the gauge text
	 * and repaints. Relies on the history tables startListening creates; a failed signal read
	 * keeps the previous currentRssi.
	 */
	private void recordSample() {
		int lastIndex = historyLength - 1;
		int cdmaRssi = 0;
		int lteRssi = 0;
		int gsmRssi = 0;
		int wcdmaRssi = 0;

		// The background choice is applied on every tick, so a changed preference shows on the
		// next tick.
		gaugeView.setRFGaugeParameters(gaugeBackColor);

		try {
			int networkTypeCode = telephonyManager.getNetworkType();

			maxCellSignal = -55;
			minCellSignal = -125;
			asuLevelText = "0";
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				List<CellInfo> infoList = telephonyManager.getAllCellInfo();

				for (CellInfo info : infoList) {
					// The reading is the registered (serving) cell's, not a neighbour's.
					if (!info.isRegistered()) continue;
					// check the signal strength for each type of CellInfo
					if (info instanceof CellInfoGsm) {
						CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();

						int dBm = (gsm.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
						asuLevelText = "" + gsm.getAsuLevel();
						gsmRssi = gsm.getDbm();

					} else if (info instanceof CellInfoCdma) {
						CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();

						int dBm = (cdma.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
						asuLevelText = "" + cdma.getAsuLevel();
						cdmaRssi = cdma.getCdmaDbm();

					} else if (info instanceof CellInfoLte) {
						CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();

						int dBm = (lte.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
						asuLevelText = "" + lte.getAsuLevel();
						lteRssi = lte.getDbm();

					} else if (info instanceof CellInfoWcdma) {
						CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();

						int dBm = (wcdma.getAsuLevel() * 2) - 113; // converting ASU level to RSSI
						asuLevelText = "" + wcdma.getAsuLevel();
						wcdmaRssi = wcdma.getDbm();
					} else {
						throw new Exception(getString(R.string.rfconerror41));
					}
				}
			}
			gaugeView.asuText = asuLevelText;
			// An unlisted network type keeps the previous currentRssi.
			switch (networkTypeCode) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				currentRssi = gsmRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				currentRssi = gsmRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				currentRssi = gsmRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				currentRssi = wcdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				currentRssi = cdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				currentRssi = cdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				currentRssi = cdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				currentRssi = cdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				currentRssi = wcdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				currentRssi = wcdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				currentRssi = wcdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				currentRssi = cdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				currentRssi = cdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				currentRssi = lteRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				currentRssi = cdmaRssi;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				currentRssi = wcdmaRssi;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 2553, paintTheScreen(); " + e);
			if (errorMsgEnabled)
				Toast.makeText(this, "paintTheScreen Error: " + e, Toast.LENGTH_LONG).show();
		} // end try get signal strength

		// out of range readings are charted as 0
		int ttsRssi;
		// Example: -85 is charted as -85, while -140 or a positive reading is charted as 0.
		if (currentRssi <= 0 && currentRssi >= -130) {
			ttsRssi = currentRssi;
		} else {
			ttsRssi = 0;
		}
		rssiByTime.put(sampleIndex, ttsRssi);
		// Deltas since the previous sample, in the same four-field layout as the pre-filled
		// "0,0,0,0" entries.
		String hoontaString = (int) (TrafficStats.getMobileRxBytes() - prevMobileRxBytes) + ","
				+ (int) (TrafficStats.getMobileTxBytes() - prevMobileTxBytes) + ","
				+ (int) (TrafficStats.getTotalRxBytes() - prevTotalRxBytes) + ","
				+ (int) (TrafficStats.getTotalTxBytes() - prevTotalTxBytes);
		cellSampleHistory.put(sampleIndex, hoontaString);

		prevMobileRxBytes = TrafficStats.getMobileRxBytes();
		prevMobileTxBytes = TrafficStats.getMobileTxBytes();
		prevTotalRxBytes = TrafficStats.getTotalRxBytes();
		prevTotalTxBytes = TrafficStats.getTotalTxBytes();
		// The byte chart scale starts at 500 and doubles for each held sample whose total rx or tx
		// exceeds the current scale: samples of 700 and then 1200 give 1000 and then 2000.
		int bestSampleY = 500;
		// get the best scale
		for (int index = oldestSampleIndex; index < sampleIndex; index++) {
			// Reads keys oldest..sampleIndex-1, all present because startListening pre-fills the
			// first historyLength keys and each sample adds its own.
			String[] results = cellSampleHistory.get(index).split(",");
			int totalRxBytes = Integer.parseInt(results[2]);
			int totalTxBytes = Integer.parseInt(results[3]);
			if (totalRxBytes > bestSampleY || totalTxBytes > bestSampleY) {
				bestSampleY = bestSampleY * 2;
			}
		}
		// The scale is capped at 64000.
		if (bestSampleY > 64000) {
			bestSampleY = 64000;
		}
		// Chart mode 0 shows radio levels, mode 1 byte rates.
		int chartToDraw = prefs.getInt("setchartmode", 0);
		if (chartToDraw == 1) {
			if (prefs.getInt("screenorientation", 0) == 0) {
				// portrait
				switch (bestSampleY) {
				default:
					break;
				}
			} else {
				// landscape
				switch (bestSampleY) {
				default:
					break;
				}
			}
		}

		String networkType = networkTypeName();
		// A new network type starts an age entry keyed by type and sample index.
		if (!lastNetworkType.equals(networkType)) {
			lastNetworkType = networkType;
			ssidAgeByCell.put(lastNetworkType + "," + sampleIndex, -1);
		}
		// SSID_AGE
		String partListCopy = "";
		for (String key : ssidAge.keySet()) {
			// At most one stale key per table is removed per sample: the last one found past the
			// limit.
			int age = ssidAge.get(key) + 1;
			ssidAge.put(key, age);
			if (age > historyLength + 50) {
				partListCopy = key;
			}
		}
		// remove stale cache entries
		if (ssidAge.containsKey(partListCopy)) {
			ssidAge.remove(partListCopy);
		}
		// get the strongest ssid for each point
		int bestSsidCache = -80;
		// The Wi-Fi level starts at -80 dBm, so it stays -80 when every cached network is weaker.
		String net = "";
		for (String results : wifiScanCache.keySet()) {
			String outgoing2 = wifiScanCache.get(results);
			if (!cellUtil.isBlank(outgoing2)) {
				String[] results2 = outgoing2.split(",");
				if (Integer.parseInt(results2[0]) > bestSsidCache) {
					bestSsidCache = Integer.parseInt(results2[0]);
				} else {
					results = net;
				}
				net = results;
			}
		}
		// This level is stored as the sample's Wi-Fi history value and shown on the gauge.
		cellSignalHistory.put(sampleIndex, bestSsidCache);
		gaugeView.wifiLevel = bestSsidCache;
		if (!lastBssidKey.equals(net)) {
			lastBssidKey = net;
			bssidAge.put(lastBssidKey, -1);
		}
		// if we have more than historyLength points, delete the oldest point
		if (sampleIndex > historyLength - 1) {
			// From sampleIndex 240 on, each sample removes the oldest key, so the three tables
			// keep exactly historyLength keys.
			rssiByTime.remove(Integer.valueOf(oldestSampleIndex));
			cellSignalHistory.remove(Integer.valueOf(oldestSampleIndex));
			cellSampleHistory.remove(Integer.valueOf(oldestSampleIndex));
			oldestSampleIndex++;
		}

		// SSID_AGE_CACHE
		for (String results : ssidAgeByCell.keySet()) {
			int age = ssidAgeByCell.get(results) + 1;
			ssidAgeByCell.put(results, age);
			if (age > historyLength + 50) {
				partListCopy = results;
			}
		}
		// remove stale cache entries
		if (ssidAgeByCell.containsKey(partListCopy)) {
			ssidAgeByCell.remove(partListCopy);
		}
		// BSSID_AGE_CACHE
		for (String results : bssidAge.keySet()) {
			int age = bssidAge.get(results) + 1;
			bssidAge.put(results, age);
			if (age > historyLength + 50) {
				partListCopy = results;
			}
		}
		// remove stale cache entries
		if (bssidAge.containsKey(partListCopy)) {
			bssidAge.remove(partListCopy);
		}

		if (sampleIndex > historyLength - 1) {
			int newestIndex = sampleIndex;
		}

		// Chart slots are copied only while oldestSampleIndex is 0, before the window first fills,
		// newest into the last slot: at sampleIndex 5, slots 239 down to 235 get samples 5 down to
		// 1.
		if (oldestSampleIndex == 0) {
			for (int index3 = 0; index3 < sampleIndex; index3++) {
				rssiChart.put(historyLength - 1 - index3, rssiByTime.get(sampleIndex
						- index3));
				cellSignalChart.put(historyLength - 1 - index3, cellSignalHistory.get(sampleIndex
						- index3));
				cellSampleChart.put(historyLength - 1 - index3, cellSampleHistory.get(sampleIndex
						- index3));
			}
		}

		// Mode 0 shows cell id, cell and Wi-Fi levels and network type; mode 1 shows the byte
		// chart labels.
		switch (chartToDraw) {
		case 0:
			// radio signal
			gaugeView.setCellInfo(getString(R.string.cellid) + ": " + cellId, getString(R.string.RFlabel) + currentRssi + " "
							+ getString(R.string.units1lbl),
							getString(R.string.WIFIlabel) + bestSsidCache + " "
									+ getString(R.string.units1lbl),
							getString(R.string.rfnetworktype) + ": " + networkTypeName());
			break;
		case 1:
			// byte rate
			gaugeView.setCellInfo(getString(R.string.totalrxbytes),
					getString(R.string.totaltxbytes), "", "");
			break;
		default:
			break;
		}

		// The index advances after everything above used it as the current key.
		sampleIndex = sampleIndex + 1;
		// postInvalidate schedules a redraw of the gauge from any thread.
		gaugeView.postInvalidate();
	}

	/**
	 * Returns a short fixed label for the current network type, "--" for a code not listed; used
	 * for the chart text and passed to the preferences screen.
	 */
	private String networkTypeName() {
		String setDisplayedNotificationType = "--";
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			setDisplayedNotificationType = getString(R.string.unknown);
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			setDisplayedNotificationType = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			setDisplayedNotificationType = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			setDisplayedNotificationType = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			setDisplayedNotificationType = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			setDisplayedNotificationType = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			setDisplayedNotificationType = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			setDisplayedNotificationType = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			setDisplayedNotificationType = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			setDisplayedNotificationType = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			setDisplayedNotificationType = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			setDisplayedNotificationType = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			setDisplayedNotificationType = "EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			setDisplayedNotificationType = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			setDisplayedNotificationType = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			setDisplayedNotificationType = "HSPA+";
			break;
		default:
			break;
		}
		return setDisplayedNotificationType;
	}

	/**
	 * Returns the cached cell position, or fetches one from OpenCellID over the network. The
	 * lookup runs on a new thread, since the network may not be used on the main thread, and the
	 * array is returned at once. It reads {0, 0} until the thread fills it in, and stays so when
	 * the fetch fails.
	 */
	private double[] fetchOpenCellIdLocation() {
		// The query carries mcc, mnc, cellId and locationAreaCode as they are at call time, not
		// when the thread runs.
		String GoogleObservationUrl = prefs.getString("cellsiteserver", "http://www.opencellid.org")
				+ "/cell/get?key=YOUR_OPENCELLID_KEY&mcc="
				+ mcc + "&mnc=" + mnc + "&cellid=" + cellId + "&lac=" + locationAreaCode + "&fmt=txt";
		final double[] temp = new double[2];
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					cellCache.open();
					// The cache is read into its own array: lastOpenCellLocation is the temp array
					// returned to the caller, which this thread fills in.
					double[] cached = cellCache.getLocation(mcc, mnc, locationAreaCode, cellId);
					if (cached[0] == -999) {
						// no location cached, ask OpenCellID
						URLConnection urlConnection = new URL(GoogleObservationUrl).openConnection();
						// One text line, the values are separated by a single comma; a reply with
						// no line throws and leaves the position unset
						String[] sep = new DataInputStream(urlConnection.getInputStream()).readLine().split(",");
						temp[0] = Double.parseDouble(sep[0]);
						temp[1] = Double.parseDouble(sep[1]);
						// The position is cached in microdegrees, so 45.123456 is stored as
						// 45123456.
						int lat = (int) (temp[0] * 1E06);
						int lon = (int) (temp[1] * 1E06);

						// cache location
						cellCache.insertSite("" + mcc, "" + mnc, "" + locationAreaCode, "" + cellId,
								"" + lat, "" + lon);
					} else {
						temp[0] = cached[0];
						temp[1] = cached[1];
					}
				} catch (Exception e) {
					e.printStackTrace();
					logError("RFGaugeLaunch Line 2991, openCellID(); " + e);
				}
				// The cache is closed after the try, so it is closed after a failed fetch too.
				cellCache.close();
			}
		};
		thread.start();
		return temp;

	}

	/**
	 * Refreshes the Wi-Fi rows of the gauge: local IP address, strongest access point with its
	 * BSSID and frequency, supplicant and MAC text cut from the connection info string, nearby
	 * network count, and the label lengths passed as offsets.
	 */
	public void updateWifiInfo() {
		// called by the wifi receiver and while building a location record
		connectionInfo = wifiManager.getConnectionInfo();
		connectionInfoText = wifiManager.getConnectionInfo().toString();
		// The supplicant and MAC rows come from the fourth and third comma-separated fields of
		// this text.
		String[] cutItUp = connectionInfoText.split(",");
		String supplicantState = getResources().getString(R.string.supplicantstate) + ": ";
		Pattern ipAddressPattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
		new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US);
		new SimpleDateFormat("HH:mm:ss", Locale.US);
		Calendar.getInstance();
		// A set, so networks sharing an SSID are counted once.
		HashSet<String> WifiRouters = new HashSet<String>();

		String address;
		String reversedIpd;
		boolean displayIp;
		// Get our local IP address from the wifiManager connection info.
		try {
			address = InetAddress.getByAddress(BigInteger.valueOf(connectionInfo.getIpAddress())
					.toByteArray()).getHostAddress();
			displayIp = true;
			reversedIpd = address;
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 1706, "
					+ getResources().getString(R.string.getwifiiperror)
					+ "; "
					+ e
					);
			if (errorMsgEnabled)
				Toast.makeText(this, getResources().getString(R.string.getwifiiperror) + e,
						Toast.LENGTH_SHORT).show();
			// The fallback strings only fill the text; showIp is false.
			address = "0.0.0.0";
			reversedIpd = "1.2.3.4";
			displayIp = false;
		}

		// the address comes back in little-endian order, so reverse the octets
		Matcher matchObject = ipAddressPattern.matcher(reversedIpd);
		if (matchObject.find()) {
			reversedIpd = matchObject.group(4) + "." + matchObject.group(3) + "."
					+ matchObject.group(2) + "." + matchObject.group(1);
		} else {
			reversedIpd = address;
		}
		String networkName2 = "[NAME]";
		int frequency = 0;
		String bssid = "unkown";
		// get strongest wifi access point
		try {
			// Picks the highest level in the last scan results; ties keep the earlier network.
			wifiManager.startScan();
			List<ScanResult> scanResultList = wifiManager.getScanResults();
			WifiRouters.clear();
			strongestWifiRssi = -200;
			nearbyRouterCount = 0;
			for (ScanResult result : scanResultList) {
				WifiRouters.add(result.SSID);
				if (result.level > strongestWifiRssi) {
					networkName2 = result.SSID;
					strongestWifiRssi = result.level;
					bssid = result.BSSID;
					frequency = result.frequency;
					// A network with an empty SSID is shown with the unknown label between
					// asterisks.
					if (networkName2.isEmpty()) {
						networkName2 = "*** " + getString(R.string.unknown) + " ***";
					}
				}

			}
			nearbyRouterCount = WifiRouters.size();
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 1740, ; " + e);
		}
		// -200 and "[NAME]" remain when the scan returns no networks.
		gaugeView.wifiLevel = strongestWifiRssi;
		gaugeView.wifiValue = networkName2;
		gaugeView.wifiStateText = getResources().getString(R.string.wifistate) + ": " + wifiStateText;
		gaugeView.supplicantText = supplicantState + cellUtil.lastChars(cutItUp[3], cutItUp[3].length() - 18);
		gaugeView.bssid = getResources().getString(R.string.bssid) + ": " + bssid;
		gaugeView.macAddress = getResources().getString(R.string.mac) + ": "
				+ cellUtil.lastChars(cutItUp[2], cutItUp[2].length() - 5);

		// The link speed row shows the strongest network's frequency in MHz.
		String frequencyText = frequency + " MHz";
		gaugeView.fourthRowText = getResources().getString(R.string.linkspeed)
				+ ": " + frequencyText;
		gaugeView.showIp = displayIp;
		gaugeView.ipText = getResources().getString(R.string.ipid) + ": "
				+ reversedIpd;
		gaugeView.sixthRowText = getResources().getString(R.string.routersnear)
				+ nearbyRouterCount;
		// Each offset is the length of the label in front of its row's value.
		gaugeView.wifiStateOffset = getResources().getString(R.string.wifistate).length();
		gaugeView.supplicantOffset = getResources().getString(R.string.supplicantstate).length();
		gaugeView.extraTextOffset = getResources().getString(R.string.bssid).length();
		gaugeView.macAddressOffset = getResources().getString(R.string.mac).length();
		gaugeView.fourthRowOffset = frequencyText.length();
		gaugeView.fifthRowOffset = getResources().getString(R.string.pointscollected).length();
		gaugeView.sixthRowOffset = getResources().getString(R.string.routersnear).length();
	}

	/**
	 * Maps the Wi-Fi enable state to fixed text; other values keep the previous text.
	 */
	public void updateWifiState(int state) {
		// called by the wifi receiver
		if (state == WifiManager.WIFI_STATE_ENABLING) {
			wifiStateText = "WIFI_STATE_ENABLING";
		} else if (state == WifiManager.WIFI_STATE_ENABLED) {
			wifiStateText = "WIFI_STATE_ENABLED";
		} else if (state == WifiManager.WIFI_STATE_DISABLING) {
			wifiStateText = "WIFI_STATE_DISABLING";
		} else if (state == WifiManager.WIFI_STATE_DISABLED) {
			wifiStateText = "WIFI_STATE_DISABLED";
		} else if (state == WifiManager.WIFI_STATE_UNKNOWN) {
			wifiStateText = "WIFI_STATE_UNKNOWN";
		}
	}

	/**
	 * Exports the point database on a worker thread while an indeterminate progress dialog shows;
	 * type indexes the label array, 0 XML, 1 CSV, 2 KML.
	 */
	public void exportData(final int type, final String filename) {
		String[] values = { "XML", "CSV", "KML" };
		progressDialog = ProgressDialog
				.show(appContext, getString(R.string.onemonent), getString(R.string.exportrecorded)
						+ values[type]
						+ getString(R.string.file), true);

		// create export thread with progress dialog
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// The showcoverage preference is passed through to the export.
					database.exportPoints(type, filename,
							prefs.getBoolean("showcoverage", false));
				} catch (Exception e) {
					e.printStackTrace();
					logError("RFGaugeLaunch Line 2206, ; " + e);
				}
				// The dialog is dismissed after success or failure.
				progressDialog.dismiss();
			}
		};
		thread.start();
	}

	/**
	 * Appends "timestamp; message" as one line to logRFGauge.file under rfsignaldata on external
	 * storage when the logerrors preference is on; the file is opened for append and closed on
	 * every call, and write failures are only printed.
	 */
	public void logError(String error) {
		// Logging reads its own preferences, so it works before the prefs field is set. On an
		// instance that was never started there are none, and nothing is logged.
		boolean allowErrorLogging;
		try {
			SharedPreferences prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE); // turn on errors with prefs
			allowErrorLogging = prefs.getBoolean("logerrors", false);

		} catch (Exception e) {
			e.printStackTrace();
			allowErrorLogging = false;
		}
		if (allowErrorLogging) {
			String errorTime = cellUtil.currentTimestamp();
			error = errorTime + "; " + error;

			try {
				File file =
						new File(Environment.getExternalStorageDirectory() + "/rfsignaldata/logRFGauge.file");

				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
				bufferedWriter.append(error);
				bufferedWriter.newLine();
				bufferedWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a share chooser with subject, body and the file attached as a stream, typed as a PNG
	 * image.
	 */
	public void shareFile(String subject, String body, String filename) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		File media = new File(filename);
		Uri path = Uri.fromFile(media);
		emailIntent.setType("image/png");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(Intent.EXTRA_STREAM, path);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.share)));
	}

	/**
	 * Single-choice dialog for the export format; each choice is saved at once, OK continues to
	 * the file name dialog, and CSV (1) is preselected when nothing is saved.
	 */
	public void showExportFormatDialog() {
		// prepare select export type dialog
		final CharSequence[] items = { "XML", "CSV", "KML" };

		int selectedType = prefs.getInt("exportFileType", 1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.exportformat));
		builder.setSingleChoiceItems(items, selectedType,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						SharedPreferences.Editor editor = prefs.edit();
						// remember our last selection for next time
						editor.putInt("exportFileType", item);

						editor.apply();
					}

				})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// bubble up to file name dialog
								showFileNameDialog();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Asks for the export file name, prefilled with "rf_", a twelve-digit yyMMddHHmmss time and
	 * the chosen format as extension; OK starts exportData with the saved format.
	 */
	public void showFileNameDialog() {
		// create file name dialog
		AlertDialog.Builder alertFileName = new AlertDialog.Builder(this);

		alertFileName.setTitle(getString(R.string.filename));
		alertFileName.setMessage(getString(R.string.rssidata));

		// set default text
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat fileNameDate = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
		final String[] items = { "XML", "CSV", "KML" };
		// Reads the same preferences file as the prefs field.
		final SharedPreferences prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
		int selectedType = prefs.getInt("exportFileType", 1);
		String defaultFileName =
				"rf_" + fileNameDate.format(calendar.getTime()) + "." + items[selectedType];

		// now tell dialog to use our field
		final EditText fileNameText = new EditText(this);
		fileNameText.setText(defaultFileName);
		alertFileName.setView(fileNameText);

		alertFileName.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// get the text
						String fileName = fileNameText.getText().toString();

						// The saved format is read again when OK is pressed; values outside 0..2
						// export nothing.
						switch (prefs.getInt("exportFileType", 1)) {
						case 0: // XML
							exportData(0, fileName);
							break;
						case 1: // CSV
							exportData(1, fileName);
							break;
						case 2: // KML
							exportData(2, fileName);
							break;
						default:
							break;
						}
					}
				});

		alertFileName.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// canceled.
					}
				});

		alertFileName.show();
	}

	/**
	 * Registers what onResume needs: battery receiver, Wi-Fi receiver when scanning is enabled,
	 * speech, the timer and the history tables, then location updates and the phone state
	 * listener. The last two run outside the try, so they start even if an earlier step failed.
	 */
	public void startListening() {
		try {
			// The battery receiver is always registered. The wifi receiver is registered only when
			// network scanning is enabled, and stopListening checks the same preference before
			// unregistering.
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// register the wifi connection receiver
			if (prefs.getBoolean("wifinetworkscan", false)) {
				// Scan results plus network, Wi-Fi, supplicant connection, RSSI and supplicant
				// state changes all reach wifiReceiver, which rescans on each.
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
				mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
				mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
				registerReceiver(wifiReceiver, mIntentFilter);
				// check to see if wifi is enabled
				if (!wifiManager.isWifiEnabled()) {
					// With the scanning preference on, Wi-Fi is switched on before the first scan.
					wifiManager.setWifiEnabled(true);
				}
				wifiManager.startScan();
			}
			if (speakToMe) {
				// A new announcer is created on each start; stopListening shuts it down.
				speech = new SpeechAnnouncer(getApplicationContext(), prefs.getInt(
						"selectedlanguage", 0));
			}
			// start the timer for RF collections and cell site updates
			if (cellToggle.isChecked() || wifiToggle.isChecked()) {
				if (timer == null) {
					setRecordingTimer(true);
				}
			}
			// The timer starts whenever none runs, toggles or not, so the gauge keeps updating
			// with recording off.
			if (timer == null) {
				setRecordingTimer(true);
			}
			// create the chart tables
			if (rssiByTime == null) {
				// Tables are created only once per activity instance, so history survives pause
				// and resume; cellSignalHistory comes from onCreate and is filled here.
				rssiByTime = new Hashtable<Integer, Integer>();
				rssiByTime.clear();
				rssiChart = new Hashtable<Integer, Integer>();
				rssiChart.clear();
				cellSignalChart = new Hashtable<Integer, Integer>();
				cellSignalChart.clear();
				cellSampleHistory = new Hashtable<Integer, String>();
				cellSampleHistory.clear();
				cellSampleChart = new Hashtable<Integer, String>();
				cellSampleChart.clear();
				// Every slot is pre-filled so the charts and the scale loop find a value for each
				// of the first historyLength keys.
				for (int index = 0; index < historyLength; index++) {
					rssiByTime.put(index, 0);
					rssiChart.put(index, 0);
					cellSignalHistory.put(index, -200);
					cellSignalChart.put(index, -200);
					cellSampleHistory.put(index, "0,0,0,0");
					cellSampleChart.put(index, "0,0,0,0");
				}
			}

		} catch (Exception e) {
			logError("RFGaugeLaunch Line 2262, "
					+ getResources().getString(R.string.rfconerror3)
					+ "; "
					+ e
					);
			if (errorMsgEnabled)
				Toast.makeText(this, getString(R.string.rfconerror3) + e, Toast.LENGTH_LONG).show();
		} // end try
		startLocationUpdates();
		registerPhoneStateListener();
	}

	/**
	 * Undoes startListening in independent try blocks, so one failure does not leave the rest
	 * registered.
	 */
	public void stopListening() {
		// stop receivers and listener
		try {
			if (batteryReceiver != null) {
				unregisterReceiver(batteryReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 2276, stopListening(); " + e);
		}

		// Unregistering follows the same wifinetworkscan check as registration; if the preference
		// changed in between, the resulting exception is logged.
		try {
			if (prefs.getBoolean("wifinetworkscan", false)) {
				unregisterReceiver(wifiReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 2283, stopListening(); " + e);
		}
		try {
			if (phoneStateListener != null) {
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
			// Location updates are removed only where the matching permission is granted.
			if (locationManager != null) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					locationManager.removeUpdates(fineListener);
				}
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					locationManager.removeUpdates(coarseListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 2301, stopListening(); " + e);
			if (errorMsgEnabled)
				Toast.makeText(this, "Error deregistering listener object in RFGaugeLaunch class.",
						Toast.LENGTH_SHORT).show();
		}
		// The announcer is shut down and the timer cancelled last.
		try {
			if (speech != null) {
				speech.shutdown();
			}
			if (timer != null)
				setRecordingTimer(false);
		} catch (Exception e) {
			e.printStackTrace();
			logError("RFGaugeLaunch Line 2312, stopListening(); " + e);
		}
	}

	/**
	 * Flips notesState between 0 and 1, passes the new state and current SSID to the gauge, then
	 * reloads preferences, which also resets both toggles from their saved values.
	 */
	public void toggleNotes() {
		notesButton = (Button) findViewById(R.id.btnnotes);
		if (notesState == 0) {
			gaugeView.setLevelAndLabel(1, currentSsid);
			notesState = 1;
		} else {
			gaugeView.setLevelAndLabel(0, currentSsid);
			notesState = 0;
		}
		loadPreferences();
	}

	/**
	 * Dialog for the gauge background; a choice is saved at once and applied with a preference
	 * reload when OK is pressed; light (1) is preselected when nothing is saved.
	 */
	public void showGaugeColorDialog() {
		// allow user to change the gauge color for high contrast in certain situations
		final CharSequence[] items = { getString(R.string.darkbackground),
				getString(R.string.lightbackground) };
		int selectedColor = prefs.getInt("gaugebackcolor", 1);

		AlertDialog.Builder builder = new AlertDialog.Builder(RFGaugeLaunch.this);
		builder.setTitle(getString(R.string.chartbackdialog));
		builder.setIcon(R.drawable.color_adjustment_32);
		builder.setSingleChoiceItems(items, selectedColor,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// store the picked background color: 0 dark, 1 light, as the gauge draws them
						SharedPreferences.Editor editor = prefs.edit();
						gaugeBackColor = item;
						editor.putInt("gaugebackcolor", gaugeBackColor);
						editor.apply();
					}

				})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								gaugeView.setRFGaugeParameters(gaugeBackColor);
								loadPreferences();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs only when the rfsignaldata folder does not exist: a worker thread creates it, moves the
	 * app's own files from the storage root into it and opens and closes both databases once,
	 * while a progress dialog shows.
	 */
	public void organizeDataFiles() {
		if (!new File(Environment.getExternalStorageDirectory() + "/rfsignaldata").exists()) {

			progressDialog = ProgressDialog
					.show(this, getResources().getString(R.string.onemonent), getResources()
							.getString(R.string.initializing), true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			Thread thread = new Thread() {

				@Override
				public void run() {
					// Matches the app's own files: names that start with "rf_" or "rfsignalstats_".
					Pattern pattern = Pattern.compile("(^(rf_|rfsignalstats_)\\w+\\.\\w+)");
					try {
						// create folder
						new File(Environment.getExternalStorageDirectory() + "/rfsignaldata").mkdir();
						File sdcard = Environment.getExternalStorageDirectory();
						File destination =
								new File(Environment.getExternalStorageDirectory() + "/rfsignaldata");
						// The names come from the storage root; only names matching the pattern
						// are moved.
						String[] fileNames = sdcard.list();
						for (String currentFile : fileNames) {
							if (pattern.matcher(currentFile).find()) {
								// move the file to the new directory
								File currentFile2 =
										new File(Environment.getExternalStorageDirectory() + "/"
												+ currentFile);
								currentFile2.renameTo(new File(destination, currentFile2.getName()));
							}
						}
						// open and close both databases once
						GpsPointDatabase pointDatabase = new GpsPointDatabase(appContext);
						pointDatabase.open();
						pointDatabase.close();
						SiteDbAdapter siteDatabase = new SiteDbAdapter(appContext);
						siteDatabase.open();
						siteDatabase.close();

					} catch (Exception e) {
						e.printStackTrace();
						logError("RFGaugeLaunch Line 3124, organizeDataFiles(); " + e);
					}
					// The dialog is dismissed whether or not the moves succeeded.
					progressDialog.dismiss();
				}
			};

			thread.start();
		}
	}

	/**
	 * Re-reads preferences into fields and sets both toggles from their saved state; setChecked
	 * does not fire the click listeners, so the timer is not touched here.
	 */
	public void loadPreferences() {
		// fetch the preferences data
		speakToMe = prefs.getBoolean("speaktome", false);
		errorMsgEnabled = prefs.getBoolean("errormsg", false);
		timedInsertInterval = prefs.getInt("timedinsert", 2500);
		minBatteryLevel = prefs.getInt("minBatteryLevel", 20); // 20 is default
		locationServiceMode = prefs.getInt("locationservice", 0);
		cellToggle.setChecked(prefs.getBoolean("recordingactive", false));
		wifiToggle.setChecked(prefs.getBoolean("wifirecordingactive", false));

		TextView myTextView = (TextView) findViewById(R.id.headertitle);
		gaugeBackColor = prefs.getInt("gaugebackcolor", 1);
		radioOrWifi = prefs.getInt("radioorwifi", 0);
	}

	/**
	 * Only request code 0 is handled: OK reloads preferences, cancel passes RESULT_CANCELED on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			try {
				switch (resultCode) {
				case RESULT_OK:
					loadPreferences();
					break;
				case RESULT_CANCELED:
					setResult(RESULT_CANCELED, new Intent());
					break;
				default:
					break;
				}
			} catch (Exception pe) {
				pe.printStackTrace();
				logError("RFGaugeLaunch Line 1959, ; " + pe);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets up the screen once: defaults and preferences, toggles and their listeners, databases,
	 * caches and traffic baselines, and stops RFService when recording was left on. Then turns
	 * Wi-Fi on if needed, organizes data files, binds the gauge and reads the first cell identity.
	 * Receivers and listeners wait for onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfgaugelayout);

		// The history window keeps 240 samples.
		historyLength = 240;
		maxPoints = 500;
		lastNetworkType = "";
		lastBssidKey = "";

		prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);

		speakToMe = prefs.getBoolean("speaktome", false);
		errorMsgEnabled = prefs.getBoolean("errormsg", false);
		timedInsertInterval = prefs.getInt("timedinsert", 2500);
		minBatteryLevel = prefs.getInt("minBatteryLevel", 20); // 20 is default
		locationServiceMode = prefs.getInt("locationservice", 0); // 0 is default
		allowBluetooth = prefs.getBoolean("allowbluetooth", false); // false is default
		radioOrWifi = prefs.getInt("radioorwifi", 0); // 0 is default
		started = true;
		sampleState[0] = -222;
		sampleState[1] = 0;
		cellId = -1;
		notesState = 0;
		previousWifiRssi = -200;
		currentSsid = "Unknown";
		strongestWifiRssi = -200;
		// logError reads its own preferences, so it works here before the views are bound.
		logError(getResources().getString(R.string.appstart));

		cellToggle = (ToggleButton) findViewById(R.id.togglerf);
		notesButton = (Button) findViewById(R.id.btnnotes);
		wifiToggle = (ToggleButton) findViewById(R.id.togglewifi);
		cellToggle.setOnClickListener(cellToggleListener);
		notesButton.setEnabled(cellToggle.isChecked());
		notesButton.setOnClickListener(notesClickListener);
		wifiToggle.setChecked(prefs.getBoolean("wifirecordingactive", false));
		wifiToggle.setOnClickListener(wifiToggleListener);

		database = new GpsPointDatabase(this);
		cellCache = new SiteDbAdapter(this);

		appContext = this;
		tickCount = -1;
		getIntent().getExtras();

		wifiScanCache = new Hashtable<String, String>();
		wifiCountCache = new Hashtable<String, Integer>();
		// SSID_AGE
		ssidAge = new Hashtable<String, Integer>();
		// BSSID_AGE
		bssidAge = new Hashtable<String, Integer>();
		// SSID_AGE_CACHE
		ssidAgeByCell = new Hashtable<String, Integer>();
		cellSignalHistory = new Hashtable<Integer, Integer>();
		// get the data service data
		startMobileRxBytes = TrafficStats.getMobileRxBytes();
		startMobileTxBytes = TrafficStats.getMobileTxBytes();
		startTotalRxBytes = TrafficStats.getTotalRxBytes();
		startTotalTxBytes = TrafficStats.getTotalTxBytes();
		startMobileRxPackets = TrafficStats.getMobileRxPackets();
		startMobileTxPackets = TrafficStats.getMobileTxPackets();
		startTotalRxPackets = TrafficStats.getTotalRxPackets();
		startTotalTxPackets = TrafficStats.getTotalTxPackets();
		notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		cellToggle.setChecked(prefs.getBoolean("recordingactive", false));
		wifiToggle.setChecked(prefs.getBoolean("wifirecordingactive", false));
		// clear the notification panel and stop the background service
		if (cellToggle.isChecked() || wifiToggle.isChecked()) {
			// With recording left on, the background service had taken it over; it is stopped and
			// its notifications cleared because this screen records again.
			notificationManager.cancelAll();
			stopService(new Intent(RFGaugeLaunch.this, RFService.class));
			Toast.makeText(RFGaugeLaunch.this, getString(R.string.serviceended), Toast.LENGTH_SHORT).show();
		}

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// A NullPointerException here leaves wifiWasEnabled false, so Wi-Fi is turned on below.
		try {
			wifiWasEnabled = wifiManager.isWifiEnabled();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
		// turn wifi on for signal comparison
		if (!wifiWasEnabled) {
			Toast.makeText(getApplicationContext(), R.string.turningwifion,
					Toast.LENGTH_LONG).show();
			wifiManager.setWifiEnabled(true);
		}
		organizeDataFiles();

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Three quarters of the screen size.
		gaugeWidth = size.x * 0.75f;
		gaugeHeight = size.y * 0.75f;

		gaugeView = (RFGauge) findViewById(R.id.gaugeview);

		gaugeView.fifthRowText = getString(R.string.pointscollected) + "0";

		// Chart traffic baselines start now, so the first sample counts only traffic after
		// creation.
		prevMobileRxBytes = TrafficStats.getMobileRxBytes();
		prevMobileTxBytes = TrafficStats.getMobileTxBytes();
		prevTotalRxBytes = TrafficStats.getTotalRxBytes();
		prevTotalTxBytes = TrafficStats.getTotalTxBytes();
		// The first identity read starts from the cellId of -1 set above, so a successful read
		// marks -1 as the previous cell.
		initCellIdentity();
	}

	/**
	 * Menu item ids match the cases in onOptionsItemSelected: 1 preferences, 2 save, 4 big chart,
	 * 9 background, 11 about, 12 calculator, 14 draw view.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem exportMap = menu.add(0, 1, 0, R.string.pref);

		menu.add(0, 4, 0, R.string.bigp);
		MenuItem draw = menu.add(0, 14, 0, R.string.drawview);
		MenuItem calc = menu.add(0, 12, 0, R.string.tab4);
		MenuItem gaugeBackColor = menu.add(0, 9, 0, R.string.chartbackdialog);

		MenuItem check = menu.add(0, 2, 0, R.string.savedata);

		MenuItem mainMenuItem1 = menu.add(0, 11, 0, R.string.inst);

		exportMap.setIcon(R.drawable.gnome_preferences_system_32);
		check.setIcon(R.drawable.save_32);

		draw.setShortcut('0', 'd');

		// preferences
		exportMap.setShortcut('1', 'p');
		// save
		check.setShortcut('2', 's');
		gaugeBackColor.setShortcut('6', 'p');
		calc.setShortcut('7', 'c');
		mainMenuItem1.setShortcut('9', 'h');
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Back or home stops all listening and finishes, then still passes the key on.
	 */
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		if ((KeyCode == KeyEvent.KEYCODE_BACK) || (KeyCode == KeyEvent.KEYCODE_HOME)) {
			// shut down services so they don't run in the background
			stopListening();
			finish();
		}
		return super.onKeyDown(KeyCode, event);
	}

	/**
	 * Returns false only when save is chosen without mounted storage or the default handler
	 * declines the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case 1: // preferences
			Intent intent = new Intent(this, RFPreferences.class);
			intent.putExtra("technology", networkTypeName());
			// Preferences open for a result with request code 1 and receive the current network
			// label.
			startActivityForResult(intent, 1);
			break;
		case 2: // export
			if (isExternalStorageMounted()) {
				showExportFormatDialog();
				break;
			}
			Toast.makeText(this, getString(R.string.rfconerror12), Toast.LENGTH_LONG).show();
			handled = false;
			break;
		case 4: // big pix
			Intent chartIntent = new Intent(this, RFBigChart.class);
			if (cellInfoValid) {
				boolean startedFlag = started;
			}
			chartIntent.putExtra("phonetype", true);
			chartIntent.putExtra("pixswitch", 0);
			startActivity(chartIntent);
			break;
		case 6:
			break;
		case 9: // gauge background color
			showGaugeColorDialog();
			break;
		case 11: // about view
			Intent aboutIntent = new Intent(this, AboutView.class);
			aboutIntent.putExtra("view", 0);
			startActivity(aboutIntent);
			break;
		case 12: // calculator
			startActivity(new Intent(this, Calc.class));
			break;
		case 14: // draw view
			startActivity(new Intent(this, RFDrawLaunch.class));
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Releases everything on every pause; only when the activity is finishing with a recording
	 * toggle on does RFService take over. A progress dialog still showing is dismissed.
	 */
	@Override
	protected void onPause() {
		try {
			// turn off all receivers
			stopListening();

			// start the service if the user is recording data
			if (isFinishing() && (cellToggle.isChecked() || wifiToggle.isChecked())) {
				startService(new Intent(this, RFService.class));
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * Restores toggles and settings from preferences, applies the orientation preference (0
	 * portrait, otherwise landscape), marks tab 0 as last open, then starts listening and reloads
	 * preferences.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		cellToggle.setChecked(prefs.getBoolean("recordingactive", false));
		wifiToggle.setChecked(prefs.getBoolean("wifirecordingactive", false));
		// fetch the preferences from SharedPreferences
		errorMsgEnabled = prefs.getBoolean("errormsg", false);
		minBatteryLevel = prefs.getInt("minBatteryLevel", 20); // 20 is default
		timedInsertInterval = prefs.getInt("timedinsert", 2500);
		locationServiceMode = prefs.getInt("locationservice", 0); // 0 is default
		speakToMe = prefs.getBoolean("speaktome", false);
		allowBluetooth = prefs.getBoolean("allowbluetooth", false); // false is default
		if (prefs.getInt("screenorientation", 0) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// update the last open tab preference
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("lastopentab", 0);
		editor.apply();
		// register receivers and listeners
		startListening();
		loadPreferences();
	}

	/**
	 * Starts the timer again after onStop cancelled it, with the current interval.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		timedInsertInterval = prefs.getInt("timedinsert", 2500);
		if (timer == null)
			setRecordingTimer(true);
	}

	/**
	 * Cancels the timer while the screen is not visible and dismisses any progress dialog.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (timer != null)
				setRecordingTimer(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handler holding the activity through a weak reference, so queued messages do not keep it
	 * alive; a message dismisses the progress dialog and shares snapshotName.
	 */
	private static class LaunchHandler extends Handler {
		private final WeakReference<RFGaugeLaunch> activityRef;

		public LaunchHandler(RFGaugeLaunch thisRefence) {
			activityRef = new WeakReference<RFGaugeLaunch>(thisRefence);
		}

		@Override
		public void handleMessage(Message msg) {
			RFGaugeLaunch activity = activityRef.get();
			activity.progressDialog.dismiss();
			activity.shareFile("RFST", "Snapshot ", activity.snapshotName);
		}
	}
}
