package com.selvivik.filemanger.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.a.a_2;

import com.selvivik.filemanger.R;

public class ScreenSlideActivity_ViewBinding<T extends ScreenSlideActivity> implements Unbinder {
  protected T target;

  public ScreenSlideActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = a_2.a(source, R.id.myToolbar, "field 'toolbar'", Toolbar.class);
    target.mPager = a_2.a(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mContainer = a_2.a(source, R.id.container, "field 'mContainer'", LinearLayout.class);
  }
}
