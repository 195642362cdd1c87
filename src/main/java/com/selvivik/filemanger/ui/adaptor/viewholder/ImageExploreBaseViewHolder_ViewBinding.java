/*
 * Binds the three views of an ImageExploreBaseViewHolder from the row view by id and clears them
 * on unbind; unlike the file holder, it reads the image name and thumbnail ids.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class ImageExploreBaseViewHolder_ViewBinding<T extends ImageExploreBaseViewHolder> implements Unbinder {
    protected T target;

    public ImageExploreBaseViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Throws with the quoted field name if the view is missing or is not the TextView or
        // ImageView required.
        target.fileFileTextView = Utils.findRequiredViewAsType(source, R.id.image_name_text_view, "field 'fileFileTextView'", TextView.class);
        target.fileFileImageView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'fileFileImageView'", ImageView.class);
        target.markImage = Utils.findRequiredViewAsType(source, R.id.tick_image, "field 'markImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fileFileTextView = null;
        target.fileFileImageView = null;
        target.markImage = null;

        // After this, a second unbind throws.
        this.target = null;
    }
}
