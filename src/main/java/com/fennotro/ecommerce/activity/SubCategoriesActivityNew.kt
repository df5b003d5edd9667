/*
 * Shows the products of one sub-category: a horizontal row of brands and a two-column product grid
 * that loads more pages as it scrolls, with cart quantities refreshed when the screen comes back
 * into view. onCreate sends a brands request, answered in onResponse, and a product-count request.
 * When the count arrives, onProductsCountResponse stores the total and asks for the first page.
 * onProductsResponse builds the grid on the first page and appends later pages, and offset tracks
 * how many products are held. onStop sets wasStopped, and onResume then re-reads the cart
 * quantities of changed products and passes them to updateCartQuantity.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.BrandClickListenerNew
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
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter
import mva2.adapter.util.InfiniteLoadingHelper
import org.json.JSONArray
import java.util.ArrayList
import java.util.HashMap

/**
 * The activity is its own listener for all four request types, so every request below passes this
 * activity as the callback target.
 */
class SubCategoriesActivityNew : BaseActivity(), ServerResponseListener,
    GetProductsCountListener, GetProductsListener, GetCartQuantityListener {
    /**
     * Stays empty unless both extras are present, and it is sent as sub_category_id with every
     * request.
     */
    private var subCategoryId = ""
    private lateinit var adapter: MultiViewAdapter
    /**
     * Holds every loaded product in display order. Its size doubles as the next paging offset, and
     * it is replaced by a fresh section when the first page arrives.
     */
    private var products: ListSection<Product> = ListSection()
    /**
     * Initialised only in the offset == 0 branch of onProductsResponse, so the append branch and
     * markAllPagesLoaded depend on the first page having been handled already.
     */
    private lateinit var infiniteLoadingHelper: InfiniteLoadingHelper
    /**
     * The total reported by the count request, which stays 0 until that response arrives.
     */
    private var productsCount = 0

    /**
     * The number of products already held, reset from products.size() after each page. While it is
     * 0, the next products response builds the grid from scratch.
     */
    private var offset = 0

    // Set when the activity is stopped so cart quantities are refreshed on resume
    private var wasStopped = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_categories)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val tvToolbarTitle: TextView = findViewById(R.id.toolbar_title)
        tvToolbarTitle.isSelected = true

        val imgBack: ImageView = findViewById(R.id.image_view_back)
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        // Both extras are required. If either is missing, no request is sent and the views keep
        // their layout defaults.
        if (intent.hasExtra("SubCategoryID") && intent.hasExtra("SubCategoryName")) {
            subCategoryId = intent.getStringExtra("SubCategoryID")!!
            tvToolbarTitle.text = intent.getStringExtra("SubCategoryName")

            // The brand row stays hidden behind its shimmer until onResponse succeeds.
            var actualBrandsView: HorizontalScrollView = findViewById(R.id.actual_brands_view)
            actualBrandsView.visibility = View.GONE

            var shimmerBrandsView: ShimmerFrameLayout = findViewById(R.id.shimmer_brands_view)
            shimmerBrandsView.visibility = View.VISIBLE

            var brandsMap: HashMap<String, String> = HashMap()
            brandsMap.put(Global.encrypt("sub_category_id"), Global.encrypt(subCategoryId))
            // The brands reply comes back through onResponse, because this activity is passed as
            // the listener.
            val serverRequest: ServerRequest = ServerRequest(
                this@SubCategoriesActivityNew,
                this@SubCategoriesActivityNew,
                URLPaths.SUB_CATEGORY_BRANDS,
                brandsMap,
                this@SubCategoriesActivityNew,
                false
            )
            serverRequest.execute()

            // The product grid is hidden until the first page arrives in onProductsResponse.
            var rvProducts: RecyclerView = findViewById(R.id.rvProducts)
            rvProducts.visibility = View.GONE

            var shimmerProductsView: ShimmerFrameLayout = findViewById(R.id.shimmer_products_view)
            shimmerProductsView.visibility = View.VISIBLE

            var countMap: HashMap<String, String> = HashMap()
            countMap.put(Global.encrypt("sub_category_id"), Global.encrypt(subCategoryId))
            // The count is fetched before any products are requested, so productsCount is already
            // set when a page is compared against it.
            val getProductsCount: GetProductsCount = GetProductsCount(
                this@SubCategoriesActivityNew,
                this@SubCategoriesActivityNew,
                URLPaths.SUB_CATEGORY_PRODUCTS_COUNT,
                countMap,
                this@SubCategoriesActivityNew,
                false
            )
            getProductsCount.sendRequest()
        }
    }

    /**
     * Handles only the brands reply. On an error nothing changes, so the brand shimmer stays
     * visible.
     */
    override fun onResponse(response: String, isError: Boolean) {
        if (!isError) {
            var actualBrandsView: HorizontalScrollView = findViewById(R.id.actual_brands_view)
            actualBrandsView.visibility = View.VISIBLE

            var shimmerBrandsView: ShimmerFrameLayout = findViewById(R.id.shimmer_brands_view)
            shimmerBrandsView.visibility = View.GONE

            val brandsLayout: LinearLayout = findViewById(R.id.brands_layout)
            // Existing brand views are cleared so that a repeated response does not add
            // duplicates.
            brandsLayout.removeAllViews()

            // If parsing fails partway, the brands added so far stay on screen and only the stack
            // trace is printed.
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val brandId = jsonObject.getString("brand_id")
                    val brandName = jsonObject.getString("brand_name")
                    val brandImage = jsonObject.getString("brand_img")

                    val brandView = LayoutInflater.from(this)
                        .inflate(R.layout.brand_view, null)
                    val tvBrandName =
                        brandView.findViewById<TextView>(com.fennotro.mykirana.R.id.tvBrandName)
                    val ivBrandImage =
                        brandView.findViewById<ImageView>(com.fennotro.mykirana.R.id.ivBrandImage)

                    tvBrandName.text = brandName
                    // An empty brand_img value falls back to the placeholder drawable instead of
                    // loading an image.
                    if (brandImage != "") {
                        Global.loadImage(this, ivBrandImage, brandImage)
                    } else {
                        ivBrandImage.setImageResource(R.drawable.image_placeholder_new)
                    }
                    brandView.setOnClickListener(BrandClickListenerNew(this, brandId, tvBrandName, brandImage))

                    val layoutParams: ViewGroup.MarginLayoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    // The integer resource is applied as the margin on all four sides of each
                    // brand view.
                    val margin = resources.getInteger(R.integer.small_margin)
                    layoutParams.setMargins(margin, margin, margin, margin)
                    brandsLayout.addView(brandView, layoutParams)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the current offset, so the server decides the page size. For example, with 20 products
     * held, offset is 20 and the next page starts there.
     */
    private fun requestProducts() {
        val map = HashMap<String, String>()
        map.put(Global.encrypt("sub_category_id"), Global.encrypt(subCategoryId))
        map.put(Global.encrypt("offset"), Global.encrypt(offset.toString()))
        map.put(Global.encrypt("customer_id"), Global.encrypt(Global.getCustomerID(this)))
        map.put(Global.encrypt("pincode"), Global.encrypt(Global.getPincode(this)))
        val getProducts: GetProducts = GetProducts(this, this, URLPaths.SUB_CATEGORY_PRODUCTS, map, this, false)
        getProducts.sendRequest()
    }

    /**
     * Stores the total first, so the paging checks in onProductsResponse compare against it, then
     * requests the first page.
     */
    override fun onProductsCountResponse(productsCount: Int) {
        this.productsCount = productsCount
        requestProducts()
    }

    override fun onProductsResponse(productsList: ArrayList<Product>) {
        // The first page builds the adapter, a two-column grid whose span lookup comes from the
        // adapter, the product binder and the single products section.
        if (offset == 0) {
            this.adapter = MultiViewAdapter()
            var rvProducts: RecyclerView = findViewById(R.id.rvProducts)
            rvProducts.adapter = adapter

            val manager: GridLayoutManager = GridLayoutManager(this, 2)
            manager.setSpanSizeLookup(adapter.spanSizeLookup)
            findViewById<RecyclerView>(R.id.rvProducts).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.rvProducts).layoutManager = manager

            // A fresh section replaces the default one, so products from any earlier grid are
            // dropped.
            products = ListSection()
            products.addAll(productsList)
            adapter.registerItemBinders( ProductBinder(this, this, R.layout.product_item_view_6, adapter, products))
            adapter.setSpanCount(manager.spanCount)
            adapter.addSection(products)

            // The helper calls onLoadNextPage when the loading footer is reached. The size check
            // stops further requests once every counted product is held.
            infiniteLoadingHelper = object : InfiniteLoadingHelper(rvProducts, R.layout.item_loading) {
                override fun onLoadNextPage(nextPageIndex: Int) {
                    if (products.size() < productsCount) {
                        requestProducts()
                    }
                }
            }
            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper)
            // Item decorations are invalidated on every kind of adapter change, so spacing is
            // recomputed after inserts, moves, removals and full refreshes.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }
            })
        } else {
            // Later pages are appended to the same section. markCurrentPageLoaded lets the helper
            // ask for the next page again.
            products.addAll(productsList)
            infiniteLoadingHelper.markCurrentPageLoaded()
            adapter.notifyDataSetChanged()
        }
        // Worked example: with a count of 45 and pages of 20, offsets go 20, 40 and then 45, and
        // the check below marks all pages loaded after the third page.
        offset = products.size()
        var rvProducts: RecyclerView = findViewById(R.id.rvProducts)
        rvProducts.visibility = View.VISIBLE

        var shimmerProductsView: ShimmerFrameLayout = findViewById(R.id.shimmer_products_view)
        shimmerProductsView.visibility = View.GONE
        // Once the held total reaches the reported count, or a page comes back empty, the footer
        // stops asking for pages.
        if (offset >= productsCount || productsList.isEmpty()) {
            infiniteLoadingHelper.markAllPagesLoaded()
        }
    }

    /**
     * Records the stop so that the next onResume knows the user may have changed the cart
     * elsewhere.
     */
    override fun onStop() {
        super.onStop()
        wasStopped = true
    }

    /**
     * After a stop, every detail of every product is checked against Global.changedProductList.
     * For a logged-in user, each match sends a server request answered in onQuantityResponse.
     * Otherwise the quantity is read from AddToCartPref.
     */
    override fun onResume() {
        super.onResume()
        if (wasStopped) {
            for (i in 0 until products.size()) {
                val productDetailsList = products[i].details
                for (j in 0 until productDetailsList.size) {
                    val productDetailsId = productDetailsList[j].product_details_id
                    if (Global.changedProductList.contains(productDetailsId)) {
                        if (Global.isLogin(this)) {
                            val getCartQuantity = GetCartQuantity(
                                this,
                                this,
                                URLPaths.PRODUCT_CART_QUANTITY,
                                productDetailsId,
                                this,
                                false
                            )
                            getCartQuantity.sendRequest()
                        } else {
                            val itemsInCart = AddToCartPref(this)
                            val quantityStr = itemsInCart.getQuantity(productDetailsId)
                            // A missing or non-numeric stored quantity leaves the value at 0.
                            var quantity = 0
                            try {
                                quantity = quantityStr.toInt()
                            } catch (e: Exception) {
                            }
                            updateCartQuantity(productDetailsId, quantity)
                        }
                    }
                }
            }
        }
        // Cleared so that a resume without a preceding stop skips the refresh.
        wasStopped = false
    }

    /**
     * Scans the whole section linearly. The break ends only the inner loop, so every product
     * holding this detail id is updated, and each match triggers a full adapter refresh.
     */
    private fun updateCartQuantity(productDetailsId: String, quantity: Int) {
        var i = 0
        while (i < products.size()) {
            val product = products[i]
            val productDetailsList = product.details

            var j = 0
            while (j < productDetailsList.size) {
                val productDetail: ProductDetails = productDetailsList[j]
                if (productDetail.product_details_id == productDetailsId) {
                    productDetail.cart_quantity = quantity
                    // The modified detail and its list are written back through the product into
                    // the section before the adapter redraws.
                    productDetailsList[j] = productDetail
                    product.details = productDetailsList
                    products[i] = product
                    adapter.notifyDataSetChanged()
                    break
                }
                j++
            }
            i++
        }
    }

    /**
     * Called by GetCartQuantity with the server's quantity for one detail id, and routed into the
     * same update path used for the local cart.
     */
    override fun onQuantityResponse(productDetailsId: String, quantity: Int) {
        updateCartQuantity(productDetailsId, quantity)
    }
}
