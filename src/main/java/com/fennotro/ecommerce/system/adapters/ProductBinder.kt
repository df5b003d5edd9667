/*
 * Shows each Product of listSection as a card in a MultiViewAdapter and sends cart changes made on
 * that card. bindViewHolder fills the parts that do not depend on size, then sets the size
 * spinner, and the spinner's selection listener fills price, discount, offer, stock and cart
 * count. The add, plus and minus clicks read ids back from the card's text views and call
 * CartRequest, with the holder as callback. On success the holder gets the new quantity, from the
 * server when logged in or from AddToCartPref otherwise. It writes that quantity into the matching
 * ProductDetails in listSection and redraws the whole adapter, and chosenDetailsIds keeps each
 * card's size across that redraw.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.CartRequest
import com.fennotro.ecommerce.system.requests.CartResponse
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.skydoves.androidribbon.ShimmerRibbonView

import java.math.BigDecimal
import java.math.RoundingMode

import mva2.adapter.ItemBinder
import mva2.adapter.ItemViewHolder
import mva2.adapter.ListSection
import mva2.adapter.MultiViewAdapter

/**
 * resource is the layout inflated for every card; adapter and listSection are the ones this binder
 * updates and redraws after a cart change.
 */
class ProductBinder(
    val context: Context,
    val activity: Activity,
    val resource: Int,
    val adapter: MultiViewAdapter,
    val listSection: ListSection<Product>
) : ItemBinder<Product, ProductBinder.ProductViewHolder>() {

    // The size chosen on each product's card, as product id to details id. A redraw (each cart
    // change redraws every card) may hand a product another holder, so the holder cannot keep it.
    private val chosenDetailsIds = HashMap<String, String>()

    /**
     * Only Product items are routed to this binder.
     */
    override fun canBindData(item: Any?): Boolean {
        return item is Product
    }

    /**
     * parent is asserted non-null, so a null parent throws here.
     */
    override fun createViewHolder(parent: ViewGroup?): ProductViewHolder {
        return ProductViewHolder(inflate(parent!!, resource))
    }

    /**
     * Both arguments are asserted non-null. Fields that depend on the chosen size are left to the
     * spinner listener set up in the holder's init.
     */
    override fun bindViewHolder(holder: ProductViewHolder?, item: Product?) {
        // Assigning paintFlags replaces every other flag on these views with strike-through alone,
        // so the old price reads as struck out.
        holder!!.tvRupeeSymbol.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        holder.tvAmountPrevious.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        // A non-empty image goes to Global.loadImage; otherwise the placeholder is set, so a
        // recycled card never keeps the picture of an earlier product.
        if (item!!.image != "") {
            Global.loadImage(context, holder.ivProductImage, item.image)
        } else {
            holder.ivProductImage.setImageResource(R.drawable.image_placeholder_new)
        }

        // Set before the spinner is changed, because the selection listener uses this text as the
        // key in chosenDetailsIds and action 0 sends it on.
        holder.tvProductID.text = item.product_id
        // ArrayAdapter shows each ProductDetails through its toString in the tvSize view.
        holder.spSize.adapter = ArrayAdapter(context, R.layout.size_view, com.fennotro.mykirana.R.id.tvSize, item.details)
        // The new spinner adapter starts at the first size, so the size chosen before is chosen
        // again; its selection then fills the card.
        holder.spSize.setSelection(item.details.indexOfFirst { it.product_details_id == chosenDetailsIds[item.product_id] }.coerceAtLeast(0))
        // With no sizes nothing is selected, so nothing of the product a recycled card showed
        // before may stay.
        if (item.details.isEmpty()) {
            holder.tvProductDetailsID.text = ""
            // "0" is the same value the selection listener writes when a size has no offer.
            holder.tvOfferDetailsID.text = "0"
            holder.on_offer_view.visibility = View.GONE
            holder.ribbon_view.visibility = View.INVISIBLE
            holder.tvRupeeSymbol.visibility = View.GONE
            holder.tvAmountPrevious.visibility = View.GONE
            holder.tvAmount.text = ""
        }
        // The Marathi name is shown only when the current locale is "mr".
        holder.tvProductName.text = if (Global.getCurrentLocale(context) == "mr") item.product_name_marathi else item.product_name

        // An unparseable rating counts as zero, which hides the rating.
        val avgRating = try {
            item.avg_rating.toBigDecimal()
        } catch (e: Exception) {
            BigDecimal.ZERO
        }

        // compareTo is used because BigDecimal.equals also compares scale, so "0.0" would not
        // equal ZERO but does compare as zero.
        if (avgRating.compareTo(BigDecimal.ZERO) == 0) {
            holder.rating_layout.visibility = View.INVISIBLE
        } else {
            // One decimal, half up, with trailing zeros dropped: 4.25 shows "4.3", 3.96 rounds to
            // 4.0 and shows "4". toPlainString keeps 10 as "10" rather than the "1E+1" that
            // stripTrailingZeros alone would give.
            val rating = avgRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
            holder.rating_layout.visibility = View.VISIBLE
            holder.tvRating.text = rating
        }
    }

    /**
     * Inner, so it reaches the binder's context, activity, adapter, listSection and
     * chosenDetailsIds. It is also the callback for cart requests and quantity lookups.
     */
    inner class ProductViewHolder(itemView: View) : ItemViewHolder<Product>(itemView), CartResponse, GetCartQuantityListener {

        var ribbon_view: ShimmerRibbonView = itemView.findViewById(com.fennotro.mykirana.R.id.ribbon_view)
        var details_layout: LinearLayout = itemView.findViewById(R.id.details_layout)
        var ivProductImage: ImageView = itemView.findViewById(com.fennotro.mykirana.R.id.ivProductImage)
        var tvProductName: TextView = itemView.findViewById(com.fennotro.mykirana.R.id.tvProductName)
        var tvRupeeSymbol: TextView = itemView.findViewById(com.fennotro.mykirana.R.id.tvRupeeSymbol)
        var tvAmountPrevious: TextView = itemView.findViewById(com.fennotro.mykirana.R.id.tvAmountPrevious)
        var tvAmount: TextView = itemView.findViewById(com.fennotro.mykirana.R.id.tvAmount)
        var add_layout: LinearLayout = itemView.findViewById(R.id.add_layout)
        var count_layout: LinearLayout = itemView.findViewById(R.id.count_layout)
        var imgBtnRemove: ImageButton = itemView.findViewById(R.id.imgBtnRemove)
        var tvCount: TextView = itemView.findViewById(R.id.tvCount)
        var imgBtnAdd: ImageButton = itemView.findViewById(R.id.imgBtnAdd)
        var tvProductDetailsID: TextView = itemView.findViewById(com.fennotro.mykirana.R.id.tvProductDetailsID)
        var tvOfferDetailsID: TextView = itemView.findViewById(R.id.tvOfferDetailsID)
        var on_offer_view: ShimmerRibbonView = itemView.findViewById(com.fennotro.mykirana.R.id.on_offer_view)
        var rating_layout: LinearLayout = itemView.findViewById(com.fennotro.mykirana.R.id.rating_layout)
        var tvRating: TextView = itemView.findViewById(com.fennotro.mykirana.R.id.tvRating)
        var tvProductID: TextView = itemView.findViewById(R.id.tvProductID)
        var spSize: Spinner = itemView.findViewById(R.id.spSize)
        var tvSoldOut: TextView = itemView.findViewById(com.fennotro.mykirana.R.id.tvSoldOut)

        /**
         * Listeners are attached once per holder, not once per bind. They read the card's current
         * views, so they act on whichever product is bound at the time.
         */
        init {
            // The numbers 0 to 3 choose the branch in ProductActionListener.onClick.
            details_layout.setOnClickListener(ProductActionListener(0, this))

            spSize.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val productDetails = spSize.selectedItem as ProductDetails
                    // Stored under the product id the card shows now, so the next bind chooses
                    // this size again.
                    chosenDetailsIds[tvProductID.text.toString()] = productDetails.product_details_id

                    // The cart actions read this id back as the size to add or remove.
                    tvProductDetailsID.text = productDetails.product_details_id

                    // A size already in the cart shows the counter with its quantity. Otherwise
                    // the add button shows and the count is reset to "1", the value the add action
                    // starts from.
                    if (productDetails.cart_quantity > 0) {
                        tvCount.text = productDetails.cart_quantity.toString()
                        add_layout.visibility = View.INVISIBLE
                        count_layout.visibility = View.VISIBLE
                    } else {
                        tvCount.text = "1"
                        add_layout.visibility = View.VISIBLE
                        count_layout.visibility = View.INVISIBLE
                    }

                    // An offer_details_id other than the string "null" means an offer applies: its
                    // rate is used and its id is kept for cart requests. Otherwise the product's
                    // own discount_rate is used and the id is "0". Any unparseable rate counts as
                    // zero.
                    val discountRate = if (productDetails.offer_details_id != "null") {
                        on_offer_view.visibility = View.VISIBLE
                        tvOfferDetailsID.text = productDetails.offer_details_id

                        try {
                            productDetails.offer_discount_rate.toBigDecimal()
                        } catch (e: Exception) {
                            BigDecimal.ZERO
                        }
                    } else {
                        on_offer_view.visibility = View.GONE
                        tvOfferDetailsID.text = "0"

                        try {
                            productDetails.discount_rate.toBigDecimal()
                        } catch (e: Exception) {
                            BigDecimal.ZERO
                        }
                    }

                    val unitPrice = try {
                        productDetails.unit_price.toBigDecimal()
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }

                    // Example: unit price 250 at 12.5 shows "12.5 % OFF", the old price "250", and
                    // 250 - 3125/100 = 218.75, which rounds half up to "219". Dividing by 100
                    // always terminates, so divide without a rounding mode cannot throw here.
                    if (discountRate > BigDecimal.ZERO) {
                        ribbon_view.visibility = View.VISIBLE
                        ribbon_view.ribbon.text = "${discountRate.stripTrailingZeros().toPlainString()} % OFF"
                        tvRupeeSymbol.visibility = View.VISIBLE
                        tvAmountPrevious.visibility = View.VISIBLE
                        tvAmountPrevious.text = unitPrice.stripTrailingZeros().toPlainString()
                        val amount = (unitPrice - (discountRate * unitPrice).divide(BigDecimal(100))).setScale(0, RoundingMode.HALF_UP)
                        tvAmount.text = amount.toPlainString()
                    } else {
                        ribbon_view.visibility = View.INVISIBLE
                        tvRupeeSymbol.visibility = View.GONE
                        tvAmountPrevious.visibility = View.GONE
                        // With no discount the unit price is shown unrounded, only without
                        // trailing zeros: 49.50 shows "49.5".
                        tvAmount.text = unitPrice.stripTrailingZeros().toPlainString()
                    }

                    // A size counts as sold out when total_stock is null or at most
                    // STOCK_THRESHOLD_VALUE, and then add, plus and minus are disabled. The else
                    // branch enables them again, because a recycled card may have been disabled by
                    // an earlier product.
                    productDetails.total_stock?.let {
                        if (it <= Global.STOCK_THRESHOLD_VALUE) {
                            tvSoldOut.visibility = View.VISIBLE
                            add_layout.isEnabled = false
                            imgBtnAdd.isEnabled = false
                            imgBtnRemove.isEnabled = false
                        } else {
                            tvSoldOut.visibility = View.INVISIBLE
                            add_layout.isEnabled = true
                            imgBtnAdd.isEnabled = true
                            imgBtnRemove.isEnabled = true
                        }
                    } ?: run {
                        tvSoldOut.visibility = View.VISIBLE
                        add_layout.isEnabled = false
                        imgBtnAdd.isEnabled = false
                        imgBtnRemove.isEnabled = false
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            add_layout.setOnClickListener(ProductActionListener(1, this))
            imgBtnAdd.setOnClickListener(ProductActionListener(2, this))
            imgBtnRemove.setOnClickListener(ProductActionListener(3, this))
        }

        /**
         * A failed request changes nothing. On success the options menu is rebuilt, and the new
         * quantity is either asked of the server, which answers in onQuantityResponse, or read
         * from AddToCartPref, where an unparseable value counts as 0.
         */
        override fun onCartResponse(status: Boolean, productDetailsId: String) {
            if (status) {
                activity.invalidateOptionsMenu()

                if (Global.isLogin(context)) {
                    val getCartQuantity = GetCartQuantity(context, activity, URLPaths.PRODUCT_CART_QUANTITY, productDetailsId, this, true)
                    getCartQuantity.sendRequest()
                } else {
                    val quantity = AddToCartPref(context).getQuantity(productDetailsId)

                    val cartQuantity = try {
                        quantity.toInt()
                    } catch (e: Exception) {
                        0
                    }

                    updateCartQuantity(productDetailsId, cartQuantity)
                }
            }
        }

        override fun onQuantityResponse(productDetailsId: String, quantity: Int) {
            updateCartQuantity(productDetailsId, quantity)
        }

        /**
         * Scans every product and each of its sizes. On a match it sets cart_quantity, writes the
         * objects back and redraws the whole adapter, which rebinds every card. break leaves only
         * the inner loop, so the remaining products are still scanned, and each further match
         * redraws again.
         */
        fun updateCartQuantity(productDetailsId: String, quantity: Int) {
            for (i in 0 until listSection.size()) {
                val data = listSection[i]
                val productDetailsArray = data.details

                for (j in 0 until productDetailsArray.size) {
                    val productDetails = productDetailsArray[j]
                    if (productDetails.product_details_id == productDetailsId) {
                        productDetails.cart_quantity = quantity
                        productDetailsArray[j] = productDetails
                        data.details = productDetailsArray
                        listSection[i] = data
                        adapter.notifyDataSetChanged()
                        break
                    }
                }
            }
        }

        /**
         * holder is typed Any and cast back to ProductViewHolder on each click; a holder of
         * another type would throw there.
         */
        inner class ProductActionListener(
            private val action: Int, private val holder: Any
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                val h = holder as ProductViewHolder

                when (action) {
                    0 -> { // Navigate to ProductDetailActivity
                        val intent = Intent(context, ProductDetailActivity::class.java)
                        intent.putExtra("ProductID", h.tvProductID.text.toString().trim())
                        intent.putExtra("ProductName", h.tvProductName.text.toString().trim())
                        Global.startActivity(context, activity, intent)
                    }
                    1 -> { // Add To Cart
                        // The counter is shown at once, before the request answers.
                        h.add_layout.visibility = View.INVISIBLE
                        h.count_layout.visibility = View.VISIBLE

                        val productDetailsId: String = h.tvProductDetailsID.text.toString().trim()
                        val offerDetailsId: String = h.tvOfferDetailsID.text.toString().trim()
                        // Starts at 1, the count shown while the size is not in the cart.
                        val quantity = "1"

                        CartRequest.addToCart(context, activity, productDetailsId, offerDetailsId, quantity, h, false)
                    }

                    2 -> { // Increase Quantity
                        // The request carries the new total, not the step: tvCount "3" sends "4",
                        // and an unreadable count counts as 0, so it sends "1".
                        val count = try {
                            h.tvCount.text.toString().trim().toInt()
                        } catch (e: Exception) {
                            0
                        } + 1

                        val productDetailsId: String = h.tvProductDetailsID.text.toString().trim()
                        val offerDetailsId: String = h.tvOfferDetailsID.text.toString().trim()
                        val quantity = count.toString()

                        CartRequest.addToCart(context, activity, productDetailsId, offerDetailsId, quantity, h, false)
                    }

                    3 -> { // Decrease Quantity
                        val count = try {
                            h.tvCount.text.toString().trim().toInt()
                        } catch (e: Exception) {
                            0
                        }

                        // A count of 1 or less sends nothing, so this button never takes the
                        // quantity below 1. tvCount "3" asks removeFromCart for "2".
                        if (count > 1) {
                            val productDetailsId: String = h.tvProductDetailsID.text.toString().trim()
                            val offerDetailsId: String = h.tvOfferDetailsID.text.toString().trim()
                            val quantity = (count - 1).toString()

                            CartRequest.removeFromCart(context, activity, productDetailsId, offerDetailsId, quantity, h, false)
                        }
                    }
                }
            }
        }
    }
}
