/*
 * Refreshes one product card when a size is picked from its spinner. It copies the chosen
 * ProductDetails' id, cart quantity, offer state, discounted price and stock state into the card's
 * views. The hidden id TextViews it fills are the ones the cart click listeners read later, so a
 * selection must happen before a cart tap sends the right ids. Unparsable prices or rates fall
 * back to zero instead of failing.
 */
package com.fennotro.ecommerce.activity.home.ui.home

import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.skydoves.androidribbon.ShimmerRibbonView
import java.math.BigDecimal
import java.math.RoundingMode

class ProductSizeSelectedListener(
    private val spinnerSize: Spinner,
    private val tvProductDetailsId: TextView,
    private val tvCount: TextView,
    private val llAdd: LinearLayout,
    private val llCount: LinearLayout,
    private val onOfferView: ShimmerRibbonView,
    private val tvOfferDetailsId: TextView,
    private val ribbonView: ShimmerRibbonView,
    private val tvSymbolCurrency: TextView,
    private val tvPreviousPrice: TextView,
    private val tvPrice: TextView,
    private val tvSoldOut: TextView,
    private val btnPlus: ImageButton,
    private val btnMinus: ImageButton
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Uses the spinner's selected item rather than position; that item must be a
        // ProductDetails or the cast throws ClassCastException.
        val productDetails: ProductDetails = spinnerSize.getSelectedItem() as ProductDetails
        // This id becomes the product id that later cart taps send.
        tvProductDetailsId.setText(productDetails.product_details_id)
        // Already in the cart: the count controls replace the add button and show the stored
        // quantity; otherwise the count is reset to "1".
        if (productDetails.cart_quantity > 0) {
            tvCount.setText("" + productDetails.cart_quantity)
            llAdd.setVisibility(View.INVISIBLE)
            llCount.setVisibility(View.VISIBLE)
        } else {
            tvCount.setText("1")
            llAdd.setVisibility(View.VISIBLE)
            llCount.setVisibility(View.INVISIBLE)
        }
        val discountRate: BigDecimal
        // The offer id is compared with the literal text "null". Any other value shows the offer
        // badge and uses the offer's rate instead of the product's own discount rate.
        if (productDetails.offer_details_id != "null") {
            onOfferView.setVisibility(View.VISIBLE)
            tvOfferDetailsId.setText(productDetails.offer_details_id)
            val offerDiscountRate = productDetails.offer_discount_rate
            discountRate = try {
                BigDecimal(offerDiscountRate)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
        } else {
            onOfferView.setVisibility(View.GONE)
            // "0" is stored as the offer id when there is no offer, so the cart listeners still
            // send a value.
            tvOfferDetailsId.setText("0")
            val productDiscountRate = productDetails.discount_rate
            discountRate = try {
                BigDecimal(productDiscountRate)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
        }
        val price: BigDecimal
        val unitPrice = productDetails.unit_price
        price = try {
            BigDecimal(unitPrice)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        // compareTo returns -1, 0 or 1, so this is true only for a strictly positive rate.
        if (discountRate.compareTo(BigDecimal.ZERO) == 1) {
            ribbonView.setVisibility(View.VISIBLE)
            // stripTrailingZeros with toPlainString turns 10.00 into "10" and keeps 100 as "100"
            // rather than "1E+2".
            ribbonView.getRibbon().setText(discountRate.stripTrailingZeros().toPlainString() + " % OFF")
            tvSymbolCurrency.setVisibility(View.VISIBLE)
            tvPreviousPrice.setVisibility(View.VISIBLE)
            tvPreviousPrice.setText(price.stripTrailingZeros().toPlainString())
            // Dividing by 100 always terminates, so this exact divide cannot throw
            // ArithmeticException. Example: rate 15 on price 99 gives 14.85.
            val discount: BigDecimal = discountRate.multiply(price).divide(BigDecimal(100))
            // Continuing the example, 99 - 14.85 = 84.15, which is rounded half up to the whole
            // number 84.
            val offerPrice: BigDecimal = price.subtract(discount).setScale(0, RoundingMode.HALF_UP)
            tvPrice.setText(offerPrice.stripTrailingZeros().toPlainString())
        } else {
            ribbonView.setVisibility(View.INVISIBLE)
            tvSymbolCurrency.setVisibility(View.GONE)
            tvPreviousPrice.setVisibility(View.GONE)
            tvPrice.setText(price.stripTrailingZeros().toPlainString())
        }
        val totalStock: BigDecimal? = productDetails.total_stock
        if (totalStock != null) {
            // compareTo below 1 means stock at or under Global.STOCK_THRESHOLD_VALUE, which counts
            // as sold out and disables add, plus and minus.
            if (totalStock.compareTo(Global.STOCK_THRESHOLD_VALUE) < 1) {
                tvSoldOut.setVisibility(View.VISIBLE)
                llAdd.setEnabled(false)
                btnPlus.setEnabled(false)
                btnMinus.setEnabled(false)
            } else {
                tvSoldOut.setVisibility(View.INVISIBLE)
                llAdd.setEnabled(true)
                btnPlus.setEnabled(true)
                btnMinus.setEnabled(true)
            }
        } else {
            // Missing stock data is treated the same as sold out.
            tvSoldOut.setVisibility(View.VISIBLE)
            llAdd.setEnabled(false)
            btnPlus.setEnabled(false)
            btnMinus.setEnabled(false)
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }
}
