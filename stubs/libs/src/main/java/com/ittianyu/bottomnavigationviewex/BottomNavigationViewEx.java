// Stand-in for com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx (BottomNavigationViewEx
// library): the design BottomNavigationView (menu from app:menu) plus the extras the app calls:
// item views and icons by index, current item, label size/visibility/typeface, icon size, no label
// scaling animation, and syncing with a ViewPager.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {

    private CharSequence[] titles;
    private OnNavigationItemSelectedListener userListener;
    private ViewPager viewPager;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) getMenuView().getChildAt(position);
    }

    public ImageView getIconAt(int position) {
        BottomNavigationItemView item = getBottomNavigationItemView(position);
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof ImageView) return (ImageView) item.getChildAt(i);
        }
        return null;
    }

    public int getCurrentItem() {
        for (int i = 0; i < getMenu().size(); i++) {
            if (getMenu().getItem(i).isChecked()) return i;
        }
        return 0;
    }

    /** Selects the item as a tap would, calling the selection listener. */
    public BottomNavigationViewEx setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
        return this;
    }

    /** Labels keep one size whether selected or not, so nothing scales or shifts on selection. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        // Passing true does nothing in this stub, so an earlier call with false stays in force,
        // whereas the library turns label scaling back on.
        if (!enable) {
            setItemTextAppearanceActive(android.R.style.TextAppearance_Small);
            setItemTextAppearanceInactive(android.R.style.TextAppearance_Small);
        }
        return this;
    }

    /** Hides labels by blanking the item titles (kept, to show them again). */
    public BottomNavigationViewEx setTextVisibility(boolean visible) {
        if (titles == null) {
            titles = new CharSequence[getMenu().size()];
            for (int i = 0; i < titles.length; i++) titles[i] = getMenu().getItem(i).getTitle();
        }
        for (int i = 0; i < titles.length && i < getMenu().size(); i++) {
            getMenu().getItem(i).setTitle(visible ? titles[i] : "");
        }
        return this;
    }

    /** Label size in sp, for both the selected and the unselected label. */
    public BottomNavigationViewEx setTextSize(float sp) {
        for (TextView label : labels()) label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        requestLayout();
        return this;
    }

    public BottomNavigationViewEx setTypeface(Typeface typeface) {
        for (TextView label : labels()) label.setTypeface(typeface);
        requestLayout();
        return this;
    }

    /** Icon size in dp. */
    public BottomNavigationViewEx setIconSize(float width, float height) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getMenuView().getChildCount(); i++) {
            ImageView icon = getIconAt(i);
            if (icon == null) continue;
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = (int) (width * density);
            params.height = (int) (height * density);
            icon.setLayoutParams(params);
        }
        return this;
    }

    /** Selecting an item shows its page; swiping to a page selects its item. */
    public BottomNavigationViewEx setupWithViewPager(final ViewPager pager) {
        viewPager = pager;
        super.setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                for (int i = 0; i < getMenu().size(); i++) {
                    if (getMenu().getItem(i) == item && viewPager != null) viewPager.setCurrentItem(i, true);
                }
                return userListener == null || userListener.onNavigationItemSelected(item);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < getMenu().size() && getCurrentItem() != position) {
                    getMenu().getItem(position).setChecked(true);
                }
            }
        });
        return this;
    }

    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        userListener = listener;
        if (viewPager == null) super.setOnNavigationItemSelectedListener(listener);
    }

    private BottomNavigationMenuView getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) return (BottomNavigationMenuView) getChildAt(i);
        }
        throw new IllegalStateException("no menu view");
    }

    private List<TextView> labels() {
        List<TextView> labels = new ArrayList<>();
        for (int i = 0; i < getMenuView().getChildCount(); i++) collectLabels(getMenuView().getChildAt(i), labels);
        return labels;
    }

    private static void collectLabels(View view, List<TextView> labels) {
        if (view instanceof TextView) {
            labels.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectLabels(group.getChildAt(i), labels);
        }
    }
}
