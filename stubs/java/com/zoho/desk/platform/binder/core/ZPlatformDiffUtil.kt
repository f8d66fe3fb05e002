// Stand-in for the help-desk platform's list diff hook (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core

/** A binder's own comparison of its old and new list entries, by index, used to animate list updates. */
abstract class ZPlatformDiffUtil {
    abstract fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean
    abstract fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean
}
