/*
 * Logs each permission the activity asked for as granted or denied; the result is only logged, and
 * the request code is not read.
 */
package com.quanevo.bfg.placeholder;

import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Receives the answers to the activity's runtime permission requests.
 */
public class Permission
{
	private static final String LOG_TAG = "Permission";
	private final GameActivity m_Activity;

	public Permission(GameActivity activity)
	{
		m_Activity = activity;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Both bounds are checked, so a result array shorter than the permission list cannot be
		// indexed past its end.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++)
		{
			Log.d(LOG_TAG, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
		}
	}
}
