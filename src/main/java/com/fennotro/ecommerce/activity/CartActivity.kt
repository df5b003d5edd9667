/*
 * Shows the shopping cart, keeps its item rows and price totals in step with either the server or
 * the locally stored guest cart, and starts checkout. onCreate calls loadCartItems. A logged-in
 * customer's cart comes back as JSON in onResponse. A guest cart arrives as a list in
 * onCartItemsPrefResponse, and each entry is then refreshed through onProductDetailsResponse. Add,
 * remove and delete calls go through CartRequest with this activity as listener, and a successful
 * answer in onCartResponse reloads the whole cart, so rows are rebuilt rather than edited in
 * place. Checkout validates quantities first, then opens the address screen and shows a result
 * dialog when it returns.
 */
package com.fennotro.ecommerce.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.facebook.shimmer.ShimmerFrameLayout
import com.labters.lottiealertdialoglibrary.ClickListener
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Colors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.requests.CartRequest
import com.fennotro.ecommerce.system.requests.CartResponse
import com.fennotro.ecommerce.system.requests.GetCartItemsPrefListener
import com.fennotro.ecommerce.system.requests.GetProductByDetailsID
import com.fennotro.ecommerce.system.requests.GetProductByDetailsIDListener
import com.fennotro.ecommerce.system.requests.ValidateMaxQty
import com.fennotro.ecommerce.system.requests.ValidateMaxQtyListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.skydoves.androidribbon.ShimmerRibbonView
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the listener for every request it starts. The cart list, guest cart, product lookup,
 * cart changes and quantity validation all answer through the overridden callbacks below.
 */
class CartActivity : BaseActivity(), GetCartItemsPrefListener, GetProductByDetailsIDListener,
    CartResponse, ServerResponseListener, ValidateMaxQtyListener {

    /**
     * Read by onCreateOptionsMenu; false hides every menu item while the empty-cart layout is
     * shown.
     */
    private var showMenu = true
    /**
     * Request code for the delivery address screen, matched again in onActivityResult.
     */
    private val orderRequestCode = 1
    /**
     * Current cart entries. Responses replace the list wholesale, and totals, the checkout payload
     * and the stock filter all read it rather than the rows on screen.
     */
    var list = ArrayList<CartItem>()
    // Guest products already given a row since the last reload, so a late lookup answer from an
    // earlier reload adds no second row.
    private val shownProductIds = HashSet<String>()

    /**
     * Builds one row from a fresh inflate, fills its prices, quantity and stock state, wires its
     * buttons and appends it to the end of llCartItems, so rows appear in the order calls arrive.
     * Prices are per unit: unit_price 99 with discount_rate 15 gives 99 − 14.85 = 84.15, shown as
     * 84 after HALF_UP rounding, with 99 struck through beside it.
     */
    @SuppressLint("SetTextI18n")
    private fun addCartItemView(cartItem: CartItem) {
        val itemView = LayoutInflater.from(this).inflate(R.layout.cart_item_view, null)

        val tvRupeeSymbol = itemView.findViewById<TextView>(R.id.tvRupeeSymbol)
        // The symbol and the old price are drawn struck through because together they show only
        // the pre-discount amount.
        tvRupeeSymbol.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        val tvAmountPrevious = itemView.findViewById<TextView>(R.id.tvAmountPrevious)
        tvAmountPrevious.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        val linearLayout = itemView.findViewById<LinearLayout>(R.id.product_layout)
        val textViewProductName = itemView.findViewById<TextView>(R.id.tvProductName)
        val imageView = itemView.findViewById<ImageView>(R.id.ivProductImage)
        val textViewProductBrand = itemView.findViewById<TextView>(R.id.tvProductBrand)
        val textViewProductSize = itemView.findViewById<TextView>(R.id.tvProductSize)
        val textViewAmount = itemView.findViewById<TextView>(R.id.tvAmount)
        val ribbonView = itemView.findViewById<ShimmerRibbonView>(R.id.ribbon_view)
        val imgBtnRemove = itemView.findViewById<ImageButton>(R.id.imgBtnRemove)
        val textViewCount = itemView.findViewById<TextView>(R.id.tvCount)
        val imgBtnAdd = itemView.findViewById<ImageButton>(R.id.imgBtnAdd)
        val imgDelete = itemView.findViewById<ImageView>(R.id.ivDelete)
        val textViewSoldOut = itemView.findViewById<TextView>(R.id.tvSoldOut)

        val productDetailsId = cartItem.product_details_id
        val productId = cartItem.product_id
        val offerDetailsId = cartItem.offer_details_id

        textViewProductName.text =
            if (Global.getCurrentLocale(this) == "mr") cartItem.product_name_marathi else cartItem.product_name

        // "0" here stands for no brand, and the brand line is removed from the row.
        if (cartItem.brand_id == "0") {
            textViewProductBrand.visibility = View.GONE
        } else {
            textViewProductBrand.text = cartItem.brand_name
        }

        // A size that isn't a number shows as 0. Trailing zeros are dropped, so "500.00" becomes
        // "500" followed by the unit's short name.
        val size = try {
            BigDecimal(cartItem.size)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        val sizeText = StringBuilder("").apply {
            append(size.stripTrailingZeros().toPlainString())
            append(" ")
            append(MeasurementUnits.getShortName(cartItem.unit_name))
        }.toString()
        textViewProductSize.text = sizeText

        val mrp = try {
            BigDecimal(cartItem.unit_price)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        val discountRate = try {
            BigDecimal(cartItem.discount_rate)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        // With no discount, INVISIBLE keeps the ribbon's space in the row, while the old-price
        // views are removed entirely.
        if (discountRate > BigDecimal.ZERO) {
            ribbonView.visibility = View.VISIBLE
            ribbonView.ribbon.text = "${discountRate.stripTrailingZeros().toPlainString()} % OFF"
            tvRupeeSymbol.visibility = View.VISIBLE
            tvAmountPrevious.visibility = View.VISIBLE

            tvAmountPrevious.text = mrp.stripTrailingZeros().toPlainString()
            // Dividing by 100 always ends exactly, so the unbounded divide cannot throw; the
            // result is rounded to whole units.
            val sellingPrice =
                mrp.subtract(discountRate.multiply(mrp).divide(BigDecimal(100))).setScale(0, RoundingMode.HALF_UP)
            textViewAmount.text = sellingPrice.toPlainString()
        } else {
            ribbonView.visibility = View.INVISIBLE
            tvRupeeSymbol.visibility = View.GONE
            tvAmountPrevious.visibility = View.GONE
            textViewAmount.text = mrp.stripTrailingZeros().toPlainString()
        }

        // The plus and minus buttons below parse this text on each tap, so it is their only source
        // for the current count.
        val count = try {
            BigDecimal(cartItem.quantity)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        textViewCount.text = count.stripTrailingZeros().toPlainString()

        val image = cartItem.image
        if (image != "") {
            Global.loadImage(this, imageView, image)
        } else {
            imageView.setImageResource(R.drawable.image_placeholder_new)
        }

        imgBtnAdd.setOnClickListener {
            // An unparsable count falls back to 0, so a tap then requests quantity 1. A successful
            // answer reaches onCartResponse, which reloads the cart and rebuilds the rows with the
            // new count.
            val cartCount = try {
                textViewCount.text.toString().trim().toInt()
            } catch (e: Exception) {
                0
            }
            CartRequest.addToCart(
                this,
                this,
                productDetailsId,
                offerDetailsId,
                (cartCount + 1).toString(),
                this,
                true
            )
        }

        imgBtnRemove.setOnClickListener {
            val cartCount = try {
                textViewCount.text.toString().trim().toInt()
            } catch (e: Exception) {
                0
            }
            // Minus does nothing at 1, so the count never drops below 1 from here; only the delete
            // icon takes an item out.
            if (cartCount > 1) {
                CartRequest.removeFromCart(
                    this,
                    this,
                    productDetailsId,
                    offerDetailsId,
                    (cartCount - 1).toString(),
                    this,
                    true
                )
            }
        }

        linearLayout.setOnClickListener {
            val intent = Intent(this@CartActivity, ProductDetailActivity::class.java)
            // Passing the item as an extra requires CartItem to be Serializable or Parcelable.
            intent.putExtra("CartItem", cartItem)
            Global.startActivity(this@CartActivity, this@CartActivity, intent)
        }

        imgDelete.setOnClickListener {
            // Delete stays enabled even on sold-out rows, so those items can still be taken out.
            CartRequest.delete(this@CartActivity, this@CartActivity, productDetailsId, this, true)
        }

        // A missing stock value is treated as sold out. Otherwise, stock at or below
        // Global.STOCK_THRESHOLD_VALUE disables both quantity buttons.
        val totalStock = cartItem.total_stock
        if (totalStock != null) {
            if (totalStock <= Global.STOCK_THRESHOLD_VALUE) {
                textViewSoldOut.visibility = View.VISIBLE
                imgBtnAdd.isEnabled = false
                imgBtnRemove.isEnabled = false
            } else {
                textViewSoldOut.visibility = View.GONE
                imgBtnAdd.isEnabled = true
                imgBtnRemove.isEnabled = true
            }
        } else {
            textViewSoldOut.visibility = View.VISIBLE
            imgBtnAdd.isEnabled = false
            imgBtnRemove.isEnabled = false
        }
        val cartItemsLayout = findViewById<LinearLayout>(R.id.llCartItems)
        cartItemsLayout.addView(itemView)
    }

    /**
     * Recomputes all four total fields from list on every call. For example, two units at 99 with
     * 15% off give a line total of 198; the discounted units at 84 each make 168, so the discount
     * is 30 and both subtotal and total show 168.
     */
    @SuppressLint("SetTextI18n")
    private fun updateTotals() {
        var total = BigDecimal.ZERO
        var discount = BigDecimal.ZERO

        for (cartItem in list) {
            val productPrice = try {
                BigDecimal(cartItem.unit_price)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
            val quantity = try {
                // Quantity is read through Double, so "2.0" becomes 2; null or unparsable counts
                // add nothing.
                cartItem.quantity?.toDouble()?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            val productTotal = productPrice * BigDecimal(quantity)
            total += productTotal

            val productDiscount = try {
                BigDecimal(cartItem.discount_rate)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
            if (productDiscount > BigDecimal.ZERO) {
                // The discount is the gap between the full line total and the rounded per-unit
                // selling price times quantity, which matches the price shown on each row.
                discount += productTotal - (productPrice.subtract(productDiscount.multiply(productPrice).divide(BigDecimal(100)))
                    .setScale(0, RoundingMode.HALF_UP) * BigDecimal(quantity))
            }
        }

        val totalAmount = total.subtract(discount)

        // Rounding happens only for display; the sums themselves keep their full scale.
        val displayTotal = total.setScale(0, RoundingMode.HALF_UP)
        val displayDiscount = discount.setScale(0, RoundingMode.HALF_UP)
        val displayTotalAmount = totalAmount.setScale(0, RoundingMode.HALF_UP)

        findViewById<TextView>(R.id.tvCartTotal).text = displayTotal.toPlainString()
        findViewById<TextView>(R.id.tvDiscount).text = displayDiscount.toPlainString()
        findViewById<TextView>(R.id.tvSubtotal).text = displayTotalAmount.toPlainString()
        findViewById<TextView>(R.id.tvTotalAmount).text = displayTotalAmount.toPlainString()
    }

    /**
     * Used for checkout and for the guest hand-off. It keeps entries whose stock is above zero and
     * drops those with null or zero stock.
     */
    private fun getInStockItems(): ArrayList<CartItem> {
        val result = ArrayList<CartItem>()

        for (cartItem in list) {
            val totalStock = cartItem.total_stock

            if (totalStock != null && totalStock > BigDecimal.ZERO) {
                result.add(cartItem)
            }
        }

        return result
    }

    /**
     * Hides the cart and checkout areas, hides the menu through showMenu and
     * invalidateOptionsMenu, and plays the logo animation on the empty-cart image.
     */
    private fun showEmptyCart() {
        findViewById<ScrollView>(R.id.cart_view).visibility = View.GONE
        findViewById<LinearLayout>(R.id.check_out_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.empty_cart_layout).visibility = View.VISIBLE
        showMenu = false
        invalidateOptionsMenu()
        val anim = AnimationUtils.loadAnimation(this@CartActivity, R.anim.logo_animation)
        findViewById<ImageView>(R.id.cart_image).startAnimation(anim)
    }

    /**
     * Guest path: receives the locally stored cart. No rows are built here. Each entry gets one
     * product lookup, and its row appears when that answer reaches onProductDetailsResponse, so
     * row order follows reply order.
     */
    override fun onCartItemsPrefResponse(cart_list: ArrayList<CartItem>) {
        val cartItemsLayout = findViewById<LinearLayout>(R.id.llCartItems)
        // Clearing rows and shownProductIds together lets this reload show each product again
        // while still blocking duplicates within it.
        cartItemsLayout.removeAllViews()
        shownProductIds.clear()
        list = cart_list
        if (cart_list.size > 0) {
            showCartView()

            for (cartItem in list) {
                val getProductByDetailsID = GetProductByDetailsID(
                    this,
                    this,
                    URLPaths.PRODUCT_DETAILS_BY_DETAILS_ID,
                    cartItem.product_details_id,
                    this,
                    true
                )
                getProductByDetailsID.sendRequest()
            }
        } else {
            showEmptyCart()
        }
    }

    /**
     * Replaces only the first list entry with this id by the fresh product data. The cart's own
     * offer id and quantity are copied over first. If no entry matches, no row is added and totals
     * are left alone. A product that already has a row since the last reload gets no second one.
     */
    override fun onProductDetailsResponse(product_details_id: String, cartItem: CartItem?) {
        // A null product answer leaves the old list entry in place without a row.
        if (cartItem != null) {
            var replaced = false

            for ((i, item) in list.withIndex()) {
                if (!replaced && item.product_details_id == product_details_id) {
                    cartItem.offer_details_id = item.offer_details_id
                    cartItem.quantity = item.quantity
                    list[i] = cartItem
                    replaced = true
                }
            }

            // replaced is checked first, so an unmatched id is never recorded in shownProductIds
            // and a later matching answer can still add its row.
            if (replaced && shownProductIds.add(product_details_id)) {
                addCartItemView(cartItem)
                // Totals run over the whole list, including entries not yet refreshed, and settle
                // once every lookup has answered.
                updateTotals()
            }
        }
    }

    /**
     * Shared callback for add, remove, delete and delete-all; a failed change leaves the screen as
     * it was.
     */
    override fun onCartResponse(status: Boolean, product_details_id: String) {
        if (status) {
            loadCartItems()
        }
    }

    /**
     * Logged-in customers get a server request with a shimmer placeholder until onResponse
     * arrives. Guests skip the placeholder because their cart comes from
     * CartRequest.getCartDetails into onCartItemsPrefResponse.
     */
    private fun loadCartItems() {
        if (Global.isLogin(this@CartActivity)) {
            findViewById<LinearLayout>(R.id.llCartItems).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_cart_view).visibility = View.VISIBLE

            val jsonParams = HashMap<String, String>()
            // Keys and values both pass through Global.encrypt, as in the checkout request.
            jsonParams[Global.encrypt("customer_id")] =
                Global.encrypt(Global.getCustomerID(this@CartActivity))
            jsonParams[Global.encrypt("pincode")] =
                Global.encrypt(Global.getPincode(this@CartActivity))
            val serverRequest = ServerRequest(
                this,
                this@CartActivity,
                URLPaths.CART_LIST,
                jsonParams,
                this@CartActivity,
                false
            )
            serverRequest.execute()
        } else {
            findViewById<LinearLayout>(R.id.llCartItems).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_cart_view).visibility = View.GONE
            CartRequest.getCartDetails(this@CartActivity, this@CartActivity)
        }
    }

    /**
     * Plays the reverse logo animation and swaps in the cart, checkout bar and menu only when it
     * ends.
     */
    private fun showCartView() {
        val anim = AnimationUtils.loadAnimation(this@CartActivity, R.anim.logo_animation_back)
        findViewById<ImageView>(R.id.cart_image).startAnimation(anim)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(R.id.empty_cart_layout).visibility = View.GONE
                findViewById<ScrollView>(R.id.cart_view).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.check_out_layout).visibility = View.VISIBLE
                showMenu = true
                invalidateOptionsMenu()
            }

            override fun onAnimationStart(animation: Animation?) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.cart)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        loadCartItems()
    }

    /**
     * Rebuilt after each invalidateOptionsMenu call, so every item follows the current showMenu
     * value.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.cart, menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isVisible = showMenu
        }
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("SetTextI18n")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Rows and totals are zeroed at once, before the server answers; the reload from
        // onCartResponse then shows the result.
        if (id == R.id.delete_all) {
            findViewById<LinearLayout>(R.id.llCartItems).removeAllViews()
            findViewById<TextView>(R.id.tvCartTotal).text = "0"
            findViewById<TextView>(R.id.tvDiscount).text = "0"
            findViewById<TextView>(R.id.tvSubtotal).text = "0"
            findViewById<TextView>(R.id.tvTotalAmount).text = "0"
            CartRequest.deleteAll(this@CartActivity, this, list, this, true)
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    fun onCheckoutClick(view: View) {
        if (Global.isLogin(this)) {
            val jsonParams = HashMap<String, String>()
            jsonParams[Global.encrypt("customer_id")] =
                Global.encrypt(Global.getCustomerID(this))
            val jsonArray = JSONArray()

            for (cartItem in list) {
                val jsonObject = JSONObject()
                jsonObject.put("product_details_id", cartItem.product_details_id)
                jsonObject.put("quantity", cartItem.quantity)
                jsonArray.put(jsonObject)
            }

            jsonParams[Global.encrypt("product_details")] =
                Global.encrypt(jsonArray.toString())
            val validateMaxQty = ValidateMaxQty(
                this,
                this,
                URLPaths.VALIDATE_MAX_QUANTITY,
                jsonParams,
                this,
                true
            )
            validateMaxQty.sendRequest()
        } else {
            val intent = Intent(this@CartActivity, RegisterActivity::class.java)
            val cartList = getInStockItems()

            if (cartList.size > 0) {
                intent.putExtra("CartList", cartList)
            }
            Global.startActivity(this@CartActivity, this@CartActivity, intent)
        }
    }

    @SuppressLint("InflateParams")
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            findViewById<LinearLayout>(R.id.llCartItems).removeAllViews()
            list = ArrayList()
            // A parse failure keeps the entries read before it, and the rest of the method still
            // runs on that partial list.
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val cartItem = CartItem(
                        jsonObject.getString("product_details_id"),
                        jsonObject.getString("offer_details_id"),
                        jsonObject.getString("quantity"),
                        jsonObject.getString("size"),
                        jsonObject.getString("unit_price"),
                        jsonObject.getString("discount_rate"),
                        jsonObject.getString("unit_name"),
                        jsonObject.getString("measurement_unit"),
                        jsonObject.getString("product_id"),
                        jsonObject.getString("product_name"),
                        jsonObject.getString("product_name_marathi"),
                        jsonObject.getString("brand_id"),
                        jsonObject.getString("brand_name"),
                        jsonObject.getString("image"),
                        jsonObject.getString("cgst_rate"),
                        jsonObject.getString("igst_rate"),
                        jsonObject.getString("sgst_rate"),
                        try {
                            // Unparsable stock becomes zero, which getInStockItems excludes from
                            // checkout.
                            BigDecimal(jsonObject.getString("total_stock"))
                        } catch (e: Exception) {
                            BigDecimal.ZERO
                        }
                    )
                    list.add(cartItem)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            findViewById<LinearLayout>(R.id.llCartItems).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_cart_view).visibility = View.GONE

            // Unlike the guest path, all rows are built at once here and totals are computed once.
            if (list.size > 0) {
                showCartView()

                for (cartItem in list) {
                    addCartItemView(cartItem)
                }
                updateTotals()
            } else {
                showEmptyCart()
            }
        }
    }

    /**
     * Button in the empty-cart layout; it returns to the previous screen.
     */
    fun onShopNowClick(view: View) {
        onBackPressed()
    }

    @SuppressLint("InflateParams")
    override fun onValidateResponse(status: Boolean, products_string: String) {
        if (status) {
            val totalAmount = try {
                val totalAmountTextView = findViewById<TextView>(R.id.tvTotalAmount)
                val totalAmountText = totalAmountTextView.text.toString()
                BigDecimal(totalAmountText.trim())
            } catch (e: Exception) {
                BigDecimal.ZERO
            }

            if (totalAmount > BigDecimal.ZERO) {
                val cartList = getInStockItems()
                if (cartList.size > 0) {
                    val intent = Intent(this, DeliveryAddress::class.java).apply {
                        putExtra("IsCheckoutView", true)
                        putExtra("CartList", cartList)
                    }
                    Global.startActivityForResult(this, intent, orderRequestCode)
                } else {
                    val msg = resources.getString(R.string.please_select_products_which_are_in_stock)
                    Global.showDefaultSnackbar(this, msg)
                }
            }
        } else {
            // Rejection lists the over-limit products from the server in a dialog that only its OK
            // button closes.
            val message = StringBuilder()
            message.append(getString(R.string.max_qty_string))
            message.append("\n")
            message.append(products_string)
            message.append("\n")
            message.append(getString(R.string.change_order))

            val builder = AlertDialog.Builder(this)
            builder.setMessage(message.toString())
            builder.setNeutralButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            builder.setCancelable(false)

            val alertDialog = builder.create()
            // If showing the dialog fails, the error is printed and otherwise ignored.
            try {
                alertDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reacts only to a successful return from the address screen. When the isStockAvailable extra
     * is absent, it shows the order-placed dialog. Both buttons close this screen: one opens the
     * store listing, the other opens OrderSuccessful.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == orderRequestCode && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("isStockAvailable")) {
                data.getBooleanExtra("isStockAvailable", false)
            } else {
                val lottieAlertDialogBuilder = LottieAlertDialog.Builder(
                    this,
                    DialogTypes.TYPE_SUCCESS
                )
                    .setTitle(resources.getString(R.string.your_order_placed))
                    .setDescription(resources.getString(R.string.play_store_message))
                    .setPositiveText(resources.getString(R.string.rate_now))
                    .setNegativeText(resources.getString(R.string.later))
                    .setPositiveListener(object : ClickListener {
                        override fun onClick(dialog: LottieAlertDialog) {
                            dialog.dismiss()
                            finish()
                            // Opening the store listing can fail, for example when no app handles
                            // the intent; the error is printed and this screen is already
                            // finishing.
                            try {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.example.shop")
                                    )
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                    .setNegativeListener(object : ClickListener {
                        override fun onClick(dialog: LottieAlertDialog) {
                            dialog.dismiss()
                            finish()
                            Global.startActivity(this@CartActivity, this@CartActivity, OrderSuccessful::class.java)
                        }
                    })

                // Button colours are set only on API 24 and above; older devices keep whatever the
                // builder uses by default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    lottieAlertDialogBuilder
                        .setPositiveButtonColor(Colors.getPrimaryColorDark(this))
                        .setNegativeButtonColor(Colors.getPrimaryColorDark(this))
                        .setPositiveTextColor(Color.WHITE)
                        .setNegativeTextColor(Color.WHITE)
                }

                lottieAlertDialogBuilder.build().show()
            }
        }
    }
}
