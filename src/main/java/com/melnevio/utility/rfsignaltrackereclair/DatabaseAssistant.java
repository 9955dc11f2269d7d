/*
 * Writes one table of an open SQLite database to a file in an rfsignaldata folder on external
 * storage, as a custom XML dump, as CSV, or as a KML map. exportData builds the path and opens
 * either the Exporter (XML) or the PrintWriter outFile (CSV and KML). It then finds the requested
 * table in sqlite_master, hands it to the matching table method, and closes the writer and the
 * database. The table methods share those writers and the Util instance ut, so they only work
 * between that open and close.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseAssistant {
    
	/**
	 * Owned by the caller until exportData finishes; exportData closes it at the end, so one
	 * instance supports a single export.
	 */
	private SQLiteDatabase _db;
    private Exporter _exporter;
    private Context _ctx;
    /**
     * Opened by exportData for types 1 and 2 only; the CSV and KML writers print through it, while
     * type 0 goes through _exporter instead.
     */
    PrintWriter outFile;
    Util ut = new Util();
    //type 0 = XML 
    //type 1 = CSV
    //type 2 = KMLs
    boolean COVERAGE = true;
    /**
     * The type argument is not stored; the format is chosen again on each exportData call.
     */
    public DatabaseAssistant(Context ctx, SQLiteDatabase db, int type,boolean showcoverage) {
       _ctx = ctx;
       _db = db;
       COVERAGE = showcoverage;
    }
       
    public void exportData(int type, String tname, String filename, boolean wifi) {
    	
    	// Group 1 takes the first run of word characters, so a name like "trip1.csv" gives "trip1"
    	// and the format's own extension is appended below.
    	Pattern ext_pattern = Pattern.compile("(\\w+)(\\.?\\w*)");
        String defaultpath = "";
        
        // With an empty filename the path stays empty and the file is just the extension, relative
        // to the process directory.
        if(!filename.equals(""))
        {
        	defaultpath = Environment.getExternalStorageDirectory()+"/rfsignaldata/"+filename;
        	Matcher regx = ext_pattern.matcher(filename);
        	if(regx.find()) {
        		defaultpath = Environment.getExternalStorageDirectory()+"/rfsignaldata/"+regx.group(1);
        	}
        }      
        
        // Only types 0, 1 and 2 open a writer; if opening fails the method returns before touching
        // the database.
        try {
				switch(type)
				{
					case 0:
					{
						File myFile = new File(defaultpath+".xml");
			    		myFile.createNewFile();
				        FileOutputStream fOut = new FileOutputStream(myFile);
				        BufferedOutputStream bos = new BufferedOutputStream(fOut);
				        _exporter = new Exporter(bos);
						break;
					}
					case 1:
					{
						outFile = new PrintWriter(new FileWriter(defaultpath+".csv"));
						break;
					}
					case 2:
					{
						outFile = new PrintWriter(new FileWriter(defaultpath+".kml"));
						break;
					}
				}
			} catch (FileNotFoundException e1) {
				// The output could not be opened, so nothing is exported
				e1.printStackTrace();
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			
			// The XML root element is written before any table so that endDbExport below can close
			// it.
			try {
				if(type==0)
					_exporter.startDbExport(_db.getPath());

		       // sqlite_master lists every table, index and view, so the name check below picks
		       // the single requested table.
		       String sql = "SELECT * FROM sqlite_master";
		        Cursor cur = _db.rawQuery(sql, new String[0]);
		        cur.moveToFirst();
		        String tableName;
		        // On an empty cursor moveToFirst leaves the position equal to the count, so this
		        // loop body never runs.
		        while (cur.getPosition() < cur.getCount()) {
		            tableName = cur.getString(cur.getColumnIndex("name"));
		            // The match ignores case, and the real stored name is what the export methods
		            // receive.
		            if(tname.equalsIgnoreCase(tableName))
		            {
			            switch(type)
			            {
			            	case 0:
			            	{
			            		exportXMLTable(tableName);
			            		break;
			            	}
			            	case 1:
			            	{
			            		exportCSVTable(tableName);
			            		break;
			            	}
			            	case 2:
			            	{
			            		// Both KML variants read gpsPoints through their own fixed
			            		// queries.
			            		if(wifi) 
			            			exportWiFiKMLTable(tableName);
			            		else
			            			exportKMLTable(tableName);	
			            		break;
			            	}
			            }
		            }
		            cur.moveToNext();
		        }
		        cur.close();
				// The XML root is closed before the stream so the file ends with a complete
				// element.
				if(type==0) {
					_exporter.endDbExport();
					_exporter.close();
				}
				else
					outFile.close();

				// Closing the database here means the same instance cannot run a second export.
				_db.close();
	        		        
			} catch (IOException e) {
				e.printStackTrace();
				
			}
	       	       
    }
    /**
     * Writes one table element with one row element per record and one col element per column, all
     * on a single line with no XML declaration.
     */
    public void exportXMLTable(String tableName) throws IOException{
        _exporter.startTable(tableName);
        String sql = "select * from " + tableName;
        Cursor cur = _db.rawQuery(sql, new String[0]);
        String name;
        String val;
        int numcols = cur.getColumnCount();

        cur.moveToFirst();
        while (cur.getPosition() < cur.getCount()) {
            _exporter.startRow();
            for (int idx = 0; idx < numcols; idx++) {
                name = cur.getColumnName(idx);
                val = cur.getString(idx);
                // Every value, whatever its column, is passed through ut.DMSTodec before it is
                // written.
                val = ut.DMSTodec(val);
                _exporter.addXMLColumn(name, val);
            }
            _exporter.endRow();
            cur.moveToNext();
        }
        cur.close();
        _exporter.endTable();
	}
    
	/**
	 * Writes a KML document in two passes over gpsPoints ordered by _id: first it records one
	 * coverage cone per cell id, then it draws a colored track segment per row plus cell markers
	 * and cone polygons. Coordinates are stored as integers scaled by one million, so 45123456
	 * becomes 45.123456 degrees.
	 */
	public void exportKMLTable(String tableName) throws IOException{
	    double initialMobileBearing = -1;
	    double oldAngle = -1;
	    double leftEdgeofCone  = 0;
	    double rightEdgeofCone = 0;
	    double sweepAngle      = 0;
	    
	    float rssiLat1	= 0;
	    float rssiLon1 	= 0;
	    float rssiLat2	= 0;
	    float rssiLon2 	= 0;
	    String oldCell = "";
	    double distBetween = 0;
	    
	    String color;
			
	    //                              opacity  blue   green red
	    String shade = "80FF4B47";    
	    
    	String sql;
    	sql = "SELECT latitude,longitude,rssi,site_lat,site_lng,cellid,lac,logdate,_id FROM gpsPoints order by _id";
    	float celllat;
		float cellLon;
		String cellStr;
		String lacStr;
		String logdate;
		
		int rssi;
	    //Create hashtable for storing the angle and distances for cells
	    Hashtable<String,String> hCOV = new Hashtable<String,String>();
	    int redColor;
	    int greenColor;
	    int blueColor;

    	Cursor c = _db.rawQuery(sql,null);
	    
	    String line = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
	                  "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" + 
	                  "<Document>\n" + 
	                  "<Style id=\"covBubble\">\n" + 
	                  "<LineStyle><width>1.5</width></LineStyle>\n" +
	                  "<PolyStyle>\n" + 
	                  "<color>"+shade+"</color>" + 
	                  "<fill>1</fill>" + 
	                  "<outline>0</outline>\n" + 
	                  "</PolyStyle>\n" + 
	                  "</Style>\n" + 
	                  "<Style id=\"globeIcon\">\n" + 
	                  "<IconStyle>\n" +   
					  "<Icon>\n" +  
					  "<href>http://maps.google.com/mapfiles/kml/shapes/polygon.png</href>\n" +  
					  "</Icon>\n" +  
					  "</IconStyle>\n" + 
					  "<LineStyle><width>4</width></LineStyle>\n" + 
					  "</Style>\n";	
	    
	    
	    outFile.println(line);

	    //Create hashtable of angles for cell id.
	    hCOV.clear();
	    	    
	    // First pass, run only when COVERAGE is set: for each row it widens the cone of bearings
	    // from the cell site to the mobile.
	    if(c.moveToFirst() && COVERAGE)
	      do
	      {
		    
	    	rssiLat2 	= (float) (c.getFloat(0)/1000000.0);
			rssiLon2 	= (float) (c.getFloat(1)/1000000.0);
			rssi 		= c.getInt(2);
	
			celllat 	= (float) (c.getFloat(3)/1000000.0);
			cellLon		= (float) (c.getFloat(4)/1000000.0);
			cellStr		= c.getString(5);
	      
			double newAngle = 0;
			distBetween = ut.gps2km(rssiLat2,rssiLon2,celllat, cellLon);
	      	//Check and see if this is a funky x,y pair with 0, 0
	        //then bear(celllat,celllon,rssiLat,rssiLat) will not work most of the time
	        //exclude them from collection, the cell site may not be associated.
	        if ( (celllat==0 && cellLon==0) || distBetween > 50)
	        {
	      			//do nothing
	        }
	        else
	        {
	        
	        // Only rows with rssi at or below -20 count; bearings are folded into 0 to 360, so -30
	        // becomes 330.
	        if(rssi <= -20){ 
	        	newAngle = ut.bearing(celllat,cellLon,rssiLat2, rssiLon2);
	    	    newAngle = (newAngle + 360) % 360;
	    	    // A change of cell id reloads that cell's saved cone or starts a new zero-width
	    	    // cone at the current bearing.
	    	    if(initialMobileBearing == -1 || !oldCell.equals(cellStr)){
	    	    	
	    	    //If cellid existed then load its data, otherwise start a new cone
	    	    if(hCOV.containsKey(cellStr)){
	    	    	String coverage = hCOV.get(cellStr);
	    	    	String[] pos = coverage.split(",");
	    	    	initialMobileBearing = Double.parseDouble(pos[0]);
	    	    	leftEdgeofCone       = Double.parseDouble(pos[1]);
	    	    	rightEdgeofCone      = Double.parseDouble(pos[2]);
	    	    	sweepAngle           = Double.parseDouble(pos[3]); 
	    	    }
	    	    else{
	    	    	initialMobileBearing = newAngle;
	    	    	leftEdgeofCone       = newAngle;
	    	    	rightEdgeofCone      = newAngle;
	    	    	sweepAngle = 0;
	    	    }
	    	    oldCell = cellStr;
	    	    }
	    	    
	    	    // The turn direction from the last bearing decides which edge may move: a
	    	    // clockwise step can push the right edge, any other step can push the left edge.
	    	    if(ut.clockwise(oldAngle, newAngle)) {
	    	      if(ut.clockwise(rightEdgeofCone, newAngle))
	    	        rightEdgeofCone = newAngle;
	    	    }
	    	    else
	    	        if(!ut.clockwise(leftEdgeofCone, newAngle))
	    	          leftEdgeofCone = newAngle;
	    	    //Keep track of the distance for each quadrant 
	            if(ut.normalizeAngle(leftEdgeofCone, rightEdgeofCone) > sweepAngle){ 
	      	    	sweepAngle = ut.normalizeAngle(leftEdgeofCone, rightEdgeofCone);
	      	    	// Each cell maps to "initial,left,right,sweep,distance", saved only when the
	      	    	// sweep grows, so the distance kept belongs to the row that last widened the
	      	    	// cone.
	      	    	hCOV.put(cellStr+"",initialMobileBearing+","+leftEdgeofCone+","+rightEdgeofCone+","+sweepAngle+","+distBetween);
	            }
	    	    oldAngle = newAngle;
	        }
	      }
	        
	      }
	      while(c.moveToNext());
	    rssiLat1 = 0;
	    rssiLon1 = 0;
	    float oldcelllat=0;
	    float oldcelllon=0;
	    c.moveToFirst();
	    if(c.moveToFirst()) 
	      do
	      {
	    	//get first position
	    	rssiLat2 	= (float) (c.getFloat(0)/1000000.0);
			rssiLon2 	= (float) (c.getFloat(1)/1000000.0);
			rssi 		= c.getInt(2);
	
			celllat 	= (float) (c.getFloat(3)/1000000.0);
			cellLon		= (float) (c.getFloat(4)/1000000.0);
			cellStr		= c.getString(5);
			lacStr		= c.getString(6);
			
			logdate     = c.getString(7);
	    
	      // On the first row the previous point is copied from the current one, so the first
	      // segment has zero length.
	      if(rssiLat1==0){
	        rssiLat1 = rssiLat2;
	        rssiLon1 = rssiLon2;
	      }
	    	 // Example: rssi -70 gives green 255 and red 255 minus 14 times 9, which is 129; rssi
	    	 // -100 gives red 255 and green 13 times 9, which is 117.
	    	 if(rssi > -84){
	    		greenColor = 255;
	    		redColor = 255 - ((rssi + 84)*9); 
	    		if(redColor < 0) redColor = 0;
	    		blueColor = 0;
	    	 }
	    	 else{
	    		   greenColor = (rssi + 113) * 9;
	    		   if(greenColor > 255) greenColor = 255;
	    		 redColor = 255;
	    		 blueColor = 0;
	    	 }
		     // KML orders colors as alpha, blue, green, red, so the parts are joined in that order
		     // and prefixed with alpha 90 below.
		     color = ut.DecToHex(blueColor)+ut.DecToHex(greenColor)+ut.DecToHex(redColor);
	    	
	        double distCal = (ut.gps2km(rssiLat2,rssiLon2,celllat, cellLon)) / 66; 
	        line = "<Placemark>\n"+
	       		"<Style id=\"rssiLines\">\n" +
	       		"<LineStyle id=\"khLineStyle582\">\n" +
	       		"<color>90"+color+"</color><width>6</width></LineStyle>\n" +
	       		"</Style>\n" +
	       		"<LineString id=\"khLineString585\">\n" +
	       		"<tessellate>1</tessellate>\n"+
	       		"<altitudeMode>clampToGround</altitudeMode>\n"+
	       		"<coordinates>"+rssiLon2+
					","+rssiLat2+
					",0 "+rssiLon1+
					","+rssiLat1+",0</coordinates>"+
	       		"</LineString>\n"+
	       		"</Placemark>\n";
	      
	        // save current position compare with old now and draw a line.
	        if(oldcelllat!=0 && oldcelllon!=0){
	        	// The cell marker and bubble are written only when the previous row had a nonzero
	        	// cell position, so the first row never gets them.
	        	line = line + "\n<Placemark>\n" + 
    			"<name>cid: "+cellStr+"</name>\n" + 
    			"<visibility>1</visibility>\n" + 
    			"<description>LAC: "+lacStr+", CELLID: "+cellStr+"</description>\n" + 
    			"<styleUrl>#globeIcon</styleUrl>\n" + 
    			"<Point>\n" + 
    			"<extrude>1</extrude>\n" + 
    			"<altitudeMode>relativeToGround</altitudeMode>\n" + 
    			"<coordinates>"+cellLon+","+celllat+",120" + 
    			"</coordinates>\n" + 
    			"</Point>\n" +   
    			"</Placemark>\n" + 
    			"<Placemark>\n" + 
    			"<name>Bubble: "+ cellStr +"</name>\n" + 
    			"<visibility>1</visibility>\n" + 
    			"<styleUrl>#covBubble</styleUrl>\n" +
    			"<Polygon>\n" +
    			"<extrude>1</extrude>\n" +
    			"<altitudeMode>relativeToGround</altitudeMode>\n" +
    			"<outerBoundaryIs>\n" +
    			"<LinearRing>\n" +
    			"<coordinates>\n";
            
            // The polygon ring starts at the cell site and runs out to the left edge of the cone
            // at the saved distance.
            if(hCOV.containsKey(cellStr)){ 
            	
            	double leftofCone = 0;
            	double rightofCone   = 0;
            	String coverage = hCOV.get(cellStr);
            	
            	String[] pos = coverage.split(",");
            	leftofCone = Double.parseDouble(pos[1]);
            	rightofCone = Double.parseDouble(pos[2]);
            	Double.parseDouble(pos[3]);
            	double radialDist = Double.parseDouble(pos[4]);
            	
            	    double[] latlon = ut.pointRadialDistance(celllat, cellLon, leftofCone, radialDist);
            	    line = line + (""+cellLon+","+celllat+",120 "+ latlon[1] + "," + latlon[0] + ",120\n");
            	    leftofCone += 10;
            	    
            	    // The angle wraps past north, so 355 plus 10 gives 5.
            	    leftofCone = leftofCone % 360;
            	    // Steps of 10 degrees continue while ut.clockwise(leftofCone, rightofCone)
            	    // holds; each pair repeats the last arc point and adds the new one.
            	    while(ut.clockwise(leftofCone, rightofCone)){
            	    	float hlat = (float)latlon[0];
            	    	float hlon = (float)latlon[1];
            	    	latlon = ut.pointRadialDistance(celllat, cellLon, leftofCone, radialDist);
            	    	line = line + (""+hlon+","+hlat+",120 "+ latlon[1] + "," + latlon[0] + ",120\n");
            	    	//add increased arc degrees
            	    	leftofCone += 10;
            	    	leftofCone = leftofCone % 360;
            	    }
            	    
            	    float hlat = (float)latlon[0];
        	    	float hlon = (float)latlon[1];
            	    // The ring ends exactly on the right edge and then returns to the cell site.
            	    latlon = ut.pointRadialDistance(celllat, cellLon, rightofCone, radialDist);
  	    	    	line = line + (""+hlon+","+hlat+",120 "+ latlon[1] + "," + latlon[0] + ",120\n");
  	    	    	line = line + (""+latlon[1]+","+latlon[0]+",120 "+ cellLon + "," + celllat + ",120\n");
            	    
            	    // Removing the cell means only its first marked row carries the cone; later
            	    // rows of that cell write an empty coordinates list.
            	    hCOV.remove(cellStr);
            	    
            	}
             line = line + "</coordinates>\n</LinearRing>\n</outerBoundaryIs>\n</Polygon>\n</Placemark>\n";
		        
	        }

	        outFile.println(line);
	        // The current cell position and point become the previous ones for the marker check
	        // and the next segment.
	        oldcelllat = celllat;
	        oldcelllon = cellLon;
	        
	        rssiLat1 = rssiLat2;
	        rssiLon1 = rssiLon2;
	      }
	      while(c.moveToNext());
	    line = "</Document></kml>\n";
	    
	    outFile.println(line);

	    c.close();
		
	}
	public void exportWiFiKMLTable(String tableName) throws IOException{
	    
    	String sql;
    	// The join keeps the rows whose rssi equals the best rssi of their ssid, freq, bssid and
    	// capabilities group, so ties yield more than one placemark.
    	sql = "SELECT a.rssi,a.ssid,a.freq,a.bssid,a.capabilities,a.latitude,a.longitude,a.logdate " +
    			"FROM gpsPoints as a JOIN (" +
    			"SELECT MAX(rssi) as rssi,ssid,freq,bssid,capabilities FROM gpsPoints " +
    			"GROUP BY ssid,freq,bssid,capabilities) as b " +
    			"ON a.bssid = b.bssid AND a.rssi = b.rssi ";

    	float wifiLon;
		float wifiLat;
		int rssi;
		String ssid;
		String logdate;
		String bssid;
		String freq;
		String cap;
		
    	Cursor c = _db.rawQuery(sql,null);

	    
	    String line = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
	                  "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" + 
	                  "<Document>\n" + 
	                  "<Style id=\"covBubble\">\n" + 
	                  "<LineStyle><width>1.5</width></LineStyle>\n" +
	                  "<PolyStyle>\n" + 
	                  "<color>17FF4B47</color>" + 
	                  "<fill>1</fill>" + 
	                  "<outline>1</outline>\n" + 
	                  "</PolyStyle>\n" + 
	                  "</Style>\n" + 
	                  "<Style id=\"globeIcon\">\n" + 
	                  "<IconStyle>\n" +   
					  "<Icon>\n" +  
					  "<href>http://maps.google.com/mapfiles/kml/shapes/polygon.png</href>\n" +  
					  "</Icon>\n" +  
					  "</IconStyle>\n" + 
					  "<LineStyle><width>4</width></LineStyle>\n" + 
					  "</Style>\n";	
	    
	    
	    outFile.println(line);

	    // Writes one point placemark per row, 20 units above ground, plus a covBubble placemark
	    // with no geometry.
	    if(c.moveToFirst())
	      do
	      {
	      //get first position
          wifiLat 	= (float) (c.getFloat(5)/1000000.0);
		  wifiLon 	= (float) (c.getFloat(6)/1000000.0);
		  rssi 		= c.getInt(0);
  		  logdate	= c.getString(7);
		  ssid 		= c.getString(1);
		  freq 		= c.getString(2);
		  bssid 	= c.getString(3);
		  cap		= c.getString(4);
		
		  line = "";
		  //Replace ampersands and angle brackets so the KML stays valid
		  ssid = ssid.replace("&", "_").replace("<", "_").replace(">", "_");
          line =  line + "\n<Placemark>\n" + 
    			"<name>SSID: "+ssid+"</name>\n" + 
    			"<visibility>1</visibility>\n" +
    			"<description>BSSID: "+bssid+", FREQ: "+freq+", TIME: "+logdate+", SECURITY: "+cap+"</description>\n" + 
    			"<styleUrl>#globeIcon</styleUrl>\n"+
    			"<Point>\n" + 
    			"<extrude>1</extrude>\n" + 
    			"<altitudeMode>relativeToGround</altitudeMode>\n" + 
    			"<coordinates>"+wifiLon+","+wifiLat+",20" + 
    			"</coordinates>\n" + 
    			"</Point>\n" +   
    			"</Placemark>\n" + 
    			"<Placemark>\n" + 
    			"<name>SSID: "+ssid+"</name>\n" + 
    			"<visibility>1</visibility>\n" + 
    			"<styleUrl>#covBubble</styleUrl>\n" + 
    			"</Placemark>\n";

	        outFile.println(line);
	      }
	      while(c.moveToNext());
	    
	    line = "</Document></kml>\n";
	    
	    outFile.println(line);

	    c.close();
		
	}
	/**
	 * Writes a header of column names, then one line per record, with fields joined by commas and
	 * no quoting.
	 */
	public void exportCSVTable(String tableName) throws IOException{
        String sql = "select * from " + tableName;
        Cursor cur = _db.rawQuery(sql, new String[0]);

        String name;
        int idx;
        int numcols = cur.getColumnCount();
        
        // On an empty table only the header is written.
        cur.moveToFirst();
        
        name = "";
        // Each name is followed by a comma, and the joined line then goes through ut.Chop before
        // it is printed.
        for (idx = 0; idx < numcols; idx++) {
            name += cur.getColumnName(idx);
            name += ",";
        }
        name = ut.Chop(name);
        
        outFile.println(name);
        
        while (cur.getPosition() < cur.getCount()) {
            
        	name = "";
            for (idx = 0; idx < numcols; idx++) {
                // A NULL column reads as null from getString and is appended as the text null.
                name += cur.getString(idx);
                name += ",";
            }
            name = ut.Chop(name);

            outFile.println(name);

            cur.moveToNext();
            
        }
        cur.close();
	}
	
    /**
     * Wraps the buffered file stream and writes each XML fragment as bytes in the platform default
     * charset, without line breaks; tags are only balanced if callers pair each start call with
     * its end call.
     */
    class Exporter {
        private BufferedOutputStream _bos;

        public Exporter(BufferedOutputStream bos) {
            _bos = bos;
        }

        /**
         * Closing the buffered stream flushes it and closes the underlying file stream too.
         */
        public void close() throws IOException {
            if (_bos != null) {
                _bos.close();
            }

        }

        private static final String START_DB = "<export-database name='";
        private static final String END_DB = "</export-database>";
        private static final String START_TABLE = "<table name='";
        private static final String END_TABLE = "</table>";
        private static final String START_ROW = "<row>";
        private static final String END_ROW = "</row>";
        private static final String START_COL = "<col name='";
        private static final String END_COL = "</col>";
        private static final String CLOSING_WITH_TICK = "'>";
        
        /**
         * The database path goes into the name attribute between single quotes.
         */
        public void startDbExport(String dbName) throws IOException {
            String stg = START_DB + dbName + CLOSING_WITH_TICK;
            _bos.write(stg.getBytes());
        }

        public void endDbExport() throws IOException {
            _bos.write(END_DB.getBytes());
        }

        public void startTable(String tableName) throws IOException {
            String stg = START_TABLE + tableName + CLOSING_WITH_TICK;
            _bos.write(stg.getBytes());
        }

        public void endTable() throws IOException {
            _bos.write(END_TABLE.getBytes());
        }

        public void startRow() throws IOException {
            _bos.write(START_ROW.getBytes());
        }

        public void endRow() throws IOException {
            _bos.write(END_ROW.getBytes());
        }

        /**
         * The column name is written unescaped inside single quotes, while the value goes through
         * TextUtils.htmlEncode.
         */
        public void addXMLColumn(String name, String val) throws IOException {
            // The value is escaped so that markup in it keeps the XML valid
            String stg = START_COL + name + CLOSING_WITH_TICK + TextUtils.htmlEncode(val) + END_COL;

            _bos.write(stg.getBytes());
        }
        public void addCSVRow(String row) throws IOException {
            _bos.write(row.getBytes());
        }
    }

    
	class Importer {

    }     
}
