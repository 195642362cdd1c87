/*
 * Lists the device's audio tracks in a four-column grid, optionally narrowed to one album, and
 * lets the user open or pick a track or run multi-select actions on it. loadAudioList builds files
 * and a new adapter that shares the selectedItems list by reference. Taps either open or return a
 * file, or, once a long press has started the contextual action mode, toggle entries in
 * selectedItems. Action-bar items turn selectedItems into selectedFiles and pass them to share,
 * clipboard, info or delete. A delete that needs storage-tree access keeps its first file in
 * pendingFile, asks for a document tree, and is replayed from onActivityResult with the same
 * foundFiles.
 */
package com.selvivik.filemanger.ui.fragments;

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
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.adaptor.AudioListAdapter;
import com.selvivik.filemanger.ui.base.SettingsActivity;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.Analytics;
import com.selvivik.filemanger.utils.AppConstants;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.share.ShareTask;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.DocumentUris;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntry;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntryFactory;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperation;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperator;
import com.selvivik.filemanger.utils.scan.MediaQueries;
import com.selvivik.filemanger.utils.scan.model.FileItem;
import com.selvivik.filemanger.utils.scan.info.FileInfo;
import com.selvivik.filemanger.utils.scan.info.FileInfoBuilder;
import com.selvivik.filemanger.utils.scan.info.FileInfoFactory;
import com.selvivik.filemanger.utils.scan.info.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class AudioListFragment extends BaseFragment {
    /**
     * Set by the generated binding during ButterKnife.bind in onCreateView, so it is null before
     * that call.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Rows shown by the adapter and indexed by click positions; each loadAudioList replaces it, so
     * positions only match the latest load.
     */
    private ArrayList<FileItem> files;
    private AudioListAdapter adapter;
    /**
     * True from the first long press until onDestroyActionMode; while true, a tap toggles
     * selection instead of opening the file.
     */
    boolean selectionMode = false;
    ActionMode actionMode;
    /**
     * The adapter keeps a reference to this list, and it is reassigned on a long press and in
     * onDestroyActionMode, so refreshSelection must run afterwards to point the adapter at the new
     * list.
     */
    ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
    private Menu menu;
    /**
     * File view of the selection; each action clears it and rebuilds it from selectedItems before
     * use.
     */
    public HashSet<File> selectedFiles = new HashSet<>();


    /**
     * Stores decor and path in the arguments Bundle; loadAudioList reads both back, decor as the
     * album whose tracks it keeps.
     */
    public static AudioListFragment newInstance(int decor, String path) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle b = new Bundle();
        b.putInt(AppConstants.ARG_DECOR, decor);
        b.putString(AppConstants.ARG_PATH, path);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Both flags live on the application object and stay set across screens until cleared;
     * returnPickedFile calls this before finishing the activity.
     */
    private void resetPickModes() {
        ((AppController) getActivity().getApplicationContext())
                .setFilePickMode(false);
        ((AppController) getActivity().getApplicationContext())
                .setRingtonePickMode(false);
    }

    /**
     * Request code 3 is what onActivityResult matches to store and persist the granted tree.
     */
    private void openDocumentTree() {

        Intent startIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(startIntent, 3);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_recyclerview_main, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The tree URI already stored under "URI" is read first as oldUri; a granted tree replaces it,
     * persists its grant and may resume a pending delete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 3) {
            Uri treeUri = null;
            String uriString = PreferenceManager.
                    getDefaultSharedPreferences(getActivity()).getString("URI", null);
            Uri oldUri = null;
            if (uriString != null)
                oldUri = Uri.parse(uriString);
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                treeUri = resultData.getData();
                if (treeUri != null)
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit().putString("URI", treeUri.toString()).commit();
                Log.d("Main", "RESULT OK" + treeUri.toString());
            }
            if (resultCode != Activity.RESULT_OK) {
                if (treeUri != null) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("URI", oldUri.toString())
                            .commit();
                }
            } else {
                // Keep read/write access to the granted tree.
                int takeFlags = resultData.getFlags();
                // Masking keeps only the read and write grant bits the result carried; for
                // example, READ|WRITE|PERSISTABLE reduces to READ|WRITE, the mode
                // takePersistableUriPermission takes.
                takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                // A delete that stopped in onPermissionNeeded is resumed here once access is
                // granted; pendingFile and foundFiles still hold that operation.
                if (pendingFile != null)
                    deleteFiles(0, pendingFile.getAbsolutePath(), getActivity(), SettingsActivity.rootModeEnabled, foundFiles);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 112 is the request code used in onActivityCreated() for storage permission.
            case 112:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The list is only loaded once the grant arrives, not while the request is
                    // pending.
                    loadAudioList();
                } else {
                    // Denial finishes the hosting activity instead of showing an empty list.
                    getActivity().finish();
                }
        }
    }

    public void shareFiles(ArrayList<File> paths, int mode) {

        ArrayList<Uri> uris = new ArrayList<>();


        for (File file : paths) {
            if (Build.VERSION.SDK_INT >= 24)
                uris.add(FileProvider.getUriForFile(getActivity(), AppConstants.getFileProviderAuthority(), file));
            else uris.add(Uri.fromFile(file));

        }
        System.out.println("uri done");

        String mime = FileUtils.getMimeType(paths.get(0));

        // check if mime of all paths are same or not
        boolean sameMime = true;
        if (paths.size() > 1) {
            for (File file : paths) {
                String mimer = FileUtils.getMimeType(file);
                if (!mime.equals(mimer)) sameMime = false;
            }
        }
        // fall back to a wildcard type when the types differ or are unknown
        String shareMime = sameMime && mime != null ? mime : "*/*";

        // An exception from starting ShareTask is only printed, so a failed share shows the user
        // nothing.
        try {
            new ShareTask(getActivity(), uris, mode).execute(shareMime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is the single file's name or a count string; for several files the summary starts
     * with their joined names, then gives the total size and the common MIME type.
     */
    void showFileInfo(Collection<File> files) {
        StringBuilder summary = new StringBuilder();
        String title;
        if (files.size() == 1) {
            title = ((File) files.toArray()[0]).getName();
        } else {
            title = getString(R.string._d_objects, files.size());
        }
        if (files.size() > 1) {
            summary.append(FileUtils.joinFileNames(files));
            summary.append("\n\n");
        }

        summary.append(getString(R.string.size_s, FileUtils.formatSize(files))).append('\n');
        summary.append(getString(R.string.mime_type_s, FileUtils.getCommonMimeType(files)));

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(summary);


        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK clears both selection collections and ends the action mode, so this dialog
                // closes the multi-select session.
                selectedFiles.clear();
                selectedItems.clear();
                if (actionMode != null)
                    actionMode.finish();
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Points the adapter at the current selectedItems object, needed after that field is
     * reassigned, then redraws every row.
     */
    public void refreshSelection() {
        adapter.selectedItems = selectedItems;
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless an action mode is active. The title shows the count, so selecting
     * positions 2 and 5 and then tapping 2 again leaves "1". Reaching zero finishes the mode,
     * which runs onDestroyActionMode.
     */
    public void toggleSelection(int position) {

        if (actionMode != null) {
            // Items selection
            if (selectedItems.contains(files.get(position)))
                selectedItems.remove(files.get(position));
            else
                selectedItems.add(files.get(position));
            if (selectedItems.size() > 0)
                actionMode.setTitle("" + selectedItems.size()); // Setting action mode title with count of items selected
            else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            refreshSelection();
        }
    }
    /**
     * The description is summary + path + summary1, shown above an illustration. Open launches
     * openDocumentTree, whose result replays the pending delete; Cancel only shows an error toast
     * and leaves pendingFile set.
     */
    public void showPermissionDialog(String path) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.needsaccess);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.lexadrawer, null);
        builder.customView(dialogLayout, true);
        TextView textView = (TextView) dialogLayout.findViewById(R.id.description);
        textView.setText(getResources().getString(R.string.needsaccesssummary) + path + getResources().getString(R.string.needsaccesssummary1));
        ImageView imageView = (ImageView) dialogLayout.findViewById(R.id.icon);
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
                Toast.makeText(AudioListFragment.this.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        MaterialDialog b = builder.build();
        b.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Storage permission is requested at runtime from API 23; older versions grant it at
        // install, so the list loads at once. Code 112 matches onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            // Request the permission
            int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean perm = (permissionCheck == PackageManager.PERMISSION_GRANTED);
            if (!perm)
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            else
                loadAudioList();
        } else {
            loadAudioList();
        }
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside selection mode the application's file-pick flag decides whether the
                // track opens in a viewer or is returned to the caller as the result.
                if (selectionMode)
                    toggleSelection(position);
                else {
                    if (!((AppController) getActivity().getApplicationContext()).isFilePickMode())
                        FileUtils.openFile(new File(files.get(position).getPath()), getActivity());
                    else
                        returnPickedFile(new File(files.get(position).getPath()));

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Only the first long press starts a fresh selection and the contextual action
                // bar; later long presses just toggle like taps.
                if (!selectionMode) {
                    selectedItems = new ArrayList<FileItem>();
                    selectionMode = true;
                    //Start the CAB using the ActionMode.Callback defined above
                    if (actionMode == null) {
                        actionMode = getActivity().startActionMode(actionModeCallback);
                    }
                }
                toggleSelection(position);
            }
        }));
    }

    /**
     * In ringtone-pick mode the result carries a document URI from DocumentUris as its data, with
     * the file's MIME type, and under RingtoneManager.EXTRA_RINGTONE_PICKED_URI; otherwise it
     * carries a plain file URI. Both branches clear the pick flags, set RESULT_OK and finish the
     * activity.
     */
    private void returnPickedFile(File file) {
        Intent intent = new Intent();

        if (((AppController) getActivity().getApplicationContext()).isRingtonePickMode()) {
            Uri uri = DocumentUris.fromPath(file.getPath(), getActivity());
            System.out.println(uri.toString() + "\t" + FileUtils.getMimeType(file));
            intent.setDataAndType(uri, FileUtils.getMimeType(file));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            resetPickModes();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Log.d("pickup", "file");
            resetPickModes();
            intent.setData(Uri.fromFile(file));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * First file chosen for deletion; the permission dialog shows its path, and onActivityResult
     * uses it when it replays the delete.
     */
    File pendingFile = null;
    /**
     * Entries the delete works on, built in the delete action and reused unchanged when the delete
     * is replayed.
     */
    ArrayList<FileEntry> foundFiles = new ArrayList<>();

    /**
     * Shows a long "delete" toast, then starts FileOperator.delete with a FileOperation of type
     * and path plus the given entries (this parameter hides the field of the same name). Each
     * callback that does UI work cancels the toast and posts through runOnUiThread.
     */
    void deleteFiles(int type, String path, final Activity activity, boolean rootmode, ArrayList<FileEntry> foundFiles) {

        final Toast toast = Toast.makeText(activity, "delete", Toast.LENGTH_LONG);
        toast.show();
        FileOperator.delete(new FileOperation(type, path), rootmode , foundFiles, activity, new FileOperator.OperationCallback() {

            @Override
            public void onSafRequired(FileOperation transfer, FileOperation conflictor) {

            }

            @Override
            public void onPermissionNeeded(FileOperation transfer) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (toast != null) toast.cancel();
                            showPermissionDialog(pendingFile.getAbsolutePath());

                        }
                    });

            }

            @Override
            public void onExists(FileOperation transfer) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null)
                            toast.cancel();
                        // An existing file only produces a message; the list is not reloaded and
                        // the action mode stays open.
                        Toast.makeText(getActivity(), R.string.fileexist, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResult(final FileOperation transfer, final boolean result) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null)
                            toast.cancel();
                        // The list is reloaded only when result is true; otherwise the toast is just
                        // cancelled.
                        if (result) {
                            // On success the action mode ends before the reload, so the new
                            // adapter starts with no selection highlights.
                            if (actionMode != null)
                                actionMode.finish();
                            loadAudioList();
                        }
                    }
                });

            }
        });

    }

    /**
     * Each call queries all audio tracks again, builds a new adapter and four-column grid layout,
     * logs the track count and records a "Music Page" screen view on the application's tracker.
     */
    private void loadAudioList() {
        files = new ArrayList<>(MediaQueries.queryAudioTracks(getActivity()));
        // A tapped album hands its id under ARG_DECOR (Home hands 0); then only its tracks stay.
        int albumId = getArguments().getInt(AppConstants.ARG_DECOR);
        // Walking backwards keeps unvisited indices stable while removing. With ids [7, 3, 7] and
        // albumId 7, index 2 stays, 1 goes and 0 stays, leaving two tracks. albumId 0 makes the
        // condition false at once, so every track is kept.
        for (int i = files.size() - 1; albumId != 0 && i >= 0; i--) {
            if (files.get(i).getId() != albumId) files.remove(i);
        }
        adapter = new AudioListAdapter(getActivity(), files, getArguments().getString(AppConstants.ARG_PATH), selectedItems);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        Log.d("TAG S", "song" + files.size());
        recyclerView.setAdapter(adapter);
        AppController application = (AppController) getActivity().getApplication();
        Analytics.trackScreen(application.getDefaultTracker(), "Music Page");
    }


    /**
     * The CAB(ContextualActionBar) menu how it has to appear, appears when there is one or
     * more item is selected; Here user can perform different operation can be done by user
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_item_media, menu);
            // Kept so onActionItemClicked can switch the select-all and deselect-all items on and
            // off.
            AudioListFragment.this.menu = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


                // Below Honeycomb the compat helper sets delete, copy and cut to 0, which never
                // shows them as actions. Newer versions pin those three to the bar and send file
                // info to the overflow.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), 0);
                    MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), 0);
                    MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_cut), 0);
                } else {
                    menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.findItem(R.id.action_cut).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.findItem(R.id.action_fileinfo).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                }


            return true;
        }


        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Stays false only for ids no case matches, so the system handles those items.
            boolean handled = false;
            switch (item.getItemId()) {
                case R.id.action_selectall:

                    // Both collections are rebuilt from every loaded track, and the menu swaps
                    // select-all for deselect-all; with 12 tracks the title becomes "12".
                    menu.findItem(R.id.action_deselectall).setVisible(true);
                    selectedItems.clear();
                    selectedFiles.clear();
                    selectedItems.addAll(files);
                    for (int j = 0; j < files.size(); j++) {
                        selectedFiles.add(new File(files.get(j).getPath()));
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "Selected All", Toast.LENGTH_SHORT).show();
                    menu.findItem(R.id.action_selectall).setVisible(false);

                    actionMode.setTitle("" + selectedItems.size());
                    handled = true;
                    break;

                // Deselecting all ends the action mode, as toggleSelection does at zero.
                case R.id.action_deselectall:
                    // The menu is only restored when something was selected, but the action mode
                    // finishes either way.
                    if (selectedItems.size() > 0) {
                        selectedFiles.clear();
                        selectedItems.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "DeSelected All", Toast.LENGTH_SHORT).show();

                        menu.findItem(R.id.action_selectall).setVisible(true);
                    }
                    if (actionMode != null)
                        actionMode.finish();
                    handled = true;
                    break;
                case R.id.action_delete:
                    // Both lists are rebuilt from the selection before the confirmation dialog, so
                    // the delete and any later replay use this set.
                    foundFiles.clear();
                    selectedFiles.clear();
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                            foundFiles.add(FileEntryFactory.createEntry(new File(selectedItems.get(i).getPath()), true));
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle("Delete Files");
                    builder.setMessage("Are you sure to delete files?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only one file from the HashSet, in its iteration order rather than
                            // selection order, becomes pendingFile and the operation's path;
                            // foundFiles carries every entry. This call passes root mode false,
                            // while the replay in onActivityResult passes
                            // SettingsActivity.rootModeEnabled.
                            pendingFile = (File) selectedFiles.toArray()[0];
                            Toast.makeText(mainActivity, "deleted " + selectedFiles.size() + " files", Toast.LENGTH_SHORT).show();
                            deleteFiles(0, pendingFile.getAbsolutePath(), getActivity(), false, foundFiles);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel ends the action mode, which clears the selection; foundFiles
                            // keeps its entries until the next delete.
                            if (actionMode!=null)
                                actionMode.finish();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    handled = true;
                    break;

                case R.id.action_copy:
                    // The selection goes onto the shared clipboard in Copy mode with the path
                    // "copied". The action mode ends and the screen switches to
                    // StorageListingFragament under the tag "HOME". An empty selection does
                    // nothing but still counts as handled.
                    selectedFiles.clear();
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                        }
                        FileClipboard.getInstance().setFilesAndMode(selectedFiles, FileClipboard.Operation.Copy);
                        FileClipboard.getInstance().setPath("copied");
                        Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                        if (actionMode != null)
                            actionMode.finish();
                        mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
                    }
                    handled = true;
                    break;
                case R.id.action_fileinfo:
                    selectedFiles.clear();
                    // One item gives a detailed dialog: directories through forDirectory, files
                    // only when the path is valid and readable. Otherwise fileInfo stays null and
                    // no dialog appears, though the action mode still ends.
                    if (selectedItems.size() == 1) {
                        selectedFiles.add(new File(selectedItems.get(0).getPath()));
                        File file = (File) selectedFiles.toArray()[0];
                        FileInfo fileInfo = null;
                        if (new File(selectedItems.get(0).getPath()).isDirectory())
                            fileInfo = FileInfoFactory.forDirectory(selectedItems.get(0).getPath());
                        else {
                            String filePath = file.getAbsolutePath();
                            if (FileInfoFactory.isValidPath(filePath))
                                if (FileInfoFactory.isReadable(filePath))
                                    fileInfo = FileInfoFactory.create(file, new FileInfoBuilder(getActivity()).build(), Settings.getInstance().getOptions());
                        }
                        if (fileInfo != null) {
                            // Formats with day, month and four-digit year in the default locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            String date = sdf.format(new Date(fileInfo.lastModified));
                            String[] details = {"File Name: " + fileInfo.name, "File Path: " + fileInfo.path, "Read Permission: " + fileInfo.readable, "Write Permission: " + fileInfo.writable, "File Size: " + FileUtils.formatSize(fileInfo.size), "Modified Date: " + date};
                            MaterialDialog.Builder infoBuilder = new MaterialDialog.Builder(getActivity());
                            MaterialDialog dialog1 = infoBuilder.title("File Info")
                                    .items(details)
                                    .positiveText(R.string.cancel)
                                    .positiveColor(Color.parseColor("#000000"))
                                    .build();

                            dialog1.show();
                        }

                        if (actionMode != null)
                            actionMode.finish();
                    } else if (selectedItems.size() > 1) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                        }
                        if (selectedFiles.isEmpty()) ;
                        else showFileInfo(selectedFiles);

                    } else {
                        if (actionMode != null)
                            actionMode.finish();
                    }
                    handled = true;
                    break;

                case R.id.action_cut:
                    // Works like copy except for Cut mode; it shows the same clipboard toast
                    // string.
                    selectedFiles.clear();
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedFiles.add(new File(selectedItems.get(i).getPath()));
                        }
                        FileClipboard.getInstance().setFilesAndMode(selectedFiles, FileClipboard.Operation.Cut);
                        FileClipboard.getInstance().setPath("copied");
                        Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                        if (actionMode != null)
                            actionMode.finish();
                        mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
                    }
                    handled = true;
                    break;

                case R.id.share:

                    // More than 100 selected items are refused, while exactly 100 are shared; the
                    // action mode ends in both cases.
                    if (selectedItems.size() > 100)
                        Toast.makeText(getActivity(), "Can't share more than 100 files", Toast.LENGTH_SHORT).show();
                    else {
                        ArrayList<File> f = new ArrayList<>();
                        for (int i = 0; i < selectedItems.size(); i++) {
                            f.add(new File(selectedItems.get(i).getPath()));
                        }

                        shareFiles(f, 0);
                    }

                    if (actionMode != null)
                        actionMode.finish();
                    handled = true;
                    break;

                default:
                    break;
            }
            return handled;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Resets every piece of selection state. selectedItems gets a new empty list, so
            // refreshSelection hands it to the adapter and clears the highlights.
            actionMode = null;
            selectionMode = false;
            selectedFiles.clear();
            selectedItems = new ArrayList<FileItem>();
            refreshSelection();
        }
    };
}
