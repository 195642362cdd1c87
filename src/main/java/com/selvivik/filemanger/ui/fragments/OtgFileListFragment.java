/*
 * Keeps a list of attached USB devices in step with the system and opens a mass storage device's
 * first partition in OtgFileExplorerListFragment. A broadcast receiver, registered in onResume and
 * unregistered in onStop, refreshes the list on each broadcast. It pops the whole back stack on
 * detach while this screen is active and calls openDevice once permission is granted. Taps either
 * request permission through a broadcast PendingIntent or open storage directly. The getUsbMode
 * event bus subscriber caches a matching root together with its device for later taps.
 */
package com.selvivik.filemanger.ui.fragments;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.adaptor.OtgDeviceAdapter;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.Analytics;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.session.SessionManager;
import com.selvivik.filemanger.utils.state.NavigationState;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.UsbRootEvent;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lists attached USB devices. A tap requests permission, or opens the root of the first partition
 * of the tapped mass storage device in the explorer screen.
 */
public class OtgFileListFragment extends BaseFragment {
    public static String TAG = "OTG";
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The list is refreshed for every action, the permission one included, before the
            // action itself is handled.
            checkUsbStatus();

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                clearDirectoryStack();
            }

            if ("com.androidinspain.otgviewer.USB_PERMISSION".equals(action)) {
                // Inside the anonymous class, this is the receiver, so the lock is on the receiver
                // and not on the fragment.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing granted extra counts as a refusal, and a granted but null device
                    // is ignored.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            //call method to set up device communication
                            openDevice(device);
                        }
                    } else {
                        Log.e(TAG, "permission denied for device " + device);
                    }
                }
            }
        }
    };
    OtgDeviceAdapter deviceAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView mUsbDeviceList;
    private PendingIntent permissionIntent;
    /**
     * Adapter's backing list; checkUsbStatus refills it in place so the adapter keeps the same
     * object.
     */
    private List<UsbDevice> devices;
    /**
     * Mass storage devices found by the last openDevice, null until then; tap handling treats null
     * as a reason to ask for permission again.
     */
    UsbMassStorageDevice[] storageDevices;
    private UsbMassStorageDevice currentStorage;
    private UsbManager usbManager;
    private boolean verbose = false;
    /**
     * Root directory kept by getUsbMode; while it is null, taps build a fresh root.
     */
    UsbFile usbRoot;
    // The stick whose root usbRoot is: only that stick's row reopens it.
    UsbDevice usbRootDevice;
    /**
     * True from a registering onResume until onStop, so a resume that follows only a pause does
     * not register the receiver twice.
     */
    boolean isResumed = false;
    /**
     * Active between onResume and onPause; clearDirectoryStack pops the back stack only while it
     * is active.
     */
    private NavigationState connectionMonitor;

    private void checkUsbStatus() {

        Log.d(TAG, "checkUSBStatus");
        // Cleared first so that an empty device map leaves an empty list.
        devices.clear();
        usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);

        if (usbManager != null) {

            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            if (!deviceList.isEmpty()) {
                Iterator<UsbDevice> iterator = deviceList.values().iterator();
                devices.clear();

                while (iterator.hasNext()) {
                    UsbDevice device = iterator.next();
                    devices.add(device);
                }
            }

            deviceAdapter.notifyDataSetChanged();

        }
    }

    public static OtgFileListFragment newInstance() {
        return new OtgFileListFragment();
    }

    private void clearDirectoryStack() {
        if (connectionMonitor.isActive()) {
            // Pops one entry at a time, immediately, until the back stack is empty, so every
            // screen opened on top, such as the explorer, is removed.
            while (mainActivity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
                mainActivity.getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.otg_recyclerview_main, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The permission check only logs; opening goes ahead either way. The granted device's mass
     * storage device is used, else the first one.
     */
    public void openDevice(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            Log.d(OtgFileListFragment.TAG, "got permission!");
        }


        // Scans again on every call and keeps the array, which later taps reuse.
        storageDevices = UsbMassStorageDevice.getMassStorageDevices(getActivity());
        // a granted device need not be a mass storage device
        if (storageDevices.length == 0) {
            Toast.makeText(getActivity(), "Un plug usb and try Again", Toast.LENGTH_LONG).show();
            return;
        }
        currentStorage = SessionManager.storageOf(storageDevices, device);

        try {

            // An IOException anywhere in this chain is printed and shown, and no screen is loaded.
            currentStorage.init();


            // Only the first partition's file system root is opened.
            UsbFile root = currentStorage.getPartitions().get(0).getFileSystem().getRootDirectory();
            ((AppController) getActivity().getApplicationContext()).setUsbRoot(root);

            // The explorer starts at this root with the display path "Usb:/", the same root just
            // stored on the application object.
            mainActivity.showFragment("HOME", OtgFileExplorerListFragment.newInstance(root, "Usb:/"), true);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Un plug usb and try Again", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The PendingIntent broadcasts the same custom action the receiver filters for, so the
        // system's answer comes back to usbReceiver with the device and granted extras.
        permissionIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent("com.androidinspain.otgviewer.USB_PERMISSION"), 0);
        usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);

        // Must exist before the adapter and before onResume's checkUsbStatus clears it;
        // onActivityCreated runs ahead of onResume.
        devices = new ArrayList<>();
        connectionMonitor = new NavigationState();

        mUsbDeviceList.setLayoutManager(new LinearLayoutManager(getActivity()));

        deviceAdapter = new OtgDeviceAdapter(getActivity(), devices);
        mUsbDeviceList.setAdapter(deviceAdapter);

        Analytics.trackScreen(((AppController) getActivity().getApplication()).getDefaultTracker(), "OTG Browser");

        mUsbDeviceList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mUsbDeviceList, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A device without permission gets a request. With permission, its cached usbRoot is
                // reopened. If it has no root, storageDevices from an earlier openDevice are
                // reused. If storageDevices is still null, permission is requested again so the
                // receiver reaches openDevice.
                if (usbManager.hasPermission(devices.get(position))) {

                    // The cached root is reused only for its own device; with sticks A and B and
                    // usbRoot from A, tapping B takes the fresh-root path.
                    if (usbRoot == null || !devices.get(position).equals(usbRootDevice)) {
                        if (storageDevices != null) {
                            // An empty array means the last scan found no mass storage device, so
                            // the user is asked to replug.
                            if (storageDevices.length > 0) {
                                Log.d("PRIMARy", "YOOO");
                                currentStorage = SessionManager.storageOf(storageDevices, devices.get(position));
                                try {

                                    currentStorage.init();


                                    UsbFile root = currentStorage.getPartitions().get(0).getFileSystem().getRootDirectory();

                                    ((AppController) getActivity().getApplicationContext()).setUsbRoot(root);
                                    mainActivity.showFragment("HOME", OtgFileExplorerListFragment.newInstance(root, "Usb:/"), true);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Un plug usb and try Again", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Un plug usb and try Again", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            usbManager.requestPermission(devices.get(position), permissionIntent);
                        }
                    } else {
                        ((AppController) getActivity().getApplicationContext()).setUsbRoot(usbRoot);
                        mainActivity.showFragment("HOME", OtgFileExplorerListFragment.newInstance(usbRoot, "Usb:/"), true);

                    }
                } else {
                    usbManager.requestPermission(devices.get(position), permissionIntent);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }

    @Subscribe
    public void getUsbMode(UsbRootEvent event) {
        // Once usbRoot is set, later events are ignored; the check below compares with ==, so only
        // the identical root object counts, not an equal one.
        if (usbRoot == null) {
            // Only the root of the stick this screen opened last is kept, with that stick.
            if (event.file != null && currentStorage != null && !currentStorage.getPartitions().isEmpty()
                    && event.file == currentStorage.getPartitions().get(0).getFileSystem().getRootDirectory()) {
                usbRoot = event.file;
                usbRootDevice = currentStorage.getUsbDevice();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        connectionMonitor.setActive(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.androidinspain.otgviewer.USB_PERMISSION");
        // Registered on the first resume after a start; unregistered only in the last override below.
        if (!isResumed) getActivity().registerReceiver(usbReceiver, filter);
        isResumed = true;
        // The receiver is unregistered between onStop and the next onResume, so the list is
        // rebuilt here to catch attaches and detaches missed meanwhile.
        checkUsbStatus();
        try {
            // The bus registration is undone in both onPause and onStop; an exception from any of
            // these calls, such as unregistering twice, is swallowed.
            EventBus.getInstance().register(this);
        } catch (Exception e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {

        }
        if (verbose) Log.d(TAG, "onPause");
        connectionMonitor.setActive(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {

        }
        // Pairs with the registration guarded by isResumed; resetting the flag lets the next
        // onResume register again.
        getActivity().unregisterReceiver(usbReceiver);
        isResumed = false;
    }


}
