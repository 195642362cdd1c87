/*
 * Lists storage volumes from StorageProvider followed by one row per attached USB device, and
 * opens the chosen entry. Rows with a rootId open FileListingFragament at their path. Rows without
 * one are mapped to usbDevices by subtracting the number of storage rows, then either request USB
 * permission or open the stick's first partition in OtgFileExplorerListFragment. usbReceiver
 * reacts to attach, detach and permission broadcasts: it rebuilds the USB rows, clears the back
 * stack on detach and opens the device when permission is granted. The click handler, the receiver
 * and the event-bus handlers share storageItems, usbDevices, storageDevices, currentStorage and
 * usbRoot.
 */
package com.selvivik.filemanger.ui.fragments;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.adaptor.StorageListAdapter;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.holder.IntHolder;
import com.selvivik.filemanger.utils.holder.StorageChangedEvent;
import com.selvivik.filemanger.utils.session.SessionManager;
import com.selvivik.filemanger.utils.state.NavigationState;
import com.selvivik.filemanger.utils.storage.StorageInfo;
import com.selvivik.filemanger.utils.storage.StorageProvider;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.UsbRootEvent;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StorageListingFragament extends BaseFragment {
    public static String logTag = "OTG";

    @BindView(R.id.recycler_view)
    RecyclerView mRecylerView;

    @BindView(R.id.nofolder_Linear_layout)
    LinearLayout noDataLayout;
    /**
     * Created in onActivityCreated(). Its action matches one that usbReceiver filters for, so
     * requestPermission results come back there.
     */
    private PendingIntent permissionIntent;
    private UsbManager usbManager;
    /**
     * USB devices in the same order as the USB rows at the tail of storageItems.
     */
    private List<UsbDevice> usbDevices;
    private NavigationState usbStateTracker;
    /**
     * True from onResume() until onStop(), so the receiver is registered once per start.
     */
    private boolean initialized = false;
    /**
     * Filled only by openUsbDevice(); while it is null, the click handler requests permission
     * instead of opening the device.
     */
    UsbMassStorageDevice[] storageDevices;
    UsbFile usbRoot;
    // The stick whose root usbRoot is: only that stick's row reopens it.
    UsbDevice usbRootDevice;
    /**
     * The device opened last, either by openUsbDevice() or by a row tap; getUsbMode() checks
     * events against it.
     */
    private UsbMassStorageDevice currentStorage;

    /**
     * Storage rows first, USB rows after them. onActivityCreated() and refreshStorage() replace
     * the whole list object.
     */
    private ArrayList<StorageInfo> storageItems = new ArrayList<>();
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast the filter admits rebuilds the list first, whatever its action.
            StorageListingFragament.this.updateStorageList();

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Pops all pushed screens, so none stays open after a device is removed.
                StorageListingFragament.this.clearBackStack();
            }

            if ("com.androidinspain.otgviewer.USB_PERMISSION".equals(action))

            {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing granted extra counts as false, so the device is not opened and the
                    // denial is only logged.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            StorageListingFragament.this.openUsbDevice(device);
                        }
                    } else {
                        Log.e(logTag, "permission denied for device " + device);
                    }
                }
            }
        }
    };

    /**
     * Removes one row from the end of storageItems for each old entry in usbDevices, then appends
     * a row per attached device. Each new row is titled with the product name on API 21 and later,
     * or the device name before that. For example, with 3 storage rows and 1 old device the list
     * goes from 4 to 3 rows, then to 5 if two devices are now attached. A new adapter is set only
     * when a UsbManager exists.
     */
    private void updateStorageList() {
        Log.d(logTag, "checkUSBStatus");
        for (int i=0; i<usbDevices.size();i++){
            // Stops removing once the list is empty.
            if (storageItems.size() > 0) {
                int  position = storageItems.size() - 1;

                storageItems.remove(position);
            }
        }
        usbDevices.clear();
        usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (!deviceList.isEmpty()) {
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                for (int i=0; i<usbDevices.size();i++){
                    int  position = storageItems.size() -1;
                    storageItems.remove(position);
                }
                usbDevices.clear();
                while (deviceIterator.hasNext()) {
                    UsbDevice device = deviceIterator.next();
                    usbDevices.add(device);
                    StorageInfo info = new StorageInfo();
                    if (Build.VERSION.SDK_INT >= 21) {
                        info.title = device.getProductName();
                    } else {
                        info.title = device.getDeviceName();
                    }

                    storageItems.add(info);
                }

            }
            StorageListAdapter adapter = new StorageListAdapter(getActivity(), storageItems, usbDevices);
            mRecylerView.setAdapter(adapter);
        }
    }


    public static StorageListingFragament newInstance() {
        StorageListingFragament fragment = new StorageListingFragament();
        return fragment;
    }

    /**
     * Pops only while usbStateTracker is active, which onResume() sets.
     */
    private void clearBackStack() {
        if (usbStateTracker.isActive()) {
            // popBackStackImmediate works synchronously, so the count falls on each pass and the
            // loop ends at zero.
            while (mainActivity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
                mainActivity.getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery_recyclerview_main, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the array's entry for the device passed in, else entry 0. It stores the
     * file system in AppController and opens the explorer at "Usb:/". It returns quietly when the
     * array is empty and only prints an IOException.
     */
    public void openUsbDevice(UsbDevice device) {
        // Permission is only logged here; the open is attempted either way.
        if (usbManager.hasPermission(device)) {
            Log.d(logTag, "got permission!");
        }

        storageDevices = UsbMassStorageDevice.getMassStorageDevices(getActivity());
        if (storageDevices.length == 0) {
            return;
        }
        currentStorage = SessionManager.storageOf(storageDevices, device);
        try {
            currentStorage.init();
            // Only the first partition's root directory is opened.
            UsbFile fs = currentStorage.getPartitions().get(0).getFileSystem().getRootDirectory();
            AppController appController = (AppController) getActivity().getApplicationContext();
            appController.setUsbRoot(fs);
            // The root is stored on the application object and also passed to the explorer, which
            // is shown under the label "Usb:/".
            mainActivity.showFragment("HOME", OtgFileExplorerListFragment.newInstance(fs, "Usb:/"),true);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Creates the USB state, fills storageItems from StorageProvider and installs the adapter and
     * click listener. It then jumps to a pending path if AppController holds one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        permissionIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent("com.androidinspain.otgviewer.USB_PERMISSION"), 0);
        usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        usbDevices = new ArrayList<>();
        usbStateTracker = new NavigationState();

       LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecylerView.setLayoutManager(llm);

        StorageProvider storageProvider = StorageProvider.getInstance();
        // storageItems is replaced by the provider's list. usbDevices is still empty at this
        // point, so USB rows first appear through updateStorageList() in onResume().
        storageItems = storageProvider.getStorageList(getActivity());
        StorageListAdapter adapter = new StorageListAdapter(getActivity(), storageItems, usbDevices);
        mRecylerView.setAdapter(adapter);

        mRecylerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecylerView,
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every tap posts its position on the event bus before the row is handled.
                EventBus.getInstance().post(new IntHolder(position));
                    // A non-null rootId marks a storage row. A rootId containing "primary" passes
                    // false as the second argument, and any other passes true.
                    if (storageItems.get(position).rootId != null) {
                        if (storageItems.get(position).rootId.contains("primary")) {
                            mainActivity.showFragment("HOME", FileListingFragament.newInstance(storageItems.get(position).path, false, storageItems.get(position).path), true);
                        } else {
                            mainActivity.showFragment("HOME", FileListingFragament.newInstance(storageItems.get(position).path, true, storageItems.get(position).path), true);
                        }
                    }else {
                        // USB rows follow the storage roots in the list
                        int pos=position-(storageItems.size()-usbDevices.size());
                        // For example, 2 storage rows and 1 device make 3 rows, and tapping
                        // position 2 gives pos = 2 - (3 - 1) = 0.
                        if (usbManager.hasPermission(usbDevices.get(pos))) {
                          // A file system already delivered through getUsbMode is reused for its
                          // own stick instead of opening the device again.
                          if (usbRoot==null || !usbDevices.get(pos).equals(usbRootDevice)){
                              // storageDevices is set only once openUsbDevice() has run. Until
                              // then permission is requested again, and the granted broadcast
                              // leads to openUsbDevice().
                              if (storageDevices != null) {
                                  if (storageDevices.length > 0) {
                                      Log.d("PRIMARy","YOOO");
                                      currentStorage = SessionManager.storageOf(storageDevices, usbDevices.get(pos));

                                      try {
                                          currentStorage.init();
                                          UsbFile fs = currentStorage.getPartitions().get(0).getFileSystem().getRootDirectory();
                                          AppController appController = (AppController) getActivity().getApplicationContext();
                                          appController.setUsbRoot(fs);
                                          mainActivity.showFragment("HOME", OtgFileExplorerListFragment.newInstance(fs, "Usb:/"), true);
                                      } catch (IOException e) {
                                          e.printStackTrace();
                                      }
                                  } else {
                                      // The array being empty means the library currently finds no
                                      // mass-storage device.
                                      Toast.makeText(getActivity(), "Un plug usb and try Again",Toast.LENGTH_LONG).show();
                                  }
                              } else {

                                      usbManager.requestPermission(usbDevices.get(pos), permissionIntent);

                              }
                          }
                          else {
                              ((AppController) getActivity().getApplicationContext()).setUsbRoot(usbRoot);
                              mainActivity.showFragment("HOME", OtgFileExplorerListFragment.newInstance(usbRoot, "Usb:/"), true);
                          }
                        } else {
                            // Without permission, the system asks the user, and the answer arrives
                            // through usbReceiver with the permission action.
                            usbManager.requestPermission(usbDevices.get(pos), permissionIntent);
                        }


                    }
                }


            @Override
            public void onItemLongClick(View view, int position){

            }
        })

        );


        // A non-empty current path in AppController is used once: it is cleared, hidden files are
        // switched on and the file list opens at that path.
        if(((AppController) getActivity().getApplicationContext()).getCurrentPath().length()>0){
            String currentPath=((AppController) getActivity().getApplicationContext()).getCurrentPath();
            ((AppController) getActivity().getApplicationContext()).setCurrentPath("");
            ((AppController) getActivity().getApplicationContext()).setShowHiddenFiles(true);
            mainActivity.showFragment("HOME", FileListingFragament.newInstanceWithSource(currentPath, true, currentPath), true);

        }

    }

    /**
     * Keeps the first non-null file from UsbRootEvent that is the root of the stick this
     * screen opened last, with that stick, and ignores later ones.
     */
    @Subscribe
    public void getUsbMode(UsbRootEvent event) {
        if (usbRoot==null) {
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
        Log.d(logTag, "onResume");
        // Enables clearBackStack() for detach broadcasts.
        usbStateTracker.setActive(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.androidinspain.otgviewer.USB_PERMISSION");
        // Undone in onStop(). The list is refreshed after the receiver is in place.
        // A resume after a pause alone finds the receiver still registered.
        if (!initialized) getActivity().registerReceiver(usbReceiver, filter);
        initialized = true;

        updateStorageList();

        try {
            // Registered after the list refresh, so events are only handled once storageItems
            // holds the current devices; exceptions are swallowed.
            EventBus.getInstance().register(this);
        }catch (Exception e){

        }
    }

    /**
     * usbStateTracker stays active through a pause, and the receiver stays registered, so a detach
     * while paused still clears the back stack.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds storageItems from StorageProvider and appends a row for each device already in
     * usbDevices, without asking the USB manager again, then installs a new adapter.
     */
    @Subscribe
    public void refreshStorage(StorageChangedEvent emptyEvent) {

        Toast.makeText(getActivity(), "Storage Changed", Toast.LENGTH_LONG).show();

        storageItems.clear();
        StorageProvider storageProvider = StorageProvider.getInstance();
        storageItems = storageProvider.getStorageList(getActivity());

        for (int i=0; i<usbDevices.size(); i++) {

            StorageInfo info = new StorageInfo();
            if (Build.VERSION.SDK_INT >= 21) {
                info.title =usbDevices.get(i).getProductName();
            }else {
                info.title =usbDevices.get(i).getDeviceName();
            }

            storageItems.add(info);
        }
        StorageListAdapter adapter = new StorageListAdapter(getActivity(), storageItems,  usbDevices);
        mRecylerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Each unregister has its own try, so a failure in the first does not skip the second.
            EventBus.getInstance().unregister(this);
        }catch (Exception e){

        }

        try {
            getActivity().unregisterReceiver(usbReceiver);
        }catch (Exception e){

        }
        // Lets the next onResume() register the receiver again.
        initialized = false;
    }
}
