package com.fenrorio.sdkui.presenter.actions;

import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;

/**
 * Presenter actions for split and split-load payments.
 *
 * @see com.fenrorio.sdkui.presenter.remote.SplitPaymentPresenter
 * @see com.fenrorio.sdkui.contract.NetbankingView
 *
 */
public interface SplitPaymentActions {
    /**
     * Pays using a split payment.
     *
     * @param splitPayment Split payment to process.
     */
    void paySplit(PaymentType.SplitPayment splitPayment);

    /**
     * Loads wallet data for split flow.
     */
    void loadWallet();

    /**
     * Creates a split payment with the provided details.
     *
     * @param amount          Amount to pay.
     * @param billUrl         Bill URL for the payment.
     * @param paymentOption   Payment option.
     * @param useCitrusCash   Use the Citrus cash balance.
     * @param useMVC          Use the MVC balance.
     */
    void createSplitPayment(Amount amount, String billUrl, PaymentOption paymentOption, boolean useCitrusCash, boolean useMVC);

    /**
     * Starts login and reports success or error to the view.
     *
     * @param loginApi CitrusLoginApi to authenticate user.
     */
    void startLogin(CitrusLoginApi loginApi);

    /**
     * Starts login and reports success, error or cancellation to the view.
     *
     * @param loginApi CitrusLoginApi to authenticate user.
     */
    void startLoginThenLoad(CitrusLoginApi loginApi);

    /**
     * Loads payment distribution for amount.
     *
     * @param amount Amount to distribute.
     */
    void loadPaymentDistribution(Amount amount);

    /**
     * Checks whether netbanking option is available.
     *
     * @param netbankingOption Selected netbanking option.
     */
    void checkNetbankingOption(NetbankingOption netbankingOption);
}
