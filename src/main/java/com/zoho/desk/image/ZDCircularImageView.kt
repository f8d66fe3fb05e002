/*
 * Shows a circular avatar that is either an image loaded from a URL, a drawable resource, or the
 * initials of a name, with an optional tinted ring around it. Values come from XML attributes or
 * from the public properties, and loadView decides what to show from which of photoUrl, glideUrl
 * and name are set. loadView runs at construction and again on every requestLayout, so changing a
 * property only takes effect once a layout is requested. URL loads go through setGlideImage, and
 * their success or failure is reported to the optional ZDCircularImageViewInterface.
 */
package com.zoho.desk.image

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl

/**
 * @param name - either photoUrl or name is mandatory. Based on name , initial characters are shown by this widget.
 * @param photoUrl - image accessed from the given URL is shown with the widget
 * @param glideUrl - if the URL requires to be loaded with glide header , then GlideUrl object can be provided.
 * @param signature - key paired with image to be used to change cache key
 * @param drawable - drawable resource id to use as fallback image.
 * @param "< declare-styleable name="ZDCircularImageView"> <br></br>
 * [strokeVisibility=boolean]
 * [strokeCircleColor=color]
 * [textColor=color]
 * [textSize=dimension]
 * [showNameWithImage=boolean]
 * [signature=string]
 * [photoUrl=string]
 * [name=string]
 * [drawable=reference]
" */
class ZDCircularImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * When non-null, its initials are shown whenever no image covers them, and a URL load that
     * fails falls back to them.
     */
    var name: String? = null
    private var zdCircularImageViewInterface: ZDCircularImageViewInterface? = null
    /**
     * Takes precedence over photoUrl when both are set, because loadView passes glideUrl ?:
     * photoUrl.
     */
    var glideUrl: GlideUrl? = null
    var photoUrl: String? = null
    /**
     * Passed to setGlideImage as the cache signature; it stays empty unless XML or a caller sets
     * it.
     */
    var signature:String = ""
    /**
     * Null and 0 are treated alike, since each use passes drawable ?: 0 to setImageResource.
     */
    var drawable: Int? = null
    var textColor: Int
    /**
     * Held in pixels: getDimension returns pixels, and loadView applies the value with
     * COMPLEX_UNIT_PX.
     */
    var textSize: Float
    var strokeColor: Int
    var strokeVisibility: Boolean = false
    var showNameWithImage: Boolean = false
    // Views stay nullable: requestLayout() may run from the super constructor before they are inflated.
    private var agentImage: ImageView? = null
    private var stroke: ImageView? = null
    private var agentName: TextView? = null
    /**
     * Set only while the onSuccess callback changes visibilities, so that the layout requests
     * those changes cause do not re-enter loadView and start another setGlideImage call.
     */
    private var suppressReload = false
    /**
     * Gives access to the inner image view; it is null until the layout has been inflated.
     */
    val imageView: ImageView?
        get() = agentImage

    init {
        // With no attrs the four sources stay null, so the first render falls into the
        // drawable-only case.
        clear()

        textColor = Color.BLACK
        strokeColor = Color.BLACK
        textSize = 10f

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ZDCircularImageView, defStyleAttr, R.style.ZDCircularImageView)
            name = ta.getString(R.styleable.ZDCircularImageView_name)
            photoUrl = ta.getString(R.styleable.ZDCircularImageView_photoUrl)
            signature = ta.getString(R.styleable.ZDCircularImageView_signature)?:signature
            // With attrs present, drawable becomes 0 rather than null when the attribute is
            // missing.
            drawable = ta.getResourceId(R.styleable.ZDCircularImageView_drawable, 0)
            textColor = ta.getColor(R.styleable.ZDCircularImageView_textColor, Color.BLACK)
            textSize = ta.getDimension(R.styleable.ZDCircularImageView_textSize, 10f)
            strokeColor = ta.getColor(R.styleable.ZDCircularImageView_strokeCircleColor, Color.BLACK)
            strokeVisibility = ta.getBoolean(R.styleable.ZDCircularImageView_strokeVisibility, false)
            showNameWithImage  = ta.getBoolean(R.styleable.ZDCircularImageView_showNameWithImage, false)
            ta.recycle()
        }
        // The view's own style attribute wins; without attrs, or when it is 0, the library default
        // style is used to theme the inflated layout.
        val style: Int =
            if (attrs == null || attrs.styleAttribute == 0) R.style.ZDCircularImageView
            else if (attrs != null) attrs.styleAttribute
            else R.style.ZDCircularImageView
        val themedContext = ContextThemeWrapper(context, style)
        val inflaterWithDeskTheme = LayoutInflater.from(context).cloneInContext(themedContext)
        // Inflated unattached so the child views can be stored before addView attaches the layout
        // at 181.
        val view = inflaterWithDeskTheme.inflate(R.layout.zd_circular_agent, this,false)
        agentImage = view.findViewById(R.id.desk_image_view)
        stroke = view.findViewById(R.id.ring)
        agentName = view.findViewById(R.id.desk_name)
        addView(view)
        // addView above also requests layout, which reaches loadView through the override below;
        // this call makes sure the fully initialised view is rendered.
        loadView()
    }

    fun setZDCircularImageViewInterface(zdCircularImageViewInterface: ZDCircularImageViewInterface) {
        this.zdCircularImageViewInterface = zdCircularImageViewInterface
    }

    private fun loadView() = with(this) {
        // Initials are made visible first so they show while a URL loads; onSuccess hides them
        // once the image arrives.
        agentName?.visibility = VISIBLE
        agentName?.text = getInitialChar(name?:"")
        agentName?.setTextColor(textColor)
        agentName?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        // Nothing to load and no name: only the drawable is shown, with no initials and no ring.
        if (photoUrl == null && glideUrl == null && name == null) {
            agentImage?.let {
                it.visibility = VISIBLE
                it.setImageResource(drawable ?: 0)
            }
            agentImage?.visibility = VISIBLE
            agentName?.visibility = GONE
            setStroke(false)
        } else {
            setStroke(strokeVisibility)

            // Name only: initials are shown, and showNameWithImage decides whether the drawable
            // shows as well (ring hidden) or the image is hidden (ring as configured).
            if (photoUrl == null && glideUrl == null) {
                agentImage?.let {
                    when {
                        showNameWithImage -> {
                            setStroke(false)
                            it.setImageResource(drawable ?: 0)
                            it.visibility = VISIBLE
                        }
                        else -> {
                            it.visibility = GONE
                            setStroke(strokeVisibility)
                        }
                    }
                }
                agentName?.visibility = VISIBLE
                agentName?.text = getInitialChar(name?:"")

            } else {
                val fallbackImageID: Int
                // Example: name null or "" with drawable set to some resource id gives that id as
                // the placeholder; name "Ann" gives -1.
                fallbackImageID = when{
                    name.isNullOrEmpty() -> drawable?:0
                    else -> -1
                }
                agentImage?.let {
                    // glideUrl is preferred over photoUrl for the load.
                    setGlideImage(it,glideUrl?:photoUrl,isCircular = true,placeHolder = fallbackImageID, onSuccess = {
                        suppressReload = true
                        agentName?.visibility = GONE
                        setStroke(false)
                        suppressReload = false
                        zdCircularImageViewInterface?.onSuccess()
                    }, onFailed = { e: GlideException?, _: Boolean -> when{
                        // On failure, a non-null name shows the initials and the configured ring;
                        // otherwise the drawable is shown with no ring. The listener is told in
                        // both cases.
                        name != null ->{
                            agentName?.visibility = VISIBLE
                            setStroke(strokeVisibility)
                        }
                        else ->{
                            setStroke(false)
                            it.setImageResource(drawable?:0)
                        }
                    }
                        zdCircularImageViewInterface?.onFailed(e)
                    }, signature = signature)
                }
                agentImage?.visibility = VISIBLE
            }
        }
        // Redraws after the visibility and image changes above.
        invalidate()
    }

    /**
     * The tint is applied only when the ring is shown, so a hidden ring keeps its last tint. Does
     * nothing while stroke is still null.
     */
    internal fun setStroke(visibility: Boolean) {
        stroke.takeIf { it != null }?.run {
            if (visibility) setColorFilter(strokeColor, PorterDuff.Mode.SRC_IN)
            this.visibility = if (visibility) VISIBLE else GONE
        }
    }

    /**
     * Every layout request re-renders from the current properties unless suppressReload is set, so
     * callers refresh the view by requesting layout after changing fields.
     */
    override fun requestLayout() {
        invalidate()
        if (!suppressReload) loadView()
        super.requestLayout()
    }

    /**
     * Resets the four image and name sources that loadView checks.
     */
    private fun clear() {
        this.name = null
        this.photoUrl = null
        this.glideUrl = null
        this.drawable = null
    }

    /**
     * Callbacks for URL loads only; onFailed may receive a null exception.
     */
    interface ZDCircularImageViewInterface {
        fun onSuccess()
        fun onFailed(e: GlideException?)
    }
}
