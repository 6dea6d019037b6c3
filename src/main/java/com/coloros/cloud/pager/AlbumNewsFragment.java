/*
 * Hosts the shared-album news page: a web fragment inside a pull-to-refresh view, fed by EventBus
 * events. The fragment registers on EventBus in onCreate and unregisters in onDestroy. Its
 * subscribers run on the main thread to open album details, end a refresh, start a refresh from a
 * notification, and forward image-reload lists to the page. A pull or a notification sends a
 * "downRefresh" broadcast to the page and posts a delayed task, while RefreshFinishEvent stops the
 * spinner through stopRefreshing. The web fragment is attached lazily, gated by firstVisit and
 * pendingWebLoad across onViewCreated and setUserVisibleHint.
 */
package com.coloros.cloud.pager;

import com.coloros.cloud.R;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.coloros.cloud.activity.AlbumDetailActivity;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.model.LongHolder;
import com.coloros.cloud.share.download.model.NotifyOpenedEvent;
import com.coloros.cloud.share.download.model.RefreshFinishEvent;
import com.coloros.cloud.share.model.StringListHolder;
import com.coloros.cloud.widget.ColorRefreshView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import text.LogHelper;

public class AlbumNewsFragment extends Fragment implements ColorRefreshView.RefreshListener, AlbumWebFragment.ReadyCallback {
    /**
     * Consumed by whichever of onViewCreated or a visible setUserVisibleHint runs first; the
     * second of the two attaches the web fragment.
     */
    private boolean firstVisit = true;
    /**
     * True until the web fragment has been committed into web_fragment_container, which prevents a
     * second replace.
     */
    private boolean pendingWebLoad = true;
    private ColorRefreshView refreshView = null;
    private AlbumWebFragment webFragment;

    /**
     * Ends the spinner and disables header refresh; it runs when the network check fails and when
     * RefreshFinishEvent arrives.
     */
    final void stopRefreshing() {
        this.refreshView.onRefreshFinished();
        this.refreshView.setNeedHeaderRefresh(false);
    }

    @Override
    public void onReady() {
        // Reached through the callback set in onViewCreated; hands the page's WebView to the
        // refresh view.
        this.refreshView.setWebview(this.webFragment.findViewByType(WebView.class));
    }

    @Override
    public void onPullStart() {
        // With no network the spinner stops at once. If the page has finished loading,
        // registerPayReceiver(null, 0) runs; otherwise the page gets "downRefresh" and a delayed
        // task is queued.
        if (com.android.ex.chips.util.CloudUtils.ensureNetworkOrToast(getActivity())) {
            if (this.webFragment.isLoadComplete()) {
                this.webFragment.registerPayReceiver(null, 0);
            } else {
                this.webFragment.sendBroadcast("downRefresh", null);
                // Posted on a Handler for the current thread and fires after 10000 ms (10 s),
                // whether or not RefreshFinishEvent came first.
                new Handler().postDelayed(new NewsRefreshTask(this), 10000L);
            }
        } else {
            stopRefreshing();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_news, container, false);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsJumpToAlbumDetail(LongHolder holderId) {
        long albumId = holderId.getValue();
        if (albumId > 0) {
            ArrayList<SharedAlbumEntity> shareList = ShareGalleryDbManager.getInstance().queryAlbumInfoByGroupId(albumId);
            if (com.android.ex.chips.util.CloudUtils.isEmpty(shareList)) {
                Toast.makeText(getActivity(), R.string.album_already_deleted, Toast.LENGTH_LONG).show();
            } else if (shareList.get(0).getGroupId() == albumId) {
                ComponentName cn = new ComponentName(getActivity(), AlbumDetailActivity.class);
                Intent in = new Intent();
                in.setComponent(cn);
                in.putExtra("title", shareList.get(0).getGroupName());
                in.putExtra("clientGroupId", shareList.get(0).getClientGroupId());
                in.putExtra("groupId", albumId);
                getActivity().startActivity(in);
            } else {
                Toast.makeText(getActivity(), R.string.album_already_deleted, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFinished(RefreshFinishEvent event) {
        stopRefreshing();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new web fragment is built on each view creation and registered for the ready callback,
        // with empty arguments.
        this.webFragment = new AlbumWebFragment();
        this.webFragment.setReadyCallback(this);
        this.webFragment.setArguments(new Bundle());
        this.refreshView = (ColorRefreshView) getActivity().findViewById(R.id.refresh_view);
        this.refreshView.setNeedHeaderRefresh(true);
        this.refreshView.setOnRefreshListener(this);
        // Trace: if setUserVisibleHint(true) ran first, firstVisit is already false, so the page
        // is attached here. Otherwise firstVisit is just cleared, pendingWebLoad stays true, and
        // the next visible hint attaches it.
        if (!this.firstVisit) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.web_fragment_container, this.webFragment).commitAllowingStateLoss();
            this.pendingWebLoad = false;
        }
        this.firstVisit = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFromNotify(NotifyOpenedEvent event) {
        if (com.android.ex.chips.util.CloudUtils.ensureNetworkOrToast(getActivity())) {
            this.webFragment.sendBroadcast("downRefresh", null);
            new Handler().postDelayed(new NewsReloadTask(this), 10000L);
            return;
        }
        stopRefreshing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadSharedImageEntity(StringListHolder holder) {
        if (this.webFragment != null) {
            String jsonReload = com.android.ex.chips.util.CloudUtils.toJson(holder.getItems());
            try {
                this.webFragment.sendBroadcast("imgReload", new JSONArray(jsonReload));
            } catch (Exception e) {
                LogHelper.logException(e, LogHelper.newBuilder("reloadSharedImageEntity e:"), "AlbumNewsFragment");
            }
        }
    }

    /**
     * No-op; pull handling happens in onPullStart.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding does nothing, and the tab event below is reported only on the visible transition.
        if (!isVisibleToUser) {
            return;
        }
        if (this.firstVisit) {
            this.firstVisit = false;
        } else if (this.pendingWebLoad) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.web_fragment_container, this.webFragment).commitAllowingStateLoss();
            this.pendingWebLoad = false;
        }
        getActivity();
        com.android.ex.chips.util.CloudUtils.reportCommonEvent("share_album_news_tab", null);
    }
}
