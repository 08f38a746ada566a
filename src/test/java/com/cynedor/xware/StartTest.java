/*
 * Checks start-up and the activity lifecycle through AppHost: a cold start with and without a
 * stored database name, pause and stop saving preferences, a second start reusing the same app and
 * form, and the main form's back command finishing the activity. Preferences are set and saved
 * before coldStart, so the new start reads them. sectionTitle joins the tags of the main list
 * model's third item.
 */
package com.cynedor.xware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.codename1.impl.android.AndroidImplementation;
import com.codename1.ui.Display;
import com.cynedor.xware.audioware.AWMainStub;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostRunner.class)
public class StartTest {
    private static String sectionTitle(AppMain app) {
        // Item 2 of the list model carries the section title as tags, which are joined with
        // spaces.
        Vector tags = ((MediaItem) app.getMainForm().listModel.getItemAt(2)).getTags();
        return String.join(" ", tags);
    }

    @Test
    public void withoutDatabaseTheMainListSaysSo() throws Exception {
        AppHost.start();
        // With no pf.db.name stored, the section title must be the no-database message.
        AppResources.remove("pf.db.name");
        AppResources.savePrefs();
        AppHost.coldStart();
        AppMain app = AppHost.app();
        assertEquals(AppResources.getMessage("rw.msg.dh.st"), sectionTitle(app));
        assertTrue(AndroidImplementation.window().isShowing());
        // the activity label from the manifest
        assertEquals("AudioWare", AndroidImplementation.window().getTitle());
    }

    @Test
    public void theNamedDatabaseOpensAndListsItsRecords() throws Exception {
        AppHost.start();
        AppHost.createCatalog("start-test.db",
                new String[] {"Abbey Road", "The Beatles", "LP", "OWN"},
                new String[] {"Blue", "Joni Mitchell", "CD", "OWN"});
        // pf.sr.ob 0 sorts by artist, putting Joni Mitchell before The Beatles, so Blue comes
        // first.
        AppResources.setString("pf.db.name", "start-test.db");
        AppResources.setInt("pf.sr.ob", 0);
        AppResources.savePrefs();
        AppHost.coldStart();
        AppMain app = AppHost.app();
        AppHost.waitFor(() -> app.getDatabase() != null && app.getDatabase().size() == 2);
        RecordList shown = (RecordList) AppHost.onEdt(() -> app.getMainForm().resultList.getModel());
        // sorted by artist, then title
        assertEquals("Blue", ((MediaItem) shown.getItemAt(0)).getValues()[1]);
        assertEquals("Abbey Road", ((MediaItem) shown.getItemAt(1)).getValues()[1]);
    }

    @Test
    public void stopSavesPreferencesAndResumeShowsTheFormAgain() throws Exception {
        ActivityController<AWMainStub> first = AppHost.start();
        AppMain app = AppHost.app();
        Object shownBefore = AppHost.onEdt(() -> Display.getInstance().getCurrent());
        AppResources.setInt("pf.fs", 1);
        first.pause().stop();
        AppHost.waitFor(() -> true);

        // what a new process reads back from awPrefs.prefs
        com.codename1.io.Storage.getInstance().clearCache();
        AppResources.loadPrefs();
        assertEquals(1, AppResources.getInt("pf.fs", 0));

        AppHost.start();
        // The restart must reuse the same AppMain and show the same form rather than build new
        // ones.
        assertSame(app, AppHost.app());
        assertSame(shownBefore, AppHost.onEdt(() -> Display.getInstance().getCurrent()));
        // Reset and saved so later starts read pf.fs as 0.
        AppResources.setInt("pf.fs", 0);
        AppResources.savePrefs();
    }

    @Test
    public void exitEndsTheActivity() throws Exception {
        ActivityController<AWMainStub> controller = AppHost.start();
        AppMain app = AppHost.app();
        // the back key on the main form fires its back command, which exits
        AppHost.onEdt(() -> {
            app.actionPerformed(new com.codename1.ui.events.ActionEvent(app.getMainForm().getBackCommand()));
            return null;
        });
        assertTrue(controller.get().isFinishing());
    }
}
