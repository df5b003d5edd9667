/*
 * Turns each order in the list into one history row showing its number, dates, status, address,
 * totals and one nested row per line item; tapping the row opens OrderDetails for that order.
 * Every getView call inflates a fresh row from the resource layout and fills it from
 * list[position]. Numeric strings are parsed as BigDecimal, and any text that fails to parse
 * counts as zero.
 */
package com.fennotro.ecommerce.system.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import com.fennotro.ecommerce.activity.OrderDetails
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.OrderStatus
import com.fennotro.ecommerce.system.OrderType
import com.fennotro.mykirana.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat

/**
 * The same list goes to ArrayAdapter and is indexed directly in getView. The activity is passed
 * only to Global.startActivity when a row is tapped.
 */
class OrderHistoryAdapter(internal val context: Context, private val activity: Activity, private val resource: Int, private val list: ArrayList<OrderHistory>) : ArrayAdapter<OrderHistory>(context, resource, list) {

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val inflater: LayoutInflater = LayoutInflater.from(context)
        @SuppressLint("ViewHolder") val view: View = inflater.inflate(resource, null)

        val tvOrderNumber: TextView = view.findViewById(R.id.tvOrderNumber)
        val tvOrderDate: TextView = view.findViewById(R.id.tvOrderDate)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        val tvDeliveryDate: TextView = view.findViewById(R.id.tvDeliveryDate)
        val productLayout: TableLayout = view.findViewById(R.id.product_layout)
        val tvDeliveryAddress: TextView = view.findViewById(R.id.tvDeliveryAddress)
        val tvTotal: TextView = view.findViewById(R.id.tvTotal)
        val deliveryDateLayout: LinearLayout = view.findViewById(R.id.delivery_date_layout)
        val tvDeliveryCharges: TextView = view.findViewById(R.id.tvDeliveryCharges)

        val orderHistory = list[position]
        tvOrderNumber.text = orderHistory.order_number
        // Order dates must come in the pattern yyyy-MM-dd HH:mm:ss and are shown as full month
        // name, two-digit day and year.
        tvOrderDate.text = SimpleDateFormat("MMMM dd, yyyy").format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(orderHistory.order_date))
        tvStatus.text = OrderStatus.getStatus(context, orderHistory.order_status)

        // Cancelled orders hide the whole delivery date row, so tvDeliveryDate keeps its layout
        // default.
        if(orderHistory.order_status == OrderStatus.CANCELLED.toString()){
            deliveryDateLayout.visibility = View.GONE
        }else{
            // A missing date arrives as the literal text "null", not a Kotlin null, and shows as
            // blank. Any other value must match yyyy-MM-dd.
            tvDeliveryDate.text = if (orderHistory.actual_delivery_date != "null")
                SimpleDateFormat("dd MMM yyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(orderHistory.actual_delivery_date))
            else
                ""
        }

        val deliveryAddress = orderHistory.delivery_address
        // Store pickup rows start with the localized pick-up label and the mobile number. Other
        // order types put the recipient name on the first line only when it is non-empty.
        if(orderHistory.order_type == OrderType.STORE_PICKUP.toString()){
            tvDeliveryAddress.text = StringBuilder()
                .append(context.resources.getString(com.fennotro.ecommerce.R.string.pick_up_from_store))
                .append('\n')
                .append(deliveryAddress.mobile_number)
                .append('\n')
                .append(deliveryAddress.address)
                .append(", ")
                .append(deliveryAddress.taluka)
                .append(", ")
                .append(deliveryAddress.district_name)
                .append(" - ")
                .append(deliveryAddress.pincode)
                .toString()
        }else {
            val address = deliveryAddress.address + ", " + deliveryAddress.taluka + ", " + deliveryAddress.district_name + " - " + deliveryAddress.pincode
            tvDeliveryAddress.text =
                if (deliveryAddress.name != "") deliveryAddress.name + "\n" + address else address
        }

        // stripTrailingZeros with toPlainString turns "150.00" into "150" and "100.00" into "100",
        // not "1E+2". Unparsable amounts show as "0".
        val total = try { BigDecimal(orderHistory.total_amount) }catch (_: Exception){ BigDecimal.ZERO }
        val deliveryCharges = try { BigDecimal(orderHistory.delivery_charges) }catch (_: Exception){ BigDecimal.ZERO }
        tvTotal.text = total.stripTrailingZeros().toPlainString()
        tvDeliveryCharges.text = deliveryCharges.stripTrailingZeros().toPlainString()

        var taxAmount = BigDecimal.ZERO

        val orderHistoryDetailsList = orderHistory.order_history_details_list
        // Each line item adds its own row to productLayout. Rows cannot pile up across calls
        // because productLayout belongs to the freshly inflated view.
        for (i in orderHistoryDetailsList.indices) {

            val orderHistoryDetails = orderHistoryDetailsList[i]

            val orderDetailsInflater: LayoutInflater = LayoutInflater.from(context)
            @SuppressLint("InflateParams") val orderDetailsView: View = orderDetailsInflater.inflate(com.fennotro.ecommerce.R.layout.order_history_row_view, null)

            val tvProductName: TextView = orderDetailsView.findViewById(R.id.tvProductName)
            val tvProductSize: TextView = orderDetailsView.findViewById(R.id.tvSize)
            val tvQuantity: TextView = orderDetailsView.findViewById(com.fennotro.ecommerce.R.id.tvQty)
            val tvPrice: TextView = orderDetailsView.findViewById(com.fennotro.ecommerce.R.id.tvPrice)
            // Items use the Marathi product name only when the current locale is "mr".
            tvProductName.text = if(Global.getCurrentLocale(context) == "mr") orderHistoryDetails.product_name_marathi else orderHistoryDetails.product_name
            val size = try { BigDecimal(orderHistoryDetails.size) }catch (_: Exception){ BigDecimal.ZERO }
            // Size and unit are joined with a space, so a size of "500.0" shows as "500" followed
            // by the unit's short name.
            tvProductSize.text = StringBuilder()
                .append(size.stripTrailingZeros().toPlainString())
                .append(" ")
                .append(MeasurementUnits.getShortName(orderHistoryDetails.unit_name))
                .toString()
            val quantity = try { BigDecimal(orderHistoryDetails.quantity) }catch (_: Exception){ BigDecimal.ZERO }
            tvQuantity.text = quantity.stripTrailingZeros().toPlainString()

            val unitPrice = try { BigDecimal(orderHistoryDetails.unit_price) }catch (_: Exception){ BigDecimal.ZERO }
            // Line price is unit_price × quantity − discount_amount, rounded half up to a whole
            // number. For example, 12.50 × 3 = 37.50, minus 2.00 gives 35.50, which shows as "36".
            val price = unitPrice.multiply(quantity)
            val discountAmount = try { BigDecimal(orderHistoryDetails.discount_amount) }catch (_: Exception){ BigDecimal.ZERO }
            val finalPrice = price.subtract(discountAmount)
            tvPrice.text = finalPrice.setScale(0, RoundingMode.HALF_UP).toPlainString()

            val igstAmount = try { BigDecimal(orderHistoryDetails.igst_amount) }catch (_: Exception){ BigDecimal.ZERO }
            val cgstAmount = try { BigDecimal(orderHistoryDetails.cgst_amount) }catch (_: Exception){ BigDecimal.ZERO }
            val sgstAmount = try { BigDecimal(orderHistoryDetails.sgst_amount) }catch (_: Exception){ BigDecimal.ZERO }

            taxAmount = taxAmount.add(igstAmount).add(cgstAmount).add(sgstAmount)

            productLayout.addView(orderDetailsView)
        }

        // Tapping passes order_id under the "OrderID" extra to OrderDetails.
        view.setOnClickListener {
            val intent = Intent(context, OrderDetails::class.java)
            intent.putExtra("OrderID", orderHistory.order_id)
            Global.startActivity(context, activity, intent)
        }

        return view
    }
}
