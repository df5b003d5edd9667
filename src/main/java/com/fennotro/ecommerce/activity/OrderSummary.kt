/*
 * Builds an order summary screen from a cart passed in the launching intent: it works out per-item
 * discounts, tax and order totals with BigDecimal and adds one inflated row per item to
 * product_layout. For home delivery it then asks the server for delivery charges, and onResponse
 * either hides the payment button or adds the returned charge to the displayed totals.
 * onContinueToPaymentClick reads the amounts back from the rendered rows and total views to build
 * an Order for the Payment activity, so the views carry the state between calculation and
 * checkout. A successful payment result closes this screen with RESULT_OK.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.get
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.Address
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.adapters.Order
import com.fennotro.ecommerce.system.adapters.OrderDetails
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Acts as its own ServerResponseListener, so the delivery-charge request started in onCreate
 * reports back through onResponse on this instance.
 */
class OrderSummary : AppCompatActivity(), ServerResponseListener {

    /**
     * Replaced by the intent's CartList in onCreate; its order must match the order of rows added
     * to product_layout, because checkout pairs them by index.
     */
    private var cartItems: ArrayList<CartItem> = ArrayList()
    /**
     * Chooses between the two branches that follow. When true, the store fields replace address
     * for the tax state and for the address shown, and no delivery-charge request is sent.
     */
    private var storePickup = false
    /**
     * Set only when the intent carries Address. The delivery-mode code (state lookup, address
     * text, pincode parameter, address_id) reads it, so that mode relies on the extra being
     * present.
     */
    private lateinit var address: Address
    /**
     * Used as the tax state in place of address.state_id when storePickup is true.
     */
    private var storeStateId = 0
    private var storeName = ""
    private var storeAddress = ""
    /**
     * Not shown on screen; it is only forwarded to Payment as the StorePincode extra.
     */
    private var storePincode = ""
    /**
     * Ties the Payment launch in onContinueToPaymentClick to the matching branch in
     * onActivityResult.
     */
    private val paymentRequestCode = 4862

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.BLACK)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.order_summary)
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.image_view_back).setColorFilter(ContextCompat.getColor(this, android.R.color.black))

        // Without CartList nothing below runs, so no rows, totals or delivery request are
        // produced.
        if (intent.hasExtra("CartList")) {
            cartItems = intent.getSerializableExtra("CartList") as ArrayList<CartItem>

            // Address wins when present; the store extras are read only if Address is absent and
            // all six store keys exist, otherwise the store fields keep their defaults.
            if (intent.hasExtra("Address")) {
                address = intent.getSerializableExtra("Address") as Address
            } else if (intent.hasExtra("IsStorePickup") && intent.hasExtra("Pincode") && intent.hasExtra("StateID") && intent.hasExtra("StoreName") && intent.hasExtra("StoreAddress") && intent.hasExtra("StorePincode")) {
                storePickup = intent.getBooleanExtra("IsStorePickup", false)
                intent.getStringExtra("Pincode")!!
                storeStateId = intent.getIntExtra("StateID", 0)
                storeName = intent.getStringExtra("StoreName")!!
                storeAddress = intent.getStringExtra("StoreAddress")!!
                this.storePincode = intent.getStringExtra("StorePincode")!!
            }

            var productPrice: BigDecimal
            var cartTotal = BigDecimal.ZERO
            var totalDiscount = BigDecimal.ZERO
            var taxTotal = BigDecimal.ZERO
            var totalPrice = BigDecimal.ZERO
            // Each item is priced on its own. Rounding to whole units happens per row, and the
            // totals add the unrounded per-row values.
            for (cartItem in cartItems) {
                val row = LayoutInflater.from(this).inflate(R.layout.order_row_view, null)
                row.findViewById<TextView>(com.fennotro.mykirana.R.id.tvProductName).text =
                    if (Global.getCurrentLocale(this) == "mr") cartItem.product_name_marathi else cartItem.product_name
                // Every numeric string from CartItem is parsed this way, so a missing or malformed
                // value becomes zero instead of throwing. For example, a bad unit_price yields a
                // zero-priced row.
                val sizeValue = try {
                    BigDecimal(cartItem.size)
                } catch (_: Exception) {
                    BigDecimal.ZERO
                }
                val sizeBuilder = StringBuilder()
                // stripTrailingZeros with toPlainString turns a size such as "1.500" into "1.5"
                // and avoids exponent notation.
                sizeBuilder.append(sizeValue.stripTrailingZeros().toPlainString()).append(" ")
                row.findViewById<TextView>(com.fennotro.mykirana.R.id.tvSize).text = sizeBuilder.append(MeasurementUnits.getShortName(cartItem.unit_name)).toString()
                val quantityValue = try {
                    BigDecimal(cartItem.quantity)
                } catch (_: Exception) {
                    BigDecimal.ZERO
                }
                row.findViewById<TextView>(R.id.tvQty).text = quantityValue.stripTrailingZeros().toPlainString()

                val unitPrice = try {
                    BigDecimal(cartItem.unit_price)
                } catch (_: Exception) {
                    BigDecimal.ZERO
                }
                // Gross line price before discount. For example, unit_price 100 and quantity 2
                // give 200.
                productPrice = unitPrice.multiply(quantityValue)

                row.findViewById<TextView>(R.id.tvPrice).text = productPrice.setScale(0, RoundingMode.HALF_UP).toPlainString()
                cartTotal = cartTotal.add(productPrice)

                val discountRate = try {
                    BigDecimal(cartItem.discount_rate)
                } catch (_: Exception) {
                    BigDecimal.ZERO
                }
                // When the rate is zero or negative, the row's discount amount text is left as the
                // layout sets it, and productPrice stays the gross value.
                if (discountRate > BigDecimal.ZERO) {
                    // The per-unit price after discount is rounded to a whole unit before it is
                    // multiplied by quantity. Example: 100 at 10% gives 90 per unit, 180 for two,
                    // a discount of 20, and productPrice becomes 180.
                    val discountedPrice = unitPrice.subtract(
                        discountRate.multiply(unitPrice).divide(BigDecimal(100))
                    ).setScale(0, RoundingMode.HALF_UP).multiply(quantityValue)
                    val discountAmount = productPrice.subtract(discountedPrice)
                    productPrice = productPrice.subtract(discountAmount)
                    totalDiscount = totalDiscount.add(discountAmount)
                    row.findViewById<TextView>(R.id.tvDiscountAmount).text = discountAmount.toPlainString()
                }

                row.findViewById<TextView>(R.id.tvDiscountedPrice).text = productPrice.setScale(0, RoundingMode.HALF_UP).toPlainString()
                row.findViewById<TextView>(com.fennotro.mykirana.R.id.tvTotalAmount).text = productPrice.setScale(0, RoundingMode.HALF_UP).toPlainString()

                val taxableValue: BigDecimal
                // The state id comes from the store when picking up and from the delivery address
                // otherwise, and it decides which tax split is used.
                val stateId = if (storePickup) {
                    storeStateId
                } else {
                    address.state_id
                }
                // State id 1 splits tax into CGST and SGST rates; any other id uses the single
                // IGST rate.
                if (stateId == 1) {
                    val cgstRate = try {
                        BigDecimal(cartItem.cgst_rate)
                    } catch (_: Exception) {
                        BigDecimal.ZERO
                    }
                    val sgstRate = try {
                        BigDecimal(cartItem.sgst_rate)
                    } catch (_: Exception) {
                        BigDecimal.ZERO
                    }
                    val gstRate = cgstRate.add(sgstRate)
                    // Treats productPrice as tax-inclusive and backs out the taxable part at two
                    // decimals. Example: 180 with 9+9 gives 18000/118 = 152.54, so 27.46 is added
                    // to taxTotal.
                    taxableValue = productPrice.multiply(BigDecimal(100)).divide(BigDecimal(100).add(gstRate), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP)
                    taxTotal = taxTotal.add(productPrice.subtract(taxableValue))
                    if (cgstRate > BigDecimal.ZERO) {
                        // Each component is taken from the taxable value, not from the price.
                        // Example: 9% of 152.54 is 13.7286, rounded to 13.73.
                        val cgstValue = cgstRate.multiply(taxableValue).divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
                        row.findViewById<TextView>(R.id.tvCGSTRate).text = cgstRate.toPlainString()
                        row.findViewById<TextView>(R.id.tvCGSTAmount).text = cgstValue.toPlainString()
                    }
                    if (sgstRate > BigDecimal.ZERO) {
                        val sgstValue = sgstRate.multiply(taxableValue).divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
                        row.findViewById<TextView>(R.id.tvSGSTRate).text = sgstRate.toPlainString()
                        row.findViewById<TextView>(R.id.tvSGSTAmount).text = sgstValue.toPlainString()
                    }
                } else {
                    val igstRate = try {
                        BigDecimal(cartItem.igst_rate)
                    } catch (_: Exception) {
                        BigDecimal.ZERO
                    }
                    // Same tax-inclusive back-out as the other branch, using only the IGST rate.
                    taxableValue = productPrice.multiply(BigDecimal(100)).divide(BigDecimal(100).add(igstRate), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP)
                    taxTotal = taxTotal.add(productPrice.subtract(taxableValue))
                    if (igstRate > BigDecimal.ZERO) {
                        val igstValue = igstRate.multiply(taxableValue).divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
                        row.findViewById<TextView>(R.id.tvIGSTRate).text = igstRate.toPlainString()
                        row.findViewById<TextView>(R.id.tvIGSTAmount).text = igstValue.toPlainString()
                    }
                }
                // totalPrice sums the tax-exclusive values and is shown as tvProductPrice.
                totalPrice = totalPrice.add(taxableValue)
                findViewById<TableLayout>(R.id.product_layout).addView(row)
            }
            // The subtotal is the gross cart total less all discounts, which equals the sum of
            // discounted row prices, and tax is already inside it.
            val orderSubtotal = BigDecimal.ZERO.add(cartTotal).subtract(totalDiscount)
            val orderTotal = orderSubtotal.add(BigDecimal.ZERO)

            findViewById<TextView>(R.id.tvCartTotal).text = cartTotal.setScale(0, RoundingMode.HALF_UP).toPlainString()
            findViewById<TextView>(R.id.tvTax).text = taxTotal.setScale(2, RoundingMode.HALF_UP).toPlainString()
            findViewById<TextView>(R.id.tvDiscount).text = totalDiscount.setScale(0, RoundingMode.HALF_UP).toPlainString()
            findViewById<TextView>(R.id.tvSubtotal).text = orderSubtotal.setScale(2, RoundingMode.HALF_UP).toPlainString()
            // tvOrderSubtotal holds the whole-unit rounded subtotal; onResponse parses this text
            // as the base to which it adds delivery charges.
            findViewById<TextView>(R.id.tvOrderSubtotal).text = orderSubtotal.setScale(0, RoundingMode.HALF_UP).toPlainString()
            // Delivery shows zero until a server response replaces it. In store pickup, and when
            // the request errors, it stays zero.
            findViewById<TextView>(R.id.tvDeliveryCharges).text = BigDecimal.ZERO.setScale(0, RoundingMode.HALF_UP).toPlainString()
            findViewById<TextView>(R.id.tvTotal).text = orderTotal.setScale(0, RoundingMode.HALF_UP).toPlainString()
            findViewById<TextView>(R.id.tvOrderTotal).text = orderTotal.setScale(0, RoundingMode.HALF_UP).toPlainString()
            findViewById<TextView>(R.id.tvProductPrice).text = totalPrice.setScale(2, RoundingMode.HALF_UP).toPlainString()

            if (storePickup) {
                findViewById<LinearLayout>(R.id.store_address_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.delivery_address_layout).visibility = View.GONE
                findViewById<TextView>(R.id.tvStoreName).text = storeName
                findViewById<TextView>(R.id.tvStoreAddress).text = storeAddress
            } else {
                findViewById<LinearLayout>(R.id.store_address_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.delivery_address_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvMobileNumber).text = address.mobile_number
                var deliveryAddress: String = address.address + ", " + address.taluka + ", " + address.district_name + " - " + address.pincode
                if (address.name != "") {
                    deliveryAddress = address.name + "\n" + deliveryAddress
                }
                findViewById<TextView>(R.id.tvDeliveryAddress).text = deliveryAddress

                // The parameter names and values both pass through Global.encrypt before sending.
                val params = HashMap<String, String>()
                params[Global.encrypt("pincode")] = Global.encrypt(address.pincode)
                // The amount sent is the rounded total just written to tvTotal, so it excludes
                // delivery charges.
                params[Global.encrypt("amount")] = Global.encrypt(findViewById<TextView>(R.id.tvTotal).text.toString().trim())
                // The request result arrives through onResponse.
                val serverRequest = ServerRequest(this, this, URLPaths.GET_DELIVERY_CHARGES, params, this, true)
                serverRequest.execute()
            }
        }
    }

    /**
     * Toggles the summary panel by rotating the arrow. The visibility changes only in
     * onAnimationEnd, so a tap made during the animation still sees the old state.
     */
    fun onOrderSummaryClick(view: View) {
        if (findViewById<LinearLayout>(R.id.summary_layout).visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.rotate_up)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<LinearLayout>(R.id.summary_layout).visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
            findViewById<ImageView>(R.id.ivArrow).startAnimation(anim)
        } else {
            val anim = AnimationUtils.loadAnimation(this, R.anim.rotate_down)
            findViewById<ImageView>(R.id.ivArrow).startAnimation(anim)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<LinearLayout>(R.id.summary_layout).visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
        }
    }

    /**
     * When error is true nothing changes, so delivery stays at zero and the payment button stays
     * visible.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // For either recognised code the payment button is hidden and a snackbar explains why,
            // which blocks checkout from this screen.
            if (response == ResponseCodes.PINCODE_CHARGES_NOT_FOUND.toString()) {
                findViewById<Button>(R.id.btnPayment).visibility = View.GONE
                val msg = resources.getString(R.string.delivery_is_not_available_at_selected_location)
                Global.showDefaultSnackbar(this, msg)
            } else if (response == ResponseCodes.AMOUNT_NOT_IN_RANGE.toString()) {
                findViewById<Button>(R.id.btnPayment).visibility = View.GONE
                val msg = resources.getString(R.string.total_amount_has_exceeded_the_maximum_limit)
                Global.showDefaultSnackbar(this, msg)
            } else {
                // Rebuilds the total from the rounded subtotal text. Example: subtotal "180" and
                // response "40" show delivery 40 and total 220. A non-numeric response counts as
                // zero delivery.
                var subTotal = try {
                    BigDecimal(findViewById<TextView>(R.id.tvOrderSubtotal).text.toString().trim())
                } catch (_: Exception) {
                    BigDecimal.ZERO
                }
                val deliveryAmount = try {
                    BigDecimal(response)
                } catch (_: Exception) {
                    BigDecimal.ZERO
                }
                subTotal = subTotal.add(deliveryAmount)
                findViewById<TextView>(R.id.tvDeliveryCharges).text = deliveryAmount.setScale(0, RoundingMode.HALF_UP).toPlainString()
                findViewById<TextView>(R.id.tvTotal).text = subTotal.setScale(0, RoundingMode.HALF_UP).toPlainString()
                findViewById<TextView>(R.id.tvOrderTotal).text = subTotal.setScale(0, RoundingMode.HALF_UP).toPlainString()
            }
        }
    }

    /**
     * Builds the Order from what is on screen, so the rounded and formatted strings shown to the
     * user are the values Payment receives.
     */
    fun onContinueToPaymentClick(view: View) {
        val intent = Intent(this, Payment::class.java)
        val orderDetails = ArrayList<OrderDetails>()
        val productLayout = findViewById<TableLayout>(R.id.product_layout)
        // Rows were added in cartItems order, so index i maps to cartItems[i].
        for (i in cartItems.indices) {
            // product rows follow the first two children of product_layout
            val row = productLayout[i + 2]
            // Discount and tax fields are read from the row text; rows whose rate was zero pass on
            // whatever text the layout holds for them.
            val orderDetail = OrderDetails("0", cartItems[i].product_details_id, cartItems[i].quantity, cartItems[i].unit_price, cartItems[i].discount_rate, row.findViewById<TextView>(R.id.tvDiscountAmount).text.toString().trim(), row.findViewById<TextView>(R.id.tvCGSTRate).text.toString().trim(), row.findViewById<TextView>(R.id.tvCGSTAmount).text.toString().trim(), row.findViewById<TextView>(R.id.tvSGSTRate).text.toString().trim(), row.findViewById<TextView>(R.id.tvSGSTAmount).text.toString().trim(), row.findViewById<TextView>(R.id.tvIGSTRate).text.toString().trim(), row.findViewById<TextView>(R.id.tvIGSTAmount).text.toString().trim(), row.findViewById<TextView>(com.fennotro.mykirana.R.id.tvTotalAmount).text.toString().trim(), cartItems[i].product_name, cartItems[i].size, cartItems[i].unit_name, cartItems[i].brand_name, cartItems[i].product_id, false, false, cartItems[i].product_name_marathi)
            orderDetails.add(orderDetail)
        }

        // Store pickup sends an empty delivery address id; delivery sends the chosen address's
        // address_id.
        val deliveryAddressId = if (storePickup) {
            ""
        } else {
            address.address_id.toString()
        }
        val customerId = Global.getCustomerID(this)
        val orderCartTotal = findViewById<TextView>(R.id.tvCartTotal).text.toString().trim()
        val orderDiscount = findViewById<TextView>(R.id.tvDiscount).text.toString().trim()
        val orderDeliveryCharges = findViewById<TextView>(R.id.tvDeliveryCharges).text.toString().trim()
        // tvTotal includes delivery charges only if onResponse has already run; otherwise it is
        // the total without them.
        val orderTotal = findViewById<TextView>(R.id.tvTotal).text.toString().trim()
        val order = Order("0", "", customerId, deliveryAddressId, "", orderCartTotal, orderDiscount, orderDeliveryCharges, orderTotal, orderDetails, "", "", "", "", "", null)
        intent.putExtra("Order", order)
        intent.putExtra("StorePincode", storePincode)
        intent.putExtra("IsStorePickup", storePickup)
        // The request code lets onActivityResult recognise the Payment result.
        Global.startActivityForResult(this, intent, paymentRequestCode)
    }

    fun onChangeClick(view: View) {
        // Returns to the previous screen, where the delivery choice was made.
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            paymentRequestCode ->{
                // Only RESULT_OK is handled; any other result leaves this screen open for another
                // attempt.
                when(resultCode){
                    RESULT_OK ->{
                        // Both branches return RESULT_OK and finish. The result intent targets
                        // StorePickup or DeliveryAddress depending on the mode.
                        if(storePickup){
                            setResult(RESULT_OK, Intent(this, StorePickup::class.java))
                            finish()
                        }else{
                            setResult(RESULT_OK, Intent(this, DeliveryAddress::class.java))
                            finish()
                        }
                    }
                }
            }
        }
    }
}
