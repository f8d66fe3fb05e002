/*
 * Hosts the chat screen. It takes theme colours from the current night mode, sets up either the
 * window's action bar or the layout's toolbar, reads the organisation and bot or flow identifiers
 * from the launching intent, and places one chat fragment whose class depends on the configured
 * service type. createChatFragment reads the identifiers that onCreate stores, so they must be
 * parsed before the fragment is built.
 */
package com.zoho.gc.livechat

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDTheme
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.asZia.ZiaChatFragment
import com.zoho.gc.livechat.asService.GCChatFragment
import com.zoho.gc.livechat.asap.ChatFragment2

class GCChatActivity : AppCompatActivity() {
    /**
     * Placeholder theme; onCreate replaces it with the current theme before any colour is read.
     */
    var zdTheme: ZDTheme = ZDTheme.Builder(false).build()
    private var orgId: String = ""
    private var botId: String = ""
    private var flowId: String = ""
    private var isBot: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        val nightModeFlags: Int =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // The night-mode flags are stored before the theme is fetched on the next line, so that
        // fetch happens after the current mode is known.
        ZohoGCUtil.setNightModeFlags(nightModeFlags)
        zdTheme = ZohoGCUtil.getCurrentThemeBuilder()
        window.statusBarColor = zdTheme.colorPrimaryDark

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zdchat)
        val toolbar: Toolbar = findViewById(R.id.desk_toolbar)
        // When the window theme already supplies an action bar, the layout's toolbar is hidden;
        // otherwise the toolbar becomes the action bar and gets the back arrow.
        if (supportActionBar != null) {
            ZDUtil.setActionBarIcon(
                R.drawable.zd_baseline_arrow_back_24,
                supportActionBar,
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CHAT_WITH_US)
            )
            toolbar.visibility = View.GONE
        } else {
            val upArrow = ContextCompat.getDrawable(this, R.drawable.zd_baseline_arrow_back_24)
            setSupportActionBar(toolbar)
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }
        if (intent != null) {
            orgId = if (intent.hasExtra("orgId")) {
                intent.getStringExtra("orgId") ?: ""
            } else {
                ""
            }
            // Both checks run in order, so if the intent carries botId and flowId the flow wins:
            // isBot ends false and only flowId is passed on. With neither extra, isBot keeps its
            // default of true and an empty botId is sent.
            if (intent.hasExtra("botId")) {
                botId = intent.getStringExtra("botId") ?: ""
                isBot = true
            }
            if (intent.hasExtra("flowId")) {
                flowId = intent.getStringExtra("flowId") ?: ""
                isBot = false
            }
        }

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val title: TextView = findViewById(R.id.helpcenter_title)
        title.setTextColor(zdTheme.colorOnPrimary)
        title.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CHAT_WITH_US)
        toolbar.setBackgroundColor(zdTheme.colorPrimary)
        // Any other service type returns early, which leaves the layout on screen with no chat
        // fragment.
        var entityClass: Class<*> = when (ZohoGCUtil.getServiceType()) {
            ZohoGCUtil.ZDServiceType.GC -> {
                GCChatFragment::class.java
            }
            ZohoGCUtil.ZDServiceType.ZIA -> {
                ZiaChatFragment::class.java
            }
            ZohoGCUtil.ZDServiceType.ASAP -> {
                ChatFragment2::class.java
            }
            else -> return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // After a configuration change the fragment manager restores the tagged fragment, so it is
        // shown again instead of a second one being added.
        if (supportFragmentManager.findFragmentByTag("chat") != null) {
            val chatFragment = supportFragmentManager.findFragmentByTag("chat")
            transaction.show(chatFragment!!);
        } else {
            val chatFragment = createChatFragment(this, entityClass)
            transaction.replace(R.id.placeholder, chatFragment, "chat")
        }
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Puts orgId plus exactly one of botId or flowId into the arguments. For example, isBot
         * false with flowId f1 gives the keys orgId and flowId=f1. entityClass is created by
         * reflection, so it needs a public no-argument constructor.
         */
        fun createChatFragment(activity: GCChatActivity, entityClass: Class<*>): Fragment {
            val bundle = Bundle()
            bundle.putString("orgId", activity.orgId)
            bundle.putString(if (activity.isBot) "botId" else "flowId", if (activity.isBot) activity.botId else activity.flowId)
            val createChatFragment = entityClass.newInstance() as Fragment
            createChatFragment!!.arguments = bundle
            return createChatFragment
        }
    }
}
