/*
 * Lets the user pick a delivery pincode, either typed in or filled from the device's location, and
 * saves it only after the server accepts it. onCreate prefills the field from Global.getPincode.
 * onLocationClick asks for location permission, whose answer reaches onRequestPermissionsResult,
 * and both paths lead to loadCurrentLocationPincode filling the same field. onSavePincodeClick
 * checks the field and sends it to CHECK_PINCODE. onResponse then either stores the pincode and
 * hands it back to the caller, or shows a not-available dialog.
 */
package com.fennotro.ecommerce.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.LocationTrack
import com.fennotro.ecommerce.system.PrefKeys
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.io.IOException

class SelectPincode : AppCompatActivity(),
    ServerResponseListener {

    /**
     * Assigned only in loadCurrentLocationPincode; reading it before the first location attempt
     * throws UninitializedPropertyAccessException.
     */
    lateinit var locationTrack : LocationTrack
    /**
     * Tags the permission request so that onRequestPermissionsResult ignores results of any other
     * request.
     */
    private val permissionRequestCode = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_pincode)

        // initialization
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.toolbar_title).apply {
            text = context.getString(R.string.select_pincode)
            isSelected = true
        }
        val imageViewBack : ImageView = findViewById(R.id.image_view_back)

        // set listener
        imageViewBack.setOnClickListener{ onBackPressed() }

        val pincode = Global.getPincode(this)
        // A stored value of "0" leaves the field empty, so the user types a pincode from scratch.
        if (pincode != "0") {
            val txtPincode: EditText = findViewById(R.id.txtPincode)
            txtPincode.setText(pincode)
        }
    }

    fun onLocationClick(view: View){
        // Only fine location is checked here. When it is missing, coarse and fine are requested
        // together in both branches, and the answer comes back through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)){
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION),
                    permissionRequestCode
                )
            }else{
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION),permissionRequestCode)
            }
        }else{
            loadCurrentLocationPincode()
        }
    }

    @SuppressLint("MissingPermission", "SetTextI18n")
    private fun loadCurrentLocationPincode(){
        // A new tracker is created on every call, replacing any earlier one.
        locationTrack = LocationTrack(this)
        if (locationTrack.canGetLocation()) {
            val longitude: Double = locationTrack.longitude
            val latitude: Double = locationTrack.latitude
            val geoCoder = Geocoder(this)
            // At most one address is asked for. If the list is empty, or the lookup fails (no
            // network or no geocoder service), the field is left unchanged.
            val list: List<Address> = try {
                geoCoder.getFromLocation(latitude, longitude, 1)
            } catch (e: IOException) {
                e.printStackTrace()
                emptyList()
            }
            for (i in list.indices) {
                val address = list[i]
                val zipcode = address.postalCode
                // A postal code is used only when it is non-null, not empty and not the literal
                // text "null"; otherwise the field keeps its current text.
                if (zipcode!="null" && zipcode!=null && zipcode!="") {
                    findViewById<EditText>(R.id.txtPincode).setText(zipcode)
                }
            }
        } else {
            // When no location can be had, the tracker's own settings prompt is shown instead of
            // filling the field.
            locationTrack.showSettingsAlert()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked. It belongs to ACCESS_COARSE_LOCATION, the first
            // entry of the request, so granting coarse alone is enough to proceed. An empty array,
            // as when the request is interrupted, counts as denial.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                loadCurrentLocationPincode()
            }else{
                Toast.makeText(this,getString(R.string.permission_denied),Toast.LENGTH_LONG).show()
            }
        }
    }

    fun onSavePincodeClick(view: View) {
        var valid = true
        val txtPincode: EditText = findViewById(R.id.txtPincode)
        // Validation works on the trimmed text. Empty text gives one error, and any length other
        // than six gives another; for example, " 56001 " trims to five characters and is rejected.
        if (txtPincode.text.toString().trim() == "") {
            txtPincode.error = getString(R.string.please_enter_pincode)
            valid = false
            findViewById<EditText>(R.id.txtPincode).requestFocus()
        } else if (txtPincode.text.toString().trim().length != 6) {
            txtPincode.error = getString(R.string.please_enter_valid_pincode)
            valid = false
            findViewById<EditText>(R.id.txtPincode).requestFocus()
        }
        if (valid) {
            val data = HashMap<String, String>()
            // Both key and value go through Global.encrypt before sending, and the reply arrives
            // in onResponse.
            data[Global.encrypt("pincode")] = Global.encrypt(txtPincode.text.toString().trim())
            ServerRequest(this, this, URLPaths.CHECK_PINCODE, data, this, true).execute()
        }
    }

    @SuppressLint("CommitPrefEdits")
    override fun onResponse(response: String, error: Boolean) {
        // Replies other than the two pincode codes are ignored, leaving the screen open.
        if (response == ResponseCodes.PINCODE_AVAILABLE.toString()) {
            val sharedPreferences: SharedPreferences =
                getSharedPreferences(PrefKeys.PINCODE_PREF, MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            val txtPincode: EditText = findViewById(R.id.txtPincode)
            // The pincode is stored through Global.encrypt under PINCODE_KEY, and commit writes it
            // synchronously before the activity finishes.
            editor.putString(PrefKeys.PINCODE_KEY, Global.encrypt(txtPincode.text.toString().trim()))
            editor.commit()
            // The intent serves only as result data carrying the plain trimmed pincode; it does
            // not start HomeActivity.
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("pincode", txtPincode.text.toString().trim())
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (response == ResponseCodes.PINCODE_NOT_AVAILABLE.toString()) {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setMessage(R.string.delivery_is_not_available_at_selected_location)
            // Because the dialog is not cancelable, it closes only through its OK button, and the
            // user stays on this screen to try another pincode.
            alertDialog.setCancelable(false)
            alertDialog.setNeutralButton(R.string.ok, DismissClickListener)
            val d: AlertDialog = alertDialog.create()
            try {
                d.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * It holds no state, so one shared instance serves every dialog.
     */
    internal object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
