/*
 * Keeps a table of country records (full name, two-letter code, three-letter code and numeric
 * code) in its own SQLite database file. A caller builds the adapter, calls open() to get the
 * writable handle, then can fill the table from a built-in list, read all rows, look rows up by
 * numeric code, count or update them, and finally call close(). The nested helper creates the
 * table the first time the file is opened and drops and recreates it when the version changes.
 * Each data method uses the db field, so open() or dropAndCreate() must run before any of them.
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

public class DBAdapterCC{
    /**
     * Column names shared by the create statement, inserts, updates and queries; KEY_ROWID is the
     * autoincrement primary key.
     */
    public static final String KEY_ROWID = "_id";
    public static final String FULLNAME = "fullname";
    public static final String A2 = "a2";
    public static final String A3 = "a3";
    public static final String CODE = "code";

    private static final String TAG = "DBAdapterCC";

    private static final String DATABASE_NAME = "countryCodeDb.db";
    private static final String DATABASE_TABLE = "countryCode";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which discards
     * every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every text column is declared not null, so an insert or update that passes null for any
     * field is rejected by SQLite.
     */
    private static final String DATABASE_CREATE =
        "create table countryCode (_id INTEGER primary key autoincrement, "
        + "fullname TEXT not null, a2 TEXT not null, a3 TEXT not null, code TEXT not null);";

    private final Context context;

    /**
     * The helper owns the connection; db stays null until open() or dropAndCreate() assigns it.
     */
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapterCC(Context ctx)
    {
        this.context = ctx;
        // Building the helper does not touch the file yet; the database is created or opened only
        // when getWritableDatabase runs.
        DBHelper = new DatabaseHelper(context);
    }
    //---opens the database---
    public DBAdapterCC open() throws SQLException
    {
        // On the first call for a new file this runs DatabaseHelper.onCreate, so the table exists
        // before any other method uses db.
        db = DBHelper.getWritableDatabase();
        return this;
    }
    //---closes the database---
    public void close()
    {
        // Closing the helper closes the handle held in db, so open() must be called again before
        // any further query or insert.
        DBHelper.close();
    }
    //---insert a country code row into the database---
    public long insertPoint(String fullname_, String a2_, String a3_, String code_) throws Exception
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FULLNAME, fullname_);
        initialValues.put(A2, a2_);
        initialValues.put(A3, a3_);
        initialValues.put(CODE, code_);
        // Returns the new row's _id, or -1 when SQLite rejects the row, for example because a
        // field was null.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    //---drop the table and re-create it again---
    public int dropAndCreate() throws Exception
    {
        int result = 0;
        try{
            // Fetches the handle itself, so this method works even if open() was never called.
            db = DBHelper.getWritableDatabase();
            // Dropping the table removes all rows; onCreate then recreates it empty, and
            // fillCountryCode has to run again to restore the data.
            db.execSQL("DROP TABLE IF EXISTS countryCode");
            // onCreate catches its own SQLiteException, so only a failure while getting the
            // database or dropping the table reaches the catch below and yields 0.
            DBHelper.onCreate(db);
            result = 1;
        }
        catch (SQLException ex)
        {
            result = 0;
        }
        return result;
    }
    //---retrieves all the rows---
    public Cursor getAllRows() throws SQLException
    {
        // With no selection, grouping or ordering this returns every row in whatever order SQLite
        // produces; the caller must close the cursor.
        return db.query(DATABASE_TABLE, new String[]{KEY_ROWID, FULLNAME,
                A2, A3, CODE}, null, null, null, null, null);
    }

    //---creates the records---
    public void fillCountryCode()
    {
        // Each entry is "name|two-letter|three-letter|numeric". Names may contain commas, spaces
        // and parentheses but no pipe. The numeric code stays text so leading zeros such as "004"
        // are kept.
        String[] cc =
        {
         "AALAND ISLANDS|AX|ALA|248",
         "AFGHANISTAN|AF|AFG|004",
         "ALBANIA|AL|ALB|008",
         "ALGERIA|DZ|DZA|012",
         "AMERICAN SAMOA|AS|ASM|016",
         "ANDORRA|AD|AND|020",
         "ANGOLA|AO|AGO|024",
         "ANGUILLA|AI|AIA|660",
         "ANTARCTICA|AQ|ATA|010",
         "ANTIGUA AND BARBUDA|AG|ATG|028",
         "ARGENTINA|AR|ARG|032",
         "ARMENIA|AM|ARM|051",
         "ARUBA|AW|ABW|533",
         "AUSTRALIA|AU|AUS|036",
         "AUSTRIA|AT|AUT|040",
         "AZERBAIJAN|AZ|AZE|031",
         "BAHAMAS|BS|BHS|044",
         "BAHRAIN|BH|BHR|048",
         "BANGLADESH|BD|BGD|050",
         "BARBADOS|BB|BRB|052",
         "BELARUS|BY|BLR|112",
         "BELGIUM|BE|BEL|056",
         "BELIZE|BZ|BLZ|084",
         "BENIN|BJ|BEN|204",
         "BERMUDA|BM|BMU|060",
         "BHUTAN|BT|BTN|064",
         "BOLIVIA|BO|BOL|068",
         "BOSNIA AND HERZEGOWINA|BA|BIH|070",
         "BOTSWANA|BW|BWA|072",
         "BOUVET ISLAND|BV|BVT|074",
         "BRAZIL|BR|BRA|076",
         "BRITISH INDIAN OCEAN TERRITORY|IO|IOT|086",
         "BRUNEI DARUSSALAM|BN|BRN|096",
         "BULGARIA|BG|BGR|100",
         "BURKINA FASO|BF|BFA|854",
         "BURUNDI|BI|BDI|108",
         "CAMBODIA|KH|KHM|116",
         "CAMEROON|CM|CMR|120",
         "CANADA|CA|CAN|124",
         "CAPE VERDE|CV|CPV|132",
         "CAYMAN ISLANDS|KY|CYM|136",
         "CENTRAL AFRICAN REPUBLIC|CF|CAF|140",
         "CHAD|TD|TCD|148",
         "CHILE|CL|CHL|152",
         "CHINA|CN|CHN|156",
         "CHRISTMAS ISLAND|CX|CXR|162",
         "COCOS (KEELING) ISLANDS|CC|CCK|166",
         "COLOMBIA|CO|COL|170",
         "COMOROS|KM|COM|174",
         "CONGO, Democratic Republic of (was Zaire)|CD|COD|180",
         "CONGO, Republic of|CG|COG|178",
         "COOK ISLANDS|CK|COK|184",
         "COSTA RICA|CR|CRI|188",
         "COTE D'IVOIRE|CI|CIV|384",
         "CROATIA (local name: Hrvatska)|HR|HRV|191",
         "CUBA|CU|CUB|192",
         "CYPRUS|CY|CYP|196",
         "CZECH REPUBLIC|CZ|CZE|203",
         "DENMARK|DK|DNK|208",
         "DJIBOUTI|DJ|DJI|262",
         "DOMINICA|DM|DMA|212",
         "DOMINICAN REPUBLIC|DO|DOM|214",
         "ECUADOR|EC|ECU|218",
         "EGYPT|EG|EGY|818",
         "EL SALVADOR|SV|SLV|222",
         "EQUATORIAL GUINEA|GQ|GNQ|226",
         "ERITREA|ER|ERI|232",
         "ESTONIA|EE|EST|233",
         "ETHIOPIA|ET|ETH|231",
         "FALKLAND ISLANDS (MALVINAS)|FK|FLK|238",
         "FAROE ISLANDS|FO|FRO|234",
         "FIJI|FJ|FJI|242",
         "FINLAND|FI|FIN|246",
         "FRANCE|FR|FRA|250",
         "FRENCH GUIANA|GF|GUF|254",
         "FRENCH POLYNESIA|PF|PYF|258",
         "FRENCH SOUTHERN TERRITORIES|TF|ATF|260",
         "GABON|GA|GAB|266",
         "GAMBIA|GM|GMB|270",
         "GEORGIA|GE|GEO|268",
         "GERMANY|DE|DEU|276",
         "GHANA|GH|GHA|288",
         "GIBRALTAR|GI|GIB|292",
         "GREECE|GR|GRC|300",
         "GREENLAND|GL|GRL|304",
         "GRENADA|GD|GRD|308",
         "GUADELOUPE|GP|GLP|312",
         "GUAM|GU|GUM|316",
         "GUATEMALA|GT|GTM|320",
         "GUINEA|GN|GIN|324",
         "GUINEA-BISSAU|GW|GNB|624",
         "GUYANA|GY|GUY|328",
         "HAITI|HT|HTI|332",
         "HEARD AND MC DONALD ISLANDS|HM|HMD|334",
         "HONDURAS|HN|HND|340",
         "HONG KONG|HK|HKG|344",
         "HUNGARY|HU|HUN|348",
         "ICELAND|IS|ISL|352",
         "INDIA|IN|IND|356",
         "INDONESIA|ID|IDN|360",
         "IRAN (ISLAMIC REPUBLIC OF)|IR|IRN|364",
         "IRAQ|IQ|IRQ|368",
         "IRELAND|IE|IRL|372",
         "ISRAEL|IL|ISR|376",
         "ITALY|IT|ITA|380",
         "JAMAICA|JM|JAM|388",
         "JAPAN|JP|JPN|392",
         "JORDAN|JO|JOR|400",
         "KAZAKHSTAN|KZ|KAZ|398",
         "KENYA|KE|KEN|404",
         "KIRIBATI|KI|KIR|296",
         "KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF|KP|PRK|408",
         "KOREA, REPUBLIC OF|KR|KOR|410",
         "KUWAIT|KW|KWT|414",
         "KYRGYZSTAN|KG|KGZ|417",
         "LAO PEOPLE'S DEMOCRATIC REPUBLIC|LA|LAO|418",
         "LATVIA|LV|LVA|428",
         "LEBANON|LB|LBN|422",
         "LESOTHO|LS|LSO|426",
         "LIBERIA|LR|LBR|430",
         "LIBYAN ARAB JAMAHIRIYA|LY|LBY|434",
         "LIECHTENSTEIN|LI|LIE|438",
         "LITHUANIA|LT|LTU|440",
         "LUXEMBOURG|LU|LUX|442",
         "MACAU|MO|MAC|446",
         "MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF|MK|MKD|807",
         "MADAGASCAR|MG|MDG|450",
         "MALAWI|MW|MWI|454",
         "MALAYSIA|MY|MYS|458",
         "MALDIVES|MV|MDV|462",
         "MALI|ML|MLI|466",
         "MALTA|MT|MLT|470",
         "MARSHALL ISLANDS|MH|MHL|584",
         "MARTINIQUE|MQ|MTQ|474",
         "MAURITANIA|MR|MRT|478",
         "MAURITIUS|MU|MUS|480",
         "MAYOTTE|YT|MYT|175",
         "MEXICO|MX|MEX|484",
         "MICRONESIA, FEDERATED STATES OF|FM|FSM|583",
         "MOLDOVA, REPUBLIC OF|MD|MDA|498",
         "MONACO|MC|MCO|492",
         "MONGOLIA|MN|MNG|496",
         "MONTSERRAT|MS|MSR|500",
         "MOROCCO|MA|MAR|504",
         "MOZAMBIQUE|MZ|MOZ|508",
         "MYANMAR|MM|MMR|104",
         "NAMIBIA|NA|NAM|516",
         "NAURU|NR|NRU|520",
         "NEPAL|NP|NPL|524",
         "NETHERLANDS|NL|NLD|528",
         "NETHERLANDS ANTILLES|AN|ANT|530",
         "NEW CALEDONIA|NC|NCL|540",
         "NEW ZEALAND|NZ|NZL|554",
         "NICARAGUA|NI|NIC|558",
         "NIGER|NE|NER|562",
         "NIGERIA|NG|NGA|566",
         "NIUE|NU|NIU|570",
         "NORFOLK ISLAND|NF|NFK|574",
         "NORTHERN MARIANA ISLANDS|MP|MNP|580",
         "NORWAY|NO|NOR|578",
         "OMAN|OM|OMN|512",
         "PAKISTAN|PK|PAK|586",
         "PALAU|PW|PLW|585",
         "PALESTINIAN TERRITORY, Occupied|PS|PSE|275",
         "PANAMA|PA|PAN|591",
         "PAPUA NEW GUINEA|PG|PNG|598",
         "PARAGUAY|PY|PRY|600",
         "PERU|PE|PER|604",
         "PHILIPPINES|PH|PHL|608",
         "PITCAIRN|PN|PCN|612",
         "POLAND|PL|POL|616",
         "PORTUGAL|PT|PRT|620",
         "PUERTO RICO|PR|PRI|630",
         "QATAR|QA|QAT|634",
         "REUNION|RE|REU|638",
         "ROMANIA|RO|ROU|642",
         "RUSSIAN FEDERATION|RU|RUS|643",
         "RWANDA|RW|RWA|646",
         "SAINT HELENA|SH|SHN|654",
         "SAINT KITTS AND NEVIS|KN|KNA|659",
         "SAINT LUCIA|LC|LCA|662",
         "SAINT PIERRE AND MIQUELON|PM|SPM|666",
         "SAINT VINCENT AND THE GRENADINES|VC|VCT|670",
         "SAMOA|WS|WSM|882",
         "SAN MARINO|SM|SMR|674",
         "SAO TOME AND PRINCIPE|ST|STP|678",
         "SAUDI ARABIA|SA|SAU|682",
         "SENEGAL|SN|SEN|686",
         "SERBIA AND MONTENEGRO|CS|SCG|891",
         "SEYCHELLES|SC|SYC|690",
         "SIERRA LEONE|SL|SLE|694",
         "SINGAPORE|SG|SGP|702",
         "SLOVAKIA|SK|SVK|703",
         "SLOVENIA|SI|SVN|705",
         "SOLOMON ISLANDS|SB|SLB|090",
         "SOMALIA|SO|SOM|706",
         "SOUTH AFRICA|ZA|ZAF|710",
         "SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS|GS|SGS|239",
         "SPAIN|ES|ESP|724",
         "SRI LANKA|LK|LKA|144",
         "SUDAN|SD|SDN|736",
         "SURINAME|SR|SUR|740",
         "SVALBARD AND JAN MAYEN ISLANDS|SJ|SJM|744",
         "SWAZILAND|SZ|SWZ|748",
         "SWEDEN|SE|SWE|752",
         "SWITZERLAND|CH|CHE|756",
         "SYRIAN ARAB REPUBLIC|SY|SYR|760",
         "TAIWAN|TW|TWN|158",
         "TAJIKISTAN|TJ|TJK|762",
         "TANZANIA, UNITED REPUBLIC OF|TZ|TZA|834",
         "THAILAND|TH|THA|764",
         "TIMOR-LESTE|TL|TLS|626",
         "TOGO|TG|TGO|768",
         "TOKELAU|TK|TKL|772",
         "TONGA|TO|TON|776",
         "TRINIDAD AND TOBAGO|TT|TTO|780",
         "TUNISIA|TN|TUN|788",
         "TURKEY|TR|TUR|792",
         "TURKMENISTAN|TM|TKM|795",
         "TURKS AND CAICOS ISLANDS|TC|TCA|796",
         "TUVALU|TV|TUV|798",
         "UGANDA|UG|UGA|800",
         "UKRAINE|UA|UKR|804",
         "UNITED ARAB EMIRATES|AE|ARE|784",
         "UNITED KINGDOM|GB|GBR|826",
         "UNITED STATES|US|USA|840",
         "UNITED STATES MINOR OUTLYING ISLANDS|UM|UMI|581",
         "URUGUAY|UY|URY|858",
         "UZBEKISTAN|UZ|UZB|860",
         "VANUATU|VU|VUT|548",
         "VATICAN CITY STATE (HOLY SEE)|VA|VAT|336",
         "VENEZUELA|VE|VEN|862",
         "VIET NAM|VN|VNM|704",
         "VIRGIN ISLANDS (BRITISH)|VG|VGB|092",
         "VIRGIN ISLANDS (U.S.)|VI|VIR|850",
         "WALLIS AND FUTUNA ISLANDS|WF|WLF|876",
         "WESTERN SAHARA|EH|ESH|732",
         "YEMEN|YE|YEM|887",
         "ZAMBIA|ZM|ZMB|894",
         "ZIMBABWE|ZW|ZWE|716"
        };
          // Each entry is inserted on its own with no surrounding transaction, and the table has
          // no unique constraint, so running this twice stores every country twice.
          for (int x=0; x<cc.length; x++)
          {
              try
              {
                  // split takes a regular expression, so the pipe must be escaped;
                  // "ALBANIA|AL|ALB|008" becomes ["ALBANIA", "AL", "ALB", "008"]. An entry with
                  // fewer than four fields throws an index exception, which the catch below
                  // handles.
                  String[] elements = cc[x].split("\\|");
                  insertPoint(elements[0], elements[1], elements[2], elements[3]);
              }
              catch (Exception e)
              {
                  // Catching per entry means one bad row is skipped and the loop goes on with the
                  // rest.
                  e.printStackTrace();
              }
          }
    }
    //---run a query sql statement---
    public Cursor sqlQuery(String sql) throws SQLException
    {
        // The statement runs exactly as given, with no bound arguments; the caller owns and must
        // close the returned cursor.
        return db.rawQuery(sql, null);
    }
    public int rowCount() throws SQLException {
        // count(*) returns a single row whose first column holds the total.
        Cursor cursor = db.rawQuery("SELECT count(*) as cnt FROM countryCode;", null);
        int count = 0;
        // If the cursor somehow has no row, the count stays 0 instead of reading from an invalid
        // position.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        // The cursor is private to this method, so it is closed here before returning the plain
        // number.
        cursor.close();
        return count;
    }
    //---get the rows that match the given numeric code---
    public Cursor getByCode(String code) throws SQLException
    {
        // Distinct query matching CODE as text, so "8" does not find a row stored as "008". For a
        // String argument String.valueOf picks the Object overload, so a null code becomes the
        // text "null" and matches nothing.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                        FULLNAME, A2, A3, CODE}, CODE + "=?", new String[]{String.valueOf(code)},
                        null, null, null, null);
        if (mCursor != null)
        {
            // Moves to the first match so fields can be read at once; when nothing matches
            // moveToFirst returns false and the cursor is empty, so callers must check getCount()
            // before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---updates a row---
    public boolean updateTitle(long rowId, String fullname, String a2, String a3, String code) throws SQLException
    {
        ContentValues args = new ContentValues();
        args.put(FULLNAME, fullname);
        args.put(A2, a2);
        args.put(A3, a3);
        args.put(CODE, code);
        // All four columns are overwritten. The result is true when at least one row changed;
        // since _id is unique that means exactly one row, and false when no row has the given id.
        return db.update(DATABASE_TABLE, args,
                KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Handles creating and versioning the database file for the adapter, and is also called
     * directly by dropAndCreate to rebuild the table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context){
            // A null cursor factory makes SQLite use its default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            try
            {
                // If the table already exists this statement throws; the catch logs the error
                // instead of passing it to the caller.
                db.execSQL(DATABASE_CREATE);
            }
            catch (SQLiteException ex)
            {
                ex.printStackTrace();
                Log.v("Create countryCode table exception.", ex.getMessage());
            }
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Records the version change before all existing rows are discarded.
            Log.w(TAG, "Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            // An upgrade does not migrate anything: the table is dropped, recreated empty by
            // onCreate, and stays empty until fillCountryCode runs again.
            db.execSQL("DROP TABLE IF EXISTS countryCode");
            onCreate(db);
        }
    }
}
