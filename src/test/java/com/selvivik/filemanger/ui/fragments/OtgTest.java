/*
 * Exercises MainActivity's USB stick screens under Robolectric, with UsbStick and its
 * PermissionDialog as shadows and libaums reading and writing the stick's file system. Before each
 * test a 10000-byte a.bin and an empty dir are written to the stick, AsyncTasks are made to run
 * inline and the event bus is replaced, so every test starts from one known state. Tests reach
 * screens through tapHome, openStickFromHome and openLocal, act through longPress, pick and
 * clickMenu, and run each transfer through runTransfer. runTransfer plays the progress dialog and
 * OtgFileOperationService in the order Android would. openStick, put and read check the stick's
 * content directly through libaums.
 */
package com.selvivik.filemanger.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static com.selvivik.filemanger.ui.MainActivityTest.shown;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.longPress;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.press;
import static com.selvivik.filemanger.ui.fragments.FileListingFragamentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.receiver.OnMediaMountedReceiver;
import com.selvivik.filemanger.standin.UsbStick;
import com.selvivik.filemanger.ui.MainActivity;
import com.selvivik.filemanger.ui.MainActivityTest;
import com.selvivik.filemanger.ui.OtgTransferDialogActivity;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.utils.Preferences;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.OtgFileOperationService;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.ProgressEvent;
import com.selvivik.filemanger.utils.session.SessionManager;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

/**
 * The USB stick jobs as a user reaches them from MainActivity, on the stand-in stick with the real
 * libaums: Home "OTG" (or a USB row of "Files"), the device row, then the stick's screen; the
 * transfers through OtgFileOperationService with the progress dialog in front; the USB and media
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbStick.class, UsbStick.PermissionDialog.class})
public class OtgTest {
    Application app;
    // The stick attached in setup; openStick opens it when no device is named.
    UsbDevice device;
    // Kept so the activity can be paused and resumed around the transfer dialog and destroyed
    // after each test.
    ActivityController<MainActivity> controller;
    MainActivity activity;
    // Content of a.bin, filled from a seeded Random, so every run writes the same 10000 bytes.
    byte[] bytes = new byte[10000];
    File storage = Environment.getExternalStorageDirectory();

    @Before
    public void putAFileAndAFolderOnTheStickAndStart() throws Exception {
        // AsyncTasks run at once on the calling thread; their results come with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // A fresh bus: screens of earlier tests stay alive under Robolectric and would answer events.
        ReflectionHelpers.setStaticField(EventBus.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so local browsing and pastes never stop
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Attaches the USB Stick device through the UsbStick shadow; device is the handle
        // UsbManager reports for it.
        device = UsbStick.attach(app);
        UsbFile root = openStick();
        new Random(5).nextBytes(bytes);
        put(root, "a.bin", bytes);
        root.createDirectory("dir");
        // Empties the shared clipboard, which outlives each test, so no paste from an earlier test
        // is pending.
        FileClipboard.getInstance().clearClipboard();
        FileClipboard.getInstance().setPath("");
        // The activity is built only after the stick's content is written, so its first listing
        // sees a.bin and dir.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void closeTheApp() {
        // Destroys the activity so its screens stop answering events in later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void homeOtgListsTheStickAndATapAsksPermissionAndOpensItsRootAgainAfterBack() {
        // With the permission revoked, the first tap on the device row goes through the permission
        // dialog before the stick opens.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).revokePermission(device, app.getPackageName());
        tapHome("OTG");
        OtgFileListFragment devices = (OtgFileListFragment) shown(activity);
        // Home OTG lists each attached stick by its name.
        assertEquals("USB Stick", text(devices.mUsbDeviceList.getChildAt(0)));
        // A dialog in front pauses the screen without stopping it; one tap still opens one screen.
        controller.pause().resume();
        idle();

        // Two passes: the first opens the root once permission is answered, and the second, after
        // back, shows the row opens it again.
        for (int i = 0; i < 2; i++) {
            MainActivityTest.tap(((OtgFileListFragment) shown(activity)).mUsbDeviceList.getChildAt(0));
            OtgFileExplorerListFragment stick = (OtgFileExplorerListFragment) shown(activity);
            // Folders come before files in the listing.
            assertEquals(Arrays.asList("dir", "a.bin"), rows(stick.mUsbDeviceList));
            // At the root the path bar holds only the Usb: segment.
            assertEquals(Arrays.asList("Usb:"), pathBar(stick));
            back();
        }
    }

    @Test
    public void filesListsTheStickBelowTheStoragesAndATapOpensIt() {
        tapHome("Files");
        StorageListingFragament storages = (StorageListingFragament) shown(activity);
        // The stick row follows the device storages, so it is the last child.
        View stickRow = storages.mRecylerView.getChildAt(storages.mRecylerView.getChildCount() - 1);
        assertEquals("USB Stick", ((TextView) stickRow.findViewById(R.id.storage_text_view)).getText().toString());

        MainActivityTest.tap(stickRow);

        assertEquals(Arrays.asList("dir", "a.bin"), rows(((OtgFileExplorerListFragment) shown(activity)).mUsbDeviceList));
    }

    @Test
    public void withTwoSticksEachUsbRowOfFilesAndOfOtgOpensItsOwnStick() throws Exception {
        // A second stick is attached holding only b.txt, so the map can match each row's title
        // with the content it must open.
        UsbDevice second = UsbStick.attach(app, "Second Stick", 3);
        openStick(second).createFile("b.txt");
        Map<String, List<String>> contents = new HashMap<>();
        contents.put("USB Stick", Arrays.asList("dir", "a.bin"));
        contents.put("Second Stick", Arrays.asList("b.txt"));
        tapHome("Files");
        // A dialog in front, as above.
        controller.pause().resume();
        idle();

        // The first tap opens the stick through the permission answer, the second one directly.
        for (int i = 0; i < 2; i++) {
            RecyclerView storages = ((StorageListingFragament) shown(activity)).mRecylerView;
            // The last row is read anew on each pass, and its title picks the expected listing.
            View stickRow = storages.getChildAt(storages.getChildCount() - 1);
            String title = ((TextView) stickRow.findViewById(R.id.storage_text_view)).getText().toString();
            MainActivityTest.tap(stickRow);
            assertEquals(title, contents.get(title), rows(((OtgFileExplorerListFragment) shown(activity)).mUsbDeviceList));
            back();
        }
        // Leaves the storage list for Home.
        back();

        tapHome("OTG");
        for (int i = 0; i < 2; i++) {
            RecyclerView devices = ((OtgFileListFragment) shown(activity)).mUsbDeviceList;
            // In OTG's list the row at child 1 is checked on each pass, its title again choosing
            // the expected content.
            String title = text(devices.getChildAt(1));
            MainActivityTest.tap(devices.getChildAt(1));
            assertEquals(title, contents.get(title), rows(((OtgFileExplorerListFragment) shown(activity)).mUsbDeviceList));
            back();
        }
    }

    @Test
    public void aCopyFromOneStickHeardByTheStickListsLeavesTheOtherStickRowOpeningItsOwnStick() throws Exception {
        openStick(UsbStick.attach(app, "Second Stick", 3)).createFile("b.txt");
        // The same sequence runs with the stick list of Files and then with that of OTG.
        for (String home : new String[]{"Files", "OTG"}) {
            tapHome(home);
            // Opens USB Stick by its row text, not by its position.
            MainActivityTest.tap(FileListingFragamentTest.textRow(sticks(), "USB Stick"));
            OtgFileExplorerListFragment stick = (OtgFileExplorerListFragment) shown(activity);
            longPress(row(stick.mUsbDeviceList, "a.bin"));
            pick(stick.actionMode, R.id.action_copy);
            // A local folder named after the home screen, so the two passes paste into different
            // places.
            File local = new File(storage, home);
            local.mkdirs();
            openLocal(local);
            clickMenu(R.id.action_paste);
            // Two backs leave the local folder and the first stick, returning to the list of
            // sticks.
            back();
            back();
            // The progress dialog hidden, the copy runs with the list of sticks on screen, which hears its progress.
            Robolectric.buildService(OtgFileOperationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            idle();

            // After the copy, the Second Stick row must still open Second Stick, listing only
            // b.txt.
            MainActivityTest.tap(FileListingFragamentTest.textRow(sticks(), "Second Stick"));
            assertEquals(home, Arrays.asList("b.txt"), rows(((OtgFileExplorerListFragment) shown(activity)).mUsbDeviceList));
            back();
            // Back to Home before the next home screen is tried.
            back();
        }
    }

    @Test
    public void aFolderTapOpensTheFolderWithItsPath() throws Exception {
        // Puts inner.txt inside dir before the screens open, so the folder has one entry.
        openStick().search("dir").createFile("inner.txt");
        OtgFileExplorerListFragment stick = openStickFromHome();

        MainActivityTest.tap(row(stick.mUsbDeviceList, "dir"));

        OtgFileExplorerListFragment dir = (OtgFileExplorerListFragment) shown(activity);
        assertEquals(Arrays.asList("inner.txt"), rows(dir.mUsbDeviceList));
        // Inside a folder the path bar adds the folder's name after Usb:.
        assertEquals(Arrays.asList("Usb:", "dir"), pathBar(dir));
    }

    @Test
    public void aFileTapCopiesItToTheCacheAndHandsItToAViewer() throws Exception {
        OtgFileExplorerListFragment stick = openStickFromHome();
        // The copy is named with the base padded to three characters.
        File cached = new File(SessionManager.cacheDir, "apad.bin");
        // Removed first, so the later read proves that this tap wrote it.
        cached.delete();

        MainActivityTest.tap(row(stick.mUsbDeviceList, "a.bin"));

        assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets the cached copy, not the file on the stick.
        assertTrue(view.getData().getPath().endsWith("/apad.bin"));
    }

    @Test
    public void aFailedCacheCopyOpensNothingAndASameNamedFileOfAnotherFolderOpensItsOwnContent() throws Exception {
        put(openStick().search("dir"), "a.bin", "other".getBytes("UTF-8"));
        OtgFileExplorerListFragment stick = openStickFromHome();
        File cached = new File(SessionManager.cacheDir, "apad.bin");
        cached.delete();

        // With UsbStick.failing set, stick reads fail; the tap then starts nothing and leaves no
        // cached file behind.
        UsbStick.failing = true;
        MainActivityTest.tap(row(stick.mUsbDeviceList, "a.bin"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(cached.exists());

        UsbStick.failing = false;
        MainActivityTest.tap(row(stick.mUsbDeviceList, "a.bin"));
        // With reads working again, the root a.bin fills the cache file.
        assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));
        MainActivityTest.tap(row(stick.mUsbDeviceList, "dir"));
        // dir/a.bin has the same name and so the same cache file, yet the cache now holds its own
        // content, other.
        MainActivityTest.tap(row(((OtgFileExplorerListFragment) shown(activity)).mUsbDeviceList, "a.bin"));
        assertEquals("other", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
    }

    @Test
    public void createFolderMakesItOnTheStickAndListsIt() throws Exception {
        OtgFileExplorerListFragment stick = openStickFromHome();

        // The folder button opens the name dialog; answer types photos and confirms.
        stick.fabFolder.performClick();
        answer("photos");
        // Gives the creation and relisting a second to reach the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(openStick().search("photos").isDirectory());
        // photos sorts among the folders, after dir and before the file.
        assertEquals(Arrays.asList("dir", "photos", "a.bin"), rows(stick.mUsbDeviceList));
    }

    @Test
    public void renameIsOfferedForOneSelectedItemAndRenamesOnTheStick() throws Exception {
        OtgFileExplorerListFragment stick = openStickFromHome();

        longPress(row(stick.mUsbDeviceList, "a.bin"));
        // With two items selected, rename is hidden; untapping dir leaves one item and brings
        // rename back.
        MainActivityTest.tap(row(stick.mUsbDeviceList, "dir"));
        assertFalse(stick.actionMode.getMenu().findItem(R.id.action_rename).isVisible());
        MainActivityTest.tap(row(stick.mUsbDeviceList, "dir"));
        pick(stick.actionMode, R.id.action_rename);
        // Renames a.bin to b.bin; the content must move with the name.
        answer("b.bin");

        assertEquals(Arrays.asList("dir", "b.bin"), rows(stick.mUsbDeviceList));
        assertNull(openStick().search("a.bin"));
        assertArrayEquals(bytes, read(openStick().search("b.bin")));
    }

    @Test
    public void deleteFromTheSelectionDeletesOnTheStickAndRelists() throws Exception {
        OtgFileExplorerListFragment stick = openStickFromHome();

        longPress(row(stick.mUsbDeviceList, "a.bin"));
        pick(stick.actionMode, R.id.action_delete);
        // Confirms the deletion dialog.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertNull(openStick().search("a.bin"));
        assertEquals(Arrays.asList("dir"), rows(stick.mUsbDeviceList));
    }

    @Test
    public void infoShowsTheNameAndSizeOfTheSelection() throws Exception {
        // Puts a 10000-byte inner.bin into dir, so the size counted for dir is not zero.
        put(openStick().search("dir"), "inner.bin", bytes);
        OtgFileExplorerListFragment stick = openStickFromHome();

        longPress(row(stick.mUsbDeviceList, "dir"));
        pick(stick.actionMode, R.id.action_fileinfo);

        ArrayList<CharSequence> info = ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems();
        assertEquals("File Name: dir", info.get(0).toString());
        // The size counts dir's contents: 10000 / 1024 = 9.765625, shown rounded as 9.77 kb.
        assertEquals("File Size: 9.77 kb", info.get(1).toString());
        // Only the date's form is checked: two digits, two digits and four digits, split by
        // slashes.
        assertTrue(info.get(2).toString().matches("Modified Date: \\d\\d/\\d\\d/\\d{4}"));
    }

    @Test
    public void infoOnAFolderTheStickNoLongerReadsShowsItsNameWithNothingCounted() throws Exception {
        OtgFileExplorerListFragment stick = openStickFromHome();
        longPress(row(stick.mUsbDeviceList, "dir"));
        // The stick fails after the selection is made, so the info action cannot read the folder.
        UsbStick.failing = true;

        pick(stick.actionMode, R.id.action_fileinfo);

        ArrayList<CharSequence> info = ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems();
        assertEquals("File Name: dir", info.get(0).toString());
        // The size falls back to what formatSize gives for 0 bytes.
        assertEquals("File Size: " + FileUtils.formatSize(0), info.get(1).toString());
    }

    @Test
    public void copyFromTheStickPastesIntoALocalFolderWithProgressAndRelists() throws Exception {
        File local = new File(storage, "Download");
        local.mkdirs();
        OtgFileExplorerListFragment stick = openStickFromHome();
        longPress(row(stick.mUsbDeviceList, "a.bin"));
        pick(stick.actionMode, R.id.action_copy);

        // Opens the local Download folder, whose toolbar offers paste for the stick's clipboard.
        FileListingFragament files = openLocal(local);
        clickMenu(R.id.action_paste);
        OtgTransferDialogActivity progress = runTransfer();

        assertArrayEquals(bytes, Files.readAllBytes(new File(local, "a.bin").toPath()));
        // A copy leaves the source on the stick.
        assertArrayEquals(bytes, read(openStick().search("a.bin")));
        // The progress dialog names the destination folder.
        assertEquals("To: " + local.getPath(), ((TextView) progress.findViewById(R.id.to)).getText().toString());
        // The local list refreshes on its own thread, so the row is waited for.
        waitForRow(files.mRecylerView, "a.bin");
    }

    @Test
    public void localFilesCopiedInTheFileBrowserPasteOntoTheStick() throws Exception {
        Files.write(new File(storage, "notes.txt").toPath(), bytes);
        FileListingFragament files = openLocal(storage);
        // notes.txt is copied in the local browser and later pasted into the stick's dir.
        longPress(waitForRow(files.mRecylerView, "notes.txt"));
        pick(files.actionMode, R.id.action_copy);
        // Leaves the local folder before opening the stick from Home.
        back();

        OtgFileExplorerListFragment stick = openStickFromHome();
        MainActivityTest.tap(row(stick.mUsbDeviceList, "dir"));
        clickMenu(R.id.action_paste);
        runTransfer();

        assertArrayEquals(bytes, read(openStick().search("dir/notes.txt")));
        // A copy keeps the local original.
        assertTrue(new File(storage, "notes.txt").exists());
        // The dir screen on show relists with the pasted file.
        assertEquals(Arrays.asList("notes.txt"), rows(((OtgFileExplorerListFragment) shown(activity)).mUsbDeviceList));
    }

    @Test
    public void stickToStickPasteCopiesIntoAnotherFolder() throws Exception {
        OtgFileExplorerListFragment stick = openStickFromHome();
        longPress(row(stick.mUsbDeviceList, "a.bin"));
        pick(stick.actionMode, R.id.action_copy);

        // Pastes into dir of the same stick the copy came from.
        MainActivityTest.tap(row(stick.mUsbDeviceList, "dir"));
        clickMenu(R.id.action_paste);
        runTransfer();

        assertArrayEquals(bytes, read(openStick().search("dir/a.bin")));
        assertArrayEquals(bytes, read(openStick().search("a.bin")));
        assertEquals(Arrays.asList("a.bin"), rows(((OtgFileExplorerListFragment) shown(activity)).mUsbDeviceList));
    }

    @Test
    public void cutMovesFromTheStickToLocalFromLocalToTheStickAndOnTheStick() throws Exception {
        File local = new File(storage, "Download");
        local.mkdirs();
        Files.write(new File(storage, "notes.txt").toPath(), bytes);
        openStick().search("dir").createFile("inner.txt");
        OtgFileExplorerListFragment stick = openStickFromHome();

        // First move: a.bin from the stick into Download.
        longPress(row(stick.mUsbDeviceList, "a.bin"));
        pick(stick.actionMode, R.id.action_cut);
        FileListingFragament files = openLocal(local);
        clickMenu(R.id.action_paste);
        runTransfer();
        waitForRow(files.mRecylerView, "a.bin");
        assertArrayEquals(bytes, Files.readAllBytes(new File(local, "a.bin").toPath()));
        assertNull(openStick().search("a.bin"));

        // Second move: notes.txt from storage onto the stick's dir. Two backs return to the
        // stick's root screen.
        files = openLocal(storage);
        longPress(waitForRow(files.mRecylerView, "notes.txt"));
        pick(files.actionMode, R.id.action_cut);
        back();
        back();
        MainActivityTest.tap(row(stick.mUsbDeviceList, "dir"));
        clickMenu(R.id.action_paste);
        runTransfer();
        assertArrayEquals(bytes, read(openStick().search("dir/notes.txt")));
        assertFalse(new File(storage, "notes.txt").exists());

        // Third move, within the stick: inner.txt from dir to the root, pasted after going back
        // from dir.
        OtgFileExplorerListFragment dir = (OtgFileExplorerListFragment) shown(activity);
        longPress(row(dir.mUsbDeviceList, "inner.txt"));
        pick(dir.actionMode, R.id.action_cut);
        back();
        clickMenu(R.id.action_paste);
        runTransfer();
        // The root now holds dir and the moved inner.txt, and dir keeps only notes.txt.
        assertEquals(Arrays.asList("dir", "inner.txt"), Arrays.asList(openStick().list()));
        assertEquals(Arrays.asList("notes.txt"), Arrays.asList(openStick().search("dir").list()));
    }

    @Test
    public void aMoveFromTheStickKeepsTheFilesNotWhollyCopiedAndTheirFolder() throws Exception {
        File local = new File(storage, "Download");
        // A folder stands where dir/x.bin would be written, so that file fails while y.bin goes.
        assertTrue(new File(local, "dir/x.bin").mkdirs());
        put(openStick().search("dir"), "x.bin", bytes);
        put(openStick().search("dir"), "y.bin", bytes);
        OtgFileExplorerListFragment stick = openStickFromHome();
        longPress(row(stick.mUsbDeviceList, "dir"));
        pick(stick.actionMode, R.id.action_cut);
        openLocal(local);
        clickMenu(R.id.action_paste);
        runTransfer();
        // y.bin is moved, while x.bin, whose copy failed, stays on the stick, and so does dir.
        assertArrayEquals(bytes, Files.readAllBytes(new File(local, "dir/y.bin").toPath()));
        assertNull(openStick().search("dir/y.bin"));
        assertArrayEquals(bytes, read(openStick().search("dir/x.bin")));

        // Cancelled after the first chunk of x.bin: neither the file nor its folder goes.
        File other = new File(storage, "Backup");
        other.mkdirs();
        // Back from Download to the stick's root to select dir again.
        back();
        longPress(row(stick.mUsbDeviceList, "dir"));
        pick(stick.actionMode, R.id.action_cut);
        openLocal(other);
        clickMenu(R.id.action_paste);
        // Runs the paste without runTransfer, so the dialog and service can be built by hand
        // around the cancel.
        idle();
        final OtgTransferDialogActivity progress = Robolectric.buildActivity(OtgTransferDialogActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final ServiceController<OtgFileOperationService> service =
                Robolectric.buildService(OtgFileOperationService.class, shadowOf(app).getNextStartedService());
        // The dialog's Cancel at the first chunk; the service stops itself, and Android destroys it.
        EventBus.getInstance().register(new Object() {
            @Subscribe
            public void cancelAtTheFirstChunk(ProgressEvent event) {
                // Events keep coming after the cancel; once the dialog is finishing they are
                // ignored, so the cancel is sent only once.
                if (progress.isFinishing()) return;
                progress.cancel(null);
                // The cancel starts a service call; it is delivered to the same service as the
                // second command, after which the service is destroyed.
                service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2).destroy();
            }
        });
        // Starts the transfer, which runs on this thread under the inline executor until the
        // cancel.
        service.create().startCommand(0, 1);
        // The task ran on this thread, which the cancel interrupted.
        Thread.interrupted();
        // With the interrupt flag cleared, idling can finish the pending main-thread work.
        idle();
        // Only the first chunk, 4096 bytes, reached the Backup copy of x.bin, and the stick keeps
        // the whole file.
        assertEquals(4096, new File(other, "dir/x.bin").length());
        assertArrayEquals(bytes, read(openStick().search("dir/x.bin")));
    }

    @Test
    public void stickToStickPasteIsRefusedIntoTheSameFolderOrIntoTheCutFolder() throws Exception {
        OtgFileExplorerListFragment stick = openStickFromHome();
        longPress(row(stick.mUsbDeviceList, "a.bin"));
        pick(stick.actionMode, R.id.action_copy);
        clickMenu(R.id.action_paste);
        // Pasting into the folder the copy came from is refused with a toast.
        assertEquals("ERROR SAME SOURCE", ShadowToast.getTextOfLatestToast());

        longPress(row(stick.mUsbDeviceList, "dir"));
        pick(stick.actionMode, R.id.action_cut);
        // Opening the cut folder itself and pasting there is refused too: no service starts.
        MainActivityTest.tap(row(stick.mUsbDeviceList, "dir"));
        clickMenu(R.id.action_paste);

        assertNull(shadowOf(app).getNextStartedService());
        // The stick is unchanged: a.bin and dir in the root's own order, and dir still empty.
        assertEquals(Arrays.asList("a.bin", "dir"), Arrays.asList(openStick().list()));
        assertEquals(0, openStick().search("dir").list().length);
    }

    @Test
    public void attachListsTheStickMountOpensItsFilesAndDetachLeavesTheOtgScreen() throws Exception {
        File mounted = new File(storage, "usb");
        mounted.mkdirs();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The device is removed before OTG opens, so its list starts empty.
        shadowOf(usb).removeUsbDevice(device);
        tapHome("OTG");
        RecyclerView devices = ((OtgFileListFragment) shown(activity)).mUsbDeviceList;
        assertEquals(0, devices.getChildCount());

        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // The attach broadcast brings a toast and the stick's row into the list already on screen.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
        assertEquals("OTG Devices Attached Check Storage", ShadowToast.getTextOfLatestToast());
        assertEquals("USB Stick", text(devices.getChildAt(0)));
        back();

        // A mount of the usb folder stores its path in pref.usb.path and opens a file listing of
        // it, whose path.file argument is that path.
        media(Intent.ACTION_MEDIA_MOUNTED, mounted);
        assertEquals(mounted.getPath(), new Preferences(app, "pref.Base").getString("pref.usb.path"));
        assertEquals(FileListingFragament.class, shown(activity).getClass());
        assertEquals(mounted.getPath(), shown(activity).getArguments().getString("path.file"));
        back();

        tapHome("OTG");
        // Detaching while OTG is shown sends the app back to Home.
        shadowOf(usb).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
        assertEquals(HomeCategoryFragment.class, shown(activity).getClass());
        media(Intent.ACTION_MEDIA_UNMOUNTED, mounted);
        // Unmount clears the stored path to an empty string.
        assertEquals("", new Preferences(app, "pref.Base").getString("pref.usb.path"));
    }

    /**
     * Hands a mount event to the manifest's OnMediaMountedReceiver as Android delivers it;
     * Robolectric registers that receiver without its filter's file scheme, so a broadcast with
     * the volume's Uri would not reach it.
     */
    void media(String action, File volume) {
        // Calls onReceive on each registered OnMediaMountedReceiver directly, then idles so its
        // effects reach the screen.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof OnMediaMountedReceiver)
                registered.broadcastReceiver.onReceive(app, new Intent(action, Uri.fromFile(volume)));
        }
        idle();
    }

    /** The rows of the screen on show that lists the sticks: Files' storages or OTG's devices. */
    RecyclerView sticks() {
        // Picks the list by the type of the fragment shown, since both screens hold stick rows
        // under different fields.
        return shown(activity) instanceof OtgFileListFragment ? ((OtgFileListFragment) shown(activity)).mUsbDeviceList
                : ((StorageListingFragament) shown(activity)).mRecylerView;
    }

    OtgFileExplorerListFragment openStickFromHome() {
        tapHome("OTG");
        // Opens the first attached stick.
        MainActivityTest.tap(((OtgFileListFragment) shown(activity)).mUsbDeviceList.getChildAt(0));
        return (OtgFileExplorerListFragment) shown(activity);
    }

    FileListingFragament openLocal(File folder) {
        // Shows a local listing of the folder from Home; back() pops it off again.
        activity.showFragment("HOME", FileListingFragament.newInstance(folder.getPath(), false, folder.getPath()), true);
        idle();
        return (FileListingFragament) shown(activity);
    }

    void tapHome(String label) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_file_category_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the row by its label text, so the order of Home's rows does not matter.
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.category_text_view)).getText().toString())) {
                MainActivityTest.tap(list.getChildAt(i));
                return;
            }
        }
        // Reached only when no row on screen carries the label.
        throw new AssertionError(label + " not on Home");
    }

    void back() {
        // Pops one screen synchronously, then idles so the screen below can relist.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.file_folder_name_text_view)).getText().toString();
    }

    static ArrayList<String> rows(RecyclerView list) {
        ArrayList<String> names = new ArrayList<>();
        // Reads only laid-out children, so the result is the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i)));
        return names;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i)))) return list.getChildAt(i);
        }
        // Fails the test when no row on screen has the name.
        throw new AssertionError(name + " not listed");
    }

    /** The local browser lists on a thread of its own; waits for its rows to reach the screen. */
    static View waitForRow(RecyclerView list, String name) throws InterruptedException {
        // At most 100 rounds of 20 ms, about two seconds. Each round sleeps so the listing thread
        // can run, then runs the main looper so its rows are posted; if the name is still missing,
        // row throws.
        for (int i = 0; i < 100 && !rows(list).contains(name); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return row(list, name);
    }

    static ArrayList<String> pathBar(OtgFileExplorerListFragment screen) {
        ArrayList<String> segments = new ArrayList<>();
        RecyclerView bar = screen.mRecylerPathView;
        for (int i = 0; i < bar.getChildCount(); i++) {
            String segment = ((TextView) bar.getChildAt(i).findViewById(R.id.txtView)).getText().toString().trim();
            // Blank segments are dropped, so at the root only Usb: remains.
            if (segment.length() > 0) segments.add(segment);
        }
        return segments;
    }

    /** Types the name into the open input dialog and presses its positive button. */
    static void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }


    /** A tap on an item that the selection's bar shows; the list is laid out again by the next frame. */
    static void pick(ActionMode mode, int id) {
        // Fails if the item is hidden, as a user could not tap it.
        assertTrue(mode.getMenu().findItem(id).isVisible());
        mode.getMenu().performIdentifierAction(id, 0);
        // 50 ms lets the next frame lay the list out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A tap on the toolbar's menu item, which must be shown; the toolbar prepares it on a frame. */
    void clickMenu(int id) {
        // Waits a frame first, so the toolbar menu is prepared before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Runs the transfer the screen started as Android would: the progress dialog comes in front
     * of the app, the service runs, and the dialog closes itself at the end.
     */
    OtgTransferDialogActivity runTransfer() {
        // Lets the paste start the dialog and the service.
        idle();
        Intent shownIntent = shadowOf(activity).getNextStartedActivity();
        // The first launch after the paste must be the progress dialog.
        assertEquals(OtgTransferDialogActivity.class.getName(), shownIntent.getComponent().getClassName());
        // The dialog in front pauses MainActivity, as it would on a device.
        controller.pause();
        ActivityController<OtgTransferDialogActivity> dialog = Robolectric.buildActivity(OtgTransferDialogActivity.class, shownIntent).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        // The service intent the paste started runs as command 1.
        Robolectric.buildService(OtgFileOperationService.class, intent).create().startCommand(0, 1);
        idle();
        // The dialog finishes itself once the service reports the end.
        assertTrue(dialog.get().isFinishing());
        dialog.pause().stop().destroy();
        // MainActivity comes back to the front once the dialog is gone.
        controller.resume();
        idle();
        return dialog.get();
    }

    UsbFile openStick() throws Exception {
        return openStick(device);
    }

    UsbFile openStick(UsbDevice attached) throws Exception {
        // Scans the mass storage devices libaums finds and opens the one matching the given
        // UsbDevice.
        for (UsbMassStorageDevice stick : UsbMassStorageDevice.getMassStorageDevices(app)) {
            if (!stick.getUsbDevice().equals(attached)) continue;
            // init runs on every call, so each check reads the stick as it is now.
            stick.init();
            // Returns the root directory of the stick's first partition.
            return stick.getPartitions().get(0).getFileSystem().getRootDirectory();
        }
        // Fails the test when the device is not among those libaums finds.
        throw new AssertionError(attached + " not attached");
    }

    /** Writes the content as a new file in the stick's folder. */
    static void put(UsbFile folder, String name, byte[] content) throws Exception {
        // Creates the file in the folder and writes the whole content through a libaums stream.
        UsbFileOutputStream out = new UsbFileOutputStream(folder.createFile(name));
        out.write(content);
        out.close();
    }

    static byte[] read(UsbFile file) throws Exception {
        // The buffer is as long as the file and is read from offset 0; the length is cast to int,
        // so this suits files under 2 GiB.
        ByteBuffer buffer = ByteBuffer.allocate((int) file.getLength());
        file.read(0, buffer);
        // Returns the whole backing array as the bytes read.
        return buffer.array();
    }
}
