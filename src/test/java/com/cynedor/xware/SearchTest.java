/*
 * Opens a five-record catalog and the search form before each test, with the on-screen keyboard
 * turned off so text goes straight into the fields. field finds the InputField at a given
 * position, and pickers collects every Picker that has a UIID. find presses the search button,
 * reads the result count on the EDT and taps command 1 to return to the same SearchForm, so one
 * form can be searched several times in a test. The expected counts follow from the catalog: three
 * John Coltrane records, two Miles Davis records, and two wanted.
 */
package com.cynedor.xware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.codename1.ui.Display;
import com.cynedor.ui.InputField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The search screen: criteria joined by AND or OR, exact or not, the wish list and a scan. */
@RunWith(HostRunner.class)
public class SearchTest {
    private AppMain app;

    @Before
    public void openCatalog() throws Exception {
        AppHost.start();
        app = AppHost.app();
        AppHost.createCatalogWith("search.db", new String[] {"TITLE", "ARTIST", "FORMAT", "STATUS", "UPC"},
                new String[] {"Blue Train", "John Coltrane", "LP", "OWN", "602547390923"},
                new String[] {"Giant Steps", "John Coltrane", "CD", "WANT", "081227131822"},
                new String[] {"Kind of Blue", "Miles Davis", "CD", "OWN", "074646093524"},
                new String[] {"Ballads", "John Coltrane", "CD", "OWN", "011105000521"},
                new String[] {"Sketches of Spain", "Miles Davis", "LP", "WANT", "074646514326"});
        AppHost.open("search.db", 0);
        // no on-screen keyboard: the test types into the fields itself
        AppResources.setBoolean("pf.sr.dk", false);
        Display.getInstance().callSerially(() -> app.showSearch());
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof SearchForm);
    }

    private SearchForm form() throws Exception {
        return AppHost.onEdt(() -> (SearchForm) Display.getInstance().getCurrent());
    }

    /**
     * Counts matches in visiting order, so row 0 is the first field; gives null when there are
     * fewer rows, which the tests use to wait for a row to appear or vanish.
     */
    private static InputField field(int row) throws Exception {
        int[] seen = {0};
        return AppHost.find(InputField.class, f -> seen[0]++ == row);
    }

    private static void type(int row, String text) throws Exception {
        AppHost.type(field(row), text);
    }

    /** The search type pickers of the current form, with the sort order picker last. */
    private static com.codename1.ui.spinner.Picker[] pickers() throws Exception {
        java.util.List<com.codename1.ui.spinner.Picker> pickers = new java.util.ArrayList<>();
        // The predicate adds each Picker with a UIID to the list and returns false, so find never
        // stops early and visits them all.
        AppHost.find(com.codename1.ui.spinner.Picker.class, p -> p.getUIID() != null && !pickers.add(p));
        return pickers.toArray(new com.codename1.ui.spinner.Picker[0]);
    }

    /** Presses Find and returns how many records the results form lists. */
    private int find(SearchForm search) throws Exception {
        AppHost.tap(AppResources.getMessage("rw.msg.sr.sr"));
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ResultsForm);
        // The count is read on the EDT from the search form's searchResult, while the results form
        // is showing.
        int count = AppHost.onEdt(() -> search.searchResult.getSize());
        AppHost.tapCommand(1);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() == search);
        return count;
    }

    @Test
    public void twoCriteriaJoinedByAndThenByOr() throws Exception {
        SearchForm search = form();
        type(0, "coltrane");
        AppHost.tap(AppResources.getMessage("xw.msg.sr.sand"));
        AppHost.waitFor(() -> field(1) != null);
        // the second row searches the format (the fourth search type this catalog has)
        com.codename1.ui.spinner.Picker[] pickers = pickers();
        AppHost.onEdt(() -> {
            pickers[1].setSelectedStringIndex(3);
            return null;
        });
        type(1, "CD");
        // coltrane AND CD matches Giant Steps and Ballads, so 2.
        assertEquals(2, find(search));

        // Switching the join to OR and the second row to LP gives the three Coltrane records plus
        // Sketches of Spain, 4 in all, since Blue Train matches both rows.
        AppHost.tap(AppResources.getMessage("xw.msg.sr.sor"));
        type(1, "LP");
        assertEquals(4, find(search));
    }

    @Test
    public void removingTheMiddleOfThreeRowsMovesTheThirdUp() throws Exception {
        SearchForm search = form();
        type(0, "coltrane");
        // The second argument picks which button with that text is tapped, here the first row's.
        AppHost.tap(AppResources.getMessage("xw.msg.sr.sor"), 0);
        AppHost.waitFor(() -> field(1) != null);
        type(1, "zzz");
        AppHost.tap(AppResources.getMessage("xw.msg.sr.sor"), 1);
        AppHost.waitFor(() -> field(2) != null);
        type(2, "davis");
        AppHost.tap(AppResources.getMessage("xw.msg.sr.smin"), 1);
        // After row 1 is removed, two rows remain, so no third field is found.
        AppHost.waitFor(() -> field(2) == null);
        assertEquals("davis", AppHost.onEdt(() -> field(1).getText()));
        // coltrane OR davis covers all 5 records; the removed "zzz" row no longer takes part.
        assertEquals(5, find(search));
    }

    @Test
    public void anInexactCriterionFindsTheRecordsThatDoNotMatch() throws Exception {
        SearchForm search = form();
        type(0, "coltrane");
        // Three Coltrane records match; after the equal-icon button makes the criterion inexact,
        // the other 2 records match instead.
        assertEquals(3, find(search));
        com.codename1.ui.Image equal = AppResources.getResource("xw_equal.png");
        AppHost.press(AppHost.find(com.codename1.ui.Button.class, b -> b.getIcon() == equal));
        assertEquals(2, find(search));
        // Any Field: only the records with "blue" in none of their fields
        com.codename1.ui.spinner.Picker[] pickers = pickers();
        AppHost.onEdt(() -> {
            pickers[0].setSelectedStringIndex(6);
            return null;
        });
        type(0, "blue");
        // "blue" appears in Blue Train and Kind of Blue, so the other 3 records are found.
        assertEquals(3, find(search));
    }

    @Test
    public void aCatalogWithoutStatusOffersNoWishListOrStatusSearch() throws Exception {
        AppHost.back();
        AppHost.waitFor(() -> Display.getInstance().getCurrent() == app.getMainForm());
        AppHost.createCatalogWith("plain.db", new String[] {"TITLE", "ARTIST", "FORMAT"},
                new String[] {"Blue Train", "John Coltrane", "LP"});
        AppHost.open("plain.db", 0);
        Display.getInstance().callSerially(() -> app.showSearch());
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof SearchForm);
        // Without a STATUS field the first picker offers only these four types, with Artist first.
        assertArrayEquals(new String[] {"Artist", "Title", "Format", "Any Field"}, pickers()[0].getStrings());
    }

    @Test
    public void anEmptySearchIsRefused() throws Exception {
        type(0, "");
        AppHost.tap(AppResources.getMessage("rw.msg.sr.sr"));
        AppHost.waitForLabel(AppResources.getMessage("rw.msg.sr.er1"));
    }

    @Test
    public void theWishListListsTheWantedRecords() throws Exception {
        AppHost.back();
        AppHost.waitFor(() -> Display.getInstance().getCurrent() == app.getMainForm());
        // Command 6 of the main form opens the wish list in a ResultsForm other than the main
        // form.
        AppHost.tapCommand(6);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ResultsForm && Display.getInstance().getCurrent() != app.getMainForm());
        RecordList wanted = AppHost.onEdt(() -> app.searchForm.searchResult);
        // Giant Steps and Sketches of Spain are the two WANT records.
        assertEquals(2, wanted.getSize());
    }

    @Test
    public void aScannedBarcodeIsSearched() throws Exception {
        SearchForm search = form();
        AppHost.tap(AppResources.getMessage("rw.msg.sr.sc"));
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof com.codename1.ui.Dialog);
        // The typed code has a leading 0 that Kind of Blue's stored UPC 074646093524 lacks, and it
        // must still find that one record.
        AppHost.type(AppHost.find(com.codename1.ui.TextField.class, f -> true), "0074646093524");
        AppHost.tap("OK");
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ResultsForm);
        RecordList found = AppHost.onEdt(() -> search.searchResult);
        assertEquals(1, found.getSize());
        assertEquals("Kind of Blue", ((MediaItem) found.getItemAt(0)).getValues()[1]);
    }
}
