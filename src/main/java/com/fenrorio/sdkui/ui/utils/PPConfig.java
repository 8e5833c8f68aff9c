/*
 * Holds process-wide payment UI settings in one lazily created instance. These are three switches
 * that turn off wallet, saved cards and net banking, plus the user's name and address. A log level
 * set here is pushed to both AppLogger and CitrusClient.
 */
package com.fenrorio.sdkui.ui.utils;

import android.content.Context;
import android.support.annotation.Keep;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.logger.CitrusLogger;

@Keep
public class PPConfig {
    private static PPConfig ppConfigInstance = null;

    /**
     * All three switches start false, so every option stays available until a disable call sets
     * one.
     */
    private boolean disableWallet = false;
    private boolean disableSavedCards = false;
    private boolean disableNetBanking = false;

    private String firstName;
    private String lastName;
    private CitrusUser.Address address;

    public static PPConfig getInstance() {
        if (ppConfigInstance == null) {
            synchronized (PPConfig.class) {
                if (ppConfigInstance == null)
                    ppConfigInstance = new PPConfig();
            }
        }
        return ppConfigInstance;
    }

    private PPConfig() {

    }

    public boolean isDisableWallet() {
        return disableWallet;
    }

    public void disableWallet(boolean disableWallet) {
        this.disableWallet = disableWallet;
    }

    public boolean isDisableSavedCards() {
        return disableSavedCards;
    }

    public void disableSavedCards(boolean disableSavedCards) {
        this.disableSavedCards = disableSavedCards;
    }

    public boolean isDisableNetBanking() {
        return disableNetBanking;
    }

    public void disableNetBanking(boolean disableNetBanking) {
        this.disableNetBanking = disableNetBanking;
    }

    /**
     * A null context leaves both loggers unchanged. OFF silences AppLogger, any other level turns
     * it back on, and the level is then passed to CitrusClient.
     */
    public void setLogLevel(Context context, CitrusLogger.LogLevel level) {
        if (context != null) {
            if (level == CitrusLogger.LogLevel.OFF) {
                AppLogger.getInstance().setEnabled(false);
            }else{
                AppLogger.getInstance().setEnabled(true);
            }
            CitrusClient.getInstance(context).setLogLevel(level);
        }
    }

    public void setUserDetails(String firstName, String lastName, CitrusUser.Address address) {
        // Each call replaces all three values together, and a null argument leaves that value null
        // rather than keeping the old one.
        resetUserDetails();
        this.firstName = firstName;
        this.lastName = lastName;
        this.address = address;
    }

    private void resetUserDetails() {
        this.firstName = null;
        this.lastName = null;
        this.address = null;
    }

    /**
     * Returns null until setUserDetails is called.
     */
    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public CitrusUser.Address getAddress() {
        return address;
    }
}
