/*
 * Stores and reads itemId/globalId pairs in the "recurrence" table, tagged with account id, module
 * and operation. One process-wide instance is created from the first AppComponent passed to
 * getInstance, and its database handle is opened lazily from CloudDatabaseManager and then cached.
 * persistMatchIds inserts one row per pair, loadMatchIds rebuilds the pairs for an account and
 * module as key-value packets, and deleteByModule removes a module's rows.
 */
package com.coloros.cloud.policy;

import text.LogHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.database.CloudDatabaseManager;
import com.coloros.cloud.util.LogUtil2;

public class RecurrenceMatchIdDBHelper {
    private final Context context;
    private final AppComponent host;
    private SQLiteDatabase database;
    private static volatile RecurrenceMatchIdDBHelper instance = null;

    /**
     * Double-checked locking on the volatile field creates one instance; the host argument is used
     * only on the first call and ignored afterwards.
     */
    public static RecurrenceMatchIdDBHelper getInstance(AppComponent host) {
        if (instance == null) {
            synchronized (RecurrenceMatchIdDBHelper.class) {
                if (instance == null) {
                    instance = new RecurrenceMatchIdDBHelper(host);
                }
            }
        }
        return instance;
    }

    private RecurrenceMatchIdDBHelper(AppComponent host) {
        // The host must be an AppComponentImpl; any other implementation makes this cast throw
        // ClassCastException.
        this.context = ((AppComponentImpl) host).getContext();
        this.host = host;
    }

    public void persistMatchIds(String accountId, String module, String operation,
            PacketArray<?> matchIds) {
        LogHelper.appendAndLog(LogHelper.builder("persistMatchId operation=", operation, " dataType=", module, " matchIds="), matchIds, "RecurrenceMatchIdDBHelper");
        // A null array writes nothing, and entries lacking either itemId or globalId are skipped
        // while the rest are still inserted.
        if (matchIds != null) {
            int size = matchIds.size();
            for (int i = 0; i < size; i++) {
                Packet packet = matchIds.get(i);
                String itemId = packet.getString("itemId");
                String globalId = packet.getString("globalId");
                if (itemId == null || globalId == null) {
                    continue;
                }
                // If the database cannot be opened, the pair is dropped without any error reported
                // to the caller.
                if (getDatabase() != null) {
                    String tableName = "recurrence";
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("account_id", accountId);
                    contentValues.put("module", module);
                    contentValues.put("operation", operation);
                    contentValues.put("itemId", itemId);
                    contentValues.put("globalId", globalId);
                    getDatabase().insert(tableName, null, contentValues);
                }
            }
        }
    }

    public PacketArray<?> loadMatchIds(String accountId, String module) {
        // The result stays null when the database is unavailable, when no rows match, or when the
        // query itself fails; a non-null array always holds at least one entry.
        PacketArray kvArray = null;
        if (getDatabase() == null){
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase()
                    .query("recurrence", projection, "account_id=? AND module=?",
                            new String[]{accountId, module}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                PacketFactory packetFactory = ((AppComponentImpl) host).getPacketFactory();
                kvArray = packetFactory.newKvArray();
                do {
                    Packet kv = packetFactory.newKv();
                    // Columns are looked up by name from projection; module and operation are
                    // selected but not copied into the packets.
                    String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
                    String globalId = cursor.getString(cursor.getColumnIndex("globalId"));
                    kv.putString("itemId", itemId);
                    kv.putString("globalId", globalId);
                    kvArray.add(kv);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil2.error("RecurrenceMatchIdDBHelper", "loadRecurrenceMatchId error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return kvArray;
    }

    public void deleteByModule(String module) {
        if (getDatabase() == null) {
            return;
        }
        // The filter is on module alone, so matching rows of every account are removed.
        getDatabase().delete("recurrence", "module=?", new String[]{module});
    }

    private static final String[] projection = new String[]{
            "module",
            "operation",
            "itemId",
            "globalId"
    };

    private SQLiteDatabase getDatabase() {
        // The handle is cached once opened; a null result from openDatabase is retried on the next
        // call.
        if (database == null) {
            database = CloudDatabaseManager.getInstance(context).openDatabase();
        }
        return database;
    }
}
