/*
 * Drives one page of a shared-album photo viewer. onCreate reads the media, image and album from
 * the arguments set by putArguments and registers on EventBus. onViewCreated lets the subclass
 * build its views and then calls updateState, which either asks the subclass to render or
 * downloads thumbnails while the error view shows loading. Saving goes through saveImageEntry,
 * which may first ask for confirmation in a dialog; saveImage then starts the download with this
 * fragment as listener. cancelShare removes the entry from sharing and announces it through
 * EventBus, while the button-state methods set the host SinglePhotoActivity's save and share
 * buttons. onDestroy undoes the EventBus registration and closes the dialog.
 */
package com.coloros.photoview;

import com.coloros.cloud.status.SpaceStatusChecker;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.upload.callback.KeyCompletionHandler;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.share.download.ShareDownloadManager.DownloadListener;
import com.coloros.cloud.share.download.ShareDownloadManager;
import com.coloros.cloud.share.model.AlbumEntityHolder;
import com.coloros.cloud.gallery.share.model.CloseDialogEvent;
import com.coloros.cloud.share.model.ImageEntityHolder;
import com.coloros.cloud.share.model.StringListHolder;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.web.NetStatusErrorView;
import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import java.util.ArrayList;
import java.util.List;

import text.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseMediaFragment extends Fragment implements DownloadListener {
    /**
     * Page content; refreshContent is only reached once it has both a file and a URI.
     */
    protected Media media;
    protected OnPhotoEventListener listener;
    /**
     * Image record behind the page; saveImageEntry may swap it for the stored copy looked up by
     * share ID.
     */
    protected SharedImageEntity imageEntity;
    /**
     * Set from the arguments and replaced by AlbumEntityHolder events; its owner flag decides
     * rights in cancelShare and updateCancelShareButton.
     */
    private SharedAlbumEntity albumEntity;
    /**
     * Created once by loadImage together with imageList and reused on each later load.
     */
    protected KeyCompletionHandler loadCallback;
    /**
     * One-element list holding the image entity as it was at the first loadImage call.
     */
    protected ArrayList<SharedImageEntity> imageList;
    protected View.OnClickListener tapListener = new FragmentClickListener(this);
    /**
     * Kept so onDestroy and closeDialog can dismiss the save confirmation.
     */
    private NearAlertDialog shareDialog;
    /**
     * The save dialog's remember-decision box; SharedAlbumConfirmListener reads it and clears it.
     */
    boolean rememberDecision = false;
    /**
     * Looked up in onViewCreated; updateState and onNetworkStateChanged use it to show loading, an
     * error or nothing.
     */
    private NetStatusErrorView errorView;
    /**
     * Set when saveImage starts a download and cleared only by closeDialog.
     */
    private boolean isSaving = false;

    /**
     * Builds the save confirmation with the size in megabytes rounded up. For example, 2,500,000
     * bytes gives 2,500,000/1024 = 2441, then 2441/1024 = 2, plus 1 = 3, and any file under 1 MB
     * shows 1. Cancel runs NoOpDialogListener and OK runs SharedAlbumConfirmListener.
     */
    @TargetApi(23)
    private void showSaveDialog() {
        View dialogView = View.inflate(getActivity(), R.layout.layout_share_album_dialog_photo, null);
        ((CheckBox) dialogView.findViewById(R.id.share_album_remember_decision_cb)).setOnCheckedChangeListener(new SharedAlbumCheckListener(this));
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(getActivity());
        String message = getResources().getString(R.string.share_album_save_dialog_message, new Object[]{Long.valueOf((this.imageEntity.getFileSize() / 1024L) / 1024L + 1L)});
        AlertController.AlertParams alertParams = builder.P;
        alertParams.mTitle = message;
        alertParams.mView = dialogView;
        alertParams.mViewLayoutResId = 0;
        alertParams.mHasViewSpacing = false;
        alertParams.mForceDismiss = true;
        builder.setNegativeButton(R.string.cancel, new NoOpDialogListener(this));
        builder.setPositiveButton(R.string.ok, new SharedAlbumConfirmListener(this));
        this.shareDialog = builder.create();
        this.shareDialog.show();
    }

    /**
     * Marks a save as running before starting the download, so onNetworkChanged can act while it
     * lasts; this fragment receives the download callbacks.
     */
    final void saveImage() {
        this.isSaving = true;
        getActivity();
        CloudUtils.reportCommonEvent("share_album_single_photo_click_save", null);
        ShareDownloadManager.INSTANCE.startDownload(getActivity(), this.imageEntity, this);
    }

    @Override
    public void onAllDone() {
        LogUtil2.info("BaseMediaFragment", "onEndLoad");
    }

    @Override
    public void onCancelled() {
        LogUtil2.info("BaseMediaFragment", "onCancelLoad");
    }

    /**
     * Called from onViewCreated before the error view is looked up, so subclasses can use their
     * views right after super.onViewCreated.
     */
    public abstract void initViews(View root);

    public abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that don't implement OnPhotoEventListener leave listener null.
        if (activity instanceof OnPhotoEventListener) {
            this.listener = (OnPhotoEventListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; without them the fragment fails with a RuntimeException.
        if (getArguments() != null) {
            this.media = (Media) getArguments().getParcelable("args_media");
            this.imageEntity = (SharedImageEntity) getArguments().getParcelable("args_image_entity");
            this.albumEntity = (SharedAlbumEntity) getArguments().getParcelable("args_album_entity");
            // EventBus throws when an object registers twice, so this registers only if not
            // already registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
                return;
            }
            return;
        }
        throw new RuntimeException("Must pass arguments to Media Fragments!");
    }

    @NonNull
    protected static <T extends BaseMediaFragment> T putArguments(@NonNull T fragment, @NonNull Media media, SharedImageEntity entity, SharedAlbumEntity album) {
        Bundle args = new Bundle();
        args.putParcelable("args_media", media);
        args.putParcelable("args_image_entity", entity);
        args.putParcelable("args_album_entity", album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog and unregisters from EventBus, pairing the registration made in
        // onCreate so no event reaches a destroyed fragment.
        if (this.shareDialog != null && this.shareDialog.isShowing()) {
            this.shareDialog.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Acts only while a save is running (its progress dialog still shows; isSaving is not cleared
     * when it ends): when networkType is 1 and the preference check passes, the download is
     * stopped and confirmation is asked again.
     */
    public void onNetworkChanged(int networkType) {
        LogHelper.d("onNetworkChanged, networkType=", networkType, "BaseMediaFragment");
        if (networkType == 1 && this.isSaving && ShareDownloadManager.INSTANCE.isDownloading()) {
            // The same per-day preference check used by saveImageEntry decides whether to ask
            // again.
            if (PrefUtils.isTodayExpired(getActivity(), "shared_album")) {
                ShareDownloadManager.INSTANCE.finishDownload();
                showSaveDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        // initViews runs first. The layout must contain net_error_display_view, since the error
        // view is used without a null check. The first updateState(true, false) starts a load when
        // the media has no file or URI yet.
        initViews(root);
        this.errorView = (NetStatusErrorView) root.findViewById(R.id.net_error_display_view);
        this.errorView.setOnClickListener(this.tapListener);
        updateState(true, false);
    }

    /**
     * Checks in order: fragment attached, entity present, then a confirmation dialog, a save from
     * the stored record, or an error runnable. The dialog appears only when isMobileDataNetwork is
     * true, the shared_album preference check passes and the entity's status is 3; otherwise an
     * entity with a share ID is saved from its stored record.
     */
    public void saveImageEntry() {
        if (!isAdded()) {
            LogUtil2.error("BaseMediaFragment", "saveImageEntry--fragment is not added");
            return;
        }
        if (this.imageEntity == null) {
            Activity activity = getActivity();
            if (activity != null) {
                // runOnUiThread makes the runnable execute on the UI thread whichever thread
                // called this.
                activity.runOnUiThread(new FragmentToastRunnable(this, activity));
            }
            return;
        }
        if (CloudUtils.isMobileDataNetwork(getActivity()) && PrefUtils.isTodayExpired(getActivity(), "shared_album") && this.imageEntity.getStatus() == 3) {
            showSaveDialog();
        } else if (!TextUtils.isEmpty(this.imageEntity.getShareId())) {
            // This replaces the field with the stored record when there is one; a missing record
            // keeps the entity the page was opened with.
            SharedImageEntity stored = ShareGalleryDbManager.getInstance().querySharedImageByShareId(this.imageEntity.getShareId());
            if (stored != null) {
                this.imageEntity = stored;
            }
            // A missing or deleted stored record blocks the save.
            if (stored != null && !stored.isDeleted()) {
                saveImage();
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new FragmentToastRunnable(this, activity));
                }
            }
        } else {
            // Without a share ID there is nothing to look up, so the error runnable runs instead.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new FragmentErrorToastRunnable(this, activity));
            }
        }
    }

    /**
     * Only an uploader, or the owner of a known album, may cancel. For example, isUploader false
     * with albumEntity null gives canBeShared false and nothing happens. When allowed, the entry
     * is deleted, a sync is requested and two events announce the entity and its share ID.
     */
    public void cancelShare() {
        if (isAdded() && this.imageEntity != null) {
            boolean canBeShared;
            if (!this.imageEntity.isUploader() && (this.albumEntity == null || !this.albumEntity.isOwner())) {
                canBeShared = false;
            } else {
                canBeShared = true;
            }
            if (canBeShared) {
                List<String> cloudIds = new ArrayList<>();
                cloudIds.add(this.imageEntity.getShareId());
                ShareGallerySyncManager.getInstance().deleteAlbumEntries(cloudIds);
                AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 0, 65536);
                EventBus.getDefault().post(new ImageEntityHolder(this.imageEntity));
                ArrayList<String> shareIds = new ArrayList<>();
                shareIds.add(this.imageEntity.getShareId());
                getActivity();
                CloudUtils.reportCommonEvent("share_album_single_photo_share_cancel", null);
                EventBus.getDefault().post(new StringListHolder(shareIds));
                return;
            }
            return;
        }
        // Reached for a detached fragment or a null entity, both logged under the same message.
        LogUtil2.error("BaseMediaFragment", "cancelImageEntry--fragment is not added");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDialog(CloseDialogEvent event) {
        if (this.shareDialog != null && this.shareDialog.isShowing()) {
            this.shareDialog.dismiss();
        }
        if (ShareDownloadManager.INSTANCE.isDownloading()) {
            this.isSaving = false;
            ShareDownloadManager.INSTANCE.cancelDownload();
        }
    }

    @Override
    public void onStarted() {
        LogUtil2.info("BaseMediaFragment", "onStartLoad");
    }

    @Override
    public void onFailed(ArrayList<String> failedList) {
    }

    /**
     * Chooses one of four outcomes. Media with a file and URI hides the error view and calls
     * refreshContent. Otherwise a visible page not already loading shows loading and calls
     * loadImage; failing that, hasMedia picks the empty state and its absence the placeholder with
     * an error. Example: onNetworkStateChanged(true) while a load runs gives isVisible true,
     * isLoading true and hasMedia true, so showEmptyState runs.
     */
    public void updateState(boolean isVisible, boolean hasMedia) {
        Uri uri = this.media.getUri();
        if (this.media.getFile() == null || uri == null) {
            if (isVisible && !this.errorView.isLoading()) {
                this.errorView.showLoading();
                showLoadingState();
                loadImage();
            } else if (hasMedia) {
                showEmptyState();
                this.errorView.dismiss();
            } else {
                showPlaceholder();
                this.errorView.showError(null);
            }
        } else {
            this.errorView.dismiss();
            refreshContent();
        }
    }

    protected void setTapListener(@NonNull View view) {
        // Each call creates a new PhotoTapClickListener for the given view.
        view.setOnClickListener(new PhotoTapClickListener(this));
    }

    abstract void refreshContent();

    /**
     * These three state hooks do nothing here; subclasses may override them.
     */
    public void showLoadingState() {
    }

    public void showEmptyState() {
    }

    public void showPlaceholder() {
    }

    /**
     * An entity without a source ID is fetched as an album cover thumb. One with a source ID is
     * fetched as a shared image thumb using its album ID, the account token and that single ID.
     * Both report to loadCallback.
     */
    protected void loadImage() {
        if (this.loadCallback == null) {
            this.loadCallback = new DownloadCompleteListener(this);
            this.imageList = new ArrayList<>();
            this.imageList.add(this.imageEntity);
        }
        if (this.imageEntity.getSourceId() == null) {
            ShareGallerySyncManager.getInstance().downloadAlbumCoverThumbs(this.imageList, null, this.loadCallback);
        } else {
            ShareGallerySyncManager.getInstance().downloadSharedImageThumbs(this.imageEntity.getAlbumId(),
                    AccountUtils.getToken(getContext()), java.util.Collections.singletonList(this.imageEntity.getSourceId()), this.imageList, null, this.loadCallback);
        }
    }

    /**
     * An active network refreshes the save button and retries through updateState with hasMedia
     * true; an inactive one shows the placeholder and hides the error view.
     */
    public void onNetworkStateChanged(boolean isNetActive) {
        if (isNetActive) {
            updateButtonState();
            updateState(true, isNetActive);
            return;
        }
        showPlaceholder();
        this.errorView.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCancelShareButton(AlbumEntityHolder albumEntityHolder) {
        Activity activity = getActivity();
        if (activity != null && (activity instanceof SinglePhotoActivity) && isAdded()) {
            if (albumEntityHolder != null) {
                this.albumEntity = albumEntityHolder.getAlbum();
            }
            if (this.imageEntity.getFileId() == null) {
                ((SinglePhotoActivity) activity).setSaveButtonEnabled(false);
            } else {
                ((SinglePhotoActivity) activity).setSaveButtonEnabled(true);
            }
            if (!this.imageEntity.isUploader() && this.albumEntity != null && !this.albumEntity.isOwner()) {
                ((SinglePhotoActivity) activity).setShareButtonEnabled(false);
                return;
            }
            ((SinglePhotoActivity) activity).setShareButtonEnabled(true);
            return;
        }
        LogUtil2.error("BaseMediaFragment", "disableButtonView--activity is not exist");
    }

    /**
     * Does nothing when detached or without an entity. Otherwise the host's save button is
     * disabled for a deleted entity and enabled for any other, with a log when the host is not a
     * SinglePhotoActivity.
     */
    public void updateButtonState() {
        if (isAdded()) {
            if (this.imageEntity == null) {
                return;
            }
            Activity activity;
            if (this.imageEntity.isDeleted()) {
                activity = getActivity();
                if (activity != null && (activity instanceof SinglePhotoActivity)) {
                    ((SinglePhotoActivity) activity).setSaveButtonEnabled(false);
                    return;
                } else {
                    LogUtil2.error("BaseMediaFragment", "disableButtonView--activity is not exist");
                    return;
                }
            }
            activity = getActivity();
            if (activity == null || !(activity instanceof SinglePhotoActivity)) {
                LogUtil2.error("BaseMediaFragment", "disableButtonView--activity is not exist");
            } else {
                ((SinglePhotoActivity) activity).setSaveButtonEnabled(true);
            }
        }
    }

    public abstract void resetToNormal();

    /**
     * Implemented by the host activity, which onAttach stores as listener.
     */
    public interface OnPhotoEventListener {
        void onScaleChanged();

        void onViewTapped();
    }
}
