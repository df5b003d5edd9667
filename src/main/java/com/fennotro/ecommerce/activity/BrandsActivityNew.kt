/*
 * Shows one brand's products in a paged list and keeps their cart quantities current. onCreate
 * reads the brand extras and asks for the brand's product count. onProductsCountResponse stores
 * that count and asks for the first page. onProductsResponse builds the list on that first page
 * and appends later pages, while InfiniteLoadingHelper asks for more as long as fewer products are
 * loaded than the count. After the activity has been stopped and resumed, onResume updates the
 * quantities of products found in Global.changedProductList, either from the server or from
 * AddToCartPref.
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
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductBinder
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsCount
import com.fennotro.ecommerce.system.requests.GetProductsCountListener
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import mva2.adapter.ItemBinder
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter
import mva2.adapter.util.InfiniteLoadingHelper

class BrandsActivityNew: BaseActivity(), GetProductsListener, GetProductsCountListener, GetCartQuantityListener {

    /**
     * Assigned only when the first page arrives, so later pages and markAllPagesLoaded depend on
     * that first response having run.
     */
    lateinit var infiniteLoadingHelper: InfiniteLoadingHelper
    /**
     * Set in onStop and cleared at the end of onResume, so the cart refresh runs on resumes after
     * a stop but not on the first launch.
     */
    private var wasStopped = false
    /**
     * Count of products already loaded, sent as the offset for the next page; 0 means the next
     * response is the first page.
     */
    private var productOffset = 0
    /**
     * Stays 0 until the count response arrives, so the count must be handled before any page.
     */
    private var totalProductsCount = 0
    private lateinit var adapter: MultiViewAdapter
    private var brandId = ""

    private var products: ListSection<Product> = ListSection()

    /**
     * Every key and value goes through Global.encrypt. The reply comes back in onProductsResponse,
     * which then moves productOffset forward.
     */
    private fun loadProducts() {
        val data = HashMap<String, String>()
        data[Global.encrypt("brand_id")] = Global.encrypt(brandId)
        data[Global.encrypt("offset")] = Global.encrypt(productOffset.toString())
        data[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        data[Global.encrypt("pincode")] = Global.encrypt(Global.getPincode(this))
        GetProducts(this, this, URLPaths.BRAND_PRODUCTS, data, this, false).sendRequest()
    }

    /**
     * Sets cart_quantity on each detail whose id matches, then redraws the whole list. The break
     * only leaves the inner loop, so the same id in a later product is updated too.
     */
    private fun updateCartQuantity(productDetailsId: String, quantity: Int) {
        for (i in 0 until products.size) {
            val product = products[i]
            val productDetailsList: ArrayList<ProductDetails> = product.details

            for (j in 0 until productDetailsList.size) {
                val productDetails = productDetailsList[j]

                if (productDetails.product_details_id == productDetailsId) {
                    productDetails.cart_quantity = quantity
                    productDetailsList[j] = productDetails
                    product.details = productDetailsList
                    products[i] = product
                    adapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    override fun onProductsCountResponse(count: Int) {
        totalProductsCount = count
        loadProducts()
    }

    override fun onProductsResponse(productsList: ArrayList<Product>) {
        // The first page builds the adapter, binder and paging helper. Later pages only append.
        if (productOffset == 0) {
            adapter = MultiViewAdapter()
            findViewById<RecyclerView>(R.id.rvProducts).adapter = adapter
            val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rvProducts).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.rvProducts).layoutManager = mLayoutManager

            // The same section object goes to both the binder and the adapter, so items added
            // later appear in both.
            products = ListSection()
            products.addAll(productsList)
            val binder = arrayOf<ItemBinder<*, *>>(
                ProductBinder(
                    this,
                    this,
                    R.layout.product_item_view_3,
                    adapter,
                    products
                )
            )
            adapter.registerItemBinders(*binder)
            adapter.addSection(products)

            infiniteLoadingHelper = object :
                InfiniteLoadingHelper(
                    findViewById<RecyclerView>(R.id.rvProducts),
                    R.layout.item_loading
                ) {
                // The page number is ignored. The next request uses productOffset, and none is
                // sent once the loaded size reaches the count.
                override fun onLoadNextPage(page: Int) {
                    if (products.size < totalProductsCount) {
                        loadProducts()
                    }
                }
            }
            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper)
            // Every kind of data change makes the RecyclerView recompute its item decorations,
            // including the full refresh from notifyDataSetChanged.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeChanged(
                    positionStart: Int,
                    itemCount: Int,
                    payload: Any?
                ) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }
            })
        } else {
            products.addAll(productsList)
            // Tells the helper this page is done, so scrolling can trigger the next load.
            infiniteLoadingHelper.markCurrentPageLoaded()
            adapter.notifyDataSetChanged()
        }

        // For example, after pages of 10 and 10 items, the offset becomes 20 and the next request
        // starts there.
        productOffset = products.size
        findViewById<RecyclerView>(R.id.rvProducts).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.GONE

        // The list is closed once the loaded count reaches the server's total, or when a page comes
        // back empty, as no later page will bring more.
        if (productOffset >= totalProductsCount || productsList.isEmpty()) {
            infiniteLoadingHelper.markAllPagesLoaded()
        }
    }

    override fun onQuantityResponse(productDetailsId: String, quantity: Int) {
        updateCartQuantity(productDetailsId, quantity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_brands)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        // All three extras must be present. If any is missing, no request is sent and the product
        // list is never filled.
        if (intent.hasExtra("BrandID") && intent.hasExtra("BrandName") && intent.hasExtra("BrandImage")) {
            val brandName = intent.getStringExtra("BrandName")
            findViewById<TextView>(R.id.toolbar_title).text = brandName
            findViewById<TextView>(R.id.tvBrandName).text = brandName

            // Throws if the BrandID extra exists but holds null.
            brandId = intent.getStringExtra("BrandID")!!
            val brandImage = intent.getStringExtra("BrandImage")
            // Only an empty string falls back to the placeholder. A null image is not equal to "",
            // so it still goes to Global.loadImage.
            if (brandImage != "") {
                Global.loadImage(this, findViewById(R.id.ivBrandImage), brandImage)
            } else {
                findViewById<ImageView>(R.id.ivBrandImage).setImageResource(R.drawable.image_placeholder_new)
            }

            // The shimmer stands in for the list until the first page swaps the two views in
            // onProductsResponse.
            findViewById<RecyclerView>(R.id.rvProducts).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility = View.VISIBLE

            // The count request sends only the brand id, unlike the page requests.
            val data = HashMap<String, String>()
            data[Global.encrypt("brand_id")] = Global.encrypt(brandId)
            GetProductsCount(this, this, URLPaths.BRAND_PRODUCTS_COUNT, data, this, false).sendRequest()
        }
    }

    override fun onResume() {
        super.onResume()

        // Goes through every loaded detail. Before the first page the list is empty, so nothing is
        // sent.
        if (wasStopped) {
            for (i in 0 until products.size) {
                val product = products[i]
                for (j in 0 until product.details.size) {
                    val productDetails = product.details[j]
                    val productDetailsId = productDetails.product_details_id
                    if (Global.changedProductList.contains(productDetailsId)) {
                        // For a logged-in user the quantity is fetched from the server and applied
                        // later in onQuantityResponse. Otherwise it is read from AddToCartPref
                        // straight away.
                        if (Global.isLogin(this)) {
                            GetCartQuantity(this, this, URLPaths.PRODUCT_CART_QUANTITY, productDetailsId, this, false).sendRequest()
                        } else {
                            var quantity = 0
                            val productQuantity = AddToCartPref(this).getQuantity(productDetailsId)
                            try {
                                // A stored value that does not parse as an integer leaves the
                                // quantity at 0.
                                quantity = productQuantity.toInt()
                            } catch (e: Exception) {
                                // Do nothing
                            }
                            updateCartQuantity(productDetailsId, quantity)
                        }
                    }
                }
            }
        }

        // Cleared here so that a resume without a new stop does not repeat the refresh.
        wasStopped = false
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
    }
}
