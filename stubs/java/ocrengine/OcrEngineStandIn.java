package ocrengine;

import android.net.Uri;
import android.os.Bundle;

import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.ocr.OrcAgentService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the gallery's scene-OCR engine, an outside program that is not rebuilt here. It is
 * the module service the cloud app binds with action com.coloros.cloud.OPPO_OCR_MODULE (meta-data
 * "module" = "album"), written on the client SDK's OrcAgentService as a module app would: step 19
 * answers the versions it holds (none yet), step 20 reads the OCR data file the cloud app hands
 * over (ocr_data_uri) and keeps its text, step 21 records the server result code. It runs no recognition;
 * what it received can be read back by a test.
 */
public class OcrEngineStandIn extends OrcAgentService {
    private static final CopyOnWriteArrayList<String> received = new CopyOnWriteArrayList<>();
    private static volatile String lastEnd;

    @Override
    protected String getModuleName() {
        return "album";
    }

    @Override
    protected Bundle onOcrDataRecoveryStart(Bundle paramsBundle, Account account) {
        return createStartResult(0L, 0L, 0L, "0", "0", 1L);
    }

    @Override
    protected Bundle processRecoveryOcrDataFromServer(Bundle paramsBundle, Account account) {
        Bundle result = new Bundle();
        boolean ok = false;
        String uri = paramsBundle.getString("ocr_data_uri");
        if (uri != null) {
            // read through the descriptor the provider hands over; closing the stream closes it
            try (InputStream in = new FileInputStream(
                    getContentResolver().openFileDescriptor(Uri.parse(uri), "r").getFileDescriptor())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                received.add(new String(out.toByteArray(), StandardCharsets.UTF_8));
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
        }
        result.putBoolean("handle_msg_result", ok);
        return result;
    }

    @Override
    protected void onOcrDataRecoveryEnd(Bundle paramsBundle, Account account) {
        lastEnd = paramsBundle.getString("ocr_recovery_server_result_code");
    }

    @Override
    protected void onAccountLogin(Account account) {
    }

    @Override
    protected void onAccountLogout(boolean deleteData, Account account) {
        if (deleteData) {
            received.clear();
        }
    }

    @Override
    protected void cancel(Account account) {
    }

    /** The OCR data files handed over so far, as text. */
    public static java.util.List<String> getReceived() {
        return new java.util.ArrayList<>(received);
    }

    /** The server result code the last run ended with. */
    public static String getLastEnd() {
        return lastEnd;
    }
}
