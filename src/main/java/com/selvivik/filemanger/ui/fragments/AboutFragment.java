/*
 * Inflates the about screen's layout, binds its views with ButterKnife, and returns the
 * unbound-to-container view, so the framework attaches it later; it holds no state or behaviour of
 * its own.
 */
package com.selvivik.filemanger.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.base.BaseFragment;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

}
