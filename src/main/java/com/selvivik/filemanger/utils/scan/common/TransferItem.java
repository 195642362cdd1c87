/*
 * Mutable pair with public fields and no constructor; both fields stay null until the creator
 * assigns them.
 */
package com.selvivik.filemanger.utils.scan.common;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;

/**
 * One USB file and the local file it is copied to.
 */
public class TransferItem {
    public UsbFile source;
    public File destination;
}
