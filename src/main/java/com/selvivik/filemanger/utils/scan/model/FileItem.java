package com.selvivik.filemanger.utils.scan.model;

/**
 * One audio track from the media store. getId() is the id of the track's album.
 */
public class FileItem {

    private String title;
    private String artist;
    private long duration;
    private String path;
    private String mimeType;
    private long albumId;

    public FileItem(String title, String artist, long duration, String path, String mimeType, long albumId) {
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.path = path;
        this.mimeType = mimeType;
        this.albumId = albumId;
    }

    public long getId() {
        return albumId;
    }

    public String getName() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
