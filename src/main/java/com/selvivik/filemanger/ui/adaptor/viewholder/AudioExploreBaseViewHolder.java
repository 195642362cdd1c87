/*
 * Keeps a name text view, an icon image view and a tick image view for one row, found by ids that
 * the file and folder holders also use.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;

public class AudioExploreBaseViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.file_folder_name_text_view)
    public TextView fileFileTextView;

    @BindView(R.id.file_folder_image_view)
    public ImageView fileFileImageView;

    @BindView(R.id.tick_image)
    public ImageView markImage;

    public AudioExploreBaseViewHolder(View view) {
        super(view);
        // Fields are null until this runs.
        ButterKnife.bind(this, view);

    }

}
