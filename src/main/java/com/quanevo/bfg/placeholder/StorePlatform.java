package com.quanevo.bfg.placeholder;

/**
 * The store this copy was installed from; it picks billing, attribution and store links.
 */
public class StorePlatform
{
	public enum StorePlatformType
	{
		GOOGLE_PLAY,
		AMAZON_APPSTORE
	}

	/**
	 * valueOf throws IllegalArgumentException if the string is not an exact constant name.
	 */
	public static StorePlatformType getStorePlatformType()
	{
		return StorePlatformType.valueOf(getStorePlatformTypeString());
	}

	/**
	 * The same store name the analytics config is given: an install from the Amazon app store is
	 * AMAZON_APPSTORE, any other installer, including none, GOOGLE_PLAY (the rule of Billing.create).
	 */
	public static String getStorePlatformTypeString()
	{
		App app = App.getApp();
		return "com.amazon.venezia".equals(app.getPackageManager().getInstallerPackageName(app.getPackageName()))
				? "AMAZON_APPSTORE" : "GOOGLE_PLAY";
	}
}
