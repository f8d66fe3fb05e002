/*
 * Robolectric tests of the chat screens. The first drives a guided flow: it chooses an option, has
 * an empty answer refused, types an answer, attaches a file through a faked chooser result, then
 * reopens the chat and finds the messages kept. The second checks that a ticket description links
 * a sent attachment, and the third drives the bot screen through two questions and a restart.
 * Tests wait by running main-looper work until a condition holds, read the Room database through a
 * single-thread executor, and close every opened screen afterwards.
 */
package com.zoho.gc.livechat

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.database.ZDChatDb
import com.zoho.desk.conversation.pojo.Actor
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDSubmitTicketUtil
import com.zoho.desk.filechooser.ZDFileChooserActivity
import com.zoho.gc.gc_base.ZohoGCUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

/** The guided conversation of flow1 and the bot's screen against the chat stand-in (stubs/servers/ChatServer.java, helpdesk.chat.url). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the chat alone, without the game's App
class GuidedChatTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One background thread for all database reads, so db calls never run on the main thread.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Lazy, so the shared database is opened only by the tests that read it.
     */
    private val dao by lazy { ZDChatDb.getInstance(context)!!.newChatDao() }

    /** Room refuses the main thread. */
    private fun <T> db(query: () -> T): T = io.submit(query).get()

    /**
     * Polls the condition, each round advancing the main looper 30 ms and sleeping 30 ms, and
     * fails with the given name after 20 seconds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
            Thread.sleep(30)
        }
    }

    /**
     * Every view in pre-order, each group before its children.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun shown(a: Activity) = views(a.window.decorView).filter { it.isShown }
    private fun texts(a: Activity) = shown(a).filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * The last shown Confirm button, which belongs to the newest step.
     */
    private fun sendButton(a: Activity) = shown(a).filterIsInstance<Button>().last { it.text.startsWith("Confirm") }

    /** The chat screen that ZohoGC.showFlow starts. */
    private fun startFlow(): Intent {
        // A tall screen, so no message is scrolled out of view and the text checks see them all.
        RuntimeEnvironment.setQualifiers("+h2000dp") // the whole conversation on one screen
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ZohoGC.getInstance(host).showFlow(host, "org1", "flow1", "https://desk.example.com/")
        // showFlow only starts the chat activity; its intent is returned so the test can build the
        // screen, and build it again later.
        return shadowOf(host).nextStartedActivity
    }

    /** The chat screens a test opened. One left open keeps following the shared chat database into the next test. */
    private val screens = mutableListOf<ActivityController<GCChatActivity>>()

    /**
     * Recorded so closeScreens can close it after the test.
     */
    private fun open(intent: Intent): Activity = Robolectric.buildActivity(GCChatActivity::class.java, intent).setup().also { screens += it }.get()

    @After
    fun closeScreens() = screens.forEach { it.close() }

    @Test
    fun guidedConversationAnswersEachStepRefusesAnEmptyAnswerSendsAnAttachmentAndKeepsTheMessages() {
        // the guided-conversation service of a new process (a help-desk test before this one set the portal's live chat)
        ZohoGCUtil.setServiceType(ZohoGCUtil.ZDServiceType.GC)
        val intent = startFlow()
        val chat = open(intent)
        waitFor("the first step") { "Hello! What do you need help with?" in texts(chat) }
        assertTrue(texts(chat).containsAll(listOf("Billing", "Technical problem")))

        shown(chat).filterIsInstance<TextView>().last { it.text.toString() == "Billing" }.performClick()
        // Waits until the database marks the choice as selected, since Confirm sends what is
        // stored.
        waitFor("the choice to be kept") { db { dao.findMessage("1100")!!.chatLayouts.any { it.isSelected } } }
        sendButton(chat).performClick()
        waitFor("the step after the choice") { "Please type your invoice number." in texts(chat) }

        // The session of the current step, used to count the session's messages.
        val sessionId = db { dao.findMessage("1300")!!.chat.sessionId }
        sendButton(chat).performClick()
        // Confirming with an empty box marks the step "ERROR".
        waitFor("the empty answer to be refused") { db { dao.findMessage("1300")!!.chat.status } == "ERROR" }
        // The refusal leaves three messages in the session.
        assertEquals(3, db { dao.getMessageList(sessionId, "flow1").size })

        (shown(chat).last { it.id == com.zoho.desk.conversation.R.id.input_box } as EditText).setText("INV-42")
        // Waits for the typed text to be stored before confirming, as with the choice.
        waitFor("the typed text to be kept") { db { dao.findMessage("1300")!!.chatLayouts.any { it.value == "INV-42" } } }
        sendButton(chat).performClick()
        waitFor("the answer to the typed text") { "Please attach a screenshot." in texts(chat) }

        // The attachment step's action button, which starts the file chooser for a result.
        shown(chat).last { it.id == com.zoho.desk.conversation.R.id.action_button }.performClick()
        var picker: ShadowActivity.IntentForResult? = null
        waitFor("the file chooser") {
            // Takes started-for-result intents one by one until one targets ZDFileChooserActivity;
            // other started activities are skipped.
            generateSequence { shadowOf(chat).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == ZDFileChooserActivity::class.java.name }?.also { picker = it } != null
        }
        val shot = File(context.cacheDir, "shot.png")
        // A real 4×4 PNG to stand as the picked file.
        shot.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val asked = picker!!.intent
        // Answers as the chooser does: the file path as "uri", plus the Message payload echoed
        // from the request.
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra("uri", shot.path)
            .putExtra("payLoad", asked.getParcelableExtra<Message>("payLoad")))
        // The upload is done once the step's stored value contains an attachmentId.
        waitFor("the upload") { db { dao.findMessage("1500")!!.chatLayouts.any { it.value.contains("attachmentId") } } }
        sendButton(chat).performClick()
        waitFor("the answer to the attachment") { "Thank you. We noted: Billing, INV-42, shot.png. An agent will follow up." in texts(chat) }

        chat.finish()
        // The same intent opens a new screen, which must rebuild the conversation from the
        // database.
        val reopened = open(intent)
        waitFor("the kept conversation") { "Thank you. We noted: Billing, INV-42, shot.png. An agent will follow up." in texts(reopened) }
        // The newest message is at the bottom, so the list is scrolled to its top to bring the
        // first message into view.
        shown(reopened).filterIsInstance<RecyclerView>().forEach { it.scrollToPosition(0) } // the top of the kept conversation
        waitFor("the first message") { "Hello! What do you need help with?" in texts(reopened) }
        // Seven messages in the session once the flow has finished.
        assertEquals(7, db { dao.getMessageList(sessionId, "flow1").size })
    }

    @Test
    fun aTicketFiledFromTheChatLinksTheFileThatThePlayerSent() {
        // An incoming attachment message built in memory, with no chat screen involved.
        val sent = Message().apply {
            chat.type = "ATTACHMENT"
            chat.direction = "in"
            chat.typeObject = """{"name":"shot.png","url":"https://files.example.org/shot.png"}"""
            actor = Actor().apply { name = "Player"; photoUrl = "https://files.example.org/avatar.png" }
        }
        val description = ZDSubmitTicketUtil.getDescription(listOf(sent))
        // The description is also the failure message, so a mismatch shows the whole text.
        assertTrue(description, "<a href=\"https://files.example.org/shot.png\">shot.png</a>" in description)
    }

    @Test
    fun theBotScreenAnswersEachQuestionBelowTheLastAndRestartsWithItsGreeting() {
        // Switches the chat to the bot service before the bot screen opens.
        ZohoGCUtil.setServiceType(ZohoGCUtil.ZDServiceType.ZIA)
        RuntimeEnvironment.setQualifiers("+h2000dp") // the whole conversation on one screen
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ZohoGC.getInstance(host).show(host, "org1", "bot1", "https://desk.example.com/")
        val bot = open(shadowOf(host).nextStartedActivity)
        val greeting = "Hi, I am the help bot. Ask me anything."
        waitFor("the bot's greeting") { greeting in texts(bot) }
        val conversation = listOf(greeting, "How do I get a refund for a double payment?",
            "Refunds are paid back to the original payment method within 5 days.", "I forgot my password",
            "To reset your password, open Settings > Account > Reset password.")
        fun view(id: Int) = shown(bot).last { it.id == id }
        // Indexes 1 and 3 are the questions; each is followed by its answer at index + 1.
        for (i in listOf(1, 3)) {
            (view(R.id.chat_box) as EditText).setText(conversation[i])
            view(R.id.send).performClick()
            waitFor("the answer to '${conversation[i]}'") { conversation[i + 1] in texts(bot) }
        }
        // Filtering to known texts checks that each question and answer appears once and in order,
        // each below the one before.
        assertEquals(conversation, texts(bot).filter { it in conversation })

        view(R.id.menu).performClick()
        // The restart leaves only the greeting among the known texts.
        view(R.id.re_init).performClick()
        waitFor("the conversation to begin again") { texts(bot).filter { it in conversation } == listOf(greeting) }
    }
}
