/*
 * Waits 500 ms, then runs a search on the owner's trimmed searchString. If the query is blank or
 * shorter than two characters, it stops the search and clears the list instead.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.asap_tickets.databinders.ContactChipListBinder.ContactSearchBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchDebounceJob(private val owner: ContactSearchBinder) {

    suspend fun run() {
        delay(500L)
        // searchString is read after the pause, so the search uses whatever text was typed during
        // the wait.
        val q = owner.searchString?.trim()
        if (q.isNullOrBlank()) {
            owner.searchInProgress = false
            // Notify the UI on the main thread to clear its data
            CoroutineScope(Dispatchers.Main).launch { owner.uiHandler?.clearData() }
            return
        }
        // For example, "a " trims to one character and stops here.
        if (owner.searchString?.trim()?.length!! < 2) {
            owner.searchInProgress = false
            CoroutineScope(Dispatchers.Main).launch { owner.uiHandler?.clearData() }
            return
        }
        // Run the search with the trimmed query
        owner.uiHandler?.search(owner.searchString!!.trim())
    }
}
