/*
 * Shows one carousel page for a chat layout: onCreate reads the layout, message, chatLayout,
 * clickability and page label from the arguments, and onActivityCreated binds the views to them.
 * The layout's JSON content gives the description text and an action. A "REPLY" action shows a
 * radio button and a "SELECT" action shows a checkbox. An image stored on disk for the layout is
 * loaded with Glide. User taps hand the inverted selection to LayoutSelectionUtil together with a
 * CarouselViewModel scoped to this fragment. The fragment observes that view model's message
 * LiveData to replace chatLayout and re-sync the control's checked state.
 */
package com.zoho.desk.conversation.carousel

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.view.ChatViewModelFactory
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.LayoutSelectionUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum
import com.zoho.gc.gc_base.ZohoGCUtil
import java.io.File
import java.util.Hashtable

/**
 * Build it through Factory.newInstance, because onActivityCreated dereferences layout and message
 * with !! and only the arguments bundle supplies them.
 */
class CarouselFragment() : Fragment() {

    var previewView: ImageView? = null
    var imageTypeView: ImageView? = null
    var loader: ProgressBar? = null
    var radioButton: RadioButton? = null
    var checkBox: CheckBox? = null
    var pageView: TextView? = null
    var descriptionView: TextView? = null
    /**
     * The page label is shown as given, with no formatting.
     */
    private var position: String? = null
    private val gson = Gson()
    /**
     * The data store is created on first use, because requireContext() only works once the
     * fragment is attached.
     */
    private val dataStoreLazy = lazy {
        NewChatDataStoreFactory.create(requireContext())
    }
    private val chatViewLazy = lazy {
        ChatViewModelFactory(dataStoreLazy.value)
    }
    /**
     * Passing this to ViewModelProvider scopes the view model to this fragment, so each carousel
     * page gets its own CarouselViewModel and its own message LiveData.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this, chatViewLazy.value).get(
            CarouselViewModel::class.java
        )
    }
    private var message: Message? = null

    companion object {
        const val defaultValue: Int = 0

        object Factory {
            @JvmStatic
            fun newInstance(
                layout: Layout?,
                message: Message?,
                chatLayout: ChatLayout,
                isClickable: Boolean,
                position: String?
            ): CarouselFragment {
                // These bundle keys must match the ones read back in onCreate, and a mismatch
                // leaves the field null or false.
                val carouselFragment = CarouselFragment()
                val args = Bundle()
                args.putParcelable("layout", layout)
                args.putString("position", position)
                args.putParcelable("message", message)
                args.putBoolean("isClickable", isClickable)
                args.putParcelable("chatLayout", chatLayout)
                carouselFragment.arguments = args
                return carouselFragment
            }
        }

    }

    private var layout: Layout? = null
    private var chatLayout: ChatLayout? = null
    private var clickable: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, layout, message and chatLayout stay null and clickable stays false.
        if (arguments != null) {
            layout = requireArguments().getParcelable("layout")
            chatLayout = requireArguments().getParcelable("chatLayout")
            position = requireArguments().getString("position")
            message = requireArguments().getParcelable("message")
            clickable = requireArguments().getBoolean("isClickable")
        }
        // Masking uiMode keeps only the night-mode bits, and they are handed to the theme utility
        // before any view is themed.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        ZohoGCUtil.setNightModeFlags(currentNightMode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.zd_fragment_image_carousel_viewer,
            container,
            false
        )
    }

    /**
     * The views are looked up here rather than in onCreateView because the inflated view is
     * available through view by now.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<View>(R.id.carousel_bg)
            ?.setBackgroundColor(ZDThemeUtil.getColor(ZDColorEnum.WINDOW_BACKGROUND))
        previewView = view?.findViewById(R.id.preview)
        imageTypeView = view?.findViewById(R.id.image_type)
        loader = view?.findViewById(R.id.loader)
        descriptionView = view?.findViewById(R.id.description)
        radioButton = view?.findViewById(R.id.radio_button)
        checkBox = view?.findViewById(R.id.checkbox)
        pageView = view?.findViewById(R.id.page)
        pageView?.text = position



        pageView?.setTextColor(ZDThemeUtil.getColor(ZDColorEnum.TEXT_COLOR_PRIMARY))
        descriptionView?.setTextColor(
            ZDThemeUtil.getColor(
                ZDColorEnum.TEXT_COLOR_PRIMARY
            )
        )
        // The layout content is a flat JSON object read into a string table. Its "value" and
        // "action" keys drive the text and the selection control below.
        val contentTable: Hashtable<String, String> = gson.fromJson<Hashtable<String, String>>(
            layout!!.content,
            Hashtable::class.java
        )
        val source = contentTable["source"]
        message?.let { currentMessage ->
            // The image is cached under <filesDir>/<appId>/<layoutId>
            val file = File(requireContext().filesDir.absolutePath, currentMessage.chat.appId)
            val file1 = File(file.absolutePath, layout?.id ?: "")
            // When no stored file exists, no load is started, so the loader and the type icon keep
            // the visibility set in the inflated layout.
            if (file1.exists()) {
                Glide.with(previewView!!)
                    .load(file1.absolutePath)
                    .apply(RequestOptions().transforms(CenterCrop()))
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            loader?.visibility = View.GONE
                            imageTypeView?.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            loader?.visibility = View.GONE
                            imageTypeView?.visibility = View.GONE
                            return false
                        }
                    })
                    .into(previewView!!)
            }
        }
        val value = contentTable["value"]
        descriptionView?.text = value
        // The action decides which control is shown, and any other action leaves both as inflated.
        // Example: "REPLY" with clickable false and isSelected true shows a checked radio button
        // the user cannot press.
        if (contentTable["action"] == "REPLY") {
            radioButton?.visibility = View.VISIBLE
            radioButton?.isEnabled = clickable
            radioButton?.isClickable = clickable
            radioButton?.isChecked = chatLayout?.isSelected ?: false
            checkBox?.visibility = View.GONE
        } else if (contentTable["action"] == "SELECT") {
            checkBox?.visibility = View.VISIBLE
            checkBox?.isChecked = chatLayout?.isSelected ?: false
            checkBox?.isEnabled = clickable
            checkBox?.isClickable = clickable
            radioButton?.visibility = View.GONE
        }
        // The new state is the inverse of chatLayout.isSelected, which the observer below keeps in
        // step with the stored message, not the button's own checked state.
        radioButton?.setOnClickListener {
            LayoutSelectionUtil.updateLayoutSelection(
                message!!,
                layout!!,
                viewModelLazy.value,
                !chatLayout!!.isSelected
            )
        }
        // Setting isChecked in code also fires this listener, both here and in the observer. The
        // isPressed check keeps those programmatic changes from being written back as a new
        // selection. The radio button uses a click listener instead, which programmatic isChecked
        // calls do not trigger.
        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && message != null && layout != null && chatLayout != null) {
                LayoutSelectionUtil.updateLayoutSelection(
                    message!!,
                    layout!!,
                    viewModelLazy.value,
                    !chatLayout!!.isSelected
                )
            }
        }
        // This fetches the stored copy of this message by its id, so later changes to its layouts
        // reach the observer below.
        viewModelLazy.value.loadMessage(message!!.chat.messageId)
        // The observer is tied to viewLifecycleOwner, so it stops when this page's view is
        // destroyed. Only entries whose id equals this page's layout id are handled.
        viewModelLazy.value.getMessage().observe(viewLifecycleOwner, { updated ->
            updated?.layouts?.forEach {
                if (layout?.id == it.id) {
                    // The control is chosen by the same action rule used when the page was first
                    // bound.
                    val view: CompoundButton? = when (contentTable["action"]) {
                        "REPLY" -> radioButton
                        "SELECT" -> checkBox
                        else -> null
                    }
                    // The matched entry of the new message replaces chatLayout, and sets the checked state.
                    chatLayout = updated.chatLayouts.firstOrNull { entry -> entry.id == it.id } ?: chatLayout
                    // If the new message has no chat layout with this id, the previous chatLayout
                    // is kept and its state is applied again.
                    view?.isChecked = chatLayout!!.isSelected
                }
            }
        }
        )

    }
}
