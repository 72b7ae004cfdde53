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
    /** Commands a device may send before it has logged in. */
    private static final List<String> OPEN = Arrays.asList("SJDL", "LINK");

    final Connection db;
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

    /** The data archive version: the server version up to its last dot. */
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
