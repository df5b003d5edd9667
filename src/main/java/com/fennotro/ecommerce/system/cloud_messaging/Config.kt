package com.fennotro.ecommerce.system.cloud_messaging

/**
 * Holds the message being shown. processRemoteMessage sets it and sendNotification reads it once
 * the image has loaded.
 */
object Config {
    var title: String = ""
    var content: String = ""
    var imageUrl: String = ""
    var sentTime: Long = 0
}
