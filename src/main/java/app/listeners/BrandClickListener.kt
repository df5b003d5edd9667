/*
 * Click handler for a brand on SubCategoriesActivity: it opens BrandsActivityNew with the brand
 * id, the shown brand name and the image string as extras, and launches it through
 * Global.startActivity.
 */
package app.listeners

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.util.Helpers
import com.fennotro.ecommerce.activity.BrandsActivityNew
import com.fennotro.ecommerce.activity.SubCategoriesActivity
import com.fennotro.ecommerce.system.Global

class BrandClickListener(
    private val activity: SubCategoriesActivity,
    private val brandId: String,
    private val brandNameView: TextView,
    private val brandImage: String,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(activity, BrandsActivityNew::class.java)
        intent.putExtra("BrandID", brandId)
        // The name is read from the label when the click happens and is trimmed, so "  Acme " is
        // sent as "Acme".
        Helpers.putTrimmedTextExtra(brandNameView, "tvBrandName", "null cannot be cast to non-null type kotlin.CharSequence", intent, "BrandName")
        intent.putExtra("BrandImage", brandImage)
        Global.startActivity(activity, activity, intent)
    }
}
