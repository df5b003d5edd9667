/*
 * Reveals a non-empty wishlist in Wishlist once the logo animation ends: it hides the empty
 * layout, shows the product list, and turns the menu back on through showMenu and
 * invalidateOptionsMenu.
 */
package com.fennotro.ecommerce.activity

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.fennotro.ecommerce.R

class WishlistShowViewListener(private val wishlist: Wishlist) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        wishlist.findViewById<LinearLayout>(R.id.empty_wishlist_layout).setVisibility(View.GONE)
        wishlist.findViewById<RecyclerView>(R.id.rvProducts).setVisibility(View.VISIBLE)
        wishlist.showMenu = true
        wishlist.invalidateOptionsMenu()
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
