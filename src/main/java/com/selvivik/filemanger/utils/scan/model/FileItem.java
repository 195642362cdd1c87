/*
 * Value object for one track; the constructor takes the full row but keeps three values, which the
 * getters return unchanged.
 */
package com.selvivik.filemanger.utils.scan.model;

/**
 * One audio track from the media store. getId() is the id of the track's album; the artist,
 * duration and type that the query hands over are not kept, as nothing reads them.
 */
public class FileItem {

    private String title;
    private String path;
    private long albumId;

    public FileItem(String title, String artist, long duration, String path, String mimeType, long albumId) {
        this.title = title;
        this.path = path;
        this.albumId = albumId;
    }

    /**
     * Returns the album id, not a track id, so two tracks of one album give the same value.
     */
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
