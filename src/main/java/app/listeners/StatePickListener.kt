/*
 * Dialog choice handler for AddNewAddress: the state at index i of address.states writes its id to
 * tvStateID and its name to tvState, and then setDistrictList runs before loadDistricts, leaving
 * the chosen country as it is.
 */
package app.listeners

import android.content.DialogInterface
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.AddNewAddress
import com.fennotro.ecommerce.system.adapters.State

class StatePickListener(private val address: AddNewAddress) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val state = address.states[i]
        address.findViewById<TextView>(R.id.tvStateID).text = state.state_id
        address.findViewById<TextInputEditText>(R.id.tvState).setText(state.state_name)
        address.setDistrictList()
        address.loadDistricts()
    }
}
