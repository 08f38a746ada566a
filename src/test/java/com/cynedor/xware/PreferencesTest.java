/*
 * Opens a two-record catalog, saves the preferences and shows the Preferences form before every
 * test, then walks the settings lists by row index and the ChoiceForm options by position. pick
 * selects a row and fires the form's action on the EDT as a tap would; choose presses a radio
 * button, waits until it is selected and goes back. Each test that changes a stored preference
 * sets it back at the end, so later tests start from the same values.
 */
package com.cynedor.xware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.codename1.ui.Display;
import com.cynedor.ui.ChoiceForm;
import com.cynedor.ui.PageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The preference screens and the About page. */
@RunWith(HostRunner.class)
public class PreferencesTest {
    private AppMain app;

    @Before
    public void openPreferences() throws Exception {
        AppHost.start();
        app = AppHost.app();
        AppHost.createCatalog("prefs.db",
                new String[] {"Kind of Blue", "Miles Davis", "CD", "OWN"},
                new String[] {"Abbey Road", "The Beatles", "LP", "OWN"});
        AppHost.open("prefs.db", 0);
        AppResources.savePrefs();
        showPreferences();
    }

    private static void showPreferences() throws Exception {
        AppHost.tapCommand(5);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof PreferencesForm);
    }

    /** Taps the row of the settings list shown. */
    private static void pick(int row) throws Exception {
        // The current form is read on the EDT; its actionPerformed is the handler a tap on the
        // list would reach.
        com.cynedor.ui.SettingsForm form = AppHost.onEdt(() -> (com.cynedor.ui.SettingsForm) Display.getInstance().getCurrent());
        com.codename1.ui.List list = AppHost.find(com.codename1.ui.List.class, l -> true);
        // Selection and action run together on the EDT, so the form reads the index that was just
        // set.
        Display.getInstance().callSerially(() -> {
            list.setSelectedIndex(row);
            form.actionPerformed(new com.codename1.ui.events.ActionEvent(list));
        });
    }

    /** Taps the option of the ChoiceForm that the tapped row opens, then leaves it. */
    private static void choose(int option) throws Exception {
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ChoiceForm);
        int[] seen = {0};
        // The counter makes find return the RadioButton at position option, counting from 0 in the
        // order find visits them.
        com.codename1.ui.RadioButton radio = AppHost.find(com.codename1.ui.RadioButton.class, r -> seen[0]++ == option);
        AppHost.press(radio);
        AppHost.waitFor(() -> radio.isSelected());
        AppHost.back();
    }

    @Test
    public void landscapeTurnsTheScreenAndPortraitTurnsItBack() throws Exception {
        // Row 2 opens the orientation choice; option 2 must turn the screen wider than tall once
        // Preferences is left, and option 1 must turn it back.
        pick(2);
        choose(2);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof PreferencesForm);
        AppHost.back();
        AppHost.waitFor(() -> Display.getInstance().getDisplayWidth() > Display.getInstance().getDisplayHeight());
        showPreferences();
        pick(2);
        choose(1);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof PreferencesForm);
        AppHost.back();
        AppHost.waitFor(() -> Display.getInstance().getDisplayWidth() < Display.getInstance().getDisplayHeight());
        AppResources.setInt("pf.or", 0);
    }

    @Test
    public void aSortOrderChoiceIsStoredAndTheListFollowsIt() throws Exception {
        // Row 1 opens the list preferences, whose row 0 holds the sort order; option 1 stores
        // pf.sr.ob as 1.
        pick(1);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ListPrefsForm);
        pick(0);
        choose(1);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof ListPrefsForm);
        assertEquals(1, AppResources.getInt("pf.sr.ob", 0));
        AppHost.back();
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof PreferencesForm);
        AppHost.back();
        // leaving Preferences reloads the database, now sorted by title
        AppHost.waitFor(() -> Display.getInstance().getCurrent() == app.getMainForm() && app.getDatabase() != null
                && app.getDatabase().size() == 2 && app.getMainForm().resultList.getModel() == app.getDatabase().getRecords());
        RecordList shown = app.getDatabase().getRecords();
        // Abbey Road before Kind of Blue is title order; sorted by artist, Miles Davis would put
        // Kind of Blue first.
        assertEquals("Abbey Road", ((MediaItem) shown.getItemAt(0)).getValues()[1]);
        assertEquals("Kind of Blue", ((MediaItem) shown.getItemAt(1)).getValues()[1]);
        AppResources.setInt("pf.sr.ob", 0);
    }

    @Test
    public void aboutShowsTheDatabaseFacts() throws Exception {
        // Row 6 opens About, shown in a PageView.
        pick(6);
        AppHost.waitFor(() -> AppHost.find(PageView.class, p -> true) != null);
        PageView page = AppHost.find(PageView.class, p -> true);
        // The script runs on its own thread with a 20-second limit, so a hung call fails the test
        // instead of blocking it; the loop retries every 100 ms until the text names prefs.db or
        // 20 seconds pass.
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            String text = "";
            long end = System.currentTimeMillis() + 20000;
            while (!text.contains("prefs.db") && System.currentTimeMillis() < end) {
                text = reader.submit(() -> page.executeAndReturnString(
                        "document.body == null ? '' : document.body.innerText")).get(20, TimeUnit.SECONDS);
                Thread.sleep(100);
            }
            assertTrue(text, text.contains("Database\tprefs.db"));
            assertTrue(text, text.contains("Records\t2"));
            assertTrue(text, !text.contains("[[$"));
        } finally {
            reader.shutdownNow();
        }
        AppHost.back();
    }
}
