package com.fennotro.ecommerce.system.cloud_messaging

/**
 * Holds the latest message. processRemoteMessage sets it and hands its values to that message's
 * own picture target, which passes them to sendNotification once the image has loaded.
 */
object Config {
    var title: String = ""
    var content: String = ""
    var imageUrl: String = ""
    var sentTime: Long = 0
}
