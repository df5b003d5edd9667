/*
 * Lets a signed-in customer edit their profile and send the changes to the server. On creation it
 * fills the form from a Profile extra and requests the country list. That response starts a chain
 * of loads: countries lead to states, and states lead to districts, but each step runs only if an
 * id is already chosen. The chosen country, state and district ids live in TextViews, and the code
 * treats a trimmed id of "0" as "nothing chosen". Picking a new country or state in a dialog
 * resets everything below it and reloads that level. onUpdateClick checks each field in screen
 * order and posts the update, and onResponse reacts to the result.
 */
package com.fennotro.ecommerce.activity

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Country
import com.fennotro.ecommerce.system.adapters.District
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.adapters.State
import com.fennotro.ecommerce.system.requests.GetCountries
import com.fennotro.ecommerce.system.requests.GetCountriesListener
import com.fennotro.ecommerce.system.requests.GetDistricts
import com.fennotro.ecommerce.system.requests.GetDistrictsListener
import com.fennotro.ecommerce.system.requests.GetStates
import com.fennotro.ecommerce.system.requests.GetStatesListener
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

@Suppress("DEPRECATION")
class EditProfileActivity : AppCompatActivity(), GetCountriesListener, GetStatesListener, GetDistrictsListener, ServerResponseListener {

    /**
     * Replaced whole by onCountriesResponse. The country dialog lists these items in the same
     * order, so a dialog index points at the matching entry here. The list stays empty until the
     * response arrives, and until then the dialog has no items.
     */
    var countries: ArrayList<Country> = ArrayList()
    /**
     * Replaced by a new empty list in setStateList and by the list from onStatesResponse. The
     * state dialog indexes into whichever list is current when an item is tapped.
     */
    var states: ArrayList<State> = ArrayList()
    /**
     * Handled the same way as states: emptied by setDistrictList and filled by
     * onDistrictsResponse.
     */
    var districts: ArrayList<District> = ArrayList()

    @Suppress("DEPRECATION")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_profile)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.edit_profile)
        findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.BLACK)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(ClickHandler(0, this))
        findViewById<ImageView>(R.id.image_view_back)
            .setColorFilter(ContextCompat.getColor(this, android.R.color.black))

        // Prefill only happens when a Profile was passed in. Each id/name pair is copied only when
        // the id is not the four-character text "null"; it is compared as a string, not as a
        // Kotlin null. Otherwise the id view keeps whatever value the layout gives it.
        if (intent.hasExtra("Profile")) {
            val profile: Profile = intent.getSerializableExtra("Profile") as Profile
            findViewById<TextInputEditText>(R.id.txtName).setText(profile.customer_name)
            findViewById<TextInputEditText>(R.id.txtEmailID).setText(profile.email_id)
            findViewById<TextInputEditText>(R.id.txtMobileNumber).setText(profile.mobile_number)
            findViewById<TextInputEditText>(R.id.txtAddress).setText(profile.address)
            findViewById<TextInputEditText>(R.id.txtTaluka).setText(profile.taluka)
            findViewById<TextInputEditText>(R.id.txtPincode).setText(profile.pincode)
            if (profile.country_id != "null") {
                findViewById<TextView>(R.id.tvCountryID).setText(profile.country_id)
                findViewById<TextInputEditText>(R.id.tvCountry).setText(profile.country_name)
            }
            if(profile.state_id != "null") {
                findViewById<TextView>(R.id.tvStateID).setText(profile.state_id)
                findViewById<TextInputEditText>(R.id.tvState).setText(profile.state_name)
            }
            if(profile.district_id != "null") {
                findViewById<TextView>(R.id.tvDistrictID).setText(profile.district_id)
                findViewById<TextInputEditText>(R.id.tvDistrict).setText(profile.district_name)
            }
        }

        // Sent on every creation of the activity. For a prefilled profile whose country id is not
        // "0", the response cascades into loading states and then districts.
        val getCountry : GetCountries = GetCountries(this, this, URLPaths.COUNTRIES, this, false)
        getCountry.sendRequest()

        // These listeners can fire before the lists arrive; in that case the dialogs open with no
        // items.
        findViewById<TextInputEditText>(R.id.tvCountry).setOnClickListener(ClickHandler(1, this))
        findViewById<TextInputEditText>(R.id.tvState).setOnClickListener(ClickHandler(2, this))
        findViewById<TextInputEditText>(R.id.tvDistrict).setOnClickListener(ClickHandler(3, this))
    }

    /**
     * The type code picks the action: 0 goes back, 1 opens the country dialog, 2 the state dialog
     * and 3 the district dialog. Any other value does nothing.
     */
    private class ClickHandler(private val type: Int, private val activity: EditProfileActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            when (type) {
                0 -> activity.onBackPressed()
                1 -> {
                    // Item labels come from each Country's toString(). They are copied into an
                    // array because setItems takes an array, and the order is kept so that `which`
                    // matches an index in activity.countries.
                    val list: ArrayList<String> = ArrayList<String>()
                    for (country in activity.countries) {
                        list.add(country.toString())
                    }

                    val cArray: Array<String?> = arrayOfNulls<String>(list.size)
                    list.toArray(cArray)

                    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.select_country)

                    // The order here matters. The new country id is written first, because
                    // loadStates reads it from tvCountryID. Then states and districts are cleared,
                    // which resets their ids to "0", and only then are states requested. For
                    // example, tapping the second item gives which = 1, so countries[1].country_id
                    // becomes the id sent to the states request.
                    builder.setItems(cArray) { _, which ->
                        activity.findViewById<TextView>(R.id.tvCountryID).text = activity.countries[which].country_id
                        activity.findViewById<TextInputEditText>(R.id.tvCountry).setText(activity.countries[which].toString())
                        // A new country invalidates the selected state and district
                        activity.setStateList()
                        activity.setDistrictList()
                        activity.loadStates()
                    }

                    val dialog: AlertDialog = builder.create()

                    // If show() throws, the exception is printed and no dialog appears. The form
                    // stays as it was.
                    try {
                        dialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                2 -> {
                    val list: ArrayList<String> = ArrayList<String>()
                    for (state in activity.states) {
                        list.add(state.toString())
                    }

                    val cArray: Array<String?> = arrayOfNulls<String>(list.size)
                    list.toArray(cArray)

                    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.select_state)

                    // Picking a state clears districts and resets their id to "0". It then
                    // requests districts using the state id just written to tvStateID.
                    builder.setItems(cArray) { _, which ->
                        activity.findViewById<TextView>(R.id.tvStateID).text = activity.states[which].state_id
                        activity.findViewById<TextInputEditText>(R.id.tvState).setText(activity.states[which].toString())
                        // A new state invalidates the selected district
                        activity.setDistrictList()
                        activity.loadDistricts()
                    }

                    val dialog: AlertDialog = builder.create()

                    try {
                        dialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                3 -> {
                    val list: ArrayList<String> = ArrayList<String>()
                    for (district in activity.districts) {
                        list.add(district.toString())
                    }

                    val cArray: Array<String?> = arrayOfNulls<String>(list.size)
                    list.toArray(cArray)

                    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.select_district)

                    // Choosing a district is the last level, so it only records the id and the
                    // label.
                    builder.setItems(cArray) { _, which ->
                        activity.findViewById<TextView>(R.id.tvDistrictID).text = activity.districts[which].district_id
                        activity.findViewById<TextInputEditText>(R.id.tvDistrict).setText(activity.districts[which].toString())
                    }

                    val dialog: AlertDialog = builder.create()

                    try {
                        dialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Assigns a new empty list rather than clearing the old one in place. Setting the id to "0"
     * makes onUpdateClick refuse to submit until a state is picked again. It also makes
     * onStatesResponse skip loading districts.
     */
    fun setStateList() {
        states = ArrayList()
        findViewById<TextView>(R.id.tvStateID).text = "0"
        findViewById<TextInputEditText>(R.id.tvState).setText(R.string.select)
    }

    /**
     * Same reset as setStateList, but for districts. The district id "0" blocks submission until a
     * district is chosen.
     */
    fun setDistrictList() {
        districts = ArrayList()
        findViewById<TextView>(R.id.tvDistrictID).text = "0"
        findViewById<TextInputEditText>(R.id.tvDistrict).setText(R.string.select)
    }

    /**
     * Stores the list and reads the current country id. The id is not "0" only when it was
     * prefilled, or set by a pick made before this response; only then are states loaded.
     */
    override fun onCountriesResponse(country_list: ArrayList<Country>) {
        countries = country_list
        val countryId : String= findViewById<TextView>(R.id.tvCountryID).text.toString()
        if (countryId.trim() != "0") {
            loadStates()
        }
    }

    /**
     * Both the parameter name and the trimmed id go through Global.encrypt before being sent. The
     * result comes back through onStatesResponse, because this activity is passed as the listener.
     */
    fun loadStates() {
        val params : HashMap<String, String> = HashMap()
        params[Global.encrypt("country_id")] =
            Global.encrypt(findViewById<TextView>(R.id.tvCountryID).text.toString().trim())
        val getStates : GetStates = GetStates(this, this, URLPaths.STATES, params, this, false)
        getStates.sendRequest()
    }

    /**
     * After a country pick, tvStateID has already been reset to "0", so districts are not loaded
     * here. For a prefilled profile the stored state id is not "0", so the chain goes on to
     * districts.
     */
    override fun onStatesResponse(state_list: ArrayList<State>) {
        states = state_list
        val stateId : String= findViewById<TextView>(R.id.tvStateID).text.toString()
        if (stateId.trim() != "0") {
            loadDistricts()
        }
    }

    /**
     * Builds the request like loadStates, but with the state id. The result comes back through
     * onDistrictsResponse.
     */
    fun loadDistricts() {
        val params : HashMap<String, String> = HashMap()
        params[Global.encrypt("state_id")] =
            Global.encrypt(findViewById<TextView>(R.id.tvStateID).text.toString().trim())
        val getDistricts : GetDistricts = GetDistricts(this, this, URLPaths.DISTRICTS, params, this, false)
        getDistricts.sendRequest()
    }

    /**
     * Last step of the chain: nothing else is triggered, and the list only feeds the district
     * dialog.
     */
    override fun onDistrictsResponse(district_list: ArrayList<District>) {
        districts = district_list
    }

    /**
     * Takes a View so it can serve as a click handler. Checks run top to bottom and stop at the
     * first failure. A text field gets an inline error and focus, and a missing picker selection
     * shows a snackbar. Nothing is sent until every check passes.
     */
    fun onUpdateClick(view: View) {
        if (findViewById<TextInputEditText>(R.id.txtName).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtName)
                .setError(resources.getString(R.string.please_enter_name))
            findViewById<TextInputEditText>(R.id.txtName).requestFocus()
            return
        }

        if (findViewById<TextInputEditText>(R.id.txtEmailID).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtEmailID)
                .setError(resources.getString(R.string.please_enter_email_id))
            findViewById<TextInputEditText>(R.id.txtEmailID).requestFocus()
            return
        }

        // Runs after the empty check, so this error message only appears for non-empty text that
        // does not fully match Patterns.EMAIL_ADDRESS.
        if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<TextInputEditText>(R.id.txtEmailID).text.toString().trim()).matches()) {
            findViewById<TextInputEditText>(R.id.txtEmailID)
                .setError(resources.getString(R.string.please_enter_valid_email_id))
            findViewById<TextInputEditText>(R.id.txtEmailID).requestFocus()
            return
        }

        if (findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtMobileNumber)
                .setError(resources.getString(R.string.please_enter_mobile_number))
            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus()
            return
        }

        // Only the length is checked, after trimming the ends. "  9876543210 " trims to 10
        // characters and passes, while "987654321" has 9 and fails.
        if (findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim().length != 10) {
            findViewById<TextInputEditText>(R.id.txtMobileNumber)
                .setError(resources.getString(R.string.please_enter_valid_mobile_number))
            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus()
            return
        }

        if (findViewById<TextInputEditText>(R.id.txtAddress).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtAddress)
                .setError(resources.getString(R.string.please_enter_address))
            findViewById<TextInputEditText>(R.id.txtAddress).requestFocus()
            return
        }

        // Picker fields are validated through their hidden id views, not their labels. The id
        // reads "0" after a reset or when nothing was ever chosen.
        val country_id : String= findViewById<TextView>(R.id.tvCountryID).text.toString()
        if (country_id.trim() == "0") {
            Global.showDefaultSnackbar(
                this,
                resources.getString(R.string.please_select_country)
            )
            findViewById<TextInputEditText>(R.id.tvCountry).requestFocus()
            return
        }

        val state_id : String= findViewById<TextView>(R.id.tvStateID).text.toString()
        if (state_id.trim() == "0") {
            Global.showDefaultSnackbar(
                this,
                resources.getString(R.string.please_select_state)
            )
            findViewById<TextInputEditText>(R.id.tvState).requestFocus()
            return
        }

        val district_id : String= findViewById<TextView>(R.id.tvDistrictID).text.toString()
        if (district_id.trim() == "0") {
            Global.showDefaultSnackbar(
                this,
                resources.getString(R.string.please_select_district)
            )
            findViewById<TextInputEditText>(R.id.tvDistrict).requestFocus()
            return
        }

        if (findViewById<TextInputEditText>(R.id.txtTaluka).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtTaluka)
                .setError(resources.getString(R.string.please_enter_taluka))
            findViewById<TextInputEditText>(R.id.txtTaluka).requestFocus()
            return
        }

        if (findViewById<TextInputEditText>(R.id.txtPincode).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtPincode)
                .setError(resources.getString(R.string.please_enter_pincode))
            findViewById<TextInputEditText>(R.id.txtPincode).requestFocus()
            return
        }

        // The pincode must be exactly 6 characters after trimming; for example, "411001" passes.
        if (findViewById<TextInputEditText>(R.id.txtPincode).text.toString().trim().length != 6) {
            findViewById<TextInputEditText>(R.id.txtPincode)
                .setError(resources.getString(R.string.please_enter_valid_pincode))
            findViewById<TextInputEditText>(R.id.txtPincode).requestFocus()
            return
        }

        // Every key and value is passed through Global.encrypt. Text fields are trimmed, but the
        // three ids are sent as they are stored in their views. The customer id comes from
        // Global.getCustomerID.
        val params : HashMap<String, String> = HashMap()
        params[Global.encrypt("customer_id")] =
            Global.encrypt(Global.getCustomerID(this))
        params[Global.encrypt("customer_name")] =
            Global.encrypt(findViewById<TextInputEditText>(R.id.txtName).text.toString().trim())
        params[Global.encrypt("mobile_number")] =
            Global.encrypt(findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim())
        params[Global.encrypt("email_id")] =
            Global.encrypt(findViewById<TextInputEditText>(R.id.txtEmailID).text.toString().trim())
        params[Global.encrypt("address")] =
            Global.encrypt(findViewById<TextInputEditText>(R.id.txtAddress).text.toString().trim())
        params[Global.encrypt("taluka")] =
            Global.encrypt(findViewById<TextInputEditText>(R.id.txtTaluka).text.toString().trim())
        params[Global.encrypt("pincode")] =
            Global.encrypt(findViewById<TextInputEditText>(R.id.txtPincode).text.toString().trim())
        params[Global.encrypt("country_id")] =
            Global.encrypt(findViewById<TextView>(R.id.tvCountryID).text.toString())
        params[Global.encrypt("state_id")] =
            Global.encrypt(findViewById<TextView>(R.id.tvStateID).text.toString())
        params[Global.encrypt("district_id")] =
            Global.encrypt(findViewById<TextView>(R.id.tvDistrictID).text.toString())

        // The activity is both the context and the listener, so the server's reply comes back
        // through onResponse.
        val serverRequest = ServerRequest(
            this, this, URLPaths.UPDATE_PROFILE,
            params, this, true
        )
        serverRequest.execute()
    }

    /**
     * Acts only when error is false. The response string is compared with the text of
     * ResponseCodes.SUCCESS and FAILED. On success a toast is shown and finish() closes the
     * screen. On FAILED a snackbar is shown. Any other reply, or error set to true, leaves the
     * screen as it is with no message.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(this, R.string.profile_updated_successfully, Toast.LENGTH_LONG)
                    .show()
                finish()
            } else if (response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(
                    this,
                    resources.getString(R.string.failed_to_update_profile)
                )
            }
        }
    }
}
