/*
 * Drives the archive update screens against the server and checks that its database replaces the
 * local copy. Before each test the back office is reset, the databases are copied in and the corp
 * name is overwritten, so only a real install can bring the server's name back. The first test
 * downloads the database by hand and then asks for the pictures archive, which ends in the network
 * error. The second opens the automatic screen and waits for it to close.
 */
package com.pelribex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.db.UpData_Archives;
import com.pelribex.db.UpData_Automatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The archive update screens: the menu database from the server's /db/TCSLData.zip. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveUpdateTest {

    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        BackOffice.fresh();
        settings = AppSettings.getInstance();
        Driver.copyDatabases();
        // Without this overwrite, assertServerDatabaseInstalled could pass on the copied database,
        // even when no download happened.
        settings.getDataDb().getWritableDatabase().execSQL("UPDATE DBI_Corp SET cCorpName='旧店名'");
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Checks both the stored version and the DBI_Corp row, so a version change without new data
     * still fails.
     */
    private void assertServerDatabaseInstalled() {
        assertEquals("8.0.3", settings.getDbVersion());
        Cursor corp = settings.getDataDb().rawQuery("SELECT cCorpName FROM DBI_Corp", null);
        corp.moveToFirst();
        assertEquals("好味道餐厅", corp.getString(0));
        corp.close();
    }

    @Test
    public void chosenDatabaseIsDownloadedAndInstalledAndAMissingArchiveIsReported() throws Exception {
        final UpData_Archives screen = Robolectric.buildActivity(UpData_Archives.class).setup().get();
        // The check box is set only once tvDBNewInfo shows the server's version, 8.0.3.
        Driver.waitUntil("the server's version", 5000, () -> text(screen, R.id.tvDBNewInfo).contains("8.0.3"));
        ((android.widget.CheckBox) screen.findViewById(R.id.chkDBUpdate)).setChecked(true);
        screen.findViewById(R.id.btnUpDate).performClick();
        // The expected text comes from the app's resources, so the test follows its string tables
        // and not a fixed literal.
        final String accomplished = screen.getString(R.string.DownloadAccomplish);
        Driver.waitUntil("the download", 20000, () -> text(screen, R.id.tvLoadInfo).equals(accomplished));
        assertServerDatabaseInstalled();
        // tvDBNowInfo shows the installed version once the install is done.
        assertTrue(text(screen, R.id.tvDBNowInfo).contains("8.0.3"));

        // The stand-in serves no pictures archive: the failure is shown and the controls unlock.
        ((android.widget.CheckBox) screen.findViewById(R.id.chkDBUpdate)).setChecked(false);
        ((android.widget.CheckBox) screen.findViewById(R.id.chkImgUpdate)).setChecked(true);
        // Second run, with only the pictures box checked.
        screen.findViewById(R.id.btnUpDate).performClick();
        final String failed = screen.getString(R.string.NetworkError);
        Driver.waitUntil("the failure", 20000, () -> text(screen, R.id.tvLoadInfo).equals(failed));
        assertTrue(screen.findViewById(R.id.btnUpDate).isEnabled());
        // The image version stays empty because nothing was installed.
        assertEquals("", settings.getImgVersion());
    }

    @Test
    public void automaticUpdateInstallsTheDatabaseAndCloses() throws Exception {
        // Extra Type 0 needs no clicks, so the test only waits for the screen to finish on its
        // own.
        final UpData_Automatic screen = Robolectric.buildActivity(UpData_Automatic.class,
                new Intent().putExtra("Type", 0)).setup().get();
        Driver.waitUntil("the update to finish", 20000, screen::isFinishing);
        assertServerDatabaseInstalled();
    }
}
