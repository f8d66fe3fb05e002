/*
 * Shows a list of contact chips, optionally followed by an editable cell whose input drives a
 * nested search binder that suggests and adds contacts. The outer binder builds one row per
 * contact, puts the editable cell last, and bridges that cell to the search binder while binding
 * it. Typed text is debounced and turned into a search by account that drops contacts already
 * chipped. A tapped suggestion or a submitted valid email adds a chip. Both binders share the
 * contacts list and report input state through onValidityChange, and the search binder keeps
 * oldListData and currentListData for diffing.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalContactsAPI
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.ContactFetchAdapter
import com.zoho.desk.asap.asap_tickets.repositorys.ContactsListCallbackAdapter
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor keeps existingList itself, not a copy, so chips added or removed here change the
 * caller's list until updateContacts swaps in a new one.
 */
class ContactChipListBinder(
    context: Context, existingList: ArrayList<ASAPContact>, val showEditableCell: Boolean,
    var onValidityChange: ((Boolean) -> Unit)?
) : ZDPortalListBinder(context) {
    /**
     * Set to true when a chip is removed or a suggestion is added, so callers can tell the list
     * was edited.
     */
    var contactsChanged = false
    var contactsRepository: TicketsRepository =
        RepositoryLocator.getInstance().getAPIRepoInstance(context)
    /**
     * Binder that the editable cell is bridged to. It reads contacts to filter suggestions and
     * adds chips through the companion helpers.
     */
    val searchBinder = ContactSearchBinder(this, context)
    /**
     * Kept from the last binding of the editable cell so refreshEditableCell can redraw it. It
     * stays null until that cell has been bound.
     */
    private var editableCellData: ZPlatformViewData? = null
    var contacts: ArrayList<ASAPContact> = existingList

    class ContactSearchBinder(
        private val chipBinder: ContactChipListBinder,
        context: Context
    ) : ZDPortalListBinder(context) {
        /**
         * Makes sure the searching placeholder is emitted once per search. It is set after that
         * row is sent, and cleared when a search fails or the search string is null.
         */
        var searchInProgress = false
        /**
         * Unique id of the placeholder row.
         */
        private val typeId = "1010"

        /**
         * Compares rows by uniqueId only, so a suggestion whose contact fields changed but whose
         * id did not is treated as unchanged.
         */
        class ContactDiffUtil(private val searchBinder: ContactSearchBinder) :
            ZPlatformDiffUtil() {
            override fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // With no previous list, every row counts as new, so the whole list is redrawn.
                if (searchBinder.oldListData.isEmpty()) {
                    return false
                }
                return searchBinder.oldListData[oldItemPosition].uniqueId == searchBinder.currentListData[newItemPosition].uniqueId

            }

            override fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                if (searchBinder.oldListData.isEmpty()) {
                    return false
                }
                return searchBinder.oldListData[oldItemPosition].uniqueId == searchBinder.currentListData[newItemPosition].uniqueId
            }

        }

        override fun bindListItem(
            data: ZPlatformContentPatternData,
            list: ArrayList<ZPlatformViewData>
        ): ArrayList<ZPlatformViewData> {
            // Contact rows carry an ASAPContact and the placeholder row carries the localized
            // label, so at most one of these casts is non-null.
            val contactData = data.data as? ASAPContact
            val searchingString = data.data as? String
            for (viewData in list) {
                when (viewData.key) {
                    "ccChipNameLabel" -> {
                        viewData.setData(contactData?.name)
                    }

                    "ccChipEmailLabel" -> {
                        viewData.setData(contactData?.email)
                    }

                    "ccChipHolderImageView" -> {
                        // The placeholder text comes from the name and is passed with the photo
                        // URL. Both are null for the placeholder row.
                        val text = deskCommonUtil.getPlaceHolderText(contactData?.name)
                        val imageUrl = contactData?.photoUrl
                        viewData.setImageData(text, null, imageUrl)
                    }

                    "searchingLabel" -> {
                        viewData.setData(searchingString)
                    }
                }
            }
            return list
        }

        override fun initialize(
            data: Bundle?,
            onSuccess: () -> Unit,
            onFailure: (ZPUIStateType) -> Unit,
            uiHandler: ZPlatformOnListUIHandler,
            navigator: ZPlatformOnNavigationHandler
        ) {
            super.initialize(data, onSuccess, onFailure, uiHandler, navigator)
            // Reports success at once because nothing has to load before the first keystroke, then
            // renders the list segment.
            onSuccess()
            this.uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        }

        override fun onTextChange(
            viewTypeId: String,
            key: String,
            value: String?
        ) {
            super.onTextChange(viewTypeId, key, value)
            // Stored before the delayed check so that later keystrokes overwrite it, and each
            // pending coroutine compares its own value against the latest one. Example: typing
            // "ab" then "abc" within 400 ms makes the first check see "ab" != "abc" and skip,
            // while the second check refreshes once.
            searchString = value
            // Each keystroke starts its own scope and job. Earlier ones are not cancelled, but
            // they end without refreshing when the text has moved on.
            CoroutineScope(Dispatchers.IO + Job()).launch {
                delay(400)
                // Debounce of 400 ms. The refresh runs once the text has stayed the same during
                // the wait, or if it is blank.
                if (value == searchString || value?.isBlank() == true) {
                    withContext(Dispatchers.Main) { uiHandler?.refresh() }
                }
            }
            // An emptied field reports false right away, without waiting for the debounce.
            if (searchString.isNullOrBlank()) {
                chipBinder.onValidityChange?.invoke(false)
            }
        }

        override fun onTextSubmit(viewTypeId: String, key: String, value: String?) {
            super.onTextSubmit(viewTypeId, key, value)
            // Submitted text is treated as an email and looked up. Invalid input only triggers the
            // validity callback.
            value?.let { searchString ->
                addContactByEmail(chipBinder, searchString)
            }
        }

        override fun doPerform(action: String, data: ZPlatformPatternData?) {
            super.doPerform(action, data)
            // A tapped suggestion becomes a chip through the companion helper.
            if (action == "onSuggestionClick") {
                (data as? ZPlatformContentPatternData)?.let { addSuggestedContact(chipBinder, it) }
            }
        }

        override fun bindItems(
            data: ZPlatformContentPatternData,
            list: ArrayList<ZPlatformViewData>
        ): ArrayList<ZPlatformViewData> {
            return list
        }

        /**
         * A new diff helper is created on each request, and it reads this binder's old and current
         * lists.
         */
        override fun getDiffUtil(): ZPlatformDiffUtil {
            return ContactDiffUtil(this)
        }

        override fun getZPlatformListData(
            onSuccess: (list: ArrayList<ZPlatformContentPatternData>) -> Unit,
            onFailure: (ZPUIStateType) -> Unit,
            searchString: String?,
            force: Boolean
        ) {
            // The parameter shadows the searchString property. A null value means no search, so
            // the suggestions are cleared instead.
            if (searchString != null) {
                // Posted to the main thread. When no search is marked in progress, a single
                // placeholder row is shown before results arrive.
                GlobalScope.launch(Dispatchers.Main) {
                    if (!searchInProgress) {
                        onSuccess(
                            arrayListOf(
                                ZPlatformContentPatternData(
                                    typeId,
                                    deskCommonUtil.getString(context, R.string.DeskPortal_Label_searching),
                                    "SearchingHolder"
                                )
                            )
                        )
                        searchInProgress = true
                    }
                }
                // The trimmed text is sent as the searchStr parameter of searchByAccount.
                val searchStr = searchString.trim()
                val params = hashMapOf("searchStr" to searchStr)
                ZDPortalContactsAPI.searchByAccount(
                    ContactsListCallbackAdapter({ contacts ->
                        val newList = arrayListOf<ZPlatformContentPatternData>()
                        contacts.forEach { contact ->
                            if (!chipBinder.contacts.any { it.id == contact.id }) {
                                newList.add(
                                    ZPlatformContentPatternData(
                                        contact.id,
                                        contact, "contactHolder"
                                    )
                                )
                            }
                        }
                        // The current list becomes the old one before it is replaced, which gives
                        // the diff helper both sides of the change.
                        oldListData.clear()
                        oldListData.addAll(currentListData)
                        currentListData.clear()
                        currentListData.addAll(newList)
                        onSuccess(newList)
                    }, {
                        // On failure, both lists are emptied and the flag is reset, so the next
                        // search shows the placeholder again.
                        oldListData.clear()
                        currentListData.clear()
                        searchInProgress = false
                    }), params
                )
            } else {
                oldListData.clear()
                currentListData.clear()
                searchInProgress = false
            }
        }
    }

    override fun doPerform(action: String, data: ZPlatformPatternData?) {
        super.doPerform(action, data)
        if (action == "clearCcChip") {
            // The cast throws when a clearCcChip action arrives without content pattern data.
            data as ZPlatformContentPatternData
            contactsChanged = true
            // The contact is removed from the model first and then its row from the UI, which
            // keeps the two in step.
            contacts.remove(data.data as? ASAPContact)
            uiHandler?.removeData(data)
        }
    }

    fun updateContacts(contacts: ArrayList<ASAPContact>) {
        // A fresh list is filled, so the caller's list is not shared after this call, and then the
        // UI reloads from it.
        this.contacts = arrayListOf()
        this.contacts.addAll(contacts)
        uiHandler?.refresh()
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val contactData = data.data as? ASAPContact
        for (viewData in list) {
            when (viewData.key) {
                "ccChipLabel" -> {
                    viewData.setData(contactData?.name)
                }

                "ccChipHolderImageView" -> {
                    val imageText = deskCommonUtil.getPlaceHolderText(contactData?.name)
                    viewData.setImageData(imageText, null, contactData?.photoUrl)
                }

                "ccChipClearIcon" -> {
                    val closeIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_close)
                    viewData.setImageData(null, closeIcon)
                }

                "editableCell" -> {
                    // Bridging hands this cell's list data to searchBinder, and the hint is set on
                    // the bridged data.
                    editableCellData = viewData
                    val bridgedData = viewData.setListDataBridge(searchBinder)
                    val hint = deskCommonUtil.getString(context, R.string.DeskPortal_Options_enterMail)
                    bridgedData.setData(null, hint)
                }
            }
        }
        return list
    }

    override fun getZPlatformListData(
        onSuccess: (list: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFailure: (ZPUIStateType) -> Unit,
        segmentType: String?,
        force: Boolean
    ) {
        // Builds one row per contact, keyed by contact.id, and appends the editable cell last.
        // Example: two contacts with showEditableCell give three rows, with the editable cell at
        // index 2.
        val list = arrayListOf<ZPlatformContentPatternData>()
        contacts.forEach { contact ->
            list.add(
                ZPlatformContentPatternData(
                    contact.id,
                    contact
                )
            )
        }
        if (showEditableCell) {
            list.add(ZPlatformContentPatternData("editableCell", null, "editableCell"))
        }
        onSuccess(list)
    }

    override fun initialize(
        data: Bundle?,
        onSuccess: () -> Unit,
        onFailure: (ZPUIStateType) -> Unit,
        uiHandler: ZPlatformOnListUIHandler,
        navigator: ZPlatformOnNavigationHandler
    ) {
        super.initialize(data, onSuccess, onFailure, uiHandler, navigator)
        // Same start-up as the search binder: success is reported at once, then the list segment
        // renders.
        onSuccess()
        this.uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
    }

    companion object {
        /**
         * Redraws only the stored editable cell, and does nothing before that cell has been bound.
         */
        fun ContactChipListBinder.refreshEditableCell() {
            editableCellData?.let { uiHandler?.updateSegmentItemUI(ZPSegmentType.listItem, it) }
        }

        private fun addContactByEmail(chipBinder: ContactChipListBinder, email: String) {
            // An invalid email reports true through onValidityChange.
            if (!chipBinder.deskCommonUtil.isValidEmail(email)) {
                chipBinder.onValidityChange?.invoke(true)
            }
            // The lookup runs only for a valid email while there are fewer than 20 chips. At 20
            // chips, a valid email is ignored and no callback fires.
            if (chipBinder.deskCommonUtil.isValidEmail(email) && (chipBinder.contacts.size < 20)) {
                val callback = EmailLookupSuccessHandler(chipBinder)
                val errorCallBack = EmailLookupFailHandler(chipBinder, email)
                ZDPortalContactsAPI.getContactByEmail(
                    ContactFetchAdapter(callback, errorCallBack), email,
                    null
                )
            }
        }

        fun addSuggestedContact(
            chipBinder: ContactChipListBinder,
            data: ZPlatformContentPatternData
        ) {
            // Choosing a suggestion reports false, marks the list changed, and adds the contact to
            // the model before its row is inserted.
            chipBinder.onValidityChange?.invoke(false)
            chipBinder.contactsChanged = true
            chipBinder.contacts.add(data.data as ASAPContact)
            // The insert index skips the trailing editable cell. Example: with two chips and the
            // editable cell at index 2, adding the contact makes the size 3, so it is inserted at
            // 3 - 1 = 2, just before the editable cell.
            chipBinder.uiHandler?.insertData(data, chipBinder.contacts.size - if(chipBinder.showEditableCell) 1 else 0)
        }
    }
}
