/*
 * Actions a file browser screen can trigger: loading categories, loading misc items, and item
 * clicks.
 */
package com.selvivik.filemanger.interceptor;

import com.selvivik.filemanger.model.CategoryItem;

import java.util.ArrayList;

public interface FileBrowserView {

    void loadCategories();

    void loadMiscItems();

    void onItemClick(int position, ArrayList<CategoryItem> categoryItems);
}
