/*
 * Shows the cloud disk's deleted files, with a multi-select edit mode for restoring them or
 * deleting them for good. RestorePresenter loads the list and calls back reFreshRcy, which puts a
 * HeadMsgItem in front of the file rows, so the number of selectable rows is the list size minus
 * one. The selection is kept as a set of file ids that getSelectedMap exposes. Entering and
 * leaving edit mode swaps the toolbar menu and shows or hides the bottom bar. After a recover or
 * delete the presenter calls recoverAfter or deleteAfter, which leave edit mode and reload.
 */
package com.nearme.clouddisk.activity;

import com.coloros.cloud.R;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.ToastUtils;
import com.heytap.nearx.uikit.widget.NearBottomNavigationView;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.contract.RestoreContract;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.data.bean.RestoreNotify;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.presenter.RestorePresenter;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.template.recyclerview.item.HeadMsgItem;
import com.nearme.clouddisk.template.recyclerview.item.RestoreBlockItem;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudDiskRestoreActivity
    extends CloudBaseActivity<RestoreContract.IView, RestorePresenter>
    implements MultiEditModeDao<String>, BaseRvAdapter.OnItemClickListener,
    BaseRvAdapter.OnItemLongClickListener,
    RestoreContract.IView
{
    private static final String TAG = CloudDiskRestoreActivity.class.getSimpleName();
    public static final String RECOVER_FLIES_ACTION = "recover_flies_action";
    private BaseRvAdapter mAdapter;
    private LinearLayout mRefreshView;
    private RelativeLayout mStateView;
    private NearBottomNavigationView mBottomNavigationView;
    private NearAlertDialog mDiskRestoreDialog;
    private boolean mIsEditMode = false;
    /**
     * Ids of the selected files, not positions; they are matched against CloudFileEntity ids when
     * building the recover or delete request, and getSelectedMap returns this same set.
     */
    private final HashSet<String> mSelectedItems = new HashSet<>();
    /**
     * Display list for the adapter, header first; the same instance is handed to swapData on every
     * refresh.
     */
    private List<BaseBlockItem> mFileBlockItems = new ArrayList<>();

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_cloud_disk_restore;
    }

    @Override
    protected RestorePresenter createPresenter()
    {
        return new RestorePresenter();
    }

    @Override
    protected void onActivityCreate()
    {
        // initListener dereferences mAdapter and mBottomNavigationView, so doInitView must already
        // have created them; the delete dialog is built once here and reused for each delete.
        initData();
        initListener();
        initDeleteDialog();
        setPaddingTop((RelativeLayout) findViewById(R.id.rl_cloud_disk_restore_root));
    }

    @Override
    protected void doInitView(@Nullable Bundle savedInstanceState)
    {
        // Skips building the views when CloudDiskUtil reports the activity is not alive.
        if (!CloudDiskUtil.checkActivityIsAlive(this))
        {
            return;
        }
        setTitle(R.string.cloud_title_restore_modify);
        mRefreshView = (LinearLayout) findViewById(R.id.ll_common_list_state_refresh);
        mStateView = (RelativeLayout) findViewById(R.id.rl_common_list_state_view);
        mBottomNavigationView =
            (NearBottomNavigationView) findViewById(R.id.bottom_navigation_view);
        mPromptView.setParentView(mStateView);
        // The list is built in code and added into the refresh container, whose visibility
        // hideContent and showContent toggle.
        NearRecyclerView recyclerView = new NearRecyclerView(getApplicationContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter = new BaseRvAdapter(this);
        recyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations keeps a row from animating when only that row is refreshed
        // for a selection toggle.
        if (itemAnimator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRefreshView.addView(recyclerView);
        mBottomNavigationView.inflateMenu(R.menu.cloud_disk_bottom);
        mBottomNavigationView.setItemIconTintList(ResourceUtil.getColorStateList(R.color.text_color_selector));
        // The bottom bar stays hidden until edit mode starts.
        mBottomNavigationView.setVisibility(View.GONE);
    }

    private void dealBottomMenu(boolean show)
    {
        mBottomNavigationView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initData()
    {
        mPresenter.loadData();
    }

    /**
     * Position -1 enters edit mode with nothing selected; a real position enters with that row
     * already toggled on. A call while already editing is ignored.
     */
    private void startEditMode(int initSelectPos)
    {
        if (mIsEditMode)
        {
            return;
        }

        switchMenuItems(true);
        mIsEditMode = true;
        dealBottomMenu(mIsEditMode);
        dealSelectedPos(initSelectPos, true);
    }

    private void startEditMode()
    {
        // The list is empty only before the first reFreshRcy or right after recoverAfter or
        // deleteAfter cleared it.
        if (mFileBlockItems.size() == 0)
        {
            ToastUtils.showToast(this, getString(R.string.cloud_toast_share_edit_mode_none_item));
            return;
        }
        startEditMode(-1);
    }

    private void dealSelectedPos(int position, boolean isAll)
    {
        // Positions past the end are ignored; a negative position skips the toggle but still
        // refreshes the menu state and the rows.
        if (position >= mFileBlockItems.size())
        {
            return;
        }
        if (position >= 0)
        {
            String id = ((CloudFileEntity) mFileBlockItems.get(position).getData()).getId();
            if (mSelectedItems.contains(id))
            {
                mSelectedItems.remove(id);
            } else
            {
                mSelectedItems.add(id);
            }
        }
        judgeChooseStatus();
        // Entering edit mode redraws every row so each reflects edit mode; a single tap only
        // redraws the tapped row.
        if (isAll)
        {
            mAdapter.notifyDataSetChanged();
            return;
        }
        mAdapter.notifyItemChanged(position);
    }

    private void switchMenuItems(boolean isChoose)
    {
        // The choose menu replaces the base one, and the title shows the selected count; for
        // example, 2 selected files give the plural string with quantity 2.
        if (isChoose)
        {
            setNavigationIcon(null);
            setIsTitleCenterStyle(true);
            inflateMenu(R.menu.cloud_disk_restore_choose_menu);
            int size = mSelectedItems.size();
            setTitle(size == 0
                ? ResourceUtil.getString(R.string.cloud_choose_menu_choose_title)
                : ResourceUtil.getQuantityString(R.plurals.cloud_choose_menu_title_str, size, size));
        } else
        {
            setNavigationIcon(R.drawable.ic_cloud_back);
            setIsTitleCenterStyle(false);
            inflateMenu(R.menu.cloud_disk_restore_base_menu);
            setTitle(R.string.cloud_title_restore_modify);

            // Back in normal mode, the edit entry is hidden when there are no rows.
            if (com.android.ex.chips.util.CloudUtils.isEmpty(mFileBlockItems))
            {
                judgeChooseStatusIsEmpty(true);
            } else
            {
                judgeChooseStatusIsEmpty(false);
            }
        }
    }

    private void judgeChooseStatus()
    {
        Menu menu = getMenu();
        // getMenu is null before the options menu exists, and nothing is updated then.
        if (menu == null)
        {
            return;
        }
        // Everything counts as selected when the count equals the rows minus the header: with 3
        // files the list has 4 items, so 3 selected ids flip the label to choose none.
        if (mSelectedItems.size() != 0 && mFileBlockItems != null && mSelectedItems.size() == (mFileBlockItems.size()
            - 1))
        {
            menu.findItem(R.id.action_menu_choose_all)
                .setTitle(ResourceUtil.getString(R.string.cloud_share_choose_menu_choose_none));
        } else {
            menu.findItem(R.id.action_menu_choose_all)
                .setTitle(ResourceUtil.getString(R.string.cloud_edit_menu_choose_title));
        }

        MenuItem restoreItem = mBottomNavigationView.getMenu().findItem(R.id.action_menu_recover_restore);
        MenuItem deleteItem = mBottomNavigationView.getMenu().findItem(R.id.action_menu_delete);
        // Restore and delete are enabled only while at least one file is selected, so the bottom
        // actions need a non-empty selection.
        int size = mSelectedItems.size();
        if (size == 0)
        {
            setTitle(ResourceUtil.getString(R.string.cloud_choose_menu_choose_title));
            restoreItem.setEnabled(false);
            deleteItem.setEnabled(false);
        } else
        {
            setTitle(ResourceUtil.getQuantityString(R.plurals.cloud_choose_menu_title_str, size, size));
            restoreItem.setEnabled(true);
            deleteItem.setEnabled(true);
        }

    }

    private void judgeChooseStatusIsEmpty(boolean isEmpty)
    {
        Menu menu = getMenu();
        if (menu == null)
        {
            return;
        }
        // The edit item can be absent from the currently inflated menu, so a null result is
        // skipped.
        MenuItem delete = menu.findItem(R.id.action_menu_edit);
        if (delete != null)
        {
            delete.setVisible(!isEmpty);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item == null)
        {
            return true;
        }
        int menuId = item.getItemId();
        if (menuId == R.id.action_menu_edit)
        {
            startEditMode();
        } else if (menuId == R.id.action_menu_choose_all)
        {
            // Toggles between all and none: with 3 files and 3 selected, the set is cleared;
            // otherwise it is refilled with the id of each RestoreBlockItem, which leaves out the
            // header.
            int oldSize = mFileBlockItems.size() - 1;
            if (mSelectedItems.size() == oldSize)
            {
                mSelectedItems.clear();
            } else
            {
                mSelectedItems.clear();
                for (BaseBlockItem baseItem : mFileBlockItems)
                {
                   if (baseItem instanceof RestoreBlockItem) {
                       mSelectedItems.add(((RestoreBlockItem) baseItem).getId());
                   }
                }
            }
            judgeChooseStatus();
            mAdapter.notifyDataSetChanged();
        } else if (menuId == R.id.action_menu_cancel)
        {
            exitEditMode();
        }
        // Every item, including the ones handled above, is still passed to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.cloud_disk_restore_base_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(ViewGroup parent, @NonNull View view, int position, long id)
    {
        if (mIsEditMode)
        {
            dealSelectedPos(position, false);
        }
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, int position, long id)
    {
        // A long press outside edit mode enters it with that row selected and consumes the event;
        // inside edit mode it does nothing and returns false.
        if (!mIsEditMode)
        {
            startEditMode(position);
            return true;
        }
        return false;
    }

    @Override
    public boolean isEditMode()
    {
        return mIsEditMode;
    }

    @Override
    public HashSet<String> getSelectedMap()
    {
        return mSelectedItems;
    }

    private void exitEditMode()
    {
        if (!mIsEditMode)
        {
            return;
        }
        // switchMenuItems runs while mIsEditMode is still true, and the selection is cleared
        // before the redraw so no row shows as checked.
        switchMenuItems(false);
        mIsEditMode = false;
        dealBottomMenu(mIsEditMode);
        mSelectedItems.clear();
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyView()
    {
        super.showEmptyView();
        judgeChooseStatusIsEmpty(true);
    }

    @Override
    public void showContentView()
    {
        super.showContentView();
        // While editing, the choose menu is showing, so the edit item's visibility is left alone.
        if (isEditMode())
        {
            return;
        }
        judgeChooseStatusIsEmpty(false);
    }

    @Override
    public void hideContent()
    {
        // INVISIBLE keeps the list's layout space while it is hidden.
        mRefreshView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContent()
    {
        mRefreshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void reFreshRcy(List<? extends BaseBlockItem> items)
    {
        // Rebuilds from scratch with the header at index 0; selected ids are not pruned here and
        // stay in the set until edit mode exits.
        mFileBlockItems.clear();
        mFileBlockItems.add(new HeadMsgItem());
        mFileBlockItems.addAll(items);
        mAdapter.swapData(mFileBlockItems);
    }

    @Override
    public void recoverAfter()
    {
        // Leaves edit mode and empties the list before reloading, then posts RestoreNotify on the
        // default EventBus so subscribers elsewhere can react to the restored files.
        exitEditMode();
        mFileBlockItems.clear();
        mPresenter.loadData();
        EventBus.getDefault().post(new RestoreNotify());
    }

    @Override
    public void deleteAfter()
    {
        // Same reset and reload as recoverAfter, but no event is posted.
        exitEditMode();
        mFileBlockItems.clear();
        mPresenter.loadData();
    }

    @Override
    public void onDestroy()
    {
        // Detaches the navigation listener, whose anonymous class holds this activity, before the
        // base teardown.
        if (mBottomNavigationView != null)
        {
            mBottomNavigationView.setOnNavigationItemSelectedListener(null);
        }
        super.onDestroy();
    }

    private void initListener()
    {
        mAdapter.setListener(this);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new NearBottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                int restoreId = item.getItemId();
                // Recover acts on the selection at once, while delete goes through the
                // confirmation dialog first.
                if (restoreId == R.id.action_menu_recover_restore)
                {
                    ArrayList<CloudFileEntity> fileItems = getSelectCloudFileEntities();
                    mPresenter.recover(fileItems);
                    CloudUtils.reportResourceClick("cloud_drive_recycle_bin_recover", "cloud_drive");
                } else if (restoreId == R.id.action_menu_delete)
                {
                    // The showing check avoids calling show again on a dialog that is already
                    // open.
                    if (mDiskRestoreDialog != null && !mDiskRestoreDialog.isShowing())
                    {
                        mDiskRestoreDialog.show();
                    }
                }

                // Returning true for any item marks the tap as handled.
                return true;
            }
        });
    }

    @TargetApi(23)
    private void initDeleteDialog()
    {
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this);
        String message = getString(R.string.cloud_recovery_tip_dialog_msg);
        builder.P.mMessage = message;
        builder.setDialogType(2);
        builder.setPositiveButton(getString(R.string.cloud_delete_desc), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The selection is read when the button is clicked, not when the dialog was built,
                // so one dialog serves every delete.
                mPresenter.deleteForever(getSelectCloudFileEntities());
                CloudUtils.reportResourceClick("cloud_drive_recycle_bin_delete", "cloud_drive");
            }
        });
        builder.setNegativeButton(R.string.cloud_delete_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //do nothing.
            }
        });
        // Cancelable, so the dialog can be dismissed without deleting, just as with the negative
        // button.
        builder.P.mCancelable = true;
        mDiskRestoreDialog = builder.create();
    }

    private ArrayList<CloudFileEntity> getSelectCloudFileEntities()
    {
        ArrayList<CloudFileEntity> fileItems = new ArrayList<>();
        // Walks the list in display order and takes only RestoreBlockItem rows, so the header is
        // skipped and the result follows list order; it is empty when nothing is selected.
        for (BaseBlockItem baseBlockItem : mFileBlockItems)
        {
            if (baseBlockItem instanceof RestoreBlockItem)
            {
                CloudFileEntity f = (CloudFileEntity) baseBlockItem.getData();
                if (mSelectedItems.contains(f.getId()))
                {
                    fileItems.add(f);
                }
            }
        }
        return fileItems;
    }
}
