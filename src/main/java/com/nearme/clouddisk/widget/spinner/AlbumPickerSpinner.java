/*
 * A title-and-arrow bar that opens AlbumChoosePopup under the host activity's toolbar, rotates its
 * arrow along with the popup animation, and passes expand, hide and album-change events to a
 * SelectListener. Choosing a different album only records the path and sets a pending flag. The
 * change is reported in hidePopupEnd, after the popup has fully closed. swapData moves well-known
 * folders to the front, sets the title from the current selection, and hides the whole view when
 * there are no albums. Clicks are throttled by a static timestamp that every instance shares.
 */
package com.nearme.clouddisk.widget.spinner;

import com.coloros.cloud.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.RotateDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nearme.clouddisk.dao.SingleChooseDao;
import com.nearme.clouddisk.data.bean.list.AlbumDirEntity;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AlbumPickerSpinner extends LinearLayout implements AlbumChoosePopup.OnPopupWindowListener, SingleChooseDao {
    /**
     * Minimum gap in milliseconds between accepted clicks.
     */
    private static final long MIN_CLICK_DELAY_TIME = 300;
    private static final String TAG = "AlbumPickerSpinner";
    /**
     * Static, so a click on any instance also throttles every other instance.
     */
    private static long mLastCLickTime = 0;
    /**
     * Path suffixes matched with endsWith; the array order is the final order of the top albums.
     * endsWith is case-sensitive, so both letter cases of the Tencent folders are listed.
     */
    private static String[] TOP_ALBUM_DIR_LIST = new String[]{"DCIM/Camera", "DCIM/Screenshots", "Bluetooth", "tencent/MicroMsg/WeiXin", "Tencent/MicroMsg/WeiXin", "tencent/QQ_Images", "Tencent/QQ_Images", "sina/weibo/weibo"};
    private AlbumChoosePopup mAlbumChoosePopup;
    private boolean mIsNeedLoad;
    private ViewGroup mParentView;
    private RotateDrawable mRotateDrawable;
    private SelectListener mSelectListener;
    private TextView mTitleView;

    public AlbumPickerSpinner(final Context context) {
        super(context, null, 0);
        init(context);
    }

    public AlbumPickerSpinner(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public AlbumPickerSpinner(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    // 置顶相册按 TOP_ALBUM_DIR_LIST 的顺序排在最前面
    private ArrayList<AlbumDirEntity> getAlbumList(Collection<AlbumDirEntity> list) {
        // The first pass splits the input into top and other albums, keeping the input order
        // within each group. A path that is null never counts as a top album.
        ArrayList<AlbumDirEntity> albumList = new ArrayList<>();
        ArrayList<AlbumDirEntity> topAlbumList = new ArrayList<>();
        for (AlbumDirEntity dirEntity : list) {
            boolean isTopAlbumFound = false;
            for (String topDir : TOP_ALBUM_DIR_LIST) {
                if (dirEntity.getAlbumDirPath() != null && dirEntity.getAlbumDirPath().endsWith(topDir)) {
                    topAlbumList.add(dirEntity);
                    isTopAlbumFound = true;
                    break;
                }
            }
            if (!isTopAlbumFound) {
                albumList.add(dirEntity);
            }
        }
        // Walking the suffixes backwards and inserting each match at index 0 leaves the first
        // suffix in front. For example, with Camera, Bluetooth and Foo albums, Bluetooth is
        // inserted first, giving [Bluetooth, Foo], and Camera next, giving [Camera, Bluetooth,
        // Foo]. Several albums with the same suffix end up in reverse input order.
        for (int i = TOP_ALBUM_DIR_LIST.length - 1; i >= 0; i--) {
            final String topAlbumPath = TOP_ALBUM_DIR_LIST[i];
            for (AlbumDirEntity dirEntity : topAlbumList) {
                if (dirEntity.getAlbumDirPath().endsWith(topAlbumPath)) {
                    albumList.add(0, dirEntity);
                }
            }
        }

        return albumList;
    }

    private void init(final Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        mTitleView = new TextView(context);
        mTitleView.setIncludeFontPadding(false);
        mTitleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        mTitleView.setTextColor(ResourceUtil.getColor(android.R.color.black));
        // The text size is read as a pixel offset, so it is applied in pixels and not scaled
        // again.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelOffset(R.dimen.album_choose_popup_tile_text_size));
        mTitleView.setSingleLine();
        // Width cap in pixels; longer album names lose their middle to an ellipsis.
        mTitleView.setMaxWidth(300);
        mTitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        addView(mTitleView);
        ImageView imageView = new ImageView(context);
        // The arrow must be a RotateDrawable, because onAnimationUpdate turns it by setting its
        // level.
        mRotateDrawable = (RotateDrawable) ResourceUtil.getDrawable(R.drawable.cd_ic_drop_down_arrow_black_10_16);
        imageView.setImageDrawable(mRotateDrawable);
        addView(imageView);
        Activity activity = CloudDiskUtil.scanActivityFromContext(context);
        // The popup anchor is the toolbar of a CloudBaseActivity; with any other host, mParentView
        // stays null.
        if (activity instanceof CloudBaseActivity) {
            mParentView = ((CloudBaseActivity) activity).getToolBar();
        }
        mAlbumChoosePopup = new AlbumChoosePopup(context);
        mAlbumChoosePopup.setOnItemChooseListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A click within MIN_CLICK_DELAY_TIME of the last accepted one does not open the
                // popup.
                if (!unLimitClick()) {
                    return;
                }
                mAlbumChoosePopup.showAsDropDown(mParentView);
            }
        });
    }

    /**
     * Must be the last call on this view, because the popup reference is cleared here.
     */
    public void destroyInternal() {
        mSelectListener = null;
        mParentView = null;
        mAlbumChoosePopup.destroy();
        mAlbumChoosePopup = null;
    }

    @Override
    public void expandPopupStart() {
        if (mSelectListener != null) {
            mSelectListener.expand();
        }
    }

    @Override public String getSelectedAlbumPath() {
        // The selected path is stored in the popup, not in this view.
        return mAlbumChoosePopup.getSelectedAlbumPath();
    }

    @Override
    public void hidePopupEnd() {
        if (mSelectListener != null) {
            mSelectListener.hide();
        }
        // A pending selection is reported once, after the popup has closed, and the flag is
        // cleared before the listener is called.
        if (mIsNeedLoad) {
            mIsNeedLoad = false;
            if (mSelectListener != null) {
                mSelectListener.selectChange(getSelectedAlbumPath());
            }
        }
    }

    @Override
    public void onAnimationUpdate(final float animatedFraction) {
        // The level runs from 0 to 10000: at fraction 0.25 it is 2500 while opening and 7500 while
        // closing. This works because the popup updates isShow before it starts each animation.
        mRotateDrawable.setLevel(mAlbumChoosePopup.isShow() ? (int) (animatedFraction * 10000) : (int) ((1 - animatedFraction) * 10000));
    }

    @Override
    public void onItemChoose(String albumPath) {
        // Picking the already selected path changes nothing, so no reload is reported;
        // TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(mAlbumChoosePopup.getSelectedAlbumPath(), albumPath)) {
            mAlbumChoosePopup.setSelectedAlbumPath(albumPath);
            mIsNeedLoad = true;
        }
    }

    public void setSelectListener(final SelectListener selectListener) {
        mSelectListener = selectListener;
    }

    public void setSelectedAlbumPath(final String path) {
        mAlbumChoosePopup.setSelectedAlbumPath(path);
    }

    public void swapData(Map<String, AlbumDirEntity> map) {
        // The current path is the map key used to find the title; if the path is not in the map,
        // the title keeps its old text.
        String currentSelectedAlbumPath = getSelectedAlbumPath();
        if (map != null && map.size() > 0) {
            setVisibility(View.VISIBLE);
            AlbumDirEntity selectedAlbumDirEntity = map.get(currentSelectedAlbumPath);
            if (selectedAlbumDirEntity != null) {
                mTitleView.setText(selectedAlbumDirEntity.getAlbumDirName());
            }
            ArrayList<AlbumDirEntity> albumsList = getAlbumList(map.values());
            mAlbumChoosePopup.swapData(albumsList);
        } else {
            // A null or empty map hides the bar and passes null to the popup.
            setVisibility(View.GONE);
            mAlbumChoosePopup.swapData(null);
        }
    }

    protected boolean unLimitClick() {
        long currentTime = System.currentTimeMillis();
        // The first click always passes, because the stored time starts at 0. For example, if the
        // last accepted click was at 1000, a click at 1200 (gap 200) is rejected, while one at
        // 1400 is accepted and becomes the new reference time.
        if (Math.abs(currentTime - mLastCLickTime) > MIN_CLICK_DELAY_TIME) {
            mLastCLickTime = currentTime;
            return true;
        } else {
            return false;
        }
    }


    /**
     * Implemented by the host to react to the popup opening, the popup closing, and a change of
     * album.
     */
    public interface SelectListener {
        void expand();

        void hide();

        void selectChange(String albumDirPath);
    }
}
