/*
 * Handles taps on home-screen offer tiles. The mode chosen at construction decides whether a tap
 * opens the product detail screen with an OfferDetails extra or the offer screen with an Offer
 * extra. fragment and item are typed Any and are cast only at click time, so a wrong pairing fails
 * only when the tile is tapped.
 */
package app.listeners.home

import android.app.Activity
import android.content.Intent
import android.view.View
import com.fennotro.ecommerce.activity.OfferActivity
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.activity.home.ui.home.HomeFragment
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Offer
import com.fennotro.ecommerce.system.adapters.OfferDetails

// Mode 0 opens the product details, modes 1 and 2 open the offer.
internal class OfferTileClickListener(
    @JvmField val mode: Int,
    @JvmField val fragment: Any,
    @JvmField val item: Any
) : View.OnClickListener {
    /**
     * fragment must be a HomeFragment attached to its activity. A mode other than 0, 1 or 2
     * throws.
     */
    override fun onClick(view: View) {
        // The branch is chosen on every click from the mode fixed at construction. For example,
        // mode 2 casts item to Offer and opens OfferActivity.
        when (mode) {
            0 -> {
                // The intent takes the fragment's nullable context, so the HomeFragment cast runs
                // first here, and a fragment of any other type fails before anything else happens.
                val intent = Intent(
                    (fragment as HomeFragment).context,
                    ProductDetailActivity::class.java
                )
                // In mode 0, item must be an OfferDetails, or the cast throws ClassCastException.
                intent.putExtra("OfferDetails", item as OfferDetails)
                // requireActivity throws IllegalStateException if the fragment is detached. A null
                // activity also fails the cast.
                Global.startActivity(
                    fragment.requireActivity(),
                    fragment.activity as Activity, intent
                )
            }
            1 -> {
                val intent = Intent(
                    (fragment as HomeFragment).context,
                    OfferActivity::class.java
                )
                // In modes 1 and 2, item must be an Offer. Both modes open OfferActivity the same
                // way.
                intent.putExtra("Offer", item as Offer)
                // Modes 1 and 2 pass requireContext as the first argument, where mode 0 passes
                // requireActivity. Both throw IllegalStateException while the fragment is
                // detached.
                Global.startActivity(
                    fragment.requireContext(),
                    fragment.activity as Activity, intent
                )
            }
            2 -> {
                val intent = Intent(
                    (fragment as HomeFragment).context,
                    OfferActivity::class.java
                )
                intent.putExtra("Offer", item as Offer)
                Global.startActivity(
                    fragment.requireContext(),
                    fragment.activity as Activity, intent
                )
            }
            else -> throw NullPointerException()
        }
    }
}
