/*
 * Opens the old ordering screen for a logged-in table and reads its dish list through the child
 * activity's ListView. It checks the order by ascending price, the order after two clicks on the
 * price title, and the search filter. Last, it switches to the sale-limit list, waits for the
 * server's limited dishes and checks that the remaining count was written to ItemView. A
 * Robolectric shadow answers the SDK sandbox check, so the child activities can start.
 */
package com.pelribex.ordering;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Add_Orderlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The old ordering screen (Mob_Add_Orderlist): its dish list sorted by price, and the limited dishes asked of the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddOrderlistTest.NoSdkSandbox.class)
public class AddOrderlistTest {

    /**
     * The screen holds its lists as child activities (LocalActivityManager); launching one, ActivityThread asks the
     * package manager for the SDK sandbox, a question Robolectric does not answer. No activity here is a sandbox's.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * When Robolectric loads SdkSandboxActivityAuthority, this method replaces the platform's.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
            // Every intent is reported as a non-sandbox one, so each activity takes the normal
            // launch path.
            return false;
        }
    }

    @Test
    public void sortsByPriceAndListsTheServersLimitedDishes() throws Exception {
        BackOffice.fresh();
        // The back office is reset and logged in before the screen is built, which reads that
        // state in onCreate.
        BackOffice.loggedIn();
        AppSettings settings = AppSettings.getInstance();
        // The table code and name are set before the screen opens.
        settings.setTableCode("A02");
        settings.setTableName("大厅02");
        Driver.copyDatabases();
        Mob_Add_Orderlist screen = Robolectric.buildActivity(Mob_Add_Orderlist.class, new Intent().putExtra("iType", 1)).setup().get();
        // The dishes are a child activity's window inside llContent.
        final ListView dishes = (ListView) ((ViewGroup) screen.findViewById(R.id.llContent)).getChildAt(0).findViewById(R.id.lvAddOrder);
        // Opens in ascending price order: 32, then 68.
        assertEquals("[宫保鸡丁 32, 水煮鱼 68]", names(dishes).toString());

        screen.findViewById(R.id.tvPriceTitle).performClick();
        // After two clicks on the price title, the list is in descending price order.
        screen.findViewById(R.id.tvPriceTitle).performClick();
        assertEquals("[水煮鱼 68, 宫保鸡丁 32]", names(dishes).toString());
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("鱼");
        // The search text narrows the list, which stays in descending price order: 68, then 28.
        assertEquals("[水煮鱼 68, 鱼香肉丝 28]", names(dishes).toString());

        screen.findViewById(R.id.btnItemType).performClick();
        screen.findViewById(R.id.tvSaleLimit).performClick();
        // waitFor is needed because the limited dishes arrive from the server after the click.
        Driver.waitFor("the limited dishes", () -> names(dishes).toString().equals("[牛肉面 22]"));
        Cursor left = settings.getDataDb().rawQuery("SELECT mCurrSaleQty FROM ItemView WHERE cCode = '0302'", null);
        left.moveToFirst();
        // The server's answer also updates the database: mCurrSaleQty for code 0302 becomes 3.
        assertEquals(3, left.getInt(0));
        left.close();
    }

    /**
     * Builds "name price" from cursor columns 1 and 2 and strips a trailing ".0", so 32.0 becomes
     * "32".
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Gives an empty list while the adapter is still null, so polling callers do not fail on a
        // list that has not loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names.add(row.getString(1) + " " + row.getString(2).replaceAll("\\.0$", ""));
        }
        return names;
    }
}
