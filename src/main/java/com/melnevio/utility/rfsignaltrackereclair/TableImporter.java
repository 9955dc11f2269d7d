/*
 * Exports one table of an SQLite database to a file in rfsignaldata on external storage, as XML,
 * CSV or KML. export opens the output for the chosen format into the shared xmlWriter or writer
 * field and scans sqlite_master for a name matching tableName. It then hands that name to the
 * matching exporter and finally closes the output and the database. The private exporters write
 * through those fields, so they work only after export has opened them. The KML exporters read
 * gpsPoints directly: one places each network at its strongest reading, the other links readings
 * with colored lines and adds coverage fans around cell sites built from bearings gathered in a
 * first pass.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableImporter
{
	private Context context;
	private SQLiteDatabase database;
	/**
	 * Output for CSV and KML, opened by export; XML goes through xmlWriter instead.
	 */
	private PrintWriter writer;
	private XmlWriter xmlWriter;
	/**
	 * Set from the constructor; when false, exportKmlCoverage skips the pass that gathers coverage
	 * arcs.
	 */
	private boolean bubblesEnabled = true;
	
	/**
	 * Helper for distances, bearings, destination points and text formatting used by the
	 * exporters.
	 */
	GeoUtils geo = new GeoUtils();
	
    /**
     * Standard Constructor
     */
    public TableImporter(Context ctx, SQLiteDatabase database, int type,
            boolean bubbles)
    {
        this.context = ctx;
        this.database = database;
        bubblesEnabled = bubbles;
    }

    /**
     * Writes the XML as bare fragments with no whitespace between elements. The caller must pair
     * each start call with its end call, as exportTableXml and export do, for the result to be
     * well formed.
     */
    class XmlWriter
    {
        private BufferedOutputStream out;

        public XmlWriter(BufferedOutputStream out)
        {
            this.out = out;
        }

        private void writeDatabaseStart(String dbName) throws IOException
        {
            String header = "<export-database name='" + dbName + "'>";
            this.out.write(header.getBytes());
        }

        private void writeColumn(String columnName, String value)
                throws IOException
        {
            // The value is escaped so that markup in it (an SSID "A & B", say) keeps the XML valid
            String data = "<col name='" + columnName + "'>" + TextUtils.htmlEncode(value) + "</col>";
            this.out.write(data.getBytes());
        }

        private void writeTableStart(String tableName) throws IOException
        {
            String header = "<table name='" + tableName + "'>";
            this.out.write(header.getBytes());
        }

        /**
         * Closing the BufferedOutputStream flushes its buffered bytes and closes the file stream
         * beneath it.
         */
        public void close() throws IOException
        {
            if (this.out != null)
            {
                this.out.close();
            }
        }

        public void writeDatabaseEnd() throws IOException
        {
            this.out.write("</export-database>".getBytes());
        }

        public void writeTableEnd() throws IOException
        {
            this.out.write("</table>".getBytes());
        }

        public void writeRowStart() throws IOException
        {
            this.out.write("<row>".getBytes());
        }

        public void writeRowEnd() throws IOException
        {
            this.out.write("</row>".getBytes());
        }
    }

    /**
     * Export Table to Xml File
     */
    private void exportTableXml(String tableName) throws IOException
    {
        // Writes one table element holding a row element per cursor row, with one col element per
        // column, named after the column.
        xmlWriter.writeTableStart(tableName);
        String sqlQuery = "select * from " + tableName;

        Cursor c = database.rawQuery(sqlQuery, new String[] {});
        int columnCount = c.getColumnCount();

        // On an empty result moveToFirst leaves the position equal to the count of 0. The loop
        // body then never runs, and only the table start and end tags are written.
        c.moveToFirst();
        while (c.getPosition() < c.getCount())
        {
            xmlWriter.writeRowStart();

            for (int i = 0; i < columnCount; i++)
            {
                String key = c.getColumnName(i);
                String value;
                String inputValue = c.getString(i);
                
                value = geo.parseDms(inputValue);
                xmlWriter.writeColumn(key, value);
            }
            xmlWriter.writeRowEnd();
            c.moveToNext();
        }
        
        c.close();
        xmlWriter.writeTableEnd();
    }

    /**
     * Export Table to Kml File
     */
    private void exportKmlCoverage(String tableName)
    {
                
        // Declares the covBubble polygon style used by the coverage fans and the globeIcon style
        // used by site and network placemarks. The Document opened here is closed after the second
        // pass.
        String kmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            +   "<kml xmlns=\"http://www.opengis.net/kml/2.2\" "
            +   "xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n"
            +   "<Document>\n"
            +   "<Style id=\"covBubble\">\n"
            +   "<LineStyle><width>1.5</width></LineStyle>\n"
            +   "<PolyStyle>\n"
            +   "<color>"
            +   "80FF4B47"
            +   "</color><fill>1</fill><outline>0</outline>\n"
            +   "</PolyStyle>\n"
            +   "</Style>\n"
            +   "<Style id=\"globeIcon\">\n"
            +   "<IconStyle>\n"
            +   "<Icon>\n"
            +   "<href>http://maps.google.com/mapfiles/kml/shapes/polygon.png</href>\n"
            +   "</Icon>\n"
            +   "</IconStyle>\n"
            +   "<LineStyle><width>4</width></LineStyle>\n"
            +   "</Style>\n";

        writer.println(kmlHeader);
        
        // Both passes walk this same cursor in log-date order, so the order decides which rows are
        // consecutive and therefore where a tower change is seen.
        final String query = "SELECT DISTINCT latitude,longitude,rssi,site_lat,site_lng,cellid,lac,logdate FROM gpsPoints order by logdate";
        Cursor c = database.rawQuery(query, null);
        // Position of the previous reading, used as the far end of each line segment; 0 means
        // there is no previous reading yet.
        float tlat = 0.0f;
        float tlong = 0.0f;
        // Tower id of the last row that passed the first pass's filter; a change resets the arc
        // state below.
        String pTowerId = "";
                
        // -1 marks that no arc is in progress yet; hCellHeading holds the previous accepted
        // heading, which decides which arc edge may move.
        double curCellHeading = -1;
        double hCellHeading = -1;
        double lBearing = 0.0d;
        double rBearing = 0.0d;
        double maxArcLen = 0.0d;
        
        double cHead = 0;
        
        // Step in degrees between points on a fan's curved edge.
        double azRng = 10.0d;
        
        // cellid -> "centerBearing,lBearing,rBearing,maxArcLen,distance"
        Hashtable<String, String> heading = new Hashtable<String, String>();
        
        // Determine cell coverage arc
        heading.clear();
        String towerId = "";
        // First pass: for each tower id, find the widest arc of bearings from its site to the
        // readings that pass the filter. When bubblesEnabled is false this pass is skipped and
        // heading stays empty, so the second pass writes no fan coordinates.
        if (c.moveToFirst() && bubblesEnabled == true)
        {
            do
            {
                float lat = c.getFloat(0);
                float lng = c.getFloat(1);
                int rssi = c.getInt(2);
                float site_lat = c.getFloat(3);
                float site_lng = c.getFloat(4);
                
                // Coordinates are stored scaled by 1E6, so 45123456 becomes 45.123456.
                lat = (float) (lat / 1E6);
                lng = (float) (lng / 1E6);
                site_lat = (float) (site_lat / 1E6);
                site_lng = (float) (site_lng / 1E6);
                
                
                towerId = c.getString(5);
                
                // save coverage area so long as it is 
                // for a valid cell tower within a
                // maximum range from the site location
                double distToSite = geo.haversineDistance(lat, lng, site_lat, site_lng);
                
                // Only readings with a known site (both coordinates nonzero), a haversineDistance
                // to it below 50, and an rssi below -20 shape an arc.
                if (site_lat != 0.0d && site_lng != 0.0d && distToSite < 50.0d && rssi < -20)
                {
                    // Adding 360 before the modulo maps a negative bearing into 0 to 360: -30
                    // gives 330, while 30 gives 390 % 360 = 30.
                    cHead = ((geo.bearing(site_lat, site_lng, lat, lng)) + 360d) % 360d;
                    
                    //if new cell, reset variables for determining arc length
                    if (curCellHeading == -1 || !pTowerId.equals(towerId))
                    {
                        //tower id has changed
                        if (heading.containsKey(towerId))
                        {
                            // we need to grab the entry here
                            String cellHeading = heading.get(towerId);
                            // The entry format is
                            // centerBearing,lBearing,rBearing,maxArcLen,distance. When a tower's
                            // rows are not contiguous, a tower seen earlier resumes its stored arc
                            // instead of starting over.
                            String[] headings = cellHeading.split(",");
                            
                            // set centerline start bearing for new cell
                            curCellHeading = Double.parseDouble(headings[0]);
                            
                            // set left and right bearings for arc
                            lBearing = Double.parseDouble(headings[1]);
                            rBearing = Double.parseDouble(headings[2]);
                            
                            // find arc length
                            maxArcLen = Double.parseDouble(headings[3]);
                        }
                        else
                        {
                            // A tower with no entry yet starts a zero-width arc at this heading.
                            maxArcLen = 0.0d;
                            curCellHeading = cHead;
                            lBearing = cHead;
                            rBearing = cHead;
                        }
                        
                        //remember the current tower id
                        if (!pTowerId.equals(towerId))
                        {
                            //cell id has changed
                            pTowerId = towerId;
                        }
                    }
                    
                    // determine arc start/end angles for cell coverage (arc)
                    if (geo.isShorterClockwise(hCellHeading, cHead))
                    {
                        // rBearing moves to cHead when isShorterClockwise holds both from the
                        // previous heading and from rBearing to cHead. Otherwise lBearing moves
                        // when it does not hold from lBearing. A heading that fits neither case
                        // leaves the arc as it is.
                        if (geo.isShorterClockwise(rBearing, cHead))
                        {
                            rBearing = cHead;
                        }
                    }
                    else if (!geo.isShorterClockwise(lBearing, cHead))
                    {
                        lBearing = cHead;
                    }
                    
                    // The entry is replaced only when the arc grows past the widest so far. It
                    // therefore keeps the widest arc and the distance of the reading that last
                    // widened it, and an arc that never exceeds 0 is never stored.
                    double currentArcLen = geo.angleDifference(lBearing, rBearing); 
                    if (currentArcLen > maxArcLen)
                    {
                        maxArcLen = currentArcLen;
                        heading.put("" + towerId, "" + curCellHeading + "," 
                                + lBearing + "," + rBearing + "," + maxArcLen + "," + distToSite);
                    }
                    
                    //store previous heading to find obtuse angle split(s)
                    //will be used next loop iteration
                    hCellHeading = cHead;
                }
            }
            while (c.moveToNext());
        }
        
        c.moveToFirst();
        
        String cellDistString;
        
        int red;
        int green;
        
        double[] destPoint;

        float prevSiteLat = 0.0f;
        float prevSiteLng = 0.0f;
        String cellId = "0";
        String colorString = "";
        
        // Second pass: for each reading, one colored line back to the previous reading, plus a
        // site icon and coverage fan where the conditions below allow.
        if (c.moveToFirst())
        {
            do
            {
                float lat = c.getFloat(0);
                float lng = c.getFloat(1);
                int rssi = c.getInt(2);
                float site_lat = c.getFloat(3);
                float site_lng = c.getFloat(4);

                cellId = c.getString(5);
                String lac = c.getString(6);
                String logdate = c.getString(7);
                
                lat = (float) (lat / 1E6);
                lng = (float) (lng / 1E6);
                site_lat = (float) (site_lat / 1E6);
                site_lng = (float) (site_lng / 1E6);
                
                // The first reading has no predecessor, so its segment starts and ends at itself.
                if (tlat == 0)
                {
                    tlat = lat;
                    tlong = lng;
                }
                
                // Above -84 dBm red stays at 255 and green drops by 9 per dBm;
                // below it green stays at 255 and red rises by 9 per dBm from -113 dBm.
                if (rssi > -84)
                {
                    // For example, -70 dBm gives red 255 and green 255 - 14*9 = 129. -100 dBm
                    // gives red 13*9 = 117 and green 255. -84 dBm takes the else branch and clamps
                    // red from 261 to 255.
                    red = 255;
                    green = 255 - ((rssi + 84) * 9);
                    if (green < 0)
                    {
                        green = 0;
                    }
                }
                else
                {
                    red = (rssi + 113) * 9;
                    if (red > 255) 
                    {
                        red = 255;
                    }
                    green = 255;
                }
                
                // build background color string
                colorString = "";
                // After the alpha prefix, KML reads a color as blue, green, red, so these three
                // parts fill those slots in that order, with blue from toHex of 0.
                colorString = colorString + geo.toHex(0);
                colorString = colorString + geo.toHex(red);
                colorString = colorString + geo.toHex(green);
                
                double distToSite = geo.haversineDistance(lat, lng, site_lat, site_lng) / 66.0;
                
                // KML coordinates are longitude,latitude,altitude; the segment runs from this
                // reading back to the previous one.
                cellDistString = "<Placemark>\n"
                    +   "<Style id=\"rssiLines\">\n"
                    +   "<LineStyle id=\"khLineStyle582\">\n"
                    +   "<color>" 
                    +   "90" // 60% transparent 
                    + colorString
                    +   "</color>"
                    +   "<width>5</width>"
                    +   "</LineStyle>\n"
                    +   "</Style>\n"
                    +   "<LineString id=\"khLineString585\">\n"
                    +   "<tessellate>1</tessellate>\n"
                    +   "<altitudeMode>clampToGround</altitudeMode>\n"
                    +   "<coordinates>"
                    + lng + "," + lat + ",0 "
                    + tlong + "," + tlat + ",0"
                    +   "</coordinates>"
                    +   "</LineString>\n"
                    +   "</Placemark>\n";
                
                // site placemark and bubble are added when the previous point had a site
                if (prevSiteLat != 0 && prevSiteLng != 0)
                {
                
                    // The site icon and bubble use this row's cell id and site position, raised to
                    // altitude 120.
                    cellDistString = 
                            cellDistString
                            +   "\n<Placemark>\n"
                            +   "<name>cid: " + cellId + "</name>\n"
                            +   "<visibility>1</visibility>\n"
                            +   "<description>LAC: "
                            + lac + ", CELLID: " + cellId + "</description>\n"
                            +   "<styleUrl>#globeIcon</styleUrl>\n"
                            +   "<Point>\n"
                            +   "<extrude>1</extrude>\n"
                            +   "<altitudeMode>relativeToGround</altitudeMode>\n"
                            +   "<coordinates>"
                            + site_lng + "," + site_lat + ",120"
                            +   "</coordinates>\n"
                            +"</Point>\n"
                            +   "</Placemark>\n"
                    
                            +   "<Placemark>\n"
                            +   "<name>Bubble: " + cellId + "</name>\n"
                            +   "<visibility>1</visibility>\n"
                            +   "<styleUrl>#covBubble</styleUrl>\n"
                            +   "<Polygon>\n"
                            +   "<extrude>1</extrude>\n"
                            +   "<altitudeMode>relativeToGround</altitudeMode>\n" 
                            +   "<outerBoundaryIs>\n"
                            +   "<LinearRing>\n"
                            +   "<coordinates>"
                            +   "\n";
                    
                    // Each cell's entry is removed once its fan is drawn. Only the first
                    // qualifying reading of a cell draws the fan, and later readings, or cells
                    // without an entry, write the polygon tags with no coordinates.
                    if (heading.containsKey(cellId)) {
                        
                        // we need to grab the entry here
                        String cellHeading = heading.get(cellId);
                        
                        String[] headings = cellHeading.split(",");
                        
                        // set left and right bearings for arc
                        lBearing = Double.parseDouble(headings[1]);
                        rBearing = Double.parseDouble(headings[2]);
                        
                        // find arc length
                        maxArcLen = Double.parseDouble(headings[3]);
                        
                        // stored distance to site is used as the bubble radius
                        double radius = Double.parseDouble(headings[4]);
                        
                        //bubble polygon
                        destPoint = geo.destinationPoint(site_lat,site_lng,lBearing,radius);
                        
                        // center lat/long and its "cloud height"
                        cellDistString = cellDistString + site_lng  + "," 
                                + site_lat + ",120 ";
                        
                        // destinationPoint's result is read as [0] latitude and [1] longitude, so
                        // it is written in swapped order to keep longitude first.
                        cellDistString = cellDistString + destPoint[1] + ","
                                +destPoint[0] + ",120\n";
                        
                        // set start azimuth to leftmost boundary bearing
                        double tAzimuth = (lBearing + azRng) % 360;
                        
                        // The curved edge is walked in 10-degree steps starting 10 degrees past
                        // lBearing. With lBearing 350 the first step is (350 + 10) % 360 = 0, so
                        // the modulo carries the walk across north.
                        float prevLat;
                        float prevLng;
                        
                        // loop on azimuth (next azimuth = tAzimuth + 10)
                        // calculate dest lat/long for current azimuth and distance to cell tower
                        // until the azimuth reaches the rightmost boundary bearing
                        while ( geo.isShorterClockwise(tAzimuth, rBearing) )
                        {         
                            // store previous dest point coords before getting new one
                            prevLat = (float)destPoint[0];
                            prevLng = (float)destPoint[1];
                            
                            // Each step writes the previous edge point and then the new one, so
                            // consecutive pairs share a point.
                            destPoint = geo.destinationPoint(site_lat, site_lng, tAzimuth, radius);
                            
                            cellDistString = cellDistString + prevLng + "," + prevLat + ",120 ";
                            
                            // bearing + 10 and modulo 360 to guarantee between
                            // zero and 360 degrees
                            tAzimuth = (tAzimuth + azRng) % 360;
                            
                            cellDistString = cellDistString + destPoint[1] + "," + destPoint[0] + ",120\n";
                            
                            
                        }
                        // rightmost boundary point for the bubble
                        prevLat = (float)destPoint[0];
                        prevLng = (float)destPoint[1];
                        
                        // A point computed exactly at rBearing ends the curved edge, whatever step
                        // the loop stopped on, before the ring returns to the site.
                        destPoint = geo.destinationPoint(site_lat, site_lng, rBearing, radius);
                        
                        cellDistString = cellDistString + prevLng + "," + prevLat + ",120 ";
                        
                        cellDistString = cellDistString + destPoint[1] + "," + destPoint[0]  + ",120\n";
                        
                        cellDistString = cellDistString + (destPoint[1]) + "," 
                        + destPoint[0] + ",120 ";
                        
                        //center point to connect the full circle
                        cellDistString = cellDistString + site_lng  + "," 
                                + site_lat + ",120\n";
                        
                        // done with this cell, remove from list
                        heading.remove(cellId);
                        
                    } 
                    cellDistString = cellDistString
                    +   "</coordinates>\n"
                    +   "</LinearRing>\n"
                    +   "</outerBoundaryIs>\n"
                    +   "</Polygon>\n"
                    +   "</Placemark>\n";
                }
                
                writer.println(cellDistString);
                
                //remember location variables for next loop
                prevSiteLat = site_lat;
                prevSiteLng = site_lng;
            
                // This reading becomes the far end of the next segment, and its site is the one
                // the next row checks.
                tlat = lat;
                tlong = lng;
                
            } while (c.moveToNext());   
            
        }
        
        // Closes the Document opened with the header.
        writer.println("</Document></kml>\n");       
        c.close();
    }

    /**
     * Export Table to Kml File
     */
    private void exportKmlPoints(String tableName)
    {
    	// For each network, keyed by ssid, freq, bssid and capabilities, the subquery finds the
    	// highest rssi. The join keeps readings of that bssid at that rssi, so each network is
    	// placed where it was heard strongest, and readings tied at the maximum each give a
    	// placemark.
    	final String query = "SELECT DISTINCT a.rssi,a.ssid,a.freq,a.bssid,a.capabilities,a.latitude,a.longitude,a.logdate FROM gpsPoints as a JOIN (SELECT MAX(rssi) as rssi,ssid,freq,bssid,capabilities FROM gpsPoints GROUP BY ssid,freq,bssid,capabilities) as b ON a.bssid = b.bssid AND a.rssi = b.rssi ";
        Cursor c = database.rawQuery(query, null);
                
        // Add placemark and write out to xml kml file
        writer.println(
        		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
				"<Document>\n" +
				"<Style id=\"covBubble\">\n" +
				"<LineStyle><width>1.5</width></LineStyle>\n" +
				"<PolyStyle><color>17FF4B47</color><fill>1</fill><outline>1</outline></PolyStyle>\n" +
				"</Style>\n" +
				"<Style id=\"globeIcon\">\n" +
				"<IconStyle>\n" +
				"<Icon><href>http://maps.google.com/mapfiles/kml/shapes/polygon.png</href></Icon>\n" +
				"</IconStyle>\n" +
				"<LineStyle><width>2</width></LineStyle>\n" +
				"</Style>\n");

        if (c.moveToFirst())
        {
            do
            {
                // Column indices follow the select list: 0 rssi, 1 ssid, 2 freq, 3 bssid, 4
                // capabilities, 5 latitude, 6 longitude, 7 logdate.
                float lat = c.getFloat(5);
                float lng = c.getFloat(6);
                int rssi = c.getInt(0);

                // Make lat and lng float value
                lat = (float) (lat / 1E6);
                lng = (float) (lng / 1E6);

                String time = c.getString(7);

                String ssid = c.getString(1);
                String freq = c.getString(2);
                String bss = c.getString(3);
                String cap = c.getString(4);
                
                // A bare & or an angle bracket is not allowed in XML text, so each is replaced in
                // the name.
                String name = ssid.replace("&", "_").replace("<", "_").replace(">", "_");
                
                // The point's altitude rises with signal strength as (rssi + 130) / 2, truncated:
                // -70 dBm gives 30 and -90 dBm gives 20.
                String cellDistString = "\n<Placemark>\n<name>" + name
                    + "</name>\n<visibility>1</visibility>"
                    + "\n<description>BSSID: " + bss + ","
                    + "\n FREQ: " + freq + ", TIME: " + time
                    + ",\n RSSI: " + rssi + "dBm,\n SECURITY: "
                    + cap
                    + "</description>\n<styleUrl>#globeIcon</styleUrl>"
                    + "<Point>\n<extrude>1</extrude>\n<altitudeMode>relativeToGround</altitudeMode>\n<coordinates>"
                    + lng + ","
                    + lat + "," + (int)((rssi + 130.0) / 2.0) + "</coordinates>\n</Point>\n</Placemark>\n" 
                    + "<Placemark>\n<name>" + name + "</name>\n<visibility>1"
                    + "</visibility>\n<styleUrl>#covBubble</styleUrl>\n</Placemark>\n";
                writer.println(cellDistString);
                        
            } while (c.moveToNext());
        }
        
        writer.println("</Document></kml>\n");
        c.close();
    }
    
    
    /**
     * Export Table to Csv File
     */
    private void exportCsv(String tableName)
    {
        // Query all data from the table and use
        // it for storing into CSV
        String sqlQuery = "select DISTINCT * from " + tableName;

        Cursor c = database.rawQuery(sqlQuery, new String[] {});

        // Move to first record
        c.moveToFirst();
        int columnCount = c.getColumnCount();

        // Adding header
        String csvHeader = "";
        for (int i = 0; i < columnCount; i++)
        {
            csvHeader += c.getColumnName(i) + ",";
        }

        // Remove the last comma
        csvHeader = geo.removeLastChar(csvHeader);

        // Write the header out
        writer.println(csvHeader);

        // An empty table writes the header alone
        while (c.getPosition() < c.getCount())
        {
            String row = "";

            for (int i = 0; i < columnCount; i++)
            {
                // A NULL column comes back from getString as null and is written as the text null
                // by string concatenation.
                row += c.getString(i) + ",";
            }

            // Remove the last comma
            row = geo.removeLastChar(row);

            writer.println(row);
            c.moveToNext(); // Loop while there are more records available
        }

        c.close();
    }

    /**
     * Main routine of TableImporter
     */
    public void export(int type, String tableName, String fileName, boolean bubbles)
    {
        String filePath = "";
        String outputPath = "";

        // Group 1 is the first run of word characters (letters, digits, underscore) and becomes
        // the base name; the format's own extension replaces the rest. "survey.csv" gives
        // rfsignaldata/survey, and "my-log.txt" gives rfsignaldata/my.
        Pattern p = Pattern.compile("(\\w+)(\\.?\\w*)");

        // With an empty fileName, filePath stays empty and the output path is just the extension,
        // such as ".csv".
        if (!fileName.equals(""))
        {
            filePath = Environment.getExternalStorageDirectory() + "/rfsignaldata/" + fileName;
            Matcher m = p.matcher(fileName);
            if (m.find())
            {
                filePath = Environment.getExternalStorageDirectory() + "/rfsignaldata/" + m.group(1);
            }
        }
             
        try
        {
            // Types 0, 1 and 2 open an XML, CSV or KML output, and the exporters called below
            // write to the field opened here.
            switch (type)
            {
                case 0: // EXPORT_XML_FORMAT
                    outputPath = filePath + ".xml";
                    File xmlFile = new File(outputPath);
                    
                    // an existing file is overwritten, as the CSV and KML exports do
                    FileOutputStream fout = new FileOutputStream(xmlFile);
                    BufferedOutputStream bout = new BufferedOutputStream(
                            fout);
                    xmlWriter = new XmlWriter(bout);
                    break;

                case 1: // EXPORT_CSV_FORMAT
                    outputPath = filePath + ".csv";
                    // FileWriter without append truncates an existing file.
                    writer = new PrintWriter(new FileWriter(outputPath));
                    break;
                case 2: // EXPORT_KML_FORMAT
                    outputPath = filePath + ".kml";
                    writer = new PrintWriter(new FileWriter(outputPath));
                    break;
            }
        }
        catch (Exception e)
        {
            // The output could not be opened, so nothing is exported
            e.printStackTrace();
            return;
        }

        // sqlite_master lists the schema's objects, so a table is exported only if some entry
        // carries tableName, compared ignoring case. The stored tName, not tableName, is passed
        // on.
        String query = "SELECT * FROM " + "sqlite_master";
        Cursor c;

        try
        {
            if (type == 0 /* EXPORT_XML_FORMAT */)
            {
                // XML wraps all tables in an export-database element named after the database file
                // path.
                xmlWriter.writeDatabaseStart(database.getPath());
            }

            c = database.rawQuery(query, new String[] {});
            
            c.moveToFirst();
            String tName;
            while (c.getPosition() < c.getCount())
            {
                tName = c.getString(c.getColumnIndex("name"));
                if (tableName.equalsIgnoreCase(tName))
                {
                    switch (type)
                    {
                        case 0: // EXPORT_XML_FORMAT
                            exportTableXml(tName);
                            break;
                        case 1: // EXPORT_CSV_FORMAT
                            exportCsv(tName);
                            break;
                        case 2: // EXPORT_KML_FORMAT
                            // For KML, bubbles true selects the strongest-point export and false
                            // the coverage export. The coverage export's own bubble drawing
                            // follows the constructor's bubbles value, not this one.
                            if (bubbles == true)
                            {
                                exportKmlPoints(tName);
                            }
                            else
                            {
                                exportKmlCoverage(tName);
                            }
                            break;
                    }
                }
                c.moveToNext();
            }

            c.close(); // This is to close the correspondent c
            // Closing flushes the buffered output; until then the file may not hold everything
            // written.
            if (type == 0 /* EXPORT_XML_FORMAT */)
            {
                xmlWriter.writeDatabaseEnd();
                xmlWriter.close();
            }
            else
            {
                writer.close();
            }

            // The database passed to the constructor is closed here, so it must be reopened before
            // any further use.
            database.close(); // This is to close the opened database
        }
        catch (IOException e)
        {
            // An I/O error stops the export; it is printed and not passed to the caller.
            e.printStackTrace();
        }

    }
}
