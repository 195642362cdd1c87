/*
 * Finds the fragment's recycler view, progress bar and empty-state layout by id in the inflated
 * view, assigns them to its fields, and sets them back to null on unbind.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class CompressDocumetListFragment_ViewBinding<T extends CompressDocumetListFragment> implements Unbinder {
    protected T target;

    public CompressDocumetListFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails, naming the quoted field, if an id is missing or the view
        // has another type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressView'", ProgressBar.class);
        target.mNoDocumentLayout = Utils.findRequiredViewAsType(source, R.id.nofolder_Linear_layout, "field 'mNoDocumentLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and returns, so calling it more than once does no
        // harm.
        if (target == null) {
            return;
        }
        target.recyclerView = null;
        target.mProgressView = null;
        target.mNoDocumentLayout = null;
        target = null;
    }
}
