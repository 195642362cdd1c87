/*
 * Takes chunks from MountedFileSystem in order and keeps one output stream open at a time. A chunk
 * with a negative count marks the end of the current source: the stream is closed and the next
 * target index is used. The loop ends when takeChunk returns null. isFinished then decides between
 * onTaskDone and the stop path.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The writer of a copy job: writes the chunks its StreamReaderThread reads to the targets and
 * reports each one to the progress tracker. When every source is written it calls the observer's
 * onTaskDone; on an error or an interrupt it stops the reader and calls onTaskStopped.
 */
public class CopyThread extends Thread {
    private MountedFileSystem fileSystem;
    private OperationObserver observer;
    private TransferProgress progress;

    public CopyThread(MountedFileSystem fileSystem, OperationObserver observer, TransferProgress progress,
                      Context context) {
        this.fileSystem = fileSystem;
        this.observer = observer;
        this.progress = progress;
    }

    @Override
    public void run() {
        OutputStream output = null;
        int index = 0;
        long start = System.currentTimeMillis();
        long written = 0;
        try {
            MountedFileSystem.Chunk chunk;
            while ((chunk = fileSystem.takeChunk()) != null) {
                // Checked once per chunk, so an interrupt takes effect at the next chunk, not in
                // the middle of a write.
                if (isInterrupted())
                    throw new InterruptedException();
                // The target is opened lazily, at the first chunk of each source.
                if (output == null)
                    output = fileSystem.openTarget(index);
                // Example: chunks of 8192, 100, -1 and 500 write 8292 bytes to target 0, close it,
                // then open target 1 for the 500.
                if (chunk.count < 0) {
                    output.close();
                    output = null;
                    index++;
                    continue;
                }
                output.write(chunk.data, 0, chunk.count);
                written += chunk.count;
                // MB per second since the job started.
                float seconds = Math.max(1, System.currentTimeMillis() - start) / 1000f;
                progress.setFileName(chunk.path);
                progress.setFilePath(fileSystem.getTargetPath(index));
                // Gets the chunk's size, not the running total. Example: 10485760 bytes written
                // after 2000 ms gives 10485760 / 2.0 / 1048576 = 5.0 MB/s. The max with 1 keeps
                // the divisor above zero in the first millisecond.
                progress.addBytes(chunk.count, written / seconds / (1024 * 1024));
            }
            if (fileSystem.isFinished()) {
                observer.onTaskDone();
                return;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (output != null)
                output.close();
        } catch (IOException ignored) {
        }
        // The stream was closed first, so the partial target is released before the reader is told
        // to stop.
        fileSystem.setReading(false);
        observer.onTaskStopped();
    }
}
