/*
 * Keeps a log of observed cells (mcc, mnc, lac, cellid and a dt string) in table lastCells of its
 * own SQLite file. The constructor only builds the helper, and open() must run before deleteCell
 * or insertCell because both use the database it sets. The helper creates the table on first open
 * and drops and rebuilds it on a version change.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CellDatabase {
	
    private CellOpenHelper helper;
    private final Context context; 
	/**
	 * Stays null until open() is called, so deleteCell or insertCell called earlier throw
	 * NullPointerException.
	 */
	private SQLiteDatabase database;
	
	private static class CellOpenHelper extends SQLiteOpenHelper{
		
	    CellOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
	        try{
	        	// A failure here is only printed, so the file can be left without the table, and
	        	// later inserts then return false.
	        	db.execSQL(DATABASE_CREATE_TABLE);        	
	        }
	        catch(SQLiteException e) {
	            e.printStackTrace();
	        }
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DBAdapter_cells", 
            	    "Upgrading database from version " + oldVersion + " to "
            	    + newVersion + ", which will destroy all old data");
            // Dropping before onCreate discards every stored row, so any version bump empties the
            // log.
            db.execSQL("DROP TABLE IF EXISTS lastCells");
            onCreate(db);
		}	
	}
	 	
    public CellDatabase(Context ctx) 
    {
        context = ctx;
        helper = new CellOpenHelper(context);
    }
    
    public CellDatabase open() 
    {
        database = helper.getWritableDatabase();
        return this;
    }
     
    public void close() {
        helper.close();
    }
    
	// Delete the rows with the given cell id
	public boolean deleteCell(int origCellId)
	{
		
		// The id is concatenated into the clause, for example 42 gives "cellid=42". All duplicate
		// rows are removed, and the result is true when at least one row went.
		return database.delete(DATABASE_TABLE, KEY_CELLID + "=" + origCellId, null) > 0;
	}
		
    //---insert a cell into the database---
    public boolean insertCell(int mcc, int mnc, int lac, int cellid, String dt) 
    {
    	try {
			
    		// Returning false at the insert check skips setTransactionSuccessful, so
    		// endTransaction in finally rolls the row back.
    		database.beginTransaction();
    		
    		ContentValues initialCells = new ContentValues();
        	initialCells.put(KEY_MCC, mcc);
        	initialCells.put(KEY_MNC, mnc);
        	initialCells.put(KEY_LAC, lac);
        	initialCells.put(KEY_CELLID, cellid);
        	initialCells.put(KEY_DT, dt);
    		// SQLiteDatabase.insert returns -1 instead of throwing on most failures
    		if (database.insert(DATABASE_TABLE, null, initialCells) == -1) {
    			return false;
    		}
    		
    		database.setTransactionSuccessful();
    		return true;
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    	finally {
    		// This runs on every path, including both early returns.
    		database.endTransaction();
    	}
    	
    }
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_MCC = "mcc";
	public static final String KEY_MNC = "mnc";
	public static final String KEY_LAC = "lac";
	public static final String KEY_CELLID = "cellid";
	public static final String KEY_DT = "dt";

	private static final String DATABASE_NAME = "gpsCells.db";
	private static final String DATABASE_TABLE = "lastCells";
	private static final int DATABASE_VERSION = 1;

	private static final String   DATABASE_CREATE_TABLE =
					"create table lastCells (_id INTEGER primary key autoincrement, "
					+ KEY_MCC + " INTEGER not null, "
					+ KEY_MNC + " INTEGER not null, "
					+ KEY_LAC + " INTEGER not null, "
					+ KEY_CELLID + " INTEGER not null, "
					+ KEY_DT + " BLOB not null); ";
}
