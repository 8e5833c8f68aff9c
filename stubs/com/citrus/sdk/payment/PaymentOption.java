// Stand-in for the payment SDK's PaymentOption: the base of every way to pay.
package com.citrus.sdk.payment;

import android.os.Parcelable;

public abstract class PaymentOption implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
