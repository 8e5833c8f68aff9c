package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.payment.MerchantPaymentOption;

/**
 * Single-method view that receives one merchant payment option to display.
 */
public interface MerchantOptionView extends BaseView {

    /**
     * Show merchant options.
     *
     * @param option Merchant Option to be shown.
     */
    void showMerchantOption(MerchantPaymentOption option);

}
