// Stand-in for the CRM (membership) cloud, which cannot be had. On 127.0.0.1 it serves the form
// protocol of the app's crm/http/FormRequest: POST <base>/<action> (base http://127.0.0.1:PORT/crm/,
// actions as in crm/http/ApiAction) with the fields systype (the merchant tag) and data (the
// request's JSON, AES/ECB with the merchant's registration code as key, the code and the cipher
// text both in Base32hex); it answers plain JSON with errorCode "200" or an error code and
// errorText. Its state is in memory, in CrmCloud. The scan-to-pay channel (scanCode,
// scanCodeStatus) is not served: its key is a placeholder in the app.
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
        http.start();
    }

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
