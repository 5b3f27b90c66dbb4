/*
 * Stand-in for the 65 platform server (the game's own server, which cannot be had here): a small
 * HTTP/1.1 server on 127.0.0.1 that does the work the app asks of it. Login turns the channel's sid
 * into the platform user (each new c_uid gets its own s_uid, each login a fresh s_token);
 * check_pay.php answers whether pay is open (a setting); create_order.php keeps the orders and
 * refuses a repeated order id; createSign.php signs the sorted fields with MD5 and the key;
 * role.php keeps the reported roles. Every reply is JSON with a "code", 0 for success.
 */
package platform;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class PlatformServer {
    public final Map<String, Map<String, String>> orders = new HashMap<>();
    public final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Map<String, String> platformUids = new HashMap<>();
    private final ServerSocket socket;
    private final String signKey;
    private boolean payOpen = true;

    public PlatformServer(int port, String signKey) throws IOException {
        this.signKey = signKey;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::serve, "platform-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void setPayOpen(boolean payOpen) {
        this.payOpen = payOpen;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException | RuntimeException e) {
                // closed, or the client went away
            }
        }
    }

    /** One HTTP/1.1 request, form-encoded, and its JSON reply; then the connection closes. */
    private void handle(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String requestLine = readLine(in);
        int length = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readNBytes(length), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        // Repeated slashes name the same path, as on web servers.
        String path = requestLine.split(" ")[1].split("\\?")[0].replaceAll("/+", "/");
        JSONObject reply;
        try {
            reply = reply(path, form);
        } catch (JSONException e) {
            reply = failure("bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(((reply.optInt("code") == 404 ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private synchronized JSONObject reply(String path, Map<String, String> form) throws JSONException {
        if (path.equals("/login.php")) {
            String sid = new JSONObject(form.getOrDefault("data", "{}")).optString("sid");
            if (sid.isEmpty()) {
                return failure("sid is empty");
            }
            String cUid = sid.split("\\.")[0];
            String sUid = platformUids.get(cUid);
            if (sUid == null) {
                sUid = String.valueOf(100001 + platformUids.size());
                platformUids.put(cUid, sUid);
            }
            JSONObject data = new JSONObject().put("c_uid", cUid).put("s_uid", sUid)
                    .put("s_token", UUID.randomUUID().toString().replace("-", ""))
                    .put("appchannel", form.get("ctype")).put("app_project", "xy");
            return success().put("data", data);
        }
        if (path.equals("/check_pay.php")) {
            return payOpen ? success() : failure("pay is closed");
        }
        if (path.matches("/api/aligame/[^/]+/create_order.php")) {
            String orderId = form.get("orderId");
            if (orderId == null || orderId.isEmpty() || orders.containsKey(orderId)) {
                return failure("order id missing or used: " + orderId);
            }
            orders.put(orderId, form);
            return success().put("orderId", orderId);
        }
        if (path.matches("/api/aligame/[^/]+/createSign.php")) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
            return success().put("sign", md5(text.append(signKey).toString()));
        }
        if (path.equals("/role.php")) {
            roles.put(form.get("uid") + ":" + form.get("roleid"), form);
            return success();
        }
        return new JSONObject().put("code", 404).put("msg", "not found: " + path);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok");
    }

    private static JSONObject failure(String msg) {
        try {
            return new JSONObject().put("code", 1).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
