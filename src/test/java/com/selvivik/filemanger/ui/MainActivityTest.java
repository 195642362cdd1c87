/*
 * Drives MainActivity under Robolectric with storage permissions granted. It checks that Home's
 * category list shows the category string array in order. It then taps every row and checks which
 * fragment fills the container, popping the back stack after each tap. shown and tap are static
 * helpers that the other screen tests reuse.
 */
package com.selvivik.filemanger.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.fragments.AppListBaseFragment;
import com.selvivik.filemanger.ui.fragments.AudioListFragment;
import com.selvivik.filemanger.ui.fragments.DocumetListFragment;
import com.selvivik.filemanger.ui.fragments.HomeCategoryFragment;
import com.selvivik.filemanger.ui.fragments.ListImagesVideoFragment;
import com.selvivik.filemanger.ui.fragments.MiscFragment;
import com.selvivik.filemanger.ui.fragments.OtgFileListFragment;
import com.selvivik.filemanger.ui.fragments.StorageListingFragament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Home lists the categories, and a tap on each opens its screen in R.id.container.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeListsTheCategoriesAndEachTapOpensItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs the work posted during setup, so the list's rows exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeCategoryFragment.class, shown(activity).getClass());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_file_category_list);
        String[] labels = activity.getResources().getStringArray(R.array.category);
        // Sized by the rows the RecyclerView laid out, so the comparison below also fails when a
        // category row is missing from the screen.
        String[] shownLabels = new String[list.getChildCount()];
        for (int i = 0; i < shownLabels.length; i++) {
            shownLabels[i] = ((TextView) list.getChildAt(i).findViewById(R.id.category_text_view)).getText().toString();
        }
        assertArrayEquals(labels, shownLabels);

        // Index-aligned with the category array. The same fragment class appears at positions 0
        // and 2.
        Class<?>[] screens = {ListImagesVideoFragment.class, AudioListFragment.class, ListImagesVideoFragment.class,
                DocumetListFragment.class, AppListBaseFragment.class, StorageListingFragament.class,
                OtgFileListFragment.class, MiscFragment.class};
        for (int i = 0; i < labels.length; i++) {
            // Looked up afresh in each round, because returning to Home after a pop may give it a
            // new view.
            list = (RecyclerView) activity.findViewById(R.id.recycler_file_category_list);
            tap(list.getChildAt(i));
            // The label is the failure message, so a failure names the category whose screen was
            // wrong.
            assertEquals(labels[i], screens[i], shown(activity).getClass());
            activity.getSupportFragmentManager().popBackStackImmediate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
    }

    public static Fragment shown(MainActivity activity) {
        // The fragment currently in R.id.container, or null when nothing is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A finger down and up on the middle of the view, as a user's tap reaches the list. */
    public static void tap(View row) {
        View list = (View) row.getParent();
        // Coordinates are in the parent's space, where the parent dispatches touches. For example,
        // a row at top 100 with height 60 is touched at y 130.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, well under the long-press timeout, so the
        // gesture counts as a click. The idle then runs the click that the view posts.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
