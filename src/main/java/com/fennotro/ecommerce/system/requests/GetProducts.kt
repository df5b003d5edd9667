/*
 * Fetches a list of products and builds Product objects, each holding its ProductDetails variants,
 * for a GetProductsListener. The caller supplies the URL and parameters, and sendRequest hands
 * them to ServerRequest with this object receiving the reply in onResponse. Parsing walks the
 * outer JSON array of products and, for each one, its "details" array. Each variant's cart
 * quantity comes from the server when the user is logged in and from AddToCartPref otherwise. When
 * error is false the listener always gets a list, which may be empty or hold only the products
 * parsed before a failure.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class GetProducts(private val context: Context, private val activity: Activity, private val url: String, private val params: HashMap<String, String>, private val listener: GetProductsListener, private val showDialog: Boolean) : ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val productsList = ArrayList<Product>()
            // One try covers the whole loop. If product 3 has a missing key, products 1 and 2 are
            // kept, product 3 and everything after it are dropped, and the list is still reported.
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val productObject = jsonArray.getJSONObject(i)
                    val product_id = productObject.getString("product_id")
                    val product_name = productObject.getString("product_name")
                    val product_name_marathi = productObject.getString("product_name_marathi")
                    val brand_id = productObject.getString("brand_id")
                    val brand_name = productObject.getString("brand_name")
                    val image = productObject.getString("image")
                    val avg_rating = productObject.getString("avg_rating")
                    // Worked examples: "4.25" becomes 4.3 after HALF_UP rounding to one place.
                    // "4.0" becomes "4" once trailing zeros are stripped. "0", an empty string or
                    // unparseable text all give "0".
                    var bdAvgRating = BigDecimal.ZERO
                    try {
                        bdAvgRating = BigDecimal(avg_rating)
                    } catch (e: Exception) { }
                    var avgRating = "0"
                    if (bdAvgRating.compareTo(BigDecimal.ZERO) != 0) {
                        avgRating = bdAvgRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                    }

                    var description = ""
                    // description is the only optional product field here; every other getString
                    // throws when its key is absent.
                    if (productObject.has("description")) {
                        description = productObject.getString("description")
                    }
                    val productDetailsList = ArrayList<ProductDetails>()
                    val details = productObject.getJSONArray("details")

                    for (j in 0 until details.length()) {
                        val detailObject = details.getJSONObject(j)
                        val product_details_id = detailObject.getString("product_details_id")
                        val size = detailObject.getString("size")
                        val unit_price = detailObject.getString("unit_price")
                        val discount_rate = detailObject.getString("discount_rate")
                        val unit_name = detailObject.getString("unit_name")
                        val measurement_unit = detailObject.getString("measurement_unit")
                        val offer_details_id = detailObject.getString("offer_details_id")
                        val offer_discount_rate = detailObject.getString("offer_discount_rate")
                        val cart_quantity = detailObject.getString("cart_quantity")

                        var cartQuantity = 0
                        // When logged in, the server's cart_quantity is read as a double first, so
                        // "2.0" gives 2 and "2.7" truncates to 2; unparseable text leaves 0.
                        if (Global.isLogin(context)) {
                            try {
                                cartQuantity = cart_quantity.toDouble().toInt()
                            } catch (e: Exception) { }
                        } else {
                            // When not logged in, the server value is ignored. The quantity stored
                            // on the device for this product_details_id is used instead, or 0 if
                            // it does not parse as an integer.
                            val helper = AddToCartPref(context)
                            val storedQuantity = helper.getQuantity(product_details_id)
                            try {
                                cartQuantity = storedQuantity.toInt()
                            } catch (e: Exception) { }
                        }

                        // Missing or non-numeric stock leaves 0 instead of dropping the variant.
                        var total_stock = BigDecimal.ZERO
                        try {
                            total_stock = BigDecimal(detailObject.getString("total_stock"))
                        } catch (e: Exception) { }

                        val productDetails = ProductDetails(product_details_id, size, unit_price, discount_rate, unit_name, measurement_unit, cartQuantity, offer_details_id, offer_discount_rate, total_stock)
                        productDetailsList.add(productDetails)
                    }

                    val product = Product(product_id, product_name, product_name_marathi, brand_id, brand_name, image, description, productDetailsList, avgRating)
                    productsList.add(product)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onProductsResponse(productsList)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
