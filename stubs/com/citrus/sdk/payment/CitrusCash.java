// Stand-in for the payment SDK's CitrusCash: the wallet's cash balance as a payment option.
package com.citrus.sdk.payment;

import android.os.Parcel;

import com.citrus.sdk.classes.Amount;

public class CitrusCash extends PaymentOption {
    private final Amount maxBalance;

    public CitrusCash(Amount maxBalance) {
        this.maxBalance = maxBalance;
    }

    public Amount getMaxBalance() {
        return maxBalance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(maxBalance, flags);
    }

    public static final Creator<CitrusCash> CREATOR = new Creator<CitrusCash>() {
        @Override
        public CitrusCash createFromParcel(Parcel in) {
            return new CitrusCash((Amount) in.readParcelable(Amount.class.getClassLoader()));
        }

        @Override
        public CitrusCash[] newArray(int size) {
            return new CitrusCash[size];
        }
    };
}
