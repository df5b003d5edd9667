/*
 * Handles a tap on a grid cell's add button by swapping the add layout for the count layout and
 * asking CartRequest to add one unit. The product details id and offer id are read from the cell's
 * text views at tap time and trimmed.
 */
package app.product.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fennotro.ecommerce.system.adapters.ProductAdapterGrid
import com.fennotro.ecommerce.system.requests.CartRequest

class AddToCartClickListener(
    private val grid: ProductAdapterGrid,
    private val llAdd: LinearLayout,
    private val llCount: LinearLayout,
    private val position: Int,
    private val tvProductDetailsID: TextView,
    private val tvOfferDetailsID: TextView,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        llAdd.visibility = View.INVISIBLE
        llCount.visibility = View.VISIBLE
        // Keeps grid.count_layout_indexes in step with the visible count layout;
        // ProductSizeMenuListener removes the position again when it shows the add layout.
        grid.count_layout_indexes.add(position)

        CartRequest.addToCart(
            grid.context,
            grid.activity,
            tvProductDetailsID.text.toString().trim(),
            tvOfferDetailsID.text.toString().trim(),
            "1",
            grid,
            false
        )
    }
}
