/*
 * Keeps the name text, icon and tick image views of one file row; the three ids are the same as
 * those read by the audio and folder holders.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;

public class FileExploreBaseViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.file_folder_name_text_view)
    public TextView fileFileTextView;
    @BindView(R.id.file_folder_image_view)
    public ImageView fileFileImageView;
    @BindView(R.id.tick_image)
    public ImageView markImage;

    public FileExploreBaseViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

    }

}
