/*
 * District picker for EditProfileActivity: the entry at index i of activity.districts writes its
 * id to tvDistrictID and its name to tvDistrict, and no list is reloaded afterwards.
 */
package app.listeners

import android.content.DialogInterface
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.EditProfileActivity
import com.fennotro.ecommerce.system.adapters.District

class EditDistrictPickListener(private val activity: EditProfileActivity) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        val district = activity.districts[i]
        activity.findViewById<TextView>(R.id.tvDistrictID).text = district.district_id
        activity.findViewById<TextInputEditText>(R.id.tvDistrict).setText(district.district_name)
    }
}
