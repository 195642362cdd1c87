/*
 * Keeps the name text view and icon image view of one category row, so an adapter can set them on
 * each bind.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;

public class CategoryFileViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.category_text_view)
    public TextView categoryNameTextView;

    @BindView(R.id.cateogry_image_view)
    public ImageView categoryIcon;

    public CategoryFileViewHolder(View view) {
        super(view);
        // Fills both fields; before this they are null.
        ButterKnife.bind(this, view);
    }
}
