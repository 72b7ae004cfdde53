-- Corp, areas and tables
CREATE TABLE DBI_Corp (cCorpName TEXT, cAddress TEXT);
INSERT INTO DBI_Corp VALUES ('好味道餐厅', '北京市朝阳区建国路88号');

CREATE TABLE TCB_Area (cAreaID TEXT, cName TEXT);
INSERT INTO TCB_Area VALUES ('1', '大厅'), ('2', '包间');

CREATE TABLE TCB_Point (cCode TEXT, cName TEXT, cAreaID TEXT, iCurrStateFlg INTEGER DEFAULT 1, iCleanLen INTEGER DEFAULT 0);
INSERT INTO TCB_Point (cCode, cName, cAreaID) VALUES
 ('A01', '大厅01', '1'), ('A02', '大厅02', '1'), ('A03', '大厅03', '1'), ('A04', '大厅04', '1'), ('A05', '大厅05', '1'),
 ('B01', '牡丹厅', '2'), ('B02', '玫瑰厅', '2'), ('B03', '兰花厅', '2');

-- Menu: classes, items (ItemView is the menu the app reads), set meals
CREATE TABLE TCB_ItemClass (cItemClasID TEXT, cCode TEXT, cName TEXT, iLevel INTEGER, cPItemClasID TEXT);
INSERT INTO TCB_ItemClass VALUES
 ('10', '00', '菜品', 1, ''),
 ('11', '01', '凉菜', 2, '10'), ('12', '02', '热菜', 2, '10'), ('13', '03', '主食', 2, '10'), ('14', '04', '酒水', 2, '10');

CREATE TABLE TCB_Item (cItemID TEXT, cCode TEXT, cName TEXT, cKeyWD TEXT, cUnitName TEXT, cItemClasID TEXT, mStdPr REAL,
 iSetMealFlg INTEGER DEFAULT 0, iSetMealPrType INTEGER DEFAULT 0, iCurPrFlg INTEGER DEFAULT 0, iNewFlg INTEGER DEFAULT 0,
 iRecmdFlg INTEGER DEFAULT 0, iPromPrFlg INTEGER DEFAULT 0, iSelloutFlg INTEGER DEFAULT 0, iStopFlg INTEGER DEFAULT 0,
 iSaleLimitFlg INTEGER DEFAULT 0, iTempItemFlg INTEGER DEFAULT 0, iSMDTNoPlanFlg INTEGER DEFAULT 0, mCurrSaleQty REAL DEFAULT 0,
 iShow INTEGER DEFAULT 1, iMu INTEGER DEFAULT 0, cMuItemID TEXT DEFAULT '', cBarcode TEXT DEFAULT '',
 iMOLimFlg INTEGER DEFAULT 0, EditOptQtyFlg INTEGER DEFAULT 0);
INSERT INTO TCB_Item (cItemID, cCode, cName, cKeyWD, cUnitName, cItemClasID, mStdPr) VALUES
 ('1001', '0101', '拍黄瓜', 'PHG', '份', '11', 12),
 ('1002', '0102', '夫妻肺片', 'FQFP', '份', '11', 28),
 ('1003', '0103', '凉拌木耳', 'LBME', '份', '11', 16),
 ('1004', '0201', '宫保鸡丁', 'GBJD', '份', '12', 32),
 ('1005', '0202', '鱼香肉丝', 'YXRS', '份', '12', 28),
 ('1006', '0203', '水煮鱼', 'SZY', '份', '12', 68),
 ('1007', '0204', '麻婆豆腐', 'MPDF', '份', '12', 18),
 ('1008', '0301', '米饭', 'MF', '碗', '13', 2),
 ('1009', '0302', '牛肉面', 'NRM', '碗', '13', 22),
 ('1010', '0303', '扬州炒饭', 'YZCF', '份', '13', 20),
 ('1011', '0401', '可乐', 'KL', '听', '14', 5),
 ('1012', '0402', '青岛啤酒', 'QDPJ', '瓶', '14', 8),
 ('1013', '0403', '青岛啤酒', 'QDPJ', '箱', '14', 88),
 ('1014', '0304', '宫保鸡丁套餐', 'GBJDTC', '份', '13', 38);
UPDATE TCB_Item SET iRecmdFlg = 1 WHERE cItemID IN ('1004', '1006');
UPDATE TCB_Item SET iNewFlg = 1 WHERE cItemID = '1002';
UPDATE TCB_Item SET iMOLimFlg = 1 WHERE cItemID = '1006';
UPDATE TCB_Item SET cBarcode = '6901234500017' WHERE cItemID = '1011';
UPDATE TCB_Item SET iMu = 1, cMuItemID = '1012' WHERE cItemID = '1012';
UPDATE TCB_Item SET cMuItemID = '1012', iShow = 0 WHERE cItemID = '1013';
UPDATE TCB_Item SET iSetMealFlg = 1 WHERE cItemID = '1014';

CREATE VIEW ItemView AS SELECT i.cItemID AS cItemID, i.cCode AS cCode, i.cName AS cName, i.cKeyWD AS cKeyWD,
 i.cItemClasID AS cItemClasID, c.cName AS cItemClasName, i.cUnitName AS cUnitName, i.mStdPr AS mStdPr,
 i.iSetMealFlg AS iSetMealFlg, i.iSetMealPrType AS iSetMealPrType, i.iCurPrFlg AS iCurPrFlg, i.iNewFlg AS iNewFlg,
 i.iRecmdFlg AS iRecmdFlg, i.iPromPrFlg AS iPromPrFlg, i.iSelloutFlg AS iSelloutFlg, i.iStopFlg AS iStopFlg,
 i.iSaleLimitFlg AS iSaleLimitFlg, i.iTempItemFlg AS iTempItemFlg, i.mCurrSaleQty AS mCurrSaleQty, i.iShow AS iShow,
 i.iMu AS iMu, i.cMuItemID AS cMuItemID, i.cBarcode AS cBarcode, i.iMOLimFlg AS iMOLimFlg, i.EditOptQtyFlg AS EditOptQtyFlg
 FROM TCB_Item i LEFT JOIN TCB_ItemClass c ON c.cItemClasID = i.cItemClasID;

CREATE TABLE TCB_PadItemClass_Custom_Item (cItemID TEXT, cItemClasID TEXT);
INSERT INTO TCB_PadItemClass_Custom_Item SELECT cItemID, cItemClasID FROM TCB_Item;
CREATE VIEW PadItemView_Custom AS SELECT * FROM ItemView WHERE cItemID IN (SELECT cItemID FROM TCB_PadItemClass_Custom_Item);

CREATE TABLE SetMeal_Def (cSetMealDTID TEXT, cSetMealID TEXT, cItemID TEXT, cCode TEXT, cName TEXT, cUnitName TEXT, cDesp TEXT,
 mQty REAL, mStdPr REAL, cItemClasID TEXT, cItemClasName TEXT, mOptionAddPr REAL DEFAULT 0, iAddPriRelateQtyFlg INTEGER DEFAULT 0,
 iRepCount INTEGER DEFAULT 0, iReqdFlg INTEGER DEFAULT 1, bPic1 BLOB);
INSERT INTO SetMeal_Def (cSetMealDTID, cSetMealID, cItemID, cCode, cName, cUnitName, cDesp, mQty, mStdPr, cItemClasID, cItemClasName, iRepCount) VALUES
 ('1', '1014', '1004', '0201', '宫保鸡丁', '份', '主菜', 1, 32, '12', '热菜', 1),
 ('2', '1014', '1008', '0301', '米饭', '碗', '主食', 1, 2, '13', '主食', 0),
 ('3', '1014', '1011', '0401', '可乐', '听', '饮料', 1, 5, '14', '酒水', 0);
CREATE VIEW SetMeal AS SELECT * FROM SetMeal_Def;

CREATE TABLE SetMeal_Rep (cSetMealDTID TEXT, cItemID TEXT, cCode TEXT, cName TEXT, cUnitName TEXT, mQty REAL, mStdPr REAL,
 mOptionAddPr REAL DEFAULT 0, iAddPriRelateQtyFlg INTEGER DEFAULT 0);
INSERT INTO SetMeal_Rep VALUES ('1', '1005', '0202', '鱼香肉丝', '份', 1, 28, 0, 0);

-- Make methods, tastes and requests, serve ways, remarks, reasons
CREATE TABLE TCB_MOClass (cMOClasID TEXT, cName TEXT, iSingleFlg INTEGER);
INSERT INTO TCB_MOClass VALUES ('1', '烹饪', 0), ('2', '加料', 0);

CREATE TABLE TCB_MO (cMOID TEXT, cCode TEXT, cName TEXT, iChgMode INTEGER, mMakeFee REAL, iRelateQtyFlg INTEGER,
 iItemMMFlg INTEGER, cParentID TEXT, iSno INTEGER, cMOClasID TEXT);
INSERT INTO TCB_MO VALUES
 ('1', '01', '少油', 1, 0, 0, 0, '', 1, '1'),
 ('2', '02', '少盐', 1, 0, 0, 0, '', 2, '1'),
 ('3', '03', '打包', 2, 1, 1, 0, '', 3, '2'),
 ('4', '04', '加蛋', 2, 2, 1, 0, '', 4, '2'),
 ('5', '05', '去骨', 1, 0, 0, 1, '1006', 5, '1'),
 ('6', '06', '加面', 2, 5, 1, 1, '', 6, '2');
CREATE VIEW PadMOView AS SELECT cMOClasID, cMOID, cName AS cMOName, cCode AS cMOCode FROM TCB_MO;

CREATE TABLE TCB_PadMOClass (cItemID TEXT, cMOClasID TEXT, cMOClasName TEXT, iSingleFlg INTEGER);
INSERT INTO TCB_PadMOClass VALUES ('1006', '1', '烹饪', 0);

CREATE TABLE TCC_CfgStore (iType INTEGER, cCol1 TEXT, cCol2 TEXT);
INSERT INTO TCC_CfgStore VALUES (20, '1009', '6');

CREATE TABLE TCB_RequestClass (cRequClasID TEXT, iTRType INTEGER);
INSERT INTO TCB_RequestClass VALUES ('1', 1), ('2', 2);

CREATE TABLE TCB_TasteRequest (cCode TEXT, cName TEXT, cRequClasID TEXT, iSno INTEGER);
INSERT INTO TCB_TasteRequest VALUES
 ('01', '不辣', '1', 1), ('02', '微辣', '1', 2), ('03', '中辣', '1', 3), ('04', '特辣', '1', 4),
 ('11', '先上', '2', 1), ('12', '后上', '2', 2), ('13', '不要香菜', '2', 3);

CREATE TABLE TCB_ServeWay (cCode TEXT, cName TEXT);
INSERT INTO TCB_ServeWay VALUES ('1', '即起'), ('2', '叫起');

CREATE TABLE TCB_FullBillRemark (cCode TEXT, cRemark TEXT);
INSERT INTO TCB_FullBillRemark VALUES ('01', '尽快上菜'), ('02', '有小孩，菜不要辣'), ('03', '客人赶时间');

CREATE TABLE TCB_CancelReason (cCode TEXT, cName TEXT);
INSERT INTO TCB_CancelReason VALUES ('01', '客人退菜'), ('02', '上菜太慢'), ('03', '点错菜');

CREATE TABLE TCB_FreeReason (cFreeReasID TEXT, cCode TEXT, cName TEXT);
INSERT INTO TCB_FreeReason VALUES ('1', '01', '老顾客赠送'), ('2', '02', '上菜慢补偿'), ('3', '03', '经理赠送');

-- Pay ways (an id less 200 names the change line of a way) and discount plans
CREATE TABLE TCB_PayWay (cPayWayID TEXT, cPayWayName TEXT);
INSERT INTO TCB_PayWay VALUES ('215', '扫码支付');

CREATE TABLE TCB_PayWay_ALL (cPayWayID TEXT, cPayWayName TEXT, cPayWayTypeID TEXT, iO2OPayMode INTEGER DEFAULT 0,
 mTicketMoney REAL DEFAULT 0, iSNo INTEGER, iViewFlg INTEGER DEFAULT 1);
INSERT INTO TCB_PayWay_ALL VALUES
 ('201', '现金', '1', 0, 0, 1, 1),
 ('202', '银行卡', '2', 0, 0, 2, 1),
 ('213', '50元代金券', '13', 0, 50, 3, 1),
 ('215', '扫码支付', '15', 1, 0, 4, 1),
 ('211', '挂账', '11', 0, 0, 5, 1),
 ('-4001', '美团验券', '16', 0, 0, 6, 1),
 ('1', '现金找零', '1', 0, 0, 91, 0),
 ('15', '扫码优惠', '15', 0, 0, 92, 0);

CREATE TABLE TCB_PlanItemDisc (cPlanID TEXT, cName TEXT, iPlanType INTEGER, iUseDateFlg INTEGER, dtBeginDate TEXT,
 dtEndDate TEXT, iDetailType INTEGER DEFAULT 0);
INSERT INTO TCB_PlanItemDisc VALUES ('1', '全场九折', 2, 0, '2024-01-01 00:00:00', '2099-12-31 23:59:59', 0);

CREATE TABLE TCB_PlanItemDisc_dt (cPlanID TEXT, cItemID TEXT, mDiscRate REAL, mDiscMoney REAL DEFAULT 0, iDetailType INTEGER DEFAULT 0);
INSERT INTO TCB_PlanItemDisc_dt (cPlanID, cItemID, mDiscRate) VALUES ('1', '11', 0.9), ('1', '12', 0.9), ('1', '13', 0.9), ('1', '14', 0.9);

-- Handset settings (barcode rule for weighed items) and screensaver pages
CREATE TABLE TCC_PosSet (cID TEXT, cValue INTEGER);
INSERT INTO TCC_PosSet VALUES ('1001', 2), ('1002', 4), ('1003', 6), ('1004', 5), ('1005', 3);

CREATE TABLE TMK_Page (cGuid TEXT, iType INTEGER, bgPic BLOB);

-- Working tables filled by the handset (ship empty)
CREATE TABLE TCB_Order (cOrderNO TEXT, cPointCode TEXT, cPointName TEXT, iLockFlg INTEGER DEFAULT 0, cRemark TEXT);

CREATE TABLE TCB_SOLDItem (cSOLDID INTEGER, iSno INTEGER, cItemID TEXT, cName TEXT, cCode TEXT, cUnitName TEXT,
 cItemClasID TEXT, cItemClasName TEXT, mStdPr REAL, mQty REAL, msQty REAL, mQty_1 REAL, msQty_1 REAL,
 iSetMealFlg INTEGER DEFAULT 0, iChangeFlg INTEGER DEFAULT 0, cReplacedItemCode TEXT, cSetMealCode TEXT, cSetMealDTID TEXT,
 iOpreFlg INTEGER DEFAULT 0, iSetMealPrType INTEGER DEFAULT 0, cPointCode TEXT, cOrderNO TEXT);

CREATE TABLE TCB_SOLDItemDetails (cSOLDDetailsID INTEGER, cSOLDID INTEGER, cID TEXT, iType INTEGER, cName TEXT, cCode TEXT, mPrice REAL DEFAULT 0);

CREATE TABLE Online_RV (cRvID TEXT, cRemark TEXT);

CREATE TABLE Online_RVItem (iRVItemID INTEGER, iSno INTEGER, cItemID TEXT, cItemName TEXT, cItemCode TEXT, cUnitName TEXT,
 mStdPr REAL, cItemClasID TEXT, cItemClasName TEXT, mQty REAL, msQty REAL, cRVID TEXT, iSMItemFlg INTEGER DEFAULT 0);

CREATE TABLE Online_RVItemDetails (iRVItemDetailsID INTEGER, iRVItemID INTEGER, cID TEXT, cName TEXT, cCode TEXT, iType INTEGER);
