package com.fenrorio.sdkui.ui.widgets;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/** Colours a span of text: a background colour behind it and a text colour. */
public class ColorSpan extends CharacterStyle {

    private final int backgroundColor;
    private final int textColor;

    public ColorSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.bgColor = backgroundColor;
        tp.setColor(textColor);
    }
}
