/*
 * Opens ProductDetailActivity when a product name is tapped, passing the product id and the name
 * under the extras "ProductID" and "ProductName". The launch goes through Global.startActivity
 * with the grid's context and activity.
 */
package app.product.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.ProductAdapterGrid

class ProductNameClickListener(
    private val grid: ProductAdapterGrid,
    private val productId: String,
    private val nameView: TextView,
): View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(grid.context, ProductDetailActivity::class.java)
        intent.putExtra("ProductID", productId)
        // The name is read from the view at click time, so it is the text the cell shows at that
        // moment.
        intent.putExtra("ProductName", nameView.text.toString().trim())
        Global.startActivity(grid.context, grid.activity, intent)
    }
}
