package com.selvivik.filemanger.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.standin.UsbStick;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.OtgFileOperationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.Executor;

/**
 * The USB browser on the stand-in stick, with the real libaums: listing, and the two paste routes
 * (stick to stick, local to stick) through their check task, the screen and OtgFileOperationService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbStick.class)
public class OtgFileExplorerListFragmentTest {
    Application app;
    UsbFile root;
    byte[] bytes = new byte[10000];

    @Before
    public void putAFileAndAFolderOnTheStick() throws Exception {
        // AsyncTasks run at once on the calling thread; their results come with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        app = RuntimeEnvironment.getApplication();
        UsbStick.attach(app);
        root = openStick();
        new Random(5).nextBytes(bytes);
        UsbFileOutputStream out = new UsbFileOutputStream(root.createFile("a.bin"));
        out.write(bytes);
        out.close();
        root.createDirectory("dir");
    }

    @Test
    public void listsTheStickRootWhenOpenedWithoutADirectory() {
        OtgFileExplorerListFragment screen = show(OtgFileExplorerListFragment.newInstance(null, "Usb:/"));

        ArrayList<String> names = new ArrayList<>();
        for (UsbFile file : screen.files) names.add(file.getName());
        assertEquals(new HashSet<>(Arrays.asList("a.bin", "dir")), new HashSet<>(names));
    }

    @Test
    public void stickToStickPasteCopiesIntoAnotherFolderButNotIntoItsOwn() throws Exception {
        UsbFile file = child(root, "a.bin");
        FileClipboard.getInstance().setMode(FileClipboard.Operation.OTG_COPY);
        FileClipboard.getInstance().setPath("copied");
        FileClipboard.getInstance().setDestination("Usb://");
        FileClipboard.getInstance().setItems(new ArrayList<>(Collections.singletonList(file)));

        OtgFileExplorerListFragment rootScreen = show(OtgFileExplorerListFragment.newInstance(root, "Usb:/"));
        rootScreen.onOptionsItemSelected(new RoboMenuItem(R.id.action_paste));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        OtgFileExplorerListFragment dirScreen = show(OtgFileExplorerListFragment.newInstance(child(root, "dir"), "Usb://"));
        dirScreen.onOptionsItemSelected(new RoboMenuItem(R.id.action_paste));
        runService();

        UsbFile stick = openStick();
        assertArrayEquals(bytes, read(child(child(stick, "dir"), "a.bin")));
        assertArrayEquals(bytes, read(child(stick, "a.bin")));
    }

    @Test
    public void localPasteCopiesTheFilesOntoTheStick() throws Exception {
        File local = new File(app.getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(local);
        out.write(bytes);
        out.close();
        FileClipboard.getInstance().setFilesAndMode(Collections.singletonList(local), FileClipboard.Operation.Copy);
        FileClipboard.getInstance().setPath("copied");

        OtgFileExplorerListFragment screen = show(OtgFileExplorerListFragment.newInstance(child(root, "dir"), "Usb://"));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_paste));
        runService();

        assertArrayEquals(bytes, read(child(child(openStick(), "dir"), "photo.jpg")));
    }

    OtgFileExplorerListFragment show(OtgFileExplorerListFragment screen) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Runs the transfer the screen started, as Android would start the service.
     */
    void runService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(OtgFileOperationService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    UsbFile openStick() throws Exception {
        UsbMassStorageDevice device = UsbMassStorageDevice.getMassStorageDevices(app)[0];
        device.init();
        return device.getPartitions().get(0).getFileSystem().getRootDirectory();
    }

    static UsbFile child(UsbFile directory, String name) throws Exception {
        for (UsbFile file : directory.listFiles()) {
            if (file.getName().equals(name)) return file;
        }
        throw new AssertionError(name + " not found");
    }

    static byte[] read(UsbFile file) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate((int) file.getLength());
        file.read(0, buffer);
        return buffer.array();
    }
}
