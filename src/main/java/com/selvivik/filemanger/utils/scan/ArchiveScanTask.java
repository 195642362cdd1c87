/*
 * Collects archive files from external storage as DocumentItems and reports them to a
 * DocumentLoadListener. queryArchives is static, so it can run without a task. It reads DATA and
 * TITLE from the MediaStore files table and keeps paths ending in an archive suffix, or walks the
 * storage tree when the query yields no cursor. The task runs it in doInBackground, then
 * onPostExecute passes the list and a non-empty flag to the listener.
 */
package com.selvivik.filemanger.utils.scan;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.scan.listener.DocumentLoadListener;
import com.selvivik.filemanger.utils.scan.model.DocumentItem;

import java.io.File;
import java.util.ArrayList;

public class ArchiveScanTask extends AsyncTask {

    ArrayList<DocumentItem> archives = new ArrayList<>();
    Context context;
    DocumentLoadListener callback;

    public ArchiveScanTask(Context context, DocumentLoadListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Items from the cursor are named from the TITLE column, while items from the walk use
     * File.getName(), the full file name such as "photos.zip".
     */
    public static ArrayList<DocumentItem> queryArchives (Context context) {
        ArrayList<DocumentItem> archives = new ArrayList<>();
        String[] documentProjections  = new String[] {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};
        final Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), documentProjections, null, null, null);
        // Suffixes are compared literally and case-sensitively with the whole path, e.g.
        // "a.tar.gz" is kept and "b.ZIP" is not.
        String[] archiveFormats = {".zip", ".rar",".7z",".gz",".tar",".jar"};

        if (cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do{

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));

                    Log.d("titlw",title+"------------");
                    if(path != null && endsWithAny(archiveFormats, path)){
                        archives.add(new DocumentItem(FileUtils.getMimeType(new File(path)), title, path));
                    }

                }
                while(cursor.moveToNext());

            }

            cursor.close();
        }
        else
        {

            ArrayList<DocumentItem> docs = new ArrayList<>();
            File initialFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            docs = scanArchiveDirectory(initialFile, docs);

            return docs;
        }

        return archives;
    }

    /**
     * Appends matches to docs in place and returns that same list, so the recursive call's return
     * value can be ignored. A directory whose listFiles returns null throws inside the try and is
     * skipped, along with its remaining children.
     */
    private static ArrayList<DocumentItem> scanArchiveDirectory(File directory, ArrayList<DocumentItem> docs){
        // Must stay equal to archiveFormats in queryArchives, or the cursor path and the walk
        // would accept different files.
        String[] documentFormats = {".zip", ".rar",".7z",".gz",".tar",".jar"};
        if( directory.isDirectory()){

            File[] listFiles = directory.listFiles();

            try {
                for(File child : listFiles){
                    Log.d("PATHH", "" + child.getAbsolutePath());
                    if(!child.isDirectory()){
                        if(child.getAbsolutePath() != null && endsWithAny(documentFormats, child.getAbsolutePath())){
                            docs.add(new DocumentItem(FileUtils.getMimeType(new File(child.getAbsolutePath())), child.getName(), child.getAbsolutePath()));
                        }
                    }
                    else{
                        scanArchiveDirectory(child,docs);
                    }
                }
            }catch (Exception e){

            }

        }

        return docs;
    }

    /**
     * Returns true at the first suffix the path ends with; an empty suffix array gives false.
     */
    static boolean endsWithAny(String[] sequences, String s){
        boolean found = false;
        for(String sequence : sequences){
            if(s.endsWith(sequence)){
                found = true;
                break;
            }
        }
        return found;
    }


    protected String loadArchives(String... params) {
        // queryArchives returns a new list on both of its paths, so archives is not null after
        // this line.
        archives = queryArchives(context);

        return null;
    }

    protected void deliverResult(String finalString) {
        super.onPostExecute(finalString);

        // The flag is true only for a non-empty list: three archives give (true, list), and none
        // give (false, empty list).
        if(archives != null){
            if(archives.size() > 0){
                callback.onDocumentsLoaded(true, archives);
            }
            else{
                callback.onDocumentsLoaded(false, archives);
            }
        }
        else{
            callback.onDocumentsLoaded(false, archives);
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params are ignored, and loadArchives always returns null, so onPostExecute casts null to
        // String.
        return loadArchives();
    }

    @Override
    protected void onPostExecute(Object finalString) {
        deliverResult((String)finalString);
    }


}
