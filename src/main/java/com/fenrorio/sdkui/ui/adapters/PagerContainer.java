package com.fenrorio.sdkui.ui.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that holds the saved-card view pager and lets its pages draw past the pager's bounds;
 * touches on those outer parts go to the pager.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager pager;

    public PagerContainer(Context context) {
        super(context);
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                pager = (ViewPager) child;
            }
        }
        if (pager != null) {
            // Redraws the parts of the pages outside the pager while it scrolls.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    invalidate();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pager == null) {
            return super.onTouchEvent(event);
        }
        // Touches the children did not take are passed to the pager in its own coordinates.
        MotionEvent pagerEvent = MotionEvent.obtain(event);
        pagerEvent.offsetLocation(-pager.getLeft(), -pager.getTop());
        boolean handled = pager.dispatchTouchEvent(pagerEvent);
        pagerEvent.recycle();
        return handled;
    }
}
