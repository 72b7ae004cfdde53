/*
 * Drives the member-card lookup screen against a fresh stub back office, with the handset logged
 * in. Each test builds Mob_Query_VIP through query, which types the search text and taps search.
 * The answer arrives later, so results are awaited on screen fields. The cases are a short card
 * number completed with the shop prefix, a phone with two cards, an unknown number, and opening a
 * free table with a found card; the last is checked on the server's bill and table state.
 */
package com.pelribex.tables;

import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static com.pelribex.tables.Tables.server;
import static com.pelribex.tables.Tables.tapTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Open_Table;
import com.pelribex.server.mobilephone.Mob_Query_VIP;
import com.pelribex.server.mobilephone.Mob_Table_List_New;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backoffice.BackOfficeServer;

/** Member cards from the left menu (Mob_Query_VIP): look up, several cards, open a table with a card. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        Tables.loggedIn(server);
    }

    /**
     * Builds a new screen on each call and returns right after the tap, before any answer.
     */
    private Mob_Query_VIP query(String typed) {
        Mob_Query_VIP query = Robolectric.buildActivity(Mob_Query_VIP.class).setup().get();
        ((EditText) query.findViewById(R.id.edt_search)).setText(typed);
        query.findViewById(R.id.btn_search).performClick();
        return query;
    }

    @Test
    public void findsAShortCardNumberWithThePrefixAndShowsBalancesAndCoupons() throws Exception {
        AppSettings.getInstance().setCrmGroupId("88"); // the shop's card prefix, as the login stores it
        // With prefix "88", the typed "1" is padded with zeros to 14 digits after the prefix,
        // giving the 16-digit "8800000000000001" that is awaited below.
        Mob_Query_VIP query = query("1");
        final TextView card = query.findViewById(R.id.tv_vip_card_no);
        waitFor("the card", () -> "8800000000000001".equals(card.getText().toString()));
        String shown = Driver.visibleText(query);
        assertTrue(shown, shown.contains("赵敏") && shown.contains("13900000001"));
        // The found card carries exactly one coupon.
        assertEquals(1, ((ListView) query.findViewById(R.id.lv_coupon)).getAdapter().getCount());

        query.findViewById(R.id.btn_vip_bind).performClick();
        Mob_Table_List_New picker = Driver.next(query, 5000);
        // The bind button opens the table picker in VipBind mode, carrying the shown card number.
        assertEquals("VipBind", picker.getIntent().getStringExtra("Type"));
        assertEquals("8800000000000001", picker.getIntent().getStringExtra("cardNo"));
    }

    @Test
    public void listsThePhonesCardsAndShowsThePickedOne() throws Exception {
        Mob_Query_VIP query = query("13900000002");
        final ListView cards = query.findViewById(R.id.lv_cards);
        waitFor("the card list", () -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        View second = cards.getAdapter().getView(1, null, cards);
        // A card row may be a TextView itself or hold one under tv_code, so both layouts are
        // handled.
        TextView number = second instanceof TextView ? (TextView) second : (TextView) second.findViewById(R.id.tv_code);
        assertEquals("8800000000000003", number.getText().toString());
        number.performClick();
        final TextView card = query.findViewById(R.id.tv_vip_card_no);
        // Tapping the second number loads that card into the detail fields.
        waitFor("the picked card", () -> "8800000000000003".equals(card.getText().toString()));
    }

    @Test
    public void anUnknownCardIsRefused() throws Exception {
        Mob_Query_VIP query = query("13700000000");
        waitFor("the refusal", () -> dialogText().contains("会员卡不存在"));
        // After the refusal, the card details stay hidden.
        assertTrue(query.findViewById(R.id.ll_card_info).getVisibility() != View.VISIBLE);
    }

    @Test
    public void opensAFreeTableWithTheCard() throws Exception {
        Mob_Query_VIP query = query("8800000000000001");
        final TextView card = query.findViewById(R.id.tv_vip_card_no);
        waitFor("the card", () -> "8800000000000001".equals(card.getText().toString()));
        query.findViewById(R.id.btn_vip_open).performClick();
        Mob_Table_List_New picker = Driver.next(query, 5000);
        tapTable(picker, "A02");
        Mob_Open_Table open = Driver.next(picker, 5000);
        ((EditText) open.findViewById(R.id.etPersonCount)).setText("2");
        open.findViewById(R.id.btnOpenTable).performClick();
        // The open screen finishes once it moves on to ordering.
        waitFor("the ordering screen", () -> open.isFinishing());
        assertEquals("8800000000000001", server(server, "SELECT cMemberCardNo FROM SRV_Bill WHERE cPointCode = 'A02'"));
        // The bill carries the card, and A02 is now in state 3, the value the board tests use for
        // an opened table.
        assertEquals("3", server(server, "SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
    }
}
