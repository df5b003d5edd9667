/*
 * Receives whether the store version name differs from the installed one.
 */
package com.fennotro.ecommerce.system.play_store_app_version

interface WSCallerVersionListener {
    fun onGetResponse(isUpdateAvailable: Boolean)
}
