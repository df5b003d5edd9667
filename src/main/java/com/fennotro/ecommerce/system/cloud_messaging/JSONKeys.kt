/*
 * Field names for each notification record that saveNotification appends to the stored JSON array.
 */
package com.fennotro.ecommerce.system.cloud_messaging

object JSONKeys {
    /**
     * The last record's id plus one; the first record gets 1.
     */
    const val ID = "id"
    const val NOTIFICATION_TITLE = "notif_title"
    const val NOTIFICATION_BODY = "notif_body"
    const val NOTIFICATION_DATE = "notif_date"
    const val IS_READ = "is_read"
    const val IMAGE_URL = "image_url"
}
