/*
 * Click handler for a brand tile on the sub-category screen. It builds an intent for the brand
 * screen from the id and image given at construction and the name shown in a view. It then starts
 * that screen through Global.startActivity, passing the sub-category activity as both the context
 * and the activity.
 */
package app.listeners

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fennotro.ecommerce.activity.BrandsActivityNew
import com.fennotro.ecommerce.activity.SubCategoriesActivityNew
import com.fennotro.ecommerce.system.Global

class BrandClickListenerNew(
    private val activity: SubCategoriesActivityNew,
    private val brandId: String,
    private val brandName: TextView,
    private val brandImage: String,
) : View.OnClickListener {

    /**
     * Opens this brand's page. The name is read from the view and trimmed at click time. Extra
     * keys are matched by exact string, so renaming one breaks the hand-off.
     */
    override fun onClick(view: View?) {
        val intent = Intent(activity, BrandsActivityNew::class.java)
        intent.putExtra("BrandID", brandId)
        intent.putExtra("BrandName", brandName.text.toString().trim())
        intent.putExtra("BrandImage", brandImage)
        Global.startActivity(activity, activity, intent)
    }
}
