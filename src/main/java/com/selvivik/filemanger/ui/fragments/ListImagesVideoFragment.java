/*
 * Shows a four-column grid of media items: every video from the media store, or the images of one
 * bucket, chosen by the string given to newInstance. A tap opens an item, or returns it to the
 * calling app when the application object is in pick mode. After a long press starts an action
 * mode, a tap instead toggles the item in a selection list that the grid adapter shares. The
 * action mode menu turns that selection into files for sharing, info dialogs, the clipboard or
 * deletion. Deletion goes through FileOperator, and its callbacks post to the UI thread; a
 * permission request there leads to a document-tree grant and a retry in onActivityResult. On
 * Android M and later the grid loads only once write permission is held.
 */
package com.selvivik.filemanger.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.ScreenSlideActivity;
import com.selvivik.filemanger.ui.adaptor.GalleryViewAdapter;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.base.SettingsActivity;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.AppConstants;
import com.selvivik.filemanger.utils.Analytics;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.share.ShareTask;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntry;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntryFactory;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperation;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperator;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.DocumentUris;
import com.selvivik.filemanger.utils.scan.ImageBucketLoader;
import com.selvivik.filemanger.utils.scan.MediaStoreVideoLoader;
import com.selvivik.filemanger.utils.scan.model.MediaItem;
import com.selvivik.filemanger.utils.scan.info.FileInfo;
import com.selvivik.filemanger.utils.scan.info.FileInfoBuilder;
import com.selvivik.filemanger.utils.scan.info.FileInfoFactory;
import com.selvivik.filemanger.utils.scan.info.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Holds the selection state, the pending delete entries and the action mode, all shared between
 * the touch listener, the menu callback and the delete callbacks.
 */
public class ListImagesVideoFragment extends BaseFragment {

    View rootView = null;

    /**
     * Argument key; the value "Video" selects the video list, and any other value is passed to the
     * image loader as a bucket id.
     */
    private static String bucketIdKey = "bucketid";
    /**
     * Rebuilt by each loadMediaList call, and adapter positions index straight into it, so the
     * grid and this list must come from the same load.
     */
    private ArrayList<MediaItem> mediaItems;
    private GalleryViewAdapter galleryAdapter;
    private String tag = "ListImagesVideoFragment";
    ActionMode actionMode;

    /**
     * Set by a long press and cleared in onDestroyActionMode; while it is true, a tap toggles
     * selection instead of opening the item.
     */
    boolean isSelectionMode=false;
    /**
     * Given to the adapter by reference, but the object is replaced on long press and on destroy,
     * which is why refreshAdapter reassigns the adapter's field. Matching uses contains and
     * remove, so it follows MediaItem's equals.
     */
    ArrayList<MediaItem> selectedItems = new ArrayList<MediaItem>();
    /**
     * Rebuilt from selectedItems by each menu action before use; as a HashSet, two items with the
     * same path give one file.
     */
    public HashSet<File> selectedFiles = new HashSet<File>();
    private Menu optionsMenu;
    /**
     * Entries for the pending delete, kept in a field so onActivityResult can run the same delete
     * again after access is granted.
     */
    ArrayList<FileEntry> deleteInfos = new ArrayList<>();
    /**
     * Set when a delete is confirmed; its path is the operation path and the path shown in the
     * access dialog. It comes from HashSet iteration order, so it need not be the first item
     * selected.
     */
    File firstFile=null;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;


    /**
     * The bucket id travels in the arguments bundle, so it survives fragment recreation and is
     * read again on every load and tap.
     */
    public static ListImagesVideoFragment newInstance(String bucketId) {
        ListImagesVideoFragment fragment = new ListImagesVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(bucketIdKey, bucketId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates a new adapter and layout manager on every call, with the current selectedItems list.
     * It runs after permission is known and again after a successful delete, so the grid reflects
     * files removed from disk.
     */
    private void loadMediaList() {

        if (getArguments().getString(bucketIdKey).equals("Video")) {
            mediaItems = new ArrayList<>(MediaStoreVideoLoader.loadVideos(getActivity().getContentResolver()));
            // The loader's order is reversed before display; for example, a loader result of a, b,
            // c is shown as c, b, a.
            Collections.reverse(mediaItems);
            galleryAdapter = new GalleryViewAdapter(getActivity(), mediaItems, selectedItems,true);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);
            Analytics.trackScreen(((AppController) getActivity().getApplication()).getDefaultTracker(), "Video Page");
        } else {
            // The bucket id from the arguments selects which image bucket the loader reads.
            mediaItems = new ArrayList<>(ImageBucketLoader.loadImages(getActivity().getContentResolver(), getArguments().getString(bucketIdKey)));
            Collections.reverse(mediaItems);
            galleryAdapter = new GalleryViewAdapter(getActivity(), mediaItems, selectedItems,false);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);
            Analytics.trackScreen(((AppController) getActivity().getApplication()).getDefaultTracker(), "Audio Page");
        }
        recyclerView.setAdapter(galleryAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.gallery_recyclerview, container, false);

        // Fills the recyclerView field; this must happen here, because onActivityCreated and
        // loadMediaList use that field later.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Result returned from launching the Intent to grant access to a subdirectory
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 3 matches the document-tree request started by openDocumentTree.
        if (requestCode == 3) {

            // The previous tree URI is read before a new one can overwrite the same preference
            // key.
            String oldUri = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("URI", null);
            Uri oldTreeUri = oldUri != null ? Uri.parse(oldUri) : null;
            Uri uri = null;
            if (resultCode == Activity.RESULT_OK) {
                uri = resultData.getData();

                if (uri != null) {
                    // commit writes synchronously, so the new tree URI is stored before the delete
                    // below is retried.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("URI", uri.toString()).commit();

                }
                Log.d("Main", "RESULT OK" + uri.toString());
            }
            if (resultCode != Activity.RESULT_OK) {
                if (uri != null) {

                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("URI", oldTreeUri.toString()).commit();
                }

            } else {
                // Keeps only the read and write grant bits from the result;
                // takePersistableUriPermission makes that access last beyond this process.
                int takeFlags = resultData.getFlags() &
                        (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                // Retries the delete with the entries kept from the confirmed dialog, now passing
                // SettingsActivity.rootModeEnabled where the first attempt passed false.
                if (firstFile != null) {
                    deleteFiles(0, firstFile.getAbsolutePath(), getActivity(), SettingsActivity.rootModeEnabled, deleteInfos);
                }

            }


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 112 matches the write-storage request in onActivityCreated; a denial closes the
        // whole activity instead of showing an empty grid.
        switch (requestCode) {
            case 112: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    loadMediaList();
                } else {
                    getActivity().finish();
                }
                break;
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // Runtime permission checks exist only from Android M; older versions hold the permission
        // from install, so the list loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasWritePermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            if (!hasWritePermission) {
                // Until the user answers, the grid stays without an adapter;
                // onRequestPermissionsResult loads it on a grant.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            } else {
                loadMediaList();
            }
        } else {
            loadMediaList();
        }

        // In selection mode a tap only toggles the item. When the file pick flag is set, the
        // fragment acts as a picker and returns the tapped file to the caller. Otherwise a video
        // opens directly, and an image opens the slide viewer at that position with the whole list
        // handed over through AppController.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (isSelectionMode) {
                    toggleSelection(position);
                } else {
                    if (((AppController) getActivity().getApplicationContext()).isFilePickMode()) {
                        returnPickedFile(new File(mediaItems.get(position).getPath()));
                    } else {
                        if (getArguments().getString(bucketIdKey).equals("Video")) {

                            FileUtils.openFile(new File(mediaItems.get(position).getPath()), getActivity());
                        } else {
                            ((AppController) getActivity().getApplicationContext()).setStorageEntries(mediaItems);
                            // The tapped index and the list size go in the intent, while the list
                            // itself is handed over through AppController, so the slide viewer
                            // depends on that call running first.
                            startActivity(new Intent(getActivity(), ScreenSlideActivity.class)
                                    .putExtra("pid", position)
                                    .putExtra("imageCount", mediaItems.size()));
                        }
                    }
                }


            }

            @Override
            public void onItemLongClick(View view, int position) {

                // A long press does nothing while mainActivity is null, so no action mode can
                // start then.
                if (mainActivity != null ) {
                    if (!isSelectionMode) {
                        // A fresh list object replaces the old one; toggleSelection then calls
                        // refreshAdapter, which points the adapter at it.
                        selectedItems = new ArrayList<MediaItem>();
                        isSelectionMode = true;

                        // Start the CAB using the ActionMode.Callback
                        if (actionMode==null)
                            actionMode = getActivity().startActionMode(actionModeCallback);

                    }

                    // The pressed item is toggled right after the mode starts, so it becomes the
                    // first selected item and sets the title to 1.
                    toggleSelection(position);
                }
            }
        }));
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration here is paired with unregistering in onStop; a failure, such as
            // registering twice, is only logged.
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            Log.d(tag, "Exception : ", e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            Log.d(tag, "Exception : ", e);
        }
    }


    /**
     * Drives the contextual menu for the current selection, and its destroy step resets every
     * piece of selection state.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_item_media, menu);
            // Kept so select all and deselect all can swap the visibility of their own menu
            // entries.
            optionsMenu = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Below Honeycomb, the compat call with 0 (never show as action) sends these three
            // items to the overflow.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), 0);
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), 0);
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_cut), 0);
            } else {
                // Delete, copy and cut stay on the bar, while the selection, info and share
                // entries go to the overflow.
                menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_cut).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_deselectall).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_selectall).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_fileinfo).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            }

            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.share: {
                    // The limit is checked on item count; with 101 items selected, only the toast
                    // shows, yet the mode still finishes below.
                    if (selectedItems.size() > 100) {
                        Toast.makeText(getActivity(), "Can't share more than 100 files", Toast.LENGTH_SHORT).show();
                    } else {

                        ArrayList<File> shareFiles = new ArrayList<>();
                        for (int i = 0; i < selectedItems.size(); i++) {

                            shareFiles.add(new File(selectedItems.get(i).getPath()));

                        }

                        // Mode 0 is passed unchanged to ShareTask.
                        shareFiles(shareFiles, 0);
                    }

                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    break;
                }

                // One item gets a detailed dialog, several get a summary dialog, and none only
                // ends the mode.
                case R.id.action_fileinfo:
                    selectedFiles.clear();
                    if (selectedItems.size() == 1) {
                        FileInfo fileInfo = null;
                        selectedFiles.add(new File(selectedItems.get(0).getPath()));
                        // The set holds exactly the one file just added, so taking element 0
                        // yields it.
                        File file = (File) (selectedFiles.toArray())[0];

                        if (new File(selectedItems.get(0).getPath()).isDirectory()) {

                            fileInfo = FileInfoFactory.forDirectory(selectedItems.get(0).getPath());

                        } else {

                            String absolutePath = file.getAbsolutePath();
                            fileInfo = null;
                            // Detail info is built only for a valid, readable path; otherwise
                            // fileInfo stays null, no dialog appears, and the mode still ends.
                            if (FileInfoFactory.isValidPath(absolutePath) && FileInfoFactory.isReadable(absolutePath)) {
                                fileInfo = FileInfoFactory.create(file, new FileInfoBuilder(getActivity()).build(), Settings.getInstance().getOptions());
                            }
                        }

                        if (fileInfo != null) {
                            // The modification time in milliseconds is shown as day/month/year in
                            // the default locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            String formattedDate = sdf.format(new Date(fileInfo.lastModified));

                            final String[] infos = new String[]{"File Name: " + fileInfo.name, "File Path: " + fileInfo.path,
                                    "Read Permission: " + fileInfo.readable, "Write Permission: " + fileInfo.writable,
                                    "File Size: " + FileUtils.formatSize(fileInfo.size),
                                    "Modified Date: " + formattedDate };

                            // The single button uses the cancel label and only closes the dialog.
                            new MaterialDialog.Builder(getActivity())
                                    .title("File Info")
                                    .items(infos)
                                    .positiveText(R.string.cancel)

                                    .positiveColor(Color.parseColor("#000000"))
                                    .build()
                                    .show();
                        }

                        if (actionMode != null) {
                            actionMode.finish();
                        }

                    }  else if (selectedItems.size() > 1) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                        }
                        if (selectedFiles.isEmpty()) {
                            return true;
                        }

                        // Here the mode stays open; the summary dialog's OK button clears the
                        // selection and finishes it.
                        showFileInfoDialog(selectedFiles);

                    }
                    else {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                    break;

                // Copy puts the file set on the shared clipboard in Copy mode, marks its path with
                // a fixed string, ends the mode and shows the storage listing fragment.
                case R.id.action_copy:
                    selectedFiles.clear();
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                        }
                        FileClipboard.getInstance().setFilesAndMode(selectedFiles, FileClipboard.Operation.Copy);
                        FileClipboard.getInstance().setPath("copied");
                        Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                        if (actionMode != null) {
                            actionMode.finish();
                        }

                        // The mode is finished before the fragment switch, so onDestroyActionMode
                        // runs before the storage listing fragment replaces this screen.
                        mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);

                    }

                    break;

                // Same steps as copy, but with Cut mode; the toast text is the same copied
                // message.
                case R.id.action_cut:
                    selectedFiles.clear();
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                        }
                        FileClipboard.getInstance().setFilesAndMode(selectedFiles, FileClipboard.Operation.Cut);
                        FileClipboard.getInstance().setPath("copied");
                        Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
                    }
                    break;
                case R.id.action_delete:
                    // Both collections are cleared first, so entries from an earlier delete are
                    // not carried into this one.
                    deleteInfos.clear();
                    selectedFiles.clear();

                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                            // Each selected path also becomes a FileEntry built with a true flag,
                            // and FileOperator receives that list.
                            deleteInfos.add(FileEntryFactory.createEntry(new File(selectedItems.get(i).getPath()), true));
                        }

                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle("Delete Files");
                    builder.setMessage("Are you sure to delete files?");


                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The first file in set order becomes the operation path and is kept
                            // for the access dialog and the retry.
                            firstFile = (File) selectedFiles.toArray()[0];
                            Toast.makeText(mainActivity, "deleted " + selectedFiles.size() + " files", Toast.LENGTH_SHORT).show();

                            // The first attempt always passes false for root mode.
                            deleteFiles(0, firstFile.getAbsolutePath(), getActivity(), false, deleteInfos);

                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Cancel ends the mode. Because the dialog is cancelable, dismissing
                            // it with back leaves the mode and the selection open.
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            dialogInterface.dismiss();
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    break;

                case R.id.action_selectall:

                    // Select all hides its own entry and shows deselect all, then fills both
                    // collections from the whole list. For example, 37 items set the title to
                    // "37".
                    optionsMenu.findItem(R.id.action_deselectall).setVisible(true);
                    selectedItems.clear();
                    selectedFiles.clear();
                    selectedItems.addAll(mediaItems);
                    for (int i=0;i<mediaItems.size();i++){
                        selectedFiles.add(new File(mediaItems.get(i).getPath()));
                    }
                    galleryAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "Selected All", Toast.LENGTH_SHORT).show();
                    optionsMenu.findItem(R.id.action_selectall).setVisible(false);
                    actionMode.setTitle(selectedItems.size() + "");
                    break;

                case R.id.action_deselectall:
                    // The lists are cleared only when something is selected, but the mode ends in
                    // both cases.
                    if (selectedItems.size() > 0) {

                            optionsMenu.findItem(R.id.action_deselectall).setVisible(false);
                            selectedFiles.clear();
                            selectedItems.clear();
                            galleryAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "DeSelected All", Toast.LENGTH_SHORT).show();
                            optionsMenu.findItem(R.id.action_selectall).setVisible(true);

                    }
                    // Nothing is selected any more, so the action mode ends
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    break;

                default:
                    result = false;
                    break;
            }
            return result;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Resets every piece of selection state. A new list object replaces selectedItems, so
            // refreshAdapter must run to give it to the adapter and redraw the grid without
            // selection marks.
            actionMode = null;
            isSelectionMode = false;
            selectedFiles.clear();
            selectedItems = new ArrayList<>();

            refreshAdapter();

        }
    };

    /**
     * Shows a long toast, then starts the delete. Each callback cancels that toast and does its UI
     * work through runOnUiThread, so the callbacks can arrive on any thread.
     */
    private void deleteFiles(int mode, String path, final Activity activity, boolean rootMode, ArrayList<FileEntry> deleteInfos) {
        final Toast toast = Toast.makeText(activity, "delete", Toast.LENGTH_LONG);
        toast.show();

        FileOperator.delete(new FileOperation(mode, path), rootMode, deleteInfos, activity, new FileOperator.OperationCallback() {
            @Override
            public void onExists(FileOperation operation) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (toast != null)
                            toast.cancel();
                        // Reports that a file exists; the selection and the mode are left as they
                        // are.
                        Toast.makeText(getActivity(), R.string.fileexist, Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public void onSafRequired(FileOperation operation, FileOperation replaceOperation) {

            }

            @Override
            public void onPermissionNeeded(FileOperation operation) {
                // Opens the access dialog for firstFile. Choosing open there launches the tree
                // picker, and onActivityResult then retries with the saved entries.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (toast != null)
                            toast.cancel();
                        showAccessDialog(firstFile.getAbsolutePath());


                    }
                });

            }

            @Override
            public void onResult(FileOperation operation, final boolean success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (toast != null)
                            toast.cancel();
                        // On success the mode ends and the list reloads from the media store; on
                        // failure only the toast is cancelled and the mode stays open.
                        if (success) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            loadMediaList();

                        }

                    }
                });

            }
        });

    }

    /**
     * With the ringtone pick flag set, the result carries a document URI with its MIME type and also fills
     * the ringtone-picked extra. Otherwise a plain file URI is returned. Both flags are cleared
     * before finishing, so the next session opens in normal mode.
     */
    private void returnPickedFile(File file) {
        Intent intent = new Intent();
        Uri uri = null;

        if (((AppController) getActivity().getApplicationContext()).isRingtonePickMode()) {
            String filePath = file.getPath();

           // The ringtone path turns the file path into a document URI through DocumentUris and
           // sends the file's MIME type with it.
           uri= DocumentUris.fromPath(filePath, getActivity());
            System.out.println(uri.toString() + "\t" + FileUtils.getMimeType(file));
            intent.setDataAndType(uri, FileUtils.getMimeType(file));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            // The flags are cleared before setResult and finish, so the application object no
            // longer reports pick mode once this activity is gone.
            resetAppFlags();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Log.d("pickup", "file");
            resetAppFlags();
            // Outside ringtone mode the caller gets a plain file scheme URI and no type.
            intent.setData(Uri.fromFile(file));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    /**
     * The pick flags live on the application object and are shared across screens, so both are
     * cleared together.
     */
    private void resetAppFlags() {
        ((AppController) getActivity().getApplicationContext()).setFilePickMode(false);
        ((AppController) getActivity().getApplicationContext()).setRingtonePickMode(false);
    }

    /**
     * Requests access to a document tree chosen by the user.
     */
    private void openDocumentTree() {


        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        // Request code 3 makes onActivityResult store the chosen tree and retry the pending
        // delete.
        startActivityForResult(intent, 3);
    }


    /**
     * The description is built as the first summary string, then the file path, then the second
     * summary string. Open starts the tree picker, and cancel only shows an error toast, so the
     * pending delete is never retried.
     */
    public void showAccessDialog(String file) {
        MaterialDialog.Builder builder1 = new MaterialDialog.Builder(getActivity());
        builder1.title(R.string.needsaccess);
        View layout = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lexadrawer, null);
        builder1.customView(layout, true);
        ((TextView)layout.findViewById(R.id.description)).setText((getResources().getString(R.string.needsaccesssummary)) + file+(getResources()).getString(R.string.needsaccesssummary1));
        ImageView storage = (ImageView)layout.findViewById(R.id.icon);
        storage.setImageResource(R.drawable.sd_operate_step);
        builder1.positiveText(R.string.open);
        builder1.negativeText(R.string.cancel);
        builder1.positiveColor(Color.parseColor("#000000"));
        builder1.negativeColor(Color.parseColor("#000000"));
        builder1.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {

                openDocumentTree();

            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }

        });
        MaterialDialog dialog = builder1.build();

        dialog.show();

    }
    /**
     * From API 24, file URIs are built through FileProvider with the app's authority, because file
     * scheme URIs exposed to other apps throw there; older versions use Uri.fromFile.
     */
    public void shareFiles(ArrayList<File> shareFiles , int mode) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file: shareFiles) {
            if (Build.VERSION.SDK_INT >= 24) {
               uris.add(FileProvider.getUriForFile(getActivity(),AppConstants.getFileProviderAuthority(),file));
            }else {
                uris.add(Uri.fromFile(file));
            }
        }
        System.out.println("uri done");
        boolean sameMimes = true;
        String  baseMime = FileUtils.getMimeType(shareFiles.get(0));
        if(shareFiles.size()>1)
            for (File file: shareFiles){
                if(!baseMime.equals( FileUtils.getMimeType(file))){
                    sameMimes = false;
                    baseMime = "*/*";
                    break;
                }
            }
        String mime;
        if(sameMimes && baseMime!=null)
            mime= baseMime;
        else
            mime =  "*/*";
        try {

            // The URIs and mode go to ShareTask, and the chosen MIME type is its execute argument;
            // any exception is only printed.
            new ShareTask(getActivity(),  uris,mode)
                    .execute(mime);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is the file name for one file and the object count for several. Several files also
     * list their joined names, and every case shows the total size and the common MIME type.
     */
    void showFileInfoDialog(final Collection<File> files) {
        StringBuilder holder = new StringBuilder();
        String title;
        if (files.size() == 1)
            title = ((File)files.toArray()[0]).getName();
        else title = getString(R.string._d_objects, files.size());

        if (files.size() > 1)
            holder.append(FileUtils.joinFileNames(files)).append("\n\n");

        holder.append(getString(R.string.size_s, FileUtils.formatSize(files))).append('\n');
        holder.append(getString(R.string.mime_type_s, FileUtils.getCommonMimeType(files)));

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(holder)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // OK clears both selections before finishing the mode, then
                        // onDestroyActionMode resets the rest.
                        selectedFiles.clear();
                        selectedItems.clear();


                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        dialog.dismiss();

                    }
                })
                .show();
    }

   /**
    * The fragment replaces selectedItems with new objects, so the adapter's field must be
    * reassigned before notifyDataSetChanged, or it would draw a stale selection.
    */
   public void refreshAdapter() {

            galleryAdapter.selectedItems = selectedItems;
            galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing without an action mode. Emptying the selection ends the mode: tapping the only
     * selected item removes it, the size becomes 0, the title is blanked, and finish runs
     * onDestroyActionMode.
     */
    public void toggleSelection(int position) {


        if (actionMode != null) {

            if (selectedItems.contains(mediaItems.get(position))) {
                selectedItems.remove(mediaItems.get(position));
            } else {
                selectedItems.add(mediaItems.get(position));
            }

            if (selectedItems.size() > 0) {

                // The mode title is the selected count as text, for example "3" after three items
                // are chosen.
                actionMode.setTitle(selectedItems.size() + "");

            } else {
                actionMode.setTitle("");
                actionMode.finish();
            }

            refreshAdapter();
        }
    }

}
