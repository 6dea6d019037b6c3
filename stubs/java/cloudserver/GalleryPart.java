package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Stand-in (see LocalCloudServer): the photo backup's folder config (/config/v3/get_config_version, asked without the
 * account's token). The server holds the phone's folders whose photos the album backs up (their type: 10 photos, 20
 * videos, 0 both), under one config version. A phone that holds another version gets the folders with isNew false,
 * the form the app applies; a phone that holds this version gets isNew true and no list.
 */
public final class GalleryPart implements Part {
    private static final int OK = 200;
    private static final long VERSION = 1;
    private static final String[][] FOLDERS = {{"DCIM/Camera", "10"}, {"DCIM/Screenshots", "10"}};

    @Override
    public boolean serve(LocalCloudServer server, HttpExchange exchange, String path) throws Exception {
        if (!path.endsWith("/config/v3/get_config_version")) {
            return false;
        }
        JsonObject body = LocalCloudServer.plainJson(
                new String(LocalCloudServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim());
        boolean current = body != null && body.has("configVersion") && body.get("configVersion").getAsLong() == VERSION;
        JsonObject data = new JsonObject();
        data.addProperty("configVersion", VERSION);
        data.addProperty("isNew", current);
        data.addProperty("serverTime", System.currentTimeMillis());
        if (!current) {
            JsonArray dirs = new JsonArray();
            for (String[] folder : FOLDERS) {
                JsonObject dir = new JsonObject();
                dir.addProperty("name", folder[0]);
                dir.addProperty("type", folder[1]);
                dirs.add(dir);
            }
            data.add("syncDir", dirs);
        }
        LocalCloudServer.sendJson(exchange, LocalCloudServer.gallery(OK, data));
        return true;
    }

    /** The bytes of the account's backed-up photo that the phone kept at path (its album item's file), else null. */
    public static byte[] photo(LocalCloudServer server, String token, String path) {
        LocalCloudServer.UserData user = server.userOf(token);
        synchronized (user) {
            for (JsonObject item : user.modules.getOrDefault("album", new LinkedHashMap<>()).values()) {
                JsonObject data = item.getAsJsonObject("data");
                if (path.equals(LocalCloudServer.string(data, "filePath"))) {
                    return user.files.get(LocalCloudServer.string(data, "fileId"));
                }
            }
        }
        return null;
    }
}
