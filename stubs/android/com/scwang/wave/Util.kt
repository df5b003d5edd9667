// Stand-in for the Util class of scwang's wave view library (com.scwang.wave), which no registry here serves: only the members this app calls.
package com.scwang.wave

import android.content.res.Resources

object Util {

    /** Converts density-independent pixels to whole pixels on this screen, rounded to nearest. */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
