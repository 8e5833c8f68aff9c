/*
 * Declares a gateway that starts either a PG payment or a login.
 */
package com.fenrorio.sdkui.presenter.gateway;

import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.PaymentType;

public interface PaymentLoginGateway {

    void payWithPg(PaymentType.PGPayment pgPayment);

    public void startLogin(CitrusLoginApi loginApi);

}
