/*
 * Drives the Databases chooser through AppHost to import a CSV file from Codename One Storage,
 * export the open catalog to a CSV file, and delete a listed database after a confirmation dialog.
 * Each test starts the app and sets pf.sr.ob to 1 first. choose then opens the chooser on the EDT
 * and waits until the chosen option's form is current, so every tap that follows lands on that
 * form.
 */
package com.cynedor.xware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.codename1.ui.Display;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Import from a CSV document, export to one, and the list of databases with delete. */
@RunWith(HostRunner.class)
public class DocumentsTest {
    private AppMain app;

    @Before
    public void started() throws Exception {
        AppHost.start();
        app = AppHost.app();
        // With 1 the list is sorted by title, which is why the imported titles are checked in
        // alphabetical order rather than in file order.
        AppResources.setInt("pf.sr.ob", 1);
    }

    /** Databases, then the chooser's option with the text. */
    private void choose(String option, Class<?> form) throws Exception {
        Display.getInstance().callSerially(() -> app.showDbChooser(false));
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ChooserForm);
        AppHost.tap(option);
        AppHost.waitFor(() -> form.isInstance(Display.getInstance().getCurrent()));
    }

    @Test
    public void aCsvDocumentIsImportedAsACatalog() throws Exception {
        // the long first record puts the two bytes of the next title's é on either side of the
        // reader's 10240-byte buffer
        String head = "Owner\r\nTITLE,ARTIST,FORMAT,USER1\r\nKind of Blue,Miles Davis,CD,Me\r\n";
        try (OutputStream out = com.codename1.io.Storage.getInstance().createOutputStream("records.csv")) {
            // The head grows to exactly 10236 bytes (its own length plus 10236 minus that length
            // in x's, all ASCII), so "Caf" fills bytes 10236 to 10238 and é takes bytes 10239 and
            // 10240, one on each side of the 10240 mark.
            out.write((head.replace("Me", "Me" + "x".repeat(10239 - 3 - head.length()))
                    + "Café Society,Django Reinhardt,CD,\r\n\"Songs, Old and New\",Joni Mitchell,CD,\r\n").getBytes("UTF-8"));
        }
        choose(AppResources.getMessage("rw.msg.ch.im"), ImportForm.class);
        AppHost.tap(AppResources.getMessage("rw.msg.im.imp"));
        AppHost.waitForLabel(AppResources.formatMessage("rw.msg.co.dn", "records.csv"));
        AppHost.tap(AppResources.getMessage("done"));
        // The titles come back in title order with é intact, and the quoted title keeps its comma.
        assertArrayEquals(new String[] {"Café Society", "Kind of Blue", "Songs, Old and New"}, AppHost.titles(app));
        // The imported catalog keeps the document's full name with .csv, and its single user
        // column comes from the document's first line.
        assertEquals("records.csv", AppResources.getString("pf.db.name", null));
        assertTrue(Arrays.asList(AppResources.getStringArray("pf.db.list", null)).contains("records.csv"));
        assertArrayEquals(new String[] {"Owner"}, AppResources.getStringArray("pf.db.ucol.records.csv", null));

        // an empty document is refused with a message, and Import can be pressed again
        try (OutputStream out = com.codename1.io.Storage.getInstance().createOutputStream("empty.csv")) {
            // Zero bytes means no header lines at all, which the import reports with the load
            // message.
            out.write(new byte[0]);
        }
        choose(AppResources.getMessage("rw.msg.ch.im"), ImportForm.class);
        AppHost.tap(AppResources.getMessage("rw.msg.im.imp"));
        AppHost.waitForLabel(AppResources.getMessage("rw.msg.xw.ld"));
        // Removed before Cancel so the empty document does not stay in Storage for later imports.
        com.codename1.io.Storage.getInstance().deleteStorageFile("empty.csv");
        AppHost.tap(AppResources.getMessage("cancel"));
        AppResources.setBoolean("pf.db.load", false);
    }

    @Test
    public void theOpenCatalogIsExportedAsCsv() throws Exception {
        // The quoted title checks that inner quotes are doubled on export, and the three-value row
        // checks that a missing STATUS is written as an empty quoted field.
        AppHost.createCatalog("export.db",
                new String[] {"Blue Train", "John Coltrane", "LP", "OWN"},
                new String[] {"Say \"Hi\", Bye", "Someone", "CD", "WANT"},
                new String[] {"Ballads", "John Coltrane", "CD"});
        AppHost.open("export.db", 1);
        choose(AppResources.getMessage("rw.msg.ch.ex"), ExportForm.class);
        AppHost.tap(AppResources.getMessage("rw.msg.ex.ex"));
        AppHost.waitForLabel(AppResources.formatMessage("rw.msg.ex.dn", "export.csv"));
        // Export writes into the app's folder under .cn1/Cynedor in the home directory, and the
        // file is read back here straight from the file system.
        File csv = new File(System.getProperty("user.home"), ".cn1/Cynedor/export.csv");
        // Every field is quoted, including the header of field names, and each row ends with CRLF.
        assertEquals("\"TITLE\",\"ARTIST\",\"FORMAT\",\"STATUS\"\r\n"
                + "\"Blue Train\",\"John Coltrane\",\"LP\",\"OWN\"\r\n"
                + "\"Say \"\"Hi\"\", Bye\",\"Someone\",\"CD\",\"WANT\"\r\n"
                + "\"Ballads\",\"John Coltrane\",\"CD\",\"\"\r\n",
                new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
        AppHost.tap(AppResources.getMessage("done"));
    }

    @Test
    public void aListedDatabaseIsDeletedAfterConfirmation() throws Exception {
        AppHost.createCatalog("delete.db", new String[] {"Blue Train", "John Coltrane", "LP", "OWN"});
        AppHost.open("delete.db", 1);
        AppHost.createCatalog("keep.db", new String[] {"Blue", "Joni Mitchell", "CD", "OWN"});
        AppHost.open("keep.db", 1);
        choose(AppResources.getMessage("rw.msg.ch.ls"), ListDatabasesForm.class);
        // The first StringListBase found is taken as the database list.
        com.cynedor.ui.StringListBase list = AppHost.find(com.cynedor.ui.StringListBase.class, l -> true);
        AppHost.onEdt(() -> {
            list.setSelectedItem("delete.db");
            return null;
        });
        com.codename1.ui.Image trash = AppResources.getResource("xw_trash.png");
        // The delete button is found by its icon, compared by identity with the image AppResources
        // returns for the same name.
        AppHost.press(AppHost.find(com.codename1.ui.Button.class, b -> b.getIcon() == trash));
        // Waits for a Dialog that is not the list form before tapping OK on it.
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof com.codename1.ui.Dialog && !(Display.getInstance().getCurrent() instanceof ListDatabasesForm));
        AppHost.tap(AppResources.getMessage("ok"));
        // The list entry must disappear first; then the delete.db file must be gone, while
        // keep.db, also opened, remains.
        AppHost.waitFor(() -> !Arrays.asList(AppResources.getStringArray("pf.db.list", new String[0])).contains("delete.db"));
        assertFalse(DatabaseHandle.databaseExists("delete.db"));
        assertTrue(DatabaseHandle.databaseExists("keep.db"));
    }

}
