/*
 * Binds MiscFragment's categoryRecylerView field to the recycler_file_category_list view of the
 * inflated layout, and unbind sets it back to null.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class MiscFragment_ViewBinding<T extends MiscFragment> implements Unbinder {
    protected T target;

    public MiscFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.categoryRecylerView = Utils.findRequiredViewAsType(source, R.id.recycler_file_category_list, "field 'categoryRecylerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.categoryRecylerView = null;
    }
}
