/*
 * Tracks USB device attach and detach broadcasts. Each one posts a USB-changed event and sets the
 * base preference status flag, enabled on attach and disabled on detach. The enabled flag lets the
 * media-mount receiver record the next mounted path as the USB path. Any other action is ignored.
 */
package com.selvivik.filemanger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.utils.Preferences;
import com.selvivik.filemanger.utils.holder.UsbChangedEvent;

public class OnUsbReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            System.out.println("BroadcastReceiver Event" + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // UsbChangedEvent is posted on both attach and detach, so listeners refresh either way.
                EventBus.getInstance().post(new UsbChangedEvent());
                new Preferences(context, "pref.Base").set("pref.usb.status", "enabled");
                Toast.makeText(context, "OTG Devices Attached Check Storage", Toast.LENGTH_LONG).show();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                EventBus.getInstance().post(new UsbChangedEvent());
                // Disabling the flag here stops a later mount from being recorded as the USB path
                // once the device is gone.
                new Preferences(context, "pref.Base").set("pref.usb.status", "disabled");
            }

        }
    }
}
