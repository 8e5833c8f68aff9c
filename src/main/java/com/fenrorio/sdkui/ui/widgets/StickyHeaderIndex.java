package com.fenrorio.sdkui.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Letter column beside a list: one letter per list row (the data set), drawn next to the first
 * row of each letter, and a sticky header at the top showing the letter of the first visible row.
 */
public class StickyHeaderIndex extends FrameLayout {

    /** The sticky header at the top of the index. */
    public static class StickyHeader {
        private final TextView headerView;

        StickyHeader(TextView headerView) {
            this.headerView = headerView;
        }

        public TextView getHeaderView() {
            return headerView;
        }
    }

    private final StickyHeader stickyHeader;
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private char[] letters = new char[0];
    private RecyclerView list;
    private long drawnState;

    public StickyHeaderIndex(Context context) {
        this(context, null);
    }

    public StickyHeaderIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TextView headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTypeface(Typeface.DEFAULT_BOLD);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        stickyHeader = new StickyHeader(headerView);
        letterPaint.setTypeface(Typeface.DEFAULT_BOLD);
        letterPaint.setTextSize(headerView.getTextSize());
        letterPaint.setColor(headerView.getCurrentTextColor());
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the letters, one per list row in list order. */
    public void setDataSet(char[] letters) {
        this.letters = letters;
        invalidate();
        update();
    }

    /** Follows the given list as it scrolls or changes. */
    public void setRecyclerView(RecyclerView list) {
        this.list = list;
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A scroll shows the header again after a caller has hidden it.
                if (dy != 0) {
                    stickyHeader.headerView.setVisibility(VISIBLE);
                }
            }
        });
        list.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                update();
                return true;
            }
        });
        update();
    }

    public StickyHeader getStickyHeader() {
        return stickyHeader;
    }

    /** Offset from the list's coordinates to this view's. */
    private int listOffset() {
        int[] listLocation = new int[2];
        int[] location = new int[2];
        list.getLocationInWindow(listLocation);
        getLocationInWindow(location);
        return listLocation[1] - location[1];
    }

    private boolean isGroupStart(int position) {
        return position == 0 || letters[position] != letters[position - 1];
    }

    /**
     * Puts the first visible row's letter in the header, pushed up by the next letter's row, and
     * redraws the letters when the rows have moved.
     */
    private void update() {
        TextView headerView = stickyHeader.headerView;
        if (list == null) {
            return;
        }
        int offset = listOffset();
        // Rows, positions and header visibility as drawn; redrawn only when they change.
        long state = 31L * offset + headerView.getVisibility();
        int first = -1;
        float translation = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            state = 31 * (31 * state + position) + child.getTop();
            if (position == RecyclerView.NO_POSITION || position >= letters.length || child.getBottom() + offset <= 0) {
                continue;
            }
            if (first == -1) {
                first = position;
                String letter = String.valueOf(letters[position]);
                if (!letter.contentEquals(headerView.getText())) {
                    headerView.setText(letter);
                }
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                if (params.height != child.getHeight()) {
                    params.height = child.getHeight();
                    headerView.setLayoutParams(params);
                }
            } else if (translation == 0 && isGroupStart(position)) {
                translation = Math.min(0, child.getTop() + offset - headerView.getHeight());
            }
        }
        headerView.setTranslationY(translation);
        if (state != drawnState) {
            drawnState = state;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (list == null) {
            return;
        }
        int offset = listOffset();
        boolean headerShown = stickyHeader.headerView.getVisibility() == VISIBLE;
        boolean first = true;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= letters.length || child.getBottom() + offset <= 0) {
                continue;
            }
            // The first visible row's letter is in the header while it shows.
            if (isGroupStart(position) && !(first && headerShown)) {
                float centerY = child.getTop() + offset + child.getHeight() / 2f;
                canvas.drawText(String.valueOf(letters[position]), getWidth() / 2f,
                        centerY - (letterPaint.descent() + letterPaint.ascent()) / 2, letterPaint);
            }
            first = false;
        }
    }
}
