/*
 * Shows the device's audio albums in a two-column grid and opens an album's track list when a cell
 * is tapped. onCreateView inflates the layout and binds recyclerView. onActivityCreated then
 * checks the storage permission and either calls loadBuckets at once or asks for it with request
 * code 112. In the second case onRequestPermissionsResult loads on a grant or finishes the
 * activity on a denial. The buckets list built in loadBuckets backs the adapter and is also
 * indexed by the tap handler, so adapter positions map straight onto it.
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
import com.selvivik.filemanger.ui.adaptor.AudioBucketAdapter;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.scan.MediaQueries;
import com.selvivik.filemanger.utils.scan.model.AudioBucket;

import java.util.ArrayList;

public class GalleryAudioBucketFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Holds a copy of the albums from MediaQueries.queryAlbums; stays null until loadBuckets runs.
     */
    private ArrayList<AudioBucket> buckets;
    private AudioBucketAdapter adapter;

    public GalleryAudioBucketFragment() {
        // Required empty public constructor
    }

    /**
     * create adapter for audio Buckets
     */
    private void loadBuckets() {

        // Copying into a new ArrayList gives the adapter and the tap handler one shared list, so a
        // tapped position matches the album shown there.
        buckets = new ArrayList<>(MediaQueries.queryAlbums(getActivity(), getActivity().getContentResolver()));
        adapter = new AudioBucketAdapter(getActivity(), buckets);

        // Two columns with 0-based positions: position 3 lands in row 1, column 1, and position 4
        // starts row 2.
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
                    // On the request path this is the only place the grid is filled, because
                    // onActivityCreated skipped loading while the permission was missing.
                    loadBuckets();
                } else {
                    // A denial, or a cancelled prompt with empty grantResults, closes the hosting
                    // activity instead of leaving an empty grid.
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
        // Runtime permissions exist only from API 23; on older versions the install-time grant
        // applies, so hasPermission stays true.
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


        // The listener is attached on both paths, including before loadBuckets has run when the
        // permission prompt is still open.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the tapped album's id and name to AudioListFragment, read from the same
                // list the adapter draws.
                mainActivity.showFragment("HOME", AudioListFragment.newInstance(buckets.get(position).getAlbumId(), buckets.get(position).getName()), true);


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
}
