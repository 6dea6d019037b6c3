package com.coloros.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import apphost.AppHost;
import apphost.SyncDevice;

import com.coloros.cloud.R;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SinglePhotoActivityTest {
    /** Opened on a shared photo kept on the device, the viewer shows it (loaded through the app's Glide setup). */
    @Test
    public void showsTheSharedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "trip.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SharedImageEntity image = new SharedImageEntity();
        image.setLocalPath(photo.getPath());
        image.setMediaType(1);
        ArrayList<SharedImageEntity> items = new ArrayList<>();
        items.add(image);
        SharedAlbumEntity album = new SharedAlbumEntity();
        album.setGroupName("Trip");
        album.setClientGroupId("local-1");
        Intent open = new Intent(app, SinglePhotoActivity.class).putExtra("args_album_entity", album)
                .putParcelableArrayListExtra("extra_share_items", items).putExtra("view_position", 0);
        SinglePhotoActivity screen = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup().get();
        assertTrue(AppHost.waitFor(() -> {
            ImageView preview = screen.findViewById(R.id.preview_view);
            return preview != null && preview.getDrawable() != null;
        }));
    }

    /** A JPEG photo taken sideways (its EXIF turns it a quarter) shows upright, as tall as it is turned. */
    @Test
    public void showsAJpegTurnedByItsExif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "sideways.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        SharedImageEntity image = new SharedImageEntity();
        image.setLocalPath(photo.getPath());
        image.setMediaType(1);
        ArrayList<SharedImageEntity> items = new ArrayList<>();
        items.add(image);
        Intent open = new Intent(app, SinglePhotoActivity.class).putExtra("args_album_entity", new SharedAlbumEntity())
                .putParcelableArrayListExtra("extra_share_items", items).putExtra("view_position", 0);
        SinglePhotoActivity screen = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup().get();
        ImageView[] shown = new ImageView[1];
        assertTrue(AppHost.waitFor(() -> (shown[0] = screen.findViewById(R.id.image_view)) != null && shown[0].getDrawable() != null));
        assertEquals(48, shown[0].getDrawable().getIntrinsicWidth());
        assertEquals(64, shown[0].getDrawable().getIntrinsicHeight());
    }

    /** A shared GIF opens on the GIF page and a shared video on the video page. */
    @Test
    public void opensGifsAndVideosOnTheirOwnPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<SharedImageEntity> items = new ArrayList<>();
        for (String name : new String[]{"party.gif", "party.mp4"}) {
            File file = new File(app.getFilesDir(), name);
            Files.write(file.toPath(), new byte[]{1});
            SharedImageEntity item = new SharedImageEntity();
            item.setLocalPath(file.getPath());
            items.add(item);
        }
        Intent open = new Intent(app, SinglePhotoActivity.class).putExtra("args_album_entity", new SharedAlbumEntity())
                .putParcelableArrayListExtra("extra_share_items", items).putExtra("view_position", 0);
        SinglePhotoActivity screen = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup().get();
        AppHost.idle();
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page instanceof BaseMediaFragment) {
                pages.add(page.getClass());
            }
        }
        assertEquals(Arrays.asList(GifFragment.class, VideoFragment.class), pages);
    }

    /** Save on a photo whose stored record is gone shows its toast; the page's buttons still refresh afterwards. */
    @Test
    public void saveOfAPhotoNoLongerStoredKeepsThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncDevice.wifi(app);
        SharedImageEntity image = new SharedImageEntity();
        image.setLocalPath(new File(app.getFilesDir(), "gone.png").getPath());
        image.setShareId("gone-1");
        image.setFileId("file-1");
        image.setMediaType(1);
        ArrayList<SharedImageEntity> items = new ArrayList<>();
        items.add(image);
        SharedAlbumEntity album = new SharedAlbumEntity();
        album.setClientGroupId("local-1");
        Intent open = new Intent(app, SinglePhotoActivity.class).putExtra("args_album_entity", album)
                .putParcelableArrayListExtra("extra_share_items", items).putExtra("view_position", 0);
        SinglePhotoActivity screen = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup().get();
        AppHost.idle();
        screen.findViewById(R.id.button_save).performClick();
        AppHost.idle();
        screen.setCurrentPage(0);
        assertTrue(screen.findViewById(R.id.button_save).isEnabled());
    }

    /** A photo shown from its cached copy (its own file gone) still shows after the app is killed and the page restored. */
    @Test
    public void restoredPageStillShowsTheCachedCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String gone = new File(app.getFilesDir(), "moved.png").getPath();
        File cached = new File(ShareGallerySyncManager.getInstance().buildCachePath("file-2", gone));
        cached.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(cached)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SharedImageEntity image = new SharedImageEntity();
        image.setLocalPath(gone);
        image.setFileId("file-2");
        image.setMediaType(1);
        ArrayList<SharedImageEntity> items = new ArrayList<>();
        items.add(image);
        Intent open = new Intent(app, SinglePhotoActivity.class).putExtra("args_album_entity", new SharedAlbumEntity())
                .putParcelableArrayListExtra("extra_share_items", items).putExtra("view_position", 0);
        ActivityController<SinglePhotoActivity> first = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup();
        AppHost.idle();
        Bundle saved = new Bundle();
        first.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        SinglePhotoActivity screen = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup(restored).get();
        assertTrue(AppHost.waitFor(() -> {
            ImageView preview = screen.findViewById(R.id.preview_view);
            return preview != null && preview.getDrawable() != null;
        }));
    }
}
