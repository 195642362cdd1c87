/*
 * Installs a package with a launcher activity and puts an APK file in the media store, then opens
 * Apps from Home. The Apps screen is a ViewPager of two InstalledAppsFragment pages told apart by
 * an int argument. Page 101 lists the installed Notes and page 100 the Game APK; page finds a page
 * by that value. Dialogs are answered with the shared press helper, and the results are read from
 * the activity's started intents.
 */
package com.selvivik.filemanger.ui.fragments;

import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.openFromHome;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.press;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.seed;
import static com.selvivik.filemanger.ui.MainActivityTest.shown;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.tapRow;
import static com.selvivik.filemanger.ui.fragments.AudioListFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.MainActivity;
import com.selvivik.filemanger.ui.MainActivityTest;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Apps, from Home: the installed apps page opens an app after the confirm dialog, the APK files
 * page installs the tapped file and shows a file deleted since the scan by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListBaseFragmentTest {
    File apk;

    /**
     * Builds just enough package data for ShadowPackageManager. The label is non-localized, so it
     * shows exactly as given without any resource lookup.
     */
    static PackageInfo app(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    @Before
    public void installNotesWithALauncherAndPutAGameApkInDownload() throws Exception {
        // Reuses the music test's setup: background tasks run at once, the SQLite media store is
        // registered, and storage permissions are granted.
        AudioListFragmentTest.background();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(app("com.example.notes", "Notes"));
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registers an activity that answers MAIN with LAUNCHER, so a launch intent for the
        // package can be resolved.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        // Creates Download/game.apk on disk with a Files row titled game. The archive info set
        // next makes the package manager parse that path as the Game package.
        apk = seed(MediaStore.Files.getContentUri("external"), "Download/game.apk", "title", "game");
        pm.setPackageArchiveInfo(apk.getPath(), app("com.example.game", "Game"));
    }

    static InstalledAppsFragment page(AppListBaseFragment screen, int mode) {
        for (Fragment page : screen.getChildFragmentManager().getFragments()) {
            // Searches the child fragments by argument rather than by pager position, so the
            // lookup does not depend on page order.
            if (page.getArguments().getInt("apk.bundle.apk") == mode) return (InstalledAppsFragment) page;
        }
        throw new AssertionError("no page " + mode);
    }

    @Test
    public void installedAppsPageOpensTheTappedAppOnceConfirmed() {
        AppListBaseFragment screen = (AppListBaseFragment) shown(openFromHome("Apps"));
        ViewPager pager = (ViewPager) screen.getView();
        assertEquals(Arrays.asList("Installed Apps", "All APKs"), Arrays.asList(
                pager.getAdapter().getPageTitle(0).toString(), pager.getAdapter().getPageTitle(1).toString()));

        InstalledAppsFragment installed = page(screen, 101);
        // The first tap is refused in the dialog and must start nothing. The second tap is
        // confirmed and must start the package's main activity.
        tapRow(installed.appRecylerView, "Notes");
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(screen.getActivity()).getNextStartedActivity());

        tapRow(installed.appRecylerView, "Notes");
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent launch = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals("com.example.notes", launch.getComponent().getPackageName());
    }

    @Test
    public void apkPageInstallsTheTappedFileAndListsItOnceWhenTheScreenComesBackByNameOnceDeleted() {
        MainActivity activity = openFromHome("Apps");
        AppListBaseFragment screen = (AppListBaseFragment) shown(activity);
        ((ViewPager) screen.getView()).setCurrentItem(1, false);
        // Idling after the page switch lets the APK page load its list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        InstalledAppsFragment apks = page(screen, 100);
        assertEquals(Arrays.asList("Game"), texts(apks.appRecylerView));

        // Confirming installs: the started intent views the file Uri with the package-archive
        // type.
        MainActivityTest.tap(apks.appRecylerView.getChildAt(0));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Leaving for About and coming back rebuilds the page's view. The list must still hold
        // Game exactly once, with no duplicate row from a second load.
        aboutAndBack(activity);
        assertEquals(Arrays.asList("Game"), texts(page(screen, 100).appRecylerView));

        // Deleted since the scan: the page comes back from the cached list, and the package
        // manager no longer parses the path.
        apk.delete();
        // With null archive info for the path, the package manager can no longer name the package,
        // so the row must fall back to the file name, game.apk.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), null);
        aboutAndBack(activity);
        assertEquals(Arrays.asList("game.apk"), texts(page(screen, 100).appRecylerView));
    }

    static void aboutAndBack(MainActivity activity) {
        // Opens About from the drawer and pops it, which brings the Apps screen back from the back
        // stack.
        tapRow((RecyclerView) activity.findViewById(R.id.nav_list), "About");
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
