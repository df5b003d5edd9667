/*
 * Volley request whose answer becomes a product list. parseNetworkResponse decrypts the body and
 * runs it through GetProducts.onResponse, using a listener that captures the resulting list. It
 * wraps that list as the success result, and deliverResponse later hands it to the listener given
 * here.
 */
package com.fennotro.ecommerce.system.server_request

import android.app.Activity
import android.content.Context
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsListener
import java.nio.charset.Charset

/**
 * A request whose encrypted answer is decrypted and parsed into products on the network thread,
 * by the same parsing as GetProducts. A body given here is sent as it is instead of the params.
 */
open class ProductRequest(
    method: Int,
    private val url: String,
    private val requestBody: String?,
    private val listener: Response.Listener<ArrayList<Product>>,
    errorListener: Response.ErrorListener,
    private val activity: Activity,
    private val context: Context
) : Request<ArrayList<Product>>(method, url, errorListener) {

    /**
     * When no body is given, Volley's own getBody is used, which form-encodes the result of
     * getParams.
     */
    override fun getBody(): ByteArray? = requestBody?.toByteArray() ?: super.getBody()

    override fun parseNetworkResponse(response: NetworkResponse): Response<ArrayList<Product>> {
        val text = Global.decrypt(
            String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
        )
        var products = ArrayList<Product>()
        // The captured list is read right after this call, so the result holds the parsed products
        // only if GetProducts calls its listener before onResponse returns. A failed decryption
        // (null text) is passed as an empty text with the error flag set.
        GetProducts(context, activity, url, HashMap(), object : GetProductsListener {
            override fun onProductsResponse(products_list: ArrayList<Product>) {
                products = products_list
            }
        }, false).onResponse(text ?: "", text == null)
        return Response.success(products, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: ArrayList<Product>) {
        listener.onResponse(response)
    }
}
