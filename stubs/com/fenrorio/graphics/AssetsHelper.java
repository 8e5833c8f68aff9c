// Stand-in for the maker's asset download library.
package com.fenrorio.graphics;

public class AssetsHelper {

    /** The asset name of a card scheme's logo. */
    public static String getCard(String scheme) {
        return "card_" + scheme;
    }
}
