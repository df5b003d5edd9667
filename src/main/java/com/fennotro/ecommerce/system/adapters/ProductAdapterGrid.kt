/*
 * Builds a product grid by inflating one cell per product straight into the given GridLayout
 * during construction, instead of serving views on demand. Each cell shows the first size
 * variant's size, price, discount and offer ribbon, along with the image and rating. It wires
 * size, add, stepper and name click listeners, each given this object and the cell's own views.
 * Cart state comes from the server's cart_quantity when logged in, and from AddToCartPref
 * otherwise. After a cart change, onCartResponse refreshes the options menu and, for logged-in
 * users, fetches the quantity again, which onQuantityResponse writes back into the products list.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.product.adapter.AddToCartClickListener
import app.product.adapter.ProductNameClickListener
import app.product.adapter.ProductSizeMenuListener
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.requests.CartResponse
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.fennotro.mykirana.R
import com.skydoves.androidribbon.ShimmerRibbonView
import app.product.adapter.GridCartStepListener
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * All cell views are built in init, so the products must be complete when the object is created;
 * changing the list afterwards does not redraw the grid.
 */
class ProductAdapterGrid(
    internal val context: Context,
    val activity: Activity,
    private val layoutResource: Int,
    private var products: ArrayList<Product>,
    private val layout: GridLayout
) : CartResponse, GetCartQuantityListener {

    /**
     * Records the grid indexes whose quantity stepper is showing instead of the add button.
     */
    val count_layout_indexes = ArrayList<Int>()
    init {
        // Clearing first means building a new adapter on the same GridLayout replaces the cells
        // rather than adding more after them.
        layout.removeAllViews()
        for (index in products.indices) {
            val view = LayoutInflater.from(context).inflate(layoutResource, null)

            val ribbon: ShimmerRibbonView = view.findViewById(R.id.ribbon_view)
            val tvSize: TextView = view.findViewById(R.id.tvSize)
            val detailsLayout: LinearLayout = view.findViewById(com.fennotro.ecommerce.R.id.details_layout)
            val ivProductImage: ImageView = view.findViewById(R.id.ivProductImage)
            val tvProductName: TextView = view.findViewById(R.id.tvProductName)
            val tvRupeeSymbol: TextView = view.findViewById(R.id.tvRupeeSymbol)
            val tvAmountPrevious: TextView = view.findViewById(R.id.tvAmountPrevious)
            val tvAmount: TextView = view.findViewById(R.id.tvAmount)
            val addLayout: LinearLayout = view.findViewById(com.fennotro.ecommerce.R.id.add_layout)
            val countLayout: LinearLayout = view.findViewById(com.fennotro.ecommerce.R.id.count_layout)
            val imgBtnRemove: ImageButton = view.findViewById(com.fennotro.ecommerce.R.id.imgBtnRemove)
            val tvCount: TextView = view.findViewById(com.fennotro.ecommerce.R.id.tvCount)
            val imgBtnAdd: ImageButton = view.findViewById(com.fennotro.ecommerce.R.id.imgBtnAdd)
            val tvProductDetailsID: TextView = view.findViewById(R.id.tvProductDetailsID)
            val tvQuantity: TextView = view.findViewById(com.fennotro.ecommerce.R.id.tvQuantity)
            val tvOfferDetailsID: TextView = view.findViewById(com.fennotro.ecommerce.R.id.tvOfferDetailsID)
            val onOfferView: ShimmerRibbonView = view.findViewById(R.id.on_offer_view)
            val ratingLayout: LinearLayout = view.findViewById(R.id.rating_layout)
            val ratingTextView: TextView = view.findViewById(R.id.tvRating)

            // Assigning paintFlags replaces any existing flags, so the symbol and the old price
            // are drawn only struck through.
            tvRupeeSymbol.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            tvAmountPrevious.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

            // Set Image
            val image: String = products[index].image
            // A non-empty image path is loaded through Global.loadImage; otherwise the placeholder
            // drawable is shown.
            if (image != "") {
                Global.loadImage(context, ivProductImage, image)
            } else {
                ivProductImage.setImageResource(com.fennotro.ecommerce.R.drawable.image_placeholder_new)
            }

            // Set Rating
            if (products[index].avg_rating != "0") {
                // The rating shows unless the text is exactly "0", so a value like "0.0" would
                // still be displayed.
                ratingLayout.visibility = View.VISIBLE
                ratingTextView.text = products[index].avg_rating
            } else {
                // INVISIBLE rather than GONE keeps the rating's space, so cells with and without
                // ratings stay the same height.
                ratingLayout.visibility = View.INVISIBLE
            }

            var offerDiscountRate: BigDecimal
            val size: BigDecimal
            val unitPrice: BigDecimal

            val productId: String = products[index].product_id
            val productDetails: ArrayList<ProductDetails> = products[index].details

            // Only the first size variant sets the cell's initial prices; the size menu gets the
            // whole list.
            if (productDetails.size > 0) {
                val details = productDetails[0] // 1st size of the product
                // The listeners and the login block below read the detail id and quantity back
                // from these TextViews, so they must be filled first.
                tvProductDetailsID.text = details.product_details_id
                tvQuantity.text = details.cart_quantity.toString()

                // Any offer_details_id other than the text "null" counts as an offer, and its own
                // rate replaces the product's discount_rate.
                if (details.offer_details_id != "null") {
                    onOfferView.visibility = View.VISIBLE
                    tvOfferDetailsID.text = details.offer_details_id
                    // A rate that cannot be parsed becomes zero, which leads to the no-discount
                    // branch below.
                    offerDiscountRate = try {
                        BigDecimal(details.offer_discount_rate)
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                } else {
                    onOfferView.visibility = View.GONE
                    // "0" marks that no offer applies, and the cart listeners receive this
                    // TextView.
                    tvOfferDetailsID.text = "0"
                    offerDiscountRate = try {
                        BigDecimal(details.discount_rate)
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                }

                size = try {
                    BigDecimal(details.size)
                } catch (e: java.lang.Exception) {
                    BigDecimal.ZERO
                }

                // Example: a size of "500.00" becomes 500 after stripTrailingZeros, and
                // toPlainString prints it as "500" rather than "5E+2".
                tvSize.text = "${size.stripTrailingZeros().toPlainString()} ${MeasurementUnits.getShortName(details.unit_name)}"

                unitPrice = try {
                    BigDecimal(details.unit_price)
                } catch (e: java.lang.Exception) {
                    BigDecimal.ZERO
                }

                // A rate of zero or below, including a rate that failed to parse, shows the plain
                // unit price with no ribbon.
                if (offerDiscountRate > BigDecimal.ZERO) {
                    ribbon.visibility = View.VISIBLE
                    ribbon.ribbon.text = "${offerDiscountRate.stripTrailingZeros()
                        .toPlainString()} % OFF"

                    tvRupeeSymbol.visibility = View.VISIBLE
                    tvAmountPrevious.visibility = View.VISIBLE
                    tvAmountPrevious.text =
                        unitPrice.stripTrailingZeros().toPlainString() // MRP before discount

                    // Dividing by 100 always ends in a finite decimal, so BigDecimal.divide
                    // without a scale cannot throw here.
                    var finalAmount: BigDecimal =
                        (offerDiscountRate.multiply(unitPrice)).divide(BigDecimal(100))
                    // Example: a unit price of 99 at 15 % gives 1485/100 = 14.85, then 99 − 14.85
                    // = 84.15, which rounds to 84.
                    finalAmount = unitPrice.subtract(finalAmount).setScale(
                        0,
                        RoundingMode.HALF_UP
                    ) // MRP - (Discount % × MRP / 100) = Final Amount
                    tvAmount.text = finalAmount.toPlainString() // Final Amount

                } else {
                    ribbon.visibility = View.INVISIBLE // Hide Discount % OFF
                    tvRupeeSymbol.visibility = View.GONE // Hide ₹
                    tvAmountPrevious.visibility = View.GONE // Hide Previous MRP
                    tvAmount.text =
                        unitPrice.stripTrailingZeros().toPlainString() // MRP without discount
                }
            } else {
                // With no size variants, the price TextViews keep whatever the layout defines.
                ribbon.visibility = View.INVISIBLE
                tvSize.visibility = View.VISIBLE
            }

            tvProductName.text =
                products[index].product_name
            // The listeners are given the TextViews themselves, not their current text, and are
            // bound to this cell's index.
            tvSize.setOnClickListener(
                ProductSizeMenuListener(
                    this,
                    tvSize,
                    productDetails,
                    tvProductDetailsID,
                    tvQuantity,
                    onOfferView,
                    tvOfferDetailsID,
                    ribbon,
                    tvRupeeSymbol,
                    tvAmountPrevious,
                    tvAmount,
                    addLayout,
                    countLayout,
                    index,
                    tvCount
                )
            )

            addLayout.setOnClickListener(
                AddToCartClickListener(
                    this,
                    addLayout,
                    countLayout,
                    index,
                    tvProductDetailsID,
                    tvOfferDetailsID
                )
            )

            // The login-dependent block below sets these two visibilities again, so its outcome is
            // what appears on screen.
            if (count_layout_indexes.contains(index)) {
                addLayout.visibility = View.INVISIBLE
                countLayout.visibility = View.VISIBLE
            } else {
                addLayout.visibility = View.VISIBLE
                countLayout.visibility = View.INVISIBLE
            }

            // 0: add button, 1: remove button
            imgBtnAdd.setOnClickListener(
                GridCartStepListener(
                    0,
                    this,
                    tvCount,
                    tvProductDetailsID,
                    tvOfferDetailsID
                )
            )
            imgBtnRemove.setOnClickListener(
                GridCartStepListener(
                    1,
                    this,
                    tvCount,
                    tvProductDetailsID,
                    tvOfferDetailsID
                )
            )
            detailsLayout.setOnClickListener(
                ProductNameClickListener(
                    this,
                    productId,
                    tvProductName
                )
            )

            if (Global.isLogin(context)) { // Logged In
                // A quantity that does not parse, for example when there are no variants and the
                // layout text stays, counts as zero.
                val quantity: Int = try {
                    tvQuantity.text.toString().trim().toInt()
                } catch (e: Exception) {
                    0
                }
                if (quantity > 0) {
                    addLayout.visibility = View.INVISIBLE
                    countLayout.visibility = View.VISIBLE
                    count_layout_indexes.add(index)
                    tvCount.text = quantity.toString()
                } else {
                    addLayout.visibility = View.VISIBLE
                    countLayout.visibility = View.INVISIBLE
                    count_layout_indexes.remove(index)
                    // When the item is not in the cart, tvCount is reset to 1 rather than left at
                    // an earlier value.
                    tvCount.text = "1"
                }
            } else { // Not Logged In
                // Guests' cart quantities are read from local preferences, looked up by the detail
                // id shown in the cell.
                val addToCart = AddToCartPref(context)
                val productDetailsID: String = tvProductDetailsID.text.toString().trim()
                val quantity: String = addToCart.getQuantity(productDetailsID)
                // A non-empty stored quantity shows the stepper with that value.
                if (quantity != "") {
                    addLayout.visibility = View.INVISIBLE
                    countLayout.visibility = View.VISIBLE
                    count_layout_indexes.add(index)
                    tvCount.text = quantity
                } else {
                    addLayout.visibility = View.VISIBLE
                    countLayout.visibility = View.INVISIBLE
                    count_layout_indexes.remove(index)
                    tvCount.text = "1"
                }
            }
            // With width 0 and weight 1 on both specs, GridLayout shares the free space evenly
            // between columns and rows. This is set here because the view was inflated without a
            // parent.
            val params = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), // Row weight
                GridLayout.spec(GridLayout.UNDEFINED, 1f)  // Column weight
            )
            params.width = 0

            view.layoutParams = params

            layout.addView(view)
        }
    }

    /**
     * A failed cart call changes nothing. On success, the options menu is rebuilt, and only
     * logged-in users get a server quantity fetch, with this object receiving the result.
     */
    override fun onCartResponse(status: Boolean, product_details_id: String) {
        if (status) {
            activity.invalidateOptionsMenu()
            if (Global.isLogin(context)) {
                GetCartQuantity(
                    context,
                    activity,
                    URLPaths.PRODUCT_CART_QUANTITY,
                    product_details_id,
                    this,
                    true
                ).sendRequest()
            }
        }
    }

    /**
     * Updates only the data model; no cell's TextViews are changed here. Each product and detail
     * is the same object already in the list, so the write-backs just reassign the same
     * references.
     */
    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        for (index in products.indices) {
            val product: Product = products[index]
            val details = product.details
            for (i in details.indices) {
                val detail = details[i]
                if (detail.product_details_id == product_details_id) {
                    detail.cart_quantity = quantity
                    details[i] = detail
                    product.details = details
                    products[index] = product
                    // The break leaves only the inner loop, so every product with a detail
                    // matching this id is updated.
                    break
                }
            }
        }
    }
}
