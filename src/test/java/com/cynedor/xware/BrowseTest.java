/*
 * Checks the main list, its letter bar and the detail page against a three-record catalog, and a
 * 250-record one for loading. Each test starts the app, opens a catalog through AppHost.open with
 * a sort order, then drives the forms through taps, commands or queued calls on the event thread.
 * Reads of list models and forms go through AppHost.onEdt so they see the state the event thread
 * left. Expected rows and selections depend on the sort order passed to open: 0 orders by artist,
 * 1 by title.
 */
package com.cynedor.xware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.codename1.ui.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The main list, its letter bar and the detail page. */
@RunWith(HostRunner.class)
public class BrowseTest {
    private AppMain app;

    @Before
    public void catalog() throws Exception {
        AppHost.start();
        app = AppHost.app();
        // The rows are inserted in no sorted order, so the expected orders in the tests come from
        // the app's sorting and not from insertion.
        AppHost.createCatalog("browse.db",
                new String[] {"Kind of Blue", "Miles Davis", "CD", "WANT"},
                new String[] {"Blue Train", "John Coltrane", "LP", "OWN"},
                new String[] {"Abbey Road", "The Beatles", "LP", "OWN"});
    }

    private String[] rows() throws Exception {
        return AppHost.onEdt(() -> {
            // The list's model is cast to RecordList, so this assumes open has already put the
            // database's records in the list.
            RecordList shown = (RecordList) app.getMainForm().resultList.getModel();
            String[] rows = new String[shown.getSize()];
            for (int i = 0; i < rows.length; i++) {
                // Each row joins its item's tags with spaces. Only the WANT record gains the
                // trailing bold status part in the expected strings; OWN adds none.
                rows[i] = String.join(" ", ((MediaItem) shown.getItemAt(i)).getTags());
            }
            return rows;
        });
    }

    @Test
    public void theListShowsOneSummaryARecordInTheSortOrder() throws Exception {
        AppHost.open("browse.db", 0);
        // With sort order 0 the artist leads each summary and rows follow artist order: John,
        // Miles, The.
        assertArrayEquals(new String[] {"b John Coltrane / Blue Train /b - LP",
                "b Miles Davis / Kind of Blue /b - CD - b WANT /b",
                "b The Beatles / Abbey Road /b - LP"}, rows());
        AppHost.open("browse.db", 1);
        // With sort order 1 the title leads and rows follow title order: Abbey, Blue, Kind.
        assertArrayEquals(new String[] {"b Abbey Road / The Beatles /b - LP",
                "b Blue Train / John Coltrane /b - LP",
                "b Kind of Blue / Miles Davis /b - CD - b WANT /b"}, rows());
    }

    @Test
    public void aLargeCatalogLoadsEveryRecordOnce() throws Exception {
        String[][] rows = new String[250][];
        for (int i = 0; i < rows.length; i++) {
            // Every number has four digits, so text order by title equals insertion order and
            // record i must hold row i's title.
            rows[i] = new String[] {"Title " + (1000 + i), "Artist " + (1000 + i), "CD", "OWN"};
        }
        AppHost.createCatalog("large.db", rows);
        AppHost.open("large.db", 1);
        // open returns once any record is present, so this waits until all 250 have loaded.
        AppHost.waitFor(() -> app.getDatabase().size() == 250);
        RecordList records = app.getDatabase().getRecords();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], ((MediaItem) records.getItemAt(i)).getValues()[1]);
        }
    }

    @Test
    public void aLetterJumpsToItsSection() throws Exception {
        AppHost.open("browse.db", 0);
        AppHost.tap("M");
        // In artist order M is Miles Davis at index 1 and T is The Beatles at index 2.
        AppHost.waitFor(() -> app.getMainForm().resultList.getSelectedIndex() == 1);
        AppHost.tap("T");
        AppHost.waitFor(() -> app.getMainForm().resultList.getSelectedIndex() == 2);
    }

    /** The page the detail form builds for the record it shows, as its page loader does. */
    private static String page(DetailForm form) throws Exception {
        return AppHost.onEdt(() -> {
            MediaItem item = (MediaItem) form.records.getItemAt(form.currentIndex);
            return form.buildHtml(form.database.loadRow(item.getMediaId()), null, DetailForm.htmlTemplate);
        });
    }

    @Test
    public void aTappedRecordOpensItsPageAndNextWalksTheList() throws Exception {
        AppHost.open("browse.db", 0);
        ResultsForm list = app.getMainForm();
        // Queued without waiting; the selection must be set before the action so the list opens
        // the record at index 1, Kind of Blue in artist order.
        Display.getInstance().callSerially(() -> {
            list.resultList.setSelectedIndex(1);
            list.actionPerformed(new com.codename1.ui.events.ActionEvent(list.resultList));
        });
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof DetailForm);
        DetailForm detail = AppHost.onEdt(() -> (DetailForm) Display.getInstance().getCurrent());
        String page = page(detail);
        assertTrue(page, page.contains("<h3>Kind of Blue</h3>"));
        assertTrue(page, page.contains("<b>Artist:</b> Miles Davis<br>"));
        assertTrue(page, page.contains("<b>Status:</b> WANT<br>"));
        assertTrue(page, !page.contains("Composer"));
        // a title holding a placeholder's start is shown as it is, and the page goes on after it
        String odd = AppHost.onEdt(() -> {
            String[] row = detail.database.loadRow(((MediaItem) detail.records.getItemAt(1)).getMediaId());
            row[DatabaseHandle.columnIndex("TITLE")] = "Live [[$ARTIST";
            return detail.buildHtml(row, null, DetailForm.htmlTemplate);
        });
        assertTrue(odd, odd.contains("<h3>Live [[$ARTIST</h3>") && odd.contains("<b>Artist:</b> Miles Davis<br>"));

        // Command 2 moves the detail page to the next record, index 2, The Beatles.
        AppHost.tapCommand(2);
        AppHost.waitFor(() -> detail.currentIndex == 2);
        assertTrue(page(detail).contains("<b>Artist:</b> The Beatles<br>"));

        AppHost.tapCommand(1);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() == list);
        // After command 1 returns to the list, the list shows no selection.
        assertEquals(-1, (int) AppHost.onEdt(() -> list.resultList.getSelectedIndex()));
    }
}
