/*
 * Shows the products matching one search filter in a two-column grid, loaded from the server page
 * by page, and offers other filters as suggestions for text typed into the search box. A filter
 * comes from the launching intent or a picked suggestion; resetSearch then asks for the match
 * count, onProductsCountResponse fetches the first page via loadMoreProducts, and
 * onProductsResponse fills the grid and advances the offset. Scrolling to the bottom fetches more
 * pages until the count is reached. For a logged-in user, onQuantityResponse patches each
 * variant's cart quantity into the list.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.GridLayoutManager

import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductBinder
import com.fennotro.ecommerce.system.adapters.SearchFilter
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsCount
import com.fennotro.ecommerce.system.requests.GetProductsCountListener
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.requests.GetSearchFilter
import com.fennotro.ecommerce.system.requests.GetSearchFilterListener
import com.fennotro.ecommerce.system.server_request.URLPaths

import kotlinx.android.synthetic.main.activity_search.*
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter

class SearchActivity: BaseActivity(), GetProductsListener, GetProductsCountListener, GetCartQuantityListener, GetSearchFilterListener {
    /**
     * Stays unset until the intent or a suggestion supplies it. Nothing reads it before then,
     * because with productsCount at 0 the scroll check never calls loadMoreProducts.
     */
    private lateinit var searchFilter: SearchFilter
    /**
     * Match total for the current filter. Paging stops once products reaches this size.
     */
    var productsCount = 0
    /**
     * Next page offset, equal to the number of products loaded so far.
     */
    var offset = 0
    var products = ArrayList<Product>()
    // The products as the list shows them; each search's first page starts a new one.
    private var productSection = ListSection<Product>()
    /**
     * True from a page request until showProductList. It stops the scroll listener from asking
     * again for the same offset.
     */
    var loading = false

    fun loadMoreProducts() {
        loading = true

        val params = HashMap<String, String>()
        params[Global.encrypt("id")] = Global.encrypt(searchFilter.id)
        params[Global.encrypt("type")] = Global.encrypt(searchFilter.type)
        params[Global.encrypt("offset")] = Global.encrypt("" + offset)

        // The page is dropped if another suggestion was picked before it came: resetSearch has
        // put a new list in place by then.
        val list = products
        val getFilterProducts = GetProducts(this, this, URLPaths.GET_FILTER_PRODUCTS, params, object : GetProductsListener {
            override fun onProductsResponse(products_list: ArrayList<Product>) {
                if (list === products) this@SearchActivity.onProductsResponse(products_list)
            }
        }, false)
        getFilterProducts.sendRequest()
    }

    /**
     * Clears paging state, shows the shimmer placeholder and requests only the count. The first
     * page follows from onProductsCountResponse.
     */
    fun resetSearch() {
        offset = 0
        productsCount = 0
        products = ArrayList()
        rvProducts.visibility = View.GONE
        shimmer_products_view.visibility = View.VISIBLE

        val params = HashMap<String, String>()
        params[Global.encrypt("id")] = Global.encrypt(searchFilter.id)
        params[Global.encrypt("type")] = Global.encrypt(searchFilter.type)

        val list = products
        val getProductsCount = GetProductsCount(this, this, URLPaths.GET_FILTER_COUNT, params, object : GetProductsCountListener {
            override fun onProductsCountResponse(count: Int) {
                // A count for a filter replaced since then is ignored.
                if (list === products) this@SearchActivity.onProductsCountResponse(count)
            }
        }, false)
        getProductsCount.sendRequest()
    }

    fun showProductList() {
        rvProducts.visibility = View.VISIBLE
        shimmer_products_view.visibility = View.GONE
        loading = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(toolbar)
        toolbar_title.isSelected = true

        image_view_back.setOnClickListener { onBackPressed() }

        // The dropdown needs three characters, the same minimum the watcher below uses before it
        // sends a request.
        search_view.threshold = 3
        search_view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val searchKey = search_view.text.toString().trim()
                // isPerformingCompletion is true while a picked suggestion's text is written into
                // the box, so a pick sends no new suggestion request.
                if (searchKey.length >= 3 && !search_view.isPerformingCompletion) {
                    val params = HashMap<String, String>()
                    params[Global.encrypt("string")] = Global.encrypt(searchKey)

                    val getSearchFilter = GetSearchFilter(this@SearchActivity, this@SearchActivity, URLPaths.SEARCH_FILTER, params, this@SearchActivity, false)
                    getSearchFilter.sendRequest()
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        intent.let {
            if (intent.hasExtra("SearchFilter")) {
                searchFilter = intent.getSerializableExtra("SearchFilter") as SearchFilter
                toolbar_title.text = searchFilter.name
                resetSearch()
            }
        }

        // When the grid cannot scroll further down and matches remain, the next page is requested.
        // With productsCount 45 and pages of 20, requests go at offsets 0, 20 and 40, and then
        // stop at 45.
        rvProducts.viewTreeObserver.addOnScrollChangedListener {
            if (!rvProducts.canScrollVertically(1)) {
                if (!loading && products.size < productsCount) {
                    loadMoreProducts()
                }
            }
        }
    }

    override fun onProductsCountResponse(count: Int) {
        productsCount = count
        loadMoreProducts()
    }

    override fun onProductsResponse(productsList: ArrayList<Product>) {
        // Only a search's first page has offset 0, so the adapter and grid are rebuilt here.
        // products becomes the response list itself, and later page guards compare against it.
        if (offset == 0) {
            products = productsList
            productSection = ListSection()
            val adapter = MultiViewAdapter()
            adapter.registerItemBinders(ProductBinder(this, this, R.layout.product_item_view_6, adapter, productSection))
            adapter.addSection(productSection)
            rvProducts.layoutManager = GridLayoutManager(this, 2)
            rvProducts.adapter = adapter
        } else {
            products.addAll(productsList)
        }
        productSection.addAll(productsList)

        showProductList()

        offset = products.size

        // Sends one cart-quantity request per variant of each newly loaded product.
        if (Global.isLogin(this)) {
            for (p in productsList) {
                val productDetails = p.details
                for (d in productDetails) {
                    val productDetailsId = d.product_details_id
                    val getCartQuantity = GetCartQuantity(this, this, URLPaths.PRODUCT_CART_QUANTITY, productDetailsId, this, false)
                    getCartQuantity.sendRequest()
                }
            }
        }
    }

    /**
     * Updates every variant with this id across all loaded products and redraws the whole grid.
     * The break only ends the inner loop.
     */
    override fun onQuantityResponse(productDetailsId: String, quantity: Int) {
        for ((index, p) in products.withIndex()) {
            val productDetails = p.details
            for ((pos, d) in productDetails.withIndex()) {
                if (d.product_details_id == productDetailsId) {
                    d.cart_quantity = quantity
                    productDetails[pos] = d
                    p.details = productDetails
                    products[index] = p
                    rvProducts.adapter?.notifyDataSetChanged()
                    showProductList()
                    break
                }
            }
        }
    }

    override fun onSearchResponse(searchFilterList: ArrayList<SearchFilter>) {
        // ArrayAdapter shows each SearchFilter's toString in txtSearchString.
        val adapter = ArrayAdapter(
            this, R.layout.search_view_row, R.id.txtSearchString, searchFilterList
        )
        search_view.setAdapter(adapter)
        search_view.showDropDown()

        search_view.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            search_view.setText("")
            search_view.dismissDropDown()
            searchFilter = search_view.adapter.getItem(position) as SearchFilter
            toolbar_title.text = searchFilter.name
            resetSearch()
        }
    }
}
