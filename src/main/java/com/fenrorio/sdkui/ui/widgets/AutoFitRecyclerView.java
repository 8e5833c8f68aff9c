package com.fenrorio.sdkui.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Recycler view laid out as a grid with as many columns as fit its width, each at least
 * android:columnWidth wide (80dp when not set).
 */
public class AutoFitRecyclerView extends RecyclerView {

    private final GridLayoutManager layoutManager;
    private final int columnWidth;

    public AutoFitRecyclerView(Context context) {
        this(context, null);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
        columnWidth = array.getDimensionPixelSize(0, (int) (80 * getResources().getDisplayMetrics().density));
        array.recycle();
        layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The span count is set before measuring, so a wrap_content height fits the new rows.
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
            int spanCount = Math.max(1, width / columnWidth);
            if (spanCount != layoutManager.getSpanCount()) {
                layoutManager.setSpanCount(spanCount);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
