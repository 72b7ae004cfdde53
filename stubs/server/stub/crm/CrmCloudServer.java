// Stand-in for the CRM (membership) cloud, which cannot be had. On 127.0.0.1 it serves the form
// protocol of the app's crm/http/FormRequest: POST <base>/<action> (base http://127.0.0.1:PORT/crm/,
// actions as in crm/http/ApiAction) with the fields systype (the merchant tag) and data (the
// request's JSON, AES/ECB with the merchant's registration code as key, the code and the cipher
// text both in Base32hex); it answers plain JSON with errorCode "200" or an error code and
// errorText. Its state is in memory, in CrmCloud. The scan-to-pay channel (scanCode,
// scanCodeStatus) is not served: its key is a placeholder in the app. GET /crm7/ serves a plain stand-in of the
// CRM7 web pages (CRM7_PAGE), whose buttons call the app's JavaScript bridges.
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.crm.CrmCloudServer [-Dexec.args=PORT]
package stub.crm;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

public class CrmCloudServer {
    public static final int DEFAULT_PORT = 9200;

    private final int port;
    private HttpServer http;
    /** The cloud's state; tests may read it. */
    public final CrmCloud cloud = new CrmCloud();

    public CrmCloudServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        CrmCloudServer server = new CrmCloudServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("CRM cloud stand-in listening on " + server.baseUrl() + " (merchant tag "
                + CrmCloud.MERCHANT_TAG + ", registration code " + CrmCloud.REGISTRATION_CODE + ")");
    }

    /** The address the app's crm_address setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/crm/";
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/crm/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String action = ex.getRequestURI().getPath().substring("/crm/".length());
                Map<String, Object> answer;
                try {
                    Map<String, String> form = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
                    String code = CrmCloud.MERCHANT_TAG.equals(form.get("systype")) ? CrmCloud.REGISTRATION_CODE : null;
                    JsonObject request = code == null ? null : decrypt(form.get("data"), code);
                    answer = request == null ? CrmCloud.error("401", "商户标识或注册码错误")
                            : cloud.handle(action, request);
                } catch (Exception e) {
                    answer = CrmCloud.error("500", String.valueOf(e));
                }
                byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        http.createContext("/crm7/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = CRM7_PAGE.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        http.start();
    }

    /** The address the app's CRM7 setting (its Url) takes: the CRM7 web pages' stand-in. */
    public String crm7Url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/crm7/";
    }

    /**
     * A plain stand-in for the CRM7 web pages, which are outside: #/pos (the sale page) and #/memberCheck (the
     * settlement's member page). Its buttons call the app's JavaScript bridges as the pages would.
     */
    static final String CRM7_PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>CRM7</title></head><body>"
            + "<div id='pos'><h3>CRM7 sale</h3>"
            + "<button onclick='zxing.scan()'>Scan</button> "
            + "<button onclick='BankCardBridge.chargeByBankCard(100, \"\")'>Charge 100 by bank card</button> "
            + "<button onclick='JsPrintBridge.printPage(JSON.stringify({printCount: 1, title: \"CRM7\","
            + " details: []}))'>Print</button> "
            + "<button onclick='JsPrintBridge.close()'>Done</button></div>"
            + "<div id='memberCheck'><h3>CRM7 member</h3><input id='card'> "
            + "<button onclick='JsCRM7.swipeCard()'>Swipe</button> <button onclick='JsCRM7.scan()'>Scan</button> "
            + "<button onclick='JsCRM7.calcPrice(document.getElementById(\"card\").value, \"1\")'>Member</button> "
            + "<button onclick='JsCRM7.consumeScc(JSON.stringify({cardNo: document.getElementById(\"card\").value,"
            + " couponUsedJson: \"[]\"}))'>Pay</button><p id='msg'></p></div>"
            + "<script>"
            + "var route = location.hash.indexOf('memberCheck') >= 0 ? 'pos' : 'memberCheck';"
            + "document.getElementById(route).style.display = 'none';"
            + "function show(text) { var p = document.getElementById('msg'); if (p) p.textContent = text; }"
            + "function setData(param) { if (param.cardNo) document.getElementById('card').value = param.cardNo; }"
            + "function setCardNo(no) { document.getElementById('card').value = no; }"
            + "function setPrice(item) { show(JSON.stringify(item)); }"
            + "function getQRCodeValue(code) { alert(code); }"
            + "function onBankCardCharged(ok, msg) { alert(msg); }"
            + "if (window.JsCRM7) JsCRM7.getData();"
            + "</script></body></html>";

    public void stop() {
        http.stop(0);
    }

    /** The request's JSON, or null when the data does not decrypt with the code. */
    private static JsonObject decrypt(String data, String registrationCode) {
        try {
            Base32 base32 = new Base32(true);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(base32.decode(registrationCode), "AES"));
            return new JsonParser().parse(new String(cipher.doFinal(base32.decode(data)), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
