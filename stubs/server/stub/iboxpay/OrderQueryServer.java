// Stand-in for the iBoxPay order query service (https://tpf.iboxpay.com/tpf/order/batchQueryV2.htm/<appCode>),
// a payment service that cannot be had. It keeps the card trades of merchants' terminals (a test records
// them with trade(...)) and answers the app's signed form with one page of the merchant's trades in the
// asked time range. The app calls the service's fixed address, so the stand-in is reached as an HTTP
// proxy on 127.0.0.1 for that host alone (proxySelector()): it answers CONNECT and speaks TLS itself with
// a certificate for tpf.iboxpay.com made at start with the JDK's keytool, which clientSocketFactory() trusts.
package stub.iboxpay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class OrderQueryServer {
    public static final String HOST = "tpf.iboxpay.com";
    static final String PATH = "/tpf/order/batchQueryV2.htm/";
    static final int PAGE_SIZE = 10;
    private static final char[] PASSWORD = "stand-in".toCharArray();

    /** Merchant number → its key, which signs the merchant's queries. */
    private final Map<String, String> merchantKeys = new ConcurrentHashMap<String, String>();
    private final List<Trade> trades = Collections.synchronizedList(new ArrayList<Trade>());
    private ServerSocket listener;
    private SSLContext serverTls;
    private SSLContext clientTls;

    static class Trade {
        String merchant;
        JsonObject fields = new JsonObject();
        Date time;
    }

    /** A merchant the service knows, with the key its queries are signed with. */
    public void merchant(String iboxMchtNo, String mchtKey) {
        merchantKeys.put(iboxMchtNo, mchtKey);
    }

    /** Records a card trade made on a merchant's terminal; orderStatus 1 paid, 0 failed, -1 unpaid. */
    public void trade(String iboxMchtNo, String terminalNo, String outTradeNo, String orderStatus, String tranType,
            String tradeTime, long totalFee, String cardNo) throws ParseException {
        Trade trade = new Trade();
        trade.merchant = iboxMchtNo;
        trade.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tradeTime);
        trade.fields.addProperty("orderStatus", orderStatus);
        trade.fields.addProperty("tradeNo", String.format("T%08d", trades.size() + 1));
        trade.fields.addProperty("outTradeNo", outTradeNo);
        trade.fields.addProperty("tradeStatus", orderStatus);
        trade.fields.addProperty("errorCode", "0".equals(orderStatus) ? "DECLINED" : "");
        trade.fields.addProperty("terminalNo", terminalNo);
        trade.fields.addProperty("tradeTime", tradeTime);
        trade.fields.addProperty("settlementDate", tradeTime.substring(0, 10));
        trade.fields.addProperty("totalFee", String.valueOf(totalFee));
        trade.fields.addProperty("cardNo", cardNo);
        trade.fields.addProperty("tranType", tranType);
        trades.add(trade);
    }

    public void start() throws Exception {
        File dir = Files.createTempDirectory("iboxpay").toFile();
        File keys = new File(dir, "tpf.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", new String(PASSWORD), "-noprompt")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD);
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keyManagers.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry(HOST, store.getCertificate(HOST));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, trustManagers.getTrustManagers(), null);
        keys.delete();
        dir.delete();

        listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    final Socket socket = listener.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "iboxpay stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        listener.close();
    }

    /** Sends the service's host through this stand-in as an HTTP proxy, and every other address direct. */
    public ProxySelector proxySelector() {
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, listener.getLocalSocketAddress());
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(HOST.equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }

    /** TLS sockets that trust this stand-in's certificate for tpf.iboxpay.com. */
    public SSLSocketFactory clientSocketFactory() {
        return clientTls.getSocketFactory();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String connect = readLine(in);
            while (!readLine(in).isEmpty()) {
            }
            if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
                socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                socket.close();
                return;
            }
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
            socket.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(socket, HOST, 443, true);
            tls.setUseClientMode(false);
            in = tls.getInputStream();
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);
            String status = "200 OK";
            String answer = "";
            if (request.length > 1 && "POST".equals(request[0]) && request[1].startsWith(PATH)) {
                answer = query(form(new String(body, "UTF-8"))).toString();
            } else {
                status = "404 Not Found";
            }
            byte[] content = answer.getBytes("UTF-8");
            OutputStream out = tls.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: "
                    + content.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(content);
            out.flush();
            tls.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One page of the merchant's trades in [startTime, endTime), newest first. */
    JsonObject query(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        String merchant = form.get("iboxMchtNo");
        String key = merchant == null ? null : merchantKeys.get(merchant);
        if (key == null) return failure(answer, "F0001", "unknown merchant");
        if (!sign(form, key).equals(form.get("sign"))) return failure(answer, "F0002", "bad sign");
        int page;
        Date start;
        Date end;
        try {
            page = Integer.parseInt(form.get("pageNum"));
            // the app writes months and days without leading zeros, and the day's end as 24:00:00
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
            start = format.parse(form.get("startTime"));
            end = format.parse(form.get("endTime"));
        } catch (Exception e) {
            return failure(answer, "F0003", "bad pageNum, startTime or endTime");
        }
        if (page < 1) return failure(answer, "F0003", "bad pageNum");
        List<Trade> found = new ArrayList<Trade>();
        synchronized (trades) {
            for (Trade trade : trades) {
                if (trade.merchant.equals(merchant) && !trade.time.before(start) && trade.time.before(end)) found.add(trade);
            }
        }
        Collections.sort(found, (a, b) -> b.time.compareTo(a.time));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JsonObject order = new JsonObject();
            order.addProperty("orderStatus", found.get(i).fields.get("orderStatus").getAsString());
            JsonArray payments = new JsonArray();
            payments.add(found.get(i).fields);
            order.add("list", payments);
            list.add(order);
        }
        answer.addProperty("resultCode", "B0000");
        answer.addProperty("totalCount", found.size());
        answer.addProperty("totalPages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        answer.add("list", list);
        return answer;
    }

    private static JsonObject failure(JsonObject answer, String code, String description) {
        answer.addProperty("resultCode", code);
        answer.addProperty("errorDesc", description);
        return answer;
    }

    /** MD5 (upper-case hex) of the form's fields but sign and signType, sorted by name, joined as name=value with '&', then the key. */
    static String sign(Map<String, String> form, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<String, String>(form).entrySet()) {
            if (field.getKey().equals("sign") || field.getKey().equals("signType")) continue;
            if (text.length() > 0) text.append('&');
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((text + key).getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new TreeMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString("UTF-8");
    }
}
