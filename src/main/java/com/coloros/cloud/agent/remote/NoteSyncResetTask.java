/*
 * Resets local note sync data after logout. When asked to delete local data and soft delete is
 * supported, it collects the guid of each note row that has a globalId, then removes that note's
 * files, attribute rows and note row. It then clears sync state through NoteDbUtil and, if
 * supported, batches updates that blank global ids and attachment sync fields. The context is
 * re-read from the agent's cloud context at each step, and the whole run happens inside one run
 * call.
 */
package com.coloros.cloud.agent.remote;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;

class NoteSyncResetTask implements Runnable {
    final RemoteNoteSyncAgent agent;
    final boolean deleteLocalData;

    NoteSyncResetTask(RemoteNoteSyncAgent agent, boolean deleteLocalData) {
        this.agent = agent;
        this.deleteLocalData = deleteLocalData;
    }

    @Override
    public void run() {
        if (deleteLocalData) {
            Context appContext = ((AppComponentImpl) agent.cloudContext).getContext();
            if (!SyncConfigManager.isNoteSoftDeleteSupported(appContext)) {
                LogUtil2.warning("NoteDBUtil", "deleteLocalSyncedData, no Note supported return 0");
            } else {
                ContentResolver resolver = appContext.getContentResolver();
                ArrayList<String> guids = new ArrayList<String>();
                Cursor query = null;
                try {
                    String[] columns = new String[]{"guid"};
                    // Only rows that already have a global id are selected, so notes without one
                    // stay on the device.
                    query = resolver.query(NoteUris.notesUri, columns, "globalId is not null", null, null);
                    if (query != null && query.moveToFirst()) {
                        do {
                            String guid = query.getString(0);
                            if (!TextUtils.isEmpty(guid)) {
                                guids.add(guid);
                            }
                        } while (query.moveToNext());
                    }
                } catch (Exception e) {
                    LogUtil2.error("NoteDBUtil", "querySyncedNoteGuids e:" + e);
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
                LogUtil2.error("NoteDBUtil", "deleteLocalSyncedData--guids:" + guids);
                for (String guid : guids) {
                    if (TextUtils.isEmpty(guid)) {
                        LogUtil2.debug("NoteDBUtil", "deleteNote guid:" + guid);
                    } else {
                        LogUtil2.debug("NoteDBUtil", "deleteNoteAttributes guid:" + guid);
                        // Deletes files first, then attributes keyed by note_guid, then the note
                        // row. An exception from either delete is not caught here, so it ends the
                        // run before the sync-state reset below.
                        NoteFileUtil.deleteDirectory(NoteFileUtil.getRootPath(guid));
                        resolver.delete(NoteUris.noteAttributesUri, "note_guid=?", new String[]{guid});

                        resolver.delete(NoteUris.notesUri, "guid=?", new String[]{guid});
                    }
                }
                guids.size();
            }
        }

        // This step runs whether or not local data was deleted.
        NoteDbUtil.deleteSyncStateForNote(((AppComponentImpl) agent.cloudContext).getContext());

        Context appContext = ((AppComponentImpl) agent.cloudContext).getContext();
        if (!SyncConfigManager.isNoteSoftDeleteSupported(appContext)) {
            LogUtil2.warning("NoteDBUtil", "restoreSyncInfoToDefaultNullValue, no Note supported do nothing");
        } else {
            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
            // Neither update has a selection, so each applies to every row of its table; globalId
            // and the attachment fields become null, and state and sync_data1 become 0.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(NoteUris.notesUri);
            builder.withValue("globalId", null);
            builder.withValue("state", 0);
            list.add(builder.build());

            builder = ContentProviderOperation.newUpdate(NoteUris.noteAttributesUri);
            builder.withValue("attachment_sync_url", null);
            builder.withValue("attachment_md5", null);
            builder.withValue("sync_data1", 0);
            list.add(builder.build());

            try {
                // Both operations go to the note provider authority in one applyBatch call; any
                // failure is logged and not rethrown.
                appContext.getContentResolver().applyBatch("com.nearme.note", list);
            } catch (Exception e) {
                LogUtil2.error("NoteDBUtil", "restoreSyncInfoToDefaultNullValue e:" + e);
            }
        }
    }
}
