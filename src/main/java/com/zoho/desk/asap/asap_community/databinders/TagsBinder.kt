package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * A custom binder for handling the tags of a community topic.
 * This binder is responsible for managing the editable tag input field,
 * displaying tags, and handling user interactions like adding and removing tags.
 */
class TagsBinder(context: Context, list: ArrayList<CommunityTopicTag>?, var errorListener: ((String, Boolean) -> Unit)?) :
    CommunityTopicTagBinder(context, list) {

    /**
     * Last text seen from the cell; repeated change events with the same text are ignored. It is
     * reset to "" after a tag is added so clearing the cell does not trigger another validation.
     */
    var lastText: String? = ""
    val cellData = ZPlatformContentPatternData("editableCell", null, "editableCell")

    companion object {
        /**
         * Insertion index used when the tag list is empty.
         */
        const val DEFAULT_STATE = 0
    }

    /**
     * Loads the list of tags to be displayed together with the editable cell.
     *
     * @param onListSuccess A callback to return the successfully loaded list of tag data.
     * @param onFail A callback for handling failure to load the list.
     * @param query A search query string, which is not used in this implementation.
     * @param refresh A boolean to indicate if the list should be refreshed, also not used here.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        query: String?,
        refresh: Boolean
    ) {
        // cellData is passed so the editable input cell is listed along with the tag chips.
        loadTags(onListSuccess, cellData)
    }

    override fun onFocusChange(id: String, field: String, hasFocus: Boolean) {
        super.onFocusChange(id, field, hasFocus)
        // Only focus gained on the editable cell is reported to the navigation result; losing
        // focus sends nothing.
        if (id == "editableCell" && hasFocus) {
            navHandler?.setResult(
                "tagsViewHasFocus",
                Bundle().apply {
                    putBoolean("tagsViewHasFocus", true)
                }
            )
        }
    }

    /**
     * Handles the submission of tag text from the editable cell.
     * It trims the input and calls [validateAndAddTag] to process it.
     *
     * @param id The ID of the component that triggered the event.
     * @param field The name of the field involved.
     * @param text The final text submitted from the input field.
     */
    override fun onTextSubmit(id: String, field: String, text: String?) {
        super.onTextSubmit(id, field, text)
        // isSubmit is true, so a submitted tag is added without a trailing comma.
        validateAndAddTag(text?.trim()?.toString(), true)
    }

    /**
     * Handles the perform actions triggered from the view.
     * Specifically, it listens for the "clearCcChip" action to remove a tag.
     *
     * @param key The action key that was performed.
     * @param data The data associated with the performed action.
     */
    override fun doPerform(key: String, data: ZPlatformPatternData?) {
        super.doPerform(key, data)
        when (key) {
            "clearCcChip" -> {
                (data as ZPlatformContentPatternData?)?.let {
                    val tag = it.data as CommunityTopicTag?
                    topicTags?.remove(tag)
                    // The tag is removed from both topicTags and the UI so the count checked
                    // against the limit of five stays in step with the chips.
                    uiHandler?.removeData(it)
                }
            }
        }
    }

    /**
     * Handles text changes in the editable cell.
     * It compares the new text with the last known state and triggers validation
     * if the text has changed.
     *
     * @param id The ID of the component that triggered the event.
     * @param field The name of the field involved.
     * @param text The new text from the input field.
     */
    override fun onTextChange(id: String, field: String, text: String?) {
        if (text != lastText) {
            super.onTextChange(id, field, text)
            lastText = text
            val tag = text?.trim()?.toString()
            validateAndAddTag(tag, false)
        }
    }

    /**
     * The core validation logic for tags.
     * It rejects input with disallowed characters, beyond the tag limit, too long, too short
     * or duplicated. If a tag is valid and ends with a comma or is a submitted text, it's added to the list.
     *
     * @param text The text from the input field to be validated.
     * @param isSubmit Boolean flag to indicate if the action was a submission.
     * @return True if no error was raised, false otherwise.
     */
    fun validateAndAddTag(text: String?, isSubmit: Boolean): Boolean {

        // Drops one trailing comma, then trims; for example "kotlin ," becomes "kotlin".
        val tag = text?.removeSurrounding("", ",")?.trim()?.toString()

        // Null or empty input is not an error and clears any error shown.
        if (text.isNullOrEmpty()) {
            clearErrorIfShowing()
            return true
        }
        when {
            // Only letters, digits, spaces and at most one final comma pass, so "a,b" or "c#" is
            // rejected.
            !text.matches("[a-zA-Z0-9 ]*,?".toRegex()) ->
                errorListener?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_spl_characters), false)

            // Checked before length and duplicates, so once five tags exist any non-empty input
            // reports the maximum error.
            topicTags?.size == 5 ->
                errorListener?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_reach_maximum), false)

            // Length counts the raw text including a trailing comma, so 50 letters plus "," is
            // rejected.
            text.length > 50 ->
                errorListener?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_length_exceeds), false)

            (text.endsWith(",") || isSubmit) -> {
                val checkText =
                    if (tag != null && tag.endsWith(",")) tag.removeSurrounding(
                        "", ","
                    ) else tag
                // Exact, case-sensitive name match, so "Kotlin" and "kotlin" both pass.
                if (topicTags?.any { it.name == checkText } == true) {
                    errorListener?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_duplicate), false)
                } else if (tag!!.length > 1) {
                    val tagData = CommunityTopicTag()
                    tagData.name = tag
                    lastText = ""
                    topicTags?.add(tagData)

                    editableCell?.let {
                        it.setData(
                            ""
                        )?.let { zpData ->
                            uiHandler?.updateData(
                                cellData,
                                zpData
                            )
                        }
                    }
                    // The tag was just appended, so its position is size - 1; with three tags the
                    // new chip goes at index 2.
                    val index =
                        if (topicTags?.size!! > DEFAULT_STATE
                        ) topicTags?.size!! - 1 else DEFAULT_STATE

                    // The key is the tag count after adding, for example "3".
                    uiHandler?.insertData(
                        ZPlatformContentPatternData(
                            topicTags?.size.toString(),
                            tagData
                        ), index
                    )

                    clearErrorIfShowing()

                    return true
                } else {
                    errorListener?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_length_short), false)
                }
            }

            else -> {
                clearErrorIfShowing()
                return true
            }
        }
        // Reached only from the error branches; the flag lets clearErrorIfShowing notify the
        // listener once the input becomes valid.
        isErrorShowing = true
        return false
    }

    /**
     * Sends ("", true) only when an error is flagged, so repeated valid input does not notify the
     * listener again.
     */
    fun clearErrorIfShowing() {
        if (isErrorShowing) {
            isErrorShowing = false
            errorListener?.invoke("", true)
        }
    }
}
