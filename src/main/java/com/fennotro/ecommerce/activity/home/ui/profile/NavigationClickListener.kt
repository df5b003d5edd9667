/*
 * Opens one of five screens when the attached view is clicked. The screen is chosen by the fixed
 * position index given at construction. Every launch goes through Global.startActivity, using the
 * owning fragment's context and activity.
 */
package com.fennotro.ecommerce.activity.home.ui.profile

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.fennotro.ecommerce.activity.DeliveryAddress
import com.fennotro.ecommerce.activity.OfferWallet
import com.fennotro.ecommerce.activity.ReferAndEarn
import com.fennotro.ecommerce.activity.RegisterActivity
import com.fennotro.ecommerce.activity.Wallet
import com.fennotro.ecommerce.system.Global

/**
 * position is expected to be 0 to 4. Any other value matches no branch of the when, so the click
 * does nothing.
 */
class NavigationClickListener(private val position: Int, private val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both are looked up on each click rather than at construction. requireContext and
        // requireActivity throw IllegalStateException if the fragment is no longer attached.
        val context : Context = fragment.requireContext()
        val activity : FragmentActivity = fragment.requireActivity()
        when(position){
            // Offer Wallet
            0 -> Global.startActivity(context, activity, OfferWallet::class.java)
            // Wallet
            1 -> Global.startActivity(context, activity, Wallet::class.java)
            // Delivery Address
            2 -> Global.startActivity(context, activity, DeliveryAddress::class.java)
            // Login Into the App
            3 -> Global.startActivity(context, activity, RegisterActivity::class.java)
            // Refer and Earn
            4 -> Global.startActivity(context, activity, ReferAndEarn::class.java)
        }
    }
}
