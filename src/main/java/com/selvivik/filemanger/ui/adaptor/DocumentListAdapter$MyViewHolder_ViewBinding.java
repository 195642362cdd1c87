package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;

import com.selvivik.filemanger.R;

public class DocumentListAdapter$MyViewHolder_ViewBinding<T extends DocumentListAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public DocumentListAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // tick_image is shared with the audio list row, so both row layouts must define that id.
    target.documentImageView = a_2.a(source, R.id.document_image_view, "field 'documentImageView'", ImageView.class);
    target.documentTextView = a_2.a(source, R.id.document_text_view, "field 'documentTextView'", TextView.class);
    target.markImage = a_2.a(source, R.id.tick_image, "field 'markImage'", ImageView.class);
  }
}
