/*
 * Home screen listing file categories and routing a chosen category to its screen.
 * onActivityCreated wires the fragment-owned categories list into CategoryAdapter and then creates
 * FileBrowserPresenter, which loads the categories. Results arrive through onItems, and taps are
 * passed to presenter.onItemClick. onPathSelected maps category names such as "Pictures" or "OTG"
 * to fragments. Between onResume and onStop the fragment is registered on the Otto EventBus and
 * opens a file listing when a NameHolder arrives. It also jumps to the storage listing when the
 * application object holds a current path or a pending open-storage request.
 */
package com.selvivik.filemanger.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.callback.ItemsCallback;
import com.selvivik.filemanger.model.CategoryItem;
import com.selvivik.filemanger.interceptor.CategoryItemsInterceptor;
import com.selvivik.filemanger.interceptor.FileBrowserPresenter;
import com.selvivik.filemanger.interceptor.FileBrowserView;
import com.selvivik.filemanger.ui.adaptor.CategoryAdapter;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.Preferences;
import com.selvivik.filemanger.utils.holder.IntHolder;
import com.selvivik.filemanger.utils.holder.NameHolder;
import com.selvivik.filemanger.utils.holder.UsbChangedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class HomeCategoryFragment extends BaseFragment implements ItemsCallback {


    @BindView(R.id.recycler_file_category_list)
    RecyclerView categoryRecylerView;

    /**
     * Created in onActivityCreated before initPresenter, so it exists when onItems calls
     * notifyDataSetChanged.
     */
    CategoryAdapter categoryAdapter;

    /**
     * Handed to the adapter once; onItems refills it in place so the adapter keeps reading the
     * same list object.
     */
    ArrayList<CategoryItem> categories = new ArrayList<>();
    private FileBrowserView presenter;
    public String tag = "HomeCatogry";

    public HomeCategoryFragment() {
        // Required empty public constructor
    }

    public static HomeCategoryFragment newInstance() {

        HomeCategoryFragment fragment = new HomeCategoryFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    private void initPresenter() {
        // Passes this fragment as the callback, so onItems, and presumably onPathSelected, come
        // back here.
        presenter = new FileBrowserPresenter(this, new CategoryItemsInterceptor(), getActivity(), false);

        presenter.loadCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_category_list_main, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onPathSelected(String path) {

        // Matching is exact and case-sensitive; a name that isn't listed here does nothing.
        if (path.equals("Pictures")) {
            mainActivity.showFragment("HOME", ListImagesVideoFragment.newInstance("Image"), true);
        } else if (path.equals("Videos")) {
            mainActivity.showFragment("HOME", ListImagesVideoFragment.newInstance("Video"), true);
        } else if (path.equals("OTG")) {

            // From API 16 the dedicated OTG screen is used; older devices fall back to the USB
            // path saved in preferences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mainActivity.showFragment("HOME", OtgFileListFragment.newInstance(), true);
            } else {
                Preferences pref = new Preferences(getActivity(), "pref.Base");
                String usbPath = pref.getString("pref.usb.path");
                // A saved path of 4 characters or fewer counts as not yet mounted: "/usb" (length
                // 4) shows the toast, while "/mnt/usb" (length 8) opens a listing rooted there.
                if (usbPath.length() > 4)
                    mainActivity.showFragment("HOME", FileListingFragament.newInstance(usbPath, true, usbPath), true);
                else
                    Toast.makeText(getActivity(), "USB is mounting please wait", Toast.LENGTH_SHORT).show();
            }

        } else if (path.equals("Apps")) {
            mainActivity.showFragment("HOME", AppListBaseFragment.newInstance(), true);
        } else if (path.equals("Music")) {
            // Opens the audio list with album id 0 and an empty name, where the album grid passes
            // a real album's id and name.
            mainActivity.showFragment("HOME", AudioListFragment.newInstance(0, ""), true);
        } else if (path.equals("Documents")) {
            mainActivity.showFragment("HOME", DocumetListFragment.newInstance(), true);
        } else if (path.equals("Files")) {
            mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
        } else if (path.equals("Misc")) {
            mainActivity.showFragment("HOME", MiscFragment.newInstance(), true);
        }
    }

    @Override
    public void onItems(final ArrayList<CategoryItem> items) {
        // Only the list swap and adapter refresh are moved to the UI thread; the storage-request
        // check below runs on the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                categories.clear();
                categories.addAll(items);
                categoryAdapter.notifyDataSetChanged();
            }
        });


        // A one-shot flag: it is cleared before navigating, so later onItems calls don't open the
        // storage listing again.
        if (((AppController) getActivity().getApplicationContext()).isOpenStorageRequested()) {
            ((AppController) getActivity().getApplicationContext()).setOpenStorageRequested(false);
            mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        categoryRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryAdapter = new CategoryAdapter(categories, getActivity());
        categoryRecylerView.setAdapter(categoryAdapter);
        initPresenter();


        categoryRecylerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), categoryRecylerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                presenter.onItemClick(position, categories);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


        // Any non-empty current path in the application object opens the storage listing each time
        // this fragment's activity is created.
        if (((AppController) getActivity().getApplicationContext()).getCurrentPath().length() > 0) {
            mainActivity.showFragment("HOME", StorageListingFragament.newInstance(), true);
        }


    }

    @Subscribe
    public void isUsbAttached(UsbChangedEvent event) {
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Registration lasts from onResume to onStop, so the @Subscribe methods receive events
            // only in that window.
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            // registration failures are ignored
        }

        // Posted on every resume, right after registering, including when returning from a screen
        // pushed on top.
        EventBus.getInstance().post(new IntHolder(-1));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            // unregistration failures are ignored
        }
    }

    @Subscribe
    public void usbMounted(NameHolder holder) {
        // holder.value is passed both as the listing root and as the third argument, the same way
        // as the pre-API-16 OTG branch above.
        mainActivity.showFragment("HOME", FileListingFragament.newInstance(holder.value, true, holder.value), true);
    }
}
