// Stand-in for the payment SDK's NetbankingOption: a bank to pay through.
package com.citrus.sdk.payment;

import android.os.Parcel;

public class NetbankingOption extends PaymentOption {
    private final String bankName;
    private final String bankCID;

    public NetbankingOption(String bankName, String bankCID) {
        this.bankName = bankName;
        this.bankCID = bankCID;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCID() {
        return bankCID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankCID);
    }

    public static final Creator<NetbankingOption> CREATOR = new Creator<NetbankingOption>() {
        @Override
        public NetbankingOption createFromParcel(Parcel in) {
            return new NetbankingOption(in.readString(), in.readString());
        }

        @Override
        public NetbankingOption[] newArray(int size) {
            return new NetbankingOption[size];
        }
    };
}
