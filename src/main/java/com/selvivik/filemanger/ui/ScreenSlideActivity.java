/*
 * Shows images full screen, either as one image or as a swipeable pager. If the starting intent
 * carries an "image" path, one ScreenSlidePageFragment is added to the container and the pager is
 * hidden. Otherwise the pager gets one fragment per position, with its page count taken from the
 * "imageCount" extra and its first page from "pid". The share action builds a send intent for
 * either the single path or the imageList entry at the pager's current position, so that list must
 * line up with the pager positions.
 */
package com.selvivik.filemanger.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.fragments.ScreenSlidePageFragment;
import com.selvivik.filemanger.utils.Analytics;
import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class ScreenSlideActivity extends AppCompatActivity {

    /**
     * The number of images to page through.
     */
    private int imageCount = 0;

    /**
     * Page to open first, read from the "pid" extra; it defaults to 0.
     */
    private int startPosition = 0;
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * between images.
     */
    @BindView(R.id.pager)
    public ViewPager mPager;

    @BindView(R.id.container)
    public LinearLayout mContainer;
    @BindView(R.id.myToolbar)
    public Toolbar toolbar;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter pagerAdapter;
    /**
     * Entries from AppController.getStorageEntries, filled only in pager mode; sharing indexes
     * into it by pager position.
     */
    ArrayList<MediaItem> imageList;
    private Handler handler = new Handler();
    private String logTag = "ScreenSlideActivity";

    private void setupToolbar() {
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setTitle("");
        }
    }

    /**
     * Both extras default to 0, so a missing "imageCount" gives an empty pager.
     */
    private void readIntentExtras(){
        Intent startingIntent=getIntent();
        startPosition=startingIntent.getIntExtra("pid", 0);
        imageCount=startingIntent.getIntExtra("imageCount",0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is added before setContentView, so the window is fullscreen from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_slide);
        // Binding must come before setupToolbar and the mode check, because both use the bound
        // views.
        ButterKnife.bind(this);
        readIntentExtras();
        setupToolbar();
        if (getIntent().getExtras().containsKey("image")) {
             mContainer.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction;
            fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // Single-image mode passes position -10 together with the path, while pager pages pass
            // their index and an empty path.
            fragmentTransaction.add(R.id.container, ScreenSlidePageFragment.newInstance(-10, getIntent().getExtras().getString("image")), "image");
            fragmentTransaction.commit();
        } else {
            imageList = ((AppController) getApplicationContext()).getStorageEntries();
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(pagerAdapter);


            // Jumps to the requested start page with a smooth scroll.
            mPager.setCurrentItem(startPosition, true);
        }
        Analytics.trackScreen(((AppController) getApplication()).getDefaultTracker(),
                "Gallery Page");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_fullscreen, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Home closes the screen, share sends the shown image through a chooser, and any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_share:
                int shareImageIndex;
                if (getIntent().getExtras().containsKey("image")) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    File shareImageFile = new File(getIntent().getExtras().getString("image"));
                    // The file URI is set both as the intent data and as EXTRA_STREAM, and the
                    // MIME type comes from FileUtils.getMimeType for the file.
                    Uri fileUri = Uri.fromFile(shareImageFile);
                    Log.d(logTag, "file path: " + shareImageFile.getPath());
                    share.setData(fileUri);
                    share.setType(FileUtils.getMimeType(shareImageFile));
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    startActivity(Intent.createChooser(share, "Share Image"));
                } else {

                    // The current pager index picks the entry in imageList, so pages and list
                    // entries must be in the same order.
                    shareImageIndex = mPager.getCurrentItem();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    File shareImageFile = new File(imageList.get(shareImageIndex).getPath());
                    Uri fileUri = Uri.fromFile(shareImageFile);
                    Log.d(logTag, "file path: " + shareImageFile.getPath());
                    share.setData(fileUri);
                    share.setType(FileUtils.getMimeType(shareImageFile));
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    startActivity(Intent.createChooser(share, "Share Image"));
                }
                return true;

            default:
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * A pager adapter that shows one ScreenSlidePageFragment per image.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page gets only its position and an empty path.
         */
        @Override
        public Fragment getItem(int position) {
            return ScreenSlidePageFragment.newInstance(position, "");
        }

        /**
         * The page count is the imageCount extra, not the size of imageList.
         */
        @Override
        public int getCount() {
            return imageCount;
        }
    }


}
