/*
 * Clears note sync state with one content-provider delete on the clean URI. A null context or a
 * missing soft-delete capability logs a warning and returns without touching the provider.
 */
package com.coloros.cloud.agent.remote;

import android.content.Context;

import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.LogUtil2;

public class NoteDbUtil {
    public static void deleteSyncStateForNote(Context appContext) {
        if (appContext == null) {
            LogUtil2.warning("NoteDBUtil", "deleteSyncStateForNote, do nothing");
            return;
        }

        if (!SyncConfigManager.isNoteSoftDeleteSupported(appContext)) {
            LogUtil2.warning("NoteDBUtil", "deleteSyncStateForNote, no Note supported do nothing");
            return;
        }

        LogUtil2.verbose("NoteDBUtil", "deleteSyncStateForNote, go to delete note sync data");
        try {
            // Null selection and arguments target the whole clean URI; any exception is logged and
            // not rethrown, so callers carry on.
            appContext.getContentResolver().delete(NoteUris.cleanUri, null, null);
            LogUtil2.verbose("NoteDBUtil", "deleteSyncStateForNote, delete note sync data finish");
        } catch (Exception e) {
            LogUtil2.error("NoteDBUtil", "deleteSyncStateForNote failed. error = " + e);
        }
    }
}
