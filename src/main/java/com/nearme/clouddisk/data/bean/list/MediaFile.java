/*
 * Builds a content URI for a media row read through ImageFile, choosing the MediaStore collection
 * from mMediaType and appending mId.
 */
package com.nearme.clouddisk.data.bean.list;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.coloros.cloud.agent.gallery.db.ImageFile;

public class MediaFile extends ImageFile {
    /**
     * Stores the given media type so getUri can choose the collection.
     */
    public MediaFile(Cursor cursor, int index, int mediaType) {
        super(cursor, index);
        this.mMediaType = mediaType;
    }

    public MediaFile(Parcel parcel) {
        super(parcel);
    }

    public MediaFile(Cursor cursor, int index) {
        super(cursor, index);
    }

    /**
     * Type 0 selects audio, 1 selects video, and 2 or any other value selects images; e.g. type 1
     * with mId 42 gives the external video content URI ending in /42.
     */
    @Override
    public Uri getUri() {
        int mediaType = this.mMediaType;
        return ContentUris.withAppendedId(mediaType != 0 ? mediaType != 1 ? mediaType != 2 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.mId);
    }
}
