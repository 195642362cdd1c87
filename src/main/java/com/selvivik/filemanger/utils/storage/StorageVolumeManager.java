/*
 * Lists the platform's storage volumes by invoking StorageManager's volume list through reflection
 * and wrapping each entry in a StorageVolume. Any failure in that lookup is printed and returns
 * the volumes gathered so far, normally an empty list, so callers never see an exception.
 */
package com.selvivik.filemanger.utils.storage;

import android.content.Context;
import android.os.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the StorageManager knows, mounted or not.
 */
public class StorageVolumeManager {
    private Context context;
    private StorageManager storageManager;

    public StorageVolumeManager(Context context) {
        this.context = context;
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    public List<StorageVolume> getVolumes() {
        List<StorageVolume> volumes = new ArrayList<>();
        try {
            // getVolumeList is hidden, but present from API 14 on.
            Object[] list = (Object[]) StorageManager.class.getMethod("getVolumeList").invoke(storageManager);
            for (Object volume : list) {
                volumes.add(new StorageVolume(volume, context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumes;
    }
}
