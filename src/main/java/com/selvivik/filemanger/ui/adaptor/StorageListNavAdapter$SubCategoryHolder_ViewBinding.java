/*
 * Binds the four views of a sub-category row to SubCategoryHolder's fields by resource id. unbind
 * nulls those fields and the holder reference, after which any further unbind throws.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class StorageListNavAdapter$SubCategoryHolder_ViewBinding<T extends StorageListNavAdapter.SubCategoryHolder> implements Unbinder {
    protected T target;

    public StorageListNavAdapter$SubCategoryHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Required lookups: a missing id or a view of another type throws, so the row layout must
        // define all four ids.
        target.subCategoryTextView = Utils.findRequiredViewAsType(source, R.id.sub_category_text_view, "field 'subCategoryTextView'", TextView.class);
        target.subCategoryImageView = Utils.findRequiredViewAsType(source, R.id.sub_category_image_view, "field 'subCategoryImageView'", ImageView.class);
        target.subView = Utils.findRequiredView(source, R.id.subview, "field 'subView'");
        target.mView = Utils.findRequiredView(source, R.id.view, "field 'mView'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.subCategoryTextView = null;
        target.subCategoryImageView = null;
        target.subView = null;
        target.mView = null;

        this.target = null;
    }

}
