/*
 * Drives the service screen of table A02 against a server from BackOffice.fresh(), with the table
 * opened by Table.open. Each test checks both the dialogs shown and the server's rows, read
 * through Table.value. setUp seeds twenty tiles, ten of them in the upper grid, saves them, and
 * sets server version 8.0.3 and device 8 in both settings objects. It then waits until the bill
 * shows a dish. The helpers tile, confirm and panel zero ClickUtils's last-click time before each
 * tap, because a tap soon after the previous one would be dropped. Tile actions run one after
 * another on the same screen, each waiting for the server's answer before the next.
 */
package com.pelribex.service;

import static com.pelribex.Driver.confirmDialog;
import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static com.pelribex.service.Table.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.dragrid.ChannelDbHelper;
import com.pelribex.dragrid.ChannelGridAdapter;
import com.pelribex.dragrid.ChannelItem;
import com.pelribex.dragrid.ChannelManager;
import com.pelribex.dragrid.DragGrid;
import com.pelribex.server.mobilephone.Mob_Cancle_Order;
import com.pelribex.server.mobilephone.Mob_Server_Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backoffice.BackOfficeServer;
import stub.device.PrintRecorder;

/** The service screen of table A02 and its tiles, against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMainTest {

    private BackOfficeServer server;
    private Mob_Server_Main screen;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        Table.open(server);
        Driver.copyDatabases();
        // The tiles as the launcher seeds them: id, name, order, 1 = in the upper grid.
        ChannelManager.instance = null;
        ChannelManager.channels.clear();
        int[][] tiles = {{1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {6, 1}, {7, 1}, {8, 1}, {9, 1}, {17, 1}, {10, 0}, {11, 0},
                {12, 0}, {13, 0}, {14, 0}, {15, 0}, {18, 0}, {19, 0}, {20, 0}, {16, 0}};
        String[] names = {"开台", "加单", "账单信息", "结算", "移动支付", "会员卡查询", "催菜", "起菜", "退单", "赠单", "打印账单",
                "换台", "关台", "转账", "整单备注", "修改人数", "取消埋单", "解绑会员", "打印客用单", "新建临时菜"};
        for (int i = 0; i < tiles.length; i++) {
            // Each tile's order is its index, and names[i] belongs to tiles[i]. Tile id 11, for
            // example, sits at index 11 as 换台 in the lower grid, while id 16 comes last as 新建临时菜.
            ChannelManager.channels.add(new ChannelItem(tiles[i][0], names[i], i, tiles[i][1], 1, 0));
        }
        // saveAll writes the seeded list, so the screen built below loads these tiles.
        ChannelManager.getInstance(new ChannelDbHelper(RuntimeEnvironment.getApplication())).saveAll();
        // As after the login, on a handset with a printer (CPOS).
        AppSettings.getInstance().setServerVersion("8.0.3");
        AppSettings.getInstance().setEquipment(8);
        com.pelribex.TCSLApplication.getInstance().getSettings().setEquipment(8);
        com.pelribex.TCSLApplication.getInstance().getSettings().setServerVersion("8.0.3");
        // Built only after the settings above, so the screen starts as on a logged-in device-8
        // handset.
        screen = Robolectric.buildActivity(Mob_Server_Main.class).setup().get();
        // Polls until a dish of the bill is shown, so every test starts on a loaded screen.
        waitFor("the bill", () -> Driver.visibleText(screen).contains("宫保鸡丁"));
    }

    /** Taps the tile with that id, in whichever grid it is. */
    private void tile(int id) throws Exception {
        freshClicks();
        // The upper grid is searched first, then the lower; the twenty seeded ids are distinct, so
        // at most one tile matches.
        for (int gridId : new int[] {R.id.userGridView, R.id.otherGridView}) {
            DragGrid grid = screen.findViewById(gridId);
            ChannelGridAdapter tiles = (ChannelGridAdapter) grid.getAdapter();
            for (int i = 0; i < tiles.getCount(); i++) {
                if (tiles.getChannelItem(i).getId() == id) {
                    // Child i stands for adapter position i, which holds while every tile from
                    // position 0 is laid out; i is passed as both position and row id.
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    return;
                }
            }
        }
        // Fails the test when neither grid holds the id.
        fail("no tile " + id);
    }

    /** A user's next tap comes well after the last one (ClickUtils drops quick repeats). */
    private static void freshClicks() throws Exception {
        // lastClickTime is a private static long, so setLong takes null for the instance; zero
        // puts the last tap far in the past.
        java.lang.reflect.Field last = com.pelribex.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Confirms the dialog on top as a user would, a while after the tap that opened it. */
    private static void confirm() throws Exception {
        freshClicks();
        confirmDialog();
    }

    /** Fills the panel's field and presses its complete button, then waits for the server's message. */
    private void panel(int field, String text, String answer) throws Exception {
        ((EditText) screen.findViewById(field)).setText(text);
        freshClicks();
        // The wait matches any dialog text containing the answer, so callers pass a phrase unique
        // to the outcome they expect.
        screen.findViewById(R.id.btnComplete).performClick();
        waitFor("the answer " + answer, () -> dialogText().contains(answer));
    }

    @Test
    public void showsTheBillAndMovesTilesBetweenTheGridsInEditMode() throws Exception {
        String shown = Driver.visibleText(screen);
        assertTrue(shown, shown.contains("138") && shown.contains("水煮鱼") && shown.contains("账单信息"));
        Button edit = screen.findViewById(R.id.btn_edit);
        // Edit mode turns the button into 完成, and a tap then moves a tile between grids instead of
        // running its action.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        DragGrid upper = screen.findViewById(R.id.userGridView);
        // Tapping the first upper tile, 开台, moves it down, and the upper grid goes from 10 tiles
        // to 9.
        upper.performItemClick(upper.getChildAt(0), 0, 0);
        waitFor("the tile to move", () -> ((ChannelGridAdapter) upper.getAdapter()).getCount() == 9);
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        ChannelManager store = ChannelManager.getInstance(new ChannelDbHelper(screen));
        // Leaving edit mode saves the grids: 9 selected tiles, with 开台 appended at index 10 behind
        // the ten lower ones.
        assertEquals(9, store.loadSelected().size());
        assertEquals("开台", store.loadUnselected().get(10).getName());
    }

    @Test
    public void changeTableMovesTheBillToAFreeTableOnly() throws Exception {
        tile(11);
        // B01 is refused; the dialog is closed and the same panel, still open, then takes A04.
        panel(R.id.edtTargetTableCode, "B01", "不是空闲桌台");
        confirmDialog();
        panel(R.id.edtTargetTableCode, "A04", "换台成功");
        // Bill 000101 now points at A04, which takes iCurrStateFlg 3 while A02 goes to 1.
        assertEquals("A04", value(server, "SELECT cPointCode FROM SRV_Bill WHERE cBSID = '000101'"));
        assertEquals("3", value(server, "SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A04'"));
        assertEquals("1", value(server, "SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
    }

    @Test
    public void transferJoinsTheBillToAnotherOpenTable() throws Exception {
        // A second bill 000102 on A05 with 2 guests, and A05 set to 3, give the transfer an open
        // bill to join.
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, iState)"
                + " VALUES ('000102', '20261216000102', 'A05', 2, 0)");
        server.db().createStatement().executeUpdate("UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A05'");
        tile(13);
        panel(R.id.edtTargetTableCode, "A05", "转账成功");
        // The 3 dishes of A02's bill move onto 000102, and its head count becomes the 2 set here
        // plus A02's.
        assertEquals("3", value(server, "SELECT count(*) FROM SRV_BillItem WHERE cBSID = '000102'"));
        assertEquals("6", value(server, "SELECT iPeopQty FROM SRV_Bill WHERE cBSID = '000102'"));
        assertEquals("1", value(server, "SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
    }

    @Test
    public void headCountRemarkUnbindAndBackOfficePrint() throws Exception {
        tile(15);
        // Tile 15 opens the head-count panel; 6 is stored on the bill and answered with 人数已改为6.
        panel(R.id.edtPeopleCount, "6", "人数已改为6");
        assertEquals("6", value(server, "SELECT iPeopQty FROM SRV_Bill WHERE cBSID = '000101'"));
        confirmDialog();
        // The change-table panel, left with 返回, does not make the remark close the screen.
        tile(11);
        screen.findViewById(R.id.btnReturn).performClick();

        tile(14);
        // Tile 14 starts a remark screen for a result; the test hands back RESULT_OK with the text
        // in the data extra instead of running that screen.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity(),
                android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("data", "有小孩，菜不要辣"));
        waitFor("the remark's answer", () -> dialogText().contains("整单备注成功"));
        assertEquals("有小孩，菜不要辣", value(server, "SELECT cRemark FROM SRV_Bill WHERE cBSID = '000101'"));
        confirmDialog();
        assertFalse(screen.isFinishing());

        tile(19);
        // The first unbind finds no card on the bill and is answered with 没有绑定会员.
        waitFor("the unbind's answer", () -> dialogText().contains("没有绑定会员"));
        // With no WHERE clause every bill gets the card, 000101 included, so the second unbind has
        // one to remove.
        server.db().createStatement().executeUpdate("UPDATE SRV_Bill SET cMemberCardNo = '8800000000000001'");
        tile(19);
        waitFor("the unbind's answer", () -> dialogText().contains("会员已解绑"));
        assertEquals("", value(server, "SELECT cMemberCardNo FROM SRV_Bill WHERE cBSID = '000101'"));

        tile(10);
        // Tile 10 has the bill printed at the server; the stored print job's content holds the
        // bill's dishes.
        waitFor("the print's answer", () -> dialogText().contains("账单已在收银台打印"));
        assertTrue(value(server, "SELECT cContent FROM SRV_PrintJob WHERE cPointCode = 'A02'").contains("宫保鸡丁"));
    }

    @Test
    public void closeTableIsRefusedWhileDishesRemain() throws Exception {
        tile(12);
        // Tile 12 asks for confirmation first; with dishes left the close is refused and the
        // bill's iState stays 0.
        confirm();
        waitFor("the close's answer", () -> dialogText().contains("已点菜品"));
        assertEquals("0", value(server, "SELECT iState FROM SRV_Bill WHERE cBSID = '000101'"));
        confirmDialog();
        // Setting each cancelled quantity equal to its ordered quantity leaves no dishes, so the
        // second close succeeds.
        server.db().createStatement().executeUpdate("UPDATE SRV_BillItem SET mCancelQty = mQty");
        tile(12);
        confirm();
        waitFor("the close's answer", () -> dialogText().contains("关台成功"));
        assertEquals("1", value(server, "SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
    }

    @Test
    public void cancelBillRequestedAsksForTheAuthorisationNumber() throws Exception {
        // With A02 at state 5, tile 18 first asks for an authorisation number in the EditDialog
        // fragment.
        server.db().createStatement().executeUpdate("UPDATE TCB_Point SET iCurrStateFlg = 5 WHERE cCode = 'A02'");
        tile(18);
        // Both the fragment and its view must exist before the prompt's field can be filled.
        waitFor("the authorisation prompt", () -> screen.getSupportFragmentManager().findFragmentByTag("EditDialog") != null
                && screen.getSupportFragmentManager().findFragmentByTag("EditDialog").getView() != null);
        android.view.View prompt = screen.getSupportFragmentManager().findFragmentByTag("EditDialog").getView();
        ((EditText) prompt.findViewById(R.id.content)).setText("6666");
        prompt.findViewById(R.id.confirm).performClick();
        waitFor("the answer", () -> dialogText().contains("取消埋单成功"));
        // After the cancel, A02 goes from state 5 to 3.
        assertEquals("3", value(server, "SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
    }

    @Test
    public void guestBillAndCancelSlipPrintOnTheHandset() throws Exception {
        PrintRecorder.clear();
        // Tile 20 prints the guest bill on the handset after a confirmation; the wait looks for a
        // dish in the recorded lines.
        tile(20);
        confirm();
        waitFor("the guest bill", () -> PrintRecorder.lines().toString().contains("水煮鱼"));

        tile(9);
        // Tile 9 starts the cancel screen, which Driver.next returns within 5000.
        final Mob_Cancle_Order cancel = Driver.next(screen, 5000);
        final ListView list = cancel.findViewById(R.id.lvItemList);
        waitFor("the dishes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        cancel.findViewById(R.id.rl_cancel_reason).performClick();
        // The reason picker is a dialog whose list is found with ServiceScreensTest.findList.
        // Position 2 is picked, and all three cancelled rows are expected below with code 03.
        ServiceScreensTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        cancel.findViewById(R.id.rl_cancel_reason).performClick();
        ShadowDialog.getLatestDialog().cancel(); // opened again and left with no pick, the reason stays
        // chkAll checks all three dishes, so their whole quantities are cancelled.
        cancel.findViewById(R.id.chkAll).performClick();
        // Cleared so the wait reads only the cancel slip.
        PrintRecorder.clear();
        cancel.findViewById(R.id.btnComplete).performClick();
        confirmDialog();
        waitFor("the cancel slip", () -> PrintRecorder.lines().toString().contains("点错菜"));
        // No quantity remains on the bill, and all 3 cancel rows carry reason 03.
        assertEquals("0", value(server, "SELECT CAST(sum(mQty - mCancelQty) AS INTEGER) FROM SRV_BillItem"));
        assertEquals("3", value(server, "SELECT count(*) FROM SRV_CancelItem WHERE cCancReasCode = '03'"));
    }
}
