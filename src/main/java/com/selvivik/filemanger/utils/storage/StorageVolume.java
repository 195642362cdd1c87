/*
 * Wraps one platform volume object and reads its members by reflection. A method that the running
 * release lacks, or one that throws, yields null instead of an error. The primary and emulated
 * flags are read once in the constructor. The path, uuid, id and label are fetched anew on every
 * call.
 */
package com.selvivik.filemanger.utils.storage;

import android.content.Context;

import java.io.File;

/**
 * One volume of the StorageManager. The platform's volume class keeps most of its members hidden
 * before API 24 (and its path until API 30), so they are read by name; a member a release lacks
 * reads as null.
 */
public class StorageVolume {
    public boolean primary;
    public boolean emulated;
    private Object volume;
    private Context context;

    StorageVolume(Object volume, Context context) {
        this.volume = volume;
        this.context = context;
        primary = Boolean.TRUE.equals(call("isPrimary"));
        emulated = Boolean.TRUE.equals(call("isEmulated"));
    }

    public File getPathFile() {
        return new File((String) call("getPath"));
    }

    public String getUuid() {
        return (String) call("getUuid");
    }

    public String getId() {
        return (String) call("getId");
    }

    /**
     * The name the user sees, e.g. "SD card".
     */
    public String getLabel() {
        try {
            // getDescription takes a Context, unlike the no-argument members read through call, so
            // it needs its own lookup with the parameter type.
            return (String) volume.getClass().getMethod("getDescription", Context.class).invoke(volume, context);
        } catch (Exception e) {
            return null;
        }
    }

    private Object call(String method) {
        try {
            return volume.getClass().getMethod(method).invoke(volume);
        } catch (Exception e) {
            return null;
        }
    }
}
