/*
 * Keeps a SQLite table of cell sites. Each row is identified by MCC, MNC, LAC and cell ID and
 * holds a latitude and longitude stored as millionths of a degree. The nested helper creates the
 * table on first open and drops and rebuilds it on a version upgrade. Callers construct the
 * adapter and call open() to set db; the insert, import, lookup, update and delete methods then
 * use that field. The export and drop methods fetch their own handle. CSV import recognises three
 * column layouts, decides from the first data row whether coordinates still need scaling, and
 * writes every row in one transaction.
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

public class DBAdapter_sites {
	private static final String TAG = "DBAdapter_sites";
	
    public static final String KEY_ROWID = "_id";
    public static final String MCC = "mcc";
    public static final String MNC = "mnc";
	public static final String LAC = "lac";
	public static final String CELLID = "cellid";
    /**
     * Latitude and longitude hold degrees multiplied by 1,000,000, so 51.5 is stored as 51500000;
     * getRow divides by 1,000,000 to get degrees back.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    private static final String DATABASE_NAME = "gpsTracks_eclair.db";
    private static final String DATABASE_TABLE = "userSites";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every stored site.
     */
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    private final Context context; 

    /**
     * All six data columns are NOT NULL, so insertPoint and importData put every one of them for
     * each row.
     */
    private static final String DATABASE_CREATE =
            "create table "+DATABASE_TABLE+"  (_id INTEGER primary key autoincrement, "
            + "mcc INTEGER not null, "
            + "mnc INTEGER not null, "
            + "lac INTEGER not null, "
            + "cellid INTEGER not null, "
            + "latitude INTEGER not null, "
            + "longitude INTEGER not null); ";   

    /**
     * Only builds the helper and opens nothing; methods that use db need open() or dropAndCreate
     * to have run first.
     */
    public DBAdapter_sites(Context ctx) 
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
                // A failure here is logged and not rethrown, so the open that triggered onCreate
                // still returns normally.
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
            // Existing rows are discarded rather than migrated, and onCreate then builds the empty
            // table again.
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
            onCreate(db);
        }
    }    
    
    //---opens the database---
    public DBAdapter_sites open() throws SQLException 
    {
        // Sets the db field that the other methods use, and returns this so construction and
        // opening can be chained.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Export the sites table to a file.
     * @param type Export type
     * @param filename File name
     * @param showcoverage True if showing coverage
     * @throws Exception
     */
    public void exportDatabase(int type, String filename, boolean showcoverage) throws Exception {
    	// Takes its own writable handle from the helper instead of db, so export works even before
    	// open() has been called.
    	DatabaseAssistant dbAssist = new DatabaseAssistant(context, DBHelper.getWritableDatabase(), type, showcoverage);
    	dbAssist.exportData(type, DATABASE_TABLE, filename, false);
    }
    
    //---closes the database---    
    public void close() 
    {
        // The helper's database is the object db refers to, so open() must be called again before
        // further use.
        DBHelper.close();
    }
    
    //---insert a site into the database---
    public boolean insertPoint(String mcc, String mnc,
    		String lac, String cellid, String lat, String lon) throws SQLException 
    {
    	// Wraps the single insert in its own transaction; endTransaction in finally commits only
    	// if setTransactionSuccessful was reached. The values are put as text, and SQLite's
    	// INTEGER affinity stores numeric text such as "234" as a number.
    	try {
    		db.beginTransaction();
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(MCC, mcc);
	        initialValues.put(MNC, mnc);
	        initialValues.put(LAC, lac);
	        initialValues.put(CELLID, cellid);
	        initialValues.put(LATITUDE, lat);
	        initialValues.put(LONGITUDE, lon);
	        db.insert(DATABASE_TABLE, null, initialValues);
	        db.setTransactionSuccessful();
    	} catch (Exception e) {
    		e.printStackTrace();
    		return true;
    	} finally {
    		db.endTransaction();
    	}
        return true;
    }
    
    /**
     * Import site data from a CSV file.
     * @param csvFile Path of the CSV file
     * @return Number of imported rows, or -1 if the file is not found
     * @throws Exception
     */
	public int importData(String csvFile) throws Exception{
   		// Starts at -1 so a missing file returns -1; it becomes 0 once the file opens and then
   		// counts inserted rows.
   		int RecordCount = -1;
   		Util ut = new Util();
   		String iLine;

   		BufferedReader inFile;
   		try {
   			inFile = new BufferedReader(new FileReader(csvFile));
   		} catch (FileNotFoundException e1) {
   			return RecordCount;
   		}

   		RecordCount = 0;
    	iLine = inFile.readLine();
    	// An empty file imports nothing
    	if (iLine == null) {
    		inFile.close();
    		return -1;
    	}
   		// The field count of this first line picks the layout case below, and that layout is
   		// applied to every later row.
   		String[] elements = iLine.split(",");
		int fieldCount = elements.length;
		
		//Determine if first record is header or data.
		boolean isHeader = true;
		// Coordinates are treated as decimal degrees that need scaling unless index 5 of the first
		// data row exceeds 1,000,000 in magnitude. For example, 51.5 keeps this true and 51500000
		// sets it false. Index 5 is the latitude in the 7- and 9-field layouts but the longitude
		// in the 6-field one.
		boolean oldFormat = true;
		// The line counts as a header only if ut.isNumeric accepts none of its fields; a single
		// numeric field makes it a data row.
		for (int x=0; x<fieldCount; x++) {
			if (ut.isNumeric(elements[x])) isHeader = false;
		}

		// Skipping the header here makes both the index-5 check and the loops start at the first
		// data row.
		if (isHeader==true) {
			iLine = inFile.readLine(); //get first record.
		}
		// One ContentValues is reused for all rows, but each loop puts all six columns on every
		// pass, so no value carries over between rows.
		final ContentValues initialValues = new ContentValues();
        // All rows go into a single transaction and are committed together at the end; a bad
        // row rolls them all back, and the reader is closed either way.
        db.beginTransaction();
        try {
        /**
         * Determine table structure:
         * 6 fields = mcc,mnc,lac,cellid,lat,lon
         * 7 fields = set name, mcc,mnc,lac,cellid,lat,lon
         * 9 fields = mncmcc,cellid,lac,...
		 */
		if (Math.abs(Double.parseDouble(iLine.split(",")[5])) > 1000000) oldFormat = false;
		// A first line with any other field count matches no case, so nothing is inserted, the
		// empty transaction is committed and 0 is returned.
		switch (fieldCount) {
		case 9:
			while (iLine!=null) {
				elements = iLine.split("\\,");
				// Field 0 holds MCC and MNC together: the first three digits are the MCC and the
				// rest the MNC. For example, "23415" gives MCC "234" and MNC "15".
				String txt = elements[0];
				initialValues.put(MCC, ut.Left(txt,3));
				initialValues.put(MNC, ut.Right(txt,txt.length()-3));
				initialValues.put(LAC, elements[2]);
				initialValues.put(CELLID, elements[1]);
				if (oldFormat==true) {
					// Scales by string work rather than multiplication. The fraction is padded
					// with zeros and cut to six digits, so "51.5" becomes "51" + "500000" =
					// "51500000" and "2.1234567" becomes "2123456".
					String[] temp = elements[5].split("\\.");
					elements[5] = temp[0]+ut.Left(temp[1]+"000000",6);
					temp = elements[6].split("\\.");
					elements[6] = temp[0]+ut.Left(temp[1]+"000000",6);
				}
				initialValues.put(LATITUDE, elements[5]);
				initialValues.put(LONGITUDE, elements[6]);
				db.insert(DATABASE_TABLE, null, initialValues);
				RecordCount++;
				iLine = inFile.readLine();
			}
			break;
		case 7:
			while (iLine!=null) {
				elements = iLine.split(",");

				initialValues.put(MCC, elements[1]);
				initialValues.put(MNC, elements[2]);
				initialValues.put(LAC, elements[3]);
				initialValues.put(CELLID, elements[4]);
				if (oldFormat==true) {
					// Multiplies and truncates to int, so "51.5" gives 51500000 and "-0.1234567"
					// gives -123456. In this layout index 0 is not stored.
					elements[5] = new Integer( (int) (Double.parseDouble(elements[5])*1000000)).toString();
					elements[6] = new Integer( (int) (Double.parseDouble(elements[6])*1000000)).toString();
				}
				initialValues.put(LATITUDE, elements[5]);
				initialValues.put(LONGITUDE, elements[6]);
				db.insert(DATABASE_TABLE, null, initialValues);
				RecordCount++;
				iLine = inFile.readLine();
			}
			break;
		case 6:
			while (iLine!=null) {
				elements = iLine.split(",");

	        	initialValues.put(MCC, elements[0]);
		        initialValues.put(MNC, elements[1]);
		        initialValues.put(LAC, elements[2]);
		        initialValues.put(CELLID, elements[3]);
				if (oldFormat==true) {
					// In the six-field layout the coordinates sit at indexes 4 and 5, one place
					// earlier than in the seven-field layout.
					elements[4] = new Integer( (int) ((Double.parseDouble(elements[4])*1000000))).toString();
					elements[5] = new Integer( (int) ((Double.parseDouble(elements[5])*1000000))).toString();
				}
		        initialValues.put(LATITUDE, elements[4]);
		        initialValues.put(LONGITUDE, elements[5]);
				db.insert(DATABASE_TABLE, null, initialValues);
				RecordCount++;
				iLine = inFile.readLine();
			}
			break;
		}
	    db.setTransactionSuccessful();
        } finally {
		db.endTransaction();
		inFile.close();
        }
    	return RecordCount;
    }
   
    //---deletes a cell on ci---
    public boolean deleteCell(int ci) throws SQLException 
    {
        // Removes every row with this cell ID whatever its LAC, MCC or MNC, and returns true if at
        // least one row went.
        return db.delete(DATABASE_TABLE, CELLID + "=" + ci, null) > 0;
    }
   
    //---deletes a cell on lac and ci---
    public boolean deleteCell(String lac, String ci) throws SQLException 
    {
        // Both values are bound as arguments and must match; MCC and MNC are not checked.
        return db.delete(DATABASE_TABLE, LAC + "=? and "+ CELLID + "=?",
                new String[] {String.valueOf(lac), String.valueOf(ci)}) > 0;
    }
   
    //---drops and recreates the table---
    public int dropAndCreate() throws Exception {
    	// Returns 1 once the drop and onCreate have run and 0 if an SQLException is thrown; all
    	// stored sites are lost. It also sets db, so later queries work without open(). An error
    	// inside onCreate is logged there and does not reach this method.
    	int rc = 0;
    	try {
    		db = DBHelper.getWritableDatabase();
    		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE  );
    		DBHelper.onCreate(db); 
    		rc = 1;
    	} catch (SQLException e) {
    	}
    	return rc;
    }
    
    //---retrieves all rows---
    public Cursor getAllRows() throws SQLException 
    {
        // Returns a cursor over every site ordered by row ID; the caller closes it.
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                MCC,
                MNC,
                LAC,
                CELLID,
                LATITUDE,
                LONGITUDE},
                null, 
                null, 
                null, 
                null, 
                KEY_ROWID);
    }

    //---retrieves all rows by cellid---
    public Cursor getByCellID() throws SQLException 
    {
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                MCC,
                MNC,
                LAC,
                CELLID,
                LATITUDE,
                LONGITUDE},
                null, 
                null, 
                null, 
                null, 
                CELLID);
    }
    
    //---retrieves all rows by lac---
    public Cursor getByLac() throws SQLException 
    {
        // Orders by LAC first and then by cell ID within each LAC.
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                MCC,
                MNC,
                LAC,
                CELLID,
                LATITUDE,
                LONGITUDE},
                null, 
                null, 
                null, 
                null, 
                LAC+","+CELLID);
    }
    
    //---retrieves a row by id---
    public Cursor getRowById(int x) throws SQLException 
    {
        // Since _id is the primary key, the cursor holds at most one row; it is not positioned, so
        // call moveToFirst before reading.
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                MCC,
                MNC,
                LAC,
                CELLID,
                LATITUDE,
                LONGITUDE},
                KEY_ROWID + "=" + x, 
                null, 
                null, 
                null, 
                null);
    }

    //---Get row count---
    public int rowCount() throws SQLException {
    	//query db
		Cursor c = db.rawQuery("SELECT count(*) as cnt FROM "+DATABASE_TABLE+" ",null);
		// count(*) always yields exactly one row, so moveToFirst needs no check here.
		c.moveToFirst();
		int count = c.getInt(0);

    	c.close();
		return count;
    }
    
    //---retrieves a particular row---
    public double[] getRow(int s_mcc, int s_mnc, int s_lac, int s_ci) throws SQLException {
    	double[] ll = new double[2];
    	String sql = "select latitude, longitude from "+DATABASE_TABLE+" "
    	+ "where mcc='" + s_mcc + "' and "
    	+ "mnc='" + s_mnc + "' and "
    	+ "lac='" + s_lac + "' and "
    	+ "cellid='" + s_ci + "' "
    	+ "";
    	Cursor c = db.rawQuery(sql, new String[] {});
    	// -999 in both slots is returned when no site matches, a value outside the range of valid
    	// degrees.
    	ll[0] = -999d;
    	ll[1] = -999d;
    	if (c.moveToFirst()) {
    		// Only the first matching row is used, and its millionths are divided back to degrees,
    		// so 51500000 gives 51.5.
    		ll[0] = Double.parseDouble(c.getString(0))/1000000;
    		ll[1] = Double.parseDouble(c.getString(1))/1000000;
    	}
    	c.close();
    	return ll;
    }
    
    //---retrieves all rows by lat/lon---
    public Cursor getCellsAtLatLon(int lat, int lon) throws SQLException 
    {
    	// Matches the stored integers exactly, so lat and lon must be given in millionths of a
    	// degree, for example 51500000 for 51.5.
    	String sql = "select lac, cellid from "+DATABASE_TABLE+" "
        	+ "where latitude=" + lat + " and "
        	+ "longitude=" + lon + " "
        	+ "";
    	return db.rawQuery(sql, new String[] {});
    }
    
    //---checks whether a site exists---
    public boolean siteExist(String s_mcc, String s_mnc, String s_lac, String s_ci) throws SQLException {
    	String sql = "select latitude, longitude from "+DATABASE_TABLE+" "
    	+ "where mcc=? and "
    	+ "mnc=? and "
    	+ "lac=? and "
    	+ "cellid=? "
    	+ "";
    	Cursor c = db.rawQuery(sql, new String[] {String.valueOf(s_mcc), String.valueOf(s_mnc),
    			String.valueOf(s_lac), String.valueOf(s_ci)});
    	// moveToFirst is true when at least one row matched, so a site stored twice still reports
    	// true.
    	boolean b = c.moveToFirst();
    	c.close();
    	return b;
    }
    
    //---updates a site location---
    public boolean updateRow(String _lac, String _cellid, String  lat, String lon) throws SQLException 
    {
        ContentValues args = new ContentValues();
        args.put(LATITUDE, lat);
        args.put(LONGITUDE, lon);
        // Moves every row sharing this LAC and cell ID, under any MCC and MNC, to the new
        // coordinates, and returns true if any row changed.
        return db.update(DATABASE_TABLE, args, 
                         LAC + "=? and " + CELLID + "=?",
                         new String[] {String.valueOf(_lac), String.valueOf(_cellid)}) > 0;
    }

}
