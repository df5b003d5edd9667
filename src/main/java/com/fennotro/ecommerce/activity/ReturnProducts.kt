/*
 * Lets the user request a return for products of one order. onCreate reads the order and the
 * starting product from intent extras, fills the header, and collects the order lines that can
 * still be returned. Each selected product becomes a row inflated into return_products_layout, and
 * that layout is the only record of the selection. The dialog, the add, exists, remove and submit
 * code all find rows by reading back each row's product details ID text. onSubmitClick requires a
 * reason for every row, sends id and reason pairs through ServerRequest, and onResponse turns the
 * reply code into a message or closes the screen with RESULT_OK.
 */
package com.fennotro.ecommerce.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.get

import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.Order
import com.fennotro.ecommerce.system.adapters.OrderDetails
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

import java.math.BigDecimal
import java.text.SimpleDateFormat

import org.json.JSONArray
import org.json.JSONObject

class ReturnProducts : AppCompatActivity(), ServerResponseListener {

    /**
     * Set only when both extras are present, yet later code dereferences it with !!, so
     * onSubmitClick depends on onCreate having received the "Order" extra.
     */
    var order: Order? = null
    /**
     * Candidates for the selection dialog; index i here lines up with index i in the dialog's
     * items and checkedItems arrays.
     */
    var returnableProducts = ArrayList<OrderDetails>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_products)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.return_products)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvSelectProducts).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // Both extras are required; without them the header stays blank, no row is added and
        // returnableProducts stays empty, so the first tap on select products hides that link.
        if (intent.hasExtra("Order") && intent.hasExtra("ReturnProduct")) {
            order = intent.getSerializableExtra("Order") as Order
            val returnProduct = intent.getSerializableExtra("ReturnProduct") as OrderDetails

            findViewById<TextView>(R.id.tvOrderNumber).text = order!!.order_number

            // Order and delivery dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown as day, full
            // month name and year.
            findViewById<TextView>(R.id.tvOrderDate).text =
                SimpleDateFormat("dd MMMM yyyy").format(
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order!!.order_date)
                )

            findViewById<TextView>(R.id.tvDeliveryDate).text =
                SimpleDateFormat("dd MMMM yyyy").format(
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order!!.actual_delivery_date)
                )

            val orderDetailsList = order!!.order_details_list
            returnableProducts = ArrayList()
            for (i in orderDetailsList.indices) {
                val orderDetails = orderDetailsList[i]
                // A line qualifies only if it is returnable and has not already been returned.
                if (orderDetails.is_product_returnable && !orderDetails.is_product_returned) {
                    returnableProducts.add(orderDetails)
                }
            }

            // The product the user came from is shown first; it is added without the filter above,
            // so it may not appear in returnableProducts.
            addProductView(returnProduct)
        }

        findViewById<TextView>(R.id.tvSelectProducts).setOnClickListener {
            if (returnableProducts.size > 0) {
                findViewById<TextView>(R.id.tvSelectProducts).visibility = View.VISIBLE

                // checkedItems is shared with the dialog callback below, which updates it as boxes
                // are toggled, so the OK handler reads the user's final choices.
                val checkedItems = BooleanArray(returnableProducts.size)
                val items = Array(returnableProducts.size) { "" }
                for (i in returnableProducts.indices) {
                    // Dialog labels come from OrderDetails.toString().
                    items[i] = returnableProducts[i].toString()

                    // Pre-check products that are already shown in the list
                    for (j in 0 until findViewById<LinearLayout>(R.id.return_products_layout).childCount) {
                        // The row's ID text is trimmed before comparing; the first match checks
                        // the box and stops the inner scan.
                        val productDetailsId = findViewById<LinearLayout>(R.id.return_products_layout)[j].findViewById<TextView>(com.fennotro.mykirana.R.id.tvProductDetailsID).text.toString()
                        if (returnableProducts[i].product_details_id == productDetailsId.trim()) {
                            checkedItems[i] = true
                            break
                        }
                    }
                }

                val builder = AlertDialog.Builder(this)
                builder.setMultiChoiceItems(items, checkedItems) { _, which, isChecked ->
                    checkedItems[which] = isChecked
                }
                // The dialog can only be closed by OK or Cancel.
                builder.setCancelable(false)
                builder.setTitle(R.string.select_products)
                // Reconciles the layout with the checkboxes: a checked product without a row gains
                // one, and an unchecked product with a row loses it. For example, rows {A} with
                // only B checked end as rows {B}. Rows for products outside returnableProducts are
                // never touched here.
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    for (i in checkedItems.indices) {
                        val checked = checkedItems[i]
                        val product = returnableProducts[i]
                        if (checked) {
                            if (!isProductExists(product.product_details_id)) {
                                addProductView(product)
                            }
                        } else {
                            if (isProductExists(product.product_details_id)) {
                                removeProduct(product.product_details_id)
                            }
                        }
                    }
                }
                // Cancel leaves the layout unchanged; checkedItems is rebuilt on the next tap, so
                // discarded toggles do not carry over.
                builder.setNegativeButton(R.string.cancel) { _, _ -> }
                builder.create().show()
            } else {
                findViewById<TextView>(R.id.tvSelectProducts).visibility = View.GONE
            }
        }
    }

    /**
     * Inflates one row, fills ID, name, size and quantity, and appends it to
     * return_products_layout. It does not check for duplicates, so the dialog calls
     * isProductExists first. The reason field starts empty and is read later by onSubmitClick.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    fun addProductView(orderDetails: OrderDetails) {
        val inflater = LayoutInflater.from(this)
        // Inflated without a parent; the row joins the layout only through addView at the end.
        val productView = inflater.inflate(R.layout.return_product_view, null)

        val tvProductDetailsID = productView.findViewById<TextView>(com.fennotro.mykirana.R.id.tvProductDetailsID)
        val tvProductName = productView.findViewById<TextView>(com.fennotro.mykirana.R.id.tvProductName)
        val tvSize = productView.findViewById<TextView>(com.fennotro.mykirana.R.id.tvSize)
        val tvQuantity = productView.findViewById<TextView>(R.id.tvQuantity)
        val txtReason = productView.findViewById<EditText>(R.id.txtReason)

        // This text is the row's key, read back and trimmed by isProductExists, removeProduct, the
        // dialog and onSubmitClick.
        tvProductDetailsID.text = orderDetails.product_details_id
        tvProductName.text = orderDetails.product_name

        // Unparsable numbers are shown as zero
        val size = try {
            BigDecimal(orderDetails.size)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        // stripTrailingZeros then toPlainString turns size "1.500" into "1.5" and keeps "100" as
        // "100" rather than "1E+2".
        tvSize.text = buildString {
            append(size.stripTrailingZeros().toPlainString())
            append(" ")
            append(MeasurementUnits.getShortName(orderDetails.unit_name))
        }

        val quantity = try {
            BigDecimal(orderDetails.quantity)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        // The same formatting applies here, so quantity "2.00" shows as "2".
        tvQuantity.text = quantity.stripTrailingZeros().toPlainString()

        findViewById<LinearLayout>(R.id.return_products_layout).addView(productView)
    }

    /**
     * Scans the rows in order and returns true at the first trimmed ID match; an empty layout
     * gives false.
     */
    private fun isProductExists(productDetailsID: String): Boolean {
        var isExists = false
        for (j in 0 until findViewById<LinearLayout>(R.id.return_products_layout).childCount) {
            val productDetailsId = findViewById<LinearLayout>(R.id.return_products_layout)[j].findViewById<TextView>(com.fennotro.mykirana.R.id.tvProductDetailsID).text.toString()
            if (productDetailsID == productDetailsId.trim()) {
                isExists = true
                break
            }
        }
        return isExists
    }

    /**
     * Removes the first row whose trimmed ID matches, then stops, so the loop never reads an index
     * past the shortened child list; with no match nothing changes.
     */
    private fun removeProduct(productDetailsID: String): Boolean {
        var isRemove = false
        for (j in 0 until findViewById<LinearLayout>(R.id.return_products_layout).childCount) {
            val productDetailsId = findViewById<LinearLayout>(R.id.return_products_layout)[j].findViewById<TextView>(com.fennotro.mykirana.R.id.tvProductDetailsID).text.toString()
            if (productDetailsID == productDetailsId.trim()) {
                findViewById<LinearLayout>(R.id.return_products_layout).removeViewAt(j)
                break
            }
        }
        return isRemove
    }

    fun onSubmitClick(view: View) {
        // With no rows selected a snackbar is shown and nothing is sent.
        if (findViewById<LinearLayout>(R.id.return_products_layout).childCount > 0) {
            var isValid = true

            // Every row is checked rather than stopping at the first blank one, so all missing
            // reasons show an error together; a reason of only spaces counts as missing.
            for (j in 0 until findViewById<LinearLayout>(R.id.return_products_layout).childCount) {
                val reason = findViewById<LinearLayout>(R.id.return_products_layout)[j].findViewById<EditText>(R.id.txtReason).text.toString()
                if (reason.trim() == "") {
                    findViewById<LinearLayout>(R.id.return_products_layout)[j].findViewById<EditText>(R.id.txtReason).error = resources.getString(R.string.please_enter_reason)
                    isValid = false
                }
            }

            if (isValid) {
                val params = HashMap<String, String>()
                // Both the keys and the values pass through Global.encrypt.
                params[Global.encrypt("order_id")] = Global.encrypt(order!!.order_id)

                val productsArray = JSONArray()
                // Rows are sent in layout order, each as an object with product_details_id and
                // reason, both trimmed.
                for (j in 0 until findViewById<LinearLayout>(R.id.return_products_layout).childCount) {
                    val productView = findViewById<LinearLayout>(R.id.return_products_layout)[j]
                    val productDetailsId = productView.findViewById<TextView>(com.fennotro.mykirana.R.id.tvProductDetailsID).text.toString()
                    val reason = productView.findViewById<EditText>(R.id.txtReason).text.toString()

                    val productObject = JSONObject()
                    productObject.put("product_details_id", productDetailsId.trim())
                    productObject.put("reason", reason.trim())
                    productsArray.put(productObject)
                }
                // The array is serialized to a string before it is passed to Global.encrypt.
                params[Global.encrypt("products_array")] = Global.encrypt(productsArray.toString())

                // The reply comes back through onResponse because this activity is passed as the
                // listener.
                val request = ServerRequest(this, this, URLPaths.RETURN_PRODUCTS, params, this, true)
                request.execute()
            }
        } else {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_products))
        }
    }

    /**
     * Only non-error replies are handled, by comparing the body with the string form of each
     * ResponseCodes value. Success shows a toast, returns RESULT_OK and finishes. The other listed
     * codes show a snackbar and keep the screen open, and any other reply does nothing.
     */
    override fun onResponse(response: String, isError: Boolean) {
        if (!isError) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(this, R.string.submitted, Toast.LENGTH_LONG).show()
                val intent = Intent(this, OrderDetails::class.java)
                setResult(RESULT_OK, intent)
                finish()
            } else if (response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(this, resources.getString(R.string.failed_to_submit))
            } else if (response == ResponseCodes.ORDER_ALREADY_RETURNED.toString()) {
                Global.showDefaultSnackbar(this, resources.getString(R.string.order_is_already_returned))
            } else if (response == ResponseCodes.ORDER_NOT_DELIVERED.toString()) {
                Global.showDefaultSnackbar(this, resources.getString(R.string.order_not_delivered))
            } else if (response == ResponseCodes.DATE_OVER.toString()) {
                Global.showDefaultSnackbar(this, resources.getString(R.string.return_date_over))
            }
        }
    }
}
