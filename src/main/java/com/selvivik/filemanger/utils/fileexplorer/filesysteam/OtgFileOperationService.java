/*
 * Moves or copies files between local storage and a USB mass-storage device (libaums UsbFile) from
 * a started foreground service. The start action builds an ongoing notification and reads the move
 * flag and destination from the extras. It then starts one AsyncTask: InternalCopyTask (local
 * files to USB), OtgCopyTask (USB entries into targetRoot) or UsbCopyTask (USB entries into
 * destinationPath). Their recursive copy methods run on a background thread, share the cancelled,
 * copyError, doneCount and totalCount fields, and post ProgressEvent and UsbRootEvent per
 * 4096-byte chunk. A finished task posts refresh and "finishing" events and stops the service;
 * onDestroy cancels running tasks.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.RemoteViews;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.OtgTransferDialogActivity;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class OtgFileOperationService extends Service implements CompletionCallback {

    /**
     * Local folder that UsbCopyTask writes into, set from the "usbdestination" extra;
     * isInsideDestination uses it as the base, and every "finishing" event carries it. It stays
     * empty for transfers onto the USB device.
     */
    public String destinationPath = "";
    /**
     * Error flag shared by the copy methods: they reset it before an item and set it on failure,
     * and copyLocalFileToOtg and copyOtgEntryToLocal OR each child's value into a local failed
     * flag before storing the total back here.
     */
    boolean copyError = false;
    /**
     * Shown as doneCount + "/" + totalCount in progress events; each task sets totalCount to the
     * number of top-level items and raises doneCount before handling one, so the first item shows
     * 1/N.
     */
    int totalCount = 0;
    int doneCount = 0;
    /**
     * Set by onDestroy and by each task's onCancelled, and cleared by each task constructor; the
     * copy loops test it between chunks and between children.
     */
    boolean cancelled = false;
    /**
     * Destination root on the USB device for InternalCopyTask and OtgCopyTask, taken from
     * AppController.getInternalRoot() when the start action runs.
     */
    UsbFile targetRoot;
    // prefix of the paths reported in progress events for files written to the USB device
    String usbPath = "Usb://";
    /**
     * Each task constructor stores itself in one of these fields so onDestroy can cancel it.
     */
    InternalCopyTask internalTask;
    UsbCopyTask usbCopyTask;
    /**
     * USB root from AppController. Every progress chunk sends it in a UsbRootEvent.
     */
    UsbFile usbRoot;
    long totalBytes = 0;
    long copiedBytes = 0;
    OtgCopyTask otgCopyTask;
    /**
     * From the "move" extra: picks move over copy, labels the notification "Moving", and lets the
     * copy methods delete a source once it is fully copied.
     */
    boolean moving = false;
    /**
     * Created by the start action; updateNotification dereferences the view, builder and manager,
     * so no copy may begin before that action has run.
     */
    RemoteViews notificationView;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    public OtgFileOperationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("FileOperationService", "In onDestroy");
        // cancelled is set first so the copy loops, which test this field, stop at their next
        // chunk or child.
        cancelled = true;
        if(internalTask!=null)
            internalTask.cancel(true);
        if(otgCopyTask!=null)
            otgCopyTask.cancel(true);
        if(usbCopyTask!=null)
            usbCopyTask.cancel(true);
        // A null root tells listeners that no transfer runs any more.
        EventBus.getInstance().post(new UsbRootEvent(null));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and an intent without an action does
        // nothing.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.filemangerapp.action.startforeground")) {
                // The notification fields are built before any task starts because every copy
                // method calls updateNotification.
                notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(this);

                Log.i("FileOperationService", "Received Start Foreground Intent ");
                // Tapping the notification opens OtgTransferDialogActivity in a new, cleared task,
                // with the source flag forwarded from the start intent.
                Intent notificationIntent = new Intent(this, OtgTransferDialogActivity.class);
                notificationIntent.setAction("com.truiton.foregroundservice.action.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.putExtra(ExtraKeys.OPENED_FROM_EXTRA, true);
                // getExtras() is used here and below without a null check, so the start intent
                // must carry extras, including the "usbdestination" string.
                notificationIntent.putExtra("com.filemangerapp.from.sec",intent.getExtras().getString("com.filemangerapp.from.sec"));
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);


                notificationView = new RemoteViews(getPackageName(), R.layout.notification);
                // getBoolean gives false when "move" is absent, so the default is a copy.
                moving = intent.getExtras().getBoolean("move");

                if (intent.getExtras().containsKey("usbpath"))
                    usbPath = intent.getExtras().getString("usbpath");

                notificationView.setTextViewText(R.id.file, "");
                notificationView.setTextViewText(R.id.copyType, "");
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setSmallIcon(R.drawable.picture_dummy);

                notificationBuilder.setOngoing(true);

                notificationBuilder.setContent(notificationView);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setOngoing(true);
                // Id 101 matches the notify call in updateNotification, so each update replaces
                // the foreground notification instead of adding one.
                startForeground(101,
                        notificationBuilder.build());
                usbRoot = ((AppController) getApplicationContext()).getUsbRoot();
                // The sentinel "no.path.otg.operation" selects a transfer onto the USB device; any
                // other value is taken as the local destination folder.
                if (intent.getExtras().getString("usbdestination").equals("no.path.otg.operation")) {
                    // the transfer goes onto the USB device
                    Set<File> sourceSet = ((AppController) getApplicationContext()).getSelectedFiles();
                    targetRoot = ((AppController) getApplicationContext()).getInternalRoot();
                    // The "otg.operation" extra marks a USB-to-USB job: only the values otg.move
                    // and otg.copy start OtgCopyTask over the UsbFile list from
                    // AppController.getTasks(). Whether it moves or copies is decided by the
                    // moving flag, not by this value.
                    if(intent.getExtras().containsKey("otg.operation")){
                        if(intent.getExtras().getString("otg.operation").equals("otg.move")
                                ||intent.getExtras().getString("otg.operation").equals("otg.copy")){
                            ArrayList<UsbFile> otg = ((AppController) getApplicationContext()).getTasks();
                            new OtgCopyTask().execute(otg);
                        }
                    }else {
                        // Without that extra the local files selected in AppController are copied
                        // onto targetRoot.
                        new InternalCopyTask().execute(sourceSet);
                    }
                } else {
                    // destinationPath is set before the task starts because isInsideDestination
                    // resolves every target against it.
                    destinationPath = intent.getExtras().getString("usbdestination");
                    ArrayList<UsbFile> usb = ((AppController) getApplicationContext()).getTasks();
                    new UsbCopyTask().execute(usb);
                }

            } else if (intent.getAction().equals("com.truiton.foregroundservice.action.prev")) {
                // The prev, play and next actions are only logged.
                Log.i("FileOperationService", "Clicked Previous");
            } else if (intent.getAction().equals("com.truiton.foregroundservice.action.play")) {
                Log.i("FileOperationService", "Clicked Play");
            } else if (intent.getAction().equals("com.truiton.foregroundservice.action.next")) {
                Log.i("FileOperationService", "Clicked Next");
            } else if (intent.getAction().equals("com.filemangerapp.action.stopforeground")) {
                Log.i("FileOperationService", "Received Stop Foreground Intent");
                // A stop request posts the same "finishing" event a finished task posts; stopSelf
                // then leads to onDestroy, which cancels any running task.
                EventBus.getInstance().post(new ProgressEvent("", "finishing", 0, false, moving,
                        destinationPath, 0, 0));
                stopForeground(true);
                stopSelf();
            }
        }
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent, which the check at the top ignores.
        return START_STICKY;
    }

    /**
     * Copies a USB entry into target on the same device, recreating folders by name and recursing
     * into each child until cancelled is set.
     */
    public void copyEntryToOtg(UsbFile target, UsbFile fileEntry) {
        if (fileEntry.isDirectory()) {
            UsbFile destinationDirectory = null;
            try {
                // A failed createDirectory sets copyError and the folder's children are skipped.
                destinationDirectory = target.createDirectory(fileEntry.getName());
            } catch (IOException e) {
                copyError = true;
                e.printStackTrace();
            }
            if (destinationDirectory != null) {
                try {
                    // Any exception while listing children ends the loop without touching
                    // copyError.
                    for (int i = 0; i < fileEntry.listFiles().length; i++) {
                        /*if fileEntry is a directory recursively call on each
                        file inside the directory*/
                        if (!cancelled) {
                            copyError = false;
                            copyEntryToOtg(destinationDirectory, fileEntry.listFiles()[i]);
                        } else
                            break;
                    }
                } catch (Exception e) {

                }

            }
        } else {
            try {
                // Files go in 4096-byte chunks read at an offset; setLength reserves the full size
                // on the target before any byte is written.
                ByteBuffer buffer = ByteBuffer.allocate(4096);
                long size = fileEntry.getLength();
                UsbFile outputFile = target.createFile(fileEntry.getName());
                outputFile.setLength(size);
                UsbFileOutputStream outputStream = new UsbFileOutputStream(outputFile);

                final String filename = outputFile.getName();

                updateNotification(filename, 0, 0, 0);
                if (outputStream != null) {
                    long offset = 0;
                    while (offset < size&&!cancelled) {
                        // The last chunk is cut to what remains: for 10000 bytes the limits are
                        // 4096, 4096 and 1808, and offset goes 0, 4096, 8192, 10000.
                        buffer.limit((int) Math.min(buffer.capacity(), size - offset));
                        fileEntry.read(offset, buffer);
                        outputStream.write(buffer.array(), 0, buffer.limit());
                        buffer.clear();
                        // The event reports offset before this chunk is added, so in that example
                        // the last event shows 8192 of 10000.
                        EventBus.getInstance().post(new ProgressEvent(doneCount + "/" + totalCount, filename,
                                0, true, moving, "Usb://" + outputFile.getParent() + "/" + outputFile.getName(), size, offset));
                        EventBus.getInstance().post(new UsbRootEvent(usbRoot));
                        offset += buffer.limit();
                    }
                    outputStream.close();
                }

            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                // Only this catch, for exceptions other than IOException, sets copyError in the
                // file branch.
                e.printStackTrace();
                copyError = true;
            }
        }
    }

    /**
     * Copies a local file or directory tree onto the USB device. In move mode, once a copy ends
     * with copyError false, a SourceDeleteTask runs for the source with this service as its
     * completion callback.
     */
    public void copyLocalFileToOtg(UsbFile target, File fileEntry) {
        if (fileEntry.isDirectory()) {
            UsbFile destinationDirectory = null;
            try {
                destinationDirectory = target.createDirectory(fileEntry.getName());
            } catch (IOException e) {
                copyError = true;
                e.printStackTrace();
            }
            // listFiles() returns null for an unreadable folder; that counts as an error and none
            // of its content is copied.
            if (fileEntry.listFiles() == null)
                copyError = true;
            else if (destinationDirectory != null) {
                // Each child resets copyError, so failed gathers the OR across children; with no
                // children it stays false and the folder counts as copied.
                boolean failed = false;
                for (int i = 0; i < fileEntry.listFiles().length; i++) {
                    /*if fileEntry is a directory recursively call on each
                        file inside the directory*/
                    if (!cancelled) {
                        copyError = false;
                        copyLocalFileToOtg(destinationDirectory, fileEntry.listFiles()[i]);
                        failed |= copyError;
                    } else
                        break;

                }
                copyError = failed;
                // In move mode the source folder is deleted only when every child copied and no
                // cancel came; its files were already handed to their own delete tasks one by one.
                if (moving&&!copyError&&!cancelled) {
                    FileEntry fileEntryModel = new FileEntry(fileEntry.getPath(),
                            FileUtils.getMimeType(fileEntry), fileEntry.lastModified(),
                            fileEntry.length(), fileEntry.isDirectory());
                    fileEntryModel.setDisplayName(fileEntry.getName());
                    new SourceDeleteTask(this.getContentResolver(),
                            getApplicationContext(),this).execute(new FileEntry[]{fileEntryModel});
                }

            }
        } else {
            try {
                copyError = false;
                InputStream inputStream = new FileInputStream(fileEntry);

                ByteBuffer buffer = ByteBuffer.allocate(4096);
                UsbFile outputFile = target.createFile(fileEntry.getName());

                final String filename = fileEntry.getName();
                long size = fileEntry.length();

                // setLength reserves the full size on the device before the stream writes.
                outputFile.setLength(size);
                UsbFileOutputStream outputStream = new UsbFileOutputStream
                        (outputFile);

                updateNotification(filename, 0, 0, 0);
                int offset = 0;
                int read;
                // The loop ends when read returns -1 at the end of the file or when cancelled is
                // set; a cancel leaves the part already written on the device.
                while ((read = inputStream.read(buffer.array())) > 0) {
                    if (!cancelled) {
                        outputStream.write(buffer.array(), 0, read);
                        EventBus.getInstance().post(new ProgressEvent(doneCount + "/" + totalCount, filename, 0
                                , true, moving, usbPath + "/" + outputFile.getName(), size, offset));
                        EventBus.getInstance().post(new UsbRootEvent(usbRoot));
                        offset += buffer.limit();
                    } else
                        break;

                }
                inputStream.close();
                outputStream.close();
                // A cancel breaks the loop above, so this check keeps the source of a partly
                // copied file.
                if (moving&&!copyError&&!cancelled) {
                    FileEntry fileEntryModel = new FileEntry(fileEntry.getPath(),
                            FileUtils.getMimeType(fileEntry), fileEntry.lastModified(),
                            fileEntry.length(), fileEntry.isDirectory());
                    fileEntryModel.setDisplayName(fileEntry.getName());
                    new SourceDeleteTask(this.getContentResolver(),
                            getApplicationContext(),this)
                            .execute(new FileEntry[]{fileEntryModel});
                }
            } catch (FileNotFoundException fe) {
                // Every failure in the file branch sets copyError, which a parent folder call ORs
                // into its own result.
                fe.printStackTrace();
                copyError = true;
            } catch (IOException ie) {
                ie.printStackTrace();
                copyError = true;
            } catch (Exception e) {
                e.printStackTrace();
                copyError = true;
            }
        }
    }

    /**
     * Does nothing. A deleted source has no effect on the running transfer.
     */
    @Override
    public void onComplete() {

    }

    /**
     * Copies a USB entry into the local folder targetPath, recursing into folders; in move mode an
     * entry is deleted from the device once it is fully copied.
     */
    public void copyOtgEntryToLocal(UsbFile fileEntry, String targetPath) {
        if (fileEntry.isDirectory()) {
            copyError=false;
            // An entry whose getParent() is null has its contents copied straight into targetPath;
            // any other folder gets a subfolder named after it.
            if(fileEntry.getParent()!=null)
                targetPath = targetPath+"/"+fileEntry.getName();
            // A name such as "../x" would resolve outside destinationPath; such a target sets
            // copyError and is skipped with all its contents.
            if (!isInsideDestination(targetPath)) {
                copyError = true;
                return;
            }
            File targetDirectory = new File(targetPath);
            if(!targetDirectory.exists())
                targetDirectory.mkdir();
            Log.d("LOOP","LOOP OF SERVICE ITS A FOLDER"+targetPath);

            try {


                // The child list is fetched once; each recursive call resets copyError itself, so
                // failed ORs the children's results.
                List<UsbFile> filesToCopy = Arrays.asList(fileEntry.listFiles());
                boolean failed = false;
                for (int i = 0; i < filesToCopy.size(); i++) {
                    if (!cancelled) {
                        copyOtgEntryToLocal(filesToCopy.get(i), targetPath);
                        failed |= copyError;
                    } else
                        break;

                }
                copyError = failed;
                /*
                 * Deleting the directory after the contents have been
                 * copied succesfully
                 */
                if(moving){
                    Log.d("TAG","DELETED");
                    if(!copyError&&!cancelled)
                        fileEntry.delete();
                }
            } catch (IOException e) {
                // An IOException from listing or deleting marks the folder as failed, which the
                // parent call ORs in.
                e.printStackTrace();
                copyError = true;
            }
        } else {

            copyError = false;
            // targetPath now names the file itself, and it is checked against destinationPath the
            // same way as a folder.
            targetPath = targetPath+"/"+fileEntry.getName();
            if (!isInsideDestination(targetPath)) {
                copyError = true;
                return;
            }
            Log.d("LOOP","LOOP OF SERVICE ITS A FILE"+targetPath);

            long startTime = System.currentTimeMillis();
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            long size = fileEntry.getLength();

            try {
                OutputStream outputStream = null;
                // A directly writable target gets a FileOutputStream; otherwise the stream comes
                // from the Storage Access Framework on API 21 and up, or from a document Uri on
                // API 19. On any other level outputStream stays null and the byte loop is skipped.
                if (StorageAccess.isWritable(new File(targetPath))) {
                    outputStream = new FileOutputStream(new File(targetPath));
                }else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Storage Access Framework
                        DocumentFile targetDocument = StorageAccess.getDocumentFile(new File(targetPath),
                                false,getApplicationContext());
                        outputStream =
                                getApplicationContext().getContentResolver().openOutputStream(
                                        targetDocument.getUri());
                    } else if (Build.VERSION.SDK_INT == 19) {
                        // Workaround for Kitkat ext SD card

                        Uri uri = DocumentUris.fromPath(new File(targetPath).getAbsolutePath()
                                , getApplicationContext());
                        outputStream = getContentResolver().openOutputStream(uri);
                    }
                }

                final String filename1 = fileEntry.getName();
                updateNotification(filename1, 0, 0, 0);

                long offset1 = 0;
                if(outputStream!=null) {
                    while (offset1 < size && !cancelled) {
                        // Same chunking as copyEntryToOtg: the limit is min(4096, remaining), and
                        // the event reports the offset before the chunk.
                        buffer.limit((int) Math.min(buffer.capacity(), size - offset1));
                        fileEntry.read(offset1, buffer);
                        outputStream.write(buffer.array(), 0, buffer.limit());
                        buffer.clear();
                        EventBus.getInstance().post(new ProgressEvent(doneCount + "/" + totalCount, filename1,
                                0, true, moving, targetPath, size, offset1));
                        EventBus.getInstance().post(new UsbRootEvent(usbRoot));
                        Log.d("JORDAN-O-T-I", "ONPROGRESS" + doneCount);
                        offset1 += buffer.limit();
                    }
                    outputStream.close();
                    if (moving) {
                        Log.d("TAG", "DELETEDELSE");
                        // The USB file is deleted only when offset1 reached size, so a cancelled
                        // copy keeps it; a 0-byte file skips the loop and is deleted at once since
                        // 0 >= 0.
                        if (!copyError && offset1 >= size)
                            fileEntry.delete();
                    }
                }
            } catch (IOException e) {
                Log.e("FileOperationService", "error copying!", e);
                copyError = true;
            }catch (Exception e){
                e.printStackTrace();
                copyError = true;
            }
        }

    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." and follows symbolic
     * links, then tests equality or a prefix ending in the separator. With destinationPath
     * /sdcard/Dest, /sdcard/Dest/a passes, while /sdcard/Dest2/a fails because the prefix is
     * /sdcard/Dest/. A failing canonical lookup returns false, so the entry is skipped.
     */
    private boolean isInsideDestination(String path) {
        try {
            String base = new File(destinationPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows the current file name and a "Moving" or "Copying" label, then reposts notification 101
     * from the builder, replacing the foreground one.
     */
    private void updateNotification(String filename, float rate, long size, long copied) {
        notificationView.setTextViewText(R.id.file, filename);
        if (moving) {
            notificationView.setTextViewText(R.id.copyType, "Moving");
        } else {
            notificationView.setTextViewText(R.id.copyType, "Copying");
        }
        notificationManager.notify(101, notificationBuilder.build());
    }

    /**
     * Moves entry into the target directory. An IOException is only logged and does not set
     * copyError.
     */
    public void transferEntry(UsbFile target, UsbFile entry) {
        try {
            // The event and notification show target's name, not the entry's, and the event
            // carries destinationPath; moveTo itself reports no progress.
            EventBus.getInstance().post(new ProgressEvent(doneCount + "/" + totalCount, target.getName(),
                    0, true, moving, destinationPath, 0, 0));
            updateNotification(target.getName(), 0, 0, 0);
            entry.moveTo(target);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the local files selected in AppController onto targetRoot one after another on the
     * AsyncTask background thread, replacing entries of the same name.
     */
    public class InternalCopyTask extends AsyncTask<Set<File>, Void, Void> {
        public InternalCopyTask() {
            // Registers itself for onDestroy and clears cancelled, so a flag left by an earlier
            // run does not stop this one.
            internalTask = this;
            cancelled = false;
        }

        @Override
        protected Void doInBackground(Set<File>... params) {
            Log.d("INTERNAL_OTG","INTERNAL_OTG"+params[0].size());
            // totalCount counts only the top-level selected items; files inside folders do not
            // change it.
            totalCount = params[0].size();
            List<String> items = new ArrayList<>();
            List<UsbFile> existingFile = new ArrayList<>();
            try {
                // The names on targetRoot are read once, before any copy; if listing fails,
                // nothing is replaced and the copies still run.
                UsbFile[] existing = targetRoot.listFiles();
                for (UsbFile f : existing) {
                    items.add(f.getName());
                    existingFile.add(f);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (File fileEntry : params[0]) {

                // Both the service's cancelled flag and the AsyncTask's own cancel state stop the
                // loop.
                if (!cancelled && !isCancelled()) {
                    copyError = false;
                    doneCount++;
                    Log.d("JORDAN-I-T-O", "" + "copyDone" + doneCount);


                    // an entry with the same name on the target gets replaced
                    if (items.contains(fileEntry.getName())) {
                        Log.d("NEED", "Replace");
                        try {
                            // indexOf finds the first entry with that name; a failing delete is
                            // only logged and the copy still runs.
                            existingFile.get(items.indexOf(fileEntry.getName())).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    copyLocalFileToOtg(targetRoot, fileEntry);
                } else {
                    break;
                }
            }
            return null;
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so a cancelled task
         * never reaches finishTask and posts no finishing event.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            finishTask(aVoid);
        }


        /**
         * Posts UsbRefreshEvent and a "finishing" ProgressEvent, then leaves the foreground and
         * stops the service.
         */
        protected void finishTask(Void aVoid) {
            EventBus.getInstance().post(new UsbRefreshEvent());

            EventBus.getInstance().post(new ProgressEvent("", "finishing", 0, false, moving,
                    destinationPath, 0, 0));
            stopForeground(true);
            stopSelf();

        }

    }

    /**
     * Copies or moves USB entries from AppController.getTasks() into targetRoot on the same
     * device, deleting same-named entries there first.
     */
    public class OtgCopyTask extends AsyncTask<ArrayList<UsbFile>, Void, Void> {
        public OtgCopyTask() {
            otgCopyTask = this;
            cancelled = false;
        }

        @Override
        protected Void doInBackground(ArrayList<UsbFile>... params) {
            totalCount = params[0].size();
            List<String> items = new ArrayList<>();
            List<UsbFile> existingFile = new ArrayList<>();
            try {
                // Any exception while listing leaves both lists empty, so nothing is replaced.
                UsbFile[] existing = targetRoot.listFiles();
                for (UsbFile f : existing) {
                    items.add(f.getName());
                    existingFile.add(f);
                }
            } catch (Exception e) {
            }
            // In move mode each entry is moved with moveTo and no bytes are copied; only this
            // branch checks isCancelled between items.
            if (moving) {

                for (int i = 0; i < params[0].size(); i++) {

                    doneCount = doneCount + 1;
                    if (isCancelled()) {
                        return null;
                    }
                    if (items.contains(params[0].get(i).getName())) {
                        Log.d("NEED", "Replace,");
                        try {
                            existingFile.get(items.indexOf(params[0].get(i).getName())).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    transferEntry(targetRoot, params[0].get(i));
                }
            } else {

                // The copy branch has no check between items; copyEntryToOtg itself stops at the
                // next chunk or child once cancelled is set.
                for (int i = 0; i < params[0].size(); i++) {
                    if (items.contains(params[0].get(i).getName())) {
                        Log.d("NEED", "Replace");
                        try {
                            existingFile.get(items.indexOf(params[0].get(i).getName())).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    doneCount = doneCount + 1;
                    copyEntryToOtg(targetRoot, params[0].get(i));
                }

            }
            return null;
        }

        /**
         * As in InternalCopyTask, this runs in place of onPostExecute after a cancel.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            finishTask(aVoid);
        }


        /**
         * Same end steps as InternalCopyTask.finishTask: UsbRefreshEvent, the finishing event,
         * then the service stops.
         */
        protected void finishTask(Void aVoid) {
            EventBus.getInstance().post(new UsbRefreshEvent());
            EventBus.getInstance().post(new ProgressEvent("", "finishing", 0, false, moving,
                    destinationPath, 0, 0));
            stopForeground(true);
            stopSelf();
        }

    }

    /**
     * Copies USB entries from AppController.getTasks() into the local destinationPath, one
     * top-level entry at a time.
     */
    public class UsbCopyTask extends AsyncTask<ArrayList<UsbFile>, Void, Void> {
        public UsbCopyTask() {
            usbCopyTask = this;
            cancelled = false;
        }

        @Override
        protected Void doInBackground(ArrayList<UsbFile>... params) {

            Log.d("LOOP", "LOOP OF SERVICE>>>>>>>>>>>" + params[0].size());
            Log.d("Loop", "Destination" + destinationPath);
            totalCount = params[0].size();
            Log.d("JORDAN-O-T-I", "total" + totalCount);
            for (int i = 0; i < params[0].size(); i++) {

                // Checked before each item, so a cancel between items stops the rest.
                if (cancelled || isCancelled())
                    break;
                doneCount = doneCount + 1;
                Log.d("JORDAN-O-T-I", "" + "copyDone" + doneCount);
                final UsbFile fileEntry = params[0].get(i);
                copyError = false;
                copyOtgEntryToLocal(fileEntry, destinationPath);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
            Log.d("CANCELLED", "YOOOO");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            finishTask(aVoid);
        }


        protected void finishTask(Void aVoid) {
            // Posts SdcardRefreshEvent instead of UsbRefreshEvent, since the files landed on local
            // storage, then the finishing event before the service stops.
            EventBus.getInstance().post(new SdcardRefreshEvent());
            EventBus.getInstance().post(new ProgressEvent("", "finishing", 0, false, moving,
                    destinationPath, 0, 0));
            stopForeground(true);
            stopSelf();
        }

    }

}
