/*
 * Receives either a selected path string or a loaded list of category items.
 */
package com.selvivik.filemanger.callback;

import com.selvivik.filemanger.model.CategoryItem;

import java.util.ArrayList;

public interface ItemsCallback {

    void onPathSelected(String path);

    void onItems(ArrayList<CategoryItem> items);

}
