/*
 * Volley error callback for the invoice URL request: it closes the host's progress dialog first
 * and then shows the error through ErrorMessage, passing the host's owner for both of the first
 * two arguments.
 */
package app.listeners

import com.android.volley.Response
import com.android.volley.VolleyError
import com.fennotro.ecommerce.activity.OrderDetails
import com.fennotro.ecommerce.system.server_request.ErrorMessage

class InvoiceErrorListener(private val host: OrderDetails.GetInvoiceURL) : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        host.progressDialog.dismiss()
        ErrorMessage.displayErrorMessage(host.owner, host.owner, e)
    }
}
