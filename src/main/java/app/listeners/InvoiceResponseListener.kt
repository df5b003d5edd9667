/*
 * Volley success callback for the invoice URL request: it always closes the host's progress
 * dialog, then either starts an OrderDetails.DownloadTask for the owner's order number under
 * INVOICE_PATH or shows the download_failed snackbar.
 */
package app.listeners

import com.android.volley.Response
import com.fennotro.ecommerce.activity.OrderDetails
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.fennotro.mykirana.R

class InvoiceResponseListener(private val host: OrderDetails.GetInvoiceURL) : Response.Listener<Any> {
    override fun onResponse(result: Any?) {
        val response: String? = result as String?
        host.progressDialog.dismiss()
        // Only text equal to the SUCCESS code's string form starts the download; null, FAILED or
        // any other text shows the snackbar.
        if (response == ResponseCodes.SUCCESS.toString()) {
            OrderDetails.DownloadTask(
                host.owner,
                URLPaths.INVOICE_PATH,
                host.owner.order!!.order_number
            )
        } else
            Global.showDefaultSnackbar(
                host.owner,
                host.owner.resources.getString(R.string.download_failed)
            )
    }
}
