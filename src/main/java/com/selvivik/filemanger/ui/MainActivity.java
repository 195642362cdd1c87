/*
 * Reads the launching intent's pick-mode and notification extras into the shared appController,
 * then wires the drawer toggle to the toolbar. It fills the drawer from StorageProvider and routes
 * row taps through openDrawerRow into showFragment. The activity is registered on EventBus from
 * onCreate until onDestroy, so IntHolder events posted by the screens move the drawer highlight.
 * Every screen is placed in R.id.container, so the fragment found there is the one that gets
 * forwarded permission results.
 */
package com.selvivik.filemanger.ui;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.interceptor.BaseCallback;
import com.selvivik.filemanger.ui.adaptor.StorageListNavAdapter;
import com.selvivik.filemanger.ui.base.SettingsActivity;
import com.selvivik.filemanger.ui.fragments.AboutFragment;
import com.selvivik.filemanger.ui.fragments.AppListBaseFragment;
import com.selvivik.filemanger.ui.fragments.DocumetListFragment;
import com.selvivik.filemanger.ui.fragments.FileListingFragament;
import com.selvivik.filemanger.ui.fragments.GalleryAudioBucketFragment;
import com.selvivik.filemanger.ui.fragments.GalleryImageBucketFragment;
import com.selvivik.filemanger.ui.fragments.GalleryVideoBucketFragment;
import com.selvivik.filemanger.ui.fragments.HomeCategoryFragment;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.ExtraKeys;
import com.selvivik.filemanger.utils.holder.IntHolder;
import com.selvivik.filemanger.utils.storage.StorageInfo;
import com.selvivik.filemanger.utils.storage.StorageProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The single screen that hosts every fragment in R.id.container, under a Toolbar, with a drawer
 * listing the storages and the sub-categories.
 */
public class MainActivity extends SettingsActivity implements BaseCallback {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    StorageListNavAdapter navAdapter;
    /**
     * Storage rows come first in the drawer, in this list's order, and positions past its size
     * index subCategoryNames, so the adapter and openDrawerRow must see the same list.
     */
    List<StorageInfo> storages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Pick modes are read by the screens, which hand the tapped file back with setResult.
        Intent intent = getIntent();
        // Only the action is checked; any other action leaves both pick flags as appController
        // already holds them.
        if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            appController.setFilePickMode(true);
        } else if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(intent.getAction())) {
            // A ringtone pick is a pick too; the ringtone flag picks how the file goes back.
            appController.setFilePickMode(true);
            appController.setRingtonePickMode(true);
        }
        // Opened from a copy notification: Home opens the storage the copy went to.
        if (intent.getBooleanExtra(ExtraKeys.OPENED_FROM_EXTRA, false)) {
            // Extra holding a path; a missing or empty value falls back to the open-storage flag
            // instead.
            String from = intent.getStringExtra("com.filemangerapp.from.sec");
            if (from != null && from.length() > 0) {
                appController.setCurrentPath(from);
            } else {
                appController.setOpenStorageRequested(true);
            }
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon in the toolbar and opens or closes the drawer.
        // syncState after the listener is added makes the icon match the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Read once here; the drawer rows and the position arithmetic in openDrawerRow both depend
        // on this list.
        storages = StorageProvider.getInstance().getStorageList(this);
        final RecyclerView navList = (RecyclerView) findViewById(R.id.nav_list);
        navList.setLayoutManager(new LinearLayoutManager(this));
        navAdapter = new StorageListNavAdapter(this, storages, null);
        navList.setAdapter(navAdapter);
        // Only taps act; long presses on drawer rows do nothing.
        navList.addOnItemTouchListener(new RecyclerItemClickListener(this, navList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openDrawerRow(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Paired with the unregister in onDestroy; Otto delivers only to registered subscribers,
        // so IntHolder posts made before this line would not reach onStorageSelected.
        EventBus.getInstance().register(this);
        // On recreation the fragment manager restores whatever was in the container, so Home is
        // added only on a fresh start; adding it again would replace the restored screen.
        if (savedInstanceState == null) {
            // Not put on the back stack, so Back from Home leaves the activity instead of showing
            // an empty container.
            showFragment("HOME", HomeCategoryFragment.newInstance(), false);
        }
    }

    /**
     * Storage rows open the file list on their path; the rows after them open the sub-category
     * screens by their label.
     */
    void openDrawerRow(int position) {
        Fragment fragment = null;
        // Example: with two storages, positions 0 and 1 open those storages, and position 2 reads
        // subCategoryNames[0].
        if (position < storages.size()) {
            StorageInfo storage = storages.get(position);
            // A storage whose rootId lacks "primary" is passed on as external.
            boolean external = !storage.rootId.contains("primary");
            fragment = FileListingFragament.newInstance(storage.path, external, storage.path);
        } else {
            String name = StorageListNavAdapter.subCategoryNames[position - storages.size()];
            // Labels are matched exactly; a label with no branch leaves fragment null, so only the
            // highlight and the drawer change.
            if (name.equals("Pictures")) {
                fragment = GalleryImageBucketFragment.newInstance();
            } else if (name.equals("Music")) {
                fragment = new GalleryAudioBucketFragment();
            } else if (name.equals("Videos")) {
                fragment = new GalleryVideoBucketFragment();
            } else if (name.equals("Documents")) {
                fragment = DocumetListFragment.newInstance();
            } else if (name.equals("Apps")) {
                fragment = AppListBaseFragment.newInstance();
            } else if (name.equals("About")) {
                fragment = new AboutFragment();
            }
        }
        // The highlight moves and the drawer closes even when no screen is opened.
        navAdapter.setSelectedPosition(position);
        drawerLayout.closeDrawer(GravityCompat.START);
        if (fragment != null) {
            // Drawer screens go on the back stack, so Back returns to the screen shown before.
            showFragment("HOME", fragment, true);
        }
    }

    /**
     * replace removes the fragment now in the container. The transaction is committed
     * asynchronously, and commit throws if called after the activity has saved its state.
     */
    public void showFragment(String tag, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Subscribe
    public void onStorageSelected(IntHolder holder) {
        // holder.value is a drawer position. EventBus delivers on the main thread, so the adapter
        // may be touched here.
        navAdapter.setSelectedPosition(holder.value);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The screens ask for permissions through ActivityCompat with this activity, so the answer is
     * handed on to the fragment on screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment now in the container, which the last showFragment call placed there.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event reaches an activity that is being torn down.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }
}
