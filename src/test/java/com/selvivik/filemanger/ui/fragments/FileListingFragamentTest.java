/*
 * Robolectric tests that drive the file browser as a user would: Home, then Files, then a storage
 * row, followed by taps, long presses, action-mode items, menu items and dialog buttons. Setup
 * registers the external storage directory as a mounted primary volume and seeds a folder with a
 * subfolder, two files and a hidden .nomedia. Helpers start MainActivity and keep every controller
 * so teardown can destroy it. A listing counts as ready once the shown FileListingFragament holds
 * an adapter different from the one captured before the action. Paste starts
 * LocalFileOperationService; the test then runs that intent in a service it builds itself and
 * waits for the listing the service refreshes.
 */
package com.selvivik.filemanger.ui.fragments;

import static com.selvivik.filemanger.ui.MainActivityTest.shown;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.longPress;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.press;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.MainActivity;
import com.selvivik.filemanger.ui.MainActivityTest;
import com.selvivik.filemanger.ui.ScreenSlideActivity;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.LocalFileOperationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.List;

/**
 * The file browser as a user reaches it: Home "Files", the storage row, then taps, long presses,
 * the selection mode's items, the options menu and the dialogs' buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListingFragamentTest {
    /**
     * This is the emulated external storage directory, and every seeded file lives under it.
     */
    File storage;
    /**
     * Always the MainActivity started most recently by start. The helpers read it, so starting a
     * second activity in a test retargets them all.
     */
    MainActivity activity;
    /**
     * Every started controller is kept, including the second activity in a pick-mode test, so
     * teardown can destroy each one.
     */
    List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void seedTheInternalStorage() throws Exception {
        AudioListFragmentTest.background();
        storage = Environment.getExternalStorageDirectory();
        // Registers the directory with the storage manager as a mounted, primary, emulated volume,
        // so the storage screen has a volume to list.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated;0", storage, "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsPrimary(true).setIsEmulated(true).build());
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        // DCIM gets exactly one subfolder, so opening DCIM must list only Camera.
        assertTrue(new File(storage, "DCIM/Camera").mkdirs());
        write(new File(storage, "notes.txt"), "hello");
        write(new File(storage, "a.mp3"), "la");
        // The leading dot makes this a hidden file. The default listing leaves it out; only the
        // listing reopened from the notification shows it.
        write(new File(storage, ".nomedia"), "");
    }

    /** Screens left on the event bus would hear the next test's events. */
    @After
    public void closeTheScreens() {
        // Each activity is paused, stopped and destroyed, in the order Android would do it.
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
    }

    @Test
    public void filesListsTheStorageFoldersFirstWithoutHiddenFilesAndOpensAFolderAndThePathBarGoesBack() throws Exception {
        FileListingFragament screen = openStorage();
        assertEquals(storage, screen.currentDir);
        // Folders come before files, and files are sorted by name. The .nomedia file is absent
        // because hidden files are skipped.
        assertEquals(Arrays.asList("DCIM", "a.mp3", "notes.txt"), names(screen));

        screen = tapAndWait(row(screen, "DCIM"));
        assertEquals(new File(storage, "DCIM"), screen.currentDir);
        assertEquals(Arrays.asList("Camera"), names(screen));

        RecyclerView path = (RecyclerView) screen.getView().findViewById(R.id.path_recycler_view);
        // The path bar's last item is the current folder, so the item before it, at count minus 2,
        // is storage, the parent of DCIM.
        int parent = path.getAdapter().getItemCount() - 2;
        path.getChildAt(parent).performClick();
        // Passing null accepts any filled adapter, including the one the parent listing brings.
        screen = waitForListing(null);
        assertEquals(storage.getAbsoluteFile(), screen.currentDir);
    }

    @Test
    public void tappingAFileHandsAViewIntentThroughTheFileProviderAndAJpegOpensTheViewer() throws Exception {
        write(new File(storage, "photo.jpg"), "jpeg");
        FileListingFragament screen = openStorage();

        MainActivityTest.tap(row(screen, "notes.txt"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The data URI is the file provider's root prefix with the absolute path appended, and a
        // read-permission grant travels with it.
        assertEquals("content://com.selvivik.filemanger.fileprovider/root" + new File(storage, "notes.txt").getAbsolutePath(),
                view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        MainActivityTest.tap(row(screen, "photo.jpg"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // A JPEG skips the generic view intent and goes to ScreenSlideActivity, with the path in
        // the "image" extra.
        assertEquals(ScreenSlideActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(storage, "photo.jpg").getAbsolutePath(), viewer.getStringExtra("image"));
    }

    @Test
    public void theCreateMenuMakesAFolderAndATextFile() throws Exception {
        FileListingFragament screen = openStorage();

        screen.getView().findViewById(R.id.fab_folder).performClick();
        screen = answer("Music", screen);
        assertTrue(new File(storage, "Music").isDirectory());
        // Music appears between DCIM and a.mp3 because folders come first.
        assertEquals(Arrays.asList("DCIM", "Music", "a.mp3", "notes.txt"), names(screen));

        screen.getView().findViewById(R.id.fab_file).performClick();
        screen = answer("todo", screen);
        assertTrue(new File(storage, "todo.txt").isFile());
        assertTrue(names(screen).contains("todo.txt"));
    }

    @Test
    public void renameIsOfferedForOneItemOnlyShareNotWithAFolderAndRenameRenamesTheFile() throws Exception {
        FileListingFragament screen = openStorage();
        longPress(row(screen, "notes.txt"));
        action(screen, R.id.action_selectall);
        // With everything selected there is more than one item, so rename must be hidden.
        assertFalse(screen.actionMode.getMenu().findItem(R.id.action_rename).isVisible());
        action(screen, R.id.action_deselectall);
        longPress(row(screen, "notes.txt"));
        Menu bar = screen.actionMode.getMenu();
        assertTrue(bar.findItem(R.id.action_rename).isVisible());
        // In selection mode a tap toggles a row. Adding the folder hides rename, for two items,
        // and share, because a folder is included.
        MainActivityTest.tap(row(screen, "DCIM"));
        assertFalse(bar.findItem(R.id.action_rename).isVisible());
        assertFalse(bar.findItem(R.id.share).isVisible());
        MainActivityTest.tap(row(screen, "DCIM"));
        // A second tap removes the folder from the selection, which brings share back.
        assertTrue(bar.findItem(R.id.share).isVisible());
        action(screen, R.id.action_rename);
        screen = answer("diary.txt", screen);

        assertFalse(new File(storage, "notes.txt").exists());
        assertTrue(new File(storage, "diary.txt").isFile());
        assertEquals(Arrays.asList("DCIM", "a.mp3", "diary.txt"), names(screen));
        // A finished rename also ends selection mode, so actionMode is cleared.
        assertEquals(null, screen.actionMode);
    }

    @Test
    public void deleteAsksThenDeletesTheSelectionAndRelists() throws Exception {
        FileListingFragament screen = openStorage();
        longPress(row(screen, "notes.txt"));
        MainActivityTest.tap(row(screen, "DCIM"));
        action(screen, R.id.action_delete);
        // The adapter is captured before confirming, so the wait below holds out for the relisted
        // one.
        Object old = screen.adapter;
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        screen = waitForListing(old);

        assertFalse(new File(storage, "notes.txt").exists());
        assertFalse(new File(storage, "DCIM").exists());
        assertEquals(Arrays.asList("a.mp3"), names(screen));
    }

    @Test
    public void infoShowsOneFilesDetailsOrTheSummaryOfSeveral() throws Exception {
        FileListingFragament screen = openStorage();
        longPress(row(screen, "notes.txt"));
        action(screen, R.id.action_fileinfo);
        List<CharSequence> info = ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems();
        assertEquals("File Name: notes.txt", info.get(0));
        // The size is 5 bytes, the length of "hello", and it is the fifth item of the info list.
        assertEquals("File Size: 5 bytes", info.get(4));
        ShadowDialog.getLatestDialog().dismiss();

        longPress(row(screen, "notes.txt"));
        MainActivityTest.tap(row(screen, "a.mp3"));
        action(screen, R.id.action_fileinfo);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(texts(summary.getWindow().getDecorView()).contains("2 objects"));
        assertTrue(((TextView) summary.findViewById(android.R.id.message)).getText().toString().endsWith("\n\nSize: 7 bytes\nMIME type: */*"));
        press(summary, DialogInterface.BUTTON_POSITIVE);
        // Closing the summary dialog ends selection mode as well.
        assertEquals(null, screen.actionMode);
    }

    @Test
    public void shareSendsTheSelectedFilesThroughAChooser() throws Exception {
        FileListingFragament screen = openStorage();
        longPress(row(screen, "notes.txt"));
        action(screen, R.id.share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void copyThenPasteInAFolderCopiesTheLastCopiedFilesThroughTheServiceAndRelists() throws Exception {
        // More than one of the reader's 60 KiB chunks.
        byte[] song = new byte[61440 * 20 + 7];
        // The fixed seed makes the bytes the same on every run. 61440 × 20 + 7 = 1228807 bytes, so
        // the last read is a short 7-byte chunk.
        new Random(5).nextBytes(song);
        Files.write(new File(storage, "a.mp3").toPath(), song);
        FileListingFragament screen = openStorage();
        longPress(row(screen, "DCIM"));
        action(screen, R.id.action_copy);
        // A copy shows Paste in the options menu. Cancel clears the pending copy and hides Paste
        // again.
        assertTrue(menu().findItem(R.id.action_paste).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertFalse(menu().findItem(R.id.action_paste).isVisible());
        longPress(row(screen, "notes.txt"));
        MainActivityTest.tap(row(screen, "a.mp3"));
        // The second copy replaces the first, so the paste into DCIM brings notes and a.mp3 but
        // not DCIM itself.
        action(screen, R.id.action_copy);
        screen = tapAndWait(row(screen, "DCIM"));
        assertTrue(menu().findItem(R.id.action_paste).isVisible());

        Intent service = paste(screen);
        assertEquals(LocalFileOperationService.class.getName(), service.getComponent().getClassName());
        // Paste hides itself as soon as the service is started.
        assertFalse(menu().findItem(R.id.action_paste).isVisible());
        screen = runService(service, screen);

        assertEquals("hello", read(new File(storage, "DCIM/notes.txt")));
        assertArrayEquals(song, Files.readAllBytes(new File(storage, "DCIM/a.mp3").toPath()));
        // Copy leaves the source where it was.
        assertTrue(new File(storage, "notes.txt").exists());
        assertEquals(Arrays.asList("Camera", "a.mp3", "notes.txt"), names(screen));
        // The progress dialog is dismissed once the service's work ends.
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void cutThenPasteMovesAFolderWithItsFiles() throws Exception {
        write(new File(storage, "DCIM/Camera/p.mp4"), "video");
        write(new File(storage, "DCIM/Camera/q.jpg"), "");
        final Uri files = MediaStore.Files.getContentUri("external");
        final String[] paths = {new File(storage, "DCIM/Camera/p.mp4").getPath(), new File(storage, "DCIM/Camera/q.jpg").getPath(),
                new File(storage, "DCIM").getPath()};
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Media-store rows are added for both files and the folder, so the move can be checked for
        // removing them along with the disk entries.
        for (String path : paths) {
            ContentValues row = new ContentValues();
            row.put("_data", path);
            resolver.insert(files, row);
        }
        FileListingFragament screen = openStorage();
        longPress(row(screen, "DCIM"));
        action(screen, R.id.action_cut);
        screen.getView().findViewById(R.id.fab_folder).performClick();
        screen = answer("Backup", screen);
        screen = tapAndWait(row(screen, "Backup"));

        screen = runService(paste(screen), screen);

        assertEquals("video", read(new File(storage, "Backup/DCIM/Camera/p.mp4")));
        assertEquals("", read(new File(storage, "Backup/DCIM/Camera/q.jpg")));
        // The whole source folder is gone from storage after the move.
        assertFalse(new File(storage, "DCIM").exists());
        // The source folder's rows go with the last delete, which runs after the listing is back.
        waitFor(() -> {
            Cursor left = resolver.query(files, null, "_data IN (?, ?, ?)", paths, null);
            int count = left.getCount();
            left.close();
            return count == 0;
        });
        assertEquals(Arrays.asList("DCIM"), names(screen));
    }

    @Test
    public void aMoveKeepsAFolderWhoseSubfolderCouldNotBeMadeAndMovesTheFileBesideIt() throws Exception {
        write(new File(storage, "DCIM/Camera/p.jpg"), "photo");
        assertTrue(new File(storage, "Backup").mkdir());
        // A plain file stands where the folder DCIM would go, so Backup/DCIM/Camera can't be made.
        write(new File(storage, "Backup/DCIM"), "");
        FileListingFragament screen = openStorage();
        longPress(row(screen, "DCIM"));
        MainActivityTest.tap(row(screen, "notes.txt"));
        action(screen, R.id.action_cut);
        screen = tapAndWait(row(screen, "Backup"));

        // The listing returned here is not needed; only the disk state is checked.
        runService(paste(screen), screen);

        assertEquals("hello", read(new File(storage, "Backup/notes.txt")));
        assertFalse(new File(storage, "notes.txt").exists());
        // DCIM stays in place with its contents because its subfolder could not be made at the
        // target. notes.txt, which had no such conflict, still moved.
        assertEquals("photo", read(new File(storage, "DCIM/Camera/p.jpg")));
    }

    @Test
    public void aStopThatArrivesWhileAMovedFileIsRemovedStartsNoFurtherMove() throws Exception {
        FileListingFragament screen = openStorage();
        longPress(row(screen, "notes.txt"));
        MainActivityTest.tap(row(screen, "a.mp3"));
        action(screen, R.id.action_cut);
        screen = tapAndWait(row(screen, "DCIM"));
        Intent move = paste(screen);
        Object old = screen.adapter;
        // The service is only created here, so the test can call onStartCommand itself and decide
        // when the main looper runs.
        LocalFileOperationService service = Robolectric.buildService(LocalFileOperationService.class, move).create().get();
        // Called without the controller, which would run the main looper after it.
        service.onStartCommand(move, 0, 1);
        // The first file is copied and its source removed; the removal's result waits for the main looper.
        ((Thread) ReflectionHelpers.getField(service, "copyThread")).join();
        // Whichever source still exists is the file whose move had not started. The test does not
        // fix the order in which the two are moved.
        File left = new File(storage, "notes.txt").exists() ? new File(storage, "notes.txt") : new File(storage, "a.mp3");

        // The progress dialog's Cancel, as Android hands it to the service.
        service.onStartCommand(new Intent(activity, LocalFileOperationService.class).setAction("com.filemangerapp.action.stopforeground"), 0, 2);
        // The stop must still lead to a fresh listing.
        waitForListing(old);

        assertTrue(left.exists());
        // The file left behind is neither removed nor copied into DCIM.
        assertFalse(new File(storage, "DCIM/" + left.getName()).exists());
    }

    @Test
    public void pickModesHandTheTappedFileBackAndFinish() throws Exception {
        // GET_CONTENT puts the browser in pick mode, so a tap returns the file instead of opening
        // it.
        FileListingFragament screen = openStorage(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        MainActivityTest.tap(row(screen, "notes.txt"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is a file: URI, not the file-provider URI used for viewing.
        assertEquals(Uri.fromFile(new File(storage, "notes.txt")), shadowOf(activity).getResultIntent().getData());

        // This starts a second activity; activity now points at it.
        screen = openStorage(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        MainActivityTest.tap(row(screen, "a.mp3"));
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Uri.fromFile(new File(storage, "a.mp3")), result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
        // The ringtone picker also gets the MIME type, which is audio/mpeg for the .mp3.
        assertEquals("audio/mpeg", result.getType());
    }

    @Test
    public void theCopyNotificationReopensTheStorageTheCopyWentToWithItsProgress() throws Exception {
        FileListingFragament screen = openStorage();
        longPress(row(screen, "notes.txt"));
        action(screen, R.id.action_copy);
        screen = tapAndWait(row(screen, "DCIM"));
        runService(paste(screen), screen);
        // The copy is over and its notification gone; Android keeps the PendingIntent it held.
        PendingIntent held = PendingIntent.getActivity(activity, 0, new Intent(activity, MainActivity.class)
                .setAction("com.truiton.foregroundservice.action.main"), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE makes getActivity return the existing PendingIntent rather than create
        // one. Its saved intent is what a tap on the notification would start.
        Intent tapped = shadowOf(held).getSavedIntent();

        start(tapped);
        screen = waitForListing(null);
        assertEquals(storage, screen.currentDir);
        // .nomedia is listed this time, after DCIM and before a.mp3, which shows this listing path
        // does not hide dotfiles.
        assertEquals(Arrays.asList("DCIM", ".nomedia", "a.mp3", "notes.txt"), names(screen));
        assertTrue(screen.progressDialog.isShowing());
        // The reopened storage listing sits on the back stack, two entries deep.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void onAnSdCardWithoutAGrantedTreeCreateFolderAsksForTheTreeAndOpensThePicker() throws Exception {
        File card = sdCard();
        start(new Intent(Intent.ACTION_MAIN));
        MainActivityTest.tap(textRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), "Files"));
        // The card's row is found by its volume description, "SD card".
        FileListingFragament screen = tapAndWait(textRow((RecyclerView) shown(activity).getView().findViewById(R.id.recycler_view), "SD card"));

        screen.getView().findViewById(R.id.fab_folder).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText("New");
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the name leads to a MaterialDialog, and the wait lasts until that dialog is
        // the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(3, screen.pendingAction);
        // No folder is made while the tree is not granted.
        assertFalse(new File(card, "New").exists());
    }

    @Test
    public void aCutFolderThatTheSdCardCannotMakeStaysWhereItWas() throws Exception {
        File card = sdCard();
        // The card's tree was granted; its documents provider refuses to make the folder.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URI", "content://com.android.externalstorage.documents/tree/1234-5678%3A").commit();
        // The folder to be moved gets content, so the test can check it survives intact.
        write(new File(storage, "DCIM/Camera/p.jpg"), "photo");
        FileListingFragament screen = openStorage();
        longPress(row(screen, "DCIM"));
        action(screen, R.id.action_cut);
        // Popping back shows the storage list again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        RecyclerView storages = (RecyclerView) shown(activity).getView().findViewById(R.id.recycler_view);
        // After the pop the list has no laid-out rows, so it is laid out before textRow searches
        // it.
        layOut(storages);
        screen = tapAndWait(textRow(storages, "SD card"));

        Object old = screen.adapter;
        // Paste is clicked directly rather than through paste(), which would wait for a started
        // service.
        shadowOf(activity).clickMenuItem(R.id.action_paste);
        screen = waitForListing(old);

        assertFalse(screen.progressDialog.isShowing());
        assertFalse(new File(card, "DCIM").exists());
        // The failed paste leaves the cut folder and its file in internal storage.
        assertEquals("photo", read(new File(storage, "DCIM/Camera/p.jpg")));
    }

    @Test
    public void theDrawersStorageRowOpensItsListing() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.nav_list);
        // The drawer's storage row must lead to the same listing as Home's Files route.
        FileListingFragament screen = tapAndWait(textRow(drawer, "Internal Storage"));
        assertEquals(storage, screen.currentDir);
        assertEquals(Arrays.asList("DCIM", "a.mp3", "notes.txt"), names(screen));
    }

    /** A removable SD card beside the internal storage, as the storage manager lists it. */
    File sdCard() {
        // The card directory sits beside the internal storage directory and is registered as a
        // removable, non-primary mounted volume.
        File card = new File(storage.getParentFile(), "1234-5678");
        assertTrue(card.mkdirs());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("public:1", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsPrimary(false).setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        return card;
    }

    /**
     * Names are read from the screen's files list, not from views, so rows that are not laid out
     * still count.
     */
    static List<String> names(FileListingFragament screen) {
        List<String> names = new ArrayList<>();
        for (File file : screen.files) names.add(file.getName());
        return names;
    }

    FileListingFragament openStorage() throws Exception {
        return openStorage(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Starts the activity with the given intent, then taps Files on Home and Internal Storage on
     * the storage list.
     */
    FileListingFragament openStorage(Intent intent) throws Exception {
        start(intent);
        RecyclerView home = (RecyclerView) activity.findViewById(R.id.recycler_file_category_list);
        MainActivityTest.tap(textRow(home, "Files"));
        RecyclerView storages = (RecyclerView) shown(activity).getView().findViewById(R.id.recycler_view);
        return tapAndWait(textRow(storages, "Internal Storage"));
    }

    void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs
        // whatever tasks were posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        activity = controller.get();
        idle();
    }

    FileListingFragament tapAndWait(View row) throws Exception {
        MainActivityTest.tap(row);
        return waitForListing(null);
    }

    /** Waits for the listing on screen to be filled by a lister other than the given adapter's. */
    FileListingFragament waitForListing(Object oldAdapter) throws Exception {
        idle();
        // All three conditions must hold: the storage screen is showing, it has an adapter, and
        // that adapter is not the old one.
        waitFor(() -> shown(activity) instanceof FileListingFragament && ((FileListingFragament) shown(activity)).adapter != null
                && ((FileListingFragament) shown(activity)).adapter != oldAdapter);
        FileListingFragament screen = (FileListingFragament) shown(activity);
        // The rows exist as children only after layout; row() and textRow need them.
        layOut(screen.mRecylerView);
        return screen;
    }

    /** Measures and lays the list out on a 480x800 screen, as a frame would, so its rows can be tapped. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    View row(FileListingFragament screen, String name) {
        return textRow(screen.mRecylerView, name);
    }

    static View textRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are searched, and a missing text fails the test with an
            // AssertionError.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not shown");
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Text is trimmed and collected depth-first from the view and all its descendants.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The options menu's Paste, then the check tasks; returns the copy service the screen started. */
    Intent paste(FileListingFragament screen) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_paste);
        // The progress dialog is already showing before the check tasks run.
        assertTrue(screen.progressDialog.isShowing());
        idle();
        // peekNextStartedService does not consume the intent, so the return statement gets the
        // same one.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    /** Runs the copy service as Android would, and waits for the listing it refreshes. */
    FileListingFragament runService(Intent intent, FileListingFragament screen) throws Exception {
        Object old = screen.adapter;
        // startCommand runs with flags 0 and startId 1, the way Android would deliver the first
        // start.
        Robolectric.buildService(LocalFileOperationService.class, intent).create().startCommand(0, 1);
        return waitForListing(old);
    }

    Menu menu() {
        // Invalidating and then idling makes the menu be prepared again, so Paste's visibility
        // reflects the current state.
        activity.invalidateOptionsMenu();
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Types the text into the input dialog on screen and presses its button. */
    FileListingFragament answer(String text, FileListingFragament screen) throws Exception {
        Object old = screen.adapter;
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // The caller's adapter was captured first, so the wait ignores the listing that was
        // already shown.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return waitForListing(old);
    }

    /** An item that the selection mode's bar shows, as a tap on it reaches the screen. */
    static void action(FileListingFragament screen, int id) {
        assertTrue(screen.actionMode.getMenu().findItem(id).isVisible());
        // performIdentifierAction returns true only when a handler took the item.
        assertTrue(screen.actionMode.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** Runs the main looper's due tasks. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String read(File file) throws Exception {
        // The bytes are decoded as UTF-8, matching write.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static void write(File file, String text) throws Exception {
        // The stream creates or overwrites the file; the parent folder must already exist.
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
