/*
 * Adapts a category callback so that the target category's lock flag is merged with the incoming
 * one before it is forwarded to onUpdate.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CategoryLockUpdater(private val onUpdate : ((CommunityCategoryEntity) -> Unit), private val category: CommunityCategoryEntity) :
    ((CommunityCategoryEntity) -> Unit) {
    override fun invoke(it: CommunityCategoryEntity) {
        // Logical OR keeps a category locked once either side is locked: unlocked target plus
        // locked input gives locked.
        category.isLocked = it.isLocked || category.isLocked
        onUpdate(category)
    }
}
