/*
 * Writes four files into tcslSystem/Picture_Show on external storage and opens the picture screen
 * saver. It then checks that only the two files named .jpg, with either case of the extension,
 * take part. The test advances the main looper's clock to prove three things: the pictures change
 * on a timer, a touch holds the current one, and the flow later resumes and wraps around.
 */
package com.pelribex.older;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelribex.R;
import com.pelribex.server.ScreenSaver_Picture;
import com.pelribex.utils.CircleFlowIndicator;
import com.pelribex.utils.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The picture screen saver: the .jpg files of /tcslSystem/Picture_Show, one after another. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest {

    @Test
    public void picturesFlowOnTheIntervalAndATouchHoldsThem() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "tcslSystem/Picture_Show");
        folder.mkdirs();
        // c.png is left out by its extension and ".jpg" is left out as well, while b.JPG counts,
        // so two pictures remain at indices 0 and 1.
        for (String name : new String[] { "a.jpg", "b.JPG", "c.png", ".jpg" }) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            // Every file holds JPEG data whatever its name, so only the name decides which files
            // are shown.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        ScreenSaver_Picture screen = Robolectric.buildActivity(ScreenSaver_Picture.class).setup().get();
        ViewFlow flow = (ViewFlow) screen.findViewById(R.id.viewflow);
        CircleFlowIndicator dots = (CircleFlowIndicator) screen.findViewById(R.id.viewflowindic);
        assertEquals(1, flow.getChildCount());
        assertEquals(0, dots.getCurrent());

        // Running the main looper's tasks for 5 seconds moves the indicator from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, dots.getCurrent());

        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; no ACTION_UP follows.
        flow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // 9 seconds after the touch, the picture has not changed.
        assertEquals("held while touched", 1, dots.getCurrent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Within 6 more seconds the flow goes on from index 1 and wraps to 0, since there are only
        // two pictures.
        assertEquals("flowing again, round the two .jpg pictures", 0, dots.getCurrent());
    }
}
