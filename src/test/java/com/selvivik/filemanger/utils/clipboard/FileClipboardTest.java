package com.selvivik.filemanger.utils.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class FileClipboardTest {

    @Test
    public void newFilesReplaceTheOldOnesUnderOneModeAndListenersSeeBothSteps() {
        FileClipboard clipboard = FileClipboard.getInstance();
        final List<Integer> seen = new ArrayList<>();
        FileClipboard.ClipListener listener = new FileClipboard.ClipListener() {
            @Override
            public void onClipboardChanged(FileClipboard c) {
                seen.add(c.getFiles().size());
            }
        };
        clipboard.setFilesAndMode(Arrays.asList(new File("/a"), new File("/b")), FileClipboard.Operation.Copy);
        clipboard.listeners.add(listener);
        try {
            clipboard.setFilesAndMode(Arrays.asList(new File("/c"), new File("/c")), FileClipboard.Operation.Cut);
        } finally {
            clipboard.listeners.remove(listener);
        }

        assertEquals(FileClipboard.Operation.Cut, clipboard.getMode());
        assertEquals(new HashSet<>(Arrays.asList(new File("/c"))), clipboard.getFiles());
        assertEquals(Arrays.asList(0, 1), seen);

        clipboard.clearClipboard();
        assertTrue(clipboard.getFiles().isEmpty());
    }
}
