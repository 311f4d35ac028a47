/*
 * Stand-in for the Alipay SDK's payment task (com.alipay.sdk.app.PayTask). This build carries no
 * Alipay SDK, so every order comes back unpaid, in the SDK's result form
 * "resultStatus={code};memo={text};result={text}" (9000 would be paid; 4000 is a failed payment).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }
}
