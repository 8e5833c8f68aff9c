package com.fenrorio.sdkui.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** Text view used for the screens' buttons; it behaves as a plain text view. */
public class CustomDrawableTextView extends AppCompatTextView {

    public CustomDrawableTextView(Context context) {
        super(context);
    }

    public CustomDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
