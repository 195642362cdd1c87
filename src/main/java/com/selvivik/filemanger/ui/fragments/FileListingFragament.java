/*
 * Shows one directory as a four-column grid and runs the file actions started from it: create,
 * rename, delete, share, info, and copy or move through the shared FileClipboard. Listings arrive
 * in onFiles from a FileBrowserPresenter built around currentDir, and most successful operations
 * rebuild that presenter to refresh. Paste scans the clipboard (PathScanTask), queues per-file
 * copies (CopyTask) and hands them to LocalFileOperationService, or sends USB items to
 * OtgFileOperationService. When a write needs a document-tree grant, pendingAction records the
 * step, openDocumentTree asks for the grant, and onActivityResult resumes that step.
 */
package com.selvivik.filemanger.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;


import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.callback.FilesCallback;
import com.selvivik.filemanger.interceptor.FileBrowserPresenter;
import com.selvivik.filemanger.interceptor.FileDataSource;
import com.selvivik.filemanger.ui.OtgTransferDialogActivity;
import com.selvivik.filemanger.ui.ScreenSlideActivity;
import com.selvivik.filemanger.ui.adaptor.FileExploreAdapter;
import com.selvivik.filemanger.ui.adaptor.HorizontalPathAdaptor;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.base.SettingsActivity;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.utils.share.ShareTask;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.Analytics;
import com.selvivik.filemanger.utils.AppConstants;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.holder.StringHolder;
import com.selvivik.filemanger.utils.fileexplorer.FileIntentHelper;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.fileexplorer.ResultHolder;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.DocumentUris;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntry;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntryFactory;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperation;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperator;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileScanTask;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.IntHolder;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.LocalFileOperationService;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.MountedFileSystem;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.OtgFileOperationService;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.PasteTask;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.ProgressEvent;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.SdcardRefreshEvent;
import com.selvivik.filemanger.utils.scan.info.FileInfo;
import com.selvivik.filemanger.utils.scan.info.FileInfoBuilder;
import com.selvivik.filemanger.utils.scan.info.FileInfoFactory;
import com.selvivik.filemanger.utils.scan.info.Settings;
import com.selvivik.filemanger.utils.scan.callback.InputCallback;
import com.squareup.otto.Subscribe;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The fragment is its own FilesCallback, so every presenter built with fileListener or this
 * delivers its listing to onFiles here.
 */
public class FileListingFragament extends BaseFragment implements FilesCallback {
    /**
     * Bundle key for the directory this screen lists; startOtgTransfer also sends it as the USB
     * destination, so the transfer targets the shown folder.
     */
    private static String PATH_KEY = "path.file";
    /**
     * Bundle key for the flag that sends rename, folder creation and file creation through
     * FileOperator, with a tree-grant resume, instead of plain java.io calls.
     */
    private static String EXTERNAL_KEY = "path.external";
    private static String ENABLE_KEY = "path.enable";
    /**
     * Destination label of the progress dialog; assigned in showCopyProgressDialog and written by
     * ProgressToUI.
     */
    TextView toText;
    private FloatingActionButton folderFab, fileFab;
    ActionMode actionMode;
    /**
     * Reference to the FileClipboard singleton, refreshed by the copy and cut actions.
     */
    private FileClipboard clipboard;
    /**
     * Built in onCreateView and used by the single-file info action to create FileInfo.
     */
    private FileInfoBuilder fileInfoBuilder;
    /**
     * Set to false only by startOtgTransfer and back to true in onResume; while false, onPause
     * leaves the event-bus registration in place.
     */
    boolean shouldRefresh = true;
    private Menu optionsMenu;
    /**
     * Last folder name typed; createFolder's onExists prepends "Copy of " to it before retrying.
     */
    String newName = "";
    /**
     * Path kept for a delete or rename that is resumed from onActivityResult after a tree grant.
     */
    private String lastPath;
    /**
     * Rename target kept for the resume with pendingAction 4.
     */
    private String renamedPath;
    /**
     * Set to this in onCreateView and onActivityCreated; passed to every presenter that refreshes
     * the listing.
     */
    FilesCallback fileListener;
    /**
     * Folder being created; kept so the grant resume (case 3), the "Copy of" retry and the
     * permission dialog text can reach it.
     */
    File newFile;
    /**
     * Name with ".txt" appended from the create-file dialog; also appears in the grant-dialog text
     * of delete, rename and create file.
     */
    public String fileName;
    FileBrowserPresenter fileWatcher;
    /**
     * Replaced by a new adapter on every listing in onFiles; refreshSelection requires it to be
     * set.
     */
    FileExploreAdapter adapter;
    /**
     * Set from the PATH_KEY argument in onActivityCreated; stays null without arguments, and then
     * no listing is requested.
     */
    File currentDir;
    /**
     * Array from the last listing; grid positions in the click listener and toggleSelection index
     * directly into it.
     */
    File[] files;
    @BindView(R.id.path_recycler_view)
    RecyclerView mRecylerPathView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecylerView;
    @BindView(R.id.menu_labels_right)
    public FloatingActionMenu menuLabelsRight;
    @BindView(R.id.nofolder_Linear_layout)
    LinearLayout noDataLayout;
    /**
     * True while CopyTask builds its queue; the progress dialog's Hide and Cancel buttons do
     * nothing while it is set.
     */
    public boolean busy = false;
    /**
     * Code of the step to resume after a tree grant (-1 means none); onActivityResult switches on
     * it and resets it to -1 after a granted result.
     */
    public int pendingAction = -1;
    /**
     * FileEntry list passed to deleteFiles; refilled by the delete action and by the move cleanup
     * in CopyTask.
     */
    public ArrayList<FileEntry> selectedItems = new ArrayList<>();
    /**
     * Set by a long press and cleared in onDestroyActionMode; while true, taps toggle selection
     * instead of opening items.
     */
    boolean selectionMode = false;
    /**
     * Shared with the adapter so it can mark checked items; it is replaced with a new list on a
     * long press and when the action mode ends, which is why refreshSelection hands it over again.
     */
    ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * Scratch set rebuilt at the start of most actions; copy and cut pass it to the clipboard.
     */
    public HashSet<File> selectedSet = new HashSet<>();
    /**
     * Set by PathScanTask from the clipboard mode; sent to LocalFileOperationService as "move" and
     * used to pick pendingAction 1 or 2.
     */
    boolean moveMode = false;
    /**
     * Snapshot of the clipboard's USB items taken at paste time and sent by startOtgTransfer for
     * an OTG copy.
     */
    ArrayList<UsbFile> otgFiles = new ArrayList<>();

    /**
     * Contextual action bar for the current selection; its menu reference is kept in optionsMenu
     * so select all, rename and share can be shown or hidden.
     */
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        // Returns true for each menu id handled in the switch and false for any other id.
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();

            boolean handled = false;

            switch (id) {
                case R.id.action_copy:
                    selectedSet.clear();
                    // With an empty selection the mode just ends and the clipboard keeps its
                    // earlier content.
                    if (selectedFiles.size() > 0) {
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            selectedSet.add(selectedFiles.get(i));
                        }
                        clipboard = FileClipboard.getInstance();
                        clipboard.setFilesAndMode(selectedSet, FileClipboard.Operation.Copy);
                        Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                        // "copied" is the marker onPrepareOptionsMenu checks to show Paste and Cancel. Copy and
                        // cut set the same marker and differ only in the stored mode.
                        clipboard.setPath("copied");
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        // Invalidating the options menu makes onPrepareOptionsMenu run again,
                        // which now shows Paste and Cancel.
                        getActivity().invalidateOptionsMenu();
                    } else {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                    handled = true;
                    break;

                // Same steps as copy; only Operation.Cut differs, and PathScanTask later turns
                // that into moveMode true.
                case R.id.action_cut:
                    selectedSet.clear();
                    if (selectedFiles.size() > 0) {
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            selectedSet.add(selectedFiles.get(i));
                        }
                        clipboard = FileClipboard.getInstance();
                        clipboard.setFilesAndMode(selectedSet, FileClipboard.Operation.Cut);
                        Toast.makeText(getActivity(), R.string.objects_cut_to_clipboard, Toast.LENGTH_SHORT).show();
                        clipboard.setPath("copied");
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        getActivity().invalidateOptionsMenu();
                    } else {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                    handled = true;
                    break;

                // Builds both a File set and a FileEntry list from the selection; deleteFiles
                // works on the entry list and uses one file's path as the operation path.
                case R.id.action_delete:
                    selectedSet.clear();
                    selectedItems.clear();
                    if (selectedFiles.size() > 0) {
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            selectedSet.add(selectedFiles.get(i));
                            File data = selectedFiles.get(i);
                            selectedItems.add(FileEntryFactory.createEntry(data, true));
                        }
                    }
                    // Set before the dialog so that, if FileOperator asks for a tree grant,
                    // onActivityResult can rerun deleteFiles with lastPath and selectedItems.
                    pendingAction = 0;
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setCancelable(true);
                    alert.setTitle("Delete Files");
                    alert.setMessage("Are you sure to delete files?");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with delete
                            File data = (File) selectedSet.toArray()[0];
                            lastPath = data.getAbsolutePath();
                            int files = selectedSet.size();
                            Log.d("DELETE", "file size:" + files);
                            Log.d("DELETE", "file size22:" + selectedItems.size());
                            Toast.makeText(mainActivity, "deleted " + files + " files", Toast.LENGTH_SHORT).show();
                            deleteFiles(0, data.getAbsolutePath(), getActivity(), false, selectedItems);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = alert.create();
                    dialog.show();
                    handled = true;
                    break;

                // Replaces the selection with every file of the current listing, hides Select All
                // and shows the new count in the title.
                case R.id.action_selectall:
                    // optionsMenu is the action-mode menu saved in onCreateActionMode, not the
                    // fragment's options menu.
                    optionsMenu.findItem(R.id.action_deselectall).setVisible(true);
                    if (selectedFiles.size() > 0) {
                        selectedSet.clear();
                        selectedFiles.clear();
                        for (int i = 0; i < files.length; i++) {
                            selectedSet.add(files[i]);
                        }
                        selectedFiles.addAll(Arrays.asList(files));
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "Selected All", Toast.LENGTH_SHORT).show();
                        optionsMenu.findItem(R.id.action_selectall).setVisible(false);
                        actionMode.setTitle("" + selectedFiles.size());
                        actionMode.invalidate();
                    }
                    handled = true;
                    break;
                // Both branches end the action mode; with a non-empty selection the lists are
                // cleared first and a toast is shown.
                case R.id.action_deselectall:
                    if (selectedFiles.size() > 0) {
                        selectedSet.clear();
                        selectedFiles.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "Unselected All", Toast.LENGTH_SHORT).show();
                        optionsMenu.findItem(R.id.action_selectall).setVisible(true);
                        if(actionMode!=null) {
                            actionMode.finish();
                        }
                    } else {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                    handled = true;
                    break;
                // Rename is only made visible by onPrepareActionMode when exactly one file is
                // selected, so the first element is the whole selection.
                case R.id.action_rename:
                    selectedSet.clear();
                    selectedSet.add(selectedFiles.get(0));
                    // The external route stores lastPath and renamedPath with pendingAction 4 so
                    // that a tree grant can replay renameFile with the same paths.
                    if (getArguments().getBoolean(EXTERNAL_KEY)) {
                        final File file = (File) selectedSet.toArray()[0];

                        pendingAction = 4; // rename
                        showInputDialog(file.isDirectory() ? R.string.rename_folder : R.string.rename_file,
                                R.string.rename, new InputCallback<CharSequence>() {
                                    @Override
                                    public void onInput(ResultHolder<CharSequence> input) {
                                        try {
                                            String newPath = input.get().toString();
                                            lastPath = file.getAbsolutePath();
                                            // Example: renaming /sdcard/a.txt to b.txt gives
                                            // renamedPath /sdcard/b.txt, in the same parent
                                            // folder.
                                            renamedPath = new File(file.getParentFile(), newPath).getAbsolutePath();
                                            renameFile(0, file.getAbsolutePath(), new File(file.getParentFile(), newPath).getAbsolutePath(), getActivity(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, file.getName(), file.getName());

                    } else {
                        // The local route renames with File.renameTo and refreshes only when it
                        // reports success, otherwise it names the failed target in a toast.
                        final File file = (File) selectedSet.toArray()[0];
                        showInputDialog(file.isDirectory() ? R.string.rename_folder : R.string.rename_file,
                                R.string.rename, new InputCallback<CharSequence>() {
                                    @Override
                                    public void onInput(ResultHolder<CharSequence> input) {
                                        try {
                                            // This local newName is separate from the field of the
                                            // same name, so the folder retry logic is not touched.
                                            String newName = input.get().toString();
                                            boolean result = file.renameTo(new File(file.getParentFile(), newName));
                                            if (result) {
                                                if (actionMode != null) {
                                                    actionMode.finish();
                                                }
                                                if (currentDir != null) {
                                                    fileWatcher = new FileBrowserPresenter(
                                                            new FileDataSource(),
                                                            getActivity(), fileListener);
                                                    fileWatcher.listFiles(currentDir);
                                                }
                                                Toast.makeText(getActivity(), R.string.file_renamed, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getActivity(), getActivity().getString(R.string.file_could_not_be_renamed_to_s, newName), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, file.getName(), file.getName());
                    }
                    handled = true;
                    break;
                // One selected item gets a detailed dialog, several get a summary from
                // showMultiFileInfo, and none just ends the mode.
                case R.id.action_fileinfo:
                    selectedSet.clear();
                    if (selectedFiles.size() == 1) {
                        selectedSet.add(selectedFiles.get(0));
                        File fileData = (File) selectedSet.toArray()[0];
                        FileInfo fileInfo = null;
                        // Directories always get info; a file gets it only when its path is valid
                        // and readable, otherwise fileInfo stays null, no dialog appears and the
                        // mode still ends.
                        if (selectedFiles.get(0).isDirectory()) {
                            // create directory info
                            fileInfo = FileInfoFactory.forDirectory(
                                    selectedFiles.get(0).getAbsolutePath());
                        } else {
                            // create file info
                            String path = fileData.getAbsolutePath();

                            if (FileInfoFactory.isValidPath(path)) {
                                if (FileInfoFactory.isReadable(path)) {
                                    fileInfo = FileInfoFactory.create(fileData, fileInfoBuilder.build(),
                                            Settings.getInstance().getOptions());
                                }
                            }
                        }

                        if (fileInfo != null) {
                            // lastModified is shown as day/month/year, for example 05/03/2021.
                            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                            String createdDate = format.format(new Date(fileInfo.lastModified));
                            String dialogInfo[] = new String[]
                                    {"File Name: " + fileInfo.name,
                                            "File Path: " + fileInfo.path,
                                            "Read Permission: " + fileInfo.readable,
                                            "Write Permission: " + fileInfo.writable,
                                            "File Size: " + FileUtils.formatSize(fileInfo.size),
                                            "Modified Date: " + createdDate};
                            new MaterialDialog.Builder(getActivity())
                                    .title("File Info")
                                    .items(dialogInfo)
                                    .positiveText(R.string.cancel)
                                    .positiveColor(Color.parseColor("#000000"))
                                    .build()
                                    .show();
                        }
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    } else {
                        // With several items the action mode stays open until the summary dialog's
                        // OK button clears the selection and ends it.
                        if (selectedFiles.size() > 1) {
                            for (int i = 0; i < selectedFiles.size(); i++) {
                                selectedSet.add(selectedFiles.get(i));
                            }
                            if (selectedSet.isEmpty()) {
                                return true;
                            } else {
                                showMultiFileInfo(selectedSet);
                            }
                        } else {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                        }
                    }
                    handled = true;
                    break;
                // More than 100 selected files are refused with a toast; in both cases the action
                // mode ends.
                case R.id.share:
                    if (selectedFiles.size() > 100) {
                        Toast.makeText(getActivity(), "Can't share more than 100 files", Toast.LENGTH_SHORT).show();
                    } else {
                        shareFiles(selectedFiles, 0);

                    }
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    handled = true;
                    break;
            }


            return handled;
        }


        // Inflates the selection menu and keeps its reference; rename starts hidden until
        // onPrepareActionMode sees exactly one selected item.
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_item_delete, menu);

            optionsMenu = menu;
            optionsMenu.findItem(R.id.action_rename).setVisible(false);
            return true;
        }

        // Runs on every finish(): a fresh empty selection list is pushed to the adapter so the
        // checks disappear, and taps open items again.
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            selectedFiles = new ArrayList<>();
            refreshSelection();
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // MenuItem.setShowAsAction exists only from API 11, so older versions take the
            // MenuItemCompat path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), 0);
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), 0);
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_cut), 0);
            } else {
                menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_cut).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_deselectall).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_selectall).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_fileinfo).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_rename).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            // actionMode.invalidate() after each toggle re-runs this, so rename follows the
            // selection count.
            if (selectedFiles.size() == 1) {
                optionsMenu.findItem(R.id.action_rename).setVisible(true);
            } else {
                optionsMenu.findItem(R.id.action_rename).setVisible(false);
            }
            // Share is hidden as soon as a directory is found; each plain file before it sets it
            // visible. Example: [a.txt, Music] shows it, then hides it. With an empty list the
            // previous visibility stays.
            for (int i = 0; i < selectedFiles.size(); i++) {
                if (selectedFiles.get(i).isDirectory()) {
                    optionsMenu.findItem(R.id.share).setVisible(false);
                    break;
                } else {
                    optionsMenu.findItem(R.id.share).setVisible(true);
                }
            }
            return true;
        }
    };

    /**
     * Handles the two floating buttons; each closes the button menu first and then asks for a
     * name.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_folder:
                    menuLabelsRight.toggle(true);
                    showInputDialog(R.string.create_folder, R.string.create, new InputCallback<CharSequence>() {
                        @Override
                        public void onInput(ResultHolder<CharSequence> input) {
                            try {
                                // Name and target are stored in fields so the "Copy of" retry and
                                // the grant resume (case 3) can rebuild the request.
                                newName = input.get().toString();
                                newFile = new File(currentDir, newName);
                                if (getArguments().getBoolean(EXTERNAL_KEY)) {
                                    pendingAction = 3; // create folder
                                    // External storage goes through createFolder, which may ask
                                    // for a tree grant; pendingAction 3 lets onActivityResult
                                    // repeat the request with newFile.
                                    createFolder(FileEntryFactory.createEntry(newFile, true));
                                } else {
                                    // mkdirs also creates missing parent folders and returns false
                                    // when the folder already exists or cannot be made.
                                    boolean result = newFile.mkdirs();
                                    if (result) {
                                        refreshListing();
                                        Toast.makeText(getActivity(), R.string.folder_created_successfully, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), R.string.folder_could_not_be_created, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "Enter folder name", "");

                    break;

                case R.id.fab_file:
                    menuLabelsRight.toggle(true);
                    showInputDialog(R.string.create_file, R.string.create, new InputCallback<CharSequence>() {
                        @Override
                        public void onInput(ResultHolder<CharSequence> input) {
                            String filename;

                            try {
                                // ".txt" is appended to the typed name; "notes" becomes notes.txt
                                // in currentDir.
                                filename = input.get().toString();
                                // Kept for the create-file resume after a tree grant.
                                fileName = filename + ".txt";

                                // Errors in this inner block are only logged, with no toast; the
                                // outer catch reports failures from reading the input.
                                try {
                                    if (getArguments().getBoolean(EXTERNAL_KEY)) {
                                        Log.d("CurrentPath", currentDir.getAbsolutePath());
                                        pendingAction = 5; // create file
                                        // The target path is built by joining currentDir and
                                        // fileName with "/", the same string the grant dialog and
                                        // the case 5 resume build.
                                        createFile(new FileOperation(0, currentDir.getAbsolutePath() + "/" + fileName));
                                    } else {
                                        // Opening a FileWriter creates the file, or empties an
                                        // existing file of that name; appending an empty string
                                        // writes no bytes.
                                        File file = new File(currentDir, filename + ".txt");
                                        FileWriter fileWriter = new FileWriter(file);
                                        fileWriter.append("");
                                        fileWriter.flush();
                                        fileWriter.close();
                                        refreshListing();
                                        Toast.makeText(getActivity(), R.string.file_created_successfully, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "Enter file name", "");
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Does nothing while currentDir is null; otherwise builds a new presenter, and the listing
     * comes back through onFiles.
     */
    private void refreshListing() {
        if (currentDir != null) {
            fileWatcher = new FileBrowserPresenter(new FileDataSource(),
                    getActivity(),
                    fileListener);
            fileWatcher.listFiles(currentDir);
        }
    }

    /**
     * Request code 3 is the one onActivityResult checks before it resumes pendingAction.
     */
    private void openDocumentTree() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(i, 3);
    }

    private void startOtgTransfer() {

        // OTG_COPY sends the otgFiles snapshot filled at paste time, while OTG_CUT sends the
        // clipboard items directly. Both clear the clipboard marker and set shouldRefresh to false
        // before opening OtgTransferDialogActivity, so onPause() keeps this fragment on the event bus
        // while that screen is in front.
        if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_COPY) {
            ((AppController) getActivity().getApplicationContext())
                    .setTasks(otgFiles);
            // The items go to the service through AppController.setTasks; the intent carries only
            // the move flag and the destination path.
            Intent intent = new Intent(getActivity(), OtgFileOperationService.class);
            intent.putExtra("move", false);
            Log.d("PATHKKO", getArguments().getString(PATH_KEY));
            intent.putExtra("usbdestination", getArguments().getString(PATH_KEY));
            intent.setAction("com.filemangerapp.action.startforeground");
            getActivity().startService(intent);
            if (actionMode != null) {
                actionMode.finish();
            }
            FileClipboard.getInstance().setPath("");
            getActivity().invalidateOptionsMenu();
            shouldRefresh = false;
            this.startActivity(new Intent(getActivity(), OtgTransferDialogActivity.class));
        } else if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_CUT) {
            ((AppController) getActivity().getApplicationContext())
                    .setTasks(FileClipboard.getInstance().getItems());
            Intent intent = new Intent(getActivity(), OtgFileOperationService.class);
            intent.putExtra("move", true);
            intent.putExtra("usbdestination", getArguments().getString(PATH_KEY));
            intent.setAction("com.filemangerapp.action.startforeground");
            getActivity().startService(intent);
            if (actionMode != null) {
                actionMode.finish();
            }
            FileClipboard.getInstance().setPath("");
            getActivity().invalidateOptionsMenu();
            shouldRefresh = false;
            this.startActivity(new Intent(getActivity(), OtgTransferDialogActivity.class));
        }
    }

    /**
     * Reached from an IntHolder value of 1 and from the copy and move grant resumes; with nothing
     * scanned it only closes the progress dialog.
     */
    private void startCopyTask() {
        // launch asyncTask
        busy = false;
        if (scanned.size() > 0) {
            CopyTask copyTask = new CopyTask();
            copyTask.execute();
        } else {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Clears both pick flags on the AppController so the app stops returning files to a caller.
     */
    private void resetPickModes() {
        ((AppController) getActivity().getApplicationContext()).setFilePickMode(false);
        ((AppController) getActivity().getApplicationContext()).setRingtonePickMode(false);
    }

    /**
     * The "from" value is stored under its own key and forwarded to child folders by openFolder
     * and to LocalFileOperationService by CopyTask.
     */
    public static FileListingFragament newInstance(String path, boolean external, String from) {
        FileListingFragament f = new FileListingFragament();
        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        args.putString("com.filemangerapp.from.sec", from);
        args.putBoolean(EXTERNAL_KEY, external);
        f.setArguments(args);
        return f;
    }

    /**
     * The long toast stays up until a callback cancels it. Each callback moves to the UI thread
     * with runOnUiThread before touching views, and a successful delete ends the action mode and
     * reloads currentDir.
     */
    private void deleteFiles(final int operation, final String path, final Activity activity,
                             boolean isRootExplorer, ArrayList<FileEntry> files) {
        final Toast toast = Toast.makeText(activity, "delete", Toast.LENGTH_LONG);
        toast.show();
        FileOperator.delete(new FileOperation(operation, path), isRootExplorer, files, activity,
                new FileOperator.OperationCallback() {
                    @Override
                    public void onSafRequired(FileOperation source, FileOperation destination) {

                    }

                    @Override
                    public void onExists(FileOperation operation) {
                        // show dialog
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (toast != null) toast.cancel();
                                Toast.makeText(getActivity(), R.string.fileexist, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onResult(FileOperation op, final boolean result) {
                        // Only a true result refreshes; a false result just removes the toast.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (toast != null) toast.cancel();
                                if (result) {
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                    if (currentDir != null) {
                                        fileWatcher = new FileBrowserPresenter(
                                                new FileDataSource(),
                                                getActivity(), fileListener);
                                        fileWatcher.listFiles(currentDir);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onPermissionNeeded(final FileOperation operation) {
                        // Shows the grant dialog; its text joins currentDir and fileName, the same
                        // way createFile does.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (toast != null) toast.cancel();

                                // launch SAF
                                showPermissionDialog(currentDir.getAbsolutePath() + "/" + fileName);
                            }
                        });
                    }
                }
        );
    }


    /**
     * Builds exactly the same arguments as newInstance.
     */
    public static FileListingFragament newInstanceWithSource(String path, boolean external, String from) {
        FileListingFragament f = new FileListingFragament();
        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        args.putString("com.filemangerapp.from.sec", from);
        args.putBoolean(EXTERNAL_KEY, external);
        f.setArguments(args);
        return f;
    }

    private void returnPickedFile(File file) {
        Intent data = new Intent();
        if (((AppController) getActivity().getApplicationContext()).isRingtonePickMode()) {

            Uri uri = DocumentUris.fromPath(file.getPath(), getActivity());

            System.out.println(uri.toString() + "\t" + FileUtils.getMimeType(file));

            data.setDataAndType(uri, FileUtils.getMimeType(file));
            data.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            resetPickModes();
            getActivity().setResult(getActivity().RESULT_OK, data);
            getActivity().finish();
        } else {
            Log.d("pickup", "file");
            resetPickModes();
            data.setData(Uri.fromFile(file));
            getActivity().setResult(getActivity().RESULT_OK, data);
            getActivity().finish();
        }

    }

    /**
     * Starts PathScanTask, which turns the clipboard files into scanned entries on a background
     * thread.
     */
    public void startPathScan() {
        PathScanTask pathScanTask = new PathScanTask();
        pathScanTask.execute();
    }

    /**
     * Event-bus handler for copy progress; it only updates views while the progress dialog exists
     * and is showing.
     */
    @Subscribe
    public void ProgressToUI(final ProgressEvent event) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        fileText.setText(event.file);
                        speedText.setText("Speed " + event.speed + " mb/s");
                        countText.setText(event.count);
                        toText.setText("To: " + event.to);
                        if (event.moving) {
                            typeText.setText(getResources().getString(R.string.moving));
                        } else {
                            typeText.setText(getResources().getString(R.string.copying));
                        }
                        // Percent is done over total times 100, rounded: done 3 of total 12 gives
                        // 25. A total of zero or less switches the bar to indeterminate.
                        if (event.total > 0) {
                            try {
                                progressBar.setIndeterminate(false);
                                progressBar.setProgress(Math.round((((float) event.done / (float) event.total) * 100)));
                            } catch (Exception e) {

                            }
                        } else {
                            progressBar.setIndeterminate(true);
                        }
                    }
                });
                // Posted after the update runnable, so the final values are applied before the
                // dialog closes.
                if (!event.running) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * ButterKnife.bind must run before menuLabelsRight or the other bound views are used. The
     * listing itself starts in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                          ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.gallery_recyclerview_main, container, false);
        ButterKnife.bind(this, root);

        fileListener = this;
        Analytics.trackScreen(
                ((AppController) getActivity().getApplication()).getDefaultTracker(),
                "File Browser");

        fileInfoBuilder = new FileInfoBuilder(mainActivity);
        menuLabelsRight.setVisibility(View.VISIBLE);
        // Clicking the main button opens or closes the button menu with animation.
        menuLabelsRight.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isOpened = menuLabelsRight.isOpened();
                menuLabelsRight.toggle(true);
                if (isOpened) {

                }

            }
        });

        folderFab = (FloatingActionButton) root.findViewById(R.id.fab_folder);
        fileFab = (FloatingActionButton) root.findViewById(R.id.fab_file);

        folderFab.setOnClickListener(clickListener);
        fileFab.setOnClickListener(clickListener);


        // Lets a touch outside the open button menu close it.
        menuLabelsRight.setClosedOnTouchOutside(true);
        return root;
    }


    /**
     * Handles only the tree picker's result (request code 3). On success the tree URI is saved
     * under "URI" in the default preferences, its permission is made persistent, and the step in
     * pendingAction is resumed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 3) {

            Uri oldUri = null;
            // The previous tree URI is read first so it is at hand when the picker is not
            // confirmed.
            String currentUri = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("URI", null);
            if (currentUri != null) {
                oldUri = Uri.parse(currentUri);
            }

            Uri treeUri = null;
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                treeUri = resultData.getData();
                if (treeUri != null) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("URI", treeUri.toString()).commit();
                }
                Log.d("Main", "RESULT OK" + treeUri.toString());
            }
            // When the picker is not confirmed, the progress dialog is closed and pendingAction
            // keeps its value.
            if (resultCode != Activity.RESULT_OK) {
                if (treeUri != null) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("URI", oldUri.toString()).commit();
                }
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                }

            } else {

                // Only the read and write grant bits of the result flags are kept, because those
                // are the bits takePersistableUriPermission accepts.
                int takeFlags = resultData.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                // Each case replays the step recorded before the picker opened, reusing the paths
                // and lists stored in fields.
                switch (pendingAction) {
                    case 0:
                        deleteFiles(0, lastPath, getActivity(), SettingsActivity.rootModeEnabled, selectedItems);
                        break;

                    case 1: // copy task
                        // Copy and move both resume through startCopyTask; moveMode, already set
                        // by PathScanTask, decides whether sources are moved.
                        startCopyTask();
                        break;

                    case 2:// move task
                        startCopyTask();
                        break;

                    case 3:// create folder

                        if (newFile != null)
                            createFolder(FileEntryFactory.createEntry(newFile, true));

                        break;
                    case 4: // resume rename task
                        renameFile(0, lastPath, renamedPath, getActivity(), SettingsActivity.rootModeEnabled);
                        break;
                    case 5:
                        //   resume file create
                        if (currentDir != null && fileName != null)
                            createFile(new FileOperation(0, currentDir.getAbsolutePath() + "/" + fileName));

                        break;
                    // OTG copy and cut resume here through startOtgTransfer.
                    case 6:
                        startOtgTransfer();
                    default:
                        break;
                }


                // Reset so a later grant does not replay the same step.
                pendingAction = -1;
            }
        }
    }

    /**
     * The int named hint labels the positive button, input becomes the field's hint, and initial
     * is the prefilled text; the callback runs only on the positive button.
     */
    void showInputDialog(
            int title,
            int hint,
            final InputCallback<CharSequence> callback,
            CharSequence input,
            final CharSequence initial)
    {
        View layout = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_edittext,
                        (ViewGroup) getActivity().getWindow().getDecorView(), false);
        final EditText editText = (EditText) layout.findViewById(android.R.id.edit);
        editText.requestFocus();

        editText.setHint(input);
        editText.setText(initial);
        // Selects the name up to its first dot: "report.pdf" selects "report". A dot at index 0,
        // as in ".nomedia", selects nothing.
        if (!TextUtils.isEmpty(initial)) {
            int dot = initial.toString().indexOf('.');
            if (dot > 0) editText.setSelection(0, dot);
        }

        // The callback receives the live EditText text wrapped in a ResultHolder.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(hint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface iface, int which) {
                        callback.onInput(new ResultHolder<>(editText.getText()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // Set after show(), when the dialog has a window, so the keyboard opens with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * On success the action mode ends and currentDir is reloaded; onSafRequired opens the grant
     * dialog, while onPermissionNeeded does nothing for a rename.
     */
    public void renameFile(final int operation, final String pathFrom, final String pathTo,
                           final Activity activity, boolean isRootExplorer) {
        final Toast toast = Toast.makeText(activity, "rename", Toast.LENGTH_LONG);
        toast.show();
        FileOperator.rename(
                new FileOperation(operation, pathFrom),
                        new FileOperation(operation, pathTo),
                        isRootExplorer, activity,
                        new FileOperator.OperationCallback() {
                            @Override
                            public void onSafRequired(
                                    FileOperation source, FileOperation destination) {
                                // The toast is cancelled and the grant dialog shown on the UI
                                // thread; after the grant, case 4 in onActivityResult replays the
                                // rename.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (toast != null) toast.cancel();
                                        // launch SAF
                                        showPermissionDialog(currentDir.getAbsolutePath() + "/" + fileName);
                                    }
                                });
                            }

                            @Override
                            public void onExists(FileOperation operation) {
                                // show dialog
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (toast != null) toast.cancel();
                                        Toast.makeText(getActivity(), R.string.fileexist, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResult(FileOperation op, final boolean result) {
                                // A failed rename only removes the toast; the action mode stays
                                // open with its selection.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (toast != null) toast.cancel();
                                        if (result) {
                                            if (actionMode != null) {
                                                actionMode.finish();
                                            }
                                            if (currentDir != null) {
                                                fileWatcher = new FileBrowserPresenter(
                                                        new FileDataSource(),
                                                        getActivity(), fileListener);
                                                fileWatcher.listFiles(currentDir);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onPermissionNeeded(FileOperation operation) {
                            }
                        }
        );
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * setHasOptionsMenu makes the system call onCreateOptionsMenu and onPrepareOptionsMenu for
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * Paste and Cancel are offered only while the clipboard path is the "copied" marker set by
     * copy and cut.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (FileClipboard.getInstance().getPath().equals("copied")) {
            menu.findItem(R.id.action_paste).setVisible(true).setEnabled(true);
            menu.findItem(R.id.action_cancel).setVisible(true).setEnabled(true);
        } else {
            menu.findItem(R.id.action_paste).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_cancel).setVisible(false).setEnabled(false);
        }
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Inflates the main menu, which holds the Paste and Cancel items toggled above.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);


    }

    /**
     * One FileEntry per clipboard file, filled by PathScanTask and read by CopyTask, which also
     * passes it to the service.
     */
    ArrayList<FileEntry> scanned = new ArrayList<>();
    /**
     * One prepared MountedFileSystem per plain file found under the scanned entries.
     */
    ArrayList<MountedFileSystem> queuedCopies = new ArrayList<>();
    // Set when a destination folder could not be made or the queue could not be built: a move
    // then keeps its sources.
    boolean queueFailed = false;
    /**
     * Sum of getTotalSize() over the top-level scanned entries; sent to the service as the
     * "totalSize" extra.
     */
    long totalSize = 0;

    /**
     * Runs on CopyTask's background thread. Both branches target currentDir with the entry's
     * title, so "photos" pasted into /sdcard/Download is aimed at /sdcard/Download/photos; an
     * IOException is logged and the next entry continues.
     */
    public void addToCopyQueue(FileEntry file) {
        totalSize += file.getTotalSize();
        if (file.isDirectory()) {
            Log.d("SECTION_FOLDER_", "FOLDER NAME IS" + file.getPath());
            Log.d("SECTION_FOLDER_", "FOLDER PARENT IS" + file.getParentPath());
            FileOperation op =
                    new FileOperation(0, currentDir.getAbsolutePath(),
                            file.getTitle(), file.isDirectory());

            try {
                copyRecursive(file, op);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("SECTION_FILE_", "FILE NAME IS" + file.getPath());
            Log.d("SECTION_FILE_", "FILE PARENT IS" + file.getParentPath());
            FileOperation op =
                    new FileOperation(0, currentDir.getAbsolutePath(),
                            file.getTitle(), file.isDirectory());
            try {
                copyRecursive(file, op);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Folders are created right away and walked; each plain file only becomes a queued
     * MountedFileSystem. Copying folder A holding b.txt and C/d.txt creates A, queues b.txt,
     * creates A/C and queues d.txt.
     */
    public void copyRecursive(FileEntry file, FileOperation op)
            throws IOException {
        Log.e("Copy", "-------------------" + file.isDirectory());
        if (file.isDirectory()) {
            if (!op.exists()) {
                op.makeDirectory(getActivity());
            }

            // The second check catches a failed makeDirectory: queueFailed is set and that
            // folder's children are skipped.
            if (!op.exists()) {
                Log.e("Copy", "cant make dir");
                queueFailed = true;
            } else {
                op.setTargetPath(file.getTargetPath());

                List<FileEntry> list = file.listChildren(false);
                for (FileEntry file1 : list) {


                    // Each child keeps the operation type and is placed under this folder's path
                    // with its own title, so nesting depth is preserved.
                    FileOperation op1 =
                            new FileOperation(op.getOperationType(),
                                    op.getPath(), file1.getTitle(), file1.isDirectory());
                    try {
                        copyRecursive(file1, op1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {

            // copying files happens here
            MountedFileSystem fs = new MountedFileSystem(getActivity());
            // The prepared entry is only queued here; the bytes are copied later by
            // LocalFileOperationService.
            fs.prepare(file, op);
            queuedCopies.add(fs);

        }
    }

    /**
     * On a name clash the folder is retried after one second with "Copy of " prepended, so
     * repeated clashes grow the name: "New" then "Copy of New" then "Copy of Copy of New". A
     * success reloads the listing.
     */
    public void createFolder(FileOperation op) {
        final Toast toast = Toast.makeText(getActivity(), "CreateFolder", Toast.LENGTH_LONG);
        toast.show();
        FileOperator.createFolder(op, getActivity(), false,
                new FileOperator.OperationCallback() {
                    @Override
                    public void onExists(FileOperation operation) {

                        // resume create
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (getActivity() != null) {
                                    Log.d("RETRY", "exists");

                                    // Updating both fields means the grant resume and the
                                    // permission dialog use the renamed target too.
                                    newName = "Copy of " + newName;
                                    newFile = new File(currentDir, newName);
                                    // wait a sec before retrying
                                    Handler handler = new Handler();
                                    // The Handler is created on the UI thread inside
                                    // runOnUiThread, so the delayed retry also runs there.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            createFolder(FileEntryFactory.createEntry(newFile, true));
                                        }
                                    }, 1000);

                                }
                                Log.d("RETRY", "exists2");
                            }
                        });
                    }

                    @Override
                    public void onSafRequired(FileOperation source, FileOperation destination) {
                        Log.d("RETRY", "launchSAF2");
                    }


                    @Override
                    public void onResult(FileOperation op, final boolean result) {
                        // A false result just removes the toast; no message is shown.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (toast != null) toast.cancel();
                                if (result) {
                                    refreshListing();
                                }
                            }
                        });
                    }

                    @Override
                    public void onPermissionNeeded(final FileOperation operation) {
                        Log.d("RETRY", "launchSAF1");
                        // The grant dialog names newFile's path; after the grant, case 3 in
                        // onActivityResult retries with newFile.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (toast != null) toast.cancel();
                                // launch SAF
                                showPermissionDialog(newFile.getAbsolutePath());
                            }
                        });
                    }
                }
        );
    }


    /**
     * Opens a new instance of this fragment for the folder, carrying over the external flag and
     * the "from" value.
     */
    void openFolder(File f) {
        if (f != null) {
            mainActivity.showFragment("HOME", FileListingFragament.newInstance(f.getAbsolutePath(),
                    getArguments().getBoolean(EXTERNAL_KEY),
                    getArguments().getString("com.filemangerapp.from.sec")), true);
        }
    }

    public void shareFiles(ArrayList<File> file_path, int mode) {
        String mimetype = "";
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : file_path) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uris.add(FileProvider.getUriForFile(getActivity(), AppConstants.getFileProviderAuthority(), file));
            } else {
                uris.add(Uri.fromFile(file));
            }
        }

        System.out.println("uri done");
        mimetype = FileUtils.getMimeType(file_path.get(0));
        boolean allSame = true;
        if (file_path.size() > 1) {
            for (File file : file_path) {
                allSame &= mimetype.equals(FileUtils.getMimeType(file));
            }
        }
        if (!allSame || mimetype == null) mimetype = "*/*";
        try {
            new ShareTask(this.getActivity(), uris, mode).execute(mimetype);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * One file gets its name as the title, several get a count plus the list of names; size and
     * the common MIME type follow in both cases.
     */
    void showMultiFileInfo(final Collection<File> source) {
        StringBuilder msg = new StringBuilder();
        CharSequence title = source.size() == 1 ?
                ((File) (source.toArray())[0]).getName() :
                getString(R.string._d_objects, source.size());

        if (source.size() > 1)
            msg.append(FileUtils.joinFileNames(source)).append("\n\n");
        msg.append(getString(R.string.size_s,
                FileUtils.formatSize(source))).append('\n');
        msg.append(getString(R.string.mime_type_s,
                FileUtils.getCommonMimeType(source)));

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // OK clears the selection and ends the action mode, which the multi-item
                        // info action left open.
                        selectedSet.clear();
                        selectedFiles.clear();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        dialog.dismiss();

                    }
                })
                .show();
    }

    /**
     * Replaces files and builds a new adapter that shares selectedFiles, so the marks survive a
     * reload; a null or empty listing shows the empty view.
     */
    @Override
    public void onFiles(File[] files) {


        // A listing that arrives once the screen has left its activity is dropped.
        if (getActivity() == null) return;
        if (files != null) {
            this.files = files;

            if (files.length == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }

            // A fresh adapter per listing keeps files and its array in step, since grid positions
            // index files directly.
            adapter = new FileExploreAdapter(files, selectedFiles, getActivity());
            mRecylerView.setAdapter(adapter);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paste starts either a USB transfer or a scan and copy, depending on the clipboard mode;
     * Cancel only removes the marker. Both return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        boolean handled = true;
        if (id == R.id.action_paste) {
            if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_COPY
                    || FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_CUT) {
                // The snapshot is taken before PasteTask runs, so startOtgTransfer later sends the
                // same items for an OTG copy.
                otgFiles.clear();
                otgFiles.addAll(FileClipboard.getInstance().getItems());
                new PasteTask(currentDir.getAbsolutePath(), getActivity())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, otgFiles);
            } else {
                if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.Copy
                        || FileClipboard.getInstance().getMode() == FileClipboard.Operation.Cut) {
                    // scan for files from source then start copy
                    showCopyProgressDialog();
                    startPathScan();
                }
            }


        } else if (id == R.id.action_cancel) {
            // Clearing the marker hides Paste and Cancel once the menu is invalidated; the
            // clipboard's files stay stored.
            FileClipboard.getInstance().setPath("");
            getActivity().invalidateOptionsMenu();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /**
     * selectedFiles can be replaced by a new list, so both references are handed over before the
     * redraw.
     */
    public void refreshSelection() {
        adapter.selectedFiles = selectedFiles;
        adapter.files = files;
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignored outside an action mode. Each tap adds or removes the file at that position; the
     * title shows the count, and an empty selection ends the mode.
     */
    public void toggleSelection(int position) {


        if (actionMode != null) {
            if (selectedFiles.contains(files[position])) {
                selectedFiles.remove(files[position]);
            } else {
                selectedFiles.add(files[position]);
            }
            // invalidate() re-runs onPrepareActionMode, so rename and share follow the new
            // selection.
            if (selectedFiles.size() > 0) {
                actionMode.setTitle("" + selectedFiles.size());
                actionMode.invalidate();
            } else {
                actionMode.finish();
            }
            refreshSelection();
        }


    }

    /**
     * On a name clash the file is retried after one second as "Copy of " plus its title in the
     * same folder, so /sdcard/notes.txt becomes /sdcard/Copy of notes.txt. A failure shows a
     * toast.
     */
    public void createFile(FileOperation file) {

        final Toast toast = Toast.makeText(getActivity(), "Create file", Toast.LENGTH_LONG);
        toast.show();
        FileOperator.createFile(file, getActivity(), false,
                new FileOperator.OperationCallback() {
                    @Override
                    public void onExists(final FileOperation operation) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (toast != null) {
                                    toast.cancel();
                                }
                                if (getActivity() != null) {
                                    // wait a sec before retrying
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            // The retry keeps the operation type and parent path;
                                            // only the title gets the prefix.
                                            createFile(
                                                    new FileOperation(operation.getOperationType(),
                                                            operation.getParentPath() + "/Copy of " + operation.getTitle())
                                            );
                                        }
                                    }, 1000);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSafRequired(FileOperation source, FileOperation destination) {
                    }


                    @Override
                    public void onResult(FileOperation operation, final boolean result) {
                        // A successful create reloads currentDir so the new file shows up.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (toast != null) toast.cancel();
                                if (result) {
                                    refreshListing();
                                } else {
                                    Toast.makeText(getActivity(), "Operation Failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onPermissionNeeded(final FileOperation operation) {
                        // After the grant, case 5 in onActivityResult rebuilds the same path from
                        // currentDir and fileName.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // launch SAF
                                showPermissionDialog(currentDir.getAbsolutePath() + "/" + fileName);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Directories are refused with an exception; openFolder handles them.
     */
    void openFile(File f) {
        if (f.isDirectory())
            throw new IllegalArgumentException("File cannot be a directory!");

        Intent intent = FileIntentHelper.createIntent(f, getActivity());
        selectedSet.add(f);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Without a default handler the system chooser is offered; any other failure is shown
            // in an error dialog.
            startActivity(Intent.createChooser(intent, getString(R.string.open_file_with_, f.getName())));
        } catch (Exception ex) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(ex.getMessage())
                    .setTitle(R.string.error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }


    /**
     * The positive button opens the tree picker, whose result resumes pendingAction in
     * onActivityResult; the negative button only shows an error toast and leaves pendingAction
     * set.
     */
    public void showPermissionDialog(String path) {
        MaterialDialog.Builder builder =
                new MaterialDialog.Builder(getActivity());
        builder.title(R.string.needsaccess);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.lexadrawer, null);
        builder.customView(view, true);
        TextView description = (TextView) view.findViewById(R.id.description);
        // The path sits between two summary strings from resources.
        description.setText(getResources().getString(R.string.needsaccesssummary) + path + getResources().getString(R.string.needsaccesssummary1));
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.sd_operate_step);
        builder.positiveText(R.string.open);
        builder.negativeText(R.string.cancel);

        builder.positiveColor(Color.parseColor("#000000"));
        builder.negativeColor(Color.parseColor("#000000"));

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                openDocumentTree();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        builder.build().show();

    }

    /**
     * These views belong to the current progress dialog; showCopyProgressDialog reassigns them and
     * ProgressToUI writes to them.
     */
    TextView speedText;
    TextView fileText;
    TextView countText;
    TextView typeText;
    ProgressBar progressBar;
    /**
     * Null until the first showCopyProgressDialog call, which is why every user checks it first.
     */
    AlertDialog progressDialog = null;

    /**
     * Each call builds a new dialog and replaces progressDialog and its views. Back and outside
     * touches cannot close it, so the buttons are the only way out, and both wait until busy is
     * false.
     */
    public void showCopyProgressDialog() {


        AlertDialog.Builder builder = new
                AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.copy_progres_dialog, null);
        speedText = (TextView) v.findViewById(R.id.speed);
        fileText = (TextView) v.findViewById(R.id.file);
        countText = (TextView) v.findViewById(R.id.count);
        typeText = (TextView) v.findViewById(R.id.type);
        progressBar = (ProgressBar) v.findViewById(R.id.pb);
        progressBar.getProgressDrawable()
                .setColorFilter(Color.parseColor("#4CAF50"), PorterDuff.Mode.SRC_IN);
        toText = (TextView) v.findViewById(R.id.to);
        builder.setView(v);
        builder.setTitle("File Operation");
        // Hide only closes the dialog; the operation keeps running.
        builder
                .setPositiveButton("Hide", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        if (!busy) {
                            dialog.dismiss();
                        }

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancel closes the dialog and sends the stop action to
                        // LocalFileOperationService.
                        if (!busy) {
                            dialog.dismiss();
                            // cancel service
                            Intent intent = new Intent(getActivity(), LocalFileOperationService.class);

                            intent.setAction("com.filemangerapp.action.stopforeground");
                            getActivity().startService(intent);

                        }

                    }
                });

        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Builds the copy queue from scanned on a background thread, then either starts
     * LocalFileOperationService or finishes the operation itself.
     */
    private class CopyTask extends AsyncTask<Void, ProgressEvent, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // State from an earlier paste is reset first, so old queue entries, sizes and
                // failures do not carry over.
                queuedCopies.clear();
                totalSize = 0;
                queueFailed = false;
                for (int i = 0; i < scanned.size(); i++) {
                    addToCopyQueue(scanned.get(i));
                }
            } catch (Exception e) {
                // Any failure while queuing empties the queue and sets queueFailed, so neither the
                // service nor the move cleanup runs.
                queuedCopies.clear();
                queueFailed = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // busy blocks the progress dialog's buttons until onPostExecute clears it.
            busy = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void bool) {
            super.onPostExecute(bool);
            busy = false;
            try {
                // queuedCopies gets one prepared MountedFileSystem for every plain file found by
                // copyRecursive. A non-empty list is handed to LocalFileOperationService through
                // AppController, together with the scanned entries.
                if (queuedCopies.size() > 0) {
                    // start service
                    if (scanned.size() > 0) {
                        ((AppController) getActivity().getApplicationContext()).setFileSystems(queuedCopies);
                        ((AppController) getActivity().getApplicationContext()).setFileSystemEntries(scanned);

                        // The queue and entries go through AppController; the intent carries the
                        // move flag, total size and the "from" value.
                        Intent intent = new Intent(getActivity(), LocalFileOperationService.class);
                        intent.putExtra("move", moveMode);
                        intent.putExtra("totalSize", totalSize);
                        intent.putExtra("com.filemangerapp.from.sec", getArguments().getString("com.filemangerapp.from.sec"));
                        intent.setAction("com.filemangerapp.action.startforeground");
                        getActivity().startService(intent);
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                } else {

                    // No file entries were queued here, for example when the clipboard held only
                    // folders that copyRecursive already created. The dialog closes, and in move
                    // mode the scanned sources are deleted directly unless queueFailed is set.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (moveMode && !queueFailed) {
                        selectedItems.clear();
                        for (int i = 0; i < scanned.size(); i++) {
                            selectedItems.add(scanned.get(i));
                        }
                        if (scanned.size() > 0) {
                            deleteFiles(0, scanned.get(0).getPath(),
                                    getActivity(), SettingsActivity.rootModeEnabled,
                                    selectedItems);
                        }
                    }
                    refreshListing();
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * onPreExecute clears scanned, reads the clipboard mode and removes the paste marker; the
     * background pass builds entries; onPostExecute starts FileScanTask toward currentDir, or
     * reports a same-source paste.
     */
    private class PathScanTask extends AsyncTask<String, String, String> {
        /**
         * Set when a clipboard file is the destination folder itself; it stops the scan and blocks
         * the copy.
         */
        boolean sameSource = false;

        @Override
        protected String doInBackground(String... params) {


            for (File file : FileClipboard.getInstance().getFiles()) {
                Log.d("Path", "----" + file.getAbsolutePath());

                // Example: pasting /sdcard/Music while /sdcard/Music is open sets sameSource;
                // entries gathered before that match are not used.
                if (file.getAbsolutePath().equals(currentDir.getAbsolutePath())) {
                    sameSource = true;
                    break;
                } else {
                    FileEntry newEntry =
                            new FileEntry(file.getPath(),
                                    FileUtils.getMimeType(file),
                                    file.lastModified(),
                                    file.length(),
                                    file.isDirectory());
                    newEntry.setDisplayName(file.getName());
                    Log.d("File NAME@", "FOLDER" + file.getName());
                    newEntry.setLastModified(0);
                    scanned.add(newEntry);
                }
            }
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scanned.clear();
            // Any mode other than Copy is treated as a move; onOptionsItemSelected only starts
            // this task for Copy or Cut.
            if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.Copy) {
                Log.d("TOTAL FILESS", "--COPY--");
                moveMode = false;
            } else {
                Log.d("TOTAL FILESS", "--CUT--");
                moveMode = true;
            }
            // Removing the marker here hides Paste and Cancel as soon as the scan starts, so the
            // same clipboard cannot be pasted twice.
            FileClipboard.getInstance().setPath("");
            getActivity().invalidateOptionsMenu();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // FileScanTask runs only when entries were gathered; a same-source paste closes
                // the progress dialog and shows an error toast.
                if (!sameSource) {
                    if (scanned.size() > 0) {
                        FileScanTask scanTask =
                                new FileScanTask(
                                        currentDir.getAbsolutePath(),
                                        false, getActivity(), false, 0);
                        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scanned);
                    }
                } else {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    Toast.makeText(getActivity(), "ERROR SAME SOURCE", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Builds the path bar from the path argument, requests the listing, sets up the four-column
     * grid with tap and long-press handling, and may reopen the progress dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey(PATH_KEY)) {
                currentDir = new File(extras.getString(PATH_KEY));

                LinearLayoutManager horizontalLayoutManagaer
                        = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                mRecylerPathView.setLayoutManager(horizontalLayoutManagaer);
                // Splitting "/storage/emulated/0" on "/" gives "", "storage", "emulated", "0"; the
                // leading slash makes the first segment empty, and the bar scrolls to index 3.
                String[] paths = extras.getString(PATH_KEY).split("/");
                HorizontalPathAdaptor horizontalAdapter
                        = new HorizontalPathAdaptor(paths);
                mRecylerPathView.setAdapter(horizontalAdapter);
                mRecylerPathView.setVisibility(View.VISIBLE);
                // scroll to the last path segment
                mRecylerPathView.scrollToPosition(paths.length - 1);
            }
        }
        // The listing arrives later through onFiles; until then files is unset.
        if (currentDir != null) {

            fileListener = this;
            fileWatcher = new FileBrowserPresenter(
                    new FileDataSource(),
                    getActivity(), this);
            fileWatcher.listFiles(currentDir);
        }
        // The clipboard is told which folder is open, including null when there was no path
        // argument.
        FileClipboard.getInstance().setFile(currentDir);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        mRecylerView.setLayoutManager(manager);
        mRecylerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecylerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // In selection mode every tap toggles the item instead of opening it.
                        if (selectionMode) {
                            toggleSelection(position);
                        } else {
                            if (files.length > 0) {
                                File file = files[position];
                                if (file != null) {
                                    if (file.isDirectory()) {
                                        openFolder(file);
                                    } else {
                                        // In pick mode a tapped file is returned to the caller
                                        // instead of being opened.
                                        if (((AppController) getActivity().getApplicationContext()).isFilePickMode()) {
                                            returnPickedFile(files[position]);
                                        } else {
                                            // A MIME type containing "jpg" or "jpeg", such as
                                            // image/jpeg, opens the image slideshow with the
                                            // file's path; every other type goes to openFile.
                                            if (FileUtils.getMimeType(file).contains("jpg") ||
                                                    FileUtils.getMimeType(file).contains("jpeg")) {
                                                startActivity(new Intent(
                                                        getActivity(),
                                                        ScreenSlideActivity.class).putExtra(
                                                        "image", file.getAbsolutePath()));
                                            } else {
                                                openFile(file);
                                            }
                                        }

                                    }
                                }

                            }
                        }

                    }


                    @Override
                    public void onItemLongClick(View view, int position) {
                        // The first long press starts a fresh selection and the action mode; every
                        // long press, including that first one, toggles the pressed item.
                        if (!selectionMode) {
                            selectedFiles = new ArrayList<>();
                            selectionMode = true;

                            if (actionMode == null) {
                                // Start the CAB using the ActionMode.Callback defined above
                                actionMode = getActivity().startActionMode(actionCallback);
                            }
                        }

                        toggleSelection(position);
                    }
                }));
        // When isShowHiddenFiles() reports true, the flag is cleared first and the copy progress
        // dialog is opened, so this happens once per time the flag is set.
        if (((AppController) getActivity().getApplicationContext()).isShowHiddenFiles()) {
            ((AppController) getActivity().getApplicationContext()).setShowHiddenFiles(false);
            showCopyProgressDialog();
        }

    }

    /**
     * shouldRefresh is restored so the next onPause unregisters again; errors from the bus are
     * ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        shouldRefresh = true;
        try {
            EventBus.getInstance().register(this);
        } catch (Exception e) {

        }
    }

    /**
     * Opens a new instance for the posted path unless it is already the folder shown here;
     * "/sdcard/Download" while in /sdcard opens it.
     */
    @Subscribe
    public void quickPath(StringHolder holder) {
        if (!new File(holder.value).getAbsolutePath().equals(currentDir.getAbsolutePath())) {
            mainActivity.showFragment("HOME", newInstance(new File(holder.value).getAbsolutePath(),
                    getArguments().getBoolean(EXTERNAL_KEY),
                    getArguments().getString("com.filemangerapp.from.sec")), true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // When shouldRefresh is false the bus registration is kept; onResume() sets it back to true.
        if (shouldRefresh) {
            try {
                EventBus.getInstance().unregister(this);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reloads the current folder when storage reports a change.
     */
    @Subscribe
    public void refreshSdcard(SdcardRefreshEvent event) {
        refreshListing();
    }

    /**
     * Ends the action mode, closes the progress dialog and leaves the event bus, whatever
     * shouldRefresh holds.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (actionMode != null) {
            actionMode.finish();
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {

        }
    }

    /**
     * Value 3 closes the progress dialog, 1 starts CopyTask and 10 starts the OTG transfer. Any
     * other value records which step to resume (6 for OTG, 1 for copy, 2 for move) and opens the
     * tree picker.
     */
    @Subscribe
    public void startFileOperation(IntHolder holder) {
        if (holder.value == 3) {
            // cancel progress dialog
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        } else {
            if (holder.value == 1) {
                startCopyTask();
            } else {
                // The OTG modes are checked before moveMode, so an OTG paste resumes through case
                // 6 whatever moveMode holds.
                if (holder.value == 10) {
                    startOtgTransfer();
                } else {
                    if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_CUT) {
                        pendingAction = 6;
                    } else {
                        if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_COPY) {
                            pendingAction = 6;
                        } else {
                            if (!moveMode) {
                                pendingAction = 1;
                            } else {
                                pendingAction = 2;
                            }
                        }
                    }
                    openDocumentTree();
                }
            }
        }
    }

}
