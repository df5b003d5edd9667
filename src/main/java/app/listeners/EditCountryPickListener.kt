/*
 * Country picker for EditProfileActivity that follows the same steps as the address form's picker:
 * the country at index i of activity.countries fills tvCountryID and tvCountry, and then
 * setStateList, setDistrictList and loadStates are called in that order.
 */
package app.listeners

import android.content.DialogInterface
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.EditProfileActivity
import com.fennotro.ecommerce.system.adapters.Country

class EditCountryPickListener(private val activity: EditProfileActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val country = activity.countries[i]
        activity.findViewById<TextView>(R.id.tvCountryID).text = country.country_id
        activity.findViewById<TextInputEditText>(R.id.tvCountry).setText(country.country_name)
        activity.setStateList()
        activity.setDistrictList()
        activity.loadStates()
    }
}
