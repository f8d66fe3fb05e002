/*
 * Caches downloaded validation rules in the repository's validationRulesMap under groupKey, as a
 * one-entry map from ruleKey to the list, then hands the list to onRulesLoaded. On failure
 * onRulesLoaded receives null.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.api.response.ValidationRulesList

import java.util.ArrayList
import java.util.HashMap

internal class ValidationRulesCacheCallback(
    private val ruleKey: String,
    private val repository: TicketsRepository,
    private val groupKey: String,
    private val onRulesLoaded: (ArrayList<ValidationRule>?) -> Unit
): ZDPortalCallback.ValidationRulesCallback {
    override fun onValidationRulesDownloaded(validationRulesList: ValidationRulesList) {
        // A fresh map replaces any earlier entry for groupKey, so rules stored under other rule
        // keys in that group are dropped.
        val basemap = HashMap<String, ArrayList<ValidationRule>>()
        basemap.put(ruleKey, validationRulesList.data as ArrayList<ValidationRule>)
        repository.validationRulesMap.put(groupKey,basemap)
        onRulesLoaded(validationRulesList.data)
    }

    override fun onException(exception: ZDPortalException) {
        onRulesLoaded(null)
    }
}
