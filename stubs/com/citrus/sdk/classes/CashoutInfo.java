// Stand-in for the payment SDK's CashoutInfo: a withdrawal amount and the bank account it goes to.
package com.citrus.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class CashoutInfo implements Parcelable {
    private final Amount amount;
    private final String accountNo;
    private final String accountHolderName;
    private final String ifscCode;

    public CashoutInfo(Amount amount, String accountNo, String accountHolderName, String ifscCode) {
        this.amount = amount;
        this.accountNo = accountNo;
        this.accountHolderName = accountHolderName;
        this.ifscCode = ifscCode;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(amount, flags);
        dest.writeString(accountNo);
        dest.writeString(accountHolderName);
        dest.writeString(ifscCode);
    }

    public static final Creator<CashoutInfo> CREATOR = new Creator<CashoutInfo>() {
        @Override
        public CashoutInfo createFromParcel(Parcel in) {
            return new CashoutInfo((Amount) in.readParcelable(Amount.class.getClassLoader()),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public CashoutInfo[] newArray(int size) {
            return new CashoutInfo[size];
        }
    };
}
