package com.fennotro.ecommerce.system.cloud_messaging

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.MainActivity
import com.fennotro.ecommerce.system.PrefKeys
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
    }

    //Call when message is received
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages with a data payload, or with a notification image, get a picture notification
        // once the image downloads, or a text-only one if there is no image or it fails to load.
        // All others get a text-only notification right away.
        val data = remoteMessage.data
        if (data.isNotEmpty()) {
            processRemoteMessage(remoteMessage)
        } else {
            //Check if notification is not null
            if (remoteMessage.notification != null) {
                //Check if it has image url
                if (remoteMessage.notification!!.imageUrl != null) {

                    processRemoteMessage(remoteMessage)
                } else {
                    val style: NotificationCompat.BigTextStyle =
                        NotificationCompat.BigTextStyle().bigText(remoteMessage.notification!!.body)
                    //Content Intent for handle click event of notification
                    val notificationIntent = Intent(this, MainActivity::class.java)
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    //One-shot Pending Intent
                    val intent = PendingIntent.getActivity(
                        this, 0, notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT
                    )
                    // The app name is the channel id on both paths, so every notification here
                    // uses one channel.
                    val channelId = resources.getString(R.string.app_name)
                    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    //Picture
                    val smallImage = resources.getDrawable(R.drawable.notif_logo, null)
                    // This cast only works if notif_logo is a bitmap drawable. A vector drawable
                    // would throw ClassCastException.
                    val bitmapImage = (smallImage as BitmapDrawable).bitmap
                    val builder = NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notif_logo)
                        .setContentTitle(remoteMessage.notification!!.title)
                        .setContentText(remoteMessage.notification!!.body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(intent)
                        .setStyle(style)
                        .setLargeIcon(bitmapImage)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val notificationChannel =
                            NotificationChannel(channelId, resources.getString(R.string.app_name), importance)
                        notificationChannel.description = resources.getString(R.string.app_name) + " Notifications"
                        notificationChannel.enableLights(true)
                        // Vibrate immediately for 1000 ms, pause for 500 ms, then vibrate for 1000
                        // ms.
                        notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                        notificationChannel.enableVibration(true)
                        notificationChannel.setShowBadge(true)
                        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        manager.createNotificationChannel(notificationChannel)
                    }
                    // The id is the low 32 bits of the current millis, so each notification gets
                    // its own id and can be negative.
                    manager.notify(System.currentTimeMillis().toInt(), builder.build())
                    val title = remoteMessage.notification!!.title
                    val body = remoteMessage.notification!!.body
                    val time = remoteMessage.sentTime
                    // A text-only notification is saved with an empty image URL.
                    saveNotification(title, body, time, "")
                }
            }
        }
    }

    /**
     * message.notification may be null (a data-only message). A missing, null or empty title or
     * body is stored as "".
     */
    fun processRemoteMessage(message: RemoteMessage) {
        //Get Data
        val data = message.data
        if (message.notification?.title != null) {
            if (message.notification?.title != "") {
                Config.title = message.notification?.title!!
            } else {
                Config.title = ""
            }
        } else {
            Config.title = ""
        }
        if (message.notification?.body != null) {
            if (message.notification?.body != "") {
                Config.content = message.notification?.body!!
            } else {
                Config.content = ""
            }
        } else {
            Config.content = ""
        }
        // The "img" data value takes precedence. If neither source is set, the null Uri becomes
        // the string "null", whose load fails, so the message is shown and saved as text only.
        Config.imageUrl =
            if (data["img"] != null) data["img"]!! else message.notification?.imageUrl.toString()
        Config.sentTime = message.sentTime
        if (message.data != null) {
            // Picasso's into() must run on the main thread, and this callback does not. Each message
            // gets its own target with its own values, so a later message neither cancels its load
            // nor changes its text. targets holds it because Picasso keeps only a weak reference.
            val imageUrl = Config.imageUrl
            val target = target(Config.title, Config.content, imageUrl, Config.sentTime)
            Handler(Looper.getMainLooper()).post { targets.add(target); Picasso.get().load(imageUrl).into(target) }
        }
    }

    private val targets = mutableSetOf<Target>()

    //Target Callback, When image is ready
    fun target(title: String, content: String, imageUrl: String, sentTime: Long): Target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            // The notification is shown and saved only after the image loads. When loading fails,
            // it is shown and saved without the image.
            targets.remove(this)
            sendNotification(this@MyFirebaseMessagingService, bitmap!!, title, content, imageUrl, sentTime)
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            // No image was sent or it could not be downloaded: show and save the text only.
            targets.remove(this)
            sendNotification(this@MyFirebaseMessagingService, null, title, content, imageUrl, sentTime)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            // Ignore
        }
    }

    //Build and send notification; without a bitmap it looks and is saved like the text-only path
    private fun sendNotification(service: MyFirebaseMessagingService, bitmap: Bitmap?, title: String, content: String, imageUrl: String, sentTime: Long) {
        // Title, text, time and picture address are this message's own, as processRemoteMessage
        // read them.
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        //Picture
        val smallImage = service.resources.getDrawable(R.drawable.notif_logo, null)
        val bitmapImage = (smallImage as BitmapDrawable).bitmap
        val style: NotificationCompat.BigPictureStyle = NotificationCompat.BigPictureStyle()
        if (bitmap != null) style.bigPicture(bitmap)
        // When expanded, the logo replaces the downloaded image as the large icon.
        style.bigLargeIcon(bitmapImage)
        val notificationIntent = Intent(service, MainActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        //One-shot Pending Intent
        val intent = PendingIntent.getActivity(
            service, 0, notificationIntent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val manager = service.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelName = service.resources.getString(R.string.app_name)
        // Channels exist only from API 26. Creating one with an existing id is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(channelName, service.resources.getString(R.string.app_name), importance)
            notificationChannel.description = service.resources.getString(R.string.app_name) + " Notifications"
            notificationChannel.enableLights(true)
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(service, channelName)
            .setSmallIcon(R.drawable.notif_logo)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentText(content)
            .setContentIntent(intent)
            .setStyle(if (bitmap != null) style else NotificationCompat.BigTextStyle().bigText(content))
            .setLargeIcon(bitmap ?: bitmapImage)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setColor(ContextCompat.getColor(service, R.color.colorPrimaryDark))
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
        // Same unique id scheme as the text-only path, so the new notification does not replace
        // earlier ones.
        manager.notify(System.currentTimeMillis().toInt(), builder.build())
        // The entry is saved only after the notification has been posted.
        service.saveNotification(title, content, sentTime, if (bitmap != null) imageUrl else "")
    }

    //Save Received Notification in Shared Preferences
    fun saveNotification(title: String?, content: String?, sentTime: Long, imageUrl: String?) {
        // Appends one entry to the "notif" array. Ids start at 1 and each new id is the last
        // entry's id plus 1.
        try {
            val preferences = getSharedPreferences(PrefKeys.NOTIF_PREF_NAME, MODE_PRIVATE)
            val jsonArray: JSONArray
            val jsonObject: JSONObject
            if (preferences.contains(PrefKeys.NOTIF_STRING_KEY)) {
                val json = preferences.getString(PrefKeys.NOTIF_STRING_KEY, "")
                jsonArray = JSONArray(json)


                // An empty stored array makes getJSONObject(-1) throw JSONException. The catch
                // below handles it, so nothing is saved.
                val lastObject = jsonArray.getJSONObject(jsonArray.length() - 1)

                val lastId = lastObject.getInt(JSONKeys.ID)

                jsonObject = JSONObject()

                jsonObject.put(JSONKeys.ID, lastId + 1)
            } else {
                jsonArray = JSONArray()
                jsonObject = JSONObject()
                jsonObject.put(JSONKeys.ID, 1)
            }
            jsonObject.put(JSONKeys.NOTIFICATION_TITLE, title)
            jsonObject.put(JSONKeys.NOTIFICATION_BODY, content)
            val date = Date(sentTime)
            jsonObject.put(
                JSONKeys.NOTIFICATION_DATE,
                SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(date)
            )
            // New entries always start out unread.
            jsonObject.put(JSONKeys.IS_READ, false)
            jsonObject.put(JSONKeys.IMAGE_URL, imageUrl)
            jsonArray.put(jsonObject)
            val data = jsonArray.toString()
            val editor = preferences.edit()
            editor.putString(PrefKeys.NOTIF_STRING_KEY, data)
            // commit writes synchronously on the calling thread.
            editor.commit()
        } catch (e: JSONException) {
            // Only JSON errors are caught here; any other exception propagates.
            e.printStackTrace()
        }
    }
}
