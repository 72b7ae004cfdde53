/*
 * Drives the two reservation add-dish screens under Robolectric and checks what they store in the
 * local data database's Online_RVItem table. Each test starts a screen with a reservation id extra
 * and finds rows and keys by their shown text through row and key. It clicks them and reads the
 * stored quantity back with qty. setUp resets the app and copies the databases first, so each test
 * starts from the same dishes.
 */
package com.pelribex.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.OrderCart;
import com.pelribex.server.mobilephone.Mob_Booked_Add_Orderlist;
import com.pelribex.server.mobilephone.Mob_Booked_Addorder_ItemList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dishes added to a reservation's order (Online_RVItem of its RvID) from the older booking dish lists. */
@RunWith(RobolectricTestRunner.class)
public class BookedDishesTest {

    @Before
    public void setUp() throws Exception {
        Driver.freshApp();
        Driver.copyDatabases();
    }

    /**
     * Joins every mQty of the reservation's rows for the dish with commas, so two separate rows of
     * 1.0 would read "1.0,1.0"; an expected "2.0" therefore also proves the dish stayed on one
     * row. With no matching row group_concat yields NULL, which getString returns as null.
     */
    private static String qty(String rvId, String code) {
        Cursor c = AppSettings.getInstance().getDataDb().rawQuery(
                "SELECT group_concat(mQty) FROM Online_RVItem WHERE cRVID = ? AND cItemCode = ?", new String[] {rvId, code});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The shown row whose view {@code nameId} reads {@code name}. */
    private static View row(ViewGroup list, int nameId, String name) {
        // Only the list's direct children are scanned, so only rows currently laid out can match;
        // a row without a nameId view is passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(nameId);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not shown in " + Driver.visibleText((android.app.Activity) list.getContext()));
    }

    /** The shown key (or other text) reading {@code text}. */
    private static View key(View view, String text) {
        // Depth-first over the view tree: Button extends TextView, so keys match too, but only
        // when shown and reading exactly the text. The first match in child order wins, and null
        // means none was found.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A dish found by its price is added to the reservation, then raised by one; the ordered count follows. */
    @Test
    public void priceSearchAddsDishToTheReservation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mob_Booked_Add_Orderlist.class)
                .putExtra("RvID", "RV7").putExtra("TableName", "大厅02");
        final Mob_Booked_Add_Orderlist screen = Robolectric.buildActivity(Mob_Booked_Add_Orderlist.class, intent).setup().get();
        assertTrue(Driver.visibleText(screen).contains("继续点菜 大厅02"));
        screen.findViewById(R.id.btn_search).performClick();
        // The price is typed on the on-screen keyboard, which "完成" closes to show what it found.
        screen.findViewById(R.id.et_search_price).performClick();
        for (String key : new String[] {"6", "8", "完成"}) {
            key(screen.getWindow().getDecorView(), key).performClick();
        }
        assertEquals("68", ((EditText) screen.findViewById(R.id.et_search_price)).getText().toString());
        final ViewGroup found = (ViewGroup) screen.findViewById(R.id.lv_search);
        Driver.waitFor("the dish found by price", () -> Driver.visibleText(screen).contains("水煮鱼"));

        // The first tap adds the dish as one unit; the row is looked up again before each later
        // step so the check uses the row the list shows now.
        row(found, R.id.tv_name, "水煮鱼").findViewById(R.id.btn_add_first).performClick();
        assertEquals("1.0", qty("RV7", "0203"));
        // The plus key is only shown once the dish has been added, so the test waits for it before
        // pressing.
        Driver.waitFor("the plus key", () -> row(found, R.id.tv_name, "水煮鱼").findViewById(R.id.btn_plus).isShown());
        row(found, R.id.tv_name, "水煮鱼").findViewById(R.id.btn_plus).performClick();
        assertEquals("2.0", qty("RV7", "0203"));
        // After one add and one plus the tip count reads 2, the same as the stored quantity.
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_tip_point)).getText().toString());
    }

    /** The dish list a host fills: a tap adds the dish to the reservation and tells the host's cart; a second tap raises it. */
    @Test
    public void itemListAddsTappedDish() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mob_Booked_Addorder_ItemList.class).putExtra("RvID", "RV8");
        final Mob_Booked_Addorder_ItemList list = Robolectric.buildActivity(Mob_Booked_Addorder_ItemList.class, intent).setup().get();
        final StringBuilder heard = new StringBuilder();
        // The screen's cart is replaced by one that records its two reporting calls, in order,
        // into heard, so the test can check what the host would be told.
        list.cart = new OrderCart() {
            @Override
            public void onItemAdded(String name, String price) {
                heard.append(name).append(' ').append(price).append(';');
            }

            @Override
            public void refreshOrderCount() {
                heard.append("refresh;");
            }

            @Override
            public void onItemClassSelected(String cKey) {
            }

            @Override
            public void applyBottomTransition() {
            }
        };
        // Only rows with iRecmdFlg=1 are loaded, ordered by cKeyWD, as given by the where and
        // order clauses passed in.
        list.loadItems(" Where iRecmdFlg=1 ", " cKeyWD ASC ");
        final ViewGroup rows = (ViewGroup) list.findViewById(R.id.lvAddOrder);
        Driver.waitFor("the recommended dishes", () -> Driver.visibleText(list).contains("水煮鱼"));
        assertTrue(Driver.visibleText(list).contains("宫保鸡丁"));

        row(rows, R.id.tvName, "宫保鸡丁").findViewById(R.id.llListItem).performClick();
        Driver.waitFor("the counter", () -> row(rows, R.id.tvName, "宫保鸡丁").findViewById(R.id.rlAddDoubles).isShown());
        row(rows, R.id.tvName, "宫保鸡丁").findViewById(R.id.llListItem).performClick();
        assertEquals("2.0", qty("RV8", "0201"));
        // Across the two taps onItemAdded is heard once, with the name and the price text 32.00/份,
        // and refreshOrderCount twice, so a second tap on an ordered dish only raises its count.
        assertEquals("宫保鸡丁 32.00/份;refresh;refresh;", heard.toString());
    }
}
