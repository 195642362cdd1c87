/*
 * Points the fragment's recyclerView field at the view with id recycler_view in the inflated
 * layout, and clears it on unbind. unbind works once; a second call throws IllegalStateException
 * because target is already null.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class ListImagesVideoFragment_ViewBinding<T extends ListImagesVideoFragment> implements Unbinder {
  protected T target;

  public ListImagesVideoFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
