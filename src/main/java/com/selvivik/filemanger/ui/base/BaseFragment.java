/*
 * Base fragment that keeps its host as a MainActivity and lets subclasses report multi-select,
 * which is off by default.
 */
package com.selvivik.filemanger.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selvivik.filemanger.ui.MainActivity;

public class BaseFragment extends Fragment {
    public MainActivity mainActivity;

    public boolean isMultiSelectEnabled(){
         return false;
    }
    /**
     * Activity results are dropped here unless a subclass overrides this.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that is not a MainActivity throws ClassCastException, which is swallowed and
        // leaves mainActivity null.
        try {
            mainActivity = (MainActivity) getActivity();
        }catch (Exception e){
        }
    }

}
