/*
 * Draws one circle for each page of the attached ViewPager. The count is read from the pager's
 * adapter on each measure and draw. setViewPager registers a page listener, and each page
 * selection stores the index and redraws. Size and layout both come from radius, gap and stroke
 * width, so measuring and drawing agree on the row's width.
 */
package com.fenrorio.sdkui.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.fenrorio.sdkui.ui.utils.PaymentUtils;

/** Row of circles, one per page of a view pager; the current page's circle is filled. */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * radius is 4dp and gap is 8dp. At density 2 that is 8px and 16px, and the stroke width is
     * 2px.
     */
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        int color = PaymentUtils.getPrimaryColor(context);
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    /** Follows the given pager: its page count and its current page. */
    public void setViewPager(ViewPager pager) {
        // Unhooks the listener from any earlier pager, so only the pager last given moves the
        // filled circle.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPage = pager.getCurrentItem();
        // A new pager may have a different page count, and so a different width, hence a relayout
        // as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The row's width plus one stroke width on each side. For example, 3 pages at density 2
        // give 3*16 + 2*16 + 2*2 = 84px, plus padding, and a height of 16 + 4 = 20px.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap + 2 * strokePaint.getStrokeWidth())
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius + 2 * strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // With no pager, no adapter or no pages, nothing is drawn, which also keeps (count - 1)
        // from going negative below.
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The centre of the first circle; the row is centred in the content area. For example, a
        // 200px content width with an 80px row gives first centres at 68, 100 and 132 past the
        // left padding.
        float x = getPaddingLeft() + (contentWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : strokePaint);
            x += 2 * radius + gap;
        }
    }
}
