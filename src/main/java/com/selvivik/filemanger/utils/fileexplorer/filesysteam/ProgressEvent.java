/*
 * Plain data holder posted while a transfer runs. The constructor sets its public fields, and a
 * listener reads them to show progress, so each update arrives as a new event.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

/**
 * Progress of a running copy or move: count is "done/total" of the jobs, file the name in work,
 * speed in MB/s, to the target path, total and done the bytes of the current file. running is
 * false on the last event of an operation.
 */
public class ProgressEvent {
    public String count;
    public String file;
    public float speed;
    public boolean running;
    public boolean moving;
    public String to;
    public long total;
    /**
     * done out of total gives the share of the current file; for example, 512 of 2048 bytes is
     * 25%.
     */
    public long done;

    public ProgressEvent(String count, String file, float speed, boolean running, boolean moving, String to,
                         long total, long done) {
        this.count = count;
        this.file = file;
        this.speed = speed;
        this.running = running;
        this.moving = moving;
        this.to = to;
        this.total = total;
        this.done = done;
    }
}
