/*
 * Immutable value holder of three integers and an optional fourth, null by default.
 */
package com.zoho.desk.asap.utils

data class ZDPHomeMenuItem(val iconId : Int, val titleRes : Int, val descRes: Int, val submitBtnRes : Int? = null)
