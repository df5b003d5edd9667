/*
 * Turns a drawable resource and a count into a single bitmap drawable, so a toolbar icon can show
 * a count badge without a layout. Each call draws a new square bitmap 32 dp on a side.
 */
package com.fennotro.ecommerce.system

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object Converter {
    /**
     * Draws the icon with the count in a red badge at its top right corner (no badge for 0) and
     * returns the picture as a drawable for a menu item.
     */
    fun convertLayoutToImage(context: Context, count: Int, drawableId: Int): Drawable {
        // Side length in pixels. At density 2.0 this is 64, so the icon fills the bottom-left 48
        // by 48 pixels, and the badge circle has radius 16, centred at (48, 16).
        val size = (32 * context.resources.displayMetrics.density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        ContextCompat.getDrawable(context, drawableId)?.let {
            it.setBounds(0, size / 4, size * 3 / 4, size)
            it.draw(canvas)
        }
        if (count > 0) {
            val radius = size / 4f
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.RED
            canvas.drawCircle(size - radius, radius, radius, paint)
            paint.color = Color.WHITE
            paint.textSize = radius * 1.3f
            paint.textAlign = Paint.Align.CENTER
            // Ascent is negative above the baseline, so subtracting half of descent plus ascent
            // moves the baseline down far enough to centre the digits vertically on the circle.
            canvas.drawText(count.toString(), size - radius, radius - (paint.descent() + paint.ascent()) / 2, paint)
        }
        return BitmapDrawable(context.resources, bitmap)
    }
}
