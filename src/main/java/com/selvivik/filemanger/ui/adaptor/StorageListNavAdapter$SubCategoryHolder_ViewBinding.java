package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.selvivik.filemanger.R;

public class StorageListNavAdapter$SubCategoryHolder_ViewBinding<T extends StorageListNavAdapter.SubCategoryHolder> implements Unbinder {
    protected T target;

    public StorageListNavAdapter$SubCategoryHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.documentTextView = butterknife.a.a_2.a(source, R.id.sub_category_text_view, "field 'documentTextView'", TextView.class);
        target.storageImageView = butterknife.a.a_2.a(source, R.id.sub_category_image_view, "field 'storageImageView'", ImageView.class);
        target.subView = butterknife.a.a_2.a(source, R.id.subview, "field 'subView'");
        // Untyped, as mView is a plain View.
        target.mView = butterknife.a.a_2.a(source, R.id.view, "field 'mView'");
    }

}
