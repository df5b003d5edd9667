/*
 * Callback receiving the wallet transaction count, which is 0 when the response was unparseable.
 */
package com.fennotro.ecommerce.system.requests

interface GetWalletTxnCountListener {
    fun onTxnCountResponse(count: Int)
}
