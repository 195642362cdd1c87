/*
 * Shows compressed-archive documents found by an ArchiveScanTask in a three-column grid; a tap
 * opens a file, and a long press starts a selection for info, copy, cut, delete, share or
 * select-all. onActivityCreated first makes sure storage-write permission is held, asking with
 * request code 112 on Android M and later, then calls loadDocuments. loadDocuments resets the list
 * and adapter, shows the spinner and starts the scan, which reports back through
 * onDocumentsLoaded. Selection lives in selectedItems, which is handed to the adapter, and
 * selectedFiles, which each action rebuilds; both are dropped when the action mode ends. Deletion
 * goes through FileOperator, and if it needs storage access, a dialog opens the folder picker
 * (request code 3). onActivityResult then saves the chosen tree URI under "URI" in default
 * preferences, takes a persistable grant and retries the same delete.
 */
package com.selvivik.filemanger.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.base.SettingsActivity;
import com.selvivik.filemanger.ui.adaptor.DocumentListAdapter;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.Analytics;
import com.selvivik.filemanger.utils.AppConstants;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.scan.listener.DocumentLoadListener;
import com.selvivik.filemanger.utils.scan.model.DocumentItem;
import com.selvivik.filemanger.utils.scan.info.FileInfo;
import com.selvivik.filemanger.utils.scan.info.FileInfoBuilder;
import com.selvivik.filemanger.utils.scan.info.FileInfoFactory;
import com.selvivik.filemanger.utils.scan.info.Settings;
import com.selvivik.filemanger.utils.share.ShareTask;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntry;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntryFactory;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperation;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperator;
import com.selvivik.filemanger.utils.scan.ArchiveScanTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * Implements DocumentLoadListener so the scan task can hand its result back to this fragment
 * through onDocumentsLoaded.
 */
public class CompressDocumetListFragment extends BaseFragment implements DocumentLoadListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private DocumentListAdapter adapter;
    /**
     * Backing list shared by reference with every adapter built here; loadDocuments clears it in
     * place and onDocumentsLoaded appends to it, so click positions index straight into it.
     */
    private ArrayList<DocumentItem> documentItems = new ArrayList<>();

    private String tag = "GalleryImageBucketFragment";
    @BindView(R.id.progress)
    ProgressBar mProgressView;

    /**
     * Set by the first long press and cleared in onDestroyActionMode; while true, a tap toggles a
     * row instead of opening the file.
     */
    boolean selectionMode = false;

    /**
     * Rows currently marked. Long press and onDestroyActionMode replace this list with a new
     * instance rather than clearing it, so refreshAdapter must pass the new reference to the
     * adapter again.
     */
    ArrayList<DocumentItem> selectedItems = new ArrayList<>();
    /**
     * Not kept in step with toggles: each action rebuilds it from selectedItems, and select-all
     * fills it too. Because File compares by path, duplicate paths collapse, and the set's
     * iteration order decides which file becomes currentFile on delete.
     */
    public HashSet<File> selectedFiles = new HashSet<>();

    @BindView(R.id.nofolder_Linear_layout)
    LinearLayout mNoDocumentLayout;
    private Menu optionsMenu;

    /**
     * Filled by the delete action and left populated after the dialog closes, so onActivityResult
     * can rerun the same delete once folder access has been granted.
     */
    final ArrayList<FileEntry> filesToDelete = new ArrayList<>();

    /**
     * The first file of the last confirmed delete; its path is the base path of the operation and
     * the directory named in the access dialog.
     */
    File currentFile=null;

    /**
     * Runs on first display once permission is held, after the permission is granted, and after
     * each successful delete. Each run builds a fresh adapter over the same documentItems list and
     * the current selectedItems.
     */
    private void loadDocuments() {
        // A reload (after a delete, or when the screen comes back) scans anew, so the old rows go.
        documentItems.clear();
        adapter = new DocumentListAdapter(getActivity(), documentItems, selectedItems);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The list was just cleared, so this test always passes here and the spinner shows until
        // onDocumentsLoaded hides it.
        if (documentItems.size() == 0) {
            mProgressView.setVisibility(View.VISIBLE);
        }
        // Passes this fragment as the listener, so the scan result arrives at onDocumentsLoaded,
        // which appends it to the list that was just emptied.
        ArchiveScanTask documentLoadTask = new ArchiveScanTask(getActivity(), this);
        documentLoadTask.execute();
        Analytics.trackScreen(((AppController) getActivity().getApplication()).getDefaultTracker(),
                "Compressed Document Page");


    }

    /**
     * Opens the system folder picker of the Storage Access Framework; request code 3 is what
     * onActivityResult matches to save the tree and retry the delete.
     */
    private void openDocumentTree() {
        Intent uriTree=new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(uriTree,3);

    }

    /**
     * Runs the operation over filesToDelete; basePath is only passed through to
     * FileOperation. Every callback posts to the UI thread before touching toasts or views, and
     * each outcome cancels the progress toast.
     */
    private void deleteFiles(int type, String basePath,
                             final Activity context, boolean rootStatus,
                             final ArrayList<FileEntry> filesToDelete) {
        // Long toast that acts as a progress notice; each callback below cancels it before it
        // shows its own outcome.
        final Toast toastProgress = Toast.makeText(context, "delete",
                Toast.LENGTH_LONG);
        toastProgress.show();

        FileOperator.OperationCallback callback = new FileOperator.OperationCallback() {

            @Override
            public void onExists(FileOperation source) {

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toastProgress != null) {

                            toastProgress.cancel();
                        }

                        Toast.makeText(getActivity(), R.string.fileexist,
                                Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public void onSafRequired(FileOperation current,
                                            FileOperation total) {

            }

            // On success, ending the action mode clears the selection, and loadDocuments rescans
            // so the deleted rows disappear; on failure only the progress toast is cancelled.
            @Override
            public void onResult(FileOperation result, final boolean success) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toastProgress != null) {

                            toastProgress.cancel();
                        }
                        if (success) {
                            if (actionMode != null)
                                actionMode.finish();
                            loadDocuments();





                        }


                    }
                });

            }

            // Starts the access flow: the dialog's Open button leads through openDocumentTree and
            // onActivityResult back into deleteFiles with the same filesToDelete.
            @Override
            public void onPermissionNeeded(FileOperation source) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toastProgress != null) {

                            toastProgress.cancel();
                        }
                        showAccessDialog(currentFile.getAbsolutePath());
                    }
                });

            }


        };

        // Builds the FileOperation from type and basePath and hands FileOperator the root flag,
        // the entries and the callback that reports the outcome.
        FileOperator.delete(new FileOperation(type, basePath),
                rootStatus, filesToDelete, context, callback);
    }


    public static CompressDocumetListFragment newInstance() {
        CompressDocumetListFragment fragment = new CompressDocumetListFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind fills the three @BindView fields through
        // CompressDocumetListFragment_ViewBinding, so those views can be used only after this
        // returns.
        View view = inflater.inflate(R.layout.document_recyclerview_main, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri treeUri = null;
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one openDocumentTree starts the picker with.
        if (requestCode == 3) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

            String uriString = sp.getString("URI",null);

            // The previously stored tree, read before any change so that a pick that does not
            // succeed can put it back.
            Uri oldUri = uriString != null ? Uri.parse(uriString) : null;

            if (resultCode == Activity.RESULT_OK) {

                // Get Uri from Storage Access Framework.
                treeUri = data.getData();

                // Persist URI.
                if (treeUri != null) {
                    // commit writes synchronously, so the new URI is saved before the grant is
                    // taken and the delete is retried below.
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit().putString("URI", treeUri.toString()).commit();

                }
                Log.d("Main", "RESULT OK" + treeUri.toString());
            }
            // If not confirmed, revert the stored URI.
            if (resultCode != Activity.RESULT_OK){
                if(treeUri!=null) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putString("URI", oldUri.toString())
                            .commit();
                }
            }else {

                // Keeps only the read and write grant bits from the result intent, because
                // takePersistableUriPermission accepts just those two; for example, flags holding
                // read, write and other bits reduce to read and write.
                int takeFlags = data.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Persisting the grant keeps access to the chosen tree after the app restarts, so
                // later deletes there need no new prompt.
                getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                // Retries only when a delete has set currentFile; this path takes the root flag
                // from SettingsActivity, while the confirm dialog passes false.
                if(currentFile!=null) {
                    deleteFiles(0, currentFile.getAbsolutePath(), getActivity(), SettingsActivity.rootModeEnabled, filesToDelete);
                }
            }

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the code used in onActivityCreated; a grant starts loading, and a denial or
            // an empty result closes the host activity.
            case 112: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadDocuments();
                } else {
                    getActivity().finish();
                }

            }
            break;
        }
    }

    /**
     * On Android N and later each file becomes a content URI from the app's FileProvider
     * authority, and on older versions a file URI. The URIs then go to ShareTask with a single
     * MIME type, and mode is passed through unchanged.
     */
    public void shareFiles(ArrayList<File> filelist, int mode) {
        ArrayList<Uri> uris = new ArrayList<>();

        for (File file : filelist) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                uris.add(FileProvider.getUriForFile(getActivity(), AppConstants.getFileProviderAuthority(), file));
            else uris.add(Uri.fromFile(file));
        }
        System.out.println("uri done");

        // filelist must not be empty, because the first file's type is the reference that all the
        // others are compared with.
        String mimetype = FileUtils.getMimeType(filelist.get(0));
        boolean sameMime = true;
        if (filelist.size() > 1) {
            for (File f : filelist) {
                if (!mimetype.equals(FileUtils.getMimeType(f))) {
                    sameMime = false;
                }
            }
        }
        String shareMime = sameMime && mimetype != null ? mimetype : "*/*";
        try {
            new ShareTask(getActivity(), uris, mode).execute(shareMime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drives the contextual bar opened by a long press: its menu items act on selectedItems, and
     * its destroy hook resets all selection state.
     */
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                // With one item, a detail dialog is shown; with several, a combined summary via
                // showSelectionInfo; with none, the mode simply ends.
                case R.id.action_fileinfo:
                    selectedFiles.clear();
                    if (selectedItems.size() == 1) {

                        selectedFiles.add(new File(selectedItems.get(0).getPath()));

                        File file = (File) selectedFiles.toArray()[0];
                        FileInfo info = null;
                        // Directories go to forDirectory. A file gets info only if its path is
                        // valid and readable; otherwise info stays null and no dialog appears.
                        if (new File(selectedItems.get(0).getPath()).isDirectory()) {
                            info = FileInfoFactory.forDirectory(selectedItems.get(0).getPath());

                        } else {
                            String pathOfFile = file.getAbsolutePath();
                            if (FileInfoFactory.isValidPath(pathOfFile)) {
                                if (FileInfoFactory.isReadable(pathOfFile)) {
                                    info = FileInfoFactory.create(file,
                                            new FileInfoBuilder(getActivity()).build(),
                                            Settings.getInstance().getOptions());
                                }
                            }

                        }
                        if (info != null) {
                            String sdate = null;
                            // Last-modified milliseconds are shown as day/month/year in the
                            // device's default time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            Date resultdate = new Date(info.lastModified);
                            sdate = sdf.format(resultdate);

                            String[] itemsArray = new String[]{
                                    "File Name: " + info.name,
                                    "File Path: " + info.path,
                                    "Read Permission: " + info.readable,
                                    "Write Permission: " + info.writable,
                                    "File Size: " + FileUtils.formatSize(info.size),
                                    "Modified Date: " + sdate
                            };

                            new MaterialDialog.Builder(getActivity())
                                    .title("File Info")
                                    .items(itemsArray)

                                    .positiveText(R.string.cancel)
                                    .positiveColor(Color.parseColor("#000000"))
                                    .build().show();
                        }
                        // The mode ends at once for a single item, while the info dialog stays
                        // open on its own.
                        if (actionMode != null)
                            actionMode.finish();
                    } else if (selectedItems.size() > 1) {
                        // For several items the mode stays open; only the summary dialog's OK
                        // button clears the selection and ends it.
                        for (int i = 0; i < selectedItems.size(); i++)
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                        if (selectedFiles.isEmpty())
                            return true;
                        showSelectionInfo(selectedFiles);
                    } else {
                        if (actionMode != null)
                            actionMode.finish();
                    }

                    return true;
                // Puts the selected files on the shared FileClipboard in Copy mode with path
                // "copied", ends the mode, and asks mainActivity to show a new
                // StorageListingFragament under "HOME".
                case R.id.action_copy:
                    selectedFiles.clear();
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++)
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                        FileClipboard.getInstance().setFilesAndMode(selectedFiles, FileClipboard.Operation.Copy);
                        FileClipboard.getInstance().setPath("copied");
                        Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard,
                                Toast.LENGTH_SHORT).show();
                        if (actionMode != null)
                            actionMode.finish();
                        mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
                    }
                    return true;
                // Same flow as copy, but it records FileClipboard.Operation.Cut.
                case R.id.action_cut:
                    selectedFiles.clear();
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++)
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));


                        FileClipboard.getInstance().setFilesAndMode(selectedFiles, FileClipboard.Operation.Cut);
                        FileClipboard.getInstance().setPath("copied");
                        Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard,
                                Toast.LENGTH_SHORT).show();
                        if (actionMode != null)
                            actionMode.finish();
                        mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
                    }
                    return true;
                // Both collections are built before asking for confirmation, and each path becomes
                // a FileEntry from FileEntryFactory with the flag set to true.
                case R.id.action_delete:

                    filesToDelete.clear();
                    selectedFiles.clear();

                    if (selectedItems.size() > 0) {


                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                            filesToDelete.add(FileEntryFactory.createEntry(new File(selectedItems.get(i).getPath()), true));
                        }

                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle("Delete Files");
                    alertDialog.setMessage("Are you sure to delete files?");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // The first element of the HashSet becomes currentFile; its path is
                            // passed as the base path and is the one named if access is needed.
                            currentFile = (File) selectedFiles.toArray()[0];

                            // This count is shown when OK is pressed, before FileOperator reports
                            // any result.
                            Toast.makeText(mainActivity, "deleted "+selectedFiles.size()+" files", Toast.LENGTH_SHORT).show();
                              /*Delete files to the path*/

                            deleteFiles(0,
                                    currentFile.getAbsolutePath(),
                                    getActivity(),
                                    false,
                                    filesToDelete);

                            dialog.dismiss();


                        }
                    }).setNegativeButton("Cancel ",
                            new DialogInterface.OnClickListener() {
                                // Cancel ends the mode, and onDestroyActionMode then drops the
                                // selection; filesToDelete keeps its entries until the next delete
                                // clears it.
                                public void onClick(DialogInterface dialog, int id) {
                                    if (actionMode != null)
                                        actionMode.finish();
                                    dialog.dismiss();
                                }

                            });

                    AlertDialog alert = alertDialog.create();
                    alert.show();


                    return true;

                case R.id.share:
                    // More than 100 items only shows a warning; in both branches the action mode
                    // ends afterwards.
                    if (selectedItems.size() > 100)
                        Toast.makeText(getActivity(), "Can't share more than 100 files", Toast.LENGTH_SHORT).show();
                    else {
                        ArrayList<File> f = new ArrayList<>();
                        for (int i = 0; i < selectedItems.size(); i++)
                            f.add(new File(selectedItems.get(i).getPath()));
                        shareFiles(f, 0);
                    }
                    if (actionMode != null)
                        actionMode.finish();
                    return true;


                // Copies every loaded row into selectedItems, rebuilds selectedFiles, swaps the
                // select-all item for deselect-all and titles the bar with the count; for example,
                // 12 loaded rows give the title "12".
                case R.id.action_selectall:
                    optionsMenu.findItem(R.id.action_deselectall).setVisible(true);
                    selectedItems.clear();
                    selectedFiles.clear();
                    selectedItems.addAll(documentItems);
                    for (int i = 0; i < documentItems.size(); i++) {


                        selectedFiles.add(new File(documentItems.get(i).getPath()));


                    }

                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "Selected All", Toast.LENGTH_SHORT).show();
                    optionsMenu.findItem(R.id.action_selectall).setVisible(false);
                    actionMode.setTitle("" + selectedItems.size());
                    return true;
                // Clears the selection and ends the action mode, which resets the selection state.
                case R.id.action_deselectall:
                    if (selectedItems.size() > 0) {

                        selectedFiles.clear();
                        selectedItems.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "DeSelected All", Toast.LENGTH_SHORT).show();
                        optionsMenu.findItem(R.id.action_selectall).setVisible(true);

                    }
                    if (actionMode != null)
                        actionMode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_item_media, menu);
            // Keeps the menu so that select-all and deselect-all can toggle each other's
            // visibility later.
            optionsMenu = menu;
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulling actionMode makes the guarded finish calls elsewhere skip it. selectedItems
            // gets a new empty list, so refreshAdapter is needed to hand that list to the adapter.
            actionMode = null;
            selectionMode = false;
            selectedFiles.clear();
            selectedItems = new ArrayList<DocumentItem>();
            refreshAdapter();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // From API 11 on, delete, copy and cut are pinned to the bar and file info goes to the
            // overflow; older versions use MenuItemCompat and put the three actions in the
            // overflow.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItemCompat.SHOW_AS_ACTION_NEVER);

                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), MenuItemCompat.SHOW_AS_ACTION_NEVER);
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_cut), MenuItemCompat.SHOW_AS_ACTION_NEVER);


            } else {
                menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_cut).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_fileinfo).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            }

            return true;
        }


    };

    /**
     * The title is the file's name for one file, or a count string for more. For several files the
     * body first lists their names, then the total size and the common MIME type, all worked out
     * by FileUtils.
     */
    void showSelectionInfo(Collection<File> files) {
        StringBuilder msg = new StringBuilder();
        String title = files.size() == 1 ? ((File) files.toArray()[0]).getName()
                : getString(R.string._d_objects, files.size());

        if (files.size() > 1) {
            msg.append(FileUtils.joinFileNames(files)).append("\n\n");
        }

        msg.append(getString(R.string.size_s, FileUtils.formatSize(files)))
                .append('\n');

        msg.append(getString(R.string.mime_type_s, FileUtils.getCommonMimeType(files)));

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // OK clears both selections and ends the mode.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedFiles.clear();
                        selectedItems.clear();
                        if (actionMode != null)
                            actionMode.finish();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDocumentsLoaded(boolean success, ArrayList<DocumentItem> result) {
        // Hides the spinner in both outcomes; the empty-state layout appears only when the scan
        // reports failure.
        mProgressView.setVisibility(View.GONE);
        if (success) {
            documentItems.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            mNoDocumentLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Non-null only while the contextual bar is open; code that finishes it checks for null first,
     * because onDestroyActionMode resets it.
     */
    ActionMode actionMode;


    /**
     * Does nothing unless the action mode is open. It adds or removes the row at position, then
     * titles the bar with the count. Example: toggling the only selected row again leaves size 0,
     * so the title is cleared and finish() runs onDestroyActionMode.
     */
    public void toggleSelection(int position) {

        if (actionMode != null) {
            if (selectedItems.contains(documentItems.get(position))) {
                selectedItems.remove(documentItems.get(position));
            } else {
                selectedItems.add(documentItems.get(position));
            }
            if (selectedItems.size() > 0)
                actionMode.setTitle("" + selectedItems.size());
            else {
                actionMode.setTitle("");
                actionMode.finish();
            }

            refreshAdapter();
        }
    }
    /**
     * Tells the user that write access to directory is needed, using a custom layout with a
     * description and an illustration. Open launches the folder picker; Cancel only shows an error
     * toast, so the pending delete does not run.
     */
    public void showAccessDialog(String directory) {

        MaterialDialog.Builder b = new MaterialDialog.Builder(getActivity())
                .title(R.string.needsaccess);

        LayoutInflater layoutInflater = (LayoutInflater)
                getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(R.layout.lexadrawer, null);
        b.customView(convertView, true);

        TextView textView = (TextView) convertView.findViewById(R.id.description);
        textView.setText(getResources().getString(R.string.needsaccesssummary) + directory + getResources().getString(R.string.needsaccesssummary1));

        ImageView imageView  = (ImageView) convertView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.sd_operate_step);

        b.positiveText(R.string.open);
        b.negativeText(R.string.cancel);
        b.positiveColor(Color.parseColor("#000000"));
        b.negativeColor(Color.parseColor("#000000"));
        b.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                openDocumentTree();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        MaterialDialog dialog = b.build();
        dialog.show();
    }

    /**
     * Points adapter.selectedItems at the current list, which is needed after selectedItems has
     * been replaced with a new instance.
     */
    public void refreshAdapter() {
        adapter.selectedItems = selectedItems;
        adapter.notifyDataSetChanged();
    }
    /**
     * Loads at once when running below Android M or when permission is already held; otherwise
     * loading waits for the result of request 112. The touch listener is attached in every case.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        112);
            }
            else loadDocuments();
        }else loadDocuments();
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (selectionMode) {
                            toggleSelection(position);
                        } else {
                            // Outside selection mode, a tap opens the row's file through
                            // FileUtils.openFile.
                            FileUtils.openFile(new File(documentItems.get(position).getPath()),getActivity());
                        }

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // The first long press starts a new selection and opens the action mode;
                        // the pressed row is then toggled, so it becomes the first selected item.
                        // A long press during selection only toggles that row.
                        if (!selectionMode) {
                            selectedItems = new ArrayList<>();
                            selectionMode = true;
                            if (actionMode == null) {
                                actionMode = getActivity().startActionMode(actionCallback);
                            }
                        }
                        toggleSelection(position);
                    }
                })
        );
    }
}
