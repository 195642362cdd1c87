package com.selvivik.filemanger.utils.holder;

/**
 * Posted when a USB device is attached or detached.
 */
public class UsbChangedEvent {
}
