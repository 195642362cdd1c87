/*
 * Binds a HorizontalPathOtgAdaptor.HorizontalHolder to its breadcrumb item. The constructor looks
 * up the segment text (txtView) and the separator image (slah_id) by id in the source view, and
 * fails if either is missing or of the wrong type. unbind clears both fields and the target.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class HorizontalPathOtgAdaptor$HorizontalHolder_ViewBinding<T extends HorizontalPathOtgAdaptor.HorizontalHolder>
    implements Unbinder
{
    protected T target;

    public HorizontalPathOtgAdaptor$HorizontalHolder_ViewBinding( T target, View source )
    {
        this.target = target;
        target.pathView = Utils.findRequiredViewAsType( source, R.id.txtView, "field 'pathView'", TextView.class );
        target.slashBreadCrumbImageView = Utils.findRequiredViewAsType( source, R.id.slah_id, "field 'slashBreadCrumbImageView'",
            ImageView.class );
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // A second unbind throws, because target is already null.
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );

        target.pathView = null;
        target.slashBreadCrumbImageView = null;

        this.target = null;
    }
}
