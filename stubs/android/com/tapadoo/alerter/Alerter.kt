// Stand-in for Alerter (com.tapadoo.android:alerter), which no registry here serves: only the members this app calls.
package com.tapadoo.alerter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.math.abs

/**
 * A banner laid over the top of an activity's window. It hides itself after three seconds unless
 * its duration is infinite; with swipe to dismiss it can be swiped sideways off the screen. A new
 * alert replaces one that is still showing.
 */
class Alerter private constructor(private val activity: Activity) {

    private var titleId = 0
    private var iconId = 0
    private var backgroundColor = Color.DKGRAY
    private var infinite = false
    private var swipeToDismiss = false
    private var sound = false
    private var vibration = false
    private var enterAnimationId = 0
    private var exitAnimationId = 0

    companion object {
        private const val DURATION_MS = 3000L
        private const val TAG = "com.tapadoo.alerter"

        @JvmStatic
        fun create(activity: Activity): Alerter = Alerter(activity)
    }

    fun setTitle(titleRes: Int) = apply { titleId = titleRes }

    fun enableInfiniteDuration(infiniteDuration: Boolean) = apply { infinite = infiniteDuration }

    fun enableSwipeToDismiss() = apply { swipeToDismiss = true }

    fun enableSound(enabled: Boolean) = apply { sound = enabled }

    fun enableVibration(enabled: Boolean) = apply { vibration = enabled }

    fun setIcon(iconRes: Int) = apply { iconId = iconRes }

    fun setBackgroundColorRes(colorRes: Int) = apply { backgroundColor = ContextCompat.getColor(activity, colorRes) }

    fun setEnterAnimation(animRes: Int) = apply { enterAnimationId = animRes }

    fun setExitAnimation(animRes: Int) = apply { exitAnimationId = animRes }

    fun show() {
        val decor = activity.window?.decorView as? ViewGroup ?: return
        decor.findViewWithTag<View>(TAG)?.let { decor.removeView(it) }

        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        @Suppress("DEPRECATION")
        val statusBar = decor.rootWindowInsets?.systemWindowInsetTop ?: 0
        val alert = LinearLayout(activity).apply {
            tag = TAG
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(backgroundColor)
            setPadding(pad, pad + statusBar, pad, pad)
            isClickable = true
        }
        if (iconId != 0) alert.addView(ImageView(activity).apply { setImageResource(iconId) })
        if (titleId != 0) alert.addView(TextView(activity).apply {
            setText(titleId)
            setTextColor(Color.WHITE)
            textSize = 16f
            setPadding(pad, 0, 0, 0)
        })
        decor.addView(alert, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP
        ))
        if (enterAnimationId != 0) alert.startAnimation(AnimationUtils.loadAnimation(activity, enterAnimationId))
        if (swipeToDismiss) enableSwipe(alert, decor)
        if (!infinite) alert.postDelayed({ hide(alert, decor) }, DURATION_MS)
        if (sound) playSound()
        if (vibration) vibrate()
    }

    private fun hide(alert: View, decor: ViewGroup) {
        if (alert.parent == null) return
        if (exitAnimationId == 0) {
            decor.removeView(alert)
            return
        }
        val exit = AnimationUtils.loadAnimation(activity, exitAnimationId)
        exit.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                alert.post { decor.removeView(alert) }
            }
        })
        alert.startAnimation(exit)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun enableSwipe(alert: View, decor: ViewGroup) {
        var downX = 0f
        alert.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> downX = event.rawX
                MotionEvent.ACTION_MOVE -> view.translationX = event.rawX - downX
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val dx = event.rawX - downX
                    if (abs(dx) > view.width / 3f) {
                        view.animate().translationX(if (dx > 0) view.width.toFloat() else -view.width.toFloat())
                            .setDuration(150).withEndAction { decor.removeView(view) }.start()
                    } else {
                        view.animate().translationX(0f).setDuration(150).start()
                    }
                }
            }
            true
        }
    }

    private fun playSound() {
        try {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            RingtoneManager.getRingtone(activity, uri)?.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun vibrate() {
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(200)
            }
        } catch (e: SecurityException) {
            // No VIBRATE permission: the alert shows without vibrating.
        }
    }
}
