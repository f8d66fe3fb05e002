/*
 * Mutable holder for an action's optional id, icon, label and message.
 */
package com.zoho.desk.asap.common.utils

class ZDPActionField(var id: String? = null, var icon: Int? = null, var label: String? = null, var iconMessage: String? = null)
