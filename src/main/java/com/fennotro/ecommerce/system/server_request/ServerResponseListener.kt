/*
 * This is the callback for ServerRequest: it receives the decrypted reply with error=false, or an
 * empty string with error=true.
 */
package com.fennotro.ecommerce.system.server_request

interface ServerResponseListener {
    fun onResponse(response: String, error: Boolean)
}
