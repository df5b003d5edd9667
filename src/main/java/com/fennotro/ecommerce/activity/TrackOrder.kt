/*
 * Shows an order's tracking timeline. onCreate takes the order id either from the
 * "OrderID"/"OrderDate" extras or from the last segment of the intent's data, marks the first
 * step, and sends a TRACK_ORDER request with this activity as the listener. onResponse receives
 * the reply as a JSON array of status entries. Each entry's status picks which of five
 * TimelineView rows gets its date, remark, green check marker and green connecting lines. The
 * return row stays hidden unless a RETURNED entry arrives.
 */
package com.fennotro.ecommerce.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.github.vipulasri.timelineview.TimelineView
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.Flavors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.OrderStatus
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.HashMap

/**
 * Acts as its own ServerResponseListener, so the same instance that starts the request also fills
 * in the timeline.
 */
class TrackOrder : AppCompatActivity(), ServerResponseListener {

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_order)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.order_status)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        /** Toolbar Theme */
        if (BuildConfig.FLAVOR == Flavors.GET_MY_KIRANA) {
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.white
                )
            )
            findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.BLACK)
            findViewById<ImageView>(R.id.image_view_back).setColorFilter(
                ContextCompat.getColor(
                    this, android.R.color.black
                )
            )
        }

        // Hidden from the start and shown again only by the RETURNED branch of onResponse.
        findViewById<LinearLayout>(R.id.return_layout).visibility = View.GONE
        var orderId = ""

        // Both extras must be present for this branch. Otherwise the id is read from the intent
        // data instead, and no first-step date is shown until the response sets it.
        if (intent.hasExtra("OrderID") && intent.hasExtra("OrderDate")) {
            orderId = intent.getStringExtra("OrderID")!!
            val orderDate = intent.getStringExtra("OrderDate")

            // Reformats from 24-hour to 12-hour form with day first, so an hour of 14 is shown as
            // 02 with the PM marker.
            findViewById<TextView>(R.id.tvStatusDate1).text = SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(orderDate)
            )

            findViewById<TimelineView>(R.id.timeline1).marker = resources.getDrawable(R.drawable.ic_check_circle_green_24dp, null)

            val request = HashMap<String, String>()
            // The key and the value both go through Global.encrypt before the request is built.
            request[Global.encrypt("order_id")] = Global.encrypt(orderId)

            val serverRequest = ServerRequest(this, this, URLPaths.TRACK_ORDER, request, this, true)
            serverRequest.execute()
        } else {
            // The id is whatever follows the last slash, so a data path of a/b/57 gives "57".
            val path: String = intent.data.toString()
            val array = path.split("/")
            orderId = array.last()

            // An empty id or "0" skips the request, which leaves the timeline with only its
            // initial lines.
            if (orderId != "" && orderId != "0" && orderId != null ) {
                findViewById<TimelineView>(R.id.timeline1).marker = resources.getDrawable(R.drawable.ic_check_circle_green_24dp, null)

                val request = HashMap<String, String>()
                request[Global.encrypt("order_id")] = Global.encrypt(orderId)

                val serverRequest = ServerRequest(this, this, URLPaths.TRACK_ORDER, request, this, true)
                serverRequest.execute()
            }
        }

        // These run on both branches. Rows 1, 2/3 and 4/5 get different line types, and onResponse
        // later recolours the lines according to these types.
        findViewById<TimelineView>(R.id.timeline1).initLine(1)
        findViewById<TimelineView>(R.id.timeline2).initLine(0)
        findViewById<TimelineView>(R.id.timeline3).initLine(0)
        findViewById<TimelineView>(R.id.timeline4).initLine(2)
        findViewById<TimelineView>(R.id.timeline5).initLine(2)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onResponse(response: String, error: Boolean) {

        // On an error flag the reply is ignored and the timeline keeps its initial state.
        if (!error) {
            try {
                val jsonArray = JSONArray(response)
                val length = jsonArray.length()
                // Entries are applied in array order, so a later entry with the same status
                // overwrites the date and remark of an earlier one.
                for (i in 0 until length) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // The value is read but not kept, so a missing "order_id" key still throws and
                    // ends the loop.
                    jsonObject.getString("order_id")
                    val statusDate =
                        jsonObject.getString("status_date")
                    val orderStatus =
                        jsonObject.getString("order_status")
                    val remark: String =
                        jsonObject.getString("remark")
                    val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm aa")
                    // Each status_date must match yyyy-MM-dd HH:mm:ss. A parse failure jumps to
                    // the catch and abandons the remaining entries, while rows already updated
                    // stay as they are.
                    val newDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(statusDate)
                    val strStatusDate = sdf.format(newDate)

                    // Each status fills its own row and also turns the line joining the previous
                    // row green. PACKAGED, for example, greens the end of row 1 and the start of
                    // row 2.
                    if (orderStatus == OrderStatus.PROCESSING.toString()) {
                        findViewById<TextView>(R.id.tvStatusDate1).text = strStatusDate
                        findViewById<TextView>(R.id.tvStatusRemark1).text = remark
                        findViewById<TimelineView>(R.id.timeline1).marker = resources.getDrawable(R.drawable.ic_check_circle_green_24dp, null)
                    } else if (orderStatus == OrderStatus.PACKAGED.toString()) {
                        findViewById<TextView>(R.id.tvStatusDate2).text = strStatusDate
                        findViewById<TextView>(R.id.tvStatusRemark2).text = remark
                        findViewById<TimelineView>(R.id.timeline2).marker = resources.getDrawable(R.drawable.ic_check_circle_green_24dp, null)
                        findViewById<TimelineView>(R.id.timeline1).setEndLineColor(ContextCompat.getColor(this, R.color.green), 1)
                        findViewById<TimelineView>(R.id.timeline2).setStartLineColor(ContextCompat.getColor(this, R.color.green), 0)
                    } else if (orderStatus == OrderStatus.PICKED_UP.toString()) {
                        findViewById<TextView>(R.id.tvStatusDate3).text = strStatusDate
                        findViewById<TextView>(R.id.tvStatusRemark3).text = remark
                        findViewById<TimelineView>(R.id.timeline3).marker = resources.getDrawable(R.drawable.ic_check_circle_green_24dp, null)
                        findViewById<TimelineView>(R.id.timeline2).setEndLineColor(ContextCompat.getColor(this, R.color.green), 0)
                        findViewById<TimelineView>(R.id.timeline3).setStartLineColor(ContextCompat.getColor(this, R.color.green), 0)
                    } else if (orderStatus == OrderStatus.DELIVERED.toString()) {
                        findViewById<TextView>(R.id.tvStatusDate4).text = strStatusDate
                        findViewById<TextView>(R.id.tvStatusRemark4).text = remark
                        findViewById<TimelineView>(R.id.timeline4).marker = resources.getDrawable(R.drawable.ic_check_circle_green_24dp, null)
                        findViewById<TimelineView>(R.id.timeline3).setEndLineColor(ContextCompat.getColor(this, R.color.green), 0)
                        findViewById<TimelineView>(R.id.timeline4).setStartLineColor(ContextCompat.getColor(this, R.color.green), 2)
                    } else if (orderStatus == OrderStatus.RETURNED.toString()) {
                        findViewById<LinearLayout>(R.id.return_layout).visibility = View.VISIBLE
                        // Row 4 is re-initialised with type 0 so that a line can continue below it
                        // into the newly shown return row.
                        findViewById<TimelineView>(R.id.timeline4).initLine(0)
                        findViewById<TimelineView>(R.id.timeline4).setEndLineColor(ContextCompat.getColor(this, R.color.green), 0)
                        findViewById<TextView>(R.id.tvStatusDate5).text = strStatusDate
                        findViewById<TextView>(R.id.tvStatusRemark5).text = remark
                        findViewById<TimelineView>(R.id.timeline5).marker = resources.getDrawable(R.drawable.ic_check_circle_green_24dp, null)
                        findViewById<TimelineView>(R.id.timeline4).setEndLineColor(ContextCompat.getColor(this, R.color.green), 0)
                        findViewById<TimelineView>(R.id.timeline5).setStartLineColor(ContextCompat.getColor(this, R.color.green), 2)
                    }
                }
            } catch (e: Exception) {
                // Errors are only printed, so a malformed reply leaves the screen partly updated
                // without telling the user.
                e.printStackTrace()
            }
        }
    }
}
