/*
 * Finds APK files on external storage in the background and hands each parsed package's
 * ApplicationInfo and icon to an AppLoadListener. doInBackground runs queryApks, which reads paths
 * from the MediaStore files table, or, if that query yields no cursor, walks the storage tree
 * recursively. The cursor path fills the instance lists and the walk fills the static lists.
 * onPostExecute then calls deliverResult on the UI thread, which uses the fallback flag to choose
 * the pair to pass on.
 */
package com.selvivik.filemanger.utils.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.selvivik.filemanger.ui.helper.AppLoadListener;
import com.selvivik.filemanger.ui.model.AppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkScanTask extends AsyncTask {
    List<ApplicationInfo> apkInfoList = new ArrayList<>();
    ArrayList<AppItem> apkIconList = new ArrayList<>();
    /**
     * Static because scanDirectory is static and cannot reach the instance lists.
     */
    private static List<ApplicationInfo> apkInfos = new ArrayList<>();
    private static ArrayList<AppItem> apkIcons = new ArrayList<>();
    boolean fallback = false;
    Context context;
    AppLoadListener callback;

    public ApkScanTask(Context context, AppLoadListener callback) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * Depth-first walk in which files ending in ".apk" are parsed and subdirectories recurse. If
     * listFiles returns null, the loop throws and the outer catch skips that directory. A file
     * that fails to parse is dropped by the inner catch, so one bad archive never stops the walk.
     */
    private static void scanDirectory(File directory, Context context) {
        String[] suffix = {".apk"};
        if (directory.isDirectory()) {

            File[] listFiles = directory.listFiles();

            try {
                for (File child : listFiles) {
                    Log.d("PATHH", "" + child.getAbsolutePath());
                    if (!child.isDirectory()) {
                        if (child.getAbsolutePath() != null && endsWithAny(suffix, child.getAbsolutePath())) {
                            try {
                                File file = new File(child.getAbsolutePath());
                                Log.d("pathooooo","--"+child.getAbsolutePath());
                                PackageManager pm = context.getPackageManager();
                                PackageInfo mPInfo = null;
                                // getPackageArchiveInfo returns null for a file it cannot parse;
                                // the next line then throws, and the catch skips the file.
                                mPInfo = pm.getPackageArchiveInfo(file.getAbsolutePath()
                                        .toString(), 0);
                                // Pointing both source paths at the archive lets loadIcon read the
                                // icon from the uninstalled file.
                                mPInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                                mPInfo.applicationInfo.publicSourceDir = file
                                        .getAbsolutePath();
                                apkInfos.add(mPInfo.applicationInfo);
                                apkIcons.add(new AppItem(file,mPInfo.applicationInfo.loadIcon(pm)));

                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }

                        }
                    }
                    else{
                        scanDirectory(child,context);
                    }
                }
            }catch (Exception e){

            }

        }

    }

    /**
     * Case-sensitive and stops at the first match: "App.apk" matches ".apk", "App.APK" does not,
     * and an empty suffix array gives false.
     */
    static boolean endsWithAny(String[] sequences, String s) {
        boolean found = false;
        for (String sequence : sequences) {
            if (s.endsWith(sequence)) {
                found = true;
                break;
            }
        }
        return found;
    }

    protected String queryApks(String... params) {
        Uri apkUri = MediaStore.Files.getContentUri("external");
        final String[] columns = {MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE};

        final Cursor cursor = context.getContentResolver().query(
                apkUri, columns,
                null, null, null);

        if (cursor != null) {
            // The count check skips an empty result; the do-while then visits each row, starting
            // at the first.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {

                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Files.FileColumns.DATA));

                    // Rows with a null DATA value are skipped before the suffix test.
                    if (path != null && path.endsWith(".apk")) {
                        try {
                            File file = new File(path);
                            Log.d("pathooooo","--"+path);
                            PackageManager pm = context.getPackageManager();
                            PackageInfo mPInfo = null;
                            mPInfo = pm.getPackageArchiveInfo(file.getAbsolutePath()
                                    .toString(), 0);
                            mPInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                            mPInfo.applicationInfo.publicSourceDir = file
                                    .getAbsolutePath();
                            apkInfoList.add(mPInfo.applicationInfo);
                            apkIconList.add(new AppItem(file,mPInfo.applicationInfo.loadIcon(pm)));

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        } else {
            // No media store cursor: walk external storage instead
            fallback = true;
            File initialFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            scanDirectory(initialFile, context);
        }

        // Always null; the results travel in the list fields.
        return null;
    }



    protected void deliverResult(String finalString) {
        Log.d("FILE PA", "--" + apkInfoList.size());
        Log.d("FILE File", "--" + apkIconList.size());
        if (!fallback) {
            callback.onAppsLoaded(apkInfoList, apkIconList);
        } else {
            callback.onAppsLoaded(apkInfos, apkIcons);

        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        // The params array is ignored.
        return queryApks();
    }

    @Override
    protected void onPostExecute(Object finalString) {
        deliverResult((String)finalString);
    }


}
