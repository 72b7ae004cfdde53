// Stand-in for the restaurant back-office server, which cannot be had. On 127.0.0.1 it serves the
// SOAP service of the app's net/SoapClient (POST /SOAP?service=TCSLService), /info.xml, the menu
// database /db/TCSLData.zip, the app update check (POST /api/checkUpdate) and log feedback uploads
// (POST /feedback, kept in SRV_Feedback), the pay links of phone payments (GET /pay/<trade>, opened as
// the guest's phone pays); beside it, the push centre (stub.push). Its state is an
// in-memory SQLite database seeded from src/main/sql/TCSLData.sql and backoffice.sql; the
// commands are in Commands, one method per CMD.
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.backoffice.BackOfficeServer [-Dexec.args=PORT]
package stub.backoffice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class BackOfficeServer {
    public static final int DEFAULT_PORT = 9000;
    static final File DATA_SQL = new File("src/main/sql/TCSLData.sql");
    static final File OWN_SQL = new File("stubs/server/stub/backoffice/backoffice.sql");

    private final int port;
    private HttpServer http;
    private Commands commands;
    private byte[] dataZip;
    private String archive;

    public BackOfficeServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        BackOfficeServer server = new BackOfficeServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("back-office stand-in listening on http://127.0.0.1:" + server.port);
    }

    public void start() throws Exception {
        Connection db = DriverManager.getConnection("jdbc:sqlite::memory:");
        load(db, DATA_SQL);
        load(db, OWN_SQL);
        commands = new Commands(db);
        commands.push = new stub.push.PushCenter(Integer.parseInt(commands.one("SELECT cValue FROM SRV_Setting WHERE cKey='WebSocketPort'")));
        commands.push.start();
        dataZip = zipDataDb();
        archive = "<archive version=\"" + commands.archiveVersion() + "\" createTime=\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"/>";
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/SOAP", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 200, "text/xml; charset=utf-8", soap(readAll(ex.getRequestBody())));
            }
        });
        commands.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        // A pay link handed out for a phone payment: opening it is the guest's phone paying (?account= its account).
        http.createContext("/pay/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String query = ex.getRequestURI().getQuery();
                String account = query != null && query.startsWith("account=") ? query.substring(8) : "guest";
                String answer;
                try {
                    answer = commands.phonePay(ex.getRequestURI().getPath().substring("/pay/".length()), account);
                } catch (java.sql.SQLException e) {
                    answer = String.valueOf(e.getMessage());
                }
                send(ex, 200, "text/plain; charset=utf-8", answer.getBytes("UTF-8"));
            }
        });
        http.createContext("/info.xml", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // ASCII only: one client decodes it as GBK. The first child of <archives> must be
                // an element, so no whitespace.
                send(ex, 200, "text/xml", ("<info port=\"" + http.getAddress().getPort() + "\"><archives>" + archive
                        + "</archives></info>").getBytes("UTF-8"));
            }
        });
        http.createContext("/db/TCSLData.zip", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 200, "application/zip", dataZip);
            }
        });
        http.createContext("/feedback", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                java.util.Map<String, String> fields = new java.util.HashMap<String, String>();
                for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    fields.put(kv[0], java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
                }
                commands.feedback(fields, readAll(ex.getRequestBody()));
                send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes("UTF-8"));
            }
        });
        http.createContext("/api/checkUpdate", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String appName = JsonParser.parseString(new String(readAll(ex.getRequestBody()), "UTF-8"))
                        .getAsJsonObject().get("appName").getAsString();
                JsonObject reply = commands.appVersion(appName);
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        (reply == null ? "{\"errorText\":\"unknown app\"}" : reply.toString()).getBytes("UTF-8"));
            }
        });
        http.start();
    }

    public void stop() throws Exception {
        http.stop(0);
        commands.push.stop();
        commands.db.close();
    }

    /** The push centre beside the server, for tests that check what it sent and heard. */
    public stub.push.PushCenter push() {
        return commands.push;
    }

    /** The server's database, for tests that check its state. */
    public Connection db() {
        return commands.db;
    }

    /**
     * Undoes SoapClient's framing: the ARequestXML text is an XML declaration followed by the
     * request escaped once (commons-lang escapeXml) except its closing tag, so it is unescaped
     * once. The answer's XML is escaped once inside the literal v1:AResponseXML element.
     */
    byte[] soap(byte[] body) throws IOException {
        String inner;
        try {
            Node arg = parse(new String(body, "UTF-8")).getElementsByTagNameNS("*", "ARequestXML").item(0);
            String payload = arg.getTextContent().trim();
            if (payload.startsWith("<?xml")) {
                payload = payload.substring(payload.indexOf("?>") + 2);
            }
            inner = commands.handle(parse(StringEscapeUtils.unescapeXml(payload)).getDocumentElement());
        } catch (Exception e) {
            inner = new Commands.Reply("").fail("请求格式错误: " + e.getMessage()).toXml();
        }
        String escaped = inner.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><v1:RequestResponse xmlns:v1=\"http://tempuri.org/\"><v1:AResponseXML>" + escaped
                + "</v1:AResponseXML></v1:RequestResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes("UTF-8");
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** A SQLite file built from TCSLData.sql alone, zipped as TCSLData.db. */
    private byte[] zipDataDb() throws Exception {
        File file = File.createTempFile("TCSLData", ".db");
        file.delete();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
            load(c, DATA_SQL);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("TCSLData.db"));
            Files.copy(file.toPath(), zip);
        }
        file.delete();
        return out.toByteArray();
    }

    private static void load(Connection db, File sql) throws Exception {
        try (Statement statement = db.createStatement()) {
            statement.executeUpdate(new String(Files.readAllBytes(sql.toPath()), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
