/*
 * Shows the documents found by a background scan in a three-column grid, opens one on tap, and on
 * long press enters a selection mode whose action bar copies, cuts, deletes, shares or describes
 * the chosen items. loadDocuments resets the list and adapter and starts DocumentScanTask, whose
 * onDocumentsLoaded callback fills the shared documents list. Touch handling and toggleSelection
 * keep selectedDocuments, which the adapter also reads through refreshAdapter, in step with the
 * action bar title. Delete hands FileEntry objects to FileOperator; when the operator asks for
 * permission, an access dialog starts a document-tree picker, and onActivityResult stores the
 * tree, takes persistable access and retries with the same pending entries. On API 23 and later,
 * write-storage permission is requested first, and loading starts only once it is granted.
 */
package com.selvivik.filemanger.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.selvivik.filemanger.ui.adaptor.DocumentListAdapter;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.base.SettingsActivity;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.AppConstants;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.Analytics;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;
import com.selvivik.filemanger.utils.share.ShareTask;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntry;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileEntryFactory;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperation;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.FileOperator;
import com.selvivik.filemanger.utils.scan.DocumentScanTask;
import com.selvivik.filemanger.utils.scan.listener.DocumentLoadListener;
import com.selvivik.filemanger.utils.scan.model.DocumentItem;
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

public class DocumetListFragment extends BaseFragment implements DocumentLoadListener {

  /**
   * Recreated by every loadDocuments call, so a reference to an earlier adapter stops reflecting
   * the grid after a reload.
   */
  private DocumentListAdapter adapter;
  /**
   * The same list object is handed to each new adapter and filled in place by onDocumentsLoaded,
   * so it has to be mutated, never reassigned, for the adapter to see the rows.
   */
  private ArrayList<DocumentItem> documents = new ArrayList<>();


  /**
   * Filled by the generated binding during onCreateView and null before that, so any code using
   * these views has to run after the view is created.
   */
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.progress) ProgressBar mProgressView;
  @BindView(R.id.nofolder_Linear_layout) LinearLayout mNoDocumentLayout;



  /**
   * Kept from onCreateActionMode so select-all and deselect-all can switch which of the two items
   * is visible.
   */
  private Menu actionMenu;
  /**
   * Non-null only while the selection action bar is showing; toggleSelection does nothing while it
   * is null, and onDestroyActionMode sets it back to null.
   */
  ActionMode actionMode;

  /**
   * Decides whether a tap toggles the item's selection or opens the file.
   */
  boolean inSelectionMode = false;
  /**
   * Reassigned to a fresh list on the first long press and when the action mode ends, which is why
   * refreshAdapter passes the current reference to the adapter.
   */
  ArrayList<DocumentItem> selectedDocuments = new ArrayList<>();
  /**
   * A set, so adding the same path twice keeps one entry. Delete and select-all clear it before
   * refilling, and so do copy, cut and info.
   */
  public HashSet<File> selectedFiles = new HashSet<>();
  /**
   * Kept after a delete call so that onActivityResult can retry the same entries once tree access
   * is granted; each delete action clears and rebuilds it.
   */
  final ArrayList<FileEntry> pendingDeleteEntries = new ArrayList<>();
  /**
   * Set to one of the selected files when a delete is confirmed; its path becomes the operation's
   * base path and the path named in the access dialog, and a non-null value lets onActivityResult
   * retry the delete.
   */
  File targetFile = null;

  private String fragmentTag = "GalleryImageBucketFragment";

  public static DocumetListFragment newInstance() {
    return new DocumetListFragment();
  }

  /**
   * Inflates the layout and binds the annotated views; onActivityCreated runs afterwards and
   * depends on recyclerView being bound.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.document_recyclerview_main, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * Request code 3 is the one openDocumentTree uses, so only results from the tree picker are
   * handled here.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 3) {

      // The previously stored tree URI is read before the new result can overwrite the "URI"
      // preference.
      Uri backupUri = null;
      String backup = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("URI",
          null);
      if (backup != null) {
        backupUri = Uri.parse(backup);
      }

      Uri treeUri = null;

      if (resultCode == Activity.RESULT_OK) {

        treeUri = data.getData();
        if (treeUri != null) {
          PreferenceManager.getDefaultSharedPreferences(getActivity())
              .edit()
              .putString("URI", treeUri.toString())
              .commit();
        }
        Log.d("Main", "RESULT OK" + treeUri.toString());
      }

      if (resultCode != Activity.RESULT_OK) {
        if (treeUri != null) {

          PreferenceManager.getDefaultSharedPreferences(getActivity())
              .edit()
              .putString("URI", backupUri.toString())
              .commit();
        }

      } else {
        // Only the read and write grant bits from the returned intent are kept, and these are the
        // flags passed to takePersistableUriPermission so that access to the tree outlasts the
        // current process.
        int takeFlags =
            data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        // Retries the delete that asked for access, reusing pendingDeleteEntries, and takes the
        // root-mode switch from SettingsActivity.
        if (targetFile != null) {
          deleteFiles(0, targetFile.getAbsolutePath(), getActivity(), SettingsActivity.rootModeEnabled,
              pendingDeleteEntries);
        }
      }
    }
  }


  /**
   * Opens the system picker for a directory tree; the chosen tree comes back to onActivityResult
   * under request code 3.
   */
  private void openDocumentTree() {
    Intent intent;
    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    startActivityForResult(intent, 3);
  }

  /**
   * Shows a long "delete" toast while FileOperator removes the entries. Each callback posts to the
   * UI thread before touching views or toasts and cancels the progress toast first. Success ends
   * the selection and rescans; a clash shows the file-exists message; a permission request opens
   * the access dialog for targetFile.
   */
  private void deleteFiles(int operation, String basePath, final Activity context,
      boolean rootMode, final ArrayList<FileEntry> entries) {

    final Toast toast = Toast.makeText(context, "delete", Toast.LENGTH_LONG);
    toast.show();

    // Every caller in this class passes 0 for operation, and the value goes through to
    // FileOperation unchanged.
    FileOperation fileOperation = new FileOperation(operation, basePath);

    FileOperator.delete(fileOperation, rootMode, entries, context,
        new FileOperator.OperationCallback() {
          @Override
          public void onExists(FileOperation o) {
            context.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (toast != null) {
                  toast.cancel();
                }
                Toast.makeText(getActivity(), R.string.fileexist, Toast.LENGTH_SHORT).show();
              }
            });
          }

          @Override
          public void onResult(FileOperation o, final boolean succeeded) {
            context.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (toast != null) {
                  toast.cancel();
                }
                // The list is rescanned only after success; a failed delete leaves the grid and
                // the current selection as they were.
                if (succeeded) {
                  if (actionMode != null) {
                    actionMode.finish();
                  }
                  loadDocuments();
                }
              }
            });
          }

          @Override
          public void onSafRequired(FileOperation o, FileOperation remaining) {

          }

          @Override
          public void onPermissionNeeded(FileOperation o) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (toast != null) {
                  toast.cancel();
                }
                // Names targetFile rather than anything taken from o, so targetFile has to be set
                // before deleteFiles runs, as the OK handler does.
                showAccessDialog(targetFile.getAbsolutePath());
              }
            });
          }
        });
  }

  private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      MenuInflater inflater = mode.getMenuInflater();
      inflater.inflate(R.menu.menu_item_media, menu);
      actionMenu = menu;
      return true;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Below Honeycomb the framework MenuItem has no setShowAsAction, so the compat helper is
      // used; 0 is SHOW_AS_ACTION_NEVER, which moves these items into the overflow menu.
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

    @SuppressWarnings("deprecation") @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean result = true;
      switch (item.getItemId()) {
        // Copy fills selectedFiles from the selection, stores it in the clipboard singleton in
        // Copy mode, then ends the action mode and switches to the storage listing screen. With
        // nothing selected, no step runs.
        case R.id.action_copy:
          selectedFiles.clear();
          if (selectedDocuments.size() > 0) {
            for (int i = 0; i < selectedDocuments.size(); i++) {
              selectedFiles.add(new File(selectedDocuments.get(i).getPath()));
            }
            FileClipboard.getInstance().setFilesAndMode(selectedFiles, FileClipboard.Operation.Copy);
            FileClipboard.getInstance().setPath("copied");
            Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard,
                Toast.LENGTH_SHORT).show();
            if (actionMode != null) {
              actionMode.finish();
            }
            mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
          }
          break;

        // Same flow as copy but stores Cut mode; the toast uses the same copied-to-clipboard text.
        case R.id.action_cut:
          selectedFiles.clear();
          if (selectedDocuments.size() > 0) {
            for (int i = 0; i < selectedDocuments.size(); i++) {
              selectedFiles.add(new File(selectedDocuments.get(i).getPath()));
            }
            FileClipboard.getInstance().setFilesAndMode(selectedFiles, FileClipboard.Operation.Cut);
            FileClipboard.getInstance().setPath("copied");
            Toast.makeText(getActivity(), R.string.objects_copied_to_clipboard,
                Toast.LENGTH_SHORT).show();
            if (actionMode != null) {
              actionMode.finish();
            }
            mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
          }
          break;
        case R.id.action_delete:

          // Both collections are cleared first so that entries from an earlier delete are not
          // carried into this one.
          pendingDeleteEntries.clear();

          selectedFiles.clear();
          if (selectedDocuments.size() > 0) {
            for (int i = 0; i < selectedDocuments.size(); i++) {
              selectedFiles.add(new File(selectedDocuments.get(i).getPath()));
              pendingDeleteEntries.add(FileEntryFactory.createEntry(new File(selectedDocuments.get(i).getPath()), true));
            }
          }

          // Nothing is deleted until OK is pressed; Cancel only ends the selection.
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setCancelable(true);
          builder.setTitle("Delete Files");
          builder.setMessage("Are you sure to delete files?");

          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

              // Takes the first element of the HashSet's array, whose order is unspecified, so any
              // selected file can end up as targetFile.
              targetFile = (File) selectedFiles.toArray()[0];

              // The count is reported when the delete starts, before FileOperator has returned a
              // result.
              Toast.makeText(mainActivity, "deleted " + selectedFiles.size() + " files",
                  Toast.LENGTH_SHORT).show();



              // Root mode is passed as false here, while the retry in onActivityResult passes
              // SettingsActivity.rootModeEnabled.
              deleteFiles(0, targetFile.getAbsolutePath(), getActivity(), false, pendingDeleteEntries);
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
          AlertDialog deleteDialog = builder.create();
          deleteDialog.show();

          break;

        // Clearing before copying keeps the list free of repeats when select-all is pressed again.
        // The title then shows the count, for example "12" for twelve documents, and select-all is
        // swapped for deselect-all.
        case R.id.action_selectall:
          actionMenu.findItem(R.id.action_deselectall).setVisible(true);
          selectedDocuments.clear();
          selectedFiles.clear();
          selectedDocuments.addAll(documents);
          for (int i = 0; i < documents.size(); i++) {
            selectedFiles.add(new File(documents.get(i).getPath()));
          }
          adapter.notifyDataSetChanged();
          Toast.makeText(getActivity(), "Selected All", Toast.LENGTH_SHORT).show();
          actionMenu.findItem(R.id.action_selectall).setVisible(false);
          actionMode.setTitle("" + selectedDocuments.size());
          break;

        // Clears both collections when something is selected, then ends the action mode in every
        // case.
        case R.id.action_deselectall:
          if (selectedDocuments.size() > 0) {
            selectedFiles.clear();
            selectedDocuments.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), "DeSelected All", Toast.LENGTH_SHORT).show();
            actionMenu.findItem(R.id.action_selectall).setVisible(true);
          }
          if (actionMode != null) {
            actionMode.finish();
          }
          break;
        // With one item it shows a detail dialog, with several a summary through showFileInfo, and
        // with none it only ends the action mode.
        case R.id.action_fileinfo:

          selectedFiles.clear();
          if (selectedDocuments.size() == 1) {

            selectedFiles.add(new File(selectedDocuments.get(0).getPath()));
            File fileObject = (File) selectedFiles.toArray()[0];
            FileInfo fileInfo = null;

            // Directories go through forDirectory; a file gets info only when its path is valid
            // and readable, otherwise fileInfo stays null, no dialog appears and the action mode
            // still ends.
            if (new File(selectedDocuments.get(0).getPath()).isDirectory()) {

              fileInfo = FileInfoFactory.forDirectory(selectedDocuments.get(0).getPath());
            } else {

              String filePath = fileObject.getAbsolutePath();

              if (FileInfoFactory.isValidPath(filePath) && FileInfoFactory.isReadable(filePath)) {

                FileInfoBuilder fileInfoBuilder = new FileInfoBuilder(getActivity());

                Settings settings = Settings.getInstance();

                fileInfo = FileInfoFactory.create(fileObject, fileInfoBuilder.build(), settings.getOptions());
              }
            }

            if (fileInfo != null) {
              // The modification time in milliseconds is shown as day/month/year in the device's
              // default time zone.
              SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
              String date = sdf.format(new Date(fileInfo.lastModified));

              String[] strArray ={
                  "File Name: " + fileInfo.name,
                  "File Path: " + fileInfo.path,
                  "Read Permission: " + fileInfo.readable,
                  "Write Permission: " + fileInfo.writable,
                  "File Size: " + FileUtils.formatSize(fileInfo.size),
                  "Modified Date: " + date};

              new MaterialDialog.Builder(getActivity()).title("File Info").items(strArray).positiveText(R.string.cancel).positiveColor(Color.parseColor("#000000")).build().show();
            }

            if (actionMode != null) {
              actionMode.finish();
            }
          } else if (selectedDocuments.size() > 1) {
            for (int i = 0; i < selectedDocuments.size(); i++) {
              selectedFiles.add(new File(selectedDocuments.get(i).getPath()));
            }
            if (selectedFiles.isEmpty()) {
              break;
            }
            showFileInfo(selectedFiles);
          } else if (actionMode != null) {
            actionMode.finish();
          }
          break;

        case R.id.share:

          // Selections over 100 only show a toast, for example 101 items shares nothing; either
          // way the action mode ends afterwards.
          if (selectedDocuments.size() > 100) {
            Toast.makeText(getActivity(),
                "Can't share more than 100 files",
                Toast.LENGTH_SHORT).show();
          } else {
            ArrayList<File> filesToShare = new ArrayList<>();
            for (int i = 0; i < selectedDocuments.size(); i++) {
              filesToShare.add(new File(selectedDocuments.get(i).getPath()));
            }
            shareFiles(filesToShare, 0);
          }
          if (actionMode != null) {
            actionMode.finish();
          }
          break;

        // Unhandled ids return false, so the click is not consumed here.
        default:
          result = false;
          break;
      }
      return result;
    }

    // Runs however the mode ends: finish() in the handlers above, toggleSelection emptying the
    // selection, or the user leaving the action bar. It resets selection state and hands the
    // adapter a new empty list so that no item stays highlighted.
    @Override public void onDestroyActionMode(ActionMode mode) {
      actionMode = null;
      inSelectionMode = false;
      selectedFiles.clear();

      selectedDocuments = new ArrayList<>();
      refreshAdapter();
    }
  };

  public void shareFiles(ArrayList<File> files, int mode) {
    ArrayList<Uri> uris = new ArrayList<>();
    for (File file : files) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uris.add(FileProvider.getUriForFile(getActivity(),
            AppConstants.getFileProviderAuthority(), file));// use this version for API >= 24
      } else {
        uris.add(Uri.fromFile(file));// use this version for API < 24
      }
    }
    System.out.println("uri done");
    // sharing more than 1 file with common sharing option only work if mime types of all files are same
    String mime = FileUtils.getMimeType(files.get(0));
    boolean commonMime = true;
    if (files.size() > 1) for (File file : files) {
      if (mime == null || !mime.equals(FileUtils.getMimeType(file))) {
        commonMime = false;
      }
    }
    if (!commonMime || mime == null) mime = "*/*";
    // Any exception while starting the task is printed and dropped, so the user sees no message.
    try {
      new ShareTask(getActivity(), uris, mode).execute(mime);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads at once when write permission is already granted or not needed at runtime; otherwise it
   * asks with request code 112 and onRequestPermissionsResult starts the load. The touch listener
   * is attached either way.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      boolean hasWriteStoragePermission =
          ContextCompat.checkSelfPermission(getActivity(),
              android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
              == PackageManager.PERMISSION_GRANTED;

      if (!hasWriteStoragePermission) {
        ActivityCompat.requestPermissions(getActivity(), new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 112);
      } else {
        loadDocuments();
      }
    } else {
      loadDocuments();
    }

    Analytics.trackScreen(((AppController) getActivity().getApplication()).getDefaultTracker(), "Document Page");
    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,
        new RecyclerItemClickListener.OnItemClickListener() {
          @Override public void onItemClick(View view, int position) {
            if (inSelectionMode) {
              toggleSelection(position);
            } else {

              // Outside selection mode a tap opens the document at that grid position.
              FileUtils.openFile(new File(documents.get(position).getPath()), getActivity());
            }
          }

          // The first long press starts selection mode with a fresh list and starts the action
          // mode; later long presses toggle just as taps do. The toggle comes after
          // startActionMode because toggleSelection ignores positions while actionMode is null.
          @Override public void onItemLongClick(View view, int position) {
            if (!inSelectionMode) {

              selectedDocuments = new ArrayList<>();
              inSelectionMode = true;
              if (actionMode == null) {
                actionMode = getActivity().startActionMode(actionModeCallback);
              }
            }
            toggleSelection(position);
          }
        })
    );
  }

  /**
   * For code 112 a grant starts the load; a denial, or an empty result from a cancelled request,
   * finishes the host activity.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case 112:

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          loadDocuments();
        } else {
          getActivity().finish();
        }
        return;
    }
  }

  /**
   * The title is the file name for a single file, or the count string for several. The body lists
   * the joined names (only for several), the total size and the shared MIME type. OK clears the
   * selection and ends the action mode.
   */
  void showFileInfo(Collection<File> fileinfo) {
    StringBuilder sb = new StringBuilder();
    String title = fileinfo.size() == 1 ? ((File) fileinfo.toArray()[0]).getName() : getString(R.string._d_objects, fileinfo.size());
    if (fileinfo.size() > 1) sb.append(FileUtils.joinFileNames(fileinfo)).append("\n\n");
    sb.append(getString(R.string.size_s, FileUtils.formatSize(fileinfo))).append('\n');
    sb.append(getString(R.string.mime_type_s, FileUtils.getCommonMimeType(fileinfo)));

    new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(sb).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {

        selectedFiles.clear();
        selectedDocuments.clear();
        if (actionMode != null) {
          actionMode.finish();
        }
        dialogInterface.dismiss();
      }
    }).show();
  }

  /**
   * The new adapter shares the documents list and the current selection list. The progress bar
   * shown here is hidden again in onDocumentsLoaded once DocumentScanTask reports back to this
   * listener.
   */
  private void loadDocuments() {
    // A reload (after a delete, or when the screen comes back) scans anew, so the old rows go.
    documents.clear();
    adapter = new DocumentListAdapter(getActivity(), documents, selectedDocuments);
    GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
    recyclerView.setLayoutManager(glm);
    recyclerView.setAdapter(adapter);

    if (documents.size() == 0) {
      mProgressView.setVisibility(View.VISIBLE);
    }

    DocumentScanTask task = new DocumentScanTask(getActivity(), this);
    task.execute();
  }

  /**
   * The parameter documents is the scan result and this.documents is the list the adapter shows;
   * results are appended, and a failed scan shows the no-document layout in place of rows.
   */
  @Override public void onDocumentsLoaded(boolean success, ArrayList<DocumentItem> documents) {
    mProgressView.setVisibility(View.GONE);

    if (success) {
      this.documents.addAll(documents);
      adapter.notifyDataSetChanged();
    } else {
      // Show Error Layout.
      mNoDocumentLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adds or removes the item at position using contains and remove, which rely on DocumentItem
   * equality, and puts the count in the title. Removing the last item, for example going from 1
   * selected to 0, blanks the title and ends the action mode.
   */
  public void toggleSelection(int position) {
    if (actionMode != null) {
      if (selectedDocuments.contains(documents.get(position))) {
        selectedDocuments.remove(documents.get(position));
      } else {
        selectedDocuments.add(documents.get(position));
      }
      if (selectedDocuments.size() > 0) {
        actionMode.setTitle("" + selectedDocuments.size());
      } else {
        actionMode.setTitle("");
        actionMode.finish();
      }
      refreshAdapter();
    }
  }

  /**
   * Names the path that needs access between two message strings; Open starts the tree picker,
   * while Cancel only shows an error toast and the pending delete is not retried.
   */
  public void showAccessDialog(String writableFilePath){
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
    builder.title(R.string.needsaccess);

    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.lexadrawer, null);
    builder.customView(view, true);

    TextView textView = (TextView) view.findViewById(R.id.description);
    textView.setText(getResources().getString(R.string.needsaccesssummary)
            + writableFilePath + getResources().getString(R.string.needsaccesssummary1));

    ImageView imageView = (ImageView) view.findViewById(R.id.icon);
    imageView.setImageResource(R.drawable.sd_operate_step);

    builder.positiveText(R.string.open);
    builder.negativeText(R.string.cancel);
    builder.positiveColor(Color.parseColor("#000000"));
    builder.negativeColor(Color.parseColor("#000000"));

    builder.callback(new MaterialDialog.ButtonCallback() {
      @Override public void onPositive(MaterialDialog dialog) {
        openDocumentTree();
      }

      @Override public void onNegative(MaterialDialog materialDialog) {
        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
      }
    });
    MaterialDialog dialog = builder.build();
    dialog.show();
  }

  /**
   * The adapter's selectedItems field is re-pointed each time because selectedDocuments is
   * replaced by new lists; without this the adapter would keep highlighting the old list.
   */
  public void refreshAdapter() {
    adapter.selectedItems = selectedDocuments;
    adapter.notifyDataSetChanged();
  }

}
