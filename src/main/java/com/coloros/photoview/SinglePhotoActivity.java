/*
 * Shows a swipeable pager of shared-album items built from the intent, with a toolbar title and a
 * bottom save/share bar. onCreate reads the start position, album and share items from the intent
 * and sets up the toolbar and pager. loadAlbum then turns the items into Media through
 * convertToMedia, and showImages hands both lists to the adapter. If the intent carries no album,
 * the loaded shared albums are searched by group id and the result is posted on EventBus. Taps
 * toggle the full-screen state kept in systemUiHidden, and updateLocationDate sends its title and
 * subtitle as message 0, which handleMessage puts on the toolbar.
 */
package com.coloros.photoview;

import com.coloros.cloud.R;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.activity.AlbumBaseActivity;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.share.model.AlbumEntityHolder;
import com.coloros.cloud.share.model.ImageEntityHolder;
import com.coloros.cloud.share.model.ImageMetadata;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.DeviceStatusListener;
import com.coloros.cloud.util.DisplayUtils;
import com.coloros.cloud.util.ImageCache;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.heytap.nearx.uikit.widget.NearAppBarLayout;
import com.nearme.clouddisk.util.ColorDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import com.coloros.photoview.AddressResolver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SinglePhotoActivity extends AlbumBaseActivity implements BaseMediaFragment.OnPhotoEventListener, DeviceStatusListener,
        View.OnClickListener {
    private static final String TAG = "SinglePhotoActivity";

    /**
     * Created in onCreate before the pager receives it; the forwarding methods below pass it the
     * current page index.
     */
    SinglePhotoPagerAdapter adapter;

    /**
     * Index of the page to show, first read from the view_position extra (default 0); the dynamic
     * subclass overwrites it in loadAlbum.
     */
    protected int position;

    /**
     * Empty list given to the adapter constructor in onCreate; the real items reach the adapter
     * later through updateData in showImages.
     */
    protected ArrayList<Media> media = new ArrayList<>();

    private NearAppBarLayout appBarLayout;

    SinglePhotoViewPager viewPager;

    /**
     * True while the app bar and menu are hidden; toggleSystemUI flips it and onScaleChanged
     * forces it to true.
     */
    boolean systemUiHidden = false;

    private String groupId;

    /**
     * Entries shown so far: showImages appends to it, and updateDeleteItems uses its size and
     * contents to decide what remains.
     */
    private ArrayList<SharedImageEntity> currentEntries = new ArrayList<>();

    /**
     * Rebuilt by updateDeleteItems as currentEntries without the deleted image's global id, then
     * converted to Media for reloading.
     */
    ArrayList<SharedImageEntity> filteredEntries = new ArrayList<>();

    protected SharedAlbumEntity album;

    private TextView saveButton;

    private TextView shareButton;

    private LinearLayout menuLayout;

    /**
     * Items from the extra_share_items extra that loadAlbum shows; null when the intent lacks that
     * extra.
     */
    private ArrayList<SharedImageEntity> shareItems = new ArrayList<>();

    /**
     * Reset to false on every onResume.
     */
    boolean resumeGuard = false;

    /**
     * Asks the adapter to refresh the share button state for the given page; does nothing before
     * onCreate has built the adapter.
     */
    public void setCurrentPage(int position) {
        if (adapter != null) {
            adapter.refreshShareButton(position);
        }
    }

    public void setShareButtonEnabled(boolean enabled) {
        TextView textView = this.shareButton;
        if (textView != null) {
            textView.setClickable(enabled);
            this.shareButton.setEnabled(enabled);
        }
    }

    public void setSaveButtonEnabled(boolean enabled) {
        if (this.saveButton != null) {
            this.saveButton.setClickable(enabled);
            this.saveButton.setEnabled(enabled);
        }
    }

    /**
     * Has the same effect as calling setShareButtonEnabled and setSaveButtonEnabled with one
     * value; a button is skipped if initToolbar has not found it yet.
     */
    public void setButtonsEnabled(boolean button) {
        if (this.shareButton != null) {
            this.shareButton.setClickable(button);
            this.shareButton.setEnabled(button);
        }
        if (this.saveButton != null) {
            this.saveButton.setClickable(button);
            this.saveButton.setEnabled(button);
        }
    }

    /**
     * Writes to the shared ImageCache only when key and bitmap are non-null and the key is not
     * cached yet, so this method never replaces an existing bitmap. It is synchronized like
     * getCachedBitmap, so on this activity the check and the put cannot interleave with another
     * call.
     */
    public synchronized void cacheBitmap(String key, Bitmap bitmap) {
        LruCache<String, Bitmap> cache = ImageCache.getCache();
        if (key != null && bitmap != null && getCachedBitmap(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public void resetViewMatrix(int position) {
        if (adapter != null) {
            adapter.resetViewMatrix(position);
        }
    }

    /**
     * Unregisters the listener that onCreate registered, so network callbacks stop reaching this
     * activity.
     */
    @Override
    public void onDestroy() {
        DeviceStatusDispatcher.getInstance(this).unregisterListener(this);
        super.onDestroy();
    }

    /**
     * isFinishing() is checked after super.finish(), so the adapter's internal teardown runs only
     * once the finish has taken effect.
     */
    @Override
    public void finish() {
        super.finish();
        if (isFinishing() && adapter != null) {
            adapter.destroyInternal();
        }
    }

    /**
     * Does nothing for an empty media list. Rotation is copied into the Media before the adapter
     * sees them, and the entities are appended to currentEntries. The pager then jumps to position
     * without animation, and preloadPage starts the background work for that page.
     */
    protected void showImages(ArrayList<SharedImageEntity> entities, ArrayList<Media> mediaList) {
        if (mediaList.size() > 0) {
            long startTime = System.currentTimeMillis();
            updateRotation(entities, mediaList);
            LogUtil2.debug(TAG, "updateRotation total time: " + (System.currentTimeMillis() - startTime));
            this.currentEntries.addAll(entities);
            SinglePhotoPagerAdapter pagerAdapter = this.adapter;
            if (pagerAdapter != null) {
                pagerAdapter.updateData(mediaList, entities);
                this.viewPager.setCurrentItem(this.position, false);
                preloadPage(this.position);
            }
        }
    }

    /**
     * Copies each entity's metadata orientation into the Media at the same index, so both lists
     * must be in the same order. entities needs at least as many items as mediaList. A null
     * entity or empty metadata leaves that Media's type unchanged.
     */
    final void updateRotation(ArrayList<SharedImageEntity> entities, ArrayList<Media> mediaList) {
        if (!CloudUtils.isEmpty(mediaList) && !CloudUtils.isEmpty(entities)) {
            for (int i = 0; i < mediaList.size(); i++) {
                Media media = mediaList.get(i);
                SharedImageEntity sharedImageEntity = entities.get(i);
                if (sharedImageEntity != null) {
                    String metadata = sharedImageEntity.getMetadata();
                    if (!TextUtils.isEmpty(metadata)) {
                        media.setType(ImageMetadata.parseFromJson(metadata).getOrientation());
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread for each ImageEntityHolder event. If only one entry is left, the
     * activity finishes whatever image the event names. Otherwise, for entries [A, B, C] and an
     * event for B, filteredEntries becomes [A, C], and LoadImagesRunnable gets their Media on a
     * background thread. A scroll back to position is then posted 50 ms later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDeleteItems(ImageEntityHolder imageEntityHolder) {
        LogUtil2.info(TAG, "AlbumSinglePhotoUnshareEvent===  " + imageEntityHolder.getImage().toString() + "  position " + this.position + " mCurrentEntry size " + this.currentEntries.size());
        if (this.currentEntries.size() == 1) {
            finish();
            return;
        }
        this.filteredEntries.clear();
        Iterator<SharedImageEntity> it = this.currentEntries.iterator();
        while (it.hasNext()) {
            SharedImageEntity next = it.next();
            // Objects.equals also treats two null global ids as a match, so such an entry would be
            // dropped from the filtered list.
            if (!Objects.equals(next.getGlobalId(), imageEntityHolder.getImage().getGlobalId())) {
                this.filteredEntries.add(next);
            }
        }
        // Removal here uses equals on the event's image object, while the filter above compares
        // global ids.
        this.currentEntries.remove(imageEntityHolder.getImage());
        ArrayList<SharedImageEntity> arrayList = new ArrayList<>();
        ThreadUtils.runInBackground(new LoadImagesRunnable(this, convertToMedia(this.filteredEntries, arrayList)));
        postScrollToPosition(this.position);
    }

    /**
     * Content is laid out under a transparent status bar, so the app bar is padded by the status
     * bar height to keep its content below it.
     */
    @Override
    public void initToolbar() {
        super.initToolbar();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(0);
        this.appBarLayout = findViewById(R.id.appbarlayout);
        this.appBarLayout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        // Title and subtitle stay empty until handleMessage fills them.
        setTitle(null);
        setSubtitle(null);
        setTitleTextColor(getColor(android.R.color.black));
        setSubtitleTextColor(getColor(R.color.color_text_gray_1));
        hideDivider();
        runOnUiThread(new HideSystemUiRunnable(this));
        DisplayUtils.setLightNavigationBar(this, 1);
        // The pager is looked up here and again in onCreate after this method returns.
        viewPager = findViewById(R.id.album_pager);
        ((RelativeLayout) findViewById(R.id.photo_root_layout)).getViewTreeObserver().addOnGlobalLayoutListener(new SinglePhotoLayoutListener(this));
        saveButton = findViewById(R.id.button_save);
        shareButton = findViewById(R.id.button_share);
        menuLayout = findViewById(R.id.layout_single_photo_bottom);
        // Both buttons go to onClick, which tells them apart by view id.
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * The flag is required for setNavigationBarColor to take effect; without a navigation bar or a
     * window nothing changes.
     */
    protected void setNavigationBarColor(Window window, int color) {
        if (DisplayUtils.hasNavigationBar() && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * Only what 0 is handled: msg.obj must be the HashMap built by updateLocationDate, and its
     * "city" and "date" values become the title and subtitle.
     */
    @Override
    protected void handleMessage(Message msg) {
        LogUtil2.debug(TAG, "handleMessage what: "+msg.what);
        if (msg.what == 0) {
            HashMap titles = (HashMap) msg.obj;
            setTitle((String) titles.get("city"));
            setSubtitle((String) titles.get("date"));
        }
    }

    @Override
    public void onChargingStateChanged(boolean charging, int batteryLevel) {
    }

    /**
     * Passes the new network type to the adapter together with the page currently shown.
     */
    @Override
    public void onNetworkChanged(int networkType) {
        this.adapter.notifyNetworkChanged(this.position, networkType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumeGuard = false;
    }

    /**
     * Asks the adapter to saveItemImage for the current page; onClick calls this for the share
     * button.
     */
    public void isRapidClick() {
        if (adapter != null) {
            adapter.saveItemImage(position);
        }
    }

    /**
     * Called on every layout pass, it sets the menu's bottom margin to the navigation bar height
     * when the bar is shown, and to 0 otherwise.
     */
    public void changeMenuLayout() {
        if (menuLayout == null) {
            LogUtil2.error(TAG, "changeMenuLayout--mMenuLayout is null");
            return;
        }
        // For example, hide_navigationbar_enable equal to 2, or a non-zero
        // manual_hide_navigationbar, keeps the margin at 0 even when hasNavigationBar is true.
        int nNavBarHeight = 0;
        // The bottom margin only makes room for a navigation bar that is present and not hidden by the user.
        if (DisplayUtils.hasNavigationBar()
                && !(DisplayUtils.hasNavigationBar()
                && Settings.Secure.getInt(getContentResolver(), "hide_navigationbar_enable", 0) == 2)
                && (DisplayUtils.hasNavigationBar()
                && Settings.Secure.getInt(getContentResolver(), "manual_hide_navigationbar", 0) == 0)) {
            // The height comes from the framework's navigation_bar_height dimen; getIdentifier
            // returns 0 when that dimen is absent, which leaves the margin at 0.
            Resources r = this.getApplicationContext().getResources();
            int resourceId = r.getIdentifier("navigation_bar_height", "dimen", "android");
            nNavBarHeight = (resourceId > 0 && DisplayUtils.hasNavigationBar()) ? r.getDimensionPixelSize(resourceId) : 0;
        }
        // Margins are only applied when the menu sits in a parent whose layout params support
        // them.
        // Only a changed margin asks for another layout: this runs on every layout pass.
        if (menuLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                && ((ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams()).bottomMargin != nNavBarHeight) {
            ((ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams()).setMargins(0, 0, 0, nNavBarHeight);
            menuLayout.requestLayout();
        }
    }

    /**
     * Switches only between VISIBLE and GONE: showing acts only on a GONE menu and hiding only on
     * a VISIBLE one, so an INVISIBLE menu is left as it is either way.
     */
    public void setMenuLayoutVisible(boolean visible) {
        if (this.menuLayout != null) {
            if (visible) {
                if (this.menuLayout.getVisibility() == View.GONE) {
                    this.menuLayout.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            } else if (this.menuLayout.getVisibility() == View.VISIBLE) {
                this.menuLayout.setVisibility(View.GONE);
                return;
            } else {
                return;
            }
        }
        LogUtil2.debug(TAG, "setMenuLayoutVisible--mMenuLayout is null");
    }

    /**
     * Wraps each entity in a new Media in the same order, so index i of the result matches index i
     * of entities, as updateRotation needs; a null entities list throws.
     */
    protected ArrayList<Media> convertToMedia(ArrayList<SharedImageEntity> entities, ArrayList<SharedImageEntity> unused) {
        ArrayList<Media> mediaList = new ArrayList<>();
        Iterator<SharedImageEntity> it = entities.iterator();
        while (it.hasNext()) {
            SharedImageEntity next = it.next();
            mediaList.add(new Media(next));
        }
        return mediaList;
    }

    /**
     * Runs RefreshPageRunnable for the page through handler 50 ms later rather than immediately.
     */
    private void postScrollToPosition(int position) {
        this.handler.postDelayed(new RefreshPageRunnable(this, position), 50L);
    }

    /**
     * Only pauses that page's item in the adapter; the entry lists stay unchanged.
     */
    public void removeItem(int position) {
        if (adapter != null) {
            adapter.pauseItem(position);
        }
    }

    /**
     * Runs PageTitleUpdater for the page on a background thread rather than the calling one.
     */
    final void preloadPage(int position) {
        ThreadUtils.runInBackground(new PageTitleUpdater(this, position));
    }

    /**
     * Stores the pager lock so onCreate can restore it from isLocked after the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (viewPager != null) {
            outState.putBoolean("isLocked", viewPager.isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationBarColor(this.getWindow(), this.getColor(android.R.color.white));
        setContentView(R.layout.activity_single_photo);
        position = getIntent().getIntExtra("view_position", 0);
        groupId = getIntent().getStringExtra("add_in_album_client_groupId");
        album = getIntent().getParcelableExtra("args_album_entity");
        getIntent().getDoubleExtra("extra_image_latitude", 0.0);
        getIntent().getDoubleExtra("extra_image_longitude", 0.0);
        getIntent().getLongExtra("extra_image_datataken", -1L);
        shareItems = getIntent().getParcelableArrayListExtra("extra_share_items");

        // Registered before the toolbar and pager are built; onDestroy unregisters it.
        DeviceStatusDispatcher.getInstance(this).registerListener(this);
        initToolbar();
        viewPager = findViewById(R.id.album_pager);
        if (savedInstanceState != null) {
            viewPager.setLocked(savedInstanceState.getBoolean("isLocked", false));
        }
        // The adapter starts with the empty media list; showImages supplies the real items through
        // updateData.
        adapter = new SinglePhotoPagerAdapter(getSupportFragmentManager(), media);
        position = getIntent().getIntExtra("view_position", 0);
        groupId = getIntent().getStringExtra("add_in_album_client_groupId");
        album = getIntent().getParcelableExtra("args_album_entity");
        adapter.setSharedAlbum(album);
        preloadPage(position);
        viewPager.setAdapter(adapter);
        // Keeps up to five pages alive on each side of the current one, with a 60 px gap between
        // pages.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageMargin(60);
        viewPager.addOnPageChangeListener(new SinglePhotoPageListener(this));
        // Overridable: this class shows shareItems here, while the dynamic subclass builds its own
        // entries.
        loadAlbum();
        // An album from the intent needs no lookup, so the scroll is posted straight away.
        if (album != null) {
            postScrollToPosition(position);
            return;
        }
        List<SharedAlbumEntity> loadSharedAlbums = ShareGallerySyncManager.getInstance().loadSharedAlbums(false);
        boolean notFound = true;
        if (loadSharedAlbums != null && !loadSharedAlbums.isEmpty()) {
            String idStr = null;
            // The fallback groupId extra is read only when add_in_album_client_groupId is empty;
            // otherwise idStr stays null, nothing matches, and the unavailable placeholder album
            // is used.
            if (TextUtils.isEmpty(groupId)) {
                idStr = getIntent().getStringExtra("groupId");
            }
            Iterator<SharedAlbumEntity> it = loadSharedAlbums.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SharedAlbumEntity next = it.next();
                // Long.parseLong throws NumberFormatException for a non-numeric group id string.
                if (idStr != null && Long.parseLong(idStr) == next.getGroupId()) {
                    album = next;
                    adapter.setSharedAlbum(album);
                    EventBus.getDefault().post(new AlbumEntityHolder(next));
                    LogUtil2.debug(TAG, "find album");
                    notFound = false;
                    break;
                }
            }
            if (!notFound) {
                postScrollToPosition(position);
                return;
            }
            // With no match, an empty album marked unavailable is set and posted, so listeners
            // still receive an AlbumEntityHolder.
            album = new SharedAlbumEntity();
            album.setAvailable(false);
            LogUtil2.debug(TAG, "can not find album");
            adapter.setSharedAlbum(album);
            EventBus.getDefault().post(new AlbumEntityHolder(album));
        }
        // Reached when the album list is null or empty, in which case album stays null.
        postScrollToPosition(position);
    }

    /**
     * Shows the intent's share items when there are any; an empty or missing list leaves the pager
     * empty.
     */
    protected void loadAlbum() {
        LogUtil2.debug(TAG, "loadAlbum, position=" + this.position + ", mGroupClientId=" + this.groupId);
        if (!CloudUtils.isEmpty(shareItems)) {
            ArrayList<SharedImageEntity> items = new ArrayList<>();
            showImages(shareItems, convertToMedia(shareItems, items));
        }
    }

    @Override
    public void onViewTapped() {
        toggleSystemUI();
    }

    /**
     * Zooming always hides the app bar and menu, unlike a tap, which toggles them; systemUiHidden
     * is set so the next tap brings them back.
     */
    @Override
    public void onScaleChanged() {
        setColorAppBarLayoutVisible(false);
        setMenuLayoutVisible(false);
        DisplayUtils.enterFullScreen(this);
        systemUiHidden = true;
    }

    /**
     * Showing exits full screen before the app bar and menu return; hiding hides the system bars
     * first, then the menu and app bar.
     */
    public void toggleSystemUI() {
        if (systemUiHidden) {
            DisplayUtils.exitFullScreen(this);
            setColorAppBarLayoutVisible(true);
            DisplayUtils.setLightStatusBarLayout(this);
            systemUiHidden = false;
            setMenuLayoutVisible(true);
            return;
        }
        DisplayUtils.hideSystemBars(this);
        DisplayUtils.enterFullScreen(this);
        setMenuLayoutVisible(false);
        setColorAppBarLayoutVisible(false);
        systemUiHidden = true;
    }

    private void setColorAppBarLayoutVisible(boolean visible) {
        if (appBarLayout != null) {
            appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void save() {
        if (adapter != null) {
            adapter.saveCurrentImage(position);
        }
    }

    /**
     * If ensureNetworkOrToast returns false, the click is ignored. Otherwise save saves the
     * current image, and share calls isRapidClick.
     */
    @Override
    public void onClick(View view) {
        if (!CloudUtils.ensureNetworkOrToast(this)) {
            LogUtil2.debug(TAG, "onClick--checkNetworkStateOrTip-return");
            return;
        }
        int id = view.getId();
        if (id == R.id.button_save) {
            LogUtil2.debug(TAG, "onClick--save");
            save();
        } else if (id == R.id.button_share) {
            LogUtil2.debug(TAG, "onClick--cancel_share");
            this.isRapidClick();
        }
    }

    /**
     * Builds the title and subtitle and delivers them through handler as message 0 instead of
     * setting the toolbar directly. With a resolved address, the title is the address and the
     * subtitle is date plus time. Without one, the title is the date alone and the subtitle the
     * time. With neither an address nor a positive time, both are null.
     */
    final void updateLocationDate(double latitude, double longitude, long time) {
        String title = null;
        // NaN coordinates skip the address lookup, so the title falls back to the date.
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            AddressResolver.InstanceHolder.instance.initialize(getApplicationContext());
            title = AddressResolver.InstanceHolder.instance.resolveAddress(latitude, longitude);
        }
        String subtitle = null;
        if (!TextUtils.isEmpty(title)) {
            if (time > 0) {
                subtitle = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            }
        } else if (time > 0) {
            Date date = new Date(time);
            ColorDateUtils colorDateUtils = new ColorDateUtils(this);
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.setTime(date);
            int photoYear = calendar.get(Calendar.YEAR);
            // A photo taken in the current calendar year gets the shorter month-day form; one from
            // any other year gets year-month-day.
            title = currentYear == photoYear ? colorDateUtils.getMDDate(date, false) : colorDateUtils.getYMDDate(date, false);
            subtitle = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_TIME);
        } else {
            title = null;
        }
        HashMap<String, String> titles = new HashMap<>();
        titles.put("city", title);
        titles.put("date", subtitle);
        this.handler.sendMessage(this.handler.obtainMessage(0, titles));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * LruCache.get throws on a null key, which cacheBitmap checks before calling this; an absent
     * key gives null.
     */
    public synchronized Bitmap getCachedBitmap(String key) {
        return ImageCache.getCache().get(key);
    }
}
