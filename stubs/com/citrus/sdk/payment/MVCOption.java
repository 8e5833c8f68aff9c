// Stand-in for the payment SDK's MVCOption: the wallet's merchant (MVC) balance as a payment option.
package com.citrus.sdk.payment;

import android.os.Parcel;

import com.citrus.sdk.classes.Amount;

public class MVCOption extends PaymentOption {
    private final Amount maxBalance;

    public MVCOption(Amount maxBalance) {
        this.maxBalance = maxBalance;
    }

    public Amount getMaxBalance() {
        return maxBalance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(maxBalance, flags);
    }

    public static final Creator<MVCOption> CREATOR = new Creator<MVCOption>() {
        @Override
        public MVCOption createFromParcel(Parcel in) {
            return new MVCOption((Amount) in.readParcelable(Amount.class.getClassLoader()));
        }

        @Override
        public MVCOption[] newArray(int size) {
            return new MVCOption[size];
        }
    };
}
