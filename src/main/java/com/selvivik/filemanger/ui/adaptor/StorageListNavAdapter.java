/*
 * Backs a navigation list with one row per storage volume followed by six fixed sub-category rows.
 * getItemViewType splits positions at storages.size(), onCreateViewHolder inflates a storage or
 * sub-category row, and onBindViewHolder fills it in. Sub-category rows map position minus
 * storages.size() into the static name and icon arrays. One row at a time can be highlighted:
 * setSelectedPosition records it and rebinds everything, and each bind shows mView only on that
 * row.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class StorageListNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<UsbDevice> usbDevices;
    /**
     * Parallel to subCategoryIcons: index i names the row at position storages.size() + i.
     */
    public static String[] subCategoryNames = {"Pictures", "Music", "Videos", "Documents", "Apps", "About"};
    public static int[] subCategoryIcons = {R.drawable.ic_image_white_48dp, R.drawable.ic_audiotrack_white_48dp, R.drawable.ic_movie_white_48dp, R.drawable.ic_assignment_white_48dp, R.drawable.ic_android_white_36dp, R.drawable.ic_info_white_48dp};
    private int viewTypeStorage = 0;
    private int viewTypeSubCategory = 1;
    private List<StorageInfo> storages;
    private Context context;
    /**
     * No row has position -1, so nothing is highlighted until setSelectedPosition is called.
     */
    int selectedPosition = -1;

    public StorageListNavAdapter(Context context, List<StorageInfo> paths, List<UsbDevice> usbDevices) {
        this.context = context;
        this.storages = paths;
        this.usbDevices = usbDevices;
    }

    @Override
    public int getItemCount() {
        // For example, three storages give nine rows: positions 0 to 2 are storages and 3 to 8 are
        // sub-categories.
        return storages.size() + subCategoryNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, final int position) {
        if (holder2 instanceof StorageHolder) {
            StorageHolder holder = (StorageHolder) holder2;
            StorageInfo storage = storages.get(position);
            // A volume with a rootId is read through its path for sizes; one without gets a fixed
            // USB label and no sizes.
            if (storage.rootId != null) {
                holder.storageTextView.setText(storage.title);
                File file = new File(storage.path);
                // Used space is total minus free: a 64 GB volume with 16 GB free gives 48 GB used
                // of 64 GB.
                holder.usageInfoTextView.setText(FileUtils.formatSize(file.getTotalSpace() - file.getFreeSpace()) + " of " + FileUtils.formatSize(file.getTotalSpace()) + " used");
                // Icon choice: the internal-storage title is checked first, then a path equal to
                // the one saved under pref.usb.path, and every other volume gets the SD card icon.
                if (storage.title.equals(context.getResources().getString(R.string.root_internal_storage))) {
                    holder.storageImageView.setImageResource(R.drawable.ic_storage_white_24dp);
                } else if (new Preferences(context, "pref.Base").getString("pref.usb.path").equals(storage.path)) {
                    holder.storageImageView.setImageResource(R.drawable.ic_usb_white_36dp);
                } else {
                    holder.storageImageView.setImageResource(R.drawable.ic_sd_storage_white_56dp);
                }
                // Raw byte counts are passed as progress and maximum, so the bar shows the used
                // fraction directly.
                holder.storagePercentageProgress.setProgress(file.getTotalSpace() - file.getFreeSpace());
                holder.storagePercentageProgress.setMaxProgress(file.getTotalSpace());
            } else {
                holder.storageImageView.setImageResource(R.drawable.ic_usb_white_36dp);
                holder.storageTextView.setText(storage.title);
                holder.usageInfoTextView.setText("Usb Device");
                holder.storagePercentageProgress.setProgress(100);
            }
            // Every bind sets mView, so a recycled row never keeps an old highlight.
            if (selectedPosition == position) {
                holder.mView.setVisibility(View.VISIBLE);
                Log.d("WISIBLITYYYZZ", position + "");
            } else {
                holder.mView.setVisibility(View.GONE);
            }
        }
        if (holder2 instanceof SubCategoryHolder) {
            SubCategoryHolder holder = (SubCategoryHolder) holder2;
            // With two storages, for example, position 3 maps to index 1, the Music row.
            holder.subCategoryTextView.setText(subCategoryNames[position - storages.size()]);
            holder.subCategoryImageView.setImageResource(subCategoryIcons[position - storages.size()]);
            // The first sub-category and the Apps row show subView, and all others hide it. Both
            // branches set visibility because a recycled view keeps whatever it had before.
            if (position - storages.size() == 0 || subCategoryNames[position - storages.size()].equals("Apps")) {
                holder.subView.setVisibility(View.VISIBLE);
                if (subCategoryNames[position - storages.size()].equals("Apps")) {
                    holder.subCategoryImageView.setImageResource(R.drawable.ic_android_white_36dp);
                } else {
                    holder.subCategoryImageView.setImageResource(subCategoryIcons[position - storages.size()]);
                }
            } else {
                holder.subView.setVisibility(View.GONE);
                holder.subCategoryImageView.setImageResource(subCategoryIcons[position - storages.size()]);
            }
            if (selectedPosition == position) {
                holder.mView.setVisibility(View.VISIBLE);
            } else {
                holder.mView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Storage rows come first, followed by the fixed sub-categories
        if (storages.size() - 1 >= position) {
            return viewTypeStorage;
        } else {
            return viewTypeSubCategory;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // Any type other than the storage type gets a sub-category row.
        if (viewType == viewTypeStorage) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_storage_row, parent, false);
            vh = new StorageHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_category, parent, false);
            vh = new SubCategoryHolder(v);
        }
        return vh;
    }

    public class StorageHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.storage_text_view)
        public TextView storageTextView;

        @BindView(R.id.storage_usage__text_view)
        public TextView usageInfoTextView;

        @BindView(R.id.storage_image_view)
        public ImageView storageImageView;

        @BindView(R.id.progress)
        public HorizontalProgressBar storagePercentageProgress;

        @BindView(R.id.view)
        public View mView;

        public StorageHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @BindView fields through the matching _ViewBinding class,
            // so each id must exist in the inflated row.
            ButterKnife.bind(this, this.itemView);
        }
    }

    public class SubCategoryHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.sub_category_text_view)
        public TextView subCategoryTextView;

        @BindView(R.id.subview)
        public View subView;

        @BindView(R.id.sub_category_image_view)
        public ImageView subCategoryImageView;

        @BindView(R.id.view)
        public View mView;

        public SubCategoryHolder(View itemView) {
            super(itemView);
            // Same binding step as StorageHolder, through SubCategoryHolder's own binding class.
            ButterKnife.bind(this, this.itemView);
        }
    }

    /**
     * Records the highlighted row and rebinds every row, because the previously highlighted row
     * must be hidden too. Pass -1 to clear the highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        Log.d("CHANGED", "ba" + selectedPosition);
        notifyDataSetChanged();
    }
}
