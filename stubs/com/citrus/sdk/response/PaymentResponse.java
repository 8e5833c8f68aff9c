// Stand-in for the payment SDK's PaymentResponse: the outcome of a cashout.
package com.citrus.sdk.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.citrus.sdk.classes.Amount;

public class PaymentResponse implements Parcelable {
    private final Amount transactionAmount;
    private final String transactionId;
    private final Amount balanceAmount;

    public PaymentResponse(Amount transactionAmount, String transactionId, Amount balanceAmount) {
        this.transactionAmount = transactionAmount;
        this.transactionId = transactionId;
        this.balanceAmount = balanceAmount;
    }

    public Amount getTransactionAmount() {
        return transactionAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Amount getBalanceAmount() {
        return balanceAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(transactionAmount, flags);
        dest.writeString(transactionId);
        dest.writeParcelable(balanceAmount, flags);
    }

    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel in) {
            ClassLoader loader = Amount.class.getClassLoader();
            return new PaymentResponse((Amount) in.readParcelable(loader), in.readString(),
                    (Amount) in.readParcelable(loader));
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };
}
