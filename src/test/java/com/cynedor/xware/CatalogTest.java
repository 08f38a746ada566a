/*
 * Builds catalogs through AppHost, opens each with AudioDatabaseHandle, and waits with
 * AppHost.waitFor until size reaches the expected value after loadRecords returns. The first
 * catalog is searched for an artist. The second checks that deleteRowsWithoutKeys drops every row
 * whose ROWKEY is not in the given list before the records are loaded.
 */
package com.cynedor.xware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynedor.xware.audioware.AudioDatabaseHandle;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class CatalogTest {
    @Test
    public void catalogIsBuiltOpenedLoadedAndSearched() throws Exception {
        AppHost.start();
        AppHost.createCatalog("catalog-test.db",
                new String[] {"Blue Train", "John Coltrane", "LP", "OWN"},
                new String[] {"Kind of Blue", "Miles Davis", "CD", "WANT"},
                new String[] {"Giant Steps", "John Coltrane", "CD", "OWN"});

        AudioDatabaseHandle db = new AudioDatabaseHandle("catalog-test.db");
        assertTrue(db.open());
        assertTrue(db.loadRecords());
        AppHost.waitFor(() -> db.size() == 3);
        // search type 0 is the artist
        RecordList found = db.searchCriteria(1, new int[] {0}, new String[] {"coltrane"},
                new boolean[] {true}, new int[] {0}, 1);
        // Only the two John Coltrane rows match the lower-case "coltrane", so the match ignores
        // case; the first hit is Blue Train, read from value index 1, the title.
        assertEquals(2, found.getSize());
        assertEquals("Blue Train", ((MediaItem) found.getItemAt(0)).getValues()[1]);
        db.close();

        // rows keyed 1 and 4 while the desktop program keeps keys 1 and 3: row 4 is removed
        AppHost.createCatalogWith("keys-test.db", new String[] {"TITLE", "ARTIST", "ROWKEY"},
                new String[] {"Blue Train", "John Coltrane", "1"}, new String[] {"Giant Steps", "John Coltrane", "4"});
        AudioDatabaseHandle keyed = new AudioDatabaseHandle("keys-test.db");
        assertTrue(keyed.open());
        // Deleting before loadRecords means the load sees only the kept rows: keys 1 and 4 checked
        // against 1 and 3 leave just Blue Train.
        keyed.deleteRowsWithoutKeys(new String[] {"1", "3"});
        assertTrue(keyed.loadRecords());
        // Waiting for any rows and then asserting exactly 1 shows that the removed row did not
        // come back with the load.
        AppHost.waitFor(() -> keyed.size() > 0);
        assertEquals(1, keyed.size());
        keyed.close();
    }
}
