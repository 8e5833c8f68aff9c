/*
 * Loads bank options for the bank list screen. loadBankList shows a progress message and asks a
 * MerchantOptionsPresenter for merchant options on quick pay, or for load money options otherwise.
 * showPaymentOptions and showBankListError take the result or the error, dismiss progress and
 * update the view.
 */
package com.fenrorio.sdkui.presenter;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.presenter.actions.MerchantOptionsActions;
import com.fenrorio.sdkui.presenter.remote.MerchantOptionsPresenter;
import com.fenrorio.sdkui.mvp.MerchantOptionView;
import com.fenrorio.sdkui.contract.BankListView;
import com.fenrorio.sdkui.ui.utils.AppLogger;

public class BankListPresenter implements BankListView {

    private final MerchantOptionView view;

    private final MerchantOptionsActions service;

    public BankListPresenter(MerchantOptionView view, CitrusClient client) {
        this.view = view;
        service = new MerchantOptionsPresenter(this, client);
    }

    @Override
    public void loadBankList(String transactionType) {
        view.showStatusMessage(R.string.progress_msg_getting_bank_list);
        // Only the exact string "trans_quick_pay" picks merchant options; any other type, such as
        // "trans_add_money", loads load money options.
        if (transactionType.equals("trans_quick_pay")) {
            service.loadMerchantOptions();
        } else {
            service.loadLoadMoneyOptions();
        }
    }

    public void showPaymentOptions(MerchantPaymentOption merchantPaymentOption) {
        view.dismissProgress();
        AppLogger.getInstance().logDebug("IBankListPresenterImpl got payment Options");
        view.showMerchantOption(merchantPaymentOption);
    }

    public void showBankListError(CitrusError citrusError) {
        // As on success, dismissProgress runs first. The error is logged, then the view shows it.
        view.dismissProgress();
        AppLogger.getInstance().logDebug("IBankListPresenterImpl Got error " + citrusError.getMessage());
        view.showBankListError(citrusError);
    }
}
