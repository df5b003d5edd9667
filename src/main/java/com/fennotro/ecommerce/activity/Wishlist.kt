/*
 * Shows the customer's wishlist in a RecyclerView, with a shimmer placeholder while it loads and
 * an empty-wishlist layout when no products come back. loadProducts sends the wishlist request.
 * onProductsResponse stores the list and rebuilds the adapter, and for a logged-in user it asks
 * for the cart quantity of every product detail. Each quantity answer lands in onQuantityResponse,
 * which patches the matching detail and redraws the list. The delete-all menu item removes every
 * stored product id in one request, and a successful removal reloads the list from scratch. The
 * products and showMenu fields are shared state, read by these callbacks and by
 * WishlistShowViewListener.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductBinder
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.requests.RemoveFromWishlist
import com.fennotro.ecommerce.system.requests.RemoveFromWishlistResponse
import com.fennotro.ecommerce.system.server_request.URLPaths
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter

class Wishlist : BaseActivity(), GetProductsListener, GetCartQuantityListener, RemoveFromWishlistResponse {
    /**
     * Read by onCreateOptionsMenu to show or hide every menu item; cleared when the wishlist comes
     * back empty and set again by WishlistShowViewListener once the list is revealed.
     */
    var showMenu: Boolean = true
    /**
     * Replaced by each products response; delete-all and onQuantityResponse work on whichever list
     * was stored last, so before the first response delete-all builds its removal request with no
     * ids.
     */
    var products: ArrayList<Product> = ArrayList<Product>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wishlist)

        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.wishlist)
        findViewById<TextView>(R.id.toolbar_title).setSelected(true)
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                onBackPressed()
            }
        })
        // Only the first load runs from here; later reloads come from a successful removal in
        // onRemoveWishlistResponse.
        loadProducts()
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Runs again after each invalidateOptionsMenu call, so every item's visibility follows
     * showMenu at that moment.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.cart, menu)
        for (i: Int in 0..<menu.size()) {
            val item: MenuItem = menu.getItem(i)
            item.setVisible(showMenu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Collects the product_id of each stored product and sends them all in one removal
        // request, whose answer comes back through onRemoveWishlistResponse.
        if (item.getItemId() == R.id.delete_all) {
            val productIds: ArrayList<String> = ArrayList<String>()
            for (product: Product in products) {
                productIds.add(product.product_id)
            }
            RemoveFromWishlist(this, this@Wishlist, URLPaths.REMOVE_FROM_WISHLIST, productIds, this, true).sendRequest()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onProductsResponse(products_list: ArrayList<Product>) {
        // A non-empty list first plays the reverse logo animation; WishlistShowViewListener hides
        // the empty layout and turns the menu back on when it ends.
        if (products_list.size > 0) {
            val animation: Animation = AnimationUtils.loadAnimation(this@Wishlist, R.anim.logo_animation_back)
            findViewById<ImageView>(R.id.cart_image).startAnimation(animation)
            animation.setAnimationListener(WishlistShowViewListener(this))
        }
        else {
            findViewById<RecyclerView>(R.id.rvProducts).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.empty_wishlist_layout).setVisibility(View.VISIBLE)
            // Hiding the menu here removes delete-all while there is nothing to delete;
            // invalidateOptionsMenu makes onCreateOptionsMenu run again with the new flag.
            showMenu = false
            invalidateOptionsMenu()

            val animation: Animation = AnimationUtils.loadAnimation(this@Wishlist, R.anim.logo_animation)
        }
        products = products_list
        // A new adapter and section on every response, as WishlistNew builds them.
        val adapter = MultiViewAdapter()
        val productSection = ListSection<Product>()
        productSection.addAll(products)
        adapter.registerItemBinders(ProductBinder(this, this, R.layout.product_item_view_3, adapter, productSection))
        adapter.addSection(productSection)
        findViewById<RecyclerView>(R.id.rvProducts).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rvProducts).setAdapter(adapter)
        showProductList()

        // One quantity request goes out per product detail, so 3 products with 2 details each send
        // 6 requests, and each answer triggers a full adapter refresh in onQuantityResponse.
        if (Global.isLogin(this@Wishlist)) {
            for (product: Product in products_list) {
                for (productDetails: ProductDetails in product.details) {
                    GetCartQuantity(this, this@Wishlist, URLPaths.PRODUCT_CART_QUANTITY, productDetails.product_details_id, this, false).sendRequest()
                }
            }
        }
    }

    /**
     * An empty list stays hidden behind the empty-wishlist layout.
     */
    fun showProductList() {
        findViewById<RecyclerView>(R.id.rvProducts).setVisibility(if (products.size > 0) View.VISIBLE else View.GONE)
        // Also ends the loading placeholder that loadProducts turned on.
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).setVisibility(View.GONE)
    }

    fun loadProducts() {
        // The list stays hidden behind the shimmer until onProductsResponse arrives.
        findViewById<RecyclerView>(R.id.rvProducts).setVisibility(View.GONE)
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).setVisibility(View.VISIBLE)

        var request: HashMap<String, String> = HashMap<String, String>()
        // Both the key and the value go through Global.encrypt before being sent.
        request.put(Global.encrypt("customer_id"), Global.encrypt(Global.getCustomerID(this@Wishlist)))
        // This activity is passed as the listener, so the answer returns through
        // onProductsResponse.
        GetProducts(this, this, URLPaths.GET_WISHLIST_PRODUCTS, request, this@Wishlist, true).sendRequest()
    }

    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        // Searches every detail of every stored product for the id; break leaves only the inner
        // loop, so the scan goes on through the remaining products.
        for (i: Int in 0..<products.size) {
            val product: Product = products.get(i)
            val details: ArrayList<ProductDetails> = product.details
            for (j: Int in 0..<details.size) {
                val productDetails: ProductDetails = details.get(j)
                if (productDetails.product_details_id == product_details_id) {
                    // The quantity is set on the found detail object itself; the set calls that
                    // follow write those same objects back into their lists.
                    productDetails.cart_quantity = quantity
                    details.set(j, productDetails)
                    product.details = details
                    products.set(i, product)
                    // notifyDataSetChanged rebinds every row, not only the row that holds this
                    // detail.
                    findViewById<RecyclerView>(R.id.rvProducts).getAdapter()?.notifyDataSetChanged()

                    showProductList()
                    break
                }
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler; it leaves the screen the same way as the back
     * arrow.
     */
    fun onShopNowClick(view: View) {
        onBackPressed()
    }

    /**
     * A failed removal leaves the screen as it is; a successful one reloads the whole wishlist.
     */
    override fun onRemoveWishlistResponse(status: Boolean) {
        if (status) {
            loadProducts()
        }
    }
}
