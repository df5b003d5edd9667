/*
 * Opens either the categories screen or the flat-offer screen from the home fragment through
 * Global.startActivity, choosing the target by kind.
 */
package com.fennotro.ecommerce.activity.home.ui.home

import android.app.Activity
import android.view.View
import com.fennotro.ecommerce.activity.CategoriesActivity
import com.fennotro.ecommerce.activity.FlatOffer
import com.fennotro.ecommerce.system.Global

class NavigationClickListener(
    private val kind: Int,
    private val fragment: HomeFragment
) : View.OnClickListener {
    // kind 0 opens the categories, kind 1 opens the flat offers
    override fun onClick(view: View?) {
        when (kind) {
            // The non-null cast fails if the fragment has no activity, much as requireActivity
            // does on the next branch.
            0 -> Global.startActivity(fragment.requireContext(), fragment.activity as Activity, CategoriesActivity::class.java)
            1 -> Global.startActivity(fragment.requireContext(), fragment.requireActivity(), FlatOffer::class.java)
            else -> throw NullPointerException()
        }
    }
}
