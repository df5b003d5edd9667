/*
 * Shows every category as an expandable card and fills each card with its sub categories as their
 * replies arrive. onCreate shows a shimmer placeholder and requests all categories.
 * onCategoryResponse builds one card per category in llCategories, then adds a matching empty
 * group to subCategoryGroups and sends one sub category request per category.
 * onSubCategoryResponse finds the group by category id and fills the card at the same index, so
 * cards and groups must stay in the same order. Tapping a card header animates its sub category
 * rows open or closed, and tapping a sub category opens SubCategoriesActivityNew.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.get

import com.facebook.shimmer.ShimmerFrameLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Category
import com.fennotro.ecommerce.system.adapters.SubCategories
import com.fennotro.ecommerce.system.adapters.SubCategory
import com.fennotro.ecommerce.system.requests.GetCategories
import com.fennotro.ecommerce.system.requests.GetCategoriesListener
import com.fennotro.ecommerce.system.requests.GetCategorySubCategoriesListener
import com.fennotro.ecommerce.system.requests.GetCategorySubCategories
import com.fennotro.ecommerce.system.server_request.URLPaths

class CategoriesActivity : BaseActivity(), GetCategoriesListener, GetCategorySubCategoriesListener {

    /**
     * Holds one group per category, in the same order as the cards in llCategories;
     * onSubCategoryResponse depends on that shared index.
     */
    private var subCategoryGroups: ArrayList<SubCategories> = ArrayList()

    fun getList(): ArrayList<SubCategories> {
        return subCategoryGroups
    }

    /**
     * Replaces the reference outright without rebuilding the inflated cards, so a list out of step
     * with llCategories no longer matches cards by index.
     */
    fun setList(list: ArrayList<SubCategories>) {
        subCategoryGroups = list
    }

    override fun onCategoryResponse(category_list: ArrayList<Category>) {
        findViewById<ScrollView>(R.id.actual_category_view).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_category_view).visibility = View.GONE

        // Clears earlier cards so that a repeated response does not append duplicates.
        findViewById<LinearLayout>(R.id.llCategories).removeAllViews()
        for (i in category_list.indices) {
            val view = LayoutInflater.from(this).inflate(R.layout.category_view_1, null)

            val ivArrow = view.findViewById<ImageView>(com.fennotro.mykirana.R.id.ivArrow)
            val llSubcategories = view.findViewById<LinearLayout>(R.id.subcategories_layout)
            val rlBackground = view.findViewById<RelativeLayout>(R.id.background_layout)
            val tvCategoryName = view.findViewById<TextView>(R.id.tvCategoryName)
            val ivCategoryImage = view.findViewById<ImageView>(R.id.ivCategoryImage)

            // The arrow stays hidden until onSubCategoryResponse finds at least one sub category
            // for this card.
            ivArrow.visibility = View.GONE
            tvCategoryName.text = category_list[i].category_name

            val category_img = category_list[i].category_img
            // An empty image path falls back to the bundled placeholder instead of a network load.
            if (category_img != "")
                Global.loadImage(this, ivCategoryImage, category_img)
            else
                ivCategoryImage.setImageResource(R.drawable.image_placeholder_new)

            // When the area is open, this swaps the background, plays the hide animation and sets
            // GONE only once the animation ends, so the view stays visible while it animates. When
            // the area is closed, it becomes VISIBLE first so that the show animation can be seen.
            rlBackground.setOnClickListener {
                if (llSubcategories.visibility == View.VISIBLE) {
                    rlBackground.setBackgroundResource(R.drawable.linear_layout_background)
                    val animation = AnimationUtils.loadAnimation(this@CategoriesActivity, R.anim.view_hide)
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {}
                        override fun onAnimationRepeat(animation: Animation?) {}
                        override fun onAnimationEnd(animation: Animation?) {
                            llSubcategories.visibility = View.GONE
                        }
                    })
                    llSubcategories.startAnimation(animation)
                    val arrowAnimation = AnimationUtils.loadAnimation(this@CategoriesActivity, R.anim.rotate_up)
                    ivArrow.startAnimation(arrowAnimation)
                } else {
                    rlBackground.setBackgroundResource(R.drawable.linear_layout_background_1)
                    llSubcategories.visibility = View.VISIBLE
                    val animation = AnimationUtils.loadAnimation(this@CategoriesActivity, R.anim.view_show)
                    llSubcategories.startAnimation(animation)
                    val arrowAnimation = AnimationUtils.loadAnimation(this@CategoriesActivity, R.anim.rotate_down)
                    ivArrow.startAnimation(arrowAnimation)
                }
            }

            val llParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            llParams.setMargins(resources.getInteger(R.integer.no_margin), resources.getInteger(R.integer.small_margin), resources.getInteger(R.integer.no_margin), resources.getInteger(R.integer.small_margin))

            findViewById<LinearLayout>(R.id.llCategories).addView(view, llParams)
        }

        // Starts a fresh list so that groups line up one to one with the cards just added. Each
        // group starts empty, and its request's reply fills it later, in whatever order the
        // replies come.
        subCategoryGroups = ArrayList()
        for (i in category_list.indices) {
            val category_id = category_list[i].category_id
            val categoryGroup = SubCategories(category_id, ArrayList())
            subCategoryGroups.add(categoryGroup)
            GetCategorySubCategories(this, this, URLPaths.SUB_CATEGORY, category_id, this, false).sendRequest()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.categories)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        findViewById<ScrollView>(R.id.actual_category_view).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_category_view).visibility = View.VISIBLE
        GetCategories(this, this, URLPaths.ALL_CATEGORY, this, false).sendRequest()
    }

    /**
     * Matches the reply to its group by category id. The first match wins, so a later group with
     * the same id is never updated.
     */
    override fun onSubCategoryResponse(category_id: String, sub_category_list: ArrayList<SubCategory>) {
        for (i in 0 until subCategoryGroups.size) {
            val categoryGroup = subCategoryGroups[i]
            val id = categoryGroup.category_id
            if (category_id == id) {
                categoryGroup.sub_category_list = sub_category_list
                subCategoryGroups[i] = categoryGroup

                // Takes the card at the group's index, which lines up because cards and groups
                // were both added in category_list order.
                val view = findViewById<LinearLayout>(R.id.llCategories)[i]

                val ivArrow = view.findViewById<ImageView>(com.fennotro.mykirana.R.id.ivArrow)
                val llSubcategories = view.findViewById<LinearLayout>(R.id.subcategories_layout)
                val tvSubcategories = view.findViewById<TextView>(R.id.tvSubcategories)

                if (sub_category_list.size == 0)
                    ivArrow.visibility = View.GONE
                else {
                    ivArrow.visibility = View.VISIBLE

                    // Four sub categories per row
                    var rows: Int
                    // Ceiling of size / 4: with 10 sub categories, 10 % 4 is 2, so rows is 10 / 4
                    // + 1 = 3.
                    if (sub_category_list.size % 4 == 0)
                        rows = sub_category_list.size / 4
                    else
                        rows = sub_category_list.size / 4 + 1

                    // index runs across all rows through sub_category_list, and names gathers
                    // every name into one comma separated string.
                    var index = 0
                    var names = ""
                    for (j in 0 until rows) {
                        val rowView = LayoutInflater.from(this).inflate(R.layout.sub_category_row_view, null)

                        val llRowView = rowView.findViewById<LinearLayout>(R.id.row_view)

                        // The number of slots per row comes from the row layout's child count, not
                        // from the 4 used to compute rows.
                        val childCount = llRowView.childCount
                        for (k in 0 until childCount) {
                            val subCategoryView = llRowView.getChildAt(k)
                            subCategoryView.visibility = View.VISIBLE

                            val ivSubCategoryImage = subCategoryView.findViewById<ImageView>(R.id.ivSubCategoryImage)
                            val tvSubcategoryName = subCategoryView.findViewById<TextView>(R.id.tvSubcategoryName)

                            val sub_category_id = sub_category_list[index].sub_category_id
                            val sub_category_name = sub_category_list[index].sub_category_name
                            tvSubcategoryName.text = sub_category_name
                            if (names != "")
                                names = names + ", "
                            names = names + sub_category_name

                            val sub_category_image = sub_category_list[index].sub_category_image
                            if (sub_category_image != "")
                                Global.loadImage(this, ivSubCategoryImage, sub_category_image)
                            else
                                ivSubCategoryImage.setImageResource(R.drawable.image_placeholder_new)


                            subCategoryView.setOnClickListener {
                                val intent = Intent(this@CategoriesActivity, SubCategoriesActivityNew::class.java)
                                intent.putExtra("SubCategoryID", sub_category_id)
                                // Passes the displayed name trimmed, together with the id captured
                                // for this slot.
                                intent.putExtra("SubCategoryName", tvSubcategoryName.text.toString().trim())
                                Global.startActivity(this, this@CategoriesActivity, intent)
                            }


                            // Stops at the end of the list so that a partly filled last row never
                            // reads past it. With 10 items, the third row fills two slots and
                            // leaves its other slots untouched.
                            index++
                            if (index == sub_category_list.size)
                                break
                        }
                        // Set after each row, so once the loop finishes it shows every name.
                        tvSubcategories.text = names

                        val llParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        llParams.setMargins(resources.getInteger(R.integer.no_margin), resources.getInteger(R.integer.no_margin), resources.getInteger(R.integer.no_margin), resources.getInteger(R.integer.small_margin))

                        llSubcategories.addView(rowView, llParams)
                    }
                }

                // Stops after the first matching group.
                break
            }
        }
    }
}
