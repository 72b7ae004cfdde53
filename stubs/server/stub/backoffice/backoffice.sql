-- The back-office stand-in's own tables (BackOfficeServer), loaded after src/main/sql/TCSLData.sql.
-- Devices get their DevCode at LINK or SJDL; cUserCode is the user logged in on the device (NULL: none).
CREATE TABLE SRV_Device (cDevID TEXT PRIMARY KEY, cDevCode TEXT UNIQUE, cUserCode TEXT, cAppVer TEXT, cArchVersion TEXT);
CREATE TABLE SRV_User (cUserID TEXT PRIMARY KEY, cCode TEXT UNIQUE, cName TEXT, cPwd TEXT);
CREATE TABLE SRV_Setting (cKey TEXT PRIMARY KEY, cValue TEXT);
CREATE TABLE SRV_AppVersion (cAppName TEXT PRIMARY KEY, cVersion TEXT, cDownUrl TEXT, cForceUpdate TEXT);

INSERT INTO SRV_User VALUES ('U001', '1001', '王芳', '1234');
INSERT INTO SRV_User VALUES ('U002', '1002', '李强', '5678');
INSERT INTO SRV_User VALUES ('U003', '8888', '店长', '8888');

-- Versions: server version a.b.c plus build; the data archive (info.xml) carries version a.b.c.
INSERT INTO SRV_Setting VALUES ('Versions', '8.0.3.1');
INSERT INTO SRV_Setting VALUES ('ProgramVersion', '5');
INSERT INTO SRV_Setting VALUES ('McID', '10001');
INSERT INTO SRV_Setting VALUES ('WebSocketUrl', '127.0.0.1');
INSERT INTO SRV_Setting VALUES ('WebSocketPort', '9100');

INSERT INTO SRV_AppVersion VALUES ('cy6pos', '4.6.1.3', '', '0');
