/*
 * Lets the user pick local images from device albums and upload them to a chosen cloud disk
 * folder. A CursorLoader queries the MediaStore image table, and its callback parses the cursor on
 * a private HandlerThread into per-directory album entities and grid items. It then swaps them
 * into the activity's maps on the main thread and posts REFRESH_VIEW to the main handler. The
 * spinner's selected album path is the key into both maps, so the grid, the choose-all button and
 * the item callbacks all read the same album entry. Selections live in each album's own selected
 * set, are summed across albums for the upload button, and are handed to the transfer manager on a
 * disk IO thread when the upload starts.
 */
package com.nearme.clouddisk.activity;

import com.coloros.cloud.R;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ToastUtils;
import com.coloros.cloud.util.WeakHandler;
import com.heytap.nearx.uikit.widget.NearToolbar;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.dao.CheckBoxChooseDao;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.data.bean.list.AlbumDirEntity;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.manager.common.BlockItemGenerateManager;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.template.activity.CloudRvBaseActivity;
import com.nearme.clouddisk.template.activity.MediaBaseActivity;
import com.nearme.clouddisk.template.recyclerview.decoration.GridItemDecoration;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.template.recyclerview.item.ImgPickerNumShowBlockItem;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskIntentHelper;
import com.nearme.clouddisk.util.CloudDiskPreUtil;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ColorosBarUtil;
import com.nearme.clouddisk.util.GalleryAlbumPickerUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.nearme.clouddisk.widget.spinner.AlbumPickerSpinner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own multi-select data source, as the grid adapter's click listener and as the album
 * spinner's listener, so every selection change flows back through this class.
 */
public class AlbumImgPickerActivity extends CloudRvBaseActivity implements MultiEditModeDao<ImageFile>,
        CheckBoxChooseDao, BaseRvAdapter.OnItemClickListener, AlbumPickerSpinner.SelectListener {
    private static final String TAG = "AlbumImgPickerActivity";

    /**
     * Grid column count; loadAlbumImg also uses it to turn an item count into a row count when
     * sizing the footer.
     */
    private static final int SPAN_COUNT = 4;

    /**
     * Loader id, reused by initLoader, restartLoader and destroyLoader so all three act on the
     * same loader.
     */
    private static final int LOAD_ALBUM_IMG = 0;

    /**
     * Message codes understood by AlbumMainHandler; this one and the next two share the main
     * handler's queue.
     */
    private static final int SHOW_LOADING_DIALOG = 1;

    private static final int REFRESH_VIEW = 2;

    private static final int SELECTED_CHANGE = 3;

    /**
     * Directory suffixes tried in array order by getDefaultPath; an earlier entry wins over a
     * later one, whatever order the albums were found in.
     */
    private static String[] TOP_ALBUM_DIR_LIST = {
            "DCIM/Camera",
            "DCIM/Screenshots",
            "Bluetooth",
            "tencent/MicroMsg/WeiXin",
            "Tencent/MicroMsg/WeiXin",
            "tencent/QQ_Images",
            "Tencent/QQ_Images",
            "sina/weibo/weibo",
    };

    /**
     * Album directory path to its entity, which holds that directory's files and the set of files
     * selected in it. It is only replaced on the main thread after a load finishes, and its keys
     * are the paths the spinner reports.
     */
    private final Map<String, AlbumDirEntity> mAlbumDirEntityMap = new HashMap<>();

    private TextView mBtnChoose;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    /**
     * Cloud folder breadcrumb; the last entry is the upload target.
     */
    private ArrayList<CloudFileEntity> mNavigateList;

    /**
     * Grid items per album path, built on the worker thread. loadAlbumImg may append the count
     * footer to a list stored here, so the footer stays in that list afterwards.
     */
    private final Map<String, List<BaseBlockItem>> mImgPickerItemsMap = new HashMap<>();

    /**
     * One footer instance reused for every album; once an album has been shown it is present in
     * that album's list.
     */
    private ImgPickerNumShowBlockItem mPickerNumShowBlockItem;

    /**
     * False while the image browser opened by onItemClick is in front. onImageChoose then only
     * sets the flag, and the refresh waits until onActivityResult.
     */
    private boolean mIsViewImgBack = true;

    /**
     * Created lazily by ensureGprsUseDialog and dismissed in onDestroy.
     */
    private NearAlertDialog mGprsUseDialog;

    private AlbumPickerSpinner mPickerSpinner;

    private Button mBtnUpload;

    private TextView mUploadPathName;

    /**
     * Last breadcrumb entry; its id is the destination passed to uploadFileList.
     */
    private CloudFileEntity mUploadPageEntity;

    /**
     * Total selected across all albums, recomputed by changeBtnUploadText and returned as the
     * upload_task_num result extra.
     */
    private int mSelectedSize;

    private Handler mMainHandler;

    /**
     * Set by onImageChoose and cleared by SELECTED_CHANGE, so several queued messages cause only
     * one redraw.
     */
    private boolean mSelectedChange;

    /**
     * Shared by the cancel and choose-all views of the custom action bar header.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_cancel) {
                // 点击“取消”
                onBackPressed();
            } else if (viewId == R.id.tv_choose_or_cancel) {
                // 点击“全选/取消全选”
                AlbumDirEntity albumDirEntity = mAlbumDirEntityMap.get(mPickerSpinner.getSelectedAlbumPath());
                if (albumDirEntity == null) {
                    return;
                }

                // 更新当前图库目录中的选择状态
                List<ImageFile> childFiles = albumDirEntity.getChildFiles();
                HashSet<ImageFile> selectedFiles = albumDirEntity.getSelectedFiles();
                int size = childFiles.size();
                // Toggles by comparing counts: with 10 images and 3 selected it selects all 10;
                // with 10 of 10 selected it clears to 0.
                if (selectedFiles.size() == size) {
                    selectedFiles.clear();
                } else {
                    selectedFiles.clear();
                    selectedFiles.addAll(childFiles);
                }
                // Updates the button label and the upload count before the grid redraws.
                judgeChooseBtnStatus();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_album_img_picker;
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        // mRecyclerView is inherited from the base activity and must be set here, before
        // onActivityCreate configures it.
        mRecyclerView = findViewById(R.id.picker_recyclerview);

        mBtnUpload = findViewById(R.id.btn_upload);
        mUploadPathName = findViewById(R.id.upload_path_name);
        View upload_path_select_view = findViewById(R.id.upload_path_select_view);
        upload_path_select_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cloud folder chooser with the current breadcrumb so it can start from
                // the current target.
                CloudDiskIntentHelper.startActivityForChoosePath(AlbumImgPickerActivity.this, mNavigateList,
                        "图集选择器页面");
            }
        });
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return stops the upload here, before any network type check.
                if (!ToastUtils.showIfNoNetwork(AlbumImgPickerActivity.this, R.string.no_network_transfer)) {
                    return;
                }
                // On mobile data without the setting enabled, the dialog decides instead. Its
                // confirm path calls startUploadFile itself, so this click returns without
                // uploading.
                if (CloudUtils.isMobileDataNetwork(AlbumImgPickerActivity.this)
                        && !CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()) {
                    //含有明显的手机移动网络，且当前没有权限使用，则提示弹框，否则直接上传。
                    // 只有当权限为真，或无权限但是非移动网络知乎，才允许进行上传操作
                    ensureGprsUseDialog();
                    CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
                    return;
                }
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_upload_photo", "cloud_drive");
                startUploadFile();
            }
        });
    }

    /**
     * Counts selections in every album, not only the visible one. For example, 2 picked in one
     * album and 3 in another give the "upload 5" label and an enabled button; 0 gives the default
     * label and a disabled button.
     */
    private void changeBtnUploadText() {
        int size = 0;
        for (AlbumDirEntity albumDirEntity : mAlbumDirEntityMap.values()) {
            size += albumDirEntity.getSelectedFiles().size();
        }
        mSelectedSize = size;
        mBtnUpload.setText(size > 0 ? ResourceUtil.getString(R.string.upload_selected,
                size) : ResourceUtil.getString(R.string.btn_upload));
        mBtnUpload.setEnabled(size > 0);
    }

    /**
     * Builds the dialog once. Confirm starts the upload and stores a temporary mobile-data
     * permission; any other choice only closes the dialog.
     */
    private void ensureGprsUseDialog() {
        if (mGprsUseDialog == null) {
            mGprsUseDialog = CloudDiskDialogHelper.createDialogMobilePermission(this,
                    new CloudDiskDialogHelper.MobilePermissionDialogListener() {
                        @Override
                        public void onClickListener(boolean confirm, boolean isNeverPopUp) {
                            if (confirm) {
                                startUploadFile();
                                CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(AppComponentImpl
                                        .getInstance().getContext(), true);
                            }
                        }
                    });
        }
    }

    /**
     * Keeps the spinner's path while it still names a loaded album. Otherwise it picks a default
     * through getDefaultPath, which also moves the spinner. With no albums loaded it returns the
     * old, possibly empty, path unchanged.
     */
    private String ensureSelectedAlbumPath() {
        String selectedAlbumPath = mPickerSpinner.getSelectedAlbumPath();
        if (TextUtils.isEmpty(selectedAlbumPath) || !mAlbumDirEntityMap.containsKey(selectedAlbumPath)) {
            ArrayList<String> directorys = new ArrayList<>(mAlbumDirEntityMap.keySet());
            if (!CloudUtils.isEmpty(directorys)) {
                selectedAlbumPath = getDefaultPath(directorys);
            }
        }
        return selectedAlbumPath;
    }

    /**
     * Builds the browser's list for the current album, marking the selected images. Each matched
     * file is removed from the copy so later contains checks scan a shorter list.
     */
    private ArrayList<MediaEntity> generateMediaEntity() {
        AlbumDirEntity mediaDirEntity = mAlbumDirEntityMap.get(mPickerSpinner.getSelectedAlbumPath());
        ArrayList<MediaEntity> mediaEntities = new ArrayList<>();
        List<ImageFile> selectedFileList = new ArrayList<>(getSelectedMap());
        if (mediaDirEntity != null) {
            List<ImageFile> childFiles = mediaDirEntity.getChildFiles();
            for (ImageFile mediaFile : childFiles) {
                MediaEntity mediaEntity = new MediaEntity(mediaFile);
                if (selectedFileList.contains(mediaFile)) {
                    mediaEntity.setSelected(true);
                    selectedFileList.remove(mediaFile);
                }
                mediaEntities.add(mediaEntity);
            }
        }
        return mediaEntities;
    }

    /**
     * The outer loop runs over the priority suffixes, so priority beats directory order. For
     * [".../Download", ".../DCIM/Screenshots", ".../DCIM/Camera"], ".../DCIM/Camera" is chosen
     * because "DCIM/Camera" comes first in the array. Without a match it takes the first element,
     * whose order follows the HashMap key set it was copied from. The list must not be empty.
     */
    private String getDefaultPath(List<String> directorys) {
        for (String topAlbumDir : TOP_ALBUM_DIR_LIST) {
            for (String directory : directorys) {
                if (!TextUtils.isEmpty(directory) && directory.endsWith(topAlbumDir)) {
                    mPickerSpinner.setSelectedAlbumPath(directory);
                    return directory;
                }
            }
        }
        String first = directorys.get(0);
        mPickerSpinner.setSelectedAlbumPath(first);
        return first;
    }

    /**
     * Replaces the standard action bar content with a custom header holding the album spinner,
     * cancel and choose-all. It must run before anything uses mPickerSpinner or mBtnChoose.
     */
    private void initActionBar() {
        ColorosBarUtil.setActionBarHomeAsUp(this, false);
        View headerView = getLayoutInflater().inflate(R.layout.image_picker_action_bar, null);
        mPickerSpinner = headerView.findViewById(R.id.image_picker_spinner);
        mPickerSpinner.setSelectListener(this);
        mBtnChoose = headerView.findViewById(R.id.tv_choose_or_cancel);
        View tvCancel = headerView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(mOnClickListener);
        mBtnChoose.setOnClickListener(mOnClickListener);

        // 获取自定义视图的参数对象，表示宽高w*h
        NearToolbar.NavButtonParams layoutParams = new NearToolbar.NavButtonParams(-1, -1);
        getSupportActionBar().setCustomView(headerView, layoutParams);
    }

    /**
     * Shows "uncheck all" only when the current album has files and all of them are selected, and
     * hides the button when no albums exist. It always finishes by refreshing the upload button.
     */
    private void judgeChooseBtnStatus() {
        if (mAlbumDirEntityMap.size() == 0) {
            mBtnChoose.setText(ResourceUtil.getString(R.string.check_all));
            mBtnChoose.setVisibility(View.GONE);
        } else {
            AlbumDirEntity albumDirEntity = mAlbumDirEntityMap.get(mPickerSpinner.getSelectedAlbumPath());
            HashSet<ImageFile> selectedFiles = albumDirEntity.getSelectedFiles();
            if (selectedFiles.size() != 0 && selectedFiles.size() == albumDirEntity.getChildFiles().size()) {
                mBtnChoose.setText(ResourceUtil.getString(R.string.uncheck_all));
            } else {
                mBtnChoose.setText(ResourceUtil.getString(R.string.check_all));
            }
            mBtnChoose.setVisibility(View.VISIBLE);
        }
        // 根据当前选择图片的数量，修改上传按钮的名称
        changeBtnUploadText();
    }

    /**
     * Hides the choose-all button; hide() below makes it visible again.
     */
    @Override
    public void expand() {
        mBtnChoose.setVisibility(View.GONE);
    }

    /**
     * Resolves the current album through ensureSelectedAlbumPath, which may also move the spinner.
     * It returns the album's live selected set, so callers that change it change the selection,
     * and it returns null when no album matches.
     */
    @Override
    public HashSet<ImageFile> getSelectedMap() {
        String selectedAlbumPath = ensureSelectedAlbumPath();
        AlbumDirEntity albumDirEntity = mAlbumDirEntityMap.get(selectedAlbumPath);
        if (albumDirEntity == null) {
            LogUtil2.error(TAG, String.format(
                    "getSelectedMap error, albumDirEntity is null, " +
                            "selectedAlbumPath = %s", selectedAlbumPath));
            return null;
        }
        return albumDirEntity.getSelectedFiles();
    }

    @Override
    public void hide() {
        mBtnChoose.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the grid and spinner for the current album, or shows the empty view when nothing
     * was loaded or the album has no items.
     */
    private void loadAlbumImg() {
        if (mAlbumDirEntityMap.size() == 0) {
            showEmptyView();
            mPickerSpinner.setSelectedAlbumPath(null);
            mAdapter.swapData(null);
            mPickerSpinner.swapData(null);
        } else {
            showContentView();
            String selectedAlbumPath = ensureSelectedAlbumPath();

            // 拿到当前图集的条目列表
            List<BaseBlockItem> imgPickerItems = mImgPickerItemsMap.get(selectedAlbumPath);
            if (!CloudUtils.isEmpty(imgPickerItems)) {
                int imgNum = imgPickerItems.size();
                if (mPickerNumShowBlockItem == null) {
                    mPickerNumShowBlockItem = new ImgPickerNumShowBlockItem("");
                    mPickerNumShowBlockItem.setEnable(false);
                }
                // Once the footer is in the list, the list size counts it too, so one is
                // subtracted to get the number of images.
                if (!imgPickerItems.contains(mPickerNumShowBlockItem)) {
                    imgPickerItems.add(mPickerNumShowBlockItem);
                } else {
                    imgNum--;
                }
                mPickerNumShowBlockItem.setData(ResourceUtil.getQuantityString(
                        R.plurals.pic_num_show, imgNum, imgNum));

                int pickerNumBlockLineCount;
                // Ceiling division into rows: 10 images with 4 columns give 2 full rows plus 1, so
                // 3 rows; 8 images give exactly 2.
                if (imgNum % SPAN_COUNT == 0) {
                    pickerNumBlockLineCount = imgNum / SPAN_COUNT;
                } else {
                    pickerNumBlockLineCount = (imgNum / SPAN_COUNT) + 1;
                }
                int pickerNumBlockOccupyingHeight = ImgPickerNumShowBlockItem.ITEM_HEIGHT * pickerNumBlockLineCount;
                int pickerNumVerticalDividerOccupyingHeight = ImgPickerNumShowBlockItem.LIST_DIVIDER_HEIGHT *
                        (pickerNumBlockLineCount + 1);
                // The footer takes whatever height the image rows, their dividers (one more
                // divider than rows) and the top padding leave, so it fills the rest of the
                // visible list. The value depends on mRecyclerView having been laid out.
                int itemHeight = mRecyclerView.getHeight() - pickerNumBlockOccupyingHeight
                        - pickerNumVerticalDividerOccupyingHeight - mRecyclerView.getPaddingTop();
                mPickerNumShowBlockItem.setItemHeight(itemHeight);

                mAdapter.swapData(imgPickerItems);
                // The spinner gets the whole album map, not just the current album.
                mPickerSpinner.swapData(mAlbumDirEntityMap);
            } else {
                showEmptyView();
                mAdapter.swapData(null);
                mPickerSpinner.swapData(null);
            }
        }
        judgeChooseBtnStatus();
    }

    /**
     * An empty list is ignored, so the previous target stays. An id of "-1" is shown with the root
     * page title instead of the entry's own title.
     */
    private void setNavigateList(ArrayList<CloudFileEntity> navigateList) {
        if (CloudUtils.isEmpty(navigateList)) {
            return;
        }
        mNavigateList = navigateList;
        mUploadPageEntity = mNavigateList.get(mNavigateList.size() - 1);
        String uploadText = mUploadPageEntity.getTitle();
        if (TextUtils.equals(mUploadPageEntity.getId(), "-1")) {
            uploadText = ResourceUtil.getString(R.string.root_page_title);
        }
        mUploadPathName.setText(uploadText);
    }

    @Override
    protected void onActivityCreate() {
        // Order matters here. The action bar is set up first because the spinner is used later.
        // The worker thread is started before the loader, because onLoadFinished posts to
        // mHandler. The loading dialog is delayed 500 ms and REFRESH_VIEW cancels it, so a fast
        // load never shows it.
        initActionBar();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        GridItemDecoration itemDecoration = new GridItemDecoration(this);
        mRecyclerView.addItemDecoration(itemDecoration);

        mAdapter = new BaseRvAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);

        // 创建单线程使用的Handler
        mHandlerThread = new HandlerThread("album_picker_activity_task");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // 延迟发送LoadingDialog展示
        mMainHandler = new AlbumMainHandler(this);
        mMainHandler.sendEmptyMessageDelayed(SHOW_LOADING_DIALOG, 500);

        startLoadAlbumImg();

        Intent intent = getIntent();
        ArrayList<CloudFileEntity> navigateList;
        // Without an intent the target falls back to a freshly created root entity.
        if (intent != null) {
            navigateList = (ArrayList<CloudFileEntity>) intent.getSerializableExtra("key_entity_list");
        } else {
            navigateList = new ArrayList<>();
            navigateList.add(CloudDiskSettingManager.getInstance().createRootFileEntity());
        }
        setNavigateList(navigateList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 with RESULT_OK marks the browser as closed and posts SELECTED_CHANGE, which
        // applies any toggles made while it was open.
        if (requestCode == 101
                && resultCode == RESULT_OK) {
            mIsViewImgBack = true;
            mMainHandler.sendEmptyMessage(SELECTED_CHANGE);
        } else if (requestCode == 101
                && resultCode == 202) {
            // The result list replaces the breadcrumb, which changes the upload target and its
            // label.
            setNavigateList(data.getParcelableArrayListExtra("key_operate_result"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tears down in order: dialog, loader, worker handler and thread, spinner, pending main
        // messages, then both maps.
        CloudDiskDialogHelper.dismissAlertDialog(mGprsUseDialog);
        getSupportLoaderManager().destroyLoader(LOAD_ALBUM_IMG);

        // 关闭子线程
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        if (mPickerSpinner != null) {
            mPickerSpinner.destroyInternal();
            mPickerSpinner = null;
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        mImgPickerItemsMap.clear();
        mAlbumDirEntityMap.clear();
    }

    /**
     * The grid position is used directly as an index into the album's files. A position at or past
     * the file count, such as the footer, is ignored.
     */
    @Override
    public void onItemChecked(int position, boolean isChecked) {
        AlbumDirEntity albumDirEntity = mAlbumDirEntityMap.get(mPickerSpinner.getSelectedAlbumPath());
        if (albumDirEntity == null) {
            return;
        }
        List<ImageFile> childFiles = albumDirEntity.getChildFiles();
        if (position >= childFiles.size()) {
            return;
        }
        ImageFile mediaFile = childFiles.get(position);
        HashSet<ImageFile> selectedFiles = albumDirEntity.getSelectedFiles();
        if (isChecked) {
            selectedFiles.add(mediaFile);
        } else {
            selectedFiles.remove(mediaFile);
        }
        judgeChooseBtnStatus();
    }

    @Override
    public boolean isEditMode() {
        // Always true, so this picker is permanently in multi-select mode for whatever reads
        // MultiEditModeDao.
        return true;
    }

    /**
     * Hands the whole current album to LocalImgBrowserActivity through a static setter and passes
     * the tapped position. This relies on grid positions matching file indexes. mIsViewImgBack is
     * cleared after the launch so that selections made in the browser wait until the result comes
     * back.
     */
    @Override
    public void onItemClick(ViewGroup parent, @NonNull View view, int position, long id) {
        if (!CloudDiskUtil.checkActivityIsAlive(this)) {
            return;
        }
        ArrayList<MediaEntity> mediaEntities = generateMediaEntity();
        if (CloudUtils.isEmpty(mediaEntities)) {
            return;
        }
        MediaBaseActivity.setmMediaEntities(mediaEntities);
        Intent intentOfImgDetail = new Intent(this, LocalImgBrowserActivity.class);
        intentOfImgDetail.putExtra("view_position", position);
        CloudDiskIntentHelper.startActivityForResultSafety(this, intentOfImgDetail, 101);
        mIsViewImgBack = false;
    }

    @Override
    public void selectChange(String mAlbumPath) {
        // Scrolls back to the top before swapping in the newly chosen album's items.
        mRecyclerView.scrollToPosition(0);
        loadAlbumImg();
        judgeChooseBtnStatus();
    }

    /**
     * EventBus delivers this on the main thread. The event is matched to a file by comparing its
     * local path with mOriginalData, and that file's selection is toggled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageChoose(MediaEntity mediaEntity) {
        if (!CloudDiskUtil.checkActivityIsAlive(this)) {
            return;
        }
        ImageFile changedFile = null;
        String selectedAlbumPath = mPickerSpinner.getSelectedAlbumPath();
        AlbumDirEntity albumDirEntity = this.mAlbumDirEntityMap.get(selectedAlbumPath);
        // Throws if the spinner's path has no album entry.
        List<ImageFile> childFiles = Objects.requireNonNull(albumDirEntity).getChildFiles();
        for (ImageFile mediaFile : childFiles) {
            if (TextUtils.equals(mediaFile.mOriginalData, mediaEntity.getLocalPath())) {
                changedFile = mediaFile;
                break;
            }
        }
        if (changedFile != null) {
            HashSet<ImageFile> selectedFiles = albumDirEntity.getSelectedFiles();
            if (selectedFiles.contains(changedFile)) {
                selectedFiles.remove(changedFile);
            } else {
                selectedFiles.add(changedFile);
            }
        }
        // The change flag is set even when no file matched, so the next SELECTED_CHANGE still
        // redraws.
        mSelectedChange = true;
        if (mIsViewImgBack) {
            mMainHandler.sendEmptyMessage(SELECTED_CHANGE);
        }
    }

    private void startLoadAlbumImg() {
        // initLoader reuses an existing loader with this id and redelivers its last cursor instead
        // of querying again.
        LoaderManager.LoaderCallbacks<Cursor> mCursorLoaderCallBack = new AlbumImgLoadCallBack(this);
        LoaderManager supportLoaderManager = getSupportLoaderManager();
        supportLoaderManager.initLoader(LOAD_ALBUM_IMG, null, mCursorLoaderCallBack);
    }

    /**
     * Holds the activity only weakly, so a loader that outlives the activity does not keep it in
     * memory.
     */
    private static class AlbumImgLoadCallBack implements LoaderManager.LoaderCallbacks<Cursor> {
        private final WeakReference<AlbumImgPickerActivity> mWr;

        public AlbumImgLoadCallBack(AlbumImgPickerActivity activity) {
            mWr = new WeakReference<>(activity);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries all columns of every external-storage image, sorted by DATE_MODIFIED in
            // SQL's default ascending order.
            return new CursorLoader(CloudDiskManager.getInstance().getContext(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            AlbumImgPickerActivity activity = mWr.get();
            if (data == null || !CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            // Cursor parsing and item building run on the activity's single worker thread, off the
            // main thread.
            activity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<ImageFile> imageEntities = GalleryAlbumPickerUtil.createImageEntities(data);
                        Map<String, AlbumDirEntity> albumDirEntityMap = GalleryAlbumPickerUtil.createAlbumDirMap(imageEntities,
                                new HashMap<>(activity.mAlbumDirEntityMap));
                        Map<String, List<BaseBlockItem>> imgPickerItemsMap = new HashMap<>();
                        if (albumDirEntityMap != null) {
                            for (String albumDirName : albumDirEntityMap.keySet()) {
                                AlbumDirEntity albumDirEntity = albumDirEntityMap.get(albumDirName);
                                imgPickerItemsMap.put(albumDirName, BlockItemGenerateManager
                                        .createImgPickerItems(albumDirEntity.getChildFiles()));
                            }
                        }
                        // Swapping on the main thread means UI code never sees a half-built map.
                        // Both maps are cleared and refilled in the same task.
                        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                                    return;
                                }
                                activity.mAlbumDirEntityMap.clear();
                                activity.mImgPickerItemsMap.clear();
                                if (albumDirEntityMap != null) {
                                    activity.mAlbumDirEntityMap.putAll(albumDirEntityMap);
                                }
                                activity.mImgPickerItemsMap.putAll(imgPickerItemsMap);
                                activity.mMainHandler.sendEmptyMessage(REFRESH_VIEW);
                            }
                        });
                    } catch (Exception e) {
                        LogUtil2.error(TAG, String.format("Breakdown caused by abnormal means：\n【%s】\n" +
                                "Restart CursorLoader soon!", e));
                        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.getSupportLoaderManager()
                                        .restartLoader(LOAD_ALBUM_IMG, null, AlbumImgLoadCallBack.this);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // ignore
        }
    }

    /**
     * Runs on the main thread and reaches the activity through WeakHandler, so queued messages do
     * not keep a finished activity alive.
     */
    private static class AlbumMainHandler extends WeakHandler<AlbumImgPickerActivity> {

        public AlbumMainHandler(AlbumImgPickerActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull AlbumImgPickerActivity activity) {
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            switch (msg.what) {
                case SHOW_LOADING_DIALOG:
                    activity.showLoadingDialog(false, R.string.msg_data_loading);
                    break;
                case REFRESH_VIEW:
                    // Cancels a loading dialog that has not shown yet, because the load finished
                    // within its delay.
                    activity.mMainHandler.removeMessages(SHOW_LOADING_DIALOG);
                    activity.hideLoadingDialog();
                    activity.loadAlbumImg();
                    break;
                case SELECTED_CHANGE:
                    // Only redraws when onImageChoose has flagged a change since the last refresh.
                    if (activity.mSelectedChange) {
                        activity.mSelectedChange = false;
                        activity.mAdapter.notifyDataSetChanged();
                        activity.changeBtnUploadText();
                        activity.judgeChooseBtnStatus();
                    }
                    break;
            }
        }
    }

    /**
     * Gathers every selected image from all albums on the disk IO thread, keeping the file list
     * and the URI list index-aligned. It sets result 204 with the count and finishes at once,
     * without waiting for that background work. Nothing is uploaded if no target entity was set.
     */
    private void startUploadFile() {
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                List<File> selectedFiles = new ArrayList<>();
                List<Uri> selectedUris = new ArrayList<>();
                for (AlbumDirEntity albumDirEntity : mAlbumDirEntityMap.values()) {
                    HashSet<ImageFile> selectedImgs = albumDirEntity.getSelectedFiles();
                    for (ImageFile imageFile : selectedImgs) {
                        selectedFiles.add(new File(imageFile.mOriginalData));
                        selectedUris.add(imageFile.getUri());
                    }
                }
                if (mUploadPageEntity != null) {
                    CloudTransferManager.getInstance().uploadFileList(selectedFiles, selectedUris, mUploadPageEntity.getId());
                }
            }
        });
        Intent intent = new Intent();
        intent.putExtra("upload_task_num", mSelectedSize);
        setResult(204, intent);
        finish();
    }
}
