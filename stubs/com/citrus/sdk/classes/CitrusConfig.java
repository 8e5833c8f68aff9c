// Stand-in for the payment SDK's CitrusConfig: the host's colours.
package com.citrus.sdk.classes;

public class CitrusConfig {
    private static CitrusConfig instance;
    private String colorPrimary, colorPrimaryDark, textColorPrimary;

    public static synchronized CitrusConfig getInstance() {
        if (instance == null) {
            instance = new CitrusConfig();
        }
        return instance;
    }

    public void setColorPrimary(String colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public void setColorPrimaryDark(String colorPrimaryDark) {
        this.colorPrimaryDark = colorPrimaryDark;
    }

    public void setTextColorPrimary(String textColorPrimary) {
        this.textColorPrimary = textColorPrimary;
    }
}
