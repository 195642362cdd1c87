/*
 * Shared string keys for fragment arguments, and the FileProvider authority used when building
 * content Uris.
 */
package com.selvivik.filemanger.utils;

public class AppConstants {
    public static final String ARG_PATH = "arg.path";
    public static final String ARG_DECOR = "arg.decor";

    /**
     * The authority of the FileProvider declared in the manifest.
     */
    public static String getFileProviderAuthority() {
        return "com.selvivik.filemanger.fileprovider";
    }
}
