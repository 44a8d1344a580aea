/*
 * A ViewPager fills the frame, and a single-line title bar sits over its bottom edge; page
 * selection and setData both keep the title in step with the current item. Auto-rolling is a
 * self-reposting Runnable on the view's own message queue, switched on and off by the auto flag.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: one image page per RollItem with its title along the bottom. startAuto moves
 * to the next page every few seconds (wrapping round), stopAuto stops that.
 */
public class AutoRollLayout extends FrameLayout {

    private static final long ROLL_DELAY = 3000;

    private ViewPager pager;
    private TextView title;
    private List<RollItem> items = new ArrayList<>();
    private boolean auto;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            // Advances with wrap-around: with 3 items, page 2 moves to (2+1)%3 = 0. With 0 or 1
            // items nothing moves, but the task still reposts while auto is on.
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
            }
            // Reposting only while auto is set means stopAuto ends the loop even if this run was
            // already under way.
            if (auto) {
                postDelayed(this, ROLL_DELAY);
            }
        }
    };

    public AutoRollLayout(Context context) {
        this(context, null);
    }

    public AutoRollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0x66000000);
        title.setSingleLine(true);
        title.setPadding(16, 8, 16, 8);
        // Added after the pager, so it is drawn above the pages.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    /**
     * Shows the given pages. A banner whose height is wrap_content gets a height of 2/5 of
     * screenWidth.
     */
    public void setData(List<RollItem> list, int screenWidth) {
        // The list is held as given, not copied; null becomes an empty list so that size() calls
        // stay valid.
        items = list == null ? new ArrayList<RollItem>() : list;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT && screenWidth > 0) {
            // Example: a screenWidth of 1080 gives a height of 432 pixels.
            lp.height = screenWidth * 2 / 5;
            setLayoutParams(lp);
        }
        // A fresh adapter restarts at page 0 each time, and the title for that page is set
        // directly here.
        pager.setAdapter(new RollAdapter());
        showTitle(0);
    }

    public void startAuto() {
        // Without this guard, a second call would post a second task and the banner would move
        // twice as often.
        if (auto) {
            return;
        }
        auto = true;
        postDelayed(rollTask, ROLL_DELAY);
    }

    public void stopAuto() {
        auto = false;
        removeCallbacks(rollTask);
    }

    private void showTitle(int position) {
        // An out-of-range position, as with an empty list, gives no title and hides the bar.
        String text = position < items.size() ? items.get(position).getTitle() : null;
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private class RollAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Pages are made fresh whenever the pager asks for one; xUtils loads the image from
            // the item's URL into each.
            x.image().bind(image, items.get(position).getImageUrl());
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
