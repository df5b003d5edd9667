/*
 * Tests the account and app-level screens: profile, login prompts, logout, refer and earn,
 * sharing, settings, push notifications and their list, about us, error and offline handling,
 * exiting, language change and the update check. Screens are launched against the base class's
 * shop server and checked through shown text, started intents, toasts, preferences and store rows.
 * Paths that end the process are run inside exitStatus, which records the exit code without
 * stopping the JVM. Tests that stop the server start a fresh one before they end.
 */
package com.fennotro.ecommerce

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.fennotro.ecommerce.activity.AboutUs
import com.fennotro.ecommerce.activity.ChooseLanguage
import com.fennotro.ecommerce.activity.DeliveryAddress
import com.fennotro.ecommerce.activity.ErrorActivity
import com.fennotro.ecommerce.activity.MainActivity
import com.fennotro.ecommerce.activity.NoAccountActivity
import com.fennotro.ecommerce.activity.OfferWallet
import com.fennotro.ecommerce.activity.ReferAndEarn
import com.fennotro.ecommerce.activity.RegisterActivity
import com.fennotro.ecommerce.activity.SettingsActivity
import com.fennotro.ecommerce.activity.StartActivity
import com.fennotro.ecommerce.activity.Wallet
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import com.fennotro.ecommerce.system.cloud_messaging.MyFirebaseMessagingService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.PicassoProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.util.Calendar

class ProfileJobsTest : ShopTest() {

    /** Home with a delivery pincode chosen, on one of its bottom tabs. */
    private fun home(tab: Int = R.id.nav_home): HomeActivity {
        // The pincode is stored encrypted before launch so home has a delivery area. The bottom
        // tab is switched afterwards, and settle lets that tab's content load.
        context.getSharedPreferences(PrefKeys.PINCODE_PREF, Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.PINCODE_KEY, Global.encrypt("411001")).commit()
        val home = launch(HomeActivity::class.java)
        if (tab != R.id.nav_home) home.findViewById<BottomNavigationView>(R.id.nav_view_bottom).selectedItemId = tab
        settle()
        return home
    }

    private fun drawer(home: HomeActivity, item: Int) {
        // The drawer item is fired through the menu directly, without opening the drawer, and idle
        // runs the work it posts.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
    }

    /** Runs the action, which ends the app; gives the status it exits with, the JVM kept alive. */
    @Suppress("DEPRECATION")
    private fun exitStatus(action: () -> Unit): Int? {
        // Stays null when action never calls System.exit.
        var status: Int? = null
        val previous = System.getSecurityManager()
        // The temporary manager lets every permission check through but turns System.exit into a
        // recorded code and a SecurityException. The exit therefore unwinds out of action instead
        // of ending the JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit $code")
            }
        })
        // Only SecurityException is swallowed. The finally block puts the previous manager back
        // even if action throws something else, so later code exits normally.
        try {
            action()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(previous)
        }
        return status
    }

    /** The intent handed to the share (or open-with) chooser the activity started. */
    private fun chosen(activity: Activity): Intent {
        // peek waits without consuming the intent. It is then taken, checked to be a chooser, and
        // the intent it wraps under EXTRA_INTENT is returned.
        waitUntil("the chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun profileShowsTheCustomerAndBalancesAndOpensItsLinks() {
        // signIn gives the store's customer row, so balances set on it before home loads are what
        // the profile shows.
        signIn().put("wallet_balance", "250.00").put("offer_wallet_balance", "75.00")
        val home = home(R.id.nav_profile)
        // settle runs inside the wait because the profile's data arrives over several rounds of
        // posted work.
        waitUntil("the profile") {
            settle()
            shownTexts(home).containsAll(listOf("Asha Patil", "asha@example.com", "9876543210", "250.00", "75.00"))
        }
        // Each profile row opens its own screen.
        for ((row, screen) in listOf(R.id.offer_wallet_layout to OfferWallet::class.java, R.id.wallet_layout to Wallet::class.java,
                R.id.delivery_address_layout to DeliveryAddress::class.java, R.id.refer_and_earn_layout to ReferAndEarn::class.java)) {
            click(home, row)
            started(home, screen)
        }
    }

    @Test
    fun aGuestIsAskedToLogIn() {
        // No one is signed in here. The profile shows the login prompt without Logout, and both
        // its Login button and the settings drawer item lead to registration.
        val home = home(R.id.nav_profile)
        settle()
        assertTrue(shownTexts(home).contains("You are not logged in"))
        assertFalse(shownTexts(home).contains("Logout"))
        tap(home, "Login")
        started(home, RegisterActivity::class.java)
        drawer(home, R.id.nav_settings)
        started(home, RegisterActivity::class.java)

        assertTrue(shownTexts(launch(NoAccountActivity::class.java)).contains("You are not logged in"))
    }

    @Test
    fun logoutAsksFirstThenClearsTheSessionAndThePaymentDataAndRestarts() {
        signIn()
        // Seeds the payment library's checkout preferences so the test can prove logout empties
        // them.
        val checkoutUser = context.getSharedPreferences("com.razorpay.checkout.user", Context.MODE_PRIVATE)
        checkoutUser.edit().putString("contact", "919876543210").commit()
        val home = home(R.id.nav_profile)
        waitUntil("the profile") { settle(); shownTexts(home).contains("Asha Patil") }

        // The first attempt answers No, and the session survives.
        click(home, R.id.logout_layout)
        assertTrue(shownTexts(home).contains("Are you sure you want to logout"))
        tapDialog("No")
        assertTrue(Global.isLogin(context))

        click(home, R.id.logout_layout)
        // Yes clears the session, so the customer id reads "0" and the checkout preferences are
        // empty. The app then ends with status 0 after starting MainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK.
        assertEquals(0, exitStatus { tapDialog("Yes") })
        assertFalse(Global.isLogin(context))
        assertEquals("0", Global.getCustomerID(context))
        assertTrue(checkoutUser.all.isEmpty())
        val restart = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun referAndEarnShowsTheCodeAndConditionsAndSharesTheReferralLink() {
        val customer = signIn()
        val refer = launch(ReferAndEarn::class.java)
        // The amount field is filled by the conditions the screen loads, so its value marks that
        // loading is done.
        waitUntil("the conditions") { text(refer, R.id.tvReferAmount) == "50" }
        val code = text(refer, R.id.tvReferCode)
        // The code is "ASHA" followed by the customer id left-padded with zeros to four digits, so
        // an id of 7 gives ASHA0007. It must also equal refer_code on the row.
        assertEquals("ASHA" + customer.getString("customer_id").padStart(4, '0'), code)
        assertEquals(code, customer.getString("refer_code"))
        assertEquals("You get ₹ 50 when your friend places a first order of at least ₹ 500 .", text(refer, R.id.tvProcess2))

        tap(refer, "Share")
        val share = chosen(refer)
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share text's first line is the first condition's text_message. Its last line is a
        // link whose link parameter is the store listing with referrer set to the code, and whose
        // android_package parameter is the app id.
        val lines = share.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        assertEquals(server.store.table("refer_conditions").first().getString("text_message"), lines.first())
        val link = Uri.parse(lines.last())
        assertEquals("shop.page.link", link.host)
        assertEquals("https://play.google.com/store/apps/details?id=com.fennotro.mykirana&referrer=$code", link.getQueryParameter("link"))
        assertEquals("com.fennotro.mykirana", link.getQueryParameter("android_package"))
    }

    @Test
    fun referAndEarnForAnAccountWithoutACodeSaysSoAndCloses() {
        // Removing the signed-in customer's row leaves the server without that account. The screen
        // then says no code exists and closes when Ok is tapped.
        server.store.table("customers").remove(signIn())
        val refer = launch(ReferAndEarn::class.java)
        waitForText(refer, "Refer code not generated for your account")
        tapDialog("Ok")
        assertTrue(refer.isFinishing)
    }

    @Test
    fun theDrawersShareHandsTheStoreLinkToAShareIntent() {
        val home = home()
        drawer(home, R.id.nav_share)
        val share = chosen(home)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text itself is the assertion message, so a failure prints what was shared.
        assertTrue(text, text.startsWith("Install Shop App\n\n"))
        // The drawer's link carries no referrer and names a different package id than the one the
        // refer screen builds.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.storeapp",
            Uri.parse(text.lines().last()).getQueryParameter("link"))
    }

    @Test
    fun settingsReadAndChangeTheNotificationSwitchOnTheServer() {
        val customer = signIn()
        val home = home()
        drawer(home, R.id.nav_settings)
        val settings = next(home, SettingsActivity::class.java)
        val switch = settings.findViewById<Switch>(R.id.switchNotifications)
        // The server reports notifications on at first. One click turns the switch off, and Save
        // stores status "2" on the customer row.
        waitUntil("the switch on") { switch.isChecked }
        switch.performClick()
        tap(settings, "Save")
        waitUntil("the change") { ShadowToast.getTextOfLatestToast() == "Settings changed successfully" }
        assertEquals("2", customer.getString("notification_status"))

        val again = launch(SettingsActivity::class.java)
        // Waits for the loading dialog to close before reading the switch, which then shows the
        // saved off state.
        waitUntil("the status") { !dialog.isShowing }
        assertFalse(again.findViewById<Switch>(R.id.switchNotifications).isChecked)
        // Without the customer row the server rejects the save, and the screen shows the failure
        // text.
        server.store.table("customers").remove(customer)
        tap(again, "Save")
        waitForText(again, "Failed to change settings")
    }

    private fun message(title: String, body: String, sent: Long, image: String? = null, dataImage: String? = null) =
        RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", title)
            putString("gcm.n.body", body)
            image?.let { putString("gcm.n.image", it) }
            dataImage?.let { putString("img", it) }
            putLong("google.sent_time", sent)
        })

    private fun time(day: Int, hour: Int, minute: Int) =
        Calendar.getInstance().apply { clear(); set(2026, Calendar.MARCH, day, hour, minute) }.timeInMillis

    private val notifications get() =
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private val saved get() =
        JSONArray(context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]"))

    @Test
    fun pushMessagesBecomeSystemNotificationsAndAreSaved() {
        // Picasso's provider, which the library's manifest adds and a device creates at start.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val picture = BuildConfig.ROOT_URL + "notifications/festival_offer.png"
        service.onMessageReceived(message("Order packed", "Your order 12 is packed", time(14, 10, 15)))
        // A message without a picture is posted at once.
        assertEquals(1, notifications.size)
        // The second picture message comes before the first one's picture has loaded.
        service.onMessageReceived(message("Festival offer", "10% off on sweets", time(15, 9, 0), image = picture))
        // This picture comes through the data key instead of a notification key.
        service.onMessageReceived(message("Weekend sale", "Fruits at half price", time(15, 18, 30), dataImage = picture))
        // Picture notifications are only posted after their image loads, so the count is checked
        // after settling.
        waitUntil("both picture notifications") { settle(); notifications.size == 3 }
        // A picture that fails to load still yields a notification, in BigTextStyle, and its saved
        // image_url is empty.
        service.onMessageReceived(message("Lost picture", "Shown without it", time(15, 19, 0), image = BuildConfig.ROOT_URL + "notifications/none.png"))
        waitUntil("the lost picture's text-only notification") { settle(); notifications.size == 4 }
        // A message with only the data image and no notification keys is still shown, with an
        // empty title.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("img", picture); putLong("google.sent_time", time(15, 20, 0)) }))
        waitUntil("the data-only message's notification") { settle(); notifications.size == 5 }

        // Keyed by title, so the data-only message appears as "".
        val shown = notifications.associate { it.extras.getString(Notification.EXTRA_TITLE) to it.extras }
        assertEquals(setOf("Order packed", "Festival offer", "Weekend sale", "Lost picture", ""), shown.keys)
        assertEquals("android.app.Notification\$BigTextStyle", shown.getValue("Lost picture").getString(Notification.EXTRA_TEMPLATE))
        assertEquals("Fruits at half price", shown.getValue("Weekend sale").getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("android.app.Notification\$BigTextStyle", shown.getValue("Order packed").getString(Notification.EXTRA_TEMPLATE))
        for (title in listOf("Festival offer", "Weekend sale"))
            assertEquals("android.app.Notification\$BigPictureStyle", shown.getValue(title).getString(Notification.EXTRA_TEMPLATE))
        val entries = saved
        assertEquals(5, entries.length())
        // Ids run from 1 in arrival order. image_url is empty for the plain message and the failed
        // picture.
        assertEquals(listOf(1, 2, 3, 4, 5), (0 until 5).map { entries.getJSONObject(it).getInt("id") })
        assertEquals(listOf("", picture, picture, "", picture), (0 until 5).map { entries.getJSONObject(it).getString("image_url") })
        // Entry 2 is the 18:30 weekend message from the example at time.
        assertEquals("15-03-2026 06:30:00 PM", entries.getJSONObject(2).getString("notif_date"))
        assertFalse(entries.getJSONObject(2).getBoolean("is_read"))
    }

    @Test
    fun theNotificationsTabListsTheSavedOnesByDateNewestFirst() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(message("Order packed", "Your order 12 is packed", time(14, 10, 15)))
        service.onMessageReceived(message("Order delivered", "Your order 12 is delivered", time(15, 9, 0)))
        service.onMessageReceived(message("Weekend sale", "Fruits at half price", time(15, 18, 30)))
        // The oldest one was saved while the device spoke Marathi, so its AM/PM marker doesn't parse.
        val withMarathiTime = JSONArray().put(JSONObject(saved.getJSONObject(0).toString()).put("notif_date", "13-03-2026 06:30:00 म.उ."))
        for (i in 0 until saved.length()) withMarathiTime.put(saved.getJSONObject(i))
        context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).edit().putString("notif", withMarathiTime.toString()).commit()
        val home = home(R.id.nav_notifications)
        waitUntil("the list") { settle(); shownTexts(home).contains("Weekend sale") }
        val list = home.findViewById<LinearLayout>(R.id.notification_layout)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            (row as? TextView)?.text?.toString() ?: (text(row, R.id.tvTime) + " " + text(row, R.id.tvTitle))
        }
        // Rows are grouped under date headers, newest day first and newest time first within each
        // day. The copied 13 March entry produces no row.
        assertEquals(listOf("15 March, 2026", "06:30 PM Weekend sale", "09:00 AM Order delivered", "14 March, 2026", "10:15 AM Order packed"), rows)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.rect_view).visibility)

        // Deleting all empties both the list and the saved array.
        shadowOf(home).clickMenuItem(R.id.delete_all)
        settle()
        assertTrue(shownTexts(home).contains("No notifications"))
        assertEquals(0, saved.length())
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun aboutUsShowsTheContactRowsAndOpensWhatsApp() {
        val home = home()
        drawer(home, R.id.nav_about_us)
        val about = next(home, AboutUs::class.java)
        waitForText(about, "support@shop.example")
        // Child 0 of each layout is skipped, and the rows after it are read as TextViews.
        fun rows(id: Int) = about.findViewById<LinearLayout>(id).let { layout -> (1 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() } }
        assertEquals(listOf("020 2612 3456", "1800 233 4455"), rows(R.id.customer_care_layout))
        assertEquals(listOf("9822098220"), rows(R.id.whatsapp_contact_layout))
        assertEquals(listOf("support@shop.example"), rows(R.id.email_layout))

        // Tapping the number opens a chooser for a view intent to the chat link, with 91 put in
        // front of the number.
        tap(about, "9822098220")
        val open = chosen(about)
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://api.whatsapp.com/send?phone=919822098220", open.dataString)
    }

    @Test
    fun anUnreachableBackendOpensTheErrorScreen() {
        // With the server stopped, the connection failure sends the screen to ErrorActivity, whose
        // Back button finishes it.
        server.stop()
        val about = launch(AboutUs::class.java)
        val error = next(about, ErrorActivity::class.java)
        assertEquals("No connection error", text(error, R.id.error_title))
        tap(error, "Back")
        assertTrue(error.isFinishing)
        // A new server replaces the stopped one in the server field.
        server = shopserver.ShopServer().start()
    }

    @Test
    fun offlineEveryScreenShowsTheNoInternetAlert() {
        // While online the alert is absent. After the default network goes inactive, every screen
        // launched shows it.
        assertFalse(shownTexts(launch(NoAccountActivity::class.java)).contains("No internet connection"))
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setDefaultNetworkActive(false)
        assertTrue(shownTexts(launch(NoAccountActivity::class.java)).contains("No internet connection"))
        assertTrue(shownTexts(launch(StartActivity::class.java)).contains("No internet connection"))
    }

    @Test
    fun backOnHomeAsksBeforeExiting() {
        val home = home()
        // Back asks first, and No keeps home running.
        home.onBackPressed()
        assertTrue(shownTexts(home).contains("Are you sure you want to exit"))
        tapDialog("No")
        assertFalse(home.isFinishing)

        drawer(home, R.id.nav_exit)
        // Yes on the drawer's exit ends the app with status 0 and finishes home.
        assertEquals(0, exitStatus { tapDialog("Yes") })
        assertTrue(home.isFinishing)
    }

    @Test
    fun theStartScreenLeadsToLoginRegistrationOrHome() {
        // Login and Register both open RegisterActivity, and Skip opens home.
        val start = launch(StartActivity::class.java)
        tap(start, "Login")
        started(start, RegisterActivity::class.java)
        tap(start, "Register")
        started(start, RegisterActivity::class.java)
        tap(start, "Skip")
        started(start, HomeActivity::class.java)
    }

    @Test
    fun theDrawersLanguageChoiceIsSavedAndAppliedThenTheAppRestarts() {
        // With the saved code set to en, the English radio button starts checked.
        context.getSharedPreferences(PrefKeys.LANGUAGE_PREF, Context.MODE_PRIVATE).edit().putString(PrefKeys.LANGUAGE_CODE_KEY, "en").commit()
        val home = home()
        drawer(home, R.id.nav_language)
        val choose = next(home, ChooseLanguage::class.java)
        assertTrue(choose.findViewById<RadioButton>(R.id.rbEnglish).isChecked)
        choose.findViewById<RadioButton>(R.id.rbMarathi).performClick()
        // Save ends the app with status 0. Before that it saves mr, switches the resources' locale
        // to mr, shows its toast, finishes, and starts MainActivity.
        assertEquals(0, exitStatus { tap(choose, "Save") })
        assertEquals("mr", context.getSharedPreferences(PrefKeys.LANGUAGE_PREF, Context.MODE_PRIVATE).getString(PrefKeys.LANGUAGE_CODE_KEY, null))
        assertEquals("mr", choose.resources.configuration.locales[0].language)
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(choose.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(choose).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeOffersAnUpdateOnlyWhenTheStoreVersionDiffers() {
        fun homeAfterTheCheck(storeVersion: String?): HomeActivity {
            // The paused executor holds AsyncTask work, so the update check runs only at runAll
            // once home is up. idle then delivers its result to the UI.
            val background = PausedExecutorService()
            ShadowPausedAsyncTask.overrideExecutor(background)
            // null stops the server so the check fails. Otherwise the store's version_name is set
            // to the given value.
            if (storeVersion == null) server.stop() else server.store.table("store_page").first().put("version_name", storeVersion)
            val home = home()
            background.runAll()
            idle()
            return home
        }
        val outdated = "You are using an outdated version of app please update to the latest version"
        // The prompt shows for 1.1 but not for 1.0. Update now opens the market details page, and
        // a failed check shows nothing.
        assertFalse(shownTexts(homeAfterTheCheck("1.0")).contains(outdated))
        val home = homeAfterTheCheck("1.1")
        assertTrue(shownTexts(home).contains(outdated))
        tapDialog("Update now")
        assertEquals("market://details?id=com.example.storeapp", shadowOf(home).nextStartedActivity.dataString)
        assertFalse(shownTexts(homeAfterTheCheck(null)).contains(outdated))
        // With no active network, even a differing version gives no prompt.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse("offline", shownTexts(homeAfterTheCheck("1.1")).contains(outdated))
        // A new server replaces the one stopped in the null case.
        server = shopserver.ShopServer().start()
    }
}
