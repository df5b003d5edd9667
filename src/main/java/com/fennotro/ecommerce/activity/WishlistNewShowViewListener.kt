/*
 * Reveals a non-empty wishlist in WishlistNew once its logo animation ends: it hides the empty
 * layout, shows the product list, and turns the menu back on by setting showMenu and rebuilding
 * the options menu.
 */
package com.fennotro.ecommerce.activity

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.fennotro.ecommerce.R

class WishlistNewShowViewListener(private val wishlistNew: WishlistNew) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        wishlistNew.findViewById<LinearLayout>(R.id.empty_wishlist_layout).setVisibility(View.GONE)
        wishlistNew.findViewById<RecyclerView>(R.id.rvProducts).setVisibility(View.VISIBLE)
        wishlistNew.showMenu = true
        wishlistNew.invalidateOptionsMenu()
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
