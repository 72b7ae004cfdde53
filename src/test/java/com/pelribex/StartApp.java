package com.pelribex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (`mvn -q test -Dtest=StartApp [-Dlogin=USER:PASSWORD]`), not part of the test
 * run: starts the back-office stand-in, launches the launcher, optionally logs in as a user would, then prints
 * the screen's texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackOffice.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity screen = Driver.next(Robolectric.buildActivity(SuperMain.class).setup().get(), 20000);
        String login = System.getProperty("login");
        if (login != null) {
            // Robolectric starts no app service on a bind: the host makes the push service the board binds.
            android.content.Intent bind = new android.content.Intent().putExtra("url", "http://127.0.0.1:9100")
                    .putExtra("equID", AppSettings.getInstance().getDevId()).putExtra("equDesp", login);
            com.pelribex.push.PushService push = Robolectric.buildService(com.pelribex.push.PushService.class, bind).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(
                    RuntimeEnvironment.getApplication(), com.pelribex.push.PushService.class), push.onBind(bind));
            ((EditText) screen.findViewById(R.id.edtUserName)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.edtPassWord)).setText(login.substring(login.indexOf(':') + 1));
            screen.findViewById(R.id.btnLogin).performClick();
            screen = Driver.next(screen, 20000);
            long end = System.currentTimeMillis() + 3000; // lets the new screen's first server answers arrive
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(Driver.visibleText(screen));
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: target/screen.png)");
    }
}
