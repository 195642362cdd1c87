/*
 * Keeps a name text view, a thumbnail image view and a tick image view for one image row, bound by
 * ButterKnife when the holder is created.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;

public class ImageExploreBaseViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.image_name_text_view)
    public TextView fileFileTextView;

    @BindView(R.id.thumbnail)
    public ImageView fileFileImageView;

    @BindView(R.id.tick_image)
    public ImageView markImage;
    public ImageExploreBaseViewHolder(View view) {
        super(view);
        // Fields are null until this returns.
        ButterKnife.bind(this, view);

    }

}
