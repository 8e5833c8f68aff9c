/*
 * Lets the user pick an amount to add to the wallet and hands it to a presenter for checking. The
 * amount can be typed in, or built up with three preset chips that add 500, 1000 or 2000 to the
 * current value, capped at AppConstants.MAX_AMOUNT. onCreateView builds an AddMoneyPresenter on
 * the CitrusClient and asks it to load the balance, which comes back through setBalance into
 * walletBalance. Submitting, by the debounced button or the keyboard's Enter/Done, first checks
 * the network through the host BaseActivity. It then passes the text, transaction type and balance
 * to presenter.onAmountEntered, which reports back through the AmountView methods. The host must
 * implement PaymentScreenCallbacks, which onAttach enforces and launchTransaction and the progress
 * methods use.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.Amount;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.contract.AddMoneyView;
import com.fenrorio.sdkui.mvp.AmountView;
import com.fenrorio.sdkui.presenter.AddMoneyPresenter;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppConstants;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;

public class AddMoneyFragment extends Fragment implements AmountView {

    /**
     * Read from the "transaction_type" argument in onCreate; stays null when the fragment has no
     * arguments. It is forwarded to the presenter on submit.
     */
    private String transactionType;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is only non-null while
     * the fragment is attached.
     */
    private PaymentScreenCallbacks callbacks;

    private EditText amountInput;

    /**
     * Stays 0.0 until setBalance delivers a parseable balance, and falls back to 0.0 when parsing
     * fails.
     */
    private double walletBalance = 0.0;

    //Buttons
    private TextView button500;
    /**
     * The three chip views are assigned by bindViews; each click handler paints its own chip as
     * selected and resets the other two.
     */
    private TextView button1000;
    private TextView button2000;


    private View rootView;

    private AddMoneyView presenter;

    /**
     * elapsedRealtime of the last accepted add-money click; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;

    public AddMoneyFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AddMoneyFragment.
     */
    public static AddMoneyFragment newInstance(String source, String walletBalance) {
        AddMoneyFragment fragment = new AddMoneyFragment();
        Bundle args = new Bundle();
        args.putString("transaction_type", source);
        args.putString("wallet_balance", walletBalance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            transactionType = getArguments().getString("transaction_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_money_new, container, false);
        amountInput = (EditText) rootView.findViewById(R.id.amount_et);

        // amountInput and rootView are assigned before the presenter exists because
        // showAmountMessage and the other view methods use them.
        presenter = new AddMoneyPresenter(this, CitrusClient.getInstance(getActivity()));
        // The loaded balance reaches this fragment through setBalance, and submitPayment sends
        // whatever walletBalance holds at that moment.
        presenter.loadBalance();

        // Must run before any chip click, since the handlers below dereference button500,
        // button1000 and button2000.
        bindViews();
        rootView.findViewById(R.id.button_add_500).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addAmount(500d);

                // The chosen chip gets a transparent background and white text. The others get
                // their normal drawables (left, middle or right variant by position) and black
                // text.
                button500.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_white));
                button500.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

                // View.setBackground exists only from API 16 (Jelly Bean); older devices need the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    button1000.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal));
                    button2000.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal_right));
                } else {
                    button1000.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal));
                    button2000.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal_right));
                }
                button1000.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_black));
                button2000.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_black));
            }
        });

        rootView.findViewById(R.id.button_add_1000).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(1000d);
                button1000.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                button1000.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_white));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    button500.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal_left));
                    button2000.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal_right));
                } else {
                    button500.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal_left));
                    button2000.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal_right));
                }
                button500.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_black));
                button2000.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_black));
            }
        });

        rootView.findViewById(R.id.button_add_5000).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chip with the id button_add_5000 adds 2000 to the field.
                addAmount(2000d);
                button2000.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                button2000.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_white));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    button1000.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal));
                    button500.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal_left));
                } else {
                    button1000.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal));
                    button500.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_money_button_normal_left));
                }
                button1000.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_black));
                button500.setTextColor(ContextCompat.getColor(getActivity(), R.color.citrus_black));
            }
        });

        rootView.findViewById(R.id.button_add_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
                    return;
                // The timestamp is only updated for accepted clicks. With a click accepted at 5000
                // ms, one at 5600 is dropped and one at 6000 is accepted, because 6000 - 5000 is
                // not below 1000.
                lastClickTime = SystemClock.elapsedRealtime();
                submitPayment();
            }
        });

        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter counts only on ACTION_DOWN, so the matching key-up does not
                // submit a second time. The event is null for IME actions such as Done, hence the
                // null check before reading it.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitPayment();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        return rootView;
    }

    private void bindViews() {
        button500 = (TextView) rootView.findViewById(R.id.button_add_500);
        button1000 = (TextView) rootView.findViewById(R.id.button_add_1000);
        button2000 = (TextView) rootView.findViewById(R.id.button_add_5000);
    }

    private void submitPayment() {
        // The host activity must be a BaseActivity, otherwise this cast throws. When offline,
        // nothing is submitted and showNoInternetMessage shows the message.
        if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {

            // Only surrounding whitespace is removed here; any further checks on the text are left
            // to the presenter.
            String enteredAmount = amountInput.getText().toString().trim();

            //Process amount input
            presenter.onAmountEntered(enteredAmount, transactionType, walletBalance);
        } else {
            showNoInternetMessage();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement PaymentScreenCallbacks fails here at attach time with
            // a clearer message, rather than later when a callback is invoked.
            callbacks = (PaymentScreenCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PaymentScreenCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Method to parse string amount into double.
     *
     * @param amtObj amount object
     */
    private void parseAmount(Amount amtObj) {

        //Parse string amount to double
        try {
            // A value such as "250.50" becomes 250.5; any text that does not parse as a number
            // gives a balance of 0.0.
            walletBalance = Double.parseDouble(amtObj.getValue());
        } catch (NumberFormatException e) {
            walletBalance = 0.0;
            AppLogger.getInstance().logException("AddMoneyFragment$ NumberFormatException ", e);
        }
    }

    /**
     * Method to simulate addition of amount, on a entry click.
     *
     * @param value value to be added to previous amount.
     */
    private void addAmount(double value) {
        // An empty field counts as 0, so tapping 500 on an empty field yields 500. A field holding
        // 300 becomes 800 after tapping 500.
        double addMoneyValue = 0.0d;
        String strAmount = amountInput.getText().toString().trim();

        if (!TextUtils.isEmpty(strAmount)) {
            try {
                addMoneyValue = Double.parseDouble(strAmount);
            } catch (NumberFormatException e) {
                // After an unparseable entry, addMoneyValue stays 0, so the chip value replaces
                // the text: "abc" plus 1000 sets the field to 1000 formatted.
                e.printStackTrace();
                Snackbar.make(rootView, getString(R.string.valid_amount_msg),
                        Snackbar.LENGTH_SHORT).show();
                amountInput.requestFocus();
            }
        }
        // Non-positive values leave the field untouched; every chip passes a positive value.
        if (value > 0L) {
            double newAmount = addMoneyValue + value;
            //check if max amount has reached
            if (Double.compare(addMoneyValue, AppConstants.MAX_AMOUNT) == 0) {
                MessageUtils.showMessage(getActivity(),
                        getString(R.string.msg_reached_wallet_limit), true);
            } else {
                if (newAmount > AppConstants.MAX_AMOUNT) {
                    newAmount = AppConstants.MAX_AMOUNT;
                }
                amountInput.setText(PaymentUtils.formatAmount(newAmount));
                // Moves the cursor to the end of the newly set text so further typing appends.
                amountInput.setSelection(amountInput.getText().length());
            }
        }
    }

    /**
     * Method to update the wallet balance.
     * @param balance balance to be updated.
     */
    @Override
    public void setBalance(Amount balance) {
        // Fills walletBalance from the presenter's balance, which submitPayment later forwards.
        parseAmount(balance);
    }

    /**
     * Method to hide the keyboard.
     */
    @Override
    public void hideKeyboard() {
        PaymentUtils.hideKeyboard(getActivity());
    }

    /**
     * Method to show error messages.
     *
     * @param messageId error message resource id.
     */
    @Override
    public void showAmountMessage(int messageId) {
        Snackbar.make(rootView, getString(messageId),
                Snackbar.LENGTH_SHORT).show();
        // Focus returns to the amount field so the user can correct the entry right away.
        amountInput.requestFocus();
    }

    /**
     * Method to launch the transaction options fragment.
     * @param amount transaction amount.
     * @param transactionType source of transaction.
     */
    @Override
    public void launchTransaction(String amount, String transactionType) {
        // newInstance takes transactionType first and amount second, the reverse of this method's
        // parameter order.
        callbacks.addFragment(AddMoneyOptionsFragment.newInstance(transactionType, amount),
                6);
    }

    @Override
    public void showStatusMessage(int message) {
        // The presenter can report back after the fragment is detached or its activity is
        // finishing, when callbacks may already be null and getString would fail, so the call is
        // skipped then.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            callbacks.showProgress(false,
                    getString(message));
        }
    }

    @Override
    public void dismissProgress() {
        // Same attachment guard as showStatusMessage, since hiding progress also goes through
        // callbacks.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            callbacks.hideProgress();
        }
    }

    /**
     * Method to show the no internet connection message.
     */
    @Override
    public void showNoInternetMessage() {
        // Guarded like the progress methods because getString and the activity are only usable
        // while the fragment is added.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

            MessageUtils.showMessage(getActivity(),
                    getString(R.string.no_internet_connection), true);
        }
    }
}
