/*
 * Shows video buckets from MediaStoreVideoLoader as a two-column grid and opens ListVideoFragment
 * for the tapped bucket through mainActivity.showFragment. onCreateView binds the RecyclerView.
 * onActivityCreated either loads at once when storage permission is held or requests it with code
 * 112. onRequestPermissionsResult then loads on a grant or finishes the activity. The buckets list
 * backs the adapter and is indexed by the tap handler, so positions line up.
 */
package com.selvivik.filemanger.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.GalleryVideoBucketAdapter;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.scan.MediaStoreVideoLoader;
import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.util.ArrayList;

public class GalleryVideoBucketFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Null until loadBuckets runs; afterwards it holds the copy the adapter was built from.
     */
    private ArrayList<MediaItem> buckets;
    private GalleryVideoBucketAdapter adapter;

    public GalleryVideoBucketFragment() {

    }

    private void loadBuckets() {
        // Copying the loader's result into a new ArrayList gives adapter and tap handler one
        // shared list.
        buckets = new ArrayList<>(MediaStoreVideoLoader.getBuckets(getActivity(), getActivity().getContentResolver()));
        adapter = new GalleryVideoBucketAdapter(getActivity(), buckets);

        // Two columns: position 5 sits in row 2, column 1 (both 0-based).
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Log.d("TAG S", "image" + buckets.size());
        recyclerView.setAdapter(adapter);
        Log.d("TAG S", "datasetted");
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
                    // Granted after the prompt: the grid is filled here because onActivityCreated
                    // skipped loading.
                    loadBuckets();
                } else {
                    // A denial, or a cancelled request with empty grantResults, closes the hosting
                    // activity.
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
        // Runtime permission checks apply only from API 23; earlier versions keep hasPermission
        // true.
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


        // Attached on both paths, so taps are handled once loadBuckets has filled buckets.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the tapped bucket's name is passed to ListVideoFragment.
                mainActivity.showFragment("HOME", ListVideoFragment.newInstance(buckets.get(position).getBucketName()), true);


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
}
