package cloudserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (see LocalCloudServer): the endpoints of one part of the cloud (album, share, cloud disk, OCR, config...)
 * on the local server. LocalCloudServer.PARTS lists them; each keeps its account data in UserData.parts.
 */
interface Part {
    /** Serves a raw exchange (file bodies, pages) before the JSON handling; false when the path isn't this part's. */
    default boolean serve(LocalCloudServer server, HttpExchange exchange, String path) throws Exception {
        return false;
    }

    /** Answers the JSON call of a signed-in account; null when the path isn't this part's. */
    default JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user)
            throws Exception {
        return null;
    }
}
