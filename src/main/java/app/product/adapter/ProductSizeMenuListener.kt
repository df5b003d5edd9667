/*
 * Lets the user switch a grid cell between the sizes of one product through a popup menu anchored
 * on the size text, then rewrites that cell for the chosen size. Each entry of productDetailsList
 * becomes one menu item. Picking an item fills in the details id, cart quantity, offer id, size
 * label, discount ribbon and prices. It then chooses between the add button and the quantity
 * counter, and adds or removes the position in grid.count_layout_indexes to match.
 */
package app.product.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.ProductAdapterGrid
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.skydoves.androidribbon.ShimmerRibbonView
import java.math.BigDecimal
import java.math.RoundingMode

class ProductSizeMenuListener(
    private val grid: ProductAdapterGrid,
    private val tvSize: TextView,
    private val productDetailsList: ArrayList<ProductDetails>,
    private val tvProductDetailsID: TextView,
    private val tvQuantity: TextView,
    private val tvOnOffer: ShimmerRibbonView,
    private val tvOfferDetailsID: TextView,
    private val tvOfferDiscountRate: ShimmerRibbonView,
    private val tvRupeeSymbol: TextView,
    private val tvPreviousAmount: TextView,
    private val tvAmount: TextView,
    private val llAdd: LinearLayout,
    private val llCount: LinearLayout,
    private val position: Int,
    private val tvCount: TextView
): View.OnClickListener {
    /**
     * The menu is rebuilt from the list on every tap, so it follows the list's current contents.
     */
    override fun onClick(view: View?) {
        val popupMenu = PopupMenu(grid.context, tvSize)
        for ((index, productDetails) in productDetailsList.withIndex()) {
            var mainQuantity: BigDecimal
            try {
                // A size that BigDecimal cannot parse is labeled 0 instead of stopping the menu.
                mainQuantity = BigDecimal(productDetails.size)
            } catch (e: Exception) {
                mainQuantity = BigDecimal.ZERO
            }
            // The item id is the details id converted with toInt, which throws on a non-numeric
            // id. The item's order is its list index, which the click handler uses to find the
            // entry. For example, size "500.00" shows as "500" followed by the unit's short name.
            popupMenu.menu.add(
                0,productDetails.product_details_id.toInt(), index, "${mainQuantity.stripTrailingZeros().toPlainString()} ${
                    MeasurementUnits.getShortName(productDetails.unit_name)}"
            )
        }
        popupMenu.setOnMenuItemClickListener { it ->
            var discountRate: BigDecimal
            var mainQuantity: BigDecimal
            var salesPrice: BigDecimal
            var quantity = 0

            // Menu items are ordered by their index in the details list
            val productDetails = productDetailsList[it.order]
            // These texts are written first because the branches below read them back: tvQuantity
            // for a logged-in user and the details id as the AddToCartPref key.
            tvProductDetailsID.text = productDetails.product_details_id
            tvQuantity.text = productDetails.cart_quantity.toString()

            // An offer id of "null" means the size has no running offer
            if(productDetails.offer_details_id != "null") {
                tvOnOffer.visibility = View.VISIBLE
                tvOfferDetailsID.text = productDetails.offer_details_id
                try {
                    // An offer's rate replaces the product's own discount_rate. A rate that cannot
                    // be parsed counts as 0, which hides the ribbon below.
                    discountRate = BigDecimal(productDetails.offer_discount_rate)
                } catch (e: Exception) {
                    discountRate = BigDecimal.ZERO
                }
            } else {
                tvOnOffer.visibility = View.GONE
                // AddToCartClickListener sends this "0" text to CartRequest.addToCart as the offer
                // id.
                tvOfferDetailsID.text = "0"
                try {
                    discountRate = BigDecimal(productDetails.discount_rate)
                } catch (e: Exception) {
                    discountRate = BigDecimal.ZERO
                }
            }
            try {
                mainQuantity = BigDecimal(productDetails.size)
            } catch (e: Exception) {
                mainQuantity = BigDecimal.ZERO
            }

            tvSize.text = "${mainQuantity.stripTrailingZeros().toPlainString()} ${MeasurementUnits.getShortName(productDetails.unit_name)}"

            try {
                salesPrice = BigDecimal(productDetails.unit_price)
            } catch (e: Exception) {
                salesPrice = BigDecimal.ZERO
            }

            if (discountRate > BigDecimal.ZERO) {
                tvOfferDiscountRate.visibility = View.VISIBLE
                tvOfferDiscountRate.ribbon.text = "${discountRate.stripTrailingZeros().toPlainString()} % OFF"

                tvRupeeSymbol.visibility = View.VISIBLE
                tvPreviousAmount.visibility = View.VISIBLE
                tvPreviousAmount.text = salesPrice.stripTrailingZeros().toPlainString()

                // For example, a price of 99 at 15% gives 99 − 14.85 = 84.15, which rounds half-up
                // to 84. Dividing by 100 always terminates, so the exact divide cannot throw.
                tvAmount.text = salesPrice.subtract(discountRate.multiply(salesPrice).divide(BigDecimal(100))).setScale(0, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
            } else {
                // INVISIBLE keeps the ribbon's space in the layout, while GONE collapses the price
                // views.
                tvOfferDiscountRate.visibility = View.INVISIBLE
                tvRupeeSymbol.visibility = View.GONE
                tvPreviousAmount.visibility = View.GONE
                tvAmount.text = salesPrice.stripTrailingZeros().toPlainString()
            }

            if (Global.isLogin(grid.context)) {
                try {
                    // Parses the cart quantity written above. If parsing fails, quantity stays 0
                    // and the add button shows.
                    quantity = tvQuantity.text.toString().trim().toInt()
                } catch (e: Exception) {
                    // A non-numeric quantity counts as 0
                }
                if (quantity > 0) {
                    llAdd.visibility = View.INVISIBLE
                    llCount.visibility = View.VISIBLE
                    grid.count_layout_indexes.add(position)
                    tvCount.text = quantity.toString()
                } else {
                    llAdd.visibility = View.VISIBLE
                    llCount.visibility = View.INVISIBLE
                    grid.count_layout_indexes.remove(position)
                    // The counter resets to 1, the amount the add button puts in the cart.
                    tvCount.text = "1"
                }
            } else {
                val addToCartPref = AddToCartPref(grid.context)
                // When the user is not logged in, the AddToCartPref quantity stored for the new
                // details id decides instead. An empty result shows the add button.
                val quantity = addToCartPref.getQuantity(tvProductDetailsID.text.toString().trim())
                if (quantity != "") {
                    llAdd.visibility = View.INVISIBLE
                    llCount.visibility = View.VISIBLE
                    grid.count_layout_indexes.add(position)
                    tvCount.text = quantity
                } else {
                    llAdd.visibility = View.VISIBLE
                    llCount.visibility = View.INVISIBLE
                    grid.count_layout_indexes.remove(position)
                    tvCount.text = "1"
                }
            }
            // Returning true marks the menu click as handled.
            true
        }
        popupMenu.show()
    }
}
