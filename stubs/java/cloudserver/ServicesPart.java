package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Stand-in (see LocalCloudServer) for the hosts of the services part: the realtime OCR reader (it holds the text of
 * the pages it was given and answers it for the same image bytes; a session key wrapped under a key it doesn't hold
 * gets errCode 3333 with its public key), the push template contents and the developer log upload (it keeps the
 * size of each trace's log pack). It also keeps the paths it was asked, so a
 * test can tell that a call reached the cloud.
 */
public class ServicesPart implements Part {
    private static final List<String> paths = new CopyOnWriteArrayList<>();
    private static final Map<Long, String> pages = new ConcurrentHashMap<>();
    private static final Map<String, Integer> logs = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> templates = new ConcurrentHashMap<>();
    private static final AtomicInteger pushIds = new AtomicInteger(100);
    private static final KeyPair readerKey;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            readerKey = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reader learns the text of a page (the image file's bytes). */
    public static void putPageText(byte[] image, String text) {
        pages.put(LocalCloudServer.crc32(image), text);
    }

    /** A push template the server fills in for getPushContent. */
    public static void putPushTemplate(String code, String title, String content, String urlScheme) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("content", content);
        data.addProperty("urlScheme", urlScheme);
        data.addProperty("pushId", pushIds.incrementAndGet());
        templates.put(code, data);
    }

    /** The log packs uploaded so far (the developer log upload form), by trace id: their sizes. */
    public static Map<String, Integer> logUploads() {
        return new java.util.HashMap<>(logs);
    }

    /** True when some request asked a path ending so. */
    public static boolean asked(String pathEnd) {
        return paths.stream().anyMatch(p -> p.endsWith(pathEnd));
    }

    @Override
    public boolean serve(LocalCloudServer server, HttpExchange exchange, String path) throws Exception {
        paths.add(path);
        if (path.endsWith("/api/utility/upload")) {
            String form = new String(LocalCloudServer.readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            Matcher trace = Pattern.compile("name=\"traceId\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r]*)").matcher(form);
            Matcher file = Pattern.compile("name=\"devfile\".*?\\r\\n\\r\\n", Pattern.DOTALL).matcher(form);
            if (trace.find() && file.find()) {
                logs.put(trace.group(1), form.length() - file.end());
                LocalCloudServer.sendJson(exchange, LocalCloudServer.common(0, null));
            } else {
                LocalCloudServer.send(exchange, 400, "", "text/plain");
            }
            return true;
        }
        if (!path.endsWith("/sceneocr/scan-web/v1/ocr_recognize")) {
            return false;
        }
        byte[] image = LocalCloudServer.readAll(exchange.getRequestBody());
        JsonObject reply;
        if (unwrap(exchange.getRequestHeaders().getFirst("OCLOUD-ENCRYPTKEY")) == null) {
            JsonObject data = new JsonObject();
            data.addProperty("publicKey", LocalCloudServer.hex(readerKey.getPublic().getEncoded()));
            reply = LocalCloudServer.common(3333, data);
        } else if (!String.valueOf(LocalCloudServer.crc32(image)).equals(exchange.getRequestHeaders().getFirst("OCLOUD-CRC32"))) {
            reply = LocalCloudServer.common(400, null);
        } else {
            JsonArray items = new JsonArray();
            String text = pages.get(LocalCloudServer.crc32(image));
            if (text != null) {
                JsonObject item = new JsonObject();
                item.addProperty("itemString", text);
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            reply = LocalCloudServer.common(0, data);
        }
        LocalCloudServer.sendJson(exchange, reply);
        return true;
    }

    @Override
    public JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user) {
        if (call.path.endsWith("/push/v2/pushTemplate/getPushContent")) {
            JsonObject data = templates.get(String.valueOf(LocalCloudServer.string(call.body, "templateCode")));
            return data == null ? LocalCloudServer.common(404, null) : LocalCloudServer.common(0, data.deepCopy());
        }
        return null;
    }

    private static byte[] unwrap(String hex) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, readerKey.getPrivate());
            return rsa.doFinal(LocalCloudServer.unhex(hex));
        } catch (Exception e) {
            return null;
        }
    }
}
