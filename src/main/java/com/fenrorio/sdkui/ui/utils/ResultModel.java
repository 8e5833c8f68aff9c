/*
 * Carries one payment outcome across Parcel boundaries: an error, a transaction response and a
 * payment response, any of which may be null. The public constructor sets only the first two, so
 * paymentResponse is filled only when the model is rebuilt from a parcel. isNotWithdraw is what
 * readers use to choose between the withdraw branch and the transaction/error branches.
 */
package com.fenrorio.sdkui.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.PaymentResponse;

/**
 * The outcome of a payment, handed to the result screen and to the host in the "result" extra:
 * a transaction response or an error. A withdraw result carries a PaymentResponse instead.
 */
public class ResultModel implements Parcelable {
    private CitrusError error;
    private TransactionResponse transactionResponse;
    private PaymentResponse paymentResponse;

    public ResultModel(CitrusError error, TransactionResponse transactionResponse) {
        this.error = error;
        this.transactionResponse = transactionResponse;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: error, transaction, payment.
     * Changing one order without the other would hand each field the wrong parcelable.
     */
    protected ResultModel(Parcel in) {
        error = in.readParcelable(CitrusError.class.getClassLoader());
        transactionResponse = in.readParcelable(TransactionResponse.class.getClassLoader());
        paymentResponse = in.readParcelable(PaymentResponse.class.getClassLoader());
    }

    public CitrusError getError() {
        return error;
    }

    public TransactionResponse getTransactionResponse() {
        return transactionResponse;
    }

    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }

    /**
     * True whenever paymentResponse is null, which includes every model made with the public
     * constructor.
     */
    public boolean isNotWithdraw() {
        return paymentResponse == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(error, flags);
        dest.writeParcelable(transactionResponse, flags);
        dest.writeParcelable(paymentResponse, flags);
    }

    /**
     * Lets Bundle.getParcelable and Parcel.readParcelable rebuild a ResultModel through the Parcel
     * constructor.
     */
    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            return new ResultModel(in);
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };
}
