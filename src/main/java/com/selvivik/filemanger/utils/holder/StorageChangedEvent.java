package com.selvivik.filemanger.utils.holder;

/**
 * Posted when a storage volume is mounted or unmounted, so the storage lists reload.
 */
public class StorageChangedEvent {
}
