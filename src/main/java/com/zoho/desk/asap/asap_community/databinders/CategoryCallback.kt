/*
 * Adapts a category lambda into a named function type that forwards each category entity
 * unchanged.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CategoryCallback(val callback: (CommunityCategoryEntity) -> Unit) : (CommunityCategoryEntity) -> Unit {
    override fun invoke(it: CommunityCategoryEntity) {
        (callback(it))
    }
}
