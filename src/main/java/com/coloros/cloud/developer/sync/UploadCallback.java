/*
 * Handles the result of the batch started by UploadTask. On a successful response it sets the
 * record column to the string "null" in every all_syncs row whose sync_file_path equals the access
 * key of any uploaded item. It then stores the response body's key field in SyncManager.remoteKey
 * for the next download. Failed responses change nothing.
 */
package com.coloros.cloud.developer.sync;

import app.upload.callback.ResultCallback;
import app.upload.callback.UploadToken;
import app.upload.response.ResponseInfo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

class UploadCallback implements ResultCallback {
   /**
    * The same UploadToken list that UploadTask passed to uploadFiles. Entries are cast to
    * UploadToken when read.
    */
   final List uploadItems;
   final UploadTask owner;

   UploadCallback(UploadTask owner, List uploadItems) {
      this.owner = owner;
      this.uploadItems = uploadItems;
   }

   @Override
   public void onResult(String name, ResponseInfo response) {
      if(response.isOk()) {
         Log.d(SyncManager.getTag(), (new StringBuilder()).append("upload ").append(name).append(" OK").toString());
         Uri uri = Uri.parse("content://com.coloros.cloud.syncfile.SyncProvider/all_syncs");
         Cursor cursor = this.owner.owner.context.getContentResolver().query(uri, null, null, null, null);
         if(cursor != null) {
            if(cursor.moveToFirst()) {
               do {
                  String path = cursor.getString(cursor.getColumnIndex("sync_file_path"));
                  int id = cursor.getInt(cursor.getColumnIndex("_id"));
                  Iterator iterator = this.uploadItems.iterator();

                  // Each row is compared against every item, so the work is rows times items, and
                  // a row matching several items is updated once per match.
                  while(iterator.hasNext()) {
                     UploadToken item = (UploadToken)iterator.next();
                     if(path != null && path.equals(item.getAccessKey())) {
                        ContentValues values = new ContentValues();
                        values.put("record", "null");
                        this.owner.owner.context.getContentResolver().update(ContentUris.withAppendedId(uri, id), values, null, null);
                     }
                  }
               } while(cursor.moveToNext());
            }
         }

         if(cursor != null) {
            cursor.close();
         }

         if(response.body != null) {
            try {
               // Overwrites any earlier key. A body without a key throws JSONException, which is
               // only printed, and the previous value stays.
               SyncManager.remoteKey = response.body.getString("key");
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }
      }

   }
}
