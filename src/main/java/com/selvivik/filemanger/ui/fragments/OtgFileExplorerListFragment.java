/*
 * Browses a USB mass-storage device through libaums in a four-column grid and handles creating,
 * renaming, deleting, copying, cutting and pasting its entries. Each directory level is its own
 * fragment instance. Tapping a folder pushes a new instance that holds that UsbFile and the path
 * text so far. Long-press starts an ActionMode whose callback reads and clears the shared
 * selection lists, selectedPositions and selectedFiles, which toggleSelection keeps in step.
 * Tapping a file copies it into SessionManager.cacheDir before opening it. Paste either runs a
 * paste task directly or reacts to a FileOperationEvent on the Otto bus by handing the work to
 * OtgFileOperationService through AppController.
 */
package com.selvivik.filemanger.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.OtgTransferDialogActivity;
import com.selvivik.filemanger.ui.adaptor.FileListAdapter;
import com.selvivik.filemanger.ui.adaptor.HorizontalPathOtgAdaptor;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.session.SessionManager;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.fileexplorer.ResultHolder;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperationEvent;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.LocalToOtgCopyTask;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.OtgFileOperationService;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.OtgPasteTask;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.UsbRefreshEvent;
import com.selvivik.filemanger.utils.scan.callback.InputCallback;
import com.selvivik.filemanger.utils.scan.common.TransferItem;
import com.squareup.otto.Subscribe;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Each instance shows one directory. The bound views exist only after onCreateView, so every
 * method that touches them, and loadDirectory, must run after that.
 */
public class OtgFileExplorerListFragment extends BaseFragment {

    /**
     * Set only when no root was given: the first mass-storage device found, initialised in
     * onActivityCreated.
     */
    private UsbMassStorageDevice usbDevice;
    @BindView(R.id.usb_device_files)
    RecyclerView mUsbDeviceList;

    @BindView(R.id.menu_labels_right)
    public FloatingActionMenu menuLabelsRight;
    @BindView(R.id.fab_folder)
    public FloatingActionButton fabFolder;
    @BindView(R.id.fab_file)
    public FloatingActionButton fabFile;
    private Menu actionMenu;

    /**
     * Assigned straight on the field by newInstance, not stored in the arguments.
     * onActivityCreated fills it from AppController or the device's first partition when it is
     * still null.
     */
    UsbFile currentDirectory;
    @BindView(R.id.otg_path_view)
    RecyclerView mRecylerPathView;
    FileListAdapter fileAdapter;

    ActionMode actionMode;


    private String tag = getClass().getSimpleName();
    private boolean debugEnabled = false;
    private boolean deviceError = false;
    /**
     * The adapter holds this same list object. Because onDestroyActionMode and onItemLongClick
     * replace it with a new list, updateSelectionState assigns it to the adapter again before each
     * redraw.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<>();   //this contains the integer list of selected files in real time

    /**
     * Filled on paste from the clipboard's items and handed to AppController.setTasks when an OTG
     * copy or cut event arrives.
     */
    ArrayList<UsbFile> clipboardFiles = new ArrayList<>();

    /**
     * When true, a tap toggles an entry instead of opening it. It is set by a long press or
     * select-all and cleared in onDestroyActionMode.
     */
    boolean selectionMode = false;

    /**
     * Positions in the grid, in selectedPositions and in toggleSelection all index into this list,
     * so it must not change while a selection is held. After loadDirectory it is a fixed-size list
     * backed by the listing array.
     */
    List<UsbFile> files = new ArrayList<>();

    /**
     * Kept parallel to selectedPositions by toggleSelection: the entry at each selected position
     * is added or removed together with its index.
     */
    ArrayList<UsbFile> selectedFiles = new ArrayList<>();
    @BindView(R.id.no_Files_Layout)
    LinearLayout noFileLinearLayout;

    @BindView(R.id.error_layout)
    LinearLayout errorView;
    /**
     * Local files taken from the clipboard on a Copy or Cut paste and passed on through
     * AppController.setSelectedFiles.
     */
    Set<File> copiedFiles = null;

    /**
     * A slash-separated display path such as "USB/Music". It is built in onActivityCreated, given
     * to child instances as their pathname and sent to the service as "usbpath".
     */
    String currentPath = "";
    //Fragment
    public static OtgFileExplorerListFragment newInstance(UsbFile root, String pathName) {
        // The "usb" flag is put only for a non-null root. onActivityCreated uses the flag to
        // choose between reusing a known directory and opening the first attached device.
        OtgFileExplorerListFragment fragment = new OtgFileExplorerListFragment();

        Bundle bundle = new Bundle();
        if (root != null) bundle.putBoolean("usb", true);
        fragment.currentDirectory = root;
        bundle.putString("pathname", pathName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hands the local copy to FileUtils, which picks the app that opens it.
     */
    private void openFile(File file) {
        FileUtils.openFile(file, getActivity());
    }

    /**
     * The files list and the adapter are both replaced. Any exception is only printed, so if listFiles()
     * throws, the previous files list and empty-view state remain.
     */
    private void loadDirectory(UsbFile directory) {
        // Throws NullPointerException if directory is null. That happens outside the try, so the
        // caller sees it.
        Log.d(tag, "Checking showcase. Current directory: " + directory.getName());
        try {
            // The sort reorders the backing array in place, which the fixed-size list from
            // Arrays.asList allows.
            files = Arrays.asList(directory.listFiles());
            Collections.sort(files, SessionManager.fileComparator);
            Log.d(tag, "Checking showcase. Current directory: " + files.size());
            // A new adapter is built every time, sharing the current selectedPositions list, so
            // marks for old positions carry over to the new listing.
            fileAdapter = new FileListAdapter(getActivity(),files,selectedPositions);
            mUsbDeviceList.setAdapter(fileAdapter);

            // The "no files" layout is shown for an empty directory and hidden otherwise.
            if (files.size() == 0) {
                noFileLinearLayout.setVisibility(View.VISIBLE);
            } else {
                noFileLinearLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * This sums recursively: entries for which isDirectory() is true are descended into, and the others add
     * getLength(). Recursion depth follows the nesting of the tree.
     */
    private static long sizeOf(UsbFile directory) {

        // The running total starts at zero, which is also the result for a null directory.
        long size = 0;

        if (directory != null) {
            UsbFile[] files = null;
            try {
                files = directory.listFiles();
            } catch (IOException e) {
                e.printStackTrace();
                // A directory that cannot be listed adds 0 rather than failing the whole total.
                // For a nested call, only that subtree is lost.
                return size;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += sizeOf(files[i]);
                } else {
                    size += files[i].getLength();
                }
            }
        }


        return size;
    }

    /**
     * Copies a device file to the local cache only when needed, then opens the local file. Long
     * copies run in CopyFileTask, so this returns before the file is opened.
     */
    private void cacheAndOpenFile(UsbFile file) throws IOException {

        // The TransferItem carries the device source and the local destination into CopyFileTask.
        TransferItem transferItem = new TransferItem();
        transferItem.source = file;

        // Creates the cache directory if it is absent, so FileOutputStream can create the
        // destination.
        SessionManager.cacheDir.mkdirs();
        String fileName = file.getName();
        try {
            // Names shorter than three characters before the last dot are padded. "ab.txt" becomes
            // "abpad.txt" and ".txt" becomes "pad.txt", while "a.b.c" keeps prefix "a.b". With no
            // dot, pos is -1, substring throws, and the name stays unchanged.
            int pos = file.getName().lastIndexOf(".");
            String prefix = file.getName().substring(0, pos);
            String extension = file.getName().substring(pos);
            if (debugEnabled) {
                Log.d(tag, "ext: " + extension);
            }
            if (prefix.length() < 3) {
                prefix += "pad";
            }
            fileName = prefix + extension;
        } catch (Exception e) {
            //nothing to pad
        }
        // Two device files with the same padded name share one cache file. The check below decides
        // whether it is reused.
        File cacheFile = new File(SessionManager.cacheDir, fileName);
        transferItem.destination = cacheFile;


        // The cache is keyed by the padded name; a file of that name is opened as it is, with no
        // new copy, only while its length and time are those of the entry it was copied from.
        if (!cacheFile.exists() || cacheFile.length() != file.getLength() || cacheFile.lastModified() != file.lastModified()) {
            // Runs on AsyncTask's default serial executor. onCopyFinished opens the file when the
            // copy completes.
            new CopyFileTask().execute(transferItem);
        } else {
            openFile(cacheFile);
        }
    }

    /**
     * Otto calls this only while the fragment is registered on the EventBus, between onResume and
     * onPause or onStop.
     */
    @Subscribe
    public void RefreshUsb(UsbRefreshEvent event) {
        // Lists the directory again so changes made elsewhere show up.
        loadDirectory(currentDirectory);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Inflated without attaching. The fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.otg_recyclerview_main, container, false);
        // Binds every @BindView field to this view. Earlier, those fields are null.
        ButterKnife.bind(this, view);
        fabFolder.setOnClickListener(fabClickListener);
        fabFile.setOnClickListener(fabClickListener);
        // Lets a touch outside close the open FAB menu.
        menuLabelsRight.setClosedOnTouchOutside(true);

        return view;
    }

    /**
     * Both FABs close the menu, then ask for a name. The entry is created on the device in the
     * current directory.
     */
    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_folder:
                    // Toggles the menu with animation so it closes behind the input dialog.
                    menuLabelsRight.toggle(true);
                    showInputDialog(R.string.create_folder, R.string.create, new InputCallback<CharSequence>() {
                        @Override
                        public void onInput(ResultHolder<CharSequence> result) {
                            try {
                                String fileName = result.get().toString();
                                // With no directory loaded, the input is ignored.
                                if (currentDirectory != null) {
                                    currentDirectory.createDirectory(fileName);
                                    // Lists the directory again one second after creating it. The
                                    // Handler binds to the thread running onInput, which is the
                                    // main thread for a dialog click.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadDirectory(currentDirectory);
                                        }
                                    }, 1000);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Shows the failure message, such as a name clash reported by the
                                // file system.
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "Enter folder name", "");
                    break;
                case R.id.fab_file:
                    menuLabelsRight.toggle(true);
                    showInputDialog(R.string.create_file, R.string.create, new InputCallback<CharSequence>() {
                        @Override
                        public void onInput(ResultHolder<CharSequence> result) {
                            try {
                                String fileName = result.get().toString();
                                if (currentDirectory != null) {
                                    try {

                                        // ".txt" is always appended: "notes" becomes "notes.txt"
                                        // and "a.txt" becomes "a.txt.txt".
                                        currentDirectory.createFile(fileName + ".txt");
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadDirectory(currentDirectory);
                                            }
                                        }, 1000);

                                    } catch (Exception e) {
                                        // Creation errors only go to the log here, so the user
                                        // sees no message and no reload happens.
                                        Log.e(tag, "error creating file!", e);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }, "Enter file name", "");
                    break;
            }
        }


    };

    /**
     * Shows a one-field dialog. The callback runs only on the positive button, and cancel closes
     * the dialog with no call.
     */
    void showInputDialog(int title, int positiveButton, InputCallback<CharSequence> callback, CharSequence
            hint, CharSequence startText) {
        // The decor view is passed only so the layout gets parent layout params. Passing false
        // keeps the view unattached until setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edittext, (ViewGroup) getActivity().getWindow().getDecorView(), false);
        final EditText editText = (EditText) view.findViewById(android.R.id.edit);
        editText.requestFocus();
        editText.setHint(hint);
        editText.setText(startText);
        // Pre-selects the part before the first dot so typing replaces the base name. "photo.jpg"
        // selects "photo"; ".hidden" (pos 0) or a name with no dot (-1) selects nothing.
        if (!TextUtils.isEmpty(startText)) {

            int pos = startText.toString().indexOf('.');
            if (pos > 0) {
                editText.setSelection(0, pos);
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback receives the live Editable, read when the button is
                        // pressed.
                        callback.onInput(new ResultHolder<CharSequence>(editText.getText()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();

        // Set after show() because the dialog's window only gets its soft-input state then. This
        // keeps the keyboard open for the focused field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The clipboard path is used as a marker. It reads "copied" after copy or cut and is reset
        // to "" by cancel or a finished event, and only the marker value shows Paste and Cancel.
        if (FileClipboard.getInstance().getPath().equals("copied")) {
            menu.findItem(R.id.action_paste).setVisible(true).setEnabled(true);
            menu.findItem(R.id.action_cancel).setVisible(true).setEnabled(true);

        } else {
            menu.findItem(R.id.action_paste).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_cancel).setVisible(false).setEnabled(false);
        }
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {

            case R.id.action_cancel:
                // Empties the clipboard and drops the marker. The menu rebuild then hides Paste
                // and Cancel.
                FileClipboard.getInstance().clearClipboard();
                FileClipboard.getInstance().setPath("");
                getActivity().invalidateOptionsMenu();
                ret = true;
                break;
            case R.id.action_paste:
                // OTG modes come from this fragment's copy and cut and paste UsbFile items. Copy
                // and Cut hold local Files and go through LocalToOtgCopyTask.
                if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_COPY || FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_CUT) {
                    clipboardFiles = FileClipboard.getInstance().getItems();
                    // Runs on the thread pool, unlike the serial execute() calls here, so it does
                    // not wait behind a cache copy or delete.
                    new OtgPasteTask(currentDirectory, getActivity(), currentPath, FileClipboard.getInstance().getDestination()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clipboardFiles);
                } else if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.Copy || FileClipboard.getInstance().getMode() == FileClipboard.Operation.Cut) {
                    copiedFiles = FileClipboard.getInstance().getFiles();
                    new LocalToOtgCopyTask(currentDirectory, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, copiedFiles);

                }

                // Rebuilds the menu through onPrepareOptionsMenu so it reflects the current
                // marker.
                getActivity().invalidateOptionsMenu();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    //Actionmode
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Keeps the inflated menu so onPrepareActionMode can switch rename on and off through
        // actionMenu.
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_item_delete, menu);
            actionMenu = menu;
            // Rename starts hidden. onPrepareActionMode shows it only for exactly one selected
            // position.
            actionMenu.findItem(R.id.action_rename).setVisible(false);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Below API 11 these go through MenuItemCompat, since MenuItem.setShowAsAction exists
            // only from API 11.
            if (Build.VERSION.SDK_INT < 11) {
                // MenuItemCompat is used below API 11, where MenuItem.setShowAsAction does not
                // exist.
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItem.SHOW_AS_ACTION_NEVER);
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), MenuItem.SHOW_AS_ACTION_NEVER);
                MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_cut), MenuItem.SHOW_AS_ACTION_NEVER);

            } else {
                menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_cut).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_deselectall).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_selectall).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_fileinfo).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_rename).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);


            }
            // Runs on every actionMode.invalidate(), which toggleSelection calls after each
            // change.
            if (selectedPositions.size() == 1) {
                actionMenu.findItem(R.id.action_rename).setVisible(true);

            } else {
                actionMenu.findItem(R.id.action_rename).setVisible(false);

            }
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                case R.id.share: {


                    return true;
                }
                case R.id.action_selectall: {

                    // Makes "deselect all" available once everything has been selected.
                    actionMenu.findItem(R.id.action_deselectall).setVisible(true);
                    selectionMode = true;

                    // Clearing first means every index is toggled on exactly once. The loop adds
                    // each position 0..size-1, and toggleSelection does this only while an action
                    // mode exists.
                    selectedFiles.clear();
                    selectedPositions.clear();
                    for (int i = 0; i < files.size(); i++)
                        toggleSelection(i);
                    Toast.makeText(getActivity(), "Selected All", Toast.LENGTH_SHORT).show();

                    return true;
                }
                case R.id.action_copy: {
                    // Copy and cut record the mode, the "copied" marker, and this directory's
                    // path, which paste later passes as the clipboard destination.
                    FileClipboard.getInstance().setMode(FileClipboard.Operation.OTG_COPY);
                    FileClipboard.getInstance().setPath("copied");
                    FileClipboard.getInstance().setDestination(currentPath);

                    Log.d("TAG", "FROMBFFF CLIP" + selectedFiles.size());

                    // The clipboard receives the selectedFiles list itself.
                    FileClipboard.getInstance().setItems(selectedFiles);
                    // Finishing the mode runs onDestroyActionMode, which clears the selection and
                    // redraws.
                    if (actionMode != null) actionMode.finish();
                    getActivity().invalidateOptionsMenu();
                    return true;
                }
                case R.id.action_cut: {
                    FileClipboard.getInstance().setMode(FileClipboard.Operation.OTG_CUT);
                    FileClipboard.getInstance().setPath("copied");
                    FileClipboard.getInstance().setDestination(currentPath);


                    FileClipboard.getInstance().setItems(selectedFiles);
                    if (actionMode != null) actionMode.finish();
                    getActivity().invalidateOptionsMenu();
                    return true;
                }
                case R.id.action_deselectall: {
                    // With nothing selected, this does nothing.
                    if (selectedPositions.size() > 0) {

                        selectedFiles.clear();
                        selectedPositions.clear();
                        updateSelectionState();
                        Toast.makeText(getActivity(), "DeSelected All", Toast.LENGTH_SHORT).show();
                        // Shows "select all" again so the user can re-select after clearing.
                        actionMenu.findItem(R.id.action_selectall).setVisible(true);
                    }
                    return true;
                }
                case R.id.action_rename: {
                    // Runs only with exactly one selected entry, the same case in which
                    // onPrepareActionMode shows the item.
                    if (selectedFiles.size() == 1) {

                        final UsbFile entry = selectedFiles.get(0);
                        int messageId = entry.isDirectory() ? R.string.rename_folder : R.string.rename_file;
                        showInputDialog(messageId, R.string.rename, new InputCallback<CharSequence>() {
                            @Override
                            public void onInput(ResultHolder<CharSequence> result) {
                                try {
                                    String fileName = result.get().toString();
                                    // Renames the entry on the device. Finishing the mode then
                                    // clears the selection.
                                    entry.setName(fileName);
                                    if (actionMode != null) actionMode.finish();
                                    Toast.makeText(getActivity(), R.string.file_renamed, Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            }
                        }, entry.getName(), entry.getName());
                    }
                    return true;
                }
                case R.id.action_delete: {
                    // A separate copy is needed because finishing the action mode right after
                    // execute() clears selectedFiles while the background loop may still be
                    // reading it.
                    ArrayList<UsbFile> tempList = new ArrayList<UsbFile>();
                    tempList.addAll(selectedFiles);
                    Log.d("BEFORE", ",,," + tempList.size());

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(true);
                    dialog.setTitle("Delete Files");
                    dialog.setMessage("Are you sure to delete files?");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("TEMPPPP", tempList.size() + "-------");
                            // Runs on the serial default executor and reloads the directory when
                            // done.
                            new DeleteFilesTask().execute(tempList);

                            if (actionMode != null) actionMode.finish();
                            getActivity().invalidateOptionsMenu();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel also ends the selection, as OK does.
                            if (actionMode != null) actionMode.finish();
                            getActivity().invalidateOptionsMenu();
                            dialog.dismiss();
                        }
                    }).create().show();
                    return true;
                }
                // Builds the lines of the info dialog from the selection.
                case R.id.action_fileinfo: {
                    String[] info;
                    // With one selected entry whose isDirectory() is true, sizeOf totals its tree. With one
                    // other entry, totalSizeOf is used over that single-entry list. With several
                    // entries, names are joined with trailing commas, e.g. "a.txt,b,", and no date
                    // is shown.
                    if (selectedFiles.size() == 1) {
                        if (selectedFiles.get(0).isDirectory()) {
                            // lastModified() is read by Date as milliseconds since the epoch and formatted as
                            // dd/MM/yyyy.
                            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
                            // The date appears only for a single selection.
                            String formatdate = s.format(new Date(selectedFiles.get(0).lastModified()));
                            info = new String[]{"File Name: " + selectedFiles.get(0).getName(), "File Size: " + FileUtils.formatSize(sizeOf(selectedFiles.get(0))), "Modified Date: " + formatdate};

                        } else {
                            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
                            String formatdate = s.format(new Date(selectedFiles.get(0).lastModified()));
                            info = new String[]{"File Name: " + selectedFiles.get(0).getName(), "File Size: " + FileUtils.formatSize(totalSizeOf(selectedFiles)), "Modified Date: " + formatdate};
                        }
                    } else {
                        String temp = "";
                        for (int i = 0; i < selectedFiles.size(); i++)
                            temp += selectedFiles.get(i).getName() + ",";
                        long size = totalSizeOf(selectedFiles);
                        info = new String[]{"File Name: " + temp, "File Size: " + FileUtils.formatSize(size)};
                    }

                    // Shows the info lines as a list. The only button reads "cancel" and closes
                    // the dialog.
                    new MaterialDialog.Builder(getActivity())
                            .title("File Info")
                            .items(info)
                            .positiveText(R.string.cancel)
                            .positiveColor(Color.parseColor("#000000"))
                            .build()
                            .show();
                    return true;
                }
                default:
                    break;
            }
            return false;
        }

        // Deletes each entry in the list given to execute(). A failed delete sets hadError and the
        // loop goes on with the rest.
        private class DeleteFilesTask extends AsyncTask<ArrayList<UsbFile>, Void, String> {


            boolean hadError = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(ArrayList<UsbFile>... params) {
                Log.d("TAG", "SELETD SIZE" + params[0].size());
                for (int i = 0; i < params[0].size(); i++) {
                    try {
                        // Delete is done through libaums on the device, one entry at a time.
                        params[0].get(i).delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        hadError = true;
                    }

                }
                return null;
            }

            /**
             * Runs on the main thread once every delete has been tried.
             */
            protected void onPostExecute(String result) {
                onDeleteFinished(result);
            }

            protected void onDeleteFinished(String result) {
                super.onPostExecute(result);

                // A single failure is enough to show the partial message.
                if (hadError) {
                    Toast.makeText(getActivity(), "Some Files Not Deleted", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Files Deleted", Toast.LENGTH_LONG).show();
                }

                // Relisting drops the deleted entries from the grid.
                loadDirectory(currentDirectory);


            }

        }

        // Called when the mode ends by finish(), back or done. It resets every piece of selection
        // state so a later tap opens entries again.
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;


            // A new list object replaces the old one. updateSelectionState gives it to the adapter
            // so no old marks are drawn.
            selectedPositions = new ArrayList<>();
            selectedFiles.clear();
            updateSelectionState();
        }
    };

    /**
     * Adds plain files by getLength() and folders by the recursive sizeOf. For a 10-byte file plus
     * a folder holding 5 and 7 bytes, the total is 10 + 12 = 22.
     */
    public long totalSizeOf(ArrayList<UsbFile> temp) {

        long size = 0;

        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).isDirectory()) {
                size += sizeOf(temp.get(i));
            } else {
                size += temp.get(i).getLength();
            }
        }
        return size;
    }


    public void updateSelectionState() {

        // Reassigned every time because selectedPositions may now be a different list object than
        // the adapter's.
        fileAdapter.markedPositions = selectedPositions;

        // Redraws every cell so the marks match the list.
        fileAdapter.notifyDataSetChanged();
    }


    /**
     * Adds or removes one position and its file. It does nothing when no action mode is active.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {

            if (selectedPositions.contains(position)) {

                // Removes by index after indexOf. The position itself cannot be passed, because
                // remove(int) on an ArrayList<Integer> would treat it as an index, not a value.
                selectedPositions.remove(selectedPositions.indexOf(position));
                // Removes the matching UsbFile from the parallel list by equals().
                selectedFiles.remove(files.get(position));
            } else {
                selectedPositions.add(position);
                selectedFiles.add(files.get(position));
            }

            if (selectedPositions.size() > 0) {
                // The title shows the selection count, and invalidate() re-runs
                // onPrepareActionMode to update rename.
                actionMode.setTitle("" + selectedPositions.size());
                actionMode.invalidate();
            } else {
                // Removing the last mark ends the mode, which clears all selection state.
                actionMode.finish();
            }
            Log.d("TAG SIZE", selectedFiles.size() + "<---");
            updateSelectionState();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);

        // Shows the FAB menu for this directory.
        menuLabelsRight.setVisibility(View.VISIBLE);
        menuLabelsRight.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isOpened() check has no effect; the button always toggles the menu.
                if (menuLabelsRight.isOpened()) {
                }
                menuLabelsRight.toggle(true);
            }
        });


        // Entries are laid out in a grid of four columns.
        mUsbDeviceList.setLayoutManager(new GridLayoutManager(getActivity(), 4));


        if (getArguments().containsKey("usb")) {
            // After the framework recreates the fragment, the restored arguments still hold "usb"
            // but the field is null, because it is not saved in the bundle. The root kept in
            // AppController is used then.
            if (currentDirectory == null) currentDirectory = ((AppController) getActivity().getApplicationContext()).getUsbRoot();
            loadDirectory(currentDirectory);
        } else {
            usbDevice = null;
            // Only the first device and its first partition are opened. With no device, nothing is
            // loaded and no error view is shown.
            UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(getActivity());
            deviceError = false;
            Log.d("Devices", devices.length + "ooo");
            if (devices.length > 0) {
                usbDevice = devices[0];
                try {

                    // init() must succeed before partitions can be read. Any failure here shows
                    // the error view.
                    usbDevice.init();
                    currentDirectory = usbDevice.getPartitions().get(0).getFileSystem().getRootDirectory();
                    loadDirectory(currentDirectory);
                } catch (Exception ex) {
                    Log.e(tag, "error setting up device", ex);
                    errorView.setVisibility(View.VISIBLE);
                    deviceError = true;
                }

            }
        }

        // The argument is always put by newInstance, but if it is null the concatenation yields
        // "null/". The directory's getName() value is appended only when getParent() is non-null, e.g. "USB"
        // plus "Music" gives "USB/Music".
        currentPath = getArguments().getString("pathname");
        // Always appends a slash. The root gets "USB/", while deeper levels append their own name.
        currentPath += "/";
        if (currentDirectory != null && currentDirectory.getParent() != null) {
            currentPath += currentDirectory.getName();
            Log.d("PATHHH", currentPath);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecylerPathView.setLayoutManager(layoutManager);
        // String.split drops trailing empty strings, so "USB/" gives ["USB"] and "USB/Music" gives
        // two segments. A leading slash yields an empty first segment. The last index, e.g. 1 for
        // two segments, is passed to scrollToPosition().
        String[] pathSegment = currentPath.split("/");

        mRecylerPathView.setAdapter(new HorizontalPathOtgAdaptor(pathSegment));
        mRecylerPathView.setVisibility(View.VISIBLE);
        mRecylerPathView.scrollToPosition(pathSegment.length - 1);


        // Outside selection, an entry whose isDirectory() is true opens a new instance under "HOME" with the
        // current path; others are cached and opened. During selection, taps toggle the entry.
        mUsbDeviceList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mUsbDeviceList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (selectionMode == false) {
                    if (files.get(position).isDirectory()) {
                        // Each child instance receives currentPath as its pathname, so its own
                        // path grows by one segment.
                        mainActivity.showFragment(
                                "HOME",
                                newInstance(files.get(position), currentPath),
                                true
                        );

                    } else {
                        try {
                            // Opening may first copy the file, with progress, into the cache.
                            cacheAndOpenFile(files.get(position));

                        } catch (IOException e) {
                            e.printStackTrace();

                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    toggleSelection(position);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (selectionMode == false) {
                    // A long press outside selection starts with a new empty list, then opens the
                    // action mode before the toggle.
                    selectedPositions = new ArrayList<>();
                    selectionMode = true;
                    if (actionMode == null) {
                        // startActionMode must return before toggleSelection runs. Otherwise
                        // actionMode is null and the first long-pressed entry is not selected.
                        actionMode = getActivity().startActionMode(actionModeCallback);
                    }
                }
                // During selection, a long press toggles just as a tap does.
                toggleSelection(position);
            }
        }));
    }

    /**
     * Cleared before opening the transfer activity, so onPause keeps the bus registration. onStop
     * unregisters regardless.
     */
    boolean shouldRefresh = true;

    @Override
    public void onResume() {
        super.onResume();

        shouldRefresh = true;
        try {
            // Registering again when already registered is not allowed by Otto; catching lets
            // onResume run more than once.
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            //eat it
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shouldRefresh == true) {
            try {
                // Otto throws when unregistering an object that is not registered. Both this and
                // onStop catch it because either may run after the other.
                EventBus.getInstance().unregister(this);
            } catch (Exception e) {
                //eat it
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Ending the mode on stop clears the selection before the fragment leaves the screen.
        if (actionMode != null) actionMode.finish();

        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            //eat it
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void startFileOperation(FileOperationEvent event) {

        // Each clipboard mode starts OtgFileOperationService as a foreground-start action and
        // opens the transfer dialog activity. Any value other than 11 only drops the clipboard
        // marker.
        if (event.value == 11) {
            //Copy
            if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_COPY) {
                ((AppController) getActivity().getApplicationContext()).setInternalRoot(currentDirectory);
                ((AppController) getActivity().getApplicationContext()).setTasks(clipboardFiles);
                Intent intent = new Intent(getActivity(), OtgFileOperationService.class);
                // "move" is false for copy and true for cut. "usbpath" carries the display path of
                // the target.
                intent.putExtra("move", false);
                intent.putExtra("usbdestination", "no.path.otg.operation");
                intent.putExtra("usbpath", currentPath);
                intent.putExtra("otg.operation", "otg.copy");

                intent.setAction("com.filemangerapp.action.startforeground");
                getActivity().startService(intent);

                // Each branch then ends selection, drops the marker, refreshes the menu and keeps
                // the bus registration through the next pause.
                if (actionMode != null) actionMode.finish();
                FileClipboard.getInstance().setPath("");
                getActivity().invalidateOptionsMenu();
                shouldRefresh = false;
                startActivity(new Intent(getActivity(), OtgTransferDialogActivity.class));

            } else if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.OTG_CUT) {
                ((AppController) getActivity().getApplicationContext()).setInternalRoot(currentDirectory);
                ((AppController) getActivity().getApplicationContext()).setTasks(clipboardFiles);

                Intent intent = new Intent(getActivity(), OtgFileOperationService.class);
                intent.putExtra("usbdestination", "no.path.otg.operation");
                intent.setAction("com.filemangerapp.action.startforeground");
                intent.putExtra("usbpath", currentPath);
                intent.putExtra("move", true);
                intent.putExtra("otg.operation", "otg.move");

                // Start service
                getActivity().startService(intent);
                if (actionMode != null) actionMode.finish();

                FileClipboard.getInstance().setPath("");
                getActivity().invalidateOptionsMenu();
                shouldRefresh = false;
                startActivity(new Intent(getActivity(), OtgTransferDialogActivity.class));

            } else if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.Copy) {

                ((AppController) getActivity().getApplicationContext()).setInternalRoot(currentDirectory);
                ((AppController) getActivity().getApplicationContext()).setSelectedFiles(copiedFiles);

                Intent intent = new Intent(getActivity(), OtgFileOperationService.class);
                intent.putExtra("move", false);
                intent.putExtra("usbdestination", "no.path.otg.operation");
                intent.putExtra("usbpath", currentPath);
                intent.setAction("com.filemangerapp.action.startforeground");
                getActivity().startService(intent);
                if (actionMode != null) actionMode.finish();
                FileClipboard.getInstance().setPath("");
                getActivity().invalidateOptionsMenu();
                shouldRefresh = false;
                startActivity(new Intent(getActivity(), OtgTransferDialogActivity.class));
            } else if (FileClipboard.getInstance().getMode() == FileClipboard.Operation.Cut) {
                ((AppController) getActivity().getApplicationContext()).setInternalRoot(currentDirectory);
                ((AppController) getActivity().getApplicationContext()).setSelectedFiles(copiedFiles);

                Intent intent = new Intent(getActivity(), OtgFileOperationService.class);
                intent.putExtra("move", true);
                intent.putExtra("usbdestination", "no.path.otg.operation");
                intent.setAction("com.filemangerapp.action.startforeground");
                intent.putExtra("usbpath", currentPath);
                getActivity().startService(intent);

                if (actionMode != null) actionMode.finish();

                /*If something copied in clipboard, reset it*/
                FileClipboard.getInstance().setPath("");
                getActivity().invalidateOptionsMenu();
                shouldRefresh = false;

                startActivity(new Intent(getActivity(), OtgTransferDialogActivity.class));
            }

        } else {
            // Clears only the marker, so the menu hides Paste and Cancel while the clipboard items
            // stay.
            FileClipboard.getInstance().setPath("");
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Copies one device file into the local cache with a cancellable progress dialog. The file is
     * opened on success, and the partial copy is deleted on cancel or error.
     */
    private class CopyFileTask extends AsyncTask<TransferItem, Integer, Void> {
        /**
         * Keeps a reference to the task for the cancel listener, where "this" would be the
         * listener.
         */
        private CopyFileTask self = this;
        private ProgressDialog progressDialog;
        private TransferItem transferItem;

        /**
         * The dialog is built in the constructor, so the task must be created on the main thread
         * while the fragment is attached.
         */
        public CopyFileTask() {
            setupProgressDialog();
        }

        private void setupProgressDialog() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.dialog_default_title));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (debugEnabled) {
                        Log.d(tag, "Dialog canceled");
                    }
                    // Cancelling the dialog cancels the task. The copy loop checks isCancelled()
                    // before each chunk, and onCancelled deletes the partial file.
                    self.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Max is getLength() cast to int, the same bound the copy loop uses.
            progressDialog.setMax((int) transferItem.source.getLength());
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected Void doInBackground(TransferItem... transferItem) {
            long startTime = System.currentTimeMillis();

            // Reads are done in chunks of 4096 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            // Saved for onProgressUpdate and the completion handlers, which run on the main
            // thread.
            this.transferItem = transferItem[0];
            long size = transferItem[0].source.getLength();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(
                        this.transferItem.destination);
                // clear() resets the limit to 4096, so l steps by 4096. For 10000 bytes, chunks
                // are 4096, 4096 and 1808 (limit narrowed at l=8192), and the loop ends at
                // l=12288. After a cancel, iterations skip I/O until l passes size.
                for (long l = 0; l < size; l += buffer.limit()) {
                    if (!isCancelled()) {
                        buffer.limit((int) Math.min(buffer.capacity(), size - l));
                        // Reads from the device at byte offset l into the buffer, up to its limit.
                        transferItem[0].source.read(l, buffer);
                        fileOutputStream.write(buffer.array(), 0, buffer.limit());
                        // Reports the offset before this chunk, so the bar reaches its last
                        // chunk's start, not the full length.
                        publishProgress((int) l);
                        buffer.clear();
                    }
                }
                // Closed only on the success path. An IOException skips this line.
                fileOutputStream.close();
            } catch (IOException e) {
                Log.e(tag, "error copying!", e);
                // onCancelled then removes the partial copy instead of opening it.
                cancel(false);
            }
            if (debugEnabled) {
                Log.d(tag, "copy time: " + (System.currentTimeMillis() - startTime));
            }
            return null;
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel() was called, whether by the
         * dialog or after an IOException.
         */
        protected void onCancelled(Void result) {
            progressDialog.dismiss();
            removeIncompleteFile(result);
        }

        protected void removeIncompleteFile(Void unused) {
            if (debugEnabled) {
                Log.d(tag, "Removing uncomplete file transfer");
            }
            // transferItem stays null if the task was cancelled before doInBackground assigned it,
            // so there is nothing to delete.
            if (transferItem != null) {
                transferItem.destination.delete();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after a copy that was not cancelled.
            onCopyFinished(result);
        }

        protected void onCopyFinished(Void unused) {
            progressDialog.dismiss();
            // Copies the source's time onto the cache file so a later cacheAndOpenFile finds
            // matching length and time and opens it without copying again.
            transferItem.destination.setLastModified(transferItem.source.lastModified());
            openFile(transferItem.destination);
        }

    }
}
