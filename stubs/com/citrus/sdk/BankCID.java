// Stand-in for the payment SDK's BankCID: the net-banking banks (the names PaymentUtils.getBankShortName knows).
package com.citrus.sdk;

/**
 * Lists banks with display names; getCID numbers them by declaration order (CID001, CID002, ...),
 * and the two static lookups scan every value, by name ignoring case or by exact CID, giving null
 * on no match.
 */
public enum BankCID {
    AXIS("AXIS Bank"), ANDHRA_BANK("Andhra Bank"), BANK_OF_INDIA("Bank of India"),
    BANK_OF_BARODA("Bank Of Baroda"), BANK_OF_MAHARASHTRA("Bank of Maharashtra"),
    CATHOLIC_SYRIAN_BANK("Catholic Syrian Bank"), CENTRAL_BANK_OF_INDIA("Central Bank of India"),
    CITIBANK("Citibank"), CITI_BANK("CITI Bank"), CORPORATION_BANK("Corporation Bank"),
    CITY_UNION_BANK("City Union Bank"), CANARA_BANK("Canara Bank"), COSMOS_BANK("Cosmos Bank"),
    DEUTSCHE_BANK("DEUTSCHE Bank"), DCB_BANK_PERSONAL("DCB Bank Personal"), FEDERAL_BANK("Federal Bank"),
    HDFC_BANK("HDFC Bank"), IDBI_BANK("IDBI Bank"), INDIAN_BANK("Indian Bank"),
    INDIAN_OVERSEAS_BANK("Indian Overseas Bank"), INDUSIND_BANK("IndusInd Bank"), ING_VYSA("ING VYSA"),
    KOTAK_MAHINDRA_BANK("Kotak Mahindra Bank"), ING_VYSYA_BANK("ING Vysya Bank (now Kotak)"),
    KARUR_VYSYA_BANK("Karur Vysya Bank"), KARNATAKA_BANK("Karnataka Bank"), PNB_RETAIL("PNB Retail"),
    PNB_CORPORATE("PNB Corporate"), SBI_BANK("SBI Bank"),
    STATE_BANK_OF_BIKANER_AND_JAIPUR("State Bank of Bikaner and Jaipur"),
    STATE_BANK_OF_HYDERABAD("State Bank of Hyderabad"), STATE_BANK_OF_MYSORE("State Bank of Mysore"),
    STATE_BANK_OF_TRAVANCORE("State Bank of Travancore"), STATE_BANK_OF_PATIALA("State Bank of Patiala"),
    SOUTH_INDIAN_BANK("South Indian Bank"), UNION_BANK_OF_INDIA("Union Bank Of India"), UNION_BANK("Union Bank"),
    UCO_BANK("UCO Bank"), UNITED_BANK_OF_INDIA("United Bank of India"), VIJAYA_BANK("Vijaya Bank"),
    YES_BANK("YES Bank"), ICICI_BANK("ICICI Bank");

    private final String name;

    BankCID(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** "CID001" for the first bank, "CID002" for the second, and so on. */
    public String getCID() {
        return String.format("CID%03d", ordinal() + 1);
    }

    public static BankCID getCIDByName(String name) {
        for (BankCID bank : values()) {
            if (bank.name.equalsIgnoreCase(name)) {
                return bank;
            }
        }
        return null;
    }

    public static BankCID getBankNameByCID(String cid) {
        for (BankCID bank : values()) {
            if (bank.getCID().equals(cid)) {
                return bank;
            }
        }
        return null;
    }
}
