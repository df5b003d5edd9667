/*
 * Renders one row per current order: the order number and localized status, plus a four-step
 * timeline built from the order's status history. Each recorded step gets a filled marker and a
 * date, and the line segments joining reached steps are recolored. Cancelled orders hide the
 * delivery date and the expand arrow. Tapping the arrow rotates it and, once the rotation ends,
 * shows or hides the details panel. Tapping the row opens OrderDetails for that order's id.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.vipulasri.timelineview.TimelineView
import com.fennotro.ecommerce.activity.OrderDetails
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.OrderStatus
import com.fennotro.mykirana.R

import java.text.SimpleDateFormat
import java.util.ArrayList

class CurrentOrdersAdapter(
    internal val context: Context,
    private val activity: Activity,
    private val resource: Int,
    private val list: ArrayList<CurrentOrder>
) : ArrayAdapter<CurrentOrder>(context, resource, list) {
    /**
     * Inflates a fresh row on every call, so all timeline state below starts from the layout
     * defaults and never leaks between positions.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(resource, null)

        val tvOrderNumber = view.findViewById<TextView>(R.id.tvOrderNumber)
        val tvDeliveryDate = view.findViewById<TextView>(R.id.tvDeliveryDate)
        val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
        val tvStatus1 = view.findViewById<TextView>(com.fennotro.ecommerce.R.id.tvStatus1)
        val tvStatus2 = view.findViewById<TextView>(com.fennotro.ecommerce.R.id.tvStatus2)
        val tvStatus3 = view.findViewById<TextView>(com.fennotro.ecommerce.R.id.tvStatus3)
        val tvStatus4 = view.findViewById<TextView>(com.fennotro.ecommerce.R.id.tvStatus4)
        val tvStatusDate1 = view.findViewById<TextView>(R.id.tvStatusDate1)
        val tvStatusDate2 = view.findViewById<TextView>(R.id.tvStatusDate2)
        val tvStatusDate3 = view.findViewById<TextView>(R.id.tvStatusDate3)
        val tvStatusDate4 = view.findViewById<TextView>(R.id.tvStatusDate4)
        val detailsLayout = view.findViewById<LinearLayout>(com.fennotro.ecommerce.R.id.details_layout)
        val ivArrow = view.findViewById<ImageView>(R.id.ivArrow)
        val timeline1 = view.findViewById<TimelineView>(R.id.timeline1)
        val timeline2 = view.findViewById<TimelineView>(R.id.timeline2)
        val timeline3 = view.findViewById<TimelineView>(R.id.timeline3)
        val timeline4 = view.findViewById<TimelineView>(R.id.timeline4)
        val delivery_date_layout = view.findViewById<LinearLayout>(R.id.delivery_date_layout)
        // The first and last timeline views get their own line types and the two middle ones share
        // type 0. The same values are passed again to the line-color calls below.
        timeline1.initLine(1)
        timeline2.initLine(0)
        timeline3.initLine(0)
        timeline4.initLine(2)

        val order = list[position]
        tvOrderNumber.text = order.order_number
        tvStatus.text = OrderStatus.getStatus(context, order.order_status)
        // INVISIBLE keeps the arrow's space in the row, while GONE removes the delivery date row
        // entirely.
        if (order.order_status == OrderStatus.CANCELLED.toString()) {
            ivArrow.visibility = View.INVISIBLE
            delivery_date_layout.visibility = View.GONE
        } else {
            var expectedDeliveryDate = ""
            // A literal "null" string marks a missing date and leaves the field blank. Any other
            // value must match yyyy-MM-dd, or parse throws ParseException; for example, yyyy-MM-dd
            // becomes dd MMM yyyy.
            if (order.expected_delivery_date != "null") {
                expectedDeliveryDate = SimpleDateFormat("dd MMM yyyy").format(
                    SimpleDateFormat("yyyy-MM-dd").parse(order.expected_delivery_date)
                )
            }
            tvDeliveryDate.text = expectedDeliveryDate
            // Step one shows the order date until a PROCESSING history entry overwrites it. Its
            // marker is filled even with no history.
            val orderDate = SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.order_date)
            )
            tvStatusDate1.text = orderDate
            timeline1.setMarker(
                context.resources.getDrawable(
                    com.fennotro.ecommerce.R.drawable.ic_fiber_manual_record_24dp,
                    null
                )
            )
        }
        // Each status writes only its own step's views, so list order does not matter. A repeated
        // status keeps the date of its last entry. With PROCESSING and PACKAGED present, steps 1
        // and 2 are filled and the segment between them is colored, while steps 3 and 4 keep their
        // defaults.
        for (currentDetails in order.current_order_details_list) {
            // status_date must match yyyy-MM-dd HH:mm:ss, or parse throws ParseException and the
            // row is never built.
            val statusDate = SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDetails.status_date)
            )
            if (currentDetails.order_status == OrderStatus.CANCELLED.toString()) {
                // A cancelled entry in the history also removes the arrow, even when the order's
                // own status is no longer CANCELLED.
                ivArrow.visibility = View.GONE
            } else if (currentDetails.order_status == OrderStatus.PROCESSING.toString()) {
                tvStatusDate1.text = statusDate
                timeline1.setMarker(
                    context.resources.getDrawable(
                        com.fennotro.ecommerce.R.drawable.ic_fiber_manual_record_24dp,
                        null
                    )
                )
            } else if (currentDetails.order_status == OrderStatus.PACKAGED.toString()) {

                tvStatusDate2.text = statusDate
                timeline2.setMarker(
                    context.resources.getDrawable(
                        com.fennotro.ecommerce.R.drawable.ic_fiber_manual_record_24dp,
                        null
                    )
                )
                // Coloring the end of timeline1 and the start of timeline2 joins the line between
                // steps 1 and 2, showing the step was reached.
                timeline1.setEndLineColor(
                    ContextCompat.getColor(
                        context,
                        com.fennotro.ecommerce.R.color.colorPrimaryDark
                    ), 1
                )
                timeline2.setStartLineColor(
                    ContextCompat.getColor(
                        context,
                        com.fennotro.ecommerce.R.color.colorPrimaryDark
                    ), 0
                )
            } else if (currentDetails.order_status == OrderStatus.PICKED_UP.toString()) {
                tvStatusDate3.text = statusDate
                timeline3.setMarker(
                    context.resources.getDrawable(
                        com.fennotro.ecommerce.R.drawable.ic_fiber_manual_record_24dp,
                        null
                    )
                )
                // The same pairing for steps 2 and 3: end of the earlier view, start of the later
                // one.
                timeline2.setEndLineColor(
                    ContextCompat.getColor(
                        context,
                        com.fennotro.ecommerce.R.color.colorPrimaryDark
                    ), 0
                )
                timeline3.setStartLineColor(
                    ContextCompat.getColor(
                        context,
                        com.fennotro.ecommerce.R.color.colorPrimaryDark
                    ), 0
                )
            } else if (currentDetails.order_status == OrderStatus.DELIVERED.toString()) {
                tvStatusDate4.text = statusDate
                timeline4.setMarker(
                    context.resources.getDrawable(
                        com.fennotro.ecommerce.R.drawable.ic_fiber_manual_record_24dp,
                        null
                    )
                )
                // The same pairing for steps 3 and 4, using the last view's line type 2.
                timeline3.setEndLineColor(
                    ContextCompat.getColor(
                        context,
                        com.fennotro.ecommerce.R.color.colorPrimaryDark
                    ), 0
                )
                timeline4.setStartLineColor(
                    ContextCompat.getColor(
                        context,
                        com.fennotro.ecommerce.R.color.colorPrimaryDark
                    ), 2
                )
            }
        }

        ivArrow.setOnClickListener(View.OnClickListener {
            // The panel's current visibility decides the direction, so each tap flips between the
            // rotate_up and rotate_down animations.
            if (detailsLayout.visibility == View.VISIBLE) {
                val rotate = AnimationUtils.loadAnimation(
                    context,
                    com.fennotro.ecommerce.R.anim.rotate_up
                )
                rotate.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    // The panel hides only after the rotation finishes, so the arrow turns before
                    // the details collapse.
                    override fun onAnimationEnd(animation: Animation?) {
                        detailsLayout.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
                ivArrow.startAnimation(rotate)
            } else {
                val rotate = AnimationUtils.loadAnimation(context, com.fennotro.ecommerce.R.anim.rotate_down)
                ivArrow.startAnimation(rotate)
                rotate.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // The panel shows only once the downward rotation completes, mirroring the
                        // collapse path.
                        detailsLayout.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
            }
        })

        // The order id travels under the "OrderID" extra key, which OrderDetails must read by that
        // name.
        view.setOnClickListener {
            val intent = Intent(context, OrderDetails::class.java)
            intent.putExtra("OrderID", order.order_id)
            Global.startActivity(context, activity, intent)
        }
        return view
    }
}
