/*
 * Keeps logged radio-signal points in a single SQLite table, gpsPoints, for an Android app. A
 * nested SQLiteOpenHelper creates that table, and on a version change it drops and recreates it.
 * The adapter's methods insert, import, query, update and delete rows through the shared db field.
 * That field is set only by open() or dropAndCreate(), so one of them must run before the other
 * row methods. importData reads CSV files and picks one of seven column layouts from the header's
 * column count, filling older layouts' missing fields with placeholders. exportDatabase takes its
 * own handle from the helper and passes it to DatabaseAssistant.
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

public class DBAdapter {
	/**
	 * Column name constants; each must match a column name spelled out in DATABASE_CREATE, since
	 * queries and ContentValues use these strings as column keys.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String RSSI = "rssi";
	public static final String LOGDATE = "logdate";
	public static final String NOTES = "notes";
	// cellular data
	public static final String MCC = "mcc";
	public static final String MNC = "mnc";
	public static final String LAC = "lac";
	public static final String CELLID = "cellid";
	public static final String TECHNOLOGY = "tech";
	public static final String SITELAT = "site_lat";
	public static final String SITELNG = "site_lng";
	// extended data
	public static final String BER = "ber";
	public static final String CALLSTATE = "callstate";
	public static final String ROAMING = "roaming";
	public static final String DATASTATE = "datastate";
	public static final String DATAACTIVITY = "dataactivity";
	public static final String MAKE = "make";
	public static final String MODEL = "model";
	
	private static final String TAG = "DBAdapter";

	/**
	 * The file name the helper opens or creates in the app's database storage.
	 */
	private static final String DATABASE_NAME = "gpsTracks_eclair.db";
	private static final String DATABASE_TABLE = "gpsPoints";
	/**
	 * Raising this number makes the helper call onUpgrade on existing installs, which deletes
	 * every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Columns from latitude through site_lng are NOT NULL, so every insert must supply them. The
	 * table name is written out literally here and in both DROP statements rather than taken from
	 * DATABASE_TABLE, so renaming the table needs all three changed.
	 */
	private static final String DATABASE_CREATE = "create table gpsPoints ("
			+ "_id INTEGER primary key autoincrement, "
			+ "latitude INTEGER not null, " + "longitude INTEGER not null, "
			+ "rssi INTEGER not null, " + "logdate BLOB not null, "
			+ "mcc INTEGER not null, " + "mnc INTEGER not null, "
			+ "lac INTEGER not null, " + "cellid INTEGER not null, "
			+ "site_lat INTEGER not null, " + "site_lng INTEGER not null, "
			+ "tech TEXT null, " + "ber INTEGER null, "
			+ "callstate INTEGER null, " + "roaming TEXT null, "
			+ "datastate TEXT null, " + "dataactivity TEXT null, "
			+ "make TEXT null, " + "model TEXT null, " + "notes BLOB null"
			+ ");";

	/**
	 * Kept so both the helper and the exporter can be built from the same Context.
	 */
	private final Context context;

	/**
	 * Created once in the constructor; it owns the underlying connection that db points to.
	 */
	private DatabaseHelper DBHelper;
	/**
	 * Null until open() or dropAndCreate() runs; every row method except exportDatabase
	 * dereferences it.
	 */
	private SQLiteDatabase db;

	/**
	 * Only builds the helper; no database file is opened until open(), dropAndCreate() or
	 * exportDatabase() asks the helper for it.
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	public void exportDatabase(int appVer, String outFile,
			boolean addGoogleMapsData) throws Exception {
		// Gets the writable database straight from the helper, so export works even if open() was
		// never called; SQLiteOpenHelper returns its cached instance when one is already open.
		DatabaseAssistant exportFile = new DatabaseAssistant(context,
				DBHelper.getWritableDatabase(), appVer, addGoogleMapsData);
		exportFile.exportData(appVer, DATABASE_TABLE, outFile, false);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// Runs when the helper first creates the database file, and again when onUpgrade
				// or dropAndCreate calls it directly.
				db.execSQL(DATABASE_CREATE);
			} catch (SQLiteException ex) {
				// A creation error is logged and swallowed, so the caller carries on with no table
				// and later queries fail instead.
				ex.printStackTrace();
				Log.v("Create " + DATABASE_TABLE + " table exception.",
						ex.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Upgrade keeps no data: the table is dropped and rebuilt empty with the current
			// schema.
			db.execSQL("DROP TABLE IF EXISTS gpsPoints");
			onCreate(db);
		}
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		// The first call creates the file and runs onCreate, or runs onUpgrade if the stored
		// version is older. Returning this lets a caller chain new DBAdapter(ctx).open().
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closes the helper's database, which is the same object db refers to; db is not cleared,
		// so open() must be called again before further row operations.
		DBHelper.close();
	}

	// ---insert a point into the database---
	public long insertPoint(int lat, int lng, int rssi, String logdate,
			int mcc, int mnc, int lac, int cellid, int sitelat, int sitelng,
			String technology, int ber, String call_state, String roam,
			String datastate, String dataactivity, String make, String model)
			throws Exception {
		// Notes is set to an empty string so a new point does not appear in getNotes.
		// SQLiteDatabase.insert returns the new _id, or -1 if the insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(LATITUDE, lat);
		initialValues.put(LONGITUDE, lng);
		initialValues.put(RSSI, rssi);
		initialValues.put(LOGDATE, logdate);
		initialValues.put(MCC, mcc);
		initialValues.put(MNC, mnc);
		initialValues.put(LAC, lac);
		initialValues.put(CELLID, cellid);
		initialValues.put(SITELAT, sitelat);
		initialValues.put(SITELNG, sitelng);
		initialValues.put(TECHNOLOGY, technology);
		initialValues.put(BER, ber);
		initialValues.put(CALLSTATE, call_state);
		initialValues.put(ROAMING, roam);
		initialValues.put(DATASTATE, datastate);
		initialValues.put(DATAACTIVITY, dataactivity);
		initialValues.put(MAKE, make);
		initialValues.put(MODEL, model);
		initialValues.put(NOTES, "");
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// import data from a csv file
	public int importData(String csvDataFile, boolean includeHeaders) {
		// -1 is returned for a missing file, an empty file, or any exception while reading or
		// inserting.
		int count = -1;
		BufferedReader inFile = null;
		try {
			inFile = new BufferedReader(new FileReader(csvDataFile));
		} catch (FileNotFoundException e1) {
			return count;
		}
		try {
			// One ContentValues is reused for every row; each layout puts all nineteen columns on
			// every pass, so no value from the previous line carries over.
			ContentValues initialValues = new ContentValues();
			String iLine = null;
			String[] elements;
			String[] temp;
			int app_version = -1;
			count = 0;
			// The first line is read only to count its columns and is never inserted.
			iLine = inFile.readLine();
			if (iLine == null) { // empty file
				return -1;
			}
			// the number of columns in the first line identifies the file layout
			temp = iLine.split(",");
			// Java's split drops trailing empty strings, so "a,b,," counts as 2 columns. A header
			// of 12 names selects the base layout, and 20 selects the layout with notes.
			app_version = temp.length;

			// All data rows go into one transaction, so either the whole file is committed or none
			// of it is.
			db.beginTransaction();
			iLine = inFile.readLine();
			// Any other column count (for example 16 or 18) goes to default: nothing is inserted,
			// the empty transaction commits and 0 is returned.
			switch (app_version) {
			case 12: // first version of file (base data)
				while (iLine != null) {
					// break up the input line into values
					elements = iLine.split(",");
					// Field 0 of each line is never read; _id comes from AUTOINCREMENT instead. A
					// row with fewer fields than its layout expects throws
					// ArrayIndexOutOfBoundsException, which rolls back the whole import.
					initialValues.put(LATITUDE, elements[1]);
					initialValues.put(LONGITUDE, elements[2]);
					initialValues.put(RSSI, elements[3]);
					initialValues.put(LOGDATE, elements[4]);
					initialValues.put(MCC, elements[5]);
					initialValues.put(MNC, elements[6]);
					initialValues.put(LAC, elements[7]);
					initialValues.put(CELLID, elements[8]);
					initialValues.put(SITELAT, elements[9]);
					initialValues.put(SITELNG, elements[10]);
					initialValues.put(TECHNOLOGY, elements[11]);
					// Fields this layout lacks are filled with -1 for ber and "--" for the text
					// columns.
					initialValues.put(BER, -1);
					initialValues.put(CALLSTATE, "--");
					initialValues.put(ROAMING, "--");
					initialValues.put(DATASTATE, "--");
					initialValues.put(DATAACTIVITY, "--");
					initialValues.put(MAKE, "--");
					initialValues.put(MODEL, "--");
					initialValues.put(NOTES, "");
					db.insert(DATABASE_TABLE, null, initialValues);
					count++;
					iLine = inFile.readLine();
				}
				break;

			case 13: // second version of file (added bit error rate)
				while (iLine != null) {
					// break up the input line into values
					elements = iLine.split(",");
					initialValues.put(LATITUDE, elements[1]);
					initialValues.put(LONGITUDE, elements[2]);
					initialValues.put(RSSI, elements[3]);
					initialValues.put(LOGDATE, elements[4]);
					initialValues.put(MCC, elements[5]);
					initialValues.put(MNC, elements[6]);
					initialValues.put(LAC, elements[7]);
					initialValues.put(CELLID, elements[8]);
					initialValues.put(SITELAT, elements[9]);
					initialValues.put(SITELNG, elements[10]);
					initialValues.put(TECHNOLOGY, elements[11]);
					// The 13-column layout adds ber as field 12; everything after it still gets
					// placeholders.
					initialValues.put(BER, elements[12]);
					initialValues.put(CALLSTATE, "--");
					initialValues.put(ROAMING, "--");
					initialValues.put(DATASTATE, "--");
					initialValues.put(DATAACTIVITY, "--");
					initialValues.put(MAKE, "--");
					initialValues.put(MODEL, "--");
					initialValues.put(NOTES, "");
					db.insert(DATABASE_TABLE, null, initialValues);
					count++;
					iLine = inFile.readLine();
				}
				break;

			case 14: // third version of file (added call state)
				while (iLine != null) {
					// break up the input line into values
					elements = iLine.split(",");
					initialValues.put(LATITUDE, elements[1]);
					initialValues.put(LONGITUDE, elements[2]);
					initialValues.put(RSSI, elements[3]);
					initialValues.put(LOGDATE, elements[4]);
					initialValues.put(MCC, elements[5]);
					initialValues.put(MNC, elements[6]);
					initialValues.put(LAC, elements[7]);
					initialValues.put(CELLID, elements[8]);
					initialValues.put(SITELAT, elements[9]);
					initialValues.put(SITELNG, elements[10]);
					initialValues.put(TECHNOLOGY, elements[11]);
					initialValues.put(BER, elements[12]);
					// The 14-column layout adds the call state as field 13.
					initialValues.put(CALLSTATE, elements[13]);
					initialValues.put(ROAMING, "--");
					initialValues.put(DATASTATE, "--");
					initialValues.put(DATAACTIVITY, "--");
					initialValues.put(MAKE, "--");
					initialValues.put(MODEL, "--");
					initialValues.put(NOTES, "");
					db.insert(DATABASE_TABLE, null, initialValues);
					count++;
					iLine = inFile.readLine();
				}
				break;

			case 15: // forth version of file (added roaming)
				while (iLine != null) {
					// break up the input line into values
					elements = iLine.split(",");
					initialValues.put(LATITUDE, elements[1]);
					initialValues.put(LONGITUDE, elements[2]);
					initialValues.put(RSSI, elements[3]);
					initialValues.put(LOGDATE, elements[4]);
					initialValues.put(MCC, elements[5]);
					initialValues.put(MNC, elements[6]);
					initialValues.put(LAC, elements[7]);
					initialValues.put(CELLID, elements[8]);
					initialValues.put(SITELAT, elements[9]);
					initialValues.put(SITELNG, elements[10]);
					initialValues.put(TECHNOLOGY, elements[11]);
					initialValues.put(BER, elements[12]);
					initialValues.put(CALLSTATE, elements[13]);
					// The 15-column layout adds roaming as field 14.
					initialValues.put(ROAMING, elements[14]);
					initialValues.put(DATASTATE, "--");
					initialValues.put(DATAACTIVITY, "--");
					initialValues.put(MAKE, "--");
					initialValues.put(MODEL, "--");
					initialValues.put(NOTES, "");
					db.insert(DATABASE_TABLE, null, initialValues);
					count++;
					iLine = inFile.readLine();
				}
				break;

			case 17: // fifth version of file (added data state and data
						// activity)
				while (iLine != null) {
					// break up the input line into values
					elements = iLine.split(",");
					initialValues.put(LATITUDE, elements[1]);
					initialValues.put(LONGITUDE, elements[2]);
					initialValues.put(RSSI, elements[3]);
					initialValues.put(LOGDATE, elements[4]);
					initialValues.put(MCC, elements[5]);
					initialValues.put(MNC, elements[6]);
					initialValues.put(LAC, elements[7]);
					initialValues.put(CELLID, elements[8]);
					initialValues.put(SITELAT, elements[9]);
					initialValues.put(SITELNG, elements[10]);
					initialValues.put(TECHNOLOGY, elements[11]);
					initialValues.put(BER, elements[12]);
					initialValues.put(CALLSTATE, elements[13]);
					initialValues.put(ROAMING, elements[14]);
					// The 17-column layout adds data state and data activity as fields 15 and 16.
					initialValues.put(DATASTATE, elements[15]);
					initialValues.put(DATAACTIVITY, elements[16]);
					initialValues.put(MAKE, "--");
					initialValues.put(MODEL, "--");
					initialValues.put(NOTES, "");
					db.insert(DATABASE_TABLE, null, initialValues);
					count++;
					iLine = inFile.readLine();
				}
				break;

			case 19: // sixth version of file (added make and model)
				while (iLine != null) {
					// break up the input line into values
					elements = iLine.split(",");
					initialValues.put(LATITUDE, elements[1]);
					initialValues.put(LONGITUDE, elements[2]);
					initialValues.put(RSSI, elements[3]);
					initialValues.put(LOGDATE, elements[4]);
					initialValues.put(MCC, elements[5]);
					initialValues.put(MNC, elements[6]);
					initialValues.put(LAC, elements[7]);
					initialValues.put(CELLID, elements[8]);
					initialValues.put(SITELAT, elements[9]);
					initialValues.put(SITELNG, elements[10]);
					initialValues.put(TECHNOLOGY, elements[11]);
					initialValues.put(BER, elements[12]);
					initialValues.put(CALLSTATE, elements[13]);
					initialValues.put(ROAMING, elements[14]);
					initialValues.put(DATASTATE, elements[15]);
					initialValues.put(DATAACTIVITY, elements[16]);
					// The 19-column layout adds make and model as fields 17 and 18.
					initialValues.put(MAKE, elements[17]);
					initialValues.put(MODEL, elements[18]);
					initialValues.put(NOTES, "");
					db.insert(DATABASE_TABLE, null, initialValues);
					count++;
					iLine = inFile.readLine();
				}
				break;

			case 20: // seventh version of file (added notes)
				while (iLine != null) {
					// Reset on every line so a row without a quote gets blank notes rather than
					// the previous row's notes.
					String temp2 = "";
					// break up the input line into values
					elements = iLine.split(",");
					// if we have a quotation mark assume we have a notes field
					int quotePos = iLine.indexOf("\"");
					// Everything from the first quote to the end of the line becomes the note,
					// quotes included. For example, ...,Nexus,"hi, there" stores "hi, there" with
					// its quotes, while the extra pieces split produces from the note's commas are
					// ignored. A quote at position 0 is not taken.
					if (quotePos > 0) {
						temp2 = iLine.substring(quotePos, iLine.length());
					}
					initialValues.put(LATITUDE, elements[1]);
					initialValues.put(LONGITUDE, elements[2]);
					initialValues.put(RSSI, elements[3]);
					initialValues.put(LOGDATE, elements[4]);
					initialValues.put(MCC, elements[5]);
					initialValues.put(MNC, elements[6]);
					initialValues.put(LAC, elements[7]);
					initialValues.put(CELLID, elements[8]);
					initialValues.put(SITELAT, elements[9]);
					initialValues.put(SITELNG, elements[10]);
					initialValues.put(TECHNOLOGY, elements[11]);
					initialValues.put(BER, elements[12]);
					initialValues.put(CALLSTATE, elements[13]);
					initialValues.put(ROAMING, elements[14]);
					initialValues.put(DATASTATE, elements[15]);
					initialValues.put(DATAACTIVITY, elements[16]);
					initialValues.put(MAKE, elements[17]);
					initialValues.put(MODEL, elements[18]);
					initialValues.put(NOTES, temp2); // may be blank if no notes
														// on the point
					db.insert(DATABASE_TABLE, null, initialValues);
					count++;
					iLine = inFile.readLine();
				}
				break;

			default:
				break;
			}
			// Only marks the transaction to commit. The commit happens at endTransaction in
			// finally, and an exception skips this line so the rows roll back.
			db.setTransactionSuccessful();
		}

		catch (Exception e) {
			e.printStackTrace();
			// The rollback in finally discards the rows counted so far
			return -1;
		}

		finally {
			// The check skips endTransaction when beginTransaction was never reached, as on the
			// empty-file return.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			try {
				// The reader is closed on every path after it was opened, including the early
				// empty-file return.
				inFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The number of data lines processed, excluding the header line.
		return count;
	}

	// ---deletes a particular row---
	public boolean deleteTitle(long rowId) throws SQLException {
		// rowId is concatenated into the WHERE clause as a number; the result is true when at
		// least one row was removed.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---runs the given statement, e.g. one that adds a column---
	public void addColumn(String columnDef) {
		// Errors from the statement propagate to the caller as SQLException.
		db.execSQL(columnDef);
	}

	// ---drops the current table and creates a new table
	public int dropAndCreate() throws Exception {
		int result = 0; // returning 1 for success, 0 for error
		try {
			// Fetches the handle again, so this works even without a prior open(), and leaves db
			// ready for later calls.
			db = DBHelper.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS gpsPoints");
			// onCreate catches and logs its own SQLiteException, so only a failing DROP or
			// getWritableDatabase reaches the catch below.
			DBHelper.onCreate(db);
			result = 1;
		} catch (SQLException s) {
			return result; // return failure
		}
		return result;
	}

	// only return those records that have notes attached to them
	public Cursor getNotes() throws SQLException {
		// Rows saved with an empty note fail the notes<>"" test, and so does a NULL note, since
		// NULL never satisfies <> in SQLite. Columns after cellid, except notes, are not returned.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, LATITUDE, LONGITUDE, RSSI, LOGDATE, MCC, MNC, LAC,
				CELLID, NOTES }, "notes<>\"\"", null, null, null, null, null);
		return mCursor;
	}

	// return the top n records
	public Cursor getTopN(int n) throws SQLException {
		// logdate is compared as stored, with no date parsing. SQLite treats a negative LIMIT as
		// no limit, so n = -1 returns every row.
		String mystr = "SELECT * FROM " + DATABASE_TABLE + " ORDER BY "
				+ LOGDATE + " DESC LIMIT " + n + ";";
		return db.rawQuery(mystr, null);
	}

	// return all the rows based on their insert order
	public Cursor getByInsertOrder() throws SQLException {
		// A null column list returns every column, including tech, ordered by _id ascending, which
		// is the order rows were inserted.
		Cursor mCursor = db.query(DATABASE_TABLE, null, null, null, null, null,
				KEY_ROWID);
		return mCursor;
	}

	// return all the rows
	public Cursor getAllRows() throws SQLException {
		// The tech column is not in this projection; use getByInsertOrder when every column is
		// needed.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				LATITUDE, LONGITUDE, RSSI, LOGDATE, MCC, MNC, LAC, CELLID,
				SITELAT, SITELNG, BER, CALLSTATE, ROAMING, DATASTATE,
				DATAACTIVITY, MAKE, MODEL, NOTES }, null, null, null, null,
				null);
		return mCursor;
	}

	// arbitrary sql query
	public Cursor sqlQuery(String sqlStatement) throws SQLException {
		Cursor mCursor = null;
		// The statement runs exactly as given; the caller must close the returned cursor.
		mCursor = db.rawQuery(sqlStatement, null);
		return mCursor;
	}

	// returns count of rows in db;
	public int rowCount() throws SQLException {
		String SQL = "SELECT count(*) as cnt FROM " + DATABASE_TABLE + ";";
		int result = 0;
		Cursor mCursor = db.rawQuery(SQL, null);
		// count(*) always yields one row, so this only guards against an unexpected empty cursor;
		// the cursor is closed here since only the number is returned.
		if (mCursor.moveToFirst()) {
			// return count
			result = mCursor.getInt(0);
		}
		mCursor.close();
		return result;
	}

	// ---retrieves a particular row---
	public Cursor getRow(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, LATITUDE, LONGITUDE, RSSI, LOGDATE, MCC, MNC, LAC,
				CELLID, SITELAT, SITELNG, BER, CALLSTATE, ROAMING, DATASTATE,
				DATAACTIVITY, MAKE, MODEL, NOTES }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		// moveToFirst places the cursor on the matching row; when no row has this id the cursor is
		// empty and moveToFirst returns false, so callers must check before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---updates entire row! ---
	public boolean updateTitle(long rowId, double lat, double lng, int rssi,
			String logdate, int mcc, int mnc, int lac, long cellid,
			double sitelat, double sitelng, String technology, int ber,
			String call_state, String roam, String datastate,
			String dataactivity, String make, String model, String notes)
			throws SQLException {
		// Unlike insertPoint, coordinates arrive as doubles. Under the INTEGER column affinity
		// SQLite keeps a value with a fractional part as REAL, so 45.5 stays 45.5 while 45.0
		// becomes 45.
		ContentValues args = new ContentValues();
		args.put(LATITUDE, lat);
		args.put(LONGITUDE, lng);
		args.put(RSSI, rssi);
		args.put(LOGDATE, logdate);
		args.put(MCC, mcc);
		args.put(MNC, mnc);
		args.put(LAC, lac);
		args.put(CELLID, cellid);
		args.put(SITELAT, sitelat);
		args.put(SITELNG, sitelng);
		args.put(TECHNOLOGY, technology);
		args.put(BER, ber);
		args.put(CALLSTATE, call_state);
		args.put(ROAMING, roam);
		args.put(DATASTATE, datastate);
		args.put(DATAACTIVITY, dataactivity);
		args.put(MAKE, make);
		args.put(MODEL, model);
		args.put(NOTES, notes);
		// Every column except _id is overwritten; the result is true when a row with this id
		// existed.
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---updates the notes column only---
	public boolean insertNote(long rowId, String notes) throws SQLException {
		// Only notes changes. Saving an empty string takes the row back out of getNotes' results.
		ContentValues args = new ContentValues();
		args.put(NOTES, notes);
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
