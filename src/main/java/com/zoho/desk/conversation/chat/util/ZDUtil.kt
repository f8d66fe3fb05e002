/*
 * Shared chat helpers. They open links in a custom tab with a browser fallback, route tapped links
 * to a listener through a movement method, format a byte count as megabytes, and validate email
 * and URL input along with the matching error labels.
 */
package com.zoho.desk.conversation.chat.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent

import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil

import java.util.regex.Matcher
import java.util.regex.Pattern

object ZDUtil {

    fun openCustomTab(activity:Activity,url:String) {
        // Any text starting with "http", https included, is opened as given; other text is treated
        // as a host and path under https.
        if(url.startsWith("http")) {
            val uri = Uri.parse(url)
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            val customTabsIntent = builder.build()
            try {
                // Pinning the package to Chrome makes the launch throw when Chrome cannot take it.
                // The catch then falls back to a plain view intent.
                customTabsIntent.intent.setPackage("com.android.chrome")
                customTabsIntent.launchUrl(activity, uri)
            } catch (e: Exception) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            }
        }else{
            val uriStr = Uri.parse("https://$url").buildUpon()
            uriStr.scheme("https")
            // The text supplies the host and path of the built https URI.
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            val customTabsIntent = builder.build()
            try {
                customTabsIntent.intent.setPackage("com.android.chrome")
                customTabsIntent.launchUrl(activity, uriStr.build())
            } catch (e: Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, uriStr.build())
                    activity.startActivity(intent)
                }
                catch (e:Exception){

                }
            }
        }
    }


    class LinkClickMovementMethod(mOnLinkClickedListener:LinkClickListener) :
        LinkMovementMethod() {

        private val listener = mOnLinkClickedListener

        /**
         * On ACTION_UP the touch point is moved into text layout coordinates by subtracting
         * padding and adding scroll, then turned into a line and a character offset. The first
         * URLSpan at that offset goes to the listener and the event is consumed. Taps that hit no
         * link, and all other actions, get the default handling.
         */
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                val x = event.x.toInt()
                val y = event.y.toInt()
                val x1 = x - widget.totalPaddingLeft
                val y1 = y - widget.totalPaddingTop
                val x2 = x1 + widget.scrollX
                val y2 = y1 + widget.scrollY
                val layout = widget.layout
                val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y2), x2.toFloat())
                val link = buffer.getSpans<URLSpan>(
                    offset,
                    offset,
                    URLSpan::class.java
                )
                if (link.isNotEmpty()) {
                    val text: String = link[0].url
                    listener.onLinkClicked(text)
                    return true
                }
            }
            return super.onTouchEvent(widget, buffer, event)
        }

        interface LinkClickListener {
            /**
             * Method which will be called when a link is clicked inside
             * the TextView
             *
             * @param url
             */
            fun onLinkClicked(url: String?)
        }

    }

    fun bytesToMb(bytes:Long):String{
        // Units are decimal and kilobytes are truncated first, so 1,536,999 bytes gives "1.536MB"
        // and anything under 1000 bytes gives "0.0MB".
        val kb = bytes/1000
        val mb = kb.toDouble()/1000.toDouble()
        return "${mb}MB"
    }

    fun inputValidation(value:String,type:String):Boolean{
        // Empty input fails for every type; types other than EMAIL and URL accept any non-empty
        // value.
        return if(value.isEmpty()){
            return false
        }else{
            if(type == "EMAIL"){
                isValidEmail(value)
            }else if(type == "URL"){
                isValidUrl(value)
            }else{
                true
            }
        }
    }

    fun isValidEmail(email: String?): Boolean {
        val pattern: Pattern
        val EMAIL_PATTERN =
            "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$"
        pattern = Pattern.compile(EMAIL_PATTERN)
        return if (email == null) false else pattern.matcher(email).matches()
    }

    fun isValidUrl(url:String):Boolean{
        val urlValid = Regex("^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\+=&amp;%\\$#_@]*)?\$")
        val matcher: Matcher = urlValid.toPattern().matcher(url)
        return matcher.matches()
    }

    fun validationErrorMessage(value:String,type:String):String{
        // An empty string means either valid input or an unchecked type. Unlike inputValidation
        // there is no empty check here, so empty email or URL input gets the error label.
        return if(type == "EMAIL"){
            if(isValidEmail(value)){
                ""
            }else{
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.EMAIL_VALIDATION)
            }
        }else if(type == "URL"){
            if(isValidUrl(value)){
                ""
            }else{
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.URL_VALIDATION)
            }
        }else{
            ""
        }
    }

}
