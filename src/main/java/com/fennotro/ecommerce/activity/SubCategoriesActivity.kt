/*
 * Shows the products and brands of one sub-category passed in through the launching intent.
 * onCreate sends a brands request, answered in onResponse, and a product count request, answered
 * in onProductsCountResponse, which then calls loadProducts. GetProducts hands the list to
 * onProductsResponse, which builds the grid adapter. Shimmer placeholders cover each area until
 * its answer arrives. The products list and productAdapter are shared with onQuantityResponse,
 * which patches cart quantities in place, and with addMoreItems, which the load-more listener
 * drives.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductBinder
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsCount
import com.fennotro.ecommerce.system.requests.GetProductsCountListener
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

import app.listeners.BrandClickListener

import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class SubCategoriesActivity : BaseActivity(), GetProductsListener, ServerResponseListener,
    GetProductsCountListener, GetCartQuantityListener {

    /**
     * Replaced by each products response, not appended to; it starts empty, so onQuantityResponse
     * finds nothing to update before the first load.
     */
    private var products = ArrayList<Product>()
    private var subCategoryId = ""
    /**
     * Total reported by the count request; it stays 0 until then, so addMoreItems does nothing
     * before the count arrives.
     */
    private var productCount = 0
    /**
     * Created anew in onProductsResponse; onQuantityResponse only reaches it after a match, which
     * needs a non-empty list and therefore a prior products response.
     */
    private lateinit var productAdapter: MultiViewAdapter

    // Requests the next page only while fewer products are loaded than the server reported
    fun addMoreItems() {
        // Example: 20 loaded of 45 reported sends another request; 45 of 45 sends nothing.
        if (products.size < productCount) {
            loadProducts()
        }
    }

    fun loadProducts() {
        // Keys and values both pass through Global.encrypt, like the requests built in onCreate;
        // the offset sent is 0.
        val request: HashMap<String, String> = HashMap()
        request[Global.encrypt("sub_category_id")] = Global.encrypt(subCategoryId)
        request[Global.encrypt("offset")] = Global.encrypt(0.toString())

        // The activity fills three of the arguments, and as GetProductsListener it receives the
        // result in onProductsResponse.
        GetProducts(
            this,
            this,
            URLPaths.SUB_CATEGORY_PRODUCTS,
            request,
            this,
            false
        ).sendRequest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_categories)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }

        // Both extras are required; without them no request is sent and subCategoryId keeps its
        // initial value.
        if (intent.hasExtra("SubCategoryID") && intent.hasExtra("SubCategoryName")) {
            // The !! throws if the extra is present but holds null.
            subCategoryId = intent.getStringExtra("SubCategoryID")!!
            findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra("SubCategoryName")

            // The brands strip stays hidden behind its shimmer until onResponse gets a successful
            // answer; on error the shimmer remains.
            findViewById<HorizontalScrollView>(R.id.actual_brands_view).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_brands_view).visibility = View.VISIBLE
            val brandsRequest: HashMap<String, String> = HashMap()
            brandsRequest[Global.encrypt("sub_category_id")] = Global.encrypt(subCategoryId)
            // The activity is the ServerResponseListener, so the JSON brand list arrives in
            // onResponse.
            ServerRequest(this, this, URLPaths.SUB_CATEGORY_BRANDS, brandsRequest, this, false).execute()

            findViewById<RecyclerView>(R.id.rvProducts).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.VISIBLE
            val productsRequest: HashMap<String, String> = HashMap()
            productsRequest[Global.encrypt("sub_category_id")] = Global.encrypt(subCategoryId)
            // Products are not fetched directly: the count comes first and onProductsCountResponse
            // starts the product load, so productCount is set before any list is shown.
            GetProductsCount(
                this,
                this,
                URLPaths.SUB_CATEGORY_PRODUCTS_COUNT,
                productsRequest,
                this,
                false
            ).sendRequest()

        }

        // Two-column grid, set outside the extras check so the RecyclerView gets a layout manager
        // in every case.
        val rvProducts = findViewById<RecyclerView>(R.id.rvProducts)
        rvProducts.layoutManager = GridLayoutManager(this, 2)
    }

    override fun onProductsCountResponse(count: Int) {
        productCount = count
        loadProducts()
    }

    override fun onProductsResponse(products_list: ArrayList<Product>) {
        // A fresh adapter and section are built on every response, so the grid shows exactly the
        // latest list.
        products = products_list
        findViewById<RecyclerView>(R.id.rvProducts).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.GONE
        productAdapter = MultiViewAdapter()
        val productSection = ListSection<Product>()
        productSection.addAll(products)
        productAdapter.registerItemBinders(ProductBinder(this, this, R.layout.product_item_view_6, productAdapter, productSection))
        productAdapter.addSection(productSection)
        findViewById<RecyclerView>(R.id.rvProducts).adapter = productAdapter
    }

    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        // Searches every product's details for the first matching product_details_id, writes the
        // new quantity, redraws the whole grid and stops; an unknown id changes nothing.
        for ((p, product) in products.withIndex()) {
            val details = product.details
            for ((pd, detail) in details.withIndex()) {
                if (detail.product_details_id == product_details_id) {
                    detail.cart_quantity = quantity
                    details[pd] = detail
                    product.details = details
                    products[p] = product
                    productAdapter.notifyDataSetChanged()
                    return
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the brands request reports here; an error leaves the shimmer in place.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            findViewById<HorizontalScrollView>(R.id.actual_brands_view).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_brands_view).visibility = View.GONE

            // Cleared first so a repeated response does not duplicate brand views.
            findViewById<LinearLayout>(R.id.brands_layout).removeAllViews()
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val brandID = jsonObject.getString("brand_id")
                    val brandName = jsonObject.getString("brand_name")
                    val brandImage = jsonObject.getString("brand_img")

                    val view = LayoutInflater.from(this).inflate(R.layout.brand_view, null)
                    val tvBrandName = view.findViewById<TextView>(com.fennotro.mykirana.R.id.tvBrandName)
                    val ivBrandImage = view.findViewById<ImageView>(com.fennotro.mykirana.R.id.ivBrandImage)
                    tvBrandName.text = brandName
                    // An empty brand_img falls back to the placeholder drawable instead of loading
                    // an image.
                    if (brandImage != "") {
                        Global.loadImage(this, ivBrandImage, brandImage)
                    } else {
                        ivBrandImage.setImageResource(R.drawable.image_placeholder_new)
                    }
                    view.setOnClickListener(
                        BrandClickListener(
                            this,
                            brandID,
                            tvBrandName,
                            brandImage
                        )
                    )

                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // One integer resource gives the same margin on all four sides.
                    val margin = resources.getInteger(R.integer.small_margin)
                    layoutParams.setMargins(margin, margin, margin, margin)

                    findViewById<LinearLayout>(R.id.brands_layout).addView(view, layoutParams)
                }
            } catch (e: Exception) {
                // Brands added before a malformed entry stay on screen; the entries after it are
                // skipped.
                e.printStackTrace()
            }
        }
    }
}
