/*
 * Collects sixteen on/off feature flags through a mutable Builder and turns them into a read-only
 * ZDPConfiguration. The constructor is private, so code outside the class gets an instance only
 * through Builder().build(), after chaining any setters. Each setter overwrites one flag and
 * returns the same Builder. build copies the Builder's current values into a new object, so later
 * setter calls do not change configurations already built.
 */
package com.zoho.desk.asap.common.utils

/**
 * Every property is read-only. Because the constructor is private and build passes all sixteen
 * arguments, these default values never apply to instances made through the Builder.
 */
class ZDPConfiguration private constructor(
	val isSideMenuEnabled: Boolean = true,
	val isLangChooserEnabled: Boolean = true,
	val isPoweredByFooterEnabled: Boolean = true,
	val isGlobalSearchEnabled: Boolean = true,
	val isKBEnabled: Boolean = true,
	val isCommunityEnabled: Boolean = true,
	val isSubmitTicketEnabled: Boolean = true,
	val isAddTopicEnabled: Boolean = true,
	val isMyTicketsEnabled: Boolean = true,
	val isLiveChatEnabled: Boolean = true,
	val isChatBotEnabled: Boolean = true,
	val isShareEnabled: Boolean = true,
	val isAttachmentDownloadEnabled: Boolean = true,
	val isAttachmentUploadEnabled: Boolean = true,
	val isInArticleSearchEnabled: Boolean = false,
	val isTextToSpeechEnabled: Boolean = false
) {

	/**
	 * Every flag starts true here, including in-article search and text-to-speech, whose
	 * constructor default is false. For example, Builder().build() with no setters yields all
	 * sixteen flags true.
	 */
	class Builder {
		private var isSideMenuEnabled: Boolean = true
		private var isLangChooserEnabled: Boolean = true
		private var isPoweredByFooterEnabled: Boolean = true
		private var isGlobalSearchEnabled: Boolean = true
		private var isKBEnabled: Boolean = true
		private var isCommunityEnabled: Boolean = true
		private var isSubmitTicketEnabled: Boolean = true
		private var isAddTopicEnabled: Boolean = true
		private var isMyTicketsEnabled: Boolean = true
		private var isLiveChatEnabled: Boolean = true
		private var isChatBotEnabled: Boolean = true
		private var isShareEnabled: Boolean = true
		private var isAttachmentDownloadEnabled: Boolean = true
		private var isAttachmentUploadEnabled: Boolean = true
		private var isInArticleSearchEnabled: Boolean = true
		private var isTextToSpeechEnabled: Boolean = true

		/**
		 * Each setter below follows the same pattern: store the argument, then return this so
		 * calls can be chained. Calling a setter twice keeps only the last value.
		 */
		fun isSideMenuEnabled(isEnabled: Boolean): Builder {
			this.isSideMenuEnabled = isEnabled
			return this
		}

		fun isLangChooserEnabled(isEnabled: Boolean): Builder {
			this.isLangChooserEnabled = isEnabled
			return this
		}

		fun isPoweredByFooterEnabled(isEnabled: Boolean): Builder {
			this.isPoweredByFooterEnabled = isEnabled
			return this
		}

		fun isGlobalSearchEnabled(isEnabled: Boolean): Builder {
			this.isGlobalSearchEnabled = isEnabled
			return this
		}

		fun isKBEnabled(isEnabled: Boolean): Builder {
			this.isKBEnabled = isEnabled
			return this
		}

		fun isCommunityEnabled(isEnabled: Boolean): Builder {
			this.isCommunityEnabled = isEnabled
			return this
		}

		fun isSubmitTicketEnabled(isEnabled: Boolean): Builder {
			this.isSubmitTicketEnabled = isEnabled
			return this
		}

		fun isAddTopicEnabled(isEnabled: Boolean): Builder {
			this.isAddTopicEnabled = isEnabled
			return this
		}

		fun isMyTicketsEnabled(isEnabled: Boolean): Builder {
			this.isMyTicketsEnabled = isEnabled
			return this
		}

		fun isLiveChatEnabled(isEnabled: Boolean): Builder {
			this.isLiveChatEnabled = isEnabled
			return this
		}

		fun isChatBotEnabled(isEnabled: Boolean): Builder {
			this.isChatBotEnabled = isEnabled
			return this
		}

		fun isShareEnabled(isEnable: Boolean): Builder {
			this.isShareEnabled = isEnable
			return this
		}

		fun isAttachmentDownloadEnabled(isEnable: Boolean): Builder {
			isAttachmentDownloadEnabled = isEnable
			return this
		}

		fun isAttachmentUploadEnabled(isEnable: Boolean): Builder {
			isAttachmentUploadEnabled = isEnable
			return this
		}

		fun isInArticleSearchEnabled(isEnabled: Boolean): Builder {
			this.isInArticleSearchEnabled = isEnabled
			return this
		}

		fun isTextToSpeechEnabled(isEnable: Boolean): Builder {
			this.isTextToSpeechEnabled = isEnable
			return this
		}

		/**
		 * Arguments are positional and all Boolean, so their order must match the constructor's
		 * parameter order exactly; a swapped pair still compiles but moves one flag's value into
		 * another. The Builder can be reused, and each call returns a new snapshot.
		 */
		fun build(): ZDPConfiguration {
			return ZDPConfiguration(
				isSideMenuEnabled,
				isLangChooserEnabled,
				isPoweredByFooterEnabled,
				isGlobalSearchEnabled,
				isKBEnabled,
				isCommunityEnabled,
				isSubmitTicketEnabled,
				isAddTopicEnabled,
				isMyTicketsEnabled,
				isLiveChatEnabled,
				isChatBotEnabled,
				isShareEnabled,
				isAttachmentDownloadEnabled,
				isAttachmentUploadEnabled,
				isInArticleSearchEnabled,
				isTextToSpeechEnabled
			)
		}

	}


}
