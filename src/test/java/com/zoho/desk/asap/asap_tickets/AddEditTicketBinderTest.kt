/*
 * Drives the ticket screens' binders directly, without drawing them, under Robolectric. openForm
 * opens the add-ticket form for one department and layout. Tests type into its fields with
 * onTextChange and submit with doPerform, and the ticket comes back through the create-ticket
 * callback into created. The ticket is then found through TicketsListBinder's search and its
 * conversation is read through TicketConversationBinder. A reply is sent with TicketReplyBinder
 * and the conversation is polled until it appears. Every asynchronous answer is awaited by
 * idleUntil on the main looper.
 */
package com.zoho.desk.asap.asap_tickets

import android.os.Bundle
import android.os.Looper
import com.zoho.desk.asap.api.PortalTestBase
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketsListBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketConversationBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketReplyBinder
import com.zoho.desk.asap.asap_tickets.entities.ConversationItem
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The add-ticket form (AddEditTicketBinder) against the portal stand-in: its rules, the created ticket and the tickets list. */
@RunWith(RobolectricTestRunner::class)
class AddEditTicketBinderTest : PortalTestBase() {

    /**
     * Set only by the create callback registered in openForm, so it stays null when a submission
     * is refused.
     */
    private var created: Ticket? = null

    /**
     * Idles the main looper every 10 ms until done holds, failing with the awaited thing's name
     * after 20 seconds.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            if (System.currentTimeMillis() > end) fail("no $what")
        }
    }

    /** The form of the stand-in's first department, as its screen opens it; the rows it shows. */
    private fun openForm(): Pair<AddEditTicketBinder, ArrayList<ZPlatformContentPatternData>> {
        // Registered before the form opens; any refusal from the portal fails the test at once, so
        // the empty-field test passes only if the form refuses locally.
        ZDPortalSubmitTicket.setCreateTicketCallback(object : ZDPortalCallback.CreateTicketCallback {
            override fun onTicketCreated(ticket: Ticket) { created = ticket }
            override fun onException(exception: ZDPortalException?) = fail("ticket refused: ${exception?.errorMsg}")
        })
        val binder = AddEditTicketBinder(context)
        binder.initialize(Bundle().apply { putString("departmentId", "2001"); putString("layoutId", "3001") }, {}, { fail("form: $it") }, null, null)
        var rows: ArrayList<ZPlatformContentPatternData>? = null
        // The rows arrive through the callback, after the form's layout has loaded.
        binder.getZPlatformEditListData({ rows = it }, { fail("form: $it") })
        idleUntil("form") { rows != null }
        return binder to rows!!
    }

    @Test
    fun submittedTicketIsCreatedAnnouncedAndListed() {
        signIn("tickets-form@example.com")
        val (binder, rows) = openForm()
        assertTrue(rows.any { it.uniqueId == "subject" })
        val subject = "Lost my save " + System.nanoTime()
        binder.onTextChange("subject", "subject", subject)
        binder.doPerform("submitTicket", null)
        idleUntil("created ticket") { created != null }
        assertEquals(subject, created!!.subject)

        var listed: ArrayList<ZPlatformContentPatternData>? = null
        // the tickets list in its search mode (the stand-in's list filter is checked by the API tests)
        val list = TicketsListBinder(context).apply { isSearchEnabled = true; searchString = subject }
        // The subject is both the search string and the query argument, so only tickets matching
        // it should be listed.
        list.getZPlatformListData({ listed = it }, { fail("list: $it") }, subject, false)
        idleUntil("tickets list") { listed != null }
        // Rows whose data isn't a TicketEntity are skipped by the safe cast.
        assertTrue(listed!!.any { (it.data as? TicketEntity)?.subject == subject })
    }

    @Test
    fun emptyMandatoryFieldIsRefusedWithItsMessage() {
        signIn("tickets-form@example.com")
        val (binder, rows) = openForm()
        val warning = ZPlatformViewData("zpwarning")
        val holder = ZPlatformViewData("warningHolder")
        // Binding the subject row to these two views gives the form's validation somewhere to
        // write its message and a holder to show.
        binder.bindListItem(rows.first { it.uniqueId == "subject" }, arrayListOf(warning, holder))
        binder.doPerform("submitTicket", null)
        // A single idle is enough because the refusal happens in the form, with no answer awaited.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Subject cannot be empty", warning.dataValue?.data)
        assertFalse(holder.hide)
        assertNull(created)
    }

    /** A screen's handler that draws nothing (the binder under test is driven directly). */
    private inline fun <reified T> quietHandler(): T = java.lang.reflect.Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        if (m.returnType == Boolean::class.javaPrimitiveType) false else null
    } as T

    /**
     * Builds a fresh binder on each call and returns the contents of its ConversationItem rows in
     * order, skipping other rows.
     */
    private fun conversation(ticketId: String): List<String> {
        val binder = TicketConversationBinder(context)
        binder.initialize(Bundle().apply { putString("ticketId", ticketId) }, {}, { fail("conversation: $it") }, quietHandler(), quietHandler())
        var rows: ArrayList<ZPlatformContentPatternData>? = null
        binder.getZPlatformListData({ rows = it }, { fail("conversation: $it") }, null, false)
        idleUntil("conversation") { rows != null }
        return rows!!.mapNotNull { (it.data as? ConversationItem)?.content }
    }

    @Test
    fun createdTicketsConversationShowsItsDescriptionAndTakesAReply() {
        signIn("tickets-reply@example.com")
        val (binder, _) = openForm()
        binder.onTextChange("subject", "subject", "Level 12 does not load")
        binder.onTextChange("description", "description", "It stops at the loading screen.")
        binder.doPerform("submitTicket", null)
        idleUntil("created ticket") { created != null }
        // A new ticket's conversation holds only its description.
        assertEquals(listOf("It stops at the loading screen."), conversation(created!!.id))

        // the reply editor of the ticket's details (zpReply), as its screen opens it
        val reply = TicketReplyBinder(context)
        reply.initialize(TicketBinderUtil.getInstance(context).passDataToTicketReply("zpReply", created!!.id, null, null, false, null, null), {}, { fail("reply: $it") }, null, null)
        // The editor row is bound before webViewBinder is read; the next line expects it to be
        // non-null by then.
        reply.bindListItem(ZPlatformContentPatternData("zpeditfield", null, "editor"), arrayListOf(ZPlatformViewData("zpeditfield")))
        reply.webViewBinder!!.onContentChanged("Still stuck after the update.")
        reply.doPerform("onSendClick", null)
        // Each poll opens the conversation anew, waiting for its rows, until the reply makes it
        // two entries.
        idleUntil("reply on the stand-in") { conversation(created!!.id).size == 2 }
        assertTrue(conversation(created!!.id).contains("Still stuck after the update."))
    }
}
