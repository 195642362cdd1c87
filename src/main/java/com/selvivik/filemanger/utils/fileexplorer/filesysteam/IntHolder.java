/*
 * Wraps one mutable int in an object so several holders can share it.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

public class IntHolder {
    public int value;
    public IntHolder(int value){
        this.value = value;
    }
}
