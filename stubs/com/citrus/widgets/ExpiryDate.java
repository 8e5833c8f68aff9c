// Stand-in for the payment SDK's ExpiryDate: a text field for a card expiry written MM/YY.
package com.citrus.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;

public class ExpiryDate extends EditText {
    public ExpiryDate(Context context) {
        this(context, null);
    }

    public ExpiryDate(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ExpiryDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
    }

    /** The first two digits ("12/30" or "1230"); null when they are no month. */
    public Month getMonth() {
        String digits = getText().toString().replaceAll("\\D", "");
        return digits.length() == 4 ? Month.getMonth(digits.substring(0, 2)) : null;
    }

    /** The last two digits as a year; null when there are not four digits. */
    public Year getYear() {
        String digits = getText().toString().replaceAll("\\D", "");
        return digits.length() == 4 ? Year.getYear(digits.substring(2)) : null;
    }
}
