/*
 * Binds one square cell of the image picker grid: the picture, a selection checkbox, and a
 * mime-type label. A placeholder drawable and a centre-crop transform are created on the first
 * bind and reused after that. The picture is loaded by path and URI through GlideImageLoader.
 * Checked state is read from the listener's selected set when it is a MultiEditModeDao. Checkbox
 * clicks are reported to the listener when it is a CheckBoxChooseDao. Each bind also sizes the
 * cell to a quarter of the screen width, and onViewRecycled removes the click listener set during
 * bind.
 */
package com.nearme.clouddisk.template.recyclerview.layout;

import com.coloros.cloud.R;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.coloros.cloud.image.loader.GlideImageLoader;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.nearme.clouddisk.dao.CheckBoxChooseDao;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockLayout;
import com.nearme.clouddisk.template.recyclerview.delegate.RootViewHolder;
import com.nearme.clouddisk.template.recyclerview.item.ImgPickerBlockItem;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.HashSet;

public class ImgPickerBlockLayout extends BaseBlockLayout<ImgPickerBlockItem, ImgPickerBlockLayout.ViewHolder> {

    private static final String TAG = "ImgPickerBlockLayout";
    private static final int COLUMN_NUM = 4;

    /**
     * Loaded once from resources on the first bind, then reused as the placeholder for every cell.
     */
    private Drawable mPlaceHolder;

    private CenterCrop mCenterCrop;

    @Override
    protected View createView(ViewGroup viewGroup) {
        return inflate(R.layout.item_img_picker, viewGroup);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ImgPickerBlockLayout.ViewHolder(getView());
    }

    @Override
    protected void updateView(ImgPickerBlockItem item) {
        if (mPlaceHolder == null) {
            mPlaceHolder = ResourceUtil.getDrawable(R.drawable.image_placeholder);
        }

        if (null == mCenterCrop) {
            mCenterCrop = new CenterCrop();
        }

        GlideImageLoader.loadImage(
                CloudUtils.getGlideManagerForActivity(getActivity()).asBitmap()
                        .placeholder(mPlaceHolder)
                        .transform(mCenterCrop), item.getImgPath(), item.getImgUri(), mViewHolder.mImageView);
        Object listener = getListener();
        if (listener instanceof MultiEditModeDao) {
            HashSet selectedMap = ((MultiEditModeDao) listener).getSelectedMap();
            // Selection here is keyed by the item's data object, not its path or URI.
            mViewHolder.mCheckBox.setState(selectedMap.contains(item.getData())
                    ? InnerCheckBox.Companion.getCheckedState() : InnerCheckBox.Companion.getUncheckedState());
        }

        ThumbPictureManager.setIconLabel(mViewHolder.mIconLabel, item.getMimeType());
        // The listener and position are looked up at click time, not captured at bind time. The
        // reported flag is whether the checkbox state equals the checked state when onClick runs.
        mViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object listener = getListener();
                if (listener instanceof CheckBoxChooseDao) {
                    CheckBoxChooseDao dao = (CheckBoxChooseDao) listener;
                    int position = getPosition();
                    int state = mViewHolder.mCheckBox.getState();
                    dao.onItemChecked(position,  (state == InnerCheckBox.Companion.getCheckedState()));
                }
            }
        });

        // Width is a quarter of the screen width and height is that minus the divider size. For
        // example, a 1080 px wide screen with a 6 px divider gives 270 px cells: the image is
        // 270×264 and the root matches it at 270×264.
        ViewGroup.LayoutParams rootLayoutParams = mViewHolder.mRootView.getLayoutParams();
        ViewGroup.LayoutParams imgLayoutParams = mViewHolder.mImageView.getLayoutParams();
        if (rootLayoutParams != null && imgLayoutParams != null) {
            Activity activity = getActivity();
            // Without an activity the window metrics cannot be read, so the cell keeps its
            // inflated size.
            if (activity != null) {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int itemWidth = (dm.widthPixels) / 4;
                int margin = (int) activity.getResources().getDimension(R.dimen.img_picker_divider_size);
                imgLayoutParams.width = itemWidth;
                imgLayoutParams.height = itemWidth - margin;
                mViewHolder.mImageView.requestLayout();
                rootLayoutParams.width = itemWidth;
                rootLayoutParams.height = imgLayoutParams.height;
                mViewHolder.mRootView.requestLayout();
            }
        }
    }

    /**
     * Caches the picture, checkbox and label views, looked up once per inflated cell.
     */
    protected static class ViewHolder extends RootViewHolder {

        final ImageView mImageView;
        final NearCheckBox mCheckBox;
        final ImageView mIconLabel;

        protected ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.image_view);
            mCheckBox = view.findViewById(R.id.btn_check);
            mIconLabel = view.findViewById(R.id.icon_label);
        }
    }

    /**
     * Detaches the click listener set in updateView; the next bind installs a fresh one.
     */
    @Override
    public void onViewRecycled() {
        mViewHolder.mCheckBox.setOnClickListener(null);
    }
}
