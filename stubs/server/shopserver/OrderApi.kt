// Part of the shop backend stand-in (see ShopServer.kt): orders: lists, details, cancelling, invoices, tracking and returns.
// Stands for the shop's order tables ("orders", their lines in "order_details", status records in
// "order_status", returns in "order_returns"; a customer with past orders in each status is seeded in
// data/orders.json) and its invoice service, which writes a one-page PDF of the order and serves it
// under INVOICE_PATH. Refunds and cancellation charges go through the wallet (WalletApi's rows).
package shopserver

import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

class OrderApi(server: ShopServer) {
    private val store = server.store
    private val invoices = HashMap<String, ByteArray>()

    init {
        server.route(BuildConfig.CURRENT_ORDERS) { request ->
            JSONArray(orders(request["customer_id"], listOf("1", "2", "3")).map { order ->
                JSONObject(order, arrayOf("order_id", "order_number", "order_date", "order_status", "expected_delivery_date"))
                    .put("status_details", Store.array(statuses(order), "status_date", "order_status"))
            })
        }
        server.route(BuildConfig.ORDER_HISTORY_COUNT) { orders(it["customer_id"], HISTORY).size.toString() }
        server.route(BuildConfig.ORDER_HISTORY) { request ->
            val page = request.page(orders(request["customer_id"], HISTORY), PAGE_SIZE)
            JSONArray(page.map { order ->
                JSONObject(order, arrayOf("order_id", "order_number", "order_date", "order_status", "actual_delivery_date", "total_amount",
                    "delivery_address_id", "delivery_charges", "order_type"))
                    .put("delivery_address", address(order)).put("order_details", JSONArray(lines(order)))
            })
        }
        server.route(BuildConfig.ORDER_DETAILS) { request ->
            val order = own(request) ?: return@route ResponseCodes.NO_RECORD_FOUND
            val address = address(order)
            JSONObject(order.toString()).put("address", if (order.getString("order_type") == "3") address else JSONArray().put(address))
                .put("return", Store.array(store.where("order_returns", "order_id", order.getString("order_id")), "product_details_id"))
                .put("details", JSONArray(lines(order)))
        }
        server.route(BuildConfig.TRACK_ORDER) { request ->
            own(request)?.let { Store.array(statuses(it), "order_id", "status_date", "order_status", "remark") } ?: ResponseCodes.NO_RECORD_FOUND
        }
        server.route(BuildConfig.GET_CANCELLATION_CHARGES) {
            val charges = store.table("cancellation_charges")
            if (charges.isEmpty()) ResponseCodes.NO_CHARGES else Store.array(charges, "charges", "is_flat_percent")
        }
        server.route(BuildConfig.CANCEL_ORDER) { cancel(it) }
        server.route(BuildConfig.RETURN_PRODUCTS) { returnProducts(it) }
        // The app asks for the invoice with a plain PUT outside the API and takes the answer as the file's address.
        server.page(BuildConfig.INVOICE_URL) { orderId ->
            val order = store.find("orders", "order_id", orderId) ?: return@page null
            val name = "Invoice_" + order.getString("order_number") + ".pdf"
            invoices[name] = invoice(order)
            "text/plain" to (BuildConfig.ROOT_URL + BuildConfig.IMAGE_PATH + BuildConfig.INVOICE_PATH + name).toByteArray()
        }
        server.page(BuildConfig.IMAGE_PATH + BuildConfig.INVOICE_PATH) { name -> invoices[name]?.let { "application/pdf" to it } }
    }

    /** The customer's orders in these statuses, newest first. */
    private fun orders(customerId: String, statuses: List<String>) =
        store.where("orders", "customer_id", customerId).filter { it.getString("order_status") in statuses }.sortedByDescending { it.getString("order_date") }

    /** The order a request names, if it is the sender's. */
    private fun own(request: Request) =
        store.find("orders", "order_id", request["order_id"])?.takeIf { it.getString("customer_id") == request.customerId }

    private fun statuses(order: JSONObject) = store.where("order_status", "order_id", order.getString("order_id"))

    private fun lines(order: JSONObject): List<JSONObject> = store.where("order_details", "order_id", order.getString("order_id")).map { line ->
        val item = catalogueItem(store, line.getString("product_details_id")) ?: JSONObject()
        JSONObject(line.toString()).also { json ->
            for (key in listOf("product_name", "product_name_marathi", "size", "unit_name", "brand_name", "product_id", "is_product_returnable"))
                json.put(key, item.optString(key))
        }
    }

    /** The delivery address of an order, or for a pickup the store. */
    private fun address(order: JSONObject): JSONObject {
        store.find("stores", "store_id", order.optString("store_id"))?.let {
            return JSONObject(it, arrayOf("store_name", "store_address", "taluka", "district_name", "pincode", "state_id"))
        }
        val row = store.find("addresses", "address_id", order.getString("delivery_address_id")) ?: JSONObject()
        return store.withPlaceNames(JSONObject(row, arrayOf("name", "address", "taluka", "pincode", "mobile_number", "state_id")), row)
    }

    private fun addStatus(order: JSONObject, status: String, remark: String) {
        order.put("order_status", status)
        store.table("order_status").add(JSONObject().put("order_id", order.getString("order_id")).put("order_status", status)
            .put("status_date", Store.now()).put("remark", remark))
    }

    /** A processing order is cancelled: its stock goes back, and the wallet gets back what was paid less the charges. */
    private fun cancel(request: Request): Any {
        val order = own(request)
        if (order == null || order.getString("order_status") != "1") return ResponseCodes.FAILED
        for (line in store.where("order_details", "order_id", order.getString("order_id"))) {
            val details = store.find("product_details", "product_details_id", line.getString("product_details_id")) ?: continue
            details.put("total_stock", (money(details.getString("total_stock")) + money(line.getString("quantity"))).toPlainString())
        }
        val charges = store.table("cancellation_charges").firstOrNull()?.let {
            if (it.getString("is_flat_percent") == "1") money(it.getString("charges"))
            else money(order.getString("total_amount")) * money(it.getString("charges")) / BigDecimal(100)
        } ?: BigDecimal.ZERO
        val paid = if (order.getString("payment_status") == "1") money(order.getString("total_amount")) - money(order.optString("flat_discount")) else BigDecimal.ZERO
        val customer = store.customer(order.getString("customer_id"))!!
        if ((paid - charges).signum() != 0)
            addWalletTransaction(store, customer, paid - charges, "Order ${order.getString("order_number")} cancelled", order.getString("order_number"))
        addStatus(order, "0", "Cancelled by customer")
        return ResponseCodes.SUCCESS
    }

    /** Returnable lines of a delivered order, within 7 days of delivery; the order becomes returned and the lines' amount is refunded. */
    private fun returnProducts(request: Request): Any {
        val order = own(request) ?: return ResponseCodes.FAILED
        val products = runCatching { JSONArray(request["products_array"]) }.getOrNull() ?: return ResponseCodes.FAILED
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        when (order.getString("order_status")) {
            "5" -> return ResponseCodes.ORDER_ALREADY_RETURNED
            "4" -> if (System.currentTimeMillis() > format.parse(order.getString("actual_delivery_date"))!!.time + 7 * 86400000L) return ResponseCodes.DATE_OVER
            else -> return ResponseCodes.ORDER_NOT_DELIVERED
        }
        val orderLines = lines(order)
        val returned = (0 until products.length()).map { products.getJSONObject(it) }
        val chosen = returned.map { product -> orderLines.firstOrNull { it.getString("product_details_id") == product.optString("product_details_id") } }
        if (returned.isEmpty() || chosen.any { it == null || it.getString("is_product_returnable") != "1" } ||
            returned.any { it.optString("reason").isBlank() }) return ResponseCodes.FAILED
        for (product in returned) store.table("order_returns").add(JSONObject(product.toString()).put("order_id", order.getString("order_id")).put("return_date", Store.now()))
        val refund = chosen.sumOf { money(it!!.getString("total_amount")) }
        addWalletTransaction(store, store.customer(order.getString("customer_id"))!!, refund, "Refund for order ${order.getString("order_number")}", order.getString("order_number"))
        addStatus(order, "5", "Returned: " + returned.joinToString { it.getString("reason") })
        return ResponseCodes.SUCCESS
    }

    /** A one-page PDF listing the order's lines and total. */
    private fun invoice(order: JSONObject): ByteArray {
        val text = listOf("Tax invoice " + order.getString("order_number"), "Order date: " + order.getString("order_date")) +
            lines(order).map { "${it.getString("product_name")} ${it.getString("size")} ${it.getString("unit_name")} x ${it.getString("quantity")}: ${it.getString("total_amount")}" } +
            listOf("Delivery charges: " + order.getString("delivery_charges"), "Total: " + order.getString("total_amount"))
        val content = "BT /F1 12 Tf 50 780 Td 16 TL " + text.joinToString(" ") { "(" + it.replace("(", "\\(").replace(")", "\\)") + ") '" } + " ET"
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${content.length} >>\nstream\n$content\nendstream")
        val pdf = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        pdf.write("%PDF-1.4\n".toByteArray())
        for ((i, body) in objects.withIndex()) {
            offsets.add(pdf.size())
            pdf.write("${i + 1} 0 obj\n$body\nendobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        val xref = pdf.size()
        pdf.write(("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n" + offsets.joinToString("") { "%010d 00000 n \n".format(it) } +
            "trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray())
        return pdf.toByteArray()
    }

    companion object {
        val HISTORY = listOf("0", "4", "5")
        /** Small, so the seeded customer's history fills more than one page. */
        const val PAGE_SIZE = 4
    }
}
