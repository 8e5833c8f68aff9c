/*
 * Base activity for the SDK payment screens. It sets up the toolbar and back arrow, registers
 * network and SMS broadcast receivers from onResume to onPause, and hosts fragments in
 * R.id.container. Each fragment add or replace pushes an integer screen tag onto fragmentStack and
 * sets the action bar title from that tag. popFragment and onBackPressed remove tags in step with
 * the fragment back stack, so the title follows the visible screen. Through PaymentScreenCallbacks
 * it also exposes user email, mobile and amount, a lazily parsed config JSON and a progress
 * dialog, while subclasses supply the layout through getLayoutId.
 */
package com.fenrorio.sdkui.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.sms.SmsReceiver;
import com.fenrorio.sdkui.ui.utils.AppConstants;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements PaymentScreenCallbacks {
    /**
     * Created in onCreate, set to null in onPause, and recreated by onResume when null.
     */
    private NetworkReceiver networkReceiver;
    private SmsReceiver smsReceiver;
    private IntentFilter smsFilter, networkFilter;
    private Toolbar toolbar;
    /**
     * Set false at the end of onResume and true in onPause; while it is true, the delayed runnable
     * in onBackPressed skips its pop.
     */
    private boolean isPaused;
    String userEmail = "";
    String userMobile = "";
    String paymentAmount = "0";
    /**
     * Screen tags in push order, kept beside the fragments in R.id.container. The last entry picks
     * the action bar title, and the first entry is checked in onBackPressed.
     */
    final ArrayList<Integer> fragmentStack = new ArrayList<>();
    ProgressDialog progressDialog = null;
    /**
     * When false, back on screen 2 over a stack that begins with screen 0 finishes the activity;
     * when true, that back press pops as usual.
     */
    public boolean canExitOnBack = false;
    int styleId = -1;
    public boolean isLoading = false;
    /**
     * Cached by getConfigJson. It stays null if parsing fails, so the next call parses again.
     */
    JSONObject configJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById can find the toolbar. A layout without
        // custom_toolbar leaves toolbar null, and the action-bar setup below is skipped.
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.custom_toolbar);
        networkReceiver = new NetworkReceiver();
        // Built once here and reused by every registration in onResume.
        networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        updateHomeIndicator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        registerReceiver(networkReceiver, networkFilter);
        registerSmsReceiver();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        // Together with the network receiver below, this pairs every registration made in onResume.
        unregisterSmsReceiver();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        super.onPause();
        isPaused = true;
    }

    private void registerSmsReceiver() {
        // After unregisterSmsReceiver nulls the receiver, the receiver and its filter are rebuilt
        // here on each resume.
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // The priority comes from an integer resource. A higher value puts this receiver ahead
            // of lower-priority receivers of the ordered SMS broadcast.
            smsFilter.setPriority(getResources().getInteger(R.integer.SMS_RECEIVE_PRIORITY));
        }
        registerReceiver(smsReceiver, smsFilter);
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Parses the text from PaymentUtils.readIfscConfig on the first call and caches the object. On
     * JSONException it logs the error and returns null.
     */
    public JSONObject getConfigJson() {
        if (configJson == null) {
            try {
                configJson = new JSONObject(PaymentUtils.readIfscConfig(this));
            } catch (JSONException e) {
                AppLogger.getInstance().logException("JsonException", e);
            }
        }
        return configJson;
    }

    private void updateHomeIndicator() {
        // SRC_ATOP tints the arrow black but keeps its shape. The tinted arrow is applied only
        // when a toolbar was found.
        Drawable upArrow = ContextCompat.getDrawable(BaseActivity.this, R.drawable.img_back_arrow);
        upArrow.setColorFilter(AppConstants.COLOR_BLACK, PorterDuff.Mode.SRC_ATOP);
        if (toolbar != null) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    protected abstract int getLayoutId();


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it follows the same fragmentStack rules as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void setTitleText(String title) {
        // One black ForegroundColorSpan covers the whole title, so the text shows black whatever
        // the theme title colour. getSupportActionBar must be non-null when this runs.
        Spannable spanText = new SpannableString(title);
        spanText.setSpan(new ForegroundColorSpan(AppConstants.COLOR_BLACK), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spanText);
    }

    @Override
    public void addFragment(Fragment fragment, int tag) {
        // The tag is pushed before the commit. The transaction is named with the tag's string,
        // which popFragment later passes to popBackStackImmediate.
        fragmentStack.add(tag);
        setActionBarTitle(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment, String.valueOf(tag));
        transaction.addToBackStack(String.valueOf(tag));
        transaction.commit();
    }

    public void replaceFragment(Fragment fragment, int tag) {

        // Unlike replaceFragmentWithBackStack, this transaction is not added to the back stack,
        // but the tag is still pushed onto fragmentStack.
        fragmentStack.add(tag);
        setActionBarTitle(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, String.valueOf(tag));
        transaction.commit();
    }

    @Override
    public void replaceFragmentWithBackStack(Fragment fragment, int tag) {
        fragmentStack.add(tag);
        setActionBarTitle(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, String.valueOf(tag));
        transaction.addToBackStack(String.valueOf(tag));
        transaction.commit();
    }

    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The pop is
        // queued, while the tag list empties at once.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentStack.clear();
    }

    /**
     * Gives an empty string in place of null, and the same holds for getMobile.
     */
    public String getEmail() {
        if (!TextUtils.isEmpty(userEmail)) return userEmail;
        else return "";
    }

    public String getMobile() {
        if (!TextUtils.isEmpty(userMobile)) return userMobile;
        else return "";
    }

    /**
     * The tag must parse as an integer, or Integer.valueOf throws once the loop runs. Entries are
     * removed from the top down to and including the last match. With stack [0, 3, 1] and tag "3",
     * it leaves [0], titled for screen 0. With no match, the list is emptied.
     */
    @Override
    public void popFragment(String tag) {
        // popBackStackImmediate runs at once, so the fragments are gone before the tag list and
        // title are updated.
        if (!isFinishing()) {
            getSupportFragmentManager().popBackStackImmediate(tag,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            for (int i = fragmentStack.size() - 1; i >= 0; i--) {
                if (fragmentStack.get(i).equals(Integer.valueOf(tag))) {
                    fragmentStack.remove(i);
                    break;
                } else fragmentStack.remove(i);
            }
            if (!fragmentStack.isEmpty())
                setActionBarTitle(fragmentStack.get(fragmentStack.size() - 1));
        }
    }

    @Override
    public String getPaymentAmount() {
        // paymentAmount starts as "0", so "" comes back only after it is set to null or empty.
        if (!TextUtils.isEmpty(paymentAmount)) return paymentAmount;
        else return "";
    }

    @Override
    public void showProgress(boolean cancelable, String progressText) {
        // Does nothing while progressDialog is null, so it must be assigned before the first call.
        // If the dialog is already showing, only the text changes and the cancelable flag keeps
        // its earlier value.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                // Touching outside never cancels the dialog; cancelable is for the back key.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(cancelable);
                progressDialog.setMessage(progressText);
                progressDialog.show();
            } else {
                progressDialog.setMessage(progressText);
            }
        }
    }

    @Override
    public void updateProgressMessage(String progressText) {
        try {
            // The text is updated only while the activity is not finishing and the dialog is
            // showing. Any IllegalArgumentException from the dialog is logged, not thrown.
            if (!isFinishing() && (progressDialog != null && progressDialog.isShowing()))
                progressDialog.setMessage(progressText);

        } catch (IllegalArgumentException e) {
            AppLogger.getInstance().logException("IllegalArgumentException", e);
        }
    }

    @Override
    public void hideProgress() {
        // A call while nothing is showing has no effect.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Empty in this class, so the callback has no effect unless a subclass overrides it, and the
     * same holds for onCardOptionSelected.
     */
    @Override
    public void payWithOption(PaymentOption paymentOption) {
        //stub method
    }

    @Override
    public void onCardOptionSelected(CardOption cardOption) {
        //stub method
    }

    /**
     * Maps a screen tag to a title string. Tags 4 and 6 share the add-money title, while 2 and any
     * unlisted value fall to default and leave the current title unchanged.
     */
    void setActionBarTitle(int screenType) {
        AppLogger.getInstance().logDebug("BaseActivity$ setActionBarTitle" + screenType);

        switch (screenType) {
            case 0:
                setTitleText(getString((R.string.text_shopmatic_tores)));
                break;

            case 1:
                setTitleText(getString(R.string.text_add_card));
                break;

            case 3:
                setTitleText(getString(R.string.text_bank_list));
                break;

            case 4:
                setTitleText(getString(R.string.text_add_money));
                break;

            case 5:
                setTitleText(getString(R.string.text_my_wallet));
                break;

            case 6:
                setTitleText(getString(R.string.text_add_money));
                break;

            case 7:
                setTitleText(getString(R.string.text_manage_cards));
                break;

            case 8:
                setTitleText(getString(R.string.text_withdraw_money));
                break;

            case 9:
                setTitleText(getString(R.string.label_setup_autoload));
                break;

            case 10:
                setTitleText(getString(R.string.text_update_autoload));
                break;

            case 11:
                setTitleText(getString((R.string.text_get_cvv)));
                break;
            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {
        AppLogger.getInstance().logDebug("BaseActivity$ onBackPressed");
        // With zero or one tag, back finishes the activity and no fragment is popped.
        if (fragmentStack.size() > 1) {
            AppLogger.getInstance().logDebug("BaseActivity$stack top = " + fragmentStack.get(fragmentStack.size() - 1));
            AppLogger.getInstance().logDebug("BaseActivity$stack bot = " + fragmentStack.get(0));
            // screen 2 on top of a stack that started with screen 0 closes the activity
            if (fragmentStack.get(fragmentStack.size() - 1) == 2 && !canExitOnBack && fragmentStack.get(0) == 0)
                finish();

            else {
                // The pop runs 100 ms later. The size is checked again inside because the stack
                // can change during the delay. While finishing or paused neither the top entry
                // nor the fragment is popped, so the two stay matched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentStack.size() > 1 && !isFinishing() && !isPaused) {
                            try {
                                // For example, stack [0, 5, 7] becomes [0, 5], and the title is
                                // set for screen 5 before the fragment is popped.
                                fragmentStack.remove(fragmentStack.size() - 1);
                                setActionBarTitle(fragmentStack.get(fragmentStack.size() - 1));

                            } catch (IndexOutOfBoundsException e) {
                                AppLogger.getInstance().logException("IndexOutOfBoundsException", e);
                            }
                            // BaseActivity.super calls AppCompatActivity's handler, which pops the
                            // fragment back stack. Calling this.onBackPressed here would rerun the
                            // tag logic and post another delayed pop.
                            BaseActivity.super.onBackPressed();
                        }
                    }
                }, 100);
            }
        } else {
            finish();
        }
    }

    /**
     * Shows the snackbar each time it returns false. showNoInternetSnackbar casts the context to
     * Activity, so callers must pass an Activity.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            showNoInternetSnackbar(context);
            return false;
        } else return true;
    }

    private void showNoInternetSnackbar(Context context) {
        // The snackbar is attached to the activity's content view and is skipped while the
        // activity is finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            Snackbar.make(((Activity) context).findViewById(android.R.id.content), context.getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the active network again on each connectivity broadcast, ignores the intent's
            // extras and drops the boolean result.
            isNetworkAvailable(context);
        }
    }

}
