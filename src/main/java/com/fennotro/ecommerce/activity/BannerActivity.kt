/*
 * Shows the products or categories linked to one banner, chosen by the "type" and "id" intent
 * extras. onCreate shows a shimmer placeholder and sends one request, keyed by the encrypted
 * banner id. A product-type banner gets its result through onProductsResponse, which fills a
 * two-column RecyclerView. Any other type gets its result through onResponse, which fills a
 * GridView. onQuantityResponse then edits the stored products list in place and redraws the
 * RecyclerView.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.BannerType
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductBinder
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter
import org.json.JSONArray

class BannerActivity : BaseActivity(), GetProductsListener, GetCartQuantityListener,
    ServerResponseListener {

    /**
     * Both stay 0 when the intent lacks either extra. bannerType decides which request is sent and
     * is also handed to the banner grid adapter.
     */
    var bannerType = 0
    var bannerId = 0

    /**
     * Holds the list from the latest onProductsResponse, which onQuantityResponse searches by
     * product_details_id.
     */
    var products: ArrayList<Product> = arrayListOf()

    data class BannerItem(
        val id: String,
        val name: String,
        val image: String,
    )

    /**
     * Runs once the product list is built and again after each quantity update, so the
     * RecyclerView replaces the shimmer.
     */
    fun showProductList() {
        findViewById<RecyclerView>(R.id.rvProducts).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }

        // Both extras must be present, or no request is sent. Each must be a numeric string: a
        // null value fails the !! check and a non-numeric one fails toInt.
        if (intent.hasExtra("type") && intent.hasExtra("id")) {
            bannerType = intent.getStringExtra("type")!!.toInt()
            bannerId = intent.getStringExtra("id")!!.toInt()

            val data = HashMap<String, String>()
            // The key and the value are both passed through Global.encrypt, and the banner id is
            // the only request parameter.
            data[Global.encrypt("b_id")] = Global.encrypt(bannerId.toString())

            findViewById<RecyclerView>(R.id.rvProducts).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.VISIBLE

            // A BannerType.PRODUCT banner loads products through GetProducts. Any other value
            // sends a plain ServerRequest to the category/subcategory/brand path, and its reply
            // arrives in onResponse.
            if (bannerType == BannerType.PRODUCT) {
                val request = GetProducts(
                    this,
                    this,
                    URLPaths.GET_BANNER_PRODUCTS,
                    data,
                    this,
                    false
                )
                request.sendRequest()
            } else {
                val request = ServerRequest(
                    this,
                    this,
                    URLPaths.GET_BANNER_CATEGORY_SUBCATEGORY_BRAND,
                    data,
                    this,
                    false
                )
                request.execute()
            }
        }
    }


    override fun onProductsResponse(products_list: ArrayList<Product>) {
        // Replacing the field lets later quantity callbacks find these items.
        products = products_list
        // The grid of product cards, built as BannerActivityNew builds it.
        val adapter = MultiViewAdapter()
        val productSection = ListSection<Product>()
        productSection.addAll(products)
        adapter.registerItemBinders(ProductBinder(this, this, R.layout.product_item_view_6, adapter, productSection))
        adapter.addSection(productSection)
        findViewById<RecyclerView>(R.id.rvProducts).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvProducts).adapter = adapter
        showProductList()
    }

    /**
     * Scans every product's details for a matching product_details_id, sets its cart_quantity and
     * refreshes the whole adapter. The break leaves only the inner loop, so later products are
     * still scanned. Example: products A(d1, d2) and B(d3) with id d2 and quantity 3 set A's
     * second detail to 3, then B is checked and nothing else changes.
     */
    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        for ((position, product) in products.withIndex()) {
            val productDetails = product.details
            for ((index, details) in productDetails.withIndex()) {
                if (details.product_details_id == product_details_id) {
                    details.cart_quantity = quantity
                    productDetails[index] = details
                    product.details = productDetails
                    products[position] = product
                    findViewById<RecyclerView>(R.id.rvProducts).adapter?.notifyDataSetChanged()
                    showProductList()
                    break
                }
            }
        }
    }

    override fun onResponse(response: String, error: Boolean) {
        // When error is true, nothing here runs, so the shimmer keeps showing.
        if (!error) {
            val bannersList: ArrayList<BannerItem> = ArrayList()

            try {
                // Expects a JSON array of objects, each with string fields id, name and image. An
                // exception ends the loop, but items already added are kept. For example, if the
                // second of three objects lacks image, only the first is shown.
                val itemsArray = JSONArray(response)
                for (i in 0 until itemsArray.length()) {
                    val itemObject = itemsArray.getJSONObject(i)

                    val id = itemObject.getString("id")
                    val name = itemObject.getString("name")
                    val image = itemObject.getString("image")

                    bannersList.add(
                        BannerItem(
                            id, name, image
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // This runs even if parsing failed, so the grid replaces the shimmer regardless.
            findViewById<GridView>(R.id.gvProducts).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.GONE
            // Each local BannerItem is copied field by field into BannerActivityNew.BannerItem,
            // and bannerType is passed along with the list.
            findViewById<GridView>(R.id.gvProducts).adapter = BannerActivityNew.BannerAdapter(this, this, R.layout.banner_view,
                ArrayList(bannersList.map { BannerActivityNew.BannerItem(it.id, it.name, it.image) }), bannerType)
        }
    }
}
