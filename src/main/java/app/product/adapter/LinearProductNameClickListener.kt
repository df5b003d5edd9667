/*
 * Opens the product detail screen when a product name in the linear list is tapped. It passes the
 * product id given at construction and the name as displayed, and starts the screen through
 * Global.startActivity with the adapter's context and activity.
 */
package app.product.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.ProductAdapterLinear

class LinearProductNameClickListener(
    private val adapter: ProductAdapterLinear,
    private val productId: String,
    private val productNameView: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(adapter.context, ProductDetailActivity::class.java)
        intent.putExtra("ProductID", productId)
        // The name is read from the view at click time, so the detail screen gets exactly the text
        // shown in the row.
        intent.putExtra("ProductName", productNameView.text.toString().trim())
        Global.startActivity(adapter.context, adapter.activity, intent)
    }
}
