/*
 * Builds rounded-rectangle backgrounds and text color lists for chat views and buttons from colors
 * the caller supplies. Each background method creates one or more GradientDrawables with corner
 * radii converted from dp through convertDpToPx. It registers them on a StateListDrawable keyed by
 * the selected and enabled states and assigns that list as the view's background, replacing
 * whatever was there. The text methods build ColorStateLists over the same states, so pairing a
 * background method with its text counterpart on one button makes the fill and the label follow
 * the same state changes. getColorString turns a color int into hex text.
 */
package com.zoho.desk.conversation.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.Button

import androidx.core.graphics.ColorUtils

internal object ZDColorUtil {

    /**
     * Multiplies by the display density, so 8 dp at density 2.0 gives 16 px, and the result keeps
     * its fraction.
     */
    fun convertDpToPx(dp: Float, context: Context): Float { return dp * context.resources.displayMetrics.density }


    /**
     * Uses one drawable for both the selected and the unselected entry, so the background looks
     * the same either way; radius is in dp and applies to all four corners.
     */
    fun createBG(color : Int, view : View, radius : Float){
        var drawable=StateListDrawable()
        var drawable1= GradientDrawable()
        drawable1.shape=GradientDrawable.RECTANGLE
        val radius1=ZDColorUtil.convertDpToPx(radius,view.context)
        // cornerRadii takes an x and a y radius for each corner in the order top-left, top-right,
        // bottom-right, bottom-left, so eight equal values round every corner alike.
        drawable1.cornerRadii =floatArrayOf(radius1, radius1, radius1, radius1, radius1, radius1, radius1, radius1)
        drawable1.setColor(color)
        drawable.addState(intArrayOf(-android.R.attr.state_selected), drawable1)
        drawable.addState(intArrayOf(android.R.attr.state_selected), drawable1)
        view.background = drawable

    }


    /**
     * Same shape as createBG, with a fixed 8 dp radius on every corner.
     */
    fun createCardBgColor(color : Int, view : View){
        var drawable=StateListDrawable()
        var drawable1= GradientDrawable()
        drawable1.shape=GradientDrawable.RECTANGLE
        val radius1=8f
        val radius=convertDpToPx(radius1,view.context)

        drawable1.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        drawable1.setColor(color)
        drawable.addState(intArrayOf(-android.R.attr.state_selected), drawable1)
        drawable.addState(intArrayOf(android.R.attr.state_selected), drawable1)
        view.background = drawable

    }

    /**
     * Gives three looks in one selector: enabled and unselected gets a fill with square top and
     * rounded bottom corners, any selected state gets the same color fully rounded, and disabled
     * and unselected gets the fully rounded fill faded.
     */
    fun createCarouselBg(color : Int, view : View){
        var drawable=StateListDrawable()

        var drawable1= GradientDrawable()
        drawable1.shape=GradientDrawable.RECTANGLE
        val radius2=5f
        val radius=convertDpToPx(radius2, view.context)

        // Zeros for the first two corner pairs leave the top corners square, while the bottom two
        // get the 5 dp radius.
        drawable1.cornerRadii = floatArrayOf(0f,0f,0f,0f, radius, radius, radius, radius)

        drawable1.setColor(color)

        var radiusDrawable2=GradientDrawable()
        radiusDrawable2.shape=GradientDrawable.RECTANGLE
        radiusDrawable2.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        radiusDrawable2.setColor(color)

        var radiusDrawable3=GradientDrawable()
        radiusDrawable3.shape=GradientDrawable.RECTANGLE
        radiusDrawable3.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        radiusDrawable3.setColor(color)
        // Alpha runs from 0 to 255, so 99 draws this state at roughly 39 percent opacity.
        radiusDrawable3.setAlpha(99)



        // A StateListDrawable takes the first entry whose states all match the view, and these
        // four entries cover every combination of enabled and selected, so no state falls through.
        drawable.addState(intArrayOf(android.R.attr.state_enabled,-android.R.attr.state_selected), drawable1)
        drawable.addState(intArrayOf(-android.R.attr.state_enabled,android.R.attr.state_selected), radiusDrawable2)
        drawable.addState(intArrayOf(android.R.attr.state_enabled,android.R.attr.state_selected), radiusDrawable2)
        drawable.addState(intArrayOf(-android.R.attr.state_enabled,-android.R.attr.state_selected), radiusDrawable3)

        view.background = drawable

    }

    /**
     * Pill shape with an 18 dp radius: enabled and unselected shows color with a strokeColor
     * border, selected fills with strokeColor, and disabled and unselected shows the faded fill
     * with the same border.
     */
    fun createSkipBgSelector(color : Int, strokeColor : Int, view : View){
        var drawable=StateListDrawable()
        var drawable1= GradientDrawable()
        drawable1.shape=GradientDrawable.RECTANGLE
        val radius=convertDpToPx(18f,view.context)

        drawable1.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        drawable1.setColor(color)
        // The stroke width is 3 raw pixels, not converted from dp, so its physical thickness
        // varies with screen density.
        drawable1.setStroke(3,strokeColor)

        var radiusDrawable2=GradientDrawable()
        radiusDrawable2.shape=GradientDrawable.RECTANGLE
        radiusDrawable2.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        radiusDrawable2.setColor(strokeColor)
        radiusDrawable2.setStroke(3,strokeColor)

        var radiusDrawable3=GradientDrawable()
        radiusDrawable3.shape=GradientDrawable.RECTANGLE
        radiusDrawable3.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        radiusDrawable3.setColor(color)
        radiusDrawable3.setAlpha(99)
        radiusDrawable3.setStroke(3,strokeColor)


        drawable.addState(intArrayOf(android.R.attr.state_enabled,-android.R.attr.state_selected), drawable1)
        drawable.addState(intArrayOf(-android.R.attr.state_enabled,android.R.attr.state_selected), radiusDrawable2)
        drawable.addState(intArrayOf(android.R.attr.state_enabled,android.R.attr.state_selected), radiusDrawable2)
        drawable.addState(intArrayOf(-android.R.attr.state_enabled,-android.R.attr.state_selected), radiusDrawable3)

        view.background = drawable

    }

    /**
     * Keys only on enabled: disabled shows a disabledColor fill and border at alpha 127, about
     * half opacity, and enabled shows a color fill and border.
     */
    fun createConfirmBgSelector(color : Int, disabledColor : Int, view : View){
        var drawable=StateListDrawable()
        var drawable1= GradientDrawable()
        drawable1.shape=GradientDrawable.RECTANGLE
        val radius=convertDpToPx(18f,view.context)

        drawable1.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        drawable1.setColor(disabledColor)
        drawable1.setStroke(3,disabledColor)
        drawable1.setAlpha(127)

        var radiusDrawable2=GradientDrawable()
        radiusDrawable2.shape=GradientDrawable.RECTANGLE
        radiusDrawable2.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        radiusDrawable2.setColor(color)
        radiusDrawable2.setStroke(3,color)



        drawable.addState(intArrayOf(-android.R.attr.state_enabled), drawable1)
        drawable.addState(intArrayOf(android.R.attr.state_enabled), radiusDrawable2)

        view.background = drawable
    }


    /**
     * view must be a Button, or the cast below throws ClassCastException. Unselected shows a color
     * fill with a disabledColor border and disabledColor text, while selected fills with
     * disabledColor and shows its text in color, so the label contrasts with the fill in both
     * states.
     */
    fun createMessageSkipBgSelector(color : Int, disabledColor : Int, view : View){
        var drawable=StateListDrawable()
        var drawable1= GradientDrawable()
        drawable1.shape=GradientDrawable.RECTANGLE
        val radius=convertDpToPx(18f,view.context)

        drawable1.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        drawable1.setColor(disabledColor)
        drawable1.setStroke(3,disabledColor)

        var radiusDrawable2=GradientDrawable()
        radiusDrawable2.shape=GradientDrawable.RECTANGLE
        radiusDrawable2.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        radiusDrawable2.setColor(color)
        radiusDrawable2.setStroke(3,disabledColor)


        drawable.addState(intArrayOf(-android.R.attr.state_selected), radiusDrawable2)
        drawable.addState(intArrayOf(android.R.attr.state_selected), drawable1)

        var colorStates=ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected)), intArrayOf(color, disabledColor))

        (view as Button).setTextColor(colorStates)

        view.background = drawable

    }

    /**
     * Enabled labels use color and disabled ones use selectedColor, whatever the selection state.
     */
    fun createConfirmTextSelector(buttonView : Button, color : Int, selectedColor : Int) {
        val state = arrayOf(intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled))
        val colors = intArrayOf(color, selectedColor)
        buttonView.setTextColor(ColorStateList(state, colors))
    }

    /**
     * Entries are matched in order: any enabled button uses color, a disabled unselected one uses
     * color at alpha 128 (about half), and only a disabled selected one reaches the last entry and
     * gets strokeColor.
     */
    fun createSkipTextSelector(color : Int, strokeColor : Int, buttonView : Button) {
        val state = arrayOf(intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled,-android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_enabled))
        val colors = intArrayOf(color, ColorUtils.setAlphaComponent(color,128),strokeColor)
        buttonView.setTextColor(ColorStateList(state, colors))
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 becomes #336699, and the result is
     * always six uppercase hex digits after the hash.
     */
    fun getColorString(textColor : Int) :String{
        return String.format("#%06X", 0xFFFFFF and textColor)
    }


}
