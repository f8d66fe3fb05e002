/*
 * Runs the form that collects written feedback on a knowledge-base article and posts it to the
 * portal. getZPlatformEditListData decides which rows exist, and bindListItem fills each row's
 * views. onTextChange keeps the typed email and description in fields that isValid and sendAction
 * read later. initialize must run first, because it sets the article id, locale and title that
 * sendAction and the analytics events use. sendAction validates the input, marks the form as
 * loading and shows the loader; then a FeedbackCallback either finishes the form on success or
 * restores the idle state and shows an error toast.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.util.ArticleFeedbackFormOnDislike
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.utils.ZDPContentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.repositorys.FeedbackCallback
import com.zoho.desk.asap.kb.repositorys.KbRepository
import com.zoho.desk.asap.kb.utils.KBConfigManager
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ArticleFeedbackBinder(c: Context) : ZDPortalEditListBinder(c) {

    var c = c
    private var kbRepository: KbRepository =
        KbRepository.getInstance(c)
    /**
     * Stays "-1" until initialize reads the id from the arguments; sendAction and both analytics
     * events use it.
     */
    private var articleId = "-1"
    /**
     * Default locale, replaced in initialize when the arguments carry one.
     */
    private var articleLocale = KBConfigManager.instance.resolveLocale(context)
    /**
     * The three ids serve as row unique ids in getZPlatformEditListData and as the recordId values
     * matched in the text and focus handlers.
     */
    private val headerField = "1"
    private val emailFieldId = "2"
    private val descFieldId = "3"
    /**
     * Hold the latest text from onTextChange; bindListItem prefills the edit fields from them, so
     * a rebind keeps what the user typed.
     */
    private var currentEmail: String? = ""
    private var currentDesc: String? = ""
    private var articleTitle: String? = null

    /**
     * Descriptions of this many characters or more are rejected, so 254 characters pass and 255
     * fail.
     */
    private val DESC_LIMIT = 255

    override fun sendAction() {
        super.sendAction()
        if (isValid()) {
            // The flag is set before the top bar is re-rendered; the failure branch clears it and
            // re-renders the bar again, so the form can be resent.
            isdataloading = true
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            showLoader()
            val valueMap = HashMap<String, String>()
            // When the email row is absent, currentEmail keeps its initial empty string, and that
            // empty string is what gets sent.
            valueMap["email"] = currentEmail!!
            valueMap["feedback"] = currentDesc!!
            // The first lambda handles success; the second receives an object carrying an error
            // code.
            ZDPortalKBAPI.articleFeedback(
                FeedbackCallback(
                    {
                        uiHandler?.showToast(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Helpcenter_feedback_thx_msg
                            )
                        )
                        // Closes the form with an empty result Bundle, then logs the submit event
                        // with the article id and title.
                        setResultAndFinishForm(Bundle())
                        triggerAnEvent(
                            ZDeskEvents.ScreenName.KB_FEEDBACK,
                            ZDeskEvents.Event.CLICK,
                            null,
                            ZDeskEvents.ActionName.KB_ARTICLE_FEEDBACK_SUBMIT,
                            articleId,
                            articleTitle
                        )
                    }, {
                        var errMsg = R.string.DeskPortal_Errormsg_feedback_error
                        // 101 marks a missing network connection
                        if (it.getErrorCode() == 101) {
                            errMsg = R.string.DeskPortal_errormsg_no_network_connection_toast
                        }
                        uiHandler?.showToast(deskCommonUtil.getString(context, errMsg))
                        // Undoes what sendAction set before the request: clears loading, redraws
                        // the top bar and hides the loader, so the user can retry.
                        isdataloading = false
                        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                        hideLoader()
                    }),
                articleId,
                articleLocale,
                valueMap, null
            )
        }
    }

    // Shows the error of the first invalid field and reports whether the form can be sent.
    private fun isValid(): Boolean {
        var isValid = true
        // Email is checked only when the dislike form is set to SHOW and the user is signed out,
        // the same condition that adds the email row. A failure returns at once, so no description
        // error is shown in the same pass.
        if (prefUtil.showFeedbackFormOnDislike() == ArticleFeedbackFormOnDislike.SHOW.key) {
            if (!prefUtil.isUserSignedIn() && !deskCommonUtil.isValidEmail(currentEmail)) {
                enableDisableError(
                    emailFieldId,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_invalid_email
                    ), false
                )
                return false
            }
        }
        // Whitespace-only text counts as empty, but the length check below measures the untrimmed
        // text.
        if (TextUtils.isEmpty(currentDesc?.trim())) {
            enableDisableError(
                descFieldId,
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Errormsg_feedback_empty
                ), false
            )
            isValid = false
        } else if (currentDesc!!.length >= DESC_LIMIT) {
            enableDisableError(
                descFieldId,
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Errormsg_content_length_exceeds
                ), false
            )
            isValid = false
        }
        return isValid
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Safe cast: rows whose data is not ZDPContentData bind a null label.
        val contentData = data.getData() as? ZDPContentData
        for (viewData in items) {
            when (viewData.key) {
                "zpFeedbackTemplateImage" -> {
                    val drawableId =
                        if (deskCommonUtil.isDarkTheme()) R.drawable.zdp_ic_feedback_dark else R.drawable.zdp_ic_feedback
                    viewData.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(context, drawableId)
                    )
                }
                "zpSadEmojiImage" -> {
                    viewData.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_sad_emoji)
                    )
                }

                "zpTemplateTitle" -> viewData.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Helpcenter_article_feedback_title
                    )
                )
                "zplabel" -> viewData.setData(contentData?.displayLabel)
                "zpmandatorylabel" -> viewData.apply {
                    // Every row whose template has this key gets a visible asterisk.
                    setHide(false)
                    setData("*")
                }
                "zpTemplateDescription" -> viewData.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Helpcenter_article_feedback_desc
                    )
                )
                "warningHolder" -> errorViewHolderMap[data.getUniqueId()] = viewData

                "zpTemplateSubTitle" -> viewData.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Helpcenter_article_feedback_subtitle
                    )
                )
                "zpwarning" -> errorViewMap[data.getUniqueId()] = viewData
                "zpeditfield" -> {
                    // Only the description field passes the extra false flag; the email field uses
                    // the default.
                    when (data.getUniqueId()) {
                        descFieldId -> {
                            viewData.setData(
                                currentDesc,
                                deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Label_content_hint
                                ), false
                            )
                        }
                        emailFieldId -> {
                            viewData.setData(
                                currentEmail,
                                deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Label_email
                                )
                            )
                        }

                    }
                }
            }
        }
        return items
    }

    override fun getZPlatformEditListData(
        onSuccess: (editListData: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (uiStateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        val editListItems = arrayListOf<ZPlatformContentPatternData>()

        // The header row always comes first and holds only the template views, with an empty
        // label.
        val feedbackTextData = ZDPContentData(headerField, "", "zpTemplateHolder")
        editListItems.add(
            ZPlatformContentPatternData(
                headerField,
                feedbackTextData, "zpTemplateHolder"
            )
        )

        // The email row is added only for signed-out users when the dislike form is set to SHOW;
        // signed-in users also skip the email check in isValid.
        if (!prefUtil.isUserSignedIn() && prefUtil.showFeedbackFormOnDislike() == ArticleFeedbackFormOnDislike.SHOW.key) {
            val emailData = ZDPContentData(
                emailFieldId,
                deskCommonUtil.getString(context, R.string.DeskPortal_Label_email),
                "Text"
            )
            val emailItem = ZPlatformContentPatternData(emailFieldId, emailData, "Text")
            editListItems.add(emailItem)
        }

        val descData = ZDPContentData(
            descFieldId,
            deskCommonUtil.getString(context, R.string.DeskPortal_Label_Description),
            "Textarea"
        )
        val descItem = ZPlatformContentPatternData(descFieldId, descData, "Textarea")
        editListItems.add(descItem)
        // The list is built synchronously, and onFail is never called here.
        onSuccess(editListItems)
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (uiState: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler?,
        navigationHandler: ZPlatformOnNavigationHandler?
    ) {
        super.initialize(
            arguments,
            onSuccess,
            onFail,
            editListUIHandler,
            navigationHandler
        )
        // A missing id falls back to "-1".
        articleId = arguments?.getString(
            "articleIdFrmDetails",
            "-1"
        )!!
        arguments?.getString(
            "articleLocale"
        )?.let {
            articleLocale = it
        }
        arguments?.getString(
            "articleTitle"
        )?.let {
            articleTitle = it
        }

        // onSuccess runs before the title is set and the three segments are rendered.
        onSuccess()

        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_feedback_title)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    override fun onBackKeyPressed() {
        // A back press logs a skip event for the article before the base handling runs.
        triggerAnEvent(
            ZDeskEvents.ScreenName.KB_FEEDBACK,
            ZDeskEvents.Event.CLICK,
            null,
            ZDeskEvents.ActionName.KB_ARTICLE_FEEDBACK_SKIP,
            articleId, articleTitle
        )
        super.onBackKeyPressed()
    }

    override fun onFocusChange(
        recordId: String,
        fieldName: String,
        hasFocus: Boolean
    ) {
        super.onFocusChange(recordId, fieldName, hasFocus)
        val errorText: String
        val enableErrorOnEmpty: Boolean
        // Other record ids, such as the header row, leave errors untouched.
        when (recordId) {
            emailFieldId -> {
                errorText = deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Errormsg_invalid_email
                )
                // The flag is false only after focus leaves an invalid email, the same value
                // isValid passes when it flags a field; while the field is focused it is true.
                enableErrorOnEmpty = hasFocus || deskCommonUtil.isValidEmail(currentEmail)
            }
            descFieldId -> {
                errorText = deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Errormsg_feedback_empty
                )
                // Only emptiness is checked on blur; the length error comes from onTextChange and
                // isValid.
                enableErrorOnEmpty = hasFocus || !TextUtils.isEmpty(currentDesc)
            }
            else -> return
        }
        enableDisableError(recordId, errorText, enableErrorOnEmpty)
    }

    override fun onTextChange(recordId: String, fieldName: String, changedText: String?) {
        super.onTextChange(recordId, fieldName, changedText)
        when (recordId) {
            emailFieldId -> {
                // Email is stored without validation; checks happen on blur and in isValid.
                currentEmail = changedText
            }
            descFieldId -> {
                // Both errors are sent for the same field in turn. For 300 characters the empty
                // check passes true and the length check false; for empty text the flags are false
                // and then true.
                enableDisableError(
                    descFieldId,
                    deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_feedback_empty),
                    !TextUtils.isEmpty(changedText)
                )
                enableDisableError(
                    descFieldId,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_content_length_exceeds
                    ),
                    changedText!!.length < DESC_LIMIT
                )
                // Stored after the checks, which read changedText directly.
                currentDesc = changedText
            }
        }
    }

}
