/*
 * Handles taps on the plus and minus buttons of a random-product row. It reads the shown quantity
 * and the two ids from the row's TextViews and sends the new absolute quantity, not a change, to
 * CartRequest. The GetRandomProducts object is passed along with it. The listener never writes
 * tvCount itself.
 */
package com.fennotro.ecommerce.activity.home.ui.home

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fennotro.ecommerce.system.requests.CartRequest

class CartQuantityClickListener(
    private val kind: Int,
    private val parent: HomeFragment.GetRandomProducts,
    private val tvCount: TextView,
    private val tvProductDetailsId: TextView,
    private val tvOfferDetailsId: TextView
) : View.OnClickListener {
    // kind 0 adds one item to the cart, kind 1 removes one item
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                var count = 0
                try {
                    // Trimming first matters because Integer.parseInt rejects surrounding
                    // whitespace.
                    count = Integer.parseInt(tvCount.text.toString().trim())
                } catch (e: Exception) {
                    // count stays 0 when the text is not a number
                }
                // Example: a count of "3" sends 4, while empty or non-numeric text leaves count at
                // 0 and sends 1.
                val newCount: Int = ++count
                // requireContext and requireActivity throw IllegalStateException if parent's
                // fragment is not attached when the tap arrives.
                val context: Context = parent.fragment.requireContext()
                val activity: FragmentActivity = parent.fragment.requireActivity()
                // Ids are read at click time, so they reflect whatever the size spinner last wrote
                // into these hidden TextViews.
                val productDetailsId: String = tvProductDetailsId.text.toString().trim()
                val offerDetailsId: String = tvOfferDetailsId.text.toString().trim()
                CartRequest.addToCart(context, activity, productDetailsId, offerDetailsId, newCount.toString(), parent, false)
            }
            1 -> {
                var count = 0
                try {
                    count = Integer.parseInt(tvCount.text.toString().trim())
                } catch (e: Exception) {
                    // count stays 0 when the text is not a number
                }
                // Only counts of 2 or more are lowered: "3" sends 2, while "1" or unparsable text
                // sends nothing, so this button cannot take a line below 1.
                if (count > 1) {
                    val newCount: Int = --count
                    val context: Context = parent.fragment.requireContext()
                    val activity: FragmentActivity = parent.fragment.requireActivity()
                    val productDetailsId: String = tvProductDetailsId.text.toString().trim()
                    val offerDetailsId: String = tvOfferDetailsId.text.toString().trim()
                    CartRequest.removeFromCart(context, activity, productDetailsId, offerDetailsId, newCount.toString(), parent, false)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
