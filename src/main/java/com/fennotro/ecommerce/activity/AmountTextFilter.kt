/*
 * Accepts dialog input only when it parses as a decimal greater than zero; null or unparseable
 * text counts as zero and is rejected.
 */
package com.fennotro.ecommerce.activity

import com.yarolegovich.lovelydialog.LovelyTextInputDialog
import java.math.BigDecimal

object AmountTextFilter : LovelyTextInputDialog.TextFilter {
    override fun check(text: String?): Boolean {
        val decimal: BigDecimal = try {
            if(text != null) BigDecimal(text) else BigDecimal.ZERO
        } catch (e: Exception) { BigDecimal.ZERO }
        return decimal > BigDecimal.ZERO
    }
}
