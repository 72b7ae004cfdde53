/*
 * Exercises the launcher, SuperMain, from a reset state. Each test calls BackOffice.fresh, grants
 * READ_PHONE_STATE before the launcher is built, then waits through Driver.next for the screen the
 * launcher starts. One test checks what startup leaves behind; the other checks the update offer
 * when the server lists a newer version.
 */
package com.pelribex;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.pelribex.server.mobilephone.MobileMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherCopiesDatabasesAndOpensLogin() throws Exception {
        BackOffice.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SuperMain launcher = Robolectric.buildActivity(SuperMain.class).setup().get();

        // next polls for up to 10 s for the intent the launcher started and builds that activity.
        // The assignment to MobileMain throws a ClassCastException if a different screen was
        // started.
        MobileMain login = Driver.next(launcher, 10000);

        // Both bundled databases must exist in the app's database folder by the time the login
        // screen is up.
        File data = RuntimeEnvironment.getApplication().getDatabasePath("TCSLData.db");
        assertTrue(data.exists());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("TCSLManage.db").exists());
        AppSettings settings = AppSettings.getInstance();
        assertEquals("好味道餐厅", settings.getCorpName());
        // The generated device id is checked by its length only, which must be 16 characters.
        assertEquals(16, settings.getDevId().length());
        assertTrue(launcher.isFinishing());
        assertNotNull(login.findViewById(R.id.edtUserName));
        assertTrue(login.findViewById(R.id.edtPassWord) instanceof EditText);
        assertTrue(Driver.visibleText(login).contains(login.getString(R.string.Version)));
    }

    /** 4.6.1.10 is newer than this 4.6.1.3; when its download fails, the launcher goes on to the login. */
    @Test
    public void launcherOffersANewerVersionAndGoesOnWhenItsDownloadFails() throws Exception {
        BackOffice.fresh();
        // The download URL points at port 1, where nothing listens, so the download is bound to
        // fail.
        BackOffice.sql("UPDATE SRV_AppVersion SET cVersion='4.6.1.10', cDownUrl='http://127.0.0.1:1/cy6pos.apk'");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shadow ConnectivityManager reports a connected Wi-Fi network for the rest of this
        // test.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SuperMain launcher = Robolectric.buildActivity(SuperMain.class).setup().get();
        // waitFor advances the main looper's clock by 100 ms each round, so work the launcher
        // posts with a delay still runs. The dialog is matched on part of its text.
        Driver.waitFor("the update offer", () -> Driver.dialogText().contains("发现新的版本"));
        Driver.confirmDialog();
        // After the download fails, a started screen must still turn up within 10 s.
        assertNotNull(Driver.next(launcher, 10000));
    }
}
