package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in (see LocalCloudServer): the cloud disk's endpoints. The drive calls (/drive/v1/...: list, saveDir,
 * updateDirName, updateFileName, shift, delete, gcList, recoveryGC, deleteGC, clientConfig, fileIsExist,
 * saveItemInfo, downloadFile, downloadDir), the space calls (applySpace, mySpaceContainApply, getRouteExpand,
 * getAllRoute) and the file transfers on the upload host: /v1/upload (one piece), /v1/mkblk, /v1/bput, /v1/mkfile
 * (in chunks), /v2/initupload, /v2/uploadpart, /v2/uploadcomplete (a big file's blocks as the parts of one upload
 * session), /v1/stat (size by file id), /v1/get (download by MD5) and /v4/get (ranged download by file id). Transfers
 * name the account by the bucket that getRouteExpand gave it (with the storage's manufacturer code: 50 to 99 take
 * multipart uploads); chunk bodies are AES/CFB-encrypted with the key RSA-wrapped in "ocloud-encode-num". The same
 * block uploads from another module, signed as the sync-file zone's transfers, end in that zone's files (see
 * LocalCloudServer.handleFile).
 * Deleted items go to the recycle bin until restored or deleted for good.
 */
public class DiskPart implements Part {
    private static final String KEY = "disk";
    /** The account token of each bucket handed out. */
    private static final Map<String, String> BUCKETS = new ConcurrentHashMap<>();

    /** What one account holds on the disk. */
    static final class Disk {
        final String bucket = "bucket-" + UUID.randomUUID();
        /** Folders and files by global id; a deleted one carries deleteTime > 0. */
        final Map<String, JsonObject> items = new LinkedHashMap<>();
        /** File contents (plain) by MD5, and the MD5 of each file id. */
        final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
        final Map<String, String> fileIds = new ConcurrentHashMap<>();
        /** Blocks being uploaded in chunks, by context. */
        final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();
        /** Multipart upload sessions by upload id: the file's MD5 and its finished blocks by part number. */
        final Map<String, String> sessions = new ConcurrentHashMap<>();
        final Map<String, Map<Integer, ByteArrayOutputStream>> parts = new ConcurrentHashMap<>();
        long ids;
        /** The account whose sync-file zone this store's block uploads end in, null for the disk. */
        LocalCloudServer.UserData zone;
    }

    static Disk disk(LocalCloudServer.UserData user) {
        return (Disk) user.parts.computeIfAbsent(KEY, k -> new Disk());
    }

    /** The blocks and sessions of the account's block uploads to the sync-file zone. */
    private static Disk zone(LocalCloudServer.UserData user) {
        return (Disk) user.parts.computeIfAbsent("zone", k -> {
            Disk zone = new Disk();
            zone.zone = user;
            return zone;
        });
    }

    /** The items of the account's folder parentId ("-1" the root) that are not in the recycle bin, for tests. */
    public static Map<String, JsonObject> items(LocalCloudServer server, String token, String parentId) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        LocalCloudServer.UserData user = server.userOf(token);
        synchronized (user) {
            for (JsonObject item : disk(user).items.values()) {
                if (parentId.equals(LocalCloudServer.string(item, "parentId")) && item.get("deleteTime").getAsLong() == 0) {
                    out.put(LocalCloudServer.string(item, "name"), item.deepCopy());
                }
            }
        }
        return out;
    }

    /** The content of the account's file with this MD5, else null, for tests. */
    public static byte[] content(LocalCloudServer server, String token, String md5) {
        return disk(server.userOf(token)).blobs.get(md5);
    }

    @Override
    public boolean serve(LocalCloudServer server, HttpExchange exchange, String path) throws Exception {
        boolean chunk = path.matches("/v[12]/(mkblk|bput|mkfile)/.*");
        boolean upload = path.equals("/v1/upload") && "cloud_disk".equals(exchange.getRequestHeaders().getFirst("module"));
        boolean ours = BUCKETS.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("bucket")));
        boolean get = (path.startsWith("/v1/get/") || path.startsWith("/v4/get/")) && ours;
        boolean stat = path.startsWith("/v1/stat/") && ours;
        boolean multipart = path.matches("/v2/(initupload|uploadpart|uploadcomplete)");
        if (!chunk && !upload && !get && !stat && !multipart) {
            return false;
        }
        try {
            JsonObject body = multipart ? com.google.gson.JsonParser.parseString(new String(
                    LocalCloudServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject() : null;
            // the sync-file zone's block uploads (another module than the disk's, or its multipart session)
            LocalCloudServer.UserData signer = server.userOfSignature(exchange.getRequestHeaders().getFirst("Authorization"));
            Disk zone = signer == null ? null : zone(signer);
            boolean toZone = zone != null && ((chunk || path.endsWith("initupload"))
                    && !"cloud_disk".equals(exchange.getRequestHeaders().getFirst("module"))
                    || multipart && zone.parts.containsKey(String.valueOf(LocalCloudServer.string(body, "uploadId"))));
            String token = BUCKETS.get(String.valueOf(exchange.getRequestHeaders().getFirst("bucket")));
            LocalCloudServer.UserData user = toZone ? signer : token == null ? null : server.userOf(token);
            if (user == null) {
                // the body is read first, as a server does, so the client gets the 403 and not a reset connection
                LocalCloudServer.readAll(exchange.getRequestBody());
                LocalCloudServer.send(exchange, 403, "", "text/plain");
                return true;
            }
            Disk disk = toZone ? zone : disk(user);
            if (stat) {
                byte[] plain = disk.blobs.get(String.valueOf(disk.fileIds.get(decoded(path.substring("/v1/stat/".length())))));
                JsonObject reply = LocalCloudServer.gallery(plain == null ? 404 : 200, null);
                reply.addProperty("fsize", plain == null ? -1 : plain.length);
                LocalCloudServer.sendJson(exchange, reply);
                return true;
            }
            if (multipart) {
                LocalCloudServer.sendJson(exchange, multipart(disk, path, exchange, body));
                return true;
            }
            byte[] raw = LocalCloudServer.readAll(exchange.getRequestBody());
            byte[] key = server.unwrapKey(exchange.getRequestHeaders().getFirst("ocloud-encode-num"));
            if (key == null) {
                exchange.getResponseHeaders().set("publicKey", server.publicKeyHex());
                LocalCloudServer.send(exchange, 222, "public key changed", "text/plain");
                return true;
            }
            if (get) {
                // v1: the whole file by MD5, encrypted; v4: a byte range ("Range: bytes=a-b") of the file by id, plain
                boolean ranged = path.startsWith("/v4/");
                String id = decoded(path.substring("/v1/get/".length()));
                byte[] plain = disk.blobs.get(ranged ? String.valueOf(disk.fileIds.get(id)) : id);
                if (plain == null) {
                    LocalCloudServer.send(exchange, 404, "", "text/plain");
                    return true;
                }
                byte[] out;
                if (ranged) {
                    out = LocalCloudServer.range(exchange, plain);
                } else {
                    out = LocalCloudServer.cfb(Cipher.ENCRYPT_MODE, key, plain);
                }
                exchange.getResponseHeaders().set("crc32", String.valueOf(LocalCloudServer.crc32(out)));
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                return true;
            }
            if (!String.valueOf(LocalCloudServer.crc32(raw)).equals(exchange.getRequestHeaders().getFirst("crc32"))) {
                LocalCloudServer.sendJson(exchange, LocalCloudServer.gallery(400, null));
                return true;
            }
            String md5 = exchange.getRequestHeaders().getFirst("OCLOUD-MD5");
            JsonObject reply = LocalCloudServer.gallery(200, null);
            String[] parts = path.split("/");
            if (upload || parts[2].equals("mkfile")) {
                byte[] plain;
                if (upload) {
                    plain = LocalCloudServer.cfb(Cipher.DECRYPT_MODE, key, raw);
                } else {
                    // the body names the blocks' last contexts in order
                    ByteArrayOutputStream file = new ByteArrayOutputStream();
                    for (String ctx : new String(raw, StandardCharsets.UTF_8).split(",")) {
                        ByteArrayOutputStream block = disk.blocks.remove(ctx.trim());
                        if (block == null) {
                            LocalCloudServer.sendJson(exchange, LocalCloudServer.gallery(599, null));
                            return true;
                        }
                        file.write(block.toByteArray());
                    }
                    plain = file.toByteArray();
                }
                reply.addProperty("fileId", store(disk, md5, plain));
                reply.addProperty("fsize", plain.length);
            } else {
                // mkblk starts a block with its first chunk; bput adds the next chunk at its offset in the block
                ByteArrayOutputStream block = parts[2].equals("mkblk") ? new ByteArrayOutputStream()
                        : disk.blocks.remove(parts[3]);
                if (block == null || (parts[2].equals("bput") && block.size() != Long.parseLong(parts[4]))) {
                    LocalCloudServer.sendJson(exchange, LocalCloudServer.gallery(598, null));
                    return true;
                }
                block.write(LocalCloudServer.cfb(Cipher.DECRYPT_MODE, key, raw));
                String ctx = "ctx" + UUID.randomUUID().toString().replace("-", "");
                disk.blocks.put(ctx, block);
                reply.addProperty("ctx", ctx);
                reply.addProperty("crc32", LocalCloudServer.crc32(raw));
            }
            LocalCloudServer.sendJson(exchange, reply);
            return true;
        } finally {
            exchange.close();
        }
    }

    /**
     * A multipart upload: init opens a session for the file's MD5; each part names the block its chunks built (by the
     * block's last context); complete joins the parts in order into the file.
     */
    private static JsonObject multipart(Disk disk, String path, HttpExchange exchange, JsonObject body) throws Exception {
        String uploadId = LocalCloudServer.string(body, "uploadId");
        JsonObject reply = LocalCloudServer.gallery(200, null);
        if (path.endsWith("initupload")) {
            uploadId = UUID.randomUUID().toString();
            disk.sessions.put(uploadId, exchange.getRequestHeaders().getFirst("OCLOUD-MD5"));
            disk.parts.put(uploadId, new ConcurrentHashMap<>());
            reply.addProperty("uploadId", uploadId);
            reply.addProperty("key", "key-" + uploadId);
            return reply;
        }
        Map<Integer, ByteArrayOutputStream> parts = uploadId == null ? null : disk.parts.get(uploadId);
        if (parts == null || !("key-" + uploadId).equals(LocalCloudServer.string(body, "key"))) {
            return LocalCloudServer.gallery(404, null);
        }
        if (path.endsWith("uploadpart")) {
            ByteArrayOutputStream block = disk.blocks.remove(String.valueOf(LocalCloudServer.string(body, "ctx")));
            if (block == null) {
                return LocalCloudServer.gallery(598, null);
            }
            parts.put(body.get("partNumber").getAsInt(), block);
            return reply;
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (int part = 1; part <= parts.size(); part++) {
            if (!parts.containsKey(part)) {
                return LocalCloudServer.gallery(599, null);
            }
            file.write(parts.get(part).toByteArray());
        }
        String md5 = disk.sessions.remove(uploadId);
        disk.parts.remove(uploadId);
        reply.addProperty("fileId", store(disk, md5, file.toByteArray()));
        reply.addProperty("fsize", file.size());
        return reply;
    }

    /** Keeps a finished upload under a new file id: the disk's by its MD5, the sync-file zone's with the account's files. */
    private static String store(Disk disk, String md5, byte[] plain) {
        if (disk.zone != null) {
            synchronized (disk.zone) {
                String fileId = "file-" + disk.zone.ids.incrementAndGet();
                disk.zone.files.put(fileId, plain);
                return fileId;
            }
        }
        String fileId = "disk-file-" + UUID.randomUUID();
        disk.blobs.put(md5, plain);
        disk.fileIds.put(fileId, md5);
        return fileId;
    }

    /** The MD5 or file id of a download path: Base64 (URL-safe or not) of it, or the value itself. */
    private static String decoded(String part) {
        for (Base64.Decoder decoder : new Base64.Decoder[] {Base64.getUrlDecoder(), Base64.getDecoder()}) {
            try {
                return new String(decoder.decode(part.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not this alphabet
            }
        }
        return part;
    }

    @Override
    public JsonObject route(LocalCloudServer server, LocalCloudServer.Call call, LocalCloudServer.UserData user) {
        String path = call.path;
        JsonObject body = call.body;
        Disk disk = disk(user);
        if (path.endsWith("/space/v1/getRouteExpand") || path.endsWith("/space/v1/getAllRoute")) {
            BUCKETS.put(disk.bucket, call.token);
            JsonObject data = new JsonObject();
            data.addProperty("bucket", disk.bucket);
            data.addProperty("manufacturer", 50);
            data.addProperty("userId", call.token.hashCode() & 0x7fffffff);
            JsonArray address = new JsonArray();
            address.add(server.getBaseUrl());
            data.add("address", address);
            data.add("mobileAddress", address);
            data.add("pcAddress", address);
            return LocalCloudServer.gallery(200, data);
        }
        if (path.endsWith("/space/v1/applySpace")) {
            JsonObject data = new JsonObject();
            data.addProperty("applyId", UUID.randomUUID().toString());
            data.addProperty("applyResult", true);
            data.addProperty("alert", false);
            return LocalCloudServer.gallery(200, data);
        }
        if (path.endsWith("/space/v1/mySpaceContainApply")) {
            JsonObject data = new JsonObject();
            data.addProperty("freeSpace", Long.MAX_VALUE / 4);
            data.addProperty("openApplySpeed", false);
            return LocalCloudServer.gallery(200, data);
        }
        if (!path.contains("/drive/v1/")) {
            return null;
        }
        String op = path.substring(path.lastIndexOf('/') + 1);
        JsonObject data = new JsonObject();
        long now = System.currentTimeMillis();
        switch (op) {
            case "clientConfig":
                data.addProperty("requestRefreshInterval", 0);
                for (String size : new String[] {"batchForceDeleteSize", "batchRecoverySize", "batchDeleteSize",
                        "batchShiftSize"}) {
                    data.addProperty(size, 100);
                }
                return LocalCloudServer.gallery(200, data);
            case "list":
            case "gcList": {
                JsonArray list = new JsonArray();
                for (JsonObject item : disk.items.values()) {
                    boolean deleted = item.get("deleteTime").getAsLong() > 0;
                    if ("gcList".equals(op) ? deleted
                            : !deleted && item.get("parentId").getAsString().equals(LocalCloudServer.string(body, "parentId"))) {
                        list.add(item.deepCopy());
                    }
                }
                data.addProperty("final", true);
                data.add("itemList", list);
                data.addProperty("pageSize", list.size());
                return LocalCloudServer.gallery(200, data);
            }
            case "saveDir":
            case "saveItemInfo": {
                boolean dir = "saveDir".equals(op);
                String parent = LocalCloudServer.string(body, dir ? "parentId" : "dirId");
                JsonObject item = add(disk, parent, LocalCloudServer.string(body, dir ? "dirName" : "fileName"), dir);
                if (!dir) {
                    for (String field : new String[] {"fileMD5", "fileId", "bucket", "fileType"}) {
                        if (body.has(field)) {
                            item.add(field, body.get(field));
                        }
                    }
                    item.addProperty("size", body.has("fileSize") ? body.get("fileSize").getAsLong() : 0);
                }
                data = item.deepCopy();
                data.addProperty("success", true);
                data.addProperty("fileName", LocalCloudServer.string(item, "name"));
                return LocalCloudServer.gallery(200, data);
            }
            case "updateDirName":
            case "updateFileName": {
                JsonObject item = disk.items.get(LocalCloudServer.string(body, "globalId"));
                if (item != null) {
                    item.addProperty("name", LocalCloudServer.string(body, body.has("dirName") ? "dirName" : "fileName"));
                    item.addProperty("updateTime", now);
                }
                data.addProperty("success", item != null);
                data.addProperty("updateTime", now);
                return LocalCloudServer.gallery(200, data);
            }
            case "shift": {
                JsonArray moved = new JsonArray();
                for (JsonElement e : body.getAsJsonArray("shiftList")) {
                    JsonObject item = disk.items.get(LocalCloudServer.string(e.getAsJsonObject(), "globalId"));
                    if (item != null) {
                        item.addProperty("parentId", LocalCloudServer.string(body, "shiftTo"));
                        item.addProperty("updateTime", now);
                        JsonObject vo = new JsonObject();
                        vo.add("globalId", item.get("globalId"));
                        vo.add("itemIsDir", item.get("itemIsDir"));
                        vo.add("name", item.get("name"));
                        moved.add(vo);
                    }
                }
                data.addProperty("success", moved.size() > 0);
                data.addProperty("updateTime", now);
                data.add("shiftList", moved);
                return LocalCloudServer.gallery(200, data);
            }
            case "delete":
            case "recoveryGC":
            case "deleteGC": {
                JsonArray list = body.has("deleteList") ? body.getAsJsonArray("deleteList")
                        : body.has("recoveryList") ? body.getAsJsonArray("recoveryList") : new JsonArray();
                int removed = 0;
                for (JsonElement e : list) {
                    String id = LocalCloudServer.string(e.getAsJsonObject(), "globalId");
                    JsonObject item = disk.items.get(id);
                    if (item == null) {
                        continue;
                    }
                    removed++;
                    if ("deleteGC".equals(op)) {
                        disk.items.remove(id);
                    } else {
                        item.addProperty("deleteTime", "delete".equals(op) ? now : 0);
                        item.addProperty("remainDays", "delete".equals(op) ? 30 : 0);
                    }
                }
                data.addProperty("success", removed > 0);
                data.addProperty("errCode", 0);
                data.addProperty("removed", removed);
                return LocalCloudServer.gallery(200, data);
            }
            case "fileIsExist": {
                String md5 = LocalCloudServer.string(body, "md5");
                String fileId = null;
                for (Map.Entry<String, String> e : disk.fileIds.entrySet()) {
                    if (e.getValue().equals(md5)) {
                        fileId = e.getKey();
                    }
                }
                data.addProperty("exist", fileId != null);
                data.addProperty("fileId", fileId);
                return LocalCloudServer.gallery(200, data);
            }
            case "downloadFile": {
                JsonArray roots = new JsonArray();
                for (JsonElement e : body.getAsJsonArray("dirs")) {
                    String dirId = LocalCloudServer.string(e.getAsJsonObject(), "dirId");
                    JsonArray files = new JsonArray();
                    for (JsonObject item : disk.items.values()) {
                        if (dirId.equals(LocalCloudServer.string(item, "parentId")) && !item.get("itemIsDir").getAsBoolean()
                                && item.get("deleteTime").getAsLong() == 0) {
                            files.add(item.deepCopy());
                        }
                    }
                    JsonObject root = new JsonObject();
                    root.addProperty("currentRoot", dirId);
                    root.addProperty("nextOffset", 0);
                    root.add("files", files);
                    roots.add(root);
                }
                JsonObject reply = LocalCloudServer.gallery(200, null);
                reply.add("data", roots);
                return reply;
            }
            case "downloadDir": {
                // each folder asked for, with every folder below it and its path from the root ("/Docs/Sub")
                JsonArray roots = new JsonArray();
                for (JsonElement e : body.getAsJsonArray("dirs")) {
                    String dirId = LocalCloudServer.string(e.getAsJsonObject(), "dirId");
                    JsonArray children = new JsonArray();
                    for (JsonObject item : disk.items.values()) {
                        String where = item.get("itemIsDir").getAsBoolean() && item.get("deleteTime").getAsLong() == 0
                                ? pathBelow(disk, item, dirId) : null;
                        if (where != null) {
                            JsonObject child = new JsonObject();
                            child.add("globalId", item.get("globalId"));
                            child.addProperty("path", where);
                            children.add(child);
                        }
                    }
                    JsonObject root = new JsonObject();
                    root.addProperty("currentRoot", dirId);
                    root.addProperty("nextOffset", 0);
                    root.add("children", children);
                    roots.add(root);
                }
                JsonObject reply = LocalCloudServer.gallery(200, null);
                reply.add("data", roots);
                return reply;
            }
            default:
                return null;
        }
    }

    /** The path from the root of a folder inside the folder dirId ("/Docs/Sub"), else null. */
    private static String pathBelow(Disk disk, JsonObject item, String dirId) {
        boolean below = false;
        String path = "";
        for (JsonObject at = item; at != null; at = disk.items.get(LocalCloudServer.string(at, "parentId"))) {
            below |= dirId.equals(LocalCloudServer.string(at, "parentId"));
            path = "/" + LocalCloudServer.string(at, "name") + path;
        }
        return below ? path : null;
    }

    /** A new folder or file in the folder parentId. */
    static JsonObject add(Disk disk, String parentId, String name, boolean dir) {
        long now = System.currentTimeMillis();
        JsonObject item = new JsonObject();
        item.addProperty("globalId", "g" + (++disk.ids) + "-" + now);
        item.addProperty("parentId", parentId);
        item.addProperty("name", name);
        item.addProperty("itemIsDir", dir);
        item.addProperty("size", 0);
        item.addProperty("fileType", dir ? 2 : 1);
        item.addProperty("createTime", now);
        item.addProperty("updateTime", now);
        item.addProperty("deleteTime", 0);
        disk.items.put(item.get("globalId").getAsString(), item);
        return item;
    }

    /** Adds a file holding these bytes to the account's folder parentId, as a client's upload and saveItemInfo do. */
    public static String addFile(LocalCloudServer server, String token, String parentId, String name, byte[] bytes)
            throws Exception {
        LocalCloudServer.UserData user = server.userOf(token);
        synchronized (user) {
            Disk disk = disk(user);
            String md5 = LocalCloudServer.hex(java.security.MessageDigest.getInstance("MD5").digest(bytes));
            String fileId = "disk-file-" + UUID.randomUUID();
            disk.blobs.put(md5, bytes);
            disk.fileIds.put(fileId, md5);
            JsonObject item = add(disk, parentId, name, false);
            item.addProperty("fileMD5", md5);
            item.addProperty("fileId", fileId);
            item.addProperty("bucket", disk.bucket);
            item.addProperty("size", bytes.length);
            return item.get("globalId").getAsString();
        }
    }

    /** Adds a folder to the account's folder parentId, as a client's saveDir does; returns its global id. */
    public static String addFolder(LocalCloudServer server, String token, String parentId, String name) {
        LocalCloudServer.UserData user = server.userOf(token);
        synchronized (user) {
            return add(disk(user), parentId, name, true).get("globalId").getAsString();
        }
    }
}
