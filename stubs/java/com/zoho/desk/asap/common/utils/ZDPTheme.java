// Stand-in for the help-desk SDK's portal colour theme (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.common.utils;

import com.zoho.gc.gc_base.ZDTheme;

/** The portal screens' colours (ARGB ints), light or dark; the defaults are the chat theme's, list items on the window colour. */
public class ZDPTheme {

    public final int colorPrimary, colorPrimaryDark, colorAccent, windowBackground, itemBackground, textColorPrimary,
            textColorSecondary, colorOnPrimary, iconTint, divider, listSelector, hint, formFieldBorder, errorColor;

    public final boolean isDarkMode;

    public ZDPTheme(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        ZDTheme theme = new ZDTheme.Builder(isDarkMode).build();
        colorPrimary = theme.getColorPrimary();
        colorPrimaryDark = theme.getColorPrimaryDark();
        colorAccent = theme.getColorAccent();
        windowBackground = theme.getWindowBackground();
        itemBackground = theme.getWindowBackground();
        textColorPrimary = theme.getTextColorPrimary();
        textColorSecondary = theme.getTextColorSecondary();
        colorOnPrimary = theme.getColorOnPrimary();
        iconTint = theme.getIconTint();
        divider = theme.getDivider();
        listSelector = theme.getListSelector();
        hint = theme.getHint();
        formFieldBorder = theme.getFormFieldBorder();
        errorColor = theme.getErrorColor();
    }
}
