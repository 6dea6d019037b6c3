/*
 * Handles completion of downloads started by DownloadTask. On a successful response it scans every
 * row of the sync provider's all_syncs table. For each row whose stored path and file id both
 * match the finished download, it sets the record column to the string "null". Failed responses
 * are ignored and leave the table untouched.
 */
package com.coloros.cloud.developer.sync;

import app.upload.callback.KeyCompletionHandler;
import app.upload.response.ResponseInfo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

class DownloadCallback implements KeyCompletionHandler {
   final DownloadTask owner;

   DownloadCallback(DownloadTask owner) {
      this.owner = owner;
   }

   @Override
   public void onComplete(String fileId, String path, ResponseInfo response) {
      if(response.isOk()) {
         Log.d(SyncManager.getTag(), (new StringBuilder()).append("download ").append(path).append(" OK").toString());
         Uri uri = Uri.parse("content://com.coloros.cloud.syncfile.SyncProvider/all_syncs");
         // The context is reached through DownloadTask.owner, the SyncManager that started the
         // download.
         Cursor cursor = this.owner.owner.context.getContentResolver().query(uri, null, null, null, null);
         if(cursor == null) {
            return;
         }

         if(cursor.moveToFirst()) {
            do {
               String syncPath = cursor.getString(cursor.getColumnIndex("sync_file_path"));
               int id = cursor.getInt(cursor.getColumnIndex("_id"));
               int fileIdColumn = cursor.getColumnIndex("sync_file_id");
               // The path and file id are each checked for null first, so rows missing either
               // never match, and every matching row is updated.
               if(syncPath != null && syncPath.equals(path) && cursor.getString(fileIdColumn) != null && cursor.getString(fileIdColumn).equals(fileId)) {
                  ContentValues values = new ContentValues();
                  values.put("record", "null");
                  this.owner.owner.context.getContentResolver().update(ContentUris.withAppendedId(uri, id), values, null, null);
               }
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

   }
}
