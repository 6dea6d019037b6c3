/*
 * Feeds a RecyclerView with the cloud disk transfer list as one flat list: a header entry, the
 * in-progress transfers, then a second header and the finished transfers when there are any.
 * refreshData rebuilds that list on the main thread. updatePercentage, updateStatusById,
 * updateStatus and updateItemDate then patch single rows in place and request partial rebinds,
 * mostly with a "progress" payload. RecyclerView sends every bind through the payload overload,
 * which runs the plain row bind and then draws headers. The progress and status updaters assume
 * the in-progress rows sit at indices 1 to mUpLoadSum and share mSyncLock with the rebuild. Taps,
 * long presses and button clicks go to listeners registered through setListener.
 */
package com.nearme.clouddisk.fragment.adapter;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferType;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferWarn;
import com.nearme.clouddisk.module.filemanager.common.FileType;
import com.coloros.cloud.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.image.loader.GlideImageLoader;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.heytap.nearx.uikit.widget.progress.NearCircleProgressBar;
import com.heytap.nearx.uikit.widget.progress.NearInstallLoadProgress;
import com.heytap.nearx.uikit.widget.progress.NearLoadProgress;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.module.filemanager.common.ThumbnailHelper;
import com.nearme.clouddisk.util.NumberConvertUtils;
import com.nearme.clouddisk.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>This adapter displays the cloud disk transfer list: a header per group followed by the file items</p>
 */
public class FragmentRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FragmentRecycleViewAdapter";
    /**
     * Message code that the delayed Handler in the progress bar click path sends and checks before
     * acting.
     */
    private static final int MSG_BTN_CLICK = 1;
    /**
     * Transfer types stamped on header entries. getItemViewType treats an entry with TYPE_UP or
     * TYPE_DOWN as a header, and the header bind uses upload wording for TYPE_UP and download
     * wording for anything else.
     */
    public static final int TYPE_UP = 3;
    public static final int TYPE_DOWN = 4;
    /**
     * Size of the in-progress group. Those rows occupy list indices 1 to mUpLoadSum, right after
     * the first header, and updatePercentage and updateStatusById scan only that range. The first
     * header also shows this count.
     */
    private int mUpLoadSum;
    /**
     * Size of the finished group, shown in its header text. It is zero when refreshDataInner
     * received no finished items.
     */
    private int mUploadedSum;
    /**
     * Flat list of header entries and file rows. A CopyOnWriteArrayList, so it can be read off the
     * main thread while it is being changed without iterators throwing
     * ConcurrentModificationException.
     */
    private List<CloudFileTransEntity> mCloudFileTransEntities;
    private Context mContext;
    /**
     * Weak reference handed to ThumbPictureManager for thumbnails of unfinished downloads.
     * onDestroy clears it together with mContext.
     */
    private WeakReference<Activity> mWKActivity;
    /**
     * Center crop followed by rounded corners. Built on the first image or video bind and reused
     * for every later image or video row.
     */
    private Transformation[] mTransformations;
    /**
     * Guards the clear-and-refill in refreshDataInner against the index scans in updatePercentage
     * and updateStatusById, which rely on mUpLoadSum matching the list.
     */
    private Object mSyncLock = new Object();

    /**
     * click Item of Listener
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * click Long Item of Listener
     */
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * flag of editMode
     */
    private boolean mIsInEditMode = false;

    /**
     * Keeps the activity both weakly and as a strong Context. The backing list starts empty, so
     * getItemCount is 0 until refreshData runs.
     */
    public FragmentRecycleViewAdapter(Activity activity) {
        mWKActivity = new WeakReference<>(activity);
        mContext = mWKActivity.get();
        mCloudFileTransEntities = new CopyOnWriteArrayList<>();
    }

    /**
     * Interface for click longItem
     */
    public interface OnItemLongClickListener {

        /**
         * Interface for click item for long one
         *
         * @param view click itemView
         * @param position click itemView location
         * @param cloudFileTransEntity click itemView object
         */
        void onItemLongClick(@NonNull View view, int position, CloudFileTransEntity cloudFileTransEntity);

    }

    /**
     * Interface for click item of view
     */
    public interface OnItemClickListener {

        /**
         * Interface for click Item
         *
         * @param view click itemView
         * @param position click itemView location
         * @param cloudFileTransEntity click itemView object
         */
        void onItemClick(@NonNull View view, int position, CloudFileTransEntity cloudFileTransEntity);

        /**
         * Interface for click but
         *
         * @param view click itemView
         * @param position click itemView location
         * @param cloudFileTransEntity click itemView object
         */
        void onItemButClick(View view, int position, CloudFileTransEntity cloudFileTransEntity);
    }

    /**
     * Picks the thumbnail source by direction and state. Uploads load from the entity's local path
     * and uri, finished downloads load from that path under the download root, and unfinished
     * downloads go through ThumbPictureManager at the small thumbnail size. The file type's icon
     * is the Glide placeholder and is also passed to ThumbPictureManager. Transformations are
     * applied to the Glide request only when non-null.
     */
    private void loadThumb(final Context context, final CloudFileTransEntity cloudFileTransEntity, final ImageView imageView, final Transformation<Bitmap>[] transformations) {
        Drawable classifyDrawable = ThumbnailHelper.getClassifyDrawable(cloudFileTransEntity.getFileType());
        // only load when the view is still tagged with this entity's id
        String itemImageId = String.valueOf(cloudFileTransEntity.get_id());
        // onBindViewHolder sets this tag to the same id string just before calling here, so on
        // that path the ids match. A view tagged with another id is left untouched.
        String viewId = (String) imageView.getTag(R.id.tag_image_id);
        boolean isEqual = TextUtils.equals(itemImageId, viewId);
        if (isEqual) {
            GlideRequestBuilder builder = CloudUtils.getGlideManager(context)
                    .asBitmap()
                    .setPlaceholder(classifyDrawable)
                    .transition(BitmapTransitionOptions.withCrossFade());
            if (transformations != null) {
                builder = builder.transforms(transformations);
            }
            if (cloudFileTransEntity.getTransferType() == TransferType.TYPE_UPLOAD) {
                GlideImageLoader.loadImage(builder, cloudFileTransEntity.getLocalPath(), cloudFileTransEntity.getUri(), imageView);
            } else {
                // A finished download is already on the device, so it is read from the download
                // root plus the stored relative path instead of going through ThumbPictureManager.
                if (cloudFileTransEntity.getTransferStatus() == TransferStatusType.LOAD_FINISH) {
                    GlideImageLoader.loadImage(builder, CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH
                            + cloudFileTransEntity.getLocalPath(), cloudFileTransEntity.getUri(), imageView);
                } else {
                    ThumbPictureManager.loadManagerThumb(mWKActivity, cloudFileTransEntity, imageView, classifyDrawable,
                            ThumbPictureManager.DEAFAULT_SMALL_PICTURE_SIZE, true, false, 2, transformations);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts header entries as well as file rows. For example, 3 in-progress and 5 finished
        // items give 1 + 3 + 1 + 5 = 10.
        return mCloudFileTransEntities == null ? 0 : mCloudFileTransEntities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for header entries and 1 for file rows. onCreateViewHolder uses the same two
        // values to choose the layout.
        return (mCloudFileTransEntities.get(position).getTransferType() == TYPE_DOWN
                || mCloudFileTransEntities.get(position).getTransferType() == TYPE_UP) ?
                0 : 1;
    }

    /**
     * Internal Class to Render  Items
     */
    class MyHolderView extends RecyclerView.ViewHolder {
        /**
         * Per-row control whose state, label and progress are rewritten on every bind that shows
         * it.
         */
        NearInstallLoadProgress progressBar;
        /**
         * Spinner swapped in for progressBar for 200 ms after a click on a row that is not
         * transferring.
         */
        NearCircleProgressBar butSwitch;
        ImageView fileImage;
        TextView fileName;
        TextView fileSize;
        TextView fileStatus;
        /**
         * Selection box, visible only while the entity's isChoose is 1.
         */
        NearCheckBox chooseItemBut;

        public MyHolderView(View view) {
            super(view);
            chooseItemBut = view.findViewById(R.id.transfer_choose);
            fileImage = view.findViewById(R.id.transfer_file_icon);
            fileName = view.findViewById(R.id.transfer_file_name);
            fileSize = view.findViewById(R.id.transfer_file_size);
            fileStatus = view.findViewById(R.id.transfer_file_status);
            progressBar = view.findViewById(R.id.management_but);
            // Starts in state 1, the state most of the status cases in onBindViewHolder set again.
            progressBar.setState(1);
            butSwitch = view.findViewById(R.id.transfer_switch);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only file rows are drawn here. Headers are handled in the payload overload, which calls
        // this method first.
        if (holder instanceof MyHolderView) {
            // isChoose 1 shows the box. chooseType 0 draws it unchecked, and any other value draws
            // it in the select-all state.
            if (mCloudFileTransEntities.get(position).getIsChoose() == 1) {
                ((MyHolderView) holder).chooseItemBut.setVisibility(View.VISIBLE);
                ((MyHolderView) holder).chooseItemBut.setState((mCloudFileTransEntities.get(position).getChooseType() == 0) ?
                        InnerCheckBox.getUncheckedState() : InnerCheckBox.getSelectAllState());
            } else {
                ((MyHolderView) holder).chooseItemBut.setVisibility(View.GONE);
            }
            // Images and videos get a loaded thumbnail. Every other type shows its static type
            // icon.
            if (mCloudFileTransEntities.get(position).getFileType() == FileType.VIDEO_TYPE
                    || mCloudFileTransEntities.get(position).getFileType() == FileType.IMAGE_TYPE) {
                LogUtil2.debug(TAG, "image or video type : " + mCloudFileTransEntities.get(position).getTitle());
                // Created once and kept in mTransformations, so the same instances serve all later
                // thumbnail rows.
                if (mTransformations == null) {
                    mTransformations = new Transformation[2];
                    mTransformations[0] = new CenterCrop();
                    mTransformations[1] = new RoundedCorners(ThumbnailHelper.DEFAULT_ICON_RADIUS);
                }
                ((MyHolderView) holder).fileImage.setTag(R.id.tag_image_id, "" + mCloudFileTransEntities.get(position).get_id());
                loadThumb(mContext, mCloudFileTransEntities.get(position), ((MyHolderView) holder).fileImage, mTransformations);

            } else {
                LogUtil2.debug(TAG, "other type : " + mCloudFileTransEntities.get(position).getTitle());
                ((MyHolderView) holder).fileImage.setImageDrawable(ThumbnailHelper.getClassifyDrawable(
                        mCloudFileTransEntities.get(position).getFileType()));
            }
            ((MyHolderView) holder).fileName.setText(mCloudFileTransEntities.get(position).getTitle());
            ((MyHolderView) holder).fileSize.setText(CloudUtils2.formatSizeWithUnit(mCloudFileTransEntities.get(position).getSize(), 1L, mContext));
            ((MyHolderView) holder).fileStatus.setTextColor(ResourceUtil.getColor(R.color.cd_home_list_desc_color));
            // Sets the grey status line from the transfer status. The failure branches below
            // replace the colour with the fail colour after setting the text.
            switch (mCloudFileTransEntities.get(position).getTransferStatus()) {
                // Paused rows name the direction: upload-paused text for TYPE_UPLOAD,
                // download-paused text for anything else.
                case TransferStatusType.PAUSE:
                    ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(mCloudFileTransEntities.
                            get(position).getTransferType() == TransferType.TYPE_UPLOAD ? R.string.cd_pause_upload : R.string.cd_pause_download));
                    break;

                // Shows the speed string kept by updatePercentage, which ends in "/s", or "0KB/s"
                // after a status update.
                case TransferStatusType.DOWN_LOADING:
                    ((MyHolderView) holder).fileStatus.setText(mCloudFileTransEntities.get(position).getNetSpeed());
                    break;

                case TransferStatusType.UP_LOADING:
                    LogUtil2.debug(TAG, "Speed：=" + mCloudFileTransEntities.get(position).getNetSpeed());
                    ((MyHolderView) holder).fileStatus.setText(mCloudFileTransEntities.get(position).getNetSpeed());
                    break;

                // Waiting rows name the direction the same way paused rows do.
                case TransferStatusType.WAIT_LOAD:
                    ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(mCloudFileTransEntities.
                            get(position).getTransferType() == TransferType.TYPE_UPLOAD ? R.string.cd_wait_upload : R.string.cd_wait_download));
                    break;
                // Finished rows show the date of their update time. updateItemDate stamps that
                // time with the current clock when it replaces the entity.
                case TransferStatusType.LOAD_FINISH:
                    String dateStr = CloudDiskManager.getInstance().getCloudDiskDateUtils().getYMDDate(
                            new Date(mCloudFileTransEntities.get(position).getUpdateTime()), false);
                    ((MyHolderView) holder).fileStatus.setText(dateStr);

                    break;
                case TransferStatusType.FILE_NOT_UPLOAD:
                    ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_file_not_upload));
                    break;
                case TransferStatusType.NET_ERROR:
                    int errorType = mCloudFileTransEntities.get(position).getFailReason();
                    // Only fail reasons 7, 11 and 12 set a message for status 6. Other reasons
                    // clear the text.
                    switch (errorType) {
                        case TransferWarn.NET_ERROR:
                            ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_net_error));
                            break;
                        case TransferWarn.WAIT_NET:
                            ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_wait_net));
                            break;
                        case TransferWarn.WAIT_WIFI:
                            ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_wait_wifi));
                            break;
                        default:
                            ((MyHolderView) holder).fileStatus.setText("");
                            break;
                    }
                    break;
                // Failed rows map the fail reason to a message. Generic reasons fall back to
                // setCommonStatusText, which words the message by transfer type. Reasons not
                // listed keep whatever text the view already had.
                case TransferStatusType.LOAD_FAIL:
                    int transferType = mCloudFileTransEntities.get(position).getTransferType();
                    TextView tvStatus = ((MyHolderView) holder).fileStatus;
                    int reason = mCloudFileTransEntities.get(position).getFailReason();
                    switch (reason) {
                        case TransferWarn.APPLY_FAIL:
                            setCommonStatusText(transferType, tvStatus);
                            break;
                        case TransferWarn.OTHER_FAIL:
                            setCommonStatusText(transferType, tvStatus);
                            break;
                        case TransferWarn.LOCAL_SPACE_INSUFFICIENT:
                            ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_local_space_insufficient));
                            break;
                        case TransferWarn.FILE_NOT_EXIST:
                            ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_file_not_exist));
                            break;
                        case TransferWarn.CLOUD_SPACE_INSUFFICIENT:
                            ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_space_insufficient));
                            break;
                        case TransferWarn.SOURCE_FILE_NOT_EXIST:
                            ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_src_not_exist));
                            break;
                        // The three save-failure reasons report the specific cause: invalid
                        // directory, illegal characters, or a duplicate file name.
                        case TransferWarn.SRC_SAVE_FAIL_STR:
                            tvStatus.setText(ResourceUtil.getString(R.string.cd_invalid_directory));
                            break;
                        case TransferWarn.SRC_SAVE_FAIL_STR_ILLEGAL_NAME:
                            tvStatus.setText(ResourceUtil.getString(R.string.cd_illegal_characters));
                            break;
                        case TransferWarn.SRC_SAVE_FAIL_STR_DUPLICATION_FILE_NAME:
                            tvStatus.setText(ResourceUtil.getString(R.string.cd_duplication_file_name));
                            break;
                        case TransferWarn.NET_ERROR:
                            setCommonStatusText(transferType, tvStatus);
                            break;
                        case TransferWarn.DOWNLOAD_FAILED:
                            setCommonStatusText(transferType, tvStatus);
                            break;
                        case TransferWarn.FILE_UP_LOAD_IS_EXIST_FAIL:
                            setCommonStatusText(transferType, tvStatus);
                            break;
                        case TransferWarn.SRC_SAVA_FAIL:
                            setCommonStatusText(transferType, tvStatus);
                            break;
                        default:
                            break;
                    }
                    ((MyHolderView) holder).fileStatus.setTextColor(ResourceUtil.getColor(R.color.statusManagerFailTextColor));
                    break;
                // Shows the upload-failed text in the fail colour whatever the transfer direction.
                case TransferStatusType.SAVE_SRC_FILE:
                    ((MyHolderView) holder).fileStatus.setText(ResourceUtil.getString(R.string.cd_upload_failed));
                    ((MyHolderView) holder).fileStatus.setTextColor(ResourceUtil.getColor(R.color.statusManagerFailTextColor));
                    break;
                default:
                    break;
            }
            // Progress Bar Manipulation
            if (mCloudFileTransEntities.get(position).getTransferStatus() == TransferStatusType.LOAD_FINISH
                    || mIsInEditMode || mCloudFileTransEntities.get(position).getTransferStatus() == TransferStatusType.FILE_NOT_UPLOAD) {
                ((MyHolderView) holder).progressBar.setVisibility(View.GONE);
                ((MyHolderView) holder).butSwitch.setVisibility(View.GONE);
            } else {
                ((MyHolderView) holder).progressBar.setVisibility(View.VISIBLE);
                ((MyHolderView) holder).butSwitch.setVisibility(View.GONE);
                // Each visible case resets state, label and progress, because a recycled holder
                // keeps whatever an earlier row left in them. Network-error rows get a continue
                // label, and failed and source-save rows get a retry label.
                switch (mCloudFileTransEntities.get(position).getTransferStatus()) {
                    case TransferStatusType.PAUSE:
                        ((MyHolderView) holder).progressBar.setState(1);
                        ((MyHolderView) holder).progressBar.setText(ResourceUtil.getString(R.string.cd_continue));
                        ((MyHolderView) holder).progressBar.setProgress(0);
                        break;
                    case TransferStatusType.DOWN_LOADING:
                    case TransferStatusType.UP_LOADING:
                        ((MyHolderView) holder).progressBar.setState(1);
                        // Percentage holds a fraction as text, so it is scaled by 100 and
                        // truncated: "0.456" gives 45.6, then 45, shown as "45%". A null or
                        // non-numeric percentage makes parseDouble throw.
                        int percent = (int) (Double.parseDouble(mCloudFileTransEntities.get(position).getPercentage()) * 100);
                        ((MyHolderView) holder).progressBar.setProgress(percent);
                        ((MyHolderView) holder).progressBar.setText(percent + "%");
                        ((MyHolderView) holder).fileStatus.setText(mCloudFileTransEntities.get(position).getNetSpeed());
                        break;
                    // Waiting rows use state 2 with a pause label and zero progress.
                    case TransferStatusType.WAIT_LOAD:
                        ((MyHolderView) holder).progressBar.setState(2);
                        ((MyHolderView) holder).progressBar.setText(ResourceUtil.getString(R.string.cd_pause));
                        ((MyHolderView) holder).progressBar.setProgress(0);
                        break;
                    case TransferStatusType.SAVE_SRC_FILE:
                        ((MyHolderView) holder).progressBar.setState(1);
                        ((MyHolderView) holder).progressBar.setText(ResourceUtil.getString(R.string.cd_retry));
                        ((MyHolderView) holder).progressBar.setProgress(0);
                        break;
                    case TransferStatusType.NET_ERROR:
                        ((MyHolderView) holder).progressBar.setState(1);
                        ((MyHolderView) holder).progressBar.setText(ResourceUtil.getString(R.string.cd_continue));
                        ((MyHolderView) holder).progressBar.setProgress(0);
                        break;
                    case TransferStatusType.LOAD_FAIL:
                        ((MyHolderView) holder).progressBar.setState(1);
                        ((MyHolderView) holder).progressBar.setText(ResourceUtil.getString(R.string.cd_retry));
                        ((MyHolderView) holder).progressBar.setProgress(0);
                        break;
                    default:
                        break;
                }

            }
            // The long-click listener is installed only outside edit mode, but a listener set on
            // an earlier bind stays on a recycled view. onLongClick therefore checks the flag
            // again and returns false in edit mode.
            if (!mIsInEditMode) {
                // base on  long press
                ((MyHolderView) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtil2.debug(TAG, "onLongClick position = " + position);
                        if (mIsInEditMode) {
                            return false;
                        }
                        // Uses the position captured at bind time. Returning true consumes the
                        // long press, so no click follows it.
                        mOnItemLongClickListener.onItemLongClick(v, position, mCloudFileTransEntities.get(position));
                        return true;
                    }
                });
            }

            // base on item onClick
            ((MyHolderView) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards every tap, in edit mode or not, with the position and entity
                    // captured at bind time.
                    mOnItemClickListener.onItemClick(v, position, mCloudFileTransEntities.get(position));
                }
            });
            // progress bar's state change and click events
            ((MyHolderView) holder).progressBar.setOnStateChangeListener(new NearLoadProgress.OnStateChangeListener() {
                @Override
                public void onStateChanged(NearLoadProgress progress, int state) {
                }
            });
            ((MyHolderView) holder).progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows that are mid-transfer forward the click at once. Any other state shows
                    // the spinner first and forwards after a delay.
                    if (mCloudFileTransEntities.get(position).getTransferStatus() == TransferStatusType.DOWN_LOADING
                            || mCloudFileTransEntities.get(position).getTransferStatus() == TransferStatusType.UP_LOADING) {
                        // transferring: pass the click on directly
                        mOnItemClickListener.onItemButClick(v, position, mCloudFileTransEntities.get(position));
                    } else {
                        // show the switch spinner briefly, then pass the click on
                        ((MyHolderView) holder).progressBar.setVisibility(View.INVISIBLE);
                        ((MyHolderView) holder).butSwitch.setVisibility(View.VISIBLE);
                        // The entity is kept instead of the position, so the delayed callback can
                        // find the row again after the list has been rebuilt.
                        final CloudFileTransEntity clickedEntity = mCloudFileTransEntities.get(position);
                        // Handler(Callback) binds to the looper of the thread that creates it,
                        // here the thread handling the click.
                        Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // Re-finds the row by id. A result of -1 means the entity is no
                                // longer in the list, and the message is ignored.
                                int currentPosition = indexOfEntity(clickedEntity);
                                if (msg.what == MSG_BTN_CLICK && currentPosition >= 0) {
                                    // A status below 10 brings the bar back and forwards the click
                                    // with the current index. LOAD_FINISH hides both controls.
                                    // Other statuses change nothing.
                                    if (mCloudFileTransEntities.get(currentPosition).getTransferStatus() < 10) {
                                        ((MyHolderView) holder).progressBar.setVisibility(View.VISIBLE);
                                        ((MyHolderView) holder).butSwitch.setVisibility(View.GONE);
                                        mOnItemClickListener.onItemButClick(v, currentPosition, mCloudFileTransEntities.get(currentPosition));
                                    } else if (mCloudFileTransEntities.get(currentPosition).getTransferStatus() == TransferStatusType.LOAD_FINISH) {
                                        ((MyHolderView) holder).progressBar.setVisibility(View.GONE);
                                        ((MyHolderView) holder).butSwitch.setVisibility(View.GONE);
                                    }
                                }
                                return false;
                            }
                        });
                        // The callback runs 200 ms later on this handler's looper.
                        handler.sendEmptyMessageDelayed(MSG_BTN_CLICK, 200);
                    }
                }
            });
        }
    }

    /**
     * Linear search by id that returns the first matching index, or -1. Header entries use id
     * -100, so looking up a header finds the first header.
     */
    private int indexOfEntity(CloudFileTransEntity entity) {
        for (int i = 0; i < mCloudFileTransEntities.size(); i++) {
            if (mCloudFileTransEntities.get(i).get_id() == entity.get_id()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Value 1 selects the download-failed text, 0 the upload-failed text, and any other value the
     * server-error text.
     */
    private void setCommonStatusText(int transferType, TextView tvStatus) {
        if (transferType == 1) {
            tvStatus.setText(ResourceUtil.getString(R.string.cd_download_failed));
        } else if (transferType == 0) {
            tvStatus.setText(ResourceUtil.getString(R.string.cd_upload_failed));
        } else {
            tvStatus.setText(ResourceUtil.getString(R.string.cd_server_error));
        }
    }

    /**
     * Internal Class to draw header
     */
    class MyHolderHeadView extends RecyclerView.ViewHolder {
        /**
         * Pause-all or continue-all button. Shown only on the first header when it heads
         * in-progress items outside edit mode.
         */
        TextView allPauseOrContinue;
        TextView textView;
        /**
         * Divider shown above the finished-group header only when an in-progress group precedes
         * it.
         */
        View lineView;

        public MyHolderHeadView(View view) {
            super(view);
            textView = view.findViewById(R.id.transfer_head_text);
            lineView = view.findViewById(R.id.transfer_head_line);
            allPauseOrContinue = view.findViewById(R.id.all_management_rl);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType: 0 inflates the header layout, and anything else
        // inflates the file row layout.
        if (viewType == 0) {
            View viewHead = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_head, viewGroup, false);
            return new MyHolderHeadView(viewHead);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_file, viewGroup, false);
            return new MyHolderView(view);
        }
    }

    /**
     * call onDestroy to release fragment
     */
    public void onDestroy() {
        // Drops both the strong and the weak activity reference. mContext is what row inflation,
        // size formatting and thumbnail loading use.
        mContext = null;
        mWKActivity = null;
    }

    /**
     * Update the data source of list data
     *
     * @param dataProcessing items still in transfer
     * @param dataProcessed  finished items
     */
    public void refreshData(final List<CloudFileTransEntity> dataProcessing, final List<CloudFileTransEntity> dataProcessed, final int type, final boolean editMode) {
        // Posts the rebuild to the main thread, so notifyDataSetChanged runs there whatever thread
        // the caller is on.
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshDataInner(dataProcessing, dataProcessed, type, editMode);
            }
        });
    }

    public void refreshDataInner(List<CloudFileTransEntity> arrayListNeedDeal, List<CloudFileTransEntity> arrayListNeedHistory, int adaperType, boolean editMode) {
        // Holding mSyncLock keeps updatePercentage and updateStatusById from scanning indices 1 to
        // mUpLoadSum while the list is cleared and refilled.
        synchronized (mSyncLock) {
            LogUtil2.debug(TAG, "setDate begin time=" + System.currentTimeMillis());
            mUpLoadSum = 0;
            mUploadedSum = 0;
            if (mCloudFileTransEntities != null && !mCloudFileTransEntities.isEmpty()) {
                mCloudFileTransEntities.clear();
            }
            // A single header entity with id -100 and the adapter type as its transfer type, so
            // getItemViewType sees it as a header. The same instance goes in front of each
            // non-empty group.
            CloudFileTransEntity cloudFileTransEntity = new CloudFileTransEntity();
            mIsInEditMode = editMode;
            cloudFileTransEntity.setTransferType(adaperType);
            cloudFileTransEntity.set_id(-100);
            // For example, 3 in-progress and 5 finished items give [header, 3 rows, header, 5
            // rows], with mUpLoadSum 3 and mUploadedSum 5. With no in-progress items, the finished
            // header lands at index 0.
            if (arrayListNeedDeal != null && !arrayListNeedDeal.isEmpty()) {
                mUpLoadSum = arrayListNeedDeal.size();
                mCloudFileTransEntities.add(cloudFileTransEntity);
                for (int i = 0; i < arrayListNeedDeal.size(); i++) {
                    // Outside edit mode, the caller's own entities have their selection flags
                    // cleared in place, so no checkbox shows after the rebuild.
                    if (!mIsInEditMode) {
                        arrayListNeedDeal.get(i).setIsChoose(0);
                        arrayListNeedDeal.get(i).setChooseType(0);
                    }
                }
                mCloudFileTransEntities.addAll(arrayListNeedDeal);
            }
            if (arrayListNeedHistory != null && !arrayListNeedHistory.isEmpty()) {
                mUploadedSum = arrayListNeedHistory.size();
                mCloudFileTransEntities.add(cloudFileTransEntity);
                for (int i = 0; i < arrayListNeedHistory.size(); i++) {
                    if (!mIsInEditMode) {
                        arrayListNeedHistory.get(i).setIsChoose(0);
                        arrayListNeedHistory.get(i).setChooseType(0);
                    }
                }
                mCloudFileTransEntities.addAll(arrayListNeedHistory);
            }
            LogUtil2.debug(TAG, "setDate end time=" + System.currentTimeMillis());
            // Runs inside the lock on whatever thread runs this method. refreshData routes it to
            // the main thread.
            notifyDataSetChanged();
        }
    }

    public void setListener(OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
        // The click handlers call these listeners directly, so set them before rows can be tapped.
        mOnItemClickListener = onItemClickListener;
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * all operations on files
     *
     * @param flag whether you want to select all
     */
    public void updateAllDate(boolean flag) {
        // Both branches set isChoose to 1 on every non-null entry, headers included, so every
        // checkbox shows. true marks them checked (chooseType 1), and false marks them unchecked
        // (chooseType 0).
        if (flag) {
            for (int i = 0; i < ((mCloudFileTransEntities == null) ? 0 : mCloudFileTransEntities.size()); i++) {
                if (mCloudFileTransEntities != null && mCloudFileTransEntities.get(i) != null) {
                    mCloudFileTransEntities.get(i).setChooseType(1);
                    mCloudFileTransEntities.get(i).setIsChoose(1);
                }
            }
        } else {
            for (int i = 0; i < ((mCloudFileTransEntities == null) ? 0 : mCloudFileTransEntities.size()); i++) {
                if (mCloudFileTransEntities != null && mCloudFileTransEntities.get(i) != null) {
                    mCloudFileTransEntities.get(i).setChooseType(0);
                    mCloudFileTransEntities.get(i).setIsChoose(1);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * based on modify the data item location control
     *
     * @param isInEditMode if is in editMode
     * @param position     the posiiton of data
     */
    public void updateDate(boolean isInEditMode, int position) {
        //If the data is empty or the length equals zero, it means that there is no data
        if (mCloudFileTransEntities == null || mCloudFileTransEntities.size() == 0) {
            return;
        }
        // Entering edit mode shows every checkbox and checks only the entry at position. Leaving
        // edit mode clears both flags on all entries.
        mIsInEditMode = isInEditMode;
        if (isInEditMode) {
            for (int i = 0; i < mCloudFileTransEntities.size(); i++) {
                if (mCloudFileTransEntities != null && mCloudFileTransEntities.get(i) != null) {
                    if (i == position) {
                        mCloudFileTransEntities.get(i).setChooseType(1);
                    } else {
                        mCloudFileTransEntities.get(i).setChooseType(0);
                    }
                    mCloudFileTransEntities.get(i).setIsChoose(1);
                }

            }
        } else {
            for (int i = 0; i < mCloudFileTransEntities.size(); i++) {
                if (mCloudFileTransEntities != null && mCloudFileTransEntities.get(i) != null) {
                    mCloudFileTransEntities.get(i).setChooseType(0);
                    mCloudFileTransEntities.get(i).setIsChoose(0);
                }

            }
        }
        notifyDataSetChanged();
    }

    /**
     * update  Delete data
     *
     * @param isInsert  whether to apply the choose type
     * @param atPosition the position
     * @param made the choose type
     */
    public void updateDateDelete(boolean isInsert, int atPosition, int made) {
        // When isInsert is true, made is written into the row's chooseType (0 draws unchecked, any
        // other value checked). Either way only that row is rebound.
        if (isInsert) {
            mCloudFileTransEntities.get(atPosition).setChooseType(made);
        }
        notifyItemChanged(atPosition);
    }

    /**
     * update  single  Time
     *
     * @param entity the object
     */
    public void updateItemDate(final CloudFileTransEntity entity) {
        // On the main thread, finds the row with the same id, stamps the given entity with the
        // current time and puts that object in its place. It then rebinds that row and row 0.
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCloudFileTransEntities.size(); i++) {
                    // Only the first row with a matching id is replaced. With no match, nothing
                    // changes.
                    if (mCloudFileTransEntities.get(i).get_id() == entity.get_id()) {
                        entity.setUpdateTime(System.currentTimeMillis());
                        mCloudFileTransEntities.set(i, entity);
                        notifyItemChanged(i);
                        //update Sum the numbers
                        notifyItemChanged(0);
                        break;
                    }
                }
            }
        });
    }

    /**
     * update file Percentage
     *
     * @param localPathArg local file address
     * @param md5          the current md5
     * @param percentage   the percentage
     * @param status       file status
     */
    public void updatePercentage(String localPathArg, String md5, double percentage, int status) {
        // Synchronised with refreshDataInner, so mUpLoadSum matches the list being scanned.
        synchronized (mSyncLock) {
            if (mCloudFileTransEntities == null || mCloudFileTransEntities.size() == 0) {
                return;
            }
            String localPath;
            // Scans only the in-progress rows at indices 1 to mUpLoadSum, skips rows without an
            // md5, and stops at the first row it updates.
            for (int index = 1; index <= mUpLoadSum; index++) {
                boolean isCalculateSpeed = false;
                if (TextUtils.isEmpty(mCloudFileTransEntities.get(index).getMd5())) {
                    continue;
                }
                localPath = mCloudFileTransEntities.get(index).getLocalPath();
                // Downloads store a path relative to the download root, so it is prefixed before
                // comparing with localPathArg.
                if (mCloudFileTransEntities.get(index).getTransferType() == TransferType.TYPE_DOWNLOAD) {
                    localPath = CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH
                            + mCloudFileTransEntities.get(index).getLocalPath();
                }
                if (!TextUtils.isEmpty(localPathArg) && localPathArg.equals(localPath)) {
                    // A report applies only when both path and md5 match and the row is
                    // downloading or uploading.
                    if (!TextUtils.isEmpty(md5) && md5.equals(mCloudFileTransEntities.get(index).getMd5())
                            && (mCloudFileTransEntities.get(index).getTransferStatus() == TransferStatusType.DOWN_LOADING
                            || mCloudFileTransEntities.get(index).getTransferStatus() == TransferStatusType.UP_LOADING)) {
                        // Bytes done before and now are the stored and reported fractions times
                        // the file size.
                        double lastProgress = Double.parseDouble(mCloudFileTransEntities.get(index).getPercentage());
                        double bytesTransferred = lastProgress * mCloudFileTransEntities.get(index).getSize();
                        double nowBytesTransferred = percentage * mCloudFileTransEntities.get(index).getSize();
                        LogUtil2.debug(TAG, "updatePercentage UpdateTime=" + mCloudFileTransEntities.get(index).getUpdateTime());
                        // Whole seconds since the last update, truncated. A report less than a
                        // second after the previous one gives 0, and the measured speed then stays
                        // 0.
                        int interavl = (int) ((System.currentTimeMillis() - mCloudFileTransEntities.get(index).getUpdateTime()) / 1000L);
                        long speed = 0;
                        if ((nowBytesTransferred - bytesTransferred) > 0 && interavl > 0) {
                            // Example: size 10,000,000, previous fraction 0.2, new fraction 0.5, 3
                            // s elapsed gives (5,000,000 - 2,000,000) / 3 = 1,000,000 bytes per
                            // second.
                            speed = (long) ((nowBytesTransferred - bytesTransferred) / interavl);
                        }
                        String prevSpeedStr = mCloudFileTransEntities.get(index).getNetSpeed();
                        long prevSpeed = 0;
                        // The stored speed text ends in "/s". Those two characters are cut off and
                        // the rest is parsed back into a number by NumberConvertUtils. Text of two
                        // characters or fewer counts as 0.
                        if (!TextUtils.isEmpty(prevSpeedStr) && prevSpeedStr.length() > 2) {
                            prevSpeed = NumberConvertUtils.getValueBySizeStr(prevSpeedStr.substring(0, prevSpeedStr.length() - 2));
                        }
                        long optimalSpeed = speed;
                        // A reading below a tenth of the previous speed is blended. Previous
                        // 1,000,000 and new 50,000 give (450,000 + 1,000,000) / 10 = 145,000.
                        // Higher readings are used as they are.
                        if (speed < prevSpeed / 10) {
                            optimalSpeed = (speed * 9 + prevSpeed) / 10;
                        }
                        
                        LogUtil2.debug(TAG, "speed = " + speed + "; prevSpeed = " + prevSpeed + "; optimalSpeed = " + optimalSpeed);

                        String speedReal = NumberConvertUtils.getConvertedSizeStr(optimalSpeed, 1L, mContext) + "/s";
                        mCloudFileTransEntities.get(index).setNetSpeed(speedReal);
                        mCloudFileTransEntities.get(index).setPercentage(String.valueOf(percentage));
                        // Resetting the update time makes the next report measure its interval
                        // from this one.
                        mCloudFileTransEntities.get(index).setUpdateTime(System.currentTimeMillis());
                        mCloudFileTransEntities.get(index).setTransferStatus(status);
                        isCalculateSpeed = true;
                        LogUtil2.debug(TAG, "update progress = " + percentage + ", index = " + index);
                    }
                }

                if (isCalculateSpeed) {
                    final int position = index;
                    // The data changes here under the lock, but the rebind is posted to the main
                    // thread with the "progress" payload, which goes through the payload overload.
                    CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil2.debug(TAG, "updatePercentage end");
                            notifyItemChanged(position, "progress");
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Update the transfer status of the specified item
     *
     * @param taskPosition the position 
     * @param type         the transfer status to set
     */
    public void updateStatus(int taskPosition, int status) {
        // Writes the status and a zero speed at taskPosition, then rebinds that row and the header
        // at row 0. It takes no lock and calls notifyItemChanged on the caller's thread.
        // taskPosition must be a valid index.
        if (mCloudFileTransEntities != null && mCloudFileTransEntities.size() > 0) {
            mCloudFileTransEntities.get(taskPosition).setTransferStatus(status);
            mCloudFileTransEntities.get(taskPosition).setNetSpeed("0KB/s");
            notifyItemChanged(taskPosition, "progress");
            //update Sum the numbers
            notifyItemChanged(0, "progress");
        }
    }

    public void updateStatusById(List<CloudFileTransEntity> list, int status) {
        synchronized (mSyncLock) {
            // Each entity in list is matched by id only against the in-progress rows 1 to
            // mUpLoadSum. Finished rows are never changed here.
            if (mCloudFileTransEntities != null && mCloudFileTransEntities.size() > 0 && list != null && list.size() > 0) {
                for (CloudFileTransEntity cloudFileTransEntity : list) {
                    for (int index = 1; index <= mUpLoadSum; index++) {
                        if (cloudFileTransEntity.get_id() == mCloudFileTransEntities.get(index).get_id()) {
                            final int taskPosition = index;
                            mCloudFileTransEntities.get(taskPosition).setTransferStatus(status);
                            mCloudFileTransEntities.get(taskPosition).setNetSpeed("0KB/s");
                            LogUtil2.debug(TAG, "updateStatusById UpdateTime = " + cloudFileTransEntity.getUpdateTime());

                            // Update time and percentage are copied from the given entity, so the
                            // next updatePercentage measures speed from that point.
                            mCloudFileTransEntities.get(taskPosition).setUpdateTime(cloudFileTransEntity.getUpdateTime());
                            mCloudFileTransEntities.get(taskPosition).setPercentage(String.valueOf(cloudFileTransEntity.getPercentage()));
                            LogUtil2.debug(TAG, "updateStatusById id = " + cloudFileTransEntity.get_id());
                            // Each match posts its own rebind of that row and of the header at row
                            // 0.
                            CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(taskPosition, "progress");
                                    //update Sum the numbers
                                    notifyItemChanged(0, "progress");
                                }
                            });

                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Runs the full row bind first, so file rows are redrawn completely even for a payload.
        // The rest handles only headers.
        onBindViewHolder(holder, position);
        if (holder instanceof MyHolderHeadView) {
            final int itemPosition = position;
            ((MyHolderHeadView) holder).lineView.setVisibility(View.GONE);
            ((MyHolderHeadView) holder).allPauseOrContinue.setVisibility(View.INVISIBLE);
            // The header at position 0 with in-progress items shows their count and, outside edit
            // mode, the pause-all or continue-all button. Any other header shows the finished
            // count, with the divider when an in-progress group sits above it.
            if (mCloudFileTransEntities.get(position).getTransferType() == TYPE_UP) {
                if (mUpLoadSum > 0 && position == 0) {
                    ((MyHolderHeadView) holder).textView.setText(ResourceUtil.getString(R.string.cd_uploading, mUpLoadSum));
                    if (!mIsInEditMode) {
                        ((MyHolderHeadView) holder).allPauseOrContinue.setVisibility(View.VISIBLE);
                        // Upload headers query with arguments 0, 2, 0 and download headers with 1,
                        // 1, 0.
                        setTextAllPauseOrContinue(((MyHolderHeadView) holder).allPauseOrContinue, 0, 2, 0);
                    } else {
                        ((MyHolderHeadView) holder).allPauseOrContinue.setVisibility(View.INVISIBLE);
                    }
                } else if (mUploadedSum > 0 && position >= 0) {
                    if (mUpLoadSum > 0) {
                        ((MyHolderHeadView) holder).lineView.setVisibility(View.VISIBLE);
                    }
                    ((MyHolderHeadView) holder).textView.setText(ResourceUtil.getString(R.string.cd_uploaded, mUploadedSum));
                }
            } else {
                if (mUpLoadSum > 0 && position == 0) {
                    ((MyHolderHeadView) holder).textView.setText(ResourceUtil.getString(R.string.cd_loading, mUpLoadSum));
                    if (!mIsInEditMode) {
                        ((MyHolderHeadView) holder).allPauseOrContinue.setVisibility(View.VISIBLE);
                        setTextAllPauseOrContinue(((MyHolderHeadView) holder).allPauseOrContinue, 1,
                                1, 0);
                    } else {
                        ((MyHolderHeadView) holder).allPauseOrContinue.setVisibility(View.INVISIBLE);
                    }
                } else if (mUploadedSum > 0 && position >= 0) {
                    if (mUpLoadSum > 0) {
                        ((MyHolderHeadView) holder).lineView.setVisibility(View.VISIBLE);
                    }
                    ((MyHolderHeadView) holder).textView.setText(ResourceUtil.getString(R.string.cd_loaded, mUploadedSum));
                }
            }
            ((MyHolderHeadView) holder).allPauseOrContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the header's own view, its bind-time position and the header entity
                    // to the button listener.
                    mOnItemClickListener.onItemButClick(((MyHolderHeadView) holder).allPauseOrContinue, itemPosition, mCloudFileTransEntities.get(itemPosition));
                }
            });
        }
    }

    /**
     * Calls CloudTransferManager.isHasLoading on the disk IO executor, then sets the label on the
     * main thread: the pause-all text when it reports loading, the continue-all text otherwise.
     * The label therefore changes shortly after the bind, and the TextView is held until then.
     */
    private void setTextAllPauseOrContinue(final TextView textView, final int transferType, final int statusLoading, final int statusPause) {
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                boolean isHasUploading = CloudTransferManager.getInstance().isHasLoading(transferType, statusLoading, statusPause);
                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(isHasUploading ? ResourceUtil.getString(R.string.cd_all_pause) : ResourceUtil.getString(R.string.cd_all_continue));
                    }
                });
            }
        });
    }

    private void setStatusText(TextView itemStatusTv, String statusText) {
        itemStatusTv.setText(statusText);
    }
}
