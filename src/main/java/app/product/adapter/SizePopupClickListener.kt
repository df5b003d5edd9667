/*
 * Lists a product's size variants in a popup menu and, when one is picked, rewrites a product
 * row's views to show that variant's size, price, discount and cart state. onClick adds one menu
 * item per entry of productDetailsList, storing the list index as the item's order, and the item
 * handler uses that order to find the variant again. The handler's only state outside this row is
 * the adapter's count_layout_indexes, which gains or loses this row's position depending on
 * whether the chosen variant is in the cart. Logged-in users get the quantity from the variant,
 * and other users get it from AddToCartPref.
 */
package app.product.adapter

import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.ProductAdapterLinear
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.skydoves.androidribbon.ShimmerRibbonView
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

class SizePopupClickListener(
    private val adapter: ProductAdapterLinear,
    private val sizeView: TextView,
    private val productDetailsList: ArrayList<ProductDetails>,
    private val productDetailsIdView: TextView,
    private val quantityView: TextView,
    private val onOfferView: ShimmerRibbonView,
    private val offerDetailsIdView: TextView,
    private val ribbonView: ShimmerRibbonView,
    private val rupeeSymbolView: TextView,
    private val previousAmountView: TextView,
    private val amountView: TextView,
    private val addLayout: LinearLayout,
    private val countLayout: LinearLayout,
    private val position: Int,
    private val countView: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        val popupMenu = PopupMenu(adapter.context, sizeView)
        // The index i becomes the menu item's order, which the click handler uses to index back
        // into productDetailsList; the item id is product_details_id converted with toInt, which
        // throws if that id is not numeric.
        for (i in 0 until productDetailsList.size) {
            val productDetails = productDetailsList[i]
            // A size that BigDecimal cannot parse is shown as 0 instead of stopping the menu from
            // being built.
            val decimal = try {
                BigDecimal(productDetails.size)
            } catch (_: Exception) {
                BigDecimal.ZERO
            }
            // A size of "500.00" gives "500" plus a space and the unit's short name;
            // stripTrailingZeros alone would give 5E+2, so toPlainString writes it back in plain
            // digits.
            val size = StringBuilder()
                .append(decimal.stripTrailingZeros().toPlainString())
                .append(" ")
                .append(MeasurementUnits.getShortName(productDetails.unit_name))
                .toString()
            popupMenu.menu.add(0, productDetails.product_details_id.toInt(), i, size)
        }
        popupMenu.setOnMenuItemClickListener {
            // The order set when the menu was built is the list index of the picked variant.
            val productDetails = productDetailsList[it.order]
            productDetailsIdView.text = productDetails.product_details_id
            // This is written before the cart section because the logged-in branch reads the
            // quantity back from this view.
            quantityView.text = productDetails.cart_quantity.toString()

            // ============== OFFERS ==============
            val offerDiscountRate = when {
                // The string "null" means there is no offer; otherwise the offer's rate is used,
                // and without an offer the variant's own discount_rate is used, each becoming zero
                // if it cannot be parsed.
                productDetails.offer_details_id != "null" -> {
                    onOfferView.visibility = View.VISIBLE
                    offerDetailsIdView.text = productDetails.offer_details_id
                    try {
                        BigDecimal(productDetails.offer_discount_rate)
                    } catch (_: Exception) {
                        BigDecimal.ZERO
                    }
                }

                else -> {
                    onOfferView.visibility = View.GONE
                    offerDetailsIdView.text = "0"
                    try {
                        BigDecimal(productDetails.discount_rate)
                    } catch (_: Exception) {
                        BigDecimal.ZERO
                    }
                }
            }
            val size = try {
                BigDecimal(productDetails.size)
            } catch (_: Exception) {
                BigDecimal.ZERO
            }
            sizeView.text = StringBuilder()
                .append(size.stripTrailingZeros().toPlainString())
                .append(" ")
                .append(MeasurementUnits.getShortName(productDetails.unit_name))
                .toString()
            val amount = try {
                BigDecimal(productDetails.unit_price)
            } catch (_: Exception) {
                BigDecimal.ZERO
            }
            // compareTo returning 1 means the rate is strictly above zero, so a zero or negative
            // rate shows the plain price.
            if (offerDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
                ribbonView.visibility = View.VISIBLE
                ribbonView.ribbon.text = offerDiscountRate.stripTrailingZeros().toPlainString()
                    .plus(" % OFF")
                rupeeSymbolView.visibility = View.VISIBLE
                previousAmountView.visibility = View.VISIBLE
                previousAmountView.text = amount.stripTrailingZeros().toPlainString()
                // Price 250 at 10 gives 250 - 2500/100 = 225, and 199 at 15 gives 199 - 29.85 =
                // 169.15, which rounds HALF_UP to 169; dividing by 100 always terminates, so the
                // divide without a scale cannot throw.
                val finalAmount = amount.subtract(
                    offerDiscountRate.multiply(amount)
                        .divide(BigDecimal(100))
                ).setScale(0, RoundingMode.HALF_UP)
                amountView.text = finalAmount.stripTrailingZeros().toPlainString()
            } else {
                // INVISIBLE keeps the ribbon's space in the layout, while GONE collapses the
                // symbol and the old price.
                ribbonView.visibility = View.INVISIBLE
                rupeeSymbolView.visibility = View.GONE
                previousAmountView.visibility = View.GONE
                amountView.text = amount.stripTrailingZeros().toPlainString()
            }
            // ====================================

            // ============== CART ================
            if (Global.isLogin(adapter.context)) {
                // Quantity text that cannot be parsed counts as 0, which shows the add button.
                val quantity = try {
                    quantityView.text.toString().trim().toInt()
                } catch (_: Exception) {
                    0
                }
                if (quantity > 0) {
                    addLayout.visibility = View.INVISIBLE
                    countLayout.visibility = View.VISIBLE
                    adapter.count_layout_indexes.add(position)
                    countView.text = quantity.toString()
                } else {
                    addLayout.visibility = View.VISIBLE
                    countLayout.visibility = View.INVISIBLE
                    // Integer.valueOf makes remove drop the element equal to position instead of
                    // the element at index position.
                    adapter.count_layout_indexes.remove(Integer.valueOf(position))
                    countView.text = "1"
                }
            } else {
                // The lookup key is the variant id just written to productDetailsIdView, and an
                // empty string means the variant is not stored.
                val addToCartPref = AddToCartPref(adapter.context)
                val quantity = addToCartPref.getQuantity(productDetailsIdView.text.toString().trim())
                if (quantity != "") {
                    addLayout.visibility = View.INVISIBLE
                    countLayout.visibility = View.VISIBLE
                    adapter.count_layout_indexes.add(position)
                    countView.text = quantity
                } else {
                    addLayout.visibility = View.VISIBLE
                    countLayout.visibility = View.INVISIBLE
                    adapter.count_layout_indexes.remove(Integer.valueOf(position))
                    countView.text = "1"
                }
            }
            // ====================================
            true
        }
        // The click listener is attached first, so every choice made in the shown menu is handled.
        popupMenu.show()
    }
}
