/*
 * Checks the slips printed from back office data, reading printed lines back through
 * PrintRecorder. setUp starts a fresh server, logs in, seeds four payments dated now and clears
 * the recorder. The audit tests pick a printer kind with ReceiptPrintTest.device, open
 * Mob_Bill_Check and press print. tableSlipsFromTheBackOffice fetches each kind of print data
 * through SoapClient, prints it with PrintHelper and waits on the shared printed flag.
 */
package com.pelribex.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.IBinder;
import android.os.ServiceManager;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.print.receipt.PrintBeanParser;
import com.pelribex.server.mobilephone.audit.Mob_Bill_Check;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.w3c.dom.Element;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stub.backoffice.BackOfficeServer;
import stub.device.LandiTerminalService;
import stub.device.PrintRecorder;

/** Slips from the back office's print data: the cashier audit through its screen, the table's slips through the print path. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeSlipTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        BackOffice.loggedIn();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Cashier 1001 has cash of 80 and 20.5 and a bank card 50, while the 99 in cash belongs to
        // 1002, so the audit asserted below totals 100.50 cash, 50.00 card and 150.50 in all.
        server.db().createStatement().executeUpdate("INSERT INTO SRV_BillPay VALUES"
                + " ('B001', '1001', 1, '现金', '1', 80, '" + now + "'), ('B002', '1001', 1, '现金', '1', 20.5, '" + now + "'),"
                + " ('B002', '1001', 3, '银行卡', '3', 50, '" + now + "'), ('B003', '1002', 1, '现金', '1', 99, '" + now + "')");
        PrintRecorder.clear();
    }

    /**
     * Sets the device kind, waits until the audit's cash row is shown, then presses print; the
     * caller waits on the result dialog.
     */
    private Mob_Bill_Check openAudit(int device) throws Exception {
        ReceiptPrintTest.device(device);
        final Mob_Bill_Check audit = Robolectric.buildActivity(Mob_Bill_Check.class).setup().get();
        Driver.waitUntil("the audit", 10000, () -> Driver.visibleText(audit).contains("现金"));
        audit.findViewById(R.id.btn_print_audit).performClick();
        return audit;
    }

    @Test
    public void auditPrintsOnTheCposPrinter() throws Exception {
        final Mob_Bill_Check audit = openAudit(8);
        Driver.waitUntil("the print result", 10000, () -> Driver.dialogText().equals("打印成功"));
        List<String> lines = PrintRecorder.lines();
        assertTrue(lines.contains("结班稽核单"));
        assertTrue(lines.contains("服务员:王芳"));
        // The expected lines are 32 columns wide when each Chinese character counts as two: 4 + 22
        // + 6 for 现金 100.50, 6 + 21 + 5 for 银行卡 50.00, 8 + 18 + 6 for the subtotal.
        assertTrue(lines.contains("现金" + spaces(22) + "100.50"));
        assertTrue(lines.contains("银行卡" + spaces(21) + "50.00"));
        assertTrue(lines.contains("应收小计" + spaces(18) + "150.50"));
        // The slip number is today's date as yyyyMMdd followed by the cashier code 1001.
        assertTrue(lines.contains("No." + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "1001"));
        assertTrue(Driver.visibleText(audit).contains("银行卡"));
    }

    /** The system services of a Landi terminal: its master-control service beside Robolectric's own. */
    @Implements(value = ServiceManager.class, isInAndroidSdk = false)
    public static class LandiServiceManager extends ShadowServiceManager {
        private static LandiTerminalService terminal;

        @Implementation
        protected static synchronized IBinder getService(String name) {
            // Every name other than masterCtlService goes to Robolectric's own lookup; that one
            // name gets a single LandiTerminalService made on first use.
            if (!name.equals("masterCtlService")) return ShadowServiceManager.getService(name);
            if (terminal == null) terminal = new LandiTerminalService();
            return terminal;
        }
    }

    @Test
    @Config(shadows = LandiServiceManager.class)
    public void auditPrintsOnTheLandiPrinter() throws Exception {
        openAudit(11);
        Driver.waitUntil("the print result", 10000, () -> Driver.dialogText().equals("打印成功"));
        assertTrue(PrintRecorder.lines().contains("结班稽核单"));
        assertTrue(PrintRecorder.lines().contains("应收小计" + spaces(18) + "150.50"));
    }

    @Test
    public void auditPrintsOnTheBoxPrinter() throws Exception {
        // Registers a PrintManager as the iboxpay_print system service, which the box printer path
        // looks up.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setSystemService("iboxpay_print", new com.iboxpay.print.PrintManager());
        openAudit(4);
        Driver.waitUntil("the print result", 10000, () -> Driver.dialogText().equals("打印成功"));
        // This printer's line pads with eight full-width spaces instead of ASCII ones.
        assertTrue(PrintRecorder.lines().contains("应收小计" + "　　　　　　　　" + "150.50"));
    }

    @Test
    public void phoneWithoutPrinterSaysSoAndPrintsNothing() throws Exception {
        openAudit(0);
        Driver.waitUntil("the print result", 10000, () -> Driver.dialogText().equals("此设备不支持打印"));
        // Device kind 0 reports that it cannot print, and nothing reaches the recorder.
        assertEquals(0, PrintRecorder.lines().size());
    }

    /** Sends a print-data request, and prints the slip the screen would make of the answer on the CPOS printer. */
    private List<String> printSlip(com.pelribex.request.BaseRequest request, final java.util.function.BiConsumer<PrintHelper, Element> print)
            throws Exception {
        ReceiptPrintTest.device(8);
        final TCSLFragmentActivity screen = Robolectric.buildActivity(TCSLFragmentActivity.class).setup().get();
        final PrintHelper printer = new PrintHelper(screen);
        // A one-element array lets the anonymous listener set the outcome; null means no answer
        // yet, true success and false an error.
        final Boolean[] done = new Boolean[1];
        // The flag and the recorder are reset before each request because the callback and
        // PrintRecorder are shared by the several slips of one test.
        printed[0] = null;
        PrintRecorder.clear();
        new SoapClient(request, AppSettings.getInstance(), new Handler()).sendRequest(screen, new SoapClient.SoapResultListener() {
            @Override
            public void onSuccess(Element root) {
                print.accept(printer, root);
                done[0] = true;
            }

            @Override
            public void onError(boolean netError, Element root, IOException e) {
                done[0] = false;
            }
        });
        Driver.waitUntil("the print data", 10000, () -> done[0] != null);
        assertEquals(true, done[0]);
        // Data success only means the slip was handed to PrintHelper; printed is set by the
        // callback once printing ends, so the test waits on both in turn.
        Driver.waitUntil("the printer", 10000, () -> printed[0] != null);
        assertEquals(true, printed[0]);
        return PrintRecorder.lines();
    }

    /**
     * Set by callback: true on success, false on a printer error or cancel, and null until either
     * happens.
     */
    private final Boolean[] printed = new Boolean[1];

    private final PrintCallback callback = new PrintCallback() {
        @Override
        public void onPrinterError(com.pelribex.print.driver.BasePrinter printer, String message) {
            printed[0] = false;
        }

        @Override
        public void onSuccess() {
            printed[0] = true;
        }

        @Override
        public void onCancel() {
            printed[0] = false;
        }
    };

    @Test
    public void tableSlipsFromTheBackOffice() throws Exception {
        java.sql.Statement sql = server.db().createStatement();
        sql.executeUpdate("INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, cUserCode, iState) VALUES ('BS9', 'N0009', 'A02', 3, '1001', 0)");
        // 鱼香肉丝 is 2 at 28 with 1 cancelled, 啤酒 is 3 at 8 with 1 in msQty, and both carry PDA index
        // P1, so the P1 order slip lists both.
        sql.executeUpdate("INSERT INTO SRV_BillItem (cBSID, cItemCode, cName, cUnitName, mPrice, mQty, msQty, mCancelQty, cRequestText,"
                + " cServeWay, cPDAIndex) VALUES ('BS9', '0101', '鱼香肉丝', '份', 28, 2, 0, 1, '少油', '2', 'P1'),"
                + " ('BS9', '0201', '啤酒', '瓶', 8, 3, 1, 0, '', '', 'P1')");
        sql.executeUpdate("INSERT INTO SRV_CancelItem (cBSID, cPDAIndex, cItemCode, cName, cUnitName, mQty, cCancReasCode, cAuthNo)"
                + " VALUES ('BS9', '1001', '0101', '鱼香肉丝', '份', 1, '03', '')");
        AppSettings.getInstance().setTableCode("A02");

        List<String> lines = printSlip(new com.pelribex.request.PrintOrderRequest("3", "", ""),
                (printer, root) -> printer.printGuestBill(PrintBeanParser.parseGuestBill(root), callback));
        assertTrue(lines.contains("台位:大厅02"));
        assertTrue(lines.contains("鱼香肉丝(份)"));
        // The guest bill shows 鱼香肉丝 at the 1 left after the cancel, 28.00 each and 28.00 for the
        // line.
        assertTrue(lines.contains(spaces(8) + "1" + spaces(5) + "28.00 " + "28.00" + spaces(3) + spaces(4)));
        // 28 for the fish plus 2 of the 3 beers at 8 gives 44.00, so the beer in msQty is not
        // charged.
        assertTrue(lines.contains("合计:44.00"));

        lines = printSlip(new com.pelribex.request.PrintOrderRequest("1", "", "P1"),
                (printer, root) -> printer.printOrderList(PrintBeanParser.parseOrderList(root, "加单", "大厅02"), callback));
        assertTrue(lines.contains("啤酒(瓶)" + spaces(23) + "3"));
        assertTrue(lines.contains("叫起少油"));
        assertTrue(lines.contains("点菜人:王芳"));

        lines = printSlip(new com.pelribex.request.PrintReceiptRequest(),
                (printer, root) -> printer.printCancel(PrintBeanParser.parseCancelBill(root, "大厅02"), callback));
        // The cancel slip shows the cancelled quantity as -1 and prints reason code 03 as its name
        // in angle brackets.
        assertTrue(lines.contains("鱼香肉丝(份)" + spaces(18) + "-1"));
        assertTrue(lines.contains("<点错菜>"));

        // Settling the bill at 44 with 50 paid and 6 change gives the pay slip its cash and change
        // lines.
        sql.executeUpdate("UPDATE SRV_Bill SET iState=1, mItemFee=44, mDiscont=0, mAutoRnd=0, mSettleAR=44, mPaid=50, mChange=6"
                + " WHERE cBSID='BS9'");
        sql.executeUpdate("INSERT INTO SRV_BillPay VALUES ('N0009', '1001', 1, '现金', '1', 50, '2026-01-01 12:00:00')");
        lines = printSlip(new com.pelribex.request.PrintOrderRequest("2", "BS9", ""),
                (printer, root) -> printer.printPayBill(PrintBeanParser.parsePayBill(root, 1), callback));
        assertTrue(lines.contains("单号:N0009"));
        assertTrue(lines.contains("现金" + spaces(23) + "50.00"));
        assertTrue(lines.contains("找零" + spaces(24) + "6.00"));
    }

    private static String spaces(int n) {
        // Builds n ASCII spaces by replacing the nul chars of a new n-length array.
        return new String(new char[n]).replace('\0', ' ');
    }
}
