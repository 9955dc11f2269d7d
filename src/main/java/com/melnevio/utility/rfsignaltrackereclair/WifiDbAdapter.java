package com.melnevio.utility.rfsignaltrackereclair;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * database adapters for wifi beacons points
 **/
public class WifiDbAdapter {

	/**
	 * helper class for create database
	 */
	private static class WifiDbHelper extends SQLiteOpenHelper {

		/**
		 * A separate database file from the sites, so each has its own version and upgrade.
		 */
		private static final String DATABASE_NAME = "gpsTracks_wifi.db";
		private static final int DATABASE_VERSION = 1;

		WifiDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		private String getCreateWifiStmt() {

			StringBuilder tabledef = new StringBuilder();

			// logdate is declared BLOB, but insertPoint and the import store it as text.
			tabledef.append( "create table " + DATABASE_TABLE_WIFI + " ("
					+ "_id INTEGER primary key autoincrement, "
					+ "latitude INTEGER not null, "
					+ "longitude INTEGER not null, "
					+ "rssi INTEGER not null, "
					+ "logdate BLOB not null, "
					+ "ssid TEXT not null, "
					+ "freq INTEGER not null, "
					+ "bssid TEXT not null, "
					+ "capabilities TEXT not null"
					+ ");");
			return tabledef.toString();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL( getCreateWifiStmt() );
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DBAdapter_wifi",
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			// Any version change drops the table and all recorded beacon points.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WIFI);
			onCreate(db);
		}
	}

	private static final String DATABASE_TABLE_WIFI = "gpsPoints";

	private final Context context;
	private WifiDbHelper dbHelper;

	private SQLiteDatabase database;


	/**
	 * public constructor
	 * 
	 * @param ctx
	 */
	public WifiDbAdapter(Context ctx) {
		this.context = ctx;
		this.dbHelper = new WifiDbHelper(this.context);
	}

	/**
	 * import a wifi beacon file
	 * 
	 * @param filename
	 * @return
	 */
	public int importFile(String filename) {
		String[] line;
		BufferedReader reader;
		String l;
		int rc = -1;

		try {
			reader = new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException fnf) {
			return rc;
		}

		try {
			final ContentValues values = new ContentValues();
			// Set to 0 after the file opens, so -1 means a missing or empty file and 0 an unknown
			// layout.
			rc = 0;

			l = reader.readLine();
			if (l == null) {
				return -1;
			}

			// determine column length of first line
			line = l.split(",");
			final int detect = line.length;

			// The first line is always treated as a header and skipped, even when it holds data.
			l = reader.readLine(); // skip header

			this.database.beginTransaction();

			// layout chosen by the column count of the first line
			switch (detect) {
			// Field 0 is ignored, and only a 9 column first line loads anything.
			case 9: // columns: 1 latitude, 2 longitude, 3 rssi, 4 log date,
					// 5 ssid, 6 frequency, 7 bssid, 8 capabilities
				while( l != null ){

					line = l.split( "," );

					// The values are put as read from the file with no unit conversion.
					values.put("latitude", line[1]);
					values.put("longitude", line[2]);
					values.put("rssi", line[3]);
					values.put("logdate", line[4]);
					values.put("ssid", line[5]);
					values.put("freq", line[6]);
					values.put("bssid", line[7]);
					values.put("capabilities", line[8]);
					this.database.insert(DATABASE_TABLE_WIFI, null, values);
					rc++;

					l = reader.readLine();
				}
				break;
			}
			this.database.setTransactionSuccessful();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			rc = -1;
		} finally {
			if (this.database.inTransaction()) {
				this.database.endTransaction();
			}
		}
		return rc;
	}

	/**
	 * delete wifi beacons by bssid
	 * 
	 * @param ssid
	 * @param bssid
	 * @return int number of rows affected
	 */
	public int deleteByBssid(final String ssid, final String bssid ) {
		// Only bssid is matched, and the ssid argument is not used.
		return this.database.delete(DATABASE_TABLE_WIFI, "bssid=?",
				new String[] { bssid });
	}

	/**
	 * insert a single point / wifi beacon point
	 * 
	 * @param latitude
	 * @param longitude
	 * @param rssi
	 * @param logDate
	 * @param ssid
	 * @param freq
	 * @param bssid
	 * @param capabilities
	 * @return
	 */
	public long insertPoint( final int latitude, final int longitude,
			final int rssi, final String logDate, final String ssid,
			final int freq, final String bssid, final String capabilities) {

		final ContentValues values = new ContentValues();

		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("rssi", rssi);
		values.put("logdate", logDate);
		values.put("ssid", ssid);
		values.put("freq", freq);
		values.put("bssid", bssid);
		values.put("capabilities", capabilities);

		// Returns the new row id, or -1 when SQLite rejects the insert.
		return this.database.insert(DATABASE_TABLE_WIFI, null, values);
	}

	/**
	 * open the database connection
	 * 
	 * @return
	 */
	public WifiDbAdapter open() {
		this.database = this.dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * import points
	 * 
	 * @param type
	 * @param filename
	 * @param truncateTable
	 */
	public void importPoints(int type, String filename, boolean truncateTable) {
		TableImporter ti = new TableImporter(context, dbHelper.getWritableDatabase(), type,
				truncateTable);
		ti.export( type, DATABASE_TABLE_WIFI, filename, true ); // true denotes
															// points file
	}

	/**
	 * retrieves the wifi beacons ordered by value column
	 * 
	 * @param column
	 * @return
	 */
	public Cursor getStrongestOrderedBy(String column) {
		// The join keeps the strongest reading per beacon. A beacon seen twice at its peak rssi
		// gives two rows.
		final String sql = "SELECT a.rssi,a.ssid,a.freq,a.bssid,a.capabilities,a.latitude,a.longitude,a.logdate "
				+ "FROM "
				+ DATABASE_TABLE_WIFI
				+ " as a "
				+ "JOIN (SELECT MAX(rssi) as rssi,ssid,freq,bssid,capabilities FROM "
				+ DATABASE_TABLE_WIFI
				+ " GROUP BY ssid,freq,bssid,capabilities) as b "
				+ "ON a.bssid = b.bssid AND a.rssi = b.rssi ORDER BY "
				+ column;
		return this.database.rawQuery(sql, null);
	}

	/**
	 * close database
	 */
	public void close() {
		this.dbHelper.close();
	}

	/**
	 * reset table (truncate)
	 * 
	 * @return
	 */
	public int resetTable() {
		int rc = 0;
		try {
			this.database = dbHelper.getWritableDatabase();
			this.database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WIFI);
			dbHelper.onCreate(this.database);
			rc = 1;
		} catch (SQLException ex) {
		}
		return rc;
	}

	/**
	 * search wifi beacons grouped by SSID, Frequency, BSSID
	 * 
	 * @param ssid
	 * @return
	 */
	public Cursor searchBySsid( final String ssid ) {
		final String sql = "SELECT a.rssi,a.ssid,a.freq,a.bssid,"
								+ "a.capabilities,"
								+ "a.latitude,a.longitude,a.logdate "
				+ "FROM "
				+ DATABASE_TABLE_WIFI
				+ " as a "
				+ "JOIN (SELECT MAX(rssi) as rssi,ssid,freq,bssid,capabilities FROM "
				+ DATABASE_TABLE_WIFI
				+ " WHERE ssid like ?"
				+ " GROUP BY"
								+ " ssid,freq,bssid,capabilities) as b "
				+ "ON a.bssid = b.bssid "
				+ "AND a.rssi = b.rssi ";
		// The search text is wrapped in % so any ssid containing it matches.
		return this.database.rawQuery(sql, new String[] { "%" + ssid + "%" });
	}

	/**
	 * get latest wifi beacons order by date desc
	 * 
	 * @return
	 */
	public Cursor getLatestByDate() {
		final String sql = "SELECT a.rssi,a.ssid,a.logdate "
				+ "FROM "
				+ DATABASE_TABLE_WIFI
				+ " as a "
				+ "JOIN (SELECT MAX(rssi) as rssi,logdate FROM "
				+ DATABASE_TABLE_WIFI
				+ " GROUP BY logdate) as b "
				+ "ON a.logdate = b.logdate AND a.rssi = b.rssi ORDER BY a.logdate desc";
		return this.database.rawQuery(sql, null);
	}


	/**
	 * get wifi beacon by capabilities
	 * @param capabilities
	 * @return
	 */
	public Cursor getByCapabilities( String capabilities ) {
		final String sql = "SELECT a.rssi,a.ssid,a.freq,a.bssid,"
								+ "a.capabilities,"
								+ "a.latitude,a.longitude,a.logdate "
				+ "FROM "
				+ DATABASE_TABLE_WIFI
				+ " as a "
				+ "JOIN (SELECT MAX(rssi) as rssi,ssid,freq,bssid,capabilities FROM "
				+ DATABASE_TABLE_WIFI
				+ " WHERE capabilities = ?"
				+ " GROUP BY"
								+ " ssid,freq,bssid,capabilities) as b "
				+ "ON a.bssid = b.bssid "
				+ "AND a.rssi = b.rssi ";
		return this.database.rawQuery(sql, new String[] { capabilities });
	}


	/**
	 * to get distinct wifi capabilities
	 * @return
	 */
	public Cursor getCapabilities() {
		final String sql = "SELECT DISTINCT capabilities FROM " + DATABASE_TABLE_WIFI;
		return this.database.rawQuery(sql, null);
	}


	/**
	 * count rows of points
	 * @return
	 */
	public int count() {
		final String sql = "SELECT count(*) as cnt FROM " + DATABASE_TABLE_WIFI
				+ ";";
		final Cursor c = this.database.rawQuery(sql, null);

		int rc = 0;
		// Returns 0 if the query yields no row.
		if (c.moveToFirst()) {
			rc = c.getInt(0);
		}
		c.close();
		return rc;
	}
}
