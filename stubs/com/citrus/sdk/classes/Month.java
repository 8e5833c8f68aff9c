// Stand-in for the payment SDK's Month: a card expiry month.
package com.citrus.sdk.classes;

public enum Month {
    JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC;

    /** "01".."12" (or "1".."12"); null for anything else. */
    public static Month getMonth(String month) {
        try {
            int m = Integer.parseInt(month.trim());
            return m >= 1 && m <= 12 ? values()[m - 1] : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Two digits, "01" for JAN. */
    public String getValue() {
        return String.format("%02d", ordinal() + 1);
    }
}
