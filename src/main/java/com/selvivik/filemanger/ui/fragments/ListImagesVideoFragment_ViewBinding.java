package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.selvivik.filemanger.R;

public class ListImagesVideoFragment_ViewBinding<T extends ListImagesVideoFragment> implements Unbinder {
  protected T target;

  public ListImagesVideoFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Fills recyclerView from R.id.recycler_view. The field must stay non-private, with this name
    // and type, for this assignment to compile.
    target.recyclerView = butterknife.a.a_2.a(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }
}
