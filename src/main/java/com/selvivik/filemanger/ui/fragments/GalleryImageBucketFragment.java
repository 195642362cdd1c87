/*
 * Lists image buckets from ImageBucketLoader in a two-column grid. A tap replaces the container
 * with ListImagesVideoFragment for that bucket's name and records the step on the back stack.
 * Loading is gated on storage permission: onActivityCreated loads at once when access is held.
 * Otherwise it asks with request code 112, and onRequestPermissionsResult either loads or finishes
 * the activity. buckets backs both the adapter and the tap handler, so a cell's position indexes
 * it directly.
 */
package com.selvivik.filemanger.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.GalleryBucketAdapter;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.scan.ImageBucketLoader;
import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.util.ArrayList;

public class GalleryImageBucketFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private String tag = "GalleryImageBucketFragment";

    private ArrayList<MediaItem> buckets;
    private GalleryBucketAdapter adapter;

    public GalleryImageBucketFragment() {


    }

    /**
     * Takes no arguments and sets no Bundle, because the bucket data is read from the media store
     * when loading.
     */
    public static GalleryImageBucketFragment newInstance() {


        return new GalleryImageBucketFragment();
    }

    /**
     * Load bucket for Images
     */
    private void loadBuckets() {
        // Each call copies the loader's result into a fresh list and builds a new adapter around
        // it, so a later load replaces the data instead of mutating it.
        buckets = new ArrayList<>(ImageBucketLoader.getBuckets(getActivity().getContentResolver()));
        adapter = new GalleryBucketAdapter(getActivity(), buckets);

        // Two columns: the fifth bucket, at position 4, starts the third row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gallery_recyclerview_main, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // storage permission request
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the prompt, this grant is the only point where the grid gets filled.
                    loadBuckets();
                } else {
                    // Denied, or cancelled with empty grantResults: the hosting activity is
                    // closed.
                    getActivity().finish();
                }
                return;
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        boolean hasPermission = true;
        // Below API 23 the install-time grant applies, so the check is skipped and hasPermission
        // stays true.
        if (Build.VERSION.SDK_INT >= 23) {
            hasPermission = (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
        if (!hasPermission) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    112);
        } else {
            loadBuckets();
        }



        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Replaces whatever sits in R.id.container directly rather than going through
                // mainActivity.showFragment; addToBackStack(null) lets Back return to this grid.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Only the tapped bucket's name is passed on; no other field of the MediaItem
                // reaches the list screen.
                transaction.replace(R.id.container, ListImagesVideoFragment.newInstance(buckets.get(position).getBucketName()));
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }
}
