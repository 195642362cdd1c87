package com.selvivik.filemanger.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selvivik.filemanger.ui.adaptor.viewholder.AppViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListBaseFragmentTest {

    @Test
    public void appsScreenTitlesItsTwoPagesAndListsTheInstalledApps() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PackageManager pm = activity.getPackageManager();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = "com.example.notes";
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(pm).installPackage(notes);

        AppListBaseFragment screen = AppListBaseFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) screen.getView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("All APKs", pager.getAdapter().getPageTitle(1).toString());
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        assertEquals("Installed Apps", ((TextView) strip.getChildAt(1)).getText().toString());

        InstalledAppsFragment installed = null;
        for (Fragment page : screen.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("apk.bundle.apk") == 101) installed = (InstalledAppsFragment) page;
        }
        int count = pm.getInstalledApplications(PackageManager.GET_META_DATA).size();
        assertEquals(count, installed.appRecylerView.getAdapter().getItemCount());
        int row = -1;
        for (int i = 0; i < installed.apps.size(); i++) {
            if (installed.apps.get(i).packageName.equals("com.example.notes")) row = i;
        }
        assertTrue(row >= 0);
        installed.appRecylerView.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        AppViewHolder holder = (AppViewHolder) installed.appRecylerView.findViewHolderForAdapterPosition(row);
        assertEquals("Notes", holder.appTextView.getText().toString());
    }
}
