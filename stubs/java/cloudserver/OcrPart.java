package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Stand-in (see LocalCloudServer) for the scene-OCR host's results: it holds the scene and OCR results recognized in
 * the account's photos and hands them out a page at a time (results/get), with the data version (how many it holds)
 * and the SDK versions they were made with. It also holds the newest OCR dictionary: dict/get answers where to
 * download its files when the client's version is older (3004 unmodified else), the files are served encrypted
 * (AES/CFB, hex text) under the dictionary key, and get_secretkey hands that key out wrapped as the client expects
 * (six filler characters, the key, the token's tail) under the key the request carries. It keeps the paths it was
 * asked, so a test can tell a call reached it.
 */
public class OcrPart implements Part {
    private static final int PAGE_SIZE = 2;
    private static final List<JsonObject> results = new CopyOnWriteArrayList<>();
    private static final List<String> paths = new CopyOnWriteArrayList<>();
    private static final Map<String, String> dictFiles = new ConcurrentHashMap<>();
    private static final String DICT_KEY = LocalCloudServer.hex(new SecureRandom().generateSeed(16));
    private static volatile long dictVersion = -1;

    /** The cloud publishes a new dictionary version made of these files (name -> text). */
    public static void publishDictionary(long version, Map<String, String> files) {
        dictFiles.clear();
        dictFiles.putAll(files);
        dictVersion = version;
    }

    /** The cloud recognized one more photo: its scene/OCR result. */
    public static void recognized(JsonObject item) {
        results.add(item);
    }

    /** True when some request asked a path ending so. */
    public static boolean asked(String pathEnd) {
        return paths.stream().anyMatch(p -> p.endsWith(pathEnd));
    }

    @Override
    public boolean serve(LocalCloudServer server, HttpExchange exchange, String path) throws Exception {
        String name = path.startsWith("/sceneocr/dict_files/") ? path.substring(path.lastIndexOf('/') + 1) : null;
        if (name == null) {
            return false;
        }
        paths.add(path);
        String text = dictFiles.get(name);
        String body = text == null ? "" : LocalCloudServer.hex(LocalCloudServer.cfb(Cipher.ENCRYPT_MODE,
                LocalCloudServer.unhex(DICT_KEY), text.getBytes(StandardCharsets.UTF_8)));
        LocalCloudServer.send(exchange, text == null ? 404 : 200, body, "text/plain");
        return true;
    }

    @Override
    public JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user)
            throws Exception {
        if (call.path.endsWith("/sceneocr/dict_web/v1/dict/get")) {
            paths.add(call.path);
            String had = call.exchange.getRequestHeaders().getFirst("OCLOUD-DICT-VERSION");
            if (dictVersion < 0 || (had != null && Long.parseLong(had) >= dictVersion)) {
                return LocalCloudServer.common(3004, null);
            }
            JsonArray urls = new JsonArray();
            dictFiles.keySet().forEach(n -> urls.add(server.getBaseUrl() + "/sceneocr/dict_files/" + n));
            JsonObject data = new JsonObject();
            data.addProperty("dictVersion", dictVersion);
            data.add("dictUrls", urls);
            return LocalCloudServer.common(0, data);
        }
        if (call.path.endsWith("/sceneocr/dict_web/v1/security/get_secretkey")) {
            paths.add(call.path);
            String wrapped = "filler" + DICT_KEY + call.token.substring(6);
            JsonObject data = new JsonObject();
            data.addProperty("tokenKey", LocalCloudServer.hex(LocalCloudServer.cfb(Cipher.ENCRYPT_MODE,
                    LocalCloudServer.unhex(LocalCloudServer.string(call.body, "key")), wrapped.getBytes(StandardCharsets.UTF_8))));
            return LocalCloudServer.common(0, data);
        }
        if (!call.path.endsWith("/sceneocr/receive_web/v1/results/get")) {
            return null;
        }
        paths.add(call.path);
        int pageIndex = Math.max(1, call.body.has("pageIndex") ? call.body.get("pageIndex").getAsInt() : 1);
        JsonArray items = new JsonArray();
        for (int i = (pageIndex - 1) * PAGE_SIZE; i < Math.min(results.size(), pageIndex * PAGE_SIZE); i++) {
            items.add(results.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageIndex", pageIndex);
        page.addProperty("pageSize", PAGE_SIZE);
        page.addProperty("totalCount", results.size());
        JsonObject data = new JsonObject();
        data.addProperty("version", results.size());
        data.addProperty("ocrVersion", 1);
        data.addProperty("sceneVersion", 1);
        data.add("page", page);
        data.add("items", items);
        return LocalCloudServer.common(0, data);
    }
}
