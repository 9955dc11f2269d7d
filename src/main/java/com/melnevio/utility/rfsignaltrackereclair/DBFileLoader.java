/*
 * Runs a data-management screen that lists grouped actions for importing, exporting, sharing,
 * viewing and clearing the site, RF and WiFi record stores. Row clicks are dispatched by their
 * flat list position, which the inner sectioned adapter numbers with one extra slot per section
 * header. Long imports and table resets go through startTask, which shows a progress dialog,
 * stores the task number in pendingTask and runs this activity on a new thread. run then posts to
 * LoadResultHandler, which on the main thread dismisses the dialog, recounts the tables and toasts
 * the import result. The fileName, pendingTask and importedCount fields carry the state shared by
 * those steps.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Runnable so that startTask can run this same object on a worker thread, with run
 * picking its work from pendingTask.
 */
public class DBFileLoader extends ListActivity implements Runnable {

	/**
	 * Dim-screen wake lock taken in onCreate, released in onPause and finishWithResult, and taken
	 * again in onResume when not held.
	 */
	PowerManager.WakeLock wakeLock;
	PowerManager powerManager;
	/**
	 * Created at field init, so it binds to the main thread's looper when the activity is built;
	 * the worker thread posts message 0 to it when a task ends.
	 */
	private final LoadResultHandler resultHandler = new LoadResultHandler(this);
	/**
	 * Shared by startTask and both export methods; each new dialog replaces the reference, and the
	 * handler dismisses whichever one is current.
	 */
	ProgressDialog progressDialog = null;

	Context context;
	SharedPreferences prefs;
	/**
	 * Used only by exportSiteFile; the other paths open their own database adapters.
	 */
	SiteDbAdapter siteDatabase;
	int pendingTask; // Task run by the background thread, see startTask
	/**
	 * Written by the worker thread in run and read by LoadResultHandler on the main thread; -1
	 * means the import threw or no import ran.
	 */
	int importedCount;
	/**
	 * Set from the file picker result or the export name prompt, then used to build the import
	 * path and the result toast.
	 */
	String fileName;
	/**
	 * Defaults to true when the launching intent has no extras; forwarded to SiteLister.
	 */
	boolean phoneType = true;
	/**
	 * Each title array is parallel to its caption array, one list row per index; refreshDbCounts
	 * rewrites index 0 of the site, RF and WiFi captions with live counts.
	 */
	String[] siteTitles, siteCaptions, rfTitles, rfCaptions,
			miscTitles, miscCaptions, wifiTitles, wifiCaptions;
	/**
	 * Index into the XML, CSV, KML labels; 1 (CSV) when never saved.
	 */
	int exportFileType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);

		// Keep the screen on while this activity is open
		wakeLock = powerManager.newWakeLock(
				(PowerManager.SCREEN_DIM_WAKE_LOCK), "NoSleepMng");
		// Paired with the isHeld checks in onPause and onResume so the lock is not acquired twice.
		wakeLock.acquire();

		prefs = getSharedPreferences("RFSharedPreferences",
				Context.MODE_PRIVATE);
		// Read once here; chooseExportFormat keeps this field and the saved preference in step
		// afterwards.
		exportFileType = prefs.getInt("exportFileType", 1);

		// Phone type passed in by the caller
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) // data exists
		{
			// getBoolean returns false for a missing key, so extras without this key turn
			// phoneType off.
			phoneType = bundle.getBoolean("phonetype");
		}
		// Setup for the database
		siteDatabase = new SiteDbAdapter(this);

		// Set the orientation of the screen
		int screenOrientation = prefs.getInt("screenorientation", 0); // defaults to portrait
		// Any saved value other than 0 gives landscape; a choice made in chooseScreenOrientation
		// only takes effect here, on the next creation.
		if (screenOrientation == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Local Menu Data
		siteTitles = new String[] { getString(R.string.loadertop1),
				getString(R.string.loadertop2), getString(R.string.loadertop3),
				getString(R.string.loadertop4) };
		siteCaptions = new String[] { getString(R.string.loadersub1),
				getString(R.string.loadersub2), getString(R.string.loadersub3),
				getString(R.string.loadersub4) };

		rfTitles = new String[] { getString(R.string.loadertop5),
				getString(R.string.loadertop6), getString(R.string.loadertop7) };
		rfCaptions = new String[] { getString(R.string.loadersub5),
				getString(R.string.loadersub6), getString(R.string.loadersub7) };

		// Array order fixes the list positions that onListItemClick switches on, so inserting or
		// reordering entries in any of these arrays shifts those case numbers.
		miscTitles = new String[] { getString(R.string.loadertop14),
				getString(R.string.loadertop8), getString(R.string.loadertop9),
				getString(R.string.bigpix), getString(R.string.loadertop16) };
		miscCaptions = new String[] { getString(R.string.loadersub14),
				getString(R.string.loadersub8), getString(R.string.loadersub9),
				getString(R.string.loadersub15), getString(R.string.loadersub16) };

		wifiTitles = new String[] { getString(R.string.loadertop10),
				getString(R.string.loadertop11), getString(R.string.loadertop12),
				getString(R.string.loadertop13) };
		wifiCaptions = new String[] { getString(R.string.loadersub10),
				getString(R.string.loadersub11), getString(R.string.loadersub12),
				getString(R.string.loadersub13) };

	}

	/**
	 * Rebuilds the sectioned list from the title and caption arrays, so it must run after the
	 * captions are updated; only refreshDbCounts calls it. The sections are added site, RF, WiFi,
	 * misc, and that order, not the order of the fields, sets the positions.
	 */
	private void buildAdapter() {
		List<Map<String, ?>> sites = new LinkedList<Map<String, ?>>();
		List<Map<String, ?>> rfdata = new LinkedList<Map<String, ?>>();
		List<Map<String, ?>> misc = new LinkedList<Map<String, ?>>();
		List<Map<String, ?>> wifi = new LinkedList<Map<String, ?>>();

		for (int index = 0; index < siteTitles.length; index++) {
			sites.add(toRow(siteTitles[index], siteCaptions[index]));
		}
		for (int index = 0; index < rfTitles.length; index++) {
			rfdata.add(toRow(rfTitles[index], rfCaptions[index]));
		}
		for (int index = 0; index < miscTitles.length; index++) {
			misc.add(toRow(miscTitles[index], miscCaptions[index]));
		}
		for (int index = 0; index < wifiTitles.length; index++) {
			wifi.add(toRow(wifiTitles[index], wifiCaptions[index]));
		}
		// With headers counted, positions are: site header 0 and rows 1-4; RF header 5 and rows
		// 6-8; WiFi header 9 and rows 10-13; misc header 14 and rows 15-19.
		SectionedAdapter sa = new SectionedAdapter(this);

		sa.addSection(getString(R.string.sitedata),
				new SimpleAdapter(this, sites, R.layout.list_complex,
						new String[] { "title", "caption" }, new int[] {
								R.id.list_complex_title,
								R.id.list_complex_caption }));
		sa.addSection(getString(R.string.rfdata),
				new SimpleAdapter(this, rfdata, R.layout.list_complex,
						new String[] { "title", "caption" }, new int[] {
								R.id.list_complex_title,
								R.id.list_complex_caption }));
		sa.addSection(getString(R.string.wifiactions),
				new SimpleAdapter(this, wifi, R.layout.list_complex,
						new String[] { "title", "caption" }, new int[] {
								R.id.list_complex_title,
								R.id.list_complex_caption }));
		sa.addSection(getString(R.string.miscaction),
				new SimpleAdapter(this, misc, R.layout.list_complex,
						new String[] { "title", "caption" }, new int[] {
								R.id.list_complex_title,
								R.id.list_complex_caption }));

		setListAdapter(sa);

	}

	// Build a prompt for the site file name
	private void promptSiteFileName() {
		// OK passes the entered name, prefilled as site_locations.csv, with format 1 to
		// exportSiteFile; Cancel does nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.sitefilenames));
		alert.setIcon(R.drawable.light_tower_32);
		alert.setMessage(getString(R.string.editfilenames));
		final EditText input = new EditText(this);
		input.setText("site_locations.csv");
		alert.setView(input);
		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						int exportType = 1;
						exportSiteFile(exportType, value);
					}
				});

		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();
	}

	/**
	 * Takes a task number 0 to 6 matching the cases in run; the import messages embed the current
	 * fileName, so that field must already be set.
	 */
	private void startTask(int state) {
		String loadingmsg = "";
		switch (state) {
		case 0:
			// This works when there is an import of rssi data
			loadingmsg = getString(R.string.loadingrssi) + "'" + fileName + "'"
					+ getString(R.string.takeaminute);
			break;
		case 1:
			// This works when there is an import of site data
			loadingmsg = getString(R.string.loadsites) + "'" + fileName + "'"
					+ getString(R.string.takeaminute);
			break;
		case 2:
			// This works when the sites table is reset to 0
			loadingmsg = getString(R.string.deletingsites);
			break;
		case 3:
			// This works when the RSSI database is reset to 0
			loadingmsg = getString(R.string.deletingrssi);
			break;
		case 4:
			// This works when the WiFi database is reset to 0
			loadingmsg = getString(R.string.deletingwifi);
			break;
		case 5:
			// This works when there is an import of WiFi data
			loadingmsg = getString(R.string.loadwifi) + "'" + fileName + "'"
					+ getString(R.string.takeaminute);
			break;
		case 6:
			// This works when the RSSI and WiFi databases are reset to 0
			loadingmsg = getString(R.string.deletingrecords);
			break;
		}

		// The dialog is indeterminate and stays up until LoadResultHandler dismisses it.
		progressDialog = ProgressDialog.show(context,
				getString(R.string.onemonent), loadingmsg, true);
		// pendingTask must be set before the thread starts, because run reads it on the new thread
		// to choose its work.
		pendingTask = state;
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both release the wake lock and finish; super still runs afterwards, and
		// the catch keeps a failed release from stopping that.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			try {
				finishWithResult();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i;

		// getItemId returns the flat position with headers included, so these case numbers are
		// list positions; headers 0, 5, 9 and 14 are disabled by isEnabled and never arrive here.
		switch (Integer
				.parseInt(Long.valueOf(getListAdapter().getItemId(position))
						.toString())) {

		// Each delete asks for confirmation first; only Yes starts the reset task, and No has an
		// empty listener.
		case 19:
			// Delete both RSSI and WiFi databases
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delrecords))
					.setMessage(getString(R.string.deleterfandwifi))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SharedPreferences.Editor prefsedit = getSharedPreferences(
											"RFSharedPreferences",
											Context.MODE_PRIVATE).edit();
									prefsedit.putString("recordeddatafilename",
											"");
									prefsedit.apply();
									startTask(6);
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;
		case 7:
			// Delete RSSI Records table in database
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delrecords))
					.setMessage(getString(R.string.deleterssi))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SharedPreferences.Editor prefsedit = getSharedPreferences(
											"RFSharedPreferences",
											Context.MODE_PRIVATE).edit();
									prefsedit.putString("recordeddatafilename",
											"");
									prefsedit.apply();
									startTask(3);
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;
		case 11:
			// Delete WiFi Records table in database
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delrecords))
					.setMessage(getString(R.string.deletewifi))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startTask(4);
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;
		case 4:
			// Delete the site database sites table
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delrecords))
					.setMessage(getString(R.string.deletesites))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startTask(2);
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;
		// Export rows carry the data kind through chooseExportFormat and promptExportFileName to
		// exportRecords: 0 for RF, 1 for WiFi.
		case 12:
			// Export WiFi records to XML, CSV, KML
			chooseExportFormat(1);
			break;
		// Request codes tell onActivityResult what to do with the picked file: 0 site import, 1 RF
		// import, 2 share, 3 WiFi import. Only sharing uses interactiontype 1.
		case 17:
			// Pick a file to share
			i = new Intent(this, SDCardLister.class);
			i.putExtra("interactiontype", 1);
			startActivityForResult(i, 2);
			break;
		case 8:
			// Export RF records to XML, CSV, KML
			chooseExportFormat(0);
			break;
		case 6:
			// Import a RF record database file
			i = new Intent(this, SDCardLister.class);
			i.putExtra("interactiontype", 0);
			startActivityForResult(i, 1);
			break;
		case 10:
			// Import a WiFi database file
			i = new Intent(this, SDCardLister.class);
			i.putExtra("interactiontype", 0);
			startActivityForResult(i, 3);
			break;
		case 2:
			// Import cell site data from a site file
			promptSiteFileName();
			break;
		case 3:
			// View site data file in a list
			Intent ii = new Intent(this, SiteLister.class);
			ii.putExtra("phonetype", phoneType);
			startActivity(ii);

			break;

		case 13:
			// View WiFi data file in a list
			startActivity(new Intent(this, WiFiLister.class));
			break;

		case 1:
			// Import a site database file
			Intent i2 = new Intent(this, SDCardLister.class);
			i2.putExtra("interactiontype", 0);
			startActivityForResult(i2, 0);
			break;
		case 15:
			startActivity(new Intent(this, NotesLister.class));
			break;
		case 16:
			openMapPlayback();
			break;

		case 18:
			Intent i3 = new Intent(this, RFBigChart.class);
			i3.putExtra("rad", -1);
			i3.putExtra("pixswitch", 0);
			startActivity(i3);
			break;

		}
	}

	/**
	 * Releases the wake lock held while the screen shows before finishing. A second call on an
	 * already released lock would throw, which is why onKeyDown catches exceptions.
	 */
	private void finishWithResult() {
		wakeLock.release();
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	private void openMapPlayback() {
		Intent i = new Intent(this, MapPlayBack.class);
		startActivity(i);
	}

	/**
	 * Each count is read in its own try block. If reading a count throws, that table is reset and
	 * the caption says it holds no data. This refresh runs from onCreate and when a task ends, and
	 * it rebuilds the list adapter at the end.
	 */
	private void refreshDbCounts() {

		// The three counts are independent, so a failure in one does not skip the others; if the
		// reset also throws, that caption keeps its earlier text.
		try {
			// Get RSSI records count data
			GpsPointDatabase localDb = new GpsPointDatabase(this);
			localDb.open();
			int rfCount = localDb.getPointCount();
			localDb.close();
			rfCaptions[0] = getString(R.string.rssidbholds) + " " + rfCount
					+ " " + getString(R.string.recordstxt);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Counting failed, reset the table
			try {
				GpsPointDatabase localDb = new GpsPointDatabase(this);
				localDb.open();
				localDb.resetDatabase();
				localDb.close();
				rfCaptions[0] = getString(R.string.rssidbno);
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}

		try {
			// Get Site Records Count data
			SiteDbAdapter siteDb = new SiteDbAdapter(this);
			siteDb.open();
			int siteCount = siteDb.count();
			siteDb.close();
			siteCaptions[0] = getString(R.string.sitedb) + " " + siteCount
					+ " " + getString(R.string.recordstxt);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Counting failed, reset the table
			try {
				SiteDbAdapter siteDb = new SiteDbAdapter(this);
				siteDb.open();
				siteDb.resetTable();
				siteDb.close();
				siteCaptions[0] = getString(R.string.sitedbno);
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}

		try {
			// Get WiFi records count data
			WifiDbAdapter wifiDb = new WifiDbAdapter(this);
			wifiDb.open();
			int wifiCount = wifiDb.count();
			wifiDb.close();
			// Like the site and RF counts, the WiFi count goes to its section's first row.
			wifiCaptions[0] = getString(R.string.wifidb) + " " + wifiCount
					+ " " + getString(R.string.recordstxt);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Counting failed, reset the table
			try {
				WifiDbAdapter wifiDb = new WifiDbAdapter(this);
				wifiDb.open();
				wifiDb.resetTable();
				wifiDb.close();
				wifiCaptions[0] = getString(R.string.wifidbno);
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		// Called last so the updated captions reach a fresh adapter.
		buildAdapter();
	}

	/**
	 * Flattens several adapters into one list, placing a header row before each section's rows.
	 * Sections are keyed by caption, so two sections with the same caption would share one map
	 * entry while still adding two headers.
	 */
	private class SectionedAdapter extends BaseAdapter {
		/**
		 * LinkedHashMap keeps insertion order, which every position walk below depends on.
		 */
		private final Map sections = new LinkedHashMap();
		/**
		 * Header captions in the same order as the sections, so a header's index here equals its
		 * section's index.
		 */
		private final ArrayAdapter<String> headers;

		private SectionedAdapter(Context ctx) {
			headers = new ArrayAdapter<String>(ctx, R.layout.list_header);
		}

		private void addSection(String caption, Adapter adapter) {
			headers.add(caption);
			sections.put(caption, adapter);
		}

		@Override
		public Object getItem(int position) {
			// Walks the sections, subtracting each section's size plus one for its header.
			// Example: position 7 minus 5 for the site block leaves 2, which is below the RF
			// block's 4, so it returns RF row 1. A position past the end returns null.
			Iterator iterator = sections.keySet().iterator();
			Object result;
			int i = 0;
			do {
				if (!iterator.hasNext()) {
					result = null;
					break;
				}
				Object obj = iterator.next();
				Adapter adapter = (Adapter) sections.get(obj);
				i = adapter.getCount() + 1;
				if (position == 0) {
					result = obj;
					break;
				}
				if (position < i) {
					result = adapter.getItem(position - 1);
					break;
				}
				position -= i;
			} while (true);
			return result;
		}

		@Override
		public boolean isEnabled(int i) {
			// Headers, view type 0, cannot be clicked.
			return getItemViewType(i) != 0;
		}

		// Headers share view type 0, each section's types follow
		@Override
		public int getItemViewType(int position) {
			// i is the first view type of the current section and j is the section index until it
			// is reused as the result. With one type per SimpleAdapter, site rows get 1, RF 2,
			// WiFi 3 and misc 4; a position past the end gives -1.
			int i = 1, j = 0;
			do {
				if (j >= sections.size()) {
					j = -1;
					break;
				}
				// A new key list is built on each pass to look up the section at index j.
				Adapter adapter = (Adapter) sections.get((new ArrayList(
						sections.keySet())).get(j));
				int k = adapter.getCount() + 1;
				if (position == 0) {
					j = 0;
					break;
				}
				if (position < k) {
					j = i + adapter.getItemViewType(position - 1);
					break;
				}
				position -= k;
				i += adapter.getViewTypeCount();
				j++;
			} while (true);
			return j;
		}

		@Override
		public int getViewTypeCount() {
			// One type for all headers plus each section's own count, giving 1 + 4 = 5 here.
			int i = 1;
			for (Iterator iterator = sections.values().iterator(); iterator
					.hasNext();) {
				Adapter adapter = (Adapter) iterator.next();
				i += adapter.getViewTypeCount();
			}
			return i;
		}

		@Override
		public int getCount() {
			// Each section adds its rows plus one header: 5 + 4 + 5 + 6 = 20 rows.
			int j = 0;
			for (Iterator iterator = sections.values().iterator(); iterator
					.hasNext();) {
				Adapter adapter = (Adapter) iterator.next();
				j = j + 1 + adapter.getCount();
			}
			return j;
		}

		@Override
		public long getItemId(int position) {
			// The flat position doubles as the id that onListItemClick switches on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// i counts the sections passed so the header adapter gets the section index;
			// convertView is handed to either adapter as given.
			int i = 0;
			View result;
			for (Iterator iterator = sections.keySet().iterator(); iterator
					.hasNext();) {
				Object obj = iterator.next();
				Adapter adapter = (Adapter) sections.get(obj);
				int k = adapter.getCount() + 1;
				if (position == 0) {
					result = headers.getView(i, convertView, parent);
					return result;
				}
				if (position < k) {
					result = adapter.getView(position - 1, convertView, parent);
					return result;
				}
				position -= k;
				i++;
			}
			// Reached only when the position is past the last row.
			result = null;
			return result;
		}
	}

	/**
	 * Keys must match the from-array given to each SimpleAdapter in buildAdapter.
	 */
	public Map<String, ?> toRow(String title, String caption) {
		Map map = new HashMap();
		map.put("title", title);
		map.put("caption", caption);
		return map;
	}

	/**
	 * The choice is saved as soon as an item is tapped; OK only shows the restart notice, because
	 * onCreate reads the preference on the next start.
	 */
	public void chooseScreenOrientation() {
		final CharSequence[] items = { getString(R.string.portrait),
				getString(R.string.landscape) };
		int defaultSelection = prefs.getInt("screenorientation", 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.screenorient));
		builder.setIcon(R.drawable.ic_menu_always_landscape_portrait);
		builder.setSingleChoiceItems(items, defaultSelection,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						SharedPreferences.Editor editor = prefs.edit();
						switch (item) {
						case 0:
							editor.putInt("screenorientation", 0);
							break;
						case 1:
							editor.putInt("screenorientation", 1);
							break;
						}
						editor.apply();
					}
				});
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					// Duration 1 is the value of Toast.LENGTH_LONG.
					public void onClick(DialogInterface dialog, int which) {
						// Show restart information
						Toast.makeText(DBFileLoader.this,
								getString(R.string.restart), 1).show();
					}
				});
		// Set up the menu object and show
		AlertDialog prefmenu = builder.create();
		prefmenu.show();

	}

	/**
	 * dataKind 0 is RF and 1 is WiFi, carried on to promptExportFileName. Tapping a format saves
	 * it to the field and the preferences right away, even if the dialog is then closed without
	 * OK.
	 */
	public void chooseExportFormat(final int dataKind) {
		final CharSequence[] items = { "XML", "CSV", "KML" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.exportformat));
		builder.setSingleChoiceItems(items, exportFileType,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						exportFileType = item;
						// Save the user's preference
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("exportFileType", exportFileType);
						editor.apply();
					}
				});
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						promptExportFileName(dataKind);
					}
				});
		// Set up the menu object and show
		AlertDialog importMenu = builder.create();
		importMenu.show();
	}

	/**
	 * Runs siteDatabase.importSites with the given format, name and showcoverage preference on a
	 * new thread; the catch comes before the dismiss, so the dialog closes even when the call
	 * throws.
	 */
	public void exportSiteFile(final int format, final String fileName) {
		progressDialog = ProgressDialog.show(context,
				getString(R.string.onemonent), getString(R.string.exportcol),
				true);

		Thread thread = new Thread() {
			public void run() {
				try {
					siteDatabase.importSites(format, fileName,
							prefs.getBoolean("showcoverage", false));
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		};
		thread.start();
	}

	/**
	 * format indexes the three labels, so it must be 0 to 2. dataType 0 goes to
	 * GpsPointDatabase.exportPoints and 1 to WifiDbAdapter.importPoints; any other value only
	 * closes the dialog.
	 */
	public void exportRecords(final int format, final String fileName,
			final int dataType) {
		final String[] formatLabels = { "XML", "CSV", "KML" };

		progressDialog = ProgressDialog.show(context,
				getString(R.string.onemonent),
				getString(R.string.exportrecorded) + formatLabels[format]
						+ getString(R.string.file), true);

		Thread thread = new Thread() {
			public void run() {
				try {
					boolean showcoverage = prefs.getBoolean("showcoverage", false);
					switch (dataType) {
					case 0:
						GpsPointDatabase localDb = new GpsPointDatabase(
								DBFileLoader.this);
						localDb.exportPoints(format, fileName, showcoverage);
						break;
					case 1:
						WifiDbAdapter wifiDb = new WifiDbAdapter(
								DBFileLoader.this);
						wifiDb.importPoints(format, fileName, showcoverage);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		};
		thread.start();
	}

	// Prompt the user for a new filename to export the records
	public void promptExportFileName(int dataKind) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.filename));

		Calendar now = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmmss", Locale.US);

		String[] formatLabels = { "XML", "CSV", "KML" };
		SharedPreferences rfprefs = getSharedPreferences("RFSharedPreferences",
				MODE_PRIVATE);
		// Read from the preferences, while OK below switches on the exportFileType field;
		// chooseExportFormat writes both together, so they agree when this is reached from there.
		final int fileType = rfprefs.getInt("exportFileType", 1); // Default CSV

		String filename = "";
		if (dataKind == 0) {
			alert.setMessage(getString(R.string.rssidata));
			filename = "rf_";
			filename += s.format(now.getTime());
			filename += "." + formatLabels[fileType];

		} else {
			alert.setMessage(getString(R.string.wifidata));
			filename = "wifi_";
			filename += s.format(now.getTime());
			filename += "." + formatLabels[fileType];
		}

		final EditText input = new EditText(this);
		input.setText(filename);
		alert.setView(input);
		final int dataType = dataKind;
		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						fileName = input.getText().toString();

						// A value outside 0 to 2 starts no export.
						switch (exportFileType) {

						case 0:
							exportRecords(0, fileName, dataType);
							break;
						case 1:
							exportRecords(1, fileName, dataType);
							break;
						case 2:
							exportRecords(2, fileName, dataType);
							break;
						}
					}
				});
		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();
	}

	/**
	 * Attaches the named file from the rfsignaldata folder on external storage as a file Uri, then
	 * lets the user pick the sending app.
	 */
	public void shareFile(String subject, String text, String fileName) {

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + "/rfsignaldata/" + fileName)));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.share)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent throws on getExtras and the catch swallows it, so nothing is started.
		try {
			Bundle extras = data.getExtras();
			switch (resultCode) {
			// On success the picked name becomes fileName and is also stored as
			// recordeddatafilename.
			case RESULT_OK:
				if (extras != null) {
					fileName = extras.getString("filename");

					// Record the name of the File
					SharedPreferences prefs = getSharedPreferences(
							"RFSharedPreferences", MODE_PRIVATE);
					SharedPreferences.Editor prefseditor = prefs.edit();
					prefseditor.putString("recordeddatafilename", fileName);
					prefseditor.apply();
				}
				break;
			// A cancel clears fileName and starts nothing. Any other result code skips both
			// branches and still reaches the request switch with the current fileName.
			case RESULT_CANCELED:
				fileName = "";
				return;
			}
			// Each import request maps to its run task number: request 0 to task 1, 1 to 0, and 3
			// to 5; request 2 shares instead.
			switch (requestCode) {
			case 0:
				startTask(1); // Import a site data file
				break;
			case 1:
				startTask(0); // Import an RF data file
				break;
			case 3:
				startTask(5); // Import a WiFi data file
				break;
			case 2:
				shareFile(getString(R.string.subject),
						getString(R.string.message), fileName);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread started by startTask. Each case catches its own exceptions, so the
	 * handler is still messaged and the dialog still dismissed.
	 */
	@Override
	public void run() {
		SiteDbAdapter localDb;
		String dataPath;
		// an import that throws reports the failure value, not the previous import's count
		importedCount = -1;
		switch (pendingTask) {

		case 0:
			// Import RF data file
			try {
				GpsPointDatabase rfData = new GpsPointDatabase(this);
				// Imports read from the rfsignaldata folder on external storage joined with
				// fileName.
				dataPath = Environment.getExternalStorageDirectory()
						+ "/rfsignaldata/" + fileName;
				rfData.open();
				importedCount = rfData.importCsvFile(dataPath, true);
				rfData.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1:
			// Import site data files
			try {
				localDb = new SiteDbAdapter(this);
				dataPath = Environment.getExternalStorageDirectory()
						+ "/rfsignaldata/" + fileName;
				localDb.open();
				// The location setting below is written whenever importFile returns, even with a
				// count of 0.
				importedCount = localDb.importFile(dataPath);
				localDb.close();

				// After a site file import, the cell location source switches to the local
				// database (locationservice 2).
				SharedPreferences.Editor prefsedit = getSharedPreferences(
						"RFSharedPreferences", MODE_PRIVATE).edit();
				prefsedit.putInt("locationservice", 2);
				prefsedit.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 2:
			// Reset the sites table in the database to 0 records
			try {
				localDb = new SiteDbAdapter(this);
				localDb.open();
				localDb.resetTable();
				localDb.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 3:
			// Reset the RF records table to 0 records
			try {
				GpsPointDatabase rfData = new GpsPointDatabase(this);
				rfData.open();
				rfData.resetDatabase();
				rfData.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 4:
			// Reset the WiFi table in the database to 0 records
			try {
				WifiDbAdapter wifiDb = new WifiDbAdapter(this);
				wifiDb.open();
				wifiDb.resetTable();
				wifiDb.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			// Import WiFi data file
			try {
				WifiDbAdapter wifiDb = new WifiDbAdapter(this);
				dataPath = Environment.getExternalStorageDirectory()
						+ "/rfsignaldata/" + fileName;
				wifiDb.open();
				importedCount = wifiDb.importFile(dataPath);
				wifiDb.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6:
			// Reset both the RF and WiFi tables
			try {
				WifiDbAdapter wifi = new WifiDbAdapter(this);
				GpsPointDatabase rf = new GpsPointDatabase(this);
				// RF is cleared before WiFi; if the RF reset throws, the WiFi table is left as it
				// was.
				rf.open();
				rf.resetDatabase();
				rf.close();
				wifi.open();
				wifi.resetTable();
				wifi.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			// Unknown task numbers post nothing, so no handler step runs.
			return;
		}
		// Message 0 is the only one sent; the handler ignores the message contents and reads the
		// result from the activity fields.
		resultHandler.sendEmptyMessage(0);
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the activity alive.
	 */
	private static class LoadResultHandler extends Handler {
		private final WeakReference<DBFileLoader> activityRef;

		public LoadResultHandler(DBFileLoader activity) {
			activityRef = new WeakReference<DBFileLoader>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DBFileLoader instance = activityRef.get();
			String fName = instance.fileName;
			int n = instance.importedCount;
			String suc = instance.getString(R.string.sucimport);
			String tryAgain = instance.getString(R.string.tryagain);
			String nodata = instance.getString(R.string.nodataloaded);
			// Dismissing and recounting happen for every task, resets included, before the import
			// check below.
			instance.progressDialog.dismiss();
			instance.refreshDbCounts();
			int duration = Toast.LENGTH_LONG;
			// Only imports (tasks 0, 1 and 5) report a count; any count below 1 takes the
			// no-data message.
			int task = instance.pendingTask;
			if (task != 0 && task != 1 && task != 5) {
				return;
			}
			// Example: a throw leaves -1 and shows the no-data toast with the file name, while 12
			// imported records show 12 followed by the success text as a short toast.
			if (n < 1) {
				Toast toast = Toast.makeText(instance, nodata + "'" + fName
						+ "'" + tryAgain, duration);
				toast.show();
			} else {
				duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(instance, n + suc, duration);
				toast.show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1 to 4 match the cases in onOptionsItemSelected.
		MenuItem configItem = menu.add(Menu.NONE, 1, Menu.NONE,
				R.string.pref);

		MenuItem orientItem = menu.add(Menu.NONE, 2, Menu.NONE,
				R.string.orientation);
		MenuItem calcItem = menu.add(Menu.NONE, 3, Menu.NONE, R.string.tab4);
		MenuItem instItem = menu.add(Menu.NONE, 4, Menu.NONE, R.string.inst);

		configItem.setIcon(R.drawable.gnome_preferences_system_32);
		orientItem.setIcon(R.drawable.ic_menu_always_landscape_portrait);
		calcItem.setIcon(R.drawable.calc);
		instItem.setIcon(R.drawable.information_32);

		configItem.setShortcut('0', 'p');
		orientItem.setShortcut('1', 'l');
		calcItem.setShortcut('2', 'i');
		instItem.setShortcut('3', 'h');

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case 1:
			i = new Intent(this, RFPreferences.class);
			startActivity(i);
			break;
		case 2:
			chooseScreenOrientation();
			break;
		case 3:
			startActivity(new Intent(this, Calc.class));
			break;
		case 4:
			i = new Intent(this, AboutView.class);
			i.putExtra("view", 0);
			startActivity(i);
			break;
		default:
			// Unknown ids go to the superclass; the handled ones return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screen may sleep while another tab or app is shown
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, which has already acquired the lock, so the check avoids
		// a second acquire.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		// Save to resume at last tab on startup
		SharedPreferences.Editor prefsedit = prefs.edit();
		// Records tab 3, the data tab, as the last tab open.
		prefsedit.putInt("lastopentab", 3);
		prefsedit.apply();
		// the lists may have deleted records since the counts were shown
		refreshDbCounts();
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
