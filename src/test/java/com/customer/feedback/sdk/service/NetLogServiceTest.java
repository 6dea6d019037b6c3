/*
 * Starts the network diagnostics service through FeedbackHelper.netDiag and runs it in Robolectric
 * for the address 127.0.0.1. The expected result depends on the machine running the test: it is
 * the subset of COMMANDS found as executables on PATH. The test rereads every file under the cache
 * "logs" directory until the section ends recorded there name exactly those commands, in order. It
 * then checks that the section starts match the same list.
 */
package com.customer.feedback.sdk.service;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;

import com.customer.feedback.sdk.FeedbackHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network diagnostics for an address: FeedbackHelper starts the service (as the manifest declares it), which runs
 * the diagnostic commands of this machine in turn and records each one's output in a section of one log file under
 * the cache; a command this machine lacks fails and the rest carry on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetLogServiceTest {
    /**
     * The candidate commands, in the order their sections are expected to appear in the log.
     */
    private static final String[] COMMANDS = {"ping", "netstat", "traceroute", "nslookup", "getprop", "ifconfig"};

    @Test
    public void recordsTheDiagnosticsOfEachCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackHelper.netDiag(app, "127.0.0.1");
        // Started services are queued; this drains the queue until it reaches NetLogService, or
        // runs out.
        Intent started = shadowOf(app).getNextStartedService();
        // the app's own start-up may have started its other services first
        while (started != null && (started.getComponent() == null
                || !NetLogService.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(started, 0));
        assertEquals("127.0.0.1", started.getStringExtra("address"));
        // create() and then startCommand with flags 0 and start id 1 run the service's
        // diagnostics.
        Robolectric.buildService(NetLogService.class, started).create().startCommand(0, 1);

        List<String> runnable = new ArrayList<>();
        for (String command : COMMANDS) {
            // A command counts if any PATH directory holds an executable of that name; the
            // contains check stops one found in two directories from being listed twice.
            for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
                if (new File(dir, command).canExecute() && !runnable.contains(command)) {
                    runnable.add(command);
                }
            }
        }
        File logs = new File(app.getCacheDir(), "logs");
        StringBuilder record = new StringBuilder();
        // Each poll clears the buffer and rebuilds it from all log files. listFiles returns null
        // until the directory exists.
        assertTrue("every command that runs here is recorded: " + runnable, AppHost.waitFor(() -> {
            record.setLength(0);
            File[] files = logs.listFiles();
            for (File file : files == null ? new File[0] : files) {
                record.append(read(file));
            }
            return logs.isDirectory() && sections(record, " end ").equals(runnable);
        }));
        assertEquals(runnable, sections(record, " start "));
    }

    private static List<String> sections(CharSequence record, String mark) {
        List<String> names = new ArrayList<>();
        // Matches markers such as ">>>   netstat -an end ", capturing "netstat"; the optional "
        // -an" lets netstat's arguments sit between the name and the mark.
        Matcher m = Pattern.compile(">>>   (\\w+)(?: -an)?" + mark).matcher(record);
        while (m.find()) {
            names.add(m.group(1));
        }
        return names;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // An unreadable file counts as empty, so the poll just tries again later.
            return "";
        }
    }
}
