/*
 * Handles a click on a quantity step control for an item owned by a ProductAdapterLinear. It reads
 * the shown quantity from one TextView and derives the next quantity. It hands that quantity to
 * CartRequest together with the trimmed product and offer ids from two further TextViews, the
 * adapter's context and activity, and the adapter itself.
 */
package app.product.adapter

import android.view.View
import android.widget.TextView
import com.fennotro.ecommerce.system.adapters.ProductAdapterLinear
import com.fennotro.ecommerce.system.requests.CartRequest

// Mode 0 increments the cart quantity, mode 1 decrements it (never below 1).
internal class LinearCartStepListener(
    @JvmField val mode: Int,
    @JvmField val owner: Any,
    @JvmField val countView: Any,
    @JvmField val productIdView: Any,
    @JvmField val offerIdView: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Left at 0 on a failed parse, so mode 0 then asks for a quantity of 1 and mode 1 sends
        // nothing.
        var count = 0
        when (mode) {
            0 -> {
                try {
                    // Empty or non-numeric text leaves count at 0.
                    count = (countView as TextView).text.toString().trim().toInt()
                } catch (e: Exception) {
                }
                // The absolute new quantity goes out as a string, not the step: a shown "5" sends
                // "6".
                val qty = count + 1
                // The owner must really be a ProductAdapterLinear and the views TextViews, or
                // these casts throw.
                val adapter = owner as ProductAdapterLinear
                CartRequest.addToCart(
                    adapter.context, adapter.activity,
                    (productIdView as TextView).text.toString().trim(),
                    (offerIdView as TextView).text.toString().trim(),
                    qty.toString(), adapter, false
                )
            }
            1 -> {
                try {
                    count = (countView as TextView).text.toString().trim().toInt()
                } catch (e: Exception) {
                }
                // Blocks the request when the count is 1 or less; a shown "2" sends "1".
                if (count > 1) {
                    val qty = count - 1
                    val adapter = owner as ProductAdapterLinear
                    CartRequest.removeFromCart(
                        adapter.context, adapter.activity,
                        (productIdView as TextView).text.toString().trim(),
                        (offerIdView as TextView).text.toString().trim(),
                        qty.toString(), adapter, false
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }
}
