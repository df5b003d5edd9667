/*
 * Gives the Robolectric screen tests a shared harness: each test gets a freshly started
 * ShopServer, and the helpers drive the app's activities as a person and the Android host would.
 * Most helpers end by draining the main looper, so that click handlers' posted work and answers
 * handed to the main thread run before the next assertion. waitUntil is the polling loop that
 * started, pick, returnResult and waitForText are built on. signIn writes the encrypted
 * preferences the app reads for its customer, so it must run before a screen that needs one is
 * launched. sign recomputes a payment signature from the key secret the server stores.
 */
package com.fennotro.ecommerce

import android.app.Activity
import android.app.AlertDialog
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
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import java.time.Duration
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Runs the app's screens under Robolectric against the backend stand-in, which each test starts
 * afresh on the port the app's settings name.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {
    /**
     * Reassigned by startServer before every test; a test that replaces the server must store the
     * new one here, or stopServer will not stop it.
     */
    lateinit var server: ShopServer
    /**
     * Read on every access rather than cached, because Robolectric creates a new application for
     * each test.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Starting and stopping around every test keeps one test's customers, orders and wallet
        // rows from reaching the next.
        server = ShopServer().start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * setup() runs the activity through create, start, resume and first layout, so its views exist
     * and its first requests are sent before the caller touches it.
     */
    fun <T : Activity> launch(activityClass: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activityClass, intent).setup().get()

    /** Lets the main thread run until the condition holds, as the app's answers arrive. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // The deadline uses wall-clock time because answers arrive from real background threads;
        // each round drains the looper, checks, then sleeps 20 ms, for about 10 seconds in all.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        // Failing here lets callers chain steps without checking a return value.
        fail("timed out waiting for $what")
    }

    /** The intent of the activity this one started, checked for its class. */
    fun started(from: Activity, activityClass: Class<out Activity>): Intent {
        // peek does not consume the queued intent; nextStartedActivity below removes it, so
        // calling started twice for one start sees the following intent, or null.
        waitUntil("${activityClass.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // The class check needs an explicit intent with a component set, as the app's own
        // screen-to-screen starts carry.
        assertEquals(activityClass.name, intent.component!!.className)
        return intent
    }

    /** The activity this one started, launched as the host would. */
    fun <T : Activity> next(from: Activity, activityClass: Class<T>): T =
        launch(activityClass, started(from, activityClass))

    fun type(activity: Activity, id: Int, text: String) {
        // Setting the text directly still fires the field's text watchers, but no key events are
        // sent.
        activity.findViewById<TextView>(id).text = text
    }

    /**
     * Runs every task already due on the main looper without moving its clock, so delayed posts
     * stay pending; settle is the helper that advances the clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper's clock run a little, so lists lay out and animations end. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun click(activity: Activity, id: Int) {
        // performClick calls the listener at once; the idle afterwards runs whatever the listener
        // posted.
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The shown, clickable view with exactly this text in the tree. */
    fun find(root: View, text: String): View? = when {
        // A hidden view hides its whole subtree, so the search stops there.
        root.visibility != View.VISIBLE -> null
        // Only clickable TextViews match, and only on the whole text, so a label reading "Pay" is
        // passed over for the "Pay" button; the search is depth-first, so the first match in child
        // order wins.
        root is TextView && root.isClickable && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps the shown view with this text, as a person would. */
    fun tap(activity: Activity, text: String) {
        // Searching from the decor view covers the whole window, not just the activity's content
        // layout.
        val view = find(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" on screen")
        view.performClick()
        idle()
    }

    /**
     * The newest dialog Robolectric has recorded, which may already be dismissed, so callers check
     * isShowing.
     */
    val dialog get() = ShadowDialog.getLatestDialog()

    /** Taps the button with this text in the dialog in front. */
    fun tapDialog(text: String) {
        // Fails fast when the newest dialog is already closed, rather than tapping a view that no
        // one sees.
        assertTrue(dialog.isShowing)
        (find(dialog.window!!.decorView, text) ?: throw AssertionError("no \"$text\" in the dialog")).performClick()
        idle()
    }

    /** Opens the picker behind the field and chooses the item, once the list holds it. */
    fun pick(activity: Activity, field: Int, item: String) = waitUntil("\"$item\" to pick") {
        // Each round reopens the picker, because its list is built from whatever data has arrived
        // by then; a picker without the item is dismissed so the next round opens a fresh one.
        click(activity, field)
        // No alert dialog yet means the field has not opened a picker; false keeps the loop
        // waiting.
        val picker = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? ?: return@waitUntil false
        val items = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() }
        // clickOnItem is given the position of the first row with exactly this text.
        if (item in items) shadowOf(picker).clickOnItem(items.indexOf(item)) else picker.dismiss()
        item in items
    }

    /** Hands the result of a finished activity to the one that started it for a result. */
    fun returnResult(child: Activity, parent: Activity) {
        // Robolectric does not pass results between activities by itself, so this waits until the
        // child has called finish and then delivers its result code and intent to the parent.
        waitUntil("${child.javaClass.simpleName} to finish") { child.isFinishing }
        // The parent's shadow matches child.intent against the intents it started for a result to
        // recover the request code, so the child must have been launched from that same intent, as
        // next does.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // Settling lets the parent redraw with what it received.
        settle()
    }

    /** The texts shown in this tree. */
    fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        // Blank-free texts of any view count here, clickable or not, in depth-first order.
        root is TextView && root.text.isNotEmpty() -> listOf(root.text.toString())
        else -> emptyList()
    }

    /** Every text shown in the activity's window, snackbars included, and in the latest dialog. */
    fun shownTexts(activity: Activity): List<String> =
        texts(activity.window.decorView) + (dialog?.takeIf { it.isShowing }?.window?.let { texts(it.decorView) } ?: emptyList())

    /**
     * Matches a substring, so a message inside a longer sentence is found.
     */
    fun waitForText(activity: Activity, text: String) =
        waitUntil("\"$text\" on screen") { shownTexts(activity).any { it.contains(text) } }

    /** A customer made on the server and signed in on the device, as the OTP login leaves them. */
    fun signIn(mobileNumber: String = "9876543210", name: String = "Asha Patil"): JSONObject {
        val customer = server.store.addCustomer(name, "asha@example.com", mobileNumber, "secret123", "")
            .put("address", "12 Market Road").put("taluka", "Haveli").put("pincode", "411001")
            .put("country_id", "1").put("state_id", "1").put("district_id", "1")
        // Every value is stored through Global.encrypt, the form the app reads back; commit writes
        // synchronously, so the values are in place before any activity launches.
        context.getSharedPreferences(PrefKeys.CUSTOMER_PREF, Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.C_ID_KEY, Global.encrypt(customer.getString("customer_id")))
            .putString(PrefKeys.C_NAME_KEY, Global.encrypt(name))
            .putString(PrefKeys.C_USERNAME_KEY, Global.encrypt(mobileNumber)).commit()
        // The password is stored as an encrypted empty string, alongside the mobile number as the
        // username.
        context.getSharedPreferences(PrefKeys.USER_PREF, Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.USERNAME_KEY, Global.encrypt(mobileNumber))
            .putString(PrefKeys.PASSWORD_KEY, Global.encrypt("")).commit()
        return customer
    }

    /** Razorpay's signature of a payment: hex HMAC-SHA256 of "order_id|payment_id" under the key secret. */
    fun sign(orderId: String, paymentId: String): String {
        // first() throws when the table has no rows.
        val secret = server.store.table("razorpay_keys").first().getString("key_secret")
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        // Each byte becomes two lowercase hex digits, with %02x keeping leading zeros, so the
        // 32-byte MAC becomes 64 characters.
        return mac.doFinal("$orderId|$paymentId".toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
