/*
 * Gathers the shared string keys and small int codes that other classes compare against or store
 * values under: view ids, view pattern names, screen ids, action ids, result and request keys,
 * bundle and data keys, file names and attachment codes. No member holds logic or mutable state.
 * Every member is public static final and set from a literal, so each is a compile-time constant
 * that javac copies into every class using it, and a changed value reaches only classes compiled
 * again afterwards. Several names share one value, and String.equals compares exact,
 * case-sensitive text, so the value decides which view, action or entry a comparison hits, not the
 * name.
 */
package com.zoho.desk.asap.common.utils;

/**
 * All members are static, so the class is used only through its name and carries no per-instance
 * data; the section headings group names, but nothing checks that a value is unique within a
 * section or across sections.
 */
public class CommonConstants {

    //View id's based scenario
    public static final String ZDP_SCREEN_RID_ALERT_DIALOG = "asapAlertDialogScreen";
    public static final String ZDP_VIEW_ID_BACK = "zpback";
    public static final String ZDP_VIEW_ID_SEARCH_ICON = "zpsearchicon";
    public static final String ZDP_VIEW_ID_CHOOSE_TITLE = "zpChooseTitle";
    public static final String ZDP_VIEW_ID_SCREEN_TITILE = "zpscreentitle";
    public static final String ZDP_VIEW_ID_DESCRIPTION = "zpDescription";
    public static final String ZDP_VIEW_ID_MANDATORY_LABEL = "zpmandatorylabel";
    public static final String ZDP_VIEW_ID_TICKET_EDIT_FIELD_ICON = "zpediticon";
    public static final String ZDP_VIEW_ID_TICKET_EDIT_FIELD_LABEL = "zplabel";
    public static final String ZDP_VIEW_ID_EDIT_FIELD = "zpeditfield";
    /**
     * The value zpsearchfield differs from zpsearcheditfield in ZDP_VIEW_ID_SEARCH_EDIT_FIELD, so
     * the two constants cannot stand in for each other.
     */
    public static final String ZDP_VIEW_ID_NO_SEARCH_FIELD = "zpsearchfield";
    public static final String ZDP_VIEW_ID_NO_DATA = "zpnodata";
    public static final String ZDP_VIEW_ID_NO_DATA_IMG = "zpnodataimage";
    public static final String ZDP_VIEW_ID_NO_DATA_MSG = "zpnodatacontent";
    public static final String ZDP_VIEW_ID_PICK_LIST_ITEM = "zppicklistitem";
    public static final String ZDP_VIEW_ID_LOOK_UP_ITEM = "zplookupitem";
    public static final String ZDP_VIEW_ID_DOT_SEP = "zpDotSeparator";
    public static final String ZDP_VIEW_ID_ADD_TOPIC = "zpaddtopic";
    /**
     * Differs from ZDP_ACTION_DONE, whose value is zpDone, only in the case of one letter;
     * String.equals tells the view id and the action id apart, but equalsIgnoreCase or a
     * lower-cased comparison would treat them as the same string.
     */
    public static final String ZDP_VIEW_ID_DONE = "zpdone";
    public static final String ZDP_VIEW_ID_DONE_LABEL = "zpDoneLabel";
    public static final String ZDP_VIEW_ID_ERROR_DATA_IMG = "zpDataErrorImage";
    public static final String ZDP_VIEW_ID_DATA_ERROR_TITLE = "zpDataErrorLabel";
    public static final String ZDP_VIEW_ID_DATA_ERROR_MSG = "zpDataErrorContent";
    public static final String ZDP_VIEW_ID_EDIT_TEXT_WARNING = "zpwarning";
    public static final String ZDP_VIEW_ID_EDIT_TEXT_WARNING_HOLDER = "warningHolder";
    public static final String ZDP_VIEW_ID_SEARCH_EDIT_FIELD = "zpsearcheditfield";
    public static final String ZDP_VIEW_ID_CLEAR_ICON = "zpclearicon";
    public static final String ZDP_VIEW_ID_DOWNLOAD_ICON = "zpdownloadicon";
    public static final String ZDP_VIEW_ID_MENU = "zpMenu";
    public static final String ZDP_VIEW_ID_MENU_ATTACH_HOLDER = "zpattachmentholder";
    /**
     * The lower-case value zpattachment is a prefix of zpattachmentcount in
     * ZDP_VIEW_ID_ATTACHMENTS_COUNT, so a startsWith test on this value also matches that id,
     * while equals does not.
     */
    public static final String ZDP_VIEW_ID_MENU_ATTACH = "zpattachment";
    public static final String ZDP_VIEW_ID_MENU_SEND = "zpsend";
    /**
     * Same text, editableCell, as ZDP_VIEW_ID_CHIP_EDIT_FIELD, so both names reach one id; Java
     * rejects duplicate constant case labels, so only one of the two can label a case in a given
     * switch.
     */
    public static final String ZDP_VIEW_ID_CC_EDITABLE_CELL = "editableCell";
    public static final String ZDP_VIEW_ID_CC_CHIP_LABEL = "zpTagLabel";
    public static final String ZDP_VIEW_ID_ITEM_LABEL = "zpItemLabel";
    public static final String ZDP_VIEW_ID_ITEM_ICON = "zpitemicon";
    public static final String ZDP_VIEW_ID_ICON = "zpIcon";
    public static final String ZDP_VIEW_ID_ZPATTACHMENT_TITLE = "zpAttachmentTitle";
    public static final String ZDP_VIEW_ID_ZPATTACHMENT_SIZE = "zpAttachmentSize";
    public static final String ZDP_VIEW_ID_ZPATTACHMENT_IMG = "zpAttachmentImage";
    public static final String ZDP_VIEW_ID_PROGRESS_VIEW = "zpProgressView";
    public static final String ZDP_VIEW_ID_WEB_CONTENT = "zpwebcontentview";
    /**
     * The action ids ZDP_ACTION_CHAT_BTN_CLICK and ZDP_ACTION_CHAT_WITH_AI_BOT are this value with
     * Clicked appended, just as the submit-request action ids extend
     * ZDP_VIEW_ID_SUBMIT_TICKET_BTN; a view id and its action id are different strings, so
     * comparing one with the other never matches.
     */
    public static final String ZDP_VIEW_ID_CHAT_BTN = "zpChatWithAIBotButton";
    public static final String ZDP_VIEW_ID_CHAT_HOLDER = "zpChatWithAIBotHolder";
    public static final String ZDP_VIEW_ID_CHAT_ICON = "zpChatWithAIBotIcon";
    public static final String ZDP_VIEW_ID_CHAT_TITLE = "zpChatWithAIBotTitle";
    public static final String ZDP_VIEW_ID_CHAT_DESC = "zpChatWithAIBotDescription";
    public static final String ZDP_VIEW_ID_SUBMIT_TICKET_BTN = "zpSubmitRequestButton";
    public static final String ZDP_VIEW_ID_SUBMIT_TICKET_HOLDER = "zpSubmitRequestHolder";
    public static final String ZDP_VIEW_ID_SUBMIT_TICKET_ICON = "zpSubmitRequestIcon";
    public static final String ZDP_VIEW_ID_SUBMIT_TICKET_TITLE = "zpSubmitRequestTitle";
    public static final String ZDP_VIEW_ID_SUBMIT_TICKET_DESC = "zpSubmitRequestDescription";
    public static final String ZDP_VIEW_ID_ASSET_IMAGE = "zpAssetImage";
    public static final String ZDP_VIEW_ID_ASSET_SELECTION_HOLDER = "selectionHolder";
    public static final String ZDP_VIEW_ID_ASSET_SELECTION_ICON = "selectionIcon";
    public static final String ZDP_VIEW_ID_TICK_ICON = "zpTickIcon";
    /**
     * Distinct from ZDP_VIEW_ID_ZPATTACHMENT_SIZE, whose value adds a zp prefix and a capital A;
     * the two name separate ids.
     */
    public static final String ZDP_VIEW_ID_ZPATTACHMENT_SIZE_2 = "attachmentSize";
    public static final String ZDP_VIEW_ID_ZPATTACHMENT_NAME = "attachmentName";
    public static final String ZDP_VIEW_ID_ALERT_OK = "zpok";
    public static final String ZDP_VIEW_ID_ALERT_CANCEL = "zpcancel";
    public static final String ZDP_VIEW_ID_CATEGORY_TITLE = "categoryTitle";
    public static final String ZDP_VIEW_ID_CATEGORY_DESC = "categoryDesc";
    public static final String ZDP_VIEW_ID_CATEGORY_IMG = "categoryImage";
    /**
     * Holds the same zpCountHolder text as ZDP_VIEW_PATTERN_ATTACH_COUNT_HOLDER, so one string
     * serves here as a view id and there as a pattern name.
     */
    public static final String ZDP_VIEW_ID_COUNT_HOLDER = "zpCountHolder";
    public static final String ZDP_VIEW_ID_COUNT_LABEL = "zpCountLabel";
    public static final String ZDP_VIEW_ID_DETAILS_OTHER_VIEWS_HOLDER = "zpOtherInfoHolder";
    public static final String ZDP_VIEW_ID_DOCUMENT_ACTION_TEXT_VIEW = "documentActionView";
    public static final String ZDP_VIEW_ID_DOCUMENT_PREVIEW_BUTTON = "documentPreviewButton";
    public static final String ZDP_VIEW_ID_DOWNLOAD_ALL_LABEL = "zpAttachmentDownloadLabel";
    public static final String ZDP_VIEW_ID_LANG_HOLDER = "zpLanguageHolder";
    public static final String ZDP_VIEW_ID_LANG_KEY = "zpLanguage";
    public static final String ZDP_VIEW_ID_LANG_DOWN_ARROW = "zpLanguageDownArrow";
    public static final String ZDP_VIEW_ID_MORE_HOLDER = "moreIconHolder";
    public static final String ZDP_VIEW_ID_POWERED_BY_HOLDER = "zpPoweredByHolder";
    public static final String ZDP_VIEW_ID_POWERED_BY_ICON = "zpPoweredByIcon";
    public static final String ZDP_VIEW_ID_POWERED_BY_LABEL = "zpPoweredBy";
    public static final String ZDP_VIEW_ID_POWERED_BY_ASAP_LABEL = "zpASAP";
    public static final String ZDP_VIEW_ID_RETRY_BTN = "zpRetryButton";
    public static final String ZDP_VIEW_ID_SEPARATOR = "zpSeparator";
    /**
     * Differs from ZDP_VIEW_ID_SEPARATOR by one letter in the value as well as the name, so each
     * matches a different id and they are not interchangeable.
     */
    public static final String ZDP_VIEW_ID_SEPERATOR = "zpSeperator";
    public static final String ZDP_VIEW_ID_SHOW_MORE_HOLDER = "zpShowMoreHolder";
    public static final String ZDP_VIEW_ID_SHOW_MORE_LABEL = "zpShowMoreLabel";

    //View pattern based scenario
    public static final String ZDP_VIEW_PATTERN_SHOW_MORE = "zpShowMorePattern";
    public static final String ZDP_VIEW_PATTERN_TAGS_CHIP = "ChipForTag";
    public static final String ZDP_VIEW_ID_CHIP_CLEAR_ICON = "zpTagClearIcon";
    /**
     * Same value as ZDP_VIEW_ID_CC_EDITABLE_CELL; either name reaches the one id.
     */
    public static final String ZDP_VIEW_ID_CHIP_EDIT_FIELD = "editableCell";
    public static final String ZDP_VIEW_PATTERN_ARTICLE_WITH_SHADOW = "zpArticleWithShadowPattern";
    public static final String ZDP_VIEW_ID_ARTICLE_TAGS_TITLE = "zpTagsTitle";
    public static final String ZDP_VIEW_ID_ARTICLE_TAGS_ICON = "zpTagsIcon";
    public static final String ZDP_VIEW_ID_ARTICLE_TAG = "zpTag";
    public static final String ZDP_VIEW_ID_CATEG_ARTICLE_ICON = "zparticleicon";
    public static final String ZDP_VIEW_ID_CATEG_ARTICLE_DESC = "zparticledescription";
    public static final String ZDP_VIEW_ID_PICK_LIST_SELECTION = "zpselecticon";
    public static final String ZDP_VIEW_PATTERN_PICK_LIST_ITEM = "zpPickListHolder";
    public static final String ZDP_VIEW_PATTERN_SELECTED_PICK_LIST_ITEM = "zpSelectedPickListHolder";
    public static final String ZDP_VIEW_ID_ERROR_CELL = "errorCell";
    public static final String ZDP_VIEW_ID_DESC_LABEL = "descriptionLabel";
    public static final String ZDP_VIEW_ID_EDIT_FIELD_DESC = "descriptionConditionLabel";
    public static final String ZDP_VIEW_ID_ATTACHMENTS_HOLDER = "zpAttachmentCollectionView";
    public static final String ZDP_VIEW_ID_ATTACHMENTS_PARENT = "zpAttachmentView";
    public static final String ZDP_VIEW_ID_ATTACHMENTS_COUNT = "zpattachmentcount";
    public static final String ZDP_VIEW_ID_ATTACHMENTS_DOWNLOAD_ICON = "zpAttachmentDownloadIcon";
    public static final String ZDP_VIEW_ID_GLOBAL_SEARCH_PAGING = "global-TabViewPagingLayout";
    public static final String ZDP_VIEW_ID_GLOBAL_SEARCH_PAGES = "globalSearchPages";
    /**
     * Equal to ZDP_PREVIEW_TYPE_DOCUMENT, so a preview type held as that string compares equal to
     * this screen id directly; the image preview screen id below shares its value with
     * ZDP_PREVIEW_TYPE_IMAGE in the same way.
     */
    public static final String ZDP_SCREEN_RID_DOCUMENT_PREVIEW_SCREEN = "asapDocumentPreviewScreen";
    public static final String ZDP_SCREEN_RID_IMAGE_PREVIEW_SCREEN = "asapImagePreviewScreen";
    public static final String ZDP_SCREEN_RID_ATTACHMENT_PREVIEW_SCREEN = "asapAttachmentPreviewScreen";
    public static final String ZDP_SCREEN_RID_ATTACHMENT_PREVIEW_BASE_SCREEN = "asapAttachmentPreviewBaseScreen";
    public static final String ZDP_VIEW_ID_ATTACHMENT_PREVIEW_CONTROLLER = "attachmentPreviewControllers";
    public static final String ZDP_VIEW_ID_ATTACHMENT_IMG = "attachmentImage";
    public static final String ZDP_VIEW_ID_ATTACHMENT_IMAGE_VIEW = "attachedImageView";
    public static final String ZDP_VIEW_ID_ATTACHMENT_UPLOAD_RETRY = "zpRetryIcon";
    public static final String ZDP_VIEW_ID_ATTACHMENT_TYPE_IMG = "attachmentFileTypeImage";
    public static final String ZDP_VIEW_ID_ATTACHMENT_FILE_NAME = "attachedFileName";
    public static final String ZDP_VIEW_ID_ATTACHMENT_ICON = "zpAttachmentIcon";
    public static final String ZDP_VIEW_ID_ATTACHMENT_FILE_ERROR_MSG_LABEL = "attachedFileErrorMsgLabel";
    public static final String ZDP_VIEW_ID_ATTACHMENT_FILE_REMOVE_ICON = "attachedFileRemoveIcon";
    public static final String ZDP_SCREEN_RID_ATTACHMENT_UPLOAD_SCREEN = "asapAttachmentUploadScreen";
    public static final String ZDP_SCREEN_RID_MORE_ACTION = "asapActionSheetScreen";
    /**
     * The value spells Assert where the name says ASSET, as
     * ZDP_VIEW_ID_ASSET_ACTIONS_COLLECTION_VIEW and ZDP_ACTION_ASSET_ACTION do; matching uses
     * these exact characters, so code should refer to the constant rather than retype the text
     * from its name.
     */
    public static final String ZDP_VIEW_ID_ASSET_COLLECTION_VIEW = "zpAssertCollectionView";
    public static final String ZDP_VIEW_ID_ASSET_ACTIONS_COLLECTION_VIEW = "zpAssertActionsCollectionView";
    public static final String ZDP_VIEW_ID_ASSET_ACTION_ICON = "zpAssetActionIcon";
    public static final String ZDP_VIEW_ID_ASSET_ACTION_LABEL = "zpAssetActionTitle";
    public static final String ZDP_PATTERN_KEY_ARTICLE = "zpArticlePattern";
    public static final String ZDP_SCREEN_RID_ARTICLE_LIST = "kbArticleListScreen";
    public static final String PERMA_LINK = "kbPermaLink";
    public static final String URL_TO_SHARE = "urlToShare";
    public static final String ZDP_VIEW_ID_NO_NETWORK_IMG = "zpNetworkErrorImage";
    public static final String ZDP_VIEW_ID_NO_NETWORK_TITLE = "zpNetworkErrorLabel";
    public static final String ZDP_VIEW_ID_NO_NETWORK_MSG = "zpNetworkErrorContent";
    public static final String ZDP_VIEW_ID_SHARE_BAR_HOLDER = "shareBarHolder";
    public static final String ZDP_VIEW_ID_SHARE_HOLDER= "zpShareHolder";
    public static final String ZDP_VIEW_ID_SHARE_ICON= "zpShareIcon";
    public static final String ZDP_VIEW_ID_SHARE_LABEL = "zpShareLabel";
    public static final String ZDP_VIEW_ID_SECTION_HEADER_TITLE= "zpSectionHeaderTitle";
    public static final String ZDP_SCREEN_RID_GLOBAL_SEARCH = "globalSearch";
    public static final String ZDP_VIEW_ID_TOOL_BAR_PROG_BAR = "zpIndicatorView";

    /**
     * The three child-list screen ids here do not equal the GLOBAL_SEARCH_* module names further
     * down (ALL, CASES, SOLUTIONS), so going from a module name to its screen takes an explicit
     * mapping, not a string match.
     */
    public static final String ZDP_SCREEN_RID_GLOBAL_SEARCH_ALL = "globalSearchAllChildListScreen";
    public static final String ZDP_SCREEN_RID_GLOBAL_SEARCH_TICKET = "ticketChildListScreen";
    public static final String ZDP_SCREEN_RID_GLOBAL_SEARCH_KB = "kbArticleChildListScreen";


    //action ids from module for do something - using VC
    public static final String ZDP_ACTION_LIST_ITEM_CLCIK = "onItemClick";
    public static final String ZDP_ACTION_OPEN_ARTICLE = "openArticleDetail";
    /**
     * Four separate more-related action strings exist: onMoreClick here, onCommentMoreClick,
     * zpMoreIcon in ZDP_ACTION_MORE and zpArticleMoreClicked; none equals another, so a comparison
     * against one never matches the others.
     */
    public static final String ZDP_ACTION_MORE_CLICK = "onMoreClick";
    public static final String ZDP_ACTION_SHARE = "articleShareViewClicked";
    public static final String ZDP_ACTION_ID_OPEN_LOOKUP= "openLookup";
    public static final String ZDP_ACTION_ID_SELECT_LOOKUP = "selectLookupItem";
    public static final String ZDP_ACTION_ID_BACK_PRESS= "backPress";
    public static final String ZDP_ACTION_ID_SEND= "onSendClick";
    public static final String ZDP_ACITON_ID_ATTACH_CLICK= "onAttachmentClick";
    /**
     * ZDP_ACTION_CHECK_BOX_LABEL_CLICK below holds the same onCheckBoxLabel text, so both names
     * match one action, and only one of them may label a case in a given switch.
     */
    public static final String ZDP_ACTION_ID_CHECK_BOX_LABEL_CLICK = "onCheckBoxLabel";
    public static final String ZDP_ACTION_ID_COMMENT_MORE_CLICK = "onCommentMoreClick";
    public static final String ZDP_ACTION_ID_UPLOAD_ATTACHMENT_CLICK = "zpUploadAttachment";
    public static final String ZDP_ACTION_ID_ADD_COMMENT_CLICK = "onAddCommentClick";
    public static final String ZDP_ACTION_ID_RETRY = "zpRetry";
    public static final String ZDP_ACTION_ID_SHOW_MORE_CLICK = "zpShowMoreActionClicked";
    public static final String ZDP_ACTION_SEARCH = "zpsearch";
    public static final String ZDP_ACTION_ALERT_OK_CLICK = "zpOkClick";
    public static final String ZDP_ACTION_ALERT_CANCEL_CLICK = "zpCancelClick";
    public static final String ZDP_ACTION_DELETE_CLICK = "onDeleteClick";
    public static final String ZDP_ACTION_DOCUMENT_PREVIEW_CLICK = "documentPreviewClick";
    /**
     * Duplicates ZDP_ACTION_ID_CHECK_BOX_LABEL_CLICK's value; either name works.
     */
    public static final String ZDP_ACTION_CHECK_BOX_LABEL_CLICK = "onCheckBoxLabel";
    public static final String ZDP_ACTION_MENU_SELECT = "zpSelection";
    public static final String ZDP_ACTION_CAMERA_PICK = "startCameraPickerAction";
    public static final String ZDP_ACTION_IMAGE_PICK = "startImagePickerAction";
    public static final String ZDP_ACTION_DOCUMENT_PICK = "startDocumentPickerAction";
    public static final String ZDP_ACTION_FILE_VIEWER = "startDocumentViewer";
    public static final String ZDP_ACTION_FILE_WRITER = "startDocumentWriter";
    public static final String ZDP_ACTION_DONE = "zpDone";
    public static final String ZDP_ACTION_DOWNLOAD_CLICK = "zpDownload";
    /**
     * zpAttachmentDownload is a prefix of the next value, zpAttachmentDownloadAll, and of the view
     * ids zpAttachmentDownloadIcon and zpAttachmentDownloadLabel, so only an exact equals keeps
     * this action apart from them.
     */
    public static final String ZDP_ACTION_ATTACHMENTS_DOWNLOAD = "zpAttachmentDownload";
    public static final String ZDP_ACTION_DOWNLOAD_ALL_CLICK = "zpAttachmentDownloadAll";
    public static final String ZDP_ACTION_MORE = "zpMoreIcon";
    public static final String ZDP_ACTION_CLEAR_SEARCH = "clearSearch";
    /**
     * The value reads zpThumpsUp; refer to the constant rather than spelling the text from its
     * name.
     */
    public static final String ZDP_ACTION_THUMBS_UP = "zpThumpsUp";
    public static final String ZDP_ACTION_OPEN_DETAIL = "openDetail";
    public static final String ZDP_ACTION_CHAT_BTN_CLICK = "zpChatWithAIBotButtonClicked";
    public static final String ZDP_ACTION_MENU_CLICK = "onMenuClick";
    public static final String ZDP_ACTION_ASSET_ACTION = "zpAssertAction";
    public static final String ZDP_ACTION_OPEN_RELATED_ARTICLE = "zpRelatedArticleClicked";
    public static final String ZDP_ACTION_LIST_LONG_PRESS = "onLongPressedListItem";
    public static final String ZDP_ARTICLE_MORE_BTN_CLICK= "zpArticleMoreClicked";
    /**
     * Same text as ZDP_ACTION_CHAT_BTN_CLICK, so both names denote one action id, and a switch may
     * carry only one of them as a case label.
     */
    public static final String ZDP_ACTION_CHAT_WITH_AI_BOT = "zpChatWithAIBotButtonClicked";
    public static final String ZDP_ACTION_SUBMIT_TICKET_BTN_CLICK = "zpSubmitRequestButtonClicked";
    /**
     * Same value as ZDP_ACTION_SUBMIT_TICKET_BTN_CLICK, with the same single-case-label limit in a
     * switch.
     */
    public static final String ZDP_ACTION_SUBMIT_REQUEST = "zpSubmitRequestButtonClicked";

    //Screen specific constants
    public static final String ZDP_SCREEN_RID_MENU_SCREEN = "asapMenuScreen";

    //ResultId based constants
    public static final String ZDP_RESULT_ATTACHMENTS = "ResultAttachments";
    public static final String ZDP_RESULT_ADD_ATTACHMENT_LIST = "AddAttachment";
    public static final String ZDP_RESULT_REMOVE_ATTACHMENT = "RemoveAttachment";
    public static final String ZDP_RESULT_ADD_RECENT_IMAGE = "AddRecentImage";
    public static final String ZDP_RESULT_REMOVE_RECENT_IMAGE = "RemoveRecentImage";

    //RequestKey based constants
    public static final String ZDP_REQ_KEY_MENU_SELECTION = "menuSelection";
    public static final String ZDP_REQ_KEY_ATTACHMENT = "attachmentRegKey";
    public static final String ZDP_REQ_KEY_CHANGE_DOWNLOAD_ICON_VISIBILITY ="attachmentPreviewDownloadIconVisibility";
    public static final String ZDP_REQ_KEY_ATTACHMENT_PREVIEW_DOWNLOAD = "attachmentPreviewDownload";

    //Data values
    public static final String ZDP_ATTACHMENT_PREVIEW_DATA = "attachmentPreviewData";
    public static final String ZDP_SELECTED_ATTACHMENT = "selectedAttachment";
    public static final String ZDP_ATTACHMENT_REMOVE = "removedAttachment";
    public static final String ZDP_ATTACHMENT_STATUS = "attachmentStatus";
    /**
     * Together with the two values below, this forms three distinct status strings, so a status
     * compared with equals matches at most one of them; any other text matches none, and
     * CONSTANT.equals(status) returns false rather than throwing when status is null.
     */
    public static final String ZDP_ATTACHMENT_STATUS_DOWNLOADED = "downloaded";
    public static final String ZDP_ATTACHMENT_STATUS_DOWNLOAD_FAILED = "downloadFailed";
    public static final String ZDP_ATTACHMENT_STATUS_DOWNLOADING = "downloading";
    public static final String ZDP_PREVIEW_TYPE_DOCUMENT = "asapDocumentPreviewScreen";
    public static final String ZDP_PREVIEW_TYPE_IMAGE = "asapImagePreviewScreen";
    /**
     * A separate key from ZDP_ATTACHMENT_STATUS (attachmentStatus), so entries stored under the
     * two do not overwrite each other.
     */
    public static final String ZDP_UPLOAD_ATTACHMENT_STATUS = "uploadAttachmentStatus";


    //Constants based Values
    public static final String MENU_DATA = "menuData";
    public static final String ATTACH_POSITION = "attachmentPos";
    public static final String ZDP_PREVIEW_ATTACHMENT = "previewAttachment";

    //Native picker constants
    public static final String ZDP_NATIVE_PICKER_RESULT_INTENT = "ZPlatformResultIntent";
    public static final String ZDP_SORT_BY_CREATED_TIME = "createdTime";

    //SpaceBased constants
    public static final String ZDP_VIEW_PATTERN_LOOK_UP = "LookUp";
    public static final String ZDP_VIEW_PATTERN_BOOLEAN = "Boolean";
    public static final String ZDP_VIEW_PATTERN_LABEL = "Label";
    public static final String ZDP_VIEW_PATTERN_TEXT = "Text";
    /**
     * Unlike the zp-prefixed patterns, these four values are bare capitalised words, and
     * comparison is case-sensitive: Textarea here does not equal TextArea or textarea.
     */
    public static final String ZDP_VIEW_PATTERN_TEXT_AREA = "Textarea";
    public static final String ZDP_VIEW_PATTERN_ATTACH_COUNT_HOLDER = "zpCountHolder";
    public static final String ZDP_VIEW_PATTERN_ATTACH_IMG_HOLDER = "imageTypeHolder";
    public static final String ZDP_VIEW_PATTERN_ATTACH_OTHER_HOLDER = "otherFileTypeHolder";
    public static final String ZDP_VIEW_PATTERN_DESC = "descriptionHolder";
    public static final String ZDP_VIEW_PATTERN_SECTION_HEADER = "zpSectionHeaderPattern";
    //Constant Values
    public static final String ALERT_MSG = "alertMsg";
    public static final String ALERT_RESULT = "alertRes";
    /**
     * The OK and cancel values differ, so a result string equal to one can be told apart from the
     * other with equals; a result equal to neither falls into neither branch of such a check.
     */
    public static final String ALERT_RESULT_OK = "zdp_alert_ok";
    public static final String ALERT_RESULT_CANCEL = "zdp_alert_cancel";
    /**
     * Holds currentModule, the same text as CURRENT_SEARCH_MODULE, so an entry written under
     * either name in one bundle or map is read back under the other, and a later write under one
     * replaces the earlier write under the other.
     */
    public static final String ERROR_MSG = "currentModule";
    public static final String ALERT_TITLE = "alertTitle";
    public static final String ADD_EDIT_RESULT = "addEditRes";
    public static final String ADD_EDIT_RESULT_SUCC = "addEditResSucc";
    public static final String SELECTED_MENU = "selectedMenu";
    public static final String CONV_DATA = "conversation";
    public static final String CONV_TYPE = "convType";
    public static final String ARTICLE_TITLE = "articleTitle";
    public static final String ARTICLE_ID = "articleId";
    public static final String CATEG_ID = "categoryId";
    public static final String CATEG_NAME = "categoryName";
    public static final String ZDP_SELECTED_VALUES = "selectedValues";
    public static final String ATTACHMENT_DATA = "attachData";
    public static final String ATTACHMENTS_LIST = "attachmentsList";
    public static final String EXISTING_ATTACHMENTS = "existingAttachments";
    /**
     * Shares its value with ERROR_MSG above.
     */
    public static final String CURRENT_SEARCH_MODULE = "currentModule";
    public static final String IS_HIDE_ADD_BUTTON = "isHideAddButton";
    public static final String BUNDLE_KEY_SCREEN_TITLE = "screenTitle";
    public static final String BUNDLE_KEY_REQ_ID = "reqKey";
    public static final String BUNDLE_KEY_NEED_REFRESH = "needRefresh";
    public static final String BUNDLE_KEY_PICK_LIST_DATA = "pickListData";
    /**
     * These four module names are upper case, while KB and COMMUNITY in the API section hold
     * Solutions and Community, so equals fails across each pair: "SOLUTIONS".equals("Solutions")
     * is false. CASES has no spelled counterpart at all in TICKETS (tickets), so converting
     * between the two sets needs an explicit mapping.
     */
    public static final String GLOBAL_SEARCH_TICKET = "CASES";
    public static final String GLOBAL_SEARCH_KB = "SOLUTIONS";
    public static final String GLOBAL_SEARCH_COMMUNITY = "COMMUNITY";
    public static final String GLOBAL_SEARCH_ALL = "ALL";
    public static final String GLOBAL_SEARCH_SEARCH_STR = "searchString";
    public static final String TICKET_ID = "ticketId";
    public static final String TICKET_NUMBER = "ticketNumber";
    // API related Constants
    public static final String TICKETS_JSON = "ASAP_TICKETS.dat";
    /**
     * Like TICKETS_JSON and COMMUNITY_JSON, the value is a bare file name with a .dat extension
     * and no directory part.
     */
    public static final String KB_JSON = "ASAP_KB.dat";
    public static final String COMMUNITY_JSON = "ASAP_COMMUNITY.dat";
    public static final String KB = "Solutions";
    public static final String COMMUNITY = "Community";
    public static final String TICKETS = "tickets";
    //Attachment Limitations
    public static final int API_THRESHOLD = 50;
    /**
     * The six attachment type codes run from 1 to 6 as distinct consecutive ints, so each names
     * exactly one kind; 0, negative values and anything above 6 match none of them.
     */
    public static final int ARTICLE_ATTACHMENT = 1;
    public static final int TOPIC_ATTACHMENT = 2;
    public static final int TOPIC_COMMENT_ATTACHMENT = 3;
    public static final int TICKET_THREAD_ATTACHMENT = 4;
    public static final int TICKET_COMMENT_ATTACHMENT = 5;
    public static final int TICKET_ATTACHMENT = 6;
    /**
     * Equal to 10, a fifth of API_THRESHOLD's 50; no expression links the two, so editing one
     * leaves the other unchanged.
     */
    public static final int ATTACHMENT_RETRIEVE_LIMIT = 10;

    //Notification Related Constants
    public static final String ZDP_NAV_KEY_TO_REPLY = "navigateToReply";
    public static final String ZDP_NAV_KEY_TO_COMMENT = "navigateToComment";
    public static final String ZDP_NAV_KEY_TO_ALERT = "navigateToAlertScreen";
    public static final String SOURCE_OF_THE_EVENT ="sourceOfTheEvent";
    public static final String EVENT_TYPE ="eventType";
    public static final String LIST_TYPE = "listType";
    public static final String TOPIC_SUBJECT = "topicSubject";
    public static final String REPLY_ID = "replyId";
    public static final String COMMENT_ID = "commentId";
    public static final String COMMENT_DELETE = "commentDelete";
    public static final String COMMENT_EDIT = "commentEdit";
    public static final String ATTACHMENT_ID = "attachId";
    /**
     * Its value attachId2 begins with ATTACHMENT_ID's attachId, so a startsWith test on attachId
     * also matches this key, while equals keeps the two apart.
     */
    public static final String ATTACHMENT_ID_2 = "attachId2";
    public static final String ATTACHMENT_TYPE = "attachType";
    public static final String COMMUNITY_TOPIC_ID = "communityTopicId";
    public static final String COMMUNITY_PERMISSION = "communityPermission";
    /**
     * The value isLocked carries no community prefix, unlike COMMUNITY_TOPIC_ID and
     * COMMUNITY_PERMISSION, so any other key spelled isLocked in the same bundle would share its
     * entry.
     */
    public static final String COMMUNITY_IS_LOCKED ="isLocked";
}
