/*
 * Binds OtgFileListFragment's mUsbDeviceList field to the recycler_view view of the inflated
 * layout, and unbind sets it back to null.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class OtgFileListFragment_ViewBinding<T extends OtgFileListFragment> implements Unbinder {
    protected T target;

    public OtgFileListFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mUsbDeviceList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mUsbDeviceList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUsbDeviceList = null;
    }
}
