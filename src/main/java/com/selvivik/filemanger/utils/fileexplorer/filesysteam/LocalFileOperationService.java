/*
 * Runs a queue of copy or move jobs, taken from AppController, inside a foreground service. The
 * start action loads the queue, posts the notification and calls startNextTask, which launches a
 * StreamReaderThread and a CopyThread for the job at currentIndex and then advances the index.
 * When a job finishes, onTaskDone in copy mode or onComplete starts the next job the same way;
 * after the last one the service scans the copied targets with the media scanner, posts refresh
 * and finishing events on the EventBus and stops itself. Progress reports flow from the
 * TransferProgress listener through publishProgress into the notification and ProgressEvents.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.MainActivity;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileOperationService extends Service implements OperationObserver, CompletionCallback {
    public LocalFileOperationService() {
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Custom notification layout; publishProgress updates its progress bar and text views before
     * renotifying.
     */
    RemoteViews notificationViews;

    /**
     * Job queue, replaced by the list AppController returns on each start action.
     */
    ArrayList<MountedFileSystem> pendingTasks=new ArrayList<>();
    /**
     * Move sources to remove once every job is done, filtered through canDeleteTree in onComplete.
     */
    ArrayList<FileEntry> filesToDelete=new ArrayList<>();
    /**
     * Index of the next job to start; once a job is running it sits at currentIndex - 1, which is
     * why progress and completion code index with currentIndex - 1.
     */
    int currentIndex=0;
    boolean move=false;
    // Set by the stop action: a task that ends afterwards starts no next one.
    boolean stopped=false;
    /**
     * Source paths of finished move jobs; isSkippable treats them as already handled when deciding
     * whether a directory may be deleted.
     */
    ArrayList<String> processedPaths=new ArrayList<>();
    TransferProgress progressTracker;
    /**
     * The progress bar's maximum is the running job's first source size and its value is amount,
     * the current on-disk length of the file being written; the same numbers go out in a
     * ProgressEvent whose first field reads "2/5" for the second of five jobs.
     */
    private void publishProgress(String title, float progress, long amount, String path) {
        if (currentIndex -1 <pendingTasks.size()) {
            notificationViews.setProgressBar(R.id.pb, Math.round(pendingTasks.get(currentIndex - 1).getSource(0).getSize()), (int) Math.round(amount), false);
            EventBus.getInstance().post(new ProgressEvent(currentIndex + "/" + pendingTasks.size(), title, progress, true, move, path, Math.round(pendingTasks.get(currentIndex - 1).getSource(0).getSize()),
                    Math.round(amount)));
        }else      EventBus.getInstance().post(new ProgressEvent(currentIndex + "/" + pendingTasks.size(), title, progress, true, move, path,0,0));

        notificationViews.setTextViewText(R.id.file, title);
        if (move) notificationViews.setTextViewText(R.id.copyType, "Moving");
        else notificationViews.setTextViewText(R.id.copyType, "Copying");
        // Reuses id 101 from startForeground, so this updates the foreground notification rather
        // than adding one.
        notificationManager.notify(101, notificationBuilder.build());
    }
    /**
     * Total bytes for the whole operation, read from the start intent before createProgressTracker
     * passes it to the tracker.
     */
    long totalSize=0;
    long copiedSize=0;
    /**
     * Target paths handed to the media scanner when the queue ends or is stopped.
     */
    ArrayList<String> scannedPaths=new ArrayList<>();
    /**
     * Starts the first job: the reader thread is started before the copy thread is built, and the
     * index is advanced before the copy thread starts. Needs a non-empty queue, which
     * onStartCommand checks.
     */
    public void startNextTask() {
        scannedPaths.clear();
        // Seeds the scan list with the first job's target; finished jobs append theirs later.
        scannedPaths.add(pendingTasks.get(currentIndex).getTargetPath(0));
        (readerThread=new StreamReaderThread(pendingTasks.get(currentIndex))).start();
        copyThread=new CopyThread(pendingTasks.get(currentIndex),this,progressTracker, getApplicationContext());
        // The running task is currentIndex - 1 for the copy thread's first progress report.
        currentIndex++;
        copyThread.start();
        Log.d("TAG","After initial Start "+currentIndex);
    }
    /**
     * A non-directory always qualifies. A directory qualifies only if every child from
     * listChildren(false) is a directory that qualifies in turn or a path already recorded in
     * processedPaths. An empty directory qualifies.
     */
    public  boolean canDeleteTree(FileEntry fileEntry)
    {
        if(fileEntry.isDirectory())
        {
            boolean shouldDelete = true;
            // Recursion runs through isSkippable, so a directory holding a processed file and an
            // empty subdirectory qualifies, but one holding any unprocessed file does not.
            List<FileEntry> children = fileEntry.listChildren(false);
            for(FileEntry childEntry:children)
            {
                if (!isSkippable(childEntry)) {
                    shouldDelete = false;
                    break;
                }
            }
            if(shouldDelete){Log.d("DELETE","YES OFCOURSE"+fileEntry.getPath());
                return true;}
            else {
                Log.d("DELETE", "NO OFCOURSE" + fileEntry.getPath());
                return false;
            }
        }
        return true;
    }
    @Override
    public void onTaskDone() {
        // In move mode this only records the finished task's source and starts deleting it.
        // The service passes itself as the scan callback, and no next task is started here.
        if (move) {
            Log.d("threadFinished",currentIndex+" i is--"  + " and mBuffersize" + pendingTasks.size());
            // Guards against running past the queue before reading job currentIndex - 1, the one
            // that just finished.
            if (pendingTasks.size() >currentIndex-1) {
                try{ scannedPaths.add(pendingTasks.get(currentIndex - 1).getTargetPath(0));}catch (Exception ignored){}
                if (pendingTasks.get(currentIndex - 1).getSource(0) != null) {
                    Log.d("threadFinishedSource", "PATH--" + pendingTasks.get(currentIndex - 1).getSource(0).getPath());
                    // Recording the source here lets canDeleteTree later accept directories that
                    // contain it.
                    processedPaths.add(pendingTasks.get(currentIndex - 1).getSource(0).getPath());
                    File file = new File(pendingTasks.get(currentIndex - 1).getSource(0).getPath());
                    // Builds a fresh entry from the source's state on disk for the delete task.
                    FileEntry entry = new FileEntry(file.getPath(), FileUtils.getMimeType(file), file.lastModified(), file.length(), file.isDirectory());
                    entry.setDisplayName(file.getName());
                    new SourceDeleteTask(getContentResolver(), getApplicationContext(), this).execute(entry);
                }
            }
        } else {
            // In copy mode the next task starts while the previous task's target is queued for
            // scanning. With no tasks left, or after a stop, the scan runs and the service stops.
            if (!stopped && currentIndex < pendingTasks.size()) {
                (readerThread=new StreamReaderThread(pendingTasks.get(currentIndex))).start();
                copyThread=new CopyThread(pendingTasks.get(currentIndex),this,progressTracker, getApplicationContext());
                try {
                    // Before the increment, currentIndex - 1 is the job that just finished, so its
                    // target joins the scan list.
                    if(pendingTasks.size()>currentIndex-1)
                        scannedPaths.add(pendingTasks.get(currentIndex-1).getTargetPath(0));
                }catch (Exception ignored){}

                currentIndex++;
                copyThread.start();
                Log.d("OVER","Beean over"+currentIndex);
            } else {
                try {
                    // Here currentIndex - 1 is the last job started; an empty queue makes the
                    // lookup throw, which is ignored.
                    scannedPaths.add(pendingTasks.get(currentIndex-1).getTargetPath(0));
                }catch (Exception ignored){}
                scanMediaFiles();
                Log.d("OVER","All task over");
                EventBus.getInstance().post(new SdcardRefreshEvent());
                // Same event shape as progress updates but with the boolean flag false, an empty
                // path and zero sizes.
                EventBus.getInstance().post(new ProgressEvent(currentIndex + "/" + pendingTasks.size(), "finishing", 0.0f, false, move, "",0,0));
                stopForeground(true);
                stopSelf();
            }
        }
    }
    public boolean  isSkippable(FileEntry fileEntry){
        return (fileEntry.isDirectory() && canDeleteTree(fileEntry)) || processedPaths.contains(fileEntry.getPath())  ;
    }
    StreamReaderThread readerThread;
    CopyThread copyThread;
    @Override
    public void onTaskStopped() {
        // currentIndex already points past the running job, so this adds the next queued job's
        // target; when none is left the lookup throws and is ignored.
        try{ scannedPaths.add(pendingTasks.get(currentIndex).getTargetPath(0));}catch (Exception ignored){}
        try {
            scanMediaFiles();
            EventBus.getInstance().post(new SdcardRefreshEvent());
            EventBus.getInstance().post(new ProgressEvent(currentIndex + "/" + pendingTasks.size(), "finishing", 0.0f, false, move, "",0,0));
            stopForeground(true);
            stopSelf();
        } catch (Exception ignored){}
    }


    @Override
    public void onComplete() {
        // This either chains to the next task or, after the last one, deletes the qualifying move
        // sources, posts the finish events and stops. After a stop it ends as a cancelled task does.
        if (stopped) {
            onTaskStopped();
            return;
        }
        if (currentIndex<pendingTasks.size()) {
            (readerThread=new StreamReaderThread(pendingTasks.get(currentIndex))).start();
            copyThread=new CopyThread(pendingTasks.get(currentIndex),this,progressTracker, getApplicationContext());
            currentIndex++;
            copyThread.start();
            Log.d("OVER","Beean over"+currentIndex);
        }else
        {
            Log.d("OVER","All task over");
            // Keeps only sources whose whole tree is directories or processed paths, so a source
            // with anything not moved is left in place.
            ArrayList<FileEntry> listToDelete=new ArrayList<>();
            for(int i=0;i<filesToDelete.size();i++){
                if(canDeleteTree(filesToDelete.get(i))) {
                    listToDelete.add(filesToDelete.get(i));
                }
            }

            if(listToDelete.size()>0)
                new DeleteTask(getContentResolver(), getApplicationContext()).execute(listToDelete);
            EventBus.getInstance().post(new SdcardRefreshEvent());
            EventBus.getInstance().post(new ProgressEvent(currentIndex + "/" + pendingTasks.size(), "finishing", 0.0f, false, move, "",0,0));
            stopForeground(true);
            stopSelf();
            // Runs after stopSelf, which only asks the system to stop the service, so the scan
            // still happens.
            scanMediaFiles();
        }

    }
    /**
     * The listener turns each progress report into a notification update and a ProgressEvent. The
     * title is the root's file name.
     */
    public TransferProgress createProgressTracker() {
        TransferProgress tracker = new TransferProgress(-1);
        // totalSize must already be set; onStartCommand reads it from the intent just before
        // calling this.
        tracker.setTotalSize(totalSize);
        tracker.setListener(new TransferProgress.ProgressListener() {
            @Override
            public void onProgress(String root, float p1, float p2, float progress, float globalSpeed, String cPath) {
                String title = new File(root).getName();
                // The reported amount is the current length of the file at cPath, not a running
                // byte count.
                publishProgress(title, progress, new File(cPath).length(), cPath);
            }
        });
        return tracker;

    }
    public void scanMediaFiles() {
       try {
           // Scans every collected target; passing null MIME types leaves type detection to the
           // scanner, and any failure is swallowed.
           String[] scanPaths = scannedPaths.toArray(new String[scannedPaths.size()]);
           MediaScannerConnection.scanFile(getApplicationContext(), scanPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
               @Override
               public void onScanCompleted(String path, Uri uri) {

               }
           });
       }catch (Exception ignored){}

    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LocalFileOperationService", "In onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart with a null intent, possible under START_STICKY, falls through and does
        // nothing.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.filemangerapp.action.startforeground")) {
                notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                 notificationBuilder=new NotificationCompat.Builder(this);
                currentIndex=0;
            // Queue and delete list come from shared AppController state, which the caller must
            // fill before sending this action.
            pendingTasks=((AppController)getApplicationContext()).getFileSystems();
                filesToDelete=((AppController)getApplicationContext()).getFileSystemEntries();
            // Requires the start intent to carry extras; "move" switches completion handling to
            // the delete path.
            move= intent.getExtras().getBoolean("move");
                Log.d("MOVEEEEEEEE",  "--" +move);
                Log.d("Sizeee", pendingTasks.size() +"--");
                Log.i("LocalFileOperationService", "Received Start Foreground Intent ");
                // Tapping the notification reopens MainActivity in a fresh task, passing along the
                // "from.sec" extra from this intent.
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setAction("com.truiton.foregroundservice.action.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.putExtra(ExtraKeys.OPENED_FROM_EXTRA, true);
                notificationIntent.putExtra("com.filemangerapp.from.sec", intent.getExtras().getString("com.filemangerapp.from.sec"));
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);

                notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
                notificationViews.setTextViewText(R.id.file, "");
                notificationViews.setTextViewText(R.id.copyType, "");

                notificationBuilder.setAutoCancel(false) ;
                notificationBuilder.setSmallIcon(R.drawable.picture_dummy);
                notificationBuilder.setOngoing(true);

                notificationBuilder.setContent(notificationViews);
                  notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setOngoing(true);
                startForeground(101,
                         notificationBuilder.build());

            } else if (intent.getAction().equals(
                    "com.truiton.foregroundservice.action.prev")) {
                // The previous, play and next actions are only logged.
                Log.i("LocalFileOperationService", "Clicked Previous");
            } else if (intent.getAction().equals(
                    "com.truiton.foregroundservice.action.play")) {
                Log.i("LocalFileOperationService", "Clicked Play");
            } else if (intent.getAction().equals(
                    "com.truiton.foregroundservice.action.next")) {
                Log.i("LocalFileOperationService", "Clicked Next");
            } else if (intent.getAction().equals(
                    "com.filemangerapp.action.stopforeground")) {
                Log.i("LocalFileOperationService", "Received Stop Foreground Intent");
                // The stopped flag keeps onTaskDone and onComplete from chaining to another job
                // once the running one ends.
                stopped=true;
                if(copyThread!=null)
                copyThread.interrupt();
                if(readerThread!=null)
                    readerThread.interrupt();

                stopForeground(true);
                stopSelf();
            }
            try {
                // Only the start action with a non-empty queue launches work; totalSize is read
                // first because the tracker receives its value at creation. Any failure here stops
                // the service.
                if (pendingTasks.size() > 0 && intent.getAction().equals("com.filemangerapp.action.startforeground")) {
                    totalSize = intent.getExtras().getLong("totalSize");
                    Log.d("TOTAL Byte", totalSize + "");
                    progressTracker = createProgressTracker();
                    startNextTask();
                }
                Log.i("LocalFileOperationService", "Received Stop Foreground Intent2");}catch (Exception e){e.printStackTrace(); stopForeground(true);
                    stopSelf();}
        }
        // START_STICKY lets the system restart the service with a null intent, handled at the top.
        return START_STICKY;
    }

}
