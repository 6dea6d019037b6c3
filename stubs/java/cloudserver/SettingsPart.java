package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (see LocalCloudServer): the settings screens' endpoints.
 * Restoring a whole phone asks, module by module (/{module}/v2/recovery_by_device), for the backup of one device of
 * the account; this server keeps one backup per account and module, so it accepts a device that backed up to it and
 * refuses any other.
 * The contact timeline (/contact/v2/timeline_list) lists the states of the account's contacts that it has shown,
 * newest first: a list call records the current contacts as a new point when they changed since the last one.
 * /contact/v2/timeline_recovery puts the contacts of a point back, for the phone's next contact recovery.
 * Family space (/newspace/v1/share/...): an account that created a share group (createGroup) shares its space with
 * its family (status 5) until it leaves the group (memberRetreatShareGroup); else it has none (status 1). Its plan is
 * the free one (the pay stand-in answers unpaid); the next step is the server's family page.
 */
final class SettingsPart implements Part {
    private static final String TIMELINE = "settings.contactTimeline";
    private static final String FAMILY = "settings.familyShareGroup";

    /** One point of the timeline: the contacts as they were then. */
    private static final class Point {
        String gid;
        long time;
        LinkedHashMap<String, JsonObject> items;
    }

    @Override
    public JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user) {
        String path = call.path;
        if (path.endsWith("/v2/recovery_by_device")) {
            String sn = LocalCloudServer.string(call.body, "deviceSn");
            return LocalCloudServer.common(sn != null && user.devices.containsKey(sn) ? 0 : 404, null);
        }
        if (path.endsWith("/contact/v2/timeline_list")) {
            List<Point> points = timeline(user);
            LinkedHashMap<String, JsonObject> now = user.modules.getOrDefault("contact", new LinkedHashMap<>());
            if (!now.isEmpty() && (points.isEmpty() || !points.get(points.size() - 1).items.equals(now))) {
                Point point = new Point();
                point.gid = "point-" + user.ids.incrementAndGet();
                point.time = System.currentTimeMillis();
                point.items = copy(now);
                points.add(point);
            }
            JsonArray list = new JsonArray();
            for (int i = points.size() - 1; i >= 0; i--) {
                JsonObject item = new JsonObject();
                item.addProperty("gid", points.get(i).gid);
                item.addProperty("createTime", points.get(i).time);
                item.addProperty("updateTime", points.get(i).time);
                item.addProperty("num", points.get(i).items.size());
                list.add(item);
            }
            JsonObject reply = LocalCloudServer.common(0, null);
            reply.add("timelines", list);
            return reply;
        }
        if (path.endsWith("/contact/v2/timeline_recovery")) {
            String gid = LocalCloudServer.string(call.body, "gid");
            for (Point point : timeline(user)) {
                if (point.gid.equals(gid)) {
                    user.modules.put("contact", copy(point.items));
                    return LocalCloudServer.common(0, null);
                }
            }
            return LocalCloudServer.common(404, null);
        }
        if (path.endsWith("/newspace/v1/share/getUserStatusUrl")) {
            boolean shared = user.parts.containsKey(FAMILY);
            int spaceGB = (int) (server.quotaMB() / 1024);
            JsonObject data = new JsonObject();
            data.addProperty("status", shared ? 5 : 1);
            data.addProperty("url", server.getBaseUrl() + "/familyshare.html");
            data.addProperty("packageTotalSpace", spaceGB);
            data.addProperty("masterPackageTotalSpace", shared ? spaceGB : 0);
            data.addProperty("packageStatus", 0);
            return LocalCloudServer.gallery(200, data);
        }
        if (path.endsWith("/newspace/v1/share/createGroup")) {
            user.parts.put(FAMILY, Boolean.TRUE);
            return LocalCloudServer.gallery(200, null);
        }
        if (path.endsWith("/newspace/v1/share/memberRetreatShareGroup")) {
            return LocalCloudServer.gallery(user.parts.remove(FAMILY) != null ? 200 : 404, null);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Point> timeline(LocalCloudServer.UserData user) {
        return (List<Point>) user.parts.computeIfAbsent(TIMELINE, k -> new ArrayList<Point>());
    }

    private static LinkedHashMap<String, JsonObject> copy(Map<String, JsonObject> items) {
        LinkedHashMap<String, JsonObject> copy = new LinkedHashMap<>();
        items.forEach((id, item) -> copy.put(id, item.deepCopy()));
        return copy;
    }
}
