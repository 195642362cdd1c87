/*
 * Builds category items from string-array resources on a new background thread, picking the OTG
 * array when the flag is set, and passes the finished list to the callback.
 */
package com.selvivik.filemanger.interceptor;

import android.content.Context;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.model.CategoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryItemsInterceptor implements CategoryInterceptor {

    String tag = "CategoryItemsInterceptorImpl";

    public CategoryItemsInterceptor() {
    }

    @Override
    public void load(final Callback cb, final Context context, final boolean otg) {

        // Titles are read off the UI thread and handed to the callback from the worker thread
        new Thread() {
            @Override
            public void run() {
                ArrayList<CategoryItem> categoryItems = new ArrayList<>();

                List<String> titles;
                if (otg) {
                    titles = Arrays.asList(context.getResources().getStringArray(R.array.category_otg));

                } else {
                    titles = Arrays.asList(context.getResources().getStringArray(R.array.category));
                }

                // Each title becomes one CategoryItem in resource order; an empty array still
                // produces an empty list that is delivered.
                for (int i = 0; i < titles.size(); i++) {
                    categoryItems.add(new CategoryItem(titles.get(i)));
                }
                // This runs on the worker thread, so a callback that updates views has to move
                // back to the UI thread itself.
                cb.onLoaded(categoryItems);

            }
        }.start();
    }
}
