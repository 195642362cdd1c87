/*
 * Reacts to storage mount and unmount broadcasts by posting a storage-changed event and keeping
 * the remembered USB path in the base preferences up to date. On mount, a path is recorded only
 * while the USB status flag is enabled, which the USB receiver sets on attach. Recording the path
 * turns the flag off, so later mounts are ignored. On unmount, the stored path is cleared when it
 * contains the unmounted path.
 */
package com.selvivik.filemanger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.utils.Preferences;
import com.selvivik.filemanger.utils.holder.StorageChangedEvent;
import com.selvivik.filemanger.utils.holder.NameHolder;

import java.io.File;

public class OnMediaMountedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                String path = intent.getData().getPath();
                if (path != null && path.trim().length() != 0) {
                    // For a directory, canExecute means it can be entered; paths that are missing
                    // or cannot be entered post nothing and leave the preferences untouched.
                    if (new File(path).exists() && new File(path).canExecute()) {
                        EventBus.getInstance().post(new StorageChangedEvent());
                        // A freshly attached OTG device remembers the first mounted path
                        if (new Preferences(context, "pref.Base").getString("pref.usb.status").equals("enabled")) {
                            new Preferences(context, "pref.Base").set("pref.usb.path", path);
                            new Preferences(context, "pref.Base").set("pref.usb.status", "disabled");
                            EventBus.getInstance().post(new NameHolder(path));
                        }
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                EventBus.getInstance().post(new StorageChangedEvent());

                if (intent.getData() != null && new Preferences(context, "pref.Base").getString("pref.usb.path")
                        .contains(intent.getData().getPath())) {
                    new Preferences(context, "pref.Base").set("pref.usb.path", "");
                }

            }
        }
    }
}
