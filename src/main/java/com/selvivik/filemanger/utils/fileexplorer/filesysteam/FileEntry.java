/*
 * Holds one local file or folder as a parcelable model: FileOperation's constructor takes the type
 * and path, and this class keeps the MIME type, display name, modification time, size and
 * directory flag. writeToParcel and the Parcel constructor must use the same field order, with
 * type and path first. listChildren builds child entries through FileEntryFactory, and
 * getTotalSize walks folders with FileUtils.totalSize.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvivik.filemanger.utils.fileexplorer.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileEntry extends FileOperation implements Parcelable {

    /**
     * Both stay 0 after the path-only constructor; size is the value given, not re-read from disk.
     */
    long lastModified =0, size;
    /**
     * parentPath is set only by setParentPath and is not written to the parcel, so an unparceled
     * entry has it empty; displayName and mimeType stay null unless set.
     */
    String parentPath = "", displayName,mimeType;
    boolean directory;

    public FileEntry(String path, String mimeType, long lastModified, long size,
            boolean directory) {
        // Both public constructors pass type 0; only a parceled entry can carry another type.
        super(0,path);
        this.lastModified = lastModified;
        this.size = size;
        this.directory = directory;
        this.path = path;
        this.mimeType = mimeType;
    }

    public FileEntry(String path) {
        super(0,path);
        this.path = path;

    }

    /**
     * Reads the fields in the order writeToParcel writes them; type and path come first because
     * the super call needs them.
     */
    protected FileEntry(Parcel in) {
        super(in.readInt(), in.readString());
        mimeType = in.readString();
        displayName = in.readString();
        lastModified = in.readLong();
        size = in.readLong();
        directory = in.readByte() != 0;
    }

    public static final Creator<FileEntry> CREATOR = new Creator<FileEntry>() {
        @Override
        public FileEntry createFromParcel(Parcel in) {
            return new FileEntry(in);
        }

        @Override
        public FileEntry[] newArray(int size) {
            return new FileEntry[size];
        }
    };

    @Override
    public String getTitle() {
        // A null or empty displayName falls back to FileOperation's title, so "" never shows as a
        // title.
        return displayName != null && displayName.length() > 0 ? displayName : super.getTitle();
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setParentPath(String path) {
        parentPath = path;
    }

    public String getParentPath() {
        return parentPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public String getPath() {
        return path;
    }

    public String getMimeType(){
        return mimeType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeString(displayName);
        dest.writeLong(lastModified);
        dest.writeLong(size);
        // The directory flag goes as one byte, 1 or 0, and is read back as != 0.
        dest.writeByte((byte) (directory ? 1 : 0));
    }

    /**
     * The entries of this folder, hidden ones too: every caller asks with visibleOnly false. An
     * unreadable folder gives an empty list.
     */
    public List<FileEntry> listChildren(boolean visibleOnly) {
        List<FileEntry> children = new ArrayList<>();
        // Each child comes from FileEntryFactory.createEntry(file, true), unsorted, in the order
        // listFiles returns.
        File[] files = new File(path).listFiles();
        if (files != null)
            for (File file : files)
                children.add(FileEntryFactory.createEntry(file, true));
        return children;
    }

    /**
     * The bytes of the file, or of everything inside the folder.
     */
    public long getTotalSize() {
        // A folder's size is walked again on every call, while a file returns the stored size.
        return directory ? FileUtils.totalSize(new File(path)) : size;
    }
}
