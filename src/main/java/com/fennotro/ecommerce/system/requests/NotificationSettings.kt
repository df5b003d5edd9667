/*
 * Reads the notification setting from the server and reports it as a boolean to
 * NotificationSettingsResponse, by comparing the raw response text against ResponseCodes values.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context

import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

import java.util.HashMap

class NotificationSettings(private val context: Context, private val activity: Activity, private val url: String,
                           private val params: HashMap<String, String>, private val listener: NotificationSettingsResponse,
                           private val showDialog: Boolean): ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if(!error) {
            // Only an exact match with NOTIF_STATUS_ACTIVE yields true. DEACTIVE and
            // NO_RECORD_FOUND both yield false, so a missing record reads as off. Any other text,
            // including a match with surrounding whitespace, triggers no callback.
            if(response == ResponseCodes.NOTIF_STATUS_ACTIVE.toString()) {
                listener.onNotificationSettingsResponse(true)
            } else if(response == ResponseCodes.NOTIF_STATUS_DEACTIVE.toString()) {
                listener.onNotificationSettingsResponse(false)
            } else if(response == ResponseCodes.NOTIF_STATUS_NO_RECORD_FOUND.toString()) {
                listener.onNotificationSettingsResponse(false)
            }
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
