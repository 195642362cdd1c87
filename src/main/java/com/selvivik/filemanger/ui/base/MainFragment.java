package com.selvivik.filemanger.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selvivik.filemanger.ui.MainActivity;

public class MainFragment extends DialogFragment {
    public MainActivity mainActivity;


    /**
     * Empty override that does not call super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException when getActivity() is not a MainActivity. BaseFragment catches that
        // case; this class does not.
        mainActivity = (MainActivity) getActivity();
    }


}
