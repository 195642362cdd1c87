/*
 * Links screens to the loaders: it starts category, misc or file loads and relays their results to
 * the listener it was built with. Each of the three constructors sets only the collaborators that
 * one workflow needs, so only that workflow's methods may be called; the others would reach null
 * fields. Results from both the category and misc loaders arrive in onLoaded and go to the items
 * listener.
 */
package com.selvivik.filemanger.interceptor;

import android.app.Activity;
import android.content.Context;

import com.selvivik.filemanger.callback.FilesCallback;
import com.selvivik.filemanger.callback.ItemsCallback;
import com.selvivik.filemanger.model.CategoryItem;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserPresenter implements CategoryInterceptor.Callback, FileLister.FileListCallback, FileBrowserView, MiscInterceptor.Callback {

    private CategoryInterceptor categoryLoader;
    private ItemsCallback itemListener;

    private FileLister lister;
    private FilesCallback filesCallback;
    private boolean otg = false;
    private Context context;
    private Activity activity;
    private MiscInterceptor miscLoader;

    public FileBrowserPresenter(FileLister lister, Context context, FilesCallback filesCallback) {
        this.lister = lister;
        this.context = context;
        this.filesCallback = filesCallback;
    }

    /**
     * The otg flag is passed to the category loader to choose which title set it loads.
     */
    public FileBrowserPresenter(ItemsCallback itemsCallback, CategoryInterceptor categoryLoader, Context context, boolean otg) {
        this.itemListener = itemsCallback;
        this.categoryLoader = categoryLoader;
        this.context = context;
        this.otg = otg;
    }

    public FileBrowserPresenter(ItemsCallback itemsCallback, MiscInterceptor miscLoader, Activity activity) {
        this.itemListener = itemsCallback;
        this.miscLoader = miscLoader;
        this.activity = activity;
        // The activity also serves as the context handed to the misc loader.
        this.context = activity;
    }

    @Override
    public void loadCategories() {
        categoryLoader.load(this, context, otg);
    }

    @Override
    public void onItemClick(int pos, ArrayList<CategoryItem> items) {
        // The clicked item's name is passed on as the selected path; pos must be a valid index
        // into items.
        String title = items.get(pos).name;
        itemListener.onPathSelected(title);
    }

    @Override
    public void loadMiscItems() {
        miscLoader.load(this, context);
    }

    public void listFiles(File file) {
        lister.listFiles(this, file, context);
    }

    // Shared by the category and misc loaders; listener failures are ignored
    @Override
    public void onLoaded(ArrayList<CategoryItem> list) {
        try {
            itemListener.onItems(list);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFiles(File[] files) {
        filesCallback.onFiles(files);
    }
}
