/*
 * Binds a VideoExploreBaseViewHolder's three views by id from the row view and nulls them on
 * unbind; its text view comes from the song name id.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class VideoExploreBaseViewHolder_ViewBinding<T extends VideoExploreBaseViewHolder> implements Unbinder {
    protected T target;

    public VideoExploreBaseViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup throws with the quoted field name if the id is missing or the view has
        // another type.
        target.fileFileTextView = Utils.findRequiredViewAsType(source, R.id.song_name_text_view, "field 'fileFileTextView'", TextView.class);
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

        // Clearing target last makes a second unbind fail the null check.
        this.target = null;
    }
}
