/*
 * Drives MainActivity under Robolectric against a media store seeded with three images and three
 * videos, each backed by a one-byte file under external storage. start fills the store and
 * launches the activity. The helpers then reach screens the way a user would: home taps a Home
 * category row, and drawer taps a drawer sub-category. grid and labels read the cells of whatever
 * fragment is shown. Every launched controller is kept in started so closeTheScreens can tear it
 * down after each test, and share checks go through sent, which waits for the chooser a background
 * task starts.
 */
package com.selvivik.filemanger.ui.fragments;

import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.actionItem;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.longPress;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.press;
import static com.selvivik.filemanger.ui.MainActivityTest.shown;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.MainActivity;
import com.selvivik.filemanger.ui.MainActivityTest;
import com.selvivik.filemanger.ui.ScreenSlideActivity;
import com.selvivik.filemanger.ui.adaptor.StorageListNavAdapter;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.scan.MediaStoreScanTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The picture and video jobs, from MainActivity: Home's Pictures and Videos grids with the viewer,
 * the long-press selection and its actions, the drawer's bucket grids, and the pick mode. Images
 * and videos are files in external storage with rows in a SQLite media store.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Child positions of the Pictures and Videos rows in Home's category list, as home passes them
     * to getChildAt.
     */
    static final int PICTURES = 0, VIDEOS = 2;
    /**
     * External storage root; every seeded file path and every expected Uri is built from it.
     */
    final File root = Environment.getExternalStorageDirectory();
    /**
     * Each controller launch builds, in order, so the last one is the activity just started and
     * all of them can be destroyed after the test.
     */
    final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /**
     * Writes a one-byte file at the path under root, creating its folders, then inserts a row for
     * it into the given media table. bucket_id is bucket.hashCode(), so files given the same
     * bucket name share an id and group together. date_added sets their order, and the grids
     * assert newest first.
     */
    private void media(Uri table, String path, String bucket, int dateAdded) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("bucket_id", bucket.hashCode());
        values.put("bucket_display_name", bucket);
        values.put("date_added", dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Camera holds a.jpg and c.jpg, Shots b.png; Movies holds old.mp4 and new.mp4, Clips k.mp4. */
    private MainActivity start(Intent intent, boolean granted) throws Exception {
        // Registers the media-store provider under the media authority before any insert, so the
        // inserts below and the app's own queries reach the same provider.
        Robolectric.setupContentProvider(MediaStoreScanTest.FakeMediaStore.class, "media");
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Dates rise in insertion order, so newest first gives Pictures c.jpg, b.png, a.jpg and
        // Videos new.mp4, k.mp4, old.mp4, the orders the tests assert.
        media(images, "DCIM/a.jpg", "Camera", 100);
        media(images, "Shots/b.png", "Shots", 200);
        media(images, "DCIM/c.jpg", "Camera", 300);
        media(videos, "Movies/old.mp4", "Movies", 400);
        media(videos, "Clips/k.mp4", "Clips", 500);
        media(videos, "Movies/new.mp4", "Movies", 600);
        // Without the grant, the Pictures row has to ask for storage first, as the first test
        // checks.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return launch(intent);
    }

    private MainActivity start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN), true);
    }

    private MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume; the controller is kept for
        // closeTheScreens.
        started.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        // Lets posted work, such as the first layout and listing, finish before the activity is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return started.get(started.size() - 1).get();
    }

    /** Screens left on the event bus would hear the next test's events. */
    @After
    public void closeTheScreens() {
        // Takes each screen through pause, stop and destroy in that order, as Android would.
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
    }

    private static void home(MainActivity activity, int category) {
        // category is a child index, so the row must already be laid out for the tap to land on
        // it.
        MainActivityTest.tap(((RecyclerView) activity.findViewById(R.id.recycler_file_category_list)).getChildAt(category));
    }

    private static void drawer(MainActivity activity, String name) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation, so one idle is enough for the nav list to lay
        // out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView nav = (RecyclerView) activity.findViewById(R.id.nav_list);
        List<String> names = Arrays.asList(StorageListNavAdapter.subCategoryNames);
        // The sub-category names are the last rows of the nav list, so a name's child index is the
        // row count minus the number of names plus its position among them; with 9 rows and 3
        // names, the second name is child 9 - 3 + 1 = 7.
        MainActivityTest.tap(nav.getChildAt(nav.getAdapter().getItemCount() - names.size() + names.indexOf(name)));
    }

    private static RecyclerView grid(MainActivity activity) {
        // The grid is the recycler_view inside the view of whichever fragment MainActivity shows
        // now, so it must be fetched again after each navigation.
        return (RecyclerView) shown(activity).getView().findViewById(R.id.recycler_view);
    }

    /** The labels of the grid's cells, in order. */
    private static List<String> labels(RecyclerView grid, int textId) {
        List<String> labels = new ArrayList<>();
        // Only children the RecyclerView has laid out are read, so the list holds the cells on
        // screen, not every item of the adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return labels;
    }

    /** The intent offered through the chooser, once the share task has started it. */
    private static Intent sent(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        // The share task starts the chooser off the main thread, so this polls until an activity
        // launch is recorded.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; that inner intent is what the
        // tests check.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * NATIVE graphics lets the Bitmap and Canvas calls below hold and draw real pixels, which the
     * thumbnail check reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAskForStorageShowTheirPixelsThenATapOpensTheViewerWhichSharesThatImage() throws Exception {
        // Launched without the storage grant, so opening Pictures must ask for it.
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN), false);
        Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Rewrites c.jpg, the newest image and so the first cell, as a solid red 32 by 32 PNG, so
        // its thumbnail can be told apart from the placeholder.
        FileOutputStream out = new FileOutputStream(new File(root, "DCIM/c.jpg"));
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        home(activity, PICTURES);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The Pictures tap asked for write access to storage rather than opening the grid.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answers the request as granted, 0 being PackageManager.PERMISSION_GRANTED, after which
        // the grid loads.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("c.jpg", "b.png", "a.jpg"), labels(grid(activity), R.id.song_name_text_view));
        final View cell = grid(activity).getChildAt(0).findViewById(R.id.thumbnail);
        // An off-screen bitmap the size of the first cell's thumbnail, for that view to draw into.
        final Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            // Past the cross-fade from the placeholder.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            cell.draw(new Canvas(drawn));
            // The centre pixel turns red only once the loaded image has replaced the placeholder.
            return drawn.getPixel(cell.getWidth() / 2, cell.getHeight() / 2) == Color.RED;
        });
        // Drops every launch recorded so far, so the next started activity read below is the
        // viewer opened by the tap.
        shadowOf(activity).clearNextStartedActivities();

        // Child 1 is b.png, the second newest image.
        MainActivityTest.tap(grid(activity).getChildAt(1));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenSlideActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is started by hand from the recorded intent, since Robolectric only records
        // the launch.
        ScreenSlideActivity slides = Robolectric.buildActivity(ScreenSlideActivity.class, viewer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // All three images are paged, with the tapped one, index 1, current.
        assertEquals(3, slides.mPager.getAdapter().getCount());
        assertEquals(1, slides.mPager.getCurrentItem());

        assertTrue(shadowOf(slides).clickMenuItem(R.id.action_share));
        Intent share = sent(slides);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing from the viewer sends the current page's file, b.png, as a file Uri.
        assertEquals(Uri.fromFile(new File(root, "Shots/b.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void videosTapOpensTheVideoWithAViewIntent() throws Exception {
        MainActivity activity = start();
        home(activity, VIDEOS);
        assertEquals(List.of("new.mp4", "k.mp4", "old.mp4"), labels(grid(activity), R.id.song_name_text_view));

        // Child 0 is new.mp4; a video is handed to another app through ACTION_VIEW with its MIME
        // type rather than to the image viewer.
        MainActivityTest.tap(grid(activity).getChildAt(0));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals("new.mp4", view.getData().getLastPathSegment());
    }

    @Test
    public void longPressStartsASelectionThatTapsToggleAndShareSends() throws Exception {
        MainActivity activity = start();
        home(activity, PICTURES);
        ListImagesVideoFragment screen = (ListImagesVideoFragment) shown(activity);
        RecyclerView grid = grid(activity);
        // The long press selects child 0 and starts the action mode. The taps then add child 1,
        // add child 2 and remove child 2 again, leaving two selected.
        longPress(grid.getChildAt(0));
        MainActivityTest.tap(grid.getChildAt(1));
        MainActivityTest.tap(grid.getChildAt(2));
        MainActivityTest.tap(grid.getChildAt(2));
        assertEquals("2", screen.actionMode.getTitle());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tick_image).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.tick_image).getVisibility());

        // Sharing several files uses ACTION_SEND_MULTIPLE with one stream each and ends the action
        // mode, so actionMode goes back to null.
        actionItem(screen.actionMode, R.id.share);
        Intent share = sent(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertNull(screen.actionMode);
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndTheListReloadsWithoutIt() throws Exception {
        final MainActivity activity = start();
        home(activity, PICTURES);
        final ListImagesVideoFragment screen = (ListImagesVideoFragment) shown(activity);
        // Selects c.jpg, the first cell.
        longPress(grid(activity).getChildAt(0));
        actionItem(screen.actionMode, R.id.action_delete);
        // Confirms the deletion dialog.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        // The deletion finishes off the main thread; the action mode closing marks its end.
        waitFor(() -> screen.actionMode == null);
        assertFalse(new File(root, "DCIM/c.jpg").exists());
        // Lets the reload reach the grid before its cells are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("b.png", "a.jpg"), labels(grid(activity), R.id.song_name_text_view));
    }

    @Test
    public void infoShowsOneFilesDetailsOrASummaryOfSeveral() throws Exception {
        MainActivity activity = start();
        home(activity, PICTURES);
        ListImagesVideoFragment screen = (ListImagesVideoFragment) shown(activity);
        // One selected file, b.png at child 1, gets a MaterialDialog whose first two items are its
        // name and its full path.
        longPress(grid(activity).getChildAt(1));
        actionItem(screen.actionMode, R.id.action_fileinfo);
        MaterialDialog details = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("File Name: b.png", details.getItems().get(0).toString());
        assertEquals("File Path: " + new File(root, "Shots/b.png").getPath(), details.getItems().get(1).toString());
        details.dismiss();

        // Two selected files, c.jpg and b.png, get a plain AlertDialog whose message names both.
        // Its positive button also ends the selection.
        longPress(grid(activity).getChildAt(0));
        MainActivityTest.tap(grid(activity).getChildAt(1));
        actionItem(screen.actionMode, R.id.action_fileinfo);
        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) summary.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("c.jpg") && message.contains("b.png"));
        press(summary, DialogInterface.BUTTON_POSITIVE);
        assertNull(screen.actionMode);
    }

    @Test
    public void selectAllAnUntapThenCopyOrCutPutTheSelectedFilesOnTheClipboardAndOpenTheStorages() throws Exception {
        MainActivity activity = start();
        home(activity, PICTURES);
        ListImagesVideoFragment screen = (ListImagesVideoFragment) shown(activity);
        longPress(grid(activity).getChildAt(0));
        // Select all marks all three cells, the title counts them, and the deselect-all item
        // becomes visible.
        actionItem(screen.actionMode, R.id.action_selectall);
        assertEquals("3", screen.actionMode.getTitle());
        assertTrue(screen.actionMode.getMenu().findItem(R.id.action_deselectall).isVisible());
        // Untapping c.jpg leaves a.jpg and b.png, the pair that copy puts on the clipboard.
        MainActivityTest.tap(grid(activity).getChildAt(0));
        actionItem(screen.actionMode, R.id.action_copy);
        assertEquals(Set.of(new File(root, "DCIM/a.jpg"), new File(root, "Shots/b.png")), FileClipboard.getInstance().getFiles());
        assertEquals(FileClipboard.Operation.Copy, FileClipboard.getInstance().getMode());
        // Copy then opens the storage list, where the files can be pasted.
        assertEquals(StorageListingFragament.class, shown(activity).getClass());

        // Going back returns to the Pictures grid, which is fetched again as the shown fragment.
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        screen = (ListImagesVideoFragment) shown(activity);
        longPress(grid(activity).getChildAt(1));
        // Cut replaces the clipboard's content with just the one selected file, b.png, and sets
        // its mode to Cut.
        actionItem(screen.actionMode, R.id.action_cut);
        assertEquals(Set.of(new File(root, "Shots/b.png")), FileClipboard.getInstance().getFiles());
        assertEquals(FileClipboard.Operation.Cut, FileClipboard.getInstance().getMode());
        assertEquals(StorageListingFragament.class, shown(activity).getClass());
    }

    @Test
    public void drawerPicturesShowsTheBucketsAndABucketTapShowsItsImages() throws Exception {
        MainActivity activity = start();
        drawer(activity, "Pictures");
        // The drawer's Pictures lists buckets, read from gallery_name_tv rather than from file
        // names.
        assertEquals(List.of("Camera", "Shots"), labels(grid(activity), R.id.gallery_name_tv));

        MainActivityTest.tap(grid(activity).getChildAt(0));
        // Camera holds c.jpg and a.jpg, still newest first; b.png of Shots is left out.
        assertEquals(List.of("c.jpg", "a.jpg"), labels(grid(activity), R.id.song_name_text_view));
    }

    @Test
    public void drawerVideosBucketTapListsItsVideosAndATapOpensOne() throws Exception {
        MainActivity activity = start();
        drawer(activity, "Videos");
        assertEquals(List.of("Movies", "Clips"), labels(grid(activity), R.id.gallery_name_tv));

        MainActivityTest.tap(grid(activity).getChildAt(0));
        // Movies opens a ListVideoFragment with its two videos. Child 1, old.mp4, is handed on
        // with ACTION_VIEW.
        assertEquals(ListVideoFragment.class, shown(activity).getClass());
        assertEquals(List.of("new.mp4", "old.mp4"), labels(grid(activity), R.id.song_name_text_view));
        MainActivityTest.tap(grid(activity).getChildAt(1));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("old.mp4", view.getData().getLastPathSegment());
    }

    @Test
    public void pickModeHandsTheTappedImageOrVideoBack() throws Exception {
        // An ACTION_GET_CONTENT launch for images puts the activity in pick mode, where a tap
        // returns the file instead of opening it.
        MainActivity activity = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), true);
        home(activity, PICTURES);
        MainActivityTest.tap(grid(activity).getChildAt(0));
        // The tap sets RESULT_OK with c.jpg's file Uri and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(new File(root, "DCIM/c.jpg")), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());

        // A second launch reuses the provider and files seeded by start, this time asking for
        // videos.
        activity = launch(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"));
        drawer(activity, "Videos");
        // Child 1 of the bucket grid is Clips, whose only video, k.mp4, is child 0 of the next
        // grid.
        MainActivityTest.tap(grid(activity).getChildAt(1));
        MainActivityTest.tap(grid(activity).getChildAt(0));
        assertEquals(Uri.fromFile(new File(root, "Clips/k.mp4")), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }
}
