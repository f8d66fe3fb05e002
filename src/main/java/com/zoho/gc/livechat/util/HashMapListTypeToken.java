/*
 * Gson TypeToken that captures ArrayList<HashMap<String, Object>>, so this generic type survives
 * erasure during deserialization.
 */
package com.zoho.gc.livechat.util;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public final class HashMapListTypeToken extends TypeToken<ArrayList<HashMap<String, Object>>> {

}
