/*
 * Loads remote, local and bitmap images into ImageViews and chips through Glide, and adds helpers
 * for MIME types, attachment file names, initials, a circular background drawable, dp conversion
 * and cache clearing. setGlideImage swallows exceptions and calls the option-building loadImage,
 * which checks the context, builds RequestOptions and passes them to the overload that calls
 * loadImageAsync in a main-thread coroutine. One OkHttpClient.Builder is configured when the file
 * loads and shared: enableTls12OnPreLollipop may add TLS 1.2 settings to it on API 16 to 21 before
 * returning it. Glide.with refuses destroyed activities, so most load paths first check the
 * context with isValidContextForGlide.
 */
package com.zoho.desk.image

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.chip.Chip
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

/**
 * A shared builder, not a built client, with two-minute read and connect timeouts; debug builds
 * log full bodies, and the last interceptor passes each request on unchanged.
 * enableTls12OnPreLollipop changes this same instance, so its changes reach every later caller.
 */
private val okHttpClient = OkHttpClient.Builder().apply {
    readTimeout(2, TimeUnit.MINUTES)
    connectTimeout(2, TimeUnit.MINUTES)
    if (BuildConfig.DEBUG) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        addInterceptor(httpLoggingInterceptor)
    }
    addInterceptor { chain -> chain.proceed(chain.request()) }
}

/**
 * Joins id and name with an underscore, so "12" and "a.png" give "12_a.png".
 */
fun getAttachmentFileName(attachmentId: String, fileName: String): String{
    return "${attachmentId}_${fileName}"
}

/**
 * Returns "" for a null name or an unrecognised extension. The name is URL-encoded first because
 * getFileExtensionFromUrl returns "" for names with characters such as spaces; for example "my
 * photo.JPG" becomes "my%20photo.JPG", the extension "JPG" is found and lowercased, and "jpg" maps
 * to "image/jpeg".
 */
fun getMimeType(fileName: String?): String {
    val mimeType: String?
    var fileNameValue = fileName ?: return ""

    try {
        fileNameValue = URLEncoder.encode(fileName, "UTF-8")
        // URLEncoder writes spaces as "+", so they are rewritten to the "%20" form of a URL path.
        fileNameValue = fileNameValue.replace("+", "%20")
    } catch (e: UnsupportedEncodingException) {

    }

    var extension = MimeTypeMap.getFileExtensionFromUrl(fileNameValue)
    if (!TextUtils.isEmpty(extension)) {
        extension = extension!!.lowercase(Locale.getDefault())
    }
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    mimeType = type ?: ""
    return mimeType
}

fun setGlideImage(
    imageView: ImageView,
    imageUrl: Any?,
    isCircular: Boolean,
    isFromAttachment: Boolean = false,
    placeHolder: Int = -1,
    placeHolderDrawable: Drawable? = null,
    onSuccess: () -> Unit = {},
    onFailed: (e: GlideException?, isFirstResource: Boolean) -> Unit = { e: GlideException?, _: Boolean ->
        logE(
            "Failed loading image",
            e
        )
    },
    signature: String = "",
    retainSizeOnZoom: Boolean = false
) {
    try {
        loadImage(
            imageView,
            imageUrl ?: "",
            isCircular,
            isFromAttachment,
            placeHolder = placeHolder,
            placeHolderDrawable = placeHolderDrawable,
            onSuccess = onSuccess,
            onFailed = onFailed,
            signature = signature,
            retainSizeOnZoom = retainSizeOnZoom
        )
    } catch (e: Exception) {
    }
}


/**
 * Builds the request options, then hands off to the loading overload. Below API 21, or for
 * attachments, the view's current drawable is kept as the placeholder while the new image loads. A
 * placeholder resource and then a placeholder drawable are applied in that order, so the drawable
 * wins when both are given, and circle crop is applied last.
 */
internal fun loadImage(
    imageView: ImageView,
    imageUrl: Any,
    isCircular: Boolean,
    isFromAttachment: Boolean,
    pos: Int = 0,
    onSuccess: () -> Unit = {},
    onFailed: (e: GlideException?, isFirstResource: Boolean) -> Unit = { _: GlideException?, _: Boolean -> },
    placeHolder: Int = -1,
    placeHolderDrawable: Drawable? = null,
    signature: String = "",
    retainSizeOnZoom: Boolean = false
) {
    // Returns without touching the view when the activity behind it is finishing or destroyed.
    if (!isValidContextForGlide(imageView.context)) return
    val options = if (Build.VERSION.SDK_INT >= 21 && !isFromAttachment) {
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    } else {
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(imageView.drawable)
    }
        .executeOnTrue(placeHolder != -1) {
            placeholder(placeHolder)
        }
        .executeOnTrue(placeHolderDrawable != null) {
            placeholder(placeHolderDrawable)
        }
        .executeOnTrue(isCircular) {
            apply(RequestOptions.circleCropTransform())
        }

    loadImage(
        imageView,
        imageUrl,
        onSuccess,
        onFailed,
        placeHolder,
        signature,
        retainSizeOnZoom,
        options
    )
}

/**
 * The context is checked again inside the coroutine because it runs after the caller returns, when
 * the activity may already be gone.
 */
internal fun loadImage(imageView: ImageView, bitmap: Bitmap, options: BaseRequestOptions<*>) {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            if (!isValidContextForGlide(imageView.context)) return@launch
            Glide.with(imageView.context).load(bitmap).apply(options).into(imageView)
        } catch (e: Exception){
        }
    }
}

/**
 * The view is made visible first so that a view hidden earlier can show the placeholder and
 * result. This overload does not check the context itself.
 */
internal fun loadImage(
    imageView: ImageView,
    imageUrl: Any,
    onSuccess: () -> Unit = {},
    onFailed: (e: GlideException?, isFirstResource: Boolean) -> Unit = { _: GlideException?, _: Boolean -> },
    placeHolder: Int = -1,
    signature: String = "",
    retainSizeOnZoom: Boolean,
    options: BaseRequestOptions<*>
) {
    imageView.visibility = View.VISIBLE

    CoroutineScope(Dispatchers.Main).launch {
        loadImageAsync(imageView, imageUrl, signature, onFailed, onSuccess, placeHolder, retainSizeOnZoom, options)
    }
}

/**
 * Like the URL overload, but forwards to loadOfflineImageAsync; the caller supplies the options
 * whole.
 */
internal fun loadOfflineImage(
    imageView: ImageView,
    onSuccess: () -> Unit = {},
    onFailed: (e: GlideException?, isFirstResource: Boolean) -> Unit = { _: GlideException?, _: Boolean -> },
    photoUrl: Any,
    signature: String,
    options: BaseRequestOptions<*>
) {
    imageView.visibility = View.VISIBLE

    CoroutineScope(Dispatchers.Main).launch {
        loadOfflineImageAsync(
            imageView,
            photoUrl,
            signature,
            options,
            onFailed,
            onSuccess
        )
    }
}

/**
 * Allows conditional steps in a builder chain: the lambda's result replaces the chain value only
 * when the condition holds, otherwise the receiver passes through unchanged.
 */
internal inline fun <T> T.executeOnTrue(condition: Boolean, lambda: T.() -> T): T {
    return if (condition) {
        lambda(this)
    } else {
        this
    }
}

/**
 * Walks down ContextWrapper layers until it reaches an Activity or a plain context. The Activity
 * case must come first because an Activity is itself a ContextWrapper. A non-Activity base, such
 * as an application context, is valid whenever it is non-null.
 */
internal fun isValidContextForGlide(context: Context?): Boolean {
    return when(context){
        is Activity -> isValidContextForGlide(context)
        is ContextWrapper -> isValidContextForGlide(context.baseContext)
        else -> context != null
    }
}


/**
 * isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
 */
private fun isValidContextForGlide(context: Activity): Boolean {
    return if (context.isFinishing) {
        false
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed) {
        false
    } else true
}

/**
 * The Observable only moves the Glide setup onto the main thread. submit() loads without a view
 * target; the listener sets the chip icon when the image is ready, and both callbacks dispose the
 * subscription. Returning false lets Glide carry on with its default handling.
 */
fun loadImage(chip: Chip, imageUrl: Any?){
    if (!isValidContextForGlide(chip.context)) return
    val disposable = CompositeDisposable()
    disposable.add(Observable.just(1).map { }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // Before Lollipop a centre crop is added to the cache-everything options; circle crop
            // is applied before these options.
            val options = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            } else {
                RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            }
            Glide.with(chip.context).load(imageUrl).apply(RequestOptions.circleCropTransform())
                .apply(options)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        disposable.dispose()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        chip.chipIcon = resource
                        disposable.dispose()
                        return false
                    }
                }).submit()
        })
}

/**
 * On API 16 through 21 the shared builder gets a socket factory wrapped around a TLSv1.2
 * SSLContext, plus connection specs tried in order: modern TLS limited to 1.2, then compatible
 * TLS, then cleartext. An exception is swallowed, which can leave the builder partly changed; the
 * same builder is returned in every case.
 */
internal fun enableTls12OnPreLollipop() : OkHttpClient.Builder {
    if (Build.VERSION.SDK_INT in 16..21) {
            try {
                val sc = SSLContext.getInstance("TLSv1.2")
                // Null arguments make the context use the default key managers, trust managers and
                // random source.
                sc.init(null, null, null)
                @Suppress("DEPRECATION_ERROR") okHttpClient.sslSocketFactory(Tls12SocketFactory(sc.socketFactory))

                val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()

                val specs = ArrayList<ConnectionSpec>()
                specs.add(cs)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)

                okHttpClient.connectionSpecs(specs)
            } catch (exc: Exception) {
            }

    }
    return okHttpClient
}

/**
 * Gives up to two uppercase letters: the first letters of the first two words, or else the first
 * two letters of a single word. For example "john smith" gives "JS", "anna" gives "AN" and "a"
 * gives "A"; a blank name gives "".
 */
fun getInitialChar(name: String): String{
    val cbName = name.trim()
    if (cbName.isEmpty()) return ""
    val nameSplit = cbName.replace("  ", "").split(" ")
    return (if (nameSplit.size > 1) {
        "${nameSplit[0][0]}${nameSplit[1][0]}".uppercase(Locale.getDefault())
    } else {
        nameSplit[0].substring(
            0,
            if (nameSplit[0].length > 1) 2 else 1
        ).uppercase(Locale.getDefault())
    })
}

/**
 * Makes a 44dp oval with a radial gradient of 30px radius that runs from the theme's
 * windowBackground colour to a faint grey with alpha 20 of 255. The theme colour falls back to 0,
 * which is transparent, when the attribute does not resolve to a colour.
 */
fun Context.getBgCircularGradientDrawable(): GradientDrawable {
    val typedValue = TypedValue()
    val a =
        obtainStyledAttributes(typedValue.data, intArrayOf(android.R.attr.windowBackground))
    val color = a.getColor(0, 0)
    a.recycle()
    val color2 = Color.argb(20, 163, 166, 182)
    val pageBgColorApp = color
    val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(pageBgColorApp, color2))
    gd.shape = GradientDrawable.OVAL
    gd.gradientRadius = 30f
    gd.gradientType = GradientDrawable.RADIAL_GRADIENT
    gd.setSize(dpToPx(44), dpToPx(44))
    return gd
}

/**
 * Truncates toward zero; for example 44dp at densityDpi 480 gives 44 × 3 = 132px.
 */
fun Context.dpToPx(db: Int): Int{
    return dpToPx(db.toFloat()).toInt()
}

/**
 * Scales by densityDpi / 160, so 160 dpi maps 1dp to 1px.
 */
fun Context.dpToPx(db: Float): Float {
    val resources: Resources = this.resources
    return db * (resources.displayMetrics.densityDpi.toFloat() / (DisplayMetrics.DENSITY_DEFAULT))
}


/**
 * Glide requires clearDiskCache on a background thread and clearMemory on the main thread, so only
 * the disk part runs on IO; this function must therefore be called from the main thread.
 */
fun flushImageData(context: Context){
    CoroutineScope(Dispatchers.IO).launch {
        Glide.get(context).clearDiskCache()
    }
    Glide.get(context).clearMemory()
}
