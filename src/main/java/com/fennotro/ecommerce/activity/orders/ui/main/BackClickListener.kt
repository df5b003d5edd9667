/*
 * Sends a click to the hosting activity's back navigation for sections 0 and 1, doing nothing
 * while detached from an activity; any other section value throws.
 */
package com.fennotro.ecommerce.activity.orders.ui.main

import android.view.View

class BackClickListener(private val section : Int,
                        private val fragment : PlaceholderFragment) : View.OnClickListener {
    override fun onClick(v: View) {
         when(section){
             0 -> {
                 fragment.activity?.onBackPressed()
             }
             1 -> {
                 fragment.activity?.onBackPressed()
             }
             else -> {
                 throw NullPointerException()
             }
         }
    }
}
