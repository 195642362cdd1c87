/*
 * Assigns a FolderExploreBaseViewHolder's three views, found by id in the row view, and on unbind
 * nulls them so the holder no longer refers to that row.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class FolderExploreBaseViewHolder_ViewBinding<T extends FolderExploreBaseViewHolder> implements Unbinder {
    protected T target;

    public FolderExploreBaseViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // A lookup throws, quoting the field, if the layout lacks the id or holds another view
        // type there.
        target.fileFolderTextView = Utils.findRequiredViewAsType(source, R.id.file_folder_name_text_view, "field 'fileFolderTextView'", TextView.class);
        target.fileFolderImageView = Utils.findRequiredViewAsType(source, R.id.file_folder_image_view, "field 'fileFolderImageView'", ImageView.class);
        target.markImage = Utils.findRequiredViewAsType(source, R.id.tick_image, "field 'markImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        // target is cleared last, so this copy is null only on a repeated call, which is rejected.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fileFolderTextView = null;
        target.fileFolderImageView = null;
        target.markImage = null;

        this.target = null;
    }
}
