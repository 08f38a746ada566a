/*
 * Starts the audio edition of the app on the shared AppMain base. initialize opens the two theme
 * bundles, applies a theme and loads preferences under their own key, then hands control to the
 * base init. The lifecycle overrides only log and delegate. Records chosen from a list open in a
 * ReportDetailForm, and database paths are opened through AudioDatabaseHandle.
 */
package com.cynedor.xware.audioware;

import com.codename1.ui.Toolbar;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.util.Resources;
import com.cynedor.xware.AppLog;
import com.cynedor.xware.AppMain;
import com.cynedor.xware.AppResources;
import com.cynedor.xware.DatabaseHandle;
import com.cynedor.xware.RecordList;

import java.io.IOException;

public class AudioWareMain extends AppMain {
    public void initialize(Object resourceObject) {
        new AppLog();
        AppLog.log( "AWMain - init" );
        try {
            Resources awTheme = Resources.open("/awtheme");
            Resources xwTheme = Resources.open("/xwtheme");
            // Only the first theme named in /awtheme becomes the UI theme; /xwtheme is just handed
            // to AppResources.
            UIManager.getInstance().setThemeProps(awTheme.getTheme(awTheme.getThemeResourceNames()[0]));
            AppResources.setPrefsKey( "awPrefs.prefs" );
            AppResources.setResources( awTheme, xwTheme );
            AppResources.loadPrefs();
        }
        catch( IOException e ) {
            // An IOException is only printed, so the toolbar setting and base init still run with
            // whatever was set before the failure.
            e.printStackTrace();
        }
        Toolbar.setGlobalToolbar(true);
    	super.init( resourceObject, 1 );
    }

    @Override
    public void start2() {
        AppLog.log( "AWMain - start" );
        super.start2();
    }

    @Override
    public void exit() {
        AppLog.log( "AWMain - stop" );
        super.exit();
    }

    @Override
    public void onPause() {
        AppLog.log( "AWMain - stop" );
        super.onPause();
    }

    @Override
    protected void showRecord( RecordList recordList, int selectedIndex ) {
       	if ( detailForm == null  )
    		detailForm = new ReportDetailForm();
    	detailForm.openRecord( database, recordList, selectedIndex );
    	// Clearing the field after each open means the next call builds a new form.
    	detailForm = null;
    }

    @Override
    protected DatabaseHandle createDatabaseHandle( String dbPath ) {
        return new AudioDatabaseHandle( dbPath );
    }
}
