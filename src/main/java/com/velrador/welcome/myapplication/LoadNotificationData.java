/*
 * Holds a two-page ViewPager driven by a bottom navigation bar: page 0 holds notices and page 1
 * holds requests, going by the casts below. Each page gets a badge showing the unseen count stored
 * through linksAddress. The count is read and then removed, so it is shown once, and the badge
 * hides itself after 7 seconds. When new items arrive, attachNewNotices and attachNewRequests
 * rebuild the matching badge and pass the items to that page only if it is the one on screen.
 * Profile and photo or video requests go up to the parent Notification fragment.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.ArrayList;

import q.rorbin.badgeview.Badge;

public class LoadNotificationData extends Fragment {


    private FragmentActivity fragmentActivity;
    private Viewpageradapter_notice viewPagerAdapter;
    private BottomNavigationViewEx bottomNavigationViewEx;
    private ViewPager viewPager;

    private Badge badge_notice;
    private Badge badge_request;
    private Notification notification;
    private Handler handler;
    private linksAddress linksAddressHelper;
    public LoadNotificationData() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        fragmentActivity=(FragmentActivity)context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final  RelativeLayout main=(RelativeLayout) inflater.inflate(R.layout.fragment_load_notification_data, container, false);


        bottomNavigationViewEx=main.findViewById(R.id.toolbar);
        bottomNavigationViewEx.setTextVisibility(false);
        bottomNavigationViewEx.enableAnimation(false);
        bottomNavigationViewEx.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        bottomNavigationViewEx.setItemHorizontalTranslationEnabled(false);
        bottomNavigationViewEx.setEnabled(false);
        bottomNavigationViewEx.setElevation(2);
        linksAddressHelper=new linksAddress();
        handler=new Handler(fragmentActivity.getMainLooper());
        // The parent must be a Notification; profile and media requests are forwarded to it.
        notification=(Notification)getParentFragment();

        // The stored notice count is read for the badge, then removed right away, so reopening
        // this screen shows no badge until new notices are stored.
        int notice_count = linksAddress.get_counting_on_shared_notice(fragmentActivity);
        badge_notice = linksAddressHelper.addBadgeAtViewPager(0, notice_count, bottomNavigationViewEx,fragmentActivity);
        linksAddress.remove_counting_on_shared_notice(fragmentActivity);

        int request_count = linksAddress.get_counting_on_shared_request(fragmentActivity);
        badge_request = linksAddressHelper.addBadgeAtViewPager(1, request_count, bottomNavigationViewEx,fragmentActivity);
        linksAddress.remove_counting_on_shared_request(fragmentActivity);

        // Both badges are hidden 7000 ms after the view is built. Each hide targets whichever
        // badge object the field holds at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                badge_notice.hide(true);
                badge_request.hide(true);
            }
        },7000);

        viewPager=main.findViewById(R.id.viewPager);
        viewPagerAdapter=new Viewpageradapter_notice(getChildFragmentManager());
        // Links bar items to pages, so selecting item 0 or 1 switches the pager to that page.
        bottomNavigationViewEx.setupWithViewPager(viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        return main;
    }

    public void setParentOfProfileFragment(int id,String username,String name){
       notification.setParentOfProfileFragment(id,username,name);
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    public void load_manage_of_data(String url,String image_id,int user_id,int comment_id){
        notification.loadPhotoOrVideoView(url,image_id,user_id,comment_id);
    }

    /**
     * Returns the notice page's setNewNotification result when page 0 is showing, otherwise false.
     * The badge is rebuilt only for a non-empty list. Example: three new items arriving while page
     * 1 is shown update the badge and return false.
     */
    public boolean attachNewNotices(ArrayList<noticeBeanClass> arrayList){
        if(arrayList.size()>0){
            // The old badge is hidden before a new one is added at the same item, so only one is
            // visible.
            if(badge_notice!=null)
                badge_notice.hide(true);

            int notice_count = linksAddress.get_counting_on_shared_notice(fragmentActivity);
            badge_notice = linksAddressHelper.addBadgeAtViewPager(0, notice_count, bottomNavigationViewEx,fragmentActivity);
            linksAddress.remove_counting_on_shared_notice(fragmentActivity);
                  handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    badge_notice.hide(true);
                }
            },7000);

        }
        if(viewPager.getCurrentItem()==0) {
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            // For an existing page, instantiateItem hands back the page already held. The cast
            // expects that object to be a notice_text.
            notice_text noticePage = (notice_text) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            return noticePage.setNewNotification(arrayList);
        }
        else return false;
    }

    /**
     * Same flow as attachNewNotices, for the request badge and page 1, which must be a request.
     */
    public boolean attachNewRequests(ArrayList<noticeBeanClass> arrayList){
        if(arrayList.size()>0){
            if(badge_request!=null)
                badge_request.hide(true);

            int request_count = linksAddress.get_counting_on_shared_request(fragmentActivity);
            badge_request = linksAddressHelper.addBadgeAtViewPager(1, request_count, bottomNavigationViewEx,fragmentActivity);
            linksAddress.remove_counting_on_shared_request(fragmentActivity);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    badge_request.hide(true);
                }
            },7000);
        }
        // Returns false when page 0 is on screen, so the caller can tell the items were not shown.
        if(viewPager.getCurrentItem()==1) {
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            request requestPage = (request) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            return requestPage.setNewNotification(arrayList);
        }
        else return false;
    }


}
