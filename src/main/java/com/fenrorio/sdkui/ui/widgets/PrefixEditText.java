package com.fenrorio.sdkui.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Edit text that draws a fixed prefix before its text; the prefix is not part of getText(). The
 * prefix is the view's android:tag, or the rupee sign when there is no tag.
 */
public class PrefixEditText extends AppCompatEditText {

    private String prefix;
    private Paint prefixPaint;

    public PrefixEditText(Context context) {
        this(context, null);
    }

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefix = getTag() != null ? getTag().toString() : "\u20B9 ";
        prefixPaint = new Paint(getPaint());
        prefixPaint.setColor(getCurrentTextColor());
    }

    public void setPrefixTextColor(int color) {
        prefixPaint.setColor(color);
        invalidate();
    }

    @Override
    public int getCompoundPaddingLeft() {
        // Called by the superclass constructor before the fields are set.
        if (prefix == null) {
            return super.getCompoundPaddingLeft();
        }
        return super.getCompoundPaddingLeft() + (int) Math.ceil(getPaint().measureText(prefix));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text scrolls horizontally; the prefix stays at the left edge.
        prefixPaint.setTextSize(getTextSize());
        canvas.drawText(prefix, getScrollX() + super.getCompoundPaddingLeft(), getLineBounds(0, null), prefixPaint);
    }
}
