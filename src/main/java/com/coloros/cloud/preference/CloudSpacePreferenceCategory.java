/*
 * Category row that rebuilds its content on every bind from a SpaceDetailResult: a header showing
 * used and total space, then one row per storage package. setSpaceDetail stores the result and
 * calls notifyChanged to trigger that rebuild. For continuous monthly plans the expiry text comes
 * later: a CloudSpaceQueryTask runs in the background to ask whether the order auto-renews, and
 * its result is written into the row on the UI thread.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.ThreadUtils;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;

import java.util.List;

public class CloudSpacePreferenceCategory extends NearPreferenceCategory {

    private SpaceDetailResponse.SpaceDetailResult spaceDetail;

    public CloudSpacePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置布局文件
        setLayoutResource(R.layout.my_space_category_layout);
    }

    public void setSpaceDetail(SpaceDetailResponse.SpaceDetailResult spaceDetail) {
        this.spaceDetail = spaceDetail;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // 尝试获取挂载到 holder 上的 LinearLayout
        LinearLayout linearLayout = null;
        // Content is built only when the item view itself is a LinearLayout; any other root leaves
        // the row as inflated.
        if (holder.itemView instanceof LinearLayout) {
            linearLayout = (LinearLayout) holder.itemView;
        }

        // 如果 LinearLayout 存在，则清理并添加新内容
        if (linearLayout != null) {
            // Cleared first because the same view can be bound many times; without this, each bind
            // would add another copy of the header and rows.
            linearLayout.removeAllViews(); // 清理原有内容

            // A null detail leaves the category empty instead of showing rows from an earlier
            // bind.
            if (spaceDetail == null) {
                // 如果 spaceDetail 为空，则不做动态内容的添加
                return;
            }

            // Inflated with a null parent, so layout params are passed in explicitly when the view
            // is added below.
            View titleLayout = LayoutInflater.from(getContext()).inflate(R.layout.space_title_layout, null);
            if (titleLayout != null) {
                TextView spaceDetailTilte = titleLayout.findViewById(R.id.space_packet_tip_head);
                if (spaceDetailTilte != null) {
                    spaceDetailTilte.setText(getContext().getString(R.string.space_detail_title));
                }
                TextView spaceDetailHead = titleLayout.findViewById(R.id.space_packet_tip_text);
                if (spaceDetailHead != null) {
                    long usedSpace = spaceDetail.mTotalUsedSpaceMB;
                    long spaceTotal = spaceDetail.mTotalSpaceMB;
                    // Used and total amounts are both formatted with the same unit argument, then
                    // filled into the space_total_size template in the order used, total.
                    String curSizeValue = CloudUtils2.formatSizeWithUnit(usedSpace, 1048576L, getContext());
                    String totalSizeValue = CloudUtils2.formatSizeWithUnit(spaceTotal, 1048576L, getContext());
                    spaceDetailHead.setText(String.format(getContext().getString(R.string.space_total_size), curSizeValue, totalSizeValue));
                }

                TextView spaceDetailTips = titleLayout.findViewById(R.id.space_packet_tip_summary);
                if (spaceDetailTips != null) {
                    spaceDetailTips.setText(getContext().getString(R.string.space_packet_tip));
                }

                // 添加到 LinearLayout 中
                linearLayout.addView(titleLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // 添加空间套餐详情
            List<SpaceDetailResponse.SpacePackageEntity> packageList = spaceDetail.mSpacePackageList;
            // A null or empty list leaves only the header.
            if (packageList == null || packageList.isEmpty()) {
                return;
            }

            Context context = getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            int size = packageList.size();
            // The index is kept so the last package can get its own layout.
            for (int i=0; i < size; i++) {
                SpaceDetailResponse.SpacePackageEntity item = packageList.get(i);
                // Null entries are skipped. The last-row check below still compares against the
                // full list size, so if the final entry is null, no row gets the head layout.
                if (item == null) {
                    continue;
                }

                View spaceItemLayout = null;
                LinearLayout.LayoutParams lp;
                // The last package uses the head layout with a taller minimum height, 70dp against
                // 46dp for the other rows.
                if (i == size - 1) {
                    spaceItemLayout = inflater.inflate(R.layout.space_item_head_layout, null);
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (spaceItemLayout !=null) {
                        spaceItemLayout.setMinimumHeight(dpToPx(getContext(), 70.0f));
                    }
                } else {
                    spaceItemLayout = inflater.inflate(R.layout.space_item_layout, null);
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (spaceItemLayout != null) {
                        spaceItemLayout.setMinimumHeight(dpToPx(getContext(), 46.0f));
                    }
                }

                if (spaceItemLayout != null)  {
                    TextView tips = spaceItemLayout.findViewById(R.id.format_size_tip);
                    // Statuses 0 to 3 each pick a different combo title template filled with the
                    // formatted package size; any other status leaves the text as inflated.
                    int status = item.mCurPackageStatus;
                    if (status == 0) {
                        long packageTotal = item.mSpaceTotal;
                        // Package sizes are formatted with a different unit argument from the one
                        // the header uses.
                        String packageSize = CloudUtils2.formatSizeWithUnit(packageTotal, 1073741824L, context);
                        tips.setText(String.format(context.getString(R.string.mysetting_space_combo_title_1), packageSize));
                    } else if (1 == status) {
                        long packageTotal = item.mSpaceTotal;
                        String packageSize = CloudUtils2.formatSizeWithUnit(packageTotal, 1073741824L, context);
                        tips.setText(String.format(context.getString(R.string.mysetting_space_combo_title_2), packageSize));
                    } else if (2 == status) {
                        long packageTotal = item.mSpaceTotal;
                        String packageSize = CloudUtils2.formatSizeWithUnit(packageTotal, 1073741824L, context);
                        tips.setText(String.format(context.getString(R.string.mysetting_space_combo_title_4), packageSize));
                    } else if (3 == status) {
                        long packageTotal = item.mSpaceTotal;
                        String packageSize = CloudUtils2.formatSizeWithUnit(packageTotal, 1073741824L, context);
                        tips.setText(String.format(context.getString(R.string.mysetting_space_combo_title_5), packageSize));
                    }

                    TextView expiredDate = spaceItemLayout.findViewById(R.id.expired_date);
                    String expDateStr;
                    // For continuous monthly packages the expiry text depends on the auto-renew
                    // state, so a background task looks it up and sets the text later.
                    if (item.isContinueMonthPackage()) {
                        expDateStr = item.mDueDate;
                        if (null != expiredDate) {
                            // The task gets this category to reach its Activity context, plus the
                            // raw due date and the view to fill.
                            ThreadUtils.runInBackground(new CloudSpaceQueryTask(CloudSpacePreferenceCategory.this, expDateStr, expiredDate));
                        }
                        // 到期文本由后台查询完成后设置
                        expDateStr = "";
                    } else {
                        // A due date of "-1" shows the perpetual-use message; any other value is
                        // put into the end-time template.
                        if ("-1".equals(item.mDueDate)) {
                            expDateStr = CloudApplication.appContext.getString(R.string.package_perpetual_either_using);
                        } else {
                            expDateStr = String.format(CloudApplication.appContext.getString(R.string.package_end_time), item.mDueDate);
                        }
                    }
                    // The string is empty here only for monthly packages, whose text arrives from
                    // the background task.
                    if (!TextUtils.isEmpty(expDateStr)) {
                        expiredDate.setText(expDateStr);
                    }
                    // 添加到 LinearLayout 中
                    linearLayout.addView(spaceItemLayout, lp);
                }
            }
        }
    }

    /**
     * Converts dp to whole pixels with rounding: 46dp at density 2.75 gives (int)(126.5 + 0.5) =
     * 127 px.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
