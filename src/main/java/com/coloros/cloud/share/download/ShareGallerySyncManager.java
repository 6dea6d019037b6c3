/*
 * Manages shared albums as a process-wide singleton joining the device gallery, the local share
 * database and the cloud. It turns picked gallery media into SharedImageEntity rows and creates
 * albums locally, then on the server in the background. It also retries albums that never got a
 * server group id, deletes albums and images, and fetches thumbnails into a cache directory. Most
 * reads and writes go through the ShareGalleryDbManager singleton, gallery lookups are SQL IN
 * selections over original paths or ids, and album deletions are announced on the default
 * EventBus.
 */
package com.coloros.cloud.share.download;

import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.protocol.share.CreateSharedAlbumResponse;
import com.coloros.cloud.share.album.agent.OrientationHelper;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.model.IntValue;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

import app.upload.callback.KeyCompletionHandler;
import app.upload.callback.UploadOptions;
import app.upload.crypto.FileUtil;
import app.upload.response.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareGallerySyncManager {
    private static String TAG = "ShareGallerySyncManager";
    /**
     * Shared cache directory on external storage; buildCachePath names thumbnails inside it and
     * clearAllCached empties it.
     */
    private static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/ColorOS/OCloud/.Cache/ShareAlbum/";
    /**
     * Static lock that serializes insertSharedImage2Db across threads; albumIdLock below only
     * guards reading the time and deriving the album id together.
     */
    private static final Object SYNC_LOCK = new Object();
    private final Object albumIdLock = new Object();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ShareGallerySyncManager sInstance;

    public static ShareGallerySyncManager getInstance() {
        if (sInstance == null) {
            synchronized (ShareGallerySyncManager.class) {
                if (sInstance == null) {
                    sInstance = new ShareGallerySyncManager();
                }
            }
        }
        return sInstance;
    }

    // Doubles single quotes so a path can sit inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns null when the list or group id is empty, otherwise a list in input order holding
     * only files whose checkMd5 passes. Each input is matched by original path against the gallery
     * rows queried below. When no rows are left, the caller's own ImageFile is used: for inputs a
     * and b with only a found, a uses its gallery row, which is then removed, and b falls back to
     * its own ImageFile.
     */
    public List<SharedImageEntity> querySharedImage(List<ShareFileInfo> mediaImageFiles, String clientGroupId, long timeStamp) {
        List<SharedImageEntity> sharedImageEntities = null;
        ImageFile imageFile = null;
        if(CloudUtils.isEmpty(mediaImageFiles) || TextUtils.isEmpty(clientGroupId)){
            LogUtil2.info(TAG, "[querySharedImage] mediaImageFiles or clientGroupId is null");
            return sharedImageEntities;
        }
        if(!CloudUtils.isEmpty(mediaImageFiles)) {
            StringBuilder imageQuery = new StringBuilder("_original_data");
            imageQuery.append(" in ");
            imageQuery.append("('");
            // The first path is written without a leading comma so each later one can be prefixed
            // with ", ", giving for example _original_data in ('/p/a.jpg', '/p/b.mp4').
            imageQuery.append(escapeQuotes(mediaImageFiles.get(0).getImageFile().mOriginalData) + "'");
            int imgNum = 0;
            // These counts are only logged.
            int vidNum = 0;
            boolean isVideo = mediaImageFiles.get(0).getImageFile().isVideo();
            if (isVideo) {
                vidNum = 1;
            } else {
                imgNum = 1;
            }
            for (int i = 1; i < mediaImageFiles.size(); i++) {
                imageFile = mediaImageFiles.get(i).getImageFile();
                imageQuery.append(", '" + escapeQuotes(imageFile.mOriginalData) + "'");
                if (imageFile.isVideo()) {
                    vidNum++;
                } else {
                    imgNum++;
                }
            }
            imageQuery.append(")");
            List<ImageFile> imageFiles = GalleryProviderUtils.queryImageFiles(CloudApplication.appContext, null, null, imageQuery.toString(), null, null);
            sharedImageEntities = new ArrayList<>();
            LogUtil2.debug(TAG, "videoCount = " + vidNum + ", imageCount = " + imgNum);
            for (ShareFileInfo fileInfo : mediaImageFiles) {
                imageFile = fileInfo.getImageFile();
                if (!CloudUtils.isEmpty(imageFiles)) {
                    for (int i = 0; i < imageFiles.size(); i++) {
                        ImageFile image = imageFiles.get(i);
                        if (!TextUtils.isEmpty(image.mOriginalData) && image.mOriginalData.equals(imageFile.mOriginalData)) {
                            if (image.checkMd5()) {
                                // The gallery row keeps its own data but takes orientation and
                                // display name from the caller's file before the entity is built.
                                image.mOrientation = imageFile.mOrientation;
                                image.mDisplayName = imageFile.mDisplayName;
                                SharedImageEntity shareImageEntity = buildSharedImageEntity(image, clientGroupId, timeStamp, fileInfo.getMode(),fileInfo.getPath());
                                sharedImageEntities.add(shareImageEntity);
                            }
                            // A matched row is removed whether or not its MD5 check passed, so
                            // each row serves at most one input; the break right after stops the
                            // index loop from running over the shrunken list.
                            imageFiles.remove(i);
                            break;
                        }
                    }
                } else {
                    if (imageFile.checkMd5()) {
                        SharedImageEntity shareImageEntity = buildSharedImageEntity(imageFile, clientGroupId, timeStamp, fileInfo.getMode(),fileInfo.getPath());
                        sharedImageEntities.add(shareImageEntity);
                    }
                }
            }
        }
        return sharedImageEntities;
    }

    /**
     * Returns the new client group id at once; the local album row exists by then, while
     * CreateAlbumTask makes the server call in the background.
     */
    public String createSharedAlbum(String moduleName) {

        String clientGroupId;
        long date;
        // Time and id are taken under one lock, so the id is always derived from exactly the time
        // read here.
        synchronized (albumIdLock) {
            date = System.currentTimeMillis();
            clientGroupId = generateAlbumClientGroupId(date, moduleName);
        }

        ShareGalleryDbManager.getInstance().createSharedAlbum(moduleName, clientGroupId);
        ThreadUtils.runInBackground(new CreateAlbumTask(this,moduleName, clientGroupId));
        return clientGroupId;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * clientGroupIds must not be null; album rows are deleted first, then their image rows, then a
     * ThumbUpdatedEvent is posted.
     */
    public void deleteSharedAlbums(List<String> clientGroupIds) {
        LogUtil2.debug(TAG, "[deleteSharedAlbum] count=" + clientGroupIds.size());
        ShareGalleryDbManager.getInstance().deleteAlbums(clientGroupIds);
        ShareGalleryDbManager.getInstance().deleteAlbumImages(clientGroupIds);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ThumbUpdatedEvent());
    }

    public void deleteAlbumEntries(List<String> shareIds) {
        ShareGalleryDbManager.getInstance().deleteImages(shareIds);
    }

    /**
     * Albums with a null or non-positive group_id are sent to the server again one by one, most
     * recently updated first. A positive returned group id is stored. A reply with a non-positive
     * id is treated, per the log below, as over the maximum count, and that album is deleted
     * locally. A null reply leaves the album untouched for a later call.
     */
    public void retryCreateFailedAlbums() {
        List<SharedAlbumEntity> failedAlbums = ShareGalleryDbManager.getInstance()
                .queryAlbums(null, "(group_id IS NULL ) OR (group_id<= 0)",
                        null, null, null, "update_time DESC,create_time DESC",
                        null);
        if(CloudUtils.isEmpty(failedAlbums)){
            return;
        }

        LogUtil2.debug(TAG, "[retryCreateFailedAlbum] Failed count=" + failedAlbums.size());
        List<String> failedIds = new ArrayList<>(); // ids exceeding max count
        CreateSharedAlbumResponse.CreateSharedAlbumResult result;
        for(SharedAlbumEntity album: failedAlbums){
            result = CloudDataModel.createSharedAlbum(album.getGroupName(), album.getClientGroupId());
            if(result != null){
                if(result.mGroupId > 0){
                    ShareGalleryDbManager.getInstance().updateAlbumGroupId(album.getClientGroupId(), result);
                } else {
                    failedIds.add(album.getClientGroupId());
                }
            }
        }

        if(!CloudUtils.isEmpty(failedIds)){
            LogUtil2.info(TAG, "[retryCreateFailedAlbum] Failed due to exceed max count=" + failedIds.size());
            deleteSharedAlbums(failedIds);
        }

        // Posted whenever at least one failed album was found, even if every retry failed.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntValue());

    }

    /**
     * Looks up gallery rows for share images still lacking a file id and stores any that are
     * found. It then requests an "album_share" sync, even when the gallery held none of them.
     */
    public void updateShareDbAfterSync() {
        LogUtil2.info(TAG, "updateShareDbAfterSync");
        List<SharedImageEntity> noFileIdShareImages = ShareGalleryDbManager.getInstance().queryImagesWithoutFileId();
        if(CloudUtils.isEmpty(noFileIdShareImages)){
            return;
        }

        StringBuilder imageQuery = new StringBuilder("_original_data");
        imageQuery.append(" in ");
        imageQuery.append("('");
        imageQuery.append(escapeQuotes(noFileIdShareImages.get(0).getOriginalData()) + "'");
        for (SharedImageEntity image: noFileIdShareImages){
            imageQuery.append(", '" + escapeQuotes(image.getOriginalData()) + "'");
        }
        imageQuery.append(")");
        List<ImageFile> imageFiles = GalleryProviderUtils.queryImageFiles(CloudApplication.appContext, null, null, imageQuery.toString(), null, null);

        if(!CloudUtils.isEmpty(imageFiles)){
            ShareGalleryDbManager.getInstance().insertImageFiles(imageFiles);
        }

        AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 0, 0x10000);
    }

    public SharedImageEntity getSharedImage(String shareId) {
        return ShareGalleryDbManager.getInstance().querySharedImageByShareId(shareId);
    }

    /**
     * Re-checks thumbnails for every stored image, with no upload options and no completion
     * handler.
     */
    public void refreshSharedImages() {
        List<SharedImageEntity> images = ShareGalleryDbManager.getInstance().queryAllImages();
        downloadAlbumCoverThumbs(images, null, null);
    }

    /**
     * The md5 hex of time, account token and module name concatenated, so the same three inputs
     * always give the same id.
     */
    private String generateAlbumClientGroupId(long createTime, String moduleName) {
        String token = AccountUtils.getToken(CloudApplication.appContext);
        String clientGroupId = com.coloros.cloud.util.CloudUtils.md5Hex(createTime + token + moduleName);
        LogUtil2.info(TAG, "generateAlbumClientGroupId createTime " + createTime
                + ", moduleName = " + moduleName + ", clientGroupId = " + clientGroupId);
        return clientGroupId;
    }

    /**
     * With refreshAtOnce, the server refresh runs synchronously before the local table is read.
     */
    public List<SharedAlbumEntity> getSharedAlbums(boolean refreshAtOnce) {
        if(refreshAtOnce){
            CloudDataModel.updateAllSharedAlbum();
        }

        return ShareGalleryDbManager.getInstance().queryAllAlbums();
    }

    public ArrayList<SharedImageEntity> getSharedImagesByAlbum(String clientGroupId) {
        return ShareGalleryDbManager.getInstance().queryAllImagesWithClientGroupId(clientGroupId);
    }

    /**
     * Deletes only plain files directly inside the cache directory; subfolders are left alone, and
     * a failed delete is logged without stopping the loop.
     */
    public void clearAllCached() {
        File dir = new File(CACHE_DIR);
        if(!dir.exists() || !dir.isDirectory()){
            LogUtil2.warning(TAG, "clearAllCached, dir not exists.");
            return;
        }

        File [] files= dir.listFiles();
        if(files == null || files.length==0){
            return;
        }

        for (File file:files) {
            if(file.exists()&&file.isFile()){//判断是否为文件
                if(!file.delete()){
                    LogUtil2.error(TAG, "clearAllCached, file delete failed.");
                }
            }
        }
    }

    /**
     * Only deletes the image rows tied to localAlbumId and clientGroupId; no group id is written
     * here.
     */
    public void updateAlbumGroupId(long localAlbumId, String clientGroupId) {
        ShareGalleryDbManager.getInstance().deleteUserAlbumImages(localAlbumId, clientGroupId);
    }

    /**
     * After the owner handed the album over: the rows of the group name the new owner, and the
     * current user no longer owns them.
     */
    public void updateAlbumOwner(long groupId, String ownerId) {
        // Every row returned for the group is changed and written back in one update call; when no
        // rows are found, nothing is written.
        ArrayList<SharedAlbumEntity> albums = ShareGalleryDbManager.getInstance().queryAlbumInfoByGroupId(groupId);
        if (albums == null || albums.isEmpty()) {
            return;
        }
        for (SharedAlbumEntity album : albums) {
            album.setOwnerId(ownerId);
            album.setOwner(false);
        }
        ShareGalleryDbManager.getInstance().updateAlbums(albums);
    }

    public ArrayList<SharedImageEntity> getSharedImagesByAlbumId(long albumId) {
        return ShareGalleryDbManager.getInstance().queryAllImagesWithGroupId(albumId);
    }

    /**
     * The cleanup runs in the background, so the returned list may be read before it finishes.
     */
    public List<SharedAlbumEntity> loadSharedAlbums(boolean updateImmediately) {
        if(updateImmediately){
            ThreadUtils.runInBackground(new CleanupTask(this));
        }

        return ShareGalleryDbManager.getInstance().queryAllAlbums();
    }

    /**
     * Handles each image in turn, skipping it when md5 or file id is empty; the target is the
     * stored local path or else a cache path from buildCachePath. An existing file is reported to
     * the handler at once with an empty ResponseInfo, and its path is saved when that info is OK.
     * A missing file is queued for download with a ThumbPathCallback.
     */
    public void downloadAlbumCoverThumbs(List<SharedImageEntity> images,
                                         UploadOptions uploadOptions, KeyCompletionHandler completionHandler) {
        if (CloudUtils.isEmpty(images)) {
            return;
        }
        for (SharedImageEntity sharedImage : images) {
            String localPath = "";
            String md5 = sharedImage.getMd5();
            String fileId = sharedImage.getFileId();
            Map<String, String> fileMap = new HashMap<>();
            if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(fileId)) {
                LogUtil2.error(TAG, "downloadAlbumCoverThumb failed. ownerId is null");
                continue;
            }
            localPath = sharedImage.getLocalPath();
            if(TextUtils.isEmpty(localPath) ){
                String url = sharedImage.getOriginalData();
                localPath = buildCachePath(fileId, url);
            }

            fileMap.put(fileId,localPath);
            LogUtil2.info(TAG, "fileMap = " + fileMap.toString());
            // A callback is built for each image so that its completion is tied back to this
            // entity.
            ThumbPathCallback tpc = new ThumbPathCallback(this,completionHandler, sharedImage);
            Map<String, String> toDownLoadingFiles = new HashMap<>();
            if (!fileMap.isEmpty()) {
                for (String key : fileMap.keySet()) {
                    File file = new File(fileMap.get(key));
                    if (!file.exists()) {
                        toDownLoadingFiles.put(key, file.getAbsolutePath());
                        continue;
                    }
                    String absolutePath = file.getAbsolutePath();
                    ResponseInfo info = ResponseInfo.emptyResponse();
                    if (completionHandler != null) {
                        completionHandler.onComplete(key, absolutePath, info);
                    }
                    if (info.isOk()) {
                        ShareGalleryDbManager.getInstance().updateImageThumbLocalPath(key, absolutePath);
                    }
                }
            }
            if (!toDownLoadingFiles.isEmpty()) {
                boolean isPosterVideo = FileUtil.isVideoFile(sharedImage.getOriginalData());
                CloudSyncManager.getInstance().downloadShareThumbs(100, toDownLoadingFiles,
                        AccountUtils.getToken(CloudApplication.appContext), uploadOptions, tpc,
                        "album", sharedImage.getAlbumId(), md5, isPosterVideo);
            }
        }
    }


    /**
     * Returns ShareFileInfo items ordered as in fileIds, not as the query returns them; ids with
     * no gallery row are skipped. Returns null when fileIds is empty or the query finds nothing.
     */
    public List<ShareFileInfo> buildSharedImageList(List<Integer> fileIds, String originPath, int offset) {
        if (!CloudUtils.isEmpty(fileIds)) {
            StringBuilder selection = new StringBuilder();
            selection.append("_id IN (");
            for (Integer fileid : fileIds) {
                selection.append(fileid + ",");
            }
            // Replaces the trailing comma with ")", so ids 5 and 9 give "_id IN (5,9)".
            selection = selection.replace(selection.length() - 1, selection.length(), ")");
            List<ImageFile> fileList = GalleryProviderUtils.queryImageFilesOfType(CloudApplication.appContext, MediaStore.Files.getContentUri("external"), null, selection.toString(), null, null, 1);
            if (fileList != null && !fileList.isEmpty()) {
                List<ImageFile> sharedImageList = new ArrayList<>();
                Integer fileId = null;
                for (Integer id : fileIds) {
                    for (ImageFile media : fileList) {
                        if (media.mId == id) {
                            sharedImageList.add(media);
                            // The break right after the removal leaves the for-each before its
                            // iterator advances over the changed list; removing the match also
                            // shortens later scans.
                            fileList.remove(media);
                            break;
                        }
                    }
                }
                List<ShareFileInfo> shareImageList = new ArrayList<>();
                for (ImageFile media : sharedImageList) {
                    int i = sharedImageList.indexOf(media);
                    ShareFileInfo fileinfo = new ShareFileInfo();
                    fileinfo.setImageFile(media);
                    // Modes count up from offset in result order: fileIds 9 then 5 with offset 10
                    // give mode 10 to id 9 and 11 to id 5.
                    fileinfo.setMode(i+offset);
                    fileId = media.mId;
                    fileinfo.setPath(originPath);
                    shareImageList.add(fileinfo);
                }
                return shareImageList;
            }
        }
        return null;
    }

    public void cacheImageFiles(List<ImageFile> imageFileList) {
        ShareGalleryDbManager.getInstance().saveImageFiles(imageFileList);
    }

    /**
     * Works like downloadAlbumCoverThumbs, but only the file id is required, and existing files
     * are skipped silently because filterMissingFiles gets no handler. Missing files are fetched
     * through the H5 download path with the first entry of albumIds, so albumIds must hold at
     * least one element whenever a download starts.
     */
    public void downloadSharedImageThumbs(long localAlbumId, String token, List<String> albumIds, List<SharedImageEntity> images,
                                          UploadOptions uploadOptions, KeyCompletionHandler completionHandler) {
        if (CloudUtils.isEmpty(images)) {
            return;
        }
        for (SharedImageEntity sharedImage : images) {
            String localPath = "";
            String md5 = sharedImage.getMd5();
            String fileId = sharedImage.getFileId();
            Map<String, String> fileMap = new HashMap<>();
            if (TextUtils.isEmpty(fileId)) {
                LogUtil2.error(TAG, "downloadAlbumCoverThumb failed. ownerId is null");
                continue;
            }
            localPath = sharedImage.getLocalPath();
            if(TextUtils.isEmpty(localPath) ){
                String url = sharedImage.getOriginalData();
                localPath = buildCachePath(fileId, url);
            }

            fileMap.put(fileId,localPath);
            LogUtil2.info(TAG, "fileMap = " + fileMap.toString());
            Map<String, String> toDownLoadingFiles = filterMissingFiles(fileMap, null);
            if (!toDownLoadingFiles.isEmpty()) {
                boolean isPosterVideo = FileUtil.isVideoFile(sharedImage.getOriginalData());
                CloudSyncManager.getInstance().downloadShareThumbsFromH5(100, toDownLoadingFiles,
                        AccountUtils.getToken(CloudApplication.appContext), uploadOptions, completionHandler,
                        "album", localAlbumId, albumIds.get(0), token, isPosterVideo);
            }
        }
    }


    /**
     * The name is the md5 hex of fileId inside CACHE_DIR. Video urls get ".png"; other urls keep
     * the text from their last dot, so ".../pic.heic" keeps ".heic". An empty url or one with no
     * dot gets ".jpg".
     */
    public String buildCachePath(String fileId,String url) {
        StringBuilder builder = new StringBuilder();
        builder.append(CACHE_DIR);
        builder.append(com.coloros.cloud.util.CloudUtils.md5Hex(fileId));
        if (FileUtil.isVideoFile(url)) {
            builder.append(".png");
        } else if(!TextUtils.isEmpty(url)) {
            int endIndex = url.lastIndexOf('.');
            if (endIndex != -1) {
                String suffix = url.substring(endIndex);
                builder.append(suffix);
            } else {
                builder.append(".jpg");
            }
        } else {
            builder.append(".jpg");
        }
        return builder.toString();
    }

    /**
     * Copies the gallery fields, stores orientation and coordinates as a JSON string in fileInfo,
     * marks the entity as local and derives its key from path, group and time.
     */
    private SharedImageEntity buildSharedImageEntity(ImageFile image, String clientGroupId, long timeStamp, int mode,String path) {
        SharedImageEntity sharedImage = new SharedImageEntity();
        sharedImage.setClientGroupId(clientGroupId);
        sharedImage.setMd5(image.mMd5);
        sharedImage.setOriginalData(image.mOriginalData);
        sharedImage.setSize(image.mSize);
        OrientationHelper orientation = new OrientationHelper();
        String displayName = image.mDisplayName;
        orientation.setOrientation(image.mOrientation);
        String mimeType = image.mMimeType;
        orientation.latitude = image.mLatitude;
        orientation.longitude = image.mLongitude;
        sharedImage.setFileInfo(CloudUtils.toJson(orientation));
        sharedImage.setMediaType(image.mMediaType);
        sharedImage.setTimestamp(timeStamp);
        sharedImage.setDateTaken(image.mDateTaken);
        sharedImage.setFileId(image.mFileid);
        sharedImage.setRouteSn(image.mRouteSn);
        sharedImage.setLocal(true);
        sharedImage.setMode(mode);
        sharedImage.setPath(path);
        String key = generateSharedImageKey(clientGroupId, sharedImage.getOriginalData(), sharedImage.getPath(), timeStamp);
        sharedImage.setKey(key);
        return sharedImage;
    }

    /**
     * Returns the entries whose files are missing, under their original keys with absolute paths.
     * Existing files are reported to the handler, if one is given, with an empty response. A null
     * or empty map yields an empty map.
     */
    private Map<String, String> filterMissingFiles(Map<String, String> fileMap, KeyCompletionHandler completionHandler) {
        Map<String, String> filterFiles = new HashMap<>();
        File file;
        if(fileMap==null||fileMap.isEmpty()){
            return filterFiles;
        }
        for (String key: fileMap.keySet()){
            String localPath = fileMap.get(key);
            file = new File(localPath);
            if (!file.exists()) {
                filterFiles.put(key, file.getAbsolutePath());
            } else if (completionHandler != null) {
                completionHandler.onComplete(key, file.getAbsolutePath(), ResponseInfo.emptyResponse());
            }
        }
        return filterFiles;
    }

    private String generateSharedImageKey(String clientGroupId, String originData, String path, long timeStamp){
        // The same original path, path, group and timestamp always give the same key; the UUID is
        // only logged.
        String key = com.coloros.cloud.util.CloudUtils.md5Hex(originData + path + clientGroupId + timeStamp);
        LogUtil2.info(TAG, "generateSharedImageKey key = " + key + ", uuid = " + UUID.randomUUID());
        return key;
    }

    /**
     * Returns the count from updateImageGroupIds, or 0 for an empty list; the static lock stops
     * concurrent calls from updating at the same time.
     */
    public int insertSharedImage2Db(List<SharedImageEntity> list,String clientId) {
        if (!CloudUtils.isEmpty(list)) {
            synchronized (SYNC_LOCK) {
                return ShareGalleryDbManager.getInstance().updateImageGroupIds(list, clientId);
            }
        } else {
            LogUtil2.info(TAG, "[insertSharedImage2Db] list is null");
            return 0;
        }
    }
}
