/*
 * Sends fixed-shape analytics events for a popup, a notice board and their buttons. Each goes
 * through a StatisticsHelper.EventBuilder with a preset log tag, event id, page, resource and
 * enter id. Page events can also be queued: recordEvent stores an event name with its time in a
 * private preferences file, and removeEvent drops one. reportEvents sends every queued entry and
 * then empties the file, so recordEvent must run before reportEvents for anything to be sent.
 */
package com.coloros.cloud.cover.stats.nearme;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import com.coloros.cloud.cover.stats.StatisticsHelper;

public class NearMeMultiAccountStatistics {

    /**
     * exposureType is passed unchanged as the exposure_type parameter; the enter id is set here,
     * so report's fallback does not apply.
     */
    public void reportPopupExposure(Context context, String exposureType) {
        StatisticsHelper.EventBuilder builder = new StatisticsHelper.EventBuilder(context)
                .setLogTag("20")
                .setEventId("20_2001_14")
                .setResourceId("pop_up_windows_close_switch_detail")
                .setPageId("ocloud_backgroud")
                .setExposureType(exposureType)
                .setEnterId("push#01push_id");
        builder.report();
    }

    public void reportNoticeBoardExposure(Context context, String exposureType) {
        StatisticsHelper.EventBuilder builder = new StatisticsHelper.EventBuilder(context)
                .setLogTag("20")
                .setEventId("20_2001_13")
                .setResourceId("notice_board_ocloud_sync_detail")
                .setPageId("notice_board_ocloud_sync")
                .setExposureType(exposureType)
                .setEnterId("push#01push_id");
        builder.report();
    }

    /**
     * Uses the same event id and page as reportPopupExposure and is told apart only by
     * resource_id.
     */
    public void reportSureButtonClick(Context context) {
        StatisticsHelper.EventBuilder builder = new StatisticsHelper.EventBuilder(context)
                .setLogTag("20")
                .setEventId("20_2001_14")
                .setResourceId("clk_sure_button")
                .setPageId("ocloud_backgroud")
                .setEnterId("push#01push_id");
        builder.report();
    }

    public void reportNoticeBoardClick(Context context) {
        StatisticsHelper.EventBuilder builder = new StatisticsHelper.EventBuilder(context)
                .setLogTag("20")
                .setEventId("20_2001_13")
                .setResourceId("clk_notice_board_ocloud_sync")
                .setPageId("notice_board_ocloud_sync")
                .setEnterId("push#01push_id");
        builder.report();
    }

    private static final String PENDING_PREFS = "multi_account_pending_events";

    /**
     * Keeps a page event (page_in / page_out) with the time it happened until reportEvents
     * sends it.
     */
    public void recordEvent(Context context, String event) {
        // Keyed by the event name, so recording the same event twice keeps only the later time.
        pending(context).edit().putLong(event, System.currentTimeMillis()).apply();
    }

    public void removeEvent(Context context, String event) {
        pending(context).edit().remove(event).apply();
    }

    /**
     * Sends every kept page event with its time, then forgets them.
     */
    public void reportEvents(Context context) {
        SharedPreferences prefs = pending(context);
        // Every value in this file is written by recordEvent as a long, which the cast to Long
        // relies on. Each entry becomes one event whose resource_id is the event name and whose
        // time is the stored milliseconds.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            StatisticsHelper.EventBuilder builder = new StatisticsHelper.EventBuilder(context)
                    .setLogTag("20")
                    .setEventId("20_2001_14")
                    .setResourceId(entry.getKey())
                    .setTime((Long) entry.getValue())
                    .setPageId("ocloud_backgroud")
                    .setEnterId("push#01push_id");
            builder.report();
        }
        // Clears the file only after every entry has been passed to report.
        prefs.edit().clear().apply();
    }

    /**
     * A separate file from the one CoverPrefUtils uses, fetched anew on each call.
     */
    private static SharedPreferences pending(Context context) {
        return context.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE);
    }
}
