// Stand-in for the payment SDK's Amount: a money value kept as the string it was given.
package com.citrus.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

public class Amount implements Parcelable {
    private final String value;

    public Amount(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Throws NumberFormatException when the value is not a number. */
    public double getValueAsDouble() {
        return Double.parseDouble(value);
    }

    public String getValueAsFormattedDouble(String format) {
        return new DecimalFormat(format).format(getValueAsDouble());
    }

    public int compareTo(Amount other) {
        return Double.compare(getValueAsDouble(), other.getValueAsDouble());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    public static final Creator<Amount> CREATOR = new Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel in) {
            return new Amount(in.readString());
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };
}
