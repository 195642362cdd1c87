package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.selvivik.filemanger.R;
import com.miracleshed.hpb.HorizontalProgressBar;

public class StorageListNavAdapter$StorageHolder_ViewBinding<T extends StorageListNavAdapter.StorageHolder> implements Unbinder {
    protected T target;

    public StorageListNavAdapter$StorageHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.documentTextView = butterknife.a.a_2.a(source, R.id.storage_text_view, "field 'documentTextView'", TextView.class);
        target.storageImageView = butterknife.a.a_2.a(source, R.id.storage_image_view, "field 'storageImageView'", ImageView.class);
        target.usageInfoTextView = butterknife.a.a_2.a(source, R.id.storage_usage__text_view, "field 'usageInfoTextView'", TextView.class);
        // No class is passed here, matching the field's plain View type.
        target.mView = butterknife.a.a_2.a(source, R.id.view, "field 'mView'");
        target.storagePercentageProgress = butterknife.a.a_2.a(source, R.id.progress, "field 'storagePercentageProgress'", HorizontalProgressBar.class);
    }

}
