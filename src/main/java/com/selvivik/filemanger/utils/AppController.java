/*
 * Application subclass that holds process-wide mutable state for the screens: selection, pick
 * modes, current path, sort and hidden-file flags, scanned media and app lists, mounted file
 * systems, and the internal and USB roots. Fragments reach it by casting getApplicationContext(),
 * as StorageListingOtgFragament does for the USB root. Setters store the given reference and
 * getters return the live object, so a change made through one screen's reference is seen by every
 * other. Apart from getDefaultTracker nothing is synchronized, so the fields are meant for the
 * main thread.
 */
package com.selvivik.filemanger.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.model.AppItem;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntry;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.MountedFileSystem;
import com.selvivik.filemanger.utils.scan.model.MediaItem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppController extends Application {
    /**
     * Null until setSelectedFiles is called, unlike the list fields, which start as empty lists.
     */
    public Set<File> selectedFiles;
    public ArrayList<MediaItem> storageEntries = new ArrayList<>();
    public ArrayList<AppItem> folderItems = new ArrayList<>();
    public boolean filePickMode = false;
    public boolean ringtonePickMode = false;
    public String currentPath = "";
    public boolean showHiddenFiles = false;
    ArrayList<UsbFile> tasks = new ArrayList<>();
    ArrayList<MountedFileSystem> mountedFileSystems = new ArrayList<>();
    ArrayList<FileEntry> fileSystemEntries = new ArrayList<>();
    List<ApplicationInfo> installedApps = new ArrayList<>();
    UsbFile internalRoot;
    /**
     * Null until setUsbRoot is called; readers check for null before opening the USB listing.
     */
    UsbFile usbRoot;
    boolean sortDescending = false;
    /**
     * One-shot request, set when the app is opened from a copy notification, that Home opens the
     * storage listing.
     */
    boolean openStorageRequested = false;
    private Tracker defaultTracker;

    /**
     * Creates the tracker on first call and reuses it afterwards; synchronized so two threads
     * calling at once still create only one tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (defaultTracker == null) {
            defaultTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return defaultTracker;
    }

    public void setInternalRoot(UsbFile internalRoot) {
        this.internalRoot = internalRoot;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * Stores the caller's list itself, not a copy; later changes to it by the caller show up
     * through getStorageEntries.
     */
    public void setStorageEntries(ArrayList<MediaItem> storageEntries) {
        this.storageEntries = storageEntries;
    }

    public void setInstalledApps(List<ApplicationInfo> installedApps) {
        this.installedApps = installedApps;
    }

    public void setSelectedFiles(Set<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    public ArrayList<MediaItem> getStorageEntries() {
        return storageEntries;
    }

    public void setUsbRoot(UsbFile usbRoot) {
        this.usbRoot = usbRoot;
    }

    public void setFolderItems(ArrayList<AppItem> folderItems) {
        this.folderItems = folderItems;
    }

    public void setFilePickMode(boolean filePickMode) {
        this.filePickMode = filePickMode;
    }

    public ArrayList<AppItem> getFolderItems() {
        return folderItems;
    }

    public void setFileSystems(ArrayList<MountedFileSystem> mountedFileSystems) {
        this.mountedFileSystems = mountedFileSystems;
    }

    public void setRingtonePickMode(boolean ringtonePickMode) {
        this.ringtonePickMode = ringtonePickMode;
    }

    public List<ApplicationInfo> getInstalledApps() {
        return installedApps;
    }

    public void setFileSystemEntries(ArrayList<FileEntry> fileSystemEntries) {
        this.fileSystemEntries = fileSystemEntries;
    }

    public void setSortDescending(boolean sortDescending) {
        this.sortDescending = sortDescending;
    }

    public ArrayList<MountedFileSystem> getFileSystems() {
        return mountedFileSystems;
    }

    public void setTasks(ArrayList<UsbFile> tasks) {
        this.tasks = tasks;
    }

    public ArrayList<FileEntry> getFileSystemEntries() {
        return fileSystemEntries;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public boolean isFilePickMode() {
        return filePickMode;
    }

    public boolean isRingtonePickMode() {
        return ringtonePickMode;
    }

    public ArrayList<UsbFile> getTasks() {
        return tasks;
    }

    public Set<File> getSelectedFiles() {
        return selectedFiles;
    }

    public UsbFile getInternalRoot() {
        return internalRoot;
    }

    public UsbFile getUsbRoot() {
        return usbRoot;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    public boolean isOpenStorageRequested() {
        return openStorageRequested;
    }

    public void setOpenStorageRequested(boolean openStorageRequested) {
        this.openStorageRequested = openStorageRequested;
    }

    /**
     * Runs once per process start, before any activity is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        a.a.a.a.c.a(this, new com.b.a.a_2());
    }
}
