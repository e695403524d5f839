/*
 * Immutable holder for one promo's name, link, icon address and button label. ShareHelper's exit
 * dialogs read the name, link and button text.
 */
package com.lanrovex.utils;

/** One promoted app from the server config. */
public class PromoInfo {
    private final String name;
    private final String link;
    private final String iconUrl;
    /**
     * May be null or empty; showExitPromoDialog then uses the see_det string instead.
     */
    private final String buttonText;

    public PromoInfo(String name, String link, String iconUrl, String buttonText) {
        this.name = name;
        this.link = link;
        this.iconUrl = iconUrl;
        this.buttonText = buttonText;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getButtonText() {
        return buttonText;
    }
}
