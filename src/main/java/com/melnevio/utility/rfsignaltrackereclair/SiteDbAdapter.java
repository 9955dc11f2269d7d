package com.melnevio.utility.rfsignaltrackereclair;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Database adapters for cell tower / site info
 */
public class SiteDbAdapter {

	private static final String DATABASE_TABLE = "userSites";
 	
	/**
	 * Creates the sites database on first open and rebuilds it when DATABASE_VERSION changes.
	 */
	private static class SiteDbHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "gpsTracks_eclair.db";
		private static final int DATABASE_VERSION = 1;

		SiteDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// opened one at a time with GpsPointDatabase's helper, which shares the file
		@Override
		public SQLiteDatabase getWritableDatabase() {
			synchronized (GpsPointDatabase.class) {
				return super.getWritableDatabase();
			}
		}

		/**
		 * get string to create table
		 *
		 * @return
		 */
		private String getCreateStmt() {

			StringBuilder tabledef = new StringBuilder();

			// Coordinates are stored as integer microdegrees, e.g. 51.5 degrees is kept as
			// 51500000.
			tabledef.append( "create table " + DATABASE_TABLE + " ("
					+ "_id INTEGER primary key autoincrement, "
					+ "mcc INTEGER not null, "
					+ "mnc INTEGER not null, "
					+ "lac INTEGER not null, "
					+ "cellid INTEGER not null, "
					+ "latitude INTEGER not null, "
					+ "longitude INTEGER not null); "
			);
			return tabledef.toString();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failed create is only printed, so later queries on this table fail instead of the
			// open call.
			try {
				db.execSQL( getCreateStmt() );
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DBAdapter_sites",
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			// Any version change drops the table, so every stored site is lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// The file is shared with GpsPointDatabase, and only the first opener's onCreate runs,
			// so a file made by the other helper gets this table here.
			if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?",
					new String[] { DATABASE_TABLE }) == 0) {
				onCreate(db);
			}
		}
	}
	
	private final Context context;

	private SiteDbHelper dbHelper;
	private SQLiteDatabase database;

	/**
	 * create the database adapter
	 * 
	 * @param ctx
	 */
	public SiteDbAdapter(Context ctx) {
		this.context = ctx;
		this.dbHelper = new SiteDbHelper(this.context);
	}

	/**
	 * open database
	 *
	 * @return
	 */
	public SiteDbAdapter open() {
		// All query and insert methods use this field, so open() must be called before them.
		this.database = this.dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * import a comma separated file of sites <br />
	 * The column count of the first line selects the layout (6, 7 or 9
	 * columns). A first line without numbers is skipped as a header.
	 * Coordinates are converted to integer microdegrees unless they already
	 * are.
	 *
	 * @param filename
	 * @return count of rows read, or -1 when the file is missing or empty or a row could not be read
	 */
	public int importFile(String filename) throws IOException {
		String[] line;
		BufferedReader reader;
		ContentValues values;
		int rc = -1;
		GeoUtils geo = new GeoUtils();

		try {
			reader = new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException fnf) {
			return rc;
		}

		boolean header = true;
		String l;
		// The first line is read once to pick the layout and to test for a header; an empty file
		// imports nothing.
		l = reader.readLine(); // first line
		if (l == null) {
			reader.close();
			return rc;
		}
		line = l.split(",");
		// the column count of the first line selects the layout
		final int columns = line.length;
		// 1 = coordinates are decimal degrees and get converted to integer microdegrees
		int unitsIndicator = 1;

		// a first line without any number is a header line
		for (int i = 0, n = line.length; i < n; i++) {
			// One numeric field anywhere on the first line is enough to treat it as data, so a
			// header holding a number is imported as a row.
			if (geo.containsNumber(line[i])) {
				header = false;
			}
		}

		// skip the header line
		if (header) {
			// After a skipped header this holds the first data row, which decides the coordinate
			// units.
			l = reader.readLine();
		}

		values = new ContentValues();

		this.database.beginTransaction();
		try {
		// values above 1e6 are already integer microdegrees
		if (Math.abs(java.lang.Double.parseDouble(l.split(",")[5])) > 1.0d * 1e6) {
			unitsIndicator = 0;
		}

		switch (columns) {
		case 6: // mcc, mnc, lac, cellid, latitude, longitude
			// Rows are counted only in a known layout, so an unknown column count returns 0 and
			// inserts nothing.
			rc = 0;
			while (l != null) {

				line = l.split(",");
				// The same ContentValues is reused for every row, and each put overwrites the
				// value from the row before.
				values.put("mcc", line[0]);
				values.put("mnc", line[1]);
				values.put("lac", line[2]);
				values.put("cellid", line[3]);
				// conditionally convert to integer microdegrees
				if ( unitsIndicator == 1 ) {
					// The cast truncates toward zero, e.g. -0.1234567 gives -123456.
					line[4] = "" + (int) (java.lang.Double.parseDouble( line[4]) * 1e6 );
					line[5] = "" + (int) (java.lang.Double.parseDouble( line[5]) * 1e6 );
				}
				values.put("latitude", line[4]);
				values.put("longitude", line[5]);
				this.database.insert(DATABASE_TABLE, null, values);
				rc++;

				// get next line
				l = reader.readLine();
			}
			break;
		// Same as the 6 column layout with every field shifted right by one.
		case 7: // leading column, then mcc, mnc, lac, cellid, latitude, longitude
			rc = 0;

			while (l != null) {

				line = l.split(",");
				values.put("mcc", line[1]);
				values.put("mnc", line[2]);
				values.put("lac", line[3]);
				values.put("cellid", line[4]);
				// conditionally convert to integer microdegrees
				if ( unitsIndicator == 1 ) {
					line[5] = "" + (int) (java.lang.Double.parseDouble( line[5]) * 1e6 );
					line[6] = "" + (int) (java.lang.Double.parseDouble( line[6]) * 1e6 );
				}
				values.put("latitude", line[5]);
				values.put("longitude", line[6]);
				this.database.insert(DATABASE_TABLE, null, values);
				rc++;

				// get next line
				l = reader.readLine();
			}
			break;
		case 9: // combined mcc/mnc code, cellid, lac, ...
			rc = 0;
			while (l != null) {

				line = l.split("\\,");
				// The first three digits are the mcc and the rest the mnc, e.g. "23415" gives mcc
				// "234" and mnc "15".
				String t = line[0];
				values.put("mcc", geo.firstChars( t, 3 ));
				values.put("mnc", geo.lastChars( t, t.length() - 3 ));
				values.put("lac", line[2]);
				values.put("cellid", line[1]);
				// convert to integer microdegrees
				if ( unitsIndicator == 1 ) {
					String[] pair_lat = line[5].split("\\.");
					// Decimals are padded or cut to six digits, e.g. "51.5" gives "51500000". A
					// value without a decimal point has no pair_lat[1] here.
					line[5] = pair_lat[0] + geo.firstChars( pair_lat[1] + "000000", 6 );
					String[] pair_long = line[6].split("\\.");
					line[6] = pair_long[0] + geo.firstChars( pair_long[1] + "000000", 6 );
				}
				values.put("latitude", line[5]);
				values.put("longitude", line[6]);
				this.database.insert(DATABASE_TABLE, null, values);
				rc++;

				// get next line
				l = reader.readLine();
			}
			break;
		default:
			rc = 0;
			break;
		}
		// Rows are committed together at the end, so the inserts run in one transaction.
		this.database.setTransactionSuccessful();
		} catch (Exception e) {
			// a bad row stores nothing of the file
			e.printStackTrace();
			rc = -1;
		} finally {
			this.database.endTransaction();
			reader.close();
		}
		return rc;
	}

	/**
	 * query cell towers within 0.125 degrees of a point
	 * 
	 * @param latitude center latitude
	 * @param longitude center longitude
	 * @return
	 */
	public Cursor queryNearby( Double latitude, Double longitude ) {
		// The bounds are in degrees while the columns hold integer microdegrees, as the import
		// stores them, so the bounds are scaled to match.
		double degree_offset = 0.125D;
		String sql;
		sql = "select 1,MCC,MNC,LAC,CELLID,LATITUDE,LONGITUDE "
				+ "from " + DATABASE_TABLE
				+ " where LATITUDE >= " + (latitude - degree_offset) * 1e6
				+ " AND LATITUDE <= " + (latitude + degree_offset) * 1e6
				+ " AND LONGITUDE >= " + (longitude - degree_offset) * 1e6
				+ " AND LONGITUDE <= " + (longitude + degree_offset) * 1e6;

		return this.database.rawQuery(sql, new String[]{});
	}

	/**
	 * import a file of site type
	 * 
	 * @param type
	 * @param filename
	 * @param truncateTable
	 */
	public void importSites(int type, String filename, boolean truncateTable) {
		// Uses its own writable handle from the helper, so it works without open() having been
		// called.
		TableImporter ti = new TableImporter(context, dbHelper.getWritableDatabase(), type,
				truncateTable);

		ti.export(type, DATABASE_TABLE, filename, false); // false is for denoting
														// it's not a points
														// file
	}
	
	/**
	 * delete a site
	 * 
	 * @param lac
	 * @param cellid
	 * @return true if deleted
	 */
	public boolean deleteSite(String lac, String cellid) {
		// Matches on lac and cellid only, so every row with that pair is deleted whatever its mcc
		// and mnc.
		return this.database.delete(DATABASE_TABLE, "lac=? and cellid=?", new String[] { lac, cellid }) > 0;
	}
	
	/**
	 * replace a site's location
	 * 
	 * @param lac
	 * @param cellid
	 * @param lat
	 * @param lng
	 * @return
	 */
	public boolean updateLocation(String lac, String cellid, String lat, String lng) {
		ContentValues values = new ContentValues();
		
		values.put("latitude", lat);
		values.put("longitude", lng);
		
		return database.update(DATABASE_TABLE, values, "lac=? and cellid=?", new String[] { lac, cellid }) > 0;
	}
	
	/**
	 * insert site details
	 * 
	 * @param mcc
	 * @param mnc
	 * @param lac
	 * @param cellid
	 * @param lat
	 * @param lng
	 * @return boolean true if inserted properly
	 */
	public boolean insertSite(String mcc, String mnc, String lac, String cellid, String lat, String lng) {
		try {
			// The insert result is not checked, so true is returned unless an exception is thrown.
			database.beginTransaction();
			ContentValues args = new ContentValues();
			
			args.put("mcc", mcc);
			args.put("mnc", mnc);
			args.put("lac", lac);
			args.put("cellid", cellid);
			args.put("latitude", lat );
			args.put("longitude", lng );
			
			database.insert(DATABASE_TABLE, null, args);
			database.setTransactionSuccessful();
		} catch( Exception e ){
			e.printStackTrace();
			return false;
		} finally {
			database.endTransaction();
		}
		return true;
	}
	
	/**
	 * a quick lookup of cell tower location
	 * 
	 * @param lac
	 * @param cellid
	 * @return
	 */
	public double[] getLocation(final int lac, final int cellid) {
		double[] rc = new double[2];
		String sql;

		// -999 in both slots means no matching site, since no real coordinate has that value.
		Arrays.fill(rc, -999.0); 
		sql = "select latitude, longitude "
				+ "from " + DATABASE_TABLE
				+ " where lac='" + lac + "'"
				+ " and cellid='" + cellid + "' ";
		Cursor c = this.database.rawQuery(sql, new String[] {});

		if ( c.moveToFirst() ) {
			// Stored microdegrees are turned back to degrees, e.g. 51500000 gives 51.5.
			rc[0] = java.lang.Double.parseDouble( c.getString( 0 ) ) / 1e6;
			rc[1] = java.lang.Double.parseDouble( c.getString( 1 ) ) / 1e6;
		}
		c.close();

		// 0 = lat, 1 = long
		return rc;
	}

	/**
	 * get a tower location (if saved already)
	 *
	 * @param mcc
	 * @param mnc
	 * @param lac
	 * @param cellid
	 * @return
	 */
	public double[] getLocation(final int mcc, final int mnc, final int lac, final int cellid) {
		// Unlike the two argument form, this also matches mcc and mnc, which tells apart equal
		// cells on different networks.
		final double rc[] = new double[2];
		String sql;

		sql = "select latitude, longitude "
				+ "from " + DATABASE_TABLE
				+ " where mcc='" + mcc + "'"
				+ " and mnc='" + mnc + "'"
				+ " and lac='" + lac + "'"
				+ " and cellid='" + cellid + "' ";

		Cursor c = this.database.rawQuery(sql, new String[] {});

		// default to invalid values
		rc[0] = -999;
		rc[1] = -999;
		if (c.moveToFirst() ) {
			rc[0] = java.lang.Double.parseDouble( c.getString( 0 ) ) / 1e6;
			rc[1] = java.lang.Double.parseDouble( c.getString( 1 ) ) / 1e6;
		}
		c.close();

		// 0 = lat, 1 = long
		return rc;
	}

	/**
	 * get the site details (lac, cellid) from a lat/long pair
	 *
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public Cursor findCellsAt( int latitude, int longitude ) {
		String sql;
		sql = "select lac, cellid from " + DATABASE_TABLE + " "
				+ "where latitude=" + latitude + " "
				+ "and longitude=" + longitude + " ";
		return this.database.rawQuery(sql, new String[] {});
	}

	/**
	 * close the database
	 */
	public void close() {
		this.dbHelper.close();
	}
	
	/**
	 * check if a table exists
	 * @return boolean
	 */
	public boolean tableExists( String tablename ){

	    Cursor cursor = this.database.rawQuery(
	      "select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { tablename });
	    if(cursor!=null) {
	        if(cursor.getCount()>0) {
	          cursor.close();
	          return true;
	        }
	        cursor.close();
	      }
	    return false;
	}


	/**
	 * reset the database (by deleting all data)
	 */
	public int resetTable() {
		int rc = 0;
		try {
			// Reopens the database first so the reset works even when open() was never called.
			this.database = dbHelper.getWritableDatabase();
			this.database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// The create error is caught inside onCreate, so rc is 1 even when the table could not
			// be created again.
			dbHelper.onCreate(this.database);
			rc = 1;
		} catch (SQLException ex) {
		}
		return rc;
	}

	/**
	 * get sites basic info for listing
	 * @return
	 */
	public Cursor getSitesOrderedByCellId() {
		final String[] fields = new String[] { "_id", "mcc", "mnc", "lac",
				"cellid", "latitude", "longitude" };

		return this.database.query(DATABASE_TABLE, fields, null, null, null, null,
				"cellid");
	}

	/**
	 * get all sites sorted by the lac and cell id
	 * @return
	 */
	public Cursor getSitesOrderedByLacCellId() {
		final String[] fields = new String[] { "_id", "mcc", "mnc", "lac",
				"cellid", "latitude", "longitude" };

		return this.database.query(DATABASE_TABLE, fields, null, null, null, null,
				"lac,cellid");
	}


	/**
	 * check number of rows from the site table
	 * @return
	 */
	public int count() {
		final String sql = "SELECT count(*) as cnt FROM " + DATABASE_TABLE + " ";
		final Cursor c = this.database.rawQuery(sql, null);

		// count(*) always returns one row, so moveToFirst needs no check.
		c.moveToFirst();
		final int rc = c.getInt( 0 );
		c.close();
		return rc;
	}
}
