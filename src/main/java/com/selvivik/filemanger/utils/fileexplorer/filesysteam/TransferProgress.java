/*
 * Tracks bytes copied against a total size and sends percentages and speeds to a ProgressListener.
 * Each addBytes call adds to the count, stores the latest speed and reports. Each report updates a
 * running average of the speeds and gives both byte counters as percentages of totalSize. Nothing
 * is reported without a listener or while totalSize is -1.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.util.Log;

import java.text.DecimalFormat;

public class TransferProgress {

    Long totalSize;
    Long bytesDone= 0l;
    Long secondaryBytes = 0l;
    String fileName;
    String filePath;
    Float currentSpeed = 0.f;
    float averageSpeed = 0;
    float sampleCount = 0;

    ProgressListener listener;

    public TransferProgress(long size)
    {
        totalSize=size;
    }

    public static String formatSize(long size)
    {
        if(size<=0)return "0";
        final String[] units=new String[]{"B","kB","MB","GB","TB"};
        // This is the power of 1024 at or below size: for 1536, log10(1536)/log10(1024) ≈ 1.06,
        // which truncates to 1, giving "1.5 kB".
        int digitGroups = (int)(Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024,digitGroups))
                +" "+units[digitGroups];
    }

    void reportProgress()
    {

        if(listener!=null && totalSize!=-1)
        {
            sampleCount++;
            // This is an incremental mean: with an average of 10 after one sample and a new speed
            // of 20, sampleCount becomes 2 and the average becomes (10*1+20)/2 = 15.
            averageSpeed = (averageSpeed * (sampleCount-1)+currentSpeed)/sampleCount;
            Log.d("Progresss rea",""+TransferProgress.formatSize(bytesDone*100));
            Log.d("Progresss 2rea",""+TransferProgress.formatSize(totalSize));
            listener.onProgress(fileName,100*bytesDone.floatValue()/totalSize.floatValue(),100*secondaryBytes.floatValue()/totalSize.floatValue()
                    ,currentSpeed,averageSpeed
            ,filePath);
        }
        else
        {
            Log.d("Progresss","falseeee");
        }


    }

    void addBytes(long bytes,float speed)
    {
        bytesDone += bytes;
        currentSpeed=speed;
        reportProgress();
    }

    interface ProgressListener
    {
        void onProgress(String jobName, float percent, float secondaryPercent, float currentSpeed, float averageSpeed,String path);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String path){this.filePath=path;}
}
