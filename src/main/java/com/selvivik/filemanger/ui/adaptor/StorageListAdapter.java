/*
 * Lists storage volumes in a RecyclerView, each row showing a name, an icon and, where available,
 * usage in bytes. Each StorageInfo with a rootId is measured through java.io.File on its path. Its
 * icon is chosen by comparing its title with the internal-storage string and its path with a
 * stored USB path preference. Entries without a rootId are shown as a bare USB device with empty
 * progress.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.Preferences;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.storage.StorageInfo;
import com.miracleshed.hpb.HorizontalProgressBar;

import java.io.File;
import java.util.List;

public class StorageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<StorageInfo> storages;
    List<UsbDevice> usbDevices;

    public StorageListAdapter(Context context, List<StorageInfo> storages, List<UsbDevice> usbDevices) {
        this.context = context;
        this.storages = storages;
        this.usbDevices = usbDevices;
    }

    public class StorageHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.storage_text_view)
        public TextView storageTextView;
        @BindView(R.id.storage_image_view)
        public ImageView storageImageView;
        @BindView(R.id.storage_usage__text_view)
        public TextView usageInfoTextView;
        @BindView(R.id.progress)
        public HorizontalProgressBar storagePercentageProgress;


        public StorageHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        // Rows come from storages alone, and usbDevices adds nothing to the count.
        return storages.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Always true, because onCreateViewHolder creates only StorageHolder instances.
        if (holder instanceof StorageHolder) {
            StorageHolder storage = (StorageHolder) holder;
            StorageInfo storageInfo = storages.get(position);
            if (storageInfo.rootId != null) {
                storage.storageTextView.setText(storageInfo.title);
                File file = new File(storageInfo.path);
                // Used space is total minus free. For example, a total of 64,000,000 bytes and
                // 16,000,000 free give 48,000,000 used, and both figures go through
                // FileUtils.formatSize before being joined with " of " and " used".
                storage.usageInfoTextView.setText(FileUtils.formatSize((file.getTotalSpace() - file.getFreeSpace())) + " of " + FileUtils.formatSize(
                        (file.getTotalSpace())) + " used");
                // The title is compared with the string resource, so internal storage is
                // recognised by its display name, not by its path.
                if (storageInfo.title.equals(context.getResources().getString(R.string.root_internal_storage))) {
                    storage.storageImageView.setImageResource(R.drawable.ic_storage_white_24dp);
                } else {
                    Preferences preferences = new Preferences(context, "pref.Base");
                    // This value is saved under pref.usb.path in the pref.Base preferences. A
                    // storage whose path matches it exactly gets the USB icon, and any other
                    // non-internal storage gets the SD icon.
                    String path = preferences.getString("pref.usb.path");
                    if (path.equals(storageInfo.path)) {
                        storage.storageImageView.setImageResource(R.drawable.ic_usb_white_36dp);
                    } else
                        storage.storageImageView.setImageResource(R.drawable.ic_sd_storage_white_56dp);
                }
                // Progress and maximum are both raw byte counts, so the bar shows the used
                // fraction; with the numbers above it fills three quarters.
                storage.storagePercentageProgress.setProgress(file.getTotalSpace() - file.getFreeSpace());
                storage.storagePercentageProgress.setMaxProgress(file.getTotalSpace());
            } else {
                storage.storageImageView.setImageResource(R.drawable.ic_usb_white_36dp);
                storage.storageTextView.setText(storageInfo.title);
                storage.usageInfoTextView.setText("Usb Device");
                storage.storagePercentageProgress.setProgress(0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.storage_row, parent, false);
        return new StorageHolder(rootView);
    }
}
