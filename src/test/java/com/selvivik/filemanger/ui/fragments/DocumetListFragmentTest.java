/*
 * Robolectric tests for the Documents screen, reached from Home, and the Compressed screen,
 * reached from Misc. Setup seeds media-store rows for two documents, one archive and one picture,
 * and keeps the seeded files so tests can check the disk after a delete. Each test opens a screen
 * through the activity, then drives it the way a user would: tapping rows, long-pressing, choosing
 * action-mode items and confirming dialogs. Cut and copy are checked through the shared
 * FileClipboard singleton.
 */
package com.selvivik.filemanger.ui.fragments;

import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.actionItem;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.allButTheFirstAfterADeselectAll;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.longPress;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.openFromHome;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.press;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.seed;
import static com.selvivik.filemanger.ui.MainActivityTest.shown;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.texts;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.MainActivity;
import com.selvivik.filemanger.ui.MainActivityTest;
import com.selvivik.filemanger.utils.clipboard.FileClipboard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Documents (Home) and Compressed (Home, Misc): the document or archive files of the media store,
 * a tap that opens one, and the selection's action items; a reload lists each file once.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumetListFragmentTest {
    /**
     * Every seeded row goes into this one external files collection, so the screens must pick
     * documents or archives by type rather than by collection.
     */
    static final Uri FILES = MediaStore.Files.getContentUri("external");
    /**
     * These files are returned by seed, so each test can check on disk whether a delete really
     * removed them.
     */
    File report, notes, zip;

    @Before
    public void seedDocumentsAnArchiveAndAPicture() throws Exception {
        // The shared setup from AudioListFragmentTest runs before anything is seeded.
        AudioListFragmentTest.background();
        report = seed(FILES, "Download/report.pdf", "title", "report");
        notes = seed(FILES, "notes.txt", "title", "notes");
        zip = seed(FILES, "Download/photos.zip", "title", "photos");
        // The picture is seeded but appears in no expected list, so both screens must leave images
        // out.
        seed(FILES, "DCIM/a.jpg", "title", "a");
    }

    @Test
    public void homeDocumentsListsTheDocumentsAndATapOpensOne() {
        DocumetListFragment screen = (DocumetListFragment) shown(openFromHome("Documents"));
        // The list follows seed order, report then notes. The zip is absent here and appears only
        // under Compressed.
        assertEquals(Arrays.asList("report", "notes"), texts(screen.recyclerView));

        // The first row is report.pdf, which is why the intent started next must carry the PDF
        // type.
        MainActivityTest.tap(screen.recyclerView.getChildAt(0));
        Intent open = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void deletedDocumentGoesAndTheRescanListsTheOthersOnce() throws Exception {
        DocumetListFragment screen = (DocumetListFragment) shown(openFromHome("Documents"));
        longPress(screen.recyclerView.getChildAt(0));
        actionItem(screen.actionMode, R.id.action_delete);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The list is polled until the rescan finishes. Comparing with a one-element list also
        // fails if the rescan shows notes twice.
        waitFor(() -> texts(screen.recyclerView).equals(Arrays.asList("notes")));
        assertFalse(report.exists());
        assertTrue(notes.exists());
    }

    @Test
    public void deselectAllEndsTheBarAndCutPutsOnlyTheSelectedDocumentsOnTheClipboard() {
        MainActivity activity = openFromHome("Documents");
        DocumetListFragment screen = (DocumetListFragment) shown(activity);
        // Judging by the clipboard check below, the selection this helper leaves holds only the
        // second row, notes.
        allButTheFirstAfterADeselectAll(screen.recyclerView, () -> screen.actionMode);
        actionItem(screen.actionMode, R.id.action_cut);
        assertEquals(FileClipboard.Operation.Cut, FileClipboard.getInstance().getMode());
        assertEquals(Arrays.asList(notes), new ArrayList<>(FileClipboard.getInstance().getFiles()));
        // Cut leaves the Documents screen and shows the storage list, where the destination is
        // chosen.
        assertEquals(StorageListingFragament.class, shown(activity).getClass());

        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on Documents, both files are still listed, because a cut moves nothing until a
        // paste.
        assertEquals(Arrays.asList("report", "notes"), texts(((DocumetListFragment) shown(activity)).recyclerView));
    }

    @Test
    public void compressedListsTheArchivesOpensOneDeletesItAndCopiesTheSelection() throws Exception {
        // These archives are seeded only in this test, so the expected order is photos, then
        // tools, then logs, following the seed calls.
        seed(FILES, "tools.7z", "title", "tools");
        File logs = seed(FILES, "Download/logs.tar.gz", "title", "logs");
        MainActivity activity = openFromHome("Misc");
        // Compressed has no Home entry; it is a row in the category list shown under Misc.
        MainActivityTest.tap(SystemFileListingFragamentTest.shownRow((RecyclerView) activity.findViewById(R.id.recycler_file_category_list), "Compressed"));
        CompressDocumetListFragment screen = (CompressDocumetListFragment) shown(activity);
        assertEquals(Arrays.asList("photos", "tools", "logs"), texts(screen.recyclerView));

        MainActivityTest.tap(screen.recyclerView.getChildAt(0));
        // Row 0 is photos.zip, so the started intent's type is the zip MIME type.
        assertEquals("application/zip", shadowOf(activity).getNextStartedActivity().getType());

        longPress(screen.recyclerView.getChildAt(0));
        actionItem(screen.actionMode, R.id.action_delete);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After photos is deleted, the rows shift: tools becomes row 0 and logs row 1.
        waitFor(() -> texts(screen.recyclerView).equals(Arrays.asList("tools", "logs")));
        assertFalse(zip.exists());

        allButTheFirstAfterADeselectAll(screen.recyclerView, () -> screen.actionMode);
        actionItem(screen.actionMode, R.id.action_copy);
        // On the shortened list, the helper leaves only the second row selected, so copy puts only
        // logs on the clipboard.
        assertEquals(Arrays.asList(logs), new ArrayList<>(FileClipboard.getInstance().getFiles()));
    }
}
