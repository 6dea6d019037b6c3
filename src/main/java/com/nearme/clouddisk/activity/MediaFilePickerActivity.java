/*
 * Loads the matching media-store rows on the disk IO pool, turns them into block items and swaps
 * them into the adapter on the main thread, then shows the empty or the content view. Each tap
 * toggles a file in mSelected, which the adapter reads through getSelectedMap. The upload button's
 * label and enabled state follow the size of that set. startUpload hands the selected paths to the
 * transfer manager on the disk pool and finishes without waiting for that call.
 */
package com.nearme.clouddisk.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.coloros.cloud.R;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.list.MediaFile;
import com.nearme.clouddisk.manager.common.BlockItemGenerateManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.template.activity.CloudRvBaseActivity;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Picks local media of one kind to upload to the current cloud disk folder: "media_type" 0 audio,
 * 1 video, 2 documents; "key_entity_list" is the folder path, the target last. Returns 204 with
 * "upload_task_num" once the uploads are queued.
 */
public class MediaFilePickerActivity extends CloudRvBaseActivity implements MultiEditModeDao<MediaFile>,
        BaseRvAdapter.OnItemClickListener {
    private static final String TAG = "MediaFilePickerActivity";

    /**
     * Holds the same objects as the rows' data, so a second tap on a row finds and removes its
     * file; the live set is also what getSelectedMap hands out.
     */
    private final HashSet<MediaFile> mSelected = new HashSet<>();
    /**
     * Rows in display order; onItemClick indexes into this list by adapter position, so it must
     * change only together with swapData.
     */
    private final List<BaseBlockItem> mItems = new ArrayList<>();
    private int mMediaType;
    /**
     * Stays null when the path extra is missing or empty, which leaves the path label unset and
     * upload disabled.
     */
    private CloudFileEntity mUploadPageEntity;
    private Button mBtnUpload;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_album_img_picker;
    }

    @Override
    protected void doInitView(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Any value other than 0 or 1, including this default, takes the document query branch.
        mMediaType = intent.getIntExtra("media_type", 2);
        ArrayList<CloudFileEntity> path = (ArrayList<CloudFileEntity>) intent.getSerializableExtra("key_entity_list");
        if (path != null && !path.isEmpty()) {
            // The target is the last entry: for a path [A, B, C] uploads go to C.
            mUploadPageEntity = path.get(path.size() - 1);
        }
        setTitle(R.string.cloud_choose_menu_choose_title);
        mRecyclerView = findViewById(R.id.picker_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseRvAdapter(this);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);
        TextView pathName = findViewById(R.id.upload_path_name);
        if (mUploadPageEntity != null) {
            // An id of "-1" shows the R.string.cloud label instead of the entity's title.
            pathName.setText(TextUtils.equals(mUploadPageEntity.getId(), "-1")
                    ? ResourceUtil.getString(R.string.cloud) : mUploadPageEntity.getTitle());
        }
        mBtnUpload = findViewById(R.id.btn_upload);
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });
        // Sets the initial disabled state and plain label, since mSelected starts empty.
        refreshUploadButton();
    }

    @Override
    protected void onActivityCreate() {
        showLoadingView();
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because it reads the content resolver and checks each
                // file on disk.
                final List<MediaFile> files = queryMedia();
                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The query can finish after the activity is gone; the views are then left
                        // untouched.
                        if (!CloudDiskUtil.checkActivityIsAlive(MediaFilePickerActivity.this)) {
                            return;
                        }
                        mItems.clear();
                        mItems.addAll(BlockItemGenerateManager.createMediaPickerItems(files));
                        mAdapter.swapData(mItems);
                        if (mItems.isEmpty()) {
                            showEmptyView();
                        } else {
                            showContentView();
                        }
                    }
                });
            }
        });
    }

    /**
     * The media store's files of the picked kind, newest first.
     */
    private List<MediaFile> queryMedia() {
        Uri uri;
        String selection = null;
        if (mMediaType == 0) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (mMediaType == 1) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Files.getContentUri("external");
            selection = "mime_type LIKE 'application/%' OR mime_type LIKE 'text/%'";
        }
        List<MediaFile> files = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection returns all columns for the MediaFile constructor to read.
            cursor = getContentResolver().query(uri, null, selection, null, "date_modified DESC");
            while (cursor != null && cursor.moveToNext()) {
                MediaFile file = new MediaFile(cursor, ImageFile.TYPE_FROM_MEDIA, mMediaType);
                // Rows whose path is empty or no longer names a regular file are dropped.
                if (!TextUtils.isEmpty(file.mOriginalData) && new File(file.mOriginalData).isFile()) {
                    files.add(file);
                }
            }
        } catch (Exception e) {
            // A failed query is logged and returns the rows read so far, possibly none, which
            // shows the empty view.
            LogUtil2.error(TAG, "query media failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position, long id) {
        // Ignores positions outside the current rows.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        MediaFile file = (MediaFile) mItems.get(position).getData();
        // remove returns false when the file was not selected, so one call both tests and clears:
        // first tap adds, second tap removes.
        if (!mSelected.remove(file)) {
            mSelected.add(file);
        }
        // Redraws only this row so its check state follows mSelected.
        mAdapter.notifyItemChanged(position);
        refreshUploadButton();
    }

    private void refreshUploadButton() {
        int size = mSelected.size();
        mBtnUpload.setEnabled(size > 0 && mUploadPageEntity != null);
        // With 3 picked, the label is the quantity string formatted with 3; with none it is the
        // plain upload label.
        mBtnUpload.setText(size > 0 ? ResourceUtil.getString(R.string.cloud_upload_with_quantity, size)
                : ResourceUtil.getString(R.string.btn_upload));
    }

    private void startUpload() {
        // Checked again because the click listener calls this without looking at the button state.
        if (mSelected.isEmpty() || mUploadPageEntity == null) {
            return;
        }
        final List<File> files = new ArrayList<>();
        final List<Uri> uris = new ArrayList<>();
        for (MediaFile file : mSelected) {
            files.add(new File(file.mOriginalData));
            // One Uri.EMPTY per file keeps both lists the same length with matching indices.
            uris.add(Uri.EMPTY);
        }
        // Copied into a final local for the background task, which can run after this activity has
        // finished.
        final String pageId = mUploadPageEntity.getId();
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                CloudTransferManager.getInstance().uploadFileList(files, uris, pageId);
            }
        });
        Intent intent = new Intent();
        intent.putExtra("upload_task_num", files.size());
        // Set right after queuing the task, so the caller learns the count before the upload has
        // run.
        setResult(204, intent);
        finish();
    }

    @Override
    public boolean isEditMode() {
        // Always true, so the adapter draws every row with its selection state.
        return true;
    }

    @Override
    public HashSet<MediaFile> getSelectedMap() {
        return mSelected;
    }
}
