/*
 * Keeps the single text view of one device row, found by the same name id that the file and folder
 * rows use.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;

public class OtgDeviceViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.file_folder_name_text_view)
    public TextView deviceTextView;

    public OtgDeviceViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
