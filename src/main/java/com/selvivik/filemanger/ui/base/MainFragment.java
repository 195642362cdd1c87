package com.selvivik.filemanger.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.l;

import com.selvivik.filemanger.ui.MainActivity;

public class MainFragment extends l {
    public MainActivity mainActivity;


    /**
     * Empty override that does not call super.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Throws ClassCastException when j() is not a MainActivity. BaseFragment catches that
        // case; this class does not.
        mainActivity = (MainActivity) j();
    }


}
