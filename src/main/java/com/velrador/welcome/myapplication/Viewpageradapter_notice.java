/*
 * Supplies the fixed two pages of the notification pager, creating a new fragment each time the
 * pager asks for one.
 */
package com.velrador.welcome.myapplication;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The two pages of LoadNotificationData: 0 = notices, 1 = connection requests. LoadNotificationData
 * casts page 0 to notice_text and page 1 to request, so the order must stay.
 */
public class Viewpageradapter_notice extends FragmentStatePagerAdapter {

    public Viewpageradapter_notice(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new notice_text();
            case 1:
                return new request();
        }
        // Only reached for an index outside 0 and 1, which getCount keeps the pager from asking
        // for.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
