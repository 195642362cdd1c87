package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.selvivik.filemanger.R;

@SuppressWarnings("UnusedDeclaration")
public class StorageListingFragament_ViewBinding<T extends StorageListingFragament> implements Unbinder {
  protected T target;

  public StorageListingFragament_ViewBinding(T target, View source) {
    this.target = target;

    // Each view is looked up by id; the quoted field name is passed along with it.
    target.mRecylerView = butterknife.a.a_2.a(source, R.id.recycler_view, "field 'mRecylerView'", RecyclerView.class);
    target.noDataLayout = butterknife.a.a_2.a(source, R.id.nofolder_Linear_layout, "field 'noDataLayout'", LinearLayout.class);
  }
}
