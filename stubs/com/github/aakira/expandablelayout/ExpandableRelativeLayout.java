// Stand-in for the expandable layout library (not served).
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Starts expanded; expanding or collapsing shows or hides it at once and tells the listener. */
public class ExpandableRelativeLayout extends RelativeLayout {
    private ExpandableLayoutListenerAdapter listener;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void expand() {
        if (isExpanded())
            return;
        setVisibility(VISIBLE);
        if (listener != null)
            listener.onOpened();
    }

    public void toggle() {
        if (!isExpanded()) {
            expand();
            return;
        }
        setVisibility(GONE);
        if (listener != null)
            listener.onClosed();
    }
}
