// Part of the shop backend stand-in (see ShopServer.kt): the cart, addresses, stock and delivery checks, promo codes, payments and placing orders.
// Stands for the shop's cart list and checks on the "cart" rows (ShopApi adds to them), the delivery
// addresses, delivery charges, pickup stores and promo codes of data/orders.json, the flat offer of
// the offer wallet, and placing an order: paid on delivery or at the store, from the wallet, or online
// through Razorpay (its signature checked as WalletApi checks it); the order keeps the amounts and
// lines the app sends and takes its stock from product_details.
package shopserver

import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The product details row with its product's names, brand and image, as the cart and orders show it; null if unknown. */
fun catalogueItem(store: Store, productDetailsId: String): JSONObject? {
    val details = store.find("product_details", "product_details_id", productDetailsId) ?: return null
    val product = store.find("products", "product_id", details.getString("product_id")) ?: return null
    return JSONObject(details.toString()).apply {
        for (key in listOf("product_name", "product_name_marathi", "brand_id", "image")) put(key, product.optString(key))
        put("brand_name", store.find("brands", "brand_id", product.optString("brand_id"))?.optString("brand_name") ?: "null")
        put("is_product_returnable", product.optString("is_returnable", "0"))
    }
}

class CartApi(server: ShopServer) {
    private val store = server.store

    init {
        server.route(BuildConfig.CART_LIST) { request ->
            JSONArray(store.where("cart", "customer_id", request.targetCustomerId).mapNotNull { row ->
                catalogueItem(store, row.getString("product_details_id"))?.put("quantity", row.getString("quantity"))
                    ?.put("offer_details_id", row.optString("offer_details_id", "0"))?.also { offerRate(it) }
            })
        }
        server.route(BuildConfig.PRODUCT_DETAILS_BY_DETAILS_ID) {
            catalogueItem(store, it["product_details_id"]) ?: ResponseCodes.NO_RECORD_FOUND
        }
        server.route(BuildConfig.DELETE_CART) { request ->
            val ids = numbers(request["product_details_id"])
            val removed = store.table("cart").removeIf { it.optString("customer_id") == request.targetCustomerId && it.optString("product_details_id") in ids }
            if (removed) ResponseCodes.SUCCESS else ResponseCodes.FAILED
        }
        server.route(BuildConfig.VALIDATE_MAX_QUANTITY) { request ->
            JSONArray(lines(request["product_details"]).mapNotNull { line ->
                val item = catalogueItem(store, line.optString("product_details_id")) ?: return@mapNotNull null
                if (money(line.optString("quantity")) <= money(item.optString("max_quantity"))) null
                else JSONObject(item, arrayOf("product_name", "product_name_marathi", "size", "unit_name")).put("product_capping", item.getString("max_quantity"))
            })
        }
        server.route(BuildConfig.GET_ADDRESS) { request -> JSONArray(store.where("addresses", "customer_id", request.targetCustomerId).map { address(it) }) }
        server.route(BuildConfig.ADD_DELIVERY_ADDRESS) { saveAddress(it, JSONObject()) }
        server.route(BuildConfig.UPDATE_DELIVERY_ADDRESS) { request ->
            val row = store.find("addresses", "address_id", request["address_id"])
            if (row == null || row.optString("customer_id") != request["customer_id"]) ResponseCodes.FAILED else saveAddress(request, row)
        }
        server.route(BuildConfig.DELETE_ADDRESS) { request ->
            val row = store.find("addresses", "address_id", request["address_id"])
            when {
                row == null || row.optString("customer_id") != request.customerId -> ResponseCodes.FAILED
                store.find("orders", "delivery_address_id", row.getString("address_id")) != null -> ResponseCodes.ADDRESS_IN_USE
                else -> { store.table("addresses").remove(row); ResponseCodes.SUCCESS }
            }
        }
        server.route(BuildConfig.VALIDATE_STOCK) { request ->
            JSONArray(lines(request["products"]).map { line ->
                val stock = store.find("product_details", "product_details_id", line.optString("product_details_id"))?.optString("total_stock") ?: "0"
                JSONObject(line, arrayOf("product_details_id")).put("available_stock", stock)
                    .put("status", if (money(stock) >= money(line.optString("quantity"))) "1" else "0")
            })
        }
        server.route(BuildConfig.GET_DELIVERY_CHARGES) { request ->
            val rows = store.where("delivery_charges", "pincode", request["pincode"])
            val amount = money(request["amount"])
            if (rows.isEmpty()) ResponseCodes.PINCODE_CHARGES_NOT_FOUND
            else rows.firstOrNull { money(it.getString("min_amount")) <= amount && amount <= money(it.getString("max_amount")) }
                ?.getString("charges") ?: ResponseCodes.AMOUNT_NOT_IN_RANGE
        }
        server.route(BuildConfig.STORE_PICKUP_CONDITIONS) { store.table("store_pickup_conditions").first() }
        server.route(BuildConfig.GET_STORE_ADDRESS) { request ->
            storeFor(request["pincode"])?.let { JSONObject(it, arrayOf("store_name", "store_address", "taluka", "district_name", "pincode", "state_id")) }
                ?: ResponseCodes.STORE_PINCODE_NOT_AVAILABLE
        }
        server.route(BuildConfig.GET_PROMOCODES) {
            Store.array(store.table("promocodes").filter { it.getString("valid_until") >= Store.today() }, "promocode", "valid_until",
                "cashback_rate_amount", "is_flat_percent", "times_per_user", "promocode_message")
        }
        server.route(BuildConfig.CHECK_PROMOCODE) { request ->
            val productIds = numbers(request["product_details_id"]).mapNotNull { catalogueItem(store, it)?.getString("product_id") }
            checkPromocode(request["customer_id"], request["promocode"], money(request["order_amount"]), productIds)
        }
        server.route(BuildConfig.VALIDATE_FLAT_OFFER) { request ->
            val customer = store.customer(request["customer_id"])
            val excluded = excluded(lines(request["product_details"]))
            val applies = customer != null && excluded.isEmpty() && usableOffer(customer, money(request["amount"])).signum() > 0
            JSONObject().put("status", (if (applies) ResponseCodes.FLAT_OFFER_APPLICABLE else ResponseCodes.FAILED).toString())
                .put("exclude_products", JSONArray(excluded.map { JSONObject(it, arrayOf("product_name", "product_name_marathi", "size", "unit_name")) }))
        }
        server.route(BuildConfig.PLACE_ORDER) { placeOrder(it) }
    }

    /** The numbers in a text such as "[3, 12]". */
    private fun numbers(text: String) = Regex("\\d+").findAll(text).map { it.value }.toList()

    private fun lines(json: String): List<JSONObject> = runCatching {
        JSONArray(json).let { array -> List(array.length()) { array.getJSONObject(it) } }
    }.getOrDefault(emptyList())

    /** A cart row taken with a running offer gets the offer's discount rate. */
    private fun offerRate(item: JSONObject) {
        val offer = store.find("offer_details", "offer_details_id", item.getString("offer_details_id"))
        if (offer != null && offer.optString("product_details_id") == item.getString("product_details_id") &&
            store.find("offers", "offer_id", offer.optString("offer_id"))?.optString("status") == "1")
            item.put("discount_rate", offer.getString("discount_rate"))
    }

    private fun address(row: JSONObject) = store.withPlaceNames(
        JSONObject(row, arrayOf("address_id", "name", "address", "taluka", "pincode", "mobile_number", "country_id", "state_id", "district_id")))

    private fun saveAddress(request: Request, row: JSONObject): Any {
        val columns = listOf("address", "country_id", "state_id", "district_id", "taluka", "pincode", "mobile_number")
        if (store.customer(request["customer_id"]) == null || columns.any { request[it].isBlank() } ||
            store.find("districts", "district_id", request["district_id"])?.optString("state_id") != request["state_id"]) return ResponseCodes.FAILED
        for (column in columns + "name" + "customer_id") row.put(column, request[column].trim())
        if (!row.has("address_id")) store.insert("addresses", "address_id", row)
        return ResponseCodes.SUCCESS
    }

    private fun storeFor(pincode: String) = store.table("stores").firstOrNull { pincode in it.getString("serves").split(" ") }

    private fun checkPromocode(customerId: String, code: String, amount: BigDecimal, productIds: List<String>): Int {
        val promocode = store.table("promocodes").firstOrNull { it.getString("promocode") == code && it.getString("valid_until") >= Store.today() }
            ?: return ResponseCodes.INVALID_PROMOCODE
        val orders = store.where("orders", "customer_id", customerId).filter { it.getString("order_status") != "0" }
        val times = promocode.getString("times_per_user").toInt()
        val products = promocode.getString("product_ids").split(" ").filter { it.isNotEmpty() }
        return when {
            amount < money(promocode.getString("min_amount")) -> ResponseCodes.MINIMUM_AMOUNT_ERROR
            promocode.getString("first_order_only") == "1" && orders.isNotEmpty() -> ResponseCodes.APPLICABLE_FOR_ONLY_FIRST_ORDER
            times >= 0 && orders.count { it.optString("promocode") == code } >= times -> ResponseCodes.THIS_PROMOCODE_ALREADY_USED
            products.isNotEmpty() && productIds.none { it in products } -> ResponseCodes.NOT_PRODUCTS_FOUND
            else -> ResponseCodes.SUCCESS
        }
    }

    /** The catalogue items of the lines that the running flat offer does not cover (all of them if none runs). */
    private fun excluded(lines: List<JSONObject>): List<JSONObject> {
        val covered = store.flatOffer()?.getString("product_details_ids")?.split(",") ?: emptyList()
        return lines.map { it.optString("product_details_id") }.filter { it !in covered }.mapNotNull { catalogueItem(store, it) }
    }

    /** What the offer wallet may pay of an order of this amount: the balance, up to the offer's amount. */
    private fun usableOffer(customer: JSONObject, amount: BigDecimal): BigDecimal {
        val offer = store.flatOffer() ?: return BigDecimal.ZERO
        if (amount < money(offer.getString("min_amount"))) return BigDecimal.ZERO
        return money(customer.optString("offer_wallet_balance")).min(money(offer.getString("amount")))
    }

    private fun placeOrder(request: Request): Any {
        val customer = store.customer(request["customer_id"]) ?: return ResponseCodes.FAILED
        val customerId = customer.getString("customer_id")
        val orderType = request["order_type"]
        val paymentType = request["payment_type"]
        if (orderType == "1" && paymentType.isEmpty()) return ResponseCodes.PAYMENT_TYPE_EMPTY
        val pickupStore = if (orderType == "3") store.find("stores", "pincode", request["pincode"]) ?: return ResponseCodes.FAILED else null
        val address = store.find("addresses", "address_id", request["delivery_address_id"])
        if (pickupStore == null && address?.optString("customer_id") != customerId) return ResponseCodes.FAILED
        val lines = lines(request["order_details_list"])
        val details = lines.map { store.find("product_details", "product_details_id", it.optString("product_details_id")) ?: return ResponseCodes.FAILED }
        val quantities = lines.map { it.optString("quantity").toIntOrNull() ?: 0 }
        if (lines.isEmpty() || details.indices.any { quantities[it] < 1 || money(details[it].getString("total_stock")) < quantities[it].toBigDecimal() })
            return ResponseCodes.FAILED
        val total = money(request["total_amount"])
        if (total.compareTo(money(request["total_product_amount"]) - money(request["total_discount"]) + money(request["delivery_charges"])) != 0)
            return ResponseCodes.FAILED
        val promocode = request["promocode"]
        if (promocode.isNotEmpty() && checkPromocode(customerId, promocode, total, details.map { it.getString("product_id") }) != ResponseCodes.SUCCESS)
            return ResponseCodes.INVALID_PROMOCODE
        val flatDiscount = money(request["flat_discount"])
        if (flatDiscount.signum() != 0 && (flatDiscount > usableOffer(customer, total) || excluded(lines).isNotEmpty())) return ResponseCodes.FAILED
        val payable = total - flatDiscount
        var paymentId = ""
        when (paymentType) {
            "2" -> if (money(customer.optString("wallet_balance")) < payable) return ResponseCodes.WALLET_BALANCE_LOW
            "1" -> {
                if (request["razorpay_payment_details"].isEmpty()) return ResponseCodes.RAZORPAY_API_DETAILS_EMPTY
                val payment = runCatching { JSONObject(request["razorpay_payment_details"]) }.getOrNull() ?: return ResponseCodes.SIGNATURE_NOT_VERIFIED
                val razorpayOrderId = payment.optString("razorpay_order_id")
                paymentId = payment.optString("razorpay_payment_id")
                if (!verifySignature(store, razorpayOrderId, paymentId, payment.optString("razorpay_signature"))) return ResponseCodes.SIGNATURE_NOT_VERIFIED
                val razorpayOrder = store.find("razorpay_orders", "razorpay_order_id", razorpayOrderId)
                if (razorpayOrder == null || razorpayOrder.optString("customer_id") != customerId || money(razorpayOrder.optString("amount")).compareTo(payable.movePointRight(2)) != 0 ||
                    store.find("orders", "payment_id", paymentId) != null) return ResponseCodes.FAILED
            }
        }
        val now = Store.now()
        val order = store.insert("orders", "order_id", JSONObject(request.params.filterKeys {
            it in listOf("customer_id", "delivery_address_id", "order_type", "total_product_amount", "total_discount", "delivery_charges",
                "total_amount", "payment_type", "promocode")
        }).put("flat_discount", flatDiscount.toPlainString()).put("payment_id", paymentId).put("store_id", pickupStore?.getString("store_id") ?: "")
            .put("payment_status", if (paymentType == "1" || paymentType == "2") "1" else "2").put("order_status", "1").put("order_date", now)
            .put("expected_delivery_date", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() + 2 * 86400000L)))
            .put("actual_delivery_date", "null"))
        val orderId = order.getString("order_id")
        val number = "ORD" + (1000 + orderId.toInt())
        order.put("order_number", number)
        for ((i, line) in lines.withIndex()) {
            store.table("order_details").add(JSONObject(line.toString()).put("order_id", orderId))
            details[i].put("total_stock", (money(details[i].getString("total_stock")) - quantities[i].toBigDecimal()).toPlainString())
        }
        store.table("cart").removeIf { it.optString("customer_id") == customerId && it.optString("product_details_id") in lines.map { l -> l.optString("product_details_id") } }
        store.table("order_status").add(JSONObject().put("order_id", orderId).put("order_status", "1").put("status_date", now).put("remark", "Order placed"))
        if (paymentType == "2") addWalletTransaction(store, customer, payable.negate(), "Paid for order $number", number)
        if (flatDiscount.signum() != 0) addWalletTransaction(store, customer, flatDiscount.negate(), "Used on order $number", number, offerWallet = true)
        return ResponseCodes.SUCCESS
    }
}
