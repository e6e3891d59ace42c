/*
 * FragmentStatePagerAdapter that creates a MainGridFragment for page 0 and a FolderListFragment
 * for page 1, with the number of pages supplied by the caller.
 */
package com.meldeto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sellerix.FolderListFragment;
import com.sellerix.MainGridFragment;

/**
 * TabPagerAdapter class used to provide the pages
 * <ol>
 * <li>{@link MainGridFragment}</li>
 * <li>{@link FolderListFragment}</li>
 * </ol>
 */
public final class TabPagerAdapter extends FragmentStatePagerAdapter {
    int pageCount;

    public TabPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MainGridFragment();
            case 1:
                return new FolderListFragment();
        }
        // Any other position yields null.
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }

}
