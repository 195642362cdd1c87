/*
 * Points the fragment's appRecylerView and mProgressbar fields at the views with ids
 * recycler_file_category_list and loading_progress_view, failing if either is missing. unbind
 * clears both fields and works once; a second call throws IllegalStateException because target is
 * already null.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class InstalledAppsFragment_ViewBinding<T extends InstalledAppsFragment> implements Unbinder {
  protected T target;

  public InstalledAppsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.appRecylerView = Utils.findRequiredViewAsType(source, R.id.recycler_file_category_list, "field 'appRecylerView'", RecyclerView.class);
    target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'mProgressbar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.appRecylerView = null;
    target.mProgressbar = null;

    this.target = null;
  }
}
