// Part of the back-office stand-in (see BackOfficeServer): the SOAP commands, one method per CMD,
// named as the CMD, each working on the server's SQLite database.
package stub.backoffice;

import com.google.gson.JsonObject;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Commands {
    /** Commands a device may send before it has logged in (the settings screens come before the login). */
    private static final List<String> OPEN = Arrays.asList("SJDL", "LINK", "GetSetting");

    final Connection db;
    /** The push centre that announces completed payments (started beside the server). */
    stub.push.PushCenter push;
    /** The device that sent the request being handled. */
    private String devCode;

    Commands(Connection db) {
        this.db = db;
    }

    /** Runs the request's CMD and returns the answer's XML (compact, always with Result and Msg). */
    synchronized String handle(Element request) throws Exception {
        String cmd = request.getAttribute("CMD");
        Reply reply = new Reply(cmd);
        Method method;
        try {
            method = Commands.class.getDeclaredMethod(cmd, Element.class, Reply.class);
        } catch (NoSuchMethodException e) {
            return reply.fail("命令不存在: " + cmd).toXml();
        }
        devCode = request.getAttribute("DevCode");
        if (devCode.isEmpty()) {
            devCode = one("SELECT cDevCode FROM SRV_Device WHERE cDevID=?", request.getAttribute("DevID"));
        }
        String user = one("SELECT cUserCode FROM SRV_Device WHERE cDevCode=?", devCode);
        if (!OPEN.contains(cmd) && (user == null || user.isEmpty())) {
            return reply.fail("设备未登录，请先登录").toXml();
        }
        try {
            method.invoke(this, request, reply);
        } catch (InvocationTargetException e) {
            reply.fail(String.valueOf(e.getCause()));
        }
        return reply.toXml();
    }

    /** SJDL, login: checks the user's password, logs the user in on the device, hands out its DevCode. */
    void SJDL(Element request, Reply reply) throws SQLException {
        String userCode = text(request, "UserCode");
        String[] user = row("SELECT cUserID, cName, cPwd FROM SRV_User WHERE cCode=?", userCode);
        if (user == null) {
            reply.fail("用户不存在");
            return;
        }
        if (!user[2].equals(text(request, "PWD"))) {
            reply.fail("密码错误");
            return;
        }
        devCode = register(request.getAttribute("DevID"));
        exec("UPDATE SRV_Device SET cUserCode=? WHERE cDevCode=?", userCode, devCode);
        reply.text("DevCode", devCode);
        reply.text("Versions", setting("Versions"));
        reply.add(reply.root, "CrmLoginEmp", "LoginID", user[0], "LoginName", user[1], "LoginCode", userCode,
                "McID", setting("McID"));
        reply.add(reply.root, "WebSocketInfo", "WebSocketUrl", setting("WebSocketUrl"),
                "WebSocketPort", setting("WebSocketPort"));
        reply.text("ProgramVersion", setting("ProgramVersion"));
        reply.text("CRMGroupID", setting("CRMGroupID"));
        reply.msg("登录成功");
    }

    /** UpdateDevInfo: records the device's app and data archive versions. */
    void UpdateDevInfo(Element request, Reply reply) throws SQLException {
        exec("UPDATE SRV_Device SET cAppVer=?, cArchVersion=? WHERE cDevCode=?",
                text(request, "AppVer"), text(request, "ArchVersion"), devCode);
    }

    /** LINK, connection test from the network settings: registers the device and returns its DevCode. */
    void LINK(Element request, Reply reply) throws SQLException {
        reply.text("DevCode", register(request.getAttribute("DevID")));
        reply.msg("连接成功");
    }

    /** GetVersion (VersionRequest): the server version, the same as the data archive's. */
    void GetVersion(Element request, Reply reply) throws SQLException {
        reply.text("Version", archiveVersion());
    }

    /** Logout (PingRequest, sent when the waiter leaves the table board): logs the device out. */
    void Logout(Element request, Reply reply) throws SQLException {
        exec("UPDATE SRV_Device SET cUserCode=NULL WHERE cDevCode=?", devCode);
    }

    /** GetPointState (RequestConfig): every table's state and cleaning time, and the server clock. */
    void GetPointState(Element request, Reply reply) throws SQLException {
        Element list = reply.add(reply.root, "PointList");
        for (String[] point : rows("SELECT cCode, iCurrStateFlg, iCleanLen FROM TCB_Point ORDER BY cCode")) {
            reply.add(list, "Point", "Code", point[0], "CurrStateFlg", point[1], "CleanLen", point[2]);
        }
        reply.text("SystemDatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** ChkRv: whether a reservation was made after the device's LastRvTime, and the newest one's time. */
    void ChkRv(Element request, Reply reply) throws SQLException {
        String last = text(request, "LastRvTime");
        String newest = one("SELECT ifnull(max(dtCreate), '') FROM SRV_Reservation");
        reply.text("NewRvTime", newest);
        reply.text("HasNewRv", newest.compareTo(last) > 0 ? "1" : "0");
    }

    /** GetBillList (BillListRequest): today's waiting reservations, by table ("code-name") and bar code. */
    void GetBillList(Element request, Reply reply) throws SQLException {
        Element list = reply.add(reply.root, "BillList");
        for (String[] bill : rows("SELECT ifnull(p.cCode || '-' || p.cName, ''), r.cBarCode FROM SRV_Reservation r"
                + " LEFT JOIN TCB_Point p ON p.cCode = r.cPointCode WHERE r.iState = 0"
                + " AND date(r.dtRVTime) = date('now', 'localtime') ORDER BY r.dtCreate DESC")) {
            reply.add(list, "Bill", "Name", bill[0], "BarCode", bill[1]);
        }
    }

    /** ChkRvBill: whether reservations are waiting, today (Type 0) or due within the next 30 minutes (Type 1). */
    void ChkRvBill(Element request, Reply reply) throws SQLException {
        String until = "1".equals(text(request, "Type")) ? "datetime('now', 'localtime', '+30 minutes')"
                : "datetime(date('now', 'localtime', '+1 day'))";
        String count = one("SELECT count(*) FROM SRV_Reservation WHERE iState = 0"
                + " AND dtRVTime >= datetime('now', 'localtime') AND dtRVTime < " + until);
        reply.text("HasRvBill", "0".equals(count) ? "0" : "1");
    }

    /** ChangePointState: a table being cleaned (state 2) is free again (state 1). */
    void ChangePointState(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        if (exec("UPDATE TCB_Point SET iCurrStateFlg = 1, iCleanLen = 0 WHERE cCode = ? AND iCurrStateFlg = 2", point) == 0) {
            reply.fail("桌台" + point + "不在清扫状态");
            return;
        }
        reply.msg("桌台" + point + "已置为空闲");
    }

    /** QRVBill: today's waiting reservations; those of the given table are marked selected. */
    void QRVBill(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        Element list = reply.add(reply.root, "RVBills");
        for (String[] rv : rows("SELECT CASE WHEN r.cPointCode = ? THEN 'True' ELSE 'False' END,"
                + " r.cPointCode || '-' || ifnull(p.cName, ''), r.cRvMan, r.cRvID, r.cRvNo, r.iPeopQty, r.cPhone,"
                + " r.cPointCode, r.cRVPID, r.dtRVTime, r.cOnlineSp, r.cOnlineSPName FROM SRV_Reservation r"
                + " LEFT JOIN TCB_Point p ON p.cCode = r.cPointCode WHERE r.iState = 0"
                + " AND date(r.dtRVTime) = date('now', 'localtime') ORDER BY r.dtRVTime", point)) {
            reply.add(list, "RVBill", "Select", rv[0], "RVBillSelect", rv[0], "Name", rv[1], "RvMan", rv[2], "RvID", rv[3],
                    "RvNo", rv[4], "PeopQty", rv[5], "Phone", rv[6], "PointID", rv[7], "RVPID", rv[8], "RVTime", rv[9],
                    "OnlineSp", rv[10], "OnlineSPName", rv[11]);
        }
    }

    /** RVItem: the dishes booked with a reservation. */
    void RVItem(Element request, Reply reply) throws SQLException {
        Element list = reply.add(reply.root, "ItemList");
        for (String[] item : rows("SELECT cItemCode, mQty, cMoCode FROM SRV_ReservationItem WHERE cRvID = ?", text(request, "RvID"))) {
            reply.add(list, "Item", "Code", item[0], "Qty", item[1], "MoCode", item[2]);
        }
    }

    /** KTYD, open a table: a free or reserved table gets a new bill and is occupied (state 3). */
    void KTYD(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String state = one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", point);
        String people = text(request, "PeopQty");
        String waiter = text(request, "UserCode");
        String card = text(request, "MemberCardNo");
        if (state == null) {
            reply.fail("桌台" + point + "不存在");
        } else if (!"1".equals(state) && !"4".equals(state)) {
            reply.fail("桌台" + point + "已开台或不可用");
        } else if (!people.matches("[1-9][0-9]*")) {
            reply.fail("人数不正确");
        } else if (!waiter.isEmpty() && one("SELECT cCode FROM SRV_User WHERE cCode = ?", waiter) == null) {
            reply.fail("服务员" + waiter + "不存在");
        } else if (!card.isEmpty() && one("SELECT cCardNO FROM SRV_Member WHERE cCardNO = ?", card) == null) {
            reply.fail("会员卡" + card + "不存在");
        } else {
            String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String bsId = one("SELECT printf('%06d', count(*) + 1) FROM SRV_Bill");
            exec("INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, cUserCode, cSellEmpCode, cRvID, cMemberCardNo, dtOpen)"
                    + " VALUES (?,?,?,?,?,?,?,?,?)", bsId, now.substring(0, 8) + bsId, point, Integer.parseInt(people), waiter,
                    text(request, "SellEmpCode"), text(request, "RvID"), card, now);
            exec("UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = ?", point);
            exec("UPDATE SRV_Reservation SET iState = 1 WHERE cRVPID = ? OR (cRvID = ? AND cPointCode = ?)",
                    text(request, "RVPID"), text(request, "RvID"), point);
            reply.msg("开台成功");
        }
    }

    /** MCBindBS: binds a member card to the open bill of a table. */
    void MCBindBS(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String card = text(request, "MemberCardNo");
        if (one("SELECT cCardNO FROM SRV_Member WHERE cCardNO = ?", card) == null) {
            reply.fail("会员卡" + card + "不存在");
        } else if (exec("UPDATE SRV_Bill SET cMemberCardNo = ? WHERE cPointCode = ? AND iState = 0", card, point) == 0) {
            reply.fail("桌台" + point + "未开台");
        } else {
            reply.msg("会员卡已绑定到桌台" + point);
        }
    }

    /**
     * QueryMember: a member card by card number or phone. One card: RetType 0 with its balances and
     * coupons; several cards on one phone: RetType 1 with their numbers.
     */
    void QueryMember(Element request, Reply reply) throws SQLException {
        String key = text(request, "CardNO");
        List<String[]> cards = rows("SELECT cCardNO, iCardMemberPri, cCardKindID, mStoreBalance, mAvailableBalance, mPointBalance,"
                + " cMemberName, cPhoneNo FROM SRV_Member WHERE cCardNO = ? OR cPhoneNo = ? ORDER BY cCardNO", key, key);
        if (cards.isEmpty()) {
            reply.fail("会员卡不存在");
            return;
        }
        if (cards.size() > 1) {
            reply.root.setAttribute("RetType", "1");
            Element list = reply.add(reply.root, "CardList");
            for (String[] card : cards) {
                reply.add(list, "Card", "CardNO", card[0]);
            }
            return;
        }
        String[] c = cards.get(0);
        reply.root.setAttribute("RetType", "0");
        List<String[]> tickets = rows("SELECT cCode, cName, iKind, mMoney, cItemCode, iCount, dtBegin, dtEnd FROM SRV_MemberTicket"
                + " WHERE cCardNO = ? AND iCount > 0 AND date('now', 'localtime') BETWEEN dtBegin AND dtEnd", c[0]);
        Element card = reply.add(reply.root, "Card", "CardNO", c[0], "CardMemberPri", c[1], "CardKindID", c[2],
                "StoreBalance", c[3], "AvailableBalance", c[4], "PointBalance", c[5], "MemberName", c[6], "PhoneNo", c[7],
                "MaxTicket", String.valueOf(tickets.size()));
        Element classes = reply.add(card, "ClassList");
        for (String[] d : rows("SELECT cItemClassID, mDiscScale FROM SRV_CardKindDisc WHERE cCardKindID = ?", c[2])) {
            reply.add(classes, "Class", "ItemClassID", d[0], "DiscScale", d[1]);
        }
        Element list = reply.add(card, "TicketList");
        for (String[] t : tickets) {
            reply.add(list, "Ticket", "TicketCode", t[0], "Code", t[0], "Name", t[1], "Kind", t[2], "Money", t[3],
                    "ItemCode", t[4], "Count", t[5], "dtbegin", t[6], "dtend", t[7]);
        }
    }

    /** A table's payment completed: the push centre announces it to the devices. */
    String announcePaid(String bsNo, String pointCode, String paywayName, String payMoney, String discMoney) throws SQLException {
        return push.paid(bsNo, pointCode, one("SELECT cName FROM TCB_Point WHERE cCode=?", pointCode), paywayName, payMoney, discMoney);
    }

    /** A log feedback upload: the sender's fields and the zipped logs, kept in SRV_Feedback. */
    synchronized void feedback(java.util.Map<String, String> fields, byte[] zip) {
        try {
            exec("INSERT INTO SRV_Feedback (cShopCode, cShopName, cAppVersion, cDevice, cContent, bLogs, dTime) VALUES (?,?,?,?,?,?,?)",
                    fields.get("shopCode"), fields.get("shopName"), fields.get("appVersion"), fields.get("device"),
                    fields.get("content"), zip, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** GetToken (TokenRequest): a new access token of the logged-in device for the CRM7 web pages. */
    void GetToken(Element request, Reply reply) {
        reply.text("Token", devCode + "-" + java.util.UUID.randomUUID());
    }

    /** GetSetting (GetSettingRequest): the shop's ordering, payment and CRM settings for the handsets. */
    void GetSetting(Element request, Reply reply) throws SQLException {
        reply.add(reply.root, "AddOrderSet", "AddOrderQuick", setting("AddOrderQuick"), "ShowItemState",
                setting("ShowItemState"), "AddOrderWithPresent", setting("AddOrderWithPresent"));
        reply.add(reply.root, "Pay", "AddOrderAndPay", setting("AddOrderAndPay"));
        reply.text("CRMType", setting("CRMType"));
        reply.add(reply.root, "Online", "OnlineUrl", setting("OnlineUrl"), "MCID", setting("McID"), "AESKey", setting("AESKey"),
                "AppId", setting("Crm7AppId"), "PubKey", setting("Crm7PubKey"), "CompanyId", setting("Crm7CompanyId"),
                "ShopId", setting("Crm7ShopId"), "TerminalCode", setting("Crm7TerminalCode"), "Url", setting("Crm7Url"));
    }

    /**
     * LklPrintPosto (PrintPostRequest), the cashier audit: the waiter's (EmpNo) payments of today, summed per pay
     * way, with the shift's number, its begin (the first payment, else now) and end (now), and the total (Mar).
     */
    void LklPrintPosto(Element request, Reply reply) throws SQLException {
        String emp = text(request, "EmpNo");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String day = now.substring(0, 10);
        String[] shift = row("SELECT min(dTime), printf('%.2f', coalesce(sum(nMoney), 0)) FROM SRV_BillPay"
                + " WHERE cUserCode=? AND substr(dTime, 1, 10)=?", emp, day);
        reply.text("Postono", day.replace("-", "") + emp);
        reply.text("PostoBegindatetime", shift[0].isEmpty() ? now : shift[0]);
        reply.text("PostoEnddatetime", now);
        reply.text("Mar", shift[1]);
        Element cashier = reply.add(reply.root, "Cashier", "Name", one("SELECT cName FROM SRV_User WHERE cCode=?", emp));
        for (String[] pay : rows("SELECT cPayWayName, iPayWayID, cPayWayTypeID, printf('%.2f', sum(nMoney)) FROM SRV_BillPay"
                + " WHERE cUserCode=? AND substr(dTime, 1, 10)=? GROUP BY iPayWayID ORDER BY iPayWayID", emp, day)) {
            reply.add(cashier, "Payway", "Name", pay[0], "ID", pay[1], "TypeID", pay[2]).setTextContent(pay[3]);
        }
    }

    /**
     * LklPrintOrder (PrintOrderRequest), a slip's print data for the handset's printer: BillType 1 the dishes just
     * ordered (PDAIndex), 3 the table's guest bill, 4 the dishes the waiter (PDAIndex) cancelled on the table.
     */
    void LklPrintOrder(Element request, Reply reply) throws SQLException {
        String type = text(request, "BillType");
        String point = text(request, "PointCode");
        if ("2".equals(type)) {
            payBill(text(request, "BSID"), reply);
            return;
        }
        String[] bill = row("SELECT b.cBSID, b.cBSNo, b.iPeopQty, p.cName, coalesce(u.cName, '') FROM SRV_Bill b"
                + " JOIN TCB_Point p ON p.cCode=b.cPointCode LEFT JOIN SRV_User u ON u.cCode=b.cUserCode"
                + " WHERE b.cPointCode=? AND b.iState=0", point);
        if (bill == null) {
            reply.fail("该台位没有未结账单");
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String pda = text(request, "PDAIndex");
        String waiter = one("SELECT cName FROM SRV_User WHERE cCode=(SELECT cUserCode FROM SRV_Device WHERE cDevCode=?)", devCode);
        reply.add(reply.root, "TopInfo", "Content", setting("ShopName"));
        reply.add(reply.root, "TopInfo", "Content", "台位:" + bill[3]);
        reply.add(reply.root, "TopInfo", "Content", "单号:" + bill[1]);
        if ("3".equals(type)) {
            reply.add(reply.root, "TopInfo", "Content", "人数:" + bill[2]);
            double sum = 0;
            for (String[] item : rows("SELECT cName, mQty - mCancelQty, printf('%.2f', mPrice), msQty, cUnitName,"
                    + " (mQty - mCancelQty - msQty) * mPrice FROM SRV_BillItem WHERE cBSID=? AND mQty > mCancelQty"
                    + " ORDER BY iLineID", bill[0])) {
                sum += Double.parseDouble(item[5]);
                reply.add(reply.root, "Item", "ItemName", item[0], "CQty", number(item[1]), "Price", item[2],
                        "Total", String.format("%.2f", Double.parseDouble(item[5])),
                        "proMode", Double.parseDouble(item[3]) > 0 ? "赠" + number(item[3]) : "", "UnitName", item[4]);
            }
            reply.add(reply.root, "BottomInfo", "Content", "合计:" + String.format("%.2f", sum));
            reply.add(reply.root, "BottomInfo", "Content", "开台人:" + bill[4]);
        } else if ("4".equals(type)) {
            for (String[] item : rows("SELECT c.cName, c.mQty, coalesce(r.cName, c.cAuthNo), c.cUnitName FROM SRV_CancelItem c"
                    + " LEFT JOIN TCB_CancelReason r ON r.cCode=c.cCancReasCode WHERE c.cBSID=? AND c.cPDAIndex=?"
                    + " ORDER BY c.rowid", bill[0], pda)) {
                reply.add(reply.root, "Item", "ItemName", item[0], "CQty", number(item[1]), "CancelReason", item[2],
                        "UnitName", item[3]);
            }
            reply.add(reply.root, "BottomInfo", "Content", "退菜人:" + waiter);
        } else {
            for (String[] item : rows("SELECT i.cName, i.mQty, coalesce(s.cName, ''), i.cRequestText, i.cUnitName"
                    + " FROM SRV_BillItem i LEFT JOIN TCB_ServeWay s ON s.cCode=i.cServeWay WHERE i.cBSID=? AND i.cPDAIndex=?"
                    + " ORDER BY i.iLineID", bill[0], pda)) {
                reply.add(reply.root, "Item", "ItemName", item[0], "CQty", number(item[1]), "ServWayID", item[2],
                        "MakeMethText", "", "TastText", "", "RequText", item[3], "UnitName", item[4]);
            }
            reply.add(reply.root, "BottomInfo", "Content", "点菜人:" + waiter);
        }
        reply.add(reply.root, "BottomInfo", "Content", "打印时间:" + now);
    }

    /** LklPrintOrder's BillType 2, the settled bill (BSID): its dishes, payments (SRV_BillPay) and totals. */
    private void payBill(String bsId, Reply reply) throws SQLException {
        String[] bill = row("SELECT b.cBSNo, p.cName, b.iPeopQty, printf('%.2f', b.mItemFee), printf('%.2f', b.mDiscont),"
                + " printf('%.2f', b.mSettleAR), printf('%.2f', b.mPaid), printf('%.2f', b.mChange), printf('%.2f', b.mAutoRnd)"
                + " FROM SRV_Bill b JOIN TCB_Point p ON p.cCode=b.cPointCode WHERE b.cBSID=? AND b.iState=1", bsId);
        if (bill == null) {
            reply.fail("账单" + bsId + "未结账");
            return;
        }
        reply.add(reply.root, "TopInfo", "Content", setting("ShopName"));
        reply.add(reply.root, "TopInfo", "Content", "台位:" + bill[1] + "  人数:" + bill[2]);
        reply.add(reply.root, "TopInfo", "Content", "单号:" + bill[0]);
        for (String[] item : rows("SELECT cName, mQty - mCancelQty, printf('%.2f', mPrice), printf('%.2f', (mQty - mCancelQty - msQty) * mPrice),"
                + " cUnitName FROM SRV_BillItem WHERE cBSID=? AND mQty > mCancelQty ORDER BY iLineID", bsId)) {
            reply.add(reply.root, "Item", "ItemName", item[0], "CQty", number(item[1]), "Price", item[2], "Total", item[3],
                    "UnitName", item[4]);
        }
        if (Double.parseDouble(bill[4]) > 0) {
            reply.add(reply.root, "DisInfo", "Content", "优惠:" + bill[4]);
        }
        for (String[] pay : rows("SELECT cPayWayName, printf('%.2f', nMoney) FROM SRV_BillPay WHERE cBsNo=? ORDER BY rowid", bill[0])) {
            reply.add(reply.root, "Pay", "Name", pay[0], "Money", pay[1]);
        }
        reply.add(reply.root, "BottomInfo", "AllMoney", bill[3], "Discont", bill[4], "AR", bill[5], "AA", bill[6],
                "GiveChange", bill[7], "AutoRnd", bill[8]);
    }

    /** LklPrintMode, the order slip in the other print mode: the same data as LklPrintOrder. */
    void LklPrintMode(Element request, Reply reply) throws SQLException {
        LklPrintOrder(request, reply);
    }

    /** LklPrintGesutBill (PrintModeRequest), the table's guest bill: LklPrintOrder's BillType 3. */
    void LklPrintGesutBill(Element request, Reply reply) throws SQLException {
        request.getElementsByTagName("BillType").item(0).setTextContent("3");
        LklPrintOrder(request, reply);
    }

    /** A quantity as the slips show it: 2 rather than 2.0. */
    private static String number(String value) {
        return new java.math.BigDecimal(value).stripTrailingZeros().toPlainString();
    }

    /** PrintReceipt (PrintReceiptRequest), the slip of the device's last cancel: its waiter's cancels on that table. */
    void PrintReceipt(Element request, Reply reply) throws SQLException {
        String user = one("SELECT cUserCode FROM SRV_Device WHERE cDevCode=?", devCode);
        String point = one("SELECT b.cPointCode FROM SRV_CancelItem c JOIN SRV_Bill b ON b.cBSID=c.cBSID"
                + " WHERE c.cPDAIndex=? ORDER BY c.rowid DESC", user);
        if (point == null) {
            reply.fail("没有退菜记录");
            return;
        }
        for (String[] child : new String[][] {{"BillType", "4"}, {"PointCode", point}, {"PDAIndex", user}}) {
            request.appendChild(request.getOwnerDocument().createElement(child[0])).setTextContent(child[1]);
        }
        LklPrintOrder(request, reply);
    }

    /** The open bill of a table: cBSID, cBSNo, iPeopQty, cRemark, cMemberCardNo, cUserCode; null when it has none. */
    private String[] openBill(String point) throws SQLException {
        return row("SELECT cBSID, cBSNo, iPeopQty, ifnull(cRemark, ''), ifnull(cMemberCardNo, ''), ifnull(cUserCode, '')"
                + " FROM SRV_Bill WHERE cPointCode = ? AND iState = 0", point);
    }

    /** The open bill of the request's PointCode; when there is none, the reply fails with "not opened" and this is null. */
    private String[] requestedBill(Element request, Reply reply) throws SQLException {
        String[] bill = openBill(text(request, "PointCode"));
        if (bill == null) {
            reply.fail("桌台" + text(request, "PointCode") + "未开台");
        }
        return bill;
    }

    /** A quantity or amount as the handsets show it: up to two decimals, no trailing zeros. */
    private static String num(double value) {
        return java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** A non-negative number sent by a handset, or -1 when it is none. */
    private static double quantity(String text) {
        try {
            double value = Double.parseDouble(text);
            return value >= 0 ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The lines of a bill: code, name, price, count (ordered less cancelled), presented, unit, request text, serve way, urges. */
    private List<String[]> billLines(String bsId) throws SQLException {
        return rows("SELECT cItemCode, cName, mPrice, mQty - mCancelQty, msQty, cUnitName, cRequestText, cServeWay, iUrgeCount"
                + " FROM SRV_BillItem WHERE cBSID = ? ORDER BY iLineID", bsId);
    }

    /**
     * CXZD, a table's bill: its dishes (a line cancelled to nothing is flagged cscflg 2, the others 0; ServWayType 2 =
     * held), the whole-order remark and the total of what is not presented.
     */
    void CXZD(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String[] bill = requestedBill(request, reply);
        if (bill == null) return;
        reply.text("FullRemark", bill[3]);
        Element list = reply.add(reply.root, "ItemList");
        double all = 0;
        for (String[] line : billLines(bill[0])) {
            double price = Double.parseDouble(line[2]), count = Double.parseDouble(line[3]), presented = Double.parseDouble(line[4]);
            double money = price * (count - presented);
            all += money;
            String info = "2".equals(line[7]) ? " 叫起" : "";
            if (!"0".equals(line[8])) {
                info += " 催" + line[8] + "次";
            }
            reply.add(list, "Item", "Code", line[0], "Name", line[1], "Price", num(price), "Count", num(count),
                    "CSQty", num(presented), "AlMoney", num(money), "UnitName", line[5], "cRequestText", line[6],
                    "ProfMode", presented > 0 ? " 赠" : "", "ServInfo", info, "cscflg", count > 0 ? "0" : "2",
                    "ServWayType", line[7]);
        }
        reply.text("AllMoney", num(all));
    }

    /** GetSellOut (RequestParams): the dishes sold out (iSelloutFlg 1) or sold in a limited number (mCurrSaleQty left). */
    void GetSellOut(Element request, Reply reply) throws SQLException {
        Element list = reply.add(reply.root, "ItemList");
        for (String[] item : rows("SELECT cCode, iSaleLimitFlg, mCurrSaleQty, iSelloutFlg FROM TCB_Item"
                + " WHERE iSelloutFlg = 1 OR iSaleLimitFlg = 1 ORDER BY cCode")) {
            reply.add(list, "Item", "cCode", item[0], "iSaleLimitFlg", item[1], "mCurrSaleQty", num(Double.parseDouble(item[2])),
                    "iSelloutFlg", item[3]);
        }
    }

    /** GetSaleLimitItem (action.SaleLimitAction): only the dishes sold in a limited number, with the quantity left. */
    void GetSaleLimitItem(Element request, Reply reply) throws SQLException {
        Element list = reply.add(reply.root, "ItemList");
        for (String[] item : rows("SELECT cCode, mCurrSaleQty FROM TCB_Item WHERE iSaleLimitFlg = 1 ORDER BY cCode")) {
            reply.add(list, "Item", "cCode", item[0], "mCurrSaleQty", num(Double.parseDouble(item[1])));
        }
    }

    /** GetSellOutItem (action.SellOutAction): only the dishes sold out. */
    void GetSellOutItem(Element request, Reply reply) throws SQLException {
        Element list = reply.add(reply.root, "ItemList");
        for (String[] item : rows("SELECT cCode FROM TCB_Item WHERE iSelloutFlg = 1 ORDER BY cCode")) {
            reply.add(list, "Item", "cCode", item[0]);
        }
    }

    /**
     * DC, submit an order: its dishes join the open bill of the table. With a RvID (a reservation's booked dishes,
     * Mob_Book_Detail) the bill is that reservation's and the reservation has arrived (iState 1).
     */
    void DC(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String[] bill = requestedBill(request, reply);
        if (bill == null) return;
        List<Object[]> lines = orderLines(request, reply);
        if (lines != null) {
            String rvId = text(request, "RvID");
            if (!rvId.isEmpty()) {
                exec("UPDATE SRV_Bill SET cRvID = ? WHERE cBSID = ? AND ifnull(cRvID, '') = ''", rvId, bill[0]);
                exec("UPDATE SRV_Reservation SET iState = 1 WHERE cRvID = ?", rvId);
            }
            saveOrder(bill[0], request, lines);
            reply.msg("下单成功");
        }
    }

    /** AddBillAndOrder, a quick order: opens the chosen free table for PeopQty guests (as KTYD) and submits the order to it. */
    void AddBillAndOrder(Element request, Reply reply) throws SQLException {
        List<Object[]> lines = orderLines(request, reply);
        if (lines == null) {
            return;
        }
        KTYD(request, reply);
        if ("1".equals(reply.root.getAttribute("Result"))) {
            saveOrder(openBill(text(request, "PointCode"))[0], request, lines);
            reply.msg("下单成功");
        }
    }

    /**
     * The bill lines of an order (DC's ItemList), or null after failing the reply. A dish is priced from the menu;
     * a set meal (ItemCode = SetMealCode) adds the extra price of the items chosen in it (SetMeal_Def, or SetMeal_Rep
     * for a replaced item, ChangeFlg 1; times the per-set quantity Quantity_1 when iAddPriRelateQtyFlg is 1), while
     * its items (the lines after it with its SetMealCode) cost nothing. Make methods with a fee (iChgMode 2) add it to
     * the unit price (the fee per portion with iRelateQtyFlg 1, else once for the line). SgQuantity is presented; a
     * presented order (IsPresent 1) needs the authorisation number. Sold-out dishes are refused and limited ones
     * may not exceed what is left. A line: code, name, unit, price, quantity, presented, request text, serve way.
     */
    private List<Object[]> orderLines(Element request, Reply reply) throws SQLException {
        if ("1".equals(text(request, "IsPresent")) && !setting("PresentAuthNo").equals(text(request, "AuthNO"))) {
            reply.fail("赠送授权码错误");
            return null;
        }
        org.w3c.dom.NodeList items = request.getElementsByTagName("Item");
        if (items.getLength() == 0) {
            reply.fail("没有要下单的菜品");
            return null;
        }
        List<Object[]> lines = new ArrayList<Object[]>();
        Object[] setMeal = null;
        String setMealId = null;
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String code = item.getAttribute("ItemCode"), mealCode = item.getAttribute("SetMealCode");
            String[] dish = row("SELECT cItemID, cName, cUnitName, mStdPr, iSelloutFlg, iSaleLimitFlg, mCurrSaleQty FROM TCB_Item"
                    + " WHERE cCode = ?", code);
            double qty = quantity(item.getAttribute("Quantity")), presented = quantity(item.getAttribute("SgQuantity"));
            if (dish == null) {
                reply.fail("菜品" + code + "不存在");
                return null;
            } else if (qty <= 0 || presented < 0 || presented > qty) {
                reply.fail("菜品" + dish[1] + "数量不正确");
                return null;
            } else if ("1".equals(dish[4])) {
                reply.fail(dish[1] + "已沽清");
                return null;
            } else if ("1".equals(dish[5]) && qty > Double.parseDouble(dish[6])) {
                reply.fail(dish[1] + "限量，仅剩" + num(Double.parseDouble(dish[6])));
                return null;
            }
            List<String> names = new ArrayList<String>();
            double fee = 0;
            for (String method : item.getAttribute("MakeMeth").split(",")) {
                String[] mo = method.startsWith("@") ? new String[] {method.substring(1), "1", "0", "0"}
                        : row("SELECT cName, iChgMode, mMakeFee, iRelateQtyFlg FROM TCB_MO WHERE cCode = ?", method);
                if (mo != null && !method.isEmpty()) {
                    names.add(mo[0]);
                    if ("2".equals(mo[1])) {
                        fee += "1".equals(mo[3]) ? Double.parseDouble(mo[2]) : Double.parseDouble(mo[2]) / qty;
                    }
                }
            }
            for (String taste : (item.getAttribute("TastText") + "," + item.getAttribute("RequText")).split(",")) {
                String name = taste.startsWith("@") ? taste.substring(1)
                        : one("SELECT cName FROM TCB_TasteRequest WHERE cCode = ?", taste);
                if (name != null && !taste.isEmpty()) {
                    names.add(name);
                }
            }
            Object[] line = {code, dish[1], dish[2], Double.parseDouble(dish[3]) + fee, qty, presented,
                    String.join(",", names), item.getAttribute("ServeWay")};
            if (!mealCode.isEmpty() && mealCode.equals(code)) {
                setMeal = line;
                setMealId = dish[0];
            } else if (!mealCode.isEmpty() && setMeal != null && mealCode.equals(setMeal[0])) {
                line[1] = ">" + dish[1];
                line[3] = fee;
                String[] extra = "1".equals(item.getAttribute("ChangeFlg"))
                        ? row("SELECT r.mOptionAddPr, r.iAddPriRelateQtyFlg FROM SetMeal_Rep r JOIN SetMeal_Def d"
                                + " ON d.cSetMealDTID = r.cSetMealDTID WHERE d.cSetMealID = ? AND d.cCode = ? AND r.cCode = ?",
                                setMealId, item.getAttribute("ReplacedItemCode"), code)
                        : row("SELECT mOptionAddPr, iAddPriRelateQtyFlg FROM SetMeal_Def WHERE cSetMealID = ? AND cCode = ?",
                                setMealId, code);
                if (extra != null) {
                    double perSet = quantity(item.getAttribute("Quantity_1"));
                    setMeal[3] = (Double) setMeal[3] + Double.parseDouble(extra[0]) * ("1".equals(extra[1]) ? perSet : 1);
                }
            }
            lines.add(line);
        }
        return lines;
    }

    /** Writes an order's lines to a bill (its PDAIndex marks them for the order slip) and counts down limited dishes. */
    private void saveOrder(String bsId, Element request, List<Object[]> lines) throws SQLException {
        for (Object[] line : lines) {
            exec("INSERT INTO SRV_BillItem (cBSID, cItemCode, cName, cUnitName, mPrice, mQty, msQty, cRequestText, cServeWay,"
                    + " cPDAIndex) VALUES (?,?,?,?,?,?,?,?,?,?)", bsId, line[0], line[1], line[2], line[3], line[4], line[5],
                    line[6], line[7], text(request, "PDAIndex"));
            exec("UPDATE TCB_Item SET mCurrSaleQty = mCurrSaleQty - ? WHERE cCode = ? AND iSaleLimitFlg = 1", line[4], line[0]);
        }
        if (!text(request, "RemarkContent").isEmpty()) {
            exec("UPDATE SRV_Bill SET cRemark = ? WHERE cBSID = ?", text(request, "RemarkContent"), bsId);
        }
    }

    /**
     * TC, cancel dishes: each Item's Quantity comes off the table's lines of that dish, newest first, and the presented
     * part of a line shrinks by SgQuantity (and never exceeds what is left). All or nothing; the cancelled dishes are
     * kept with their reason for the cancel slip.
     */
    void TC(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String[] bill = requestedBill(request, reply);
        if (bill == null) return;
        org.w3c.dom.NodeList items = request.getElementsByTagName("Item");
        if (items.getLength() == 0) {
            reply.fail("请选择要退的菜品");
            return;
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String code = item.getAttribute("ItemCode");
            double qty = quantity(item.getAttribute("Quantity")), sg = quantity(item.getAttribute("SgQuantity"));
            String[] have = row("SELECT ifnull(sum(mQty - mCancelQty), 0), ifnull(sum(msQty), 0) FROM SRV_BillItem"
                    + " WHERE cBSID = ? AND cItemCode = ?", bill[0], code);
            if (qty <= 0 || sg < 0) {
                reply.fail("退菜数量不正确");
                return;
            }
            if (qty > Double.parseDouble(have[0]) || sg > Double.parseDouble(have[1])) {
                reply.fail("菜品" + code + "可退数量不足");
                return;
            }
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            double left = quantity(item.getAttribute("Quantity")), leftSg = quantity(item.getAttribute("SgQuantity"));
            for (String[] line : rows("SELECT iLineID, mQty - mCancelQty, msQty, cName, cUnitName FROM SRV_BillItem"
                    + " WHERE cBSID = ? AND cItemCode = ? AND mQty - mCancelQty > 0 ORDER BY iLineID DESC", bill[0],
                    item.getAttribute("ItemCode"))) {
                double count = Double.parseDouble(line[1]), presented = Double.parseDouble(line[2]);
                double take = Math.min(left, count), takeSg = Math.min(leftSg, presented);
                if (take <= 0) {
                    break;
                }
                exec("UPDATE SRV_BillItem SET mCancelQty = mCancelQty + ?, msQty = ? WHERE iLineID = ?", take,
                        Math.min(presented - takeSg, count - take), line[0]);
                exec("INSERT INTO SRV_CancelItem (cBSID, cPDAIndex, cItemCode, cName, cUnitName, mQty, cCancReasCode, cAuthNo)"
                        + " VALUES (?,?,?,?,?,?,?,?)", bill[0], text(request, "PDAIndex"), item.getAttribute("ItemCode"),
                        line[3], line[4], take, item.getAttribute("CancReasCode"), text(request, "AuthNO"));
                left -= take;
                leftSg -= takeSg;
            }
        }
        reply.msg("退菜成功");
    }

    /** CC, urge dishes: every line of the listed dishes that is not cancelled out is urged once more. */
    void CC(Element request, Reply reply) throws SQLException {
        String[] bill = requestedBill(request, reply);
        if (bill == null) return;
        org.w3c.dom.NodeList items = request.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            exec("UPDATE SRV_BillItem SET iUrgeCount = iUrgeCount + 1 WHERE cBSID = ? AND cItemCode = ? AND mQty > mCancelQty",
                    bill[0], ((Element) items.item(i)).getAttribute("Code"));
        }
        reply.msg("催菜成功");
    }

    /** QC, rise dishes: the held lines (serve way 2) of the listed dishes are sent to the kitchen (serve way 1); only held dishes can be risen. */
    void QC(Element request, Reply reply) throws SQLException {
        String[] bill = requestedBill(request, reply);
        if (bill == null) return;
        org.w3c.dom.NodeList items = request.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            String code = ((Element) items.item(i)).getAttribute("Code");
            if (one("SELECT iLineID FROM SRV_BillItem WHERE cBSID = ? AND cItemCode = ? AND cServeWay = '2' AND mQty > mCancelQty",
                    bill[0], code) == null) {
                reply.fail("菜品" + code + "没有叫起");
                return;
            }
        }
        for (int i = 0; i < items.getLength(); i++) {
            exec("UPDATE SRV_BillItem SET cServeWay = '1' WHERE cBSID = ? AND cItemCode = ? AND cServeWay = '2'", bill[0],
                    ((Element) items.item(i)).getAttribute("Code"));
        }
        reply.msg("起菜成功");
    }

    /** QueryItemPresent: the lines of a table's bill that can still be presented; CQty what is not yet presented, CSQty what is. */
    void QueryItemPresent(Element request, Reply reply) throws SQLException {
        String[] bill = requestedBill(request, reply);
        if (bill == null) return;
        Element list = reply.add(reply.root, "ItemList");
        for (String[] line : rows("SELECT b.iLineID, ifnull(i.cItemID, ''), b.cItemCode, b.cName, b.cUnitName, b.mPrice,"
                + " b.mQty - b.mCancelQty - b.msQty, b.msQty, b.cFreeReasID, ifnull(i.iSetMealFlg, 0) FROM SRV_BillItem b"
                + " LEFT JOIN TCB_Item i ON i.cCode = b.cItemCode AND i.cUnitName = b.cUnitName"
                + " WHERE b.cBSID = ? AND b.mQty - b.mCancelQty - b.msQty > 0 ORDER BY b.iLineID", bill[0])) {
            reply.add(list, "Item", "GUID", line[0], "ID", line[1], "Code", line[2], "Name", line[3], "UnitID", line[4],
                    "UnitName", line[4], "ProfMode", "", "ItemFlg", "0", "SMItemFlg", line[9], "Pr3", num(Double.parseDouble(line[5])),
                    "CMakeFee", "0", "FreeReasID", line[8], "CQty", num(Double.parseDouble(line[6])),
                    "CSQty", num(Double.parseDouble(line[7])));
        }
    }

    /** ChangeItemPresent: CQtyNew more of each listed line (GUID) is presented, for the reason FreeReasID; all or nothing. */
    void ChangeItemPresent(Element request, Reply reply) throws SQLException {
        String[] bill = requestedBill(request, reply);
        if (bill == null) return;
        org.w3c.dom.NodeList items = request.getElementsByTagName("Item");
        if (items.getLength() == 0) {
            reply.fail("请选择要赠送的菜品");
            return;
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            double qty = quantity(item.getAttribute("CQtyNew"));
            String open = one("SELECT mQty - mCancelQty - msQty FROM SRV_BillItem WHERE cBSID = ? AND iLineID = ?", bill[0],
                    item.getAttribute("GUID"));
            if (open == null || qty <= 0 || qty > Double.parseDouble(open)) {
                reply.fail("菜品" + item.getAttribute("Name") + "赠送数量不正确");
                return;
            }
            if (one("SELECT cFreeReasID FROM TCB_FreeReason WHERE cFreeReasID = ?", item.getAttribute("FreeReasID")) == null) {
                reply.fail("请选择赠送原因");
                return;
            }
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            exec("UPDATE SRV_BillItem SET msQty = msQty + ?, cFreeReasID = ? WHERE iLineID = ?",
                    quantity(item.getAttribute("CQtyNew")), item.getAttribute("FreeReasID"), item.getAttribute("GUID"));
        }
        reply.msg("赠送成功");
    }

    /** HT, change table: the bill moves to a free table (state 1), which is occupied; the old table is free. */
    void HT(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode"), dest = text(request, "DestPointCode");
        String[] bill = openBill(point);
        if (bill == null) {
            reply.fail("桌台" + point + "未开台");
        } else if (!"1".equals(one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", dest))) {
            reply.fail("桌台" + dest + "不是空闲桌台");
        } else {
            String state = one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", point);
            exec("UPDATE SRV_Bill SET cPointCode = ? WHERE cBSID = ?", dest, bill[0]);
            exec("UPDATE TCB_Point SET iCurrStateFlg = ? WHERE cCode = ?", Integer.parseInt(state), dest);
            exec("UPDATE TCB_Point SET iCurrStateFlg = 1 WHERE cCode = ?", point);
            reply.msg("换台成功: " + point + " → " + dest);
        }
    }

    /** BT, transfer the bill: its dishes and guests join the open bill of another occupied table; the old table is free. */
    void BT(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode"), dest = text(request, "DestPointCode");
        String[] bill = openBill(point), target = openBill(dest);
        if (bill == null) {
            reply.fail("桌台" + point + "未开台");
        } else if (target == null || point.equals(dest)) {
            reply.fail("桌台" + dest + "未开台");
        } else {
            exec("UPDATE SRV_BillItem SET cBSID = ? WHERE cBSID = ?", target[0], bill[0]);
            exec("UPDATE SRV_Bill SET iPeopQty = iPeopQty + ? WHERE cBSID = ?", Integer.parseInt(bill[2]), target[0]);
            exec("UPDATE SRV_Bill SET iState = 2 WHERE cBSID = ?", bill[0]);
            exec("UPDATE TCB_Point SET iCurrStateFlg = 1 WHERE cCode = ?", point);
            reply.msg("转账成功: " + point + " → " + dest);
        }
    }

    /** XGTT: the head count of a table's bill. */
    void XGTT(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode"), people = text(request, "PeopQty");
        if (!people.matches("[1-9][0-9]{0,3}")) {
            reply.fail("人数不正确");
        } else if (exec("UPDATE SRV_Bill SET iPeopQty = ? WHERE cPointCode = ? AND iState = 0", Integer.parseInt(people), point) == 0) {
            reply.fail("桌台" + point + "未开台");
        } else {
            reply.msg("人数已改为" + people);
        }
    }

    /** KHYQ: the whole-order remark of a table's bill. */
    void KHYQ(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        if (exec("UPDATE SRV_Bill SET cRemark = ? WHERE cPointCode = ? AND iState = 0", text(request, "RemarkContent"), point) == 0) {
            reply.fail("桌台" + point + "未开台");
        } else {
            reply.msg("整单备注成功");
        }
    }

    /** CT, close a table: only a bill with no dishes left (none ordered, or all cancelled) can be closed; the table is free. */
    void CT(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String[] bill = openBill(point);
        if (bill == null) {
            reply.fail("桌台" + point + "未开台");
        } else if (one("SELECT iLineID FROM SRV_BillItem WHERE cBSID = ? AND mQty > mCancelQty", bill[0]) != null) {
            reply.fail("桌台" + point + "已点菜品，请先结算");
        } else {
            exec("UPDATE SRV_Bill SET iState = 2 WHERE cBSID = ?", bill[0]);
            exec("UPDATE TCB_Point SET iCurrStateFlg = 1 WHERE cCode = ?", point);
            reply.msg("关台成功");
        }
    }

    /** DYDC: the table's guest bill (LklPrintOrder's BillType 3) is printed on the back office's printer. */
    void DYDC(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        request.appendChild(request.getOwnerDocument().createElement("BillType")).setTextContent("3");
        LklPrintOrder(request, reply);
        if ("1".equals(reply.root.getAttribute("Result"))) {
            StringBuilder content = new StringBuilder();
            while (reply.root.getFirstChild() != null) {
                Element line = (Element) reply.root.removeChild(reply.root.getFirstChild());
                content.append(line.hasAttribute("Content") ? line.getAttribute("Content") : line.getAttribute("ItemName")
                        + " " + line.getAttribute("CQty") + line.getAttribute("UnitName") + " " + line.getAttribute("Total")).append('\n');
            }
            exec("INSERT INTO SRV_PrintJob (cBSID, cPointCode, cContent, dtPrint) VALUES (?,?,?,?)", openBill(point)[0], point,
                    content.toString(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            reply.msg("账单已在收银台打印");
        }
    }

    /**
     * BlkAcct, cancel a table's "bill requested" state (5 back to 3). It needs the shop's authorisation number: without
     * it, or with a wrong one, the answer fails with Lostflag 0 so the handset asks for it.
     */
    void BlkAcct(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode"), auth = text(request, "AuthNo");
        if (!"5".equals(one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", point))) {
            reply.fail("桌台" + point + "未埋单");
            reply.text("Lostflag", "1");
        } else if (!auth.equals(setting("BlkAcctAuthNo"))) {
            reply.fail(auth.isEmpty() ? "取消埋单需要授权号" : "授权号错误");
            reply.text("Lostflag", "0");
        } else {
            exec("UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = ?", point);
            reply.msg("取消埋单成功");
        }
    }

    /** UNMCBindBS: the member card bound to a table's bill is unbound. */
    void UNMCBindBS(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        if (exec("UPDATE SRV_Bill SET cMemberCardNo = '' WHERE cPointCode = ? AND iState = 0 AND ifnull(cMemberCardNo, '') <> ''", point) == 0) {
            reply.fail("桌台" + point + "没有绑定会员");
        } else {
            reply.msg("会员已解绑");
        }
    }

    /** CXKW: the table's pay status, as root attribute PointStatus (its table state; 5 = paying). */
    void CXKW(Element request, Reply reply) throws SQLException {
        String state = one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", text(request, "PointCode"));
        if (state == null) {
            reply.fail("桌台" + text(request, "PointCode") + "不存在");
            return;
        }
        reply.root.setAttribute("PointStatus", state);
    }

    /** NEWTEMPITEM: a temporary dish (iTempItemFlg 1) in the class with the given code. */
    void NEWTEMPITEM(Element request, Reply reply) throws SQLException {
        String name = text(request, "cItemName"), classId = one("SELECT cItemClasID FROM TCB_ItemClass WHERE cCode = ?",
                text(request, "cItemClassCode"));
        double price = quantity(text(request, "mPrice"));
        if (name.trim().isEmpty() || text(request, "cUnitName").trim().isEmpty()) {
            reply.fail("请输入菜名和单位");
        } else if (classId == null) {
            reply.fail("请选择菜品类别");
        } else if (price < 0) {
            reply.fail("价格不正确");
        } else {
            String id = one("SELECT 9000 + count(*) + 1 FROM TCB_Item WHERE iTempItemFlg = 1");
            exec("INSERT INTO TCB_Item (cItemID, cCode, cName, cKeyWD, cUnitName, cItemClasID, mStdPr, iTempItemFlg)"
                    + " VALUES (?,?,?,?,?,?,?,1)", id, "T" + id, name, "", text(request, "cUnitName"), classId, price);
            reply.msg("临时菜" + name + "已新建");
        }
    }

    /** GetTempItem (ItemListRequest): the temporary dishes. */
    void GetTempItem(Element request, Reply reply) throws SQLException {
        Element list = reply.add(reply.root, "ItemList");
        for (String[] item : rows("SELECT cItemID, cName, cCode, ifnull(cKeyWD, ''), cUnitName, cItemClasID, mStdPr FROM TCB_Item"
                + " WHERE iTempItemFlg = 1 ORDER BY cItemID")) {
            reply.add(list, "Item", "cItemID", item[0], "cName", item[1], "cCode", item[2], "cKeyWD", item[3],
                    "cUnitName", item[4], "cItemClasID", item[5], "mStdPr", num(Double.parseDouble(item[6])));
        }
    }

    /** The data archive version: the server version up to its last dot. */
    /** The base of the pay links the server hands out (http://127.0.0.1:PORT), set by BackOfficeServer. */
    String baseUrl = "";

    /**
     * GetLoginMsg (QuerySettleRequest): whether the logged-in waiter may settle and discount, the shop's lowest
     * discount percent and fixed-discount ceiling, and the pay ways a bill may be settled with.
     */
    void GetLoginMsg(Element request, Reply reply) throws SQLException {
        String[] user = row("SELECT iAllowSett, iUseMoney FROM SRV_User WHERE cCode = (SELECT cUserCode FROM SRV_Device"
                + " WHERE cDevCode = ?)", devCode);
        reply.text("Settflg", "1");
        reply.add(reply.root, "Config", "AllowSett", user[0], "UseMoney", user[1]);
        reply.text("MinDiscScale", setting("MinDiscScale"));
        reply.add(reply.root, "MaxFixDisc", "Startflg", setting("MaxFixDiscStartflg"), "Type", setting("MaxFixDiscType"),
                "Value", setting("MaxFixDiscValue"));
        Element ways = reply.add(reply.root, "PayWayList");
        for (String[] way : rows("SELECT cPayWayID FROM TCB_PayWay_ALL WHERE iViewFlg = 1 ORDER BY iSNo")) {
            reply.add(ways, "PayWay", "PayWayID", way[0]);
        }
    }

    /**
     * The settle lines of a bill: GUID, item id, code, class, name, price (Pr3), member price, member flag, may
     * discount, unit, count, profit mode, price paid (Pr4). A presented part is a line of its own at price 0 ("赠").
     */
    private List<String[]> settleLines(String bsId) throws SQLException {
        List<String[]> lines = new ArrayList<String[]>();
        for (String[] l : rows("SELECT b.iLineID, ifnull(i.cItemID, ''), b.cItemCode, ifnull(i.cItemClasID, ''), b.cName,"
                + " b.mPrice, i.mMembPr, ifnull(i.iCanDiscFlg, 1), b.cUnitName, b.mQty - b.mCancelQty - b.msQty, b.msQty"
                + " FROM SRV_BillItem b LEFT JOIN TCB_Item i ON i.cCode = b.cItemCode WHERE b.cBSID = ? AND b.mQty > b.mCancelQty"
                + " ORDER BY b.iLineID", bsId)) {
            String price = num(Double.parseDouble(l[5]));
            boolean memberItem = !l[6].isEmpty();
            if (Double.parseDouble(l[9]) > 0) {
                lines.add(new String[] {"L" + l[0], l[1], l[2], l[3], l[4], price, memberItem ? num(Double.parseDouble(l[6])) : price,
                        memberItem ? "1" : "0", l[7], l[8], num(Double.parseDouble(l[9])), "", price});
            }
            if (Double.parseDouble(l[10]) > 0) {
                lines.add(new String[] {"L" + l[0] + "P", l[1], l[2], l[3], l[4], price, "0", "0", "0", l[8],
                        num(Double.parseDouble(l[10])), "赠", "0"});
            }
        }
        return lines;
    }

    /** The open bill of a table being settled on this device: cBSID, cBSNo, member card; the reply fails when none. */
    private String[] billToSettle(String point, Reply reply) throws SQLException {
        String[] bill = row("SELECT cBSID, cBSNo, ifnull(cMemberCardNo, ''), ifnull(cSettleDev, '') FROM SRV_Bill"
                + " WHERE cPointCode = ? AND iState = 0", point);
        if (bill == null) {
            reply.fail("桌台" + point + "没有未结账单");
        } else if (!bill[3].isEmpty() && !bill[3].equals(devCode)) {
            reply.fail("桌台" + point + "正在其他设备上结账");
            return null;
        }
        return bill;
    }

    /** QuerySettItem: the bill of a table for settling, its dishes at their prices; this device now holds the bill. */
    void QuerySettItem(Element request, Reply reply) throws SQLException {
        String[] bill = billToSettle(text(request, "PointCode"), reply);
        if (bill == null) return;
        exec("UPDATE SRV_Bill SET cSettleDev = ? WHERE cBSID = ?", devCode, bill[0]);
        double fee = 0, subTotal = 0;
        List<String[]> lines = settleLines(bill[0]);
        for (String[] l : lines) {
            fee += Double.parseDouble(l[5]) * Double.parseDouble(l[10]);
            subTotal += Double.parseDouble(l[12]) * Double.parseDouble(l[10]);
        }
        Element b = reply.add(reply.add(reply.root, "BillList"), "Bill", "BSID", bill[0], "BSNo", bill[1], "CardNO", bill[2],
                "ItemFee", num(fee), "Discont", num(fee - subTotal), "SubTotal", num(subTotal), "FixDisc", "0", "PPInfFlg", "0", "PPinfRemark", "");
        Element items = reply.add(b, "ItemList");
        for (String[] l : lines) {
            double sub = Double.parseDouble(l[12]) * Double.parseDouble(l[10]);
            reply.add(items, "Item", "GUID", l[0], "BSID", bill[0], "ItemID", l[1], "ItemCode", l[2], "ItemClassID", l[3],
                    "ItemName", l[4], "Pr3", l[5], "Pr4", l[12], "MembPr", l[6], "MemFlg", l[7], "CanDiscFlg", l[8], "UnitName", l[9],
                    "OriCMakeFee", "0", "CMakeFee", "0", "Qty", l[10], "DiscScale", "1", "ProfMode", l[11], "SMItemFlg", "0",
                    "SubTotal", num(sub));
        }
    }

    /** What the shop rounds off a payable: the part below its AutoRndUnit (0 = none). */
    private double rounding(double pay) throws SQLException {
        java.math.BigDecimal unit = new java.math.BigDecimal(setting("AutoRndUnit"));
        if (unit.signum() <= 0) return 0;
        return java.math.BigDecimal.valueOf(pay).setScale(2, java.math.RoundingMode.HALF_UP).remainder(unit).doubleValue();
    }

    /** AutoRnd: the amount rounded off the payable (Pay). */
    void AutoRnd(Element request, Reply reply) throws SQLException {
        double pay = quantity(text(request, "Pay"));
        if (pay < 0) {
            reply.fail("金额不正确");
            return;
        }
        reply.text("AutoRnd", num(rounding(pay)));
    }

    /** UnLockPoint: this device leaves the settling of the table's bill. */
    void UnLockPoint(Element request, Reply reply) throws SQLException {
        exec("UPDATE SRV_Bill SET cSettleDev = '' WHERE cPointCode = ? AND iState = 0 AND cSettleDev = ?",
                text(request, "PointCode"), devCode);
        reply.msg("已解锁");
    }

    private static double amount(Element element, String attribute) {
        String value = element.getAttribute(attribute);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /**
     * Settlement: checks the sent bill against the table's open bill (the same lines, no price below what a discount,
     * the member price or a card's class discount allows, the fixed discount within its ceiling, the shop's
     * rounding), then that what is paid (pay ways, a member card's stored value, points and coupons) covers the
     * payable and that scan payments were made; takes the card's part, records the payments, closes the bill and
     * frees the table.
     */
    void Settlement(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String[] bill = billToSettle(point, reply);
        if (bill == null) return;
        String cardNo = text(request, "CardNO");
        String[] card = cardNo.isEmpty() ? null : row("SELECT mAvailableBalance, mPointBalance, cPwd, cCardKindID,"
                + " iCardMemberPri FROM SRV_Member WHERE cCardNO = ?", cardNo);
        if (!cardNo.isEmpty() && card == null) {
            reply.fail("会员卡" + cardNo + "不存在");
            return;
        }
        java.util.Map<String, String[]> lines = new java.util.HashMap<String, String[]>();
        for (String[] l : settleLines(bill[0])) {
            lines.put(l[0], l);
        }
        org.w3c.dom.NodeList items = ((Element) request.getElementsByTagName("BillList").item(0)).getElementsByTagName("Item");
        if (items.getLength() != lines.size()) {
            reply.fail("账单已变化，请重新结账");
            return;
        }
        double minScale = Double.parseDouble(setting("MinDiscScale")) / 100, fee = 0, subTotal = 0;
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String[] l = lines.get(item.getAttribute("GUID"));
            if (l == null || Math.abs(amount(item, "Qty") - Double.parseDouble(l[10])) > 0.001) {
                reply.fail("账单已变化，请重新结账");
                return;
            }
            double price = Double.parseDouble(l[12]), floor = "1".equals(l[8]) ? price * minScale : price;
            if (card != null && "1".equals(l[7])) {
                floor = Math.min(floor, Double.parseDouble(l[6]));
            }
            String classScale = card == null || !"0".equals(card[4]) ? null : one("SELECT mDiscScale FROM SRV_CardKindDisc"
                    + " WHERE cCardKindID = ? AND cItemClassID = ?", card[3], l[3]);
            if (classScale != null) {
                floor = Math.min(floor, price * Double.parseDouble(classScale));
            }
            double paidPrice = amount(item, "Pr4");
            if (paidPrice < floor - 0.005) {
                reply.fail(l[4] + "的价格低于允许的优惠");
                return;
            }
            fee += Double.parseDouble(l[5]) * Double.parseDouble(l[10]);
            subTotal += paidPrice * Double.parseDouble(l[10]) + amount(item, "CMakeFee");
        }
        double fix = quantity(text(request, "FixDisc"));
        if (fix < 0 || fix > subTotal + 0.005 || ("1".equals(setting("MaxFixDiscStartflg"))
                && fix > Double.parseDouble(setting("MaxFixDiscValue")) + 0.005)) {
            reply.fail("定额优惠不正确或超过了上限");
            return;
        }
        double autoRnd = rounding(subTotal - fix);
        // The older pay-bill screen (SubmitOrderRequest) sends no AutoRnd: the shop's rounding applies as it is.
        if (request.getElementsByTagName("AutoRnd").getLength() > 0
                && Math.abs(quantity(text(request, "AutoRnd")) - autoRnd) > 0.005) {
            reply.fail("抹零金额不正确，应为" + num(autoRnd));
            return;
        }
        double due = Double.parseDouble(num(subTotal - fix - autoRnd)), paid = 0;
        List<String[]> payments = new ArrayList<String[]>();
        org.w3c.dom.NodeList ways = request.getElementsByTagName("SettlePayWay");
        for (int i = 0; i < ways.getLength(); i++) {
            Element way = (Element) ways.item(i);
            String trade = way.getAttribute("RI6");
            if ("15".equals(way.getAttribute("PayWayTypeID")) && !trade.isEmpty()
                    && one("SELECT cTradeNo FROM SRV_PhonePay WHERE cTradeNo = ? AND iState = 1", trade) == null) {
                reply.fail("扫码支付" + trade + "未完成");
                return;
            }
            paid += amount(way, "Pay");
            payments.add(new String[] {way.getAttribute("PayWayID"), way.getAttribute("PayWayName"),
                    way.getAttribute("PayWayTypeID"), way.getAttribute("Pay")});
        }
        double stored = quantity(text(request, "CRMSettleAR")), points = quantity(text(request, "CRMmIntegral")), tickets = 0;
        org.w3c.dom.NodeList ticketList = request.getElementsByTagName("Ticket");
        for (int i = 0; i < ticketList.getLength(); i++) {
            Element t = (Element) ticketList.item(i);
            tickets += amount(t, "Money") != 0 ? amount(t, "Money") : amount(t, "UseMoney");
        }
        if (stored > 0 || points > 0 || tickets > 0) {
            if (card == null) {
                reply.fail("请先刷会员卡");
                return;
            }
            if (!card[2].equals(text(request, "CardPwd"))) {
                reply.fail("会员卡密码错误");
                return;
            }
            if (stored > Double.parseDouble(card[0]) + 0.005 || points > Double.parseDouble(card[1]) + 0.005) {
                reply.fail("会员卡余额不足");
                return;
            }
        }
        paid += Math.max(stored, 0) + Math.max(points, 0) + tickets;
        if (paid < due - 0.005) {
            reply.fail("已付金额不足，还需支付" + num(due - paid));
            return;
        }
        if (card != null) {
            exec("UPDATE SRV_Member SET mAvailableBalance = mAvailableBalance - ?, mStoreBalance = mStoreBalance - ?,"
                    + " mPointBalance = mPointBalance - ? WHERE cCardNO = ?", Math.max(stored, 0), Math.max(stored, 0),
                    Math.max(points, 0), cardNo);
            for (int i = 0; i < ticketList.getLength(); i++) {
                exec("UPDATE SRV_MemberTicket SET iCount = iCount - 1 WHERE cCardNO = ? AND cCode = ? AND iCount > 0",
                        cardNo, ((Element) ticketList.item(i)).getAttribute("Code"));
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String user = one("SELECT cUserCode FROM SRV_Device WHERE cDevCode = ?", devCode);
        for (String[] pay : payments) {
            exec("INSERT INTO SRV_BillPay (cBsNo, cUserCode, iPayWayID, cPayWayName, cPayWayTypeID, nMoney, dTime) VALUES (?,?,?,?,?,?,?)",
                    bill[1], user, Integer.parseInt(pay[0]), pay[1], pay[2], Double.parseDouble(pay[3]), now);
        }
        double change = Math.max(0, paid - due);
        closeBill(bill[0], point, fee, fee - due, autoRnd, due, paid, change);
        reply.text("BSID", bill[0]);
        reply.msg(change > 0.005 ? "结账成功，找零" + num(change) + "元" : "结账成功");
    }

    private void closeBill(String bsId, String point, double fee, double discont, double autoRnd, double due, double paid,
            double change) throws SQLException {
        exec("UPDATE SRV_Bill SET iState = 1, cSettleDev = '', mItemFee = ?, mDiscont = ?, mAutoRnd = ?, mSettleAR = ?,"
                + " mPaid = ?, mChange = ? WHERE cBSID = ?", fee, discont, autoRnd, due, paid, change, bsId);
        exec("UPDATE TCB_Point SET iCurrStateFlg = 1 WHERE cCode = ?", point);
    }

    /** A new phone payment of a table's bill; returns its trade number. */
    private String newPhonePay(String point, String payWayId, double pay, String barCode, int lock) throws SQLException {
        String trade = "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + one("SELECT printf('%04d', count(*) + 1) FROM SRV_PhonePay");
        exec("INSERT INTO SRV_PhonePay (cTradeNo, cPointCode, cPayWayID, mPay, cBarCode, iLock, dtCreate) VALUES (?,?,?,?,?,?,?)",
                trade, point, payWayId, pay, barCode, lock, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return trade;
    }

    /**
     * GetQRCode: a scan payment of an amount for a table's bill. Without BarCode the answer's PayUrl is the link the
     * guest's phone opens to pay; with the code of the guest's own pay app (scanned by the handset) it is charged at
     * once.
     */
    void GetQRCode(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode"), barCode = text(request, "BarCode");
        double pay = quantity(text(request, "Pay"));
        if (billToSettle(point, reply) == null) return;
        if (pay <= 0) {
            reply.fail("支付金额不正确");
            return;
        }
        String trade = newPhonePay(point, text(request, "PayWayID"), pay, barCode, 0);
        if (!barCode.isEmpty()) {
            phonePay(trade, barCode.length() > 4 ? "***" + barCode.substring(barCode.length() - 4) : barCode);
        }
        reply.text("PayUrl", barCode.isEmpty() ? baseUrl + "/pay/" + trade : "");
        reply.text("Pay2DBarTip", "请顾客扫码支付" + num(pay) + "元");
    }

    /** GetPayState: whether the table's latest scan payment with that pay way is paid, with its discount and trade. */
    void GetPayState(Element request, Reply reply) throws SQLException {
        String[] pay = row("SELECT iState, mDiscPay, cTradeNo, cPayAccount FROM SRV_PhonePay WHERE cPointCode = ? AND cPayWayID = ?"
                + " AND iLock = 0 ORDER BY dtCreate DESC, cTradeNo DESC", text(request, "PointCode"), text(request, "PayWayID"));
        if (pay == null || !"1".equals(pay[0])) {
            reply.text("PayStatus", "0");
            reply.msg("等待顾客支付");
            return;
        }
        reply.text("PayStatus", "1");
        reply.text("DiscPay", num(Double.parseDouble(pay[1])));
        reply.text("TradeNo", pay[2]);
        reply.text("PayAccount", pay[3]);
        reply.msg("支付成功");
    }

    /**
     * The guest's phone pays a trade (opening its pay link). A table locked for mobile pay (ZZMD) is settled with it
     * at once and announced. Returns what the phone shows.
     */
    synchronized String phonePay(String trade, String account) throws SQLException {
        String[] pay = row("SELECT cPointCode, cPayWayID, mPay, iLock, iState FROM SRV_PhonePay WHERE cTradeNo = ?", trade);
        if (pay == null || !"0".equals(pay[4])) {
            return pay == null ? "交易不存在" : "已支付";
        }
        exec("UPDATE SRV_PhonePay SET iState = 1, cPayAccount = ?, mDiscPay = ? WHERE cTradeNo = ?", account,
                Double.parseDouble(setting("ScanDiscPay")), trade);
        if ("1".equals(pay[3])) {
            String[] bill = openBill(pay[0]);
            String[] way = row("SELECT cPayWayName, cPayWayTypeID FROM TCB_PayWay_ALL WHERE cPayWayID = ?", pay[1]);
            double[] due = lockedDue(bill[0]);
            exec("INSERT INTO SRV_BillPay (cBsNo, cUserCode, iPayWayID, cPayWayName, cPayWayTypeID, nMoney, dTime) VALUES (?,?,?,?,?,?,?)",
                    bill[1], bill[5], Integer.parseInt(pay[1]), way[0], way[1], Double.parseDouble(pay[2]),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            closeBill(bill[0], pay[0], due[0], due[0] - due[2], due[1], due[2], due[2], 0);
            announcePaid(bill[1], pay[0], way[0], num(due[2]), "0");
        }
        return "支付成功";
    }

    /** A whole bill paid by phone: its item total, rounding and payable. */
    private double[] lockedDue(String bsId) throws SQLException {
        double fee = 0;
        for (String[] l : settleLines(bsId)) {
            fee += Double.parseDouble(l[12]) * Double.parseDouble(l[10]);
        }
        double rnd = rounding(fee);
        return new double[] {fee, rnd, Double.parseDouble(num(fee - rnd))};
    }

    /** ZZMD: locks a table's open bill for the guest to pay by phone with a pay way (the table's state becomes 5). */
    void ZZMD(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String[] bill = openBill(point);
        if (bill == null) {
            reply.fail("桌台" + point + "没有未结账单");
            return;
        }
        if (one("SELECT cPayWayName FROM TCB_PayWay_ALL WHERE cPayWayID = ?", text(request, "PayWayID")) == null) {
            reply.fail("支付方式不存在");
            return;
        }
        exec("DELETE FROM SRV_PhonePay WHERE cPointCode = ? AND iLock = 1 AND iState = 0", point);
        newPhonePay(point, text(request, "PayWayID"), lockedDue(bill[0])[2], "", 1);
        exec("UPDATE TCB_Point SET iCurrStateFlg = 5 WHERE cCode = ?", point);
        reply.msg("已锁台，等待顾客支付");
    }

    /** The pending mobile-pay lock of a table: trade, pay way, amount; the reply fails (PointState 0) when none. */
    private String[] payLock(String point, Reply reply) throws SQLException {
        String[] lock = row("SELECT cTradeNo, cPayWayID, mPay, iState FROM SRV_PhonePay WHERE cPointCode = ? AND iLock = 1"
                + " ORDER BY dtCreate DESC, cTradeNo DESC", point);
        if (lock == null || (!"1".equals(lock[3]) && !"5".equals(one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", point)))) {
            reply.fail("桌台" + point + "未锁台");
            reply.root.setAttribute("PointState", "0");
            return null;
        }
        return lock;
    }

    /** PSPayInfo: the bill of a table locked for mobile pay, with its pay way and the link the guest's phone pays at. */
    void PSPayInfo(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        String[] lock = payLock(point, reply);
        String[] bill = lock == null ? null : openBill(point);
        if (bill == null) {
            if (lock != null) reply.fail("账单已结").root.setAttribute("PointState", "0");
            return;
        }
        double[] due = lockedDue(bill[0]);
        Element main = reply.add(reply.root, "MainBill");
        reply.add(main, "Bill", "cPayWayID", lock[1], "cBSNo", bill[1], "mTalMoney", num(due[0]), "mTalDisc",
                num(due[0] - due[2]), "mAR", num(due[2]), "cPayRemark", "请用手机扫码支付",
                "cPayWayName", one("SELECT cPayWayName FROM TCB_PayWay_ALL WHERE cPayWayID = ?", lock[1]),
                "cPayUrl", baseUrl + "/pay/" + lock[0]);
        Element info = reply.add(reply.root, "ItemInfo");
        for (String[] l : settleLines(bill[0])) {
            reply.add(info, "Item", "cItemName", l[4], "cUnitName", l[9], "mPr3", l[5], "mPr4", l[12], "mCQty", l[10],
                    "mCMakeFee", "0", "cProfMode", l[11], "iSMItemFlg", "0");
        }
    }

    /** CXZF: a locked table's pay state as PointStatus ("1" paid, "5" still waiting); never a success, which would mean "no news yet". */
    void CXZF(Element request, Reply reply) throws SQLException {
        String[] lock = payLock(text(request, "PointCode"), reply);
        if (lock == null) return;
        reply.fail("1".equals(lock[3]) ? "顾客已支付" : "等待顾客支付");
        reply.root.setAttribute("PointStatus", "1".equals(lock[3]) ? "1" : "5");
    }

    /** ZZJS: the guest says the locked bill is paid: succeeds once the phone payment is in (the bill is then settled). */
    void ZZJS(Element request, Reply reply) throws SQLException {
        String[] lock = payLock(text(request, "PointCode"), reply);
        if (lock == null) return;
        if ("1".equals(lock[3])) {
            reply.msg("支付成功，已结账");
        } else {
            reply.fail("尚未收到顾客的支付");
        }
    }

    /** CXMD: releases a table's mobile-pay lock with the shop's authorisation number; the table is occupied again. */
    void CXMD(Element request, Reply reply) throws SQLException {
        String point = text(request, "PointCode");
        if (payLock(point, reply) == null) return;
        if (!text(request, "AuthNO").equals(setting("CxmdAuthNo"))) {
            reply.fail("授权号错误");
            return;
        }
        exec("DELETE FROM SRV_PhonePay WHERE cPointCode = ? AND iLock = 1 AND iState = 0", point);
        exec("UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = ?", point);
        reply.msg("已取消移动支付");
    }

    String archiveVersion() throws SQLException {
        String versions = setting("Versions");
        return versions.substring(0, versions.lastIndexOf('.'));
    }

    /** The update check's answer for an app, or null when the app is unknown. */
    synchronized JsonObject appVersion(String appName) {
        try {
            String[] app = row("SELECT cDownUrl, cForceUpdate, cVersion FROM SRV_AppVersion WHERE cAppName=?", appName);
            if (app == null) {
                return null;
            }
            JsonObject json = new JsonObject();
            json.addProperty("appDownUrl", app[0]);
            json.addProperty("appForceUpdate", app[1]);
            json.addProperty("appNewVersion", app[2]);
            return json;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** The device's DevCode, given to it the first time it is seen. */
    private String register(String devId) throws SQLException {
        String code = one("SELECT cDevCode FROM SRV_Device WHERE cDevID=?", devId);
        if (code == null) {
            exec("INSERT INTO SRV_Device (cDevID, cDevCode) SELECT ?, printf('%04d', count(*) + 1) FROM SRV_Device", devId);
            code = one("SELECT cDevCode FROM SRV_Device WHERE cDevID=?", devId);
        }
        return code;
    }

    private String setting(String key) throws SQLException {
        return one("SELECT cValue FROM SRV_Setting WHERE cKey=?", key);
    }

    private static String text(Element request, String name) {
        Node node = request.getElementsByTagName(name).item(0);
        return node == null ? "" : node.getTextContent();
    }

    int exec(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        }
    }

    String one(String sql, Object... args) throws SQLException {
        String[] row = row(sql, args);
        return row == null ? null : row[0];
    }

    String[] row(String sql, Object... args) throws SQLException {
        List<String[]> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows of a query, each column as text ("" for NULL). */
    List<String[]> rows(String sql, Object... args) throws SQLException {
        List<String[]> rows = new ArrayList<String[]>();
        try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
            int columns = result.getMetaData().getColumnCount();
            while (result.next()) {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++) {
                    String value = result.getString(i + 1);
                    row[i] = value == null ? "" : value;
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    /** An answer: root Response with CMD and Result ("1" unless failed), and always a Msg. */
    static class Reply {
        final Document doc;
        final Element root;
        private String msg = "操作成功";

        Reply(String cmd) {
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            root = doc.createElement("Response");
            root.setAttribute("CMD", cmd);
            root.setAttribute("Result", "1");
            doc.appendChild(root);
        }

        Reply fail(String message) {
            root.setAttribute("Result", "0");
            msg = message;
            return this;
        }

        void msg(String message) {
            msg = message;
        }

        /** Adds a text element to the root. */
        void text(String name, String value) {
            add(root, name).setTextContent(value);
        }

        /** Adds an element with attributes given as name, value pairs. */
        Element add(Element parent, String name, String... attributes) {
            Element element = doc.createElement(name);
            for (int i = 0; i < attributes.length; i += 2) {
                element.setAttribute(attributes[i], attributes[i + 1]);
            }
            parent.appendChild(element);
            return element;
        }

        String toXml() {
            try {
                text("Msg", msg);
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                StringWriter writer = new StringWriter();
                transformer.transform(new DOMSource(doc), new StreamResult(writer));
                return writer.toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
