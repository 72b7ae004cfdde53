-- The back-office stand-in's own tables (BackOfficeServer), loaded after src/main/sql/TCSLData.sql.
-- Devices get their DevCode at LINK or SJDL; cUserCode is the user logged in on the device (NULL: none).
CREATE TABLE SRV_Device (cDevID TEXT PRIMARY KEY, cDevCode TEXT UNIQUE, cUserCode TEXT, cAppVer TEXT, cArchVersion TEXT);
CREATE TABLE SRV_User (cUserID TEXT PRIMARY KEY, cCode TEXT UNIQUE, cName TEXT, cPwd TEXT);
CREATE TABLE SRV_Setting (cKey TEXT PRIMARY KEY, cValue TEXT);
CREATE TABLE SRV_AppVersion (cAppName TEXT PRIMARY KEY, cVersion TEXT, cDownUrl TEXT, cForceUpdate TEXT);
-- Log feedback uploads (POST /feedback): the sender, the user's text and the zipped logs.
-- Payments taken on settled bills, by the waiter (cUserCode) who settled them; the cashier audit (LklPrintPosto) sums them.
CREATE TABLE SRV_BillPay (cBsNo TEXT, cUserCode TEXT, iPayWayID INTEGER, cPayWayName TEXT, cPayWayTypeID TEXT, nMoney REAL, dTime TEXT);
CREATE TABLE SRV_Feedback (cShopCode TEXT, cShopName TEXT, cAppVersion TEXT, cDevice TEXT, cContent TEXT, bLogs BLOB, dTime TEXT);

INSERT INTO SRV_User VALUES ('U001', '1001', '王芳', '1234');
INSERT INTO SRV_User VALUES ('U002', '1002', '李强', '5678');
INSERT INTO SRV_User VALUES ('U003', '8888', '店长', '8888');

-- Versions: server version a.b.c plus build; the data archive (info.xml) carries version a.b.c.
INSERT INTO SRV_Setting VALUES ('Versions', '8.0.3.1');
INSERT INTO SRV_Setting VALUES ('ProgramVersion', '5');
INSERT INTO SRV_Setting VALUES ('McID', '10001');
-- The shop's member card prefix (login's CRMGroupID): short card numbers are padded to 16 with it.
INSERT INTO SRV_Setting VALUES ('CRMGroupID', '88');
-- The shop's name, heading the slips' print data.
INSERT INTO SRV_Setting VALUES ('ShopName', '味之源餐厅');
INSERT INTO SRV_Setting VALUES ('WebSocketUrl', '127.0.0.1');
INSERT INTO SRV_Setting VALUES ('WebSocketPort', '9100');
-- Handset settings (GetSetting): "0" = off.
INSERT INTO SRV_Setting VALUES ('AddOrderQuick', '0');
INSERT INTO SRV_Setting VALUES ('ShowItemState', '1');
INSERT INTO SRV_Setting VALUES ('AddOrderWithPresent', '1');
INSERT INTO SRV_Setting VALUES ('AddOrderAndPay', '0');
INSERT INTO SRV_Setting VALUES ('CRMType', '0');
INSERT INTO SRV_Setting VALUES ('OnlineUrl', 'http://127.0.0.1:9200');
-- The CRM cloud stand-in's (stub.crm.CrmCloudServer) address, and its registration code for merchant McID.
INSERT INTO SRV_Setting VALUES ('AESKey', 'E1IMOSJ9C9INGBB3E9MIQQR5F4======');
-- The CRM7 connection (read when CRMType is not "0"); Crm7Url is the CRM cloud stand-in's CRM7 pages.
INSERT INTO SRV_Setting VALUES ('Crm7AppId', 'APP001'), ('Crm7PubKey', 'PUBKEY001'), ('Crm7CompanyId', 'C001'),
 ('Crm7ShopId', 'S001'), ('Crm7TerminalCode', 'T01'), ('Crm7Url', 'http://127.0.0.1:9200/crm7/');

INSERT INTO SRV_AppVersion VALUES ('cy6pos', '4.6.1.3', '', '0');

-- Bills: one open bill (iState 0) per opened table (KTYD); cMemberCardNo is the card bound to it (MCBindBS).
CREATE TABLE SRV_Bill (cBSID TEXT PRIMARY KEY, cBSNo TEXT, cPointCode TEXT, iPeopQty INTEGER, cUserCode TEXT,
 cSellEmpCode TEXT, cRvID TEXT, cMemberCardNo TEXT, iState INTEGER DEFAULT 0, dtOpen TEXT);
-- Reservations, one row per reserved table (cRVPID); iState 0 = waiting, 1 = arrived (its table opened).
-- cOnlineSp is the booking's source as the app's icons read it (10 Meituan, 2 WeChat, -1 none); cBarCode an online-paid booking's code.
CREATE TABLE SRV_Reservation (cRVPID TEXT PRIMARY KEY, cRvID TEXT, cRvNo TEXT, cPointCode TEXT, cRvMan TEXT, cPhone TEXT,
 iPeopQty INTEGER, dtRVTime TEXT, cOnlineSp TEXT, cOnlineSPName TEXT, cBarCode TEXT, iState INTEGER DEFAULT 0, dtCreate TEXT);
-- The dishes booked with a reservation (RVItem); cMoCode: make-method codes, comma-joined.
CREATE TABLE SRV_ReservationItem (cRvID TEXT, cItemCode TEXT, mQty REAL, cMoCode TEXT);
-- Member cards and their coupons.
CREATE TABLE SRV_Member (cCardNO TEXT PRIMARY KEY, cMemberName TEXT, cPhoneNo TEXT, mStoreBalance REAL, mAvailableBalance REAL,
 mPointBalance REAL, cCardKindID TEXT, iCardMemberPri INTEGER DEFAULT 1);
CREATE TABLE SRV_MemberTicket (cCardNO TEXT, cCode TEXT, cName TEXT, mMoney REAL, iCount INTEGER, iKind INTEGER DEFAULT 0,
 cItemCode TEXT DEFAULT '', dtBegin TEXT, dtEnd TEXT);

INSERT INTO SRV_Reservation VALUES ('RP01', 'RV01', 'Y0001', 'B01', '张先生', '13800000001', 6,
 datetime('now', 'localtime', '+2 hours'), '-1', '电话', '', 0, datetime('now', 'localtime', '-1 day'));
INSERT INTO SRV_Reservation VALUES ('RP02', 'RV02', 'Y0002', 'A03', '刘女士', '13800000002', 4,
 datetime('now', 'localtime', '+3 hours'), '10', '美团', 'MT20260001', 0, datetime('now', 'localtime', '-1 day'));
INSERT INTO SRV_ReservationItem VALUES ('RV02', '0101', 2, ''), ('RV02', '0201', 1, '');

INSERT INTO SRV_Member VALUES ('8800000000000001', '赵敏', '13900000001', 500, 450, 1200, '1', 1);
INSERT INTO SRV_Member VALUES ('8800000000000002', '钱多多', '13900000002', 80, 80, 30, '1', 1);
INSERT INTO SRV_Member VALUES ('8800000000000003', '钱多多', '13900000002', 20, 20, 0, '2', 0);
INSERT INTO SRV_MemberTicket VALUES ('8800000000000001', 'Q01', '代金券', 20, 2, 0, '', date('now', 'localtime', '-1 month'),
 date('now', 'localtime', '+1 month'));
UPDATE TCB_Point SET iCurrStateFlg = 4 WHERE cCode IN ('B01', 'A03');

-- The whole-order remark of a bill (KHYQ, DC's RemarkContent).
ALTER TABLE SRV_Bill ADD COLUMN cRemark TEXT DEFAULT '';
-- The dishes of a bill (DC writes them): mQty ordered, mCancelQty of them cancelled (TC), msQty of the rest
-- presented (ChangeItemPresent, cFreeReasID why); cServeWay is the TCB_ServeWay code ('2' = held until risen, QC);
-- iUrgeCount counts the urges (CC).
CREATE TABLE SRV_BillItem (iLineID INTEGER PRIMARY KEY AUTOINCREMENT, cBSID TEXT, cItemCode TEXT, cName TEXT,
 cUnitName TEXT, mPrice REAL, mQty REAL, msQty REAL DEFAULT 0, mCancelQty REAL DEFAULT 0, cRequestText TEXT DEFAULT '',
 cServeWay TEXT DEFAULT '', iUrgeCount INTEGER DEFAULT 0, cFreeReasID TEXT DEFAULT '', cPDAIndex TEXT DEFAULT '');
-- Cancelled dishes (TC) with their reason, for the cancel slip.
CREATE TABLE SRV_CancelItem (cBSID TEXT, cPDAIndex TEXT, cItemCode TEXT, cName TEXT, cUnitName TEXT, mQty REAL,
 cCancReasCode TEXT, cAuthNo TEXT);
-- The authorisation number that cancels a table's "bill requested" state (BlkAcct).
INSERT INTO SRV_Setting VALUES ('BlkAcctAuthNo', '6666');
-- Bills printed on the back office's printer (DYDC).
CREATE TABLE SRV_PrintJob (cBSID TEXT, cPointCode TEXT, cContent TEXT, dtPrint TEXT);

-- Settlement (GetLoginMsg, QuerySettItem, AutoRnd, Settlement). Per user: may settle (AllowSett), may discount
-- (UseMoney); the shop's lowest discount percent, its fixed-discount ceiling (Startflg 1 = on, Type 1 = amount) and
-- rounding: AutoRndUnit is what the payable is rounded down to (1 = whole yuan, 0 = no rounding).
ALTER TABLE SRV_User ADD COLUMN iAllowSett INTEGER DEFAULT 1;
ALTER TABLE SRV_User ADD COLUMN iUseMoney INTEGER DEFAULT 1;
UPDATE SRV_User SET iAllowSett = 0, iUseMoney = 0 WHERE cCode = '1002';
INSERT INTO SRV_Setting VALUES ('MinDiscScale', '80');
INSERT INTO SRV_Setting VALUES ('MaxFixDiscStartflg', '1');
INSERT INTO SRV_Setting VALUES ('MaxFixDiscType', '1');
INSERT INTO SRV_Setting VALUES ('MaxFixDiscValue', '20');
INSERT INTO SRV_Setting VALUES ('AutoRndUnit', '1');
-- Member prices and whether a dish may be discounted (the server's side of the menu).
ALTER TABLE TCB_Item ADD COLUMN mMembPr REAL;
ALTER TABLE TCB_Item ADD COLUMN iCanDiscFlg INTEGER DEFAULT 1;
UPDATE TCB_Item SET mMembPr = mStdPr - 4 WHERE cItemID IN ('1004', '1005', '1006');
UPDATE TCB_Item SET iCanDiscFlg = 0 WHERE cItemClasID = '14';
-- Class discounts of plan-discount cards (CardMemberPri 0), by card kind.
CREATE TABLE SRV_CardKindDisc (cCardKindID TEXT, cItemClassID TEXT, mDiscScale REAL);
INSERT INTO SRV_CardKindDisc VALUES ('2', '11', 0.8), ('2', '12', 0.9);
-- A member card's password, asked when a settlement spends its stored value.
ALTER TABLE SRV_Member ADD COLUMN cPwd TEXT DEFAULT '111111';
-- The device settling a bill holds it (cSettleDev) until it settles or leaves; a settled bill (iState 1) keeps its totals.
ALTER TABLE SRV_Bill ADD COLUMN cSettleDev TEXT DEFAULT '';
ALTER TABLE SRV_Bill ADD COLUMN mItemFee REAL;
ALTER TABLE SRV_Bill ADD COLUMN mDiscont REAL;
ALTER TABLE SRV_Bill ADD COLUMN mAutoRnd REAL;
ALTER TABLE SRV_Bill ADD COLUMN mSettleAR REAL;
ALTER TABLE SRV_Bill ADD COLUMN mPaid REAL;
ALTER TABLE SRV_Bill ADD COLUMN mChange REAL;
-- Phone payments: a scan-to-pay code (GetQRCode, or the customer's own code scanned) or a table locked for mobile
-- pay (ZZMD, iLock 1). Opening cPayUrl (GET /pay/<cTradeNo>) is the guest's phone paying: iState 1, cPayAccount.
-- mDiscPay is the payment platform's discount on it.
CREATE TABLE SRV_PhonePay (cTradeNo TEXT PRIMARY KEY, cPointCode TEXT, cPayWayID TEXT, mPay REAL, cBarCode TEXT,
 iLock INTEGER DEFAULT 0, iState INTEGER DEFAULT 0, cPayAccount TEXT DEFAULT '', mDiscPay REAL DEFAULT 0, dtCreate TEXT);
INSERT INTO SRV_Setting VALUES ('ScanDiscPay', '0');
-- The authorisation number that releases a table's mobile-pay lock (CXMD).
INSERT INTO SRV_Setting VALUES ('CxmdAuthNo', '6666');
-- Ordering (DC, AddBillAndOrder): the authorisation number of a presented order; today's sold-out and limited dishes (GetSellOut).
INSERT INTO SRV_Setting VALUES ('PresentAuthNo', '6666');
UPDATE TCB_Item SET iSelloutFlg = 1 WHERE cCode = '0303';
UPDATE TCB_Item SET iSaleLimitFlg = 1, mCurrSaleQty = 3 WHERE cCode = '0302';
