/*
 * Shows and changes whether the customer gets notifications. onCreate asks the server for the
 * current status through NotificationSettings, whose answer sets the switch in
 * onNotificationSettingsResponse. The save button sends the switch state to
 * CHANGE_NOTIFICATION_STATUS, and onResponse reports the outcome. After a successful change the
 * status is fetched again, so the switch shows what the server now holds.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.NotificationSettings
import com.fennotro.ecommerce.system.requests.NotificationSettingsResponse
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

class SettingsActivity : AppCompatActivity(),
    NotificationSettingsResponse, ServerResponseListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // initialization
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.toolbar_title).apply {
            text = context.getString(R.string.settings)
            isSelected = true
        }
        val imageViewBack : ImageView = findViewById(R.id.image_view_back)

        // set listener
        imageViewBack.setOnClickListener(SettingsClickListener(0, this))

        // This runs before the save listener is attached, and the switch keeps its layout default
        // until the reply arrives.
        fetchNotificationStatus()

        findViewById<Button>(R.id.btnSettings).setOnClickListener(SettingsClickListener(1, this))
    }

    private fun fetchNotificationStatus(){
        val data = HashMap<String, String>()
        // Both the customer id key and its value go through Global.encrypt, as in the change
        // request.
        data[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        NotificationSettings(this, this, URLPaths.GET_NOTIFICATION_STATUS, data, this, true).sendRequest()
    }

    override fun onNotificationSettingsResponse(status: Boolean) {
        val notificationSwitch : Switch = findViewById(R.id.switchNotifications)
        notificationSwitch.isChecked = status
    }

    override fun onResponse(response: String, error: Boolean) {
        // Replies flagged as errors, and any codes other than SUCCESS and FAILED, are ignored with
        // no message.
        if (!error){
            if (response == ResponseCodes.SUCCESS.toString()){
                Toast.makeText(this, R.string.settings_changed_successfully, Toast.LENGTH_LONG).show()
                fetchNotificationStatus()
            }else if (response == ResponseCodes.FAILED.toString()){
                Global.showDefaultSnackbar(this, resources.getString(R.string.failed_to_change_settings))
            }
        }
    }

    /**
     * One class serves both buttons: action 0 goes back and action 1 saves the switch state, while
     * any other action throws.
     */
    class SettingsClickListener(private val action: Int, private val activity: SettingsActivity):
        View.OnClickListener {
        override fun onClick(v: View) {
            when (action) {
                0 -> activity.onBackPressed()
                1 -> {
                    val notificationSwitch : Switch = activity.findViewById(R.id.switchNotifications)
                    // The server gets "1" for on and "2" for off; for example, an unchecked switch
                    // sends "2".
                    val status = if (notificationSwitch.isChecked) "1" else "2"
                    val data = HashMap<String, String>()
                    data[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(activity))
                    data[Global.encrypt("status")] = Global.encrypt(status)
                    ServerRequest(activity, activity, URLPaths.CHANGE_NOTIFICATION_STATUS, data, activity, true).execute()
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }
}
