/*
 * Checked exception with no fields; the reader thread stops when openNextStream throws it.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

public class SourceOpenException extends Exception {
}
