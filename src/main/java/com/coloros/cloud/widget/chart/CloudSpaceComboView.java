/*
 * Compound widget that inflates the chart layout and wires together the bar chart, the module
 * grid, the info text, the empty or error text and the upgrade button. updateEntities decides
 * whether to show the chart and grid, an insufficient-space tip or an error hint.
 * setModuleEntityList feeds cloud-disk data into it. The button checks login on a background
 * thread. If a family-share package is set, it then shows the upgrade dialog; otherwise it loads
 * the pay URL through PayUrlLoader. The dialog's reload choice runs SpaceLoadTask, whose results
 * return through the RefreshListener.
 */
package com.coloros.cloud.widget.chart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.widget.AutoMeasureGridView;
import com.heytap.nearx.uikit.widget.NearButton;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.data.ModuleSpaceEntity;

import android.graphics.NinePatch;

import java.util.ArrayList;
import java.util.List;

public class CloudSpaceComboView extends LinearLayout {
    /**
     * Package-private because PayUrlNavigator, HideLoadingTask, ReloadClickListener and
     * SpaceLoadTask read it directly.
     */
    Context mContext;
    /**
     * When non-null, the button opens the upgrade dialog instead of the pay page. SpaceLoadTask
     * sets it to null after a successful retreat.
     */
    SpaceDetailResponse.SpacePackageEntity mFamilySharePackage;
    private NearButton mButton;
    private CloudSpaceChartView mChartView;
    /**
     * Called by SpaceResultNotifier on the main thread.
     */
    RefreshListener mRefreshListener;
    private TextView mInfoText;
    private TextView mEmptyText;
    /**
     * Upper bound on grid columns. The lower bound of 4 is fixed in updateEntities.
     */
    private int mMaxModuleSize = 6;
    private AutoMeasureGridView mGridView;
    /**
     * Starts login on a background thread with the application context and no follow-up runnable.
     */
    private OnClickListener mLoginClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    AccountUtils.startLogin(CloudApplication.appContext, null);
                }
            });
        }
    };
    private OnClickListener mReSigninClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            AccountUtils.reqReSignin(v.getContext());
        }
    };

    public CloudSpaceComboView(Context context) {
        super(context);
        initView(context);
    }

    public CloudSpaceComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Reads login and network state on a background thread, then updates the text on the main
     * thread. The hint is chosen in this priority order: not logged in gives a tappable login
     * hint; error 403 gives a tappable re-verify hint; a connected network gives the generic
     * failure text; otherwise the network failure tip. Every branch sets the click listener, so a
     * listener from an earlier state never remains.
     */
    private void setAbnormalState(final int errorCode) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean isLogin = AccountUtils.isLogin(CloudApplication.appContext);
                boolean networkAvailable = com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(CloudApplication.appContext);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mGridView.setVisibility(View.GONE);
                        mEmptyText.setVisibility(View.VISIBLE);
                        String hint = "";
                        if (!isLogin) {
                            hint = CloudApplication.appContext.getString(R.string.cs_networker_login_in);
                            mEmptyText.setOnClickListener(mLoginClickListener);
                        } else if (errorCode == 403) {
                            hint = CloudApplication.appContext.getString(R.string.cs_account_verify_tip);
                            mEmptyText.setOnClickListener(mReSigninClickListener);
                        } else if (networkAvailable) {
                            hint = CloudApplication.appContext.getString(R.string.cs_space_get_fail);
                            mEmptyText.setOnClickListener(null);
                        } else {
                            hint = CloudApplication.appContext.getString(R.string.cs_space_get_fail_tip);
                            mEmptyText.setOnClickListener(null);
                        }
                        // The chosen hint is inserted into the cs_navigation_get_text_normal
                        // format string.
                        String preText = CloudApplication.appContext
                                .getString(R.string.cs_navigation_get_text_normal);
                        String curText = String.format(preText, hint);
                        mEmptyText.setText(curText);

                    }
                });
            }
        });
    }

    /**
     * The threshold 5120 matches the chart's default total. For example, 5120 shows the extend
     * text and 51200 shows the buy-more text.
     */
    public void setButton(long totalSpace) {
        if (totalSpace > 5120L) {
            mButton.setText(mContext.getString(R.string.cs_buy_more_space));
        } else {
            mButton.setText(mContext.getString(R.string.cs_extend_cloud_space));
        }
    }

    /**
     * Not validated. It is read the next time updateEntities sizes the grid.
     */
    public void setMaxModuleSize(int maxSize) {
        mMaxModuleSize = maxSize;
    }

    /**
     * A null argument is ignored, so the chart keeps its current background.
     */
    public void setSpaceChartBackground(NinePatch spaceChartPatch) {
        if (spaceChartPatch != null) {
            mChartView.setSpaceChartBkg(spaceChartPatch);
        }
    }

    public void setSpaceInfo(String info) {
        mInfoText.setText(info);
    }

    public void setSpaceInsufficient(boolean insufficient) {
        mChartView.setSpaceInsufficient(insufficient);
    }

    public void setSpaceInsufficientBkg(NinePatch insufficientPatch) {
        if (insufficientPatch != null) {
            mChartView.setSpaceInsufficientBkg(insufficientPatch);
        }
    }

    public void setTotalSize(long totalSize) {
        if (mChartView != null) {
            mChartView.setTotalSize(totalSize);
        }
    }

    /**
     * A null argument is passed through, and the chart then skips drawing the unused segment.
     */
    public void setUnusedSpaceChart(NinePatch unusedSpacePatch) {
        if (mChartView != null) {
            mChartView.setUnusedSpaceChart(unusedSpacePatch);
        }
    }

    public void setmFamilySharePackage(SpaceDetailResponse.SpacePackageEntity familySharePackage) {
        mFamilySharePackage = familySharePackage;
    }

    public void setmRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    private void initView(Context context) {
        mContext = context;
        // Inflation must come before the findViewById calls below. Each id must exist in
        // cs_space_chart_layout.
        LayoutInflater.from(getContext()).inflate(R.layout.cs_space_chart_layout, this);
        mChartView = findViewById(R.id.space_chart);
        mGridView = findViewById(R.id.space_category);
        mInfoText = findViewById(R.id.space_info);
        mEmptyText = findViewById(R.id.empty_text);
        mButton = findViewById(R.id.buy_more_space_btn);
        // The whole decision runs on a background thread and reads mFamilySharePackage from there.
        // Only showing the dialog hops back to the main thread.
        mButton.setOnClickListener((v) -> {
            ThreadUtils.runInBackground(() -> {
                if (!AccountUtils.isLogin(mContext)) {
                    AccountUtils.startLogin(mContext, new LoginRunnable(mContext, ""));
                } else {
                    // The click is reported only for logged-in users.
                    CloudUtils.reportResourceClick("clk_upgrade_cloud_storage", "homepage");
                    if (mFamilySharePackage != null) {
                        ThreadUtils.runOnMainThread(() -> {
                            showUpgradeDialog();
                        });
                    } else {
                        // Loads the pay URL in a separate background task. PayUrlNavigator opens
                        // the page later on the main thread.
                        ThreadUtils.runInBackground(new PayUrlLoader(this));
                    }
                }
            });

        });
    }

    private void showUpgradeDialog() {
        // The package total is formatted with a unit factor of 1073741824 (2^30) and placed into
        // the quit_group_title string.
        String originPackageName = CloudUtils2.formatSizeWithUnit(mFamilySharePackage.mSpaceTotal,
                1073741824L, mContext);
        String title = String.format(mContext.getString(R.string.quit_group_title), originPackageName);
        // Reload runs ReloadClickListener, which starts SpaceLoadTask. Retreat uses
        // EmptyClickListener, which takes no action.
        NearAlertDialog dialog = CloudDialogs.createThreeButtonDialog(mContext,
                false,
                null,
                title,
                null,
                mContext.getString(R.string.quit_group_reload),
                new ReloadClickListener(this),
                mContext.getString(R.string.quit_group_retreat),
                new EmptyClickListener(this),
                null,
                null,
                null);
        // The dialog is shown only when the context is an Activity that is neither destroyed nor
        // finishing. Otherwise it is built but never shown.
        boolean stateValidate = (mContext instanceof Activity)
                && !((Activity) mContext).isDestroyed()
                && !((Activity) mContext).isFinishing();
        if (stateValidate) {
            dialog.show();
            // Looked up after show() and null-checked before its text is recoloured with the
            // accent color.
            Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (negativeBtn != null) {
                negativeBtn.setTextColor(mContext.getColor(R.color.accent_color));
            }
        }
    }

    /**
     * If insufficient, the grid is hidden and the insufficient tip is shown, and the chart keeps
     * its previous visibility. Otherwise a null list goes to setAbnormalState with the result
     * code. An empty list hides the grid and clears the empty text without changing its
     * visibility. A non-empty list shows the chart and the grid.
     */
    public void updateEntities(ArrayList<ModuleEntity> moduleEntities, int result, boolean insufficient) {
        if (!insufficient) {
            if (moduleEntities != null) {
                if (moduleEntities.size() > 0) {
                    if (mChartView != null) {
                        mChartView.setEntityList(moduleEntities);
                        mEmptyText.setVisibility(View.GONE);
                        mChartView.setVisibility(View.VISIBLE);
                        mGridView.setVisibility(View.VISIBLE);
                    }

                    if (mGridView != null) {
                        // Column count is clamped to between 4 and mMaxModuleSize. With the
                        // default max, 2 entities give 4 columns, 5 give 5, and 9 give 6.
                        int gridSize = moduleEntities.size();
                        if (gridSize > mMaxModuleSize) {
                            gridSize = mMaxModuleSize;
                        } else if (gridSize < 4) {
                            gridSize = 4;
                        }
                        mGridView.setNumColumns(gridSize);
                        // A new adapter is built on every update, sharing the same list as the
                        // chart.
                        SpaceModuleAdapter gridAapter = new SpaceModuleAdapter(moduleEntities, mContext);
                        mGridView.setAdapter(gridAapter);
                    }
                } else {
                    mGridView.setVisibility(GONE);
                    mEmptyText.setText("");
                }
            } else {
                setAbnormalState(result);
            }
        } else {
            mGridView.setVisibility(GONE);
            mEmptyText.setVisibility(View.VISIBLE);
            mEmptyText.setText(CloudApplication.appContext.getString(R.string.cs_space_insufficient_tip));
        }
    }

    /**
     * Cloud-disk form of updateEntities: the entries are copied into ModuleEntity rows. Before the
     * first result arrives (firstUpdate) nothing is shown, so a null list is not yet an error.
     */
    public void setModuleEntityList(List<ModuleSpaceEntity> spaceEntities, int result, boolean firstUpdate) {
        if (firstUpdate) {
            return;
        }
        // A null source list stays null, so updateEntities routes it to setAbnormalState with the
        // result code.
        ArrayList<ModuleEntity> moduleEntities = null;
        if (spaceEntities != null) {
            moduleEntities = new ArrayList<>();
            for (ModuleSpaceEntity spaceEntity : spaceEntities) {
                ModuleEntity moduleEntity = new ModuleEntity();
                moduleEntity.iconRes = spaceEntity.mCircleImage;
                moduleEntity.name = spaceEntity.mModuleName;
                moduleEntity.patch = spaceEntity.mNinePatch;
                moduleEntity.size = spaceEntity.mSpaceSize;
                moduleEntities.add(moduleEntity);
            }
        }
        // insufficient is always false here, so this path never shows the insufficient tip.
        updateEntities(moduleEntities, result, false);
    }

    /**
     * Chart patches of the palette, the same ones SpaceLoadTask picks from.
     */
    public static int[] getChartBackground() {
        // Returns ModuleIcons' own array, so a caller that writes into it changes the palette for
        // everyone.
        return ModuleIcons.getIconIds();
    }

    /**
     * Circle icons of the palette, index for index with getChartBackground.
     */
    public static int[] getCircleBackground() {
        return ModuleIcons.getAltIconIds();
    }

    /**
     * Chart patch of a module by item number; 0 when the module has none.
     */
    public static int getModuleChartBkg(int itemNum) {
        return ModuleIcons.getIconId(itemNum);
    }

    /**
     * Circle icon of a module by item number; 0 when the module has none.
     */
    public static int getModuleCircleBkg(int itemNum) {
        return ModuleIcons.getAltIconId(itemNum);
    }

    /**
     * Called on the main thread after a reload. usedSpace is the formatted used/total text, and
     * totalSpace is mTotalSpaceMB from the response. familySharePackage is the view's current
     * value, which SpaceLoadTask has already set to null.
     */
    public interface RefreshListener {
        void onSpaceLoaded(long totalSpace, String usedSpace,
                           boolean insufficient, ArrayList<ModuleEntity> moduleEntities,
                           int result, SpaceDetailResponse.SpacePackageEntity familySharePackage);
    }
}
