/*
 * Opens a detail screen for a tapped offer item from the home fragment. The kind decides both the
 * target activity and the type that item must have. For kind 0 it must be OfferDetails, sent as
 * the "OfferDetails" extra. For kinds 1 and 2 it must be Offer, sent as the "Offer" extra. Kinds 1
 * and 2 behave identically.
 */
package com.fennotro.ecommerce.activity.home.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import com.fennotro.ecommerce.activity.OfferActivity
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Offer
import com.fennotro.ecommerce.system.adapters.OfferDetails

class OfferClickListener(
    private val kind: Int,
    private val fragment: HomeFragment,
    private val item: Any
) : View.OnClickListener {
    // kind 0 opens the product of an offer detail, kinds 1 and 2 open an offer
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val intent = Intent(fragment.context, ProductDetailActivity::class.java)
                // A wrong item type for this kind throws ClassCastException at click time, not at
                // construction.
                intent.putExtra("OfferDetails", item as OfferDetails)
                // This branch passes requireActivity as the context argument where the other
                // branches pass requireContext.
                Global.startActivity(fragment.requireActivity(), fragment.activity as Activity, intent)
            }
            1 -> {
                val intent = Intent(fragment.context, OfferActivity::class.java)
                intent.putExtra("Offer", item as Offer)
                Global.startActivity(fragment.requireContext(), fragment.activity as Activity, intent)
            }
            2 -> {
                // Identical to kind 1, so both kinds open the same screen with the same extra.
                val intent = Intent(fragment.context, OfferActivity::class.java)
                intent.putExtra("Offer", item as Offer)
                Global.startActivity(fragment.requireContext(), fragment.activity as Activity, intent)
            }
            else -> throw NullPointerException()
        }
    }
}
