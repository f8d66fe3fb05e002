/*
 * AES-CBC helper whose key comes from a native library that loads when the class initializes.
 * encryptWithAES uses the SDK client ID for the IV and returns the ciphertext as Base64 text. A
 * key set through setCipherKey overrides the native key, but only for callers of getCipherKey.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtil {
	
	static {
		// Loading must come before any getkey call, since the native method is unbound until then.
		System.loadLibrary("native-clientportalframework-lib");
	}

	private static final String AES_MODE = "AES/CBC/PKCS5Padding";

	public static String encryptWithAES(String input, Context context) {

		try {
			// The key bytes use the platform default charset, and AES accepts only 16-, 24- or
			// 32-byte keys. Any other length fails in init, and the method returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(getkey().getBytes(), "AES");
			String clientId = IAMClientSDK.getInstance(context).getClientID();

			// The IV is the first 16 characters of the client ID. A shorter ID throws
			// StringIndexOutOfBoundsException, which the catch turns into null.
			IvParameterSpec iv = new IvParameterSpec(clientId.substring(0, 16).getBytes());

			Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] cipherText = cipher.doFinal(
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? input.getBytes(StandardCharsets.UTF_8) : input.getBytes(Charset.forName("UTF-8")));
			return Base64.encodeToString(cipherText, 10);

		} catch (Exception e) {
			// Every failure is reported only as null, including a null input or a null client ID.
			return null;
		}
	}

	private static native String getkey();

	private static String cipherKey = null;

	static void setCipherKey(String key) {
		cipherKey = key;
	}

	static String getCipherKey() {
		// A key set through setCipherKey wins; while none is set, the native key is used.
		// encryptWithAES calls getkey directly and does not see this override.
		return cipherKey != null ? cipherKey : getkey();
	}
}
