package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CopyThreadTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readerAndWriterCopyATreeWithItsBytesIntact() throws Exception {
        File source = temp.newFolder("DCIM");
        write(new File(source, "big.bin"), 61440 * 20 + 7);
        write(new File(source, "sub/one.bin"), 1);
        write(new File(source, "sub/empty.txt"), 0);
        write(new File(source, "sub/deeper/c.bin"), 70000);
        File destination = temp.newFolder("Backup");

        // The jobs are built the way FileListingFragament.copyRecursive builds them: the folders
        // are made at the destination and every file becomes one MountedFileSystem.
        List<MountedFileSystem> jobs = new ArrayList<>();
        queue(FileEntryFactory.createEntry(source, true),
                new FileOperation(0, destination.getPath(), "DCIM", true), jobs);
        assertEquals(4, jobs.size());

        final CountDownLatch copied = new CountDownLatch(jobs.size());
        final AtomicInteger failed = new AtomicInteger();
        OperationObserver observer = new OperationObserver() {
            public void onStarted() { copied.countDown(); }
            public void onFinished() { failed.incrementAndGet(); }
        };
        // As LocalFileOperationService runs a job: the reader and the writer on their own threads.
        for (MountedFileSystem job : jobs) {
            new StreamReaderThread(job).start();
            new CopyThread(job, observer, new TransferProgress(-1), context).start();
        }
        assertTrue(copied.await(10, TimeUnit.SECONDS));
        assertEquals(0, failed.get());

        for (String name : new String[]{"big.bin", "sub/one.bin", "sub/empty.txt", "sub/deeper/c.bin"}) {
            assertArrayEquals(name, Files.readAllBytes(new File(source, name).toPath()),
                    Files.readAllBytes(new File(destination, "DCIM/" + name).toPath()));
        }
    }

    private void queue(FileEntry entry, FileOperation op, List<MountedFileSystem> jobs) {
        if (entry.isDirectory()) {
            op.makeDirectory(context);
            for (FileEntry child : entry.listChildren(false)) {
                queue(child, new FileOperation(op.getOperationType(), op.getPath(), child.getTitle(), child.isDirectory()), jobs);
            }
        } else {
            MountedFileSystem job = new MountedFileSystem(context);
            job.prepare(entry, op);
            jobs.add(job);
        }
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
