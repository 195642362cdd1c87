/*
 * Keeps a text view, a thumbnail image view and a tick image view for one video row; the thumbnail
 * id matches the image holder's.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;

public class VideoExploreBaseViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.song_name_text_view)
    public TextView fileFileTextView;

    @BindView(R.id.thumbnail)
    public ImageView fileFileImageView;

    @BindView(R.id.tick_image)
    public ImageView markImage;

    public VideoExploreBaseViewHolder(View view) {
        super(view);
        // Fields stay null until this call.
        ButterKnife.bind(this, view);

    }

}
