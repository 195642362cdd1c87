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

/**
 * Shows one image at full size. The image is either a position in the application's stored entry
 * list or a path passed in directly.
 */
public class ScreenSlidePageFragment extends Fragment {

    @BindView
    TouchImageView largeImageView;
    List<MediaItem> imageList = new ArrayList<>();
    private int pageIndex;
    public boolean isReady = false;

    public static ScreenSlidePageFragment newInstance(int page, String imagePath) {
        ScreenSlidePageFragment fragmentFirst = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("image", imagePath);
        fragmentFirst.g(args);
        return fragmentFirst;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slide_page, container, false);
        ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Outside the -10 case, the page argument must be a valid index into the stored entries
        // when the next override runs.
        pageIndex = i().getInt("page");
    }


    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        String file;

        // -10 marks a single image passed in the arguments instead of a gallery position
        if (pageIndex == -10) {
            file = i().getString("image");
        } else {
            imageList = ((AppController) j().getApplicationContext()).getStorageEntries();
            // Throws if pageIndex is out of range for the list as it stands at this point.
            file = imageList.get(pageIndex).getPath();
        }
        Log.d("Images..", file);
        Glide.with(j().getApplicationContext()).load(new File(file))
                .a(R.drawable.blank_placeholder).d().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<File, GlideDrawable>() {
            @Override
            public boolean a(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.d("taggggggg", "doneee");
                return false;
            }

            @Override
            public boolean a(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(largeImageView);


    }

}
