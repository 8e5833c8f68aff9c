/*
 * Callbacks for a screen listing payment options: loading, then the list or an error, then a
 * delete flow from confirmDelete to onOptionDeleted or onOptionDeleteError. onOptionDeleteError
 * carries neither an error nor a position.
 */
package com.fenrorio.sdkui.contract;

import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;

import java.util.List;

/**
 * A delete confirmation and its later result both carry position and isUrgent.
 */
public interface PaymentOptionsView {

    void showOptionsLoading();

    void showOptions(List<PaymentOption> supportedOption);

    void showOptionsError(CitrusError citrusError);

    void confirmDelete(PaymentOption paymentOption, int position, boolean isUrgent);

    void onOptionDeleted(CitrusResponse citrusResponse, int position, boolean isUrgent);

    void onOptionDeleteError();
}
