/*
 * Connects FileListingFragament's two RecyclerViews, empty-state layout and floating action menu
 * to the views with matching ids in the given root view, failing with an exception if any is
 * missing or of the wrong type. unbind nulls all four fields and the target, so the binding can be
 * cleared only once.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;
import com.github.clans.fab.FloatingActionMenu;

public class FileListingFragament_ViewBinding<T extends FileListingFragament> implements Unbinder {
  protected T target;

  public FileListingFragament_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecylerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecylerView'", RecyclerView.class);
    target.mRecylerPathView = Utils.findRequiredViewAsType(source, R.id.path_recycler_view, "field 'mRecylerPathView'", RecyclerView.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.nofolder_Linear_layout, "field 'noDataLayout'", LinearLayout.class);
    target.menuLabelsRight = Utils.findRequiredViewAsType(source, R.id.menu_labels_right, "field 'menuLabelsRight'", FloatingActionMenu.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws when unbind has already run, because target was set to null at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecylerView = null;
    target.mRecylerPathView = null;
    target.noDataLayout = null;
    target.menuLabelsRight = null;

    this.target = null;
  }
}
