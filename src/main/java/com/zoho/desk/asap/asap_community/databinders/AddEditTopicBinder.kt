/*
 * Drives a form for creating or editing a community topic. The root categories and the topic types
 * load in parallel, and only when both have arrived is the row list built: type, title, content,
 * an optional category and sub-category, tags and notify. After that, user edits reach the
 * current* fields through the text, focus and check callbacks, and picker screens report back
 * through onResultData under the same field ids. Submitting validates the form, may move the topic
 * to another category, strips tags from the content through the web view handler and then uploads.
 * View updates only take effect after bindListItem and bindTopNavigation have cached the views in
 * typeVsView, pickListHolderVsView and the draft fields.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.CommunityTopicEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.utils.CommunityConfigHolder
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDPContentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Edit-list binder for the add/edit topic screen; c is the context handed to the parent binder and
 * used to create the repository.
 */
class AddEditTopicBinder(var c: Context) : ZDPortalEditListBinder(c) {

    /**
     * Set from the "topicData" argument in initialize, or replaced after a draft is fetched;
     * non-null means an existing topic is open, which changes the toast texts, the menu options
     * and whether the drafts button shows.
     */
    internal var topicData: TopicEntity? = null
    /**
     * Root category id; it comes from the "communityCategId" argument, or from the first loaded
     * root category when that argument is absent.
     */
    internal var currentCategId:String?=null
    /**
     * When non-null, this sub-category is the category sent on submit in place of currentCategId.
     */
    private var currentSubCategId:String?=null
    private var currentTopicId: String? = null
    /**
     * The "reqKey" argument; the value "topicEdit" leaves the category and sub-category rows out
     * of the form.
     */
    private var requestFromId: String? = null
    /**
     * Set when a draft is picked from the drafts screen; it is passed to uploadTopic and changes
     * the toast texts.
     */
    internal var isDraft = false
    /**
     * Set once the detail screen has been opened after a submit, so that resumeFromBackStack
     * returns topicDataAfterSumission to the earlier screen.
     */
    private var isTopicViewStarted = false
    private var topicDataAfterSumission: CommunityTopic? = null
    internal var currentCategName: String? = null
    private var currentSubCategName: String? = null
    private var currentTitle: String? = null
    private var currentContent: String? = null
    private var currentType: String? = null
    private var currentNotify = false
    /**
     * Stays null until the first drafts fetch answers; bindTopNavigation hides the drafts button
     * for a zero count but not for null.
     */
    private var draftsCount: Int? = null

    /**
     * These ids serve as row unique ids, as request keys for picker navigation and as the keys
     * getBundle and onResultData switch on.
     */
    private val ID_TITLE = "1"
    private val ID_CONTENT = "2"
    private val ID_CATEGORY = "3"
    private val ID_SUB_CATEGORY = "4"
    private val ID_TAGS = "5"
    private val ID_NOTIFY = "6"
    private val ID_TYPE_LABEL = "7"

    private val communityUtil = CommunityConfigHolder.getInstance()
    private val communityRepository = CommunityRepository.factory.getInstance(c);

    /**
     * Root category id to name, in load order; it is sent as "pickListData" to the category picker
     * and used to look up currentCategName.
     */
    internal var currentCateList: LinkedHashMap<String,String> = linkedMapOf()
    /**
     * Children of currentCategId, rebuilt by configureSubCategList and sent to the sub-category
     * picker.
     */
    private var currentSubCategList: LinkedHashMap<String,String> = linkedMapOf()

    private var draftsHolder: ZPlatformViewData? = null
    private var draftsCountView: ZPlatformViewData? = null
    /**
     * The "zpeditfield" view of each row by field id, filled in bindListItem; updateListItemField
     * and updateListItemCheckBox do nothing for ids not bound yet.
     */
    private val typeVsView: HashMap<String, ZPlatformViewData> = hashMapOf()
    /**
     * Row views whose key is "Label", "LookUp" or "Boolean", by row id; loadExistingTopic hides
     * the category rows through them.
     */
    private val pickListHolderVsView: HashMap<String, ZPlatformViewData> = hashMapOf()
    private var tagsView: ZPlatformViewData? = null
    private var tagsBinder: TagsBinder? = null
    private var moreOption: ZPlatformViewData? = null


    /**
     * Content editor bridge; its change callback validates only when the text differs from
     * currentContent, so echoing the same content back does not reset the error state.
     */
    private val webViewHandler = ZDPortalWebViewBinder(context, null, onContentChange = { changedText ->
        if (currentContent != changedText) {
            isValidContent(changedText)
        }
    }, hint = R.string.DeskPortal_Label_content_hint)

    /**
     * Switched to the edit source in initialize when a topic is passed; used in the submit and
     * cancel events.
     */
    private var sourceOfTheEvent = ZDeskEvents.SourceOfTheEvent.COMMUNITY_ADD_TOPIC
    private var actionName = ZDeskEvents.ActionName.COMMUNITY_ADD_TOPIC_SUBMIT

    /**
     * Topic type code to its localized label, filled in server order; used as picker data and to
     * show the label of currentType.
     */
    private val communityTypes: LinkedHashMap<String, String> = linkedMapOf()

    /**
     * Handed to each TagsBinder created in bindListItem.
     */
    private var tagList: ArrayList<CommunityTopicTag> = ArrayList()

    // Key of the lookup field whose picker is currently open
    private var currentField = ""

    /**
     * Starts both loads under one dispatch group, so the row list is built only after the
     * categories and the types have both returned; a failure of either load goes to onFail with an
     * error state.
     */
    override fun getZPlatformEditListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // Each load enters the group before it starts and leaves when it succeeds; notify runs its
        // block once every enter has been matched.
        val dispatchGroup = ASAPDispatcherGroup();

        dispatchGroup.enter();
        communityRepository.loadRootCategItems({ items: ArrayList<CommunityCategoryEntity> ->
            currentCateList = toHashMap(items)
            // An id passed in the arguments is kept; otherwise the first root category is chosen,
            // or null when the list is empty.
            if (currentCategId == null) {
                currentCategId = items.firstOrNull()?.id
            }
            // Refreshes currentCategName from the new list; the row itself is updated only if it
            // has already been bound.
            checkAndUpdateCateg()
            dispatchGroup.leave()
        }, { e: ZDPortalException ->
            noDataErrorDesc = (
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Label_locked_category_error_description
                )
            )
            // A failed category load switches the empty state to the locked-category message,
            // label and light and dark images.
            noDataErrorRes = R.string.DeskPortal_Label_locked_category_error_label
            noDataErrorImg = R.drawable.zdp_ic_locked_category_error
            noDataErrorImgDark = R.drawable.zdp_ic_locked_category_error_night
            ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, e, false)
        })
        dispatchGroup.enter();
        communityRepository.fetchTopicTypes(
            { typeList: ArrayList<String> ->
                if(currentType==null){
                    // With no type chosen yet, the default type from the preferences is used, or
                    // an empty string when there is no preference.
                    currentType = communityRepository.preference?.defaultTopicType?:""
                }
                // Only these four codes get a label; any other code returned by the server is left
                // out of communityTypes and so cannot be picked.
                typeList.forEach {type->
                    when(type){
                        "DISCUSSION" -> {
                            communityTypes["DISCUSSION"] = deskCommonUtil.getString(context,R.string.DeskPortal_Community_topic_type_discussion)
                        }
                        "IDEA" -> {
                            communityTypes["IDEA"] = deskCommonUtil.getString(context,R.string.DeskPortal_Community_topic_type_idea)
                        }
                        "QUESTION" -> {
                            communityTypes["QUESTION"] = deskCommonUtil.getString(context,R.string.DeskPortal_Community_topic_type_question)
                        }
                        "PROBLEM" -> {
                            communityTypes["PROBLEM"] = deskCommonUtil.getString(context,R.string.DeskPortal_Community_topic_type_problem)
                        }
                    }
                }
                dispatchGroup.leave();
            },
            { e: ZDPortalException ->
                ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, e, false)
            }
        );
        dispatchGroup.notify {
            // Runs before the rows are built so that currentSubCategName is already known when the
            // sub-category row binds.
            configureSubCategList();
            val list = arrayListOf<ZDPContentData>()
            list.add(ZDPContentData(ID_TYPE_LABEL,deskCommonUtil.getString(context,R.string.DeskPortal_Community_Label_topic_type),"LookUp"))
            list.add(ZDPContentData(ID_TITLE,deskCommonUtil.getString(context,R.string.DeskPortal_Label_add_title_hint),"Text"))
            list.add(ZDPContentData(ID_CONTENT,deskCommonUtil.getString(context,R.string.DeskPortal_Label_Description),"Textarea"))
            // For example, reqKey "topicEdit" gives five rows: type, title, content, tags and
            // notify; any other value gives seven.
            if(requestFromId!="topicEdit") {
                list.add(
                    ZDPContentData(
                        ID_CATEGORY,
                        deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_section_subheading),
                        "LookUp"
                    )
                )
                list.add(
                    ZDPContentData(
                        ID_SUB_CATEGORY,
                        deskCommonUtil.getString(context, R.string.DeskPortal_Label_sub_categ_hint),
                        "LookUp"
                    )
                )
            }
            list.add(ZDPContentData(ID_TAGS, deskCommonUtil.getString(context, R.string.DeskPortal_Label_tags),"ChipForTag"))
            list.add(ZDPContentData(ID_NOTIFY, deskCommonUtil.getString(context, R.string.DeskPortal_Label_notify_me_hint),"zpNotificationCell"))

            val joinedList = arrayListOf<ZPlatformContentPatternData>();
            // Each row's unique id is its field id, so later callbacks and view maps are keyed by
            // the ID_* values.
            list.forEach { data->
                joinedList.add(ZPlatformContentPatternData(data.id,data,data.fieldType));
            }
            onSuccess(joinedList);
            // Drafts are counted only after the form is shown; a failure there keeps what the user
            // entered.
            updateDraftsCount();
            // isErrorShowing is raised in initialize on a fresh start and keeps the more and
            // drafts items hidden; clearing it and re-rendering the top bar shows them now that
            // the form exists.
            if(isErrorShowing){
                isErrorShowing = false
                uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
            }
        }

    }

    /**
     * Reads the children of currentCategId from the local database. With none, the sub-category is
     * cleared; otherwise a selected id that is still in the list is kept, else the first child is
     * taken. For example, children [a, b] with "b" selected stay on b, while with "z" selected the
     * choice falls back to a.
     */
    private fun configureSubCategList() {
        val list = communityRepository.database.deskCommunityCategoryDAO().getPublicCommunityCategories(currentCategId).takeIf { it.isNotEmpty() }
        if (list == null) {
            currentSubCategId = null
            currentSubCategName = null
        } else {
            currentSubCategList = toHashMap(list)

            if (currentSubCategId != null) {
                currentSubCategId = list.firstOrNull { it.id == currentSubCategId }?.id ?: list[0].id
            } else {
                currentSubCategId = list[0].id
            }
            // currentSubCategId has just been set on both branches above, so the non-null
            // assertion holds here.
            currentSubCategName = currentSubCategList[currentSubCategId!!]
        }
        checkAndUpdateSubCateg()
    }

    /**
     * Copies a stored topic into the form state and its bound views, so it must run after the rows
     * are bound (onListRendered or a fetched draft).
     */
    private fun loadExistingTopic(topic: TopicEntity) {
        currentTopicId = topic.id;

        updateListItemField(ID_TITLE, topic.subject)
        currentTitle = topic.subject
        currentContent = topic.content
        // The editor is only updated for non-null content, while currentContent takes the value
        // either way.
        topic.content?.let { webViewHandler.updateContent(it) }

        tagsBinder?.setTags(topic.tag)
        currentNotify = topic.notifyMe;
        updateListItemCheckBox(ID_NOTIFY,currentNotify)
        // When a draft is opened, attachments already held by the form are cleared before the
        // draft's own are set.
        if (isDraft) {
            clearAttachments()
        }
        topic.attachments?.let {
            setAttachments(
                it,
                topicData!!.id,
                null,
                2
            )
        }

        currentType = topic.type;
        updateListItemField(ID_TYPE_LABEL,communityTypes[topic.type])


        // For a published topic the category rows are hidden, and its categoryId is kept as the
        // sub-category. Then sendAction sends that id, which equals topicData.categoryId, so no
        // move happens unless the category changes.
        if (!topic.isDraft) {
            currentSubCategId = topic.categoryId;
            pickListHolderVsView[ID_CATEGORY]?.let {
                it.hide = true
                uiHandler?.updateListItemUI(ID_CATEGORY, it)
            }
            pickListHolderVsView[ID_SUB_CATEGORY]?.let {
                it.hide = true
                uiHandler?.updateListItemUI(ID_SUB_CATEGORY, it)
            }
        } else {
            // For a draft the stored category is resolved locally: a category without a parent
            // becomes the root, and one with a parent becomes the sub-category under that parent.
            // If the lookup finds nothing, the earlier selection stays.
            communityRepository.database.deskCommunityCategoryDAO().getCategoryById(topic.categoryId)
                ?.let { categ ->
                    if (categ.parentCategoryId.isNullOrEmpty()) {
                        currentSubCategId = null
                        currentCategId = categ.id
                    } else {
                        currentCategId = categ.parentCategoryId
                        currentSubCategId = categ.id
                    }
                    configureSubCategList()
                    checkAndUpdateCateg()
                }
        }
    }

    /**
     * Submits only after isAllDataAvailable passes; the target category is the sub-category when
     * one is chosen, else the root.
     */
    override fun sendAction() {
        super.sendAction()
        if (isAllDataAvailable()) {
            var categoryId: String
            if (currentSubCategId != null) {
                categoryId = currentSubCategId!!
            } else {
                categoryId = currentCategId!!
            }


            // After success, shows the toast, updates the cached drafts, logs the submit event and
            // then either returns a result or opens the new topic's detail screen.
            fun onSuccess(data: CommunityTopic){
                uiHandler?.showToast(getToastMessage(R.string.DeskPortal_Toastmsg_draft_added_success, R.string.DeskPortal_Toastmsg_topic_added_success, R.string.DeskPortal_Toastmsg_draft_update_success, R.string.DeskPortal_Toastmsg_topic_update_success))
                communityRepository.updateDrafts(data, isDraft, isSaveAsDraft)
                triggerAnEvent(
                    ZDeskEvents.ScreenName.COMMUNITY_NEW_TOPIC,
                    ZDeskEvents.Event.CLICK,
                    sourceOfTheEvent,
                    actionName,
                    null,
                    null
                )
                topicDataAfterSumission = data
                // Editing a published topic or saving as a draft returns the result at once. A new
                // topic, or a draft being published, opens the detail screen instead.
                if ((topicData != null && !isDraft) || isSaveAsDraft) {
                    checkAndSetResultToPrevBinders(data)
                } else {
                    // Marked so that coming back from the detail screen passes
                    // topicDataAfterSumission on through resumeFromBackStack.
                    isTopicViewStarted = true
                    navHandler?.run {
                        startNavigation(
                            ZPlatformNavigationData().passOn().add()
                                .setRequestKey("topicView")
                                .setNavigationKey("communityTopicDetailViewScreen")
                                .passData(
                                    getBundle("topicView")
                                        .apply {
                                            putString("topicData", gson.toJson(data))
                                            putString("communityTopicId",data.id)
                                        }).build()
                        )
                    }
                }
            }

            // On failure the loader, the loading flag and the draft flag are reset and the top bar
            // is redrawn, so the user can submit again.
            fun onFail(e:ZDPortalException){
                serverErrorMsg=
                    getToastMessage(
                        R.string.DeskPortal_Toastmsg_draft_added_failed,
                        R.string.DeskPortal_Toastmsg_topic_added_failure,
                        R.string.DeskPortal_Toastmsg_draft_updated_failed,
                        R.string.DeskPortal_Toastmsg_topic_update_failure
                    );
                handleErrorToast(e)
                hideLoader()
                isdataloading = false
                isSaveAsDraft = false
                uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
            }
            // While isdataloading is set, bindTopNavigation keeps the drafts button hidden; the
            // bar is redrawn to apply that.
            isdataloading = true
            showLoader()
            uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)

            // A move is requested only for a loaded topic with an id whose category differs from
            // the target; tag removal and upload run only after the move succeeds.
            if(topicData!=null && topicData?.categoryId != categoryId && currentTopicId != null){
                communityRepository.moveTopic(
                    {
                        checkForTagRemoval(categoryId,::onSuccess,::onFail)
                    },
                    {e->
                        onFail(e)
                    },
                    currentTopicId!!,
                    categoryId,
                    null
                );

            }
            else {
                checkForTagRemoval(categoryId,::onSuccess,::onFail)
            }

        }
    }

    /**
     * Posts the topic under "addTopicRes" and finishes the form with the same bundle.
     */
    private fun checkAndSetResultToPrevBinders(data: CommunityTopic) {
        val bundle = Bundle();
        bundle.putString("topicData",gson.toJson(data));
        navHandler?.setResult("addTopicRes",bundle);
        setResultAndFinishForm(bundle);
    }

    /**
     * The name is null when currentCategId is not in currentCateList.
     */
    private fun checkAndUpdateCateg() {
        currentCategName = currentCateList[currentCategId]
        typeVsView[ID_CATEGORY]?.let {
            it.setData(currentCategName)
            uiHandler?.updateListItemUI(ID_CATEGORY, it)

        }
    }

    /**
     * Row visibility is set from currentSubCategId == null, which holds when the chosen root has
     * no sub-categories.
     */
    private fun checkAndUpdateSubCateg() {
        typeVsView[ID_SUB_CATEGORY]?.let {
            it.setData(currentSubCategName)
            uiHandler?.updateListItemUI(ID_SUB_CATEGORY, it)
        }
        uiHandler?.updateListItemVisibility(ZPlatformContentPatternData(ID_SUB_CATEGORY), currentSubCategId == null)
    }

    /**
     * Checks the fields in order and stops at the first failure, showing its error on the field's
     * row. Example: a title of "   " fails the blank check, a 201-character title fails the length
     * check, and empty content fails before the 50000 limit is checked.
     */
    private fun isAllDataAvailable(): Boolean {
        fun onFail(errId: String, errMsg : Int) {
            enableDisableError(errId, deskCommonUtil.getString(context, errMsg), false)
        }

        if (currentTitle == null || !currentTitle!!.isNotBlank()) {
            onFail(
                ID_TITLE,
                R.string.DeskPortal_Lable_add_title,
            )
            return false
        }

        if (currentTitle!!.length > 200) {
            onFail(
                ID_TITLE,
                R.string.DeskPortal_Errormsg_title_length_exceeds,
            )
            return false
        }

        if (TextUtils.isEmpty(currentContent)) {
            onFail(
                ID_CONTENT,
                R.string.DeskPortal_Errormsg_content_empty,
            )
            return false
        }

        if(!isValidContent(null)){
            return false;
        }

        // Text still typed in the tag input is validated and added as a tag; without a tags binder
        // the check passes.
        val isTagValidate =  tagsBinder?.let {
            it.validateAndAddTag(it.lastText, true)
        }?:true

        return  isTagValidate;

    }

    /**
     * Asks the editor for its content with tags removed; changed content replaces currentContent
     * before sending, and unchanged content is sent as it is.
     */
    private fun checkForTagRemoval(
        categoryId: String,
        onSuccess: (data: CommunityTopic) -> Unit,
        onfail: (e:ZDPortalException) -> Unit
    ){
        webViewHandler.getContentAfterTagRemoval(onContentChange = {
            currentContent = it
            triggerSendApi(categoryId, onSuccess, onfail);
        }, onNoChange = {
            triggerSendApi(categoryId, onSuccess, onfail);
        });
    }

    /**
     * Deletes queued attachments, collects the server ids of uploaded ones and the tag names, then
     * uploads; title, content and type must be non-null by now.
     */
    private fun triggerSendApi(
        categoryId: String,
        onSuccess: (data: CommunityTopic) -> Unit,
        onfail: (e:ZDPortalException) -> Unit
    ){
        toDelete.forEach {
            deleteAttachments(it)
        }
        val attachmentIds = arrayListOf<String?>()
        uploadedAttachment.forEach {
            attachmentIds.add(it.value.responseId)
        }
        val tagsList = arrayListOf<String?>();

        tagsBinder?.topicTags?.forEach {tag->
            tagsList.add(tag.name);
        }

        communityRepository.uploadTopic(
            onSuccess,
            onfail,
            id = currentTopicId,
            subject = currentTitle!!,
            content = currentContent!!,
            type = currentType!!,
            attachmentIds = attachmentIds,
            categoryId = categoryId,
            isSaveAsDraft = isSaveAsDraft,
            notifyMe = currentNotify,
            tags = tagsList,
            isDraft = isDraft
        )
    }

    /**
     * A non-null argument replaces currentContent first, while null only re-checks the stored
     * text. Over 50000 characters shows an error and returns false; otherwise the error is
     * cleared. Null content counts as valid, because emptiness is checked in isAllDataAvailable.
     */
    private fun isValidContent(changedText: String?) : Boolean {
        changedText?.let{
            currentContent = changedText
        }
        val isValidContent = currentContent?.let {
            if (it.length > 50000) {
                enableDisableError(
                    ID_CONTENT,
                    deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_content_length_exceeds),
                    false
                )
                false
            } else {
                enableDisableError(ID_CONTENT,"",true)
                true
            }
        }?:true;

        return isValidContent;
    }

    // Maps category ids to their names, keeping the list order
    internal fun toHashMap(data: Collection<CommunityCategoryEntity>): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        for (entity in data) {
            map[entity.id] = entity.name
        }
        return map
    }


    /**
     * Each action opens a screen whose request key is the action or field id, so the result comes
     * back to onResultData under that key.
     */
    override fun doPerform(actionKey: String, data : ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "onDraftClick" -> {
                navHandler?.run {
                    startNavigation(
                        ZPlatformNavigationData().setRequestKey(actionKey).add()
                            .passData(getBundle(actionKey)).build()
                    )
                }
            }
            "onMoreClick" -> {
                navHandler?.run {
                    startNavigation(
                        ZPlatformNavigationData().setRequestKey(actionKey).add()
                            .passData(getBundle(actionKey)).build()
                    )
                }
            }
            "openLookup" -> {
                // The tapped row's unique id is its field id, which getBundle turns into the
                // matching picker data.
                currentField = data?.uniqueId ?: ""
                navHandler?.run {
                    startNavigation(
                        ZPlatformNavigationData().setRequestKey(currentField).add()
                            .passData(getBundle(currentField)).build()
                    )
                }
            }

        }
    }

    /**
     * Adds picker data, the menu or preview data to the parent's bundle according to the key;
     * other keys return the parent bundle unchanged.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when (actionKey) {
            ID_CATEGORY -> {
                bundle.putString("screenTitle",deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_section_subheading))
                bundle.putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID,currentCategId)
                bundle.putSerializable("pickListData",currentCateList)
            }
            ID_SUB_CATEGORY -> {
                bundle.putString("screenTitle",deskCommonUtil.getString(context, R.string.DeskPortal_Label_sub_categ_hint))
                bundle.putSerializable("pickListData",currentSubCategList)
                bundle.putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID,currentSubCategId)
            }
            ID_TYPE_LABEL -> {
                bundle.putString("screenTitle",deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_topic_type))
                bundle.putSerializable("pickListData",communityTypes)
                bundle.putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID,currentType)
            }
            "onMoreClick" -> {
                val list = arrayListOf<ZDPActionField>()

                // The attachment entry only shows when upload is enabled; its badge is the
                // uploaded count, left out when that count is zero.
                if(DeskCommonUtil.getInstance().isAttachmentUploadEnabled){
                    list.add(ZDPActionField("topicAddAttachments",R.drawable.zdp_ic_action_attach, deskCommonUtil.getString(context,R.string.DeskPortal_Label_add_atatchment),uploadedAttachment.size.takeIf { it!=0 }?.toString()))
                }

                // Save as draft is offered for new topics and open drafts, not for published
                // topics being edited.
                if (topicData == null || isDraft) {
                    list.add(ZDPActionField("topicSaveAsDraft",R.drawable.zdp_ic_draft, deskCommonUtil.getString(context,R.string.DeskPortal_Options_save_as_draft)))
                }

                list.add(ZDPActionField("topicPreview",R.drawable.zdp_ic_topic_preview, deskCommonUtil.getString(context,R.string.DeskPortal_Community_Options_preview)))
                bundle.putString("menuData",gson.toJson(list))

            }
            "topicPreview" -> {
                // The preview screen receives a TopicEntity built from the current form state.
                bundle.putBoolean("isPreview",true);
                val topic = getTopicData()
                bundle.putString("topicData",gson.toJson(topic))
            }
        }
        return bundle
    }

    /**
     * Builds a preview entity from the form; "-1" stands in as the id when no topic id is known
     * yet.
     */
    private fun getTopicData(): TopicEntity {
        val topic = TopicEntity();
        topic.id = currentTopicId ?: "-1"
        topic.subject = currentTitle;
        topic.content = currentContent;

        // Tags are set only when the binder holds at least one.
        tagsBinder?.topicTags?.takeIf {
            it.isNotEmpty()
        }?.let {
            topic.tag = it;
        }
        val attachments = arrayListOf<ASAPAttachment>()

        uploadedAttachment.forEach {
            val att = ASAPAttachment();
            att.id = it.value.responseId
            att.name = it.value.name
            attachments.add(att);
        }
        topic.attachments = attachments;
        topic.type = currentType;
        val user = ASAPUser();
        // The creator shown in the preview is the signed-in user from the preferences.
        user.id = prefUtil.currentUserID
        user.name = prefUtil.currentUserName
        user.photoURL = prefUtil.currentUserPhotoURL
        topic.creator = user



        return topic;
    }

    /**
     * Calls the parent first, reports success, then reads the arguments and renders all three
     * segments, so the rows are built with the argument values in place.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (error: ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler?,
        navigationHandler: ZPlatformOnNavigationHandler?
    ) {
        super.initialize(arguments, onSuccess, onFail, editListUIHandler, navigationHandler)
        // A null saved state means a fresh start, so the top-bar items stay hidden until the form
        // data has loaded.
        if(uiHandler?.getSavedInstanceState()==null){
            isErrorShowing = true
        }
        onSuccess();
        requestFromId = arguments?.getString("reqKey");
        currentCategId = arguments?.getString("communityCategId");
        currentSubCategId = arguments?.getString("communitySubCategoryId")
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_create_topic)

        // A "topicData" argument switches the screen to edit mode, with the edit title and the
        // edit event source.
        arguments?.let {
            it.getString("topicData")?.let {
                topicData = gson.fromJson(it, object : TypeToken<TopicEntity>() {}.type)
                screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_edit_topic)
                sourceOfTheEvent = ZDeskEvents.SourceOfTheEvent.COMMUNITY_EDIT_TOPIC;
            }
        };
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
    }

    override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
        super.onCheckedChange(recordId, fieldName, isChecked)
        // Only the notify row feeds currentNotify; it is sent as notifyMe on upload.
        if(recordId == ID_NOTIFY){
            currentNotify = isChecked;
        }
    }

    /**
     * The error flag is true while the field has focus or holds text, so the error only shows when
     * an empty title or content loses focus.
     */
    override fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean) {
        super.onFocusChange(recordId, fieldName, hasFocus)
        when (recordId) {
            ID_TITLE -> {
                enableDisableError(recordId, deskCommonUtil.getString(context, R.string.DeskPortal_Lable_add_title), hasFocus || !TextUtils.isEmpty(currentTitle))
            }
            ID_CONTENT -> {
                enableDisableError(recordId, deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_content_empty), hasFocus || !TextUtils.isEmpty(currentContent))
            }
        }
    }

    /**
     * Picker rows, the title and the content keep their state here; other rows are left to the
     * parent.
     */
    override fun onTextChange(recordId: String, fieldName: String, changedText: String?) {
        super.onTextChange(recordId, fieldName, changedText)
        when (recordId) {
            ID_CATEGORY -> {
                currentCategName = changedText
            }
            ID_SUB_CATEGORY -> {
                currentSubCategName = changedText
            }
            ID_TITLE -> {
                currentTitle = changedText
            }
            ID_CONTENT -> {
                // Content is validated only when it changed, as in the editor callback.
                if (currentContent != changedText) {
                    isValidContent(changedText)
                }
            }
        }
    }

    override fun onBackKeyPressed() {
        // The cancel event is logged only when the form holds input.
        if (needToShowAlert()) {
            triggerAnEvent(
                ZDeskEvents.ScreenName.COMMUNITY_NEW_TOPIC,
                ZDeskEvents.Event.CLICK,
                sourceOfTheEvent,
                ZDeskEvents.ActionName.COMMUNITY_ADD_TOPIC_CANCEL,
                null,
                null
            )
        }
        super.onBackKeyPressed()
    }

    /**
     * Picks one of four strings. Without topicData: a draft label when saving as draft, else the
     * add label. With a published topic: the update label. With a draft: the update-draft label
     * when saving as draft, else the add label.
     */
    private fun getToastMessage(labelAddDraft:Int,labelAddTopic:Int,labelUpdateDraft:Int,labelUpdateTopic:Int): String {
        return deskCommonUtil.getString(context, topicData?.let {
            if (isDraft) {
                if (isSaveAsDraft) labelUpdateDraft else labelAddTopic
            } else {
                labelUpdateTopic
            }
        } ?: run {
            if (isSaveAsDraft) labelAddDraft else labelAddTopic
        })
    }


    /**
     * Fetches the first page of drafts and uses its count; at zero, both the drafts holder and the
     * count are hidden, then the top bar is updated with the changed views.
     */
    private fun updateDraftsCount(){
        val onDraftsCountAvailable: (Int) -> Unit = { count ->
            draftsCount = count;
            val temp = arrayListOf<ZPlatformViewData>();
            draftsHolder?.let {
                it.hide = count == 0;
                temp.add(it)
            }
            draftsCountView?.let {
                it.setData(count.toString())
                it.hide = count == 0;
                temp.add(it);
            }
            uiHandler?.updateSegmentItemUI(ZPSegmentType.topNavigationBar,temp)
        }
        communityRepository.fetchDrafts(
            from = 1,
            onSuccess = { drafts, _ ->
                onDraftsCountAvailable(drafts.count)
            },
            onFailure = {
                // The repository reports no drafts as "No data" (104): a count of zero. Any other
                // failure leaves the count and the form as they are.
                if (it.errorCode == 104) onDraftsCountAvailable(0)
            }
        )
    }

    /**
     * Keeps the drafts and more views so that updateDraftsCount can change them later, and sets
     * their icons and initial visibility.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>) : ArrayList<ZPlatformViewData>{
        super.bindTopNavigation(items);
        items.forEach{viewData->
            when(viewData.key){
                "zpmore" -> {
                    moreOption = viewData.also { viewData.hide = isErrorShowing }
                    viewData.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_more_verti))

                }
                "zpdraft" ->{
                    viewData.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_draft))
                }

                "zpdraftholder" ->{
                    draftsHolder = viewData;
                    // Hidden during the error state or loading, for a published topic, or when the
                    // count is known to be zero; a count still null leaves it visible.
                    viewData.hide = isErrorShowing|| isdataloading||(!isDraft && topicData != null) || (draftsCount!=null&&draftsCount==0)
                }

                "zpdraftcount" ->{

                    draftsCountView = viewData;
                    // The count shows only when it is known and non-zero.
                    draftsCount?.takeIf { it != 0 }?.let { viewData.setData(it.toString()) }
                        ?:run {
                            viewData.hide = true;
                        };

                }
            }
        }
        return items;
    }

    /**
     * Caches each row's views by key so that errors, values and visibility can be changed later
     * without rebinding.
     */
    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {

        val fieldData = data.data as ZDPContentData
        items.forEach { viewData ->
            when (viewData.key) {
                "zpwarning" -> {
                    errorViewMap[data.uniqueId] = viewData
                }
                "warningHolder" -> {
                    errorViewHolderMap[data.uniqueId] = viewData

                }
                "zpmandatorylabel" -> {
                    // Type, title and content are marked mandatory, matching the checks in
                    // isAllDataAvailable and the non-null assertions in triggerSendApi.
                    if (fieldData.id == ID_TYPE_LABEL || fieldData.id == ID_TITLE || fieldData.id == ID_CONTENT) {
                        viewData.hide = false
                        viewData.setData(
                            deskCommonUtil.getString(context, R.string.DeskPortal_Label_madatory)
                        )
                    }
                }
                "zplabel" -> {
                    viewData.setData(fieldData.displayLabel)
                }

                "zpeditfield" -> {
                    typeVsView[fieldData.id] = viewData
                    when(fieldData.id){
                        ID_CATEGORY->{
                            viewData.setData(currentCategName);
                        }
                        ID_SUB_CATEGORY->{
                            viewData.setData(currentSubCategName);
                        }
                        ID_TITLE ->{
                            viewData.setData(currentTitle, deskCommonUtil.getString(context, R.string.DeskPortal_Community_typeSubject));
                        }
                        ID_CONTENT ->{
                            webViewHandler.updateContent(currentContent?:"")
                            viewData.setWebViewDataBridge(webViewHandler)
                        }
                        ID_TAGS ->{
                            tagsView = viewData
                            // Each bind creates a new TagsBinder and keeps it in tagsBinder; its
                            // validation errors are shown on the tags row.
                            viewData.setListDataBridge(TagsBinder(context, tagList){errorMsg, enable->
                                enableDisableError(ID_TAGS,errorMsg,enable);
                            }.also { tagsBinder = it });
                        }
                        ID_NOTIFY ->{
                            viewData.setData(rawData = currentNotify)
                        }
                        ID_TYPE_LABEL->{
                            viewData.setData(communityTypes[currentType])
                        }
                        "QUESTION","IDEA","PROBLEM","DISCUSSION"->{
                            // Rows whose id is a type code show as checked when that code equals
                            // currentType.
                            viewData.setData(rawData = currentType==fieldData.id)
                        }
                    }
                }
                "Label", "LookUp", "Boolean" -> {
                    pickListHolderVsView[data.uniqueId] = viewData
                }
                "zpediticon" -> {
                    if (fieldData.fieldType == "LookUp") {
                        viewData.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context,R.drawable.zdp_ic_down_arrow))
                    }
                }
            }
        }
        return items
    }

    override fun needToShowAlert(): Boolean {
        // True as soon as the trimmed title, the trimmed content or the attachment list is
        // non-empty.
        return !(TextUtils.isEmpty(currentTitle?.trim()) && TextUtils.isEmpty(currentContent?.trim())  && uploadedAttachment.size == 0)
    }

    /**
     * The rows are bound by now, so an existing topic is loaded into them; a new form only
     * resolves its sub-categories.
     */
    override fun onListRendered() {
        super.onListRendered()
        topicData?.let {
            loadExistingTopic(it)
        } ?:run {
            configureSubCategList()
        }
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        // Results arrive under the request key each navigation used: drafts, pickers, the more
        // menu and preview.
        if(requestKey == "onDraftClick"){
            if(data?.getBoolean("isNeedRefreshDraftsCount") == true){
                updateDraftsCount()
            }
            // A chosen draft is fetched in full before loading; isDraft is set first, and on
            // success the fetched topic replaces topicData and fills the form.
            data?.getString("topicData")?.let {
                gson.fromJson(it,CommunityTopicEntity::class.java)?.let {
                    isDraft = true;
                    isdataloading = true;
                    uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
                    showLoader()
                    communityRepository.fetchTopicDetails(
                        topicId = it.id,
                        byLInk = false,
                        onSuccess = {topicData,visibility->
                            isdataloading = false;
                            uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
                            hideLoader()
                            this.topicData = topicData;
                            loadExistingTopic(topicData)
                        },
                        onFailure = {
                            isdataloading = false;
                            uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
                            hideLoader()
                        }
                    )
                }
            }

        }else if(requestKey==ID_CATEGORY){
            data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let{
                // Picking the same category does nothing; a new root clears the sub-category, so
                // configureSubCategList selects its first child.
                if(it==currentCategId){
                    return;
                }
                currentCategId = it;
                currentSubCategId = null;
                currentCategName = data.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL);
                updateListItemField(ID_CATEGORY,currentCategName);
                configureSubCategList();
            }
        } else if (requestKey == ID_SUB_CATEGORY) {
            data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let{
                // Picking the same sub-category does nothing.
                if(it==currentSubCategId){
                    return;
                }
                currentSubCategId = it;
                currentSubCategName = data.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL);
                updateListItemField(ID_SUB_CATEGORY,currentCategName);
                checkAndUpdateSubCateg()
            }
        } else if(requestKey == ID_TYPE_LABEL){
            // The selected type code is stored as is, and is null when the result has no
            // selection.
            currentType = data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID);
            updateListItemField(ID_TYPE_LABEL,data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL))
        }else if (requestKey == "onMoreClick"){
            when(data?.getString("selectedMenu")){
                "topicAddAttachments"->{
                    navHandler?.run {

                        val bundle = getBundle("zpUploadAttachment");
                        startNavigation(
                            ZPlatformNavigationData().passOn().add()
                                .setNavigationKey("asapAttachmentUploadScreen")
                                .passData(bundle).build()
                        )
                    }
                }
                "topicSaveAsDraft"->{
                    // The draft flag is read by triggerSendApi and the toast texts; the failure
                    // path resets it.
                    isSaveAsDraft = true;
                    checkAttachmentsAndSend()
                }
                "topicPreview"->{
                    // Preview opens only when the form passes validation, and its errors show
                    // otherwise.
                    if(isAllDataAvailable()){
                        navHandler?.run {

                            val bundle = getBundle("topicPreview");
                            startNavigation(
                                ZPlatformNavigationData().passOn().add()
                                    .setRequestKey("topicPreview")
                                    .setNavigationKey("communityTopicDetailPreviewScreen")
                                    .passData(bundle).build()
                            )
                        }
                    }
                }
            }
        } else if(requestKey == "topicPreview"){
            // Any non-null value under "preivewRes" submits the form.
            if(data?.getString("preivewRes")!=null){
                checkAttachmentsAndSend()
            }
        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        // Set only when the detail screen was opened after a submit, so the stored topic is
        // returned and the form finished.
        if(isTopicViewStarted){
            topicDataAfterSumission?.let {
                checkAndSetResultToPrevBinders(it)
            }
        }
    }

    /**
     * Does nothing when the row's edit view has not been bound yet.
     */
    private fun updateListItemCheckBox(id: String,data:Boolean){
        typeVsView[id]?.let {
            it.setData(rawData = data)
            uiHandler?.updateListItemUI(id,it)
        }
    }

    /**
     * Same as above for text values; the row is redrawn with the new data.
     */
    private fun updateListItemField(id: String,data:String?){
        typeVsView[id]?.let {
            it.setData(data)
            uiHandler?.updateListItemUI(id,it)
        }
    }

    /**
     * Retry reloads the whole list, which runs both loads again.
     */
    override fun retryAction() {
        uiHandler?.refresh();
    }

    override fun deleteFromServer(
        callback: ZDPortalCallback.AttachmentDeleteCallback,
        fileId: String,
        params: HashMap<String, String>?
    ) {
        // The parent handling runs first, then the file is deleted through the community
        // attachment API.
        super.deleteFromServer(callback, fileId, params)
        ZDPortalCommunityAPI.deleteAttachment(callback,fileId,params)
    }

    override fun uploadToServer(
        callback: ZDPortalCallback.UploadAttachmentCallback,
        file: File?,
        params: HashMap<String, String>?
    ) {
        // Uploads go straight to the community attachment API with the given parameters.
        ZDPortalCommunityAPI.uploadAttachment(callback, file, params)
    }

}
