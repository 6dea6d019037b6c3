package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (see LocalCloudServer) for the scene-OCR host's results: it holds the scene and OCR results recognized in
 * the account's photos and hands them out a page at a time (results/get), with the data version (how many it holds)
 * and the SDK versions they were made with. It keeps the paths it was asked, so a test can tell a call reached it.
 */
public class OcrPart implements Part {
    private static final int PAGE_SIZE = 2;
    private static final List<JsonObject> results = new CopyOnWriteArrayList<>();
    private static final List<String> paths = new CopyOnWriteArrayList<>();

    /** The cloud recognized one more photo: its scene/OCR result. */
    public static void recognized(JsonObject item) {
        results.add(item);
    }

    /** True when some request asked a path ending so. */
    public static boolean asked(String pathEnd) {
        return paths.stream().anyMatch(p -> p.endsWith(pathEnd));
    }

    @Override
    public JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user) {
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
