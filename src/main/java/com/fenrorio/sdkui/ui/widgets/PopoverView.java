package com.fenrorio.sdkui.ui.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Overlay that shows a layout in a popup next to a rect of a view group; a touch outside the
 * popup dismisses it. Its delegate hears when it shows and when it is dismissed.
 */
public class PopoverView extends FrameLayout {

    /** Told when the popover shows and when it is dismissed. */
    public interface PopoverViewDelegate {
        void popoverViewWillShow(PopoverView view);

        void popoverViewDidShow(PopoverView view);

        void popoverViewWillDismiss(PopoverView view);

        void popoverViewDidDismiss(PopoverView view);
    }

    private static final int ANIMATION_MS = 200;

    private final View contentView;
    private Point contentSize;
    private PopoverViewDelegate delegate;
    private boolean dismissing;

    public PopoverView(Context context, int layoutId) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(layoutId, this, false);
        contentView.setClickable(true);
        addView(contentView);
    }

    public void setContentSizeForViewInPopover(Point size) {
        this.contentSize = size;
    }

    public void setDelegate(PopoverViewDelegate delegate) {
        this.delegate = delegate;
    }

    /** The frame of a view in screen coordinates. */
    public static Rect getFrameForView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Adds the popover over the whole group and shows the content centred on the rect (screen
     * coordinates): below it when arrowDirection is 1, above it otherwise, kept inside the group.
     */
    public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirection, boolean animated) {
        int[] groupLocation = new int[2];
        group.getLocationOnScreen(groupLocation);
        Rect anchor = new Rect(rect);
        anchor.offset(-groupLocation[0], -groupLocation[1]);

        int w, h;
        if (contentSize != null) {
            w = contentSize.x;
            h = contentSize.y;
        } else {
            contentView.measure(MeasureSpec.makeMeasureSpec(group.getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(group.getHeight(), MeasureSpec.AT_MOST));
            w = contentView.getMeasuredWidth();
            h = contentView.getMeasuredHeight();
        }
        LayoutParams params = new LayoutParams(w, h);
        params.leftMargin = clamp(anchor.centerX() - w / 2, group.getWidth() - w);
        params.topMargin = clamp(arrowDirection == 1 ? anchor.bottom : anchor.top - h, group.getHeight() - h);
        contentView.setLayoutParams(params);

        if (delegate != null) {
            delegate.popoverViewWillShow(this);
        }
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (animated) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    didShow();
                }
            });
        } else {
            didShow();
        }
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private void didShow() {
        if (delegate != null) {
            delegate.popoverViewDidShow(this);
        }
    }

    /** Removes the popover from its group, fading it out when animated. */
    public void dismissPopover(boolean animated) {
        if (dismissing || getParent() == null) {
            return;
        }
        dismissing = true;
        if (delegate != null) {
            delegate.popoverViewWillDismiss(this);
        }
        if (animated) {
            animate().cancel();
            animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            });
        } else {
            remove();
        }
    }

    private void remove() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (delegate != null) {
            delegate.popoverViewDidDismiss(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the overlay fell outside the content.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismissPopover(true);
        }
        return true;
    }
}
