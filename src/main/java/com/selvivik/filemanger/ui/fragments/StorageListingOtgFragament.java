/*
 * Lists the device's storage volumes plus one extra entry for a USB OTG device, and opens a file
 * listing for whichever one is tapped. The list comes from StorageProvider in onActivityCreated,
 * and a tap is routed on the entry's rootId: volumes go to FileListingFragament, the id-less entry
 * goes to OtgFileExplorerListFragment. While registered on the event bus (from onResume to
 * onStop), a StorageChangedEvent rebuilds the list and the adapter. The storageItems field is
 * shared between the click listener and the refresh handler, so a tap always indexes the latest
 * list.
 */
package com.selvivik.filemanger.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.adaptor.StorageListAdapter;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.holder.StorageChangedEvent;
import com.selvivik.filemanger.utils.storage.StorageInfo;
import com.selvivik.filemanger.utils.storage.StorageProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class StorageListingOtgFragament extends BaseFragment {
    @BindView(R.id.recycler_view)
    RecyclerView mRecylerView;
    @BindView(R.id.nofolder_Linear_layout)
    LinearLayout noDataLayout;
    private ArrayList<StorageInfo> storageItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_recyclerview_main,
                container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        mRecylerView.setLayoutManager(layoutManager);
        // The list is rebuilt here on each onActivityCreated, so the OTG entry appended next is
        // added once per build, always as the last position.
        storageItems = StorageProvider.getInstance().getStorageList(getActivity());
        // Entry without a volume id stands for the USB OTG device
        storageItems.add(new StorageInfo());

        // The third adapter argument is null here and in refreshStorage; the adapter only sees
        // storageItems and the activity.
        StorageListAdapter adapter = new StorageListAdapter(getActivity(), storageItems, null);
        mRecylerView.setAdapter(adapter);
        mRecylerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecylerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener reads the storageItems field on every tap rather than a captured
                // copy, so after refreshStorage swaps the list, positions map onto the new
                // entries.
                if (storageItems.get(position).rootId != null) {
                    // A rootId containing "primary" passes false as the second argument and any
                    // other volume passes true; both pass the volume path as the first and third
                    // arguments and replace the HOME fragment with back-stack enabled.
                    if (storageItems.get(position).rootId.contains("primary")) {
                        mainActivity.showFragment("HOME",
                                FileListingFragament.newInstance(storageItems.get(position).path, false, storageItems.get(position).path), true);

                    } else {
                        mainActivity.showFragment("HOME",
                                FileListingFragament.newInstance(storageItems.get(position).path, true, storageItems.get(position).path), true);

                    }
                } else {
                    // The USB root is read from the shared AppController state; while it is still
                    // null, tapping the OTG entry does nothing.
                    if (((AppController) getActivity().getApplicationContext()).getUsbRoot() != null)
                        mainActivity.showFragment("HOME",
                                OtgFileExplorerListFragment.newInstance(((AppController) getActivity().getApplicationContext()).getUsbRoot(), "Usb:/"), true);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Paired with the unregister in onStop(). Any exception thrown by the bus here is
            // swallowed.
            EventBus.getInstance().register(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Otto delivers this only while the fragment is registered, i.e. between onResume and onStop.
     */
    @Subscribe
    public void refreshStorage(StorageChangedEvent event) {
        Toast.makeText(getActivity(), "Storage Changed", Toast.LENGTH_LONG).show();
        // Same build as onActivityCreated: fresh volume list, OTG entry appended last, then a new
        // adapter replaces the old one instead of updating it in place.
        storageItems = StorageProvider.getInstance().getStorageList(getActivity());
        storageItems.add(new StorageInfo());

        StorageListAdapter adapter = new StorageListAdapter(getActivity(), storageItems, null);
        mRecylerView.setAdapter(adapter);

    }

    /**
     * Unregistering here stops refreshStorage from running once the fragment is no longer visible;
     * a failure from the bus is ignored, like the register call.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception ignored) {

        }
    }
}
