/*
 * Finds a CategoryFileViewHolder's two views by their ids in the row view and assigns them; unbind
 * drops those references and the holder.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class CategoryFileViewHolder_ViewBinding<T extends CategoryFileViewHolder> implements Unbinder {
    protected T target;

    public CategoryFileViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Throws, naming the field, if the id is not in this layout or is not of the expected
        // type.
        target.categoryNameTextView = Utils.findRequiredViewAsType(source, R.id.category_text_view, "field 'categoryNameTextView'", TextView.class);
        target.categoryIcon = Utils.findRequiredViewAsType(source, R.id.cateogry_image_view, "field 'categoryIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.categoryNameTextView = null;
        target.categoryIcon = null;

        // Cleared last so a repeated unbind trips the null check.
        this.target = null;
    }
}
