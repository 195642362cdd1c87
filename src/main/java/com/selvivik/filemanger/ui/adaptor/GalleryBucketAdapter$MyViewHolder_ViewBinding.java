package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;

import com.selvivik.filemanger.R;

public class GalleryBucketAdapter$MyViewHolder_ViewBinding<T extends GalleryBucketAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public GalleryBucketAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Binds the thumbnail and the gallery_name_tv label into the holder by id.
    target.thumbnail = a_2.a(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.galleryTextView = a_2.a(source, R.id.gallery_name_tv, "field 'galleryTextView'", TextView.class);
  }
}
