/*
 * Shows what a banner links to: a grid of products, or a grid of category, sub-category or brand
 * tiles, chosen by the "type" extra. onCreate reads the extras, builds encrypted request
 * parameters, shows the shimmer placeholder and sends at most one request. The reply arrives
 * either in onProductsResponse, which fills the RecyclerView, or in onResponse, which fills the
 * GridView; each then hides the shimmer. productSection holds the loaded products and is shared by
 * the binder, updateCartQuantity and onResume. After the activity has been stopped, onResume
 * refreshes cart quantities for products listed in Global.changedProductList, asking the server
 * when logged in (answered in onQuantityResponse) or reading AddToCartPref otherwise.
 */
package com.fennotro.ecommerce.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.BannerType
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductBinder
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter
import org.json.JSONArray
import org.json.JSONObject

class BannerActivityNew : BaseActivity(), GetProductsListener, ServerResponseListener,
    GetCartQuantityListener {

    /**
     * One tile parsed from the server's JSON array; id is passed on as the next screen's extra.
     */
    data class BannerItem(val id: String, val name: String, val image: String)

    /**
     * Grid adapter for non-product banners; bannerType picks which activity a tap opens, and any
     * value other than CATEGORY, SUB_CATEGORY or BRAND makes the tap do nothing.
     */
    class BannerAdapter(private val context: Context, private val activity: Activity, private val layoutId: Int, private val items: ArrayList<BannerItem>, private val bannerType: Int) : ArrayAdapter<BannerItem>(context, layoutId, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A fresh view is inflated on every call and convertView is ignored, so no row is
            // reused; with a null parent the root's XML layout params are not applied.
            val view: View = LayoutInflater.from(context).inflate(layoutId, null)
            val ivImage = view.findViewById<ImageView>(R.id.ivImage)
            val tvName = view.findViewById<TextView>(R.id.tvName)

            // Captured here so the click listener below uses this row's id rather than reading
            // items later.
            val id = items[position].id
            tvName.setText(items[position].name)
            val image = items[position].image
            // An empty image string falls back to the local placeholder instead of a network load.
            if (image != "")
                Global.loadImage(context, ivImage, image)
            else
                ivImage.setImageResource(R.drawable.image_placeholder_new)

            // The name passed on is read back from the TextView and trimmed, not taken from items.
            view.setOnClickListener {
                if (bannerType == BannerType.CATEGORY) {
                    val intent = Intent(context, CategoryDetailsActivity::class.java)
                    intent.putExtra("CategoryID", id)
                    intent.putExtra("CategoryName", tvName.text.toString().trim())
                    Global.startActivity(context, activity, intent)
                } else if (bannerType == BannerType.SUB_CATEGORY) {
                    val intent = Intent(context, SubCategoriesActivityNew::class.java)
                    intent.putExtra("SubCategoryID", id)
                    intent.putExtra("SubCategoryName", tvName.text.toString().trim())
                    Global.startActivity(context, activity, intent)
                } else if (bannerType == BannerType.BRAND) {
                    val intent = Intent(context, BrandsActivityNew::class.java)
                    intent.putExtra("BrandID", id)
                    intent.putExtra("BrandName", tvName.text.toString().trim())
                    // Only the brand screen also receives the image.
                    intent.putExtra("BrandImage", image)
                    Global.startActivity(context, activity, intent)
                }
            }
            return view
        }
    }

    /**
     * Set in onStop and cleared at the end of onResume, so the cart refresh runs only on a resume
     * that follows a stop, never on the first resume.
     */
    private var wasStopped = false
    /**
     * Parsed from the "type" extra in onCreate; compared against BannerType constants here and in
     * BannerAdapter.
     */
    private var bannerType: Int = 0
    private var bannerId: Int = 0
    /**
     * Assigned only in onProductsResponse; updateCartQuantity touches it only after finding a
     * match in productSection, which is empty until then.
     */
    private lateinit var adapter: MultiViewAdapter
    /**
     * Starts empty, so onResume's loop does nothing for category, sub-category and brand banners.
     */
    private var productSection = ListSection<Product>()

    /**
     * Scans every product's details for the given id, writes the new cart_quantity back and
     * redraws the whole list. The break leaves only the inner loop, so later products are still
     * scanned: with A holding d1,d2 and B holding d3, id d2 updates A, notifies once, then checks
     * B without a match.
     */
    private fun updateCartQuantity(productDetailsId: String, newQuantity: Int) {
        for (index in 0 until productSection.size()) {
            val product: Product = productSection[index]
            var details = product.details
            for (i in 0 until details.size) {
                val detail: ProductDetails = details[i]
                if (detail.product_details_id == productDetailsId) {
                    detail.cart_quantity = newQuantity
                    details[i] = detail
                    product.details = details
                    productSection[index] = product
                    adapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner)

        // Set up the toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.setSelected(true);

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // Get Intent Data
        if (intent.hasExtra("type") && intent.hasExtra("id")) {
            // Both extras must be strings holding integers; toInt throws on anything else.
            bannerType = intent.getStringExtra("type")!!.toInt()
            bannerId = intent.getStringExtra("id")!!.toInt()
            val params = HashMap<String, String>()
            // Every key and value goes through Global.encrypt before sending.
            params.put(Global.encrypt("b_id"), Global.encrypt(bannerId.toString()))
            params.put(
                Global.encrypt("customer_id"),
                Global.encrypt(Global.getCustomerID(this))
            )
            params.put(Global.encrypt("pincode"), Global.encrypt(Global.getPincode(this)))
            // Both grids stay hidden behind the shimmer until a reply arrives.
            findViewById<RecyclerView>(R.id.rvProducts).visibility = View.GONE
            findViewById<GridView>(R.id.gvProducts).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility =
                View.VISIBLE
            // PRODUCT banners use GetProducts, answered in onProductsResponse; every other type
            // uses ServerRequest, answered in onResponse.
            if (bannerType== BannerType.PRODUCT) {
                val getProducts = GetProducts(
                    this,
                    this,
                    URLPaths.GET_BANNER_PRODUCTS,
                    params,
                    this,
                    false
                )
                getProducts.sendRequest()
            } else {
                val request = ServerRequest(
                    this,
                    this,
                    URLPaths.GET_BANNER_CATEGORY_SUBCATEGORY_BRAND,
                    params,
                    this,
                    false
                )
                request.execute()
            }
        }
    }

    override fun onProductsResponse(productsList: ArrayList<Product>) {
        // A new adapter and a new section are built on every reply, replacing whatever was shown
        // before.
        adapter = MultiViewAdapter()
        findViewById<RecyclerView>(R.id.rvProducts).adapter = adapter
        val manager = GridLayoutManager(this, 2)
        // Span sizes come from the adapter, and setSpanCount below must match the manager's count
        // of 2.
        manager.spanSizeLookup = adapter.spanSizeLookup
        findViewById<RecyclerView>(R.id.rvProducts).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvProducts).layoutManager = manager
        productSection = ListSection()
        productSection.addAll(productsList)
        // The binder gets the adapter and the section so it can reach the same products
        // updateCartQuantity edits.
        adapter.registerItemBinders(ProductBinder(this, this, R.layout.product_item_view_6, adapter, productSection))
        adapter.setSpanCount(manager.spanCount)
        adapter.addSection(productSection)
        // Every kind of data change invalidates item decorations so spacing is recomputed after
        // rows change.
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

            override fun onItemRangeMoved(
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {
                findViewById<RecyclerView>(R.id.rvProducts).invalidateItemDecorations()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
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
        // Swaps the shimmer for the product list only after the section is attached.
        findViewById<RecyclerView>(R.id.rvProducts).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility =
            View.GONE
    }

    /**
     * Reply to a GetCartQuantity request sent from onResume; applies the server's count to the
     * matching row.
     */
    override fun onQuantityResponse(productDetailsId: String, quantity: Int) {
        updateCartQuantity(productDetailsId, quantity)
    }

    /**
     * On error nothing changes, so the shimmer stays visible. A parse failure stops the loop but
     * keeps items already read: with three elements and the second lacking "image", only the first
     * is shown.
     */
    override fun onResponse(response: String, isError: Boolean) {
        if (!isError) {
            val itemList = ArrayList<BannerItem>()
            try {
                val jArray = JSONArray(response)
                for (i in 0 until jArray.length()) {
                    val jsonObject: JSONObject = jArray.getJSONObject(i)
                    val id: String = jsonObject.getString("id")
                    val name: String = jsonObject.getString("name")
                    val image: String = jsonObject.getString("image")
                    val item = BannerItem(id, name, image)
                    itemList.add(item)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            findViewById<GridView>(R.id.gvProducts).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_products_view).visibility =
                View.GONE
            // This local adapter shadows the adapter field and is not stored.
            val adapter = BannerAdapter(this, this, R.layout.banner_view, itemList, bannerType)
            findViewById<GridView>(R.id.gvProducts).adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        if (wasStopped) {
            // Walks every detail of every product and acts only on ids in
            // Global.changedProductList; this code only reads that list.
            for (index in 0 until productSection.size()) {
                val product: Product = productSection[index]
                var details = product.details
                for (i in 0 until details.size) {
                    val detail: ProductDetails = details[i]
                    val productDetailsId: String = detail.product_details_id
                    if (Global.changedProductList.contains(productDetailsId)) {
                        if (Global.isLogin(this)) {
                            // One asynchronous request per changed id; each answer arrives
                            // separately in onQuantityResponse.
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
                            val addToCartPref = AddToCartPref(this)
                            val quantity: String = addToCartPref.getQuantity(productDetailsId)
                            var qty = 0
                            // A quantity that does not parse as an integer leaves qty at 0.
                            try {
                                qty = quantity.toInt()
                            } catch (e: Exception) {
                            }
                            updateCartQuantity(productDetailsId, qty)
                        }
                    }
                }
            }
        }
        // Cleared on every resume, so only the next stop re-enables the refresh.
        wasStopped = false
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
    }
}
