package com.coloros.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.R;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.pager.AlbumListFragment;
import com.coloros.cloud.pager.AlbumNewsFragment;
import com.coloros.cloud.pager.MenuSpec;
import com.coloros.cloud.pager.ToolbarConfig;
import com.coloros.cloud.share.download.ShareFileMarker;
import com.coloros.cloud.share.download.ThumbUpdatedEvent;
import com.coloros.cloud.share.model.IntHolder;
import com.coloros.cloud.share.download.model.NotifyOpenedEvent;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.heytap.nearx.uikit.widget.NearTabLayout;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Two tabs: the album list at index 0 and messages at index 1. Tab indexes from intents are
 * clamped to this range.
 */
public class AlbumShareTabActivity extends BaseTabPagerActivity {

    AlbumListFragment listFragment;
    private NearAlertDialog shareDialog;
    int unreadCount;
    private int selectedTab;
    private boolean fromNotify;

    /**
     * Runs after shareDialog.show(), using the same 50 ms delay as in onResume.
     */
    private void scheduleRefresh() {
        mainHandler.postDelayed(new ToggleInputMethodRunnable(this), 50);
    }

    @Override
    protected int getPagerInitItem() {
        return selectedTab;
    }

    @Override
    protected void initPagerItems(List<ToolbarConfig> toolbarConfigs) {
        listFragment = new AlbumListFragment();
        addPagerItem(toolbarConfigs, R.string.title_album_list, new MenuSpec(R.menu.menu_create_album), listFragment);
        addPagerItem(toolbarConfigs, R.string.piccommerce_msg_tab, null, new AlbumNewsFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so selectedTab is already set whenever the base class asks
        // getPagerInitItem.
        selectedTab = getIntent().getIntExtra("selectTab", 0);
        fromNotify = getIntent().getBooleanExtra("is_from_notify", false);
        unreadCount = getIntent().getIntExtra("new_message", 0);
        LogUtil2.debug("AlbumShareTabActivity", "[onCreate] mHomePageIndex=" + selectedTab + ", mUnread=" + unreadCount);
        // Any index outside 0..1 falls back to the album list.
        if (selectedTab > 1 || selectedTab < 0) {
            selectedTab = 0;
        }
        if (fromNotify) {
            CloudUtils.reportCommonEvent("share_album_news_from_notice", null);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // -1 marks an intent that names no tab. Such an intent keeps the current tab and skips the
        // notification event and statistic.
        selectedTab = intent.getIntExtra("selectTab", -1);
        fromNotify = intent.getBooleanExtra("is_from_notify", false);
        if (selectedTab != -1) {
            if (selectedTab > 1 || selectedTab < 0) {
                selectedTab = 0;
            }
            switch2Tab(selectedTab);
            if (fromNotify) {
                EventBus.getDefault().post(new NotifyOpenedEvent());
                CloudUtils.reportCommonEvent("share_album_news_from_notice", null);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected boolean hasPrepareMenuRes() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_create_album) {
            // The dialog is built once and reused. A tap while it is showing opens nothing, but
            // the click statistic below is still recorded.
            if ((shareDialog == null || !shareDialog.isShowing()) && CloudUtils.ensureNetworkOrToast(AlbumShareTabActivity.this)) {
                if (shareDialog == null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.album_input, null);
                    EditText input = (EditText) view.findViewById(R.id.name);
                    AlbumCreateClickListener listener = new AlbumCreateClickListener(this, input);
                    shareDialog = CloudDialogs.createThreeButtonDialog(this, true,
                            view, getString(R.string.title_create_album),
                            null, getString(R.string.detail_create_name_again), listener,
                            getString(R.string.cancel), listener,
                            null, null, null);
                    // create() is called before getButton so the buttons can be styled and
                    // disabled before the first show.
                    shareDialog.create();
                    shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AlbumBaseActivity.primaryColor);
                    Button button = shareDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setTextColor(getResources().getColorStateList(R.color.create_dialog_publish_btn_text_color));
                    // The confirm button starts disabled; AlbumTitleTextWatcher is given this
                    // button.
                    button.setEnabled(false);
                    com.coloros.cloud.util.CloudUtils.addInputFilter(input, Toast.makeText(this, R.string.rules_album_name,
                            Toast.LENGTH_SHORT));
                    input.addTextChangedListener(new AlbumTitleTextWatcher(this, button));
                }
                shareDialog.show();
                scheduleRefresh();
            }
            CloudUtils.reportCommonEvent("share_album_click_create_atlas", null);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThreadUtils.runInBackground(new AlbumUnreadRefreshTask(this));
        // Returning while the dialog is still showing repeats the delayed input method toggle.
        if (shareDialog != null && shareDialog.isShowing()) {
            mainHandler.postDelayed(new ToggleInputMethodRunnable(this), 50);
        }
    }

    @Override
    public void onTabSelected(NearTabLayout.Tab tab) {
        super.onTabSelected(tab);
        // Switching to the album list posts AlbumShareSyncRunnable 500 ms later.
        if (tab.getPosition() == 0) {
            mainHandler.postDelayed(new AlbumShareSyncRunnable(this), 500L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateItemUpdateReliable(ShareFileMarker state) {
        // Reloads only while the list fragment is resumed; events arriving while it is hidden are
        // dropped.
        if (listFragment != null && listFragment.isResumed()) {
            listFragment.loadAlbumsAsync();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNewsNum(IntHolder num) {
        showNewsCount(num.getValue());
    }

    public void showNewsCount(int newsNum) {
        LogUtil2.debug("AlbumShareTabActivity", "[updateNewsNum] count=" + newsNum);
        if (LogUtil2.loggable) {
            LogUtil2.debug("AlbumShareTabActivity", "[updateNewsNum] count=" + newsNum);
        }
        NearTabLayout.Tab tab = getTab(1);
        if (tab == null) {
            return;
        }
        // A positive count is shown on the messages tab; zero or a negative value takes the count
        // off.
        if (newsNum > 0) {
            tab.setBadge(newsNum);
        } else {
            tab.setBadge(0);
        }
        // Reset regardless of newsNum once the tab has been updated.
        unreadCount = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePictures(ThumbUpdatedEvent holder) {
        if (listFragment != null && listFragment.isResumed()) {
            listFragment.loadAlbums();
        }
    }
}
