/*
 * State picker for EditProfileActivity: the state at index i of activity.states fills tvStateID
 * and tvState, and then setDistrictList runs before loadDistricts, so only the district level is
 * touched and the country stays as chosen.
 */
package app.listeners

import android.content.DialogInterface
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.EditProfileActivity
import com.fennotro.ecommerce.system.adapters.State

class EditStatePickListener(private val activity: EditProfileActivity) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        val state = activity.states[i]
        activity.findViewById<TextView>(R.id.tvStateID).text = state.state_id
        activity.findViewById<TextInputEditText>(R.id.tvState).setText(state.state_name)
        activity.setDistrictList()
        activity.loadDistricts()
    }
}
