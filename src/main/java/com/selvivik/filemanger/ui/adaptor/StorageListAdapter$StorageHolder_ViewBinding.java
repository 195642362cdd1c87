/*
 * Binds a StorageListAdapter.StorageHolder to its storage row. The constructor looks up the name
 * text, the icon image, the usage text and the HorizontalProgressBar by id in the source view, and
 * each lookup fails if its view is missing or of the wrong type. unbind nulls all four fields and
 * drops the target.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;
import com.miracleshed.hpb.HorizontalProgressBar;

public class StorageListAdapter$StorageHolder_ViewBinding<T extends StorageListAdapter.StorageHolder>
    implements Unbinder
{
    protected T target;

    public StorageListAdapter$StorageHolder_ViewBinding( T target, View source )
    {
        this.target = target;
        target.storageTextView = Utils.findRequiredViewAsType( source, R.id.storage_text_view, "field 'storageTextView'",
            TextView.class );
        target.storageImageView = Utils.findRequiredViewAsType( source, R.id.storage_image_view, "field 'storageImageView'",
            ImageView.class );
        target.usageInfoTextView = Utils.findRequiredViewAsType( source, R.id.storage_usage__text_view, "field 'usageInfoTextView'",
            TextView.class );
        target.storagePercentageProgress = Utils.findRequiredViewAsType( source, R.id.progress, "field 'storagePercentageProgress'",
            HorizontalProgressBar.class );
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // Only the first unbind succeeds: after it, target is null and a second call throws.
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );

        target.storageTextView = null;
        target.storageImageView = null;
        target.usageInfoTextView = null;
        target.storagePercentageProgress = null;

        this.target = null;
    }
}
