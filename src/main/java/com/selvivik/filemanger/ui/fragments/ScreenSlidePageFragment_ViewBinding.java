/*
 * Binds ScreenSlidePageFragment's largeImageView field to the largeImage TouchImageView of the
 * inflated layout, and unbind sets it back to null.
 */
package com.selvivik.filemanger.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.TouchImageView;

public class ScreenSlidePageFragment_ViewBinding<T extends ScreenSlidePageFragment> implements Unbinder {
    protected T target;

    public ScreenSlidePageFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.largeImageView = Utils.findRequiredViewAsType(source, R.id.largeImage, "field 'largeImageView'", TouchImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Target is cleared on the first call, so a second unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.largeImageView = null;
    }
}
