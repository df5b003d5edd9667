/*
 * Shows one order and lets the customer return products, cancel the order, track it or download
 * its invoice. Loading starts in onCreate from the OrderID extra, and again after a successful
 * return. onOrderResponse fills the header, the address card, one row per product with its tax
 * split, and the totals; it also decides whether the invoice menu and the cancel button appear.
 * Cancelling takes two steps: the charges request comes back in onChargesResponse, whose
 * confirmation dialog sends the cancel request that onResponse handles. The invoice path needs the
 * storage permission and a loaded order; GetInvoiceURL fetches a link and DownloadTask saves the
 * PDF and offers to open it.
 */
package com.fennotro.ecommerce.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.listeners.InvoiceErrorListener
import app.listeners.PdfOpenClickListener

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.labters.lottiealertdialoglibrary.ClickListener
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Colors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.OrderStatus
import com.fennotro.ecommerce.system.OrderType
import com.fennotro.ecommerce.system.PaymentStatus
import com.fennotro.ecommerce.system.adapters.Order
import com.fennotro.ecommerce.system.requests.GetCancellationCharges
import com.fennotro.ecommerce.system.requests.GetCancellationChargesListener
import com.fennotro.ecommerce.system.requests.GetOrder
import com.fennotro.ecommerce.system.requests.GetOrderListener
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.fennotro.ecommerce.system.server_request.VolleyController

import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * The loaded order lives in the order field, which stays null until the first onOrderResponse. The
 * return, cancel, track and invoice actions all read it from there, so they only work after a load
 * has finished.
 */
class OrderDetails : AppCompatActivity(), GetOrderListener, ServerResponseListener,
    GetCancellationChargesListener {

    /**
     * Request code that links a ReturnProducts launch to its result in onActivityResult.
     */
    private val returnProductRequestCode = 5256
    /**
     * Request code that links the storage permission request made in onOptionsItemSelected to its
     * answer in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 1234

    var order: Order? = null
    /**
     * Sets the visibility of every invoice menu item. It is false until an order arrives whose
     * status is neither PROCESSING nor CANCELLED.
     */
    private var invoiceAvailable: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from ReturnProducts means a product was returned, so the same order is
        // fetched again to redraw its rows with the returned label. order is non-null here because
        // the return link only exists once onOrderResponse has run.
        if (requestCode == returnProductRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                GetOrder(this, this, URLPaths.ORDER_DETAILS, order!!.order_id, this, true).sendRequest()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(R.string.order_details)
        toolbarTitle.isSelected = true
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                android.R.color.white
            )
        )
        findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.BLACK)
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(object :
            android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.image_view_back).setColorFilter(
            ContextCompat.getColor(
                this,
                android.R.color.black
            )
        )
        // Without an OrderID extra nothing is requested, and the screen keeps the defaults from
        // its layout.
        if (intent.hasExtra("OrderID")) {
            val orderID: String = intent.getStringExtra("OrderID")!!
            val getOrder =
                GetOrder(this, this, URLPaths.ORDER_DETAILS, orderID, this, true)
            getOrder.sendRequest()
        }
        val tvTrackOrder: TextView = findViewById(R.id.tvTrackOrder)
        // Assigning paintFlags replaces every existing paint flag with the underline flag alone.
        tvTrackOrder.paintFlags = Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * Runs again after each invalidateOptionsMenu call in onOrderResponse, so items that start
     * hidden appear once the order allows an invoice.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.invoice, menu)
        for (i in 0 until menu!!.size()) {
            menu.getItem(i).isVisible = invoiceAvailable
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Downloading the invoice needs write access to external storage. When that access is
        // missing, both branches request it and the download resumes in
        // onRequestPermissionsResult; when it is granted, the download starts here.
        if (item.itemId == R.id.download_invoice) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        permissionRequestCode
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        permissionRequestCode
                    )
                }
            } else {
                // GetInvoiceURL reads order!!.order_id, so it is only started once an order has
                // loaded.
                if (order != null) {
                    val getInvoiceURL = GetInvoiceURL()
                    getInvoiceURL.execute()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fills the whole screen from one order and may run more than once for the same activity, for
     * example after a return. The product rows are rebuilt from scratch each time, and the two
     * totals are recomputed from those rows.
     */
    override fun onOrderResponse(order: Order) {
        this.order = order

        // For example, a DELIVERED order makes invoiceAvailable true, while a PROCESSING or
        // CANCELLED order keeps the menu hidden.
        invoiceAvailable = order.order_status != OrderStatus.PROCESSING.toString() &&
                order.order_status != OrderStatus.CANCELLED.toString()
        invalidateOptionsMenu()

        findViewById<TextView>(R.id.tvOrderNumber).text = order.order_number
        findViewById<TextView>(R.id.tvStatus).text = OrderStatus.getStatus(this, order.order_status)
        // order_date is read with the pattern yyyy-MM-dd HH:mm:ss and shown as a two-digit day, a
        // short month name and a four-digit year.
        findViewById<TextView>(R.id.tvOrderDate).text = SimpleDateFormat("dd MMM yyyy").format(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                order.order_date
            )
        )

        // The literal string "null" marks a missing date. The actual delivery date is used first
        // and the expected one is the fallback; the whole row is hidden when both are "null".
        var deliveryDate: String? = order.actual_delivery_date
        deliveryDate =
            if (deliveryDate == "null") order.expected_delivery_date else deliveryDate
        if (deliveryDate != "null") {
            findViewById<TextView>(R.id.tvDeliveryDate).text =
                SimpleDateFormat("dd MMM yyyy").format(
                    SimpleDateFormat("yyyy-MM-dd").parse(
                        deliveryDate
                    )
                )
        } else {
            findViewById<LinearLayout>(R.id.delivery_date_layout).visibility = View.GONE
        }

        val address = order.address
        // Store pickup shows the store card, filled from the order's address fields, and hides the
        // delivery card; every other order type does the reverse.
        if (order.order_type == OrderType.STORE_PICKUP.toString()) {
            findViewById<CardView>(R.id.store_address_view).visibility = View.VISIBLE
            findViewById<CardView>(R.id.delivery_address_view).visibility = View.GONE

            findViewById<TextView>(R.id.tvStoreName).text = address!!.mobile_number
            findViewById<TextView>(R.id.tvStoreAddress).text =
                address.address + ", " + address.taluka + ", " + address.district_name + " - " + address.pincode
        } else {
            findViewById<CardView>(R.id.store_address_view).visibility = View.GONE
            findViewById<CardView>(R.id.delivery_address_view).visibility = View.VISIBLE

            // When the recipient name is non-empty it goes on its own first line, above the
            // comma-joined address that ends with " - " and the pincode.
            var fullAddress: String =
                address!!.address + ", " + address.taluka + ", " + address.district_name + " - " + address.pincode
            if (address.name != "")
                fullAddress = address.name + "\n" + fullAddress

            findViewById<TextView>(R.id.tvDeliveryAddress).text = fullAddress
            findViewById<TextView>(R.id.tvMobileNumber).text = address.mobile_number
        }

        val productLayout = findViewById<LinearLayout>(R.id.products_layout)
        // Cleared first so that a refetch replaces the rows instead of adding a second set.
        productLayout.removeAllViews()

        var srNo: Int
        val orderList = order.order_details_list
        // Running sums over all rows: taxTotal collects the tax split out of each row, and
        // orderTotal below collects each row's pre-tax amount at two decimals.
        var taxTotal = BigDecimal.ZERO

        var orderTotal = BigDecimal.ZERO
        for (i in orderList.indices) {
            val details = orderList[i]

            val view = LayoutInflater.from(this).inflate(R.layout.product_item_view_4, null)

            val tvProductNo = view.findViewById<TextView>(R.id.tvProductNo)
            val tvProductName = view.findViewById<TextView>(R.id.tvProductName)
            val tvBrand = view.findViewById<TextView>(R.id.tvBrand)
            val tvSize = view.findViewById<TextView>(R.id.tvSize)
            val tvQuantity = view.findViewById<TextView>(R.id.tvQuantity)
            val tvTotal = view.findViewById<TextView>(R.id.tvTotal)
            val tvReturnProduct = view.findViewById<TextView>(R.id.tvReturnProduct)
            val tvProductReturned = view.findViewById<TextView>(R.id.tvProductReturned)

            if (order.order_status == OrderStatus.DELIVERED.toString()) {
                // The return window ends 7 days after the actual delivery time. A row that has not
                // been returned shows the return link only while the current time is at or before
                // that end and the product is returnable. A returned row shows the returned label
                // instead, and orders that are not DELIVERED never show the link.
                val orderDate =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.actual_delivery_date)
                val calendar = Calendar.getInstance()
                calendar.time = orderDate
                calendar.add(Calendar.DAY_OF_MONTH, 7)
                val date = Date()

                if (!details.is_product_returned) {
                    if (date.compareTo(calendar.time) <= 0) {
                        tvReturnProduct.visibility =
                            if (details.is_product_returnable) View.VISIBLE else View.GONE
                    } else {
                        tvReturnProduct.visibility = View.GONE
                    }
                } else {
                    tvReturnProduct.visibility = View.GONE
                    tvProductReturned.visibility = View.VISIBLE
                }
            } else {
                tvReturnProduct.visibility = View.GONE
            }

            // Passes the whole order and this row's details to ReturnProducts. The result comes
            // back through onActivityResult under returnProductRequestCode.
            tvReturnProduct.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {
                    val intent = Intent(this@OrderDetails, ReturnProducts::class.java)
                    intent.putExtra("Order", order)
                    intent.putExtra("ReturnProduct", details)
                    Global.startActivityForResult(
                        this@OrderDetails,
                        intent,
                        returnProductRequestCode
                    )
                }
            })

            val productId = details.product_id
            val productDetailsId = details.product_details_id

            srNo = i + 1
            tvProductNo.text = srNo.toString()
            // Uses the Marathi product name when the app locale is "mr", and the default name
            // otherwise.
            tvProductName.text =
                if (Global.getCurrentLocale(this) == "mr"
                ) details.product_name_marathi else details.product_name

            if (details.brand_name != "null") {
                tvBrand.text = details.brand_name
            } else {
                tvBrand.visibility = View.GONE
            }

            // Each numeric field is parsed with BigDecimal and falls back to zero when parsing
            // fails, so malformed data shows 0 instead of stopping the screen.
            var size: BigDecimal
            try {
                size = BigDecimal(details.size)
            } catch (e: Exception) {
                size = BigDecimal.ZERO
            }
            val sizeStr = StringBuilder()
            // stripTrailingZeros followed by toPlainString turns a size of 2.500 into 2.5 and
            // 500.00 into 500, never into the exponent form 5E+2.
            sizeStr.append(size.stripTrailingZeros().toPlainString())
            sizeStr.append(" ")
            sizeStr.append(MeasurementUnits.getShortName(details.unit_name))
            tvSize.text = sizeStr.toString()

            var qty: BigDecimal
            try {
                qty = BigDecimal(details.quantity)
            } catch (e: Exception) {
                qty = BigDecimal.ZERO
            }
            tvQuantity.text = qty.stripTrailingZeros().toPlainString()
            var price: BigDecimal? = null
            try {
                // The line amount is unit_price times quantity, minus discount_amount. For
                // example, 49.50 × 3 − 10 = 138.50 is displayed rounded half-up to whole units as
                // 139, while the unrounded 138.50 is what feeds the tax split.
                price = BigDecimal(details.unit_price).multiply(qty)
            } catch (e: Exception) {
                price = BigDecimal.ZERO
            }
            var discount: BigDecimal? = null
            try {
                discount = BigDecimal(details.discount_amount)
            } catch (e: Exception) {
                discount = BigDecimal.ZERO
            }
            price = price!!.subtract(discount)
            tvTotal.text = price!!.setScale(0, RoundingMode.HALF_UP).toPlainString()

            // The row price is treated as tax-inclusive and split back into pre-tax and tax parts.
            // When the address has state_id 1, the rate is cgst_rate plus sgst_rate; otherwise it
            // is igst_rate alone.
            if (address.state_id == 1) {
                var cgst: BigDecimal
                try {
                    cgst = BigDecimal(details.cgst_rate)
                } catch (e: Exception) {
                    cgst = BigDecimal.ZERO
                }
                var sgst: BigDecimal
                try {
                    sgst = BigDecimal(details.sgst_rate)
                } catch (e: Exception) {
                    sgst = BigDecimal.ZERO
                }

                // afterTax = price × 100 / (100 + rates), rounded half-up to two decimals. For
                // example, a price of 118 with CGST 9 and SGST 9 gives 11800 / 118 = 100.00
                // pre-tax, leaving 18.00 as tax.
                val denominator =
                    BigDecimal(100).add(cgst).add(sgst)

                var numerator = price.multiply(BigDecimal(100))

                val afterTax =
                    numerator.divide(denominator, 2, RoundingMode.HALF_UP)
                        .setScale(2, RoundingMode.HALF_UP)

                orderTotal = orderTotal.add(afterTax)

                val taxAmount = price.subtract(afterTax)
                taxTotal = taxTotal.add(taxAmount)
            } else {
                var igst: BigDecimal
                try {
                    igst = BigDecimal(details.igst_rate)
                } catch (e: Exception) {
                    igst = BigDecimal.ZERO
                }

                // The same split with a single rate: a price of 112 at IGST 12 gives 11200 / 112 =
                // 100.00 and a tax of 12.00. A zero rate leaves afterTax equal to the price and
                // adds no tax.
                val denominator = BigDecimal(100).add(igst)
                var numerator = price.multiply(BigDecimal(100))

                val afterTax =
                    numerator.divide(denominator, 2, RoundingMode.HALF_UP)
                        .setScale(2, RoundingMode.HALF_UP)

                orderTotal = orderTotal.add(afterTax)

                val taxAmount = price.subtract(afterTax)
                taxTotal = taxTotal.add(taxAmount)
            }

            // Tapping a row opens the product page with the row's ids and the name as displayed,
            // trimmed of leading and trailing spaces and control characters.
            view.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {
                    val intent =
                        Intent(this@OrderDetails, ProductDetailActivity::class.java)
                    intent.putExtra("ProductID", productId)
                    intent.putExtra(
                        "ProductName",
                        tvProductName.text.toString().trim { it <= ' ' })
                    intent.putExtra("ProductDetailsID", productDetailsId)
                    Global.startActivity(this@OrderDetails, this@OrderDetails, intent)
                }
            })

            productLayout.addView(view)
        }

        // These two totals come from the per-row split. The subtotal and delivery charges below
        // are shown as the server sent them and are not recomputed.
        findViewById<TextView>(R.id.tvOrderTotal).text =
            orderTotal.setScale(2, RoundingMode.HALF_UP).toPlainString()
        findViewById<TextView>(R.id.tvTaxTotal).text =
            taxTotal.setScale(2, RoundingMode.HALF_UP).toPlainString()

        var subtotal: BigDecimal
        try {
            subtotal = BigDecimal(order.total_amount)
        } catch (e: Exception) {
            subtotal = BigDecimal.ZERO
        }

        var deliveryCharges: BigDecimal
        try {
            deliveryCharges = BigDecimal(order.delivery_charges)
        } catch (e: Exception) {
            deliveryCharges = BigDecimal.ZERO
        }
        findViewById<TextView>(R.id.tvDeliveryCharges).text =
            deliveryCharges.stripTrailingZeros().toPlainString()
        findViewById<TextView>(R.id.tvSubtotal).text =
            subtotal.stripTrailingZeros().toPlainString()
        findViewById<TextView>(R.id.tvPaymentStatus).text =
            PaymentStatus.getStatus(this, order.payment_status)

        // A cancelled order hides the tracking link. Every other status shows it, and it opens
        // TrackOrder with the order id and order date.
        if (order.order_status == OrderStatus.CANCELLED.toString()) {
            findViewById<TextView>(R.id.tvTrackOrder).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvTrackOrder).setOnClickListener(object :
            android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                val intent = Intent(this@OrderDetails, TrackOrder::class.java)
                intent.putExtra("OrderID", order.order_id)
                intent.putExtra("OrderDate", order.order_date)
                Global.startActivity(this@OrderDetails, this@OrderDetails, intent)
            }
        })

        // Only a PROCESSING order can be cancelled, and every other status hides the button. A tap
        // first requests the cancellation charges with an empty parameter map; this activity is
        // the listener, and the confirmation is built in onChargesResponse.
        if (order.order_status == OrderStatus.PROCESSING.toString()) {
            findViewById<Button>(R.id.btnCancelOrder).setOnClickListener(object :
                android.view.View.OnClickListener {
                override fun onClick(v: android.view.View?) {
                    val getCancellationCharges = GetCancellationCharges(
                        this@OrderDetails,
                        this@OrderDetails,
                        URLPaths.GET_CANCELLATION_CHARGES,
                        HashMap<String, String>(),
                        this@OrderDetails,
                        true
                    )
                    getCancellationCharges.sendRequest()
                }
            })
        } else {
            findViewById<Button>(R.id.btnCancelOrder).visibility = android.view.View.GONE
        }
    }

    /**
     * Only permissionRequestCode is handled, and only the first result, the write permission, is
     * checked. If it is granted and an order is loaded, the invoice download starts; a denial
     * shows a snackbar, and a grant without a loaded order does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (order != null) {
                    val getInvoiceURL = GetInvoiceURL()
                    getInvoiceURL.execute()
                }
            } else Global.showDefaultSnackbar(this, resources.getString(R.string.permission_denied))
        }
    }

    /**
     * Creating this object starts the download immediately: init builds the file name and executes
     * an InvoiceDownloader, so callers only construct it. For example, order number 1001 gives
     * Invoice_1001.pdf. Success and failure are reported through dialogs on context, not returned.
     */
    class DownloadTask(val context: Context, var downloadUrl: String, order_number: String) {
        var fileName = ""
        /**
         * Created and shown in onPreExecute on the main thread before the background copy starts,
         * and dismissed in onPostExecute.
         */
        private lateinit var progressDialog: ProgressDialog

        init {
            fileName = "Invoice_" + order_number + ".pdf"
            InvoiceDownloader().execute()
        }

        /**
         * Progress dialog first, then the copy from the URL to the file on a worker thread, then a
         * result dialog on the main thread.
         */
        inner class InvoiceDownloader : AsyncTask<Void?, Void?, Void?>() {
            /**
             * Gives code that holds only this task a way to reach the enclosing DownloadTask.
             */
            val owner: DownloadTask get() = this@DownloadTask
            var appDirectory: File? = null
            /**
             * Stays null after any failure in doInBackground, and onPostExecute reads null as a
             * failed download.
             */
            var invoiceFile: File? = null

            protected override fun onPreExecute() {
                super.onPreExecute()
                progressDialog = ProgressDialog(context)
                progressDialog.setMessage(context.resources.getString(R.string.downloading))
                progressDialog.setCancelable(false)
                progressDialog.show()
            }

            /**
             * GETs downloadUrl and writes the body into a folder named after app_name under
             * external storage, creating the folder and the file when they are absent.
             * FileOutputStream opened without append overwrites an older invoice with the same
             * name.
             */
            override fun doInBackground(vararg params: Void?): Void? {
                try {
                    val url = URL(downloadUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    connection.connect()
                    val responseCode = connection.responseCode
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        appDirectory = File(
                            (Environment.getExternalStorageDirectory()
                                .absolutePath + "/" + context.resources.getString(R.string.app_name))
                        )
                    } else {
                        Toast.makeText(context, R.string.no_sdcard_found, Toast.LENGTH_LONG)
                            .show()
                    }
                    if (!appDirectory!!.exists()) {
                        appDirectory!!.mkdir()
                    }
                    invoiceFile = File(appDirectory, fileName)
                    if (!invoiceFile!!.exists()) {
                        invoiceFile!!.createNewFile()
                    }
                    val fileOutputStream = FileOutputStream(invoiceFile)
                    val inputStream = connection.inputStream
                    val buffer = ByteArray(1024)
                    var length = 0
                    // The stream is copied 1024 bytes at a time until read returns −1. Only the
                    // `length` bytes actually read are written on each pass. The streams and the
                    // connection are released even when a read or write fails partway.
                    try {
                        while (inputStream.read(buffer).also { length = it } != -1) {
                            fileOutputStream.write(buffer, 0, length)
                        }
                    } finally {
                        fileOutputStream.close()
                        inputStream.close()
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception, from connecting through writing, clears invoiceFile so that
                    // onPostExecute skips the success dialog.
                    invoiceFile = null
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                // Dismissed first, whatever the outcome of the download.
                progressDialog.dismiss()
                try {
                    // A non-null invoiceFile means the copy finished; the dialog then offers
                    // Cancel or opening the file.
                    if (invoiceFile != null) {
                        val dialog = AlertDialog.Builder(context)
                        dialog.setTitle(R.string.order)
                        dialog.setMessage(R.string.invoice_downloaded_successfully)
                        dialog.setCancelable(false)
                        dialog.setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        }
                        // Opens the invoice in a PDF viewer through the FileProvider, or says there is none
                        dialog.setPositiveButton(R.string.open_invoice, PdfOpenClickListener(this))
                        dialog.show()
                    } else {
                        Handler().postDelayed({ }, 3000)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Handler().postDelayed({ }, 3000)
                }
                super.onPostExecute(aVoid)
            }
        }
    }

    /**
     * Asks the server for the invoice download link. doInBackground only builds and queues a
     * Volley PUT to INVOICE_URL followed by the order id, so the task itself ends at once. The
     * response string arrives later, delivered by Volley on the main thread, and is used as the
     * URL for DownloadTask.
     */
    inner class GetInvoiceURL : AsyncTask<String?, Void?, Void?>() {

        /**
         * Shown in onPreExecute and dismissed by the success listener once the link arrives.
         */
        lateinit var progressDialog: Dialog
        /**
         * Gives code that holds only this task a way to reach the enclosing activity.
         */
        val owner: OrderDetails get() = this@OrderDetails

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = Dialog(this@OrderDetails)
            progressDialog.setContentView(R.layout.progress_dialog)
            progressDialog.setCancelable(false)
            progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog.show()
        }

        override fun doInBackground(vararg strings: String?): Void? {
            val url = URLPaths.INVOICE_URL + order!!.order_id
            val queue: RequestQueue = VolleyController.getInstance(this@OrderDetails).requestQueue
            val stringReq: StringRequest = object : StringRequest(
                Request.Method.PUT, url,
                Response.Listener<String> { response ->
                    progressDialog.dismiss()
                    DownloadTask(this@OrderDetails, response, order!!.order_number)
                },
                InvoiceErrorListener(this)
            ) {}
            // A 60000 ms timeout with 0 retries, so the invoice request gets a single attempt
            // lasting up to a minute.
            stringReq.retryPolicy = DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            queue.add(stringReq)
            return null
        }
    }

    /**
     * Handles the cancel-order request sent from the confirmation dialog. SUCCESS shows a toast
     * and closes the screen, and FAILED shows a snackbar. Any other code, or a response flagged as
     * an error, is ignored.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(this, R.string.order_cancelled_successfully, Toast.LENGTH_LONG)
                    .show()
                finish()
            } else if (response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(this, resources.getString(R.string.failed_to_cancel_order))
            }
        }
    }

    /**
     * When status is true, the charges are placed before the question. An is_flat_percent of "1"
     * formats them as a rupee amount, and any other value as a percentage: charges "50.00" become
     * the rupee sign followed by 50, or "50 %". When status is false, only the plain question is
     * shown.
     */
    override fun onChargesResponse(status: Boolean, charges: String, is_flat_percent: String) {
        var message = ""
        if (status) {
            var chargesAmount: BigDecimal
            try {
                chargesAmount = BigDecimal(charges)
            } catch (e: Exception) {
                chargesAmount = BigDecimal.ZERO
            }
            val chargesStr =
                if (is_flat_percent == "1") resources.getString(
                    R.string.rupee
                ) + " " + chargesAmount.stripTrailingZeros()
                    .toPlainString() else chargesAmount.stripTrailingZeros()
                    .toPlainString() + " %"
            message = chargesStr + " cancellation charges will be deducted from wallet. "
        }

        val msg = StringBuilder(message)

        msg.append(resources.getString(R.string.are_you_sure_you_want_to_cancel_the_order))

        // Yes sends the cancel request, with both the order_id key and its value passed through
        // Global.encrypt; this activity is the listener, so onResponse handles the reply. No only
        // closes the dialog.
        val builder = LottieAlertDialog.Builder(this, DialogTypes.TYPE_QUESTION)
            .setTitle(resources.getString(R.string.cancel_order))
            .setDescription(msg.toString())
            .setPositiveText(resources.getString(R.string.yes))
            .setNegativeText(resources.getString(R.string.no))
            .setPositiveListener(object : ClickListener {
                override fun onClick(lottieAlertDialog: LottieAlertDialog) {
                    lottieAlertDialog.dismiss()
                    if (order != null) {
                        val request = HashMap<String, String>()
                        request[Global.encrypt("order_id")] =
                            Global.encrypt(order!!.order_id)
                        val cancelOrder: ServerRequest = ServerRequest(
                            this@OrderDetails,
                            this@OrderDetails,
                            URLPaths.CANCEL_ORDER,
                            request,
                            this@OrderDetails,
                            true
                        )
                        cancelOrder.execute()
                    }
                }
            }).setNegativeListener(object : ClickListener {
                override fun onClick(lottieAlertDialog: LottieAlertDialog) {
                    lottieAlertDialog.dismiss()
                }
            })

        // Button and text colours are only set on API level 24 (N) and above; older versions keep
        // the dialog's own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPositiveButtonColor(Colors.getPrimaryColorDark(this))
                .setNegativeButtonColor(Colors.getPrimaryColorDark(this))
                .setPositiveTextColor(Color.WHITE).setNegativeTextColor(Color.WHITE)
        }

        builder.build().show()
    }
}
