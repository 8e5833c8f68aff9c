/*
 * Drives a row of single-character OTP fields tagged "1" to "4", with one watcher per field.
 * beforeTextChanged records where the new character lands. afterTextChanged trims a field back to
 * one character, moves focus right on input and moves it left when the field is cleared. The host
 * activity must be a CitrusUIActivity, whose processing flag can make one pass skip all of this.
 */
package com.fenrorio.sdkui.ui.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.widgets.OtpEditText;

public class OtpTextWatcher implements TextWatcher {

    private final Activity activity;
    private final OtpEditText otpField;
    private final int index;
    /**
     * True when the last edit inserts one character at offset 1, right after the field's existing
     * character.
     */
    private boolean typedAfterFirst = false;

    OtpInputCallback callback;

    public interface OtpInputCallback{
        void onInputChanged();
    }

    public OtpTextWatcher(OtpEditText otpEditText, Activity activity, int index, OtpInputCallback callback){
        this.otpField = otpEditText;
        this.activity = activity;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        typedAfterFirst = start == 1 && after == 1;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!TextUtils.isEmpty(s)){
            callback.onInputChanged();
            // Only when index equals this field's tag, for 3 or 4, is focus reset and the keyboard
            // hidden.
            if (index == 3 && otpField.getTag().toString().equals("3")) {
                refocusField(otpField);
                PaymentUtils.hideSoftKeyboard(activity, otpField.getWindowToken());
            } else if(index == 4 && otpField.getTag().toString().equals("4")){
                refocusField(otpField);
                PaymentUtils.hideSoftKeyboard(activity, otpField.getWindowToken());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        // A set processing flag is cleared and this change skips focus handling. A host that is
        // not a CitrusUIActivity fails the cast with ClassCastException.
        if (((CitrusUIActivity) activity).isProcessing()) {
            ((CitrusUIActivity) activity).setProcessing(false);
            return;
        }

        if (!TextUtils.isEmpty(s) && s.length() == 1) {
            //auto fetch next focus
            switch (otpField.getTag().toString()) {
                case "1":
                case "2":
                case "3":
                    ((OtpEditText) otpField.focusSearch(View.FOCUS_RIGHT)).requestFocus();
                    break;
            }
        } else if (!TextUtils.isEmpty(s) && s.length() == 2) {    //when a second character lands in a field
            switch (otpField.getTag().toString()) {

                case "1":
                case "2":
                case "3":
                    // The listener is removed before setText, which would otherwise call this
                    // watcher again on its own change, and is added back after.
                    otpField.removeTextChangedListener(this);

                    //if it is pasted after 1st item the first character will be ignored
                    if (typedAfterFirst) {
                        // Example: the field holds "5" and "7" is typed at its end, giving "57"
                        // with typedAfterFirst true, so "7" stays. Typing in front gives "75", and
                        // substring(0, 1) also keeps "7".
                        otpField.setText(s.toString().substring(1));
                    } else {
                        //otherwise the last character will be ignored
                        otpField.setText(s.toString().substring(0, 1));
                    }
                    // Focus then moves to the field on the right, with the cursor after its text.
                    OtpEditText nextField = (OtpEditText) otpField.focusSearch(View.FOCUS_RIGHT);
                    nextField.setClickable(true);
                    nextField.requestFocus();
                    nextField.setSelection(nextField.getText().length());
                    otpField.addTextChangedListener(this);
                    break;
                case "4":
                    otpField.removeTextChangedListener(this);
                    //if it is not typed after the 1st character the last character will be ignored
                    if (!typedAfterFirst) {
                        // Field "4" keeps one character by the same rule but has no field to its
                        // right, so focus stays and only the cursor moves to the end.
                        otpField.setText(s.toString().substring(0, 1));
                    } else {
                        //otherwise the first character is ignored
                        otpField.setText(s.toString().substring(1));
                    }
                    otpField.setSelection(otpField.getText().length());
                    otpField.addTextChangedListener(this);
                    break;
            }
        } else if (TextUtils.isEmpty(s)) {
            switch (otpField.getTag().toString()) {
                case "2":
                case "3":
                case "4":
                    // A cleared field tagged 2 to 4 sends focus back to its left neighbour, so the
                    // next backspace acts there.
                    OtpEditText previousField = (OtpEditText) otpField.focusSearch(View.FOCUS_LEFT);
                    previousField.requestFocus();
                    previousField.setSelection(previousField.getText().length());
                    otpField.setClickable(true);
                    break;
            }
        }
    }

    private void refocusField(OtpEditText otp) {
        // Turning focusable off drops focus from the field, and turning it back on lets it be
        // tapped again.
        otp.setFocusableInTouchMode(false);
        otp.setFocusable(false);
        otp.setFocusableInTouchMode(true);
        otp.setFocusable(true);
    }
}
