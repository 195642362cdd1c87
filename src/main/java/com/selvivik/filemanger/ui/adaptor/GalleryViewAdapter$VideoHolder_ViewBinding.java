/*
 * Binds a GalleryViewAdapter.VideoHolder to its row. The constructor looks up the thumbnail, the
 * name text (id song_name_text_view) and the tick mark image by id in the source view, and fails
 * if any of them is missing or of the wrong type. unbind nulls all three fields and the target.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class GalleryViewAdapter$VideoHolder_ViewBinding<T extends GalleryViewAdapter.VideoHolder>
    implements Unbinder
{
    protected T target;

    public GalleryViewAdapter$VideoHolder_ViewBinding( T target, View source )
    {
        this.target = target;
        target.thumbnail = Utils.findRequiredViewAsType( source, R.id.thumbnail, "field 'thumbnail'", ImageView.class );
        target.VideoNameTextView = Utils.findRequiredViewAsType( source, R.id.song_name_text_view, "field 'VideoNameTextView'",
            TextView.class );
        target.markImage = Utils.findRequiredViewAsType( source, R.id.tick_image, "field 'markImage'", ImageView.class );
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // Calling unbind twice throws here, because the first call left target null.
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );

        target.thumbnail = null;
        target.VideoNameTextView = null;
        target.markImage = null;

        this.target = null;
    }
}
