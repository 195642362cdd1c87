/*
 * Binding class for SystemFileListingFragament: the constructor finds the recycler view and the
 * no-data layout by id in the inflated view and assigns them to the fragment's package-visible
 * fields. unbind nulls both fields and the target, so a second unbind call throws
 * IllegalStateException.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class SystemFileListingFragament_ViewBinding<T extends SystemFileListingFragament> implements Unbinder {
    protected T target;

    public SystemFileListingFragament_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field name if the id is absent or the view
        // has another type.
        target.mRecylerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecylerView'", RecyclerView.class);
        target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.nofolder_Linear_layout, "field 'noDataLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRecylerView = null;
        target.noDataLayout = null;

        this.target = null;
    }
}
