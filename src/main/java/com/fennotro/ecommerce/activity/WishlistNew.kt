/*
 * Shows the customer's wishlist, fetched with the customer id and pincode, in a RecyclerView
 * backed by a MultiViewAdapter and a ListSection that hold the current products. loadProducts
 * shows the shimmer and sends the request. onProductsResponse turns the placeholder off, builds a
 * new adapter and section, and then either starts the reveal animation handled by
 * WishlistNewShowViewListener or shows the empty layout with the menu hidden. Cart quantities are
 * refreshed when the user comes back to the screen: onStop sets needsRefresh, and onResume
 * re-reads each detail listed in Global.changedProductList. It reads from the server when the user
 * is logged in and from AddToCartPref otherwise, and both paths end in updateCartQuantity.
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
import com.fennotro.ecommerce.system.AddToCartPref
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

class WishlistNew : BaseActivity(), GetProductsListener, RemoveFromWishlistResponse, GetCartQuantityListener {
    var showMenu: Boolean = true
    /**
     * Created only in onProductsResponse. updateCartQuantity touches it only after a match in
     * productSection, and the initial section is empty, so a quantity answer that arrives before
     * the first response never reaches the adapter.
     */
    lateinit var adapter: MultiViewAdapter
    /**
     * Holds the products currently shown; delete-all, updateCartQuantity and onResume all read it,
     * and each products response replaces it with a new section.
     */
    var productSection: ListSection<Product> = ListSection<Product>()
    // Set when the activity stops so that changed cart quantities are refreshed on resume
    var needsRefresh = false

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
        // Only the first load starts here; later reloads follow a successful removal.
        loadProducts()
    }

    /**
     * Rebuilt on every invalidateOptionsMenu call; showMenu decides whether any item of the cart
     * menu shows.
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
        if (item.getItemId() == R.id.delete_all) {
            val productIds: ArrayList<String> = ArrayList<String>()
            // The ids come from the section currently bound to the list, so delete-all removes
            // exactly what is on screen.
            for (i: Int in 0..<productSection.size()) {
                val product: Product = productSection.get(i)
                productIds.add(product.product_id)
            }
            RemoveFromWishlist(this, this@WishlistNew, URLPaths.REMOVE_FROM_WISHLIST, productIds, this, true).sendRequest()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onProductsResponse(products_list: ArrayList<Product>) {
        // Shows the list and hides the shimmer up front; the empty branch below hides the list
        // again right after.
        findViewById<RecyclerView>(R.id.rvProducts).setVisibility(View.VISIBLE)
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).setVisibility(View.GONE)

        // For a non-empty list the layout switch and the menu wait until the reverse logo
        // animation ends, in WishlistNewShowViewListener.
        if (products_list.size > 0) {
            val animation: Animation = AnimationUtils.loadAnimation(this@WishlistNew, R.anim.logo_animation_back)
            findViewById<ImageView>(R.id.cart_image).startAnimation(animation)
            animation.setAnimationListener(WishlistNewShowViewListener(this))
        }
        else {
            findViewById<RecyclerView>(R.id.rvProducts).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.empty_wishlist_layout).setVisibility(View.VISIBLE)
            // Hides delete-all when there is nothing to delete; invalidateOptionsMenu reruns
            // onCreateOptionsMenu with the new flag.
            showMenu = false
            invalidateOptionsMenu()

            val animation: Animation = AnimationUtils.loadAnimation(this@WishlistNew, R.anim.logo_animation)
            findViewById<ImageView>(R.id.cart_image).startAnimation(animation)
        }

        // A new adapter and section replace the old ones on each response, so a reload after
        // delete-all starts from a clean list and the observer below is attached to the new
        // adapter only.
        adapter = MultiViewAdapter()
        findViewById<RecyclerView>(R.id.rvProducts).setAdapter(adapter)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        // Tells the RecyclerView that adapter changes never change its own size.
        findViewById<RecyclerView>(R.id.rvProducts).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvProducts).setLayoutManager(layoutManager)

        productSection = ListSection<Product>()
        productSection.addAll(products_list)

        adapter.registerItemBinders(ProductBinder(this, this, R.layout.product_item_view_3, adapter, productSection))
        adapter.addSection(productSection)
        // Every change the adapter reports, including the notifyDataSetChanged from
        // updateCartQuantity, makes the RecyclerView recompute its item decorations.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
            }

            override fun onChanged() {
                findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
            }
        })
    }

    fun loadProducts() {
        findViewById<RecyclerView>(R.id.rvProducts).setVisibility(View.GONE)
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).setVisibility(View.VISIBLE)

        // The customer id and the pincode are both sent, and each key and value goes through
        // Global.encrypt.
        var request: HashMap<String, String> = HashMap<String, String>()
        request.put(Global.encrypt("customer_id"), Global.encrypt(Global.getCustomerID(this@WishlistNew)))
        request.put(Global.encrypt("pincode"), Global.encrypt(Global.getPincode(this@WishlistNew)))
        GetProducts(this, this, URLPaths.GET_WISHLIST_PRODUCTS, request, this@WishlistNew, true).sendRequest()
    }

    fun onShopNowClick(view: View) {
        onBackPressed()
    }

    /**
     * A failed removal leaves the screen as it is; a successful one reloads the whole wishlist
     * through loadProducts.
     */
    override fun onRemoveWishlistResponse(status: Boolean) {
        if (status) {
            loadProducts()
        }
    }

    /**
     * Server answers to onResume's quantity requests are applied the same way as quantities read
     * from device storage.
     */
    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        updateCartQuantity(product_details_id, quantity)
    }

    fun updateCartQuantity(product_details_id: String, quantity: Int) {
        // break leaves only the inner loop, so every product is still checked and each match
        // triggers its own full adapter refresh.
        for (i: Int in 0..<productSection.size()) {
            val product: Product = productSection.get(i)
            val details: ArrayList<ProductDetails> = product.details
            for (j: Int in 0..<details.size) {
                val productDetails: ProductDetails = details.get(j)
                if (productDetails.product_details_id == product_details_id) {
                    // The quantity is set on the found detail object itself; the set calls that
                    // follow write those same objects back into their lists.
                    productDetails.cart_quantity = quantity
                    details.set(j, productDetails)
                    product.details = details
                    productSection.set(i, product)

                    adapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The first onResume after onCreate finds the flag false and re-reads nothing; only a
        // return after onStop starts the scan.
        if (needsRefresh) {
            for (i: Int in 0..<productSection.size()) {
                val product: Product = productSection.get(i)
                val details: MutableList<ProductDetails> = product.details
                for (j: Int in 0..<details.size) {
                    val productDetails: ProductDetails = details.get(j)
                    val productDetailId = productDetails.product_details_id
                    // Only details whose ids are in Global.changedProductList are re-read; all
                    // others keep the quantity they already show.
                    if (Global.changedProductList.contains(productDetailId)) {
                        if (Global.isLogin(this@WishlistNew)) {
                            // When the user is logged in, the answer arrives later through
                            // onQuantityResponse.
                            GetCartQuantity(this, this@WishlistNew, URLPaths.PRODUCT_CART_QUANTITY, productDetailId, this, false).sendRequest()
                        }
                        else {
                            // For a guest, the quantity stored on the device is applied at once,
                            // with no request; for example, a stored "3" gives 3.
                            var storedQuantity = AddToCartPref(this).getQuantity(productDetailId)
                            var quantity: Int = 0
                            try {
                                quantity = storedQuantity.toInt()
                            }
                            catch (e: Exception) {
                                // quantity stays 0 when the stored value is not a number
                            }
                            updateCartQuantity(productDetailId, quantity)
                        }
                    }
                }
            }
        }
        // Cleared whether or not a scan ran, so the next refresh waits for another onStop.
        needsRefresh = false
    }

    override fun onStop() {
        super.onStop()
        // onStop runs before the onResume of a later return, so the flag set here is seen there.
        needsRefresh = true
    }
}
