/*
 * Reads a group id and selected image ids from the launching intent, then builds a grid of one
 * text-input item followed by one placeholder image item per parsed id. Image records arrive
 * through swapData, which fills the matching placeholders and queues the records in pendingImages
 * under the static LOCK. Once the share menu action sets finishCurrentActivity, publishPending
 * writes the queued records with the typed text to the database, reports an event, posts a
 * StringHolder and requests a sync. finish always returns RESULT_OK carrying the
 * finishCurrentActivity flag, and onLimitStateChanged enables or disables the share item.
 */
package com.coloros.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.pager.GridDividerDecoration;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.share.model.StringHolder;
import com.coloros.cloud.shareinput.item.SharedImageItem;
import com.coloros.cloud.shareinput.item.TextInputItem;
import com.coloros.cloud.shareinput.listener.OnLimitStateListener;
import com.coloros.cloud.ui.holder.ImageGridAdapter;
import com.coloros.cloud.ui.holder.ItemModel;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

//发布相册页面
public class AlbumPublishActivity extends AlbumBaseActivity implements OnLimitStateListener {

    ImageGridAdapter adapter;

    /**
     * Index 0 holds the text item and indices 1..n hold one placeholder per selected id; swapData
     * relies on this layout to place records.
     */
    final List<ItemModel> items = new ArrayList<>();

    private NearRecyclerView recyclerView;

    String clientGroupId; //客户端唯一id

    List<Integer> selectedIds;

    String dynamicContent; //相册说说正文

    /**
     * Set to true only when the share action passes the network check; it gates publishPending and
     * is returned in the result intent.
     */
    private boolean finishCurrentActivity;
    long startTime; //相册发布时间

    /**
     * Running total of images handed to the database across publishPending calls, compared with
     * selectedIds.size() to tell whether every selected image has been published.
     */
    private int publishedCount;

    /**
     * Static, so one lock is shared by every instance; it guards pendingImages and publishedCount.
     */
    private static final Object LOCK = new Object();
    private final List<SharedImageEntity> pendingImages = new ArrayList<>(); //待发布的图片列表

    private MenuItem shareMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_publish);
        initToolbar();
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        if (intent != null) {
            clientGroupId = intent.getStringExtra("add_in_album_client_groupId");
            selectedIds = new ArrayList<>();
            //获取选中的图片id列表
            ArrayList<String> newSelectIds = intent.getStringArrayListExtra("select_result");
            // finish() does not return, so the recycler view setup and loadData below still run
            // for a closing page.
            if (newSelectIds == null) {
                finish();
            } else {
                for (String id : newSelectIds) {
                    try {
                        // Ids that fail to parse are logged and skipped, so ["3","x","7"] yields
                        // [3, 7] and two placeholders.
                        selectedIds.add(Integer.parseInt(id));
                    } catch (Exception e) {
                        LogUtil2.error("AlbumPublishActivity", Log.getStackTraceString(e));
                    }
                }
                LogUtil2.debug("AlbumPublishActivity", "clientGroupId = " + clientGroupId + ", selectIds = " + selectedIds.toString());
                // Without a client group id, or when the CloudUtils.isEmpty check holds for the ids, the page
                // closes without adding any items.
                if (TextUtils.isEmpty(clientGroupId) || CloudUtils.isEmpty(selectedIds)) {
                    finish();
                } else {
                    // 刚进入相册发布页面items只有说说DynamicContent和图片id，图片详细内容在加载完数据库后填充
                    items.add(new TextInputItem());
                    for (int i = 0; i < selectedIds.size(); i++) {
                        items.add(new SharedImageItem(null));
                    }
                }
            }
        }
        recyclerView = (NearRecyclerView) findViewById(R.id.recycler_view);
        adapter = new ImageGridAdapter(this);
        adapter.setMode(0);
        recyclerView.addItemDecoration(new GridDividerDecoration(this, R.drawable.album_grid_divider));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        // The listener holds only a weak reference, so it does not keep a destroyed activity
        // reachable.
        recyclerView.addOnScrollListener(new HideKeyboardOnScrollListener(this));
        loadData();
    }

    //滚动的时候收起键盘
    private static class HideKeyboardOnScrollListener extends RecyclerView.OnScrollListener {

        private final WeakReference<AlbumPublishActivity> activityRef;

        public HideKeyboardOnScrollListener(AlbumPublishActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            AlbumPublishActivity activity = activityRef.get();
            // A purely horizontal or zero scroll is ignored; only vertical movement hides the
            // keyboard.
            if (activity == null || dy == 0) {
                return;
            }
            NearRecyclerView localRecyclerView = activity.recyclerView;
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(localRecyclerView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Posts to the UI thread, so background work may call it.
     */
    final void refreshAdapter() {
        runOnUiThread(new AlbumPublishNotifyRunnable(this));
    }

    final void publishPending() {
        synchronized (LOCK) {
            // Records that arrive before the share action accumulate here and are published
            // together once it is confirmed.
            if (!finishCurrentActivity || CloudUtils.isEmpty(pendingImages)) {
                return;
            }
            // With 5 selected images arriving in batches of 3 then 2, the first call leaves the
            // count at 3 (flag false) and the second reaches 5 == 5 (flag true).
            publishedCount = publishedCount + pendingImages.size();
            ShareGallerySyncManager.getInstance().insertSharedImage2Db(pendingImages, dynamicContent);
            Map<String, String> params = new HashMap<>();
            params.put("publish_num", String.valueOf(pendingImages.size()));
            // "1" when the user typed any text, otherwise "0".
            params.put("publish_text", dynamicContent == null || dynamicContent.isEmpty() ? "0" : "1");
            CloudUtils.reportCommonEvent("share_album_add_photo_click_share", params);
            pendingImages.clear();
            EventBus.getDefault().post(new StringHolder(publishedCount == selectedIds.size(), clientGroupId, startTime));
            AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 0, 65536);
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("finish_current_activity", finishCurrentActivity);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    public void loadData() {
        refreshAdapter();
        ThreadUtils.runInBackground(new AlbumPublishBatchRunnable(this));
    }

    /**
     * position is the index among the selected images of the first record in this batch; the text
     * item shifts every slot by one, so position 4 with two records fills items 5 and 6. Slots
     * past the end are skipped, but the records are still queued for publishing.
     */
    void swapData(List<SharedImageEntity> images, int position) {
        if (CloudUtils.isEmpty(images)) {
            return;
        }
        // Queued under the shared lock because publishPending may read and clear the list
        // concurrently.
        synchronized (LOCK) {
            pendingImages.addAll(images);
        }
        LogUtil2.debug("AlbumPublishActivity", "swapData start = " + images.toString());
        int max = items.size();
        int m = position + 1; // 前面一个说说
        for (int i = 0; i < images.size(); i++) {
            SharedImageEntity image = images.get(i);
            int pos = i + m;
            if (pos >= max) {
                continue;
            }
            ItemModel data = items.get(pos);
            if (data instanceof SharedImageItem) {
                ((SharedImageItem) data).setData(image);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_publish, menu);
        shareMenuItem = menu.findItem(R.id.menu_album_share);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released after the base class teardown.
        adapter.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_album_share) {
            // When the CloudUtils.ensureNetworkOrToast check fails, the tap is consumed and nothing is published.
            if (!CloudUtils.ensureNetworkOrToast(AlbumPublishActivity.this)) {
                return true;
            }
            // Set before finish so the result intent carries true.
            finishCurrentActivity = true;
            // If item 0 is not a text input, no background task starts and the text stays unset,
            // but the page still finishes.
            ItemModel modelData = (ItemModel) adapter.getItems().get(0);
            if (modelData instanceof TextInputItem) {
                dynamicContent = ((TextInputItem) modelData).text;
                LogUtil2.info("AlbumPublishActivity", "onOptionsItemSelected: update dynamicContent");
                ThreadUtils.runInBackground(new AlbumPublishRunnable(this));
            }
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onLimitStateChanged(boolean valid) {
        // The menu item is null until the options menu is created, so earlier state changes are
        // dropped.
        if (shareMenuItem != null) {
            shareMenuItem.setEnabled(valid);
        }
    }
}
