package com.selvivik.filemanger.ui.fragments;

import static com.selvivik.filemanger.ui.fragments.FileListingFragamentTest.awhile;
import static com.selvivik.filemanger.ui.fragments.FileListingFragamentTest.idle;
import static com.selvivik.filemanger.ui.fragments.FileListingFragamentTest.textRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.MainActivity;
import com.selvivik.filemanger.ui.MainActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Home "Misc", its "System Files" row, and the taps in the system partition's listing.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemFileListingFragamentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void miscSystemFilesListsTheSystemPartitionAndOpensItsFoldersAndFiles() throws Exception {
        File system = temp.newFolder("system");
        new File(system, "etc").mkdir();
        new File(system, "build.prop").createNewFile();
        File root = Environment.getRootDirectory();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", system);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity activity = controller.get();
            idle();
            MainActivityTest.tap(textRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), "Misc"));
            MainActivityTest.tap(shownRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), "System Files"));
            SystemFileListingFragament screen = listing(activity);
            assertEquals(system, screen.directory);

            MainActivityTest.tap(textRow(screen.mRecylerView, "build.prop"));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content://com.selvivik.filemanger.fileprovider/root" + new File(system, "build.prop").getAbsolutePath(),
                    view.getData().toString());

            MainActivityTest.tap(textRow(screen.mRecylerView, "etc"));
            assertEquals(new File(system, "etc"), listing(activity).directory);
        } finally {
            controller.pause().stop().destroy();
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", root);
        }
    }

    /** Misc's rows come from a loader thread: waits for the row to be drawn. */
    static View shownRow(RecyclerView list, String text) {
        for (int i = 0; i < 1000; i++) {
            idle();
            for (int j = 0; j < list.getChildCount(); j++) {
                if (FileListingFragamentTest.texts(list.getChildAt(j)).contains(text)) return list.getChildAt(j);
            }
            awhile();
        }
        throw new AssertionError(text + " not shown");
    }

    static SystemFileListingFragament listing(MainActivity activity) {
        for (int i = 0; i < 1000; i++) {
            idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof SystemFileListingFragament && ((SystemFileListingFragament) shown).fileAdapter != null) {
                RecyclerView list = ((SystemFileListingFragament) shown).mRecylerView;
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return (SystemFileListingFragament) shown;
            }
            awhile();
        }
        throw new AssertionError("no listing");
    }
}
