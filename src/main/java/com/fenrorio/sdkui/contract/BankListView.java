/*
 * One request: load the bank list for a transaction type.
 */
package com.fenrorio.sdkui.contract;

public interface BankListView {

    void loadBankList(String transactionType);
}
