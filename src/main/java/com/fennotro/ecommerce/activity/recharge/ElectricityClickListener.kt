/*
 * Handles clicks on the Electricity screen, choosing the action by clickType. target is cast to
 * Electricity only when a click arrives, so a target of any other type throws ClassCastException
 * there.
 */
package com.fennotro.ecommerce.activity.recharge

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.ServiceType

// clickType 0 goes back, 1 opens the provider selection screen
class ElectricityClickListener(private val clickType: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (clickType) {
            0 -> (target as Electricity).onBackPressed()
            1 -> {
                val intent = Intent(target as Electricity, SelectProvider::class.java)
                intent.putExtra("ServiceType", ServiceType.ELECTRICITY)
                val operatorCode = target.findViewById<TextView>(R.id.tvProviderCode).text.toString().trim()
                // A non-blank provider code shown on screen is forwarded as OperatorCode. The
                // launch uses Electricity's operatorRequestCode so that its onActivityResult can
                // match the reply. Any clickType other than 0 or 1 throws.
                if (operatorCode != "") { intent.putExtra("OperatorCode", operatorCode) }
                Global.startActivityForResult(target, intent, target.operatorRequestCode)
            }
            else -> throw NullPointerException()
        }
    }
}
