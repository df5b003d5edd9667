/*
 * Builds one product row per list entry inside a given LinearLayout, all at construction, rather
 * than recycling views. Each row shows the first variant's size, price, discount and cart state,
 * and gets click listeners that are handed this adapter, the row's views and its index. When a
 * cart change succeeds, the adapter is called back through onCartResponse. For logged-in users it
 * then requests the new quantity, which comes back through onQuantityResponse and is written into
 * the in-memory product list.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.requests.CartResponse
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.fennotro.mykirana.R
import com.skydoves.androidribbon.ShimmerRibbonView

import app.product.adapter.SizePopupClickListener
import app.product.adapter.LinearAddToCartClickListener
import app.product.adapter.LinearProductNameClickListener

import java.math.BigDecimal
import java.math.RoundingMode

import app.product.adapter.LinearCartStepListener

class ProductAdapterLinear(
    internal val context: Context,
    val activity: Activity,
    private val resource: Int,
    private var list: ArrayList<Product>,
    private val layout: LinearLayout) :
    CartResponse,
    GetCartQuantityListener {
    /**
     * Indexes of rows whose quantity stepper is shown instead of the add button; rows are added or
     * removed as the cart state is read in init.
     */
    val count_layout_indexes = ArrayList<Int>()

    init {
        // Clears earlier rows so that building the adapter again over the same layout does not
        // stack duplicates.
        layout.removeAllViews()

        for (i in list.indices) {
            // Inflating with a null parent means the row root's layout_ attributes are not applied
            // when it is added below.
            val v = LayoutInflater.from(context).inflate(resource, null)

            val discountRibbon = v.findViewById<ShimmerRibbonView>(R.id.ribbon_view)
            val tvSize = v.findViewById<TextView>(R.id.tvSize)
            val detailsLayout = v.findViewById<LinearLayout>(com.fennotro.ecommerce.R.id.details_layout)
            val ivProductImage = v.findViewById<ImageView>(R.id.ivProductImage)
            val tvProductName = v.findViewById<TextView>(R.id.tvProductName)
            val tvRupeeSymbol = v.findViewById<TextView>(R.id.tvRupeeSymbol)
            val tvAmountPrevious = v.findViewById<TextView>(R.id.tvAmountPrevious)
            val tvAmount = v.findViewById<TextView>(R.id.tvAmount)
            val addLayout = v.findViewById<LinearLayout>(com.fennotro.ecommerce.R.id.add_layout)
            val countLayout = v.findViewById<LinearLayout>(com.fennotro.ecommerce.R.id.count_layout)
            val imgBtnRemove = v.findViewById<ImageButton>(com.fennotro.ecommerce.R.id.imgBtnRemove)
            val tvCount = v.findViewById<TextView>(com.fennotro.ecommerce.R.id.tvCount)
            val imgBtnAdd = v.findViewById<ImageButton>(com.fennotro.ecommerce.R.id.imgBtnAdd)
            val tvProductDetailID = v.findViewById<TextView>(R.id.tvProductDetailsID)
            val tvProductQuantity = v.findViewById<TextView>(com.fennotro.ecommerce.R.id.tvQuantity)
            val tvOfferDetailsID = v.findViewById<TextView>(com.fennotro.ecommerce.R.id.tvOfferDetailsID)
            val onOfferRibbon = v.findViewById<ShimmerRibbonView>(R.id.on_offer_view)
            val ratingLayout = v.findViewById<LinearLayout>(R.id.rating_layout)
            val tvRating = v.findViewById<TextView>(R.id.tvRating)

            // Both the symbol and the previous amount are struck through so the pre-discount price
            // reads as crossed out; assigning paintFlags replaces any flags set before.
            tvRupeeSymbol.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            tvAmountPrevious.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

            val image = list[i].image
            // An empty image value shows the bundled placeholder instead of loading.
            if (image != "") {
                Global.loadImage(context, ivProductImage, image)
            } else {
                ivProductImage.setImageResource(com.fennotro.ecommerce.R.drawable.image_placeholder_new)
            }

            // The rating row stays in the layout but is hidden when the rating string is exactly
            // "0", so row heights stay aligned.
            if (list[i].avg_rating != "0") {
                ratingLayout.visibility = View.VISIBLE
                tvRating.text = list[i].avg_rating
            } else {
                ratingLayout.visibility = View.INVISIBLE
            }

            val productId = list[i].product_id
            val details = list[i].details

            var unitPrice: BigDecimal
            var discountRate: BigDecimal
            var size: BigDecimal

            // Only the first variant sets the row's initial values; the size click listener
            // receives the whole details list for switching variants.
            if (details.size > 0) {
                tvProductDetailID.text = details[0].product_details_id
                tvProductQuantity.text = details[0].cart_quantity.toString()
                // The literal string "null" marks a variant with no offer, in which case the plain
                // discount rate is used instead of the offer rate.
                if (details[0].offer_details_id != "null") {
                    onOfferRibbon.visibility = View.VISIBLE
                    tvOfferDetailsID.text = details[0].offer_details_id
                    // Any rate, size or price that fails to parse falls back to zero rather than
                    // aborting the row.
                    discountRate = try {
                        BigDecimal(details[0].offer_discount_rate)
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                } else {
                    onOfferRibbon.visibility = View.GONE
                    // "0" in the hidden offer id view marks the row as having no active offer for
                    // the listeners that read it.
                    tvOfferDetailsID.text = "0"
                    discountRate = try {
                        BigDecimal(details[0].discount_rate)
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                }

                size = try {
                    BigDecimal(details[0].size)
                } catch (e: Exception) {
                    BigDecimal.ZERO
                }

                // Trailing zeros are dropped for display, e.g. size "1.50" with its unit becomes
                // "1.5" plus the unit's short name.
                tvSize.text = size.stripTrailingZeros().toPlainString() + " " +
                        MeasurementUnits.getShortName(details[0].unit_name)

                unitPrice = try {
                    BigDecimal(details[0].unit_price)
                } catch (e: Exception) {
                    BigDecimal.ZERO
                }

                // A positive rate shows the ribbon and old price, and the shown amount is rounded
                // to a whole number: price 250 at 15 gives 250 - 37.5 = 212.5, shown as 213 with
                // HALF_UP.
                if (discountRate > BigDecimal.ZERO) {
                    discountRibbon.visibility = View.VISIBLE
                    discountRibbon.ribbon.text = discountRate.stripTrailingZeros().toPlainString() + " % OFF"

                    tvRupeeSymbol.visibility = View.VISIBLE
                    tvAmountPrevious.visibility = View.VISIBLE
                    tvAmountPrevious.text = unitPrice.stripTrailingZeros().toPlainString()

                    val discountAmount = (discountRate * unitPrice).divide(BigDecimal(100))
                    val discountedPrice = (unitPrice - discountAmount).setScale(0, RoundingMode.HALF_UP)
                    tvAmount.text = discountedPrice.toPlainString()
                } else {
                    discountRibbon.visibility = View.INVISIBLE
                    tvRupeeSymbol.visibility = View.GONE
                    tvAmountPrevious.visibility = View.GONE
                    tvAmount.text = unitPrice.stripTrailingZeros().toPlainString()
                }
            } else {
                // A product without variants keeps whatever price texts the inflated layout
                // already has.
                discountRibbon.visibility = View.INVISIBLE
                tvSize.visibility = View.VISIBLE
            }

            tvProductName.text = list[i].product_name
            // Each listener captures this row's views and index i, so it can update this row and
            // report back through this adapter's callbacks.
            tvSize.setOnClickListener(SizePopupClickListener(this, tvSize, details, tvProductDetailID, tvProductQuantity, onOfferRibbon, tvOfferDetailsID, discountRibbon, tvRupeeSymbol, tvAmountPrevious, tvAmount, addLayout, countLayout, i, tvCount))
            addLayout.setOnClickListener(LinearAddToCartClickListener(this, addLayout, countLayout, i, tvProductDetailID, tvOfferDetailsID))
            if (count_layout_indexes.contains(i)) {
                addLayout.visibility = View.INVISIBLE
                countLayout.visibility = View.VISIBLE
            } else {
                addLayout.visibility = View.VISIBLE
                countLayout.visibility = View.INVISIBLE
            }
            // 0 = increase the cart quantity, 1 = decrease it
            imgBtnAdd.setOnClickListener(LinearCartStepListener(0, this, tvCount, tvProductDetailID, tvOfferDetailsID))
            imgBtnRemove.setOnClickListener(LinearCartStepListener(1, this, tvCount, tvProductDetailID, tvOfferDetailsID))
            // Clicks anywhere on the details area go to the name listener with the product id.
            detailsLayout.setOnClickListener(LinearProductNameClickListener(this, productId, tvProductName))

            // Logged-in users take the cart quantity from the server data copied into the hidden
            // quantity view; text that does not parse counts as 0, which shows the add button.
            if (Global.isLogin(context)) {
                val quantity: Int = try {
                    tvProductQuantity.text.toString().trim().toInt()
                } catch (e: Exception) {
                    0
                }

                if (quantity > 0) {
                    addLayout.visibility = View.INVISIBLE
                    countLayout.visibility = View.VISIBLE
                    count_layout_indexes.add(i)
                    tvCount.text = quantity.toString()
                } else {
                    addLayout.visibility = View.VISIBLE
                    countLayout.visibility = View.INVISIBLE
                    count_layout_indexes.remove(i)
                    tvCount.text = "1"
                }
            } else {
                // Guests have their cart kept in local preferences, looked up by the variant id;
                // an empty result means the variant is not in the cart.
                val addToCartPref = AddToCartPref(context)
                val quantity = addToCartPref.getQuantity(tvProductDetailID.text.toString().trim())
                if (quantity != "") {
                    addLayout.visibility = View.INVISIBLE
                    countLayout.visibility = View.VISIBLE
                    count_layout_indexes.add(i)
                    tvCount.text = quantity
                } else {
                    addLayout.visibility = View.VISIBLE
                    countLayout.visibility = View.INVISIBLE
                    count_layout_indexes.remove(i)
                    tvCount.text = "1"
                }
            }
            // The row is attached only after all of its state is set.
            layout.addView(v)
        }
    }

    /**
     * On success the options menu is rebuilt, and for logged-in users the variant's quantity is
     * fetched with this adapter as the listener. A failed change does nothing here.
     */
    override fun onCartResponse(status: Boolean, product_details_id: String) {
        if (status) {
            activity.invalidateOptionsMenu()
            if (Global.isLogin(context)) {
                GetCartQuantity(context, activity, URLPaths.PRODUCT_CART_QUANTITY, product_details_id, this, true).sendRequest()
            }
        }
    }

    /**
     * This writes the new quantity into the matching variant of the product list and changes no
     * views. The break leaves only the inner loop, so every product holding that variant id is
     * updated.
     */
    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        for (i in list.indices) {
            val product = list[i]
            val details = product.details
            for (j in details.indices) {
                val detail = details[j]
                if (detail.product_details_id == product_details_id) {
                    detail.cart_quantity = quantity
                    details[j] = detail
                    product.details = details
                    list[i] = product
                    break
                }
            }
        }
    }
}
