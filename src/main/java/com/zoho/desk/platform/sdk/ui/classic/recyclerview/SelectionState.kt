/*
 * Shared selection data: per-key states, ItemSelection objects by key and a key set, all in
 * synchronized collections, plus a volatile enabled flag and a lock for multi-step updates.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview

import java.util.Collections
import java.util.HashMap
import java.util.HashSet

internal class SelectionState {
    var selections: MutableMap<String, Int> = Collections.synchronizedMap(HashMap())
    val listeners: MutableMap<String, ItemSelection> =
        Collections.synchronizedMap(HashMap())
    val keys: MutableSet<String> = Collections.synchronizedSet(HashSet())

    @Volatile
    var enabled: Boolean = true
    val lock = Any()
}
