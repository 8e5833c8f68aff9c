// Stand-in for the payment SDK's CitrusLoginApi: who to sign in and whom to tell.
package com.citrus.sdk.login;

import android.content.Context;

import com.citrus.sdk.response.CitrusError;

public class CitrusLoginApi {
    private final String email;
    private final String mobile;
    private CitrusLoginApiListener listener;

    private CitrusLoginApi(String email, String mobile) {
        this.email = email;
        this.mobile = mobile;
    }

    public void setListener(CitrusLoginApiListener listener) {
        this.listener = listener;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public CitrusLoginApiListener getListener() {
        return listener;
    }

    public interface CitrusLoginApiListener {
        void onLoginSuccess();

        void onError(CitrusError citrusError);

        void onLoginCancelled();
    }

    /** No login dialog is offered and access is always full, so those two settings change nothing. */
    public static class Builder {
        private String email;
        private String mobile;

        public Builder(Context context) {
        }

        public Builder mobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder accessType(AccessType accessType) {
            return this;
        }

        public Builder showLoginDialog(boolean show) {
            return this;
        }

        public CitrusLoginApi build() {
            return new CitrusLoginApi(email, mobile);
        }
    }
}
