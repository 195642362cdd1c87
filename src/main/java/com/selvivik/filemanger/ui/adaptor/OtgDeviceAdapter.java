/*
 * Shows connected USB devices, one row each, all using the same OTG row layout and holder. The
 * caller's device list is read directly, so the adapter must be notified when that list changes.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.viewholder.OtgDeviceViewHolder;

import java.util.List;

public class OtgDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<UsbDevice> devices;

    public OtgDeviceAdapter(Context context, List<UsbDevice> deviceList) {
        this.context = context;
        this.devices = deviceList;
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtgDeviceViewHolder) {
            OtgDeviceViewHolder otgDeviceViewHolder = (OtgDeviceViewHolder) holder;
            // getProductName exists only from API 21, so older versions show the system device
            // name from getDeviceName instead.
            if (Build.VERSION.SDK_INT >= 21) {
                otgDeviceViewHolder.deviceTextView.setText(this.devices.get(position).getProductName());
            } else {
                otgDeviceViewHolder.deviceTextView.setText(this.devices.get(position).getDeviceName());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because the adapter has only one kind of row.
        return new OtgDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_otg, parent, false));
    }
}
