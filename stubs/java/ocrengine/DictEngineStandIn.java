package ocrengine;

import android.net.Uri;
import android.os.Bundle;

import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.ocr.DictUpdateAgentService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the gallery's OCR dictionary module, part of an outside program that is not rebuilt here. The cloud
 * app binds it with action com.coloros.cloud.OPPO_DICT_MODULE (meta-data "module" = "album"); written on the client
 * SDK's DictUpdateAgentService as a module app would: step 22 answers the dictionary version it holds, step 23 reads
 * the index file the cloud app hands over (dict_data_uri: a JSON array of dict_data_uri/dict_data_md5 texts) and every
 * dictionary file it names, and takes the new version; step 24 records the result code. A test can read back what it
 * holds.
 */
public class DictEngineStandIn extends DictUpdateAgentService {
    private static final Map<String, String> words = new ConcurrentHashMap<>();
    private static volatile long version;
    private static volatile String lastEnd;

    @Override
    protected String getModuleName() {
        return "album";
    }

    @Override
    protected Bundle onDictUpdateStart(Bundle paramsBundle, Account account) {
        return createStartResult(version, 1L);
    }

    @Override
    protected Bundle processDictUpdateFromServer(Bundle paramsBundle, Account account) {
        Bundle result = new Bundle();
        try {
            for (JsonElement file : JsonParser.parseString(read(paramsBundle.getString("dict_data_uri"))).getAsJsonArray()) {
                // each entry is an object's JSON text, as the SDK's JsonWriterHelper writes it
                String uri = JsonParser.parseString(file.getAsString()).getAsJsonObject().get("dict_data_uri").getAsString();
                words.put(Uri.parse(uri).getLastPathSegment(), read(uri));
            }
            version = paramsBundle.getLong("dictionary_version");
            result.putBoolean("handle_msg_result", true);
        } catch (Exception e) {
            result.putBoolean("handle_msg_result", false);
        }
        return result;
    }

    /** Reads through the descriptor the provider hands over; closing the stream closes it. */
    private String read(String uri) throws Exception {
        try (InputStream in = new FileInputStream(
                getContentResolver().openFileDescriptor(Uri.parse(uri), "r").getFileDescriptor())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Override
    protected void onDictUpdateEnd(Bundle paramsBundle, Account account) {
        lastEnd = paramsBundle.getString("ocr_recovery_server_result_code");
    }

    @Override
    protected void onAccountLogin(Account account) {
    }

    @Override
    protected void onAccountLogout(boolean deleteData, Account account) {
    }

    @Override
    protected void cancel(Account account) {
    }

    /** The dictionary files taken so far (file name -> text). */
    public static Map<String, String> getWords() {
        return new java.util.HashMap<>(words);
    }

    /** The dictionary version held. */
    public static long getVersion() {
        return version;
    }

    /** The result code the last update ended with. */
    public static String getLastEnd() {
        return lastEnd;
    }
}
