package com.coloros.cloud.agent.gallery.exif;

import android.media.ExifInterface;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.agent.gallery.GalleryFileUtil;
import com.coloros.cloud.agent.gallery.db.GalleryDbHelper;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.util.LogUtil2;
import com.oppo.exif.OppoExifInterface;
import com.oppo.exif.OppoExifTag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import text.LogHelper;

public class ExifUtils {
    private static final String IMAGE_EXIF_GID_KEY_NAME = "thumb_globalid";
    private static final String TAG = "ExifUtils";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // Maps a rotation in degrees to an EXIF orientation code; small values that already are valid codes pass through.
    private static short normalizeOrientation(int orientation) {
        int degrees = orientation % 360;
        if (degrees < 0) {
            degrees += 360;
        }
        if (degrees < 90) {
            if (degrees == 1 || degrees == 3 || degrees == 6 || degrees == 8) {
                return (short) degrees;
            }
            return 1;
        } else if (degrees < 180) {
            return 6;
        } else {
            if (degrees < 270) {
                return 3;
            }
            return 8;
        }
    }

    public static boolean copyExifFromFile(ImageFile thumbFile, String thumbPath, boolean clearUndetectExif) {
        boolean copyExif = false;
        if (thumbFile != null && !TextUtils.isEmpty(thumbPath) && (!clearUndetectExif || thumbFile.isSupportExif())) {
            String filePath = thumbFile.mOriginalData;
            LogUtil2.verbose(TAG, "copyReWriteExif_image, filePath=" + filePath + " globalId=" + thumbFile.mGlobalId);
            if (!new File(thumbPath).exists()) {
                return false;
            }
            double latitude = thumbFile.mLatitude;
            double longitude = thumbFile.mLongitude;
            long dateTaken = thumbFile.mDateTaken;
            short orientation = normalizeOrientation(thumbFile.mOrientation);
            String exifTagValue = "oppo_" + thumbFile.mTagFlags;
            LogUtil2.verbose(TAG, "copyReWriteExif_image, latitude=" + latitude + ", longitude=" + longitude + ", orientation=" + orientation + ", imageFile.orientation=" + thumbFile.mOrientation);
            LogUtil2.verbose(TAG, "copyReWriteExif_image, dateTaken=" + dateTaken + ", userComment=" + exifTagValue);
            copyExif = writeExif(thumbPath, exifTagValue, dateTaken, latitude, longitude, thumbFile.mGlobalId, orientation);
            if (copyExif) {
                GalleryFileUtil.setLongConfig(thumbPath, thumbFile.mDateModify);
            }
            File tempFile = new File(thumbPath);
            if (tempFile.length() == 0) {
                LogHelper.logMessage("copyReWriteExif_image, File corrupted: ", thumbPath, "ExifUtils");
            }
        }
        return copyExif;
    }

    public static boolean copyExifFromPath(ImageFile thumbFile, String thumbPath, String currentImagePath, String globalId, long dateModify, boolean clearUndetectExif) {
        String userComment = null;
        LogUtil2.verbose(TAG, "copyReWriteExif_path, filePath=" + thumbPath + " globalId=" + globalId);
        int orientation = 0;
        float latitude = 0.0f;
        float longitude = 0.0f;
        long dateTaken = 0;
        boolean setExif = false;
        if (clearUndetectExif && thumbFile != null && !thumbFile.isSupportExif()) {
            return false;
        }
        if (!TextUtils.isEmpty(thumbPath) && !TextUtils.isEmpty(currentImagePath)) {
            if (new File(thumbPath).exists() && new File(currentImagePath).exists()) {
                try {
                    ExifInterface exif = new ExifInterface(thumbPath);
                    float[] latLong = new float[2];
                    if (exif.getLatLong(latLong)) {
                        latitude = latLong[0];
                        longitude = latLong[1];
                    }
                    if (thumbFile != null) {
                        dateTaken = thumbFile.mDateTaken;
                        LogUtil2.debug(TAG, "copyReWriteExif, datetaken error path=" + currentImagePath);
                    }
                    orientation = exif.getAttributeInt("Orientation", 1);
                    orientation = normalizeOrientation(orientation);
                    LogUtil2.verbose(TAG, "copyReWriteExif, orientation=" + orientation);
                } catch (Exception ex) {
                    LogHelper.logException("copyReWriteExif_path, get attr failed. e=", ex, "ExifUtils");
                }
                try {
                    OppoExifInterface exifInterface = new OppoExifInterface();
                    exifInterface.readExif(thumbPath);
                    OppoExifTag exiftag = exifInterface.getTag(OppoExifInterface.TAG_USER_COMMENT);
                    userComment = exiftag != null ? exiftag.getValueAsString() : null;
                } catch (Exception ex2) {
                    LogHelper.logException("copyReWriteExif_path, get tag failed. e=", ex2, "ExifUtils");
                }
                LogUtil2.verbose(TAG, "copyReWriteExif_path, latitude=" + latitude + " longitude=" + longitude + " dateTaken=" + dateTaken + "exifTagValue=" + userComment);
                setExif = writeExif(currentImagePath, userComment, dateTaken, latitude, longitude, globalId, orientation);
                GalleryFileUtil.setLongConfig(currentImagePath, dateModify);
                File tempFile = new File(currentImagePath);
                if (tempFile.length() == 0) {
                    LogHelper.logMessage("copyReWriteExif_path, File corrupted: ", currentImagePath, "ExifUtils");
                }
                return setExif;
            }
        }
        return false;
    }

    public static boolean copyExifOfImage(ImageFile imgFile, String currentImagePath, boolean clearUndetectExif) {
        String thumbPath;
        if (imgFile.isRecycle()) {
            thumbPath = imgFile.mData;
        } else {
            thumbPath = imgFile.mOriginalData;
        }
        return copyExifFromPath(imgFile, thumbPath, currentImagePath, imgFile.mGlobalId, imgFile.mDateModify, clearUndetectExif);
    }

    private static boolean writeExif(String currentImagePath, String exifTagValue, long dateTaken, double latitude, double longitude, String globalId, int orientation) {
        try {
            OppoExifInterface exifInterface = new OppoExifInterface();
            exifInterface.setTag(exifInterface.buildTag(OppoExifInterface.TAG_USER_COMMENT, buildUserComment(exifTagValue, globalId)));
            exifInterface.setTag(exifInterface.buildTag(OppoExifInterface.TAG_ORIENTATION, Integer.valueOf(orientation)));
            if (dateTaken <= 0 && !TextUtils.isEmpty(globalId)) {
                dateTaken = GalleryDbHelper.queryDateTaken(CloudApplication.appContext, globalId);
                LogUtil2.debug(TAG, "writeExif, datetaken error path=" + currentImagePath);
            }
            if (dateTaken <= 0) {
                dateTaken = new File(currentImagePath).lastModified();
            }
            exifInterface.addDateTimeStampTag(OppoExifInterface.TAG_DATE_TIME, dateTaken, Calendar.getInstance().getTimeZone());
            exifInterface.addGpsDateTimeStampTag(dateTaken);
            if (latitude != 0.0d || longitude != 0.0d) {
                exifInterface.addGpsTags(latitude, longitude);
            }
            exifInterface.forceRewriteExif(currentImagePath);
            return true;
        } catch (Exception ex) {
            LogHelper.logException("writeExif, e=", ex, "ExifUtils");
            return saveByAndroidExif(currentImagePath, exifTagValue, dateTaken, latitude, longitude, globalId, orientation);
        }
    }

    private static boolean saveByAndroidExif(String currentImagePath, String userComment, long dateTaken, double latitude, double longitude, String globalid, int orientation) {
        try {
            ExifInterface exif = new ExifInterface(currentImagePath);
            LogUtil2.debug(TAG, "saveByAndroidExif, filePath=" + currentImagePath + " userComment=" + userComment + " dateTaken=" + dateTaken + " longitude=" + longitude + " latitude=" + latitude + " globalid=" + globalid + " orientation=" + orientation);
            if (dateTaken <= 0 && !TextUtils.isEmpty(globalid)) {
                dateTaken = GalleryDbHelper.queryDateTaken(CloudApplication.appContext, globalid);
                LogUtil2.debug(TAG, "saveByAndroidExif, datetaken error path=" + currentImagePath);
            }
            if (dateTaken <= 0) {
                dateTaken = new File(currentImagePath).lastModified();
            }
            exif.setAttribute("UserComment", buildUserComment(userComment, globalid));
            Date date = new Date(dateTaken);
            exif.setAttribute("DateTime", dateTimeFormat.format(date));
            exif.setAttribute("GPSDateStamp", dateFormat.format(date));
            exif.setAttribute("GPSTimeStamp", timeFormat.format(date));
            if (latitude != 0.0d || longitude != 0.0d) {
                exif.setAttribute("GPSLatitude", GpsUtils.toGpsCoordinate(latitude));
                exif.setAttribute("GPSLatitudeRef", GpsUtils.latitudeRef(latitude));
                exif.setAttribute("GPSLongitude", GpsUtils.toGpsCoordinate(longitude));
                exif.setAttribute("GPSLongitudeRef", GpsUtils.longitudeRef(longitude));
            }
            exif.setAttribute("Orientation", String.valueOf(orientation));
            exif.saveAttributes();
            return true;
        } catch (Exception ex) {
            LogHelper.logException("saveByAndroidExif, ex=", ex, "ExifUtils");
            return false;
        }
    }

    // The user comment has the form "<text>\0<json>"; the JSON part carries the global id.
    private static String buildUserComment(String userComment, String globalId) {
        int index = -1;
        String originJsonString = null;
        if (!TextUtils.isEmpty(userComment)) {
            index = userComment.indexOf("\u0000");
        }
        if (index > -1) {
            originJsonString = userComment.substring(index + 1);
            userComment = userComment.substring(0, index);
        }
        JSONObject jsonUserComment = null;
        if (!TextUtils.isEmpty(originJsonString)) {
            try {
                jsonUserComment = new JSONObject(originJsonString);
            } catch (JSONException ex) {
                LogHelper.logException("generateUserCommentString, e1=", ex, "ExifUtils");
            }
        }
        if (jsonUserComment == null) {
            jsonUserComment = new JSONObject();
        }
        try {
            jsonUserComment.put("thumb_globalid", globalId);
        } catch (JSONException ex2) {
            LogHelper.logException("generateUserCommentString, e2=", ex2, "ExifUtils");
        }
        String result = (userComment == null ? "" : userComment) + "\u0000" + jsonUserComment;
        LogHelper.logValue("generateUserCommentString, result=", result, "ExifUtils");
        return result;
    }

    public static String getFileGlobalId(String imagePath) {
        String globalId = null;
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        if (new File(imagePath).exists()) {
            try {
                OppoExifInterface ei = new OppoExifInterface();
                ei.readExif(imagePath);
                OppoExifTag userCommentTag = ei.getTag(OppoExifInterface.TAG_USER_COMMENT);
                if (userCommentTag != null) {
                    String userComment = userCommentTag.getValueAsString();
                    if (!(TextUtils.isEmpty(userComment) || !userComment.contains(IMAGE_EXIF_GID_KEY_NAME))) {
                        globalId = userComment.substring(userComment.indexOf("\u0000") + 1);
                        globalId = new JSONObject(globalId).get(IMAGE_EXIF_GID_KEY_NAME).toString();
                    }
                }
            } catch (Exception ex) {
                LogHelper.logException("getFileGlobalId, get gid failed. e=", ex, "ExifUtils");
            }
            LogUtil2.verbose(TAG, "getFileGlobalId, globalId=" + globalId);
        }
        return globalId;
    }
}
