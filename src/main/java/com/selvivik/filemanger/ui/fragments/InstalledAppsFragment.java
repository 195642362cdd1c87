/*
 * Shows either installed applications or scanned APK files, depending on the "apk.bundle.apk"
 * argument, where 100 selects APK files, and opens a tapped entry after a confirm dialog. In APK
 * mode the lists come from the application object's cache when both cached lists are non-empty.
 * Otherwise an ApkScanTask fills them through onAppsLoaded, which also refreshes that cache. A tap
 * stores selectedPosition and shows ConfirmDialog, and onConfirm calls openApp. openApp launches
 * the package or, in APK mode, views the file with the package-archive MIME type.
 */
package com.selvivik.filemanger.ui.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.AppListAdapter;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.helper.AppLoadListener;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.ui.model.AppItem;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.ConfirmDialog;
import com.selvivik.filemanger.utils.scan.ApkScanTask;
import com.selvivik.filemanger.utils.scan.callback.ConfirmListener;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsFragment extends BaseFragment implements AppLoadListener, ConfirmListener {


    @BindView(R.id.recycler_file_category_list)
    RecyclerView appRecylerView;

    @BindView(R.id.loading_progress_view)
    ProgressBar mProgressbar;

    AppListAdapter appAdapter;

    /**
     * In APK mode apps and appItems are filled side by side, and openApp reads the same index from
     * both.
     */
    List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
    ArrayList<AppItem> appItems = new ArrayList<>();
    /**
     * Set by the tap handler before the dialog appears and read by onConfirm once the user agrees.
     */
    int selectedPosition = 0;

    public InstalledAppsFragment() {


    }

    /**
     * Only the value 100 selects APK mode; any other value lists installed applications.
     */
    public static InstalledAppsFragment newInstance(int apk) {

        InstalledAppsFragment fragment = new InstalledAppsFragment();
        Bundle args = new Bundle();
        args.putInt("apk.bundle.apk", apk);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applist, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onAppsLoaded(final List<ApplicationInfo> appList, final ArrayList<AppItem> items) {
        try {

            // The spinner is hidden even when the scan finds nothing, so an empty result leaves an
            // empty list rather than a loading state.
            mProgressbar.setVisibility(View.GONE);
            // Lists are cleared and refilled in place, so the adapter built in onActivityCreated
            // keeps seeing them; an empty result keeps whatever was shown.
            if (appList.size() > 0) {
                apps.clear();
                appItems.clear();
                apps.addAll(appList);
                appItems.addAll(items);
                ((AppController) getActivity().getApplicationContext()).setFolderItems(appItems);
                ((AppController) getActivity().getApplicationContext()).setInstalledApps(appList);
                appAdapter.notifyDataSetChanged();

            }
        } catch (Exception ex) {

        }
    }

    /***
     * Confirm dialog callback when user confirmed
     */
    @Override
    public void onConfirm() {
        openApp(selectedPosition);
    }

    /***
     * Confirm dialog on cancel call back
     */
    @Override
    public void onCancel() {

    }

    public void openApp(int position) {
        // position indexes apps; in APK mode the matching file sits at the same index in appItems.
        String packageName = apps.get(position).packageName;
        // getLaunchIntentForPackage returns null when the package has no launch intent, which
        // includes an APK file that isn't installed; then the fallback below runs.
        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (i != null) {
            startActivity(i);
        } else {

            // 100: the list shows scanned APK files
            if (getArguments().getInt("apk.bundle.apk") == 100) {
                //open apk
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(appItems.get(selectedPosition).file), "application/vnd.android" +
                        ".package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else

            {
                // Outside APK mode, a package without a launch intent is reported as a system app.
                Toast.makeText(getActivity(), "This is a system app", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        appRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        PackageManager packageManager = getActivity().getPackageManager();


        if (getArguments().getInt("apk.bundle.apk") == 100) {
            // New lists when the page comes back: the cache below may be the old appItems itself.
            apps = new ArrayList<ApplicationInfo>();
            appItems = new ArrayList<>();
            appAdapter = new AppListAdapter(getActivity(), apps, getArguments().getInt("apk.bundle.apk"), appItems);
            appRecylerView.setAdapter(appAdapter);

            // The cache is used only when both lists are non-empty; if either is empty, the scan
            // runs again.
            if (((AppController) getActivity().getApplicationContext()).getFolderItems().size() > 0
                    && ((AppController) getActivity().getApplicationContext()).getInstalledApps().size() > 0) {
                apps.addAll(((AppController) getActivity().getApplicationContext()).getInstalledApps());
                appItems.addAll(((AppController) getActivity().getApplicationContext()).getFolderItems());
                appAdapter.notifyDataSetChanged();
            } else {
                mProgressbar.setVisibility(View.VISIBLE);
                // Runs asynchronously; its results reach onAppsLoaded, which hides this progress
                // bar.
                new ApkScanTask(getActivity(), this).execute();
            }


        } else {
            // Installed mode queries PackageManager directly on every creation and doesn't touch
            // the application object's cache.
            apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            appAdapter = new AppListAdapter(getActivity(), apps, getArguments().getInt("apk.bundle.apk"), appItems);
            appRecylerView.setAdapter(appAdapter);
        }

        appRecylerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), appRecylerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                // The dialog reports back through onConfirm or onCancel on this fragment; a cancel
                // leaves selectedPosition as set until the next tap.
                new ConfirmDialog().show(getActivity(), "Are you sure to open app ?", "Open app", InstalledAppsFragment.this);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }

}
