-- Areas and tables for push announcements; Flag follows Point_Select (1 = announced)
CREATE TABLE Point_Area (cAreaID TEXT, cName TEXT);
INSERT INTO Point_Area VALUES ('1', '大厅'), ('2', '包间');

CREATE TABLE Point_Table (cPointID TEXT, cCode TEXT, cName TEXT, cAreaID TEXT, iCurrStateFlg INTEGER DEFAULT 1, Flag INTEGER DEFAULT 0);
INSERT INTO Point_Table (cPointID, cCode, cName, cAreaID) VALUES
 ('1', 'A01', '大厅01', '1'), ('2', 'A02', '大厅02', '1'), ('3', 'A03', '大厅03', '1'), ('4', 'A04', '大厅04', '1'), ('5', 'A05', '大厅05', '1'),
 ('6', 'B01', '牡丹厅', '2'), ('7', 'B02', '玫瑰厅', '2'), ('8', 'B03', '兰花厅', '2');

-- Tables picked on the handset (ships empty)
CREATE TABLE Point_Select (cCode TEXT, cPointID TEXT);
CREATE TRIGGER Point_Select_Add AFTER INSERT ON Point_Select BEGIN UPDATE Point_Table SET Flag = 1 WHERE cCode = NEW.cCode; END;
CREATE TRIGGER Point_Select_Remove AFTER DELETE ON Point_Select BEGIN UPDATE Point_Table SET Flag = 0 WHERE cCode = OLD.cCode; END;
