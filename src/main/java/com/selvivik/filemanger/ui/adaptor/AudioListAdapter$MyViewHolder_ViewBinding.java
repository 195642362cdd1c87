package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;

import com.selvivik.filemanger.R;

public class AudioListAdapter$MyViewHolder_ViewBinding<T extends AudioListAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public AudioListAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The tick uses the same tick_image id as the document row, so both row layouts must define
    // that id.
    target.thumbnail = a_2.a(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.songNameTextView = a_2.a(source, R.id.song_name_text_view, "field 'songNameTextView'", TextView.class);
    target.markImage = a_2.a(source, R.id.tick_image, "field 'markImage'", ImageView.class);
  }
}
