package com.pelribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.pelribex.server.mobilephone.MobileMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherCopiesDatabasesAndOpensLogin() throws Exception {
        BackOffice.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SuperMain launcher = Robolectric.buildActivity(SuperMain.class).setup().get();

        MobileMain login = Driver.next(launcher, 10000);

        File data = RuntimeEnvironment.getApplication().getDatabasePath("TCSLData.db");
        assertTrue(data.exists());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("TCSLManage.db").exists());
        AppSettings settings = AppSettings.getInstance();
        assertEquals("好味道餐厅", settings.getCorpName());
        assertEquals(16, settings.getDevId().length());
        assertTrue(launcher.isFinishing());
        assertNotNull(login.findViewById(R.id.edtUserName));
        assertTrue(login.findViewById(R.id.edtPassWord) instanceof EditText);
        assertTrue(Driver.visibleText(login).contains(login.getString(R.string.Version)));
    }
}
