// Stand-in for the payment SDK's AccessType: what a sign-in grants.
package com.citrus.sdk.login;

public enum AccessType {
    FULL
}
