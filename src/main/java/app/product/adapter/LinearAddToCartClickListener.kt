/*
 * Click handler for the add button of a product row in the linear product list. It swaps the add
 * layout for the quantity layout and records the row position in the adapter. It then asks
 * CartRequest to add one unit, using the product detail id and offer id read from two views, with
 * the adapter passed along.
 */
package app.product.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fennotro.ecommerce.system.adapters.ProductAdapterLinear
import com.fennotro.ecommerce.system.requests.CartRequest

class LinearAddToCartClickListener(
    private val adapter: ProductAdapterLinear,
    private val addLayout: LinearLayout,
    private val countLayout: LinearLayout,
    private val position: Int,
    private val productDetailsIdView: TextView,
    private val offerDetailsIdView: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The count layout is shown before the request returns, and the position is recorded so a
        // rebind keeps it.
        addLayout.visibility = View.INVISIBLE
        countLayout.visibility = View.VISIBLE
        adapter.count_layout_indexes.add(position)
        // offerDetailsIdView holds "0" when the chosen size has no offer; every new add starts at
        // quantity "1".
        CartRequest.addToCart(
            adapter.context,
            adapter.activity,
            productDetailsIdView.text.toString().trim(),
            offerDetailsIdView.text.toString().trim(),
            "1",
            adapter,
            false
        )
    }
}
