/*
 * Shows the result held in a ResultModel. newInstance stores the model in the arguments under
 * "result_model", and onCreate reads it back under the same key. onCreateView turns the model into
 * a status, amount, transaction id and message, and hides each line that has no value.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.ResultModel;

/**
 * Shows the outcome of a payment: success or failure, amount, transaction id and message. The
 * host has already set the activity result, so the button only closes the activity.
 */
public class ResultFragment extends Fragment {

    private ResultModel resultModel;

    public static ResultFragment newInstance(ResultModel resultModel) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        // Must match the key onCreate reads; a different key would leave resultModel null and show
        // a bare error screen.
        args.putParcelable("result_model", resultModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments resultModel stays null, so the status reads as an error and every
        // detail line is hidden.
        if (getArguments() != null) {
            resultModel = getArguments().getParcelable("result_model");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_result, container, false);
        TextView statusText = (TextView) rootView.findViewById(R.id.result_status);
        TextView amountText = (TextView) rootView.findViewById(R.id.result_amount);
        TextView transactionIdText = (TextView) rootView.findViewById(R.id.result_transaction_id);
        TextView messageText = (TextView) rootView.findViewById(R.id.result_message);
        Button doneButton = (Button) rootView.findViewById(R.id.btn_result_done);

        // Same rule as the host's handleResult: a transaction response wins over an error, and a
        // withdraw result (PaymentResponse) is a success.
        boolean success = false;
        Amount amount = null;
        String transactionId = null;
        String message = null;
        if (resultModel != null) {
            TransactionResponse response = resultModel.getTransactionResponse();
            // The checks run in order: a withdraw first, then the transaction response's status,
            // then the error. For example, a response with status FAILED still shows its amount,
            // id and message, only under the error status.
            if (!resultModel.isNotWithdraw()) {
                success = true;
                amount = resultModel.getPaymentResponse().getTransactionAmount();
                transactionId = resultModel.getPaymentResponse().getTransactionId();
            } else if (response != null) {
                success = response.getTransactionStatus() == TransactionResponse.TransactionStatus.SUCCESSFUL;
                amount = response.getTransactionAmount();
                transactionId = response.getTransactionId();
                message = response.getMessage();
            } else if (resultModel.getError() != null) {
                message = resultModel.getError().getMessage();
            }
        }

        statusText.setText(getString(success ? R.string.text_all_done : R.string.text_error));
        if (success) {
            // Only success is recoloured; an error keeps the text colour set by the layout.
            statusText.setTextColor(PaymentUtils.getPrimaryColor(getActivity()));
        }
        showLine(amountText, amount == null ? null : getString(R.string.result_label_amount, amount.getValue()));
        showLine(transactionIdText, transactionId == null ? null : getString(R.string.result_label_transaction_id, transactionId));
        showLine(messageText, message);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a second tap finishing an activity that is already closing or
                // gone.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        });
        return rootView;
    }

    /**
     * This method can only hide a line and never makes one visible, so whether a line shows with
     * text depends on the layout's default visibility.
     */
    private void showLine(TextView view, String text) {
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}
