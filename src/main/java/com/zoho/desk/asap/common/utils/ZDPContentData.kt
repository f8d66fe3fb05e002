/*
 * Immutable holder for one field; section defaults to an empty string, while type and value
 * default to null.
 */
package com.zoho.desk.asap.common.utils

class ZDPContentData constructor(
    val id: String,
    val displayLabel: String,
    val fieldType: String? = null,
    val section: String? = "",
    val isReadOnly : Boolean = false,
    val fieldValue : String? = null
)
