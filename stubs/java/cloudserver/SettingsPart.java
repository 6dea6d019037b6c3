package cloudserver;

import com.google.gson.JsonObject;

/**
 * Stand-in (see LocalCloudServer): the settings screens' endpoints. Restoring a whole phone asks, module by module
 * (/{module}/v2/recovery_by_device), for the backup of one device of the account; this server keeps one backup per
 * account and module, so it accepts a device that backed up to it and refuses any other.
 */
final class SettingsPart implements Part {
    @Override
    public JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user) {
        if (call.path.endsWith("/v2/recovery_by_device")) {
            String sn = LocalCloudServer.string(call.body, "deviceSn");
            return LocalCloudServer.common(sn != null && user.devices.containsKey(sn) ? 0 : 404, null);
        }
        return null;
    }
}
