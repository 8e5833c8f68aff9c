// Stand-in for the payment SDK's TransactionResponse: the outcome of a payment.
package com.citrus.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.citrus.sdk.classes.Amount;

public class TransactionResponse implements Parcelable {
    private final TransactionStatus transactionStatus;
    private final Amount transactionAmount;
    private final String transactionId;
    private final String message;

    public TransactionResponse(TransactionStatus transactionStatus, Amount transactionAmount, String transactionId, String message) {
        this.transactionStatus = transactionStatus;
        this.transactionAmount = transactionAmount;
        this.transactionId = transactionId;
        this.message = message;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public Amount getTransactionAmount() {
        return transactionAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getMessage() {
        return message;
    }

    public enum TransactionStatus {
        SUCCESSFUL, FAILED
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionStatus.name());
        dest.writeParcelable(transactionAmount, flags);
        dest.writeString(transactionId);
        dest.writeString(message);
    }

    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(TransactionStatus.valueOf(in.readString()),
                    (Amount) in.readParcelable(Amount.class.getClassLoader()), in.readString(), in.readString());
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };
}
