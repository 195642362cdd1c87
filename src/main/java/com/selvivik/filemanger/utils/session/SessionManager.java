/*
 * Static helpers for the USB session: a fixed local cache folder, a sort order for USB listings,
 * and a lookup from a platform UsbDevice to its mass storage wrapper.
 */
package com.selvivik.filemanger.utils.session;

import android.hardware.usb.UsbDevice;
import android.os.Environment;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.Comparator;

public class SessionManager {

    /**
     * Where USB files are copied before they are opened: the app's cache folder on the primary
     * storage.
     */
    public static File cacheDir = new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.selvivik.filemanger/cache");

    /**
     * Folders first, then by name, ignoring case.
     */
    public static Comparator<UsbFile> fileComparator = new Comparator<UsbFile>() {
        @Override
        public int compare(UsbFile lhs, UsbFile rhs) {
            // Folder status is compared first, so folder "zeta" sorts before file "Alpha".
            if (lhs.isDirectory() != rhs.isDirectory())
                return lhs.isDirectory() ? -1 : 1;
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    /**
     * The mass storage device of usbDevice, or the first one when none matches.
     */
    public static UsbMassStorageDevice storageOf(UsbMassStorageDevice[] storages, UsbDevice usbDevice) {
        // storages must hold at least one element, or the indexing throws.
        UsbMassStorageDevice match = storages[0];
        for (UsbMassStorageDevice storage : storages) {
            // The loop does not stop at a match, so when several match, the last one is kept.
            if (storage.getUsbDevice().equals(usbDevice))
                match = storage;
        }
        return match;
    }
}
