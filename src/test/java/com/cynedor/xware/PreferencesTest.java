package com.cynedor.xware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.codename1.q.q;
import com.cynedor.ui.ChoiceForm;
import com.cynedor.ui.EmptyPanel;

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
        AppHost.waitFor(() -> q.c().A() instanceof PreferencesForm);
    }

    /** Taps the row of the settings list shown. */
    private static void pick(int row) throws Exception {
        com.cynedor.ui.SettingsForm form = AppHost.onEdt(() -> (com.cynedor.ui.SettingsForm) q.c().A());
        com.codename1.q.ab list = AppHost.find(com.codename1.q.ab.class, l -> true);
        q.c().a(() -> {
            list.c(row);
            form.a(new com.codename1.q.b.a(list));
        });
    }

    /** Taps the option of the ChoiceForm that the tapped row opens, then leaves it. */
    private static void choose(int option) throws Exception {
        AppHost.waitFor(() -> q.c().A() instanceof ChoiceForm);
        int[] seen = {0};
        com.codename1.q.ai radio = AppHost.find(com.codename1.q.ai.class, r -> seen[0]++ == option);
        AppHost.press(radio);
        AppHost.waitFor(() -> radio.D());
        AppHost.back();
    }

    @Test
    public void landscapeTurnsTheScreenAndPortraitTurnsItBack() throws Exception {
        pick(2);
        choose(2);
        AppHost.waitFor(() -> q.c().A() instanceof PreferencesForm);
        AppHost.back();
        AppHost.waitFor(() -> q.c().C() > q.c().D());
        showPreferences();
        pick(2);
        choose(1);
        AppHost.waitFor(() -> q.c().A() instanceof PreferencesForm);
        AppHost.back();
        AppHost.waitFor(() -> q.c().C() < q.c().D());
        AppResources.setInt("pf.or", 0);
    }

    @Test
    public void aSortOrderChoiceIsStoredAndTheListFollowsIt() throws Exception {
        pick(1);
        AppHost.waitFor(() -> q.c().A() instanceof ListPrefsForm);
        pick(0);
        choose(1);
        AppHost.waitFor(() -> q.c().A() instanceof ListPrefsForm);
        assertEquals(1, AppResources.getInt("pf.sr.ob", 0));
        AppHost.back();
        AppHost.waitFor(() -> q.c().A() instanceof PreferencesForm);
        AppHost.back();
        // leaving Preferences reloads the database, now sorted by title
        AppHost.waitFor(() -> q.c().A() == app.getMainForm() && app.getDatabase() != null
                && app.getDatabase().size() == 2 && app.getMainForm().resultList.G() == app.getDatabase().getRecords());
        RecordList shown = app.getDatabase().getRecords();
        assertEquals("Abbey Road", ((MediaItem) shown.a(0)).getValues()[1]);
        assertEquals("Kind of Blue", ((MediaItem) shown.a(1)).getValues()[1]);
        AppResources.setInt("pf.sr.ob", 0);
    }

    @Test
    public void aboutShowsTheDatabaseFacts() throws Exception {
        pick(6);
        AppHost.waitFor(() -> AppHost.find(EmptyPanel.class, p -> true) != null);
        EmptyPanel page = AppHost.find(EmptyPanel.class, p -> true);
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
