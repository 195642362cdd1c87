/*
 * Copies the three views of a FileExploreBaseViewHolder out of the row view by id, and clears them
 * again when unbind is called, after which the binding is spent.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class FileExploreBaseViewHolder_ViewBinding<T extends FileExploreBaseViewHolder> implements Unbinder {
    protected T target;

    public FileExploreBaseViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Each call throws with the field name in its message when the view is absent or of the
        // wrong class.
        target.fileFileTextView = Utils.findRequiredViewAsType(source, R.id.file_folder_name_text_view, "field 'fileFileTextView'", TextView.class);
        target.fileFileImageView = Utils.findRequiredViewAsType(source, R.id.file_folder_image_view, "field 'fileFileImageView'", ImageView.class);
        target.markImage = Utils.findRequiredViewAsType(source, R.id.tick_image, "field 'markImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fileFileTextView = null;
        target.fileFileImageView = null;
        target.markImage = null;

        // Any further unbind now throws.
        this.target = null;
    }
}
