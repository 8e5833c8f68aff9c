package com.fenrorio.sdkui.contract;

import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;

import java.util.List;

/**
 * A selection and its later response both carry position and removable.
 */
public interface PaymentOptionsView {

    void showOptionsLoading();

    void showOptions(List<PaymentOption> supportedOption);

    void showOptionsError(CitrusError citrusError);

    void showOptionSelected(PaymentOption paymentOption, int position, boolean removable);

    void showOptionResponse(CitrusResponse citrusResponse, int position, boolean removable);

    void hideOptions();
}
