// Stand-in for the payment SDK's Callback: the answer to a request, delivered on the main looper.
package com.citrus.sdk;

import com.citrus.sdk.response.CitrusError;

public interface Callback<T> {
    void success(T t);

    void error(CitrusError error);
}
