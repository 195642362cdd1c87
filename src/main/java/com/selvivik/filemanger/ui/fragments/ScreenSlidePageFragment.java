/*
 * Shows one full-size image in a TouchImageView, loaded from a file path with Glide. The page
 * index, read from the arguments in onCreate, picks a path from the application's shared storage
 * entries in onActivityCreated. The special index -10 uses the path passed in the arguments
 * instead. Glide fits the image to the view, shows a blank placeholder until it is ready and
 * caches it on disk.
 */
package com.selvivik.filemanger.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.TouchImageView;
import com.selvivik.filemanger.utils.scan.model.MediaItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePageFragment extends Fragment {

    @BindView(R.id.largeImage)
    TouchImageView largeImageView;
    /**
     * Replaced by the application's list for a gallery page; stays empty for a single image.
     */
    List<MediaItem> imageList = new ArrayList<>();
    private int pageIndex;
    public boolean isReady = false;

    /**
     * Page is an index into AppController's storage entries, or -10 together with imagePath; for
     * any other page, imagePath is not read.
     */
    public static ScreenSlidePageFragment newInstance(int page, String imagePath) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("image", imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slide_page, container, false);
        ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so pageIndex is set before onActivityCreated uses it.
        pageIndex = getArguments().getInt("page");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String file;

        // -10 marks a single image passed in the arguments instead of a gallery position
        if (pageIndex == -10) {
            file = getArguments().getString("image");
        } else {
            imageList = ((AppController) getActivity().getApplicationContext()).getStorageEntries();
            // PageIndex must lie within the shared list's bounds here; for example, page 3 shows
            // the fourth entry.
            file = imageList.get(pageIndex).getPath();
        }
        Log.d("Images..", file);
        // Loading with the application context ties the request to the app, not to this fragment's
        // lifecycle.
        Glide.with(getActivity().getApplicationContext()).load(new File(file))
                .placeholder(R.drawable.blank_placeholder).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<File, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.d("taggggggg", "doneee");
                // Returning false from both callbacks lets Glide go on to set the image or run its
                // usual error handling.
                return false;
            }

            @Override
            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(largeImageView);


    }

}
