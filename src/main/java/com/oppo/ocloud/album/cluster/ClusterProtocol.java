/*
 * Converts between the flat per-face metadata rows used for cluster requests and a JSON array of
 * group entries, each holding one group's attributes and its faces. formatProtocolGroupEntry folds
 * rows that share a group id into one GroupEntry and serializes the result.
 * parserProtocolGroupEntry does the reverse, flattening each face into its own row that repeats
 * its group's attributes. ClusterPage is a separate JSON object describing one page of a paged
 * request.
 */
package com.oppo.ocloud.album.cluster;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Cluster协议类
 */
public class ClusterProtocol {

    private static final String TAG = "Cluster.ClusterProtocol";

    /**
     * 转换协议之二：{@link GroupEntry}
     *
     *  首先需要按照group_id进行归类操作，一个group对应多个人脸信息。一个group最小单位只是其中一个人脸，
     *  所以需要对相同group_id进行归类操作，才算真正一个group。
     *
     * @param list GalleryTunnelUtils#getBatchRequestData()
     * @return formatted json
     * @see {@link ClusterProtocol.GroupEntry}
     */
    public static String formatProtocolGroupEntry(
            final ArrayList<GalleryTunnelUtils.TunnelMetadata> list) {
        // Null or empty input yields null rather than an empty JSON array, so callers must handle
        // null.
        if (list != null && !list.isEmpty()) {
            ArrayList<GroupEntry> groupEntries = new ArrayList<GroupEntry>();
            GroupEntry belong = null;
            // Groups appear in the order their id is first seen; for rows with ids 5, 7, 5 the
            // output has group 5 with two faces, then group 7 with one.
            for (GalleryTunnelUtils.TunnelMetadata metadata : list) {
                belong = null;
                // A linear search over the groups built so far, so the cost grows with rows times
                // groups.
                for (GroupEntry entry : groupEntries) {
                    if (entry.mGroupId == metadata.mGroupId) {
                        belong = entry;
                        break;
                    }
                }

                // Group-level fields come from the first row of each id; name, visibility and
                // manual date on later rows with the same id are ignored.
                if (null == belong) {
                    // create a new
                    belong = new GroupEntry();
                    belong.mGroupId = metadata.mGroupId;
                    belong.mGroupName = metadata.mGroupName;
                    belong.mGroupVisible = metadata.mGroupVisible;
                    belong.mManualDate = metadata.mManualDate;

                    LogUtil2.verbose(TAG, "belong.mGroupId = " + belong.mGroupId
                            + ", belong.mGroupName = " + belong.mGroupName
                            + ", belong.mGroupVisible = " + belong.mGroupVisible
                            + ", belong.mManualDate = " + belong.mManualDate);

                    groupEntries.add(belong);
                }
                // add
                GroupEntry.Face face = belong.new Face();
                face.mFilePath = metadata.mFilePath;
                face.mNoFace = metadata.mNoFace;

                face.mThumbW = metadata.mThumbW;
                face.mThumbH = metadata.mThumbH;

                face.mIsManual = metadata.mIsManual;

                face.mRectLeft = metadata.mRectLeft;
                face.mRectTop = metadata.mRectTop;
                face.mRectRight = metadata.mRectRight;
                face.mRectBottom = metadata.mRectBottom;
                // chosen_cover
                face.mIsChosenCover = metadata.mIsChosenCover;

                belong.mFaces.add(face);
            }

            return CloudUtils.toJson(groupEntries);
        }

        return null;
    }

    /**
     * 转换协议之一：{@link GroupEntry}
     */
    public static ArrayList<GalleryTunnelUtils.TunnelMetadata> parserProtocolGroupEntry(final String json) {
        // The TypeToken keeps the element type so the array decodes into GroupEntry objects rather
        // than generic maps.
        ArrayList<GroupEntry> entryList = CloudUtils.fromJson(json, new TypeToken<List<GroupEntry>>() { }.getType());

        ArrayList<GalleryTunnelUtils.TunnelMetadata> list = new ArrayList<GalleryTunnelUtils.TunnelMetadata>();

        // When the parse yields null or an empty array the method returns an empty list, never
        // null.
        if (null != entryList && !entryList.isEmpty()) {

            for (GroupEntry groupEntry : entryList) {
                for (GroupEntry.Face face : groupEntry.mFaces) {
                    GalleryTunnelUtils.TunnelMetadata metadata = new GalleryTunnelUtils.TunnelMetadata();
                    // The group id is narrowed from long to int for the row.
                    metadata.mGroupId = (int) groupEntry.mGroupId;
                    metadata.mGroupName = groupEntry.mGroupName;
                    metadata.mGroupVisible = groupEntry.mGroupVisible;
                    metadata.mFilePath =  face.mFilePath;
                    metadata.mNoFace = face.mNoFace;

                    metadata.mThumbW = face.mThumbW;
                    metadata.mThumbH = face.mThumbH;

                    metadata.mIsManual = face.mIsManual;
                    // The group's manual date is copied only to faces flagged manual (value 1);
                    // every other face gets 0.
                    metadata.mManualDate = metadata.mIsManual == 1 ?
                            groupEntry.mManualDate : 0;

                    metadata.mRectLeft = face.mRectLeft;
                    metadata.mRectTop = face.mRectTop;
                    metadata.mRectRight = face.mRectRight;
                    metadata.mRectBottom = face.mRectBottom;

                    metadata.mIsChosenCover = face.mIsChosenCover;

                    list.add(metadata);
                }
            }
        }

        return list;
    }

    /**
     * Holds one group and all its faces; built by the format method and decoded by the parse
     * method.
     */
    public static class GroupEntry {
        long mGroupId;

        String mGroupName;

        int mGroupVisible;

        ArrayList<Face> mFaces = new ArrayList<Face>();

        long mManualDate;

        class Face {
            String mFileMD5;

            String mFilePath;

            int mIsManual;

            int mNoFace;

            int mThumbW;

            int mThumbH;

            int mRectLeft;

            int mRectTop;

            int mRectRight;

            int mRectBottom;

            int mIsChosenCover;

            String mFaceJson;
        }
    }

    /**
     * Paging metadata sent with each request; toString returns the same JSON form used in the
     * request body.
     */
    public static class ClusterPage {
        public int pageIndex;

        public int totalCount;

        public int pageSize;

        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
