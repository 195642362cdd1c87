/*
 * Contract for loading category items, where the boolean picks the OTG variant; results arrive
 * through the nested Callback.
 */
package com.selvivik.filemanger.interceptor;

import android.content.Context;

import com.selvivik.filemanger.model.CategoryItem;

import java.util.ArrayList;

public interface CategoryInterceptor {
    void load(Callback cb, Context context, boolean isOtg);

    interface Callback {
        void onLoaded(ArrayList<CategoryItem> list);
    }
}
