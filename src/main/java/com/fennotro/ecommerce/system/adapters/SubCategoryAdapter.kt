/*
 * Turns each SubCategory in the list into a row showing its name and image, and opens
 * SubCategoriesActivityNew for the tapped sub-category. Every getView call inflates a new row,
 * loads the image through Global.loadImage or a placeholder, and hands navigation to
 * Global.startActivity along with the given activity.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.SubCategoriesActivityNew
import com.fennotro.ecommerce.system.Global
import java.util.ArrayList

class SubCategoryAdapter(internal val context: Context, private val activity: Activity, private val resource: Int, private val list: ArrayList<SubCategory>): ArrayAdapter<SubCategory>(context, resource, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val listItem = LayoutInflater.from(context).inflate(resource, null)
        val tvSubcategoryName = listItem.findViewById<TextView>(R.id.tvSubcategoryName)
        val ivSubCategoryImage = listItem.findViewById<ImageView>(R.id.ivSubCategoryImage)

        // The ID is captured here so that the click listener sends the ID of this row's item.
        val subCategoryId = list[position].sub_category_id
        tvSubcategoryName.text = list[position].sub_category_name
        val imageUrl = list[position].sub_category_image
        // An empty image string shows the bundled placeholder instead of trying a load.
        if (imageUrl != ""){
            Global.loadImage(context, ivSubCategoryImage, imageUrl)
        } else {
            ivSubCategoryImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources, R.drawable.image_placeholder_new, null
                )
            )
        }

        listItem.setOnClickListener {
            val intent = Intent(context, SubCategoriesActivityNew::class.java)
            intent.putExtra("SubCategoryID", subCategoryId)
            // The name is read back from the TextView and trimmed, so the extra carries the
            // displayed name.
            intent.putExtra("SubCategoryName", tvSubcategoryName.text.toString().trim())
            Global.startActivity(context, activity, intent)
        }
        return listItem
    }
}
