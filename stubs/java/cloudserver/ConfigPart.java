package cloudserver;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in (see LocalCloudServer) for the config server of the config SDK (com.heytap.nearx.cloudconfig): it holds
 * the database configs a test puts in (rows of the CoreEntity table), answers {host}/v2/checkUpdate (a gzipped,
 * Base64 protobuf request in the query, a gzipped protobuf answer) with the newer versions it holds, and serves each
 * version as the SDK's package: header, name, version, type, an ECDSA signature under this server's own test key
 * (its public key goes to the SDK's test environment setting), then the gzipped database file.
 */
public class ConfigPart implements Part {
    private static final String CHECK = "/v2/checkUpdate";
    private static final String FILE = "/v2/configFile/";
    private static final Map<String, Integer> versions = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> served = new ConcurrentHashMap<>();
    private static final KeyPair key;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            key = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex X.509 encoding of the public key the packages are signed with. */
    public static String publicKeyHex() {
        return LocalCloudServer.hex(key.getPublic().getEncoded());
    }

    /** A database config: each row's values go to columns data1, data2, ... of its CoreEntity
     * table, the columns after them hold "". */
    public static void putConfig(String code, int version, String[]... rows) throws Exception {
        File file = File.createTempFile("config", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
            for (int i = 1; i <= 20; i++) {
                columns.append(", data").append(i).append(" TEXT");
            }
            db.execSQL("CREATE TABLE CoreEntity (" + columns + ")");
            for (String[] row : rows) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < 20; i++) {
                    values.put("data" + (i + 1), i < row.length ? row[i] : "");
                }
                db.insert("CoreEntity", null, values);
            }
        } finally {
            db.close();
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(Files.readAllBytes(file.toPath()));
        }
        file.delete();
        byte[] content = zipped.toByteArray();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key.getPrivate());
        signer.update(content);
        byte[] signature = signer.sign();
        byte[] name = code.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeShort(0);
        data.writeShort(1);
        data.writeInt(2 + name.length + 4 + 1 + signature.length);
        data.writeShort(name.length);
        data.write(name);
        data.writeInt(version);
        data.writeByte(1);
        data.write(signature);
        data.write(content);
        packages.put(code + "/" + version, out.toByteArray());
        versions.put(code, version);
    }

    /** Damages the stored package of the config's newest version (its last byte), as a broken transfer would. */
    public static void damage(String code) {
        byte[] bytes = packages.get(code + "/" + versions.get(code));
        bytes[bytes.length - 1] ^= 0x5A;
    }

    /** Whether the package of the config's newest version was fetched. */
    public static boolean served(String code) {
        return served.containsKey(code + "/" + versions.get(code));
    }

    @Override
    public boolean serve(LocalCloudServer server, HttpExchange exchange, String path) throws Exception {
        if (path.startsWith(FILE)) {
            byte[] bytes = packages.get(path.substring(FILE.length()));
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
            served.put(path.substring(FILE.length()), true);
            return true;
        }
        if (!path.endsWith(CHECK)) {
            return false;
        }
        String body = null;
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith("body=")) {
                body = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(body)))) {
            in.transferTo(request);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        field(answer, 1, 200);
        int max = 0;
        for (byte[] item : messages(request.toByteArray(), 1)) {
            byte[] name = messages(item, 1).get(0);
            String code = new String(name, StandardCharsets.UTF_8);
            Integer version = versions.get(code);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bytes(out, 1, name);
            field(out, 2, 1);
            // an unknown config code is illegal (-2)
            field(out, 3, version == null ? -2 : version);
            if (version != null) {
                bytes(out, 4, (server.getBaseUrl() + FILE + code + "/" + version).getBytes(StandardCharsets.UTF_8));
                max = Math.max(max, version);
            }
            bytes(answer, 2, out.toByteArray());
        }
        field(answer, 3, max);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(answer.toByteArray());
        }
        byte[] reply = zipped.toByteArray();
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
        return true;
    }

    /** The length-delimited values of one field of a protobuf message. */
    private static List<byte[]> messages(byte[] message, int wanted) {
        List<byte[]> found = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < message.length) {
            long tag = varint(message, pos);
            int type = (int) (tag & 7);
            if (type == 0) {
                varint(message, pos);
            } else if (type == 2) {
                int length = (int) varint(message, pos);
                if (tag >>> 3 == wanted) {
                    byte[] value = new byte[length];
                    System.arraycopy(message, pos[0], value, 0, length);
                    found.add(value);
                }
                pos[0] += length;
            } else {
                pos[0] += type == 1 ? 8 : 4;
            }
        }
        return found;
    }

    private static long varint(byte[] data, int[] pos) {
        long result = 0;
        for (int shift = 0; ; shift += 7) {
            int b = data[pos[0]++] & 0xFF;
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void field(ByteArrayOutputStream out, int field, int value) {
        writeVarint(out, field << 3);
        writeVarint(out, value);
    }

    private static void bytes(ByteArrayOutputStream out, int field, byte[] value) {
        writeVarint(out, field << 3 | 2);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
    }
}
