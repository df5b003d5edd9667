/*
 * Handles plus and minus taps for a product row owned directly by HomeFragment. It parses the
 * displayed count, computes the new absolute quantity and passes it with the row's product and
 * offer ids to CartRequest, with the fragment as the last-but-one argument. The visible count is
 * left for other code to update.
 */
package com.fennotro.ecommerce.activity.home.ui.home

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fennotro.ecommerce.system.requests.CartRequest

class HomeCartClickListener(
    private val kind: Int,
    private val fragment: HomeFragment,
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
                    // The text is trimmed because Integer.parseInt fails on leading or trailing
                    // spaces.
                    count = Integer.parseInt(tvCount.text.toString().trim())
                } catch (e: Exception) {
                    // count stays 0 when the text is not a number
                }
                // Example: "5" sends 6, and a blank or garbled count sends 1.
                val newCount: Int = ++count
                // Both require calls throw IllegalStateException if the fragment has been detached
                // before the tap.
                val context: Context = fragment.requireContext()
                val activity: FragmentActivity = fragment.requireActivity()
                // These ids come from TextViews that the size selection fills in, so they follow
                // the currently chosen size.
                val productDetailsId: String = tvProductDetailsId.text.toString().trim()
                val offerDetailsId: String = tvOfferDetailsId.text.toString().trim()
                CartRequest.addToCart(context, activity, productDetailsId, offerDetailsId, newCount.toString(), fragment, false)
            }
            1 -> {
                var count = 0
                try {
                    count = Integer.parseInt(tvCount.text.toString().trim())
                } catch (e: Exception) {
                    // count stays 0 when the text is not a number
                }
                // A count of 1, 0 or unparsable text sends no request, so removal stops at 1; "4"
                // sends 3.
                if (count > 1) {
                    val newCount: Int = --count
                    val context: Context = fragment.requireContext()
                    val activity: FragmentActivity = fragment.requireActivity()
                    val productDetailsId: String = tvProductDetailsId.text.toString().trim()
                    val offerDetailsId: String = tvOfferDetailsId.text.toString().trim()
                    CartRequest.removeFromCart(context, activity, productDetailsId, offerDetailsId, newCount.toString(), fragment, false)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
