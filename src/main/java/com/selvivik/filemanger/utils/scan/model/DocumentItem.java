/*
 * Value object built once from a scan result; name and path are read through getters and never
 * change after construction.
 */
package com.selvivik.filemanger.utils.scan.model;

/**
 * One document or archive file found by a scan; the type the scan hands over is not kept, as
 * nothing reads it.
 */
public class DocumentItem {

    private String name;
    private String path;

    public DocumentItem(String mimeType, String name, String path) {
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
