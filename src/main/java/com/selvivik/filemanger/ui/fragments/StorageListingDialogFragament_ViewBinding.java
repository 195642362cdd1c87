/*
 * Binds the fragment's recycler view and empty-state layout by id from the inflated view, and
 * clears both fields again on unbind().
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

@SuppressWarnings("UnusedDeclaration")
public class StorageListingDialogFragament_ViewBinding<T extends StorageListingDialogFragament> implements Unbinder {
  protected T target;

  public StorageListingDialogFragament_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has another type, naming the field in
    // the error.
    target.mRecylerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecylerView'", RecyclerView.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.nofolder_Linear_layout, "field 'noDataLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecylerView = null;
    target.noDataLayout = null;

    this.target = null;
  }
}
