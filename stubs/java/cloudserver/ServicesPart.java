package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
    private static final Map<Integer, String> statKeys = new ConcurrentHashMap<>();
    private static final List<String[]> statWanted = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> statEvents = new CopyOnWriteArrayList<>();
    private static final Pattern STAT = Pattern.compile("/v1/(config|upload|oid)/(\\d+)");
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

    /** The statistics server asks the app to collect this event (its data config). */
    public static void collectEvent(String logTag, String eventId) {
        statWanted.add(new String[] {logTag, eventId});
    }

    /** The statistics events uploaded so far, as the app recorded them. */
    public static List<JsonObject> statisticsEvents() {
        return new java.util.ArrayList<>(statEvents);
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
        Matcher stat = STAT.matcher(path);
        if (stat.matches()) {
            serveStatistics(exchange, stat.group(1), Integer.parseInt(stat.group(2)));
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

    /**
     * The statistics server: config 12 hands out an upload key (gzipped answer), config 13 the events it collects,
     * other configs are unchanged (304); an upload (frame: length and key id, little-endian, then the gzipped
     * records AES-encrypted under the MD5 of the key) is opened and its records' bodies kept.
     */
    private static void serveStatistics(HttpExchange exchange, String kind, int type) throws Exception {
        byte[] raw = LocalCloudServer.readAll(exchange.getRequestBody());
        JsonObject reply = new JsonObject();
        if ("config".equals(kind) && type == 12) {
            int id = statKeys.size() + 1;
            statKeys.put(id, java.util.UUID.randomUUID().toString());
            JsonObject data = new JsonObject();
            data.addProperty("checksum", "key" + id);
            data.addProperty("secretKeyID", id);
            data.addProperty("secretKey", statKeys.get(id));
            reply.addProperty("code", 200);
            reply.add("data", data);
            byte[] out = gzip(reply.toString().getBytes(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            return;
        }
        if ("config".equals(kind) && type == 13 && !statWanted.isEmpty()) {
            JsonArray businesses = new JsonArray();
            for (String[] wanted : statWanted) {
                JsonObject event = new JsonObject();
                event.addProperty("evid", wanted[1]);
                event.addProperty("trigger", 1);
                JsonArray trackings = new JsonArray();
                trackings.add(event);
                JsonObject business = new JsonObject();
                business.addProperty("evcate", wanted[0]);
                business.addProperty("store_type", 0);
                business.add("eventTrackings", trackings);
                businesses.add(business);
            }
            JsonObject app = new JsonObject();
            app.addProperty("appID", String.valueOf(LocalCloudServer.string(query(exchange), "appId")));
            app.add("businesses", businesses);
            JsonArray events = new JsonArray();
            events.add(app);
            JsonObject data = new JsonObject();
            data.addProperty("checksum", "data" + statWanted.size());
            data.add("events", events);
            reply.addProperty("code", 200);
            reply.add("data", data);
        } else if ("upload".equals(kind)) {
            java.nio.ByteBuffer frame = java.nio.ByteBuffer.wrap(raw).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            String key = raw.length > 8 ? statKeys.get(frame.getInt(4)) : null;
            if (key == null) {
                reply.addProperty("code", 440);
            } else {
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest
                        .getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
                byte[] plain = LocalCloudServer.readAll(new java.util.zip.GZIPInputStream(
                        new java.io.ByteArrayInputStream(aes.doFinal(raw, 8, raw.length - 8))));
                JsonObject records = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                JsonArray list = records.has("body") && records.get("body").isJsonArray()
                        ? records.getAsJsonArray("body") : new JsonArray();
                for (JsonElement record : list) {
                    // the common events carry their record (JSON text) under "body"
                    JsonElement body = record.isJsonObject() ? record.getAsJsonObject().get("body") : null;
                    if (body != null && body.isJsonPrimitive() && body.getAsString().startsWith("{")) {
                        statEvents.add(JsonParser.parseString(body.getAsString()).getAsJsonObject());
                    }
                }
                reply.addProperty("code", 200);
            }
        } else {
            reply.addProperty("code", 304);
        }
        LocalCloudServer.sendJson(exchange, reply);
    }

    private static JsonObject query(HttpExchange exchange) throws Exception {
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.addProperty(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] gzip(byte[] data) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream zip = new java.util.zip.GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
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
