/*
 * Collects document files such as PDFs, office files and text files from external storage as
 * DocumentItems and reports them to a DocumentLoadListener. queryDocuments is static and can run
 * on its own. It reads DATA and TITLE from the MediaStore files table and keeps paths ending in a
 * listed suffix, or, when the query yields no cursor, walks the storage tree. The task runs it in
 * doInBackground, then onPostExecute hands the list and a non-empty flag to the listener.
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

public class DocumentScanTask extends AsyncTask {

    ArrayList<DocumentItem> documents = new ArrayList<>();
    Context context;
    DocumentLoadListener callback;

    public DocumentScanTask(Context context, DocumentLoadListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public static ArrayList<DocumentItem> queryDocuments (Context context) {
        ArrayList<DocumentItem> documents = new ArrayList<>();
        String[] documentProjections  = new String[] {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};
        final Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), documentProjections, null, null, null);
        // Suffixes are matched literally and case-sensitively against the whole path:
        // "report.docx" matches ".docx", while "Report.PDF" matches none.
        String[] documentFormats = {".pdf", ".xml", ".html", ".asm", ".text/x-asm", ".def",".in",".rc",".list",".log",".pl",".prop",".properties",".rc",".doc",".docx",".msg",".odt",".pages",".rtf",".txt",".wpd",".wps",".xls",".ppt",".xlsx",".xltx",".pptx",".ppsx",".epub",".json"};

        if (cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do{

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));

                    Log.d("titlw",title+"------------");
                    if(path != null && endsWithAny(documentFormats, path)){
                        // Cursor items are named from TITLE; walk items use File.getName(), so the
                        // two sources can name the same file differently.
                        documents.add(new DocumentItem(FileUtils.getMimeType(new File(path)), title, path));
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
            // The walk fills docs in place, starting from the external storage root.
            docs = scanDocumentDirectory(initialFile, docs);

            return docs;
        }


        return documents;
    }

    /**
     * Appends to docs in place and returns the same list, so recursive results need no merging. A
     * directory whose listFiles returns null throws inside the try and is skipped.
     */
    private static ArrayList<DocumentItem> scanDocumentDirectory(File directory, ArrayList<DocumentItem> docs){
        // Must stay equal to documentFormats in queryDocuments, or the cursor path and the walk
        // would accept different files.
        String[] documentFormats = {".pdf", ".xml", ".html", ".asm", ".text/x-asm", ".def",".in",".rc",".list",".log",".pl",".prop",".properties",".rc",".doc",".docx",".msg",".odt",".pages",".rtf",".txt",".wpd",".wps",".xls",".ppt",".xlsx",".xltx",".pptx",".ppsx",".epub",".json"};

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
                        scanDocumentDirectory(child,docs);
                    }
                }
            }catch (Exception e){

            }

        }

        return docs;
    }

    /**
     * Returns true at the first suffix the path ends with; an empty array gives false.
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


    protected String loadDocuments(String... params) {
        // Both paths of queryDocuments return a new list, so documents is not null after this
        // line.
        documents = queryDocuments(context);

        return null;
    }

    protected void deliverResult(String finalString) {
        super.onPostExecute(finalString);

        if(documents != null){
            // true only when at least one document was found; for example, five files give (true,
            // list), and none give (false, empty list).
            if(documents.size() > 0){
                callback.onDocumentsLoaded(true, documents);
            }
            else{
                callback.onDocumentsLoaded(false, documents);
            }
        }
        else{
            callback.onDocumentsLoaded(false, documents);
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params are ignored; the only output is the documents field.
        return loadDocuments();
    }

    @Override
    protected void onPostExecute(Object finalString) {
        deliverResult((String)finalString);
    }


}
