/*
 * Keeps the image view and text view of one app row so an adapter can fill them without repeated
 * view lookups.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;

public class AppViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.app_image_view)
    public ImageView appImageView;
    @BindView(R.id.app_text_view)
    public TextView appTextView;

    public AppViewHolder(View itemView) {
        super(itemView);
        // Until this runs, both fields stay null.
        ButterKnife.bind(this, itemView);
    }
}
