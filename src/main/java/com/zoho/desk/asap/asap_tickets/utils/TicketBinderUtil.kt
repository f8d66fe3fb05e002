/*
 * Binds ticket data to platform view items by switching on each item's key, and prepares helper
 * values for ticket forms and the reply screen. One shared instance holds the context, the common
 * utilities, the repository locator, the tickets database and a Gson instance. renderTicketField
 * and renderTicketMeta are called once per view item and change only the items whose key they
 * recognise. Field labels and section names are looked up in string resources through
 * getStringFromRes, falling back to the text from the server. passDataToTicketReply packs a thread
 * or comment as JSON, with flags, into a Bundle for the reply screen.
 */
package com.zoho.desk.asap.asap_tickets.utils

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.ConversationItem
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.localdata.DeskTicketsDatabase
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

class TicketBinderUtil(private val context: Context) {

    private val deskCommonUtil = DeskCommonUtil.getInstance()
    private val ticketUtil = RepositoryLocator.getInstance()
    private val ticketsDB = DeskTicketsDatabase.getInstance(context)
    /**
     * Turns comment, thread and contact objects into the JSON strings stored in reply bundles.
     */
    private var gson = Gson()

    companion object {

        private var instance: TicketBinderUtil? = null

        // The instance keeps the context from the first call, and any context passed on a later
        // call is ignored.
        fun getInstance(c: Context): TicketBinderUtil {

            if (instance == null) {
                instance = TicketBinderUtil(c)
            }
            return instance as TicketBinderUtil
        }
    }

    /**
     * Keeps only entries whose data is a FilterOption that is neither hidden nor read-only, and
     * drops null values and other data types. The result is a plain HashMap, so the form order of
     * the LinkedHashMap is not kept.
     */
    fun getCurrentVisibleViewsIntheForm(patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData>): HashMap<String, ZPlatformContentPatternData> {

        val filteredViewsMap = HashMap<String, ZPlatformContentPatternData>()

        patternDataMap.forEach { patternData ->

            patternData.value?.let {
                val data = it.data
                if (data is FilterOption && !data.hidden && !data.readOnly) {
                    filteredViewsMap[patternData.key] = it
                }
            }
        }
        return filteredViewsMap
    }

    fun renderTicketField(item: ZPlatformViewData, ticketProperty: FilterOption?) {

        var field = ticketProperty?.ticketField
        when (item.key) {

            "zpStaticToolTip" -> {

                // The tooltip shows here as static text only when its type is "placeHolder". The
                // "zpinfoIcon" case below covers the "icon" type.
                item.setHide(field?.toolTip == null || field.toolTipType != "placeHolder")
                item.setData(field?.toolTip)

            }

            "zplabel" -> {

                // Translation changes displayLabel on the shared TicketField object itself, not on
                // a copy.
                field = checkAndGetTranslatedFieldValue(field)
                item.setData(field?.displayLabel)
            }

            "zpePHIlabel" -> {

                // A null isPHI counts as not PHI, so the label stays hidden unless the flag is
                // exactly true.
                item.setHide(field?.isPHI != true)
                item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_ephi))
            }

            "zpePHIIcon" -> {

                item.setHide(field?.isPHI != true)
                item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_field_ephi))
            }

            "zpinfoIcon" -> {

                // The tooltip text is passed as the item's second data argument while the info
                // drawable is shown as the icon.
                item.setHide(field?.toolTip == null || field.toolTipType != "icon")
                item.setData(null, field?.toolTip)
                item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_field_info))
            }
        }
    }

    fun renderTicketMeta(ticketResponse: TicketEntity?, item: ZPlatformViewData, isFullTime: Boolean = false, currentStatus : String? = null) {

        when (item.key) {

            "zpsubject" -> item.setData(ticketResponse?.subject)

            "zpticketnumber" -> item.setData("#"+ticketResponse?.ticketNumber)

            "zpchannelicon" -> {
                // A missing ticket configuration leaves the icon visible. It is hidden only when a
                // configuration exists and disallows the ticket channel.
                val channelIconData = item.setImageData(null,deskCommonUtil.getDrawable(context,ticketUtil.getChannelIcon(ticketResponse?.channel)))
                val config = RepositoryLocator.getInstance().ticketConfiguration
                channelIconData.setHide(config != null && !config.isTicketChannelAllowed)
            }

            "zptime" -> {
                val displayTimeISO = deskCommonUtil.getDisplayTime(context, ticketResponse?.createdTime)
                // isFullTime picks a full date, while the default gives relative elapsed-time
                // text, both from the same display-time value.
                var timeElapsed = if (isFullTime) deskCommonUtil.getFullDisplayDate(
                    context,
                    displayTimeISO
                ) else deskCommonUtil.calculateTimeElapsed(context, displayTimeISO)
                item.setData(timeElapsed)

            }

           "zpticketowner" -> {  item.setData(ticketResponse?.creatorName)}

           "zpticketstatus" -> item.setData(deskCommonUtil.getString(context,R.string.DeskPortal_Tickets_Label_overdue))

           "zprepliescount" -> {
               // The thread count goes in as text and as an integer along with the singular and
               // plural resource ids. A count of "0" hides the item, but a null count leaves it
               // visible.
               item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_Reply, R.string.DeskPortal_Ticket_Label_Replies, ticketResponse?.threadCount ?: "" , ticketResponse?.threadCount?.toInt() ?: 0))
               if(ticketResponse?.threadCount =="0"){
                   item.setHide(true)
               }
           }
            "zprepliescountseparator" -> {
                if(ticketResponse?.threadCount =="0"){
                    item.setHide(true)
                }
            }

            "zpticketnumberseparator" -> {
                val config = RepositoryLocator.getInstance().ticketConfiguration
                item.setHide(config != null && !config.isTicketChannelAllowed)
            }

            "zpdepartmentname" -> {
                    // The department name comes from the local database, and the item hides when
                    // no name is found or it is empty.
                    val deptName = ticketsDB.departmentDao().getDeptNameInCustPortal(ticketResponse?.departmentId)?.deptName
                    item.setData(deptName)
                    item.setHide(deptName.isNullOrEmpty())
            }

            "zpUserImage" -> {
                // The default agent drawable goes with the assignee photo URL, and the whole image
                // hides when there is no URL.
                item.setImageData(null,deskCommonUtil.getDrawable(context,R.drawable.zdp_ic_agent_default), ticketResponse?.assigneePhotoURL)
                    .setHide(ticketResponse?.assigneePhotoURL.isNullOrEmpty())
            }

            "zpTicketStatusHolder" -> {
                var isOverDue = false
                with(RepositoryLocator.getInstance()) {

                    // The ticket is overdue when the status is not "Closed" (case ignored, and a
                    // null status counts as not closed), a due date exists, and the current time
                    // is past the parsed due date. For example, with status "Open" and a due date
                    // one hour ago, the difference is positive and the holder is shown.
                    isOverDue = !"Closed".equals(currentStatus, ignoreCase = true) && ticketResponse?.dueDate != null && (System.currentTimeMillis() - this.parseDate(
                        ticketResponse.dueDate ?: ""
                    ).time > 0)
                        item.setHide(!isOverDue)
                }
            }

        }
    }

    // Translations are looked up as string resources named "DeskPortal.Ticket.Field.<id>"
    private fun getStringFromRes(id : String?) : String? {

        val packageName = this.context.getPackageName()
        val stringID = this.context.getResources().getIdentifier(
            "DeskPortal.Ticket.Field." + id, "string", packageName).let {
                // getIdentifier returns 0 when no resource has that name, and this method then
                // returns null so callers can fall back.
                if (it != 0) {
                    return DeskCommonUtil.getInstance().getString(context, it)
                }
                return null
            }
    }

    fun checkAndGetTranslatedFieldValue(ticketField: TicketField?) : TicketField ? {

        // Custom fields keep the label from the server. For other fields, the apiName is the
        // resource key, so "subject" looks up "DeskPortal.Ticket.Field.subject".
        if(ticketField != null && !ticketField.isCustomField ) {
            val label = getStringFromRes(ticketField.apiName)
            ticketField.displayLabel = label ?: ticketField.displayLabel
        }
        return ticketField
    }

    fun checkAndTranslateSectionName(sectionName : String?) : String ?{

        // Two fixed English section names map to resource keys, and any other name is used as its
        // own key. For example, "Case Information" becomes "ticketInformation", and if that
        // resource is missing the original name is returned.
        val sectionNameApiKey = if (sectionName == "Case Information") "ticketInformation"
        else if (sectionName == "Additional Information") "additionalInformation"
        else sectionName

        return getStringFromRes(sectionNameApiKey) ?: sectionName
    }


    /**
     * For account, assignee, layout and product, this returns the related object's name rather
     * than its id. Any unlisted apiName gives null.
     */
    fun getTicketPropValueFromTicketResponse(apiName: String?, details: Ticket?) : String?{

        return when(apiName){

            "accountId" -> details?.account?.accountName

            "dueDate" -> details?.dueDate

            "assigneeId" -> details?.assignee?.name

            "subCategory" ->  details?.subCategory

            "subject" -> details?.subject

            "phone" -> details?.phone

            "departmentId" -> details?.departmentId

            "status" -> details?.status

            "category" -> details?.category

            "description" -> details?.description

            "language" -> details?.language

            "layoutId" -> details?.layoutDetails?.layoutName

            "priority" -> details?.priority

            "productId" -> details?.product?.productName

            "email" -> details?.email

            "classification" -> details?.classification

            "channel" -> details?.channel

            else -> {null}
        }

    }

    fun passDataToTicketReply(action: String,ticketId : String, threadData: ConversationItem?, commentData: TicketCommentEntity?, enableCC : Boolean, contactsData: List<ASAPContact>? = null,channel: String?): Bundle {

        var replyBundle = Bundle()

        when(action){

            "zpComment","commentEdit"->{

                // The comment JSON is added only when a comment is given. The bundle carries the
                // request key, ticket id and type flags either way.
                commentData?.let {replyBundle.putString("conversation",gson.toJson(it))}

                replyBundle.putString("reqKey", action)
                replyBundle.putString("ticketId",ticketId)
                // convType 1 marks a comment and 0 marks a reply. eventType is 1 only for the edit
                // actions.
                replyBundle.putInt("convType",1)
                val editType = if(action=="commentEdit") 1 else 0
                replyBundle.putInt("eventType",editType)

            }

            "zpReply","editDraft" -> {

                // Without a thread to reply to, a placeholder thread with the id "firstThread" is sent
                threadData?.let { replyBundle.putString("conversation",gson.toJson(it)) }?:
                replyBundle.putString("conversation",gson.toJson(TicketThreadEntity().apply { id="firstThread" }))

                // Contacts are stored only when the list is non-empty, so readers must handle a
                // missing "contactsData" key.
                if(contactsData != null && contactsData.isNotEmpty()){
                    replyBundle.putString("contactsData",gson.toJson(contactsData))
                }

                replyBundle.putString("reqKey", action)
                replyBundle.putString("ticketId",ticketId)
                replyBundle.putInt("convType",0)
                val editType = if(action=="editDraft") 1 else 0
                replyBundle.putInt("eventType",editType)
                // The CC flag and the ticket channel are set only for replies and drafts, not for
                // comments.
                replyBundle.putBoolean("isCCEnabled",enableCC)
                replyBundle.putString("ticketChannel",channel)

            }

        }
        // Any other action yields an empty Bundle.
        return  replyBundle
    }

    /**
     * Keeps the original order and drops only zero-length strings, so strings made of whitespace
     * remain.
     */
    fun removeEmptyStrings(list: List<String>): ArrayList<String> {

        val modifiedList = ArrayList<String>()

         list.forEach {
            if (it.length > 0) {
                modifiedList.add(it)
            }
        }
        return modifiedList
    }

    /**
     * Setting the type to "icon" makes renderTicketField show this CC text through the info icon
     * rather than as a static tooltip. The field passed in is changed in place.
     */
    fun updateTooltipForCC(field: TicketField){

        field.toolTip = deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Toast_cc_tooltip)
        field.toolTipType = "icon"

    }



}
