/*
 * Settings screen that shows 24 preference rows and saves the user's choices. onCreate builds
 * three parallel arrays (titles, subtitles, icons) that the inner PreferenceAdapter reads by row
 * position. onStart loads each setting from the "RFSharedPreferences" store into a field and
 * rewrites the matching array entries. onListItemClick either toggles a field or opens a
 * single-choice dialog; either way the field and the row text or icon change together, and the
 * adapter is rebuilt so the list shows the change. The fields are written back in one batch by
 * savePreferences, through saveAndFinish on the back key, onPause and onStop. A battery receiver
 * is registered in onResume and unregistered in onPause.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The fields below are the working copy of the stored settings between onStart and
 * savePreferences. Row position is the shared key: entry n of titles, subtitles and icons and case
 * n of the click switch all refer to the same setting.
 */
public class RFPreferences extends ListActivity {
	/**
	 * Set to "" in onStart and then replaced by the launching intent's "technology" extra. It is
	 * compared with "UMTS" only when the site-data dialog's OK button is pressed.
	 */
	String technology;
	// SharedPreferences
	SharedPreferences prefs;
	// text strings for menu items
	String[] titles;
	// secondary text strings for menu items
	String[] subtitles;
	// default icons next to menu item
	int[] icons;
	// database access
	SiteDbAdapter siteDb;

	/**
	 * Most of these booleans are read from the store in onStart and written back under the same
	 * key in savePreferences. bluetooth and errorMsgEnabled are read but not written back.
	 */
	boolean vibrate;
	boolean alarm;
	boolean servingCell;
	boolean errorMsg;
	boolean showCoverage;
	boolean track;
	boolean english;
	boolean showNeighbors;
	boolean errorMsgEnabled;
	boolean centerMap;
	boolean satelliteView;
	boolean stickyCell;
	boolean wifiNetworkScan;
	boolean eliminateOutliers;
	boolean speakToMe;
	boolean googleAnalytics;
	boolean bluetooth;
	boolean logErrors;
	/**
	 * The dot-size dialog sets this to 30, 36 or 42, and onStart labels only those three values.
	 */
	int rssiDotSize;
	/**
	 * Stored site-data source code from 0 to 2; the picker dialog sets only 1 or 2.
	 */
	int locationService;
	/**
	 * Milliseconds; the dialog offers 1000, 3000, 7500 or 15000.
	 */
	int gpsRefresh;
	int screenOrientation;
	/**
	 * Metres; the dialog offers 5, 10, 15 or 35.
	 */
	int gpsUpdateDistance;
	/**
	 * Row index of the power dialog, 0 low to 2 high, used directly as the checked item.
	 */
	int gpsPower;
	/**
	 * Milliseconds between timed inserts; the dialog offers 1000, 2500, 5000, 10000, 15000 or
	 * 20000.
	 */
	int timedInsertInterval;
	/**
	 * Percent in steps of ten, from 10 to 50 when set by the dialog.
	 */
	int minBatteryLevel;
	/**
	 * 0 XML, 1 CSV, 2 KML, matching the export dialog's row order.
	 */
	int exportFileType;
	/**
	 * Row last clicked. The dialog OK handlers use it after rebuilding the adapter so the list
	 * scrolls back to the row.
	 */
	int selectedPosition;
	
	GeoUtils geoUtils = new GeoUtils();
	private Context context;

	/**
	 * The chosen language index is kept only under "selectedlanguage", outside the field set.
	 * savePreferences never writes this key, so it cannot overwrite the dialog's choice.
	 */
	private void showSpeechDialog() {
		SharedPreferences prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
		final CharSequence[] items = { getString(R.string.speech1),
				getString(R.string.speech2), getString(R.string.speech3),
				getString(R.string.speech4), getString(R.string.speech5),
				getString(R.string.speech6)};
		// setup dialog items
		int selectedLanguage = prefs.getInt("selectedlanguage", 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.speech0));
		builder.setSingleChoiceItems(items, selectedLanguage,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int item) {
				SharedPreferences prefs = getSharedPreferences(
						"RFSharedPreferences", MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();

				// Each tap is saved at once, so the choice stays saved even if the dialog is
				// dismissed without pressing OK. The OK handler below does nothing more.
				prefsEditor.putInt("selectedlanguage", item);
				prefsEditor.apply();

			}
		}).setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Writes every working field back under the keys onStart reads. A key spelled differently here
	 * would make the next onStart fall back to its default, so both methods must keep their key
	 * strings in step.
	 */
	protected void savePreferences() {
		SharedPreferences prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// save menu item selections to the shared preferences for the
		// application
		prefsEditor.putBoolean("vibrate", vibrate);
		prefsEditor.putBoolean("alarm", alarm);
		prefsEditor.putBoolean("servingcell", servingCell);
		prefsEditor.putBoolean("showcoverage", showCoverage);
		prefsEditor.putBoolean("track", track);
		prefsEditor.putBoolean("english", english);
		prefsEditor.putInt("rssi_dot_size", rssiDotSize);
		prefsEditor.putInt("locationservice", locationService);
		prefsEditor.putBoolean("satelliteview", satelliteView);
		prefsEditor.putInt("timedinsert", timedInsertInterval);
		prefsEditor.putInt("gpsrefresh", gpsRefresh);
		prefsEditor.putInt("gpsupdatedistance", gpsUpdateDistance);
		prefsEditor.putInt("gpspower", gpsPower);
		prefsEditor.putInt("exportFileType", exportFileType);		
		prefsEditor.putInt("minBatteryLevel", minBatteryLevel);
		prefsEditor.putBoolean("showneighbors", showNeighbors);
		prefsEditor.putBoolean("errormsg", errorMsg);
		prefsEditor.putBoolean("stickycell", stickyCell);
		prefsEditor.putBoolean("centermap", centerMap);
		prefsEditor.putInt("screenorientation", screenOrientation);		
		prefsEditor.putBoolean("wifinetworkscan", wifiNetworkScan);
		prefsEditor.putBoolean("eliminateoutiers", eliminateOutliers);
		prefsEditor.putBoolean("speaktome", speakToMe);
		prefsEditor.putBoolean("googleanalytics", googleAnalytics);
		prefsEditor.putBoolean("googleanalytics", googleAnalytics);
		prefsEditor.putBoolean("logerrors", logErrors);

		// All puts go to one editor, so a single apply records them together, and the write to
		// disk finishes in the background.
		prefsEditor.apply();
	}

	/**
	 * The result is set before finish so the launching activity receives RESULT_OK. Because
	 * onPause and onStop both call this method, one exit can save the same values and show the
	 * toast more than once.
	 */
	public void saveAndFinish() {
		try {
			Toast.makeText(this, getString(R.string.prefsaved),
					Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK, new Intent());
			savePreferences();
			finish();
		} catch (Exception e) {
			// Exceptions are printed and swallowed. If one occurs before finish, the screen stays
			// open and the save may not have happened.
			e.printStackTrace();
		}
	}

	// *********************************************************
	// Executes when preferences Activity is launched
	// *********************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps a reference to the activity in the context field.
		context = this;

		// get preferences for application
		prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);

		siteDb = new SiteDbAdapter(this);

		/*
		 * setup text strings for the menu items. First item is the large text,
		 * second is small test beneath
		 */
		titles = new String[] { getString(R.string.preftop2), // 0 Vibrate on
				// signal capture
				getString(R.string.preftop3), // 1 Play alert on signal capture
				getString(R.string.preftop4), // 2 Display serving cell
				getString(R.string.preftop5), // 3 Display coverage
				getString(R.string.preftop6), // 4 Log data to KML
				getString(R.string.preftop7), // 5 Use metric system of UOM
				getString(R.string.preftop8), // 6 Set the size of RSSI dots
				getString(R.string.preftop9), // 7 Location of site data
				getString(R.string.preftop10), // 8 Set type of map viewed
				getString(R.string.preftop11), // 9 GPS refresh rate
				getString(R.string.preftop12), // 10 How far before GPS updates
				// location
				getString(R.string.preftop29), // 11 set the logging interval
				getString(R.string.preftop13), // 12 set the gps power setting
				getString(R.string.preftop15), // 13 set the export file type
				getString(R.string.preftop16), // 14 minimum battery level
				getString(R.string.preftop17), // 15 show neighboring cells
				getString(R.string.preftop18), // 16 alert on error messages
				getString(R.string.preftop19), // 17 sticky cell
				getString(R.string.preftop20), // 18 screen orientation
				getString(R.string.preftop21), // 19 wifi scan
				getString(R.string.preftop23), // 20 Talk to me
				getString(R.string.preftop24), // 21 Select language
				getString(R.string.preftop27), // 22 Google analytics
				getString(R.string.preftop30) // 23 Log errors
		};
		/* setup text strings for second line of menu items */
		subtitles = new String[] { getString(R.string.prefsub2), getString(R.string.prefsub3),
				getString(R.string.prefsub4), getString(R.string.prefsub5),
				getString(R.string.prefsub6), getString(R.string.prefsub7),
				getString(R.string.prefsub8), getString(R.string.prefsub9),
				getString(R.string.prefsub10), getString(R.string.prefsub11),
				getString(R.string.prefsub12), getString(R.string.prefsub29),
				getString(R.string.prefsub13), getString(R.string.prefsub15),
				getString(R.string.prefsub16), getString(R.string.prefsub17),
				getString(R.string.prefsub18), getString(R.string.prefsub19),
				getString(R.string.prefsub20), getString(R.string.prefsub21),
				getString(R.string.prefsub23), getString(R.string.prefsub24),
				getString(R.string.prefsub27), getString(R.string.prefsub30) };

		/* setup icons for boxes next to menu items. 0 means no icon */
		icons = new int[] { R.drawable.btn_check_off,
				R.drawable.btn_check_off, R.drawable.btn_check_off,
				R.drawable.btn_check_off, // 3
				R.drawable.btn_check_on, 0, // 5
				R.drawable.expander_ic_maximized_9, // 6
				R.drawable.expander_ic_maximized_9,
				R.drawable.expander_ic_maximized_9,
				R.drawable.expander_ic_maximized_9,
				R.drawable.expander_ic_maximized_9,
				R.drawable.expander_ic_maximized_9,
				R.drawable.expander_ic_maximized_9,
				R.drawable.expander_ic_maximized_9, // 13
				0, 0, // 15
				R.drawable.btn_check_off,
				R.drawable.btn_check_off, 0, // 18
				R.drawable.btn_check_off, // 19
				R.drawable.btn_check_off,
				R.drawable.expander_ic_maximized_9, // 21
				R.drawable.btn_check_off, // 22
				R.drawable.btn_check_off // 23
		};

	}

	// *********************************************************
	// BACK KEY click when user returns to launching activity
	// *********************************************************
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent objEvent) {
		// Back saves and finishes, and the key is still passed to the superclass. Every other key
		// goes straight to the superclass.
		switch (iKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			saveAndFinish();
			break;
		}

		return super.onKeyDown(iKeyCode, objEvent);
	}

	// *********************************************************
	// Click menu item to toggle icon or launch another menu
	// *********************************************************
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Marked final so the export dialog's listener can capture it; inside that listener this
		// local hides the field of the same name.
		final SharedPreferences prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);

		// ArrayAdapter returns the position as the item id, so this round trip through a string
		// gives the clicked position.
		selectedPosition = Integer.parseInt(Long.valueOf(getListAdapter()
				.getItemId(position)).toString());

		// set the preference and check box
		switch (selectedPosition) {
		case 0:
			// Checkbox rows follow one pattern: flip the flag and swap the icon to match.
			if (vibrate) {
				this.vibrate = false;
				this.icons[0] = R.drawable.btn_check_off;
			} else {
				this.vibrate = true;
				this.icons[0] = R.drawable.btn_check_on;
			}
			break;
		case 1:
			
			if (alarm) {
				alarm = false;
				icons[1] = R.drawable.btn_check_off;
			} else {
				alarm = true;
				icons[1] = R.drawable.btn_check_on;
			}
			break;
		case 2:

			// Turning the serving cell off also clears the coverage flag and its checkbox. Turning
			// it on leaves coverage as it was.
			if (servingCell) {
				servingCell = false;
				icons[2] = R.drawable.btn_check_off;
				showCoverage = false;
				icons[3] = R.drawable.btn_check_off;
			} else {
				servingCell = true;
				icons[2] = R.drawable.btn_check_on;
			}
			break;
		case 3:
			// Coverage can only be toggled while the serving cell is on. Otherwise the click
			// changes nothing except rebuilding the list.
			if (servingCell) {

				if (showCoverage) {
					showCoverage = false;
					icons[3] = R.drawable.btn_check_off;
				} else {
					showCoverage = true;
					icons[3] = R.drawable.btn_check_on;
				}
			}
			break;
		case 4:

			if (track) {
				track = false;
				icons[4] = R.drawable.btn_check_off;
			} else {
				track = true;
				icons[4] = R.drawable.btn_check_on;
			}
			break;
		case 5:
			// Shown as title text rather than an icon; true selects the English-units label.
			if (english) {
				english = false;
				titles[5] = getString(R.string.uommetric);
			} else {
				english = true;
				titles[5] = getString(R.string.uofenglish);
			}
			break;
		case 6:
			final CharSequence[] rssi = { getString(R.string.small),
					getString(R.string.medium), getString(R.string.large) };
			// Maps the stored size to a dialog row: 30/6-5=0, 36/6-5=1, 42/6-5=2. Integer division
			// also sends 32 to row 0.
			int selectedRssi = rssiDotSize / 6 - 5;
			AlertDialog.Builder rssiBuilder = new AlertDialog.Builder(this);
			rssiBuilder.setTitle(getString(R.string.rssisize));
			rssiBuilder.setSingleChoiceItems(rssi, selectedRssi,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int item) {
					// Inverse mapping, for example row 2 gives (2+5)*6=42. The switch below then
					// relabels row 6.
					rssiDotSize = (item + 5) * 6;
					switch (rssiDotSize) {
					case 30: // small
						titles[6] = getString(R.string.rssismall);
						break;
					case 36: // medium
						titles[6] = getString(R.string.rssimedium);
						break;
					case 42: // large
						titles[6] = getString(R.string.rssilarge);
						break;

					}
					// save the rssi dot size
					SharedPreferences prefs = getSharedPreferences(
							"RFSharedPreferences", MODE_PRIVATE);
							// The size is saved as soon as it is tapped, and savePreferences later
							// writes the same field under the same key.
							SharedPreferences.Editor prefsEditor = prefs.edit();
							prefsEditor.putInt("rssi_dot_size", rssiDotSize);
							prefsEditor.apply();
				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// Rebuilding the adapter makes the list redraw with the new title, and
					// setSelection returns the view to the clicked row.
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}

			});
			AlertDialog rssiAlert = rssiBuilder.create();
			rssiAlert.show();

			break;
		case 7:
			final CharSequence[] dataService = { getString(R.string.opencellid),
					getString(R.string.local) };

			AlertDialog.Builder dataServiceBuilder = new AlertDialog.Builder(this);
			dataServiceBuilder.setTitle(getString(R.string.sitedatabase));
			// The stored codes are 0 Google, 1 OpenCellID and 2 Local, so the rows are codes 1 and
			// 2 (Google checks no row).
			dataServiceBuilder.setSingleChoiceItems(dataService, locationService - 1,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichDataService) {
					// Dialog row 0 is stored as code 1 and row 1 as code 2, matching onStart's
					// labels for those codes.
					locationService = whichDataService + 1;
					switch (whichDataService) {

					case 0:
						titles[7] = getString(R.string.siteopencell);
						break;

					case 1:
						titles[7] = getString(R.string.sitelocal);
						break;

					}
				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// Only on UMTS: code 1 shows the recgoogle message and code 2 shows the
					// recopencell message. Other technologies get no toast.
					if (technology
							.equalsIgnoreCase("UMTS")
							&& locationService == 1) {

						Toast.makeText(
								RFPreferences.this,
								getString(R.string.recgoogle),
								Toast.LENGTH_LONG)
								.show();
					} else if (technology
							.equalsIgnoreCase("UMTS")
							&& locationService == 2) {

						Toast.makeText(
								RFPreferences.this,
								getString(R.string.recopencell),
								Toast.LENGTH_LONG)
								.show();
					}
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}

			});
			AlertDialog dsAlert = dataServiceBuilder
					.create();
			dsAlert.show();
			break;
		case 8:
			final CharSequence[] mapType = { getString(R.string.map),
					getString(R.string.satellite) };
			// Row 0 is the map and row 1 is satellite, taken from the satelliteView flag.
			int defaultMap = 0;
			if (satelliteView) {
				defaultMap = 1;
			}
			AlertDialog.Builder mapBuilder = new AlertDialog.Builder(this);
			mapBuilder.setTitle(getString(R.string.mapmode));
			mapBuilder.setSingleChoiceItems(mapType, defaultMap,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int selectedItem) {
					switch (selectedItem) {
					case 0: // map
						titles[8] = getString(R.string.mapmap);
						satelliteView = false;
						break;

					case 1: // satellite
						titles[8] = getString(R.string.mapsatellite);
						satelliteView = true;
						break;
					}
				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}

			});
			AlertDialog mapAlert = mapBuilder.create();
			mapAlert.show();
			break;
		case 9:
			final CharSequence[] gpsRefreshRate = {
					getString(R.string.seconds1), getString(R.string.seconds3),
					getString(R.string.seconds7),
					getString(R.string.seconds15) };

			// Starts at row 1, the 3000 ms entry, so a stored value that matches none of the four
			// checks that row. This agrees with onStart's default of 3000.
			int currentGpsRefreshRate = 1;
			if (gpsRefresh == 1000) {
				currentGpsRefreshRate = 0;
			}
			if (gpsRefresh == 3000) {
				currentGpsRefreshRate = 1;
			}
			if (gpsRefresh == 7500) {
				currentGpsRefreshRate = 2;
			}
			if (gpsRefresh == 15000) {
				currentGpsRefreshRate = 3;
			}
			AlertDialog.Builder gpsRefreshBuilder = new AlertDialog.Builder(this);
			gpsRefreshBuilder.setTitle(getString(R.string.gpsrefresh));
			gpsRefreshBuilder.setSingleChoiceItems(gpsRefreshRate,
					currentGpsRefreshRate,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int gpsRefreshRate) {
					// Also resets the title, since only the subtitle carries the chosen rate.
					titles[9] = getString(R.string.preftop11);
					switch (gpsRefreshRate) {
					case 0: // one second
						subtitles[9] = getString(R.string.refresh1);
						gpsRefresh = 1000;
						break;
					case 1: // three seconds
						subtitles[9] = getString(R.string.refresh3);
						gpsRefresh = 3000;
						break;
					case 2: // seven seconds
						subtitles[9] = getString(R.string.refresh7);
						gpsRefresh = 7500;
						break;
					case 3: // fifteen seconds
						subtitles[9] = getString(R.string.refresh15);
						gpsRefresh = 15000;
						break;
					}
				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}

			});
			AlertDialog gpsRefreshAlert = gpsRefreshBuilder.create();
			gpsRefreshAlert.show();
			break;
		case 10:
			final CharSequence[] gpsUpdate = { getString(R.string.meters5),
					getString(R.string.meters10), getString(R.string.meters15),
					getString(R.string.meters35) };

			// A stored distance outside the four choices leaves row 0, the 5 m entry, checked.
			int currentGpsUpdate = 0;
			if (gpsUpdateDistance == 5) {
				currentGpsUpdate = 0;
			}
			if (gpsUpdateDistance == 10) {
				currentGpsUpdate = 1;
			}
			if (gpsUpdateDistance == 15) {
				currentGpsUpdate = 2;
			}
			if (gpsUpdateDistance == 35) {
				currentGpsUpdate = 3;
			}
			AlertDialog.Builder gpsUpdateBuilder = new AlertDialog.Builder(this);
			gpsUpdateBuilder.setTitle(getString(R.string.updatedist));
			gpsUpdateBuilder.setSingleChoiceItems(gpsUpdate, currentGpsUpdate,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int gpsUpdatePos) {
					// The title is set from update0 whenever a distance is picked; the chosen
					// distance goes into the subtitle.
					titles[10] = getString(R.string.update0);
					switch (gpsUpdatePos) {
					case 0: // 5 meters
						subtitles[10] = getString(R.string.update5);
						gpsUpdateDistance = 5;
						break;
					case 1: // 10 meters
						subtitles[10] = getString(R.string.update10);
						gpsUpdateDistance = 10;
						break;
					case 2: // 15 meters
						subtitles[10] = getString(R.string.update15);
						gpsUpdateDistance = 15;
						break;
					case 3: // 35 meters
						subtitles[10] = getString(R.string.update35);
						gpsUpdateDistance = 35;
						break;
					}
				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}// End onClickListener whichButton
			});
			AlertDialog gpsUpdateAlert = gpsUpdateBuilder.create();
			gpsUpdateAlert.show();
			break;
		case 11:
			final CharSequence[] logInterval = {
					getString(R.string.seconds0a),
					getString(R.string.seconds0), getString(R.string.seconds5),
					getString(R.string.seconds10), getString(R.string.seconds15),
					getString(R.string.seconds20) };
			// Rows are in ascending order, so 2500 maps to row 1. An unmatched stored value checks
			// row 0.
			int currentLogInterval = 0;

			if (timedInsertInterval == 1000) {
				currentLogInterval = 0;
			}
			if (timedInsertInterval == 2500) {
				currentLogInterval = 1;
			}
			if (timedInsertInterval == 5000) {
				currentLogInterval = 2;
			}
			if (timedInsertInterval == 10000) {
				currentLogInterval = 3;
			}
			if (timedInsertInterval == 15000) {
				currentLogInterval = 4;
			}
			if (timedInsertInterval == 20000) {
				currentLogInterval = 5;
			}
			AlertDialog.Builder logIntervalBuilder = new AlertDialog.Builder(this);
			logIntervalBuilder.setTitle(getString(R.string.preftop25));
			logIntervalBuilder.setSingleChoiceItems(logInterval,
					currentLogInterval,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int logIntervalPos) {
					titles[11] = getString(R.string.preftop29);
					switch (logIntervalPos) {
					case 0: // 1 second
						subtitles[11] = getString(R.string.interval0a);
						timedInsertInterval = 1000;
						break;
					case 1: // default - 2.5 seconds
						subtitles[11] = getString(R.string.interval0);
						timedInsertInterval = 2500;
						break;
					case 2: // 5 seconds
						subtitles[11] = getString(R.string.interval1);
						timedInsertInterval = 5000;
						break;
					case 3: // 10 seconds
						subtitles[11] = getString(R.string.interval2);
						timedInsertInterval = 10000;
						break;
					case 4: // 15 seconds
						subtitles[11] = getString(R.string.interval3);
						timedInsertInterval = 15000;
						break;
					case 5: // 20 seconds
						subtitles[11] = getString(R.string.interval4);
						timedInsertInterval = 20000;
						break;
					}
				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}

			});
			AlertDialog logIntervalAlert = logIntervalBuilder.create();
			logIntervalAlert.show();
			break;
		case 12:
			final CharSequence[] gpsPowerLevelsV = {
					getString(R.string.low), getString(R.string.medium),
					getString(R.string.high) };

			AlertDialog.Builder gpsPwrLevelBuilder = new AlertDialog.Builder(this);
			gpsPwrLevelBuilder.setTitle(getString(R.string.gpspower));
			// gpsPower is both the stored value and the checked row, so it must stay between 0 and
			// 2.
			gpsPwrLevelBuilder.setSingleChoiceItems(gpsPowerLevelsV, gpsPower,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichPwrLevel) {
					gpsPower = whichPwrLevel;
					titles[12] = getString(R.string.gpspower);
					switch (gpsPower) {
					case 0:
						subtitles[12] = getString(R.string.powerlow);
						break;

					case 1:
						subtitles[12] = getString(R.string.powermedium);
						break;

					case 2:
						subtitles[12] = getString(R.string.powerhigh);
						break;

					}
				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}

			});
			AlertDialog gpsPwrLevelAlert = gpsPwrLevelBuilder.create();
			gpsPwrLevelAlert.show();

			break;
		case 13:
			final CharSequence[] exportType = { "XML", "CSV", "KML"
			};
			AlertDialog.Builder exportTypeBuilder = new AlertDialog.Builder(this);
			exportTypeBuilder.setTitle(getString(R.string.exporttype));
			// exportFileType is used directly as the checked row, with 0 XML, 1 CSV and 2 KML.
			exportTypeBuilder.setSingleChoiceItems(exportType,
					exportFileType,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichExportType) {
					exportFileType = whichExportType;
					// Uses the final local from the top of this method. The choice is saved on
					// tap, and again by savePreferences.
					SharedPreferences.Editor prefsEditor = prefs
							.edit();

					prefsEditor.putInt("exportFileType",
							whichExportType);
					prefsEditor.apply();

					switch (whichExportType) {
					case 0:
						subtitles[13] = getString(R.string.exportxml);
						break;
					case 1:
						subtitles[13] = getString(R.string.exportcsv);
						break;
					case 2:
						subtitles[13] = getString(R.string.exportkml);
						break;
					}

				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}

			});
			AlertDialog exportTypeAlert = exportTypeBuilder.create();
			exportTypeAlert.show();

			break;
		case 14:
			final CharSequence[] batteryLevels = { getString(R.string.perc10),
					getString(R.string.perc20), getString(R.string.perc30),
					getString(R.string.perc40), getString(R.string.perc50) };
			// Stored percent to row: 20/10-1=1, the second entry. A stored 10 gives row 0.
			int selectedPower = minBatteryLevel/10 -1;
			AlertDialog.Builder powerBuilder = new AlertDialog.Builder(this);
			powerBuilder.setTitle(getString(R.string.minimumlev));
			powerBuilder.setSingleChoiceItems(batteryLevels, selectedPower,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int item) {
					// Inverse mapping, for example row 3 gives (3+1)*10=40. The subtitle is
					// rebuilt with the new percent.
					minBatteryLevel = (item + 1) * 10;

					subtitles[14] = getString(R.string.autoshutoff)
							+ minBatteryLevel + "%";
				}
			})
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					setListAdapter(new PreferenceAdapter(
							RFPreferences.this));
					setSelection(selectedPosition);
				}

			});
			AlertDialog powerAlert = powerBuilder
					.create();
			powerAlert.show();
			break;
		case 15:
			// No icon; the yes or no state is shown in the title text.
			if (showNeighbors) {
				showNeighbors = false;
				titles[15] = getString(R.string.mapno);
			} else {
				showNeighbors = true;
				titles[15] = getString(R.string.mapyes);
			}
			break;
		case 16:
			if (errorMsg) {
				errorMsg = false;
				icons[16] = R.drawable.btn_check_off;
			} else {
				errorMsg = true;
				icons[16] = R.drawable.btn_check_on;
			}
			break;
		case 17:
			if (stickyCell) {
				stickyCell = false;
				icons[17] = R.drawable.btn_check_off;
			} else {
				stickyCell = true;
				icons[17] = R.drawable.btn_check_on;
			}
			break;
		case 18: // screen orientation
			// Flips between 0 and 1 and shows a long toast each time. The stored value is written
			// only when the screen saves.
			if (screenOrientation == 0) {
				screenOrientation = 1;
				titles[18] = getString(R.string.orientland);
			} else {

				screenOrientation = 0;
				titles[18] = getString(R.string.orientport);
			}
			Toast.makeText(this, getString(R.string.neworient),
					Toast.LENGTH_LONG).show();
			break;
		case 19: // wifi scan
			if (wifiNetworkScan) {
				wifiNetworkScan = false;
				icons[19] = R.drawable.btn_check_off;
			} else {
				wifiNetworkScan = true;
				icons[19] = R.drawable.btn_check_on;
			}
			break;
		case 20:
			// A toast appears only when speech is switched on.
			if (speakToMe) {
				speakToMe = false;
				icons[20] = R.drawable.btn_check_off;
			} else {
				speakToMe = true;
				icons[20] = R.drawable.btn_check_on;
				Toast.makeText(this, getString(R.string.prefvoiceon),
						Toast.LENGTH_LONG).show();
			}
			break;
		case 21:
			// Handled by showSpeechDialog, which saves on its own. The rebuild below runs straight
			// away, without waiting for the dialog.
			showSpeechDialog();
			break;
		case 22:
			if (googleAnalytics) {
				googleAnalytics = false;
				icons[22] = R.drawable.btn_check_off;
			} else {
				googleAnalytics = true;
				icons[22] = R.drawable.btn_check_on;
			}
			break;
		case 23:
			if (logErrors) {
				logErrors = false;
				icons[23] = R.drawable.btn_check_off;
			} else {
				logErrors = true;
				icons[23] = R.drawable.btn_check_on;
			}
			break;
		}

		// A new adapter is built over the same arrays after every click, so getView reads the
		// updated entries. setSelection keeps the clicked row in view.
		setListAdapter(new PreferenceAdapter(this));
		setSelection(selectedPosition);

	}

	@Override
	public void onPause() {
		super.onPause();
		this.saveAndFinish();
		unregisterReceiver(batteryReceiver);


	}

	@Override
	public void onResume() {
		super.onResume();

		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		setListAdapter(new PreferenceAdapter(this));

	}

	// BROADCAST RECEIVER TO GET BATTERY LEVEL
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Percent is level*100/scale, for example level 45 and scale 50 give 90.
				// Multiplying before dividing keeps the integer result exact to the percent.
				titles[14] = getString(R.string.currentlevel)
						+ String.valueOf((level * 100) / scale) + "%";

			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// get preferences
		prefs = getSharedPreferences("RFSharedPreferences", MODE_PRIVATE);
		// Reads the same key as errorMsg below.
		errorMsgEnabled = prefs.getBoolean("errormsg", false);
		// get the radio technology passed by the launching activity
		technology = "";
		// With no extras, technology stays "", and the UMTS checks in the site-data dialog do not
		// match.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			technology = extras.getString("technology");
		}
		// The defaults used here apply on first run when no key has been saved: track on, wifi
		// scan off (as the other screens read them), 30 px dots, 2500 ms logging, CSV export.
		vibrate = prefs.getBoolean("vibrate", false);
		alarm = prefs.getBoolean("alarm", false);
		servingCell = prefs.getBoolean("servingcell", false);
		track = prefs.getBoolean("track", true);
		errorMsg = prefs.getBoolean("errormsg", false);
		showCoverage = prefs.getBoolean("showcoverage", false);
		rssiDotSize = prefs.getInt("rssi_dot_size", 30);
		english = prefs.getBoolean("english", false);//english units
		exportFileType = prefs.getInt("exportFileType",1);
		showNeighbors = prefs.getBoolean("showneighbors", false);
		centerMap = prefs.getBoolean("centermap", true);
		stickyCell = prefs.getBoolean("stickycell", false);
		screenOrientation = prefs.getInt("screenorientation", 0);
		wifiNetworkScan = prefs.getBoolean("wifinetworkscan", false);
		eliminateOutliers = prefs.getBoolean("eliminateoutiers", false);
		speakToMe = prefs.getBoolean("speaktome", false);		
		googleAnalytics = prefs.getBoolean("googleanalytics", false);
		bluetooth = prefs.getBoolean("bluetooth", false);
		timedInsertInterval = prefs.getInt("timedinsert", 2500);
		logErrors = prefs.getBoolean("logerrors", false);
		
		// VIBRATE
		if (vibrate) {
			icons[0] = R.drawable.btn_check_on;
		} else {
			icons[0] = R.drawable.btn_check_off;
		}
		// ALARM
		if (alarm) {
			icons[1] = R.drawable.btn_check_on;

		} else {
			icons[1] = R.drawable.btn_check_off;
		}

		// SHOW SERVING CELL
		if (servingCell) {
			icons[2] = R.drawable.btn_check_on;

		} else {
			icons[2] = R.drawable.btn_check_off;

		}

		// SHOW COVERAGE
		if (showCoverage) {
			icons[3] = R.drawable.btn_check_on;

		} else {
			icons[3] = R.drawable.btn_check_off;

		}
		// LOG DATA TO KML
		if (track) {
			icons[4] = R.drawable.btn_check_on;

		} else {
			icons[4] = R.drawable.btn_check_off;

		}

		// MEASUREMENT SYSTEM. English or Metric
		if (english) {
			titles[5] = getString(R.string.uofenglish);
		} else {
			titles[5] = getString(R.string.uommetric);
		}
		// SIZE OF RSSI DOTS
		switch (rssiDotSize) {
		case 30:
			titles[6] = getString(R.string.rssismall);
			break;
		case 36:
			titles[6] = getString(R.string.rssimedium);
			break;
		case 42:
			titles[6] = getString(R.string.rssilarge);
			break;

		} // END RSSI DOT SIZE

		// SITE DATABASE LOCATION SERVICE
		locationService = prefs.getInt("locationservice", 0);
		// Stored values 0 to 2 each get a label here; the picker dialog offers 1 and 2.
		switch (locationService) {
		case 0:
			titles[7] = getString(R.string.sitegoogle);
			break;
		case 1:
			titles[7] = getString(R.string.siteopencell);
			break;

		case 2:
			titles[7] = getString(R.string.sitelocal);

			break;
		}

		// MAP TYPE MAP/SATELLITE
		satelliteView = prefs.getBoolean("satelliteview", false);
		if (satelliteView) {
			titles[8] = getString(R.string.mapsatellite);

		} else {
			titles[8] = getString(R.string.mapmap);

		}
		// GPS REFRESH RATE
		gpsRefresh = prefs.getInt("gpsrefresh", 3000);
		this.titles[9] = getString(R.string.preftop11);
		switch (gpsRefresh) {
		case 1000: // one second
			subtitles[9] = getString(R.string.refresh1);
			break;
		case 3000: // three second
			subtitles[9] = getString(R.string.refresh3);
			break;
		case 7500: // seven second
			subtitles[9] = getString(R.string.refresh7);
			break;
		case 15000: // fifteen second
			subtitles[9] = getString(R.string.refresh15);
			break;
		}
		// GPS MOTION UPDATES
		gpsUpdateDistance = prefs.getInt("gpsupdatedistance", 5);
		this.titles[10] = getString(R.string.preftop12);
		switch (gpsUpdateDistance) {
		case 5: // five meters
			subtitles[10] = getString(R.string.update5);
			break;
		case 10: // ten meters
			subtitles[10] = getString(R.string.update10);
			break;
		case 15: // fifteen
			subtitles[10] = getString(R.string.update15);
			break;
		case 35: // thirty five
			subtitles[10] = getString(R.string.update35);
			break;
		}
		// GPS TIMED INSERT INTERVAL
		this.titles[11] = getString(R.string.preftop29);
		// An unmatched interval keeps the subtitle set in onCreate.
		switch (timedInsertInterval) {
		case 1000: // 1 second
			subtitles[11] = getString(R.string.interval0a);
			break;
		case 2500: // default - 2.5 seconds
			subtitles[11] = getString(R.string.interval0);
			break;
		case 5000: // 5 seconds
			subtitles[11] = getString(R.string.interval1);
			break;
		case 10000: // 10 seconds
			subtitles[11] = getString(R.string.interval2);
			break;
		case 15000: // 15 seconds
			subtitles[11] = getString(R.string.interval3);
			break;
		case 20000: // 20 seconds
			subtitles[11] = getString(R.string.interval4);
			break;
		}
		// GPS POWER
		this.titles[12] = getString(R.string.gpspower);
		// Default 0, the low power row.
		gpsPower = prefs.getInt("gpspower", 0);
		switch (gpsPower) {
		
		case 0: // low
			subtitles[12] = getString(R.string.powerlow);
			break;
		case 1: // medium
			subtitles[12] = getString(R.string.powermedium);
			break;
		case 2: // high
			subtitles[12] = getString(R.string.powerhigh);
			break;
		}
		// EXPORT FILE TYPE
		this.titles[13] = getString(R.string.preftop15);
		switch (exportFileType) {
		case 0:
			subtitles[13] = getString(R.string.exportxml);
			break;
		case 1:
			subtitles[13] = getString(R.string.exportcsv);
			break;
		case 2:
			subtitles[13] = getString(R.string.exportkml);
			break;
		
		}
		// MINIMUM BATTERY LEVEL
		minBatteryLevel = prefs.getInt("minBatteryLevel", 20);
		subtitles[14] = getString(R.string.prefsub16) + minBatteryLevel	+ "%";
		
		// SHOW NEIGHBOR CELL
		if (showNeighbors) {
			this.titles[15] = getString(R.string.mapyes);
		} else {
			this.titles[15] = getString(R.string.mapno);
		}
		// ALERT ON ERROR MESSAGE
		if (errorMsg) {

			icons[16] = R.drawable.btn_check_on;
		} else {
			icons[16] = R.drawable.btn_check_off;
		}

		// STICKY CELL
		if (stickyCell) {
			icons[17] = R.drawable.btn_check_on;
		} else {
			icons[17] = R.drawable.btn_check_off;
		}

		// screen orientation
		if (screenOrientation == 0) {
			titles[18] = getString(R.string.orientport);
		} else {
			titles[18] = getString(R.string.orientland);
		}
		// wifi scan
		if (wifiNetworkScan) {
			icons[19] = R.drawable.btn_check_on;
		} else {
			icons[19] = R.drawable.btn_check_off;
		} // end network scan wifi
		
		
		// speech
		if (speakToMe) {
			icons[20] = R.drawable.btn_check_on;
		} else {
			icons[20] = R.drawable.btn_check_off;
		}
	
		// google analytics
		if (googleAnalytics) {
			icons[22] = R.drawable.btn_check_on;
		} else {
			icons[22] = R.drawable.btn_check_off;
		}// end when true

		// log errors
		if (logErrors) {
			icons[23] = R.drawable.btn_check_on;
		} else {
			icons[23] = R.drawable.btn_check_off;
		}// end logErrors

		// Set last, so the first drawing of the list shows all the values loaded above.
		setListAdapter(new PreferenceAdapter(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.saveAndFinish();
	}

	// //////////////////////////////////////
	// //// CLASS SETS UP ADAPTER
	// //////////////////////////////////////
	private class PreferenceAdapter extends ArrayAdapter {

		Activity activity;

		PreferenceAdapter(Activity activity) {
			// The array is passed in by reference, so changes to titles elsewhere show the next
			// time a row is drawn.
			super(activity, R.layout.advanced_list, titles);
			this.activity = activity;
		}

		// //////////////////////////
		// GET VIEW
		// //////////////////////////
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row view and inflates only when none is given. Every field is
			// set on each call, so a reused row never keeps another row's text or icon.
			View r = view;
			if (r == null)
				r = activity.getLayoutInflater().inflate(R.layout.advanced_list, parent, false);

			((TextView) r.findViewById(R.id.titletext)).setText(titles[position]);
			((TextView) r.findViewById(R.id.subtext)).setText(subtitles[position]);
			((ImageView) r.findViewById(R.id.sidebox)).setImageResource(icons[position]);
			// Turns on the click sound for each row.
			r.setSoundEffectsEnabled(true);

			return r;
		}

	}

}
