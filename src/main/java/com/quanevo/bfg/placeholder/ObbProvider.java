/*
 * Chooses how packed game resources are stored; the type comes from a fixed string, so
 * getObbProviderType yields INTERNAL_APK here.
 */
package com.quanevo.bfg.placeholder;

/**
 * internal isolated helper class for obb/jet/other resources storages and streamers
 */
class ObbProvider
{
	enum ObbProviderType
	{
		UNKNOWN,
		INTERNAL_APK,
		EXTERNAL,
		GOOGLE,
		INTERNAL_APK_LIBZIP,
		GOOGLE_PLAY_ASSET_DELIVERY
	}
	
	static ObbProviderType getObbProviderType()
	{
		String obbProviderTypeString = getObbProviderTypeString();
		// valueOf throws IllegalArgumentException for any string that does not exactly match a
		// constant name.
		ObbProviderType eObbProviderType = ObbProvider.ObbProviderType.valueOf(obbProviderTypeString);
		
		return eObbProviderType;
	}
	
	static String getObbProviderTypeString()
	{
		return "INTERNAL_APK";
	}
}
