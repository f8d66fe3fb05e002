/*
 * Holds one text value in a ViewModel, so the value outlives configuration changes.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel;

import androidx.lifecycle.ViewModel;

public final class PlatformViewModel extends ViewModel {

    public String text;
}
