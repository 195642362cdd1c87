/*
 * Shows a dialog listing mounted storage volumes, with a USB row after them. loadStorageRoots()
 * asks StorageVolumeManager for volumes and keeps the mounted, listable ones that have an id. It
 * records each one in storageRoots, rootsById and rootFiles, then hands storageRoots to a fresh
 * StorageListAdapter. On the USB side, usbReceiver and checkUsbStatus() keep usbDevices in step
 * with the system. A tap at position storageRoots.size() tries to open the first mass-storage
 * device and logs its file system, while a tap on a storage row logs its path and dismisses.
 * onActivityCreated() must run before checkUsbStatus(), because it creates usbDevices; onResume()
 * registers the receiver and the event bus, and onStop() undoes both.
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
import android.os.Environment;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.StorageListAdapter;
import com.selvivik.filemanger.ui.base.MainFragment;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.holder.StorageChangedEvent;
import com.selvivik.filemanger.utils.state.NavigationState;
import com.selvivik.filemanger.utils.storage.StorageInfo;
import com.selvivik.filemanger.utils.storage.StorageVolume;
import com.selvivik.filemanger.utils.storage.StorageVolumeManager;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StorageListingDialogFragament extends MainFragment {

    /**
     * Tag for the USB-related log lines; it is public and static, so it is shared by all instances
     * rather than held per fragment.
     */
    public static String logTag = "OTG";

    /**
     * Filled by ButterKnife.bind in onCreateView() and null before that, so loadStorageRoots() can
     * only run once the view exists.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecylerView;

    @BindView(R.id.nofolder_Linear_layout)
    LinearLayout noDataLayout;

    private PendingIntent permissionIntent;
    private UsbManager usbManager;
    /**
     * Created in onActivityCreated(); the USB row only tries to open a device while this list is
     * non-empty.
     */
    private List<UsbDevice> usbDevices;
    /**
     * Set active in onResume() and inactive in onPause().
     */
    private NavigationState usbStateTracker;
    StorageListAdapter adapter;
    /**
     * True from onResume() until onStop(), so a resume that follows only a pause does not register
     * usbReceiver a second time.
     */
    private boolean resumed;
    /**
     * The device picked on the last USB row tap; it is reused when a later tap finds no device.
     */
    private UsbMassStorageDevice storageDevice;
    // Attach, detach and permission broadcasts refresh usbDevices, which the USB row reads.
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action the filter admits leads to the same full rebuild; the intent itself is
            // not read.
            checkUsbStatus();
        }
    };
    /**
     * Rows of the list in adapter order, so a tap position indexes straight into it.
     */
    private ArrayList<StorageInfo> storageRoots = new ArrayList<>();
    /**
     * Root id to StorageInfo, cleared and refilled together with storageRoots.
     */
    private HashMap<String, StorageInfo> rootsById = new HashMap<>();
    /**
     * Root id to volume directory; buildVolumePath() searches it to map a file back to its root.
     */
    private HashMap<String, File> rootFiles = new HashMap<>();
    /**
     * Held by buildVolumePath() while it scans rootFiles.
     */
    private Object lock = new Object();

    /**
     * Rebuilds usbDevices from the system device list. The list stays empty when there is no
     * UsbManager or nothing is attached. usbDevices must already exist, so this needs onActivityCreated() to have
     * run first.
     */
    private void checkUsbStatus(){
        Log.d(logTag, "checkUSBStatus");
        // Cleared up front so that a missing manager or an empty device list leaves no stale
        // entries from the previous call.
        usbDevices .clear();
        // Fetched again on each call, replacing the manager stored in onActivityCreated().
        usbManager = (UsbManager)getActivity().getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            HashMap<String,UsbDevice> deviceList = usbManager.getDeviceList();
            if (!deviceList.isEmpty()){
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                usbDevices.clear();
                while(deviceIterator.hasNext()){
                    UsbDevice device = deviceIterator.next();
                    usbDevices.add(device);
                }
            }
        }
    }


    /**
     * Turns a file into "rootId:relative path" using the rootFiles entry with the longest path
     * that is a prefix of the file's absolute path. For example, with "primary" at
     * /storage/emulated/0, the file /storage/emulated/0/DCIM gives "primary:DCIM" and the root
     * itself gives "primary:". It throws FileNotFoundException when no root matches.
     */
    private String buildVolumePath(File info) throws FileNotFoundException {
        final String path = info.getAbsolutePath();

        Map.Entry<String, File> match = null;
        synchronized (lock) {
            // When roots are nested, the longer path wins, so a file under the inner root maps to
            // the inner one.
            for (Map.Entry<String, File> root : rootFiles.entrySet()) {
                final String rootPath = root.getValue().getPath();
                if (path.startsWith(rootPath) &&
                        (match == null || rootPath.length() > match.getValue().getPath().length())) {
                    match = root;
                }
            }
        }

        if (match != null) {
            final String rootPath = match.getValue().getPath();
            final String nativePath;
            // The root prefix and the separator after it are cut. A root that already ends in "/"
            // has no extra separator, so "/mnt/usb/" with "/mnt/usb/a" gives "a".
            if (rootPath.equals(path)) {
                nativePath = "";
            } else if (rootPath.endsWith("/")) {
                nativePath = path.substring(rootPath.length());
            } else {
                nativePath = path.substring(rootPath.length() + 1);
            }
            return match.getKey() + ':' + nativePath;
        } else {
            throw new FileNotFoundException("Failed to find root that contains " + path);
        }
    }


    /**
     * Rebuilds the three root collections from scratch and installs a new adapter. It needs an
     * attached activity and a bound mRecylerView, and is called from onActivityCreated() and on
     * each StorageChangedEvent.
     */
    public void loadStorageRoots() {
        final StorageVolumeManager storageManager =
                new StorageVolumeManager(getActivity());

        storageRoots.clear();

        rootsById.clear();
        rootFiles.clear();
        int external = 0;
        for (StorageVolume volume : storageManager.getVolumes()) {
            File path = volume.getPathFile();

            // Missing roots should be silently ignored
            String state = EnvironmentCompat.getStorageState(path);
            // Read-only media count as mounted, so they are still listed.
            boolean mounted = Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            if (!mounted) {
                continue;
            }
            final String rootId;
            String title;
            // The primary emulated volume gets the fixed id "primary". Any other volume needs a
            // UUID to be listed, but its id is built from "secondary" plus its label, not from the
            // UUID.
            if (volume.primary == true && volume.emulated) {
                rootId = "primary";
                title = getString(R.string.root_internal_storage);
            } else {
                final String uuid = volume.getUuid();
                if (uuid != null) {
                    rootId = "secondary" + volume.getLabel();
                    title = volume.getLabel();
                    if(TextUtils.isEmpty(title)) {
                        // external counts earlier volumes that had a UUID, labelled or not. With
                        // none before, the title has no suffix; after one, it gets " 1".
                        title = getString(R.string.root_external_storage) + (external > 0 ? " " + external : "");
                    }
                    Log.d("TITLE----",volume.getUuid());
                    external++;
                } else {
                    Log.d("TAG", "Missing UUID for " + volume.getId() + "; skipping");
                    continue;
                }
            }

            // Volumes that produce the same id, such as two with the same label, keep only the
            // first one found.
            if (rootFiles.containsKey(rootId)) {
                Log.w("TAG", "Duplicate UUID " + rootId + "; skipping");
                continue;
            }

            try {
                // listFiles() returns null for a path that is not a readable directory, so such a
                // volume is left out without an error.
                if (path.listFiles() != null) {
                    rootFiles.put(rootId, path);
                    StorageInfo root = new StorageInfo();
                    root.rootId = rootId;
                    root.flags = 393243;
                    root.title = title;
                    // rootFiles.put above must come first, because buildVolumePath() looks the
                    // root up there and would throw without it.
                    root.documentId = buildVolumePath(path);
                    root.path = path.getPath();


                    storageRoots.add(root);
                    rootsById.put(rootId, root);

                    Log.d("TITLE------------",title);
                    Log.d("PATH------------",buildVolumePath(path));
                    Log.d("ROOTID------------",rootId);
                }
            } catch (FileNotFoundException e) {
                // A lookup miss is rethrown unchecked and propagates out of loadStorageRoots() to
                // its caller.
                throw new IllegalStateException(e);
            }

        }

        // The adapter gets the storageRoots object itself, and null in place of a USB device list.
        adapter = new StorageListAdapter(getActivity(), storageRoots, null);
        mRecylerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery_recyclerview_dialog_main, container, false);
        // Binding here fills mRecylerView and noDataLayout before onActivityCreated() uses them.
        ButterKnife.bind(this,rootView);
        getDialog().setTitle("Move To SD Card");
        return rootView;
    }



    /**
     * Sets up USB state and the list. It has to precede onResume(), whose checkUsbStatus() needs
     * usbDevices to exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the same action string that onResume() adds to its filter, so the permission result comes
        // back through the receiver.
        permissionIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent("com.androidinspain.otgviewer.USB_PERMISSION"), 0);
        usbManager = (UsbManager)getActivity().getSystemService(Context.USB_SERVICE);
        usbDevices = new ArrayList<>();
        usbStateTracker = new NavigationState();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecylerView.setLayoutManager(llm);

        // Runs after the layout manager is set, so the new adapter has a layout to render into.
        loadStorageRoots();

        mRecylerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecylerView,
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The position just past the last storage root is treated as the USB row.
                if (position == storageRoots.size()) {
                    if(usbDevices.size()>0){
                        if (usbDevices.size() > 0) {
                            // Asks the mass-storage library for devices and takes the first one,
                            // even when several are attached.
                            final UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(getActivity());
                            if (storageDevices.length > 0) {
                                // With no device found, storageDevice keeps its earlier value; any
                                // exception this causes in the try below is caught and printed.
                                storageDevice = storageDevices[0];
                            }
                            Toast.makeText(getActivity(), "NSHOW List DEVICES", Toast.LENGTH_LONG).show();
                            try {
                                // init() opens the device before any partition is read. Any
                                // failure, including an empty partition list, is only printed.
                                storageDevice.init();
                                FileSystem fileSystem = storageDevice.getPartitions().get(0).getFileSystem();

                                Log.d(logTag, "Capacity: " + fileSystem.getCapacity());
                                Log.d(logTag, "Occupied Space: " + fileSystem.getOccupiedSpace());
                                Log.d(logTag, "Free Space: " + fileSystem.getFreeSpace());
                                Log.d(logTag, "Volume Name: " + fileSystem.getVolumeLabel());
                                Log.d(logTag, "rootdire: " + fileSystem.getRootDirectory().getName());

                                Toast.makeText(getActivity(), "yoooo" + fileSystem.getVolumeLabel(), Toast.LENGTH_LONG).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getActivity(), "NO OTG DEVICES", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A storage row logs its path and closes the dialog.
                    Log.d(logTag, "pathhhh: " + storageRoots.get(position).path);
                    if (storageRoots.get(position).rootId == "primary") {
                    }
                    dismiss();
                }
            }



                @Override
                public void onItemLongClick (View view,int position){

                }
            })

        );


    }


    /**
     * Registration here is undone in onStop(). Exceptions from registering are swallowed.
     */
    @Override
    public void onResume(){
        super.onResume();
        try {
            EventBus.getInstance().register(this);
        }catch (Exception e){

        }
        Log.d(logTag,"onResume");
        // Marks the tracker active until onPause().
        usbStateTracker.setActive(true);

       IntentFilter   filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.androidinspain.otgviewer.USB_PERMISSION");

        // resumed stays true across onPause(), so a pause and resume do not register the receiver
        // twice; onStop() resets it.
        if (!resumed) getActivity().registerReceiver(usbReceiver, filter);
        resumed = true;

        // Reads the devices right away, because attach and detach broadcasts sent while the
        // fragment was stopped were not received.
        checkUsbStatus();




    }

    @Override
    public void onPause(){
        super.onPause();
        if (resumed==true) {
            Log.d(logTag, "onPause");
        }
        usbStateTracker.setActive(false);
    }

    /**
     * Event-bus handler: each StorageChangedEvent reloads the storage roots from scratch.
     */
    @Subscribe
    public void refreshStorage(StorageChangedEvent emptyEvent) {

        Toast.makeText(getActivity(), "Storage Changed", Toast.LENGTH_LONG).show();
        loadStorageRoots();
    }

    @Override
  public void onStop(){
        super.onStop();
        try {
            EventBus.getInstance().unregister(this);
        }catch (Exception e){

        }

    // Pairs with the registerReceiver call in onResume().
    getActivity().unregisterReceiver(usbReceiver);
    // Lets the next onResume() register the receiver again.
    resumed = false;
    }
}
