/*
 * Binds the one text view of an OtgDeviceViewHolder by id and clears it on unbind, throwing if
 * unbind is called twice.
 */
package com.selvivik.filemanger.ui.adaptor.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class OtgDeviceViewHolder_ViewBinding<T extends OtgDeviceViewHolder> implements Unbinder {
    protected T target;

    public OtgDeviceViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Throws, naming deviceTextView, if the id is absent or not a TextView.
        target.deviceTextView = Utils.findRequiredViewAsType(source, R.id.file_folder_name_text_view, "field 'deviceTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.deviceTextView = null;

        this.target = null;
    }
}
