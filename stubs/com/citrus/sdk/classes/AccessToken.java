// Stand-in for the payment SDK's AccessToken: the OAuth token the token endpoint returns (Gson fields).
package com.citrus.sdk.classes;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("access_token")
    private final String accessToken;
    @SerializedName("token_type")
    private final String tokenType;
    @SerializedName("expires_in")
    private final long expiresIn;
    @SerializedName("scope")
    private final String scope;

    public AccessToken(String accessToken, String tokenType, long expiresIn, String scope) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.scope = scope;
    }
}
