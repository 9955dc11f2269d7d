/*
 * Runs in the background and logs radio conditions against position. A telephony listener keeps
 * the serving cell, signal strength, service state and call state in fields, and an optional Wi-Fi
 * receiver keeps the latest scan in a table keyed by SSID. GPS fixes, network fixes and a periodic
 * timer all call recordLocation, which turns these fields into one Wi-Fi row per scanned SSID and
 * one cell row with traffic deltas. onCreate reads the settings from shared preferences, wires up
 * every source and then starts the timer. The battery receiver or onDestroy tears everything down.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RFService extends Service {

	private static PowerManager.WakeLock wakeLock = null;
	SharedPreferences prefs;
	// Location and signal strength
	SiteDbAdapter phoneMonitor;
	/**
	 * Latest value from onSignalStrengthsChanged; it stays null until the first callback, and
	 * recordLocation reads it only while serviceAvailable is true.
	 */
	SignalStrength signalStrength;
	TelephonyManager telephonyManager;
	PhoneStateListener phoneListener;
	LocationManager locationManager;
	LocationListener fineListener;
	LocationListener coarseListener;
	/**
	 * Last Location passed to recordLocation, possibly null. It is compared by reference, not by
	 * coordinates, and the timer task copies it on each tick.
	 */
	Location lastLocation;
	int networkCode;
	int countryCode;
	int locationAreaCode;
	/**
	 * Raw cell identity from the last cell-location callback, -1 until one arrives; recordLocation
	 * keeps only its low 16 bits.
	 */
	int cellId;
	int cellPsc;
	int locationServiceMode = 0;
	/**
	 * Last call state from the phone listener; its default 0 equals CALL_STATE_IDLE until a
	 * callback arrives.
	 */
	int callState;

	GpsPointDatabase cellRecorder;

	private SpeechAnnouncer speaker;

	public boolean isEnglish;

	public boolean speakToMe;

	/**
	 * True only while the last service state was STATE_IN_SERVICE. It is false before the first
	 * callback, so early rows carry the no-service value of -113.
	 */
	public boolean serviceAvailable;

	double pi = 3.141592653589793;
	double gpsOffset[] = new double[2];

	Calendar calendar;

	boolean firstFix = true;

	String label = "";

	/**
	 * Position of the last stored cell reading in E6 degrees, -1 before the first one.
	 */
	int lastLatE6 = -1;
	int lastLngE6 = -1;
	int lastValue = -1;
	int currentLatE6 = 0;
	int currentLngE6 = 0;
	int spare = 0;

	// Traffic counters at the previous reading
	long lastMobileRxBytes;
	long lastMobileTxBytes;
	long lastTotalRxBytes;
	long lastTotalTxBytes;
	/**
	 * Packet counters are refreshed together with the byte counters after each reading, but the
	 * stored row does not include them.
	 */
	long lastMobileRxPackets;
	long lastMobileTxPackets;
	long lastTotalRxPackets;
	long lastTotalTxPackets;

	/**
	 * Spoken technology is announced only when the text differs from this; onCreate sets it to an
	 * empty string.
	 */
	String lastTechnology;

	/**
	 * Turned on in onCreate when the singlecelltrack preference is non-empty; singleCellId is then
	 * compared as text with the masked cell id.
	 */
	boolean singleCellMode = false;
	String singleCellId;
	int minBatteryLevel;
	/**
	 * Milliseconds between timer samples, fixed at 5500 in onCreate.
	 */
	int updateInterval;
	/**
	 * Scratch value for the scan receiver, which writes the earlier level of a repeated SSID here
	 * before comparing against it.
	 */
	int minWifiLevel;
	Timer timer;
	GeoUtils filter = new GeoUtils();
	Intent mapIntent;
	

	/**
	 * Declares no methods, so a bound client receives only a plain Binder handle.
	 */
	private class LocalBinder extends Binder {
	}

	private final IBinder binder = new LocalBinder();
	WifiManager wifiManager;

	/**
	 * Registering for ACTION_BATTERY_CHANGED delivers the current sticky broadcast at once and
	 * every change after it.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				// Scales to a percentage with integer division: level 45 of scale 50 gives 90, and
				// 199 of 1000 gives 19.
				int batteryLevel = level * 100 / scale;
				// A plugged value of 0 means the device runs on battery, so both the announcement
				// and the shutdown happen only when unplugged.
				if (plugged == 0)
					try {
						if (speakToMe) {
							speaker.speak("battery at " + batteryLevel + "%", false);
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				// Turn off service if battery is low
				if (plugged == 0 && batteryLevel < minBatteryLevel) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("recordingactive", false);
					editor.apply();
					// The preference is written before stopSelf, which leads to onDestroy.
					stopSelf();
				}
			}
		}
	};

	// The sampler's timer thread and the location listeners record one at a time
	private synchronized void recordLocation(Location loc) {
		// Does work only for a non-null fix: it turns telephony codes into text, announces a
		// technology change and, when loc is a different object from lastLocation, stores the
		// Wi-Fi and cell rows. lastLocation is assigned at the end even for null, so a null fix
		// clears it.
		long newRow = -1;
		String dataStateInterpretation = "";
		String dataActActivityInterpretation = "";
		Location currentLoc = null;
		// Timestamps each row as day, abbreviated English month, four-digit year and 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US);
		int dataActActivity = -1;
		String callStateInterpretation = "--";
		LatLng currentPosition;

		currentLoc = loc;
		// Get data activity & state information
		if (currentLoc != null) {
			double currentLat = currentLoc.getLatitude();
			double currentLng = currentLoc.getLongitude();
			currentPosition = new LatLng(currentLat, currentLng);
			String mobileTechnology = null;
			String stechnology = null;
			int network = -1;
			int dataState = -1;
			// If this throws, all three values stay -1 and match no case below: activity and state
			// stay empty strings and the technology falls to the default "--".
			try {
				network = telephonyManager.getNetworkType();
				dataActActivity = telephonyManager.getDataActivity();
				dataState = telephonyManager.getDataState();
			} catch (Exception ee) {
			}
			;
			// Use interpretations of Data Activity
			switch (dataActActivity) {
			case TelephonyManager.DATA_ACTIVITY_NONE:
				dataActActivityInterpretation = getString(R.string.none);
				break;
			case TelephonyManager.DATA_ACTIVITY_IN:
				dataActActivityInterpretation = getString(R.string.in);
				break;
			case TelephonyManager.DATA_ACTIVITY_OUT:
				dataActActivityInterpretation = getString(R.string.out);
				break;
			case TelephonyManager.DATA_ACTIVITY_INOUT:
				dataActActivityInterpretation = getString(R.string.inout);
				break;
			case TelephonyManager.DATA_ACTIVITY_DORMANT:
				dataActActivityInterpretation = getString(R.string.dormant);
				break;
			}
			// Interpret data state
			switch (dataState) {
			case TelephonyManager.DATA_DISCONNECTED:
				dataStateInterpretation = getString(R.string.disconnected);
				break;
			case TelephonyManager.DATA_CONNECTING:
				dataStateInterpretation = getString(R.string.connecting);
				break;
			case TelephonyManager.DATA_CONNECTED:
				dataStateInterpretation = getString(R.string.connected);
				break;
			case TelephonyManager.DATA_SUSPENDED:
				dataStateInterpretation = getString(R.string.suspended);
				break;
			};
			// Interpret network technology, with a spoken form for announcements
			switch (network) {
			// Type codes not listed here fall to the default and are stored as "--", the same as a
			// failed read; only NETWORK_TYPE_UNKNOWN gets the localized unknown text.
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				mobileTechnology = getString(R.string.unknown);
				stechnology = "--";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				mobileTechnology = "CDMA";
				stechnology = "C D M A";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				mobileTechnology = "HSDPA";
				stechnology = "H S D P A";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				mobileTechnology = "HSUPA";
				stechnology = "H S U P A";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				mobileTechnology = "HSPA";
				stechnology = "H S P A";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				mobileTechnology = "HSPA+";
				stechnology = "H S P A plus";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				mobileTechnology = "iDen";
				stechnology = "i den";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				mobileTechnology = "eHRPD";
				stechnology = "e h r p d";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				mobileTechnology = "EDGE";
				stechnology = "edge";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				mobileTechnology = "EVDO_0";
				stechnology = "E V D O O";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				mobileTechnology = "EVDO_A";
				stechnology = "E V D O A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				mobileTechnology = "EVDO_B";
				stechnology = "E V D O B";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				mobileTechnology = "GPRS";
				stechnology = "G P R S";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				mobileTechnology = "LTE";
				stechnology = "L T E";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				mobileTechnology = "1xRTT";
				stechnology = "R T T";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				mobileTechnology = "UMTS";
				stechnology = "U M T S";
				break;
			default:
				stechnology = "--";
				mobileTechnology = "--";
				break;
			}
			try {
				// Because lastTechnology starts empty, the first reading with speech on always
				// announces. The field changes only inside this branch.
				if (speakToMe && !lastTechnology.equals(mobileTechnology)) {
					speaker.speak("technology " + stechnology, true);
					lastTechnology = mobileTechnology;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			// Interpret call status
			switch (callState) {
			case TelephonyManager.CALL_STATE_IDLE:
				callStateInterpretation = getString(R.string.idle);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				callStateInterpretation = getString(R.string.ringing);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				callStateInterpretation = getString(R.string.offhook);
			}
			// Start monitoring if there is movement
			if (lastLocation != currentLoc) {
				calendar = Calendar.getInstance();
				String reading = sdf.format(calendar.getTime());
				try {
					// The table is filled only by wifiScanReceiver. When scanning is off it stays
					// empty and no Wi-Fi rows are written.
					Iterator<String> ssidIterator = wifiScans.keySet().iterator();
					String[] wifiScanItems;
					String wifiResult;
					WifiDbAdapter wifiDb = new WifiDbAdapter(this);

					wifiDb.open();
					while (ssidIterator.hasNext()) {
						String ssidString = ssidIterator.next();
						wifiResult = wifiScans.get(ssidString);
						// A stored value is level, timestamp, frequency, BSSID and capabilities
						// joined by commas. The "-" defaults for a blank value make parseInt
						// throw, which sends control to the catch below.
						wifiScanItems = new String[] { "-", "-", "-", "-", "-" };
						if (!filter.isBlank(wifiResult)) {
							wifiScanItems = wifiResult.split(",");
						}
						int lastAvgFrequency = Integer.parseInt(wifiScanItems[2]);
						if (filter.isBlank(Integer.valueOf(lastAvgFrequency)))
								lastAvgFrequency = 0;
						// The cast truncates toward zero: 45.1234567 becomes 45123456 and
						// -45.1234567 becomes -45123456.
						int currentLatiE6 = (int) (currentLat * 1E6);
						int currentLngiE6 = (int) (currentLng * 1E6);
						int lastAvgStrength = Integer.parseInt(wifiScanItems[0]);
						// The fix changed (checked once for the scan above): every SSID is stored.
						newRow = wifiDb.insertPoint(currentLatiE6, currentLngiE6, lastAvgStrength, wifiScanItems[1], ssidString,
								lastAvgFrequency, wifiScanItems[3], wifiScanItems[4]);
					}
					wifiDb.close();
					// Announces on every 500th row id: 1000/500f is 2.0 and equals 1000/500, while
					// 1001 gives 2.002 against 2. With no SSIDs, newRow stays -1 and gives -0.002
					// against 0, so nothing is said.
					if (speakToMe && (newRow/500f) == (int)(newRow)/500)
						speaker.speak(newRow + getString(R.string.wifipointscollected),false);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				try {
					int serviceSS = -113;
					int bitErrorRate = 0;
					// Read the signal strength when service is available
					if (serviceAvailable) {
						if (signalStrength.isGsm()) {
							// Converts GSM ASU to dBm: ASU 15 gives 2*15-113 = -83. Any ASU above
							// 56 gives a positive value, which the check below replaces with -200.
							serviceSS = (2 * signalStrength.getGsmSignalStrength()) - 113;
							bitErrorRate = signalStrength.getGsmBitErrorRate();
						} else {
							serviceSS = signalStrength.getCdmaDbm();
							// On CDMA the Ec/Io value goes into the bit-error-rate column.
							bitErrorRate = signalStrength.getCdmaEcio();
						}
						if (serviceSS > 0)
							serviceSS = -200;
						if (speakToMe) {
							speaker.speakEvery10Seconds(serviceSS + " d b m", false);
						}
					} else {
						if (speakToMe) {
							speaker.speakEvery10Seconds("no service", false);
						}
					}
					// Keeps the low 16 bits: -1 before any cell callback becomes 65535, and 74565
					// (0x12345) becomes 9029 (0x2345).
					int maskedCellId = cellId & 0xFFFF;
					String roamingStatus = getString(R.string.no);
					if (telephonyManager.isNetworkRoaming()) {
						roamingStatus = getString(R.string.yes);
					}
					;
					String telephonyModel = Build.MANUFACTURER;
					String telephonyType = Build.MODEL;
					int latiE6 = (int) (currentLoc.getLatitude() * 1E6);
					int lngiE6 = (int) (currentLoc.getLongitude() * 1E6);
					int latOffset = (int) (gpsOffset[0] * 1E6);
					int lngOffset = (int) (gpsOffset[1] * 1E6);
					currentLatE6 = latiE6;
					currentLngE6 = lngiE6;
					// Store the cell reading; in single cell mode only for the tracked cell
					cellRecorder.open();
					if (singleCellMode) {
						// singleCellId is preference text, so it must hold the decimal masked id,
						// such as "9029", to match.
						if (singleCellId.equals("" + maskedCellId)) {
							// Traffic columns are deltas since the previous sample, cast to int.
							// The counters start at 0, so the first row holds the full totals
							// since boot.
							cellRecorder.insertPoint(currentLatE6, currentLngE6, serviceSS, reading,
									countryCode, networkCode, locationAreaCode, maskedCellId, latOffset,
									lngOffset, mobileTechnology, bitErrorRate, callStateInterpretation,
									roamingStatus, dataStateInterpretation, dataActActivityInterpretation,
									telephonyModel, telephonyType,
									(int) (TrafficStats.getMobileRxBytes() - lastMobileRxBytes),
									(int) (TrafficStats.getMobileTxBytes() - lastMobileTxBytes),
									(int) (TrafficStats.getTotalRxBytes() - lastTotalRxBytes),
									(int) (TrafficStats.getTotalTxBytes() - lastTotalTxBytes)
															);
						}
					} else
						cellRecorder.insertPoint(currentLatE6, currentLngE6, serviceSS, reading,
								countryCode, networkCode, locationAreaCode, maskedCellId, latOffset,
								lngOffset, mobileTechnology, bitErrorRate, callStateInterpretation,
								roamingStatus, dataStateInterpretation, dataActActivityInterpretation,
								telephonyModel, telephonyType,
								(int) (TrafficStats.getMobileRxBytes() - lastMobileRxBytes),
								(int) (TrafficStats.getMobileTxBytes() - lastMobileTxBytes),
								(int) (TrafficStats.getTotalRxBytes() - lastTotalRxBytes),
								(int) (TrafficStats.getTotalTxBytes() - lastTotalTxBytes)
														);

					cellRecorder.close();
					// These updates also run when single cell mode skipped the insert, so each
					// row's traffic covers only the time since the previous sample, not since the
					// previous stored row.
					lastLatE6 = currentLatE6;
					lastLngE6 = currentLngE6;
					lastMobileRxBytes = TrafficStats.getMobileRxBytes();
					lastMobileTxBytes = TrafficStats.getMobileTxBytes();
					lastTotalRxBytes = TrafficStats.getTotalRxBytes();
					lastTotalTxBytes = TrafficStats.getTotalTxBytes();
					lastMobileRxPackets = TrafficStats.getMobileRxPackets();
					lastMobileTxPackets = TrafficStats.getMobileTxPackets();
					lastTotalRxPackets = TrafficStats.getTotalRxPackets();
					lastTotalTxPackets = TrafficStats.getTotalTxPackets();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		lastLocation = currentLoc;
	}

	/**
	 * Enabling starts a timer whose first tick comes 2000 ms later and then one every
	 * updateInterval ms. Disabling cancels it, purges it and drops the reference; disabling with
	 * no timer hits the null and lands in the catch.
	 */
	private void setSamplingEnabled(boolean enabled) {
		try {
			if (enabled) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					// Runs on the timer's own thread; recordLocation is synchronized, so a tick
					// waits while a listener call is recording.
					public void run() {
						// This samples whatever lastLocation holds at tick time. A copy of it
						// counts as a new reading, so each tick records the latest fix.
						recordLocation(lastLocation == null ? null : new Location(lastLocation));
					}
				}, 2000, updateInterval);
			}
			if (!enabled) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}


	Hashtable<String, String> wifiScans;
	private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			// Capture wireless network details as Hashtable
			wifiScans.clear();
			String reading = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US).format(Calendar.getInstance()
					.getTime());
			try {
				int openCount = 0;
				for (ScanResult result : wifiManager.getScanResults()) {
					String ssid = result.SSID;
					String capabilities = result.capabilities;
					// An empty capabilities string is stored as "Open" and counted for the
					// announcement.
					if (capabilities.equals(""))					
					{
						capabilities = "Open";
						openCount++;
					}
					int currentLevel = result.level;
					String lastReading = "";
					// Keep the weaker level when an SSID is seen more than once
					if (wifiScans.containsKey(ssid)) {
						lastReading = wifiScans.get(ssid);
						String[] readingItems = lastReading.split(",");
						minWifiLevel = Integer.parseInt(readingItems[0]);
						if (currentLevel > minWifiLevel)
							currentLevel = minWifiLevel;
						wifiScans.remove(ssid);
					}
					String result2send = currentLevel + "," + reading + "," + result.frequency + "," + result.BSSID + ","
							+ capabilities;
					wifiScans.put(ssid, result2send);
				}
				// Singular and plural texts differ; with no open networks nothing is said.
				if(openCount == 1 && speakToMe)				
				{
					speaker.speak(getString(R.string.openwifisingularpre) + openCount + getString(R.string.openwifisingular), false);
				}
				
				if(openCount > 1 && speakToMe)				
					speaker.speak(getString(R.string.openwifimultipre) + openCount + getString(R.string.openwifiplural), false);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// Loads settings, starts speech and marks recording active. It then registers the
		// receivers, the phone listener and the location providers, and starts the timer last.
		super.onCreate();
		prefs = getSharedPreferences("RFSharedPreferences", Context.MODE_PRIVATE);
		isEnglish = prefs.getBoolean(("english"), false);
		locationServiceMode = prefs.getInt("locationservice", 0);
		mapIntent = new Intent(this, RFDrawLaunch.class);
		// Battery percentage below which the battery receiver stops the service while on battery
		// power.
		minBatteryLevel = prefs.getInt("minBatteryLevel", 20);
		updateInterval = 5500;
		locationServiceMode = prefs.getInt("locationservice", 0);
		singleCellId = prefs.getString("singlecelltrack", "");
		speakToMe = prefs.getBoolean("speaktome", false);
		if (!singleCellId.equals(""))
			singleCellMode = true;
		// Set up speech output
		try {
			if (speakToMe) {
				speaker = new SpeechAnnouncer(getApplicationContext(), prefs.getInt("selectedlanguage", 0));
			} else if (speaker != null)
				speaker.shutdown();
		} catch (Exception ee) {
			// Clearing speakToMe stops later announcements from using a speaker that failed to
			// start.
			speakToMe = false;
			ee.printStackTrace();
		}
		lastTechnology = "";
		wifiScans = new Hashtable<String, String>();
		minWifiLevel = -200;
		prefs = getSharedPreferences("RFSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The battery receiver writes false to this flag before it stops the service on low
		// charge.
		editor.putBoolean("recordingactive", true);
		editor.apply();
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		// This registration is tied to the same preference that decides unregistering in
		// onDestroy. If the preference changes while the service runs, unregisterReceiver can
		// throw, and onDestroy goes on past it.
		if (prefs.getBoolean("wifinetworkscan", false))
			registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		cellId = -1;
		cellPsc = -1;
		cellRecorder = new GpsPointDatabase(this);
		phoneMonitor = new SiteDbAdapter(this);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Follow the serving cell, its signal and the service state
		phoneListener = new PhoneStateListener() {
			public void onSignalStrengthsChanged(SignalStrength strength) {
				signalStrength = strength;
			}

			public void onServiceStateChanged(ServiceState state) {
				// Any state other than STATE_IN_SERVICE, such as emergency-only or power off,
				// counts as no service.
				serviceAvailable = state.getState() == ServiceState.STATE_IN_SERVICE;
			}

			public void onCallStateChanged(int state, String incomingNumber) {
				callState = state;
			}

			public void onCellLocationChanged(CellLocation location) {
				// A CDMA cell stores its base station id as the cell id and its network id in the
				// area-code field; other CellLocation types leave both unchanged.
				if (location instanceof GsmCellLocation) {
					cellId = ((GsmCellLocation) location).getCid();
					locationAreaCode = ((GsmCellLocation) location).getLac();
				} else if (location instanceof CdmaCellLocation) {
					cellId = ((CdmaCellLocation) location).getBaseStationId();
					locationAreaCode = ((CdmaCellLocation) location).getNetworkId();
				}
				try {
					// The operator code is the MCC followed by the MNC; out of service the last codes
					// are kept
					String operator = telephonyManager.getNetworkOperator();
					// If the operator text is empty or not numeric, the parse throws and the
					// previous codes stay.
					countryCode = Integer.parseInt(filter.firstChars(operator, 3));
					networkCode = Integer.parseInt(filter.lastChars(operator, operator.length() - 3));
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		};
		// The phone listener only updates fields; none of its callbacks writes a row, so its
		// values reach storage only at the next recordLocation.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
				| PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE
				| PhoneStateListener.LISTEN_CELL_LOCATION);
		// Each fix, fine or coarse, is handed to recordLocation, which records only a changed fix
		fineListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				recordLocation(location);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		coarseListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				recordLocation(location);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// Each provider delivers fixes at most every gpsrefresh ms (default 3000) and only
			// after gpsupdatedistance metres (default 5). A provider whose permission is missing
			// is not requested.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, prefs.getInt("gpsrefresh", 3000),
						prefs.getInt("gpsupdatedistance", 5), fineListener);
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, prefs.getInt("gpsrefresh", 3000),
						prefs.getInt("gpsupdatedistance", 5), coarseListener);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		setSamplingEnabled(true);
	}

	@Override
	public void onDestroy() {
		// Undoes onCreate step by step. Because of the outer catch, an exception in any earlier
		// step skips the later ones, including the timer cancel.
		try {
			if (phoneListener != null)
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			if (locationManager != null) {
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					locationManager.removeUpdates(fineListener);
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					locationManager.removeUpdates(coarseListener);
			}
			// batteryReceiver is registered in onCreate, so this always unregisters it.
			if (batteryReceiver != null)
				unregisterReceiver(batteryReceiver);
			// Scanning turned on since onCreate leaves this receiver unregistered, and the throw
			// must not skip the steps below
			try {
				if (prefs.getBoolean("wifinetworkscan", false))
					unregisterReceiver(wifiScanReceiver);
			} catch (IllegalArgumentException ee) {
				ee.printStackTrace();
			}
			if (speaker != null)
				speaker.shutdown();
			// Cancelling does not interrupt a tick already inside recordLocation; that call
			// finishes first.
			setSamplingEnabled(false);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// Runs after the cleanup whether or not it threw.
		super.onDestroy();
	}

}
