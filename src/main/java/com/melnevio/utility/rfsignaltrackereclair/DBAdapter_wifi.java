/*
 * Stores Wi-Fi readings in a SQLite table, one row per sighting of an access point. Each row holds
 * a position in millionths of a degree, signal strength, log date, SSID, frequency, BSSID and
 * capabilities string. The nested helper creates the table on first open and drops and rebuilds it
 * on a version upgrade. Once open() sets db, callers insert readings one at a time, optionally
 * grouped with the three underscore-prefixed transaction methods, or import a CSV file in one
 * transaction. Several queries reduce the readings to the strongest per access point and join back
 * to find where and when that reading was logged.
 */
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
import java.io.IOException;

public class DBAdapter_wifi {
	private static final String TAG = "DBAdapter_wifi";
	
    public static final String KEY_ROWID = "_id";
    /**
     * Held in millionths of a degree; getRowLL divides by 1,000,000, so 51500000 reads back as
     * 51.5.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
	public static final String RSSI = "rssi";
    /**
     * Declared BLOB but filled from a string; getTopN and getByInsertOrder sort on it.
     */
    public static final String LOGDATE = "logdate";
    public static final String SSID = "ssid";
    public static final String FREQ = "freq";
    public static final String BSSID = "bssid";
    public static final String CAP = "capabilities";
    
    private static final String DATABASE_NAME = "gpsTracks_wifi.db";
    private static final String DATABASE_TABLE = "gpsPoints";
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    private final Context context; 

    /**
     * Every column is NOT NULL, so insertPoint and importData supply all eight data values for
     * each row.
     */
    private static final String DATABASE_CREATE =
            "create table "+DATABASE_TABLE+" (_id INTEGER primary key autoincrement, "
            + "latitude INTEGER not null, "
            + "longitude INTEGER not null, "
            + "rssi INTEGER not null, "
            + "logdate BLOB not null, "
            + "ssid TEXT not null, "
            + "freq INTEGER not null, "
            + "bssid TEXT not null, "
            + "capabilities TEXT not null);";   

    /**
     * Nothing is opened here; call open() before any method that uses db.
     */
    public DBAdapter_wifi(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
            
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            try 
            {
                db.execSQL(DATABASE_CREATE);
            } 
            catch (SQLiteException ex)
            {
                ex.printStackTrace();
                Log.v("Create "+DATABASE_TABLE+" table exception.", ex.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // An upgrade discards every reading instead of migrating it.
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
            onCreate(db);
        }
    }    
    
    /**
     * Export the Wi-Fi table to a file.
     * @param type Export type
     * @param filename File name
     * @param showcoverage True if showing coverage
     * @throws Exception
     */
    public void exportDatabase(int type, String filename, boolean showcoverage) throws Exception {
    	// Uses its own writable handle from the helper, so export does not depend on open() having
    	// been called.
    	DatabaseAssistant dbAssist = new DatabaseAssistant(context, DBHelper.getWritableDatabase(), type, showcoverage);
    	dbAssist.exportData(type, DATABASE_TABLE, filename, true);
    }    
    
    //---opens the database---
    public DBAdapter_wifi open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        DBHelper.close();
    }
    
    /**
     * These three let a caller batch many insertPoint calls into one transaction: call
     * _beginTransaction, then the inserts, then _setTransactionSuccessful and finally
     * _endTransaction. Ending without the success mark rolls back every insert made since the
     * begin.
     */
    public void _beginTransaction() {
    	db.beginTransaction();
    }
   
    public void _setTransactionSuccessful() {
	    db.setTransactionSuccessful();
    }
   
    public void _endTransaction() {
		db.endTransaction();
    }
   
    //---insert a point into the database---
    public long insertPoint(int lat, int lon,
    		int rssi, String logdate, String ssid, int freq, String bssid, String cap) throws Exception 
    {
        // Writes a single row, inside a transaction only if the caller began one. Returns the new
        // row ID, or -1 if SQLiteDatabase.insert fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put(LATITUDE, lat);
        initialValues.put(LONGITUDE, lon);
        initialValues.put(RSSI, rssi);
        initialValues.put(LOGDATE, logdate);
        initialValues.put(SSID, ssid);
        initialValues.put(FREQ, freq);
        initialValues.put(BSSID, bssid);
        initialValues.put(CAP, cap);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /**
     * Import Wi-Fi data from a CSV file with a header line and 9 columns.
     * @param csvFile Path of the CSV file
     * @return Number of imported rows, or -1 if the file is missing or empty
     */
	public int importData(String csvFile){
   		// Returns -1 when the file is missing or empty or a row fails; otherwise it returns the
   		// number of inserted rows.
   		int RecordCount = -1;
   		String iLine;

   		BufferedReader inFile;
   		try {
   			inFile = new BufferedReader(new FileReader(csvFile));
   		} catch (FileNotFoundException e1) {
   			return RecordCount;
   		}

   		try {
   			final ContentValues initialValues = new ContentValues();
   			RecordCount = 0;
   			iLine = inFile.readLine();
   			if (iLine == null) return -1;
   			String[] temp = iLine.split(",");
   			// Only the header's column count is used; its names are not checked against the table.
   			int columnCount = temp.length;
   			// Reading the next line here skips the header, so the loop starts at the first data
   			// row.
   			iLine = inFile.readLine();

   			db.beginTransaction();
   			// Only a nine-column header has a case. Any other count inserts nothing, commits the
   			// empty transaction and returns 0.
   			switch (columnCount) {
   			case 9:
			    	while (iLine!=null) {
			    		// Column 0 is not imported, so the table assigns a fresh _id. A row with
			    		// fewer than nine fields throws, which rolls back the whole import. All
			    		// eight columns are put on every pass, so nothing carries over in the
			    		// reused ContentValues.
			    		String[] elements = iLine.split(",");
			            initialValues.put(LATITUDE, elements[1]);
			            initialValues.put(LONGITUDE, elements[2]);
			            initialValues.put(RSSI, elements[3]);
			            initialValues.put(LOGDATE, elements[4]);
			            initialValues.put(SSID, elements[5]);
			            initialValues.put(FREQ, elements[6]);
			            initialValues.put(BSSID, elements[7]);
			            initialValues.put(CAP, elements[8]);
			            db.insert(DATABASE_TABLE, null, initialValues);
			            RecordCount++;
			            iLine = inFile.readLine();
			    	}				
			    	break;
   			}

   			// This is reached only if every row was read without an exception. Otherwise
   			// endTransaction in the finally block rolls back all inserted rows, and -1 is
   			// returned.
   			db.setTransactionSuccessful();
   		} catch (Exception e) {
   			e.printStackTrace();
   			RecordCount = -1;
   		} finally {
   			// the transaction may not have been started yet
   			if (db.inTransaction()) db.endTransaction();
   			try {
   				inFile.close();
   			} catch (IOException e) {
   				e.printStackTrace();
   			}
   		}
   		return RecordCount;
    }
   
    //---deletes all points of a BSSID---
    public int deleteSsid(String _ssid, String _bssid) throws SQLException 
    {
        // Removes every reading with this BSSID and returns how many rows were deleted.
        return db.delete(DATABASE_TABLE, BSSID + "=?", new String[] {String.valueOf(_bssid)});
    }
       
    //---add a column---
    public void addColumn(String sql) {
    	// Runs the given statement unchanged against the open database.
    	db.execSQL(sql);
    }
    
    //---drops and recreates the table---
    public int dropAndCreate() throws Exception {
    	int rc = 0;
    	try {
    		// Also sets db, so queries work afterwards without open(). Returns 1 after the drop
    		// and recreate and 0 if an SQLException is thrown; every reading is lost either way
    		// the drop succeeds.
    		db = DBHelper.getWritableDatabase();
    		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE  );
    		DBHelper.onCreate(db); 
    		rc = 1;
    	} catch (SQLException e) {
    	}
    	return rc;
    }
    
    //---get top n rows---
    public Cursor getTopN(int n) throws SQLException {
    	// Returns the newest n readings by log date, with n concatenated into LIMIT; in SQLite a
    	// negative LIMIT means no upper bound.
    	return db.rawQuery("SELECT * FROM "+DATABASE_TABLE+" "
    			+ "ORDER BY "+ LOGDATE + " DESC "
    			+ "LIMIT " + n + ";", null);
    }
    
    //---retrieves all rows ordered by log date---
    public Cursor getByInsertOrder() throws SQLException 
    {
    	// Returns every reading, oldest log date first; because * includes the unique _id,
    	// DISTINCT removes no rows.
    	final String query = "SELECT DISTINCT * FROM "+DATABASE_TABLE+" "
    			+"ORDER BY "+ LOGDATE + ";";
        return db.rawQuery(query, null);
    }
    
    //---retrieves each SSID with strongest signal---
    public Cursor getStrongestWiFi(String sort) throws SQLException {
        // Gives one row per distinct SSID, frequency, BSSID and capabilities, with the highest
        // RSSI seen for that group. The sort text goes straight into ORDER BY, so it must be a
        // valid clause over these columns, such as "rssi DESC".
        final String query = "SELECT MAX("+RSSI+") as "+RSSI+","+SSID+","+FREQ+","+BSSID+","+CAP+" "
    			+"FROM "+DATABASE_TABLE+" "
    			+"GROUP BY "+SSID+","+FREQ+","+BSSID+","+CAP+" "
    			+"ORDER BY "+sort+";";
        return db.rawQuery(query, null);
    }
    
    //---retrieves each SSID, BSSID, Freq with strongest signal including latitude and longitude
    public Cursor getNewStrongestWiFi(String sort) throws SQLException {
        // The subquery finds each group's highest RSSI, and joining back on BSSID and RSSI
        // recovers where and when that reading was logged. For example, if one BSSID was seen at
        // -70, -60 and again at -60, both -60 readings come back, each with its own position and
        // date.
        final String query = "SELECT a."+RSSI+",a."+SSID+",a."+FREQ+",a."+BSSID+",a."+CAP+","
        	+"a."+LATITUDE+",a."+LONGITUDE+",a."+LOGDATE+" "
    		+"FROM "+DATABASE_TABLE+" as a "
    		+"JOIN (SELECT MAX("+RSSI+") as "+RSSI+","+SSID+","+FREQ+","+BSSID+","+CAP+" "
    			+"FROM "+DATABASE_TABLE+" "
    			+"GROUP BY "+SSID+","+FREQ+","+BSSID+","+CAP+") as b "
    			+"ON a."+BSSID+" = b."+BSSID+" AND a."+RSSI+" = b."+RSSI+" "
    		+"ORDER BY "+sort+"";
        return db.rawQuery(query, null);
    }    
    
    //---retrieves matching SSIDs with strongest signal---
    public Cursor getSsid(String ssid) throws SQLException {
        final String query = "SELECT a."+RSSI+",a."+SSID+",a."+FREQ+",a."+BSSID+",a."+CAP+","
        	+"a."+LATITUDE+",a."+LONGITUDE+",a."+LOGDATE+" "
    		+"FROM "+DATABASE_TABLE+" as a "
    		+"JOIN (SELECT MAX("+RSSI+") as "+RSSI+","+SSID+","+FREQ+","+BSSID+","+CAP+" "
    			+"FROM "+DATABASE_TABLE+" "
    			+"WHERE "+SSID+" like ? "
    			+"GROUP BY "+SSID+","+FREQ+","+BSSID+","+CAP+") as b "
    			+"ON a."+BSSID+" = b."+BSSID+" AND a."+RSSI+" = b."+RSSI+" ";
        // The search text is wrapped in % wildcards, so "home" matches any SSID containing it,
        // such as "MyHome" under SQLite's default case-insensitive LIKE for ASCII. No ORDER BY is
        // applied.
        return db.rawQuery(query, new String[] {"%"+ssid+"%"});
    }
    
    //---retrieves strongest signals with given capabilities---
    public Cursor getCap(String cap) throws SQLException {
        final String query = "SELECT a."+RSSI+",a."+SSID+",a."+FREQ+",a."+BSSID+",a."+CAP+","
        	+"a."+LATITUDE+",a."+LONGITUDE+",a."+LOGDATE+" "
    		+"FROM "+DATABASE_TABLE+" as a "
    		+"JOIN (SELECT MAX("+RSSI+") as "+RSSI+","+SSID+","+FREQ+","+BSSID+","+CAP+" "
    			+"FROM "+DATABASE_TABLE+" "
    			+"WHERE "+CAP+" = ? "
    			+"GROUP BY "+SSID+","+FREQ+","+BSSID+","+CAP+") as b "
    			+"ON a."+BSSID+" = b."+BSSID+" AND a."+RSSI+" = b."+RSSI+" ";
        // Unlike getSsid, the capabilities string must match exactly; the same join returns the
        // position and date of each group's strongest reading.
        return db.rawQuery(query, new String[] {String.valueOf(cap)});
    }
    
    //---retrieves distinct capabilities---
    public Cursor getCaps() throws SQLException {
        // Returns each different capabilities string once, giving the exact values that getCap can
        // match.
        final String query = "SELECT DISTINCT "+CAP+" FROM "+DATABASE_TABLE+"";
        return db.rawQuery(query, null);
    }    
       
    //---retrieves all rows---
    public Cursor getAllRows() throws SQLException 
    {
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                LATITUDE,
                LONGITUDE,
                RSSI,
                LOGDATE,
                SSID,
                FREQ,
                BSSID,
                CAP},
                null, 
                null, 
                null, 
                null, 
                null);
    }

    //---Run sql query---
    public Cursor sqlQuery(String sql) throws SQLException {
		// Runs any SQL text as given with no bound arguments; the caller closes the returned
		// cursor.
		return db.rawQuery(sql, null);
    }
    
    //---Get row count---
    public int rowCount() throws SQLException {
    	//query db
		Cursor c = db.rawQuery("SELECT count(*) as cnt FROM " + DATABASE_TABLE + ";",null);
		// Starts at 0 so a missing result row still yields 0.
		int count = 0;
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}

    	c.close();
		return count;
    }
    
    //---retrieves a particular row---
    public Cursor getRow(String _bssid, int _rssi) throws SQLException 
    {
        // A DISTINCT query for readings of one BSSID at exactly this RSSI: the BSSID is bound as
        // an argument, while the int _rssi is concatenated into the clause.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                		LATITUDE, 
                		LONGITUDE, 
                		RSSI, 
                		LOGDATE,
                		SSID,
                		FREQ,
                		BSSID,
                		CAP
                		}, 
                		BSSID + "=? AND "+ RSSI + "=" +_rssi , 
                		new String[] {String.valueOf(_bssid)},
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            // The cursor is returned already on its first row; when nothing matched it is empty,
            // so check its count before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    //---retrieves a particular row location---
    public double[] getRowLL(String _bssid, int _rssi) throws SQLException 
    {
    	double[] ll = new double[2];
    	Cursor c =
                db.query(true, DATABASE_TABLE, new String[] {
                		LATITUDE, 
                		LONGITUDE, 
                		}, 
                		BSSID + "=? AND "+ RSSI + "=" +_rssi , 
                		new String[] {String.valueOf(_bssid)},
                		null, 
                		null, 
                		null, 
                		null);
    	// -999 in both slots is returned when no reading matches; otherwise the first match's
    	// millionths are divided back to degrees.
    	ll[0] = -999d;
    	ll[1] = -999d;
    	if (c.moveToFirst()) {
    		ll[0] = Double.parseDouble(c.getString(0))/1000000;
    		ll[1] = Double.parseDouble(c.getString(1))/1000000;
    	}
    	c.close();
    	return ll;
    }
 
 
    //---updates a row---
    public boolean updateTitle(long rowId, int lat, 
    		int lon, int rssi, String logdate, String ssid, int freq, 
    		String bssid, String cap) throws SQLException 
    {
        ContentValues args = new ContentValues();
        args.put(LATITUDE, lat);
        args.put(LONGITUDE, lon);
        args.put(RSSI, rssi);
        args.put(LOGDATE, logdate);
        args.put(SSID, ssid);
        args.put(FREQ, freq);
        args.put(BSSID, bssid);
        args.put(CAP, cap);
        
        // Overwrites all eight data columns of the row with this _id, and returns false when no
        // such row exists.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    }
