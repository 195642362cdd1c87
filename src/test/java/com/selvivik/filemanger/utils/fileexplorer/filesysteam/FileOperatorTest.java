/*
 * Checks that FileOperator.createFolder and FileOperator.rename both answer through the exists
 * callback when their target name is already in use, working on folders in a JUnit temporary
 * directory. Outcome turns the callback interface into a blocking wait: every callback records a
 * one-word label and releases a one-count latch, so await returns whichever callback came first,
 * even if the operation reports from another thread.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            // Fails the test after five seconds with no callback, instead of blocking forever.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return call;
        }
    }

    @Test
    public void createFolderAndRenameReportANameAlreadyTaken() throws Exception {
        File dir = temp.getRoot();
        File folder = new File(dir, "Photos");
        assertTrue(folder.mkdir());
        assertTrue(new File(folder, "notes.txt").createNewFile());

        Outcome o = new Outcome();
        // Photos was made just above, so creating it again must report exists rather than done.
        FileOperator.createFolder(new FileOperation(0, folder.getPath()), context, false, o);
        assertEquals("exists", o.await());

        assertTrue(new File(dir, "other").mkdir());
        // A new Outcome is needed because the first latch is already at zero and would not wait
        // again.
        o = new Outcome();
        // The target folder other was just created, so renaming Photos onto it must report exists.
        FileOperator.rename(new FileOperation(0, folder.getPath()), new FileOperation(0, new File(dir, "other").getPath()), false, context, o);
        assertEquals("exists", o.await());
    }
}
