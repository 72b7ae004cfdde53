/*
 * Robolectric tests of Mob_Hezi_Bill, opened from Mob_Table_State with device type 4 and merchant
 * M0001. Setup points the JVM's default proxy selector and OkHttp's default TLS socket factory at
 * an OrderQueryServer. tearDown restores both, stops that server, resets CashboxProxy's cancel
 * flag and closes the push connection opened for the board. Each test registers merchants and
 * trades on the server, opens the bill through the board's Hezi code dialog, and checks rows,
 * paging, cancels and toasts.
 */
package com.pelribex.settings;

import static com.pelribex.Driver.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.push.PushService;
import com.pelribex.server.mobilephone.Mob_Hezi_Bill;
import com.pelribex.server.mobilephone.Mob_Table_State;
import com.pelribex.utils.IboxPayKeys;
import com.pelribex.utils.PullToRefreshView;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.Date;

import stub.iboxpay.OrderQueryServer;

/** The iBoxPay ("Hezi") bill of an iBoxPay terminal (device type 4): today's card trades, page by page, from the order query service. */
@RunWith(RobolectricTestRunner.class)
public class HeziBillTest {

    /**
     * Started in setUp and stopped in tearDown; it holds the merchants and trades that each test
     * registers.
     */
    private final OrderQueryServer iboxpay = new OrderQueryServer();
    /**
     * The previous proxy selector and OkHttp TLS factory are saved so that tearDown can put them
     * back. Both are JVM-wide and would otherwise carry over into later tests.
     */
    private ProxySelector proxies;
    private Field okHttpTls;
    private Object tls;
    private PushService push;

    @Before
    public void setUp() throws Exception {
        BackOffice.fresh();
        Driver.copyDatabases();
        BackOffice.loggedIn();
        AppSettings settings = AppSettings.getInstance();
        settings.setEquipment(4);
        settings.setHeziMerchantNum("M0001");
        // openBill types the same 6688 into the board's Hezi code field.
        settings.setHeziPermission("6688");
        iboxpay.start();
        // The app's fixed https address reaches the stand-in through the JVM's proxy selector and OkHttp 2's
        // default TLS sockets, which then trust the stand-in's certificate.
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(iboxpay.proxySelector());
        // defaultSslSocketFactory is a private static field of OkHttpClient, so reflection reads
        // and replaces it with null as the target.
        okHttpTls = OkHttpClient.class.getDeclaredField("defaultSslSocketFactory");
        okHttpTls.setAccessible(true);
        tls = okHttpTls.get(null);
        okHttpTls.set(null, iboxpay.clientSocketFactory());
    }

    @After
    public void tearDown() throws Exception {
        ProxySelector.setDefault(proxies);
        okHttpTls.set(null, tls);
        iboxpay.stop();
        // The cancel flag is static on CashboxProxy, so it is reset for the next test.
        CashboxProxy.setCancelSucceeds(false);
        // push is still null if a test fails before openBill has bound it.
        if (push != null) push.closeConnection();
    }

    /** From the table board's left menu, past the Hezi code, as a waiter opens it. */
    private Mob_Hezi_Bill openBill() throws Exception {
        // Driver.bindPush gets the intent with Type Main before the class name is set, and the
        // board is then built from the same intent.
        Intent intent = new Intent().putExtra("Type", "Main");
        push = Driver.bindPush(intent);
        intent.setClassName("com.pelribex", Mob_Table_State.class.getName());
        Mob_Table_State board = Robolectric.buildActivity(Mob_Table_State.class, intent).setup().get();
        // The left menu's Hezi entry asks for the code; the confirm button then opens the bill
        // screen.
        board.findViewById(R.id.menu_hezi_bill).performClick();
        ((EditText) board.findViewById(R.id.et_hezi_code)).setText("6688");
        board.findViewById(R.id.bt_confirm).performClick();
        // Takes the next activity the board started, with a limit of 5000 ms.
        return Driver.next(board, 5000);
    }

    /**
     * Joins one row's card number, amount and state with single spaces, in the form the tests
     * expect.
     */
    private static String rowText(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.card_num)).getText() + " " + ((TextView) row.findViewById(R.id.money)).getText()
                + " " + ((TextView) row.findViewById(R.id.state)).getText();
    }

    @Test
    public void listsTodaysTradesOfTheMerchantPageByPage() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 86400000 ms is 24 hours, so this trade falls on yesterday's date.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        iboxpay.merchant("M0001", IboxPayKeys.mchtKey);
        // Eleven successful trades, B1 to B11, at 10:01 to 10:11. Amounts are in fen, so 1000+i
        // with i=11 is 1011 and shows as 10.11元.
        for (int i = 1; i <= 11; i++) {
            iboxpay.trade("M0001", "TERM01", "B" + i, "1", "31", today + String.format(" 10:%02d:00", i), 1000 + i, "6222****" + (1000 + i));
        }
        // State 0 is a failed trade. Type 31 shows as 消费 and type 33 as 撤销, so B12 reads 消费失败 and
        // B13 reads 撤销失败.
        iboxpay.trade("M0001", "TERM01", "B12", "0", "31", today + " 12:00:00", 1250, "6222****1234");
        iboxpay.trade("M0001", "TERM01", "B13", "0", "33", today + " 09:00:00", 500, "6222****3333");
        // The trade from yesterday and the one from merchant M0009 must not appear, which leaves
        // 13 rows.
        iboxpay.trade("M0001", "TERM01", "B00", "1", "31", yesterday + " 23:59:00", 900, "6222****9999");
        iboxpay.trade("M0009", "TERM09", "X01", "1", "31", today + " 11:00:00", 800, "6222****8888");

        final Mob_Hezi_Bill bill = openBill();
        final ListView list = bill.findViewById(R.id.listview);
        // The first page holds 10 rows, newest first: the failed 12:00 trade, then 10:11.
        waitFor("the first page", () -> list.getAdapter().getCount() == 10);
        assertEquals("刷卡卡号-6222****1234 12.50元 消费失败", rowText(list, 0));
        assertEquals("刷卡卡号-6222****1011 10.11元 消费成功", rowText(list, 1));

        // The footer refresh loads the next page and brings the total to 13, the 11+2 trades of
        // M0001 today.
        bill.onFooterRefresh((PullToRefreshView) bill.findViewById(R.id.main_pull_refresh_view));
        waitFor("the second page", () -> list.getAdapter().getCount() == 13);
        assertEquals("刷卡卡号-6222****1001 10.01元 消费成功", rowText(list, 11));
        // The 09:00 trade comes last, so the rows are ordered by time, whatever their state.
        assertEquals("刷卡卡号-6222****3333 5.00元 撤销失败", rowText(list, 12));
    }

    @Test
    public void aSuccessfulTradeIsCancelledOnTheCashboxAndAFailedOneIsNotOffered() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        iboxpay.merchant("M0001", IboxPayKeys.mchtKey);
        iboxpay.trade("M0001", "TERM01", "B1", "1", "31", today + " 10:00:00", 1000, "6222****1000");
        iboxpay.trade("M0001", "TERM01", "B2", "0", "31", today + " 11:00:00", 1250, "6222****1234");
        final ListView list = openBill().findViewById(R.id.listview);
        waitFor("the trades", () -> list.getAdapter().getCount() == 2);

        // Makes the cashbox report the cancel as successful.
        CashboxProxy.setCancelSucceeds(true);
        // Position 1 is the successful 10:00 trade, because the failed 11:00 one sorts first.
        list.performItemClick(null, 1, 0);
        waitFor("the cancel", () -> "撤销交易成功".equals(ShadowToast.getTextOfLatestToast()));
        list.performItemClick(null, 0, 0);
        // The refusal of the failed trade is checked at once, with no wait.
        assertEquals("不可撤销此笔交易", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownMerchantFailsAndAnEmptyDaySaysSo() throws Exception {
        final Mob_Hezi_Bill bill = openBill();
        // No merchant is registered yet, so the first query fails.
        waitFor("the refusal", () -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));

        iboxpay.merchant("M0001", IboxPayKeys.mchtKey);
        // The header refresh repeats the query once M0001 exists but has no trades today.
        bill.onHeaderRefresh((PullToRefreshView) bill.findViewById(R.id.main_pull_refresh_view));
        waitFor("the empty day", () -> "没有今天的交易信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) bill.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
