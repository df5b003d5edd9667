/*
 * Supplies a Lottie value callback that returns the same white PorterDuff filter on every frame,
 * so targeted layers draw solid white; one shared instance sits in the companion object.
 */
package com.fennotro.ecommerce.activity

import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback

class ColorFilterCallback : SimpleLottieValueCallback<ColorFilter> {

    override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>): ColorFilter {
        // SRC_ATOP paints white only where the layer already has pixels, so shape and edge
        // transparency are kept.
        return PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
    }

    companion object {
        val instance = ColorFilterCallback()
    }
}
