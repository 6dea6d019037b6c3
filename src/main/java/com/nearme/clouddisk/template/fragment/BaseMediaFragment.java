/*
 * Page fragment for one media entity, read from the arguments in onCreate under MEDIA_ENTITY,
 * which newInstance puts there as a Parcelable. When the view is built, startLoadData loads the
 * image into the subclass's target ImageView with Glide, using the request built by
 * packGlideRequest. A local file is loaded when a local path is set, otherwise the entity's URL.
 * The host activity is taken in onAttach as tap listener and delete callback if it implements
 * those interfaces, and dropped in onDetach, so taps and deletes do nothing while detached.
 */
package com.nearme.clouddisk.template.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.image.loader.GlideImageLoader;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.glide.CloudRequestManager;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ColorosBarUtil;

public abstract class BaseMediaFragment extends BaseFragment {
    public static final String MEDIA_ENTITY = "media_entity";
    private static final String TAG = "BaseMediaFragment";
    protected DeleteFragmentDao mDeleteFragmentDao;
    protected MediaEntity mMediaEntity;
    protected MediaTapListener mMediaTapListener;

    public interface ChooseFragmentDao<T> {
        void chooseFragment(T mediaEntity);
    }

    public interface DeleteFragmentDao<T> {
        void deleteCurrentPage();

        void deletePage(T mediaEntity);
    }

    public interface MediaTapListener {
        void onScaleChanged();

        void onViewTapped();
    }

    /**
     * Arguments must be set through newInstance; a fragment with no arguments bundle throws here
     * during onCreate.
     */
    private void fetchArgs() {
        if (getArguments() == null) {
            throw new RuntimeException("Must pass mediaEntity arguments to Media Fragments!");
        }
        mMediaEntity = getArguments().getParcelable(MEDIA_ENTITY);
    }

    /**
     * Skips the load, only logging, when the host is gone or the subclass has no target view yet.
     */
    private void loadData() {
        FragmentActivity activity = getActivity();
        View targetImageView = getTargetImageView();
        if (!CloudDiskUtil.checkActivityIsAlive(activity) || targetImageView == null) {
            LogUtil2.error(TAG, "ImageFragment loadData found activity die or targerImageView is null");
            return;
        }
        String localPath = mMediaEntity.getLocalPath();
        // The Glide manager is bound to the host activity, and packGlideRequest lets each subclass
        // set its own options on the request.
        CloudRequestManager requestManager = CloudUtils.getGlideManagerForFragment(activity);
        GlideRequestBuilder glideRequest = packGlideRequest(requestManager);
        // 有本地路径时加载本地文件，否则加载网络地址
        if (!TextUtils.isEmpty(localPath)) {
            GlideImageLoader.loadLocalImage(glideRequest, localPath, mMediaEntity.getUri(), (ImageView) targetImageView);
        } else {
            glideRequest.loadString(mMediaEntity.getUrl())
                    .into((ImageView) targetImageView);
        }
    }

    /**
     * The entity goes into the arguments bundle, so it survives when the fragment manager
     * recreates the fragment.
     */
    protected static <T extends BaseMediaFragment> T newInstance(T instance, MediaEntity mediaEntity) {
        Bundle args = new Bundle();
        args.putParcelable(MEDIA_ENTITY, mediaEntity);
        instance.setArguments(args);
        return instance;
    }

    private void onTapped() {
        if (mMediaTapListener != null) {
            mMediaTapListener.onViewTapped();
        }
    }

    /**
     * 在底部外边距上加上导航栏或手势条的高度
     */
    public void changeFragmentMenuMargin(View targetView) {
        if (targetView == null) {
            LogUtil2.error(TAG, "view is null");
            return;
        }
        int bottom = ColorosBarUtil.getSystemNavBarOrGestureBarHeight(getActivity());
        if (targetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) targetView
                    .getLayoutParams();
            int bottomMargin = marginLayoutParams.bottomMargin;
            marginLayoutParams.setMargins(0, 0, 0, bottomMargin + bottom);
            targetView.requestLayout();
        }
    }

    protected void deleteCurrentPage() {
        if (mDeleteFragmentDao != null) {
            mDeleteFragmentDao.deleteCurrentPage();
        }
    }

    protected abstract ImageView getTargetImageView();

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MediaTapListener) {
            this.mMediaTapListener = (MediaTapListener) activity;
        }

        if (activity instanceof DeleteFragmentDao) {
            this.mDeleteFragmentDao = (DeleteFragmentDao) activity;
        }
    }

    /**
     * Arguments are read here, before onCreateView, so mMediaEntity is set by the time
     * startLoadData runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        fetchArgs();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMediaTapListener = null;
        mDeleteFragmentDao = null;
    }

    protected abstract GlideRequestBuilder packGlideRequest(@NonNull CloudRequestManager requestManager);

    public abstract void resetToNormal();

    /**
     * Routes clicks on the given view to the host's onViewTapped; a null view is ignored.
     */
    protected void setTapListener(View targetView) {
        if (targetView == null) {
            return;
        }
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTapped();
            }
        });
    }

    /**
     * Loads the image right after doInitView in BaseFragment.onCreateView, once the subclass has
     * set up its target view.
     */
    @Override
    protected void startLoadData() {
        loadData();
    }
}
