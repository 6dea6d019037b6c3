/*
 * Decides whether a downloaded local copy of a cloud file matches the cloud copy by comparing MD5
 * digests, and uses the answer to show or hide a not-downloaded label, to open the file, or to
 * show a download notice dialog. A static LRU cache, keyed by local path, keeps each computed
 * digest with the file size and modification time it was taken at. An entry is reused only while
 * both still match the file; otherwise the digest is recomputed and stored again, on a background
 * executor for the UI paths. The two open methods first try an image browser and only fall back to
 * the MD5 check or to opening the file when the item is not an image.
 */
package com.nearme.clouddisk.manager.common;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferType;
import com.nearme.clouddisk.module.filemanager.common.FileType;
import com.coloros.cloud.R;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ToastUtils;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.activity.CloudImgBrowserActivity;
import com.nearme.clouddisk.activity.LocalImgBrowserActivity;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.module.filemanager.common.FileUtils;
import com.nearme.clouddisk.module.filemanager.common.FileWrapper;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.template.activity.MediaBaseActivity;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.item.FileBlockItem;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskIntentHelper;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *检查本地文件是否与云上文件相同，根据MD5判断
 */
public class MD5CheckFileManager {
    private static final String TAG = "MD5CheckFileManager";
    /**
     * LruCache counts each entry as one unless sizeOf is overridden, so this caps the shared cache
     * at 500 paths, dropping the least recently used.
     */
    private static final int MD5_MSG_CACHE_NUM = 500;
    /**
     * Shared by every method here and by callers of getMD5CheckCache, from both the main thread
     * and background executors.
     */
    private static LruCache<String, FileCacheBean> sMD5CheckCache = new LruCache<>(MD5_MSG_CACHE_NUM);

    private MD5CheckFileManager() {
    }

    private static void dealCloudFile(NearAlertDialog alertDialogHelper) {
        CloudDiskDialogHelper.showAlertDialog(alertDialogHelper);
    }

    /**
     * 处理云上文件未下载且未备份的labelview
     *
     * @param activity
     * @param clickItem
     */
    public static void dealWithNotDownloadLabel(final Activity activity, final FileBlockItem clickItem, final View notDownLoadLabel) {
        // The background hash holds only this weak reference, so a pending task does not keep the
        // activity reachable.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final CloudFileEntity clickEntity = clickItem.getData();
        // State 1 hides the label and state 0 shows it without any file access; -1 triggers a
        // check; any other value shows the label.
        final int existsState = clickItem.getExistsState();
        // setViewVisibility compares this tag with the entity id, so a late background result
        // cannot change a recycled view that now shows another file.
        notDownLoadLabel.setTag(clickEntity.getId());
        if (existsState == 1) {
            notDownLoadLabel.setVisibility(View.GONE);
        } else if (existsState == 0) {
            notDownLoadLabel.setVisibility(View.VISIBLE);
        } else if (existsState == -1) {
            final String downloadPath = clickItem.getDownloadPath();
            final File file = new File(downloadPath);
            // A size match is a cheap precondition before hashing; any mismatch, or no file, goes
            // to the branch below.
            if (file.exists() && file.length() == clickEntity.getSize()) {
                FileCacheBean fileCacheBean = sMD5CheckCache.get(downloadPath);
                final String cloudMD5 = clickEntity.getMd5();
                // A cache hit needs both size and lastModified unchanged; for example, a file
                // rewritten with the same length gets a new lastModified and is hashed again.
                if (fileCacheBean != null && fileCacheBean.mFileSize == file.length() && fileCacheBean.mLastModifyTime == file.lastModified()) {
                    if (TextUtils.equals(fileCacheBean.fileMD5, cloudMD5)) {
                        clickItem.setExistsState(1);
                        notDownLoadLabel.setVisibility(View.GONE);
                    } else {
                        clickItem.setExistsState(0);
                        notDownLoadLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    notDownLoadLabel.setTag(clickEntity.getId());
                    // The digest is computed off the main thread; results reach the label through
                    // setViewVisibility, which posts to the main thread when needed.
                    CloudDiskExecutorHelper.getInstance().executeOnMD5CheckIO(new Runnable() {
                        @Override
                        public void run() {
                            if (!CloudDiskUtil.checkActivityIsAlive(activityRef.get())) {
                                return;
                            }
                            String localMD5 = CloudUtils.md5OfFile(file);
                            // Size and lastModified are read after hashing and stored with the
                            // digest for later hit checks.
                            sMD5CheckCache.put(downloadPath, new FileCacheBean(file.length(), file.lastModified(), localMD5));
                            // The item's exists state is written here too, so the next bind takes
                            // the fast state 1 or 0 path.
                            if (TextUtils.equals(localMD5, cloudMD5)) {
                                clickItem.setExistsState(1);
                                setViewVisibility(activityRef, notDownLoadLabel, View.GONE, clickEntity.getId());
                            } else {
                                clickItem.setExistsState(0);
                                setViewVisibility(activityRef, notDownLoadLabel, View.VISIBLE, clickEntity.getId());
                            }
                        }
                    });
                }
            } else {
                // Drops the stale cache entry for this path.
                if (sMD5CheckCache.get(downloadPath) != null) {
                    sMD5CheckCache.remove(downloadPath);
                }
                clickItem.setExistsState(0);
                notDownLoadLabel.setVisibility(View.VISIBLE);
                // A local file whose size differs from the cloud size is deleted, so the path is
                // free for a new download.
                if (file.exists() && file.delete()) {
                    LogUtil2.debug(TAG, "delete same name file");
                }
            }
        } else {
            notDownLoadLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the live cache itself, so changes made through it affect every check in this class.
     */
    public static LruCache<String, FileCacheBean> getMD5CheckCache() {
        return sMD5CheckCache;
    }

    /**
     * Runs synchronously: on a cache miss the MD5 is computed on the calling thread. Returns true
     * only when the file exists and its digest equals the entity's MD5; there is no size pre-check
     * here.
     */
    public static boolean isSameFileLocalAndCloud(CloudFileTransEntity transEntity) {
        String downloadPath = CloudDiskSettingManager.getInstance().CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + transEntity.getLocalPath();
        File file = new FileWrapper(downloadPath);
        if (file.exists()) {
            FileCacheBean fileCacheBean = sMD5CheckCache.get(downloadPath);
            String cloudMD5 = transEntity.getMd5();
            // On a valid cache hit with a different digest the method returns false without
            // hashing again.
            if (fileCacheBean != null && fileCacheBean.mFileSize == file.length() && fileCacheBean.mLastModifyTime == file.lastModified()) {
                if (TextUtils.equals(fileCacheBean.fileMD5, cloudMD5)) {
                    return true;
                }
            } else {
                String localMD5 = CloudUtils.md5OfFile(file);
                sMD5CheckCache.put(downloadPath, new FileCacheBean(file.length(), file.lastModified(), localMD5));
                if (TextUtils.equals(localMD5, cloudMD5)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One cache entry: the digest plus the size and modification time it belongs to, compared on
     * lookup to tell if it is still valid.
     */
    public static class FileCacheBean {
        public String fileMD5;
        public long mFileSize;
        public long mLastModifyTime;

        public FileCacheBean(long fileSize, long lastModifyTime, String MD5) {
            this.mFileSize = fileSize;
            this.mLastModifyTime = lastModifyTime;
            this.fileMD5 = MD5;
        }
    }

    /**
     * 打开首页的云文件
     *
     * @param fragment
     * @param downloadPath
     * @param clickItem                文件对应的bean
     * @param itemList                 当前列表所有云文件的list
     * @param downloadNoticeDialog
     */
    public static void openHomeCloudFile(Fragment fragment, String downloadPath, FileBlockItem clickItem, List<BaseBlockItem> itemList, final NearAlertDialog downloadNoticeDialog) {
        // A null item, an empty path or a true result from CloudUtils.isEmpty(itemList) only logs and returns.
        if (clickItem == null || TextUtils.isEmpty(downloadPath) || com.android.ex.chips.util.CloudUtils.isEmpty(itemList)) {
            LogUtil2.error(TAG, String.format("openHomeCloudFile: clickItem is null or itemList is null or downloadPath = %s", downloadPath));
            return;
        }
        final FileWrapper file = new FileWrapper(downloadPath);
        // Returns when the file is missing and showIfNoNetwork returns false; an existing file
        // continues whatever the network state.
        if (!file.exists() && !ToastUtils.showIfNoNetwork(fragment.getActivity(), R.string.cd_no_network)) {
            return;
        }
        final WeakReference<Fragment> fragmentRef = new WeakReference<>(fragment);
        fragment = fragmentRef.get();
        if (!CloudDiskUtil.checkActivityIsAlive(fragment)) {
            return;
        }
        // Any image item is handed to the image browser here, whether or not a local copy exists.
        boolean open = previewCloudImg(fragment, clickItem, itemList);
        if (open) {
            LogUtil2.info(TAG, "openHomeCloudFile: previewCloudImg");
            return;
        }
        CloudFileEntity clickEntity = clickItem.getData();
        // Same flow as the label check: size match, then a cached or freshly computed digest
        // decides between opening the file and showing the dialog.
        if (file.exists() && file.length() == clickEntity.getSize()) {
            FileCacheBean fileCacheBean = sMD5CheckCache.get(downloadPath);
            final String cloudMD5 = clickEntity.getMd5();
            if (fileCacheBean != null && fileCacheBean.mFileSize == file.length() && fileCacheBean.mLastModifyTime == file.lastModified()) {
                if (TextUtils.equals(fileCacheBean.fileMD5, cloudMD5)) {
                    FileUtils.openFile(fragment.getActivity(), file);
                } else {
                    dealCloudFile(downloadNoticeDialog);
                }
            } else {
                FragmentActivity activity = fragment.getActivity();
                // Only a CloudBaseActivity host gets the loading dialog and the background hash;
                // with any other host nothing further happens on a cache miss.
                if (activity instanceof CloudBaseActivity) {
                    ((CloudBaseActivity) activity).showLoadingDialog(false, R.string.cd_enter_load);
                    CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                        @Override
                        public void run() {
                            final String localMD5 = CloudUtils.md5OfFile(file);
                            // The result goes back to the main thread, where the cache is updated
                            // and the loading dialog hidden before opening or showing the dialog.
                            CloudDiskExecutorHelper.getInstance().postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The entry is cached before the alive check, so a digest
                                    // computed for a closed screen is still reused next time.
                                    sMD5CheckCache.put(downloadPath, new FileCacheBean(file.length(), file.lastModified(), localMD5));
                                    final Fragment fragment = fragmentRef.get();
                                    if (!CloudDiskUtil.checkActivityIsAlive(fragment)) {
                                        return;
                                    }
                                    FragmentActivity activity = fragment.getActivity();
                                    ((CloudBaseActivity) activity).hideLoadingDialog();
                                    if (TextUtils.equals(localMD5, cloudMD5)) {
                                        FileUtils.openFile(activity, file);
                                    } else {
                                        CloudDiskDialogHelper.showAlertDialog(downloadNoticeDialog);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else {
            // A size mismatch or missing file invalidates the cached digest before the download
            // dialog is shown.
            if (sMD5CheckCache.get(downloadPath) != null) {
                sMD5CheckCache.remove(downloadPath);
            }
            dealCloudFile(downloadNoticeDialog);
        }
    }

    /**
     * 打开备份管理界面文件
     *
     * @param fragment
     * @param transEntity
     */
    public static void openManagerCloudFile(Fragment fragment, CloudFileTransEntity transEntity, List<CloudFileTransEntity> cloudFileTransEntityList) {
        final WeakReference<Fragment> fragmentRef = new WeakReference<>(fragment);
        fragment = fragmentRef.get();
        if (!CloudDiskUtil.checkActivityIsAlive(fragment)) {
            return;
        }
        boolean open = previewManagerCloudImg(fragment, transEntity, cloudFileTransEntityList);
        if (open) {
            LogUtil2.info(TAG, "openHomeCloudFile: previewManagerCloudImg");
            return;
        }
        String localPath = transEntity.getLocalPath();
        // Download records keep a path relative to the download root; other transfer types keep a
        // full path.
        if (transEntity.getTransferType() == TransferType.TYPE_DOWNLOAD) {
            localPath = CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + localPath;
        }
        final FileWrapper file = new FileWrapper(localPath);
        // No MD5 check is done on this path; any existing file is opened.
        if (file.exists()) {
            FileUtils.openFile(fragment.getActivity(), file);
        } else {
            ToastUtils.showToast(fragment.getActivity(), ResourceUtil.getString(R.string.cd_src_not_exist));
        }
    }

    /**
     * Returns true for any image item and false otherwise. All image items are collected and
     * published through MediaBaseActivity.setmMediaEntities before the browser starts, and
     * view_position is the clicked item's index among the images only.
     */
    private static boolean previewCloudImg(Fragment fragment, FileBlockItem clickItem, List<BaseBlockItem> itemList) {
        List<BaseBlockItem> cloudFileItems = new ArrayList<>();
        if (clickItem.isImg()) {
            ArrayList<MediaEntity> cloudImgEntities = new ArrayList<>();
            for (BaseBlockItem baseBlockItem : itemList) {
                if (baseBlockItem instanceof FileBlockItem) {
                    FileBlockItem cloudFileItem = (FileBlockItem) baseBlockItem;
                    if (cloudFileItem.isImg()) {
                        CloudFileEntity fileEntity = cloudFileItem.getData();
                        MediaEntity cloudImage = new MediaEntity(fileEntity);
                        cloudImgEntities.add(cloudImage);
                        cloudFileItems.add(baseBlockItem);
                    }
                }
            }
            MediaBaseActivity.setmMediaEntities(cloudImgEntities);

            Intent intent = new Intent(fragment.getActivity(), CloudImgBrowserActivity.class);
            // For example, with items [doc, img A, img B] and img B clicked, the browser list is
            // [A, B] and the position is 1.
            intent.putExtra("view_position", cloudFileItems.indexOf(clickItem));
            CloudDiskIntentHelper.startActivityForResultSafety(fragment, intent, 101);
            return true;
        }
        return false;
    }

    /**
     * Returns true for every image entry, even when nothing is opened, so the caller stops there;
     * non-image entries return false.
     */
    private static boolean previewManagerCloudImg(Fragment fragment, CloudFileTransEntity transEntity, List<CloudFileTransEntity> cloudFileTransEntityList) {
        if (transEntity.getFileType() == FileType.IMAGE_TYPE) {
            String localPath = transEntity.getLocalPath();
            if (transEntity.getTransferType() == TransferType.TYPE_DOWNLOAD) {
                localPath = CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + localPath;
            }
            final FileWrapper file = new FileWrapper(localPath);
            // A missing clicked image shows a toast and still returns true, so the caller does not
            // try to open it.
            if (!file.exists()) {
                ToastUtils.showToast(fragment.getActivity(), ResourceUtil.getString(R.string.cd_src_not_exist));
                return true;
            }
            ArrayList<MediaEntity> localImgEntityList = new ArrayList<>();
            int currentIndex = 0;

            // Only image entries whose local file exists join the browser list. currentIndex is
            // the clicked entry's position in that filtered list, matched by _id; for example,
            // [missing img, img B, doc, clicked img C] gives [B, C] and index 1. It stays 0 when
            // there is no match.
            for (int i = 0; i < cloudFileTransEntityList.size(); i++) {
                if (cloudFileTransEntityList.get(i).getFileType() == FileType.IMAGE_TYPE) {
                    String transLocalPath = cloudFileTransEntityList.get(i).getLocalPath();
                    if (cloudFileTransEntityList.get(i).getTransferType() == TransferType.TYPE_DOWNLOAD) {
                        transLocalPath = CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + transLocalPath;
                    }
                    FileWrapper fileWrapper = new FileWrapper(transLocalPath);
                    if (fileWrapper.exists()) {
                        MediaEntity mediaEntity = new MediaEntity(cloudFileTransEntityList.get(i), transLocalPath);
                        localImgEntityList.add(mediaEntity);
                        if (cloudFileTransEntityList.get(i).get_id() == transEntity.get_id()) {
                            currentIndex = localImgEntityList.size() - 1;
                        }
                    }
                }
            }
            // With no existing images nothing is opened, yet true is returned.
            if (localImgEntityList.isEmpty()) {
                return true;
            }

            MediaBaseActivity.setmMediaEntities(localImgEntityList);
            Intent intent = new Intent(fragment.getActivity(), LocalImgBrowserActivity.class);
            intent.putExtra("view_position", currentIndex);
            // hide_bottom is set only for this local-image browser.
            intent.putExtra("hide_bottom", true);
            CloudDiskIntentHelper.startActivityForResultSafety(fragment.getActivity(), intent, 101);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes the view only while the activity is alive and the view's tag still equals fileId;
     * off the main thread the change is posted to it.
     */
    private static void setViewVisibility(WeakReference<Activity> activityRef, final View view, final int visibility, final String fileId) {
        if (!CloudDiskUtil.checkActivityIsAlive(activityRef.get())) {
            return;
        }
        if (!TextUtils.equals((String) view.getTag(), fileId)) {
            return;
        }
        if (CloudDiskExecutorHelper.getInstance().isMainThread()) {
            view.setVisibility(visibility);
        } else {
            CloudDiskExecutorHelper.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }
}
