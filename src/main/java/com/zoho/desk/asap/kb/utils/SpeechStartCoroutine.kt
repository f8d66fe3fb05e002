/*
 * Starts reading an article aloud: the controller's article text is turned into plain text, handed
 * to its speech engine and played, while the play button gets the playing icon and the page
 * scrolls to the top.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType

suspend fun startSpeech(controller: ArticleSpeechController, handler: ZPlatformOnDetailUIHandler?) {
    controller.webViewBinder?.getAsPlainText(controller.articleText) { _content, _html ->
        controller.speechEngine?.setContentToSpeech(_content)
        controller.isPlaying = true
        controller.speechEngine?.playPauseResume()
    }
    // These UI steps sit outside the conversion callback, so they run whether or not the callback
    // has fired yet.
    controller.playButtonView?.let {
        it.setImageData(null, DeskCommonUtil.getInstance().getDrawable(controller.context, com.zoho.desk.asap.kb.R.drawable.ic_play_one))
        handler?.updateSegmentItemUI(ZPSegmentType.container, it)
    }
    controller.scrollAnchorView?.key?.let {
        handler?.scrollTo(0, 0, true, it)
    }
}
