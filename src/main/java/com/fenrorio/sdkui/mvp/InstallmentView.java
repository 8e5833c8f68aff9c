package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * setInstallmentSelected takes the selection as an int, not a boolean, together with whether a
 * retry is allowed.
 */
public interface InstallmentView extends BaseView {

    /**
     * Show installment options.
     *
     * @param optionList The option list to show.
     */
    void showInstallmentOptions(List<PaymentOption> optionList);

    /**
     * Show error.
     *
     * @param error error to show.
     */
    void showInstallmentError(CitrusError error);

    /**
     * selection for the installment
     *
     * @param selection  Whether the installment selected or not.
     * @param allowRetry IF retry allowed.
     */
    void setInstallmentSelected(int selection, boolean allowRetry);
}
