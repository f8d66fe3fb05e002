/*
 * Picks the working category for AddEditTopicBinder once a category list arrives, then leaves the
 * dispatcher group so code waiting on it can go on.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup

class CategoryListCallback(private val group: ASAPDispatcherGroup, private val binder: AddEditTopicBinder) :
    Function1<ArrayList<CommunityCategoryEntity>?, Unit> {
    /**
     * A null or empty list leaves the binder's category state unchanged, but the group is still left below.
     */
    override fun invoke(p1: ArrayList<CommunityCategoryEntity>?) {

        p1?.takeIf { it.isNotEmpty() }?.let {
            binder.currentCateList = binder.toHashMap(it)
            val sublist: CommunityCategoryEntity?
            binder.currentCategId = if (binder.currentCategId != null) {
                // A previously chosen id is kept only if it appears in the new list; otherwise the
                // first category wins, so a saved id 7 against ids [3, 5] gives 3.
                sublist = it.firstOrNull { ct -> ct.id == binder.currentCategId }
                if (sublist != null) {
                    sublist.id
                } else {
                    it[0].id
                }
            } else {
                it[0].id
            }
            // The name comes from the map just built from this same list.
            binder.currentCategName = binder.currentCateList[binder.currentCategId!!]
        }

        // Runs even when no categories came back, so the group is released on every result.
        group.leave()
    }
}
