package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Stand-in (see LocalCloudServer): the shared-album group service (album-share-group: groups, members, invitations,
 * owner transfer, account info), the shared images of each group (share/v1 backup, recovery, has_new: every member
 * sees the images any member posted), the face grouping of the album AI (the groups an account sends are its result)
 * and the calendar-share lookups. Groups are shared between the server's accounts, so
 * they are kept per server; each account gets a user id on its first call.
 */
final class AlbumPart implements Part {
    private static final int OK = 200;
    private static final int NOT_FOUND = 404;
    private static final int FORBIDDEN = 403;
    private static final String GROUP = "/album-share-group/v1/";
    private static final String ACCOUNT = "/album-share-group/account-api/v1/";
    private static final Pattern SHARE_FILE = Pattern.compile(".*/v1/share/(stat|get|getThumb)/(.+)");

    /** One shared album: its owner and members (user id -> status: joined or invited). */
    private static final class Group {
        long id;
        String name;
        String localId;
        String owner;
        long createTime;
        long updateTime;
        final Map<String, String> members = new LinkedHashMap<>();
        /** The group's shared images by global id, as posted, with the global id and the poster's user id. */
        final Map<String, JsonObject> images = new LinkedHashMap<>();
        long imageTime;
    }

    /** What one server holds: the groups, the accounts by user id and when each one's group list changed. */
    private static final class State {
        long nextId = 1;
        final Map<Long, Group> groups = new LinkedHashMap<>();
        final Map<String, LocalCloudServer.UserData> users = new LinkedHashMap<>();
        final Map<String, Long> listTimes = new LinkedHashMap<>();
    }

    private final Map<LocalCloudServer, State> states = new WeakHashMap<>();

    /**
     * The shared-image sync of share/v1 (its paths would otherwise reach the server's own per-account sync): the body
     * is plain JSON or AES-encrypted under the RSA-wrapped key of its first 64 bytes; so is the answer.
     */
    @Override
    public boolean serve(LocalCloudServer server, HttpExchange exchange, String path) throws Exception {
        Matcher file = SHARE_FILE.matcher(path);
        if (file.matches() || path.endsWith("/space/v1/getRouteByUserId")) {
            shareFile(server, exchange, file.matches() ? file.group(1) : null, file.matches() ? file.group(2) : null);
            return true;
        }
        String op = path.substring(path.lastIndexOf('/') + 1);
        if (!path.endsWith("/share/v1/" + op) || !Arrays.asList("backup", "recovery", "has_new").contains(op)) {
            return false;
        }
        byte[] raw = LocalCloudServer.readAll(exchange.getRequestBody());
        byte[] key = null;
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty() && LocalCloudServer.plainJson(text) == null) {
            key = server.unwrapKey(LocalCloudServer.hex(Arrays.copyOf(raw, 64)));
            if (key == null) {
                LocalCloudServer.send(exchange, 222, server.publicKeyHex(), "text/plain");
                return true;
            }
            text = new String(LocalCloudServer.aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(raw, 64, raw.length)),
                    StandardCharsets.UTF_8);
        }
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String token = exchange.getRequestHeaders().getFirst("OCLOUD-TOKEN");
        String sessionKey = exchange.getRequestHeaders().getFirst("OCLOUD-SESSIONKEY");
        if (token != null && sessionKey != null) {
            byte[] tokenKey = server.unwrapKey(sessionKey);
            token = tokenKey == null ? null : new String(LocalCloudServer.aes(Cipher.DECRYPT_MODE, tokenKey,
                    LocalCloudServer.unhex(token)), StandardCharsets.UTF_8);
        }
        LocalCloudServer.UserData user = server.userOf(body.has("token") ? LocalCloudServer.string(body, "token") : token);
        JsonObject reply;
        synchronized (states) {
            State state = states.computeIfAbsent(server, s -> new State());
            reply = user == null ? LocalCloudServer.gallery(FORBIDDEN, null) : shared(state, op, body, uidOf(state, user));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        if (key != null) {
            out = LocalCloudServer.aes(Cipher.ENCRYPT_MODE, key, out);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(OK, out.length);
        exchange.getResponseBody().write(out);
        return true;
    }

    /**
     * A shared album's files, held by the member who posted them. getRouteByUserId: the Base64 key (a member's user id
     * or the md5 of an image the caller sees) -> the bucket of the poster's files and this server as its address;
     * stat, get (the range a "Range: bytes=a-b" header asks, encrypted on its own) and getThumb of the bucket's file
     * (signed as the sync-file zone's transfers, op null: the route).
     */
    private void shareFile(LocalCloudServer server, HttpExchange exchange, String op, String idPart) throws Exception {
        byte[] raw = LocalCloudServer.readAll(exchange.getRequestBody());
        String bucket = op == null ? new String(decode(new String(raw, StandardCharsets.UTF_8)), StandardCharsets.UTF_8)
                : exchange.getRequestHeaders().getFirst("bucket");
        String fileId = op == null ? null : new String(decode(idPart), StandardCharsets.UTF_8);
        LocalCloudServer.UserData user = op == null ? server.userOf(exchange.getRequestHeaders().getFirst("OCLOUD-TOKEN"))
                : server.userOfSignature(exchange.getRequestHeaders().getFirst("Authorization"));
        LocalCloudServer.UserData poster = null;
        synchronized (states) {
            State state = states.computeIfAbsent(server, s -> new State());
            String uid = user == null ? null : uidOf(state, user);
            for (Group group : state.groups.values()) {
                for (JsonObject image : "joined".equals(group.members.get(uid)) ? group.images.values() : new ArrayList<JsonObject>()) {
                    String posterId = LocalCloudServer.string(image, "shareUserId");
                    if ((posterId.equals(bucket) || String.valueOf(bucket).equals(LocalCloudServer.string(image, "md5")))
                            && (fileId == null || fileId.equals(LocalCloudServer.string(image, "fileId")))) {
                        poster = state.users.get(posterId);
                    }
                }
            }
        }
        if (op == null) {
            JsonObject route = new JsonObject();
            route.addProperty("bucket", bucket);
            JsonArray address = new JsonArray();
            address.add(server.getBaseUrl());
            route.add("address", address);
            LocalCloudServer.sendJson(exchange, LocalCloudServer.gallery(poster == null ? NOT_FOUND : OK, poster == null ? null : route));
            return;
        }
        byte[] plain;
        synchronized (poster == null ? this : poster) {
            plain = poster == null ? null : poster.files.get(fileId);
        }
        byte[] key = server.unwrapKey(exchange.getRequestHeaders().getFirst("ocloud-encode-num"));
        if (plain == null || "stat".equals(op)) {
            JsonObject reply = LocalCloudServer.gallery(plain == null ? NOT_FOUND : OK, null);
            reply.addProperty("fsize", plain == null ? 0 : plain.length);
            LocalCloudServer.sendJson(exchange, reply);
        } else if (key == null) {
            exchange.getResponseHeaders().set("publicKey", server.publicKeyHex());
            LocalCloudServer.send(exchange, 222, "public key changed", "text/plain");
        } else {
            byte[] out = LocalCloudServer.cfb(Cipher.ENCRYPT_MODE, key, LocalCloudServer.range(exchange, plain));
            exchange.getResponseHeaders().set("crc32", String.valueOf(LocalCloudServer.crc32(out)));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(OK, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
        }
    }

    private static byte[] decode(String base64) {
        return java.util.Base64.getUrlDecoder().decode(base64.trim());
    }

    /** has_new: {groupId: last anchor} -> {groupId: changed}; backup and recovery: one group's images. */
    private static JsonObject shared(State state, String op, JsonObject body, String uid) {
        if ("has_new".equals(op)) {
            JsonObject changed = new JsonObject();
            for (String id : body.keySet()) {
                Group group = state.groups.get(Long.parseLong(id));
                if (group != null && "joined".equals(group.members.get(uid))) {
                    changed.addProperty(id, group.imageTime > body.get(id).getAsLong());
                }
            }
            return LocalCloudServer.gallery(OK, changed);
        }
        Group group = state.groups.get(body.has("groupId") ? body.get("groupId").getAsLong() : -1L);
        if (group == null || !"joined".equals(group.members.get(uid))) {
            return LocalCloudServer.gallery(NOT_FOUND, null);
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        if ("recovery".equals(op)) {
            for (JsonObject image : group.images.values()) {
                JsonObject item = new JsonObject();
                item.addProperty("globalId", LocalCloudServer.string(image, "globalId"));
                item.addProperty("cmd", "add");
                item.add("data", image.deepCopy());
                list.add(item);
            }
            JsonObject page = new JsonObject();
            page.addProperty("itemIndex", "0");
            page.addProperty("totalItemCount", String.valueOf(list.size()));
            page.addProperty("pageSize", String.valueOf(list.size()));
            data.addProperty("final", true);
            data.addProperty("sessionId", UUID.randomUUID().toString());
            data.add("page", page);
            data.add("items", list);
        } else {
            JsonArray posted = body.has("items") ? body.getAsJsonArray("items") : new JsonArray();
            for (JsonElement element : posted) {
                JsonObject item = element.getAsJsonObject();
                String globalId = LocalCloudServer.string(item, "globalId");
                if (!item.has("data")) {
                    group.images.remove(globalId);
                    continue;
                }
                if (globalId == null || !group.images.containsKey(globalId)) {
                    globalId = "share-" + state.nextId++;
                    JsonObject match = new JsonObject();
                    match.addProperty("itemId", LocalCloudServer.string(item, "itemId"));
                    match.addProperty("globalId", globalId);
                    list.add(match);
                }
                JsonObject image = item.getAsJsonObject("data").deepCopy();
                image.addProperty("globalId", globalId);
                image.addProperty("groupId", group.id);
                image.addProperty("shareUserId", uid);
                group.images.put(globalId, image);
            }
            group.imageTime = Math.max(System.currentTimeMillis(), group.imageTime + 1);
            data.add("matchIds", list);
        }
        data.addProperty("last", group.imageTime);
        JsonObject reply = data.deepCopy();
        reply.addProperty("errCode", 0);
        reply.addProperty("errMsg", "");
        reply.addProperty("failIds", "");
        reply.add("data", data);
        return reply;
    }

    @Override
    public JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user) {
        String path = call.path;
        if (path.contains("/albumai/")) {
            return cluster(path, call.body, user);
        }
        if (!path.contains(GROUP) && !path.contains(ACCOUNT) && !path.contains("/calendar_share/v1/")) {
            return null;
        }
        synchronized (states) {
            State state = states.computeIfAbsent(server, s -> new State());
            String uid = uidOf(state, user);
            JsonObject body = call.body;
            if (path.endsWith("/calendar_share/v1/user_id")) {
                return LocalCloudServer.gallery(OK, new com.google.gson.JsonPrimitive(uid));
            }
            if (path.endsWith("/calendar_share/v1/change_status")) {
                @SuppressWarnings("unchecked")
                Map<String, Integer> answers = (Map<String, Integer>) user.parts.computeIfAbsent("calendarInvitations",
                        k -> new LinkedHashMap<String, Integer>());
                answers.put(LocalCloudServer.string(body, "globalId"), body.get("status").getAsInt());
                JsonObject result = new JsonObject();
                result.addProperty("errrCode", 0);
                result.addProperty("errMsg", "");
                return LocalCloudServer.gallery(OK, result);
            }
            if (path.endsWith(ACCOUNT + "users/detail-info")) {
                JsonArray infos = new JsonArray();
                for (JsonElement id : body.getAsJsonArray("userIds")) {
                    if (state.users.containsKey(id.getAsString())) {
                        JsonObject info = new JsonObject();
                        info.addProperty("userId", id.getAsString());
                        info.addProperty("userName", id.getAsString());
                        info.addProperty("status", "normal");
                        infos.add(info);
                    }
                }
                return LocalCloudServer.gallery(OK, infos);
            }
            long now = System.currentTimeMillis();
            if (path.endsWith(GROUP + "createShareGroup")) {
                // a creation sent again (the owner's client group id it already holds) gets the album already made
                String localId = LocalCloudServer.string(body, "localGroupId");
                Group group = null;
                for (Group held : state.groups.values()) {
                    if (localId != null && localId.equals(held.localId) && uid.equals(held.owner)) {
                        group = held;
                    }
                }
                if (group == null) {
                    group = new Group();
                    group.id = state.nextId++;
                    group.name = LocalCloudServer.string(body, "groupName");
                    group.localId = localId;
                    group.owner = uid;
                    group.createTime = now;
                    group.updateTime = now;
                    group.members.put(uid, "joined");
                    state.groups.put(group.id, group);
                    state.listTimes.put(uid, now);
                }
                JsonObject result = new JsonObject();
                result.addProperty("groupId", group.id);
                result.addProperty("groupName", group.name);
                result.addProperty("localGroupId", group.localId);
                result.addProperty("groupOwnerId", uid);
                result.addProperty("userName", uid);
                result.addProperty("createTime", String.valueOf(group.createTime));
                result.addProperty("updateTime", String.valueOf(group.updateTime));
                return LocalCloudServer.gallery(OK, result);
            }
            if (path.endsWith(GROUP + "findUserGroups")) {
                long anchor = body.has("anchorTime") ? body.get("anchorTime").getAsLong() : 0;
                long latest = state.listTimes.getOrDefault(uid, 0L);
                JsonArray list = new JsonArray();
                for (Group group : state.groups.values()) {
                    if ("joined".equals(group.members.get(uid))) {
                        latest = Math.max(latest, group.updateTime);
                        list.add(entity(group, uid));
                    }
                }
                JsonObject result = new JsonObject();
                // changed after the phone's mark (a new phone's is -1); an account that never had an album has none
                result.addProperty("changed", latest > Math.max(anchor, 0));
                result.add("shareGroups", list);
                result.addProperty("anchorTime", Math.max(latest, anchor));
                return LocalCloudServer.gallery(OK, result);
            }
            Group group = state.groups.get(body.has("groupId") ? body.get("groupId").getAsLong() : -1L);
            if (group == null || !group.members.containsKey(uid)) {
                return path.contains(GROUP) ? LocalCloudServer.gallery(NOT_FOUND, null) : null;
            }
            if (path.endsWith(GROUP + "getGroupMember")) {
                JsonArray members = new JsonArray();
                for (Map.Entry<String, String> member : group.members.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("groupId", group.id);
                    item.addProperty("memberUserId", member.getKey());
                    item.addProperty("memberUserName", member.getKey());
                    item.addProperty("status", member.getValue());
                    item.addProperty("isMaster", member.getKey().equals(group.owner) ? 1 : 0);
                    item.addProperty("updateTime", group.updateTime);
                    members.add(item);
                }
                return LocalCloudServer.gallery(OK, members);
            }
            if (path.endsWith(GROUP + "memberQuitGroup")) {
                return change(state, group, uid, null, now);
            }
            if (path.endsWith(GROUP + "confirmInvitePush")) {
                return change(state, group, uid, "joined", now);
            }
            if (!uid.equals(group.owner)) {
                return LocalCloudServer.gallery(FORBIDDEN, null);
            }
            if (path.endsWith(GROUP + "deleteShareGroup")) {
                state.groups.remove(group.id);
                for (String member : group.members.keySet()) {
                    state.listTimes.put(member, now);
                }
                return LocalCloudServer.gallery(OK, null);
            }
            if (path.endsWith(GROUP + "inviteGroupMember")) {
                String invited = LocalCloudServer.string(body, "inviteMemberUserId");
                return state.users.containsKey(invited) ? change(state, group, invited, "invited", now)
                        : LocalCloudServer.gallery(NOT_FOUND, null);
            }
            if (path.endsWith(GROUP + "cancelInvite") || path.endsWith(GROUP + "removeGroupMember")) {
                String member = LocalCloudServer.string(body, "memberUserId");
                if (member == null || !group.members.containsKey(member) || member.equals(group.owner)) {
                    return LocalCloudServer.gallery(NOT_FOUND, null);
                }
                return change(state, group, member, null, now);
            }
            if (path.endsWith(GROUP + "transferGroupOwner")) {
                String member = LocalCloudServer.string(body, "memberUserId");
                if (!"joined".equals(group.members.get(member))) {
                    return LocalCloudServer.gallery(NOT_FOUND, null);
                }
                group.owner = member;
                group.updateTime = now;
                return LocalCloudServer.gallery(OK, null);
            }
            return null;
        }
    }

    /**
     * cluster_web req_cluster: the gallery's face groups, page by page under one session (page 1 starts anew);
     * tag_web req_cluster_result: the account's groups, page by page, with the version of the last request.
     */
    private static JsonObject cluster(String path, JsonObject body, LocalCloudServer.UserData user) {
        @SuppressWarnings("unchecked")
        List<JsonElement> groups = (List<JsonElement>) user.parts.computeIfAbsent("faceGroups", k -> new ArrayList<JsonElement>());
        synchronized (groups) {
            JsonObject data = new JsonObject();
            if (path.endsWith("/cluster_web/v1/req_cluster")) {
                JsonObject page = body.getAsJsonObject("page");
                if (page == null || page.get("pageIndex").getAsInt() == 1) {
                    groups.clear();
                    user.parts.put("faceVersion", System.currentTimeMillis());
                }
                if (body.has("manualCats")) {
                    body.getAsJsonArray("manualCats").forEach(groups::add);
                }
                data.addProperty("reqSessionId", "faces-" + user.parts.get("faceVersion"));
                return LocalCloudServer.gallery(OK, data);
            }
            if (!path.endsWith("/tag_web/v1/req_cluster_result") || !user.parts.containsKey("faceVersion")) {
                return LocalCloudServer.gallery(NOT_FOUND, null);
            }
            int pageIndex = body.has("pageIndex") ? body.get("pageIndex").getAsInt() : 1;
            int pageSize = 50;
            JsonArray cats = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(groups.size(), pageIndex * pageSize); i++) {
                cats.add(groups.get(i));
            }
            JsonObject page = new JsonObject();
            page.addProperty("pageIndex", pageIndex);
            page.addProperty("pageSize", pageSize);
            page.addProperty("totalCount", groups.size());
            data.add("clusterCats", cats);
            data.add("page", page);
            data.addProperty("version", (Long) user.parts.get("faceVersion"));
            return LocalCloudServer.gallery(OK, data);
        }
    }

    /** Sets (or with null removes) a member's status; the group and the member's list change now. */
    private static JsonObject change(State state, Group group, String member, String status, long now) {
        if (status == null) {
            group.members.remove(member);
        } else {
            group.members.put(member, status);
        }
        group.updateTime = now;
        state.listTimes.put(member, now);
        return LocalCloudServer.gallery(OK, null);
    }

    private static String uidOf(State state, LocalCloudServer.UserData user) {
        String uid = (String) user.parts.computeIfAbsent("albumUserId", k -> String.valueOf(100000 + state.users.size()));
        state.users.put(uid, user);
        return uid;
    }

    private static JsonObject entity(Group group, String uid) {
        JsonObject album = new JsonObject();
        album.addProperty("groupId", group.id);
        album.addProperty("clientGroupId", group.localId);
        album.addProperty("groupName", group.name);
        album.addProperty("ownerId", group.owner);
        album.addProperty("ownerName", group.owner);
        album.addProperty("createTime", group.createTime);
        album.addProperty("updateTime", group.updateTime);
        album.addProperty("owner", uid.equals(group.owner));
        return album;
    }
}
