/*
 * Shows the user's shared albums in a two-column grid and opens AlbumDetailActivity when an album
 * is tapped. Album lists come from ShareGallerySyncManager, loaded on the calling thread in
 * onResume or in the background through loadAlbumsAsync. Both paths end in updateAlbumItems, which
 * clears the per-position cover cache before handing the list to the adapter. The adapter reaches
 * that cache through a weak reference to the fragment and fills it lazily with each album's first
 * image while binding. AlbumItem and PictureItem are cloneable data holders for album contents.
 */
package com.coloros.cloud.pager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.coloros.cloud.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.activity.AlbumDetailActivity;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.glide.RotateTransformation;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.share.model.ImageMetadata;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

import app.upload.crypto.FileUtil;
import text.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListFragment extends Fragment {
    private AlbumRecycleAdapter albumAdapter;
    /**
     * Maps adapter position to the first image of that album, so the image query runs once per
     * position until updateAlbumItems clears the map.
     */
    private Map<Integer, SharedImageEntity> imageCache = new HashMap<>();

    public static class AlbumItem implements Cloneable {
        private String coverUrl;
        private String from;
        private String groupId;
        private String localGroupId;
        private List<PictureItem> pictureItems = new ArrayList<>();
        private String title;

        /**
         * super.clone copies fields shallowly; the picture list is replaced by a list of cloned
         * items only when isEmpty says it has content. An empty list stays the very same object in
         * both copies.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            AlbumItem copy = (AlbumItem) super.clone();
            if (!com.android.ex.chips.util.CloudUtils.isEmpty(this.pictureItems)) {
                List<PictureItem> copyImage = new ArrayList<>(getPictureItems().size());
                for (PictureItem item : this.pictureItems) {
                    copyImage.add((PictureItem) item.clone());
                }
                copy.setPictureItems(copyImage);
            }
            return copy;
        }

        public String getCoverUrl() {
            return this.coverUrl;
        }

        public String getFrom() {
            return this.from;
        }

        public String getGroupId() {
            return this.groupId;
        }

        public String getLocalGroupId() {
            return this.localGroupId;
        }

        public List<PictureItem> getPictureItems() {
            return this.pictureItems;
        }

        public String getTitle() {
            return this.title;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setLocalGroupId(String localGroupId) {
            this.localGroupId = localGroupId;
        }

        public void setPictureItems(List<PictureItem> pictureItems) {
            this.pictureItems = pictureItems;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Caches the row's cover, title and owner views; parent supplies the Context and receives the
     * click listener.
     */
    public static class AlbumListFragmentItemViewHolder extends RecyclerView.ViewHolder {
        private TextView from;
        private ImageView imageView;
        private View parent;
        private TextView title;

        public AlbumListFragmentItemViewHolder(View itemview) {
            super(itemview);
            this.parent = itemview;
            this.imageView = (ImageView) itemview.findViewById(R.id.image_view);
            this.title = (TextView) itemview.findViewById(R.id.title);
            this.from = (TextView) itemview.findViewById(R.id.album_from);
        }

        public TextView getFrom() {
            return this.from;
        }

        public ImageView getImageView() {
            return this.imageView;
        }

        public View getParent() {
            return this.parent;
        }

        public TextView getTitle() {
            return this.title;
        }

        public void setParent(View parent) {
            this.parent = parent;
        }
    }

    /**
     * Binds SharedAlbumEntity rows, holding the fragment only weakly; when the fragment has been
     * collected, binding neither reads nor fills the cache, so entity stays null.
     */
    public static class AlbumRecycleAdapter extends RecyclerView.Adapter {
        private List<SharedAlbumEntity> mItems = new ArrayList<>();
        private WeakReference<AlbumListFragment> weakReference;

        public AlbumRecycleAdapter(AlbumListFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        /**
         * Replaces the whole list rather than appending; null yields an empty grid, and
         * notifyDataSetChanged rebinds every row.
         */
        public void addItems(List<SharedAlbumEntity> items) {
            this.mItems.clear();
            if (items != null) {
                this.mItems.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.mItems.size();
        }

        /**
         * Chooses a cover source in three steps: the cached image's local file, then its thumbnail
         * file, then the placeholder. It then resolves orientation, loads the bitmap through
         * Glide, and fills in the title and owner text.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AlbumListFragmentItemViewHolder itemHolder = (AlbumListFragmentItemViewHolder) holder;
            final Context context = itemHolder.getParent().getContext();
            final SharedAlbumEntity itemData = this.mItems.get(position);
            String path = null;
            SharedImageEntity entity = null;
            // On a cache miss, the first image returned for the album's client group id is cached
            // under this position; an empty result leaves the slot empty, so the query repeats on
            // the next bind.
            if (this.weakReference.get() != null && this.weakReference.get().imageCache.get(position) == null) {
                List<SharedImageEntity> images = ShareGallerySyncManager.getInstance().getSharedImagesByAlbum(itemData.getClientGroupId());
                if (!com.android.ex.chips.util.CloudUtils.isEmpty(images)) {
                    entity = (SharedImageEntity) images.get(0);
                    this.weakReference.get().imageCache.put(position, entity);
                }
            } else if (this.weakReference.get() != null && this.weakReference.get().imageCache != null) {
                entity = this.weakReference.get().imageCache.get(position);
            }
            // false only when falling back to the thumbnail file
            boolean exists = true;
            if (entity != null) {
                path = entity.getLocalPath();
            }
            // exists ends up false only here, when the local file is missing but the entity has a
            // thumbnail path. For example, local missing and thumbnail present gives path =
            // thumbnail and exists = false.
            if (!FileUtil.exists(path) && entity != null) {
                exists = false;
                path = entity.getThumbnailPath();
            }
            // If the thumbnail is missing too, path is cleared and exists is set back to true; the
            // null path then sends binding to the placeholder branch.
            if (!FileUtil.exists(path)) {
                exists = true;
                path = null;
            }
            int orientation = 0;
            // Any stored value other than -1 is reused as is. A -1 triggers parsing the image
            // metadata JSON, and only when an entity, metadata and a usable path are all present.
            if (itemData.getOrientation() != -1) {
                orientation = itemData.getOrientation();
            } else if (!(entity == null || TextUtils.isEmpty(entity.getMetadata()) || TextUtils.isEmpty(path))) {
                try {
                    orientation = ImageMetadata.parseFromJson(entity.getMetadata()).getOrientation();
                } catch (Exception e) {
                    LogUtil2.error("AlbumListFragment", "exception:" + e + entity.getMetadata());
                }
            }
            // The resolved value, which is 0 when parsing was skipped or failed, is stored back,
            // so later binds of this item take the first branch.
            itemData.setOrientation(orientation);
            Activity activity = CloudUtils2.getActivity(itemHolder.getParent().getContext());
            if (activity != null) {
                GlideRequestBuilder<Bitmap> requestBuilder = com.android.ex.chips.util.CloudUtils.getGlideManagerForActivity(activity).asBitmap().placeholder(R.drawable.album_image_placeholder)
                        .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade());
                // Because exists is false only when entity was non-null, entity.getStatus() here
                // cannot hit a null entity; rotation applies only to the thumbnail case.
                if (orientation > 0 && !exists && entity.getStatus() != 3) {
                    requestBuilder.transform(new RotateTransformation(orientation));
                }
                if (path != null) {
                    CloudUtils.loadThumbnailWithSwitch(exists, requestBuilder, path, itemHolder.getImageView());
                } else {
                    itemHolder.getImageView().setImageResource(R.drawable.album_image_placeholder);
                }
            }
            itemHolder.getTitle().setText(itemData.getGroupName());
            if (itemData.isOwner()) {
                itemHolder.getFrom().setText(R.string.album_owner_me);
            } else {
                itemHolder.getFrom().setText(context.getString(R.string.album_owner_from, itemData.getOwnerName()));
            }
            // Click opens AlbumDetailActivity with title, clientGroupId and groupId extras, the
            // same keys AlbumNewsFragment uses for its jump.
            itemHolder.getParent().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComponentName cn = new ComponentName(context, AlbumDetailActivity.class);
                    Intent in = new Intent();
                    in.setComponent(cn);
                    in.putExtra("title", itemData.getGroupName());
                    in.putExtra("clientGroupId", itemData.getClientGroupId());
                    in.putExtra("groupId", itemData.getGroupId());
                    context.startActivity(in);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumListFragmentItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, parent, false));
        }
    }

    /**
     * Plain data holder; its fields are Strings and booleans, so the shallow super.clone already
     * gives an independent copy.
     */
    public static class PictureItem implements Cloneable {
        private String fileId;
        private String groupId;
        private boolean isFail;
        private boolean isMyself;
        private boolean isUploading;
        private String url;

        public PictureItem(String url, String fileId, boolean isUploading, boolean isFail, String groupId, boolean isMyself) {
            this.url = url;
            this.fileId = fileId;
            this.isUploading = isUploading;
            this.isFail = isFail;
            this.groupId = groupId;
            this.isMyself = isMyself;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String getFileId() {
            return this.fileId;
        }

        public String getGroupId() {
            return this.groupId;
        }

        public String getUrl() {
            return this.url;
        }

        public boolean isFail() {
            return this.isFail;
        }

        public boolean isMyself() {
            return this.isMyself;
        }

        public boolean isUploading() {
            return this.isUploading;
        }

        public void setFail(boolean fail) {
            this.isFail = fail;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setMyself(boolean myself) {
            this.isMyself = myself;
        }

        public void setUploading(boolean uploading) {
            this.isUploading = uploading;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Reads albums on the calling thread (from onResume, the main thread) via
     * loadSharedAlbums(true) and pushes them to the grid.
     */
    public void loadAlbums() {
        List<SharedAlbumEntity> albums = ShareGallerySyncManager.getInstance().loadSharedAlbums(true);
        LogUtil2.debug("AlbumListFragment", albums == null ? " 0 " : LogHelper.newBuilder("count:").append(albums.size()).toString());
        updateAlbumItems(albums);
    }

    /**
     * doInBackground first retries failed album creation when a network is connected, then reads
     * albums with getSharedAlbums(true). onPostExecute applies the result on the main thread.
     */
    public void loadAlbumsAsync() {
        new AsyncTask<Void, Void, List<SharedAlbumEntity>>() {
            @Override
            protected List<SharedAlbumEntity> doInBackground(Void... params) {
                if (com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(AlbumListFragment.this.getActivity())) {
                    ShareGallerySyncManager.getInstance().retryCreateFailedAlbums();
                }
                List<SharedAlbumEntity> albums = ShareGallerySyncManager.getInstance().getSharedAlbums(true);
                LogUtil2.debug("AlbumListFragment", albums == null ? " 0 " : LogHelper.newBuilder("count:").append(albums.size()).toString());
                return albums;
            }

            @Override
            protected void onPostExecute(List<SharedAlbumEntity> items) {
                AlbumListFragment.this.updateAlbumItems(items);
            }
        }.execute(new Void[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlbums();
    }

    /**
     * Sets up a two-column grid with dividers and the adapter, then asks the sync manager on a
     * background thread for two "album_share" syncs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        this.albumAdapter = new AlbumRecycleAdapter(this);
        NearRecyclerView recyclerView = (NearRecyclerView) view.findViewById(R.id.album_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(activity));
        recyclerView.setAdapter(this.albumAdapter);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil2.debug("AlbumListFragment", "onViewCreated recovery, backup");
                AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 1, 65536);
                AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 0, 65536);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getActivity();
        com.android.ex.chips.util.CloudUtils.reportCommonEvent("share_album_atlas_tab", null);
    }

    /**
     * Cache entries are keyed by position, so they must go before a new list arrives, or rows
     * would show another album's cover. When the adapter is not yet created, the items are dropped
     * and only logged.
     */
    public void updateAlbumItems(List<SharedAlbumEntity> items) {
        this.imageCache.clear();
        if (this.albumAdapter != null) {
            this.albumAdapter.addItems(items);
        } else {
            LogUtil2.info("AlbumListFragment", "updateAlbumItems mAdapter is null");
        }
    }
}
