/*
 * Builds the Apps screen by inflating fragment_app_list_base and giving its ViewPager an
 * AppsPagerAdapter built on the child fragment manager and the resources. MainActivity opens it
 * from the drawer through newInstance.
 */
package com.selvivik.filemanger.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.AppsPagerAdapter;
import com.selvivik.filemanger.ui.base.BaseFragment;

/**
 * The Apps screen: a pager with the installed apps and the APK files, titled by its tab strip.
 */
public class AppListBaseFragment extends BaseFragment {

    public static AppListBaseFragment newInstance() {
        return new AppListBaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_app_list_base, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The pages are children of this fragment, so they go when it goes.
        pager.setAdapter(new AppsPagerAdapter(getResources(), getChildFragmentManager()));
        return view;
    }
}
