/*
 * Robolectric tests of Mob_DB_Update and of MobileMain's periodic check that opens it. Each test
 * starts a fresh back-office server, copies the app's databases and renames the corporation to
 * 旧店名, so a replaced database shows in DBI_Corp. The tests vary the stored archive version, the
 * server address and the archive the server holds. They then check whether the screen finished,
 * the stored version and the corporation name.
 */
package com.pelribex.settings;

import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_DB_Update;
import com.pelribex.server.mobilephone.MobileMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stub.backoffice.BackOfficeServer;

/** The menu database update: info.xml's archive version, the download, the unzip and the reopened database. */
@RunWith(RobolectricTestRunner.class)
public class DbUpdateTest {

    private BackOfficeServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        settings = AppSettings.getInstance();
        Driver.copyDatabases();
        // 旧店名 marks the local database; any other name found later means the downloaded file took
        // its place.
        settings.getDataDb().getWritableDatabase().execSQL("UPDATE DBI_Corp SET cCorpName='旧店名'");
    }

    /**
     * Opens the screen with extra type 0; the login screen's poll sends type 1, as the last test
     * checks.
     */
    private Mob_DB_Update open() {
        return Robolectric.buildActivity(Mob_DB_Update.class, new Intent().putExtra("type", 0)).setup().get();
    }

    private String text(Mob_DB_Update screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void newerArchiveIsDownloadedUnpackedAndOpened() throws Exception {
        final Mob_DB_Update screen = open();
        // The screen closing itself is the sign that download, unzip and reopening all finished.
        waitFor("the update to finish", screen::isFinishing);
        // The stored version becomes the server's 8.0.3 only on success; in the failure tests it
        // stays at 0.
        assertEquals("8.0.3", settings.getDbVersion());
        Cursor corp = settings.getDataDb().rawQuery("SELECT cCorpName FROM DBI_Corp", null);
        corp.moveToFirst();
        assertEquals("the server's database replaced the local one", "好味道餐厅", corp.getString(0));
        corp.close();
        // The cached corporation name follows the new database too.
        assertEquals("好味道餐厅", settings.getCorpName());
    }

    @Test
    public void sameArchiveVersionDownloadsNothing() throws Exception {
        // With the version already equal to the server's, the screen shows that version but must
        // neither download nor close.
        settings.setDbVersion("8.0.3");
        final Mob_DB_Update screen = open();
        waitFor("the server's version", () -> text(screen, R.id.tvDBNewInfo).contains("8.0.3"));
        // An always-true condition gives the screen's tasks one more round of Driver.waitFor
        // before the checks that nothing happened.
        Driver.waitFor("a moment", () -> true);
        assertFalse(screen.isFinishing());
        Cursor corp = settings.getDataDb().rawQuery("SELECT cCorpName FROM DBI_Corp", null);
        corp.moveToFirst();
        assertEquals("旧店名", corp.getString(0));
        corp.close();
    }

    @Test
    public void unreachableServerShowsTheErrorAndKeepsTheDatabase() throws Exception {
        settings.setServerIp("127.0.0.3");
        final Mob_DB_Update screen = open();
        waitFor("the version check to fail", () -> dialogText().contains("未检测到最新档案版本"));
        // Dismisses the version-check error before the download is tried by hand.
        Driver.confirmDialog();
        screen.findViewById(R.id.btnUpdate).performClick();
        final String networkError = screen.getString(R.string.NetworkError);
        waitFor("the download to fail", () -> text(screen, R.id.tvLoadInfo).equals(networkError));
        // After the failure, the way back to the system settings stays usable and the version
        // keeps its initial 0.
        assertTrue(screen.findViewById(R.id.btnSettingSystem).isEnabled());
        assertEquals("0", settings.getDbVersion());
    }

    @Test
    public void archiveThatWillNotUnzipShowsTheErrorAndKeepsTheVersion() throws Exception {
        // dataZip is private on the server, so reflection replaces the archive it holds with 2000
        // zero bytes, which are not a zip archive.
        java.lang.reflect.Field archive = BackOfficeServer.class.getDeclaredField("dataZip");
        archive.setAccessible(true);
        archive.set(server, new byte[2000]);
        final Mob_DB_Update screen = open();
        final String networkError = screen.getString(R.string.NetworkError);
        // A failed unzip shows the same NetworkError text as a failed download.
        waitFor("the unzip to fail", () -> text(screen, R.id.tvLoadInfo).equals(networkError));
        assertFalse(screen.isFinishing());
        assertEquals("0", settings.getDbVersion());
    }

    @Test
    public void loginScreensPollOpensTheUpdateOnlyWhenTheServersVersionDiffers() throws Exception {
        settings.setDbVersion("8.0.3");
        MobileMain login = Robolectric.buildActivity(MobileMain.class).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // Each round advances the main looper by 100 ms and sleeps 20 ms of real time, so the
        // reply from the network thread can arrive and be posted back.
        while (System.currentTimeMillis() < end) { // the first poll, 500 ms after resume, and its answer
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("the same version opens nothing", null, Shadows.shadowOf(login).getNextStartedActivity());

        settings.setDbVersion("8.0.2"); // the next poll, 20 s on, finds the server's archive differs
        Intent update = Shadows.shadowOf(login).getNextStartedActivity();
        // There are at most 300 rounds of 100 ms looper time, which is 30 s and covers the next 20
        // s poll.
        for (int i = 0; update == null && i < 300; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            update = Shadows.shadowOf(login).getNextStartedActivity();
        }
        assertEquals(Mob_DB_Update.class.getName(), update.getComponent().getClassName());
        // Type 1 marks an update opened by the poll, unlike the 0 that open() sends.
        assertEquals(1, update.getIntExtra("type", 0));
    }
}
