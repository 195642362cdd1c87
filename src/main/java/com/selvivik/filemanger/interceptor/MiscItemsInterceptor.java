/*
 * Builds items from the misc string-array resource on a new thread and delivers the list to the
 * callback from that same thread.
 */
package com.selvivik.filemanger.interceptor;

import android.content.Context;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.model.CategoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiscItemsInterceptor implements MiscInterceptor {

    String tag = "CategoryItemsInterceptorImpl";

    public MiscItemsInterceptor() {
    }

    @Override
    public void load(final Callback cb, final Context context) {

        new Thread() {
            @Override
            public void run() {
                ArrayList<CategoryItem> categoryItems = new ArrayList<>();

                List<String> titles = Arrays.asList(context.getResources().getStringArray(R.array.misc));

                // Each resource string becomes one item, keeping the resource order.
                for (int i = 0; i < titles.size(); i++) {
                    categoryItems.add(new CategoryItem(titles.get(i)));
                }

                // This call happens off the UI thread, so receivers that update views must switch
                // threads.
                cb.onLoaded(categoryItems);
            }
        }.start();
    }
}
