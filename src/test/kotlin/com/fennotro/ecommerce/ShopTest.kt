package com.fennotro.ecommerce

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer

/**
 * Runs the app's screens under Robolectric against the backend stand-in, which each test starts
 * afresh on the port the app's settings name.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {
    lateinit var server: ShopServer
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ShopServer().start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun <T : Activity> launch(activityClass: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activityClass, intent).setup().get()

    /** Lets the main thread run until the condition holds, as the app's answers arrive. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** The intent of the activity this one started, checked for its class. */
    fun started(from: Activity, activityClass: Class<out Activity>): Intent {
        waitUntil("${activityClass.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(activityClass.name, intent.component!!.className)
        return intent
    }

    /** The activity this one started, launched as the host would. */
    fun <T : Activity> next(from: Activity, activityClass: Class<T>): T =
        launch(activityClass, started(from, activityClass))

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the shown view with this text, as a person would. */
    fun tap(activity: Activity, text: String) {
        fun find(view: View): View? {
            if (view.visibility != View.VISIBLE) return null
            if (view is TextView && view.isClickable && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        val view = find(activity.window.decorView) ?: throw AssertionError("no \"$text\" on screen")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Every text shown in the activity's window, snackbars included, and in the latest dialog. */
    fun shownTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.let { collect(it.decorView) }
        return texts
    }

    fun waitForText(activity: Activity, text: String) =
        waitUntil("\"$text\" on screen") { shownTexts(activity).any { it.contains(text) } }

    /** A customer made on the server and signed in on the device, as the OTP login leaves them. */
    fun signIn(mobileNumber: String = "9876543210", name: String = "Asha Patil"): JSONObject {
        val customer = server.store.addCustomer(name, "asha@example.com", mobileNumber, "secret123", "")
            .put("address", "12 Market Road").put("taluka", "Haveli").put("pincode", "411001")
            .put("country_id", "1").put("state_id", "1").put("district_id", "1")
        context.getSharedPreferences(PrefKeys.CUSTOMER_PREF, Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.C_ID_KEY, Global.encrypt(customer.getString("customer_id")))
            .putString(PrefKeys.C_NAME_KEY, Global.encrypt(name))
            .putString(PrefKeys.C_USERNAME_KEY, Global.encrypt(mobileNumber)).commit()
        context.getSharedPreferences(PrefKeys.USER_PREF, Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.USERNAME_KEY, Global.encrypt(mobileNumber))
            .putString(PrefKeys.PASSWORD_KEY, Global.encrypt("")).commit()
        return customer
    }
}
