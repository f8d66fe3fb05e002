/*
 * Binds an image item: applies the image style, then picks a placeholder drawable. When the data
 * carries placeholder text, a click shows a toast that renders the item's children with that text.
 * The toast is placed by offsets computed from the clicked view's on-screen bounds, relative to
 * the root view's centre and raised by the parent's height.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2
import com.zoho.desk.platform.sdk.view.R

internal object ImageBinder {

    fun bindImage(
        imageView: ImageView,
        data: ZPlatformViewData?,
        item: ZPlatformUIProto.ZPItem,
        holder: ZPlatformComponentListener?
    ) {
        ViewStyles.applyItemStyle(item, holder, data, { styleRes ->
            ViewStyles.applyImageStyle(imageView, item, holder, styleRes, data)
        })
        data?.let { viewData ->
            viewData.imageValue?.placeHolderIcon?.let { placeholderMatch ->
                imageView.setImageDrawable(placeholderMatch)
            } ?: run {
                // Reached only when the data has no placeholder icon. The name is then looked up
                // as a drawable resource in the app package.
                val placeholder = item.input?.placeholder
                // With no placeholder name, the current image is left unchanged.
                if (!placeholder.isNullOrEmpty()) {
                    // getIdentifier returns 0 for an unknown name, so an unknown name and a thrown
                    // exception both fall back to the default icon.
                    val defId = try {
                        imageView.context.resources.getIdentifier(
                            placeholder,
                            "drawable",
                            imageView.context.packageName
                        ).takeIf { it != 0 } ?: R.drawable.ic_zplatform_default
                    } catch (e: Exception) {
                        R.drawable.ic_zplatform_default
                    }
                    val d: Drawable? = ContextCompat.getDrawable(imageView.context, defId)
                    imageView.setImageDrawable(d)
                }
            }
            // The listener is set only when placeholder text exists; otherwise any earlier
            // listener stays in place.
            viewData.dataValue?.placeHolderData?.let { placeHolderText ->
                imageView.setOnClickListener { v ->
                    showPlaceholderToast(item, placeHolderText, holder, v)
                }
            }
        }
    }

    private fun showPlaceholderToast(
        item: ZPlatformUIProto.ZPItem,
        placeHolderText: String,
        holder: ZPlatformComponentListener?,
        v: View
    ) {
        val rect = Rect()
        val toastTopMargin: Int
        var toastLeftMargin = 0
        val parentViewHeight = (v.parent as View).height
        // Offsets from the screen centre so the toast lands over the clicked view, raised by the parent's height.
        if (v.getGlobalVisibleRect(rect)) {
            val rootView = v.rootView
            val rootWidthCenter = rootView.right / 2
            val rootHeightCenter = rootView.bottom / 2
            // Holds the view's visible width; the next line halves it and adds the left edge to
            // get the centre x.
            val viewWidthCenter = rect.right - rect.left
            val viewWidthCenterX = viewWidthCenter / 2 + rect.left
            val viewWidthCenterY = (rect.bottom - rect.top) / 2 + rect.top

            // Example: a 1080x1920 root gives centres 540 and 960. A view spanning y 200..300 has
            // centre 250, so it counts as on top. With a parent height of 100, the top offset is
            // -(960-250)-100 = -810.
            val isOnTop = viewWidthCenterY <= rootHeightCenter
            toastTopMargin = if (isOnTop) {
                -(rootHeightCenter - viewWidthCenterY) - parentViewHeight
            } else {
                viewWidthCenterY - rootHeightCenter - parentViewHeight
            }

            // Both branches yield viewCentreX minus rootCentreX. For example, a view spanning x
            // 100..300 has centre 200, giving an offset of -340.
            if (viewWidthCenterX < rootWidthCenter) {
                toastLeftMargin = -(rootWidthCenter - viewWidthCenterX)
            }
            if (viewWidthCenterX >= rootWidthCenter) {
                toastLeftMargin = viewWidthCenterX - rootWidthCenter
            }
        } else {
            // When the view is not visible on screen, both offsets stay 0, so the toast sits at
            // plain gravity placement.
            toastTopMargin = 0
        }
        // The toast width follows the first child's width spec. Stretch gives MATCH_PARENT and a
        // static value is converted to pixels. Anything else, or no child, wraps content.
        val targetChild = item.itemsList?.firstOrNull()
        val logicalWidth = targetChild?.itemSizeAttribute?.let {
            val context = v.context
            when (it.width.valueType) {
                ZPlatformUIProto.ZPSize.ZPSizeValueType.stretchToParent -> ViewGroup.LayoutParams.MATCH_PARENT
                ZPlatformUIProto.ZPSize.ZPSizeValueType.staticValue -> ColorUtils2.sizeToPx(it.width.value, context)
                else -> ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val ll = LinearLayout(v.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                logicalWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        val layoutData = ItemViewBuilder.collectViewData(item, holder?.zPlatformUIData)
        // Each child is added into the toast layout with a DataKeyFinder over the collected layout
        // data and the placeholder text.
        item.itemsList?.forEach {
            ItemViewBuilder.addItem(it, ll, DataKeyFinder(layoutData, placeHolderText), holder)
        }
        // A full-width toast fills horizontally; otherwise it is centred, and the offsets shift it
        // from there.
        val gravity = if (logicalWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            Gravity.FILL_HORIZONTAL or Gravity.CENTER_VERTICAL
        } else {
            Gravity.CENTER
        }
        val toast = Toast(v.context).apply {
            duration = Toast.LENGTH_SHORT
            view = ll
            setGravity(gravity, toastLeftMargin, toastTopMargin)
        }
        toast.show()
    }

}
