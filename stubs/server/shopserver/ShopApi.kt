// Part of the shop backend stand-in (see ShopServer.kt): home, categories, products, search, offers, banners, wishlist and ratings.
// Also the delivery pincodes, the cart rows (table "cart": customer_id, product_details_id,
// offer_details_id, quantity) that the shop screens add to, and the catalogue's images.
package shopserver

import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

class ShopApi(server: ShopServer) {
    private val store = server.store

    init {
        server.route(BuildConfig.CHECK_PINCODE) {
            if (store.find("pincodes", "pincode", it["pincode"]) != null) ResponseCodes.PINCODE_AVAILABLE
            else ResponseCodes.PINCODE_NOT_AVAILABLE
        }
        server.route(BuildConfig.GET_BANNERS) { Store.array(store.table("banners"), "b_id", "banner", "type") }
        server.route(BuildConfig.GET_BANNER_PRODUCTS) { bannerProducts(it) }
        server.route(BuildConfig.GET_BANNER_CATEGORY_SUBCATEGORY_BRAND) { bannerItems(it["b_id"]) }
        server.route(BuildConfig.CATEGORY) { categories() }
        server.route(BuildConfig.ALL_CATEGORY) { categories() }
        server.route(BuildConfig.SUB_CATEGORY) {
            Store.array(store.where("sub_categories", "category_id", it["category_id"]),
                "sub_category_id", "sub_category_name", "sub_category_img")
        }
        server.route(BuildConfig.SUB_CATEGORY_BRANDS) { request ->
            val brandIds = products("3", request["sub_category_id"]).map { it.getString("brand_id") }.toSet()
            Store.array(store.table("brands").filter { it.getString("brand_id") in brandIds }, "brand_id", "brand_name", "brand_img")
        }
        server.route(BuildConfig.SUB_CATEGORY_PRODUCTS_COUNT) { products("3", it["sub_category_id"]).size.toString() }
        server.route(BuildConfig.SUB_CATEGORY_PRODUCTS) { page(it, products("3", it["sub_category_id"])) }
        server.route(BuildConfig.BRAND_PRODUCTS_COUNT) { products("4", it["brand_id"]).size.toString() }
        server.route(BuildConfig.BRAND_PRODUCTS) { page(it, products("4", it["brand_id"])) }
        server.route(BuildConfig.SEARCH_FILTER) { searchFilter(it["string"].trim().lowercase()) }
        server.route(BuildConfig.GET_FILTER_COUNT) { products(it["type"], it["id"]).size.toString() }
        server.route(BuildConfig.GET_FILTER_PRODUCTS) { page(it, products(it["type"], it["id"])) }
        server.route(BuildConfig.GET_RANDOM_PRODUCTS) { request ->
            productsJson(store.table("products").shuffled().take(RANDOM_PRODUCTS), request.targetCustomerId)
        }
        server.route(BuildConfig.PRODUCT_DETAILS) { productsJson(products("1", it["product_id"]), it.targetCustomerId) }
        server.route(BuildConfig.CHECK_PRODUCT_RETURNABLE) {
            JSONObject().put("status", store.find("products", "product_id", it["product_id"])?.optString("is_returnable") == "1")
        }
        server.route(BuildConfig.GET_OFFERS) { offers(it.targetCustomerId) }
        server.route(BuildConfig.GET_OFFER_TERMS) { flatOffer(it.customerId) }
        server.route(BuildConfig.ADD_UPDATE_TO_CART) { addUpdateToCart(it) }
        server.route(BuildConfig.PRODUCT_CART_QUANTITY) { cartQuantity(it.targetCustomerId, it["product_details_id"]).toString() }
        server.route(BuildConfig.GET_CART_COUNT) { request ->
            store.where("cart", "customer_id", request.targetCustomerId).sumOf { it.optString("quantity").toIntOrNull() ?: 0 }.toString()
        }
        server.route(BuildConfig.CHECK_IN_WISHLIST) {
            if (wishlistRow(it.targetCustomerId, it["product_id"]) != null) ResponseCodes.SUCCESS else ResponseCodes.FAILED
        }
        server.route(BuildConfig.ADD_TO_WISHLIST) { addToWishlist(it.targetCustomerId, it["product_id"]) }
        server.route(BuildConfig.REMOVE_FROM_WISHLIST) { removeFromWishlist(it.targetCustomerId, it["product_id"]) }
        server.route(BuildConfig.GET_WISHLIST_PRODUCTS) { request ->
            val productIds = store.where("wishlist", "customer_id", request.targetCustomerId).map { it.getString("product_id") }
            productsJson(productIds.mapNotNull { store.find("products", "product_id", it) }, request.targetCustomerId)
        }
        server.route(BuildConfig.SUBMIT_RATING_REVIEW) { submitReview(it) }
        server.route(BuildConfig.GET_PRODUCT_AVERAGE_RATING) { averageRating(it["product_id"]) }
        server.route(BuildConfig.GET_REVIEW_COUNT) { store.where("reviews", "product_id", it["product_id"]).size.toString() }
        server.route(BuildConfig.GET_REVIEWS) { request ->
            val reviews = store.where("reviews", "product_id", request["product_id"]).sortedByDescending { it.getString("updated_at").toLong() }
            Store.array(request.page(reviews, PAGE_SIZE), "customer_name", "rating", "review", "updated_at")
        }
        server.route(BuildConfig.GET_CUSTOMER_RATING) { request ->
            val review = store.where("reviews", "product_id", request["product_id"]).firstOrNull { it.getString("customer_id") == request.targetCustomerId }
            if (review == null) JSONObject().put("status", false)
            else JSONObject().put("status", true).put("response", JSONObject().put("rating", review.getString("rating")).put("review", review.getString("review")))
        }
        server.page(BuildConfig.IMAGE_PATH) { name -> if (name.endsWith(".png") || name.endsWith(".jpg")) "image/png" to picture(16, 16, name.hashCode()) else null }
    }

    private fun categories() = Store.array(store.table("categories"), "category_id", "category_name", "category_img")

    /** The products of a filter, the type being a BannerType number: 1 product, 2 category, 3 sub category, 4 brand. */
    private fun products(type: String, id: String): List<JSONObject> {
        val column = when (type) {
            "1" -> "product_id"
            "2" -> "category_id"
            "3" -> "sub_category_id"
            "4" -> "brand_id"
            else -> return emptyList()
        }
        return store.where("products", column, id)
    }

    private fun page(request: Request, rows: List<JSONObject>) =
        productsJson(request.page(rows, PAGE_SIZE), request.targetCustomerId)

    private fun productsJson(rows: List<JSONObject>, customerId: String) = JSONArray(rows.map { product ->
        val productId = product.getString("product_id")
        val details = store.where("product_details", "product_id", productId).map { details ->
            val offer = offerDetails(details.getString("product_details_id"))
            JSONObject(details, arrayOf("product_details_id", "size", "unit_price", "discount_rate", "unit_name", "measurement_unit", "total_stock"))
                .put("offer_details_id", offer?.getString("offer_details_id") ?: "null")
                .put("offer_discount_rate", offer?.getString("discount_rate") ?: "0")
                .put("cart_quantity", cartQuantity(customerId, details.getString("product_details_id")).toString())
        }
        JSONObject(product, arrayOf("product_id", "product_name", "product_name_marathi", "brand_id", "image", "description"))
            .put("brand_name", store.find("brands", "brand_id", product.getString("brand_id"))?.getString("brand_name") ?: "")
            .put("avg_rating", averageRating(productId))
            .put("details", JSONArray(details))
    })

    private fun searchFilter(text: String): Any {
        fun matches(table: String, idColumn: String, type: String, vararg names: String) = store.table(table)
            .filter { row -> text.isNotEmpty() && names.any { row.optString(it).lowercase().contains(text) } }
            .map { JSONObject().put("id", it.getString(idColumn)).put("name", it.getString(names[0])).put("type", type) }
        return JSONArray(matches("products", "product_id", "1", "product_name", "product_name_marathi") +
            matches("categories", "category_id", "2", "category_name", "category_name_marathi") +
            matches("sub_categories", "sub_category_id", "3", "sub_category_name") +
            matches("brands", "brand_id", "4", "brand_name"))
    }

    private fun bannerIds(banner: JSONObject) = banner.getString("items").split(",")

    private fun bannerProducts(request: Request): Any {
        val banner = store.find("banners", "b_id", request["b_id"]) ?: return JSONArray()
        return productsJson(bannerIds(banner).flatMap { products("1", it) }, request.targetCustomerId)
    }

    /** The categories, sub categories or brands a banner of type 2, 3 or 4 leads to, as id, name and image. */
    private fun bannerItems(bannerId: String): Any {
        val banner = store.find("banners", "b_id", bannerId) ?: return JSONArray()
        val table = when (banner.getString("type")) {
            "2" -> "category"
            "3" -> "sub_category"
            "4" -> "brand"
            else -> return JSONArray()
        }
        return JSONArray(bannerIds(banner).mapNotNull { store.find(if (table == "category") "categories" else "${table}s", "${table}_id", it) }
            .map { JSONObject().put("id", it.getString("${table}_id")).put("name", it.getString("${table}_name")).put("image", it.getString("${table}_img")) })
    }

    /** The row of a running offer that covers these product details, if any. */
    private fun offerDetails(productDetailsId: String) = store.where("offer_details", "product_details_id", productDetailsId)
        .firstOrNull { store.find("offers", "offer_id", it.getString("offer_id"))?.optString("status") == "1" }

    private fun offers(customerId: String) = JSONArray(store.where("offers", "status", "1").map { offer ->
        val rows = store.where("offer_details", "offer_id", offer.getString("offer_id")).mapNotNull { row ->
            val details = store.find("product_details", "product_details_id", row.getString("product_details_id")) ?: return@mapNotNull null
            val product = productsJson(products("1", details.getString("product_id")), customerId).getJSONObject(0)
            JSONObject(row, arrayOf("offer_details_id", "product_details_id", "offer_id", "discount_rate"))
                .also { json -> listOf("size", "unit_price", "measurement_unit", "unit_name", "total_stock").forEach { json.put(it, details.getString(it)) } }
                .also { json -> listOf("product_name", "product_name_marathi", "brand_id", "brand_name", "image", "product_id", "description", "avg_rating").forEach { json.put(it, product.getString(it)) } }
                .put("cart_quantity", cartQuantity(customerId, row.getString("product_details_id")).toString())
        }
        JSONObject(offer, arrayOf("offer_id", "offer_name", "offer_banner")).put("offer_details", JSONArray(rows))
    })

    /** The flat offer running today, with the sender's offer wallet balance; a bare "1" when none runs. */
    private fun flatOffer(customerId: String): Any {
        val offer = store.flatOffer() ?: return "1"
        val details = offer.getString("product_details_ids").split(",").mapNotNull { id ->
            val row = store.find("product_details", "product_details_id", id) ?: return@mapNotNull null
            val product = store.find("products", "product_id", row.getString("product_id"))!!
            JSONObject(product, arrayOf("product_name", "product_name_marathi")).put("size", row.getString("size")).put("unit_name", row.getString("unit_name"))
        }
        val balance = store.customer(customerId)?.optString("offer_wallet_balance") ?: "0"
        return JSONObject().put("offer", JSONObject(offer, arrayOf("status", "title", "min_amount", "from_date", "to_date", "banner", "description", "amount"))
            .put("balance", balance)).put("product_details", JSONArray(details))
    }

    private fun cartRow(customerId: String, productDetailsId: String) =
        store.where("cart", "customer_id", customerId).firstOrNull { it.getString("product_details_id") == productDetailsId }

    private fun cartQuantity(customerId: String, productDetailsId: String) =
        cartRow(customerId, productDetailsId)?.optString("quantity")?.toIntOrNull() ?: 0

    /** Sets the quantity of the product details in the customer's cart, within its stock and maximum quantity. */
    private fun addUpdateToCart(request: Request): Any {
        val customerId = request.targetCustomerId
        val details = store.find("product_details", "product_details_id", request["product_details_id"])
        val quantity = request["quantity"].toIntOrNull() ?: 0
        if (store.customer(customerId) == null || details == null || quantity < 1) return ResponseCodes.FAILED
        if (quantity > details.getString("total_stock").toDouble() || quantity > details.getString("max_quantity").toDouble())
            return ResponseCodes.FAILED
        val row = cartRow(customerId, request["product_details_id"]) ?: JSONObject().put("customer_id", customerId)
            .put("product_details_id", request["product_details_id"]).also { store.table("cart").add(it) }
        row.put("offer_details_id", request["offer_details_id"].ifEmpty { "0" }).put("quantity", quantity.toString())
        return ResponseCodes.SUCCESS
    }

    private fun wishlistRow(customerId: String, productId: String) =
        store.where("wishlist", "customer_id", customerId).firstOrNull { it.getString("product_id") == productId }

    private fun addToWishlist(customerId: String, productId: String): Any {
        if (store.customer(customerId) == null || store.find("products", "product_id", productId) == null) return ResponseCodes.FAILED
        if (wishlistRow(customerId, productId) != null) return ResponseCodes.ALREADY_IN_WISHLIST
        store.table("wishlist").add(JSONObject().put("customer_id", customerId).put("product_id", productId))
        return ResponseCodes.SUCCESS
    }

    /** The ids come as one list, "[3, 7]"; success when any of them left the wishlist. */
    private fun removeFromWishlist(customerId: String, productIds: String): Any {
        val ids = productIds.trim('[', ']').split(",").map { it.trim() }
        val removed = store.table("wishlist").removeIf { it.getString("customer_id") == customerId && it.getString("product_id") in ids }
        return if (removed) ResponseCodes.SUCCESS else ResponseCodes.FAILED
    }

    /** A customer's rating (1 to 5) and review of a product; a second one replaces the first. */
    private fun submitReview(request: Request): Any {
        val customer = store.customer(request.targetCustomerId)
        val rating = request["rating"].toBigDecimalOrNull()
        if (customer == null || store.find("products", "product_id", request["product_id"]) == null || rating == null ||
            rating < BigDecimal.ONE || rating > BigDecimal(5) || request["review"].isBlank()) return ResponseCodes.FAILED
        val row = store.where("reviews", "product_id", request["product_id"]).firstOrNull { it.getString("customer_id") == customer.getString("customer_id") }
            ?: store.insert("reviews", "review_id", JSONObject().put("product_id", request["product_id"]).put("customer_id", customer.getString("customer_id")))
        row.put("customer_name", customer.optString("customer_name").ifEmpty { customer.getString("mobile_number") })
            .put("rating", rating.stripTrailingZeros().toPlainString()).put("review", request["review"].trim())
            .put("updated_at", (System.currentTimeMillis() / 1000).toString())
        return ResponseCodes.SUCCESS
    }

    private fun averageRating(productId: String): String {
        val ratings = store.where("reviews", "product_id", productId).map { BigDecimal(it.getString("rating")) }
        if (ratings.isEmpty()) return "0"
        return ratings.fold(BigDecimal.ZERO, BigDecimal::add).divide(BigDecimal(ratings.size), 2, RoundingMode.HALF_UP).toPlainString()
    }

    private companion object {
        const val PAGE_SIZE = 3
        const val RANDOM_PRODUCTS = 10
    }
}
