/*
 * Exercises the Music screens against a SQLite media store. Before every test it is seeded with
 * two tracks of album 9, new.mp3 added at 20 and old.mp3 at 10, plus the album row. The static
 * helpers are shared with the other screen tests: background, seed, tapRow, texts, press and the
 * gesture helpers. They send real touch events and idle the main looper after each step, so posted
 * work is done before any assertion. Selection tests go through the fragment's action mode, whose
 * field is null once the mode ends.
 */
package com.selvivik.filemanger.ui.fragments;

import static com.selvivik.filemanger.ui.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.MainActivity;
import com.selvivik.filemanger.ui.MainActivityTest;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.scan.MediaStoreScanTest;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Music, from Home and from the drawer: the tracks of the media store, a tap that plays one, the
 * selection's action items, the albums, the pick modes and the storage permission it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioListFragmentTest {
    File older, newer;

    @Before
    public void seedTwoTracksOfOneAlbum() throws Exception {
        background();
        // The newer track is inserted first, so the newest-first order asserted later must come
        // from date_added, not from insertion order.
        newer = track("new.mp3", "New song", 20);
        older = track("old.mp3", "Old song", 10);
        ContentValues album = new ContentValues();
        // Album 9 matches the album_id that both tracks get, and numsongs 2 is the count the album
        // list shows as "2 Songs".
        album.put("_id", 9);
        album.put("album", "Blue");
        album.put("numsongs", 2);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
    }

    /** Background work runs at once; the media store is the SQLite one; storage is granted. */
    static void background() {
        // Replaces the AsyncTask executor with one that runs each task on the calling thread, so
        // loads complete before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Registers the SQLite provider under the media authority, so MediaStore Uris reach it.
        Robolectric.setupContentProvider(MediaStoreScanTest.FakeMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file in external storage with its media store row (Files, or Audio for audio columns). */
    static File seed(Uri table, String path, Object... columnsAndValues) throws Exception {
        // Paths are relative to external storage, and parent directories are made first.
        // createNewFile must succeed, so seeding the same path twice fails the test.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        // Arguments alternate column name and value, and every value is stored as its string form;
        // for example, date_added 20 becomes "20". An odd count throws on the missing value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file;
    }

    static File track(String name, String title, int dateAdded) throws Exception {
        // Tracks go under Music/ in the Audio table with album 9 and audio/mpeg, the type that the
        // play and share assertions expect.
        return seed(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/" + name, "title", title,
                "album_id", 9, "date_added", dateAdded, "mime_type", "audio/mpeg");
    }

    static MainActivity start(Intent intent) {
        // setup runs create, start and resume; the idle then lets the first screen finish loading.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row with this text in a list of the screen (Home, Misc, drawer). */
    static void tapRow(RecyclerView list, String text) {
        // Only laid-out children are searched, so the row must be on screen. The first row with a
        // text exactly equal to the given text is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                MainActivityTest.tap(list.getChildAt(i));
                return;
            }
        }
        // The failure message lists every text in the list, showing what was there instead.
        throw new AssertionError(text + " not in " + texts(list));
    }

    static MainActivity openFromHome(String label) {
        MainActivity activity = start(new Intent());
        tapRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), label);
        return activity;
    }


    /**
     * Collects texts depth first, including hidden and empty TextViews, unlike Start.printTexts.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A finger held down on the row until the long press fires, then lifted. */
    static void longPress(View row) {
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock by one second, past the long-press timeout, so the pending
        // long press fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up time is 1000 ms after the down time, matching the advanced clock.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (file operations run on their own thread). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times at 10 ms, about 10 seconds in all. It idles the main looper
        // between checks so results posted back by the worker thread arrive. The final assert
        // fails if time runs out.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idles so that anything the button's listener posted runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AudioListFragment music() {
        return (AudioListFragment) shown(openFromHome("Music"));
    }

    /** Long-press on the first track, then tap the others: all tracks selected. */
    static void selectAll(RecyclerView list) {
        // The long press starts the action mode with the first row selected, and each tap then
        // adds another laid-out row.
        longPress(list.getChildAt(0));
        for (int i = 1; i < list.getChildCount(); i++) MainActivityTest.tap(list.getChildAt(i));
    }

    /** Select all, then Deselect all ends the bar; again Select all, then the first row untapped. */
    static void allButTheFirstAfterADeselectAll(RecyclerView list, Supplier<android.view.ActionMode> bar) {
        // Deselecting all must end the mode, so bar then returns null and a new long press is
        // needed to start it again. The final tap on row 0 deselects it, leaving every track
        // except the first selected.
        longPress(list.getChildAt(0));
        actionItem(bar.get(), R.id.action_selectall);
        actionItem(bar.get(), R.id.action_deselectall);
        assertNull(bar.get());
        longPress(list.getChildAt(0));
        actionItem(bar.get(), R.id.action_selectall);
        MainActivityTest.tap(list.getChildAt(0));
    }

    static void actionItem(android.view.ActionMode mode, int id) {
        // Triggers the menu item the same way as choosing it from the bar, then idles for the work
        // it posts.
        mode.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeMusicListsTheTracksNewestFirstAndATapPlaysOne() {
        AudioListFragment screen = music();
        RecyclerView list = screen.recyclerView;
        // new.mp3 (date 20) comes before old.mp3 (date 10).
        assertEquals(Arrays.asList("New song", "Old song"), Arrays.asList(texts(list.getChildAt(0)).get(0), texts(list.getChildAt(1)).get(0)));

        // Tapping the second row plays old.mp3 through a viewing intent that carries the track's
        // MIME type.
        MainActivityTest.tap(list.getChildAt(1));
        Intent play = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/mpeg", play.getType());
        assertTrue(play.getData().getPath().endsWith("/old.mp3"));
    }

    @Test
    public void selectedTracksAreSharedTogether() {
        AudioListFragment screen = music();
        selectAll(screen.recyclerView);
        // The action mode's title is the number of selected rows.
        assertEquals("2", screen.actionMode.getTitle().toString());

        actionItem(screen.actionMode, R.id.share);
        // The started activity is the chooser, and the intent built by ShareTask travels inside it
        // as EXTRA_INTENT.
        Intent send = shadowOf(screen.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("audio/mpeg", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Sharing also ends the selection.
        assertNull(screen.actionMode);
    }

    @Test
    public void deleteAsksFirstAndThenDeletesTheSelectedTrack() throws Exception {
        AudioListFragment screen = music();
        // Row 1 holds old.mp3, the older track.
        longPress(screen.recyclerView.getChildAt(1));
        actionItem(screen.actionMode, R.id.action_delete);
        // Cancelling deletes nothing and still closes the action mode.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(older.exists());
        assertNull(screen.actionMode);

        longPress(screen.recyclerView.getChildAt(1));
        actionItem(screen.actionMode, R.id.action_delete);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deletion runs on a thread of its own, so the test polls until the file is gone.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !older.exists();
            }
        });
        // Only the selected track is removed.
        assertTrue(newer.exists());
    }

    @Test
    public void infoDetailsOneTrackAndSumsUpSeveral() {
        AudioListFragment screen = music();
        longPress(screen.recyclerView.getChildAt(0));
        actionItem(screen.actionMode, R.id.action_fileinfo);
        MaterialDialog details = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("File Info", details.getTitleView().getText().toString());
        // One selected track gets a dialog whose items detail it, including the file name. Several
        // tracks get a summary message that names each file.
        assertTrue(details.getItems().toString(), details.getItems().contains("File Name: new.mp3"));
        assertNull(screen.actionMode);

        selectAll(screen.recyclerView);
        actionItem(screen.actionMode, R.id.action_fileinfo);
        Dialog summary = ShadowDialog.getLatestDialog();
        String message = ((TextView) summary.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("new.mp3") && message.contains("old.mp3"));
        press(summary, DialogInterface.BUTTON_POSITIVE);
        assertNull(screen.actionMode);
    }

    @Test
    public void copyAndCutPutTheTracksOnTheClipboardAndOpenTheStorages() {
        AudioListFragment screen = music();
        MainActivity activity = (MainActivity) screen.getActivity();
        // Leaves only old.mp3 selected: rows are newest first, so row 0, the one untapped, is
        // new.mp3.
        allButTheFirstAfterADeselectAll(screen.recyclerView, () -> screen.actionMode);
        actionItem(screen.actionMode, R.id.action_copy);
        assertEquals(FileClipboard.Operation.Copy, FileClipboard.getInstance().getMode());
        // Compared as sets, so the clipboard's order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(older)), new HashSet<>(FileClipboard.getInstance().getFiles()));
        assertEquals(StorageListingFragament.class, shown(activity).getClass());

        // Back returns to the Music screen with no action mode. A fresh long press on row 0 then
        // selects new.mp3 for cut.
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        AudioListFragment again = (AudioListFragment) shown(activity);
        longPress(again.recyclerView.getChildAt(0));
        actionItem(again.actionMode, R.id.action_cut);
        assertEquals(FileClipboard.Operation.Cut, FileClipboard.getInstance().getMode());
        assertEquals(new HashSet<>(Arrays.asList(newer)), new HashSet<>(FileClipboard.getInstance().getFiles()));
        assertEquals(StorageListingFragament.class, shown(activity).getClass());
    }

    @Test
    public void drawerMusicListsTheAlbumsAndAnAlbumOpensItsTracks() throws Exception {
        // Adds a third track in album 7, which has no album row. The Blue album must still show 2
        // songs and list only its own tracks.
        seed(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/other.mp3", "title", "Other song", "album_id", 7, "date_added", 30);
        MainActivity activity = start(new Intent());
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.nav_list);
        // The drawer's Music entry opens the album list, while Home's Music entry opens the track
        // list.
        tapRow(drawer, "Music");
        GalleryAudioBucketFragment albums = (GalleryAudioBucketFragment) shown(activity);
        assertEquals(Arrays.asList("Blue", "2 Songs"), texts(albums.recyclerView.getChildAt(0)));

        MainActivityTest.tap(albums.recyclerView.getChildAt(0));
        AudioListFragment tracks = (AudioListFragment) shown(activity);
        // Only album 9's tracks are listed, newest first; the album-7 track is left out.
        assertEquals(Arrays.asList("New song", "Old song"), texts(tracks.recyclerView));
    }

    @Test
    public void drawerAboutShowsTheAppName() {
        MainActivity activity = start(new Intent());
        tapRow((RecyclerView) activity.findViewById(R.id.nav_list), "About");
        assertEquals(AboutFragment.class, shown(activity).getClass());
        // The About view holds exactly one TextView, and its text is the app name.
        assertEquals(Arrays.asList(activity.getString(R.string.app_name)), texts(shown(activity).getView()));
    }

    @Test
    public void getContentHandsTheTappedTrackBack() {
        // In GET_CONTENT mode a tap hands the track back instead of playing it. The result is OK
        // with the file Uri, the activity finishes, and no activity is started.
        MainActivity activity = start(new Intent(Intent.ACTION_GET_CONTENT));
        tapRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), "Music");
        MainActivityTest.tap(((AudioListFragment) shown(activity)).recyclerView.getChildAt(0));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(newer), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ringtonePickerHandsTheTappedTrackBackAsThePickedRingtone() {
        // The ringtone picker also returns the tapped track, but in EXTRA_RINGTONE_PICKED_URI,
        // with the MIME type set on the result intent.
        MainActivity activity = start(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        tapRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), "Music");
        MainActivityTest.tap(((AudioListFragment) shown(activity)).recyclerView.getChildAt(0));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Uri.fromFile(newer), result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
        assertEquals("audio/mpeg", result.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicAsksForStorageAndLoadsOnceGrantedOrClosesWhenRefused() {
        // Only write permission is denied; read permission stays granted from background().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openFromHome("Music");
        AudioListFragment screen = (AudioListFragment) shown(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // The list has no adapter yet: nothing is loaded before the permission is granted.
        assertNull(screen.recyclerView.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answers the recorded request by calling the callback directly with the same request code
        // and permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Once granted, the screen loads and lays out both tracks.
        assertEquals(2, screen.recyclerView.getChildCount());
        assertFalse(activity.isFinishing());

        // A later refusal of the same request closes the activity.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
