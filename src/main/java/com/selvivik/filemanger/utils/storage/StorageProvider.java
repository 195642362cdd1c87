/*
 * Turns the volumes reported by StorageVolumeManager into StorageInfo rows, keeping only volumes
 * whose state is mounted or mounted read-only. getInstance hands out one lazily created instance.
 * That instance keeps no state between calls, so each getStorageList call asks the platform
 * afresh.
 */
package com.selvivik.filemanger.utils.storage;

import android.content.Context;
import android.os.Environment;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;

import com.selvivik.filemanger.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The mounted storage roots: the primary storage as "primary", every other volume as "secondary"
 * plus its label.
 */
public class StorageProvider {
    private static StorageProvider instance = null;

    public static StorageProvider getInstance() {
        if (instance == null)
            instance = new StorageProvider();
        return instance;
    }

    /**
     * A new list on every call, in the StorageManager's order.
     */
    public ArrayList<StorageInfo> getStorageList(Context context) {
        ArrayList<StorageInfo> storages = new ArrayList<>();
        // Counts every secondary volume already added, labeled or not, and an unlabeled volume
        // gets this count as a suffix. For example, with two unlabeled cards the first is titled
        // with the plain external-storage string and the second gets " 1".
        int external = 0;
        for (StorageVolume volume : new StorageVolumeManager(context).getVolumes()) {
            File path = volume.getPathFile();
            String state = EnvironmentCompat.getStorageState(path);
            // Unmounted, removed or otherwise unavailable volumes are skipped, so they take no row
            // and do not advance the external counter.
            if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
                continue;
            StorageInfo storage = new StorageInfo();
            if (volume.primary) {
                storage.rootId = "primary";
                storage.title = context.getString(R.string.root_internal_storage);
            } else {
                String label = volume.getLabel();
                storage.rootId = "secondary" + label;
                storage.title = TextUtils.isEmpty(label) ?
                        context.getString(R.string.root_external_storage) + (external > 0 ? " " + external : "") : label;
                external++;
            }
            storage.path = path.getPath();
            storages.add(storage);
        }
        return storages;
    }
}
