/*
 * Binds the toolbar, pager and container views of a ScreenSlideActivity by resource id, and
 * findRequiredViewAsType fails if any of them is missing or of the wrong type. unbind sets those
 * fields and the stored target to null, so a second call throws IllegalStateException.
 */
package com.selvivik.filemanger.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;

public class ScreenSlideActivity_ViewBinding<T extends ScreenSlideActivity> implements Unbinder {
  protected T target;

  public ScreenSlideActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'toolbar'", Toolbar.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mPager = null;
    target.mContainer = null;

    this.target = null;
  }
}
