/*
 * Value object whose fields are set once in the constructor and exposed only through getters, so
 * an instance never changes after it is built.
 */
package com.selvivik.filemanger.utils.scan.model;

/**
 * One album from the media store: its name, album art path, id and song count.
 */
public class AudioBucket {

    private String name;
    private String albumArtPath;
    private int albumId;
    /**
     * songCount is taken as given; nothing here checks it against the album's tracks.
     */
    private int songCount;

    public AudioBucket(String name, String albumArtPath, int albumId, int songCount) {
        this.name = name;
        this.albumArtPath = albumArtPath;
        this.albumId = albumId;
        this.songCount = songCount;
    }

    public String getName() {
        return name;
    }

    public String getAlbumArtPath() {
        return albumArtPath;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getSongCount() {
        return songCount;
    }
}
