// Stand-in for the two cell-site lookup servers the app asks (Google's mobile map service and
// OpenCellID), which cannot be reached here. It answers both protocols on this machine from a
// cell-site CSV file in the app's site import format; point the app's "cellsiteserver"
// preference at it. Start: java -cp target/classes cellsites.CellSiteServer PORT SITES.csv
package cellsites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class CellSiteServer {
    /** Positions in degrees, by "lac,cellid" (Google's request) and "mcc,mnc,lac,cellid" (OpenCellID's). */
    private final Map<String, double[]> sites = new HashMap<String, double[]>();
    private final HttpServer server;

    /** Serves the sites of the file on a loopback port (0 picks a free one). */
    public CellSiteServer(int port, File sitesFile) throws IOException {
        load(sitesFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/glm/mmap", this::mapRequest);
        server.createContext("/cell/get", this::cellRequest);
        server.start();
    }

    /** The base address to put in the "cellsiteserver" preference. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Rows of mcc,mnc,lac,cellid,lat,lon (6 fields) or with a leading id (7); a header line is skipped. */
    private void load(File sitesFile) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(sitesFile))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.trim().split(",");
                int first = fields.length - 6;
                if (first < 0 || !fields[first].trim().matches("\\d+")) {
                    continue;
                }
                double[] position = new double[2];
                for (int i = 0; i < 2; i++) {
                    position[i] = Double.parseDouble(fields[first + 4 + i]);
                    // values beyond 1e6 are integer microdegrees, as the site import reads them
                    if (Math.abs(position[i]) > 1e6) {
                        position[i] /= 1e6;
                    }
                }
                String lacAndCell = Integer.parseInt(fields[first + 2].trim()) + "," + Integer.parseInt(fields[first + 3].trim());
                sites.put(lacAndCell, position);
                sites.put(Integer.parseInt(fields[first].trim()) + "," + Integer.parseInt(fields[first + 1].trim()) + ","
                        + lacAndCell, position);
            }
        }
    }

    /**
     * Google's binary request: a header of short, long, four strings, byte, three ints and a
     * string, then the cell id and LAC. The reply is short, byte, int status (0 found, 1 not),
     * and for a found cell the position in microdegrees, accuracy, an int and a string.
     */
    private void mapRequest(HttpExchange exchange) throws IOException {
        DataInputStream request = new DataInputStream(exchange.getRequestBody());
        request.readShort();
        request.readLong();
        for (int i = 0; i < 4; i++) {
            request.readUTF();
        }
        request.readByte();
        for (int i = 0; i < 3; i++) {
            request.readInt();
        }
        request.readUTF();
        int cellId = request.readInt();
        int lac = request.readInt();
        double[] position = sites.get(lac + "," + cellId);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream reply = new DataOutputStream(body);
        reply.writeShort(0);
        reply.writeByte(0);
        reply.writeInt(position == null ? 1 : 0);
        if (position != null) {
            reply.writeInt((int) Math.round(position[0] * 1e6));
            reply.writeInt((int) Math.round(position[1] * 1e6));
            reply.writeInt(0);
            reply.writeInt(0);
            reply.writeUTF("");
        }
        send(exchange, body.toByteArray());
    }

    /** OpenCellID's text query: one line "lat,lon,mcc,mnc,lac,cellid" for a known cell, no line otherwise. */
    private void cellRequest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        String key = query.get("mcc") + "," + query.get("mnc") + "," + query.get("lac") + "," + query.get("cellid");
        double[] position = sites.get(key);
        String line = position == null ? "" : position[0] + "," + position[1] + "," + key + "\n";
        send(exchange, line.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CellSiteServer server = new CellSiteServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("cell-site lookups served at " + server.address());
    }
}
