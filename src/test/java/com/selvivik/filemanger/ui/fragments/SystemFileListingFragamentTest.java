/*
 * Points the system root at a temporary folder holding one folder and one file, then walks the
 * home screen through Misc and System Files. It checks that the listing opens that folder, that
 * tapping the file starts a view intent, and that tapping the folder lists it. Because
 * Environment's field is static and process-wide, the real root is saved first and always restored
 * in the finally block.
 */
package com.selvivik.filemanger.ui.fragments;

import static com.selvivik.filemanger.ui.MainActivityTest.shown;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.waitFor;
import static com.selvivik.filemanger.ui.fragments.FileListingFragamentTest.idle;
import static com.selvivik.filemanger.ui.fragments.FileListingFragamentTest.layOut;
import static com.selvivik.filemanger.ui.fragments.FileListingFragamentTest.textRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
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
        // Kept before the swap so later tests in the same process see the real root again.
        File root = Environment.getRootDirectory();
        // This must happen before the activity is set up, so the System Files listing resolves to
        // the temporary folder instead of the real partition.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", system);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity activity = controller.get();
            idle();
            MainActivityTest.tap(textRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), "Misc"));
            // Misc's rows arrive from a loader thread, so this row is fetched through shownRow
            // instead of textRow.
            MainActivityTest.tap(shownRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), "System Files"));
            SystemFileListingFragament screen = listing(activity);
            assertEquals(system, screen.directory);

            MainActivityTest.tap(textRow(screen.mRecylerView, "build.prop"));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The expected URI is the provider authority plus a "root" segment followed by the
            // absolute path, for example "/tmp/…/system/build.prop".
            assertEquals("content://com.selvivik.filemanger.fileprovider/root" + new File(system, "build.prop").getAbsolutePath(),
                    view.getData().toString());

            MainActivityTest.tap(textRow(screen.mRecylerView, "etc"));
            // The listing is fetched again instead of reusing screen, since opening a folder may
            // show a new fragment.
            assertEquals(new File(system, "etc"), listing(activity).directory);
        } finally {
            // The lifecycle is torn down before the root is restored, so the activity never runs
            // against a half-reset Environment.
            controller.pause().stop().destroy();
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", root);
        }
    }

    /** Misc's rows come from a loader thread: waits for the row to be drawn. */
    static View shownRow(RecyclerView list, String text) throws Exception {
        idle();
        waitFor(() -> FileListingFragamentTest.texts(list).contains(text));
        return textRow(list, text);
    }

    static SystemFileListingFragament listing(MainActivity activity) throws Exception {
        idle();
        // Both conditions are required: the fragment can be shown before its adapter is set, and
        // rows cannot be looked up until then.
        waitFor(() -> shown(activity) instanceof SystemFileListingFragament && ((SystemFileListingFragament) shown(activity)).fileAdapter != null);
        SystemFileListingFragament screen = (SystemFileListingFragament) shown(activity);
        // The list is laid out before returning so callers can find rows by text at once.
        layOut(screen.mRecylerView);
        return screen;
    }
}
