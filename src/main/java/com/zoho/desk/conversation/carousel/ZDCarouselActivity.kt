/*
 * Shows a full-screen, swipeable preview of a message's media layouts and lets the user confirm
 * the selected ones. onCreate themes the toolbar and buttons, reads the intent extras, asks the
 * view model to load the message by id, attaches the pager adapter and starts observing. Each
 * loaded message is handed to the adapter, the saved page is restored, and page changes are
 * reported back to the view model. Layout updates refresh the confirm button. Confirming returns
 * the current message as the activity result.
 */
package com.zoho.desk.conversation.carousel

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.view.CarouselMapViewModelFactory
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.SelectedLayoutCounter
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil

import java.util.ArrayList
import java.util.Hashtable

internal class ZDCarouselActivity : AppCompatActivity() {

    private var viewPager: ViewPager? = null
    private var adapter: CarouselPagerAdapter? = null
    private lateinit var message: Message
    /**
     * Page to show, first taken from the "position" extra and then updated on every page
     * selection.
     */
    private var position = 0
    /**
     * Optional "type" extra that the adapter uses to filter the message's layouts.
     */
    private var type: String? = null
    private var messageId: String? = null
    private var backButton: ImageView? = null
    private var cancelButton: Button? = null
    private var doneButton: Button? = null

    /**
     * From the "isClickable" extra; the done button can only be enabled when this is true.
     */
    private var isClickable = false
    /**
     * Created lazily, on first use of viewModel, from a data store built for this activity.
     */
    private val chatView: CarouselMapViewModelFactory by lazy {
        CarouselMapViewModelFactory(
            NewChatDataStoreFactory.create(this)
        )
    }
    private val viewModel: CarouselViewModel by lazy {
        ViewModelProvider(
            this,
            chatView
        ).get(CarouselViewModel::class.java)
    }

    /**
     * Must run after the adapter is set, because onMessageChanged dereferences adapter.
     */
    private fun observeViewModel() {
        viewModel.getMessage().observe(this, ::onMessageChanged)
        viewModel.layouts.observe(this, ::onLayoutsChanged)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The night-mode bits are recorded before super.onCreate and before any ZDThemeUtil color
        // lookup further down.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        ZohoGCUtil.setNightModeFlags(nightModeFlags)
        super.onCreate(savedInstanceState)
        /*-----------Status Bar Color------------*/
        window.statusBarColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY_DARK)
        setContentView(R.layout.activity_zd_carousel)
        try {
            backButton = findViewById(R.id.back)
            val colorStateList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            )
            backButton!!.setImageTintList(colorStateList)
            val toolbar: Toolbar = findViewById(R.id.desktoolbar)
            val titleTxt = findViewById<TextView>(R.id.title)
            // If the theme already supplies an action bar, the layout's toolbar is hidden.
            // Otherwise that toolbar is installed as the action bar. Either way, the calls below
            // expect an action bar to exist.
            if (supportActionBar != null) {
                ZDUtil.setActionBarIcon(
                    R.drawable.zd_baseline_arrow_back_24, supportActionBar,
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.PREVIEW)
                )
                toolbar.visibility = View.GONE
            } else {
                val upArrow = ContextCompat.getDrawable(
                    this,
                    R.drawable.zd_baseline_arrow_back_24
                )
                setSupportActionBar(toolbar)
                supportActionBar?.setHomeAsUpIndicator(upArrow)
            }
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            titleTxt.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
            toolbar.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY))
            cancelButton = findViewById(R.id.cancel)
            cancelButton?.text = (ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CANCEL))
            titleTxt.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.PREVIEW)
            doneButton = findViewById(R.id.done)
            doneButton?.text = (ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CONFIRM))
            ZDColorUtil.createSkipBgSelector(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), cancelButton!!
            )
            ZDColorUtil.createSkipTextSelector(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY), cancelButton!!
            )
            ZDColorUtil.createSkipBgSelector(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), doneButton!!
            )
            ZDColorUtil.createSkipTextSelector(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY), doneButton!!
            )
            viewPager = findViewById(R.id.pager)
            val intent = intent
            // Without an intent, no adapter is created and no observers are attached, so the pager
            // stays empty.
            if (intent != null) {
                if (intent.hasExtra("messageId")) {
                    messageId = intent.getStringExtra("messageId")
                    // The message is loaded only when a "messageId" extra is present; otherwise
                    // onMessageChanged never receives a message.
                    viewModel.loadMessage(messageId!!)
                }
                if (intent.hasExtra("type")) {
                    type = intent.getStringExtra("type")
                }
                position = intent.getIntExtra("position", 0)
                isClickable = intent.getBooleanExtra("isClickable", false)
                adapter = CarouselPagerAdapter(supportFragmentManager, isClickable)
                viewPager!!.adapter = adapter
                observeViewModel()
            }
        } catch (e: Exception) {

        }
    }

    private fun setPosition(position: Int) {
        this.position = position
    }

    private fun onDoneClicked(it: View) {
        if (getSelectedValue().isNotEmpty()) {
            val intent = Intent()
            intent.putExtra("message", message)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Null emissions are ignored. Each non-null emission stores the message, refreshes the pages,
     * registers another page listener and rebinds the buttons.
     */
    private fun onMessageChanged(message: Message?) {
        if (message != null) {
            this@ZDCarouselActivity.message = message
            adapter!!.updateMessage(message, type)
            // Deferred to a later pass of the message loop, so the jump to the saved page happens
            // after the adapter's data-set change.
            viewPager!!.postDelayed(Runnable {
                setCurrentPage()
            }, 1)
            viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // The page number is posted to the view model. It is also stored locally, so
                // setCurrentPage returns to the same page when a later message emission rebuilds
                // the pages.
                override fun onPageSelected(position: Int) {
                    viewModel.pageNumber.postValue(position)
                    setPosition(position)
                }
            })
            bindListeners()
        }
    }

    /**
     * The new list itself is unused; the button state is recomputed from the stored message.
     */
    private fun onLayoutsChanged(layouts: ArrayList<Layout>?) {
        updateConfirmButton()
    }

    private fun onBackClicked(it: View) {
        finish()
    }

    private fun onCancelClicked(it: View) {
        finish()
    }

    private fun setCurrentPage() {
        viewPager!!.setCurrentItem(position)
    }

    /**
     * The done button is enabled only when the activity is clickable and at least one media layout
     * is selected. The label adds the selection count: with 2 selected it becomes the CONFIRM
     * label followed by " (2)".
     */
    private fun updateConfirmButton() {
        val selectedValue = getSelectedValue()
        doneButton!!.isClickable = isClickable && selectedValue.isNotEmpty()
        doneButton!!.isEnabled = isClickable && selectedValue.isNotEmpty()
        val count = SelectedLayoutCounter.countSelectedLayouts(
            message.layouts,
            message.chatLayouts
        )
        if (count > 0) {
            doneButton!!.text =
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CONFIRM) + " (" + count + ")"
        } else {
            doneButton!!.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CONFIRM)
        }
    }

    /**
     * Walks layouts with a running index into chatLayouts, so the two lists are treated as
     * parallel. Each selected IMAGE, VIDEO or AUDIO layout has its JSON content parsed and its
     * "value" entry appended, separated by commas. With selected values a and b the result is
     * "a,b". An empty string means nothing selectable is chosen.
     */
    private fun getSelectedValue(): String {
        val gson = Gson()
        val stringBuilder = StringBuilder()
        var i = 0
        message.layouts.forEach { layout ->
            if (message.chatLayouts[i++].isSelected && (layout.type == "IMAGE" || layout.type == "VIDEO" || layout.type == "AUDIO")) {
                val content =
                    gson.fromJson(layout.content, Hashtable::class.java) as Hashtable<String, String>
                val value = content["value"] as String?
                if (stringBuilder.isEmpty()) {
                    stringBuilder.append(value)
                } else {
                    stringBuilder.append(",").append(value)
                }
            }
        }
        return stringBuilder.toString()
    }

    /**
     * The call at the end syncs the done button with the freshly loaded message, before any
     * layouts update arrives.
     */
    private fun bindListeners() {
        doneButton!!.setOnClickListener {
            onDoneClicked(it)

        }
        cancelButton!!.setOnClickListener {
            onCancelClicked(it)
        }
        backButton!!.setOnClickListener {
            onBackClicked(it)
        }
        updateConfirmButton()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow closes the screen without a result, like the back and cancel
        // buttons.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
