// Stand-in for the payment SDK's Year: a card expiry year.
package com.citrus.sdk.classes;

public class Year {
    private final int year;

    private Year(int year) {
        this.year = year;
    }

    /** "30" or "2030"; null for anything else. */
    public static Year getYear(String year) {
        if (year == null || !year.trim().matches("\\d{2}|\\d{4}")) {
            return null;
        }
        int y = Integer.parseInt(year.trim());
        return new Year(y < 100 ? 2000 + y : y);
    }

    /** Four digits. */
    public String getValue() {
        return String.valueOf(year);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
