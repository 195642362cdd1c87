/*
 * Connects AudioListFragment's recyclerView field to the recycler_view view of an inflated layout,
 * failing if that view is missing or of the wrong type, and clears it on unbind.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class AudioListFragment_ViewBinding<T extends AudioListFragment> implements Unbinder {
  protected T target;

  public AudioListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind works once, since target is nulled; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
