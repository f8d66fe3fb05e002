/*
 * Groups callback interfaces: token supply or guest fallback, clear-data results, help actions
 * such as chat, ticket and article screens, and a generic hook.
 */
package com.zoho.gc.gc_base

import android.app.Activity

interface ZDChatCallback {

    interface ZDExceptionInterface {
        fun onFailed(exception: Exception)
    }

    /**
     * Extends ZDExceptionInterface, so an implementer must also handle onFailed besides the token
     * and guest paths.
     */
    interface ZDTokenHook: ZDExceptionInterface {
        fun onTokenReceived(token:String)
        fun goAsGuest()

    }
    interface ZDClearDataCallback:ZDExceptionInterface {
        fun onSuccess()
    }

    interface ZDAsapHook{
        fun showSaleIqChat(activity: Activity)
        fun showSubmitTicket(activity: Activity, subject:String, description: String?, ticketSuccessCallback: ZDTicketSuccess)
        fun isSaleIqEnabled(): Boolean
        fun showKbDetails(activity: Activity, permaLink:String)
        fun getArticleDetails(articleLink:String, onSuccess: ZDArticleSuccess)

        interface ZDTicketSuccess {
            fun onSuccess(ticketNumber:String)
        }
        interface ZDArticleSuccess {
            fun onSuccess(articleUrl: String, title : String, description : String)
        }
    }

    /**
     * The operator invoke lets a hook be called like a function, as in hook(value).
     */
    interface ZDHook<T> {
        operator fun invoke(hooks: T)
    }
}
