// Stand-in for the payment SDK's CitrusError: a failed answer, with the HTTP status when there was one.
package com.citrus.sdk.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CitrusError extends CitrusResponse implements Parcelable {
    private int statusCode;

    public CitrusError(String message, Status status) {
        super(message, status);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessage());
        dest.writeString(getStatus().name());
        dest.writeInt(statusCode);
    }

    public static final Creator<CitrusError> CREATOR = new Creator<CitrusError>() {
        @Override
        public CitrusError createFromParcel(Parcel in) {
            CitrusError error = new CitrusError(in.readString(), Status.valueOf(in.readString()));
            error.setStatusCode(in.readInt());
            return error;
        }

        @Override
        public CitrusError[] newArray(int size) {
            return new CitrusError[size];
        }
    };
}
