/*
 * Handles the add money amount screen. loadBalance shows a status message and asks a
 * BalancePresenter for the wallet balance; the success or failure arrives at onBalanceLoaded or
 * onBalanceError. onAmountEntered checks the typed amount, then either launches the transaction or
 * shows a message explaining why not.
 */
package com.fenrorio.sdkui.presenter;

import android.text.TextUtils;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.presenter.actions.BalanceActions;
import com.fenrorio.sdkui.presenter.remote.BalancePresenter;
import com.fenrorio.sdkui.mvp.AmountView;
import com.fenrorio.sdkui.contract.AddMoneyView;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;

import java.util.Arrays;

public class AddMoneyPresenter implements AddMoneyView {
    private final AmountView view;

    private final BalanceActions service;

    public AddMoneyPresenter(AmountView view, CitrusClient client) {
        this.view = view;
        service = new BalancePresenter(this, client);
    }

    @Override
    public void loadBalance() {
        // The status message stays until onBalanceLoaded or onBalanceError dismisses it.
        view.showStatusMessage(R.string.load_wallet_balance);
        service.loadBalance();
    }

    @Override
    public void onBalanceLoaded(Amount citrusAmount) {
        // dismissProgress runs first on both the success and failure paths.
        view.dismissProgress();
        AppLogger.getInstance().logDebug("IAddMoneyPresenterImpl get Balance success " + citrusAmount.getValue());
        // Show balance
        view.setBalance(citrusAmount);
    }

    /**
     * On failure the balance shown is left as it was, and no message appears beyond dismissing
     * progress.
     */
    @Override
    public void onBalanceError(CitrusError citrusError) {
        view.dismissProgress();
        AppLogger.getInstance().logDebug("IAddMoneyPresenterImpl get Balance failure " + citrusError.getMessage());
    }

    @Override
    public void onAmountEntered(String amount, String transactionType, double balance) {
        // Checks run in order: empty input, then PaymentUtils.isValidAmount, whose failure shows
        // excess_amount_msg. Every branch hides the keyboard first.
        if (!TextUtils.isEmpty(amount)) {
            if (PaymentUtils.isValidAmount(amount)) {
                // The catch covers a NumberFormatException thrown from launchTransaction.
                try {
                    view.hideKeyboard();
                    view.launchTransaction(amount, transactionType);
                } catch (NumberFormatException e) {
                    AppLogger.getInstance().logError("NumberFormatException" + Arrays.toString(e.getStackTrace()));
                    // After a NumberFormatException the keyboard is hidden again and
                    // valid_amount_msg is shown, so the user can correct the amount and retry.
                    view.hideKeyboard();
                    view.showAmountMessage(R.string.valid_amount_msg);
                }
            } else {
                view.hideKeyboard();
                view.showAmountMessage(R.string.excess_amount_msg);
            }
        } else {
            view.hideKeyboard();
            view.showAmountMessage(R.string.err_enter_amount);
        }
    }
}
