/*
 * Acts as a minimal host app for the library. onCreate configures CitrusFlowManager with fixed
 * sign-up and sign-in credentials, a colour, the sandbox environment and two URLs, then starts the
 * wallet flow or the shopping flow at once, as the intent's extras select. Configuration has to
 * come before the start call, and both happen on every creation. Only the result for the library's
 * payment request code is read back, and it is just logged.
 */
package com.fenrorio.sdkui.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.citrus.sdk.Environment;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;

/**
 * The host's part, and no more: configure the library, start a flow, log what comes back.
 * Extras: "flow" ("shopping" or "wallet"), "email", "mobile", "amount".
 */
public class ExampleHostActivity extends Activity {
    public static final String TAG = "ExampleHost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Runs before either start call, so the flow always starts on a configured library.
        CitrusFlowManager.initCitrusConfig("example-signup-id", "example-signup-secret",
                "example-signin-id", "example-signin-secret", Color.BLACK, this,
                Environment.SANDBOX, "example", "https://merchant.example/bill", "https://merchant.example/return");
        // Any other flow value, a missing extra included, starts the shopping flow. Missing email,
        // mobile or amount extras are passed on as null.
        if ("wallet".equals(intent.getStringExtra("flow"))) {
            CitrusFlowManager.startWalletFlow(this, intent.getStringExtra("email"), intent.getStringExtra("mobile"));
        } else {
            // The final false is passed to the shopping flow unchanged. The amount stays the raw
            // string from the extra.
            CitrusFlowManager.startShoppingFlow(this, intent.getStringExtra("email"), intent.getStringExtra("mobile"),
                    intent.getStringExtra("amount"), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored. A null data intent is logged as "null" and
        // not dereferenced.
        if (requestCode == CitrusFlowManager.REQUEST_CODE_PAYMENT) {
            Log.i(TAG, "result " + resultCode + ": " + (data == null ? null : data.getExtras()));
        }
    }
}
