// Stand-in for Snacky (de.mateware.snacky:snacky), which no registry here serves: only the members this app calls.
package de.mateware.snacky

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

/** Builds material Snackbars on an activity's content view. */
object Snacky {

    const val LENGTH_LONG = Snackbar.LENGTH_LONG

    @JvmStatic
    fun builder(): Builder = Builder()

    class Builder {
        private var activity: Activity? = null
        private var text: CharSequence = ""
        private var centerText = false
        private var duration = Snackbar.LENGTH_SHORT
        private var backgroundColor: Int? = null

        fun setActivity(activity: Activity) = apply { this.activity = activity }

        fun setText(text: CharSequence) = apply { this.text = text }

        fun centerText() = apply { centerText = true }

        fun setDuration(duration: Int) = apply { this.duration = duration }

        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

        /** A snackbar with an info icon before the text, on blue unless a background colour was set. */
        fun info(): Snackbar {
            if (backgroundColor == null) backgroundColor = Color.parseColor("#1976D2")
            val snackbar = build()
            messageView(snackbar.view)?.apply {
                setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_dialog_info, 0, 0, 0)
                compoundDrawablePadding = (8 * resources.displayMetrics.density).toInt()
            }
            return snackbar
        }

        fun build(): Snackbar {
            val activity = checkNotNull(activity) { "setActivity was not called" }
            val root: View = activity.findViewById<View>(android.R.id.content) ?: activity.window.decorView
            val snackbar = Snackbar.make(root, text, duration)
            backgroundColor?.let { snackbar.view.setBackgroundColor(it) }
            if (centerText) messageView(snackbar.view)?.apply {
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                gravity = Gravity.CENTER_HORIZONTAL
            }
            return snackbar
        }

        private fun messageView(view: View): TextView? {
            if (view is TextView && view !is Button) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) messageView(view.getChildAt(i))?.let { return it }
            return null
        }
    }
}
