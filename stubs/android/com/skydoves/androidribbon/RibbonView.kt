// Stand-in for AndroidRibbon (com.github.skydoves:androidribbon), which no registry here serves: only the members this app calls.
package com.skydoves.androidribbon

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The label inside a [ShimmerRibbonView]: a text view on a rounded, coloured background. */
class RibbonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val shape = GradientDrawable()

    init {
        val density = resources.displayMetrics.density
        shape.cornerRadius = 4 * density
        shape.setColor(Color.parseColor("#E53935"))
        background = shape
        setTextColor(Color.WHITE)
        setTypeface(typeface, Typeface.BOLD)
        textSize = 12f
        gravity = Gravity.CENTER
        val h = (8 * density).toInt()
        val v = (2 * density).toInt()
        setPadding(h, v, h, v)
    }

    /** Paints the ribbon's background in [color]. */
    fun setRibbonBackgroundColor(color: Int) {
        shape.setColor(color)
        invalidate()
    }
}
