/*
 * Resolves colorPrimaryDark using the two-argument getColor with no theme on API 23 and later, and
 * the one-argument form on older versions.
 */
package com.fennotro.ecommerce.system

import android.content.Context
import android.os.Build

import com.fennotro.ecommerce.R

object Colors {
    fun getPrimaryColorDark(context: Context): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.resources.getColor(R.color.colorPrimaryDark, null)
        } else {
            context.resources.getColor(R.color.colorPrimaryDark)
        }
    }
}
