/*
 * Holds the three actions that AsapHookImpl delegates to. The nested Builder starts each one at
 * its portal SDK default, so callers replace only those they set.
 */
package com.zoho.desk.asap.livechat.util

/**
 * The properties are var, so a built holder can still be changed.
 */
class ZDCustomFunctionsBuilder(
        var openKbAction: ShowKbDetail,
        var showSaleIqChat: ShowSaleIqChat,
        var showSubmitTicket: ShowSubmitTicket
) {

    class Builder {

        private var openKbAction: ShowKbDetail = DefaultKbDetailAction()
        private var showSaleIqChat: ShowSaleIqChat = DefaultSaleIqChatAction()
        private var showSubmitTicket: ShowSubmitTicket = DefaultSubmitTicketAction()

        /**
         * Each build returns a new holder from the builder's current choices. The setters return
         * the builder so calls can chain.
         */
        fun build(): ZDCustomFunctionsBuilder {
            return ZDCustomFunctionsBuilder(openKbAction, showSaleIqChat, showSubmitTicket)
        }

        fun setOpenKbAction(openKbAction: ShowKbDetail) = apply {  this.openKbAction = openKbAction }
        fun setShowSaleIqChat(showSaleIqChat: ShowSaleIqChat) = apply { this.showSaleIqChat = showSaleIqChat }
        fun setShowSubmitTicket(showSubmitTicket: ShowSubmitTicket) = apply { this.showSubmitTicket = showSubmitTicket }
    }
}
