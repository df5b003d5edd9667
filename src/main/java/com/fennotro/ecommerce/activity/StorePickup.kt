/*
 * Runs the store-pickup step of checkout. It loads the pickup conditions, looks up the store that
 * serves a typed pincode, and checks the pincode and the cart's stock. Then it opens the order
 * summary or returns to the caller. Every server call is a ServerRequest with this activity as
 * listener, and onResponse reads each answer according to the requestStep value set just before
 * that call. The order is: conditions on create, store lookups whenever the pincode field holds
 * six characters, then the pincode check and stock check after the proceed button. Results go back
 * as RESULT_OK, with isStockAvailable false when stock is short.
 */
package com.fennotro.ecommerce.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the cart passed in as CartList and the store data from the last lookup, and forwards both
 * to the order summary. The step fields tell onResponse which request an answer belongs to.
 */
class StorePickup : AppCompatActivity(), ServerResponseListener {
    /**
     * State id of the store from the last successful lookup. It is 0 before any lookup, after a
     * pincode with no store, or when the server's state_id is not a whole number.
     */
    var stateId = 0
    var cartItems: ArrayList<CartItem> = ArrayList()
    /**
     * Set just before each request and read by onResponse; 0 means no request has been sent yet.
     * Only one value is kept, so the step of the most recent request decides how the next answer
     * is parsed.
     */
    var requestStep = 0
    /**
     * Request code for the order summary; onActivityResult acts only on results that carry it.
     */
    val pickupRequestCode = 1
    /**
     * The four step values are distinct, so onResponse can tell the pincode check, store lookup,
     * stock check and conditions request apart.
     */
    val pincodeCheckStep = 1
    val storeLookupStep = 2
    val stockCheckStep = 3
    val conditionsStep = 4
    /**
     * Pincode of the store itself, taken from the lookup answer and passed on as StorePincode. It
     * can differ from the customer's typed pincode and is cleared when no store serves that
     * pincode.
     */
    var storePincode: String = ""

    /**
     * Runs from the text watcher on every edit and once after prefill. It sends a store lookup
     * only when the trimmed text has exactly six characters, so partial input such as 41100 sends
     * nothing and the last shown store stays in place.
     */
    fun fetchStoreAddress() {
        val etPincode = findViewById<EditText>(R.id.txtPincode)
        val pincode = etPincode!!.text.toString().trim()
        if (pincode.length == 6) {
            requestStep = storeLookupStep
            val details: HashMap<String, String> = java.util.HashMap()
            // Both key and value go through Global.encrypt, the same form every request on this
            // screen uses.
            details[Global.encrypt("pincode")] = Global.encrypt(pincode)
            val request =
                ServerRequest(this, this, URLPaths.GET_STORE_ADDRESS, details, this, true)
            request.execute()
        }
    }

    /**
     * Only an OK result from the order summary closes this screen, passing RESULT_OK upward with
     * no extras. Other result codes or request codes leave the user on this screen.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickupRequestCode && resultCode == RESULT_OK) {
            val i = Intent(this, DeliveryAddress::class.java)
            setResult(RESULT_OK, i)
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_pickup)

        val toolbar = findViewById<Toolbar>(com.fennotro.mykirana.R.id.toolbar)
        setSupportActionBar(toolbar)

        val tvToolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        tvToolbarTitle!!.setText(R.string.pick_up_from_store)
        tvToolbarTitle.isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { v: View? ->
            onBackPressed()
        }

        // Without the CartList extra the cart stays empty, and the stock check then sends an empty
        // products array.
        if (intent.hasExtra("CartList")) {
            cartItems = intent.getSerializableExtra("CartList") as ArrayList<CartItem>
        }

        // The conditions request goes first. Its answer fills the pincode field and attaches the
        // text watcher, so store lookups start only after it returns.
        requestStep = conditionsStep
        val request = ServerRequest(
            this,
            this,
            URLPaths.STORE_PICKUP_CONDITIONS,
            java.util.HashMap<String, String>(),
            this,
            true
        )
        request.execute()
    }

    /**
     * Bound to the proceed button. It validates the pincode and sends only the pincode check;
     * onResponse then chains that to the stock check.
     */
    fun onProceedToCheckoutClick(view: View) {
        var isValid = false
        val etPincode = findViewById<EditText>(R.id.txtPincode)

        val pincode = etPincode!!.text.toString().trim()
        // Empty text and a wrong length get different error messages, and only a length of exactly
        // six passes: 41100 fails and 411001 passes. The check looks at length only, not at which
        // characters were typed.
        if (pincode.equals("")) {
            etPincode.setError(getResources().getString(R.string.please_enter_pincode))
            findViewById<EditText>(R.id.txtPincode).requestFocus()
        } else if (pincode.length == 6) {
            isValid = true
        } else {
            etPincode.setError(resources.getString(R.string.please_enter_valid_pincode))
            findViewById<EditText>(R.id.txtPincode).requestFocus()
        }

        if (isValid) {
            val details: HashMap<String, String> = java.util.HashMap()
            details[Global.encrypt("pincode")] = Global.encrypt(pincode)

            requestStep = pincodeCheckStep
            val request =
                ServerRequest(this, this, URLPaths.CHECK_PINCODE, details, this, true)
            request.execute()
        }
    }

    /**
     * Dispatches on requestStep. When error is true nothing happens, so a failed request leaves
     * the screen as it was.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (requestStep == pincodeCheckStep) {
                // The answer is a bare response code compared as text; any code other than the two
                // handled here is ignored.
                if (response == ResponseCodes.PINCODE_AVAILABLE.toString()) {
                    val details: HashMap<String, String> = java.util.HashMap()
                    // The pincode is read again from the field when the answer arrives rather than
                    // reused from the click, so an edit in between changes what is sent.
                    details[Global.encrypt("pincode")] =
                        Global.encrypt(findViewById<EditText>(R.id.txtPincode).getText().toString()
                            .trim())

                    // Builds one JSON object per cart item holding product_details_id and
                    // quantity. Two items give a two-element array, and an empty cart gives [].
                    val productsArray = JSONArray()
                    for (item in cartItems) {
                        val product = JSONObject()
                        product.put("product_details_id", item.product_details_id)
                        product.put("quantity", item.quantity)
                        productsArray.put(product)
                    }
                    val productsJson = productsArray.toString()
                    details[Global.encrypt("products")] = Global.encrypt(productsJson)

                    requestStep = stockCheckStep
                    val request = ServerRequest(
                        this,
                        this,
                        URLPaths.VALIDATE_STOCK,
                        details,
                        this,
                        true
                    )
                    request.execute()
                } else if (response == ResponseCodes.PINCODE_NOT_AVAILABLE.toString()) {
                    Global.showDefaultSnackbar(
                        this,
                        resources.getString(R.string.delivery_is_not_available_at_selected_location)
                    )
                }
            } else if (requestStep == stockCheckStep) {
                // The stock answer is an array of objects, and an entry with status "0" marks a
                // product short of stock; its available_stock is kept for the message. If parsing
                // fails partway, entries gathered before the failure are still used, and an empty
                // list leads to the order summary branch.
                val unavailableItems: ArrayList<HashMap<String?, String?>> = ArrayList()
                try {
                    val productsArray = JSONArray(response)

                    for (i in 0..<productsArray.length()) {
                        val jsonObject = productsArray.getJSONObject(i)
                        val productDetailsId =
                            jsonObject.getString("product_details_id")
                        val availableStock =
                            jsonObject.getString("available_stock")
                        val status = jsonObject.getString("status")
                        if (status == "0") {
                            val item: HashMap<String?, String?> = java.util.HashMap<String?, String?>()
                            item.put("product_details_id", productDetailsId)
                            item.put("available_stock", availableStock)
                            unavailableItems.add(item)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (unavailableItems.size > 0) {
                    val message = StringBuilder()
                    val stockError = resources.getString(R.string.stock_not_available_for_products)
                    message.append(stockError).append(":")

                    val items = StringBuilder()
                    for (unavailableItem in unavailableItems) {
                        val unavailableProductId = unavailableItem.get("product_details_id")
                        val availableStock = unavailableItem.get("available_stock")
                        // Each short product is matched to cart items by product_details_id; a
                        // short id with no matching cart item adds no line.
                        for (item in cartItems) {
                            if (unavailableProductId == item.product_details_id) {
                                // A size that is not a number shows as 0. A numeric size such as
                                // 2.50 is trimmed by stripTrailingZeros and printed plain as 2.5,
                                // while 1000 prints as 1000 rather than 1E+3.
                                var sizeValue = BigDecimal.ZERO
                                try {
                                    sizeValue = BigDecimal(item.size)
                                } catch (e: Exception) {
                                    // size stays zero when it is not a number
                                }
                                var availableQuantity = 0
                                try {
                                    availableQuantity = availableStock!!.toInt()
                                } catch (e: Exception) {
                                    // quantity stays zero when the stock is not a number
                                }
                                // Negative or unparsable stock is shown as 0, so a reported -3
                                // reads as 0.
                                if (availableQuantity < 0) availableQuantity = 0
                                val builder = StringBuilder()
                                builder.append(sizeValue.stripTrailingZeros().toPlainString())
                                    .append(" ")
                                val sizeStr =
                                    builder.append(MeasurementUnits.getShortName(item.unit_name))
                                        .toString()

                                val quantity = resources.getString(R.string.available_quantity)
                                var productName = item.product_name
                                if (Global.getCurrentLocale(this) == Global.MARATHI_LANG_CODE) {
                                    productName = item.product_name_marathi
                                }
                                // Each line reads name (size unit) - label: count. It uses the
                                // Marathi product name when the current locale equals
                                // Global.MARATHI_LANG_CODE.
                                items.append("\n").append(
                                    productName + " (" + sizeStr + ") - "
                                            + quantity + ": " + availableQuantity
                                )
                            }
                        }
                    }
                    message.append(items).append("\n")
                    message.append(resources.getString(R.string.change_order))

                    val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
                    val alertMessage = message.toString()
                    alertDialogBuilder.setMessage(alertMessage)
                    alertDialogBuilder.setNeutralButton(R.string.ok,
                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            val i = Intent(
                                this,
                                DeliveryAddress::class.java
                            )
                            i.putExtra("isStockAvailable", false)
                            setResult(RESULT_OK, i)
                            finish()
                        })
                    // The dialog cannot be dismissed by back or outside taps, so OK is the only
                    // way out. OK ends this screen with RESULT_OK and isStockAvailable set to
                    // false.
                    alertDialogBuilder.setCancelable(false)
                    val alertDialog: Dialog = alertDialogBuilder.create()
                    // show can throw when the activity's window is no longer valid; the failure is
                    // only logged and no dialog appears.
                    try {
                        alertDialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // All items are in stock, so the order summary gets the cart, the typed
                    // pincode and the store values from the last lookup. Name and address are read
                    // from the text views, so after a pincode with no store they are empty and
                    // StateID is 0.
                    val i = Intent(
                        this,
                        OrderSummary::class.java
                    )
                    i.putExtra("CartList", cartItems)
                    i.putExtra("IsStorePickup", true)
                    i.putExtra("Pincode", findViewById<EditText>(R.id.txtPincode).getText().toString().trim())
                    i.putExtra("StateID", stateId)
                    i.putExtra("StoreName", findViewById<TextView>(R.id.tvStoreName)!!.getText().toString().trim())
                    i.putExtra("StoreAddress", findViewById<TextView>(R.id.tvStoreAddress)!!
                            .getText().toString().trim())
                    i.putExtra("StorePincode", storePincode)
                    // Started for a result with pickupRequestCode so that onActivityResult can
                    // close this screen when the summary returns OK.
                    Global.startActivityForResult(
                        this,
                        i,
                        pickupRequestCode
                    )
                }
            } else if (requestStep == storeLookupStep) {
                // The lookup answer is either this bare code or a JSON object describing the
                // store.
                if (response == ResponseCodes.STORE_PINCODE_NOT_AVAILABLE.toString()) {
                    // When no store serves this pincode, stateId, storePincode and the shown store
                    // are cleared so the order summary does not get stale store data.
                    stateId = 0
                    storePincode = ""
                    findViewById<TextView>(R.id.tvStoreName).setText("")
                    findViewById<TextView>(R.id.tvStoreAddress).setText("")
                    Global.showDefaultSnackbar(
                        this,
                        resources.getString(R.string.pincode_not_available)
                    )
                } else {
                    try {
                        // Every key is read before any field or view changes. If one is missing,
                        // the exception leaves stateId, storePincode and the shown store as they
                        // were.
                        val jsonObject = JSONObject(response)
                        val storeName = jsonObject.getString("store_name")
                        val storeAddress =
                            jsonObject.getString("store_address")
                        val taluka = jsonObject.getString("taluka")
                        val districtName =
                            jsonObject.getString("district_name")
                        val pincode = jsonObject.getString("pincode")
                        val stateIdStr = jsonObject.getString("state_id")
                        // A state_id that is not a whole number sets stateId to 0 rather than
                        // failing the whole lookup.
                        try {
                            stateId = stateIdStr.toInt()
                        } catch (e: Exception) {
                            stateId = 0
                        }

                        storePincode = pincode

                        findViewById<TextView>(R.id.tvStoreName).setText(storeName)
                        // Shown as address, taluka, district - pincode. For example, A, B and C
                        // with 411001 read "A, B, C - 411001".
                        findViewById<TextView>(R.id.tvStoreAddress)
                            .setText(
                                "$storeAddress, $taluka, $districtName - $pincode"
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else if (requestStep == conditionsStep) {
                // Both times start empty, so if parsing fails the conditions text still shows,
                // with blanks where the times would go.
                var orderCollectionTime: String? = ""
                var waitingTime: String? = ""
                try {
                    val jsonObject = JSONObject(response)
                    orderCollectionTime =
                        jsonObject.getString("order_collection_time")
                    waitingTime = jsonObject.getString("waiting_time")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Three dash-led lines: message 1, collection time, message 2; then message 3;
                // then message 4, waiting time, message 5.
                val conditions = StringBuilder().append("- ")
                    .append(resources.getString(R.string.store_msg_1)).append(' ')
                    .append(orderCollectionTime).append(' ')
                    .append(resources.getString(R.string.store_msg_2))
                    .append("\n- ").append(resources.getString(R.string.store_msg_3))
                    .append("\n- ").append(resources.getString(R.string.store_msg_4))
                    .append(' ').append(waitingTime).append(' ')
                    .append(resources.getString(R.string.store_msg_5))
                    .toString()
                findViewById<TextView>(R.id.tvConditions).setText(conditions)

                // A stored pincode of "0" means none is saved. Any other value is prefilled and
                // looked up straight away.
                val pincode = Global.getPincode(this)
                if (pincode != "0") {
                    findViewById<EditText>(R.id.txtPincode).setText(pincode)
                    fetchStoreAddress()
                }

                // The watcher is added after the prefill, so the setText above does not cause a
                // second lookup. Each later edit calls fetchStoreAddress, which ignores text that
                // is not six characters long.
                findViewById<EditText>(R.id.txtPincode)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            fetchStoreAddress()
                        }
                    })
            }
        }
    }
}
