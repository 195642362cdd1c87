/*
 * Callback that hands over the loaded list of installed apps together with the matching AppItem
 * list in one call.
 */
package com.selvivik.filemanger.ui.helper;

import android.content.pm.ApplicationInfo;

import com.selvivik.filemanger.ui.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public interface AppLoadListener {

    /**
     * appList and items are index-aligned: items.get(i) is the file of appList.get(i).
     */
    void onAppsLoaded(List<ApplicationInfo> appList, ArrayList<AppItem> items);

}
