/*
 * Runs a CompanionServer on a free port over a CSV catalog in the user's home folder, then drives
 * the Databases > Connect screens against it and checks the records and preferences the app takes
 * from it. A second HTTP server, built per case, answers /Query requests from a fixed table, so
 * each failure reply can be tried. The shared server is started once before the tests and stopped
 * after them. Each catalog write sets the file's modified time, and the second write in the first
 * test is given a later time than the first.
 */
package com.cynedor.xware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.codename1.ui.Display;

import desktop.CompanionServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Loading a catalog from the desktop program (its stand-in) through the Databases chooser. */
@RunWith(HostRunner.class)
public class ConnectTest {
    /**
     * The CSV file the server serves; writeCatalog rewrites it between connects.
     */
    private static File catalog;
    private static com.sun.net.httpserver.HttpServer server;

    @BeforeClass
    public static void startDesktopProgram() throws Exception {
        catalog = new File(System.getProperty("user.home"), "shelf.csv");
        // Port 0 lets the system pick a free port, which connect reads back through
        // server.getAddress(); uploads.txt sits beside the catalog.
        server = CompanionServer.start(0, new CompanionServer(catalog, new File(catalog.getParent(), "uploads.txt")));
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static void writeCatalog(long modified, String... lines) throws Exception {
        // Lines are joined with CRLF, the last one ends with CRLF as well, and the whole text is
        // encoded as UTF-8.
        Files.write(catalog.toPath(), (String.join("\r\n", lines) + "\r\n").getBytes("UTF-8"));
        // Set after writing, because the write itself moves the modified time to the moment of
        // writing.
        catalog.setLastModified(modified);
    }

    private static void connect(String host, String status) throws Exception {
        connect(host, server.getAddress().getPort(), status);
    }

    /** Databases > Connect, the host and port typed, Connect, then Done once the status says so. */
    private static void connect(String host, int port, String status) throws Exception {
        AppMain app = AppHost.app();
        // showDbChooser runs on the EDT through callSerially; each wait below polls until the
        // expected form is current before the next tap.
        Display.getInstance().callSerially(() -> app.showDbChooser(false));
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ChooserForm);
        AppHost.tap(AppResources.getMessage("rw.msg.ch.co"));
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ConnectForm);
        AppHost.typeHostAndPort(host, port);
        AppHost.tap(AppResources.getMessage("rw.msg.co.co"));
        // Returns only once a label with the expected status text shows, so the caller can tap
        // Done or Cancel next.
        AppHost.waitForLabel(status);
    }

    @Test
    public void loadsTheCatalogThenUpdatesIt() throws Exception {
        // With 0 the list sorts by artist, then title, as StartTest checks; here that gives John
        // Coltrane, Joni Mitchell, Miles Davis, which is the order asserted below.
        AppResources.setInt("pf.sr.ob", 0);
        AppHost.start();
        AppMain app = AppHost.app();
        // The first line holds the user column names and the second the field names; the quoted
        // title carries a comma that must stay inside the field.
        writeCatalog(1700000000000L,
                "Owner,Shelf",
                "TITLE,ARTIST,FORMAT,USER1,ROWKEY",
                "Blue Train,John Coltrane,LP,A3,1",
                "\"Songs, Old and New\",Joni Mitchell,CD,B1,2",
                "Kind of Blue,Miles Davis,CD,A4,3");
        connect("127.0.0.1", AppResources.formatMessage("rw.msg.co.sc", 3));
        AppHost.tap(AppResources.getMessage("done"));
        // The catalog takes the file's name without .csv, and its user column names are stored
        // under a key built from that name.
        assertArrayEquals(new String[] {"Blue Train", "Songs, Old and New", "Kind of Blue"}, AppHost.titles(app));
        assertEquals("shelf", AppResources.getString("pf.db.name", null));
        assertArrayEquals(new String[] {"Owner", "Shelf"}, AppResources.getStringArray("pf.db.ucol.shelf", null));

        // the desktop catalog changes: one record edited, one removed
        writeCatalog(1700000100000L,
                "Owner,Shelf",
                "TITLE,ARTIST,FORMAT,USER1,ROWKEY",
                "Blue Train,John Coltrane,CD,A3,1",
                "Kind of Blue (Legacy),Miles Davis,CD,A4,3");
        // Two records remain after the edit and the removal, so the status message is formatted
        // with 2.
        connect("127.0.0.1", AppResources.formatMessage("rw.msg.co.su", 2));
        AppHost.tap(AppResources.getMessage("done"));
        assertArrayEquals(new String[] {"Blue Train", "Kind of Blue (Legacy)"}, AppHost.titles(app));
        // Index 3 of the values is the FORMAT field, now CD, and only two titles are listed, so
        // the edited record replaced the old one rather than being added beside it.
        assertEquals("CD", ((MediaItem) app.getDatabase().getRecords().getItemAt(0)).getValues()[3]);
    }

    /** A desktop program that answers GETDB and GETROWS as given, and the rest as a catalog "broken" would. */
    private static com.sun.net.httpserver.HttpServer desktopAnswering(String getdb, String getrows) throws Exception {
        // Query names mapped to fixed replies; any name not in the map gets OK.
        java.util.Map<String, String> replies = new java.util.HashMap<>();
        replies.put("QDBNAME", "broken");
        replies.put("QDBDATE", "20260101000000");
        replies.put("QDEVRES", "48");
        replies.put("GETUCOL", "KO");
        replies.put("GETDB", getdb);
        replies.put("GETROW", "\"TITLE\",\"ARTIST\"\r\n");
        replies.put("GETROWS", getrows);
        com.sun.net.httpserver.HttpServer desktop = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        desktop.createContext("/Query", exchange -> {
            // The name looked up is the query string after its first four characters, cut at the
            // first '='.
            byte[] body = replies.getOrDefault(exchange.getRequestURI().getQuery().substring(4).split("=")[0], "OK")
                    .getBytes("UTF-8");
            // A length of -1 tells HttpServer that no body follows, which is what an empty reply
            // such as the empty GETROWS needs.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        desktop.start();
        return desktop;
    }

    @Test
    public void aFailedLoadIsReportedAndTheCatalogIsNotTaken() throws Exception {
        AppHost.start();
        // Each case holds the GETDB reply, the GETROWS reply and the status the Connect form must
        // show; the ERR text is shown as given, while the other two cases expect messages from
        // AppResources.
        String[][] cases = {
            {"ERR=The catalog is open in another program.", "", "The catalog is open in another program."},
            {"OK=1", "", AppResources.formatMessage("rw.msg.co.e3", "127.0.0.1")},
            {"OK=one", "", AppResources.getMessage("rw.msg.xw.ld")}};
        for (String[] answers : cases) {
            com.sun.net.httpserver.HttpServer desktop = desktopAnswering(answers[0], answers[1]);
            try {
                connect("127.0.0.1", desktop.getAddress().getPort(), answers[2]);
                // The connect thread must have ended before the stored catalog name is checked.
                AppHost.waitForThreads("$ConnectThread");
                AppHost.waitForLabel(answers[2]);
                // A failed load must leave the stored name as it was, never the "broken" that
                // QDBNAME reports.
                assertNotEquals("broken", AppResources.getString("pf.db.name", null));
                AppHost.tap(AppResources.getMessage("cancel"));
                AppHost.waitFor(() -> !(Display.getInstance().getCurrent() instanceof ConnectForm));
            } finally {
                desktop.stop(0);
            }
        }
        AppResources.setBoolean("pf.db.load", false);
    }

    @Test
    public void aBlankHostIsRefused() throws Exception {
        AppHost.start();
        // The shared server's port is passed, but the blank host alone must bring up the refusal
        // message.
        connect("", AppResources.getMessage("rw.msg.co.e11"));
        AppHost.tap(AppResources.getMessage("cancel"));
    }
}
