package com.cynedor.xware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.codename1.q.q;
import com.cynedor.ui.EmptyPanel;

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
        AppHost.createCatalog("browse.db",
                new String[] {"Kind of Blue", "Miles Davis", "CD", "WANT"},
                new String[] {"Blue Train", "John Coltrane", "LP", "OWN"},
                new String[] {"Abbey Road", "The Beatles", "LP", "OWN"});
    }

    private String[] rows() throws Exception {
        return AppHost.onEdt(() -> {
            RecordList shown = (RecordList) app.getMainForm().resultList.G();
            String[] rows = new String[shown.a()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = String.join(" ", ((MediaItem) shown.a(i)).getTags());
            }
            return rows;
        });
    }

    @Test
    public void theListShowsOneSummaryARecordInTheSortOrder() throws Exception {
        AppHost.open("browse.db", 0);
        assertArrayEquals(new String[] {"b John Coltrane / Blue Train /b - LP",
                "b Miles Davis / Kind of Blue /b - CD - b WANT /b",
                "b The Beatles / Abbey Road /b - LP"}, rows());
        AppHost.open("browse.db", 1);
        assertArrayEquals(new String[] {"b Abbey Road / The Beatles /b - LP",
                "b Blue Train / John Coltrane /b - LP",
                "b Kind of Blue / Miles Davis /b - CD - b WANT /b"}, rows());
    }

    @Test
    public void aLargeCatalogLoadsEveryRecordOnce() throws Exception {
        String[][] rows = new String[250][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new String[] {"Title " + (1000 + i), "Artist " + (1000 + i), "CD", "OWN"};
        }
        AppHost.createCatalog("large.db", rows);
        AppHost.open("large.db", 1);
        AppHost.waitFor(() -> app.getDatabase().size() == 250);
        RecordList records = app.getDatabase().getRecords();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], ((MediaItem) records.a(i)).getValues()[1]);
        }
    }

    @Test
    public void aLetterJumpsToItsSection() throws Exception {
        AppHost.open("browse.db", 0);
        AppHost.tap("M");
        AppHost.waitFor(() -> app.getMainForm().resultList.E() == 1);
        AppHost.tap("T");
        AppHost.waitFor(() -> app.getMainForm().resultList.E() == 2);
    }

    /** Waits for the detail page to show the text, and returns the page's text. */
    private static String page(String text) throws Exception {
        EmptyPanel view = AppHost.onEdt(() -> ((DetailForm) q.c().A()).pageView);
        long end = System.currentTimeMillis() + 20000;
        String page;
        while (!(page = view.executeAndReturnString("document.body == null ? '' : document.body.innerText")).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the page shows: " + page);
            }
            Thread.sleep(100);
        }
        return page;
    }

    @Test
    public void aTappedRecordOpensItsPageAndNextWalksTheList() throws Exception {
        AppHost.open("browse.db", 0);
        ResultsForm list = app.getMainForm();
        q.c().a(() -> {
            list.resultList.c(1);
            list.a(new com.codename1.q.b.a(list.resultList));
        });
        AppHost.waitFor(() -> q.c().A() instanceof DetailForm);
        String page = page("Kind of Blue");
        assertTrue(page, page.contains("Artist: Miles Davis"));
        assertTrue(page, page.contains("Status: WANT"));

        AppHost.tapCommand(2);
        assertTrue(page("Abbey Road").contains("Artist: The Beatles"));

        AppHost.tapCommand(1);
        AppHost.waitFor(() -> q.c().A() == list);
        assertEquals(-1, (int) AppHost.onEdt(() -> list.resultList.E()));
    }
}
