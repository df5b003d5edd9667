/*
 * Shows a list of offers as rows with name, size, rating, price with any discount, and cart
 * controls, and keeps each row's cart count in step with the cart. getView builds each row from
 * the OfferDetails at that position and wires the add, plus and minus buttons to CartRequest,
 * passing this adapter as the callback. When a cart call succeeds, onCartResponse gets the new
 * quantity from the server if the user is logged in, or from AddToCartPref if not. Both paths end
 * in updateCartQuantity, which writes into the shared offers list and redraws the rows.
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
 * The same offers list is handed to ArrayAdapter, so the in-place writes made by
 * updateCartQuantity are what later getView calls read.
 */
class OfferAdapter(internal val context: Context, private val activity: Activity, private val layoutResource: Int, private val offers: ArrayList<OfferDetails>) : ArrayAdapter<OfferDetails>(context, layoutResource, offers), CartResponse, GetCartQuantityListener {

    // kind 0 increments the cart quantity, kind 1 decrements it
    private class QuantityClickListener(
        private val kind: Int,
        private val adapter: OfferAdapter,
        private val countView: TextView,
        private val productDetailsIdView: TextView,
        private val offerDetailsIdView: TextView,
    ) : View.OnClickListener {
        /**
         * Sends the target quantity, not a change. For example, a count of "3" sends "4" for plus
         * and "2" for minus. The shown count is not changed here; it changes only after the cart
         * callback reaches updateCartQuantity. Count text that cannot be parsed is read as 0.
         */
        override fun onClick(v: View?) {
            val quantity: Int = try {
                countView.text.toString().trim().toInt()
            } catch (e: Exception) {
                0
            }

            // Any kind other than 0 is handled as a decrement.
            if (kind == 0) {
                val newQty = quantity + 1
                CartRequest.addToCart(
                    adapter.context,
                    adapter.activity,
                    productDetailsIdView.text.toString().trim(),
                    offerDetailsIdView.text.toString().trim(),
                    newQty.toString(),
                    adapter,
                    false
                )
            } else {
                // At a count of 1 or 0, including unparsable text, minus sends nothing, so these
                // buttons never take a quantity below 1.
                if (quantity > 1) {
                    val newQty = quantity - 1
                    CartRequest.removeFromCart(
                        adapter.context,
                        adapter.activity,
                        productDetailsIdView.text.toString().trim(),
                        offerDetailsIdView.text.toString().trim(),
                        newQty.toString(),
                        adapter,
                        false
                    )
                }
            }
        }
    }

    /**
     * Scans the list in order and updates only the first offer whose product_details_id matches.
     * If nothing matches, nothing is changed and nothing is redrawn. notifyDataSetChanged makes
     * every visible row run getView again.
     */
    fun updateCartQuantity(productDetailsId: String, quantity: Int) {
        for (i in 0 until offers.size) {
            val details = offers[i]
            if (details.product_details_id == productDetailsId) {
                details.cart_quantity = quantity
                offers[i] = details
                notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * A new row is inflated on every call and convertView is not reused, so each row's listeners
     * and visibility are set fresh every time.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(layoutResource, null)

        // Find views
        val productImage: ImageView = view.findViewById(R.id.ivProductImage)
        val productName: TextView = view.findViewById(R.id.tvProductName)
        val productSize: TextView = view.findViewById(com.fennotro.ecommerce.R.id.tvProductSize)
        val ribbonView: ShimmerRibbonView = view.findViewById(R.id.ribbon_view)
        val amount: TextView = view.findViewById(R.id.tvAmount)
        val rupeeSymbol: TextView = view.findViewById(R.id.tvRupeeSymbol)
        val amountPrevious: TextView = view.findViewById(R.id.tvAmountPrevious)
        val ratingLayout: LinearLayout = view.findViewById(R.id.rating_layout)
        val ratingText: TextView = view.findViewById(R.id.tvRating)
        val addToCartLayout: LinearLayout = view.findViewById(com.fennotro.ecommerce.R.id.add_layout)
        val countLayout: LinearLayout = view.findViewById(com.fennotro.ecommerce.R.id.count_layout)
        val btnRemove: ImageButton = view.findViewById(com.fennotro.ecommerce.R.id.imgBtnRemove)
        val txtCount: TextView = view.findViewById(com.fennotro.ecommerce.R.id.tvCount)
        val btnAdd: ImageButton = view.findViewById(com.fennotro.ecommerce.R.id.imgBtnAdd)
        val productDetailsIdView: TextView = view.findViewById(R.id.tvProductDetailsID)
        val offerDetailsIdView: TextView = view.findViewById(com.fennotro.ecommerce.R.id.tvOfferDetailsID)

        val offerDetails = offers[position]

        // Bind IDs
        productDetailsIdView.text = offerDetails.product_details_id
        // The IDs are kept in the row's own views because the click handlers read them back from
        // there.
        offerDetailsIdView.text = offerDetails.offer_details_id

        // Rating
        var rate: BigDecimal = try {
            // A rating that is missing or cannot be parsed becomes zero, and the rating is then
            // hidden.
            BigDecimal(offerDetails.avg_rating)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        if (rate.compareTo(BigDecimal.ZERO) == 0) {
            ratingLayout.visibility = View.INVISIBLE
        } else {
            // One decimal, rounded half up, with trailing zeros dropped. For example, 4.25 becomes
            // "4.3" and 4.00 becomes "4".
            val ratingStr = rate.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
            ratingLayout.visibility = View.VISIBLE
            ratingText.text = ratingStr
        }

        // Strike-through
        rupeeSymbol.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        // Assigning paintFlags replaces any other flags with strike-through only, so both views
        // are always struck out; the discount branch decides whether they are visible.
        amountPrevious.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        // Name & image
        productName.text = if (Global.getCurrentLocale(context) == "mr")
            offerDetails.product_name_marathi
        else
            offerDetails.product_name

        val imageUrl = offerDetails.image
        if (imageUrl != "") {
            Global.loadImage(context, productImage, imageUrl)
        } else {
            productImage.setImageResource(com.fennotro.ecommerce.R.drawable.image_placeholder_new)
        }

        // Size text: "size unit"
        val sizeBig = try {
            // Sizes that cannot be parsed show as "0". For example, a size of "500.00" becomes
            // "500" followed by a space and the short unit name.
            BigDecimal(offerDetails.size)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        val sizeBuilder = StringBuilder()
        val shortUnit = MeasurementUnits.getShortName(offerDetails.unit_name)
        sizeBuilder.append(sizeBig.stripTrailingZeros().toPlainString()).append(" ")
        sizeBuilder.append(shortUnit)
        productSize.text = sizeBuilder.toString()

        // Pricing and discount
        val discountRate: BigDecimal = try {
            BigDecimal(offerDetails.discount_rate)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        val unitPrice: BigDecimal = try {
            BigDecimal(offerDetails.unit_price)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }

        // A comparison result of 1 means strictly above zero. A zero, negative or unparsable
        // discount falls through to the plain-price branch.
        if (discountRate.compareTo(BigDecimal.ZERO) == 1) {
            ribbonView.visibility = View.VISIBLE
            // For example, a rate of "15.0" shows as "15 % OFF".
            ribbonView.ribbon.text = discountRate.stripTrailingZeros().toPlainString() + " % OFF"
            rupeeSymbol.visibility = View.VISIBLE
            amountPrevious.visibility = View.VISIBLE
            amountPrevious.text = unitPrice.stripTrailingZeros().toPlainString()
            // Dividing by 100 always gives an exact decimal, so divide without a scale cannot
            // throw here. Worked examples: a price of 250 at 10% gives 250 - 25 = 225, and 99 at
            // 15% gives 99 - 14.85 = 84.15, which rounds to 84.
            val newPrice = unitPrice.subtract(
                discountRate.multiply(unitPrice).divide(BigDecimal(100))
            ).setScale(0, RoundingMode.HALF_UP)
            amount.text = newPrice.toPlainString()
        } else {
            // The ribbon stays INVISIBLE, keeping its space, while the old price and its symbol
            // are GONE.
            ribbonView.visibility = View.INVISIBLE
            rupeeSymbol.visibility = View.GONE
            amountPrevious.visibility = View.GONE
            amount.text = unitPrice.stripTrailingZeros().toPlainString()
        }

        // Item click: open detail page
        view.setOnClickListener {
            val intent = Intent(context, ProductDetailActivity::class.java)
            // The whole record is passed under the key "OfferDetails".
            intent.putExtra("OfferDetails", offerDetails)
            Global.startActivity(context, activity, intent)
        }

        // Quantity UI
        if (offerDetails.cart_quantity > 0) {
            // With nothing in the cart, the count is preset to "1", so the counter already reads 1
            // if the add button shows it before the server replies.
            txtCount.text = offerDetails.cart_quantity.toString()
            addToCartLayout.visibility = View.INVISIBLE
            countLayout.visibility = View.VISIBLE
        } else {
            txtCount.text = "1"
            addToCartLayout.visibility = View.VISIBLE
            countLayout.visibility = View.INVISIBLE
        }

        // Stock handling: disable controls if not enough stock
        if (offerDetails.total_stock != null) {
            // Stock at or below the threshold disables adding and both count buttons. Disabled
            // views do not deliver clicks even though listeners are set below.
            if (offerDetails.total_stock!! <= Global.STOCK_THRESHOLD_VALUE) {
                addToCartLayout.isEnabled = false
                btnAdd.isEnabled = false
                btnRemove.isEnabled = false
            } else {
                addToCartLayout.isEnabled = true
                btnAdd.isEnabled = true
                btnRemove.isEnabled = true
            }
        } else {
            // A null stock is treated the same as no stock.
            addToCartLayout.isEnabled = false
            btnAdd.isEnabled = false
            btnRemove.isEnabled = false
        }

        // Listeners
        addToCartLayout.setOnClickListener {
            // The row switches to the counter at once, before the request returns.
            addToCartLayout.visibility = View.INVISIBLE
            countLayout.visibility = View.VISIBLE
            CartRequest.addToCart(
                context,
                activity,
                productDetailsIdView.text.toString().trim(),
                offerDetailsIdView.text.toString().trim(),
                "1",
                this,
                false
            )
        }

        // Both buttons share this row's count and ID views, so each one acts on this row's
        // product.
        btnAdd.setOnClickListener(QuantityClickListener(0, this, txtCount, productDetailsIdView, offerDetailsIdView))
        btnRemove.setOnClickListener(QuantityClickListener(1, this, txtCount, productDetailsIdView, offerDetailsIdView))

        return view
    }

    /**
     * A failed status does nothing. On success, the options menu is rebuilt before the new
     * quantity is fetched.
     */
    override fun onCartResponse(status: Boolean, product_details_id: String) {
        if (status) {
            activity.invalidateOptionsMenu()
            if (Global.isLogin(context)) {
                // This adapter is the listener, so the server's answer arrives in
                // onQuantityResponse.
                val getCartQuantityRequest = GetCartQuantity(context, activity, URLPaths.PRODUCT_CART_QUANTITY, product_details_id, this, true)
                getCartQuantityRequest.sendRequest()
            } else {
                val addToCartPref = AddToCartPref(context)
                val quantity = addToCartPref.getQuantity(product_details_id)
                // A stored quantity that cannot be parsed becomes 0, which brings the add button
                // back for that row.
                val qty: Int = try {
                    quantity.toInt()
                } catch (e: Exception) {
                    0
                }
                updateCartQuantity(product_details_id, qty)
            }
        }
    }

    /**
     * The server path ends in the same update as the local-preference path.
     */
    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        updateCartQuantity(product_details_id, quantity)
    }
}
