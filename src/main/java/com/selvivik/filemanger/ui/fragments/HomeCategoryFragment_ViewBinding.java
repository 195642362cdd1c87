/*
 * Points the fragment's categoryRecylerView field at the view with id recycler_file_category_list
 * and clears it on unbind. unbind works once; a second call throws IllegalStateException because
 * target is already null.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class HomeCategoryFragment_ViewBinding<T extends HomeCategoryFragment> implements Unbinder {
  protected T target;

  public HomeCategoryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.categoryRecylerView = Utils.findRequiredViewAsType(source, R.id.recycler_file_category_list, "field 'categoryRecylerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.categoryRecylerView = null;

    this.target = null;
  }
}
