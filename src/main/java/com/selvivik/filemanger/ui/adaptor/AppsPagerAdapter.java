/*
 * Builds a two-page pager whose pages are InstalledAppsFragment instances, page 0 created with
 * argument 101 and page 1 with 100, each titled from string resources. As the pager attaches and
 * tears down pages, instantiateItem and destroyItem keep fragmentsByPosition holding the fragment
 * currently attached at each position.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.fragments.InstalledAppsFragment;

public class AppsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Keyed by page position and holding only pages between instantiateItem and destroyItem, so a
     * lookup for a page that is not attached returns null.
     */
    SparseArray<Fragment> fragmentsByPosition = new SparseArray<>();
    private final Resources resources;

    public AppsPagerAdapter(Resources resources, FragmentManager fm) {
        super(fm);
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return InstalledAppsFragment.newInstance(101);
            case 1:
                return InstalledAppsFragment.newInstance(100);
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return this.resources.getString(R.string.install_app_txt);
            case 1:
                return this.resources.getString(R.string.all_app_txt);
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment the FragmentManager already holds for this
        // position instead of calling getItem, so recording the returned object keeps the array
        // pointing at the live instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.fragmentsByPosition.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.fragmentsByPosition.remove(position);
        super.destroyItem(container, position, object);
    }
}
