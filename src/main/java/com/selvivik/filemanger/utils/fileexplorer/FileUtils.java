package com.selvivik.filemanger.utils.fileexplorer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.selvivik.filemanger.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

public class FileUtils {

    /**
     * Keeps only entries that File.isHidden reports as visible.
     */
    public static final FileFilter visibleFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return !pathname.isHidden();
        }
    };

    /**
     * Sums sizes recursively, a directory contributing the total of its listing and a file its
     * length; a null array, as listFiles gives for an unreadable directory, adds 0.
     */
    public static long totalSize(File... files) {
        long size = 0L;
        if (files != null)
            for (File f : files)
                if (f.isDirectory()) {
                    size += totalSize(f.listFiles());
                } else
                    size += f.length();
        return size;
    }

    /**
     * Each unit is used until the value reaches 512 of it, so 600 bytes prints "0.59 kb" and
     * 1,500,000 bytes prints "1.43 mb"; the threshold products stay within int range.
     */
    public static String formatSize(long sizeBytes) {
        if (sizeBytes < 512) {
            return String.format(Locale.ENGLISH, "%d bytes", sizeBytes);
        } else if (sizeBytes < 512 * 1024) {
            return String.format(Locale.ENGLISH, "%.2f kb", sizeBytes / 1024f);
        } else if (sizeBytes < 512 * 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2f mb", sizeBytes / (1024f * 1024));
        } else {
            return String.format(Locale.ENGLISH, "%.2f gb", sizeBytes / (1024f * 1024 * 1024));
        }
    }

    public static String getFileExtension(final File file) {
        return getExtension(file.getName().toLowerCase());
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", while "name." or a dotless name
     * gives an empty string.
     */
    public static String getExtension(final String fileName) {
        if (fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf('.') + 1);
        } else {
            return "";
        }
    }

    public static String formatSize(Collection<File> files) {
        return formatSize(totalSize(files));
    }

    /**
     * Sorts files by name, directories first
     */
    public static class FileComparator implements Comparator {
        /**
         * A directory sorts before a file; two directories, or two files, compare by name ignoring
         * case.
         */
        public int compareFiles(File f1, File f2) {
            if (f1.isDirectory() || f2.isDirectory()) {
                // Both are directories
                if (f1.isDirectory() == f2.isDirectory())
                    return f1.getName().compareToIgnoreCase(f2.getName());
                if (f1.isDirectory())
                    return -1;
                return 1;
            }

            return f1.getName().compareToIgnoreCase(f2.getName());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFiles((File) lhs, (File) rhs);
        }
    }

    /**
     * Sorts files by size in most to least ordering
     */
    public static class SizeComparator extends FileComparator {
        /**
         * Only the no-argument constructor sets this, to false, so larger files sort first.
         */
        private final boolean descending;

        public SizeComparator() {
            descending = false;
        }

        @Override
        public int compareFiles(File f1, File f2) {
            if (f1.isDirectory() || f2.isDirectory())
                return super.compareFiles(f1, f2);

            if (f1.length() > f2.length())
                return descending ? 1 : -1;
            if (f1.length() < f2.length())
                return descending ? -1 : 1;
            return super.compareFiles(f1, f2);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFiles((File) lhs, (File) rhs);
        }
    }

    /**
     * Sorts files by extension in an ascending order (a-z)
     */
    public static class ExtensionComparator extends FileComparator {
        @Override
        public int compareFiles(File f1, File f2) {
            if (f1.isDirectory() || f2.isDirectory())
                return super.compareFiles(f1, f2);
            // Filter out folders
            String ext1 = getFileExtension(f1);
            String ext2 = getFileExtension(f2);
            // Files with the same extension are ordered by name; a file with no extension has an
            // empty one, which sorts first.
            return ext1.equals(ext2) ?
                    super.compareFiles(f1, f2) :
                    ext1.compareToIgnoreCase(ext2);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFiles((File) lhs, (File) rhs);
        }
    }

    public static long totalSize(Collection<File> files) {
        //noinspection ToArrayCallWithZeroLengthArrayArgument
        return totalSize(files.toArray(new File[files.size()]));
    }

    public static String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                getFileExtension(file));
        return type == null ? "*/*" : type;
    }

    public static String getCommonMimeType(Collection<File> selectedFiles) {
        String mimeType = null;
        String group = null;
        for (File file : selectedFiles) {
            if (file.isDirectory()) continue;
            String mime = getMimeType(file);
            if (mime == null) continue;
            if (mimeType == null) {
                mimeType = "*/*";
                try {
                    group = mime.substring(0, mime.indexOf('/'));
                } catch (Exception e) {
                    break;
                }
                mimeType = mime;
            } else if (mimeType.equalsIgnoreCase(mime)) {
                continue;
            } else if (!mime.startsWith(group)) {
                mimeType = "*/*";
                break;
            } else mimeType = group + "/*";
        }
        if (mimeType == null) mimeType = "*/*";
        return mimeType;
    }

    /**
     * Joins names with ", ", e.g. "a.txt, b.txt"; an empty collection gives an empty builder.
     */
    public static StringBuilder joinFileNames(Collection<File> files) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (File f : files) {
            if (!first) sb.append(", ");
            else first = false;
            sb.append(f.getName());
        }
        return sb;
    }

    /**
     * A directory is rejected through the outer catch, which shows the toast. If no app handles
     * the intent a chooser is shown; any other start failure appears in an alert dialog with the
     * exception message.
     */
    public static void openFile(File file, Context context) {
        try {
            if (file.isDirectory())
                throw new IllegalArgumentException("File cannot be a directory!");

            Intent intent = FileIntentHelper.createIntent(file, context);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_file_with_,
                        file.getName())));
            } catch (Exception e) {
                new AlertDialog.Builder(context)
                        .setMessage(e.getMessage())
                        .setTitle(R.string.error)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "This file is corrupted", Toast.LENGTH_LONG).show();
        }
    }
}
