// Stand-in for the push centre (corppushcenter), which cannot be had: a WebSocket server on
// 127.0.0.1 (the back-office stand-in starts it on its WebSocketPort). Devices connect to
// /tcsl/corppushcenter/login.push and register with regEquInfo; when a table's payment completes
// on the back-office stand-in, paid(...) sends downPayInfo to every registered device and records
// the downPayInfoReply acknowledgements.
package stub.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushCenter extends WebSocketServer {
    static final String PATH = "/tcsl/corppushcenter/login.push";

    /** Registered devices: connection → equID. */
    private final Map<WebSocket, String> devices = new ConcurrentHashMap<WebSocket, String>();
    private final List<String> acknowledged = new ArrayList<String>();
    private final AtomicInteger lastId = new AtomicInteger();

    public PushCenter(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** The equIDs of the devices registered now. */
    public List<String> devices() {
        return new ArrayList<String>(devices.values());
    }

    /** The pushActionIDs the devices have acknowledged. */
    public synchronized List<String> acknowledged() {
        return new ArrayList<String>(acknowledged);
    }

    /** A payment completed: tells every registered device, returns the push's pushActionID. */
    public String paid(String bsNo, String pointCode, String pointName, String paywayName, String payMoney, String discMoney) {
        String id = String.format("0002%04d", lastId.incrementAndGet());
        JsonObject push = new JsonObject();
        push.addProperty("pushAction", "downPayInfo");
        push.addProperty("pushActionID", id);
        push.addProperty("bsNo", bsNo);
        push.addProperty("pointCode", pointCode);
        push.addProperty("pointName", pointName);
        push.addProperty("payActionType", "1");
        push.addProperty("payTalMoney", payMoney);
        push.addProperty("discMoney", discMoney);
        push.addProperty("dtPayTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject payway = new JsonObject();
        payway.addProperty("paywayName", paywayName);
        payway.addProperty("payMoney", payMoney);
        JsonArray list = new JsonArray();
        list.add(payway);
        push.add("paywayList", list);
        for (WebSocket device : devices.keySet()) {
            device.send(push.toString());
        }
        return id;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!PATH.equals(handshake.getResourceDescriptor())) {
            conn.close(1008, "unknown path");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        String action = json.get("pushAction").getAsString();
        String id = json.get("pushActionID").getAsString();
        if ("regEquInfo".equals(action)) {
            devices.put(conn, json.get("equID").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("pushAction", "regEquInfo");
            reply.addProperty("pushActionID", id);
            conn.send(reply.toString());
        } else if ("downPayInfoReply".equals(action)) {
            synchronized (this) {
                acknowledged.add(id);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        devices.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
