/*
 * Records each item's state in the shared SelectionState and, while that state is enabled, lets at
 * most one entry stay at 2 or 3.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview

internal class SingleSelectListener(
    private val state: SelectionState,
    private val key: String,
    private val owner: ItemSelection
) : ItemSelection.SelectionCallback {

    override fun onSelected(selectionState: Int) {
        state.selections[key] = selectionState
        if (!state.enabled) return
        state.apply {
            synchronized(lock) {
                val selectedCount = selections.values.count {
                    it == 2 || it == 3
                }
                // With two or more such entries, every other key is reset to 0 and every other
                // listener gets setEnabled(true).
                if (selectedCount > 1) {
                    selections.keys.forEach { if (it != key) selections[it] = 0 }
                    listeners.values.forEach { if (it != owner) it.setEnabled(true) }
                }
            }
        }
    }

}
