/*
 * Finds the thumbnail, song name and tick views in a row and assigns them to an
 * AudioListAdapter.MyViewHolder; a missing or mistyped view makes findRequiredViewAsType fail.
 * unbind sets those fields and the target to null, and a repeat call throws IllegalStateException.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class AudioListAdapter$MyViewHolder_ViewBinding<T extends AudioListAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public AudioListAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.songNameTextView = Utils.findRequiredViewAsType(source, R.id.song_name_text_view, "field 'songNameTextView'", TextView.class);
    target.markImage = Utils.findRequiredViewAsType(source, R.id.tick_image, "field 'markImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target shows unbind was already called once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumbnail = null;
    target.songNameTextView = null;
    target.markImage = null;

    this.target = null;
  }
}
