// Stand-in for CFAlertDialog (com.crowdfire.cfalertdialog:cfalertdialog), which no registry here serves: only the members this app calls.
package com.crowdfire.cfalertdialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A dialog with an icon, a message and full-width buttons; the bottom sheet style sits at the screen's foot. */
class CFAlertDialog private constructor(context: Context) : Dialog(context) {

    enum class CFAlertStyle { BOTTOM_SHEET }

    enum class CFAlertActionStyle { POSITIVE }

    enum class CFAlertActionAlignment { JUSTIFIED }

    private class Action(
        val text: String, val textColor: Int, val backgroundColor: Int,
        val alignment: CFAlertActionAlignment, val listener: DialogInterface.OnClickListener?
    )

    class Builder(private val context: Context) {
        private var style = CFAlertStyle.BOTTOM_SHEET
        private var cornerRadius = 0f
        private var messageId = 0
        private var textGravity = Gravity.START
        private var iconId = 0
        private var cancelable = true
        private val actions = ArrayList<Action>()

        fun setDialogStyle(style: CFAlertStyle) = apply { this.style = style }

        /** Corner radius in pixels. */
        fun setCornerRadius(radius: Float) = apply { cornerRadius = radius }

        fun setMessage(messageRes: Int) = apply { messageId = messageRes }

        fun setTextGravity(gravity: Int) = apply { textGravity = gravity }

        fun setIcon(iconRes: Int) = apply { iconId = iconRes }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /** Adds a button; the listener gets the dialog and the button's index, then the dialog closes. */
        fun addButton(
            text: String, textColor: Int, backgroundColor: Int, style: CFAlertActionStyle,
            alignment: CFAlertActionAlignment, listener: DialogInterface.OnClickListener?
        ) = apply { actions.add(Action(text, textColor, backgroundColor, alignment, listener)) }

        fun show(): CFAlertDialog {
            val dialog = CFAlertDialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(cancelable)
            val pad = (16 * context.resources.displayMetrics.density).toInt()
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = textGravity
                setPadding(pad, pad, pad, pad)
                background = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    cornerRadii = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f)
                }
            }
            if (iconId != 0) root.addView(ImageView(context).apply { setImageResource(iconId) })
            if (messageId != 0) root.addView(TextView(context).apply {
                setText(messageId)
                gravity = textGravity
                textSize = 16f
                setPadding(0, pad, 0, pad)
            })
            actions.forEachIndexed { index, action ->
                val button = Button(context).apply {
                    text = action.text
                    setTextColor(action.textColor)
                    background = GradientDrawable().apply {
                        setColor(action.backgroundColor)
                        this.cornerRadius = 8 * context.resources.displayMetrics.density
                    }
                    setOnClickListener {
                        action.listener?.onClick(dialog, index)
                        if (dialog.isShowing) dialog.dismiss()
                    }
                }
                val width = if (action.alignment == CFAlertActionAlignment.JUSTIFIED)
                    ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                root.addView(button, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = pad / 2
                })
            }
            dialog.setContentView(root)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            if (style == CFAlertStyle.BOTTOM_SHEET) dialog.window?.apply {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return dialog
        }
    }
}
