/*
 * Maps shared images to and from the share server's key-value packets and applies the server's
 * answers to the local shared_image table. toPacket and fromRawPacket use the same key names. The
 * four id keys (itemId, globalId, clientGroupId, groupId) are always written and read; the rest
 * only when full is true, so a key renamed on one side must be renamed on the other. Each answer
 * handler first turns the packet array into entities through read, then either updates rows
 * through the database manager or deletes them by share id. convertFromServer instead splits the
 * server's images into those already held and new ones, hands each set to the database manager and
 * returns the packets collected in one list.
 */
package com.coloros.cloud.share.album.agent;

import android.database.sqlite.SQLiteDatabase;

import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns shared images into the key-value packets of the share server and back, and applies the
 * server's answers (added, updated, deleted images) to the local shared-image table.
 */
public class SharedImageConverter {
    private static final String TAG = "SharedImageConverter";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private SharedImageConverter() {
    }

    /** full false: a delete request, only the ids go out. */
    public static Packet<?> toPacket(PacketFactory factory, SharedImageEntity image, boolean full) {
        // The four id keys below go out on every request, so even a delete names the item, its
        // share id and its album.
        Packet<?> packet = factory.newKv();
        // The entity's key travels as itemId, and its shareId travels as globalId; fromRawPacket
        // maps them back the same way.
        packet.putString("itemId", image.getKey());
        packet.putString("globalId", image.getShareId());
        packet.putString("clientGroupId", image.getClientGroupId());
        packet.putNumber("groupId", image.getGroupId());
        // These content keys must match, name for name, the ones fromRawPacket reads when full is
        // true.
        if (full) {
            packet.putString("shareUserId", image.getShareUserId());
            packet.putString("md5", image.getMd5());
            packet.putNumber("size", image.getSize());
            packet.putString("fileId", image.getFileId());
            packet.putString("routeSn", image.getRouteSn());
            packet.putString("fileInfo", image.getFileInfo());
            packet.putString("shareInfo", image.getShareInfo());
            packet.putString("shareContent", image.getShareContent());
            packet.putNumber("mediaType", image.getMediaType());
            packet.putNumber("shareTime", image.getShareTime());
            packet.putNumber("shareIndex", image.getShareIndex());
            packet.putNumber("createTime", image.getCreateTime());
            packet.putString("fullPath", image.getFullPath());
        }
        return packet;
    }

    /**
     * Always a full read, including the orientation, width and height taken from fileInfo.
     */
    public static SharedImageEntity fromPacket(PacketFactory factory, Packet<?> packet) {
        return fromRawPacket(packet, true);
    }

    public static SharedImageEntity convert(PacketFactory factory, Packet<?> packet) {
        return fromRawPacket(packet, true);
    }

    /** full false: only the ids are read (a delete answer). */
    public static SharedImageEntity fromRawPacket(Packet<?> packet, boolean full) {
        // Numeric keys missing from the packet (null numbers) become 0 through longOf instead of
        // failing.
        SharedImageEntity image = new SharedImageEntity();
        image.setKey(packet.getString("itemId"));
        image.setShareId(packet.getString("globalId"));
        image.setClientGroupId(packet.getString("clientGroupId"));
        image.setGroupId(longOf(packet.getNumber("groupId")));
        if (full) {
            image.setShareUserId(packet.getString("shareUserId"));
            image.setMd5(packet.getString("md5"));
            image.setSize(longOf(packet.getNumber("size")));
            image.setFileId(packet.getString("fileId"));
            image.setRouteSn(packet.getString("routeSn"));
            image.setFileInfo(packet.getString("fileInfo"));
            image.setShareInfo(packet.getString("shareInfo"));
            image.setShareContent(packet.getString("shareContent"));
            // mediaType and shareIndex are narrowed with an int cast, so a server number outside
            // int range wraps rather than throwing.
            image.setMediaType((int) longOf(packet.getNumber("mediaType")));
            image.setShareTime(longOf(packet.getNumber("shareTime")));
            image.setShareIndex((int) longOf(packet.getNumber("shareIndex")));
            image.setCreateTime(longOf(packet.getNumber("createTime")));
            image.setFullPath(packet.getString("fullPath"));
            // Orientation, width and height come from the fileInfo JSON rather than from separate
            // keys; an empty or unreadable fileInfo gives 0 for all three.
            OrientationHelper info = OrientationHelper.parse(image.getFileInfo());
            image.setOrientation(info.getOrientation());
            image.setWidth(info.width);
            image.setHeight(info.height);
        }
        return image;
    }

    /**
     * A null number reads as 0; for a Double, longValue truncates, so 2.9 gives 2.
     */
    private static long longOf(Number number) {
        return number == null ? 0L : number.longValue();
    }

    /**
     * Entities keep the array's order. A null array gives an empty list, so callers get no
     * entities rather than an exception.
     */
    private static List<SharedImageEntity> read(PacketArray<?> array, boolean full) {
        List<SharedImageEntity> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            list.add(fromRawPacket(array.get(i), full));
        }
        return list;
    }

    /** Backup answer for added or updated images: the rows get their share ids and are clean. */
    public static void saveFromServer(PacketFactory factory, PacketArray<?> array) {
        // Only the four id keys are read. Each entity is then marked neither dirty nor deleted
        // before updateImages writes the list, and the count it returns is logged against the
        // input size.
        List<SharedImageEntity> images = read(array, false);
        for (SharedImageEntity image : images) {
            image.setDirty(false);
            image.setDeleted(false);
        }
        int count = ShareGalleryDbManager.getInstance().updateImages(images);
        LogUtil2.debug(TAG, "saveFromServer " + images.size() + " -> " + count);
    }

    /** Backup answer for deleted images: the rows marked deleted go. */
    public static void deleteFromServer(PacketFactory factory, PacketArray<?> array) {
        // Rows are matched by share id (the packet's globalId), not by itemId.
        deleteByShareId(read(array, false));
    }

    /** Recovery: images the server no longer holds. */
    public static void removeFromServer(PacketFactory factory, PacketArray<?> array) {
        // This is the same deletion as deleteFromServer; the handlers differ only in which server
        // answer they are called for.
        deleteByShareId(read(array, false));
    }

    /** Recovery: images deleted on other devices since the last sync. */
    public static void syncDeleteFromServer(PacketFactory factory, PacketArray<?> array) {
        // Deletion is again by share id, and entities without one are skipped in deleteByShareId.
        deleteByShareId(read(array, false));
    }

    /**
     * Recovery (add and update answers alike): the server images the phone holds are updated, the others added; the
     * stored ones are the result.
     */
    public static ArrayList<Packet<?>> convertFromServer(PacketFactory factory, PacketArray<?> array) {
        // The database manager fills result first. The globalIds of the packets it put there mark
        // the server images taken as already held.
        ArrayList<Packet<?>> result = new ArrayList<>();
        ShareGalleryDbManager.getInstance().copyImagePackets(result, factory, array);
        List<String> updated = new ArrayList<>();
        for (Packet<?> packet : result) {
            updated.add(packet.getString("globalId"));
        }
        // Every server packet whose globalId is not among those goes to added. For example, server
        // ids A, B and C with result holding B give added A and C. A null array skips the loop.
        PacketArray added = factory.newKvArray();
        for (int i = 0; array != null && i < array.size(); i++) {
            if (!updated.contains(array.get(i).getString("globalId"))) {
                added.add(array.get(i));
            }
        }
        // The same result list is passed on, so the returned list carries both the held images and
        // the added ones.
        ShareGalleryDbManager.getInstance().fillImagePackets(result, factory, added);
        return result;
    }

    /**
     * Runs one delete per entity on the writable database and sums the rows that delete reports.
     * Entities with a null share id are skipped, because binding a null selection argument throws.
     */
    private static void deleteByShareId(List<SharedImageEntity> images) {
        SQLiteDatabase db = ShareGalleryDbManager.getInstance().getWritableDatabase();
        int deleted = 0;
        for (SharedImageEntity image : images) {
            if (image.getShareId() != null) {
                deleted += db.delete("shared_image", "shared_id = ?", new String[] {image.getShareId()});
            }
        }
        LogUtil2.debug(TAG, "deleteByShareId " + images.size() + " -> " + deleted);
    }
}
