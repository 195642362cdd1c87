/*
 * Finds the icon, name and tick views in a row and assigns them to a
 * DocumentListAdapter.MyViewHolder; findRequiredViewAsType fails on a missing or mistyped view.
 * unbind nulls those fields and the target, so calling it a second time throws
 * IllegalStateException.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class DocumentListAdapter$MyViewHolder_ViewBinding<T extends DocumentListAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public DocumentListAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.documentImageView = Utils.findRequiredViewAsType(source, R.id.document_image_view, "field 'documentImageView'", ImageView.class);
    target.documentTextView = Utils.findRequiredViewAsType(source, R.id.document_text_view, "field 'documentTextView'", TextView.class);
    target.markImage = Utils.findRequiredViewAsType(source, R.id.tick_image, "field 'markImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already cleared everything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.documentImageView = null;
    target.documentTextView = null;
    target.markImage = null;

    this.target = null;
  }
}
