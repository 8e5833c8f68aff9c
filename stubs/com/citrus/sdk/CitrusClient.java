// Stand-in for the payment SDK's CitrusClient: sign-in, wallet and payment gateway kept in memory, one per process.
package com.citrus.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.BinServiceResponse;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.classes.CitrusUMResponse;
import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;
import com.citrus.sdk.logger.CitrusLogger;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CitrusCash;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.DebitCardOption;
import com.citrus.sdk.payment.MVCOption;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.citrus.sdk.response.PaymentResponse;
import com.citrus.sdk.response.SubscriptionResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single process-wide instance keeps state in memory: wallets keyed by lower-cased email, and
 * doLogin, given a valid email and ten-digit mobile, selects or creates the current wallet used by
 * later calls. Callback methods answer by posting success or error to the main looper, so results
 * arrive after the call returns. Card and bank payments pass through gatewayAccepts (scheme
 * length, Luhn, unexpired month, CVV) before balances change; split payments draw MVC first, then
 * cash, then the given option. Successful payments and cashouts get sequential TXN ids, and
 * one-time passwords are kept as system properties keyed by mobile.
 */
public class CitrusClient {
    private static CitrusClient instance;
    /**
     * The last one-time password sent to a mobile is kept in the system property with this prefix
     * and the mobile, so the token endpoint sees it from any thread or class loader.
     */
    private static final String OTP_PROPERTY_PREFIX = "sdk.otp.";

    private final Map<String, Wallet> wallets = new HashMap<String, Wallet>();
    private final SecureRandom random = new SecureRandom();
    private String signinId;
    private String signinSecret;
    private Environment environment;
    private CitrusLogger.LogLevel logLevel;
    private CitrusUser user;
    private Wallet wallet;
    private long transactionCount;

    /** One user's wallet: a new user starts with nothing. */
    private static class Wallet {
        BigDecimal cash = BigDecimal.ZERO;
        BigDecimal mvc = BigDecimal.ZERO;
        final List<PaymentOption> savedOptions = new ArrayList<PaymentOption>();
        CashoutInfo cashoutInfo;
        SubscriptionResponse subscription;
    }

    private CitrusClient() {
    }

    public static synchronized CitrusClient getInstance(Context context) {
        if (instance == null) {
            instance = new CitrusClient();
        }
        return instance;
    }

    /** The OTP that sendOneTimePassword last made for this mobile, or null. */
    public static String getLastOneTimePassword(String mobile) {
        return mobile == null ? null : System.getProperty(OTP_PROPERTY_PREFIX + mobile);
    }

    public void init(String signUpId, String signUpSecret, String signInId, String signInSecret, String vanityUrl,
                     Environment environment) {
        this.signinId = signInId;
        this.signinSecret = signInSecret;
        this.environment = environment;
    }

    public String getSigninId() {
        return signinId;
    }

    public String getSigninSecret() {
        return signinSecret;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setLogLevel(CitrusLogger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /** One-time passwords are not read from SMS here; the library reads them itself. */
    public void enableAutoOtpReading(boolean enable) {
    }

    public boolean isOneTapPaymentSupported() {
        return false;
    }

    public boolean isOneTapPaymentEnabledForCard(CardOption cardOption) {
        return false;
    }

    // ---- sign-in ----

    public void doLogin(final CitrusLoginApi loginApi) {
        final String email = loginApi.getEmail();
        final String mobile = loginApi.getMobile();
        final boolean valid = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                && mobile != null && mobile.matches("\\d{10}");
        if (valid) {
            user = new CitrusUser(email, mobile, null, null, null);
            String key = email.toLowerCase();
            wallet = wallets.get(key);
            if (wallet == null) {
                wallet = new Wallet();
                wallets.put(key, wallet);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                CitrusLoginApi.CitrusLoginApiListener listener = loginApi.getListener();
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onLoginSuccess();
                } else {
                    listener.onError(new CitrusError("Invalid email or mobile number", CitrusResponse.Status.FAILED));
                }
            }
        });
    }

    public void isUserSignedIn(Callback<Boolean> callback) {
        succeed(callback, user != null);
    }

    public void getProfileInfo(Callback<CitrusUser> callback) {
        if (signedIn(callback)) {
            succeed(callback, user);
        }
    }

    // ---- wallet ----

    public void getBalance(Callback<Amount> callback) {
        if (signedIn(callback)) {
            succeed(callback, amount(wallet.cash));
        }
    }

    /** The cash option, the MVC option, then the saved cards and banks. */
    public void getWallet(Callback<List<PaymentOption>> callback) {
        if (signedIn(callback)) {
            List<PaymentOption> options = new ArrayList<PaymentOption>();
            options.add(new CitrusCash(amount(wallet.cash)));
            options.add(new MVCOption(amount(wallet.mvc)));
            options.addAll(wallet.savedOptions);
            succeed(callback, options);
        }
    }

    /** Cards are kept without their CVV and replace a saved card with the same number. */
    public void savePaymentOption(PaymentOption option, Callback<CitrusResponse> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (option instanceof CardOption) {
            CardOption card = (CardOption) option;
            String problem = checkCard(card, false);
            if (problem != null) {
                fail(callback, problem);
                return;
            }
            removeSaved(option);
            Month month = Month.getMonth(card.getCardExpiryMonth());
            Year year = Year.getYear(card.getCardExpiryYear());
            wallet.savedOptions.add(card instanceof DebitCardOption
                    ? new DebitCardOption(card.getCardHolderName(), card.getCardNumber(), null, month, year)
                    : new CreditCardOption(card.getCardHolderName(), card.getCardNumber(), null, month, year));
        } else if (option instanceof NetbankingOption && knownBank((NetbankingOption) option)) {
            removeSaved(option);
            wallet.savedOptions.add(option);
        } else {
            fail(callback, "This payment option cannot be saved");
            return;
        }
        succeed(callback, new CitrusResponse("Payment option saved", CitrusResponse.Status.SUCCESSFUL));
    }

    /** The flag is not used by this stand-in. */
    public void deletePaymentOption(PaymentOption option, boolean isUrgent, Callback<CitrusResponse> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (removeSaved(option)) {
            succeed(callback, new CitrusResponse("Payment option deleted", CitrusResponse.Status.SUCCESSFUL));
        } else {
            fail(callback, "Payment option not found");
        }
    }

    // ---- accepted options ----

    public void getMerchantPaymentOptions(Callback<MerchantPaymentOption> callback) {
        succeed(callback, acceptedOptions());
    }

    public void getLoadMoneyPaymentOptions(Callback<MerchantPaymentOption> callback) {
        succeed(callback, acceptedOptions());
    }

    /** Cards by scheme, banks by CID; wallet options always. The third argument is not used. */
    public boolean validatePaymentOptions(PaymentOption option, MerchantPaymentOption accepted, Object unused) {
        if (option == null || accepted == null) {
            return false;
        }
        if (option instanceof CardOption) {
            return accepted.getCardSchemes().contains(((CardOption) option).getCardScheme());
        }
        if (option instanceof NetbankingOption) {
            for (NetbankingOption bank : accepted.getNetbankingOptionList()) {
                if (bank.getBankCID().equals(((NetbankingOption) option).getBankCID())) {
                    return true;
                }
            }
            return false;
        }
        return option instanceof CitrusCash || option instanceof MVCOption;
    }

    /**
     * Scheme from the leading digits; Maestro and RuPay are debit cards, the others credit cards;
     * the issuing bank is BankCID.values()[first six digits % number of banks]. Unknown schemes
     * give a response without scheme, type or bank.
     */
    public void getBINDetails(CardOption cardOption, Callback<BinServiceResponse> callback) {
        String number = cardOption == null || cardOption.getCardNumber() == null ? "" : cardOption.getCardNumber();
        if (!number.matches("\\d{6,}")) {
            fail(callback, "Invalid card number");
            return;
        }
        CardOption.CardScheme scheme = CardOption.CardScheme.getCardSchemeUsingNumber(number);
        if (scheme == CardOption.CardScheme.UNKNOWN) {
            succeed(callback, new BinServiceResponse(null, null, null));
            return;
        }
        boolean debit = scheme == CardOption.CardScheme.MAESTRO || scheme == CardOption.CardScheme.RUPAY;
        BankCID bank = BankCID.values()[Integer.parseInt(number.substring(0, 6)) % BankCID.values().length];
        succeed(callback, new BinServiceResponse(scheme,
                (debit ? CardOption.CardType.DEBIT : CardOption.CardType.CREDIT).getCardType(), bank.getName()));
    }

    // ---- payments ----

    public void simpliPay(PaymentType payment, Callback<TransactionResponse> callback) {
        BigDecimal total = parse(payment.getAmount());
        if (total == null) {
            fail(callback, "Invalid amount");
            return;
        }
        PaymentOption option = payment.getPaymentOption();
        String message;
        if (payment instanceof PaymentType.PGPayment) {
            if (!gatewayAccepts(option, callback)) {
                return;
            }
            message = "Paid " + format(total) + " by " + describe(option);
        } else if (payment instanceof PaymentType.LoadMoney) {
            if (!signedIn(callback) || !gatewayAccepts(option, callback)) {
                return;
            }
            wallet.cash = wallet.cash.add(total);
            message = "Loaded " + format(total) + " into the wallet from " + describe(option);
        } else if (payment instanceof PaymentType.CitrusCash) {
            if (!signedIn(callback)) {
                return;
            }
            if (wallet.cash.compareTo(total) < 0) {
                fail(callback, "Insufficient wallet balance");
                return;
            }
            wallet.cash = wallet.cash.subtract(total);
            message = "Paid " + format(total) + " from the wallet";
        } else {
            if (!signedIn(callback)) {
                return;
            }
            PaymentType.SplitPayment split = (PaymentType.SplitPayment) payment;
            BigDecimal fromMvc = split.isUseMVC() ? wallet.mvc.min(total) : BigDecimal.ZERO;
            BigDecimal fromCash = split.isUseCitrusCash() ? wallet.cash.min(total.subtract(fromMvc)) : BigDecimal.ZERO;
            BigDecimal rest = total.subtract(fromMvc).subtract(fromCash);
            if (rest.signum() > 0) {
                if (option == null) {
                    fail(callback, "Insufficient wallet balance: " + format(rest) + " is left to pay and no payment option was given");
                    return;
                }
                if (!gatewayAccepts(option, callback)) {
                    return;
                }
            }
            wallet.mvc = wallet.mvc.subtract(fromMvc);
            wallet.cash = wallet.cash.subtract(fromCash);
            message = "Paid " + format(total) + ": " + format(fromMvc.add(fromCash)) + " from the wallet"
                    + (rest.signum() > 0 ? ", " + format(rest) + " by " + describe(option) : "");
        }
        succeed(callback, new TransactionResponse(TransactionResponse.TransactionStatus.SUCCESSFUL, amount(total),
                nextTransactionId(), message));
    }

    /** Merchant (MVC) balance first, then cash; what neither covers is left for another option. */
    public void getPaymentDistribution(Amount amount, Callback<PaymentDistribution> callback) {
        BigDecimal total = parse(amount);
        if (total == null) {
            fail(callback, "Invalid amount");
            return;
        }
        BigDecimal mvc = wallet == null ? BigDecimal.ZERO : wallet.mvc.min(total);
        BigDecimal cash = wallet == null ? BigDecimal.ZERO : wallet.cash.min(total.subtract(mvc));
        succeed(callback, new PaymentDistribution(mvc, cash, total.subtract(mvc).subtract(cash)));
    }

    // ---- withdraw ----

    /** With no saved account the info has empty account fields. */
    public void getCashoutInfo(Callback<CashoutInfo> callback) {
        if (signedIn(callback)) {
            succeed(callback, wallet.cashoutInfo != null ? wallet.cashoutInfo : new CashoutInfo(null, "", "", ""));
        }
    }

    public void saveCashoutInfo(CashoutInfo cashoutInfo, Callback<CitrusResponse> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (!hasAccount(cashoutInfo)) {
            fail(callback, "Invalid account details");
            return;
        }
        wallet.cashoutInfo = cashoutInfo;
        succeed(callback, new CitrusResponse("Account saved", CitrusResponse.Status.SUCCESSFUL));
    }

    public void cashout(CashoutInfo cashoutInfo, Callback<PaymentResponse> callback) {
        if (!signedIn(callback)) {
            return;
        }
        BigDecimal total = cashoutInfo == null ? null : parse(cashoutInfo.getAmount());
        if (total == null) {
            fail(callback, "Invalid amount");
        } else if (!hasAccount(cashoutInfo)) {
            fail(callback, "Invalid account details");
        } else if (wallet.cash.compareTo(total) < 0) {
            fail(callback, "Insufficient wallet balance");
        } else {
            wallet.cash = wallet.cash.subtract(total);
            succeed(callback, new PaymentResponse(amount(total), nextTransactionId(), amount(wallet.cash)));
        }
    }

    /** Makes a new 4-digit OTP for the mobile and keeps it (see getLastOneTimePassword). */
    public void sendOneTimePassword(String source, String otpType, String mobile, Callback<CitrusUMResponse> callback) {
        if (mobile == null || !mobile.matches("\\d{10}")) {
            fail(callback, "Invalid mobile number");
            return;
        }
        System.setProperty(OTP_PROPERTY_PREFIX + mobile, String.format("%04d", random.nextInt(10000)));
        succeed(callback, new CitrusUMResponse("One-time password sent to " + mobile));
    }

    // ---- auto-load ----

    public void autoLoadMoney(PaymentType.LoadMoney loadMoney, Amount thresholdAmount, Amount loadAmount,
                              Callback<SubscriptionResponse> callback) {
        if (signedIn(callback)) {
            subscribe(loadMoney, thresholdAmount, loadAmount, callback);
        }
    }

    public void updateSubscriptiontoHigherValue(PaymentType.LoadMoney loadMoney, Amount loadAmount,
                                                Amount thresholdAmount, Callback<SubscriptionResponse> callback) {
        if (activeSubscription(callback)) {
            subscribe(loadMoney, thresholdAmount, loadAmount, callback);
        }
    }

    /** Changes the amounts only; nothing is charged. */
    public void updateSubScriptiontoLoweValue(Amount thresholdAmount, Amount loadAmount,
                                              Callback<SubscriptionResponse> callback) {
        if (!activeSubscription(callback)) {
            return;
        }
        BigDecimal threshold = parse(thresholdAmount);
        BigDecimal load = parse(loadAmount);
        if (threshold == null || load == null) {
            fail(callback, "Invalid amount");
            return;
        }
        wallet.subscription = new SubscriptionResponse(wallet.subscription.getCard(), "Active", format(load),
                format(threshold));
        succeed(callback, wallet.subscription);
    }

    /** Null when the user has none: PaymentUtils.saveSubscription then clears the stored one. */
    public void getActiveSubscriptions(Callback<SubscriptionResponse> callback) {
        if (signedIn(callback)) {
            succeed(callback, wallet.subscription);
        }
    }

    public void deActivateSubscription(Callback<SubscriptionResponse> callback) {
        if (!activeSubscription(callback)) {
            return;
        }
        SubscriptionResponse old = wallet.subscription;
        wallet.subscription = null;
        succeed(callback, new SubscriptionResponse(old.getCard(), "Inactive", old.getLoadAmount(),
                old.getThresholdAmount()));
    }

    /** Charges the load-money payment to its card (into the cash balance) and keeps the subscription. */
    private void subscribe(PaymentType.LoadMoney loadMoney, Amount thresholdAmount, Amount loadAmount,
                           Callback<SubscriptionResponse> callback) {
        BigDecimal charge = parse(loadMoney.getAmount());
        BigDecimal threshold = parse(thresholdAmount);
        BigDecimal load = parse(loadAmount);
        PaymentOption option = loadMoney.getPaymentOption();
        if (charge == null || threshold == null || load == null) {
            fail(callback, "Invalid amount");
        } else if (!(option instanceof CardOption)) {
            fail(callback, "Auto-load needs a card");
        } else if (gatewayAccepts(option, callback)) {
            String number = ((CardOption) option).getCardNumber();
            wallet.cash = wallet.cash.add(charge);
            wallet.subscription = new SubscriptionResponse("XXXX XXXX XXXX " + number.substring(number.length() - 4),
                    "Active", format(load), format(threshold));
            succeed(callback, wallet.subscription);
        }
    }

    private boolean activeSubscription(Callback<?> callback) {
        if (!signedIn(callback)) {
            return false;
        }
        if (wallet.subscription == null) {
            fail(callback, "No active subscription");
            return false;
        }
        return true;
    }

    // ---- gateway checks ----

    /** Checks a card or bank as a gateway would; on failure reports the error and returns false. */
    private boolean gatewayAccepts(PaymentOption option, Callback<?> callback) {
        String problem;
        if (option instanceof CardOption) {
            problem = checkCard((CardOption) option, true);
        } else if (option instanceof NetbankingOption) {
            problem = knownBank((NetbankingOption) option) ? null : "Invalid bank";
        } else {
            problem = "Invalid payment option";
        }
        if (problem != null) {
            fail(callback, problem);
            return false;
        }
        return true;
    }

    /** Luhn and length, expiry not past, CVV of 4 digits for Amex and 3 for others (Maestro may have none). */
    private static String checkCard(CardOption card, boolean needCvv) {
        String number = card.getCardNumber() == null ? "" : card.getCardNumber();
        CardOption.CardScheme scheme = card.getCardScheme();
        int length = number.length();
        boolean lengthOk;
        switch (scheme) {
            case AMEX:
                lengthOk = length == 15;
                break;
            case VISA:
                lengthOk = length == 13 || length == 16 || length == 19;
                break;
            case MAESTRO:
                lengthOk = length >= 12 && length <= 19;
                break;
            case UNKNOWN:
                lengthOk = false;
                break;
            default:
                lengthOk = length == 16;
        }
        if (!lengthOk || !number.matches("\\d+") || !luhn(number)) {
            return "Invalid card number";
        }
        Month month = Month.getMonth(card.getCardExpiryMonth());
        Year year = Year.getYear(card.getCardExpiryYear());
        Calendar now = Calendar.getInstance();
        if (month == null || year == null
                || Integer.parseInt(year.getValue()) * 12 + month.ordinal()
                < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)) {
            return "Invalid expiry date";
        }
        String cvv = card.getCardCVV() == null ? "" : card.getCardCVV();
        boolean cvvOk = scheme == CardOption.CardScheme.AMEX ? cvv.matches("\\d{4}")
                : cvv.matches("\\d{3}") || (scheme == CardOption.CardScheme.MAESTRO && cvv.isEmpty());
        return needCvv && !cvvOk ? "Invalid CVV" : null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean knownBank(NetbankingOption bank) {
        return BankCID.getBankNameByCID(bank.getBankCID()) != null;
    }

    private static boolean hasAccount(CashoutInfo info) {
        return info != null && info.getAccountNo() != null && !info.getAccountNo().trim().isEmpty()
                && info.getIfscCode() != null && !info.getIfscCode().trim().isEmpty();
    }

    /** Every card scheme and every bank in BankCID. */
    private static MerchantPaymentOption acceptedOptions() {
        List<NetbankingOption> banks = new ArrayList<NetbankingOption>();
        for (BankCID bank : BankCID.values()) {
            banks.add(new NetbankingOption(bank.getName(), bank.getCID()));
        }
        return new MerchantPaymentOption(EnumSet.complementOf(EnumSet.of(CardOption.CardScheme.UNKNOWN)), banks);
    }

    // ---- helpers ----

    /** Removes a saved card with the same number or a saved bank with the same CID. */
    private boolean removeSaved(PaymentOption option) {
        for (Iterator<PaymentOption> it = wallet.savedOptions.iterator(); it.hasNext(); ) {
            PaymentOption saved = it.next();
            boolean same = saved instanceof CardOption && option instanceof CardOption
                    ? ((CardOption) saved).getCardNumber().equals(((CardOption) option).getCardNumber())
                    : saved instanceof NetbankingOption && option instanceof NetbankingOption
                    && ((NetbankingOption) saved).getBankCID().equals(((NetbankingOption) option).getBankCID());
            if (same) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private boolean signedIn(Callback<?> callback) {
        if (user == null) {
            fail(callback, "User is not signed in");
            return false;
        }
        return true;
    }

    private static String describe(PaymentOption option) {
        if (option instanceof CardOption) {
            String number = ((CardOption) option).getCardNumber();
            return "card ending " + number.substring(number.length() - 4);
        }
        return ((NetbankingOption) option).getBankName();
    }

    private String nextTransactionId() {
        transactionCount++;
        return String.format("TXN%010d", transactionCount);
    }

    /** A positive amount, or null. */
    private static BigDecimal parse(Amount amount) {
        try {
            BigDecimal value = new BigDecimal(amount.getValue().trim());
            return value.signum() > 0 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String format(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Amount amount(BigDecimal value) {
        return new Amount(format(value));
    }

    private static <T> void succeed(final Callback<T> callback, final T value) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.success(value);
            }
        });
    }

    private static void fail(final Callback<?> callback, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.error(new CitrusError(message, CitrusResponse.Status.FAILED));
            }
        });
    }

    /** As a network client would: the answer comes later, on the main looper. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
