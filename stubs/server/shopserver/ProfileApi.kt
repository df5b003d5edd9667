// Part of the shop backend stand-in (see ShopServer.kt): refer and earn, notification settings and contact details,
// and the pictures that push notifications link to.
package shopserver

import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color

class ProfileApi(server: ShopServer) {
    private val store = server.store

    init {
        server.route(BuildConfig.GET_REFER_CODE) { referCode(it["customer_id"]) }
        server.route(BuildConfig.GET_REFER_CONDITIONS) {
            val conditions = store.table("refer_conditions").first()
            JSONObject().put("minimum_amount", conditions.getString("minimum_amount"))
                .put("refer_income", conditions.getString("refer_income"))
                .put("text_message", conditions.getString("text_message"))
        }
        server.route(BuildConfig.GET_NOTIFICATION_STATUS) { notificationStatus(it["customer_id"]) }
        server.route(BuildConfig.CHANGE_NOTIFICATION_STATUS) { changeNotificationStatus(it["customer_id"], it["status"]) }
        server.route(BuildConfig.GET_CONTACT_DETAILS) { Store.array(store.table("contact_details"), "type", "value") }
        server.page("notifications/") { name -> store.find("notification_images", "name", name)?.let { picture(it) } }
    }

    /** A customer's own code for inviting others (the invitation_code they give at sign-up); made on first asking. */
    private fun referCode(customerId: String): Any {
        val customer = store.customer(customerId) ?: return ResponseCodes.REFER_CODE_NOT_FOUND
        if (customer.optString("refer_code").isEmpty()) {
            val letters = customer.optString("customer_name").filter { it.isLetter() }.take(4).uppercase()
            customer.put("refer_code", letters.ifEmpty { "SHOP" } + customerId.padStart(4, '0'))
        }
        return JSONArray().put(JSONObject().put("refer_code", customer.getString("refer_code")))
    }

    /** "1" is on and "2" off, as the settings screen sends them. */
    private fun notificationStatus(customerId: String): Any =
        when (store.customer(customerId)?.optString("notification_status")) {
            "1" -> ResponseCodes.NOTIF_STATUS_ACTIVE
            "2" -> ResponseCodes.NOTIF_STATUS_DEACTIVE
            else -> ResponseCodes.NOTIF_STATUS_NO_RECORD_FOUND
        }

    private fun changeNotificationStatus(customerId: String, status: String): Any {
        val customer = store.customer(customerId)
        if (customer == null || status !in listOf("1", "2")) return ResponseCodes.FAILED
        customer.put("notification_status", status)
        return ResponseCodes.SUCCESS
    }

    /** A PNG of the row's size and colour. */
    private fun picture(row: JSONObject): Pair<String, ByteArray> =
        "image/png" to picture(row.getInt("width"), row.getInt("height"), Color.decode(row.getString("color")).rgb)
}
