/*
 * Shows a two-column grid of products for one search filter, fetched page by page from the server,
 * and lets the user switch filters through autocomplete suggestions. A filter, taken from the
 * intent or a picked suggestion, goes to loadProductCount. Its count answer sets totalCount and
 * asks loadMoreProducts for the first page. Each page lands in onProductsResponse, which builds
 * the adapter on the first page and appends later ones, while the infinite loading helper asks for
 * more until totalCount is reached. Cart quantities on the items are kept current through
 * updateCartQuantity, which onResume feeds after onStop has set cartChanged.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductBinder
import com.fennotro.ecommerce.system.adapters.ProductDetails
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
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter
import mva2.adapter.util.InfiniteLoadingHelper

/**
 * Acts as its own listener for suggestions and cart quantities; the product and count answers go
 * through per-request wrappers that drop answers meant for an earlier filter.
 */
class SearchActivityNew : BaseActivity(), GetProductsListener, GetProductsCountListener,
    GetSearchFilterListener, GetCartQuantityListener {

    private lateinit var adapter: MultiViewAdapter
    /**
     * Replaced on every filter change and again on the first page, and its identity is what the
     * request wrappers compare to spot stale answers.
     */
    private var productSection = ListSection<Product>()
    private lateinit var infiniteLoadingHelper: InfiniteLoadingHelper
    /**
     * Set by onStop, then read and cleared by onResume.
     */
    private var cartChanged: Boolean = false
    private lateinit var searchFilter: SearchFilter
    /**
     * Products held for the current filter, sent as the offset of the next page; 0 means the next
     * page answer counts as the first and rebuilds the adapter.
     */
    private var loadedCount = 0
    /**
     * Count reported for the current filter; more pages are asked for only while fewer products
     * than this are held.
     */
    private var totalCount = 0


    /**
     * Asks for the page starting at loadedCount, for example offset "40" once 40 products are
     * held; every key and value goes through Global.encrypt.
     */
    fun loadMoreProducts() {
        val map = HashMap<String, String>()
        map[Global.encrypt("id")] = Global.encrypt(searchFilter.id)
        map[Global.encrypt("type")] = Global.encrypt(searchFilter.type)
        map[Global.encrypt("offset")] = Global.encrypt(loadedCount.toString())
        // Customer and pincode go with the page request only, not with the count request.
        map[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        map[Global.encrypt("pincode")] = Global.encrypt(Global.getPincode(this))

        // The page is dropped if another filter was picked before it came: loadProductCount has
        // put a new section in place by then.
        val section = productSection
        val getProducts = GetProducts(
            this,
            this,
            URLPaths.GET_FILTER_PRODUCTS,
            map,
            object : GetProductsListener {
                override fun onProductsResponse(products_list: ArrayList<Product>) {
                    if (section === productSection) this@SearchActivityNew.onProductsResponse(products_list)
                }
            },
            false
        )
        getProducts.sendRequest()
    }

    /**
     * Zeroing both counters makes the next page answer take the first-page branch of
     * onProductsResponse, which builds a fresh adapter.
     */
    fun loadProductCount() {
        loadedCount = 0
        totalCount = 0
        // A new empty section keeps updateCartQuantity and onResume from touching the previous
        // filter's products while the reload runs, and marks answers still due for the previous
        // filter as stale.
        productSection = ListSection()
        // The list stays hidden behind the shimmer until onProductsResponse swaps them back.
        findViewById<ViewGroup>(R.id.rvProducts).visibility = View.GONE
        findViewById<FrameLayout>(R.id.shimmer_products_view).visibility = View.VISIBLE
        val map = HashMap<String, String>()
        map[Global.encrypt("id")] = Global.encrypt(searchFilter.id)
        map[Global.encrypt("type")] = Global.encrypt(searchFilter.type)
        val section = productSection
        val getProductsCount = GetProductsCount(
            this,
            this,
            URLPaths.GET_FILTER_COUNT,
            map,
            object : GetProductsCountListener {
                override fun onProductsCountResponse(count: Int) {
                    if (section === productSection) this@SearchActivityNew.onProductsCountResponse(count)
                }
            },
            false
        )
        getProductsCount.sendRequest()
    }

    /**
     * Scans every product's details for the id and sets its cart quantity, leaving the inner loop
     * after a match but still checking the other products, so an id found in two products updates
     * both; the adapter is refreshed once for each match.
     */
    fun updateCartQuantity(product_details_id: String, quantity: Int) {
        for (i in 0 until productSection.size) {
            val product = productSection[i]
            val detailsList = product.details
            for (j in detailsList.indices) {
                val details = detailsList[j]
                if (details.product_details_id == product_details_id) {
                    details.cart_quantity = quantity
                    detailsList[j] = details
                    product.details = detailsList
                    productSection[i] = product
                    adapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    /**
     * loadProductCount has just zeroed loadedCount, so this asks for the first page of the new
     * filter.
     */
    override fun onProductsCountResponse(count: Int) {
        totalCount = count
        loadMoreProducts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }

        // Same three-character minimum that afterTextChanged checks before sending a suggestion
        // request.
        findViewById<AutoCompleteTextView>(R.id.search_view).threshold = 3
        findViewById<AutoCompleteTextView>(R.id.search_view).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val search_string = findViewById<AutoCompleteTextView>(R.id.search_view).text.toString().trim()
                // Skips the request while the view is filling in a picked suggestion, and the text
                // cleared in onItemClick is too short to send one.
                if (search_string.length >= 3 && !findViewById<AutoCompleteTextView>(R.id.search_view).isPerformingCompletion) {
                    val map = HashMap<String, String>()
                    map[Global.encrypt("string")] = Global.encrypt(search_string)

                    val getSearchFilter = GetSearchFilter(
                        this@SearchActivityNew,
                        this@SearchActivityNew,
                        URLPaths.SEARCH_FILTER,
                        map,
                        this@SearchActivityNew,
                        false
                    )
                    getSearchFilter.sendRequest()
                }
            }
        })

        // Without this extra nothing loads until the user picks a suggestion.
        if (intent.hasExtra("SearchFilter")) {
            searchFilter = intent.getSerializableExtra("SearchFilter") as SearchFilter
            findViewById<TextView>(R.id.toolbar_title).text = searchFilter.name
            loadProductCount()
        }

    }

    /**
     * A loadedCount of 0 marks the first page of the current filter; later pages only append to
     * the section and release the helper.
     */
    override fun onProductsResponse(products_list: ArrayList<Product>) {
        if (loadedCount == 0) {
            adapter = MultiViewAdapter()
            findViewById<RecyclerView>(R.id.rvProducts).adapter = adapter
            // Two columns, with the adapter's span lookup deciding how many columns each item
            // takes.
            val manager = GridLayoutManager(this, 2)
            manager.spanSizeLookup = adapter.spanSizeLookup
            findViewById<RecyclerView>(R.id.rvProducts).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.rvProducts).layoutManager = manager

            // A fresh section goes to both the binder and the adapter, and later page requests
            // capture this one for their stale check.
            productSection = ListSection()
            productSection.addAll(products_list)

            val itemBinders = arrayOf(
                ProductBinder(
                    this@SearchActivityNew,
                    this,
                    R.layout.product_item_view_6,
                    adapter,
                    productSection
                ),
            )

            adapter.registerItemBinders(*itemBinders)
            adapter.setSpanCount(manager.spanCount)
            adapter.addSection(productSection)

            // Example: with totalCount 45 and 40 held, onLoadNextPage asks for offset 40; at 45
            // held it asks for nothing.
            infiniteLoadingHelper = object : InfiniteLoadingHelper(
                findViewById(R.id.rvProducts),
                R.layout.item_loading
            ) {
                override fun onLoadNextPage(page: Int) {
                    if (productSection.size < totalCount) {
                        loadMoreProducts()
                    }
                }
            }

            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper)

            // Each kind of adapter change makes the list recompute its item decorations, so
            // spacing follows the changed positions.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
                }

                override fun onItemRangeChanged(
                    positionStart: Int,
                    itemCount: Int,
                    payload: Any?
                ) {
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
            })

        } else {
            productSection.addAll(products_list)
            // Lets the helper ask for the next page once this one is in.
            infiniteLoadingHelper.markCurrentPageLoaded()
            adapter.notifyDataSetChanged()
        }

        // Example: pages of 20 and 20 give 20 and then 40, the offsets for the next requests.
        loadedCount = productSection.size

        findViewById<ViewGroup>(R.id.rvProducts).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.shimmer_products_view).visibility = View.GONE
        // Once every counted product is held, or a page comes back empty, the helper stops calling
        // onLoadNextPage.
        if (loadedCount >= totalCount || products_list.isEmpty()) {
            // Example: with 45 counted, pages of 20, 20 and 5 bring loadedCount to 45 and stop
            // paging.
            infiniteLoadingHelper.markAllPagesLoaded()
        }
    }

    /**
     * Answer to a GetCartQuantity request sent from onResume.
     */
    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        updateCartQuantity(product_details_id, quantity)
    }

    override fun onResume() {
        super.onResume()
        // Refresh cart quantities of products changed while this screen was stopped
        if (cartChanged) {
            // Only ids listed in Global.changedProductList are refreshed: logged-in users ask the
            // server for each one, and other users read the local cart preferences.
            for (i in 0 until productSection.size) {
                val detailsList = productSection[i].details
                for (j in detailsList.indices) {
                    val product_details_id = detailsList[j].product_details_id
                    if (Global.changedProductList.contains(product_details_id)) {
                        if (Global.isLogin(this)) {
                            val getCartQuantity = GetCartQuantity(
                                this,
                                this,
                                URLPaths.PRODUCT_CART_QUANTITY,
                                product_details_id,
                                this,
                                false
                            )
                            getCartQuantity.sendRequest()
                        } else {
                            val quantity =
                                AddToCartPref(this).getQuantity(product_details_id)
                            // A stored quantity that isn't a number, such as "abc", counts as 0.
                            var qty = 0
                            try {
                                qty = quantity.toInt()
                            } catch (_: Exception) {
                            }
                            updateCartQuantity(product_details_id, qty)
                        }
                    }
                }
            }
        }
        // Cleared even when nothing matched, so the next check waits for another onStop; a first
        // start never checks, because the flag begins false.
        cartChanged = false
    }

    /**
     * Each answer replaces the suggestion adapter and the click listener, and ArrayAdapter fills
     * txtSearchString with each filter's toString.
     */
    override fun onSearchResponse(search_filter_list: ArrayList<SearchFilter>) {
        val suggestionAdapter = ArrayAdapter(
            this,
            R.layout.search_view_row,
            R.id.txtSearchString,
            search_filter_list
        )


        findViewById<AutoCompleteTextView>(R.id.search_view).setAdapter(suggestionAdapter)

        findViewById<AutoCompleteTextView>(R.id.search_view).showDropDown()

        findViewById<AutoCompleteTextView>(R.id.search_view).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Clearing the text leaves it below three characters, so afterTextChanged
                    // sends no new request.
                    findViewById<AutoCompleteTextView>(R.id.search_view).setText("")
                    findViewById<AutoCompleteTextView>(R.id.search_view).dismissDropDown()
                    // The picked filter is read from the adapter currently set on the view, at the
                    // clicked position.
                    searchFilter =
                        findViewById<AutoCompleteTextView>(R.id.search_view).adapter.getItem(
                            position
                        ) as SearchFilter
                    findViewById<TextView>(R.id.toolbar_title).text = searchFilter.name
                    loadProductCount()
                }
            }
    }

    /**
     * Every stop counts as a possible cart change, so the next onResume rechecks quantities.
     */
    override fun onStop() {
        super.onStop()
        cartChanged = true
    }
}
