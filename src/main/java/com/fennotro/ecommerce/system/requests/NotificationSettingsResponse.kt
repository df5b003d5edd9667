/*
 * Callback receiving true only when notifications are reported active.
 */
package com.fennotro.ecommerce.system.requests

interface NotificationSettingsResponse {
    fun onNotificationSettingsResponse(status: Boolean)
}
