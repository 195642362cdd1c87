package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

/**
 * Has no members, so only the type itself is available.
 */
public class PlaceholderAlt {
}
