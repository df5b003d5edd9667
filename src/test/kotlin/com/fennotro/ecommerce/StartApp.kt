/*
 * Runs the app from its launcher entry as one test, following its start-up chain of activities
 * until one asks for no further screen, then records that screen as a picture and as text. Each
 * loop round builds the activity named by the last intent, drains the main looper so any start it
 * posts is made, and takes the next queued intent. The last activity built is the one drawn and
 * listed; the earlier ones stay created behind it.
 */
package com.fennotro.ecommerce

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): Robolectric plays the Android host. It launches the manifest's
 * launcher activity, starts each activity the app asks for in turn, as a device would, then saves
 * a picture of the screen in front to target/start-screen.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // A null intent ends the loop, meaning the activity just built started nothing
            // further.
            intent = shadowOf(activity).nextStartedActivity
        }
        val root = activity!!.window.decorView
        // The decor view has its size from setup's layout pass, and native graphics mode makes
        // draw paint real pixels into the bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // outputStream does not create folders, so target must already exist under the working
        // directory.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.name} (picture: target/start-screen.png)")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        // isNotBlank also skips texts made only of spaces, which ShopTest.texts would keep.
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
