/*
 * Sends an address delete request to the server and reports the outcome to a
 * DeleteAddressResponse. sendRequest runs a ServerRequest with the caller-built parameters and
 * this object as listener. onResponse turns the reply code into a toast or snackbar and a boolean
 * result.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

class DeleteAddress(
    val context: Context,
    val activity: Activity,
    val url: String,
    val params: HashMap<String, String>,
    val listener: DeleteAddressResponse,
    val showDialog: Boolean
) : ServerResponseListener {

    /**
     * FAILED and ADDRESS_IN_USE both report false and differ only in the snackbar text. A
     * transport error or any other code gives no callback.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(context, R.string.deleted_successfully, Toast.LENGTH_LONG).show()
                listener.onDeleteAddressResponse(true)
            } else if (response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(
                    activity,
                    context.resources.getString(R.string.failed_to_delete)
                )
                listener.onDeleteAddressResponse(false)
            } else if (response == ResponseCodes.ADDRESS_IN_USE.toString()) {
                Global.showDefaultSnackbar(
                    activity,
                    context.resources.getString(R.string.in_use_message)
                )
                listener.onDeleteAddressResponse(false)
            }
        }
    }

    fun sendRequest() {
        ServerRequest(
            context, activity, url, params, this@DeleteAddress, showDialog
        ).execute()
    }
}
