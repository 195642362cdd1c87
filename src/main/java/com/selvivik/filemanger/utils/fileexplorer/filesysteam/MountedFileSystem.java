/*
 * Couples a reader thread, which calls openNextStream and onDataRead, with a writer thread, which
 * calls takeChunk and openTarget. Both meet on the chunks list, whose monitor guards the queue and
 * the reading, active and finished flags. prepare must add every source before the reader starts,
 * because current indexes sources and targets in parallel. Each state change calls notifyAll so
 * that a waiting thread rechecks its condition, and the queue stays near MAX_CHUNKS read buffers.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * One copy job: its sources and their target paths, and the chunks a StreamReaderThread has read
 * and a CopyThread has still to write. The reader waits while MAX_CHUNKS chunks are pending.
 */
public class MountedFileSystem {
    /**
     * With 16 pending chunks the reader blocks in isReading until takeChunk removes one. End
     * markers from openNextStream are added without that check, so the queue can briefly hold
     * more.
     */
    static final int MAX_CHUNKS = 16;

    /**
     * A piece of a source; a count of -1 marks the end of that source.
     */
    static class Chunk {
        String path;
        /**
         * Only the first count bytes belong to the source; data is null on an end marker.
         */
        byte[] data;
        int count;

        Chunk(String path, byte[] data, int count) {
            this.path = path;
            this.data = data;
            this.count = count;
        }
    }

    private Context context;
    private ArrayList<FileEntry> sources = new ArrayList<>();
    private ArrayList<String> targets = new ArrayList<>();
    private final LinkedList<Chunk> chunks = new LinkedList<>();
    /**
     * Index of the source being read. It is -1 until the first openNextStream, which increments it
     * before opening.
     */
    private int current = -1;
    /**
     * Cleared by setReading(false) or by an interrupt, which stops the reader at its next
     * isReading call.
     */
    private boolean reading = true;
    /**
     * While true, an empty queue makes takeChunk wait instead of returning null.
     */
    private boolean active = true;
    /**
     * Set only when openNextStream runs past the last source, not when a source fails to open.
     */
    private boolean finished = false;

    public MountedFileSystem(Context context) {
        this.context = context;
    }

    /**
     * Adds a source and the path it is copied to.
     */
    public void prepare(FileEntry source, FileOperation target) {
        sources.add(source);
        // sources and targets grow together, so index i of each names the same copy.
        targets.add(target.getPath());
    }

    public FileEntry getSource(int index) {
        return sources.get(index);
    }

    public String getTargetPath(int index) {
        return targets.get(index);
    }

    /**
     * Ends previousPath (null before the first source) for the writer and opens the next source.
     * Null, and the reader is done, when no source is left.
     */
    public InputStream openNextStream(String previousPath) throws SourceOpenException {
        synchronized (chunks) {
            if (previousPath != null) {
                // The end marker goes into the same queue as the data, so the writer sees it only
                // after every chunk of that source and can close its target there.
                chunks.add(new Chunk(previousPath, null, -1));
                chunks.notifyAll();
            }
            current++;
            if (current >= sources.size()) {
                finished = true;
                // Clearing active lets the writer, once it has drained the queue, get null from
                // takeChunk instead of waiting forever.
                setActive(false);
                return null;
            }
        }
        // The open happens after the lock is released, so the writer can keep taking chunks
        // meanwhile.
        try {
            return new FileInputStream(sources.get(current).getPath());
        } catch (FileNotFoundException e) {
            // A missing source stops the whole job. The writer drains what is queued and then gets
            // null, while finished stays false.
            setActive(false);
            throw new SourceOpenException();
        }
    }

    public String getCurrentPath() {
        // Valid only after a successful openNextStream; before the first call current is -1 and
        // get throws IndexOutOfBoundsException.
        return sources.get(current).getPath();
    }

    public void onDataRead(String path, byte[] data, int count) {
        synchronized (chunks) {
            chunks.add(new Chunk(path, data, count));
            chunks.notifyAll();
        }
    }

    /**
     * Waits while the writer is behind. A reader that was stopped gets an InterruptedIOException,
     * which ends its loop.
     */
    public boolean isReading() throws InterruptedIOException {
        synchronized (chunks) {
            try {
                // Testing reading inside the loop lets setReading(false) wake a reader that is
                // blocked on a full queue.
                while (reading && chunks.size() >= MAX_CHUNKS)
                    chunks.wait();
            } catch (InterruptedException e) {
                // An interrupt is turned into a stop, so the exception below is thrown in both
                // cases.
                reading = false;
            }
            if (!reading)
                throw new InterruptedIOException("reading stopped");
            return true;
        }
    }

    public void setReading(boolean reading) {
        synchronized (chunks) {
            this.reading = reading;
            chunks.notifyAll();
        }
    }

    /**
     * The reader sets false when it stops, at the end or on an error.
     */
    public void setActive(boolean active) {
        synchronized (chunks) {
            this.active = active;
            chunks.notifyAll();
        }
    }

    /**
     * Whether the reader got through every source.
     */
    public boolean isFinished() {
        synchronized (chunks) {
            return finished;
        }
    }

    /**
     * The next chunk for the writer, waiting for the reader; null once the reader stopped and all
     * is written.
     */
    Chunk takeChunk() throws InterruptedException {
        synchronized (chunks) {
            // The loop also absorbs wakeups from notifyAll calls meant for the reader.
            while (chunks.isEmpty() && active)
                chunks.wait();
            // Empty here means active is false: the reader has ended and every queued chunk, end
            // markers included, has been taken.
            if (chunks.isEmpty())
                return null;
            Chunk chunk = chunks.removeFirst();
            // Wakes a reader that is waiting in isReading on a full queue.
            chunks.notifyAll();
            return chunk;
        }
    }

    /**
     * Opens the target of source index for writing; on removable storage through the granted
     * document tree.
     */
    OutputStream openTarget(int index) throws IOException {
        File target = new File(targets.get(index));
        // getDocumentFile is asked with directory false, so a missing target is created as an
        // empty file in the granted tree before the stream is opened.
        if (StorageAccess.usesTree(target, context)) {
            DocumentFile document = StorageAccess.getDocumentFile(target, false, context);
            if (document == null)
                throw new FileNotFoundException(target.getPath());
            return context.getContentResolver().openOutputStream(document.getUri());
        }
        return new FileOutputStream(target);
    }
}
