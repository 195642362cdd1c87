/*
 * Process-wide clipboard with two separate selections: local File objects, each mapped to the
 * Operation it was added with, and a list of UsbFile items. Callers take the single instance from
 * getInstance, fill it with setFilesAndMode or setItems, and read it back with getMode, getFiles
 * and getItems. clearClipboard empties both selections and notifies each registered ClipListener.
 */
package com.selvivik.filemanger.utils.clipboard;

import android.util.Log;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileClipboard {
    private static FileClipboard instance = null;
    /**
     * Starts as null rather than Operation.None, so getMode returns null until setMode or
     * setFilesAndMode runs; clearClipboard does not reset it.
     */
    Operation mode;
    File file;
    String path = "";
    String destination = "";
    /**
     * A File added twice keeps a single entry holding the latest mode.
     */
    private final Map<File, Operation> fileModes = new HashMap<>();
    private final ArrayList<UsbFile> clipItems = new ArrayList<>();
    public static enum Operation {
        None,
        Copy,
        Cut,
        OTG_CUT,
        OTG_COPY
    }
    public interface ClipListener {
        void onClipboardChanged(FileClipboard clipboard);
    }
    UsbFile pendingAction = null;
    boolean pasting = false;

    final Set<ClipListener> listeners = new HashSet<>(1);


    private FileClipboard() {
    }

    public static FileClipboard getInstance() {
        if (instance == null)
            instance = new FileClipboard();

        return instance;
    }

    public String getPath() {
        return path;
    }

    public void setMode(Operation mode) {
        this.mode = mode;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Elements are copied after the clear, so passing the very list that getItems returns empties
     * it and copies nothing.
     */
    public void setItems(ArrayList<UsbFile> items) {
        clipItems.clear();

        for (int i = 0; i < items.size(); i++) {
            clipItems.add(items.get(i));
        }
        Log.d("TAG","FROM CLIP"+clipItems.size());
        Log.d("TAG","FROM CL@IP"+clipItems.size());
    }

    /**
     * Default method to add new data to the clip board
     */
    public void setFilesAndMode(Collection<File> newFiles, Operation mode) {
        this.mode = mode;
        // Clearing also drops any UsbFile items and notifies listeners once with an empty
        // clipboard; they get a second call after the new files are stored.
        clearClipboard();
        for (File file : newFiles) {
            fileModes.put(file, mode);
        }

        for (ClipListener listener : listeners) {
            listener.onClipboardChanged(this);
        }
    }

    public ArrayList<UsbFile> getItems() {
        Log.d("FILES FROM CLIP",clipItems.size()+"<>");

        return clipItems;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }


    public Operation getMode() {
        return mode;
    }

    public Set<File> getFiles() {
        // Returns the map's live key view, so a later clear also empties the set the caller holds.
        return fileModes.keySet();
    }

    public void clearClipboard() {
        fileModes.clear();
        clipItems.clear();
        for (ClipListener listener : listeners) {
            listener.onClipboardChanged(this);
        }
    }
}
