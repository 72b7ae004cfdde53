/*
 * Prints order, pay, guest and cancel slips through PrintHelper from print data that
 * PrintBeanParser reads out of a LklPrintOrder response, then compares the text lines
 * PrintRecorder captured with the expected layout. Each setUp starts a fresh app under device 8
 * and clears the recorder. The shared callback writes the outcome into done, which printed() waits
 * on, so a test that prints twice must set done[0] back to null in between. Other tests check
 * column layout through ColumnFormatter and PrintServiceFactory, and one checks the bitmap handed
 * to PrinterManager under device 7. On device 8 a line is 32 columns, with each Chinese character
 * counting two.
 */
package com.pelribex.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelribex.AppSettings;
import com.pelribex.Driver;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.print.base.bean.PrintItemBean;
import com.pelribex.print.bean.GuestBillPrintBean;
import com.pelribex.print.bean.OrderListPrintBean;
import com.pelribex.print.bean.PayBillPrintBean;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.print.receipt.ColumnFormatter;
import com.pelribex.print.receipt.PrintBeanParser;
import com.pelribex.print.receipt.PrintServiceFactory;
import com.pelribex.print.receipt.ReceiptBuilder;
import com.pelribex.utils.XmlUtils;
import com.ums.upos.sdk.printer.PrinterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

import java.util.List;

import stub.device.PrintRecorder;

/** The slips built from the back office's print data, as they come out of the terminal's printer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

    private PrintHelper printer;
    /**
     * done[0] is null until the callback fires, true after onSuccess and false after an error or
     * cancel. A single array slot lets the anonymous callback and the lambda in printed() share
     * it.
     */
    private final Boolean[] done = new Boolean[1];

    @Before
    public void setUp() throws Exception {
        Driver.freshApp();
        device(8);
        // The recorder is cleared after the helper is built, so only the test's own prints are
        // read.
        printer = new PrintHelper(Robolectric.buildActivity(TCSLFragmentActivity.class).setup().get());
        PrintRecorder.clear();
    }

    /**
     * Every test's print data is a body wrapped in a Response root with CMD LklPrintOrder and
     * Result 1; the parsers take that root element.
     */
    private static Element data(String body) {
        return XmlUtils.parse("<Response CMD=\"LklPrintOrder\" Result=\"1\">" + body + "</Response>").getDocumentElement();
    }

    private final PrintCallback callback = new PrintCallback() {
        @Override
        public void onPrinterError(BasePrinter p, String message) {
            done[0] = false;
        }

        @Override
        public void onSuccess() {
            done[0] = true;
        }

        @Override
        public void onCancel() {
            done[0] = false;
        }
    };

    /**
     * Waits until the callback has set done[0], fails unless it reported success, then returns
     * what the recorder captured since its last clear. A done[0] left over from an earlier print
     * makes it return at once.
     */
    private List<String> printed() throws Exception {
        Driver.waitUntil("the printer", 10000, () -> done[0] != null);
        assertEquals(true, done[0]);
        return PrintRecorder.lines();
    }

    @Test
    public void orderSlipSkipsTheFirstTopLineAndPrintsRemarks() throws Exception {
        printer.printOrderList(PrintBeanParser.parseOrderList(data("<TopInfo Content=\"店名\"/><TopInfo Content=\"单号:0001\"/>"
                + "<Item ItemName=\"宫保鸡丁\" CQty=\"2\" UnitName=\"份\" TastText=\"微辣\" RequText=\"\"/>"
                + "<BottomInfo Content=\"服务员:王芳\"/>"), "加单", "A01"), callback);
        List<String> lines = printed();
        assertEquals("加单", lines.get(2));
        assertEquals("A01", lines.get(3));
        assertEquals("单号:0001", lines.get(4));
        // The name with its unit is 12 columns wide: four Chinese characters at two each, plus the
        // bracketed 份 at four. Adding 19 spaces and the quantity makes 32.
        assertTrue(lines.contains("宫保鸡丁(份)" + spaces(19) + "2"));
        assertTrue(lines.contains("微辣"));
        assertTrue(!lines.contains("店名"));
    }

    @Test
    public void payBillPrintsPaymentsAndTotals() throws Exception {
        printer.printPayBill(PrintBeanParser.parsePayBill(data("<TopInfo Content=\"台位:A01\"/>"
                + "<Item ItemName=\"米饭\" CQty=\"1\" Price=\"2.00\" Total=\"2.00\" UnitName=\"\"/>"
                + "<Pay Name=\"现金\" Money=\"10.00\"/><BottomInfo AllMoney=\"2.00\" Discont=\"0.00\" AR=\"2.00\" AA=\"10.00\""
                + " GiveChange=\"8.00\" AutoRnd=\"0.00\"/>"), 2), callback);
        List<String> lines = printed();
        assertTrue(lines.contains("结账单"));
        // The 2 passed to parsePayBill comes out as the print-count line.
        assertTrue(lines.contains("第2次打印"));
        // The item row is four left-aligned 8-column cells: a blank name cell, then quantity,
        // price and total, so 8 + 8 + 8 + 8 = 32.
        assertTrue(lines.contains(spaces(8) + "1" + spaces(7) + "2.00" + spaces(4) + "2.00" + spaces(4)));
        // Payment and change lines put the label at the left and the amount at the right edge: 4 +
        // 23 + 5 = 32 here and 4 + 24 + 4 = 32 below.
        assertTrue(lines.contains("现金" + spaces(23) + "10.00"));
        assertTrue(lines.contains("找零" + spaces(24) + "8.00"));
        // The test expects no 优惠信息 line when Discont is 0.00.
        assertTrue(!lines.contains("优惠信息"));
    }

    @Test
    public void guestBillAndCancelSlip() throws Exception {
        printer.printGuestBill(PrintBeanParser.parseGuestBill(data("<TopInfo Content=\"台位:B01\"/>"
                + "<Item ItemName=\"可乐\" CQty=\"3\" Price=\"5\" Total=\"15\" proMode=\"赠\" UnitName=\"\"/>"
                + "<BottomInfo Content=\"合计:15.00\"/>")), callback);
        List<String> lines = printed();
        assertTrue(lines.contains("客用单"));
        // The guest-bill row adds up to 32 columns. An 8-wide blank is followed by 6 for quantity,
        // 6 for price and 8 for total. Last comes 4 for the proMode mark, which counts two plus
        // two spaces.
        assertTrue(lines.contains(spaces(8) + "3" + spaces(5) + "5" + spaces(5) + "15" + spaces(6) + "赠" + spaces(2)));
        assertTrue(lines.contains("合计:15.00"));

        // Resetting done and the recorder lets the second print be awaited and read on its own.
        done[0] = null;
        PrintRecorder.clear();
        // Here too the first TopInfo, "x", is skipped; the cancelled quantity prints negated and
        // the reason in angle brackets.
        printer.printCancel(PrintBeanParser.parseCancelBill(data("<TopInfo Content=\"x\"/><TopInfo Content=\"退菜人:王芳\"/>"
                + "<Item ItemName=\"可乐\" CQty=\"1\" CancelReason=\"上错\" UnitName=\"\"/>"), "B01"), callback);
        lines = printed();
        assertTrue(lines.contains("退单"));
        assertTrue(lines.contains("可乐" + spaces(26) + "-1"));
        assertTrue(lines.contains("<上错>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void umsTerminalPrintsTheSlipsInItsFont() throws Exception {
        device(7);
        // PrintHelper is built again after switching to device 7, so the helper is made under that
        // device and not the one from setUp.
        printer = new PrintHelper(Robolectric.buildActivity(TCSLFragmentActivity.class).setup().get());
        // The builder made under device 7 yields the item list each slip was printed from; drawn()
        // counts its non-empty items.
        ReceiptBuilder builder = PrintServiceFactory.create();
        GuestBillPrintBean guestBill = PrintBeanParser.parseGuestBill(data("<Item ItemName=\"可乐\" CQty=\"1\" Price=\"5\" Total=\"5\" UnitName=\"\"/>"
                + "<BottomInfo Content=\"合计:5.00\"/>"));
        printer.printGuestBill(guestBill, callback);
        drawn(builder.buildGuestBill(guestBill));
        OrderListPrintBean orderList = PrintBeanParser.parseOrderList(data("<Item ItemName=\"可乐\" CQty=\"1\" UnitName=\"\"/>"), "加单", "A01");
        printer.printOrderList(orderList, callback);
        drawn(builder.buildOrderList(orderList));
        PayBillPrintBean payBill = PrintBeanParser.parsePayBill(data("<Pay Name=\"现金\" Money=\"5.00\"/><BottomInfo AllMoney=\"5.00\""
                + " Discont=\"0.00\" AR=\"5.00\" AA=\"5.00\" GiveChange=\"0.00\" AutoRnd=\"0.00\"/>"), 1);
        printer.printPayBill(payBill, callback);
        drawn(builder.buildPayBill(payBill));
        // 32 bytes a row: "a" and 15 中 break early before the next 中; 16 中 fill the next row, and the last "a" takes a third.
        String threeRows = "a" + new String(new char[31]).replace('\0', '中') + "a";
        assertTrue(slipHeight(threeRows) - slipHeight("a") >= 2 * 24);
    }

    /**
     * Prints a guest bill holding only the given bottom line and returns the height of the bitmap
     * handed to the printer. Two calls therefore differ only by the rows that line wraps into.
     */
    private int slipHeight(String bottomLine) throws Exception {
        printer.printGuestBill(PrintBeanParser.parseGuestBill(data("<BottomInfo Content=\"" + bottomLine + "\"/>")), callback);
        printed();
        done[0] = null;
        return PrinterManager.lastBitmap.getHeight();
    }

    /** The slip the UMS printer was handed: each of its lines at least 24 px high, and some ink on it. */
    private void drawn(List<PrintItemBean> items) throws Exception {
        printed();
        // Reset so the next print is awaited instead of taking this one's result.
        done[0] = null;
        int lines = 0;
        // Only items with text count as lines, so blank items don't raise the minimum height.
        for (PrintItemBean item : items) if (!item.getText().isEmpty()) lines++;
        Bitmap slip = PrinterManager.lastBitmap;
        assertTrue(slip.getHeight() + " px for " + lines + " lines", slip.getHeight() >= lines * 24);
        boolean ink = false;
        // The scan stops at the first pixel that is not pure white.
        for (int y = 0; y < slip.getHeight() && !ink; y++) {
            for (int x = 0; x < slip.getWidth() && !ink; x++) ink = slip.getPixel(x, y) != Color.WHITE;
        }
        assertTrue(ink);
    }

    @Test
    public void boxTerminalUsesFullWidthLayout() throws Exception {
        device(4);
        // Empty print data still yields the fixed slip frame. Item 3 is a divider: 15 full-width
        // dashes on device 4 and 32 ASCII hyphens on device 8.
        List<PrintItemBean> items = PrintServiceFactory.create().buildGuestBill(PrintBeanParser.parseGuestBill(data("")));
        assertEquals("－－－－－－－－－－－－－－－", items.get(3).getText());
        device(8);
        assertEquals("--------------------------------", PrintServiceFactory.create().buildGuestBill(
                PrintBeanParser.parseGuestBill(data(""))).get(3).getText());
    }

    @Test
    public void columnsCountChineseAsTwoAndCutLongNames() {
        // Each ASCII character counts one and each Chinese character two: 1 + 1 + 2 = 4.
        assertEquals(4, ColumnFormatter.displayWidth("ab中"));
        // The name is padded on the right and the value right-aligned in 8 columns: 2 + 22 + 8 =
        // 32.
        assertEquals("汤" + spaces(22) + "   12.50", ColumnFormatter.formatNameValue("汤", "12.50"));
        // A name over 24 columns is cut to the whole characters that fit. Twelve characters fill
        // 24 and the thirteenth is dropped, then 4 spaces plus 1.00 complete 32.
        assertEquals("一二三四五六七八九十一二" + spaces(4) + "1.00", ColumnFormatter.formatNameValue("一二三四五六七八九十一二三", "1.00"));
        // Three columns of 8: the 8-character name fills its column exactly and each value is
        // padded on the right to 8.
        assertEquals("12345678" + "1" + spaces(7) + "2" + spaces(7), ColumnFormatter.formatThreeColumns("12345678", "1", "2"));
    }

    private static String spaces(int n) {
        // n NUL characters replaced by spaces; 0 gives an empty string.
        return new String(new char[n]).replace('\0', ' ');
    }

    /** The device setting, in the settings object the application keeps (made before the test's own). */
    static void device(int type) {
        com.pelribex.TCSLApplication.getInstance().getSettings().setEquipment(type);
        AppSettings.getInstance().setEquipment(type);
    }
}
