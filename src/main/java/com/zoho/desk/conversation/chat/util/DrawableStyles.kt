package com.zoho.desk.conversation.chat.util

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.util.ZDColorUtil

internal object DrawableStyles {

    /** Alpha (out of 255) applied to the fill colour of the disabled button state. */
    private const val DISABLED_FILL_ALPHA = 127

    /** Corner radius (in px) of the button and layout backgrounds. */
    private const val CHOICE_CORNER_RADIUS = 75f

    /** Stroke width (in px) of the selected state in the stroke selector. */
    private const val CHOICE_STROKE_WIDTH = 3

    /**
     * Applies a selector drawable to [view] that draws a thin stroke when the view is
     * unselected and a thicker coloured stroke when it is selected.
     */
    fun createStrokeSelectorBackground(
        filledColor: Int,
        notSelectedColor: Int,
        selectedColor: Int,
        view: View
    ) {
        // The radius comes from a dimension resource, so it is already in pixels for the current
        // density, unlike the fixed px constants above.
        val cornerRadius = view.context.resources.getDimension(R.dimen.input_view_corner_radius)
        val selector = StateListDrawable()
        // GradientDrawable reads eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so one value fills all four corners evenly.
        val corners = FloatArray(8) { cornerRadius }

        val notSelectedDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = corners
            setColor(filledColor)
            // The unselected stroke is 1px wide and the selected one is 3px, so a selected view
            // shows a border three times as thick.
            setStroke(1, notSelectedColor)
        }
        val selectedDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = corners
            setColor(filledColor)
            setStroke(CHOICE_STROKE_WIDTH, selectedColor)
        }
        // StateListDrawable uses the first state set that matches. The negated set matches
        // whenever selected is absent, so the two entries never overlap.
        selector.addState(intArrayOf(-android.R.attr.state_selected), notSelectedDrawable)
        selector.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        view.background = selector
    }

    /**
     * Applies a selector colour to [textView] that uses [selectedColor] when the view is
     * selected and [notSelectedColor] otherwise.
     */
    fun applyTextColorSelector(
        selectedColor: Int,
        notSelectedColor: Int,
        textView: TextView
    ) {
        // ColorStateList matches the first row that fits, so selected must come before the negated
        // row for the selected colour to win.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_selected)
        )
        val colors = intArrayOf(selectedColor, notSelectedColor)
        textView.setTextColor(ColorStateList(states, colors))
    }

    /**
     * Applies a solid colour background to [view] with the corner shape for [bubbleType]
     * and [direction]: the radius at a corner is either `R.dimen.chat_bubble_corner_radius`
     * (rounded) or 0 (flat).
     */
    fun applyBubbleBackground(
        color: Int,
        view: View,
        bubbleType: BubbleType,
        direction: String
    ) {
        val cornerRadius = view.context.resources.getDimension(R.dimen.chat_bubble_corner_radius)
        // Pairs run top-left, top-right, bottom-right, bottom-left. "in" flattens the left side
        // and "out" the right, so grouped bubbles join along their sender's edge. Any other
        // direction gets all corners rounded.
        val radii = when (bubbleType) {
            BubbleType.FULL -> floatArrayOf(
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
            )

            // TOP flattens only the bottom corner on the sender's side, which lets the next bubble
            // in the group sit flush below it.
            BubbleType.TOP -> when (direction) {
                "in" -> floatArrayOf(
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    0f, 0f,
                    cornerRadius, cornerRadius
                )

                "out" -> floatArrayOf(
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    0f, 0f
                )

                else -> floatArrayOf(
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius
                )
            }

            // MIDDLE flattens both corners on the sender's side, so it joins bubbles above and
            // below.
            BubbleType.MIDDLE -> when (direction) {
                "in" -> floatArrayOf(
                    cornerRadius, cornerRadius,
                    0f, 0f,
                    0f, 0f,
                    cornerRadius, cornerRadius
                )

                "out" -> floatArrayOf(
                    0f, 0f,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    0f, 0f
                )

                else -> floatArrayOf(
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius
                )
            }

            // BOTTOM flattens only the top corner on the sender's side, closing the group with a
            // rounded lower corner.
            BubbleType.BOTTOM -> when (direction) {
                "in" -> floatArrayOf(
                    cornerRadius, cornerRadius,
                    0f, 0f,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius
                )

                "out" -> floatArrayOf(
                    0f, 0f,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius
                )

                else -> floatArrayOf(
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius
                )
            }
        }

        // Both nulls mean the rect has no inner cut-out, so it is a solid fill.
        val shapeDrawable = ShapeDrawable(RoundRectShape(radii, null, null)).apply {
            this.paint.color = color
        }
        view.background = shapeDrawable
    }

    /**
     * Applies an enabled/disabled selector background to [view]: a solid [filledColor]
     * rounded rect when enabled and a semi-transparent version when disabled.
     */
    fun createButtonBackground(
        filledColor: Int,
        view: Button
    ) {
        val selector = StateListDrawable()
        // CHOICE_CORNER_RADIUS is a fixed 75px, so it is not scaled for screen density.
        val corners = FloatArray(8) { CHOICE_CORNER_RADIUS }

        val disabledDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = corners
            setColor(filledColor)
            // Alpha 127 out of 255 is about 50% opacity, which dims the fill when the button is
            // disabled.
            alpha = DISABLED_FILL_ALPHA
        }
        val enabledDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = corners
            setColor(filledColor)
        }

        // The disabled entry goes first so a view without state_enabled picks it. An enabled view
        // falls through to the next entry.
        selector.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
        selector.addState(intArrayOf(android.R.attr.state_enabled), enabledDrawable)
        view.background = selector
    }

    /**
     * Applies a selector background to [view] that draws the same rounded-rect fill of
     * [filledColor] for both the selected and unselected states.
     */
    fun createLayoutBackground(
        filledColor: Int,
        view: ConstraintLayout
    ) {
        val selector = StateListDrawable()
        val corners = FloatArray(8) { CHOICE_CORNER_RADIUS }

        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = corners
            setColor(filledColor)
        }

        // One drawable instance is used for both states, so the background looks the same whether
        // or not the view is selected.
        selector.addState(intArrayOf(android.R.attr.state_selected), gradientDrawable)
        selector.addState(intArrayOf(-android.R.attr.state_selected), gradientDrawable)
        view.background = selector
    }
}
