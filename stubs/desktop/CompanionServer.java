// Stand-in for the desktop companion program (the maker's, not to be had): a small HTTP server on
// this machine that serves one catalog from a CSV file to the app's ConnectForm and takes the
// codes that UploadForm sends. Run: java -cp target/classes desktop.CompanionServer PORT CATALOG.csv [UPLOADS.txt]
//
// The CSV file: the column names on the first line (ROWKEY identifies rows; without that column
// the rows are keyed 1, 2, 3 ...), then one line per record. As in the app's CSV import, a first
// line that does not begin with TITLE holds the user column labels and the names follow it.
// Requests are GET /Query?REQ=<request>; rows go out as CSV lines with newlines escaped as \n.
package desktop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompanionServer {
    private static final int BATCH = 10;
    /** Thumbnail sizes for the device resolutions 1 to 6 that QDEVRES names. */
    private static final int[] THUMBNAILS = {28, 36, 48, 72, 96, 128};

    private final File catalog;
    private final File uploads;
    private final Set<String> datesSent = new HashSet<>();
    private String[] labels;
    private String[] columns;
    private List<String[]> rows;
    private int next;

    public CompanionServer(File catalog, File uploads) {
        this.catalog = catalog;
        this.uploads = uploads;
    }

    public static void main(String[] args) throws IOException {
        File catalog = new File(args[1]);
        File uploads = new File(args.length > 2 ? args[2] : "uploads.txt");
        start(Integer.parseInt(args[0]), new CompanionServer(catalog, uploads));
        System.out.println("Serving " + catalog + " on 127.0.0.1:" + args[0] + ", uploads to " + uploads);
    }

    public static HttpServer start(int port, CompanionServer companion) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Query", companion::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        String reply = query.startsWith("REQ=") ? answer(query.substring(4)) : "ERR=No request";
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String answer(String request) throws IOException {
        String name = request;
        String argument = "";
        int eq = request.indexOf('=');
        if (eq != -1) {
            name = request.substring(0, eq);
            argument = request.substring(eq + 1);
        }
        switch (name) {
            case "PING":
            case "DONE":
            case "QACR":
                return "OK";
            case "QDBNAME":
                if (argument.isEmpty()) {
                    return "ERR=No catalog type was given.";
                }
                String file = catalog.getName();
                return file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
            case "QDBDATE":
                String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(catalog.lastModified()));
                datesSent.add(date);
                return date;
            case "QDEVRES":
                int resolution = Math.max(1, Math.min(THUMBNAILS.length, Integer.parseInt(argument)));
                return String.valueOf(THUMBNAILS[resolution - 1]);
            case "QUPDDBOK":
                // <date>=<columns>: an update is possible for a copy that this program sent, with the same columns
                load();
                int split = argument.indexOf('=');
                boolean known = split != -1 && datesSent.contains(argument.substring(0, split));
                boolean sameColumns = split != -1 && argument.substring(split + 1).equals(String.join(",", columns));
                return known && sameColumns ? "OK" : "KO";
            case "GETUCOL":
                load();
                return labels == null ? "KO" : csv(labels);
            case "GETDB":
            case "UPDDB":
                load();
                next = 0;
                return "OK=" + rows.size();
            case "GETROW":
                return csv(columns);
            case "GETROWS":
                StringBuilder batch = new StringBuilder();
                for (int end = Math.min(rows.size(), next + BATCH); next < end; next++) {
                    batch.append(csv(rows.get(next)));
                }
                return batch.toString();
            case "QROWKEYS":
                int key = Arrays.asList(columns).indexOf("ROWKEY");
                List<Long> keys = new ArrayList<>();
                for (String[] row : rows) {
                    keys.add(Long.parseLong(row[key]));
                }
                keys.sort(null);
                StringBuilder line = new StringBuilder();
                for (Long k : keys) {
                    line.append(line.length() == 0 ? "" : ",").append(k);
                }
                return line.toString();
            case "QUPL":
                Files.write(uploads.toPath(), (argument.replace(',', '\n') + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "OK";
            default:
                return "ERR=Unknown request " + name;
        }
    }

    /** Reads the catalog file. */
    private void load() throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String[] record : parse(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8))) {
            if (record.length > 1 || !record[0].isEmpty()) {
                lines.add(record);
            }
        }
        labels = null;
        if (!lines.get(0)[0].equals("TITLE")) {
            labels = lines.remove(0);
        }
        columns = lines.remove(0);
        rows = lines;
        if (!Arrays.asList(columns).contains("ROWKEY")) {
            columns = Arrays.copyOf(columns, columns.length + 1);
            columns[columns.length - 1] = "ROWKEY";
            for (int i = 0; i < rows.size(); i++) {
                String[] row = Arrays.copyOf(rows.get(i), columns.length);
                row[columns.length - 1] = String.valueOf(i + 1);
                rows.set(i, row);
            }
        }
    }

    /** Splits CSV text into records: fields in double quotes may hold commas, quotes ("") and line breaks. */
    static List<String[]> parse(String text) {
        List<String[]> records = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n') {
                fields.add(field.toString());
                field.setLength(0);
                records.add(fields.toArray(new String[0]));
                fields.clear();
            } else if (c != '\r') {
                field.append(c);
            }
        }
        if (field.length() > 0 || !fields.isEmpty()) {
            fields.add(field.toString());
            records.add(fields.toArray(new String[0]));
        }
        return records;
    }

    /** One CSV line, every field quoted, newlines escaped as \n. */
    private static String csv(String[] fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            String value = fields[i] == null ? "" : fields[i];
            value = value.replace("\r\n", "\n").replace("\n", "\\n").replace("\"", "\"\"");
            line.append(i == 0 ? "" : ",").append('"').append(value).append('"');
        }
        return line.append("\r\n").toString();
    }
}
