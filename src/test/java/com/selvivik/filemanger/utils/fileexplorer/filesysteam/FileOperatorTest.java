package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class FileOperatorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Context context = RuntimeEnvironment.getApplication();

    /** Waits for the one callback an operation makes and tells which it was. */
    static class Outcome implements FileOperator.OperationCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String call;

        public void onSafRequired(FileOperation source, FileOperation destination) { end("access"); }
        public void onExists(FileOperation operation) { end("exists"); }
        public void onResult(FileOperation operation, boolean result) { end(result ? "done" : "failed"); }
        public void onPermissionNeeded(FileOperation operation) { end("access"); }

        private void end(String what) {
            call = what;
            done.countDown();
        }

        String await() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return call;
        }
    }

    @Test
    public void createsAndRenamesAndReportsNamesAlreadyTaken() throws Exception {
        File dir = temp.getRoot();
        File folder = new File(dir, "Photos");
        File notes = new File(folder, "notes.txt");

        Outcome o = new Outcome();
        FileOperator.createFolder(new FileOperation(0, folder.getPath()), context, false, o);
        assertEquals("done", o.await());
        o = new Outcome();
        FileOperator.createFolder(new FileOperation(0, folder.getPath()), context, false, o);
        assertEquals("exists", o.await());

        o = new Outcome();
        FileOperator.createFile(new FileOperation(0, notes.getPath()), context, false, o);
        assertEquals("done", o.await());
        assertTrue(notes.isFile());

        File renamed = new File(dir, "Holiday");
        o = new Outcome();
        FileOperator.rename(new FileOperation(0, folder.getPath()), new FileOperation(0, renamed.getPath()), false, context, o);
        assertEquals("done", o.await());
        assertTrue(new File(renamed, "notes.txt").isFile());
        assertTrue(new File(dir, "other").mkdir());
        o = new Outcome();
        FileOperator.rename(new FileOperation(0, renamed.getPath()), new FileOperation(0, new File(dir, "other").getPath()), false, context, o);
        assertEquals("exists", o.await());
    }

    @Test
    public void onRemovableStorageWithoutAGrantedTreeItAsksForAccessAndChangesNothing() throws Exception {
        File card = temp.newFolder("1234-5678");
        File photo = new File(card, "a.jpg");
        assertTrue(photo.createNewFile());
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("public:1", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsPrimary(false).setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);

        Outcome o = new Outcome();
        FileOperator.rename(new FileOperation(0, photo.getPath()), new FileOperation(0, new File(card, "b.jpg").getPath()), false, context, o);
        assertEquals("access", o.await());
        o = new Outcome();
        FileOperator.delete(new FileOperation(0, photo.getPath()), false,
                new ArrayList<>(Arrays.asList(FileEntryFactory.createEntry(photo, true))), context, o);
        assertEquals("access", o.await());

        assertEquals(Arrays.asList("a.jpg"), Arrays.asList(card.list()));
    }
}
