/*
 * Shows the contents of one directory in a four-column grid and lets the user step into
 * subdirectories or open files. The path arrives as a fragment argument, onActivityCreated hands
 * the directory to FileBrowserPresenter, and onFiles receives the array, keeps it in currentFiles
 * and builds the adapter from it. A tap indexes that same array: a directory pushes a new instance
 * of this fragment onto the HOME slot, a file is opened with an intent built by FileIntentHelper.
 */
package com.selvivik.filemanger.ui.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.interceptor.BaseCallback;
import com.selvivik.filemanger.interceptor.FileBrowserPresenter;
import com.selvivik.filemanger.interceptor.FileDataSource;
import com.selvivik.filemanger.callback.FilesCallback;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.adaptor.MediaExploreAdapter;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.fileexplorer.FileIntentHelper;

import java.io.File;

public class SystemFileListingFragament extends BaseFragment implements FilesCallback {
    /**
     * Bundle key shared by newInstance, which writes the path, and onActivityCreated, which reads
     * it back.
     */
    private static String ARG_PATH = "path.file";
    @BindView(R.id.recycler_view)
    RecyclerView mRecylerView;
    @BindView(R.id.nofolder_Linear_layout)
    LinearLayout noDataLayout;
    FileBrowserPresenter fileListPresenter;
    File directory;
    MediaExploreAdapter fileAdapter;
    /**
     * Set only by onFiles; tap positions index into this array, which is the same one the current
     * adapter was built from.
     */
    File[] currentFiles;
    FilesCallback fileListListener;
    private BaseCallback browserHost;

    /**
     * The only argument is the directory path, which onActivityCreated() reads back.
     */
    public static SystemFileListingFragament newInstance(String path) {
        SystemFileListingFragament fragment = new SystemFileListingFragament();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_recyclerview_main,
                container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The value from getActivity() must implement BaseCallback, or this cast throws ClassCastException.
        browserHost = (BaseCallback) getActivity();
    }

    /**
     * Each subdirectory opens as a new fragment instance on the back stack, so Back returns to the
     * parent listing; a null directory is ignored.
     */
    void openDirectory(File directory) {
        if (directory != null) {
            mainActivity.showFragment("HOME",
                    newInstance(directory.getAbsolutePath()), true);

        }
    }

    // region --------------Overrides-------------------

    @Override
    public void onFiles(File[] files) {
        // A null array shows only the no-data layout and leaves currentFiles and the adapter as
        // they were; an empty array also shows that layout but still installs an empty adapter.
        if (files != null) {
            currentFiles = files;
            if (files.length == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            fileAdapter = new MediaExploreAdapter(files, getActivity());
            mRecylerView.setAdapter(fileAdapter);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    // endregion

    void openFile(File file) {
        // Precondition: only regular files reach here; directories go through openDirectory.
        if (file.isDirectory()) {
            throw new IllegalArgumentException("File cannot be a directory!");
        }

        Intent intent = FileIntentHelper.createIntent(file, getActivity());

        // If no activity handles the intent directly, the same intent is offered through a chooser
        // titled with the file name; any other failure is reported in an alert dialog with the
        // exception message.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(Intent.createChooser(intent, getString(R.string.open_file_with_, new Object[]{file.getName()})));
        } catch (Exception e) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(e.getMessage())
                    .setTitle(R.string.error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without the path argument directory stays null, so no presenter is created and the grid
        // stays empty.
        if (args != null && args.containsKey(ARG_PATH))
            directory = new File(args.getString(ARG_PATH));
        if (directory != null) {
            fileListListener = this;
            // This fragment, a FilesCallback, is passed as the presenter's callback argument;
            // onFiles is the method that fills the grid.
            fileListPresenter = new FileBrowserPresenter(new FileDataSource(), getActivity(), this);
            fileListPresenter.listFiles(directory);
        }
        // The directory is posted on the event bus on every creation, whether or not it was read
        // from the arguments.
        EventBus.getInstance().post(directory);
        GridLayoutManager layoutManager
                = new GridLayoutManager(getActivity(), 4);
        mRecylerView.setLayoutManager(layoutManager);
        mRecylerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecylerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Guards against tapping when the last listing was empty.
                if (currentFiles.length > 0) {
                    File file = currentFiles[position];
                    if (file != null) {
                        if (file.isDirectory()) {
                            openDirectory(file);
                        } else {
                            openFile(file);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }


}
