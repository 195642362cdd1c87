/*
 * Loads the videos of one bucket, named by the argument under the bucketid key, from the media
 * store into a four-column grid once storage write permission is held. On API 23 and up, a missing
 * permission triggers a request with code 112. When that result reaches
 * onRequestPermissionsResult, a grant loads the grid and a refusal finishes the activity. Taps
 * read the shared AppController flags: the file pick flag decides between opening the video and
 * returning it, the ringtone pick flag decides the shape of the returned result, and both flags
 * are then cleared.
 */
package com.selvivik.filemanger.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.adaptor.GalleryViewAdapter;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.DocumentUris;
import com.selvivik.filemanger.utils.scan.MediaStoreVideoLoader;
import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows every video the media store loader returns, in a four-column grid in the reverse of the
 * loader's order. A tap opens the video, or returns it to the calling activity when the
 * application's file pick flag is set.
 */
public class ListVideoFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the bucket name and loadGallery reads it back; the
     * string held here is the key, not a bucket.
     */
    private static String bucketId = "bucketid";
    private ArrayList<String> itemPaths = new ArrayList<>();
    View rootView = null;
    private String logTag = "ListImagesVideoFragment";
    private GalleryViewAdapter galleryAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    int selectedIndex = 0;
    int selectionMode = 0;
    boolean showThumbnails = true;
    /**
     * Grid contents in display order, null until loadGallery runs; tap positions index straight
     * into it, which works because the adapter was built from this same list object.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * The same list object is handed to the adapter as its selection list.
     */
    ArrayList<MediaItem> selectedItems = new ArrayList<>();

    /**
     * Two result shapes. With the ringtone pick flag set, the caller gets a content Uri with the file's MIME
     * type, also under the ringtone-picked extra. Otherwise the caller gets only a file Uri. Both
     * branches clear the flags before finishing.
     */
    private void returnPickedFile(File file) {
        Intent intent = new Intent();
        if (((AppController) getActivity().getApplicationContext()).isRingtonePickMode()) {
            // The ringtone result carries a content Uri for the path, not the file Uri the other
            // branch uses.
            Uri uri = DocumentUris.fromPath(file.getPath(), getActivity());
            System.out.println(uri.toString() + "\t" + FileUtils.getMimeType(file));

            intent.setDataAndType(uri, FileUtils.getMimeType(file));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            // The flags live on the application object and outlive this activity, so they are
            // reset before it finishes.
            clearPickerFlags();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Log.d("pickup", "file");
            clearPickerFlags();
            intent.setData(Uri.fromFile(file));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * The bucket name travels in the arguments Bundle, so a fragment the system recreates gets it
     * back.
     */
    public static ListVideoFragment newInstance(String bucketName) {
        ListVideoFragment fragment = new ListVideoFragment();
        Bundle args = new Bundle();
        args.putString(bucketId, bucketName);
        fragment.setArguments(args);
        return fragment;
    }


    private void loadGallery() {
        // The loader's result is copied into a new list and reversed in place, so a loader order
        // A, B, C shows as C, B, A.
        mediaItems = new ArrayList<MediaItem>(MediaStoreVideoLoader.loadVideos(getActivity().getContentResolver(), getArguments().getString(bucketId)));
        Collections.reverse(mediaItems);

        galleryAdapter = new GalleryViewAdapter(getActivity(), mediaItems, selectedItems, true);
        // A span count of 4 puts four cells in each row, so position 5 lands in row 2, column 2.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(galleryAdapter);
    }

    /**
     * Resets both pick flags on the shared application object; each branch of returnPickedFile
     * calls it before finishing.
     */
    private void clearPickerFlags() {
        ((AppController) getActivity().getApplicationContext()).setFilePickMode(false);
        ((AppController) getActivity().getApplicationContext()).setRingtonePickMode(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gallery_recyclerview, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 112, the one onActivityCreated requests with, is handled; other codes do
        // nothing here.
        switch (requestCode) {
            case 112:
                // An empty result array, as after an interrupted request, counts as a refusal and
                // finishes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadGallery();
                } else {
                    getActivity().finish();
                }
                return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Runtime permissions exist only from API 23; older versions grant them at install, so the
        // grid loads at once.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean canWriteStorage = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!(canWriteStorage)) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            } else {
                loadGallery();

            }
        } else {
            loadGallery();
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The file pick flag chooses between opening the file and handing it back as a pick
                // result.
                if (!((AppController) getActivity().getApplicationContext()).isFilePickMode()) {
                    FileUtils.openFile(new File(mediaItems.get(position).getPath()), getActivity());
                } else {
                    returnPickedFile(new File(mediaItems.get(position).getPath()));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {


            }
        }));


    }
}
