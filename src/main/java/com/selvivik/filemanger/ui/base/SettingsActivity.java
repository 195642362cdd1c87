/*
 * Base activity that, on creation, clears the app's file and ringtone pick modes and loads the
 * "rootmode" preference into a static flag shared by every instance. If that flag is set but
 * com.d.a.a_2.c() returns false, both the flag and the stored preference are turned off. On
 * destroy, a set flag leads to a call of com.d.a.a_2.a().
 */
package com.selvivik.filemanger.ui.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.selvivik.filemanger.utils.AppController;

import java.io.IOException;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Because this is static, the most recently created subclass sets it for all of them.
     */
    public static boolean rootModeEnabled;
    public AppController appController;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        appController = (AppController) getApplicationContext();
        // Both pick flags are reset to false whenever any subclass is created.
        appController.setFilePickMode(false);
        appController.setRingtonePickMode(false);
        rootModeEnabled = preferences.getBoolean("rootmode", false);
        if (rootModeEnabled && !com.d.a.a_2.c()) {
            rootModeEnabled = false;
            // commit writes the preference synchronously, so the next read already sees it turned
            // off.
            preferences.edit().putBoolean("rootmode", false).commit();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (rootModeEnabled)
            try {
                // An IOException from this call is only printed.
                com.d.a.a_2.a();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }


}
