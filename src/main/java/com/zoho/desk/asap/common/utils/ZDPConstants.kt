/*
 * Groups string literals used as keys, module names, field names and option ids, split by feature
 * area into nested classes, plus one numeric limit. Each value is a const val in a companion
 * object, so Kotlin and Java callers read it as ZDPConstants.Area.NAME. The compiler inlines each
 * value at its use sites, so a changed value takes effect in a caller only after that caller is
 * recompiled. Nothing here holds state or runs code.
 */
package com.zoho.desk.asap.common.utils

class ZDPConstants {

	class Common {
		companion object {
			/**
			 * Keys match by exact string content. Renaming a constant is harmless, but editing its
			 * text changes the key that every writer and reader uses.
			 */
			const val BUNDLE_KEY_IS_PASS_ON = "isPassOn"
			const val BUNDLE_KEY_SCREEN_ID = "screenId"
			const val MODULE_KB = "kb"
			const val MODULE_COMMUNITY = "community"
			const val MODULE_TICKETS = "tickets"
			const val LAYOUT_PASS_ON_RES = "layoutPassOnRes"
			const val MODULE_SUBMIT_TICKET = "submitTicket"
			const val REQ_KEY_SIDE_MENU = "regKeySideMenu"
			const val AUDIO_TO_SHARE = "audioToShare"
			/**
			 * SEARCH_SHOWING_LIMIT is the only Int in this file; every other constant is a String.
			 */
			const val SEARCH_SHOWING_LIMIT = 5
			/**
			 * Sort option ids are numeric strings kept distinct across groups: 122333 here, 122334
			 * and 122335 in Community, 122336 and 122337 in Tickets. A new option needs a value
			 * unused by all five.
			 */
			const val SORT_OPTION_RELEVANCE = "122333"
			const val REQ_KEY_KEY = "key"
			const val REQ_KEY_INDEX = "index"
			const val REQ_KEY_IS_NESTED = "isNested"
			const val RESUME_FRM_BACK_STACK = "resumeFromBackStack"
			/**
			 * Has the same text as Community.IS_PREVIEW, so the two act as one key and cannot be
			 * told apart within a single Bundle.
			 */
			const val IS_PREVIEW = "isPreview"
			const val IS_ATTACHMENT_PREVIEW = "isAttachmentPreview"
			const val MENU_HEADING = "11101"
			const val BUNDLE_KEY_SORT_OPTION = "sortOption"
			const val RESUME_FRM_BACK_STACK_DEPT = "resumeFromBackStackDepartment"
			const val RESUME_FRM_BACK_STACK_LAYOUT = "resumeFromBackStackLayout"
			const val LOADER_WITH_BG = "TintedLoaderWithBG"
			const val ZDP_FIND_TEXT = "findText"
			const val ZDP_SHARE = "share"
		}
	}

	class Tickets {
		companion object {
			const val BUNDLE_KEY_STATUS = "ticketStatus"
			const val BUNDLE_KEY_STATUS_UPDATE = "ticketStatusUpdate"
			const val BUNDLE_KEY_TICKET_ID = "ticketId"
			const val BUNDLE_KEY_TICKET_NUM = "ticketNumber"
			const val BUNDLE_KEY_TICKET_PROPERTIES = "ticketPropertiesReqKey"
			const val BUNDLE_KEY_TICKET_CHANNEL = "ticketChannel"
			const val BUNDLE_KEY_ACCOUNT_ID = "accountId"
			const val BUNDLE_KEY_ACCOUNT_NAME = "accountName"
			const val BUNDLE_KEY_DEPT_ID = "departmentId"
			const val BUNDLE_KEY_DEPT_NAME = "departmentName"
			const val BUNDLE_KEY_ADD_TICKET_RES = "addTicketRes"
			const val BUNDLE_KEY_ADD_TICKET_RES_DEPT = "addTicketResDept"
			const val BUNDLE_KEY_ADD_TICKET_RES_LAYOUT = "addTicketResLayout"
			const val BUNDLE_KEY_SELECTED_VALUES = "selectedValues"
			const val BUNDLE_KEY_NESTED_MAP = "nestedMap"
			const val BUNDLE_KEY_LAYOUT_ID = "layoutId"
			const val BUNDLE_KEY_SHOW_ALL_ID = "123001"
			const val BUNDLE_KEY_SELECTED_ID = "selectedId"
			const val BUNDLE_KEY_IS_CLOSED = "isClosed"
			const val BUNDLE_KEY_IS_ON_HOLD = "isOnHold"
			const val BUNDLE_KEY_IS_LOOK_UP = "isLookup"
			const val BUNDLE_KEY_TICKET = "ticketDetails"
			/**
			 * Comparisons against this value must match it exactly, including the hyphens and
			 * letter case.
			 */
			const val PICK_LIST_NONE_CHECK = "-None-"
			const val NEED_POP_ON_BACK_PRESS = "needPopOnBackPress"
			const val DUP_TICKET_FOUND = "duplicateTicketFound"
			const val KEY_CREATED_TIME = "createdTime"
			const val KEY_ON_HOLD_TIME = "onHoldTime"
			const val ACCOUNTS_ID = "1003"
			const val DEPARTMENTS_ID = "1002"
			const val TICKET_CHANNEL_FORUM = "Forums"
			const val TICKET_FIELD_SUBJECT = "subject"
			const val TICKET_FIELD_CONTACT_ID = "contactId"
			const val TICKET_FIELD_RESOLUTION = "resolution"
			const val TICKET_FIELD_DUE_DATE = "dueDate"
			const val TICKET_FIELD_DESCRIPTION = "description"
			const val TICKET_FIELD_STATUS = "status"
			const val SORT_OPTION_CREATED_TIME = "122336"
			const val SORT_OPTION_MODIFIED_TIME = "122337"
			const val IS_DEPT_CLOSED = "isDeptFinished"
			const val IS_LAYOUT_FINISHED = "isLayoutFinished"
			const val CONTACTS_DATA_TO_CONVERSATION = "contactsDataToConversation"
			/**
			 * FIELD_NAME_CONTACT_ID repeats TICKET_FIELD_CONTACT_ID, FIELD_NAME_DESC repeats
			 * TICKET_FIELD_DESCRIPTION, and FIELD_NAME_ACCOUNT_ID repeats BUNDLE_KEY_ACCOUNT_ID.
			 * In each pair, either constant matches the same map entry.
			 */
			const val FIELD_NAME_CONTACT_ID = "contactId"
			const val FIELD_NAME_PHONE = "phone"
			const val FIELD_NAME_EMAIL = "email"
			const val FIELD_NAME_LANG = "language"
			const val FIELD_NAME_CONTACT_NAME = "contactName"
			const val FIELD_NAME_CATEGORY = "category"
			const val FIELD_NAME_SUB_CATEGORY = "subCategory"
			const val FIELD_NAME_PRODUCT_ID = "productId"
			const val FIELD_NAME_CHANNEL = "channel"
			const val FIELD_NAME_ACCOUNT_ID = "accountId"
			const val FIELD_NAME_ASSIGNEE_ID = "assigneeId"
			const val FIELD_NAME_PRIORITY = "priority"
			const val FIELD_NAME_DESC = "description"
			const val FIELD_NAME_CLASSIFICATION = "classification"
		}
	}

	class Community {
		companion object {
			const val BUNDLE_KEY_COMMUNITY_PASS_ON = "communityPasson"
			const val BUNDLE_KEY_IS_STATUS_ALLOWED = "isStatusAllowed"
			const val BUNDLE_KEY_IS_UN_REPLIED_FILTER_ALLOWED = "isUnRepliedPost"
			const val TOPIC_ID = "topicId"
			const val COMMUNITY_CATEG_ID = "communityCategId"
			const val IS_PREVIEW = "isPreview"
			const val IS_ADD_TOPIC = "isAddTopic"
			/**
			 * Written in upper case with no separator. A plain equals check against it is
			 * case-sensitive.
			 */
			const val AWAITING_APPROVAL = "AWAITINGAPPROVAL"
			const val COMMUNITY_TOPIC_VIEW = "topicView"
			const val COMMENT_TIME = "commentTime"
			const val BUNDLE_KEY_ADD_TOPIC_RES = "addTopicRes"
			const val IS_FRM_CATEG = "isFromCateg"
			const val BUNDLE_KEY_TAGS_VIEW_HAS_FOCUS = "tagsViewHasFocus"
			const val SELECTED_TAG = "selectedTag"
			const val SORT_OPTION_PUBLISH_DATE_NEW = "122334"
			const val SORT_OPTION_PUBLISH_DATE_OLD = "122335"
			const val REQ_KEY_COMMUNITY_CATEG_ID = "reqCommunityCategId"
			const val COMMUNITY_SUB_CATEGORY_ID = "communitySubCategoryId"
			const val REG_KEY_COMMUNITY_SUB_CATEGORIES = "regKeySubCategories"
			const val BUNDLE_KEY_USER_ID = "userId"
		}
	}

	class KB {
		companion object {
			const val RES_TO_SUB_CATEG = "resToSubCateg"
			const val IS_CATEGORY = "isCategory"
		}

	}

	class Home {
		companion object {
			const val TICKETS_WIDGET_REFRESH = "ticketsWidgetRefresh"
		}
	}
}
