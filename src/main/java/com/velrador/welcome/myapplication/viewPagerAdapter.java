/*
 * Supplies a pager with four pages: position 0 shows a photoOrVideoViewDifferentZone page and
 * positions 1 to 3 each show a new LikesOrComment page. The titles are SPECIAL, DISCOVER, COMMENT
 * and LIKES in that order.
 */
package com.velrador.welcome.myapplication;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class viewPagerAdapter extends FragmentStatePagerAdapter {


    public viewPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new photoOrVideoViewDifferentZone();
            case 1:
                return new LikesOrComment();
            case 2:
                return new LikesOrComment();
            case 3:
                return  new LikesOrComment();
        }
        // Positions outside 0 to 3 give null, and getCount keeps the pager within that range.
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "SPECIAL";
            case 1:
                return "DISCOVER";
            case 2:
                return "COMMENT";
            case 3:
                return  "LIKES";
        }
        return null;
    }
}
