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

/**
 * Wraps the gpsPoints table in the gpsTracks_eclair.db file. open() must be called before any
 * query or insert, because every method except the constructor, close and exportPoints goes
 * through the database field, which open() sets.
 */
public class GpsPointDatabase {
	
    private final Context context; 
    private GpsOpenHelper helper;
    private SQLiteDatabase database;
	
 	private static class GpsOpenHelper extends SQLiteOpenHelper{
		
	    GpsOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// The helpers of the shared file open it one at a time, so two threads opening it at
		// once do not both create a table.
		@Override
		public SQLiteDatabase getWritableDatabase() {
			synchronized (GpsPointDatabase.class) {
				return super.getWritableDatabase();
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
	        try{
	        	// Errors from create table are only printed. Callers see no failure, and later
	        	// inserts will fail if the table is missing.
	        	db.execSQL(DATABASE_CREATE_TABLE1);        	
	        }
	        catch(SQLiteException e) {
	            e.printStackTrace();
	        }
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DBAdapter", 
            	    "Upgrading database from version " + oldVersion + " to "
            	    + newVersion + ", which will destroy all old data");
            // Every schema version change drops the table and all recorded points before
            // recreating it.
            db.execSQL("DROP TABLE IF EXISTS gpsPoints");
            onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// The file is shared with SiteDbAdapter, and only the first opener's onCreate runs,
			// so a file made by the other helper gets this table here.
			if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?",
					new String[] { DATABASE_TABLE1 }) == 0) {
				onCreate(db);
			}
		}
	}
	 	
    public GpsPointDatabase(Context ctx) 
    {
        context = ctx;
        helper = new GpsOpenHelper(context);
    }
    
    public GpsPointDatabase open() {
        database = helper.getWritableDatabase();
        return this;
    }
     
    /**
     * Closing the helper closes the handle that open() returned, so open() is needed again before
     * further use.
     */
    public void close() {
        helper.close();
    }
    
    //---insert a point into the database---
    public long insertPoint(int inLatitude, int inLongitude, int inRssi, String inLogDate,
    			int inMcc, int inMnc, int inLac, int inCellId,  int inSiteLat, int inSiteLng,
    			String inTech, int inBer, String inCallstate, String inRoaming, 
    			String inDataState, String inDataActivity, String inMake, String inModel,
    			int inMobileRxBytes, int inMobileTxBytes, int inTotalRxBytes, int inTotalTxBytes) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_LATITUDE, inLatitude);
        initialValues.put(KEY_LONGITUDE, inLongitude);
        initialValues.put(KEY_RSSI, inRssi);
        initialValues.put(KEY_LOGDATE, inLogDate);
        initialValues.put(KEY_MCC, inMcc);
        initialValues.put(KEY_MNC, inMnc);
        initialValues.put(KEY_LAC, inLac);
        initialValues.put(KEY_CELLID, inCellId);
        initialValues.put(KEY_SITE_LAT, inSiteLat);
        initialValues.put(KEY_SITE_LNG, inSiteLng);
        initialValues.put(KEY_TECH, inTech);
        initialValues.put(KEY_BER, inBer);
        initialValues.put(KEY_CALLSTATE, inCallstate);
        initialValues.put(KEY_ROAMING, inRoaming);
        initialValues.put(KEY_DATASTATE, inDataState);
        initialValues.put(KEY_DATAACTIVITY, inDataActivity);
        initialValues.put(KEY_MAKE, inMake);
        initialValues.put(KEY_MODEL, inModel);
        initialValues.put(KEY_MOBILERXBYTES, inMobileRxBytes);
        initialValues.put(KEY_MOBILETXBYTES, inMobileTxBytes);
        initialValues.put(KEY_TOTALRXBYTES, inTotalRxBytes);
        initialValues.put(KEY_TOTALTXBYTES, inTotalTxBytes);
        // The empty note keeps new points out of getAnnotatedPoints until updateNotes sets one.
        initialValues.put(KEY_NOTES, "");
        
        // The result is the new row id, or -1 if the insert failed. Every not-null column is
        // filled above, and notes starts as an empty string.
        return database.insert(DATABASE_TABLE1, null, initialValues);
    }
    
    // Most recent points, newest first
    public Cursor getRecentPoints(int rowsToGrab)
    {
            // rowsToGrab goes straight into LIMIT. In SQLite a negative LIMIT returns all rows,
            // and 0 returns none. As with the grouped query, ordering by logdate follows the
            // stored text.
            return database.rawQuery("SELECT * FROM gpsPoints ORDER BY logdate DESC LIMIT "+rowsToGrab+";", null);
    }
    
    // All points that carry a note
    public Cursor getAnnotatedPoints()
    {
    	
        // The first argument true makes this a DISTINCT query. Rows whose notes are NULL never
        // match, because an inequality with NULL is not true in SQL. Each row from insertPoint
        // starts with an empty note and appears here only after updateNotes sets one.
        return database.query(true, DATABASE_TABLE1, new String[] {
                KEY_ROWID, KEY_LATITUDE, KEY_LONGITUDE,
                KEY_RSSI, KEY_LOGDATE, 
                KEY_MCC, KEY_MNC, KEY_LAC, KEY_CELLID,
                KEY_NOTES},
                KEY_NOTES+"<>\"\"", null,
                null, null, null, null);
   
    }
    
    // Strongest and most recent reading per location and cell
    public Cursor getGroupedPoints()
    {
            // Each group keeps every listed column identical, so MAX(RSSI) and MAX(LOGDATE) only
            // merge readings that match on position, cell and all of those fields. LOGDATE is
            // compared as stored text, so its MAX and the DESC order are chronological only if the
            // stored date text sorts that way.
            return database.rawQuery("SELECT "
            		+"LATITUDE,LONGITUDE,"
            		+"MAX(RSSI) AS RSSI,"
            		+"MAX(LOGDATE) AS LOGDATE,"
            		+"MCC,MNC,LAC,CELLID,"
            		+"SITE_LAT,SITE_LNG,"
            		+"TECH,BER,"
            		+"CALLSTATE,"
            		+"DATAACTIVITY,"
            		+"MOBILERXBYTES,"
            		+"MOBILETXBYTES,"
            		+"TOTALRXBYTES,"
            		+"TOTALTXBYTES,"
            		+"NOTES "
            		+"FROM "+DATABASE_TABLE1+" "
            		+"GROUP BY "
            		+"LATITUDE,LONGITUDE,"
            		+"MCC,MNC,LAC,CELLID,"
            		+"SITE_LAT,SITE_LNG,TECH,"
            		+"BER,CALLSTATE,DATAACTIVITY,"
            		+"MOBILERXBYTES,MOBILETXBYTES,"
            		+"TOTALRXBYTES,TOTALTXBYTES,"
            		+"NOTES "
            		+"ORDER BY "
            		+"LOGDATE DESC;",null);
    }
    
    public Cursor getAllPointsOrdered()
    {
        return database.rawQuery("SELECT * FROM gpsPoints ORDER BY _id;",null);
    }
    
    public Cursor getPointById(long code) 
    {
        // This query selects by _id, so at most one row comes back.
        Cursor mCursor = database.query(true, DATABASE_TABLE1, new String[] {
                KEY_ROWID, KEY_LATITUDE, KEY_LONGITUDE,
                KEY_RSSI, KEY_LOGDATE, 
                KEY_MCC, KEY_MNC, KEY_LAC, KEY_CELLID, 
                KEY_SITE_LAT, KEY_SITE_LNG, KEY_BER, 
                KEY_CALLSTATE, KEY_ROAMING, KEY_DATASTATE, KEY_DATAACTIVITY,
                KEY_MAKE, KEY_MODEL, KEY_MOBILERXBYTES, KEY_MOBILETXBYTES,
                KEY_TOTALRXBYTES, KEY_TOTALTXBYTES, KEY_NOTES},
                KEY_ROWID + "=" + code, null,
                null, null, null, null);
        
        // The cursor is moved to its first row so callers can read columns right away. If no row
        // has that id, the cursor is empty, moveToFirst returns false, and reading a column will
        // fail. The tech column is not in this projection.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getAllPointsFull() 
    {
        return database.query(DATABASE_TABLE1, new String[] {
                KEY_ROWID, KEY_LATITUDE, KEY_LONGITUDE,
                KEY_RSSI, KEY_LOGDATE, 
                KEY_MCC, KEY_MNC, KEY_LAC, KEY_CELLID, 
                KEY_SITE_LAT, KEY_SITE_LNG, KEY_BER, 
                KEY_CALLSTATE, KEY_ROAMING, KEY_DATASTATE, KEY_DATAACTIVITY,
                KEY_MAKE, KEY_MODEL, KEY_MOBILERXBYTES, KEY_MOBILETXBYTES,
                KEY_TOTALRXBYTES, KEY_TOTALTXBYTES, KEY_NOTES},
                null, null, null, null, null);
    }
	
    public int getPointCount() 
    {
        // count(*) always yields one row, so the moveToFirst check only guards against an
        // unexpected empty cursor. The cursor is closed here because it never leaves the method.
        Cursor mCursor = database.rawQuery("SELECT count(*) as cnt FROM "+DATABASE_TABLE1+";", null);
        int cnt = 0;
        if( mCursor.moveToFirst() )
        {
        	cnt = mCursor.getInt(0);
        }
        mCursor.close();
        return cnt;
    }
    
    public Cursor rawQuery(String inSql) 
    {
        return database.rawQuery(inSql,null);
    }
    
    public boolean updateNotes(long rowId, String notes) {
    	
        ContentValues args = new ContentValues();
        args.put(KEY_NOTES, notes);
        // This returns true only when at least one row with that _id was changed. An unknown id
        // gives false.
        return database.update(DATABASE_TABLE1, args, KEY_ROWID + "=" + rowId, null) > 0;
    }	
    
 	public int resetDatabase() 
	{
	    	try {
	        	// The database is reopened here, so this works even if open() was never called.
	        	database = helper.getWritableDatabase();
	        	// Dropping the table and calling onCreate discards all points and restarts _id
	        	// numbering.
	        	database.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE1);
	        	// onCreate catches its own SQLiteException, so a failed create still returns 1.
	        	// Only a failure in getWritableDatabase or the DROP returns 0.
	        	helper.onCreate(database);
	    	} catch (SQLException e) {
	        		return 0;
	    	}
	    	
	    	return 1;
	}
	
	public void exportPoints(int mapCodeIn, String whereClause, boolean emailIn)
	{
		// The exporter gets its own handle from the helper rather than the database field, so
		// export does not depend on open() having been called.
		TableImporter dumpCaller = new TableImporter(context,helper.getWritableDatabase(),mapCodeIn,emailIn);
		dumpCaller.export(mapCodeIn,DATABASE_TABLE1,whereClause,false);
	}
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LOGDATE = "logdate";
	public static final String KEY_RSSI = "rssi";
	public static final String KEY_MCC = "mcc";
	public static final String KEY_MNC = "mnc";
	public static final String KEY_LAC = "lac";
	public static final String KEY_CELLID = "cellid";
	public static final String KEY_SITE_LAT = "site_lat";
	public static final String KEY_SITE_LNG = "site_lng";
	public static final String KEY_TECH = "tech";
	public static final String KEY_BER = "ber";
	public static final String KEY_CALLSTATE = "callstate";
	public static final String KEY_ROAMING = "roaming";
	public static final String KEY_DATASTATE = "datastate";
	public static final String KEY_DATAACTIVITY = "dataactivity";
	public static final String KEY_MAKE = "make";
	public static final String KEY_MODEL = "model";
	public static final String KEY_MOBILERXBYTES = "mobilerxbytes";
	public static final String KEY_MOBILETXBYTES = "mobiletxbytes";
	public static final String KEY_TOTALRXBYTES = "totalrxbytes";
	public static final String KEY_TOTALTXBYTES = "totaltxbytes";
	public static final String KEY_NOTES = "notes";

	/**
	 * Changing DATABASE_VERSION triggers onUpgrade, which erases all stored points.
	 */
	private static final String DATABASE_NAME = "gpsTracks_eclair.db";
	private static final String DATABASE_TABLE1 = "gpsPoints";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The not-null columns must be supplied on every insert. Both insertPoint and the CSV import
	 * fill all of them.
	 */
	private static final String   DATABASE_CREATE_TABLE1 =
					"create table gpsPoints (_id INTEGER primary key autoincrement, "
					+ KEY_LATITUDE + " INTEGER not null, "
					+ KEY_LONGITUDE + " INTEGER not null, "
					+ KEY_RSSI + " INTEGER not null, "
					+ KEY_LOGDATE + " BLOB not null, "
					+ KEY_MCC + " INTEGER not null, "
					+ KEY_MNC + " INTEGER not null, "
					+ KEY_LAC + " INTEGER not null, "
					+ KEY_CELLID + " INTEGER not null, "
					+ KEY_SITE_LAT + " INTEGER not null, "
					+ KEY_SITE_LNG + " INTEGER not null, "
					+ KEY_TECH + " TEXT null, "
					+ KEY_BER + " INTEGER null, "
					+ KEY_CALLSTATE + " INTEGER null, "
					+ KEY_ROAMING + " TEXT null, "
					+ KEY_DATASTATE + " TEXT null, "
					+ KEY_DATAACTIVITY + " TEXT null, "
					+ KEY_MAKE + " TEXT null, "
					+ KEY_MODEL + " TEXT null, "
					+ KEY_MOBILERXBYTES + " INTEGER not null, "
					+ KEY_MOBILETXBYTES + " INTEGER not null, "
					+ KEY_TOTALRXBYTES + " INTEGER not null, "
					+ KEY_TOTALTXBYTES + " INTEGER not null, "
					+ KEY_NOTES + " BLOB null);";
	
	// Imports points from a CSV file; the header's column count selects the layout
    public int importCsvFile(String inFilename, boolean insertAnnotations)
    {
    	// The -1 start means a missing file returns -1 before anything is read. Once the file
    	// opens, the count is reset to 0 below.
    	int totalLines = -1;
    	BufferedReader fleRd;
    	
    	try {
    		fleRd = new BufferedReader(new FileReader(inFilename));
    		
    	}catch (FileNotFoundException e) {
    		return totalLines;
    	}
    	try {
    		
    		ContentValues initialCells = new ContentValues();
    		String strLine;
    		totalLines=0;
    		strLine=fleRd.readLine();	// Get the header
    		
    		// An empty file returns -1, the same value as a missing file, and no transaction is
    		// started.
    		if (strLine==null) { return -1; }	// No header or blank file
    		
    		// The header's field count picks the import layout. Supported counts are 12, 13, 14,
    		// 15, 17, 19, 20 and 24. Any other count matches no case, so nothing is inserted, the
    		// empty transaction still commits, and the method returns 0.
    		int headerCol = strLine.split(",").length;	// determine number of columns
    		
    		// All rows go into one transaction. If any row throws, for example a short line
    		// causing ArrayIndexOutOfBounds, setTransactionSuccessful is never reached and
    		// endTransaction rolls back every row of the file, and -1 is returned.
    		database.beginTransaction();
    		strLine=fleRd.readLine();	// Get the first data point
    		
    		switch (headerCol) {
    		case 12:
    			while( strLine != null ) 
    			{
    				// Field 0 of each line is never read, so stored rows get fresh _id values.
    				// initialCells is reused across lines, but every column is put again on each
    				// pass, so no value carries over from the previous line.
    				String [] stringElements=strLine.split(",");
    				// Values are stored as the text read from the file. The INTEGER affinity of
    				// the table columns turns numeric text into integers.
    				initialCells.put(KEY_LATITUDE, stringElements[1]);
    				initialCells.put(KEY_LONGITUDE, stringElements[2]);
    				initialCells.put(KEY_RSSI, stringElements[3]);
    				initialCells.put(KEY_LOGDATE, stringElements[4]);
    				initialCells.put(KEY_MCC, stringElements[5]);
    				initialCells.put(KEY_MNC, stringElements[6]);
    				initialCells.put(KEY_LAC, stringElements[7]);
    				initialCells.put(KEY_CELLID, stringElements[8]);
    				initialCells.put(KEY_SITE_LAT, stringElements[9]);
    				initialCells.put(KEY_SITE_LNG, stringElements[10]);
    				initialCells.put(KEY_TECH, stringElements[11]);
    				// Columns the older, shorter layouts lack get filler values. -1 or "0" fill
    				// the numeric columns and "--" fills the text columns. Without them the
    				// not-null byte columns would reject the insert.
    				initialCells.put(KEY_BER, -1);	// Not available from other device type
    				initialCells.put(KEY_CALLSTATE, "--");	// Not available from other device type
    				initialCells.put(KEY_ROAMING, "--");	// Not available from other device type
    				initialCells.put(KEY_DATASTATE, "--");	// Not available from other device type
    				initialCells.put(KEY_DATAACTIVITY, "--");	// Not available from other device type
    				initialCells.put(KEY_MAKE, "--");	// Not available from other device type
    				initialCells.put(KEY_MODEL, "--");	// Not available from other device type
    				initialCells.put(KEY_MOBILERXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_MOBILETXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALRXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALTXBYTES, "0");	// Not available from other device type
    				// An empty note keeps imported rows out of getAnnotatedPoints.
    				initialCells.put(KEY_NOTES, "");	// Not available from other device type
    				
    				database.insert(DATABASE_TABLE1, null, initialCells);
    				totalLines++;
    				strLine=fleRd.readLine();
    			}
    			break;
    		case 13:
    			while( strLine != null ) 
    			{
    				String [] stringElements=strLine.split(",");
    				initialCells.put(KEY_LATITUDE, stringElements[1]);
    				initialCells.put(KEY_LONGITUDE, stringElements[2]);
    				initialCells.put(KEY_RSSI, stringElements[3]);
    				initialCells.put(KEY_LOGDATE, stringElements[4]);
    				initialCells.put(KEY_MCC, stringElements[5]);
    				initialCells.put(KEY_MNC, stringElements[6]);
    				initialCells.put(KEY_LAC, stringElements[7]);
    				initialCells.put(KEY_CELLID, stringElements[8]);
    				initialCells.put(KEY_SITE_LAT, stringElements[9]);
    				initialCells.put(KEY_SITE_LNG, stringElements[10]);
    				initialCells.put(KEY_TECH, stringElements[11]);
    				initialCells.put(KEY_BER, stringElements[12]);
    				initialCells.put(KEY_CALLSTATE, "--");	// Not available from other device type
    				initialCells.put(KEY_ROAMING, "--");	// Not available from other device type
    				initialCells.put(KEY_DATASTATE, "--");	// Not available from other device type
    				initialCells.put(KEY_DATAACTIVITY, "--");	// Not available from other device type
    				initialCells.put(KEY_MAKE, "--");	// Not available from other device type
    				initialCells.put(KEY_MODEL, "--");	// Not available from other device type
    				initialCells.put(KEY_MOBILERXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_MOBILETXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALRXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALTXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_NOTES, "");	// Not available from other device type
    				
    				database.insert(DATABASE_TABLE1, null, initialCells);
    				totalLines++;
    				strLine=fleRd.readLine();
    			}
    			break;
    		case 14:
    			while( strLine != null ) 
    			{
    				String [] stringElements=strLine.split(",");
    				initialCells.put(KEY_LATITUDE, stringElements[1]);
    				initialCells.put(KEY_LONGITUDE, stringElements[2]);
    				initialCells.put(KEY_RSSI, stringElements[3]);
    				initialCells.put(KEY_LOGDATE, stringElements[4]);
    				initialCells.put(KEY_MCC, stringElements[5]);
    				initialCells.put(KEY_MNC, stringElements[6]);
    				initialCells.put(KEY_LAC, stringElements[7]);
    				initialCells.put(KEY_CELLID, stringElements[8]);
    				initialCells.put(KEY_SITE_LAT, stringElements[9]);
    				initialCells.put(KEY_SITE_LNG, stringElements[10]);
    				initialCells.put(KEY_TECH, stringElements[11]);
    				initialCells.put(KEY_BER, stringElements[12]);
    				initialCells.put(KEY_CALLSTATE, stringElements[13]);
 
    				initialCells.put(KEY_ROAMING, "--");	// Not available from other device type
    				initialCells.put(KEY_DATASTATE, "--");	// Not available from other device type
    				initialCells.put(KEY_DATAACTIVITY, "--");	// Not available from other device type
    				initialCells.put(KEY_MAKE, "--");	// Not available from other device type
    				initialCells.put(KEY_MODEL, "--");	// Not available from other device type
    				initialCells.put(KEY_MOBILERXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_MOBILETXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALRXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALTXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_NOTES, "");	// Not available from other device type
    				
    				database.insert(DATABASE_TABLE1, null, initialCells);
    				totalLines++;
    				strLine=fleRd.readLine();
    			}
    			break;
    		case 15:
    			while( strLine != null ) 
    			{
    				String [] stringElements=strLine.split(",");
    				initialCells.put(KEY_LATITUDE, stringElements[1]);
    				initialCells.put(KEY_LONGITUDE, stringElements[2]);
    				initialCells.put(KEY_RSSI, stringElements[3]);
    				initialCells.put(KEY_LOGDATE, stringElements[4]);
    				initialCells.put(KEY_MCC, stringElements[5]);
    				initialCells.put(KEY_MNC, stringElements[6]);
    				initialCells.put(KEY_LAC, stringElements[7]);
    				initialCells.put(KEY_CELLID, stringElements[8]);
    				initialCells.put(KEY_SITE_LAT, stringElements[9]);
    				initialCells.put(KEY_SITE_LNG, stringElements[10]);
    				initialCells.put(KEY_TECH, stringElements[11]);
    				initialCells.put(KEY_BER, stringElements[12]);
    				initialCells.put(KEY_CALLSTATE, stringElements[13]);

    				initialCells.put(KEY_ROAMING, stringElements[14]);
 
    				initialCells.put(KEY_DATASTATE, "--");	// Not available from other device type
    				initialCells.put(KEY_DATAACTIVITY, "--");	// Not available from other device type
    				initialCells.put(KEY_MAKE, "--");	// Not available from other device type
    				initialCells.put(KEY_MODEL, "--");	// Not available from other device type
    				initialCells.put(KEY_MOBILERXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_MOBILETXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALRXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALTXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_NOTES, "");	// Not available from other device type
    				
    				database.insert(DATABASE_TABLE1, null, initialCells);
    				totalLines++;
    				strLine=fleRd.readLine();
    			}
    			break;
    		case 17:
    			while( strLine != null ) 
    			{
    				String [] stringElements=strLine.split(",");
    				initialCells.put(KEY_LATITUDE, stringElements[1]);
    				initialCells.put(KEY_LONGITUDE, stringElements[2]);
    				initialCells.put(KEY_RSSI, stringElements[3]);
    				initialCells.put(KEY_LOGDATE, stringElements[4]);
    				initialCells.put(KEY_MCC, stringElements[5]);
    				initialCells.put(KEY_MNC, stringElements[6]);
    				initialCells.put(KEY_LAC, stringElements[7]);
    				initialCells.put(KEY_CELLID, stringElements[8]);
    				initialCells.put(KEY_SITE_LAT, stringElements[9]);
    				initialCells.put(KEY_SITE_LNG, stringElements[10]);
    				initialCells.put(KEY_TECH, stringElements[11]);
    				initialCells.put(KEY_BER, stringElements[12]);
    				initialCells.put(KEY_CALLSTATE, stringElements[13]);

    				initialCells.put(KEY_ROAMING, stringElements[14]);
 
    				initialCells.put(KEY_DATASTATE, stringElements[15]);
    				initialCells.put(KEY_DATAACTIVITY, stringElements[16]);

    				initialCells.put(KEY_MAKE, "--");	// Not available from other device type
    				initialCells.put(KEY_MODEL, "--");	// Not available from other device type
    				initialCells.put(KEY_MOBILERXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_MOBILETXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALRXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALTXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_NOTES, "");	// Not available from other device type
    				
    				database.insert(DATABASE_TABLE1, null, initialCells);
    				totalLines++;
    				strLine=fleRd.readLine();
    			}
    			break;
    		case 19:
    			while( strLine != null ) 
    			{
    				String [] stringElements=strLine.split(",");
    				initialCells.put(KEY_LATITUDE, stringElements[1]);
    				initialCells.put(KEY_LONGITUDE, stringElements[2]);
    				initialCells.put(KEY_RSSI, stringElements[3]);
    				initialCells.put(KEY_LOGDATE, stringElements[4]);
    				initialCells.put(KEY_MCC, stringElements[5]);
    				initialCells.put(KEY_MNC, stringElements[6]);
    				initialCells.put(KEY_LAC, stringElements[7]);
    				initialCells.put(KEY_CELLID, stringElements[8]);
    				initialCells.put(KEY_SITE_LAT, stringElements[9]);
    				initialCells.put(KEY_SITE_LNG, stringElements[10]);
    				initialCells.put(KEY_TECH, stringElements[11]);
    				initialCells.put(KEY_BER, stringElements[12]);
    				initialCells.put(KEY_CALLSTATE, stringElements[13]);

    				initialCells.put(KEY_ROAMING, stringElements[14]);
 
    				initialCells.put(KEY_DATASTATE, stringElements[15]);
    				initialCells.put(KEY_DATAACTIVITY, stringElements[16]);

    				initialCells.put(KEY_MAKE, stringElements[17]);
    				initialCells.put(KEY_MODEL, stringElements[18]);
    				initialCells.put(KEY_MOBILERXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_MOBILETXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALRXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALTXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_NOTES, "");	// Not available from other device type
    				
    				database.insert(DATABASE_TABLE1, null, initialCells);
    				totalLines++;
    				strLine=fleRd.readLine();
    			}
    			break;
    		case 20:
    			while( strLine != null ) 
    			{
    				String [] stringElements=strLine.split(",");
    				int startIndex;
    				String notes;
    				
    				// The note is everything from the first quote to the end of the line
    				if ( (startIndex=strLine.indexOf("\""))>0 ) {
    					// The note fields were still split by commas above, so the indexes up to
    					// 18 assume no comma appears before the quoted note.
    					notes=strLine.substring(startIndex, strLine.length());
    				} else { notes=""; }
    				initialCells.put(KEY_LATITUDE, stringElements[1]);
    				initialCells.put(KEY_LONGITUDE, stringElements[2]);
    				initialCells.put(KEY_RSSI, stringElements[3]);
    				initialCells.put(KEY_LOGDATE, stringElements[4]);
    				initialCells.put(KEY_MCC, stringElements[5]);
    				initialCells.put(KEY_MNC, stringElements[6]);
    				initialCells.put(KEY_LAC, stringElements[7]);
    				initialCells.put(KEY_CELLID, stringElements[8]);
    				initialCells.put(KEY_SITE_LAT, stringElements[9]);
    				initialCells.put(KEY_SITE_LNG, stringElements[10]);
    				initialCells.put(KEY_TECH, stringElements[11]);
    				initialCells.put(KEY_BER, stringElements[12]);
    				initialCells.put(KEY_CALLSTATE, stringElements[13]);

    				initialCells.put(KEY_ROAMING, stringElements[14]);
 
    				initialCells.put(KEY_DATASTATE, stringElements[15]);
    				initialCells.put(KEY_DATAACTIVITY, stringElements[16]);

    				initialCells.put(KEY_MAKE, stringElements[17]);
    				initialCells.put(KEY_MODEL, stringElements[18]);
    				initialCells.put(KEY_MOBILERXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_MOBILETXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALRXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_TOTALTXBYTES, "0");	// Not available from other device type
    				initialCells.put(KEY_NOTES, notes);
    				
    				database.insert(DATABASE_TABLE1, null, initialCells);
    				totalLines++;
    				strLine=fleRd.readLine();
    			}
    			break;
    		case 24:
    			while( strLine != null ) 
    			{
    				String [] stringElements=strLine.split(",");
    				int startIndex;
    				String notes;
    				
    				// The note is everything from the first quote to the end of the line
    				if ( (startIndex=strLine.indexOf("\""))>0 ) {
    					notes=strLine.substring(startIndex, strLine.length());
    				} else { notes=""; }
    				initialCells.put(KEY_LATITUDE, stringElements[1]);
    				initialCells.put(KEY_LONGITUDE, stringElements[2]);
    				initialCells.put(KEY_RSSI, stringElements[3]);
    				initialCells.put(KEY_LOGDATE, stringElements[4]);
    				initialCells.put(KEY_MCC, stringElements[5]);
    				initialCells.put(KEY_MNC, stringElements[6]);
    				initialCells.put(KEY_LAC, stringElements[7]);
    				initialCells.put(KEY_CELLID, stringElements[8]);
    				initialCells.put(KEY_SITE_LAT, stringElements[9]);
    				initialCells.put(KEY_SITE_LNG, stringElements[10]);
    				initialCells.put(KEY_TECH, stringElements[11]);
    				initialCells.put(KEY_BER, stringElements[12]);
    				initialCells.put(KEY_CALLSTATE, stringElements[13]);

    				initialCells.put(KEY_ROAMING, stringElements[14]);
 
    				initialCells.put(KEY_DATASTATE, stringElements[15]);
    				initialCells.put(KEY_DATAACTIVITY, stringElements[16]);

    				initialCells.put(KEY_MAKE, stringElements[17]);
    				initialCells.put(KEY_MODEL, stringElements[18]);
    				// Only the 24-field layout carries the four byte counters. Index 23 is left
    				// for the note, which is taken from the first quote rather than by index.
    				initialCells.put(KEY_MOBILERXBYTES, stringElements[19]);
    				initialCells.put(KEY_MOBILETXBYTES, stringElements[20]);
    				initialCells.put(KEY_TOTALRXBYTES, stringElements[21]);
    				initialCells.put(KEY_TOTALTXBYTES, stringElements[22]);
    				initialCells.put(KEY_NOTES, notes);
    				
    				database.insert(DATABASE_TABLE1, null, initialCells);
    				totalLines++;
    				strLine=fleRd.readLine();
    			}
    			break;
    		}	// end Switch

    		// This marks success only when the reader reached end of file without an exception. It
    		// must come before endTransaction in the finally block, or the inserts are discarded.
    		database.setTransactionSuccessful();
    	} catch(Exception e) {
    		e.printStackTrace();
    		totalLines = -1;
    	} finally {
    		// The check lets the finally block run safely even if the exception came before
    		// beginTransaction.
    		if (database.inTransaction()) {
    			database.endTransaction();
    		}
    		try {
    			fleRd.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}	// finish parsing file

    	return totalLines;
    }
    
}
