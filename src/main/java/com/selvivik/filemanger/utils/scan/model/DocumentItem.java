package com.selvivik.filemanger.utils.scan.model;

/**
 * One document or archive file found by a scan.
 */
public class DocumentItem {

    private String mimeType;
    private String name;
    private String path;

    public DocumentItem(String mimeType, String name, String path) {
        this.mimeType = mimeType;
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
