/*
 * Finds the thumbnail and name views in a cell and assigns them to a
 * GalleryBucketAdapter.MyViewHolder, and findRequiredViewAsType fails if either is missing. unbind
 * nulls both fields and the target; a second call throws IllegalStateException.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class GalleryBucketAdapter$MyViewHolder_ViewBinding<T extends GalleryBucketAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public GalleryBucketAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.galleryTextView = Utils.findRequiredViewAsType(source, R.id.gallery_name_tv, "field 'galleryTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means this binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumbnail = null;
    target.galleryTextView = null;

    this.target = null;
  }
}
