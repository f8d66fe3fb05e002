/*
 * Shares width among children, some marked weighted, by capping the maxWidth of weighted TextViews
 * before the normal LinearLayout measure. setChildWeight records which indices are weighted and
 * their weights. onMeasure measures every child at its natural width and, only when the total
 * exceeds the available width, computes per-child targets in maxWidths from each weighted child's
 * share of the weighted width. setMaxWidths turns those targets into TextView.maxWidth, and
 * distributeWidth hands leftover width back to weighted children until they reach their natural
 * width. Non-weighted children always keep their natural widths.
 */
package com.zoho.desk.platform.sdk.ui.classic.customviews

import android.content.Context
import android.graphics.Rect
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.remove
import androidx.core.view.children
import kotlin.math.ceil
import kotlin.math.floor

class ProportionalLinearLayout(context: Context) : LinearLayout(context) {
    /**
     * Indexed by child position; a new index is appended rather than placed, so calls must come in
     * index order for list position and index to match, e.g. index 2 set first on an empty list
     * lands at position 0.
     */
    private val weights = mutableListOf<Int>()
    /**
     * Null until the first weighted child; setChildWeight only ever stores true.
     */
    private var weightedChildren: SparseBooleanArray? = null
    /**
     * Per-child target widths from the latest onMeasure, read by setMaxWidths and distributeWidth.
     */
    private var maxWidths: IntArray? = null

    /**
     * Passing weighted = false does not clear an earlier weighted mark for that index.
     */
    fun setChildWeight(index: Int, weighted: Boolean, weight: Int) {
        if (weighted) {
            if (weightedChildren == null) {
                weightedChildren = SparseBooleanArray()
            }
            weightedChildren!!.put(index, true)
        }

        if (weights.getOrNull(index) != null) weights[index] = weight
        else weights.add(weight)
    }

    /**
     * For a TextView this is the full text on one line plus horizontal padding, so it ignores any
     * maxWidth cap; other views use their measured width.
     */
    private fun measureChildWidth(view: View): Int = if (view is TextView) {
        val bounds = Rect()
        view.paint.getTextBounds(view.text.toString(), 0, view.text.length, bounds)
        bounds.width() + view.paddingStart + view.paddingEnd
    } else view.measuredWidth


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Caps from the previous pass are lifted so natural widths are measured uncapped.
        children.forEach {
            if (it is TextView) {
                it.maxWidth = Int.MAX_VALUE
            }
        }
        maxWidths = null
        var childWidthMeasureSpec: Int
        var childHeightMeasureSpec: Int

        val itemsPropertiesSize = childCount
        val itemsDefaultWidths = IntArray(itemsPropertiesSize)

        for (index in 0 until itemsPropertiesSize) {
            val child = getChildAt(index)
            if (child == null || child.visibility == GONE) {
                itemsDefaultWidths[index] = 0
                continue
            }

            val layoutParams = child.layoutParams as LayoutParams

            when (layoutParams.width) {
                ViewGroup.LayoutParams.WRAP_CONTENT -> {
                    childWidthMeasureSpec = getChildMeasureSpec(
                        widthMeasureSpec,
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                // A spec of 0 is UNSPECIFIED with size 0.
                ViewGroup.LayoutParams.MATCH_PARENT -> {
                    childWidthMeasureSpec = 0
                }

                else -> {
                    childWidthMeasureSpec =
                        MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY)
                }
            }

            when (layoutParams.height) {
                ViewGroup.LayoutParams.WRAP_CONTENT -> {
                    childHeightMeasureSpec = getChildMeasureSpec(
                        heightMeasureSpec,
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                ViewGroup.LayoutParams.MATCH_PARENT -> {
                    childHeightMeasureSpec = 0
                }

                else -> {
                    childHeightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY)
                }
            }

            // Weighted children are measured with this layout's own specs.
            if (weightedChildren?.get(index, false) == true) {
                child.measure(widthMeasureSpec, heightMeasureSpec)
            } else {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
            // Natural widths include horizontal margins.
            itemsDefaultWidths[index] = measureChildWidth(child) + layoutParams.leftMargin + layoutParams.rightMargin
        }
        if (maxWidths == null || maxWidths?.size != itemsPropertiesSize) {
            maxWidths = IntArray(itemsPropertiesSize)
        }

        itemsDefaultWidths.copyInto(maxWidths!!, 0, 0, itemsPropertiesSize)
        if (weightedChildren != null) {
            val widthMeasureSpecData = maxWidths
            if (widthMeasureSpecData != null) {
                val total = widthMeasureSpecData.sum()
                val parentWidth =
                    MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
                // Only when natural widths overflow; otherwise no caps are set and the TextViews
                // keep the unlimited maxWidth set above.
                if (parentWidth < total && weightedChildren != null) {
                    val modified = IntArray(childCount)

                    // non sums the non-weighted widths, effectiveTotal sums the weighted ones.
                    var non = 0
                    var effectiveTotal = 0

                    for (i in 0 until childCount) {
                        if (!weightedChildren!!.get(i, false)) {
                            non += widthMeasureSpecData[i]
                        } else {
                            effectiveTotal += widthMeasureSpecData[i]
                        }
                    }

                    // width left for the weighted children
                    val weightedWidth = parentWidth - non

                    var minKey = -1
                    var minValue = Int.MAX_VALUE

                    for (i in 0 until weightedChildren!!.size()) {
                        val key = weightedChildren!!.keyAt(i)
                        val value = weightedChildren!!.valueAt(i)

                        if (!value) continue

                        // Example: weighted natural widths 300 and 100 give 75% and 25%, so with
                        // weightedWidth 200 the targets are 150 and 50; the percentage is floored,
                        // and a 0 is raised to 1 by ceil.
                        val percentage = widthMeasureSpecData[key].toFloat() / effectiveTotal * 100

                        var ceilPercentage = floor(percentage).toInt()

                        if (ceilPercentage == 0) {
                            ceilPercentage = ceil(percentage).toInt()
                        }
                        // Example: weights 1 and 3 with weightedWidth 200 give weight shares 50
                        // and 150; the divisor sums every stored weight, weighted or not.
                        modified[key] = (weights[key] / weights.sum().toFloat() * weightedWidth).toInt()

                        widthMeasureSpecData[key] = weightedWidth * ceilPercentage / 100

                        if (widthMeasureSpecData[key] < minValue) {
                            minValue = widthMeasureSpecData[key]
                            minKey = key
                        }
                    }

                    // adjust the smallest value to make sum equal to parent width
                    if (minKey != -1) {
                        val currentSum = widthMeasureSpecData.sum()
                        val difference = parentWidth - currentSum
                        widthMeasureSpecData[minKey] = minValue + difference
                    }

                    val tempWeightedChildren = weightedChildren!!.clone()

                    // A weighted TextView whose target is below its natural width takes its weight
                    // share if that is smaller still; otherwise it gets its natural width and
                    // drops out of later distribution.
                    children.forEachIndexed { index, view ->
                        if (tempWeightedChildren[index]) {
                            if (view is TextView && widthMeasureSpecData[index] < itemsDefaultWidths[index]) {
                                if (modified[index] < itemsDefaultWidths[index]) widthMeasureSpecData[index] =
                                    modified[index]
                                else {
                                    widthMeasureSpecData[index] = itemsDefaultWidths[index]
                                    tempWeightedChildren.put(index, false)
                                }
                            }
                        }
                    }
                    setMaxWidths(widthMeasureSpec)

                    // The androidx remove(key, value) drops only entries mapped to false, leaving
                    // just the children still able to grow.
                    for (index in 0 until childCount) {
                        tempWeightedChildren.remove(index, false)
                    }

                    distributeWidth(parentWidth, itemsDefaultWidths, tempWeightedChildren)
                    setMaxWidths(widthMeasureSpec)
                }
            }
        }

        // The final measure runs with the caps in effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun setMaxWidths(widthMeasureSpec: Int) {
        // Without weighted children or computed targets nothing is capped.
        val tempWeightedChildren = weightedChildren ?: return
        val widthMeasureSpecData = maxWidths ?: return

        for (i in 0 until tempWeightedChildren.size()) {
            val index = tempWeightedChildren.keyAt(i)
            val child = getChildAt(index)

            if (child !is TextView) continue

            child.layoutParams as LayoutParams

            if (widthMeasureSpecData[index] < 0) widthMeasureSpecData[index] = 0
            // Height spec 0 is UNSPECIFIED, giving the child a fresh measure before its natural
            // width is read.
            child.measure(widthMeasureSpec, 0)

            val width = measureChildWidth(child)

            // Example: target 120, natural 180, minWidth 0 gives maxWidth 120; a target at or
            // above natural width, or a natural width not above minWidth, gives the natural width.
            child.maxWidth = if (widthMeasureSpecData[index] < width && width > child.minWidth) {
                widthMeasureSpecData[index]
            } else width
        }
    }


    // Spreads the remaining width over the weighted children, capping each at its default width
    private fun distributeWidth(
        max: Int,
        itemsDefaultWidths: IntArray,
        tempWeightedChildren: SparseBooleanArray?
    ) {
        val widthMeasureSpecData = maxWidths ?: return
        val dataTotal = widthMeasureSpecData.sum()
        var needToDoAgain = false
        // Width is only handed back when the targets sum below max.
        if (dataTotal < max) {
            val diff = max - widthMeasureSpecData.sum()
            val weightedChildCount = tempWeightedChildren?.let { tempWeighted ->
                (0 until tempWeighted.size()).count { tempWeighted.valueAt(it) }
            } ?: 1

            var eachDiff = diff / weightedChildCount

            if (tempWeightedChildren == null) return

            for (i in 0 until tempWeightedChildren.size()) {
                val index = tempWeightedChildren.keyAt(i)
                val weighted = tempWeightedChildren.valueAt(i)
                if (weighted) {
                    // Example: diff 60 over two children at 100 with naturals 110 and 200 gives
                    // eachDiff 30; the first reaches 130 ≥ 110, is set to 110 and passes on 50, so
                    // the second gets 150.
                    val expected = widthMeasureSpecData[index] + eachDiff

                    if (expected < itemsDefaultWidths[index]) widthMeasureSpecData[index] = expected
                    else {
                        // child expected width exceeds default size
                        eachDiff = expected - itemsDefaultWidths[index] + eachDiff
                        widthMeasureSpecData[index] = itemsDefaultWidths[index]
                        tempWeightedChildren.put(index, false)
                        needToDoAgain = true
                    }
                }
            }
            // The next pass recomputes the leftover over the children still marked true, and ends
            // once the sum reaches max.
            if (needToDoAgain) {
                distributeWidth(max, itemsDefaultWidths, tempWeightedChildren)
            }
        }
    }
}
