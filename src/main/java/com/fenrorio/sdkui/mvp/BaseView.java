package com.fenrorio.sdkui.mvp;

/**
 * Extended by every view interface here. Status messages are resource ids.
 */
public interface BaseView {

    /**
     * Method to show status message e.g loading or success .
     * @param messageId The resource id for message.
     */
    void showStatusMessage(int messageId);

    /**
     * Dismiss the progress dialog.
     */
    void dismissProgress();

    void showNoInternetMessage();

}
