/*
 * Runs a fixed set of shell network diagnostics and appends each command's standard output to one
 * log file under the app cache's "logs" folder. The constructor picks that file's name from the
 * current time to the second, so every instance writes its own file and two made within the same
 * second share one. Public methods each run one command through exec, which blocks until the
 * command's output ends, so execAll should be called off the main thread. Failures are printed and
 * swallowed, so a missing binary skips only that command's block.
 */
package com.customer.feedback.sdk.nettools;

import android.content.Context;

import com.customer.feedback.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Calendar;

public class NetTools {
    private String logPath;
    private String cacheDir;

    private Context mContext;

    public NetTools(Context context) {
        mContext = context;
        // Must match getCachePath in NetLogService, which lists this folder.
        cacheDir = mContext.getCacheDir().getAbsolutePath() + "/logs/";
        File file = new File(cacheDir);
        if (!file.exists()) {
            // mkdir creates only the last folder; the app cache dir itself is expected to exist
            // already.
            boolean res = file.mkdir();
            LogUtil.i("feedback", "make cache dir " + res);
        }
        // The file name is the fourteen-digit getTime stamp, with no extension.
        logPath = cacheDir + getTime();
    }

    /**
     * Runs in this order, each finishing before the next; every command appends its own marked
     * block to the same file.
     */
    public void execAll(String domain) {
        ping(domain);
        netStat();
        traceroute(domain);
        nslookup(domain);
        getProp();
        ifconfig();
    }

    public void ifconfig() {
        exec("ifconfig", "ifconfig");
    }

    public void getProp() {
        exec("getprop", "getprop");
    }

    public void traceroute(String domain) {
        exec("traceroute", withTarget(domain, "traceroute"));
    }

    public void ping(String domain) {
        exec("ping", withTarget(domain, "ping", "-c", "6"));
    }

    public void netStat() {
        exec("netstat -an", "netstat -an");
    }

    public void nslookup(String domain) {
        exec("nslookup", withTarget(domain, "nslookup"));
    }

    /**
     * Appends a trimmed host as the final argument, e.g. ("  example.org ", "ping", "-c", "6")
     * gives {ping, -c, 6, example.org}. An empty host, or one starting with "-" that would be read
     * as an option, returns base unchanged. A null domain becomes the text "null".
     */
    private static String[] withTarget(String domain, String... base) {
        String host = String.valueOf(domain).trim();
        if (host.isEmpty() || host.startsWith("-")) {
            return base;
        }
        String[] cmd = new String[base.length + 1];
        System.arraycopy(base, 0, cmd, 0, base.length);
        cmd[base.length] = host;
        return cmd;
    }

    private void exec(String cmdTag, String cmd) {
        // Splits on whitespace runs, so "netstat -an" becomes {netstat, -an}.
        exec(cmdTag, cmd.trim().split("\\s+"));
    }

    private void exec(String cmdTag, String[] cmd) {
        try {
            File file = new File(logPath);
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            // read returns -1 at end of stream, which ends the loop; only standard output is
            // collected.
            while ((read = bufferedReader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            bufferedReader.close();

            // Opened in append mode so successive commands stack in one file.
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(">>>>>>>>>>>>>   " + cmdTag + " start  >>>>>>>>>>>>>\n");
                writer.write("\n");
                writer.write(output.toString());
                writer.write("\n");
                writer.write(">>>>>>>>>>>>>   " + cmdTag + " end   >>>>>>>>>>>>>>\n");
                writer.write("\n");
                writer.write("\n");
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getTime() {
        final Calendar c = Calendar.getInstance();
        StringBuilder time = new StringBuilder();
        // Calendar months start at zero, hence the +1; each later field is padded to two digits.
        time.append(c.get(Calendar.YEAR))
                .append(addZero(c.get(Calendar.MONTH) + 1))
                .append(addZero(c.get(Calendar.DATE)))
                .append(addZero(c.get(Calendar.HOUR_OF_DAY)))
                .append(addZero(c.get(Calendar.MINUTE)))
                .append(addZero(c.get(Calendar.SECOND)));
        return time.toString();
    }

    public static String addZero(int time) {
        // Pads single digits, e.g. 7 gives "07" while 12 stays "12".
        if (time < 10) {
            return "0" + time;
        } else {
            return "" + time;
        }
    }
}
