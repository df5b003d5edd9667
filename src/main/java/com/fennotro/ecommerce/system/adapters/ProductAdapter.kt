/*
 * Renders each product as a list row showing its image, rating, name, a chosen size variant with
 * its price and discount, and cart controls, and keeps those controls in step with the cart.
 * getView fills a row from the product and its picked variant. It stores the variant id, offer id
 * and cart quantity in hidden views that the click handlers read back. Add, plus and minus clicks
 * go to CartRequest with this adapter as listener. onCartResponse then either asks the server for
 * the variant's quantity, which onQuantityResponse writes into the product list, or, for a guest,
 * redraws straight from AddToCartPref, so counts change on screen only after a response.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.requests.CartRequest
import com.fennotro.ecommerce.system.requests.CartResponse
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.fennotro.mykirana.R
import com.skydoves.androidribbon.ShimmerRibbonView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Serves two callbacks: CartResponse after a cart change, and GetCartQuantityListener with the
 * server quantity of one variant. The products list is read by getView and onQuantityResponse,
 * while ArrayAdapter itself counts rows from the list given to its constructor.
 */
class ProductAdapter(
    internal val context: Context,
    private val activity: Activity,
    private val layoutResource: Int,
    private var products: ArrayList<Product>
) : ArrayAdapter<Product>(context, layoutResource, products), CartResponse, GetCartQuantityListener {

    // Positions whose quantity controls are currently shown instead of the add button
    val count_layout_indexes = ArrayList<Int>()

    /**
     * Shows the given products from now on. The list may be the one already shown, changed in
     * place.
     */
    fun updateList(list: ArrayList<Product>) {
        // The copy is taken before clear() because ArrayAdapter keeps the constructor's list
        // itself as its storage. When list is that same object, clear() would empty it and addAll
        // would then add nothing.
        val items = ArrayList(list)
        // getView and onQuantityResponse read products, so it must point to the new list before
        // the redraw that clear and addAll trigger.
        products = list
        clear()
        addAll(items)
    }

     /**
      * Builds or refreshes one row: it picks the variant to show, works out its price, then sets
      * listeners and the add/count controls. Listeners are set again on each call, replacing those
      * bound for the row's earlier position, so they capture the current position, variant list
      * and holder.
      */
     override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder

        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            // With a null root the layout's own root LayoutParams are not applied when inflating.
            view = LayoutInflater.from(context).inflate(layoutResource, null)
            holder.ribbonView = view.findViewById(R.id.ribbon_view)
            holder.sizeText = view.findViewById(R.id.tvSize)
            holder.detailsLayout = view.findViewById(com.fennotro.ecommerce.R.id.details_layout)
            holder.productImage = view.findViewById(R.id.ivProductImage)
            holder.productName = view.findViewById(R.id.tvProductName)
            holder.rupeeSymbol = view.findViewById(R.id.tvRupeeSymbol)
            holder.amountPrevious = view.findViewById(R.id.tvAmountPrevious)
            holder.amount = view.findViewById(R.id.tvAmount)
            holder.addLayout = view.findViewById(com.fennotro.ecommerce.R.id.add_layout)
            holder.countLayout = view.findViewById(com.fennotro.ecommerce.R.id.count_layout)
            holder.removeButton = view.findViewById(com.fennotro.ecommerce.R.id.imgBtnRemove)
            holder.count = view.findViewById(com.fennotro.ecommerce.R.id.tvCount)
            holder.addButton = view.findViewById(com.fennotro.ecommerce.R.id.imgBtnAdd)
            holder.productDetailsId = view.findViewById(R.id.tvProductDetailsID)
            holder.quantity = view.findViewById(com.fennotro.ecommerce.R.id.tvQuantity)
            holder.offerDetailsId = view.findViewById(com.fennotro.ecommerce.R.id.tvOfferDetailsID)
            holder.onOfferView = view.findViewById(R.id.on_offer_view)
            holder.ratingLayout = view.findViewById(R.id.rating_layout)
            holder.rating = view.findViewById(R.id.tvRating)
            view.tag = holder
        } else {
            // Every row inflated above carries its holder as tag, so a recycled view yields its
            // holder and no lookups are repeated.
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        // Both views are struck through on every bind; they are only made visible when a positive
        // rate is shown.
        holder.rupeeSymbol!!.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        holder.amountPrevious!!.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        val image = products[position].image
        // An empty image string falls back to the placeholder, which also replaces whatever image
        // a recycled row showed.
        if (image != "") {
            Global.loadImage(context, holder.productImage!!, image)
        } else {
            holder.productImage!!.setImageResource(com.fennotro.ecommerce.R.drawable.image_placeholder_new)
        }

        // Only the exact text "0" hides the rating, so a value such as "0.0" is still shown.
        // INVISIBLE keeps the rating's space in the row.
        if (products[position].avg_rating != "0") {
            holder.ratingLayout!!.visibility = View.VISIBLE
            holder.rating!!.text = products[position].avg_rating
        } else {
            holder.ratingLayout!!.visibility = View.INVISIBLE
        }

        // productId and productDetailsList are captured by the click listeners below, which run
        // after this call has returned.
        val productId = products[position].product_id
        val productDetailsList = products[position].details
        // With no variants, the size, price and id views are cleared, so a recycled row keeps
        // nothing of the product it showed before.
        if (productDetailsList.size > 0) {
            // A row drawn again for the same product (each cart change redraws the list) keeps the
            // variant picked from the size menu, whose id the row still holds; otherwise the first
            // variant is shown. ListView gives each position back its own row on a redraw.
            val details = productDetailsList.firstOrNull { it.product_details_id == holder.productDetailsId!!.text.toString() } ?: productDetailsList[0]
            // The hidden id view is the row's record of the selected variant; the size menu, the
            // cart buttons and the guest lookup at the end all read it back.
            holder.productDetailsId!!.text = details.product_details_id
            // The variant's cart_quantity, read back by the logged-in branch at the end to choose
            // between the add button and the count controls.
            holder.quantity!!.text = details.cart_quantity.toString()

            var offerDiscountRate = BigDecimal.ZERO

            // Any offer id other than the text "null" marks an offer, and then the offer's own
            // rate is used, otherwise the variant's plain discount_rate. A rate that does not
            // parse counts as zero.
            if (details.offer_details_id != "null") {
                holder.onOfferView!!.visibility = View.VISIBLE
                holder.offerDetailsId!!.text = details.offer_details_id
                try {
                    offerDiscountRate = BigDecimal(details.offer_discount_rate)
                } catch (e: Exception) {
                    offerDiscountRate = BigDecimal.ZERO
                }
            } else {
                holder.onOfferView!!.visibility = View.GONE
                // "0" is the offer id sent with cart requests when the variant has no offer.
                holder.offerDetailsId!!.text = "0"
                try {
                    offerDiscountRate = BigDecimal(details.discount_rate)
                } catch (e: Exception) {
                    offerDiscountRate = BigDecimal.ZERO
                }
            }

            // compareTo is used because BigDecimal.equals also compares scale, so "0.00" would not
            // equal ZERO. A positive rate from either source counts here, so a plain discount also
            // gets the ribbon and struck price while onOfferView stays hidden.
            val hasOffer = offerDiscountRate.compareTo(BigDecimal.ZERO) > 0

            var size: BigDecimal
            try {
                size = BigDecimal(details.size)
            } catch (e: Exception) {
                size = BigDecimal.ZERO
            }
            // stripTrailingZeros with toPlainString turns "500.00" into "500" rather than "5E+2",
            // and "0.50" into "0.5"; a size that does not parse shows as "0".
            holder.sizeText!!.text = StringBuilder().append(size.stripTrailingZeros().toPlainString()).append(" ").append(MeasurementUnits.getShortName(details.unit_name)).toString()

            var mrp: BigDecimal
            try {
                mrp = BigDecimal(details.unit_price)
            } catch (e: Exception) {
                mrp = BigDecimal.ZERO
            }

            if (hasOffer) {
                holder.ribbonView!!.visibility = View.VISIBLE
                // A rate of "12.50", for example, shows as "12.5 % OFF".
                holder.ribbonView!!.ribbon.text = "${offerDiscountRate.stripTrailingZeros().toPlainString()} % OFF"

                // Subtracts the rate's percentage and rounds half up to whole units: price 45 at
                // 10 gives 45 - 4.5 = 40.5, shown as 41; price 199 at 15 gives 169.15, shown as
                // 169. Dividing by 100 always terminates, so the exact divide cannot throw.
                val discountedPrice = mrp.subtract((mrp * offerDiscountRate).divide(100.toBigDecimal())).setScale(0, RoundingMode.HALF_UP)
                holder.rupeeSymbol!!.visibility = View.VISIBLE
                holder.amountPrevious!!.visibility = View.VISIBLE
                holder.amountPrevious!!.text = mrp.stripTrailingZeros().toPlainString()
                holder.amount!!.text = discountedPrice.toPlainString()
            } else {
                // Without a positive rate only the plain price shows; the ribbon stays INVISIBLE
                // to hold its space while the struck price is removed with GONE.
                holder.ribbonView!!.visibility = View.INVISIBLE
                holder.rupeeSymbol!!.visibility = View.GONE
                holder.amountPrevious!!.visibility = View.GONE
                holder.amount!!.text = mrp.stripTrailingZeros().toPlainString()
            }
        } else {
            // With no variants every price and id view is reset, and quantity "0" puts the
            // logged-in branch at the end on the add button.
            holder.ribbonView!!.visibility = View.INVISIBLE
            holder.sizeText!!.visibility = View.VISIBLE
            holder.productDetailsId!!.text = ""
            holder.quantity!!.text = "0"
            holder.onOfferView!!.visibility = View.GONE
            holder.offerDetailsId!!.text = "0"
            holder.sizeText!!.text = ""
            holder.rupeeSymbol!!.visibility = View.GONE
            holder.amountPrevious!!.visibility = View.GONE
            holder.amount!!.text = ""
        }
        holder.productName!!.text = products[position].product_name

        // The menu is built on each tap, one entry per variant, from the list captured for this
        // position.
        holder.sizeText!!.setOnClickListener {
            val popup = PopupMenu(context, holder.sizeText)

            for (i in productDetailsList.indices) {
                val details = productDetailsList[i]
                var size: BigDecimal
                try {
                    size = BigDecimal(details.size)
                } catch (e: Exception) {
                    size = BigDecimal.ZERO
                }
                val sizeString = StringBuilder().append(size.stripTrailingZeros().toPlainString()).append(" ").append(MeasurementUnits.getShortName(details.unit_name)).toString()
                // The item id is the variant id parsed as a number, and its order is the list
                // index i, which the click handler uses to find the variant again; entries appear
                // in list order.
                popup.menu.add(0, details.product_details_id.toInt(), i, sizeString)
            }

            // Repeats the row's variant rendering for the chosen entry, then resets the add/count
            // controls, because cart state is kept per variant.
            popup.setOnMenuItemClickListener { item ->
                val details = productDetailsList[item.order]
                holder.productDetailsId!!.text = details.product_details_id
                holder.quantity!!.text = details.cart_quantity.toString()
                var offerDiscountRate = BigDecimal.ZERO

                if (details.offer_details_id != "null") {
                    holder.onOfferView!!.visibility = View.VISIBLE
                    holder.offerDetailsId!!.text = details.offer_details_id
                    try {
                        offerDiscountRate = BigDecimal(details.offer_discount_rate)
                    } catch (e: Exception) {
                        offerDiscountRate = BigDecimal.ZERO
                    }
                } else {
                    holder.onOfferView!!.visibility = View.GONE
                    holder.offerDetailsId!!.text = "0"
                    try {
                        offerDiscountRate = BigDecimal(details.discount_rate)
                    } catch (e: Exception) {
                        offerDiscountRate = BigDecimal.ZERO
                    }
                }

                val hasOffer = offerDiscountRate.compareTo(BigDecimal.ZERO) > 0

                var size: BigDecimal
                try {
                    size = BigDecimal(details.size)
                } catch (e: Exception) {
                    size = BigDecimal.ZERO
                }
                holder.sizeText!!.text = StringBuilder().append(size.stripTrailingZeros().toPlainString()).append(" ").append(MeasurementUnits.getShortName(details.unit_name)).toString()
                var mrp: BigDecimal
                try {
                    mrp = BigDecimal(details.unit_price)
                } catch (e: Exception) {
                    mrp = BigDecimal.ZERO
                }

                if (hasOffer) {
                    holder.ribbonView!!.visibility = View.VISIBLE
                    holder.ribbonView!!.ribbon.text = "${offerDiscountRate.stripTrailingZeros().toPlainString()} % OFF"

                    val discountedPrice = mrp.subtract((mrp * offerDiscountRate).divide(100.toBigDecimal())).setScale(0, RoundingMode.HALF_UP)
                    holder.rupeeSymbol!!.visibility = View.VISIBLE
                    holder.amountPrevious!!.visibility = View.VISIBLE
                    holder.amountPrevious!!.text = mrp.stripTrailingZeros().toPlainString()
                    holder.amount!!.text = discountedPrice.toPlainString()
                } else {
                    holder.ribbonView!!.visibility = View.INVISIBLE
                    holder.rupeeSymbol!!.visibility = View.GONE
                    holder.amountPrevious!!.visibility = View.GONE
                    holder.amount!!.text = mrp.stripTrailingZeros().toPlainString()
                }

                // Logged in, the count comes from the cart_quantity just written to the quantity
                // view; as a guest it comes from AddToCartPref under the new variant id, where any
                // non-empty value means the variant is in the cart.
                if (Global.isLogin(context)) {
                    var count = 0
                    try {
                        count = holder.quantity!!.text.toString().trim().toInt()
                    } catch (e: Exception) {
                    }

                    if (count > 0) {
                        holder.addLayout!!.visibility = View.INVISIBLE
                        holder.countLayout!!.visibility = View.VISIBLE

                        count_layout_indexes.add(position)
                        holder.count!!.text = count.toString()
                    } else {
                        holder.addLayout!!.visibility = View.VISIBLE
                        holder.countLayout!!.visibility = View.INVISIBLE

                        count_layout_indexes.remove(position)
                        holder.count!!.text = "1"
                    }
                } else {
                    val pref = AddToCartPref(context)
                    val productDetailsId = holder.productDetailsId!!.text.toString().trim()
                    val count = pref.getQuantity(productDetailsId)
                    if (count != "") {
                        holder.addLayout!!.visibility = View.INVISIBLE
                        holder.countLayout!!.visibility = View.VISIBLE

                        count_layout_indexes.add(position)
                        holder.count!!.text = count
                    } else {
                        holder.addLayout!!.visibility = View.VISIBLE
                        holder.countLayout!!.visibility = View.INVISIBLE

                        count_layout_indexes.remove(position)
                        holder.count!!.text = "1"
                    }
                }
                true
            }
            popup.show()
        }

        // Shows the count controls at once, before any response, and adds one unit of the selected
        // variant. The count text itself changes only when the redraw after onCartResponse sets
        // it.
        holder.addLayout!!.setOnClickListener {
            holder.addLayout!!.visibility = View.INVISIBLE
            holder.countLayout!!.visibility = View.VISIBLE

            count_layout_indexes.add(position)
            val productDetailsId = holder.productDetailsId!!.text.toString().trim()
            val offerDetailsId = holder.offerDetailsId!!.text.toString().trim()
            CartRequest.addToCart(context, activity, productDetailsId, offerDetailsId, "1", this, false)
        }

        if (count_layout_indexes.contains(position)) {
            holder.addLayout!!.visibility = View.INVISIBLE
            holder.countLayout!!.visibility = View.VISIBLE
        } else {
            holder.addLayout!!.visibility = View.VISIBLE
            holder.countLayout!!.visibility = View.INVISIBLE
        }

        // Sends the new total, not a step: a count showing 3 sends "4". A count that does not
        // parse counts as 0, so "1" is sent.
        holder.addButton!!.setOnClickListener {
            var count = 0
            try {
                count = holder.count!!.text.toString().trim().toInt()
            } catch (e: Exception) {
            }
            count += 1
            val productDetailsId = holder.productDetailsId!!.text.toString().trim()
            val offerDetailsId = holder.offerDetailsId!!.text.toString().trim()
            CartRequest.addToCart(context, activity, productDetailsId, offerDetailsId, count.toString(), this, false)
        }
        holder.removeButton!!.setOnClickListener {
            var count = 0
            try {
                count = holder.count!!.text.toString().trim().toInt()
            } catch (e: Exception) {
            }
            // Only counts above 1 are sent, so this button lowers 3 to "2" but does nothing at 1,
            // and never takes a variant out of the cart.
            if (count > 1) {
                count -= 1
                val productDetailsId = holder.productDetailsId!!.text.toString().trim()
                val offerDetailsId = holder.offerDetailsId!!.text.toString().trim()
                CartRequest.removeFromCart(context, activity, productDetailsId, offerDetailsId, count.toString(), this, false)
            }
        }

        // Opens the product page with the product id and the name as shown in the row.
        holder.detailsLayout!!.setOnClickListener {
            val intent = Intent(context, ProductDetailActivity::class.java)
            intent.putExtra("ProductID", productId)
            intent.putExtra("ProductName", holder.productName!!.text.toString().trim())
            Global.startActivity(context, activity, intent)
        }

        // Has the final say on the controls for this bind. Logged in, a positive server quantity
        // shows the count controls; as a guest, a stored quantity for the selected variant does. A
        // quantity text that does not parse counts as 0. Otherwise the count text is reset to "1"
        // for the next add.
        if (Global.isLogin(context)) {
            var count = 0
            try {
                count = holder.quantity!!.text.toString().trim().toInt()
            } catch (e: Exception) {
            }

            if (count > 0) {
                holder.addLayout!!.visibility = View.INVISIBLE
                holder.countLayout!!.visibility = View.VISIBLE

                count_layout_indexes.add(position)
                holder.count!!.text = count.toString()
            } else {
                holder.addLayout!!.visibility = View.VISIBLE
                holder.countLayout!!.visibility = View.INVISIBLE

                count_layout_indexes.remove(position)
                holder.count!!.text = "1"
            }
        } else {
            val pref = AddToCartPref(context)
            val productDetailsId = holder.productDetailsId!!.text.toString().trim()
            val count = pref.getQuantity(productDetailsId)
            if (count != "") {
                holder.addLayout!!.visibility = View.INVISIBLE
                holder.countLayout!!.visibility = View.VISIBLE

                count_layout_indexes.add(position)
                holder.count!!.text = count
            } else {
                holder.addLayout!!.visibility = View.VISIBLE
                holder.countLayout!!.visibility = View.INVISIBLE

                count_layout_indexes.remove(position)
                holder.count!!.text = "1"
            }
        }

        return view
    }

    /**
     * A failed change leaves the rows untouched. On success the activity's options menu is
     * rebuilt. Logged in, the variant's new quantity is fetched and arrives in onQuantityResponse;
     * guest rows are redrawn at once, since getView reads AddToCartPref.
     */
    override fun onCartResponse(status: Boolean, product_details_id: String) {
        if (status) {
            activity.invalidateOptionsMenu()
            if (Global.isLogin(context)) {
                GetCartQuantity(context, activity, URLPaths.PRODUCT_CART_QUANTITY, product_details_id, this, true).sendRequest()
            } else {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Views found once at inflation and kept as the row's tag; getView fills the holder before it
     * reads any of them.
     */
    class ViewHolder {
        var ribbonView: ShimmerRibbonView? = null
        var sizeText: TextView? = null
        var detailsLayout: LinearLayout? = null
        var productImage: ImageView? = null
        var productName: TextView? = null
        var rupeeSymbol: TextView? = null
        var amountPrevious: TextView? = null
        var amount: TextView? = null
        var addLayout: LinearLayout? = null
        var countLayout: LinearLayout? = null
        var removeButton: ImageButton? = null
        var count: TextView? = null
        var addButton: ImageButton? = null
        var productDetailsId: TextView? = null
        var quantity: TextView? = null
        var offerDetailsId: TextView? = null
        var onOfferView: ShimmerRibbonView? = null
        var ratingLayout: LinearLayout? = null
        var rating: TextView? = null
    }

    /**
     * Writes the quantity into every variant with that id and redraws. break ends only the inner
     * loop, so the search goes on through later products, and an id found in several products
     * updates each, with one redraw per match.
     */
    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        for (i in products.indices) {
            val product = products[i]
            val details = product.details
            for (j in details.indices) {
                val productDetails = details[j]
                if (productDetails.product_details_id == product_details_id) {
                    productDetails.cart_quantity = quantity
                    details[j] = productDetails
                    product.details = details

                    products[i] = product

                    notifyDataSetChanged()
                    break
                }
            }
        }
    }
}
