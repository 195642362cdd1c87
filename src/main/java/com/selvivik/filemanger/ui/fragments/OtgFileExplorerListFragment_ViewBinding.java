/*
 * Binds seven view fields of OtgFileExplorerListFragment to views of the inflated layout. They are
 * the device list, the path list, the error and no-files layouts, a floating action menu, and its
 * folder and file buttons. Each lookup names its field, so findRequiredViewAsType can report which
 * field failed when a view is absent or of another type.
 */
package com.selvivik.filemanger.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvivik.filemanger.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class OtgFileExplorerListFragment_ViewBinding<T extends OtgFileExplorerListFragment> implements Unbinder {
    protected T target;

    public OtgFileExplorerListFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mUsbDeviceList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mUsbDeviceList'", RecyclerView.class);
        target.errorView = Utils.findRequiredViewAsType(source, R.id.nofolder_Linear_layout, "field 'errorView'", LinearLayout.class);
        target.menuLabelsRight = Utils.findRequiredViewAsType(source, R.id.menu_labels_right, "field 'menuLabelsRight'", FloatingActionMenu.class);
        target.fabFolder = Utils.findRequiredViewAsType(source, R.id.fab_folder, "field 'fabFolder'", FloatingActionButton.class);
        target.fabFile = Utils.findRequiredViewAsType(source, R.id.fab_file, "field 'fabFile'", FloatingActionButton.class);
        target.noFileLinearLayout = Utils.findRequiredViewAsType(source, R.id.nofiles_Linear_layout, "field 'noFileLinearLayout'", LinearLayout.class);
        target.mRecylerPathView = Utils.findRequiredViewAsType(source, R.id.path_recycler_view, "field 'mRecylerPathView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here, so the fragment keeps no references
        // to its old views after unbind.
        target.mUsbDeviceList = null;
        target.errorView = null;
        target.menuLabelsRight = null;
        target.fabFolder = null;
        target.fabFile = null;
        target.noFileLinearLayout = null;
        target.mRecylerPathView = null;
    }
}
