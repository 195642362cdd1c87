/*
 * Looks up the thumbnail, album name and song count views in a row and stores them in an
 * AudioBucketAdapter.MyViewHolder; findRequiredViewAsType fails if a view is absent or of another
 * type. unbind clears those fields and the target, and calling it twice throws
 * IllegalStateException.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class AudioBucketAdapter$MyViewHolder_ViewBinding<T extends AudioBucketAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public AudioBucketAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.albumNameTextView = Utils.findRequiredViewAsType(source, R.id.album_name_text_view, "field 'albumNameTextView'", TextView.class);
    target.songCountTextView = Utils.findRequiredViewAsType(source, R.id.song_count_text_view, "field 'songCountTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared by an earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumbnail = null;
    target.albumNameTextView = null;
    target.songCountTextView = null;

    this.target = null;
  }
}
