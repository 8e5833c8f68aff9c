package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.response.CitrusError;

/**
 * View that receives one merchant payment option to display, or the error that stopped its load.
 */
public interface MerchantOptionView extends BaseView {

    /**
     * Show merchant options.
     *
     * @param option Merchant Option to be shown.
     */
    void showMerchantOption(MerchantPaymentOption option);

    void showBankListError(CitrusError error);

}
