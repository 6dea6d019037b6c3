/*
 * Hosts an upload tab (index 0) and a download tab (index 1), and keeps the shared toolbar in step
 * with whichever tab is showing. Each tab's fragment reports back through the callback methods:
 * whether it has data, how many items are selected, and when it enters or leaves selection mode.
 * The activity stores these values per tab in paired fields. Every toolbar change goes through
 * switchMenuItems, which swaps between the normal refresh/edit menu and the selection menu. In the
 * other direction, edit, cancel, select-all and back presses go to the current tab's fragment
 * through the two listener interfaces, which are set only once initPagerItems has run.
 */
package com.nearme.clouddisk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.coloros.cloud.R;
import com.nearme.clouddisk.data.pager.BasePagerData;
import com.nearme.clouddisk.fragment.DownManageFragment;
import com.nearme.clouddisk.fragment.UpManageFragment;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.template.activity.BasePagerActivity;
import com.nearme.clouddisk.transferInterface.SendFirstFragmentListener;
import com.nearme.clouddisk.transferInterface.SendSecondFragmentListener;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.List;

/**
 * 上传和下载汇总界面
 */
public class UpDownFileManageActivity extends BasePagerActivity implements UpManageFragment.FragmentCallBack, DownManageFragment.FragmentCallBack {

    public static final int COMMONCLICK = 1;
    public static final int ALLPAUSECLICK = 2;

    private UpManageFragment mUpManageFragment;
    private DownManageFragment mDownManageFragment;

    private SendFirstFragmentListener mSendFirstListener;
    private SendSecondFragmentListener mSendSecondListener;

    /**
     * Selected count per tab; it is reset to 0 whenever its tab leaves selection mode through back
     * or cancel.
     */
    private int mChooseUpSum, mChooseDownSum;
    /**
     * Item count per tab, set only by the select-all callbacks, which store the same value as the
     * selected count; 0 keeps the menu offering select all.
     */
    private int mChooseUpTotal, mChooseDownTotal;


    /**
     * Whether each tab has items; this decides whether the edit item is visible in the normal
     * menu.
     */
    private boolean mUpTotalData = false;
    private boolean mDownTotalData = false;
    /**
     * Whether each tab is in selection mode, kept separately so that switching tabs restores the
     * right menu.
     */
    private boolean mUpIsChoose = false;
    private boolean mDownIsChoose = false;

    /**
     * Overload resolution on the argument's static type picks which listener field is filled, so
     * each fragment passed in must implement the matching interface.
     */
    private void fragmentListener(SendFirstFragmentListener listener) {
        mSendFirstListener = listener;
    }

    private void fragmentListener(SendSecondFragmentListener listener) {
        mSendSecondListener = listener;

    }

    /**
     * Index 0 is the upload tab because it is added first in initPagerItems.
     */
    private boolean getFirstFragment() {
        return getCurrentTabIndex() == 0;
    }

    @Override
    protected int getCreateMenuRes() {
        return R.menu.refresh_edit_menu;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_updown_manage;
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        super.doInitView(savedInstanceState);
        setTitle(R.string.upload_download_manage_activity_title);
    }

    @Override
    protected void initPagerItems(List<BasePagerData> pagerData) {
        mUpManageFragment = UpManageFragment.newInstance(null);
        mDownManageFragment = DownManageFragment.newInstance(null);
        addPager(pagerData, R.string.manage_tab_title_up, null, mUpManageFragment);
        addPager(pagerData, R.string.manage_tab_title_down, null, mDownManageFragment);

        //设置两个标签页的监听
        fragmentListener(mUpManageFragment);
        fragmentListener(mDownManageFragment);

    }



    /**
     * Rebuilds the toolbar from the newly shown tab's own selection mode; switchMenuItems reads
     * the current tab again when it runs.
     */
    @Override
    protected void onViewPagerSelected(int position) {
        if (position == 0) {
            switchMenuItems(mUpIsChoose);
        } else {
            switchMenuItems(mDownIsChoose);
        }
    }

    /**
     * While the current tab is in selection mode, back only leaves that mode: the count is reset,
     * the normal menu returns and the fragment gets sentStatusFirst(false). Otherwise back is
     * handled as usual.
     */
    @Override
    public void onBackPressed() {
        if (getFirstFragment()) {
            if (mUpIsChoose) {
                mChooseUpSum = 0;
                mUpIsChoose = !mUpIsChoose;
                switchMenuItems(mUpIsChoose);
                mSendFirstListener.sentStatusFirst(mUpIsChoose);
            } else {
                super.onBackPressed();
            }
        } else {
            if (mDownIsChoose) {
                mDownIsChoose = !mDownIsChoose;
                mChooseDownSum = 0;
                switchMenuItems(mDownIsChoose);
                mSendSecondListener.sentStatusFirst(mDownIsChoose);
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Does its work inside a runnable given to executeOnMainThread, and the current tab is read
     * when the runnable runs. With isClick true it shows the selection menu with no back icon, a
     * centred title giving the selected count, and a select-all item labelled by the same rule as
     * the select-all action. With false it restores the normal title and menu, and shows edit only
     * if the current tab has data.
     */
    private void switchMenuItems(final boolean isClick) {
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (isClick) {
                    Menu menu = getMenu();
                    setNavigationIcon(null);
                    setIsTitleCenterStyle(true);
                    inflateMenu(R.menu.edit_menu);
                    if (getFirstFragment()) {
                        setTitle(ResourceUtil.getQuantityString(R.plurals.choose_items,
                                mChooseUpSum, mChooseUpSum));
                        // Example: a total of 5 with 3 selected gives "select all"; a total of 5
                        // with 5 selected gives "deselect all"; a total of 0 always gives "select
                        // all".
                        if (mChooseUpTotal == 0 || mChooseUpTotal > mChooseUpSum) {
                            menu.findItem(R.id.menu_edit_select_all).setTitle(ResourceUtil.getString(R.string.select_all));
                        } else {
                            menu.findItem(R.id.menu_edit_select_all).setTitle(ResourceUtil.getString(R.string.deselect_all));
                        }
                    } else {
                        setTitle(ResourceUtil.getQuantityString(R.plurals.choose_items,
                                mChooseDownSum, mChooseDownSum));
                        if (mChooseDownTotal == 0 || mChooseDownTotal > mChooseDownSum) {
                            menu.findItem(R.id.menu_edit_select_all).setTitle(ResourceUtil.getString(R.string.select_all));
                        } else {
                            menu.findItem(R.id.menu_edit_select_all).setTitle(ResourceUtil.getString(R.string.deselect_all));
                        }
                    }
                } else {
                    setNavigationIcon(R.drawable.ic_toolbar_back);
                    setIsTitleCenterStyle(false);
                    inflateMenu(R.menu.refresh_edit_menu);
                    setTitle(R.string.upload_download_manage_activity_title);

                    Menu menu = getMenu();
                    if (getFirstFragment()) {
                        menu.findItem(R.id.menu_edit).setVisible(mUpTotalData);
                    } else {
                        menu.findItem(R.id.menu_edit).setVisible(mDownTotalData);
                    }
                }
            }
        });

    }

    /**
     * The reported count becomes both the selected count and the total, so the label turns to
     * deselect all unless the count is 0. The toolbar is redrawn only while the upload tab shows,
     * since switchMenuItems always draws the current tab.
     */
    @Override
    public void sendUpSelectAll(int sum) {
        mChooseUpSum = sum;
        mChooseUpTotal = sum;
        if (getFirstFragment()) {
            switchMenuItems(mUpIsChoose);
        }
    }

    /**
     * Download counterpart of sendUpSelectAll; it redraws only while the download tab shows.
     */
    @Override
    public void sendDownSelectAll(int sum) {
        mChooseDownSum = sum;
        mChooseDownTotal = sum;
        if (!getFirstFragment()) {
            switchMenuItems(mDownIsChoose);
        }
    }

    /**
     * The flag is stored inverted, so a false argument makes the edit item visible in the normal
     * menu.
     */
    @Override
    public void sendUpData(Boolean v) {
        mUpTotalData = !v;
        if (getFirstFragment()) {
            switchMenuItems(mUpIsChoose);
        }
    }

    @Override
    public void sendDownData(Boolean v) {
        mDownTotalData = !v;
        if (!getFirstFragment()) {
            switchMenuItems(mDownIsChoose);
        }
    }

    /**
     * Sets the upload tab's selection mode and count, then redraws without a tab check; the
     * toolbar reflects whichever tab is current when the runnable runs.
     */
    @Override
    public void sendMsg(Boolean v, int size) {
        mUpIsChoose = v;
        mChooseUpSum = size;
        switchMenuItems(v);
    }

    @Override
    public void sendMsgDown(Boolean v, int size) {
        mDownIsChoose = v;
        mChooseDownSum = size;
        switchMenuItems(v);
    }

    /**
     * Edit enters selection mode and cancel leaves it, for the current tab only, notifying that
     * tab's fragment; cancel also zeroes the count. Select all asks the fragment to select when
     * the total is 0 or exceeds the selection, and to deselect otherwise. Every item still reaches
     * the base class afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            switchMenuItems(true);
            if (getFirstFragment()) {
                mUpIsChoose = true;
                mSendFirstListener.sentStatusFirst(true);
            } else {
                mDownIsChoose = true;
                mSendSecondListener.sentStatusFirst(true);
            }
        } else if (item.getItemId() == R.id.menu_edit_cencel) {
            switchMenuItems(false);
            if (getFirstFragment()) {
                mChooseUpSum = 0;
                mUpIsChoose = false;
                mSendFirstListener.sentStatusFirst(false);
            } else {
                mDownIsChoose = false;
                mChooseDownSum = 0;
                mSendSecondListener.sentStatusFirst(false);
            }
        } else if (item.getItemId() == R.id.menu_edit_select_all) {
            if (getFirstFragment()) {
                boolean isSelectAll = mChooseUpTotal == 0 || mChooseUpTotal > mChooseUpSum;
                mSendFirstListener.selectAll(isSelectAll);
            } else {
                boolean isSelectAll = mChooseDownTotal == 0 || mChooseDownTotal > mChooseDownSum;
                mSendSecondListener.selectAll(isSelectAll);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // A value of 1 opens the download tab. The extra is removed so that a later resume leaves
        // the tab as it is.
        int push = intent.getIntExtra("push_activity_type", 0);
        if (push == 1) {
            intent.removeExtra("push_activity_type");
            switch2Tab(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The transfer manager singleton is torn down together with this screen.
        CloudTransferManager.getInstance().destroy();
    }
}
