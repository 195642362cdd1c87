/*
 * Shows a list of miscellaneous categories supplied by a FileBrowserPresenter built with a
 * MiscItemsInterceptor, and opens a screen for a chosen category name. The fragment is its own
 * ItemsCallback. The presenter's items arrive in onItems, which refills the shared categoryItems
 * list on the UI thread. onPathSelected maps a category name to the compressed-files or
 * system-files screen. The view is bound in onCreateView, and the list, adapter and presenter are
 * set up afterwards in onActivityCreated.
 */
package com.selvivik.filemanger.ui.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.callback.ItemsCallback;
import com.selvivik.filemanger.model.CategoryItem;
import com.selvivik.filemanger.interceptor.FileBrowserPresenter;
import com.selvivik.filemanger.interceptor.FileBrowserView;
import com.selvivik.filemanger.interceptor.MiscItemsInterceptor;
import com.selvivik.filemanger.ui.base.BaseFragment;
import com.selvivik.filemanger.ui.adaptor.MiscCategoryAdapter;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.ui.helper.RecyclerItemClickListener;
import com.selvivik.filemanger.utils.Analytics;
import com.selvivik.filemanger.utils.AppController;

import java.util.ArrayList;

public class MiscFragment extends BaseFragment implements ItemsCallback {

    @BindView(R.id.recycler_file_category_list)
    RecyclerView categoryRecylerView;
    /**
     * The adapter holds this same list object, so onItems changes it in place and never replaces
     * it.
     */
    ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    MiscCategoryAdapter categoryAdapter;
    ItemsCallback callback;
    public String categoryTag = "HomeCatogry";

    private FileBrowserView presenter;


    public static MiscFragment newInstance() {
        return new MiscFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_category_list_main, container, false);
        ButterKnife.bind(this, view);
        callback = this;
        EventBus.getInstance().post("");

        Analytics.trackScreen(((AppController) getActivity().getApplication()).getDefaultTracker(), "Misc Page");


        return view;
    }

    @Override
    public void onPathSelected(String string) {
        // Names are matched exactly and case-sensitively; any other name does nothing.
        if (string.equals("Compressed")) {
            mainActivity.showFragment("HOME", CompressDocumetListFragment.newInstance(), true);
        } else if (string.equals("System Files")) {
            // System files are listed from the device's system root directory as reported by
            // Environment.getRootDirectory.
            mainActivity.showFragment("HOME", SystemFileListingFragament.newInstance(Environment.getRootDirectory().getAbsolutePath()), true);
        }

    }

    @Override
    public void onItems(final ArrayList<CategoryItem> items) {
        // The items come on the loader's thread, so the list is refilled and redrawn on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                categoryItems.clear();
                categoryItems.addAll(items);
                categoryAdapter.notifyDataSetChanged();
            }
        });


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callback = this;
        // The presenter gets this fragment as its ItemsCallback, so its results come back through
        // the callback methods above.
        presenter = new FileBrowserPresenter(callback, new MiscItemsInterceptor(), getActivity());

        categoryRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before loadMiscItems runs, since onItems calls
        // notifyDataSetChanged on it.
        categoryAdapter = new MiscCategoryAdapter(categoryItems, getActivity());
        categoryRecylerView.setAdapter(categoryAdapter);


        presenter.loadMiscItems();


        categoryRecylerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), categoryRecylerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The presenter receives the whole list with the position, so the tapped row is
                // resolved against the current contents.
                presenter.onItemClick(position, categoryItems);

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // An exception from registering is only logged, so the screen still works without bus
            // events.
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            Log.d("TAG", "Exception : ", e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Undoes the onResume registration; any exception here is only logged.
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            Log.d("TAG", "Exception : ", e);
        }
    }


}
