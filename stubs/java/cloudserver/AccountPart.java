package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in (see LocalCloudServer): the active devices of an account (valve-sync). A device that asks whether its
 * account is used on several devices (t1/cloud-multi-devices-user) is recorded as active, with the model, OS and
 * client version of its headers; get-active-devices lists them; close-inactive-devices marks devices for closing;
 * get-user-status answers 200 to a marked device; device-close-result (closeResult 1) drops the device.
 */
final class AccountPart implements Part {
    private static final String KEY = "account.devices";
    private static final int OK = 200;

    /** What the account holds: its active devices by serial, and the serials marked for closing. */
    private static final class Devices {
        final Map<String, JsonObject> active = new LinkedHashMap<>();
        final Set<String> closing = new LinkedHashSet<>();
    }

    @Override
    public JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user) {
        if (!call.path.contains("/valve-sync/")) {
            return null;
        }
        Devices devices = (Devices) user.parts.computeIfAbsent(KEY, k -> new Devices());
        if (call.path.endsWith("/t1/cloud-multi-devices-user")) {
            if (call.imei == null || call.imei.isEmpty()) {
                return LocalCloudServer.gallery(400, null);
            }
            JsonObject device = new JsonObject();
            device.addProperty("deviceSN", call.imei);
            device.addProperty("deviceModel", header(call, "OCLOUD-MODEL"));
            device.addProperty("osVersion", header(call, "OCLOUD-COLOROS"));
            device.addProperty("clientVersion", header(call, "OCLOUD-VERSION"));
            devices.active.put(call.imei, device);
            return LocalCloudServer.gallery(OK, null);
        }
        if (call.path.endsWith("/t2/get-active-devices")) {
            JsonArray list = new JsonArray();
            devices.active.values().forEach(d -> list.add(d.deepCopy()));
            return LocalCloudServer.gallery(OK, list);
        }
        if (call.path.endsWith("/t2/close-inactive-devices")) {
            for (String sn : String.valueOf(LocalCloudServer.string(call.body, "closeImeis")).split(",")) {
                if (devices.active.containsKey(sn.trim())) {
                    devices.closing.add(sn.trim());
                }
            }
            return LocalCloudServer.gallery(OK, null);
        }
        if (call.path.endsWith("/t2/get-user-status")) {
            return LocalCloudServer.gallery(devices.closing.contains(call.imei) ? OK : 404, null);
        }
        if (call.path.endsWith("/t2/device-close-result")) {
            if (call.body.has("closeResult") && call.body.get("closeResult").getAsInt() == 1
                    && devices.closing.remove(call.imei)) {
                devices.active.remove(call.imei);
            }
            return LocalCloudServer.gallery(OK, null);
        }
        return null;
    }

    private static String header(LocalCloudServer.Call call, String name) {
        String value = call.exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }
}
