/*
 * Fills an AppViewHolder's two view fields by id from a row view, and later clears them, holding
 * the holder between those two steps.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class AppViewHolder_ViewBinding<T extends AppViewHolder> implements Unbinder {
    protected T target;

    public AppViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field when the id is missing or the view
        // has the wrong type.
        target.appImageView = Utils.findRequiredViewAsType(source, R.id.app_image_view, "field 'appImageView'", ImageView.class);
        target.appTextView = Utils.findRequiredViewAsType(source, R.id.app_text_view, "field 'appTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null, since the last step clears it, and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.appImageView = null;
        target.appTextView = null;

        this.target = null;
    }
}
