/*
 * Dialog choice handler for AddNewAddress: the chosen index i picks an entry of address.countries.
 * Its id goes into tvCountryID and its name into tvCountry, and then setStateList, setDistrictList
 * and loadStates run in that order.
 */
package app.listeners

import android.content.DialogInterface
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.AddNewAddress
import com.fennotro.ecommerce.system.adapters.Country

class CountryPickListener(private val address: AddNewAddress) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val country = address.countries[i]
        address.findViewById<TextView>(R.id.tvCountryID).text = country.country_id
        address.findViewById<TextInputEditText>(R.id.tvCountry).setText(country.country_name)
        address.setStateList()
        address.setDistrictList()
        address.loadStates()
    }
}
