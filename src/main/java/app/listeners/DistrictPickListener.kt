/*
 * Dialog choice handler that copies the district at index i of address.districts into tvDistrictID
 * (its id) and tvDistrict (its name); unlike the country and state pickers, it calls nothing
 * further on the address screen.
 */
package app.listeners

import android.content.DialogInterface
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.AddNewAddress
import com.fennotro.ecommerce.system.adapters.District

class DistrictPickListener(private val address: AddNewAddress) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val district = address.districts[i]
        address.findViewById<TextView>(R.id.tvDistrictID).text = district.district_id
        address.findViewById<TextInputEditText>(R.id.tvDistrict).setText(district.district_name)
    }
}
