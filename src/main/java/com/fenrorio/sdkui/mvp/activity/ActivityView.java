package com.fenrorio.sdkui.mvp.activity;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.mvp.BaseView;

/**
 * In CitrusUIActivity, showTransaction only stores the result until fragments next resume.
 * showError delivers at once when resumed. showLoginError does nothing.
 */
public interface ActivityView extends BaseView {
    /**
     * Transaction Response.
     *
     * @param transactionResponse Transaction Response.
     */
    void showTransaction(TransactionResponse transactionResponse);

    /**
     * Citrus Error Response.
     *
     * @param citrusError Citrus Error.
     */
    void showError(CitrusError citrusError);

    /**
     * Show Operation Canceled Message.
     */
    void showOperationCanceled();

    /**
     * Show Login Error.
     *
     * @param citrusError Citrus Error.
     */
    void showLoginError(CitrusError citrusError);

    /**
     * Show Wallet Screen.
     */
    void startWalletView();

}
