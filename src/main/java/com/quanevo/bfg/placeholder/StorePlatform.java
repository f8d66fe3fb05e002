package com.quanevo.bfg.placeholder;

/**
 * The store this build is published on; it picks billing, attribution and store links.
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
	 * The same store name the analytics config is given.
	 */
	public static String getStorePlatformTypeString()
	{
		return "GOOGLE_PLAY";
	}
}
