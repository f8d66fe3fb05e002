/*
 * Shared string constants sit in a companion object, so they are used as ZDPCommonConstants.NAME
 * with no instance: argument keys, module and screen names, pick-action labels, label shape values
 * and module IDs.
 */
package com.zoho.desk.asap.common.utils

class ZDPCommonConstants {

    companion object {
        const val CURRENT_MODULE_ID = "currentModuleId"
        const val BUNDLE_KEY_LANG_CHANGE = "onLangChanged"
        const val BUNDLE_KEY_ERROR_DATA = "errorData"
        const val BUNDLE_KEY_IS_RETRY = "isRetry"
        const val BUNDLE_KEY_IS_HIDE_SIDE_MENU = "isHideSideMenu"
        const val REG_KEY_SIDE_MENU = "reqKeySideMenu"
        const val HOME = "home"
        const val TICKETS = "tickets"
        const val GC = "gc"
        /**
         * Unlike HOME, TICKETS and GC, these two values are capitalized, so exact string
         * comparisons must match that case.
         */
        const val KB = "Solutions"
        const val COMMUNITY = "Community"
        const val BUNDLE_KEY_MODULE = "onLangChanged"
        const val BUNDLE_KEY_IS_PREVIEW_ACTION = "isPreviewAction"
        const val ACTION_ID_SAVE_AS_DRAFT = "saveAsDraft"
        const val ACTION_FILES_PICK = "Files"
        const val ACTION_CAMERA_PICK = "Camera"
        const val ACTION_PHOTO_PICK = "Photo"

        const val BUNDLE_KEY_ALERT_OK_LABEL = "alertPositiveButton"
        const val ADD_TICKET = "submitTicket"

        const val ADD_TOPIC = "addTopic"
        const val TICKET_DETAILS = "ticketDetails"
        const val BUNDLE_KEY_SCREEN_KEY = "asapScreenKey"
        const val LIVE_CHAT = "liveChat"

        const val KB_SEARCH_CATEGORY_ID = "kbSearchCategoryId"
        const val COMMUNITY_SEARCH_CATEGORY_ID = "communitySearchCategoryId"
        const val BUNDLE_KEY_DEPT_ID = "deptId"

        const val USER_LABEL_SHAPE_RECTANGLE = "rectangle"
        /**
         * These values are capitalized while the shape value above is lowercase, so exact
         * comparisons treat them as different strings.
         */
        const val USER_LABEL_CONDITIONAL_VALUE_ROUNDED = "Rounded"
        const val USER_LABEL_CONDITIONAL_VALUE_RECTANGLE = "Rectangle"

        const val BUNDLE_KEY_FIELD_TYPE = "fieldType"

        const val IS_UPDATE_PROGRESS_ONLY = "isUpdateProgressOnly"
        /**
         * From here on members are plain val, not const val, so they are read through the
         * companion at runtime and cannot be annotation arguments; IDs 101 to 109 are strings.
         */
        val ALL_ID = "101"
        val KB_ID = "102"
        val COMMUNITY_ID = "103"
        val TICKETS_ID = "104"
        val SUBMIT_TICKET_ID = "105"
        val ADD_TOPIC_ID = "106"
        val ATTACHMENTS_ID = "107"
        val LIVE_CHAT_ID = "108"
        val GC_ID = "109"
        val BUNDLE_KEY_SELECTED_ID = "selectedId"
        val BUNDLE_KEY_SELECTED_VAL = "selectedVal"
        val BUNDLE_KEY_IS_GLOBAL_SEARCH = "isGlobalSearch"
    }
}
