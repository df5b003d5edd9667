/*
 * Builds one clickable tile per category straight into the given LinearLayout, doing all its work
 * in the constructor rather than serving rows to a list view. The layout is emptied first, so
 * constructing the class again replaces the tiles instead of appending to them. Each tile shows
 * the category name and an image loaded through Global, or a placeholder when the image string is
 * empty. Tapping a tile opens CategoryDetailsActivity with the category's id and name.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.CategoryDetailsActivity
import com.fennotro.ecommerce.system.Global

class CategoryAdapter(internal val context: Context, private val activity: Activity, private val resource: Int, private val list: ArrayList<Category>, private val gridLayout: LinearLayout, private val setMargins: Boolean) {

    init {
        gridLayout.removeAllViews()
        for (i in list.indices) {
            val view: View = LayoutInflater.from(context).inflate(resource, null)

            val ivCategoryImage: ImageView = view.findViewById(R.id.ivCategoryImage)
            val tvCategoryName: TextView = view.findViewById(R.id.tvCategoryName)

            // The id is captured in a fresh val on each pass, so every click listener sends its
            // own category's id.
            val categoryId: String = list[i].category_id
            tvCategoryName.text = list[i].category_name

            val categoryImg: String = list[i].category_img
            if (categoryImg != "") {
                Global.loadImage(context, ivCategoryImage, categoryImg)
            } else {
                ivCategoryImage.setImageResource(R.drawable.image_placeholder_new)
            }

            view.setOnClickListener {
                val intent = Intent(context, CategoryDetailsActivity::class.java)
                intent.putExtra("CategoryID", categoryId)
                // The name is read back from the TextView when the tile is tapped, and trimmed
                // before it is sent.
                intent.putExtra("CategoryName", tvCategoryName.text.toString().trim())
                Global.startActivity(context, activity, intent)
            }

            // With setMargins, each tile gets weight 1 along the layout's orientation and a 10 px
            // margin on every side; otherwise it keeps the inflated layout's own params.
            if (setMargins) {
                val param: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                param.weight = 1.0f
                param.setMargins(10, 10, 10, 10)
                gridLayout.addView(view, param)
            } else {
                gridLayout.addView(view)
            }
        }
    }

}
