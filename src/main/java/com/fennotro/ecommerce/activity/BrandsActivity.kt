/*
 * Shows one brand, named by intent extras, and pages that brand's products into a list as the user
 * scrolls. The flow is: onCreate asks for the brand's product count; onProductsCountResponse
 * stores it and fetches the first page; onProductsResponse either builds the adapter (first page)
 * or appends, then moves the offset. A scroll listener fetches the next page when the list can't
 * scroll further down, no page is loading and fewer than totalCount products are held. For
 * logged-in users, every product detail gets its own cart-quantity request, and onQuantityResponse
 * writes each answer into the matching detail and redraws.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductBinder
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsCount
import com.fennotro.ecommerce.system.requests.GetProductsCountListener
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter

class BrandsActivity : BaseActivity(), GetProductsListener, GetProductsCountListener,
    GetCartQuantityListener {

    /**
     * Number of products already received, sent as the start of the next page; it is 0 only before
     * the first page arrives.
     */
    private var offset = 0
    /**
     * Stays 0 until the count request answers, so addMoreItems does nothing before then.
     */
    private var totalCount = 0
    private var brandId = ""
    private var isLoading = false
    /**
     * Flat list used by onQuantityResponse to find details by ID; on the first page it becomes the
     * received list itself.
     */
    private var products: ArrayList<Product> = ArrayList()
    // The products as the list shows them, page after page
    private val productSection = ListSection<Product>()

    /**
     * Example: with totalCount 25 and 10 products held, the next page is fetched; once 25 are
     * held, scrolling to the end fetches nothing.
     */
    private fun addMoreItems() {
        if (products.size < totalCount) {
            fetchProducts()
        }
    }

    fun fetchProducts() {
        // Set before sending, so scroll events during the request don't start a second fetch for
        // the same offset.
        isLoading = true
        // Both keys and values are sent encrypted
        val map = HashMap<String, String>()
        map[Global.encrypt("brand_id")] = Global.encrypt(brandId)
        map[Global.encrypt("offset")] = Global.encrypt(offset.toString())

        GetProducts(
            this,
            this, URLPaths.BRAND_PRODUCTS,
            map,
            this, false
        )
            .sendRequest()
    }

    /**
     * Shows the list in its place, and also clears isLoading, which re-enables paging on scroll.
     */
    fun hideShimmer() {
        findViewById<RecyclerView>(R.id.rvProducts).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.GONE
        isLoading = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brands)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)
        toolbarTitle.isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }

        // All three extras are required; if any is missing, no count or page is requested and the
        // list stays empty.
        if (intent.hasExtra("BrandID") && intent.hasExtra("BrandName")
            && intent.hasExtra("BrandImage")
        ) {
            val brandName = intent.getStringExtra("BrandName")
            findViewById<TextView>(R.id.toolbar_title).text = brandName
            findViewById<TextView>(R.id.tvBrandName).text = brandName
            // The !! throws if the BrandID extra exists but holds null.
            brandId = intent.getStringExtra("BrandID")!!
            val brandImage = intent.getStringExtra("BrandImage")
            if (brandImage != "") {
                Global.loadImage(
                    this,
                    findViewById(R.id.ivBrandImage),
                    brandImage
                )
            } else {
                findViewById<ImageView>(R.id.ivBrandImage)
                    .setImageResource(R.drawable.image_placeholder_new)
            }

            // The shimmer stands in for the list until the first page is shown.
            findViewById<RecyclerView>(R.id.rvProducts).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.VISIBLE

            val map = HashMap<String, String>()
            map[Global.encrypt("brand_id")] = Global.encrypt(brandId)

            GetProductsCount(
                this,
                this,
                URLPaths.BRAND_PRODUCTS_COUNT,
                map,
                this,
                false
            ).sendRequest()
        }

        // Listens to every scroll change in the view tree; canScrollVertically(1) returning false
        // means the list is at its bottom.
        findViewById<RecyclerView>(R.id.rvProducts).viewTreeObserver
            .addOnScrollChangedListener {
                if (!findViewById<RecyclerView>(R.id.rvProducts)
                        .canScrollVertically(1) && !isLoading
                ) {
                    addMoreItems()
                }
            }
    }

    /**
     * The first page is requested only after the count is known, so paging always has a limit to
     * compare against.
     */
    override fun onProductsCountResponse(count: Int) {
        totalCount = count
        fetchProducts()
    }

    override fun onProductsResponse(products_list: ArrayList<Product>) {
        // Offset 0 means the first page, so it replaces the list. Later pages are appended.
        // The first page also builds the list, as BrandsActivityNew does.
        if (offset == 0) {
            products = products_list
            val adapter = MultiViewAdapter()
            adapter.registerItemBinders(ProductBinder(this, this, R.layout.product_item_view_3, adapter, productSection))
            adapter.addSection(productSection)
            findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rvProducts).adapter = adapter
        } else {
            products.addAll(products_list)
        }
        // Only the new page goes into the section, since earlier pages are already there.
        productSection.addAll(products_list)

        hideShimmer()

        // Example: a first page of 10 sets offset to 10, and a second page of 10 sets it to 20.
        offset = products.size

        // One request is sent per detail, so a page of 10 products with 2 details each sends 20
        // quantity requests.
        if (Global.isLogin(this)) {
            for (p in products_list) {
                for (detail in p.details) {
                    GetCartQuantity(
                        this,
                        this,
                        URLPaths.PRODUCT_CART_QUANTITY,
                        detail.product_details_id,
                        this,
                        false
                    ).sendRequest()
                }
            }
        }
    }

    /**
     * Searches every product and detail for the ID; break leaves only the inner loop, so the
     * remaining products are still scanned and every matching detail is updated.
     */
    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        for (i in products.indices) {
            val p = products[i]
            val details = p.details
            for (j in details.indices) {
                val detail = details[j]
                // The detail is changed in place on the Product objects given to productSection,
                // so notifyDataSetChanged redraws the whole list with the new quantity.
                if (detail.product_details_id == product_details_id) {
                    detail.cart_quantity = quantity
                    details[j] = detail
                    p.details = details
                    products[i] = p
                    findViewById<RecyclerView>(R.id.rvProducts).adapter?.notifyDataSetChanged()

                    hideShimmer()

                    break
                }
            }
        }
    }
}
