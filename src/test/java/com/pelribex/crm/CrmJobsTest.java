/*
 * End-to-end tests of the membership screens against a CrmCloudServer. setUp rebuilds the settings
 * and starts a new server through Cloud.fresh. Each test drives the real activities with the Cloud
 * and Driver helpers, and checks either screen text or the server's card store, read through card
 * and balance. Tests that need the dining side as well also call BackOffice.fresh and
 * BackOffice.loggedIn.
 */
package com.pelribex.crm;

import static com.pelribex.Driver.dialogText;
import static com.pelribex.crm.Cloud.click;
import static com.pelribex.crm.Cloud.dialogButton;
import static com.pelribex.crm.Cloud.type;
import static com.pelribex.crm.Cloud.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Pay_Direct;
import com.pelribex.server.mobilephone.audit.Mob_Bill_Check;
import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Charge;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Consume;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Home;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Login;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Sale;
import com.pelribex.server.mobilephone.crm.Mob_CRM_WorkCount;
import com.pelribex.server.mobilephone.crm.VipSaleActivity;
import com.pelribex.server.mobilephone.crm.bean.ChargePayBean;
import com.pelribex.server.mobilephone.pay.Mob_Pre_Settlement;
import com.pelribex.server.mobilephone.setting.Mob_CRM_Setting;
import com.pelribex.server.mobilephone.setting.SettingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backoffice.BackOfficeServer;
import stub.crm.CrmCloud;
import stub.crm.CrmCloudServer;
import stub.device.CardSlot;

/** The membership jobs, from the CRM login on, against the CRM cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrmJobsTest {

    private CrmCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Cloud.fresh();
    }

    @After
    public void tearDown() {
        // Empties the card slot after every test, so a card inserted by one test is not present in
        // the next.
        CardSlot.remove();
    }

    private CrmCloud.Card card(String no) {
        // The server's in-memory cards keyed by card number; an unknown number gives null.
        return cloud.cloud.cards.get(no);
    }

    private String balance(String no) {
        // Normalises the BigDecimal: 600.00 strips to 6E+2, and toPlainString turns that into
        // "600", so the balance compares with plain text.
        return card(no).balance.stripTrailingZeros().toPlainString();
    }

    @Test
    public void loginRefusesAWrongPasswordAndHomeHonoursPermissions() throws Exception {
        // A login screen built directly, with a wrong password; the refusal dialog must show
        // before the valid login below.
        Mob_CRM_Login login = Robolectric.buildActivity(Mob_CRM_Login.class).setup().get();
        type(login, R.id.edtUserName, "1002");
        type(login, R.id.edtPassWord, "0000");
        click(login, R.id.btnLogin);
        waitForDialog("用户名或密码错误");

        // 1002 may consume but not sell cards
        Mob_CRM_Home home = Cloud.login("1002", "5678");
        assertEquals("1002", AppSettings.getInstance().getCrmLoginUserName());
        click(home, R.id.crm_home_sale);
        // The dialog is read without waiting, so the refusal has to appear during the click
        // itself.
        assertEquals("您没有此操作的权限", dialogText());
        click(home, R.id.crm_home_consume_full);
        assertTrue(Driver.next(home, 1000) instanceof Mob_CRM_Consume);
    }

    @Test
    public void proxyHomeFromTheTableBoardOffersSaleAndChargeForTheWaitersOperator() throws Exception {
        // as the table board opens it, with the waiter's CRM operator from the dining login
        CrmConfig.applyConfig(AppSettings.getInstance());
        CrmConfig.setShopId("U001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mob_CRM_Home.class).putExtra("from", 1);
        Mob_CRM_Home home = Robolectric.buildActivity(Mob_CRM_Home.class, intent).setup().get();
        Driver.waitUntil("the permissions", 10000, () -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(home.findViewById(R.id.crm_home_back).isShown());
        // In this form the full-consume button is not in the layout at all: findViewById returns
        // null, not a hidden view.
        assertEquals(null, home.findViewById(R.id.crm_home_consume_full));
        click(home, R.id.crm_home_charge);
        assertTrue(Driver.next(home, 1000) instanceof Mob_CRM_Charge);
    }

    @Test
    public void demoModeAnswersWithoutTheCloud() throws Exception {
        // Nothing serves the CRM address, so every answer below has to come from demo mode. The
        // login is clicked with empty fields.
        AppSettings.getInstance().setCrmAddress("http://127.0.0.1:1/crm/"); // nothing listens there
        AppSettings.getInstance().setDemoMode(true);
        Mob_CRM_Login login = Robolectric.buildActivity(Mob_CRM_Login.class).setup().get();
        click(login, R.id.btnLogin);
        // The main looper's clock is moved 600 ms so that delayed work on the demo path runs, both
        // before the home screen is looked for and before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Mob_CRM_Home home = Driver.next(login, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        click(home, R.id.crm_home_sale);
        assertTrue(Driver.next(home, 1000) instanceof Mob_CRM_Sale);
    }

    @Test
    public void sellsAVirtualCardOfTheChosenKind() throws Exception {
        Mob_CRM_Home home = Cloud.login("1001", "1234");
        click(home, R.id.crm_home_sale);
        final Mob_CRM_Sale sale = Driver.next(home, 1000);
        click(sale, R.id.crm_sale_virtual);
        click(sale, R.id.crm_sale_type_group);
        // Row 1 of the kind list; the cloud records the sold card's kind as "1".
        Cloud.pickFromListDialog(1);
        assertEquals("金卡", ((TextView) sale.findViewById(R.id.crm_sale_type)).getText().toString());
        type(sale, R.id.crm_sale_mobile, "13900000001");
        type(sale, R.id.crm_sale_name, "张三");
        click(sale, R.id.crm_sale_submit);

        waitForDialog("售卡成功");
        // The sold card's number is the first run of 16 digits in the success dialog, and it is
        // the key into the server's card store.
        Matcher no = Pattern.compile("\\d{16}").matcher(dialogText());
        assertTrue(no.find());
        CrmCloud.Card sold = card(no.group());
        assertEquals("1", sold.kind);
        assertEquals("张三", sold.name);
        dialogButton("去充值");
        assertTrue(Driver.next(sale, 1000) instanceof Mob_CRM_Charge);
    }

    @Test
    public void chargesACardFoundByMobileInCash() throws Exception {
        Mob_CRM_Home home = Cloud.login("1001", "1234");
        click(home, R.id.crm_home_charge);
        final Mob_CRM_Charge charge = Driver.next(home, 1000);
        click(charge, R.id.crm_charge_type_group); // the pay way may be chosen before the card
        // Row 0 is the pay way whose name is checked further down.
        Cloud.pickFromListDialog(0);
        type(charge, R.id.crm_charge_search_input, "13800000005");
        click(charge, R.id.crm_charge_search);
        final ListView cards = (ListView) charge.findViewById(R.id.crm_charge_list);
        // Waits until the list is shown and holds exactly the one card for that mobile number.
        Driver.waitUntil("the member's cards", 10000, () -> cards.isShown() && cards.getCount() == 1);
        // No row view is passed; only position 0 reaches the list's listener.
        cards.performItemClick(null, 0, 0);
        Driver.waitUntil("the card", 10000, () -> "王先生".equals(((TextView) charge.findViewById(R.id.crm_card_owner)).getText().toString()));
        assertEquals("¥ 500", ((TextView) charge.findViewById(R.id.crm_card_money)).getText().toString());

        type(charge, R.id.crm_charge_funds, "100");
        assertEquals("现金", ((TextView) charge.findViewById(R.id.crm_charge_type)).getText().toString());
        click(charge, R.id.crm_btn_done);

        waitForDialog("充值成功");
        // 500 before, plus the 100 charged, gives 600 on the server.
        assertEquals("600", balance("8800000010003120"));
    }

    @Test
    public void scanPayWaitTimesOutWhileTheAppIsAway() throws Exception {
        Mob_CRM_Home home = Cloud.login("1001", "1234");
        click(home, R.id.crm_home_charge);
        Driver.waitUntil("the charge screen", 1000, () -> shadowOf(home).peekNextStartedActivity() != null);
        // The charge screen is built through its own ActivityController, unlike elsewhere, so the
        // test can pause, stop, start and resume it later.
        ActivityController<Mob_CRM_Charge> screen = Robolectric.buildActivity(Mob_CRM_Charge.class, shadowOf(home).getNextStartedActivity()).setup();
        final Mob_CRM_Charge charge = screen.get();
        click(charge, R.id.crm_charge_type_group);
        Cloud.pickFromListDialog(4); // 微信, paid by scanning the payer's code
        type(charge, R.id.crm_charge_search_input, "8800000010003120");
        click(charge, R.id.crm_charge_search);
        Driver.waitUntil("the card", 10000, () -> charge.findViewById(R.id.crm_cardinfor).isShown());
        type(charge, R.id.crm_charge_funds, "100");
        click(charge, R.id.crm_btn_done);
        final ShadowActivity.IntentForResult[] scan = {null};
        // Started-for-result intents are drained until one carries request code 12002; any others
        // are discarded.
        Driver.waitUntil("the scanner", 10000, () -> (scan[0] = shadowOf(charge).getNextStartedActivityForResult()) != null
                && scan[0].requestCode == 12002);
        // The scanner's answer is delivered by hand as RESULT_OK with a barCode extra.
        shadowOf(charge).receiveResult(scan[0].intent, Activity.RESULT_OK, new Intent().putExtra("barCode", "134567890123456789"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(charge.getSupportFragmentManager().findFragmentByTag("PayWaitDialog").isVisible());

        screen.pause().stop();
        // While the screen is stopped, 61 s of main-looper time pass, and the timeout toast must
        // still appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("支付超时", ShadowToast.getTextOfLatestToast());
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Back in the foreground, the pay-wait fragment must be gone altogether, not merely
        // hidden.
        assertEquals(null, charge.getSupportFragmentManager().findFragmentByTag("PayWaitDialog"));
    }

    @Test
    public void consumesWithPointsAndACoupon() throws Exception {
        Mob_CRM_Home home = Cloud.login("1001", "1234");
        click(home, R.id.crm_home_consume_full);
        final Mob_CRM_Consume consume = Driver.next(home, 1000);
        type(consume, R.id.crm_charge_search_input, "8800000010003120");
        click(consume, R.id.crm_charge_search);
        final ListView coupons = (ListView) consume.findViewById(R.id.crm_consume_ticket_list);
        Driver.waitUntil("the card's coupons", 10000, () -> coupons.isShown());

        type(consume, R.id.crm_consume_total, "150");
        // Only row 0 is clicked, on a row view made from the adapter, to select that coupon.
        coupons.getAdapter().getView(0, null, coupons).performClick(); // 满100减20
        ((CheckBox) consume.findViewById(R.id.crm_consume_use_score)).setChecked(true);
        // 50 of the points (at 2 a unit, capped at 50 for the kind), 20 by the coupon, 80 from the balance
        assertEquals("100", ((TextView) consume.findViewById(R.id.crm_consume_score_edit)).getText().toString());
        assertEquals("¥ 80.00", ((TextView) consume.findViewById(R.id.crm_consume_real)).getText().toString());
        click(consume, R.id.crm_consume_submit);

        waitForDialog("消费成功");
        CrmCloud.Card card = card("8800000010003120");
        // 500 less the 80 paid from the balance leaves 420.
        assertEquals("420", balance(card.no));
        // The expected score is the 588 points less the 100 spent, plus 80 for the 80 paid from
        // the balance.
        assertEquals(588 - 100 + 80, card.score);
    }

    @Test
    public void asksForTheCardPasswordWhenTheCardHasOne() throws Exception {
        Mob_CRM_Home home = Cloud.login("1001", "1234");
        click(home, R.id.crm_home_consume_full);
        final Mob_CRM_Consume consume = Driver.next(home, 1000);
        // This card has a password, so the submit asks for it before charging.
        type(consume, R.id.crm_charge_search_input, "8800000010003121");
        click(consume, R.id.crm_charge_search);
        Driver.waitUntil("the card", 10000, () -> consume.findViewById(R.id.crm_cardinfor).isShown());
        type(consume, R.id.crm_consume_total, "88");
        click(consume, R.id.crm_consume_submit);

        waitForDialog("请输入会员卡密码");
        // Nothing is taken while the password dialog is open; the balance is still 1000.
        assertEquals("1000", balance("8800000010003121"));
        ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.crm_dialog_input)).setText("666666");
        dialogButton("确定");
        waitForDialog("消费成功");
        // 1000 − 88 leaves 912 once the password is given.
        assertEquals("912", balance("8800000010003121"));
    }

    @Test
    public void fastConsumeTakesTheAmountFromTheCardReadAfterwards() throws Exception {
        AppSettings.getInstance().setEquipment(1); // a Lakala terminal: its device service prints and reads cards
        // Binding this intent yields an empty AidlDeviceService.Stub, so the bind completes
        // without a real device service.
        Intent bind = new Intent("lkl_cloudpos_mid_service").setPackage("com.lklcloudpos.midservice");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.lklcloudpos.midservice", "MidService"), new AidlDeviceService.Stub());
        Mob_CRM_Home home = Cloud.login("1001", "1234");
        click(home, R.id.crm_home_consume_fast);
        Mob_CRM_Consume consume = Driver.next(home, 1000);
        type(consume, R.id.crm_consume_total, "30");
        click(consume, R.id.crm_consume_submit);
        // The card goes into the slot before Cloud.answer brings up the reading screen, so its
        // read finds the card.
        CardSlot.insert("8800000010003120");
        Cloud.answer(consume);

        waitForDialog("消费成功");
        // 500 − 30 leaves 470 on the card read after the amount was typed.
        assertEquals("470", balance("8800000010003120"));
    }

    @Test
    public void shiftReportAddsUpTheOperatorsCharges() throws Exception {
        Mob_CRM_Home home = Cloud.login("1001", "1234");
        // A cheque charge of 200 by operator 1001, which the shift report below must total.
        chargeByCheque(home, "200");

        click(home, R.id.crm_home_work);
        final Mob_CRM_WorkCount report = Driver.next(home, 1000);
        Driver.waitUntil("the totals", 10000,
                () -> "¥ 200".equals(((TextView) report.findViewById(R.id.crm_count_money)).getText().toString()));
        ListView perWay = (ListView) report.findViewById(R.id.crm_count_list);
        assertEquals(1, perWay.getCount()); // only the pay ways that took money
        assertEquals("支票", ((ChargePayBean) perWay.getAdapter().getItem(0)).getName());
    }

    /**
     * Charges card 8800000010003121 with the pay way in row 2 and waits for success. The charge
     * screen is left open, and callers go on using the home screen they hold.
     */
    private static void chargeByCheque(Mob_CRM_Home home, String amount) throws Exception {
        click(home, R.id.crm_home_charge);
        final Mob_CRM_Charge charge = Driver.next(home, 1000);
        type(charge, R.id.crm_charge_search_input, "8800000010003121");
        click(charge, R.id.crm_charge_search);
        Driver.waitUntil("the card", 10000, () -> charge.findViewById(R.id.crm_cardinfor).isShown());
        type(charge, R.id.crm_charge_funds, amount);
        click(charge, R.id.crm_charge_type_group);
        Cloud.pickFromListDialog(2); // 支票
        click(charge, R.id.crm_btn_done);
        waitForDialog("充值成功");
    }

    @Test
    public void billAuditShowsTheWaitersCrmChargesOfTheShift() throws Exception {
        // Also starts the dining back office and logs this device in as waiter 1001, storing its
        // device code.
        BackOfficeServer backOffice = BackOffice.fresh();
        BackOffice.loggedIn();
        // the shift began with a dining payment a minute ago
        String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        backOffice.db().createStatement().executeUpdate(
                "INSERT INTO SRV_BillPay VALUES ('B001', '1001', 1, '现金', '1', 80, '" + begin + "')");
        // 1001's CRM operator is U001, as the back office's CrmLoginEmp says
        chargeByCheque(Cloud.login("1001", "1234"), "200");

        // The audit screen is built directly and polls until its CRM total shows the 200 from the
        // cheque charge.
        final Mob_Bill_Check audit = Robolectric.buildActivity(Mob_Bill_Check.class).setup().get();
        Driver.waitUntil("the CRM totals", 10000,
                () -> "¥ 200".equals(((TextView) audit.findViewById(R.id.crm_count_money)).getText().toString()));
        assertTrue(Driver.visibleText(audit).contains("支票"));
    }

    @Test
    public void settingsTestTheConnectionWithTheTypedCodes() throws Exception {
        // The stored code is blanked first, so the code checked at the end can only have been
        // saved by the successful test.
        AppSettings.getInstance().setCrmRegistCode("");
        Mob_CRM_Setting setting = Robolectric.buildActivity(Mob_CRM_Setting.class).setup().get();
        type(setting, R.id.crm_setting_addr, cloud.baseUrl());
        type(setting, R.id.crm_setting_mctag, CrmCloud.MERCHANT_TAG);
        // A registration code the server does not accept, which must produce the error dialog.
        type(setting, R.id.crm_setting_registcode, "000G40O40K30E209185GO38E1S======");
        click(setting, R.id.crm_setting_test);
        waitForDialog("商户标识或注册码错误");

        type(setting, R.id.crm_setting_registcode, CrmCloud.REGISTRATION_CODE);
        click(setting, R.id.crm_setting_test);
        waitForDialog("连接成功");
        // A successful test saves the typed registration code into the settings.
        assertEquals(CrmCloud.REGISTRATION_CODE, AppSettings.getInstance().getCrmRegistCode());
    }

    @Test
    public void settingsFetchTheCrmConnectionFromThePosServer() throws Exception {
        BackOffice.fresh();
        AppSettings.getInstance().setCrmRegistCode("");
        Mob_CRM_Setting setting = Robolectric.buildActivity(Mob_CRM_Setting.class).setup().get();
        click(setting, R.id.crm_setting_get);
        waitForDialog("获取配置信息成功");
        AppSettings settings = AppSettings.getInstance();
        // The fetched values come from the back office's data, so they are compared with the
        // constants and DEFAULT_PORT, not with this test's server address.
        assertEquals("http://127.0.0.1:" + CrmCloudServer.DEFAULT_PORT + "/crm/", settings.getCrmAddress());
        assertEquals(CrmCloud.MERCHANT_TAG, settings.getCrmMcTag());
        assertEquals(CrmCloud.REGISTRATION_CODE, settings.getCrmRegistCode());
        // The fetched code is also written into the screen's field.
        assertEquals(CrmCloud.REGISTRATION_CODE, ((TextView) setting.findViewById(R.id.crm_setting_registcode)).getText().toString());
    }

    @Test
    public void crm7SalePageOpensAtTheSettingWithATokenAndItsBridgeEndsTheSale() throws Exception {
        BackOffice.fresh();
        BackOffice.loggedIn();
        // The CRM7 setting is stored as JSON: key C1, value S1, with the page URL held in the icon
        // field.
        SettingItem crm7 = new SettingItem();
        crm7.setKey("C1");
        crm7.setValue("S1");
        crm7.setIcon(cloud.crm7Url());
        AppSettings.getInstance().setCrm7Setting(new Gson().toJson(crm7));
        VipSaleActivity sale = Robolectric.buildActivity(VipSaleActivity.class).setup().get();
        WebView web = sale.findViewById(R.id.wv);
        Driver.waitUntil("the page", 10000, () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page opens at the pos route, with shopId taken from the setting's value and an
        // accessToken that starts with the device code followed by a dash.
        assertTrue(url, url.startsWith(cloud.crm7Url() + "#/pos?") && url.contains("shopId=S1")
                && url.matches(".*accessToken=" + AppSettings.getInstance().getDevCode() + "-.+"));
        // the stand-in page's Done button: JsPrintBridge.close()
        Object bridge = shadowOf(web).getJavascriptInterface("JsPrintBridge");
        // The bridge method is called by reflection, as the page's script would call it;
        // setAccessible lets the call through even if the bridge class is not public.
        Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sale.isFinishing());
    }

    @Test
    public void crm7MemberPageInThePreSettlementTakesTheFetchedSettingAndItsPaymentGoesOnTheBill() throws Exception {
        BackOffice.fresh();
        Driver.copyDatabases();
        BackOffice.loggedIn();
        // CRMType 1 on the back office makes the fetched address the crm7 one, as the address
        // field then shows.
        BackOffice.sql("UPDATE SRV_Setting SET cValue = '1' WHERE cKey = 'CRMType'");
        BackOffice.billOnA02("('B9', '0201', '宫保鸡丁', '份', 32, 1), ('B9', '0401', '可乐', '听', 5, 1)");
        Mob_CRM_Setting setting = Robolectric.buildActivity(Mob_CRM_Setting.class).setup().get();
        click(setting, R.id.crm_setting_get);
        waitForDialog("获取配置信息成功");
        String url = "http://127.0.0.1:" + CrmCloudServer.DEFAULT_PORT + "/crm7/";
        assertEquals(url, ((TextView) setting.findViewById(R.id.crm_setting_addr)).getText().toString());

        // The table holding the bill that billOnA02 placed; requestPayInfo is what opens the
        // pre-settlement.
        AppSettings.getInstance().setTableCode("A02");
        Mob_Pay_Direct board = Robolectric.buildActivity(Mob_Pay_Direct.class).setup().get();
        board.requestPayInfo();
        final Mob_Pre_Settlement pre = Driver.next(board, 10000);
        // waitFor advances the clock, so delayed loads on the pre-settlement run until its pay
        // button shows.
        Driver.waitFor("the bill", () -> pre.findViewById(R.id.btn_to_pay).getVisibility() == android.view.View.VISIBLE);
        click(pre, R.id.tv_vip_card_no);
        // The web view exists only after the member card field is clicked.
        Driver.waitUntil("the CRM7 page", 1000, () -> pre.findViewById(R.id.wv) != null);
        WebView web = pre.findViewById(R.id.wv);
        assertEquals(url + "#/memberCheck", shadowOf(web).getLastLoadedUrl());

        // the page asks for its parameters, then reports the member's payment: 20 from the card, 5 by points, a 10 coupon
        Object bridge = shadowOf(web).getJavascriptInterface("JsCRM7");
        // getData answers by loading a javascript:setData(...) URL that carries the company, shop
        // and terminal codes.
        bridge.getClass().getMethod("getData").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        String data = shadowOf(web).getLastLoadedUrl();
        assertTrue(data, data.startsWith("javascript:setData(") && data.contains("\"companyId\":\"C001\"")
                && data.contains("\"shopId\":\"S001\"") && data.contains("\"terminalCode\":\"T01\""));
        // The payment JSON is written with single quotes that are then turned into double quotes.
        // couponUsedJson is itself a string holding escaped JSON.
        bridge.getClass().getMethod("consumeScc", String.class).invoke(bridge, ("{'consumeMoney': 20, 'scoreConverMoney': 5,"
                + " 'consumeScore': 50, 'allVoucherAmount': 10, 'voucherConverMoney': 10, 'couponUsedJson':"
                + " '[{\\'couponCode\\': \\'Q1\\', \\'couponType\\': \\'1\\', \\'couponId\\': \\'9\\', \\'couponUseMoney\\': 10}]'}")
                .replace('\'', '"'));
        shadowOf(Looper.getMainLooper()).idle();
        // After the payment report, the web view is removed from the screen.
        assertEquals(null, pre.findViewById(R.id.wv));
        // 35.00 is the 20 paid from the card, plus 5 by points, plus the 10 coupon.
        assertEquals("￥35.00", ((TextView) pre.findViewById(R.id.tv_vip_used)).getText().toString());
        // The coupon is recorded in the static settleData under the key "0".
        assertEquals("Q1", Mob_Pre_Settlement.settleData.getTickets().get("0").code);
    }
}
