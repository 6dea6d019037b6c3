/*
 * Supplies one fragment per Media to a ViewPager, choosing VideoFragment, GifFragment or
 * ImageFragment by media type and passing the matching SharedImageEntity and album as arguments.
 * instantiateItem and destroyItem keep live fragments in a SparseArray by position, and the
 * position-based helpers use it to reach a page's fragment. updateData swaps in parallel lists,
 * and since getItemPosition always returns POSITION_NONE, the pager then rebuilds every page.
 */
package com.coloros.photoview;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.Iterator;

import text.LogHelper;

public class SinglePhotoPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Parallel to mediaList by index, since getItem reads both at the same position. It stays null
   * until updateData assigns it.
   */
  private ArrayList<SharedImageEntity> sharedImages;
  private SharedAlbumEntity sharedAlbum;
  /**
   * Live fragments keyed by pager position. They are added in instantiateItem and removed in
   * destroyItem, so only pages the pager currently holds are found.
   */
  private SparseArray<BaseMediaFragment> fragments = new SparseArray<>();
  private ArrayList<Media> mediaList;

  public SinglePhotoPagerAdapter(FragmentManager manager, ArrayList<Media> list) {
    super(manager, 0);
    mediaList = list;
  }

  /**
   * Logs an error and returns null when no fragment is tracked at all. Otherwise the lookup can
   * still return null for a position that is not tracked.
   */
  private BaseMediaFragment getCurrentBaseFragment(int position) {
    SparseArray<BaseMediaFragment> fragmentArray = fragments;
    if (fragments.size() > 0) {
      return fragmentArray.get(position);
    }
    LogUtil2.error("MediaPagerAdapter", "getCurrentBaseFragment return null");
    return null;
  }

  /**
   * Reads the SparseArray directly rather than through getCurrentBaseFragment, so a missing
   * fragment is skipped without an error log.
   */
  public void notifyNetworkChanged(int position, int state) {
    BaseMediaFragment baseMediaFragment = fragments.get(position);
    if (baseMediaFragment != null) {
      baseMediaFragment.onNetworkChanged(state);
    }
  }

  public void pauseItem(int position) {
    BaseMediaFragment baseMediaFragment = getCurrentBaseFragment(position);
    if (baseMediaFragment != null) {
      baseMediaFragment.updateButtonState();
    }
  }

  /**
   * Bounds-checked read: with 3 items, positions 0 to 2 return media while -1 or 3 return null. A
   * null list counts as size 0.
   */
  public Media getMedia(int n) {
    return (n < 0 || n >= (mediaList == null ? 0 : mediaList.size())) ? ((Media) null)
        : mediaList.get(n);
  }

  public void saveCurrentImage(int position) {
    LogHelper.logValue("saveCurrentImage--position: ", position, "MediaPagerAdapter");
    BaseMediaFragment baseMediaFragment = getCurrentBaseFragment(position);
    if (baseMediaFragment != null) {
      baseMediaFragment.saveImageEntry();
    }
  }

  public void destroyInternal() {
    if (fragments != null) {
      fragments.clear();
    }
  }

  /**
   * Drops the tracked fragment before the superclass destroys it, so later lookups at this
   * position return null.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (fragments != null) {
      fragments.remove(position);
    }
    super.destroyItem(container, position, object);
  }

  public void refreshShareButton(int position) {
    BaseMediaFragment baseMediaFragment = getCurrentBaseFragment(position);
    if (baseMediaFragment != null) {
      baseMediaFragment.updateCancelShareButton(null);
    }
  }

  @Override
  public int getCount() {
    if (mediaList == null) {
      return 0;
    } else {
      return mediaList.size();
    }
  }

  @Override
  public Fragment getItem(int position) {
    // Returns null when either list is too short for the position. For example, 5 media with 4
    // shared images gives null at position 4.
    if (position >= mediaList.size() || position >= sharedImages.size()) {
      return null;
    }

    Media media = mediaList.get(position);
    SharedImageEntity sharedImageEntity = sharedImages.get(position);
    BaseMediaFragment fragment;
    // Video is checked before GIF, so media that reports both gets a VideoFragment. Anything that
    // is neither gets an ImageFragment.
    if (media.isVideo()) {
      SharedAlbumEntity sharedAlbumEntity = sharedAlbum;
      fragment = new VideoFragment();
      BaseMediaFragment.putArguments(fragment, media, sharedImageEntity, sharedAlbumEntity);
    } else if (media.isGif()) {
      SharedAlbumEntity sharedAlbumEntity = sharedAlbum;
      fragment = new GifFragment();
      BaseMediaFragment.putArguments(fragment, media, sharedImageEntity, sharedAlbumEntity);
    } else {
      SharedAlbumEntity sharedAlbumEntity = sharedAlbum;
      fragment = new ImageFragment();
      BaseMediaFragment.putArguments(fragment, media, sharedImageEntity, sharedAlbumEntity);
    }

    return fragment;
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    return POSITION_NONE;
  }

  @NonNull
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    BaseMediaFragment baseMediaFragment = (BaseMediaFragment) super
        .instantiateItem(container, position);
    if (fragments != null) {
      fragments.put(position, baseMediaFragment);
    }
    return baseMediaFragment;
  }

  /**
   * Resets zoom on the pages on either side of position. Position 3 resets 4 and 2, while position
   * 0 resets only 1. The page at position itself is untouched.
   */
  public void resetViewMatrix(int position) {
    ArrayList positions = new ArrayList();
    int next = position + 1;
    int previous = next - 2;
    if (position == 0) {
      positions.add(next);
    } else {
      positions.add(next);
      positions.add(previous);
    }
    if (fragments != null) {
      Iterator<Integer> iterator = positions.iterator();
      while (iterator.hasNext()) {
        BaseMediaFragment baseMediaFragment = fragments.get(((Integer) iterator.next()).intValue());
        if (baseMediaFragment != null) {
          baseMediaFragment.resetToNormal();
        }
      }
    }
  }

  public void setSharedAlbum(SharedAlbumEntity sharedAlbumEntity) {
    sharedAlbum = sharedAlbumEntity;
  }

  public void updateData(ArrayList<Media> mediaItems, ArrayList<SharedImageEntity> sharedImages) {
    mediaList = mediaItems;
    this.sharedImages = sharedImages;
    try {
      // An IllegalStateException from notifyDataSetChanged is caught and printed, and the new
      // lists stay assigned.
      notifyDataSetChanged();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  /**
   * Calls cancelShare on the page's fragment. Its log line uses the same text as saveCurrentImage.
   */
  public void saveItemImage(int position) {
    LogHelper.logValue("saveCurrentImage--position: ", position, "MediaPagerAdapter");
    BaseMediaFragment baseMediaFragment = getCurrentBaseFragment(position);
    if (baseMediaFragment != null) {
      baseMediaFragment.cancelShare();
    }
  }
}
