/*
 * Adds a new delivery address or edits an existing one, then submits it to the server. Hidden
 * TextViews hold the chosen country, state and district ids as text, with "0" treated as no
 * choice. Start-up requests the countries; each list response triggers the next level's request
 * when an id is already set, so an edited address refills all three lists in order.
 * ClickDispatcher opens picker dialogs from the loaded lists. Saving validates the fields, sends
 * an encrypted request to the add or update endpoint, and onResponse reports the result and closes
 * the screen on success.
 */
package com.fennotro.ecommerce.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.listeners.CountryPickListener
import app.listeners.DistrictPickListener
import app.listeners.StatePickListener
import app.util.Helpers
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Address
import com.fennotro.ecommerce.system.adapters.Country
import com.fennotro.ecommerce.system.adapters.District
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

class AddNewAddress : AppCompatActivity(), GetCountriesListener, GetStatesListener,
    GetDistrictsListener, ServerResponseListener {

    /**
     * Zero means a new address is being added; a nonzero value comes from the Address passed in
     * edit mode and selects the update endpoint, the update messages and the extra address_id
     * parameter.
     */
    private var addressId: Int = 0
    /**
     * Replaced whole by each list response and read by ClickDispatcher; until a response arrives
     * the picker dialog has no items.
     */
    var countries: ArrayList<Country> = arrayListOf()
    var states: ArrayList<State> = arrayListOf()
    var districts: ArrayList<District> = arrayListOf()

    /**
     * Reads the country id at the time of the response, not at the time of the request. For
     * example, when editing an address with country_id 5, tvCountryID holds "5", so the states for
     * 5 are requested right after the countries arrive.
     */
    override fun onCountriesResponse(country_list: ArrayList<Country>) {
        countries = country_list
        val tvCountryID = findViewById<TextView>(R.id.tvCountryID)
        val country_id = tvCountryID.text.toString().trim()
        if (country_id != "0") { loadStates() }
    }

    /**
     * Continues the cascade: a state id other than "0" (for example one prefilled in edit mode)
     * leads to a district request for that id.
     */
    override fun onStatesResponse(state_list: ArrayList<State>) {
        states = state_list
        val tvStateID = findViewById<TextView>(R.id.tvStateID)
        val state_id = tvStateID.text.toString().trim()
        if (state_id != "0") { loadDistricts() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_address)

        setSupportActionBar(findViewById(R.id.toolbar))

        val tvToolbarTitle: TextView = findViewById(R.id.toolbar_title)
        tvToolbarTitle.setText(R.string.add_new_address)
        tvToolbarTitle.isSelected = true

        val ivBack = findViewById<ImageView>(R.id.image_view_back)
        ivBack.setOnClickListener(ClickDispatcher(0, this))

        // Edit mode needs both extras; with only one of them the screen stays in add mode with
        // empty fields.
        if(intent.hasExtra("ToolbarTitle") && intent.hasExtra("Address")) {
            // The extra is read as a string resource id, with edit_address as the fallback when
            // its value is missing.
            tvToolbarTitle.setText(intent.getIntExtra("ToolbarTitle", R.string.edit_address))
            val address = intent.getSerializableExtra("Address") as Address
            addressId = address.address_id

            var txtAddress = findViewById<TextInputEditText>(R.id.txtAddress)
            txtAddress.setText(address.address)
            val txtTaluka = findViewById<TextInputEditText>(R.id.txtTaluka)
            txtTaluka.setText(address.taluka)
            val txtPincode = findViewById<TextInputEditText>(R.id.txtPincode)
            txtPincode.setText(address.pincode)
            val txtMobileNumber = findViewById<TextInputEditText>(R.id.txtMobileNumber)
            txtMobileNumber.setText(address.mobile_number)

            // The ids are written as text because the rest of the activity reads them back with
            // text.toString().trim() and compares them to "0".
            val tvCountryID = findViewById<TextView>(R.id.tvCountryID)
            tvCountryID.setText(address.country_id.toString())

            val tvCountryName = findViewById<TextInputEditText>(R.id.tvCountry)
            tvCountryName.setText(address.country_name)

            val tvStateID = findViewById<TextView>(R.id.tvStateID)
            tvStateID.setText(address.state_id.toString())

            val tvStateName = findViewById<TextInputEditText>(R.id.tvState)
            tvStateName.setText(address.state_name)

            val tvDistrictID = findViewById<TextView>(R.id.tvDistrictID)
            tvDistrictID.setText(address.district_id.toString())
            val tvDistrictName = findViewById<TextInputEditText>(R.id.tvDistrict)
            tvDistrictName.setText(address.district_name)

            val txtName = findViewById<TextInputEditText>(R.id.txtName)
            txtName.setText(address.name)
        }

        // Sent after the prefill so that the chained callbacks already see the edited ids in the
        // hidden TextViews.
        GetCountries(this, this, URLPaths.COUNTRIES, this, false).sendRequest()

        // Each picker field gets its own ClickDispatcher; the action code decides which list the
        // dialog shows.
        val tvCountryName: TextView = findViewById(R.id.tvCountry)
        tvCountryName.setOnClickListener(ClickDispatcher(1, this))
        val tvStateName: TextView = findViewById(R.id.tvState)
        tvStateName.setOnClickListener(ClickDispatcher(2, this))
        val tvDistrictName: TextView = findViewById(R.id.tvDistrict)
        tvDistrictName.setOnClickListener(ClickDispatcher(3, this))
    }

    /**
     * Last level of the cascade, so nothing further is requested.
     */
    override fun onDistrictsResponse(district_list: ArrayList<District>) {
        districts = district_list
    }

    /**
     * The country id and its key both pass through Global.encrypt before going into the request
     * map.
     */
    fun loadStates() {
        val request = HashMap<String, String>()
        request[Global.encrypt("country_id")] = Global.encrypt(findViewById<TextView>(R.id.tvCountryID).text.toString().trim())

        GetStates(
            this,
            this,
            URLPaths.STATES,
            request,
            this,
            false
        ).sendRequest()
    }

    /**
     * Same pattern as loadStates, one level down, keyed by the current state id.
     */
    fun loadDistricts() {
        val request = HashMap<String, String>()
        request[Global.encrypt("state_id")] = Global.encrypt(findViewById<TextView>(R.id.tvStateID).text.toString().trim())

        GetDistricts(
            this,
            this,
            URLPaths.DISTRICTS,
            request,
            this,
            false
        ).sendRequest()
    }

    // Clears the loaded states and resets the state selection.
    fun setStateList() {
        // Setting the id back to "0" makes onSaveAddressClick reject the form until a new state is
        // picked.
        states = ArrayList()
        findViewById<TextView>(R.id.tvStateID).text = "0"
        findViewById<TextInputEditText>(R.id.tvState).setText(R.string.select)
    }

    // Clears the loaded districts and resets the district selection.
    fun setDistrictList() {
        // Setting the id back to "0" blocks saving until a new district is picked.
        districts = ArrayList()
        findViewById<TextView>(R.id.tvDistrictID).text = "0"
        findViewById<TextInputEditText>(R.id.tvDistrict).setText(R.string.select)
    }

    /**
     * Action codes: 0 goes back, 1 picks a country, 2 a state, 3 a district.
     */
    class ClickDispatcher(private val action: Int, val target: AddNewAddress) : View.OnClickListener {
        /**
         * Inside with(target), this refers to the activity, so the dialog builder and pick
         * listeners get the activity and its current lists.
         */
        override fun onClick(v: View) {
            with(target) {
                when (action) {
                    0 -> onBackPressed()
                    1 -> {
                        // Each dialog row is the element's toString(), so row index i matches list
                        // index i for the pick listener.
                        val country_list = Array(countries.size) { "" }
                        for(index in countries.indices){
                            country_list[index] = countries[index].toString()
                        }
                        val alertDialog = AlertDialog.Builder(this)
                        alertDialog.setTitle(R.string.select_country)
                        alertDialog.setItems(country_list, CountryPickListener(this))
                        val dialog = alertDialog.create()
                        // A failure while showing the dialog is only printed, and no picker
                        // appears.
                        try { dialog.show() } catch (e: Exception) { e.printStackTrace() }
                    }
                    2 -> {
                        val state_list = Array(states.size) { "" }
                        for(index in states.indices){
                            state_list[index] = states[index].toString()
                        }
                        val alertDialog = AlertDialog.Builder(this)
                        alertDialog.setTitle(R.string.select_state)
                        alertDialog.setItems(state_list, StatePickListener(this))
                        val dialog = alertDialog.create()
                        try { dialog.show() } catch (e: Exception) { e.printStackTrace() }
                    }
                    3 -> {
                        val district_list = Array(districts.size) { "" }
                        for(index in districts.indices){
                            district_list[index] = districts[index].toString()
                        }
                        val alertDialog = AlertDialog.Builder(this)
                        alertDialog.setTitle(R.string.select_district)
                        alertDialog.setItems(district_list, DistrictPickListener(this))
                        val dialog = alertDialog.create()
                        try { dialog.show() } catch (e: Exception) { e.printStackTrace() }
                    }
                }
            }
        }
    }

    /**
     * Only SUCCESS and FAILED are handled. An error flag, or any other response code, leaves the
     * screen unchanged with no message.
     */
    override fun onResponse(response: String, error: Boolean) {
        if(!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(
                    this,
                    if(addressId == 0) { R.string.address_added_successfully } else { R.string.address_updated_successfully },
                    Toast.LENGTH_LONG
                ).show()
                // Returns RESULT_OK so the caller can refresh its list; the Intent only names
                // DeliveryAddress and carries no extras.
                setResult(RESULT_OK, Intent(this, DeliveryAddress::class.java))
                finish()
            } else if (response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(
                    this,
                    if(addressId == 0) { resources.getString(R.string.failed_to_add_address) } else { resources.getString(R.string.failed_to_update_address) }
                )
            }
        }
    }

    /**
     * The checks run in order and only the first failure is reported, by an inline field error or
     * by a snackbar for the pickers. For example, an empty taluka with no state chosen shows only
     * the state message. The name field is never validated, and the View parameter is not used.
     */
    fun onSaveAddressClick(view: View) {
        var isValid = true
        if (Helpers.isTextEqual(findViewById(R.id.txtAddress), "txtAddress","")) {
            findViewById<TextInputEditText>(R.id.txtAddress).error = resources.getString(R.string.please_enter_address)
            findViewById<TextInputEditText>(R.id.txtAddress).requestFocus(); isValid=false
        } else if (findViewById<TextView>(R.id.tvCountryID).text.toString().trim() == "0") {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_country))
            findViewById<TextInputEditText>(R.id.tvCountry).requestFocus(); isValid=false
        }else if (findViewById<TextView>(R.id.tvStateID).text.toString().trim() == "0") {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_state))
            findViewById<TextInputEditText>(R.id.tvState).requestFocus(); isValid=false
        }else if (findViewById<TextView>(R.id.tvDistrictID).text.toString().trim() == "0") {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_district))
            findViewById<TextInputEditText>(R.id.tvDistrict).requestFocus(); isValid=false
        }else if (Helpers.isTextEqual(findViewById(R.id.txtTaluka), "txtTaluka","")) {
            findViewById<TextInputEditText>(R.id.txtTaluka).error = resources.getString(R.string.please_enter_taluka)
            findViewById<TextInputEditText>(R.id.txtTaluka).requestFocus(); isValid=false
        }else if (Helpers.isTextEqual(findViewById(R.id.txtPincode), "txtPincode","")) {
            findViewById<TextInputEditText>(R.id.txtPincode).error = resources.getString(R.string.please_enter_pincode)
            findViewById<TextInputEditText>(R.id.txtPincode).requestFocus(); isValid=false
        }else if (findViewById<TextInputEditText>(R.id.txtPincode).text.toString().trim().length != 6) {
            findViewById<TextInputEditText>(R.id.txtPincode).error = resources.getString(R.string.please_enter_valid_pincode)
            findViewById<TextInputEditText>(R.id.txtPincode).requestFocus(); isValid=false
        }else if (Helpers.isTextEqual(findViewById(R.id.txtMobileNumber), "txtMobileNumber","")) {
            findViewById<TextInputEditText>(R.id.txtMobileNumber).error = resources.getString(R.string.please_enter_mobile_number)
            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus(); isValid=false
        }else if (findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim().length != 10) {
            findViewById<TextInputEditText>(R.id.txtMobileNumber).error = resources.getString(R.string.please_enter_valid_mobile_number)
            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus(); isValid=false
        }

        if(isValid) {
            // Keys and values both pass through Global.encrypt before the request map is sent.
            val request = HashMap<String, String>()
            // Each putEncryptedText call gets a field, the map, that field's key and the next
            // field's name. The key it returns is used for the next entry, so the order of these
            // calls fixes which key each value is stored under.
            request[Helpers.putEncryptedText(findViewById(R.id.txtAddress), "txtAddress", Global, request, Global.encrypt("address"),"country_id")] = Global.encrypt(findViewById<TextView>(R.id.tvCountryID).text.toString())
            request[Global.encrypt("state_id")] = Global.encrypt(findViewById<TextView>(R.id.tvStateID).text.toString())
            request[Global.encrypt("district_id")] = Global.encrypt(findViewById<TextView>(R.id.tvDistrictID).text.toString())
            // Chains through the taluka to the pincode; its returned key is passed into the next
            // call.
            val pincodeKey = Helpers.putEncryptedText(findViewById(R.id.txtTaluka), "txtTaluka", Global, request,Global.encrypt("taluka"),"pincode")
            val mobileNumberKey = Helpers.putEncryptedText(findViewById(R.id.txtPincode), "txtPincode", Global, request,pincodeKey,"mobile_number")
            // The customer id comes from Global.getCustomerID and is stored under the key returned
            // by the mobile-number step.
            request[Helpers.putEncryptedText(findViewById(R.id.txtMobileNumber), "txtMobileNumber", Global, request,mobileNumberKey,"customer_id")] = Global.encrypt(Global.getCustomerID(this))
            // address_id is added only on update, inside the branch that also picks the URL.
            val url = if(addressId == 0) { URLPaths.ADD_DELIVERY_ADDRESS } else { request[Global.encrypt("address_id")] = Global.encrypt(addressId.toString());URLPaths.UPDATE_DELIVERY_ADDRESS }
            request[Global.encrypt("name")] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtName).text.toString().trim())
            // The response comes back through onResponse, where addressId again chooses between
            // the add and update messages.
            ServerRequest(this, this, url, request, this, true).execute()
        }
    }
}
