/*
 * Shows the signed-in customer's saved delivery addresses and lets the user add, edit and delete
 * them; in checkout mode the user also picks one and proceeds. Proceeding runs a chain of
 * ServerRequest calls: a pincode check for the chosen address, then a stock check for every cart
 * item. A stock shortfall sends the user back to the caller, and success opens OrderSummary. All
 * ServerRequest answers arrive in onResponse, so requestStep must be set before each request for
 * the answer to be parsed the right way. The inner adapter holds the selected row, which the
 * checkout click and both later responses read.
 */
package com.fennotro.ecommerce.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.facebook.shimmer.ShimmerFrameLayout
import com.labters.lottiealertdialoglibrary.ClickListener
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Colors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.Address
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.requests.DeleteAddress
import com.fennotro.ecommerce.system.requests.DeleteAddressResponse
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

import java.math.BigDecimal
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the listener for its own ServerRequest calls and for the DeleteAddress call made from
 * the adapter, so every server answer comes back to this activity.
 */
class DeliveryAddress : AppCompatActivity(), ServerResponseListener, DeleteAddressResponse {

    companion object {
        /**
         * Request code for the add and edit address screens, used both here and by the adapter's
         * edit icon; a RESULT_OK coming back under it reloads the list.
         */
        val request_code = 0
    }

    /**
     * Stays false unless the launching intent carries both checkout extras; it controls the
     * checkout-only views and the adapter's radio buttons.
     */
    var isCheckoutView = false
    // Tells onResponse which server request the answer belongs to
    var requestStep = 0
    /**
     * Shared by OrderSummary and StorePickup, so a RESULT_OK from either is forwarded to this
     * screen's caller in the same way.
     */
    val checkoutRequestCode = 1
    /**
     * Empty unless launched in checkout mode; its items are sent to the stock check and passed on
     * to OrderSummary or StorePickup.
     */
    var cartList = ArrayList<CartItem>()
    /**
     * The three possible requestStep values, one per kind of server answer that onResponse can
     * receive.
     */
    val loadAddressesStep = 1
    val checkPincodeStep = 2
    val validateStockStep = 3

    /**
     * Opens the address form with no extras under request_code, so saving a new address there with
     * RESULT_OK triggers loadAddresses through onActivityResult.
     */
    fun onAddressClick(view: View) {
        val intent = Intent(this, AddNewAddress::class.java)
        Global.startActivityForResult(this, intent, request_code)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_address)

        var toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val toolbar_title: TextView = findViewById(R.id.toolbar_title)
        toolbar_title.setText(R.string.delivery_address)
        toolbar_title.setSelected(true)

        val btnBack: ImageView = findViewById(R.id.image_view_back)
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Both extras are required: if only IsCheckoutView is present, the screen stays in browse
        // mode with an empty cart.
        if (intent.hasExtra("IsCheckoutView") && intent.hasExtra("CartList")) {
            isCheckoutView = intent.getBooleanExtra("IsCheckoutView", true)
            @Suppress("UNCHECKED_CAST") val list = intent.getSerializableExtra("CartList") as List<CartItem>
            cartList = list as ArrayList<CartItem>
        }
        // In browse mode the select label and checkout button keep their space (INVISIBLE), while
        // store pickup is removed from the layout (GONE).
        if (!isCheckoutView) {
            val tvSelect: TextView = findViewById(R.id.tvSelect)
            tvSelect.visibility = View.INVISIBLE
            val btnProceedToCheckout: Button = findViewById(R.id.btnProceedToCheckout)
            btnProceedToCheckout.visibility = View.INVISIBLE
            val btnStorePickup: Button = findViewById(R.id.btnStorePickup)
            btnStorePickup.visibility = View.GONE
        }

        loadAddresses()
    }

    /**
     * Swaps the list for the shimmer placeholder and asks the server for this customer's
     * addresses, with both key and value passed through Global.encrypt. Called on create, after an
     * add or edit returns RESULT_OK, and after a successful delete.
     */
    fun loadAddresses() {
        val lvDeliveryAddress: ListView = findViewById(R.id.lvDeliveryAddress)
        lvDeliveryAddress.visibility = View.GONE
        val shimmerlayout: ShimmerFrameLayout = findViewById(R.id.shimmer_address_view)
        shimmerlayout.visibility = View.VISIBLE
        val request = HashMap<String, String>()
        request[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        // Set before execute so that onResponse parses the answer as an address array.
        requestStep = loadAddressesStep
        ServerRequest(this, this, URLPaths.GET_ADDRESS, request, this, false).execute()
    }

    /**
     * Routes each answer by requestStep. When error is true the method does nothing for any step.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (requestStep == loadAddressesStep) {
                var addresses: ArrayList<Address> = ArrayList()
                // Each entry must have every key, and the four ids must parse as integers. The
                // first entry that fails ends parsing, but the addresses read before it are kept.
                // Example: with three entries where the second lacks "pincode", the list shows
                // only the first.
                try {
                    val jArray = JSONArray(response)
                    var i = 0
                    val length = jArray.length()
                    while (i < length) {
                        val jObject = jArray.getJSONObject(i)
                        val strAddressID = jObject.getString("address_id")
                        val strMobileNo = jObject.getString("mobile_number")
                        val strAddress = jObject.getString("address")
                        val strTalukaName = jObject.getString("taluka")
                        val strPincode = jObject.getString("pincode")
                        val strDistrictName = jObject.getString("district_name")
                        val strStateName = jObject.getString("state_name")
                        val strCountryName = jObject.getString("country_name")
                        val strDistrictID = jObject.getString("district_id")
                        val strStateID = jObject.getString("state_id")
                        val strCountryID = jObject.getString("country_id")
                        val strUserName = jObject.getString("name")
                        val addressID = strAddressID.toInt()
                        val countryID = strCountryID.toInt()
                        val stateID = strStateID.toInt()
                        val districtID = strDistrictID.toInt()
                        val model = Address(
                            addressID, strAddress, countryID, strCountryName, stateID, strStateName,
                            districtID, strDistrictName, strTalukaName, strPincode, strMobileNo, strUserName
                        )
                        addresses.add(model)
                        i++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // With addresses, the list views appear only after the back animation ends, the
                // select label and checkout button only in checkout mode. Without them, the
                // no-address layout is shown.
                if (addresses.size > 0) {
                    val animZoomInOut = AnimationUtils.loadAnimation(this, R.anim.logo_animation_back)
                    val imglogo: ImageView = findViewById(R.id.cart_image)
                    imglogo.startAnimation(animZoomInOut)
                    animZoomInOut.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            val tvSelect: TextView = findViewById(R.id.tvSelect)
                            tvSelect.visibility = if (isCheckoutView) View.VISIBLE else View.INVISIBLE
                            val lvDeliveryAddress: ListView = findViewById(R.id.lvDeliveryAddress)
                            lvDeliveryAddress.visibility = View.VISIBLE
                            val btnProceedToCheckout: Button = findViewById(R.id.btnProceedToCheckout)
                            btnProceedToCheckout.visibility = if (isCheckoutView) View.VISIBLE else View.INVISIBLE
                            val no_address_layout: LinearLayout = findViewById(R.id.no_address_layout)
                            no_address_layout.visibility = View.GONE
                            val linearlayout: RelativeLayout = findViewById(R.id.linearLayout)
                            linearlayout.setBackgroundColor(ContextCompat.getColor(this@DeliveryAddress, R.color.faint_gray));
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }
                    })
                } else {
                    val tvSelect: TextView = findViewById(R.id.tvSelect)
                    tvSelect.visibility = View.INVISIBLE
                    val lvDeliveryAddress: ListView = findViewById(R.id.lvDeliveryAddress)
                    lvDeliveryAddress.visibility = View.INVISIBLE
                    val btnProceedToCheckout: Button = findViewById(R.id.btnProceedToCheckout)
                    btnProceedToCheckout.visibility = View.INVISIBLE
                    val no_address_layout: LinearLayout = findViewById(R.id.no_address_layout)
                    no_address_layout.visibility = View.VISIBLE
                    val linearlayout: RelativeLayout = findViewById(R.id.linearLayout)
                    linearlayout.setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            android.R.color.white
                        )
                    );

                    val animZoomInOut = AnimationUtils.loadAnimation(this, R.anim.logo_animation)
                    val imglogo: ImageView = findViewById(R.id.cart_image)
                    imglogo.startAnimation(animZoomInOut)
                }
                // This runs for both branches, so the list is made visible at once, even right
                // after the empty branch set it INVISIBLE; with zero addresses it just shows no
                // rows.
                val lvDeliveryAddress: ListView = findViewById(R.id.lvDeliveryAddress)
                lvDeliveryAddress.visibility = View.VISIBLE
                val shimmerlayout: ShimmerFrameLayout = findViewById(R.id.shimmer_address_view)
                shimmerlayout.visibility = View.GONE
                // A new adapter is built on every load, so its selection resets to the first
                // address after each reload.
                val adapter = AddressAdapter(this, this, R.layout.delivery_address_view, addresses, isCheckoutView)
                lvDeliveryAddress.adapter = adapter
            } else if (requestStep == checkPincodeStep) {
                // The whole answer is compared with the code's string form. An answer matching
                // neither code does nothing, and the user stays on this screen.
                if (response == ResponseCodes.PINCODE_AVAILABLE.toString()) {
                    val lvDeliveryAddress: ListView = findViewById(R.id.lvDeliveryAddress)
                    // The address is read again from the adapter here rather than carried over
                    // from onProceedToCheckoutClick, so it is whichever row is selected when the
                    // answer arrives.
                    val adapter = lvDeliveryAddress.adapter as AddressAdapter?
                    val address = adapter!!.selectedAddress

                    val request = HashMap<String, String>()
                    request[Global.encrypt("pincode")] = Global.encrypt(address.pincode)
                    val products = Global.encrypt("products")
                    // Builds one object per cart item holding only its product_details_id and
                    // quantity. The array is encrypted as a single string, but its inner keys are
                    // not. Example: two cart lines give
                    // [{"product_details_id":…,"quantity":2},{…}].
                    val jArray = JSONArray()
                    var i = 0
                    val length = cartList.size
                    while (i < length) {
                        val cart = cartList[i]
                        val currentItem = JSONObject()
                        currentItem.put("product_details_id", cart.product_details_id)
                        currentItem.put("quantity", cart.quantity)
                        jArray.put(currentItem)
                        i++
                    }
                    request[products] = Global.encrypt(jArray.toString())
                    // The step is switched before sending, so the stock answer goes to the
                    // validateStockStep branch.
                    requestStep = validateStockStep
                    ServerRequest(
                        this,
                        this,
                        URLPaths.VALIDATE_STOCK,
                        request,
                        this,
                        true
                    ).execute()
                } else if (response == ResponseCodes.PINCODE_NOT_AVAILABLE.toString()) {
                    val message: String = resources.getString(R.string.delivery_is_not_available_at_selected_location)
                    Global.showDefaultSnackbar(this, message)
                }
            } else if (requestStep == validateStockStep) {
                // Only entries whose status is the string "0" are collected. If the answer cannot
                // be parsed, an error is shown and checkout does not go on to OrderSummary.
                var stockNotAvailableProducts: ArrayList<HashMap<String, String>> = ArrayList()
                try {
                    val jArray = JSONArray(response)
                    var i = 0
                    val length = jArray.length()
                    while (i < length) {
                        val jObject = jArray.getJSONObject(i)
                        val strProductDetailsID = jObject.getString("product_details_id")
                        val strAvailableStock = jObject.getString("available_stock")
                        val strStatus = jObject.getString("status")
                        if (strStatus.equals("0")) {
                            val item: HashMap<String, String> = HashMap()
                            item["product_details_id"] = strProductDetailsID
                            item["available_stock"] = strAvailableStock
                            stockNotAvailableProducts.add(item)
                        }
                        i++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Global.showDefaultSnackbar(this, resources.getString(R.string.something_went_wrong))
                    return
                }

                // Adds one line per cart item whose product_details_id matches a short product. A
                // short product with no matching cart item adds no line, but the header and footer
                // are still shown.
                if (stockNotAvailableProducts.size > 0) {
                    val message = StringBuilder()
                    message.append(resources.getString(R.string.stock_not_available_for_products)).append(":")

                    val products = StringBuilder()
                    for (product in stockNotAvailableProducts) {
                        val productID = product.get("product_details_id")
                        val availableStock = product.get("available_stock")
                        for (cart in cartList) {
                            if (productID == cart.product_details_id) {
                                // Size falls back to zero if it is not numeric, and trailing zeros
                                // are stripped for display. Example: "500.0" shows as "500" and
                                // "1.50" as "1.5", each followed by the unit's short name.
                                val size = try {
                                    BigDecimal(cart.size)
                                } catch (_: Exception) {
                                    BigDecimal.ZERO
                                }

                                // A missing or non-numeric stock counts as 0, and negatives are
                                // clamped to 0. Example: "-3" is shown as available quantity 0.
                                val stock = try {
                                    availableStock!!.toInt()
                                } catch (_: Exception) {
                                    0
                                }

                                val availableStockInt = if (stock < 0) 0 else stock
                                val size_unit = StringBuilder()
                                size_unit.append(size.stripTrailingZeros().toPlainString()).append(" ")
                                val sizeText: String = size_unit.append(
                                    MeasurementUnits.getShortName(cart.unit_name)
                                ).toString()
                                // With the "mr" locale the Marathi product name is shown;
                                // otherwise the default name is used.
                                val productName = if (Global.getCurrentLocale(this) == "mr") cart.product_name_marathi else cart.product_name
                                products.append("\n")
                                products.append(productName + " (" + sizeText + ") - " + resources.getString(R.string.available_quantity) + ": " + availableStockInt)
                            }
                        }
                    }
                    message.append(products)
                    message.append("\n").append(resources.getString(R.string.change_order))

                    val alertDialogBuilder = AlertDialog.Builder(this)
                    alertDialogBuilder.setMessage(message.toString())
                    // The dialog cannot be dismissed by back or by tapping outside, so OK is the
                    // only way out. OK returns isStockAvailable=false to this screen's caller and
                    // closes the screen; the intent only carries that extra, and the class it
                    // names is not started.
                    alertDialogBuilder.setCancelable(false)
                    alertDialogBuilder.setNeutralButton(R.string.ok,
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog.dismiss()

                            val intent = Intent(this, CartActivity::class.java)
                            intent.putExtra("isStockAvailable", false)
                            setResult(RESULT_OK, intent)
                            finish()
                        })
                    val alertDialog = alertDialogBuilder.create()
                    // If showing the dialog throws, the trace is printed and the user stays on
                    // this screen without a message.
                    try {
                        alertDialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Every product passed the stock check, so the cart and the selected address
                    // go to OrderSummary. Its result comes back under checkoutRequestCode.
                    val lvDeliveryAddress: ListView = findViewById(R.id.lvDeliveryAddress)
                    val adapter = lvDeliveryAddress.adapter as AddressAdapter?
                    val address = adapter!!.selectedAddress

                    val intent = Intent(this, OrderSummary::class.java)
                    intent.putExtra("CartList", (cartList))
                    intent.putExtra("Address", address)
                    Global.startActivityForResult(this, intent, checkoutRequestCode)
                }
            }
        }
    }

    /**
     * Only RESULT_OK is acted on; any other result code, such as the user backing out of a child
     * screen, leaves this screen open as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == request_code) {
            if (resultCode == RESULT_OK) {
                loadAddresses()
            }
        } else if (requestCode == checkoutRequestCode) {
            if (resultCode == RESULT_OK) {
                val intent = Intent(this, CartActivity::class.java)
                // isStockAvailable is forwarded only when the child screen supplied it; otherwise
                // the caller gets RESULT_OK with no such extra.
                if (data != null && data.hasExtra("isStockAvailable")) {
                    intent.putExtra("isStockAvailable", data.getBooleanExtra("isStockAvailable", false))
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Starts the checkout chain. The adapter is null until the first successful address load, and
     * in that case the user is asked to pick an address.
     */
    fun onProceedToCheckoutClick(view: View) {
        var selectedAddress: Address? = null
        val lvDeliveryAddress: ListView = findViewById(R.id.lvDeliveryAddress)
        if (lvDeliveryAddress.adapter != null) {
            val adapter = lvDeliveryAddress.adapter as AddressAdapter?
            selectedAddress = adapter!!.selectedAddress
        }
        if (selectedAddress != null) {
            val request = HashMap<String, String>()
            request[Global.encrypt("pincode")] = Global.encrypt(selectedAddress.pincode)
            // Set before sending so that onResponse takes the pincode branch, which then chains
            // the stock check.
            requestStep = checkPincodeStep
            ServerRequest(this, this, URLPaths.CHECK_PINCODE, request, this, true).execute()
        } else {
            val selectAddress: String = resources.getString(R.string.please_select_address)
            Global.showDefaultSnackbar(this, selectAddress)
        }
    }

    /**
     * Store pickup skips the pincode and stock checks made here and only passes the cart on. It
     * shares checkoutRequestCode, so its RESULT_OK is forwarded to the caller like OrderSummary's.
     */
    fun onStorePickupClick(view: View) {
        val intent = Intent(this, StorePickup::class.java)
        intent.putExtra("CartList", (cartList))
        Global.startActivityForResult(this, intent, checkoutRequestCode)
    }

    /**
     * Called with the outcome of an adapter-started delete. Only success reloads the list; on
     * failure the deleted row stays visible.
     */
    override fun onDeleteAddressResponse(status: Boolean) {
        if (status) {
            loadAddresses()
        }
    }

    /**
     * Declared as inner so its click handlers can pass this activity to DeleteAddress. It keeps
     * the single selected row that the activity reads when checking out.
     */
    inner class AddressAdapter(private val context: Context, val activity: Activity, val layoutResId: Int,
                               val addresses: ArrayList<Address>, val showRadioButtons: Boolean) : ArrayAdapter<Address>(context, layoutResId, addresses) {

        /**
         * Starts at the first row and changes only when a row's radio button is checked.
         */
        private var selectedIndex = 0

        /**
         * Computed on each read, so it reflects the latest radio selection and is not a stored
         * copy.
         */
        val selectedAddress: Address
            get() = addresses.get(selectedIndex)

        /**
         * Inflates a fresh row on every call instead of reusing convertView, so each row's
         * listeners are bound to its own position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = LayoutInflater.from(context).inflate(layoutResId, null)
            val rbSelect: RadioButton = view.findViewById(R.id.rbSelect)
            val tvDeliveryAddress: TextView = view.findViewById(R.id.tvDeliveryAddress)
            val ivEdit: ImageView = view.findViewById(R.id.ivEdit)
            val ivDelete: ImageView = view.findViewById(R.id.ivDelete)

            // Radio buttons appear only in checkout mode; in browse mode rows have just the
            // address text and the edit and delete icons.
            if (showRadioButtons) {
                rbSelect.visibility = View.VISIBLE
            } else {
                rbSelect.visibility = View.GONE
            }
            tvDeliveryAddress.setText(addresses.get(position).toString())

            // Checking a row stores its position and redraws every row, and the setChecked call
            // below then leaves only that row checked, which gives single selection across the
            // list.
            rbSelect.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        selectedIndex = position
                        notifyDataSetChanged()
                    }
                }
            })
            rbSelect.setChecked(selectedIndex == position)

            // Reuses the address form with an edit title and the row's Address under request_code,
            // so a RESULT_OK save reloads the list.
            ivEdit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(context, AddNewAddress::class.java)
                    intent.putExtra("ToolbarTitle", R.string.edit_address)
                    intent.putExtra("Address", addresses.get(position))
                    Global.startActivityForResult(activity, intent, request_code)
                }
            })

            // Asks for confirmation first. On yes, the row's address_id is sent with key and value
            // passed through Global.encrypt, and this activity, which implements
            // DeleteAddressResponse, is handed to DeleteAddress.
            ivDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val builder = LottieAlertDialog.Builder(context, DialogTypes.TYPE_QUESTION)
                        .setTitle(context.resources.getString(R.string.delete_address))
                        .setDescription(context.resources.getString(R.string.are_you_sure_you_want_to_delete))
                        .setPositiveText(context.resources.getString(R.string.yes))
                        .setNegativeText(context.resources.getString(R.string.no))
                        .setPositiveListener(object : ClickListener {
                            override fun onClick(dialog: LottieAlertDialog) {
                                dialog.dismiss()

                                val request = HashMap<String, String>()
                                request[Global.encrypt("address_id")] = Global.encrypt(addresses.get(position).address_id.toString())
                                DeleteAddress(
                                    context,
                                    this@DeliveryAddress,
                                    URLPaths.DELETE_ADDRESS,
                                    request,
                                    this@DeliveryAddress,
                                    true
                                ).sendRequest()
                            }
                        })
                        .setNegativeListener(object : ClickListener {
                            override fun onClick(dialog: LottieAlertDialog) {
                                dialog.dismiss()
                            }
                        })

                    // Custom button colors are set only on API 24 and above; older devices keep
                    // the dialog's default colors.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setPositiveButtonColor(Colors.getPrimaryColorDark(context))
                            .setNegativeButtonColor(Colors.getPrimaryColorDark(context))
                            .setPositiveTextColor(Color.WHITE)
                            .setNegativeTextColor(Color.WHITE)
                    }

                    val dialog = builder.build()
                    dialog.show()
                }
            })
            return view
        }
    }
}
