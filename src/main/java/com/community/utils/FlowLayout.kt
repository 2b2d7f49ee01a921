/*
 * Arranges children left to right and starts a new row when the next child would pass the
 * available width. onMeasure and onLayout apply the same wrapping rule, the first to total the
 * size and the second to place the children, so they must stay in step. Both skip GONE children
 * and count margins in each child's width and height.
 */
package com.community.utils

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/** Lays its children out in rows, wrapping to the next row when one is full (reaction chips). */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    class LayoutParams(width: Int, height: Int) : MarginLayoutParams(width, height) {
        var gravity = 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A width size of 0, as an unspecified spec gives, means no limit, so every child stays on
        // one row.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec).let { if (it == 0) Int.MAX_VALUE else it } - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The x > 0 test keeps a child that is wider than the row on an empty row instead of
            // opening an empty row first. Example: with maxWidth 300 and children 120 wide, the
            // third would start at 240, and 240 + 120 = 360 > 300, so it wraps.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight
                x = 0
                rowHeight = 0
            }
            x += w
            rowHeight = maxOf(rowHeight, h)
            widest = maxOf(widest, x)
        }
        // Height is the finished rows plus the last row's height, and resolveSize fits both sizes
        // to the parent's constraints.
        setMeasuredDimension(resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // Same wrap test as onMeasure, counted from the left padding instead of from 0.
            if (x > paddingLeft && x + w > maxWidth) {
                y += rowHeight
                x = paddingLeft
                rowHeight = 0
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight)
            x += w
            rowHeight = maxOf(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }

    /**
     * Children get margin params, which onMeasure and onLayout cast to.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is MarginLayoutParams
}
