/*
 * Drives the app's first launch under Robolectric. The main screen starts the language chooser for
 * a result with request code 1. Picking the chooser's second row stores the code "mr" in
 * language_pref and returns OK. Handing that result back to the main screen makes it open home.
 */
package com.fennotro.ecommerce

import android.app.Activity
import android.content.Context
import android.widget.ListView
import com.fennotro.ecommerce.activity.MainActivity
import com.fennotro.ecommerce.activity.SelectLanguage
import com.fennotro.ecommerce.activity.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun firstRunAsksForTheLanguageThenOpensHome() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivityForResult
        assertEquals(SelectLanguage::class.java.name, next.intent.component!!.className)
        assertEquals(1, next.requestCode)

        val select = Robolectric.buildActivity(SelectLanguage::class.java, next.intent).setup().get()
        val list = select.findViewById<ListView>(R.id.lvLanguage)
        assertEquals("English", list.adapter.getItem(0))
        shadowOf(list).performItemClick(1)

        val saved = select.getSharedPreferences("language_pref", Context.MODE_PRIVATE)
        assertEquals("mr", saved.getString("language_code", null))
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)

        // The two activities were built separately, so the chooser's result code and intent are
        // given to the main screen's shadow by hand, along with the request intent it was started
        // with.
        shadowOf(main).receiveResult(next.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals(HomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
