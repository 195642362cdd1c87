/*
 * Keeps the name, icon and tick views of one folder row; its field names differ from the file
 * holder's, but the three ids are the same.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;

public class FolderExploreBaseViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.file_folder_name_text_view)
    public TextView fileFolderTextView;

    @BindView(R.id.file_folder_image_view)
    public ImageView fileFolderImageView;

    @BindView(R.id.tick_image)
    public ImageView markImage;

    public FolderExploreBaseViewHolder(View view) {
        super(view);
        // The fields are null before this call.
        ButterKnife.bind(this, view);

    }
}
