/*
 * Reads a chain of input streams on a background thread and passes each chunk read to a
 * MountedFileSystem. The handler supplies the streams one at a time through openNextStream, and
 * getCurrentPath gives the path of each one. When a stream reaches its end, the thread closes it
 * and asks for the next. Reading stops when the handler returns null or throws
 * SourceOpenException. Data is read only while the handler's isReading flag is set, and
 * interrupting the thread clears that flag.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReaderThread extends Thread {

    MountedFileSystem handler;

    public StreamReaderThread(MountedFileSystem handler)
    {
        this.handler=handler;
    }

    InputStream inputStream;
    BufferedInputStream bufferedStream;
    String sourcePath;
    boolean running=false;
    /**
     * Besides setting the thread's interrupt flag, this clears the handler's reading flag, so the
     * loop stops pulling data.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        Log.d("Thredinterptcane","yessss");

        handler.setReading(false);
    }

    @Override
    public void run() {
        super.run();
        running=true;

        try
        {
            // On this first call, sourcePath has not yet been taken from getCurrentPath.
            inputStream= handler.openNextStream(sourcePath);
            if(inputStream==null)return;

            bufferedStream = new BufferedInputStream(inputStream);
            // The path is read after opening, so it names the stream just opened and labels every
            // chunk sent to onDataRead.
            sourcePath = handler.getCurrentPath();
        }
        catch (SourceOpenException exc)
        {
            return;
        }


        try {
            // keeps looping while reading is paused
            while(true)
            {
                if(handler.isReading())
                {
                    // A new 60 KiB array (61440 = 60 * 1024) is allocated for each read, so the
                    // next read does not overwrite a buffer already handed to onDataRead.
                    byte[] buffer = new byte[61440];
                    int count = bufferedStream.read(buffer);
                    // At end of stream, read returns -1, which moves on to the next source.
                    if (count > 0) {
                        handler.onDataRead(sourcePath, buffer, count);
                        Log.e("Read","Reading after");

                    } else
                    {

                        Log.e("Read","Read done now changing data");
                        try {
                            bufferedStream.close();
                            inputStream.close();
                            // The path of the stream just finished is passed in when asking for
                            // the next one.
                            inputStream = handler.openNextStream(sourcePath);
                            if(inputStream==null)
                            {
                                break;
                            }
                            bufferedStream = new BufferedInputStream(inputStream);
                            sourcePath = handler.getCurrentPath();
                        }
                        catch (SourceOpenException ex)
                        {

                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            handler.setActive(false);
            e.printStackTrace();
            // A stopped or failed read leaves the current source open; it is closed here.
            try {
                bufferedStream.close();
            } catch (IOException ignored) {
            }
        }

        // Reached after the loop breaks or a read fails; the early returns above skip this call.
        handler.setActive(false);


    }
}
