/*
 * Shows notifications stored in shared preferences, grouped under day headers, and offers a menu
 * action that clears them. onCreateView binds the views, enables the options menu and calls
 * loadNotifications. loadNotifications parses the stored JSON array into NotificationGroup entries
 * that each hold NotificationDetails rows, switches between the empty state and the list, and
 * inflates one header per group and one row per notification. It also sets the showMenu flag and
 * invalidates the menu, and onCreateOptionsMenu then uses that flag to show or hide every menu
 * item. Choosing delete_all calls PrefKeys.clearNotifications and reloads.
 */
package com.fennotro.ecommerce.activity.home.ui.notifications

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.florent37.shapeofview.shapes.RoundRectView
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.PrefKeys
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class NotificationsFragment : Fragment() {

    /**
     * Starts true. loadNotifications sets it false at once when there are no groups, and sets it
     * true again only when the show animation ends.
     */
    private var showMenu = true
    /**
     * These lateinit views are assigned in onCreateView before loadNotifications first runs.
     * Reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var notificationImage: ImageView
    private lateinit var noNotificationLayout: LinearLayout
    private lateinit var lvNotifications: ScrollView
    private lateinit var notificationLayout: LinearLayout

    @SuppressLint("SimpleDateFormat")
    private fun loadNotifications() {
        // Clearing first keeps a reload, such as the one after delete_all, from appending a second
        // copy of every header and row.
        notificationLayout.removeAllViews()

        val notifications: ArrayList<NotificationGroup> = ArrayList()
        val notificationPrefs = requireContext().getSharedPreferences(PrefKeys.NOTIF_PREF_NAME, Context.MODE_PRIVATE)
        // When the key is absent, notifications stays empty and the empty-state branch below runs.
        if (notificationPrefs.contains(PrefKeys.NOTIF_STRING_KEY)) {
            val strNotifications = notificationPrefs.getString(PrefKeys.NOTIF_STRING_KEY, "")!!
            // A JSONException from malformed JSON or a missing key, or a ParseException from a date
            // that does not parse, stops the loop. Groups built before that point are still shown.
            try {
                val arrNotifications = JSONArray(strNotifications)
                // Newest first, grouped by day
                for (i in (arrNotifications.length() - 1) downTo 0) {
                    val currentNotification: JSONObject = arrNotifications.getJSONObject(i)
                    val notificationTitle = currentNotification.getString("notif_title")
                    val notificationBody = currentNotification.getString("notif_body")
                    val notificationDateTime = currentNotification.getString("notif_date")
                    val isRead = currentNotification.getBoolean("is_read")
                    val imageUrl = currentNotification.getString("image_url")

                    // Parses stored "dd-MM-yyyy hh:mm:ss aa" text on a 12-hour clock with an AM/PM
                    // marker. A value that does not match, such as an AM/PM marker saved under
                    // another device language, throws ParseException, caught below.
                    val dateTime: Date? = SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").parse(notificationDateTime)
                    // The group key is this formatted day text, so two notifications share a group
                    // only when their day, month name and year text match. The time string keeps
                    // only hours, minutes and the AM/PM marker for the row.
                    val date: String = SimpleDateFormat("dd MMMM, yyyy").format(dateTime)
                    val time: String = SimpleDateFormat("hh:mm aa").format(dateTime)
                    val notificationDetails = NotificationDetails(notificationTitle, notificationBody, time, isRead, imageUrl)
                    // Each date string gets at most one group. Example: stored entries A (day 1),
                    // B (day 2) and C (day 2) are visited as C, B, A. C opens the day-2 group, B
                    // joins it after C, and A opens a day-1 group, giving [day 2: C, B] followed
                    // by [day 1: A].
                    var isListAdded = false
                    for (k in notifications.indices) {
                        if (notifications[k].date == date) {
                            isListAdded = true
                        }
                    }
                    if (isListAdded) {
                        var position = -1
                        // Group dates are unique, so position ends at the index of the one
                        // matching group.
                        for (n in notifications.indices) {
                            if (notifications[n].date == date) {
                                position = n
                            }
                        }

                        if (position > -1) {
                            val list = notifications[position]
                            val listKey = list.date
                            val listDetails = list.details
                            listDetails.add(notificationDetails)
                            // The new NotificationGroup wraps the same date and the same details
                            // list, which already holds the row just added.
                            val notif = NotificationGroup(listKey, listDetails)
                            notifications[position] = notif
                        }
                    } else {
                        val list = ArrayList<NotificationDetails>()
                        list.add(notificationDetails)
                        val notif = NotificationGroup(date, list)
                        notifications.add(notif)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // When there are groups, the list is revealed and the menu re-enabled only in
        // onAnimationEnd, after logo_animation_back finishes. The rows below are inflated
        // immediately, before the animation ends.
        if (notifications.size > 0) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.logo_animation_back)
            notificationImage.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) { }
                override fun onAnimationRepeat(animation: Animation?) { }
                override fun onAnimationEnd(animation: Animation?) {
                    noNotificationLayout.visibility = View.GONE
                    lvNotifications.visibility = View.VISIBLE
                    showMenu = true
                    // By the time the animation ends the fragment may be detached and activity
                    // null, so the safe call is used here. requireActivity would throw
                    // IllegalStateException in that case.
                    activity?.invalidateOptionsMenu()
                }
            })
        } else {
            // The empty state switches visibility and hides the menu straight away, then plays
            // logo_animation with no end listener.
            noNotificationLayout.visibility = View.VISIBLE
            lvNotifications.visibility = View.GONE
            showMenu = false
            requireActivity().invalidateOptionsMenu()
            val animation = AnimationUtils.loadAnimation(context, R.anim.logo_animation)
            notificationImage.startAnimation(animation)
        }

        // Groups are emitted in list order. Each one adds its date header to notificationLayout,
        // followed by its rows.
        var k = 0
        while (k < notifications.size) {
            val notification = notifications[k]
            val date = notification.date
            val details = notification.details

            val tvDate: View = LayoutInflater.from(context).inflate(R.layout.notification_date_view, null)
            val tvNotifDate = tvDate.findViewById<TextView>(R.id.tvDate)
            tvNotifDate.text = date
            notificationLayout.addView(tvDate)

            for (l in details.indices) {
                val notificationDetail = details[l]

                val linearLayout = LayoutInflater.from(context).inflate(R.layout.notification_view, null)
                val llNotification = linearLayout.findViewById<LinearLayout>(com.fennotro.mykirana.R.id.linearLayout)
                val notificationTime = linearLayout.findViewById<TextView>(R.id.tvTime)
                val notificationTitle = linearLayout.findViewById<TextView>(R.id.tvTitle)
                val notificationMessage = linearLayout.findViewById<TextView>(com.fennotro.mykirana.R.id.tvMessage)
                val imageView = linearLayout.findViewById<ImageView>(R.id.image)
                val rectView = linearLayout.findViewById<RoundRectView>(R.id.rect_view)

                notificationTime.text = notificationDetail.time
                notificationTitle.text = notificationDetail.title
                notificationMessage.text = notificationDetail.body
                // l restarts at zero for every group. The first row under each date header is
                // therefore colorPrimaryDark, and the two colors alternate from there.
                if (l % 2 == 0) {
                    llNotification.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
                } else {
                    llNotification.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                }

                // An empty imageUrl hides rect_view and starts no load.
                if (notificationDetail.imageUrl != "") {
                    val target: Target = object : Target {
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) { }
                        override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) { }
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            imageView.setImageBitmap(bitmap)
                        }
                    }
                    val handler = Handler(Looper.getMainLooper())
                    // The bitmap is loaded from a main-thread post, and the target sets it on this
                    // row's own ImageView. A failed load leaves the image unchanged. Picasso keeps
                    // only a weak reference to a target, so the ImageView's tag holds it for as long
                    // as the row lives.
                    imageView.tag = target
                    handler.post { Picasso.get().load(notificationDetail.imageUrl).into(target) }
                } else {
                    rectView.visibility = View.GONE
                }

                notificationLayout.addView(linearLayout)
            }

            k++
        }
    }

    /**
     * Equality and hashCode use the date and the details list. Because loadNotifications adds rows
     * to details, a group's hash changes as it is filled.
     */
    class NotificationGroup(val date: String, var details: ArrayList<NotificationDetails>) {

        override fun equals(other: Any?): Boolean {
           if (this === other) return true
            return when (other) {
                is NotificationGroup -> date == other.date && details == other.details
                else -> false
            }
        }

        override fun hashCode(): Int {
            var result = date.hashCode()
            result = 31 * result + details.hashCode()
            return result
        }

        override fun toString(): String {
            return "Notif(notif_date=$date, notif_list=$details)"
        }

    }

    /**
     * Holds one parsed notification, with time already formatted for display. equals compares all
     * five fields, and hashCode combines them with the multiplier 31, counting isRead as 1 or 0,
     * so equal objects hash equal.
     */
    class NotificationDetails(
        val title: String,
        val body: String,
        val time: String,
        val isRead: Boolean,
        val imageUrl: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return when (other) {
                is NotificationDetails -> ((title == other.title && body == other.body && time == other.time && isRead == other.isRead && imageUrl == other.imageUrl))
                else -> false
            }
        }

        override fun hashCode(): Int {
            val read = if (isRead) 1 else 0
            var result = title.hashCode()
            result = 31 * result + body.hashCode()
            result = 31 * result + time.hashCode()
            result = 31 * result + read
            result = 31 * result + imageUrl.hashCode()
            return result
        }

        override fun toString(): String {
            return "NotifDetails(notif_title=$title, notif_body=$body, time=$time, is_read=$isRead, image_url=$imageUrl)"
        }

    }

    /**
     * menu.clear removes anything already in the menu, so only the cart menu's items remain. Every
     * item is then shown or hidden by showMenu. This runs again whenever loadNotifications calls
     * invalidateOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
        inflater.inflate(R.menu.cart, menu)

        val count = menu.size()
        for (i in 0 until count) {
            val item = menu.getItem(i)
            item.isVisible = showMenu
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_notifications, container, false)
        notificationImage = root.findViewById(R.id.notification_image)
        noNotificationLayout = root.findViewById(R.id.no_notification_layout)
        lvNotifications = root.findViewById(R.id.lvNotifications)
        notificationLayout = root.findViewById(R.id.notification_layout)

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)

        // Called only after the four views above are bound, which loadNotifications needs.
        loadNotifications()

        return root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.delete_all -> {
                PrefKeys.clearNotifications(requireContext())
                // The reload rereads preferences, so the screen shows whatever clearNotifications
                // left stored and switches to the empty state if nothing remains.
                loadNotifications()
            }
        }
        // The superclass result is returned even after delete_all is handled, so this method does
        // not itself report the selection as consumed.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
