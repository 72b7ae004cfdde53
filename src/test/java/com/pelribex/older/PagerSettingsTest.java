/*
 * Checks the Setting_433 screen, which stores a channel number and one pager make in AppSettings
 * when OK is pressed. A valid entry finishes the screen, and a new instance reads the values back.
 * A non-numeric channel keeps the screen open, shows a dialog and stores nothing. Each test starts
 * from a fresh app.
 */
package com.pelribex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.pelribex.AppSettings;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.Setting_433;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The 433 MHz pager settings: the channel and the pager's make. */
@RunWith(RobolectricTestRunner.class)
public class PagerSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Gives channel 0 and no make as the starting values that the refusal test expects to find
        // unchanged.
        Driver.freshApp();
    }

    @Test
    public void channelAndOneMakeAreStored() {
        Setting_433 screen = Robolectric.buildActivity(Setting_433.class).setup().get();
        CheckBox jingYuan = (CheckBox) screen.findViewById(R.id.chkJingYuan);
        CheckBox boLi = (CheckBox) screen.findViewById(R.id.chkBoLi);
        ((EditText) screen.findViewById(R.id.edtXinDao)).setText("12");
        boLi.setChecked(true);
        // Checking JingYuan after BoLi unchecks BoLi, so the two boxes act as one choice.
        jingYuan.setChecked(true);
        assertFalse("one make only", boLi.isChecked());
        screen.findViewById(R.id.btnOK).performClick();
        // The screen finishes only on valid input; compare the refusal test, where it stays open.
        assertTrue(screen.isFinishing());
        AppSettings settings = AppSettings.getInstance();
        assertEquals(12, settings.getChannel());
        assertTrue(settings.isJingYuan());
        assertFalse(settings.isBoLi());

        // A second instance shows the stored values, which proves they were saved and are not just
        // the first view's state.
        Setting_433 again = Robolectric.buildActivity(Setting_433.class).setup().get();
        assertEquals("12", ((EditText) again.findViewById(R.id.edtXinDao)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chkJingYuan)).isChecked());
    }

    @Test
    public void channelThatIsNoNumberIsRefused() {
        Setting_433 screen = Robolectric.buildActivity(Setting_433.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtXinDao)).setText("a1");
        ((CheckBox) screen.findViewById(R.id.chkBoLi)).setChecked(true);
        screen.findViewById(R.id.btnOK).performClick();
        assertFalse(screen.isFinishing());
        // The refusal message is read from the info view of the latest dialog.
        android.widget.TextView info = (android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info);
        assertEquals("信道须为数字", info.getText().toString());
        assertEquals(0, AppSettings.getInstance().getChannel());
        // BoLi was checked, yet it is not stored: a refused channel saves nothing, not even the
        // make.
        assertFalse(AppSettings.getInstance().isBoLi());
    }
}
