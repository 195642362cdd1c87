/*
 * Contract for loading the miscellaneous item list, delivered through the nested Callback
 * interface.
 */
package com.selvivik.filemanger.interceptor;

import android.content.Context;

import com.selvivik.filemanger.model.CategoryItem;

import java.util.ArrayList;

public interface MiscInterceptor {

    void load(Callback cb, Context context);

    interface Callback {
        void onLoaded(ArrayList<CategoryItem> list);
    }
}
