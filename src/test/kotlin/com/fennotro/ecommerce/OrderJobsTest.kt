/*
 * Tests the signed-in customer's order screens against the shop server the base class holds: the
 * current and paged order lists, cancelling, building and opening an invoice, tracking, and
 * returning a product. Each test signs in by writing encrypted customer and user preferences,
 * launches a screen and waits for the server's data to show. It then checks both the UI and the
 * server store's rows. The numbers asserted for stock, wallet and statuses therefore follow from
 * the store's seeded orders.
 */
package com.fennotro.ecommerce

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.activity.OrderDetails
import com.fennotro.ecommerce.activity.ReturnProducts
import com.fennotro.ecommerce.activity.TrackOrder
import com.fennotro.ecommerce.activity.orders.Orders
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import com.fennotro.ecommerce.system.adapters.OrderHistory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderJobsTest : CheckoutScreens() {

    /** Signs in the seeded customer who has past orders in every status. */
    private fun sunita(): JSONObject {
        // Every value passes through Global.encrypt, the form the screens read back, and the
        // password is an encrypted empty string. The returned object is the store's own row, so
        // later reads of it see server-side changes such as the wallet balance.
        val customer = server.store.customer("1")!!
        context.getSharedPreferences(PrefKeys.CUSTOMER_PREF, Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.C_ID_KEY, Global.encrypt("1")).putString(PrefKeys.C_NAME_KEY, Global.encrypt(customer.getString("customer_name")))
            .putString(PrefKeys.C_USERNAME_KEY, Global.encrypt(customer.getString("mobile_number"))).commit()
        context.getSharedPreferences(PrefKeys.USER_PREF, Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.USERNAME_KEY, Global.encrypt(customer.getString("mobile_number")))
            .putString(PrefKeys.PASSWORD_KEY, Global.encrypt("")).commit()
        return customer
    }

    private fun details(orderId: String): OrderDetails {
        // Waits until the order number taken from the store row is on screen, so callers only get
        // a screen whose data has loaded. An unknown id fails on the !! first.
        val details = launch(OrderDetails::class.java, Intent(context, OrderDetails::class.java).putExtra("OrderID", orderId))
        waitForText(details, server.store.find("orders", "order_id", orderId)!!.getString("order_number"))
        return details
    }

    private fun order(id: String) = server.store.find("orders", "order_id", id)!!

    /**
     * Can be null until the toolbar menu is inflated, which is why the invoice test waits for it
     * before reading visibility.
     */
    private fun invoiceItem(details: OrderDetails) = details.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.download_invoice)

    @Test
    fun ordersShowCurrentOrdersAndPagedHistoryAndOpenTheirDetails() {
        sunita()
        val orders = launch(Orders::class.java)
        val current = orders.findViewById<ListView>(R.id.lvCurrentOrders)
        // The three open statuses each show in the current list, and the count check after the
        // loop proves nothing else is there.
        for ((number, status) in listOf("ORD1001" to "Processing", "ORD1002" to "Packaged", "ORD1003" to "Picked up"))
            assertTrue(texts(row(current, number)).contains(status))
        assertEquals(3, current.adapter.count)

        val history = orders.findViewById<ListView>(R.id.lvOrderHistory)
        assertTrue(texts(row(history, "ORD1005")).contains("Cancelled"))
        // History starts with a first page of four rows in this order. The pickup order shows the
        // store text where other rows show an address.
        assertEquals(listOf("ORD1004", "ORD1005", "ORD1006", "ORD1007"), (0 until 4).map { (history.adapter.getItem(it) as OrderHistory).order_number })
        assertTrue(texts(row(history, "ORD1007")).any { it.startsWith("Pick up from store\nMarket Yard Store") })
        // A ListView only builds visible rows, so the test scrolls to the end before looking for
        // the footer. After it is pressed the count grows from 4 to 6, and the footer is gone once
        // the last page has loaded.
        history.setSelection(history.adapter.count - 1)
        press(find(row(history, "Load more"), "Load more")!!)
        waitUntil("the next page") { history.adapter.count == 6 }
        history.setSelection(history.adapter.count - 1)
        assertTrue(texts(row(history, "ORD1008")).contains("Delivered"))
        assertTrue(find(history, "Load more") == null)

        press(row(current, "ORD1003"))
        val details = next(orders, OrderDetails::class.java)
        waitForText(details, "ORD1003")
    }

    @Test
    fun processingOrderIsCancelledAfterTheChargesAreShown() {
        val customer = sunita()
        // The packaged order has no cancel button, while the processing order below does.
        assertEquals(View.GONE, details("2").findViewById<View>(R.id.btnCancelOrder).visibility)

        val details = details("1")
        assertTrue(shownTexts(details).containsAll(listOf("Processing", "Basmati Rice", "Not paid", "258", "30")))
        tap(details, "Cancel order")
        waitUntil("the question") { dialogTexts().contains("Cancel order") }
        // The charge is shown before the customer commits, and only Yes goes on to the server.
        assertTrue(dialogTexts().contains("₹ 10 cancellation charges will be deducted from wallet. Are you sure you want to cancel the order"))
        tapDialog("Yes")
        waitUntil("the screen to close") { details.isFinishing }
        assertEquals("Order cancelled successfully", toast())
        // After cancelling, the status is 0, the product's stock and the wallet are back at the
        // seeded values less the charge, and the customer's remark is the last status record.
        assertEquals("0", order("1").getString("order_status"))
        assertEquals("52", server.store.find("product_details", "product_details_id", "1")!!.getString("total_stock"))
        assertEquals("240.00", customer.getString("wallet_balance"))
        assertEquals("Cancelled by customer", server.store.table("order_status").last().getString("remark"))
    }

    @Test
    fun invoiceIsMadeDownloadedAndOpenedThroughTheFileProvider() {
        sunita()
        val processing = details("1")
        waitUntil("the menu") { invoiceItem(processing) != null }
        // The processing order keeps the download item hidden even once the menu exists.
        assertFalse(invoiceItem(processing).isVisible)

        // Storage permission and a mounted state are set before the delivered order's screen
        // opens, and that screen then shows the item.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val details = details("4")
        waitUntil("the invoice menu") { invoiceItem(details)?.isVisible == true }
        shadowOf(details).clickMenuItem(R.id.download_invoice)
        waitUntil("the download") { dialog?.isShowing == true && dialogTexts().contains("Invoice downloaded successfully") }
        // ISO-8859-1 maps each byte to one char, so binary parts of the PDF survive readText. The
        // header, trailer and text operands can then be compared as strings.
        val pdf = File(Environment.getExternalStorageDirectory(), "Shop/Invoice_ORD1004.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"))
        assertTrue(pdf.contains("(Tax invoice ORD1004)") && pdf.contains("(Basmati Rice 1 Kilograms x 2: 228)") && pdf.contains("(Total: 328)"))

        tapDialog("Open invoice")
        // The file is handed out as a content URI built from the FileProvider authority and its
        // external_files path, not as a file URI.
        val view = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://com.fennotro.mykirana.fileprovider/external_files/Shop/Invoice_ORD1004.pdf", view.data.toString())
        assertEquals("application/pdf", view.type)

        // With checkActivities(true), Robolectric rejects intents no registered activity handles.
        // The same view intent now finds no viewer, and the app answers with its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(details).clickMenuItem(R.id.download_invoice)
        waitUntil("the download") { dialog?.isShowing == true && dialogTexts().contains("Invoice downloaded successfully") }
        tapDialog("Open invoice")
        assertEquals("No application available to view PDF", toast())
    }

    @Test
    fun trackOrderDrawsTheTimelineFromTheStatusRecords() {
        sunita()
        // Order 5 offers no tracking link.
        assertEquals(View.GONE, details("5").findViewById<View>(R.id.tvTrackOrder).visibility)
        val pickedUp = details("3")
        tap(pickedUp, "Track order")
        val track = next(pickedUp, TrackOrder::class.java)
        waitForText(track, "Out with Ramesh")
        // containsAll checks which status records and dates are shown, not their order.
        assertTrue(shownTexts(track).containsAll(listOf("Packed at Market Yard", "13-12-2026 10:20 AM", "12-12-2026 09:00 AM")))
        // The return section is hidden for a picked-up order and visible for the returned order 6,
        // whose return remark is shown.
        assertEquals(View.GONE, track.findViewById<View>(R.id.return_layout).visibility)

        val returned = details("6")
        tap(returned, "Track order")
        val returnTrack = next(returned, TrackOrder::class.java)
        waitForText(returnTrack, "Returned: seal broken")
        assertEquals(View.VISIBLE, returnTrack.findViewById<View>(R.id.return_layout).visibility)
    }

    @Test
    fun returnableProductOfARecentDeliveryIsReturnedOnceAndRefunded() {
        val customer = sunita()
        val oldDelivery = details("8").findViewById<LinearLayout>(R.id.products_layout)
        // Order 8 was delivered long enough ago that its product row has no Return button.
        assertTrue(find(row(oldDelivery, "Butter Cookies"), "Return") == null)

        // 86400000 ms is 24 hours, so the delivery date becomes yesterday in the store's date-time
        // format, written in the default time zone, which puts the return inside the allowed
        // window.
        val yesterday = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() - 86400000L))
        order("4").put("actual_delivery_date", yesterday)
        val details = details("4")
        val products = details.findViewById<LinearLayout>(R.id.products_layout)
        // The return button is per product: Kolam Rice has none while Basmati Rice in the same
        // order does.
        assertTrue(find(row(products, "Kolam Rice"), "Return") == null)
        press(find(row(products, "Basmati Rice"), "Return")!!)
        val returns = next(details, ReturnProducts::class.java)
        val reason = returns.findViewById<EditText>(R.id.txtReason)
        tap(returns, "Submit")
        // An empty reason is stopped with a field error on the reason box.
        assertEquals("Please enter reason", reason.error.toString())

        reason.setText("Grains were damp")
        tap(returns, "Submit")
        // The return screen's result is passed back to the details screen, which then reloads and
        // shows Returned.
        returnResult(returns, details)
        assertEquals("Submitted", toast())
        waitForText(details, "Returned")
        // The order's status becomes 5 and exactly one return row exists for it.
        assertEquals(listOf("5", "1"), listOf(order("4").getString("order_status"), server.store.where("order_returns", "order_id", "4").size.toString()))
        assertEquals("478.00", customer.getString("wallet_balance"))

        // Relaunching with the same intent replays the return for the same product. The server
        // refuses it with a message and the row count stays at 1.
        val again = launch(ReturnProducts::class.java, returns.intent)
        again.findViewById<EditText>(R.id.txtReason).setText("Still damp")
        tap(again, "Submit")
        waitForText(again, "Order is already returned")
        assertEquals(1, server.store.where("order_returns", "order_id", "4").size)
    }
}
