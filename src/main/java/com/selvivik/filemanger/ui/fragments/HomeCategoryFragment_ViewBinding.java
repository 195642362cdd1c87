package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.selvivik.filemanger.R;

public class HomeCategoryFragment_ViewBinding<T extends HomeCategoryFragment> implements Unbinder {
  protected T target;

  public HomeCategoryFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Fills categoryRecylerView from R.id.recycler_file_category_list. The field must stay
    // non-private, with this name and type.
    target.categoryRecylerView = butterknife.a.a_2.a(source, R.id.recycler_file_category_list, "field 'categoryRecylerView'", RecyclerView.class);
  }
}
