/*
 * Connects DocumetListFragment's three annotated view fields to the views with matching ids in its
 * inflated layout, failing with an exception if a view is missing or of the wrong type. unbind
 * sets those fields back to null.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class DocumetListFragment_ViewBinding<T extends DocumetListFragment> implements Unbinder {
  protected T target;

  public DocumetListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressView'", ProgressBar.class);
    target.mNoDocumentLayout = Utils.findRequiredViewAsType(source, R.id.nofolder_Linear_layout, "field 'mNoDocumentLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws rather than clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.mProgressView = null;
    target.mNoDocumentLayout = null;

    this.target = null;
  }
}
