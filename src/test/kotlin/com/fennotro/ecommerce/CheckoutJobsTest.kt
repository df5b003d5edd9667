/*
 * Robolectric tests of the cart and checkout, from the cart rows through delivery address, order
 * summary and payment to the screens that follow. CheckoutScreens adds view and dialog helpers on
 * top of ShopTest. CheckoutJobsTest seeds a signed-in customer, addresses and cart rows straight
 * into the server's store, then walks the screens. It checks both what is shown and the orders,
 * stock, cart and wallet records left in the store, comparing amounts as the exact strings
 * displayed.
 */
package com.fennotro.ecommerce

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.fennotro.ecommerce.activity.AddNewAddress
import com.fennotro.ecommerce.activity.CartActivity
import com.fennotro.ecommerce.activity.DeliveryAddress
import com.fennotro.ecommerce.activity.InsufficientBalance
import com.fennotro.ecommerce.activity.OrderSuccessful
import com.fennotro.ecommerce.activity.OrderSummary
import com.fennotro.ecommerce.activity.Payment
import com.fennotro.ecommerce.activity.Promocode
import com.fennotro.ecommerce.activity.RegisterActivity
import com.fennotro.ecommerce.activity.StorePickup
import com.fennotro.ecommerce.activity.orders.Orders
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.adapters.CartItem
import com.razorpay.PaymentData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Helpers for the cart, checkout and order screens: rows, dialogs and results handed back. A tall screen lays out whole lists. */
@Config(qualifiers = "w360dp-h2000dp")
abstract class CheckoutScreens : ShopTest() {

    /** The child of a list or layout whose texts include this one, once it is laid out. */
    fun row(parent: ViewGroup, text: String): View {
        // The wait comes first because rows are added only after an answer arrives. The match is a
        // substring of any text under a child, so when two rows share a word the first one wins.
        waitUntil("a row with \"$text\"") { (0 until parent.childCount).any { i -> texts(parent.getChildAt(i)).any { it.contains(text) } } }
        return (0 until parent.childCount).map { parent.getChildAt(it) }.first { row -> texts(row).any { it.contains(text) } }
    }

    fun press(view: View) {
        // Each click is followed by idle, so the checks that come next see its effects.
        view.performClick()
        idle()
    }

    fun dialogTexts() = texts(dialog.window!!.decorView)

    /** Waits until no progress dialog is up, i.e. the request sent last has been answered. */
    fun answered() = waitUntil("the answer") { dialog?.isShowing != true || dialogTexts().isNotEmpty() }

    /**
     * Only the latest toast is read, so each check has to follow directly after the action that
     * showed it.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}

class CheckoutJobsTest : CheckoutScreens() {

    /**
     * Signs a customer in, sets the wallet balance on that record, and adds one address per
     * pincode. Every address starts in state 1 and district 1, which the IGST test changes for one
     * of them.
     */
    private fun customer(wallet: String = "0", pincodes: List<String> = listOf("411001")): JSONObject {
        val customer = signIn().put("wallet_balance", wallet)
        for (pincode in pincodes) server.store.insert("addresses", "address_id", JSONObject().put("customer_id", customer.getString("customer_id"))
            .put("name", "Asha Patil").put("address", "12 Market Road, $pincode").put("country_id", "1").put("state_id", "1")
            .put("district_id", "1").put("taluka", "Haveli").put("pincode", pincode).put("mobile_number", "9876543210"))
        return customer
    }

    /**
     * Finds the customer's address with this pincode. first throws NoSuchElementException when
     * none matches.
     */
    private fun address(customer: JSONObject, pincode: String) =
        server.store.where("addresses", "customer_id", customer.getString("customer_id")).first { it.getString("pincode") == pincode }

    /**
     * Writes cart rows straight into the store with no offer and the quantity as a string. For
     * example, "1" to 2 is two units of product detail 1.
     */
    private fun cart(customer: JSONObject, vararg items: Pair<String, Int>) = items.forEach { (id, quantity) ->
        server.store.table("cart").add(JSONObject().put("customer_id", customer.getString("customer_id"))
            .put("product_details_id", id).put("offer_details_id", "0").put("quantity", quantity.toString()))
    }

    private fun details(id: String) = server.store.find("product_details", "product_details_id", id)!!

    /**
     * Waits until the given number of rows is laid out, which also means the cart answer has been
     * shown.
     */
    private fun openCart(rows: Int): CartActivity {
        val cart = launch(CartActivity::class.java)
        waitUntil("the cart rows") { cart.findViewById<LinearLayout>(R.id.llCartItems).childCount == rows }
        return cart
    }

    private class Checkout(val cart: CartActivity, val address: DeliveryAddress, val summary: OrderSummary, val payment: Payment)

    /** Checks out the cart to the first address, through the summary to the payment screen. */
    private fun toPayment(rows: Int): Checkout {
        val cart = openCart(rows)
        tap(cart, "Checkout")
        val address = next(cart, DeliveryAddress::class.java)
        row(address.findViewById(R.id.lvDeliveryAddress), "Market Road")
        tap(address, "Proceed to checkout")
        val summary = next(address, OrderSummary::class.java)
        /**
         * answered waits out each screen's request, so the next tap lands on a screen that has
         * been filled in.
         */
        answered()
        tap(summary, "Continue to payment")
        val payment = next(summary, Payment::class.java)
        answered()
        /**
         * The wallet balance is shown with decimals, such as 0.00, so a dot marks that it has been
         * filled in.
         */
        waitUntil("the wallet balance") { payment.findViewById<TextView>(R.id.tvWalletBalance).text.contains(".") }
        return Checkout(cart, address, summary, payment)
    }

    /**
     * The order placed most recently in the store, which the checks after each payment read.
     */
    private fun order() = server.store.table("orders").last()

    @Test
    fun customerCartStepsQuantitiesAndDeletesRows() {
        val customer = customer()
        cart(customer, "1" to 2, "6" to 1)
        val cart = openCart(2)
        // The cart total of 390, less the discount of 27, gives the subtotal of 363.
        assertEquals(listOf("390", "27", "363"), listOf(R.id.tvCartTotal, R.id.tvDiscount, R.id.tvSubtotal).map { cart.findViewById<TextView>(it).text.toString() })
        val rows = cart.findViewById<LinearLayout>(R.id.llCartItems)

        // The row is looked up again before each press, so a row rebuilt after an answer is still
        // found.
        press(row(rows, "Basmati Rice").findViewById(R.id.imgBtnAdd))
        waitUntil("the new quantity") { texts(row(rows, "Basmati Rice")).contains("3") }
        assertEquals("Added to cart successfully", toast())
        // Adding takes the rice from 2 to 3 units and removing brings it back to 2, which must
        // also be the stored quantity.
        press(row(rows, "Basmati Rice").findViewById(R.id.imgBtnRemove))
        waitUntil("the lower quantity") { texts(row(rows, "Basmati Rice")).contains("2") }
        assertEquals("2", server.store.find("cart", "product_details_id", "1")!!.getString("quantity"))

        press(row(rows, "Sunflower Oil").findViewById(R.id.ivDelete))
        waitUntil("the row to go") { rows.childCount == 1 }
        assertEquals("Deleted successfully", toast())
        assertNull(server.store.find("cart", "product_details_id", "6"))
        // With the oil deleted only the rice remains, and the total shown falls to 228.
        assertEquals("228", cart.findViewById<TextView>(R.id.tvTotalAmount).text.toString())
    }

    @Test
    fun guestCartIsKeptOnTheDeviceAndCheckoutAsksToRegister() {
        // A guest cart is written to the device through AddToCartPref, one unit each, rather than
        // to the server.
        AddToCartPref(context).add_to_cart("1", "0", false)
        AddToCartPref(context).add_to_cart("9", "0", false)
        val cart = openCart(2)
        val rows = cart.findViewById<LinearLayout>(R.id.llCartItems)
        // Product detail 9 is out of stock, so its row is marked Sold out.
        assertTrue(texts(row(rows, "Glucose Biscuits")).contains("Sold out"))

        press(row(rows, "Basmati Rice").findViewById(R.id.imgBtnAdd))
        waitUntil("the new quantity") { texts(row(rows, "Basmati Rice")).contains("2") }
        assertEquals("2", AddToCartPref(context).getQuantity("1"))
        // Raising the guest quantity to 2 changes only the device copy, and the server's cart
        // table stays empty.
        assertTrue(server.store.table("cart").isEmpty())

        tap(cart, "Checkout")
        val register = next(cart, RegisterActivity::class.java)
        // The cart handed to registration leaves out the sold-out biscuits, so only product detail
        // 1 is listed.
        @Suppress("UNCHECKED_CAST")
        val list = register.intent.getSerializableExtra("CartList") as ArrayList<CartItem>
        assertEquals(listOf("1"), list.map { it.product_details_id })
    }

    @Test
    fun checkoutRefusesQuantitiesOverTheMaximum() {
        val customer = customer()
        // With ten units already in the cart, a further add is refused by the server.
        cart(customer, "1" to 10)
        val cart = openCart(1)
        press(row(cart.findViewById(R.id.llCartItems), "Basmati Rice").findViewById(R.id.imgBtnAdd))
        waitForText(cart, "Failed to add to cart")

        // Lowering max_quantity to 8, below the 10 in the cart, makes checkout stop at a dialog
        // that names the product and its limit, and no screen is started.
        details("1").put("max_quantity", "8")
        tap(cart, "Checkout")
        waitUntil("the dialog") { dialog?.isShowing == true && dialogTexts().any { it.startsWith("Maximum quantity exceeded for:") } }
        assertTrue(dialogTexts().any { it.contains("Basmati Rice (1 Kg) - Maximum quantity: 8") })
        assertNull(shadowOf(cart).peekNextStartedActivity())
    }

    /** Opens the picker behind the field and chooses the item once the list holds it. */
    @Test
    fun addressesAreAddedAndEditedWithThePickers() {
        // Starts with no saved addresses, so the new one is the only one.
        val customer = customer(pincodes = listOf())
        val addresses = launch(DeliveryAddress::class.java)
        waitForText(addresses, "No saved address")
        tap(addresses, "Add new address")
        val add = next(addresses, AddNewAddress::class.java)
        type(add, R.id.txtName, "Asha Patil")
        type(add, R.id.txtAddress, "4 Station Road")
        pick(add, R.id.tvCountry, "India")
        pick(add, R.id.tvState, "Karnataka")
        pick(add, R.id.tvDistrict, "Mysuru")
        type(add, R.id.txtTaluka, "Mysuru")
        // Five digits are refused as a pincode, and six are accepted.
        type(add, R.id.txtPincode, "57000")
        type(add, R.id.txtMobileNumber, "9876543210")
        tap(add, "Save address")
        assertEquals("Please enter valid pincode", add.findViewById<TextView>(R.id.txtPincode).error.toString())
        type(add, R.id.txtPincode, "570001")
        tap(add, "Save address")
        returnResult(add, addresses)
        assertEquals("Address added successfully", toast())
        val saved = server.store.find("addresses", "customer_id", customer.getString("customer_id"))!!
        // Karnataka and Mysuru are stored as state 2 and district 6, the same ids the profile test
        // expects.
        assertEquals(listOf("2", "6", "570001"), listOf("state_id", "district_id", "pincode").map { saved.getString(it) })
        val list = addresses.findViewById<ListView>(R.id.lvDeliveryAddress)

        press(row(list, "4 Station Road").findViewById(R.id.ivEdit))
        val edit = next(addresses, AddNewAddress::class.java)
        assertEquals("Edit address", edit.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // The edit waits until the edit screen has loaded the districts for the saved state.
        waitUntil("the districts of the state") { edit.districts.isNotEmpty() }
        type(edit, R.id.txtAddress, "9 Temple Road")
        tap(edit, "Save address")
        returnResult(edit, addresses)
        assertEquals("Address updated successfully", toast())
        // The row now shows the new street, and the count below shows that the edit updated the
        // record instead of adding another one.
        row(list, "9 Temple Road, Mysuru, Mysuru - 570001")
        assertEquals(1, server.store.table("addresses").count { it.getString("customer_id") == customer.getString("customer_id") })
    }

    @Test
    fun deletingAnAddressIsRefusedWhileAnOrderUsesIt() {
        val customer = customer("0", listOf("411001", "411038"))
        // An order at status 4 refers to the 411001 address, which is why deleting that address is
        // refused.
        server.store.insert("orders", "order_id", JSONObject().put("customer_id", customer.getString("customer_id"))
            .put("delivery_address_id", address(customer, "411001").getString("address_id")).put("order_status", "4"))
        val addresses = launch(DeliveryAddress::class.java)
        val list = addresses.findViewById<ListView>(R.id.lvDeliveryAddress)
        // settle lets the list's entry animation run until the list becomes visible.
        waitUntil("the list after its animation") { settle(); list.visibility == View.VISIBLE }
        assertEquals("no checkout outside checkout", View.INVISIBLE, addresses.findViewById<View>(R.id.btnProceedToCheckout).visibility)
        press(row(list, "411001").findViewById(R.id.ivDelete))
        tapDialog("Yes")
        waitForText(addresses, "This address is in use by an order and cannot be deleted.")

        press(row(list, "411038").findViewById(R.id.ivDelete))
        tapDialog("Yes")
        // The 411038 address, not used by any order, is deleted, leaving one row and only 411001
        // in the store.
        waitUntil("the list without it") { list.childCount == 1 && texts(list).none { it.contains("411038") } }
        assertEquals("Deleted successfully", toast())
        assertEquals(listOf("411001"), server.store.where("addresses", "customer_id", customer.getString("customer_id")).map { it.getString("pincode") })
    }

    @Test
    fun cashOnDeliveryOrderIsPlacedAndTheOrderSuccessfulScreenFollows() {
        val customer = customer()
        cart(customer, "1" to 2, "13" to 1)
        // Two units of rice and one of product 13 are taken through to the payment screen, where
        // cash on delivery is selected by default.
        val checkout = toPayment(2)
        val summary = checkout.summary
        // The cart total of 267, less the discount of 12, gives 255. Adding delivery of 30 gives
        // the total of 285, and the tax shown is 12.15.
        assertEquals(listOf("267", "12", "255", "30", "285", "12.15"), listOf(R.id.tvCartTotal, R.id.tvDiscount, R.id.tvOrderSubtotal,
            R.id.tvDeliveryCharges, R.id.tvTotal, R.id.tvTax).map { summary.findViewById<TextView>(it).text.toString() })
        val rice = row(summary.findViewById(R.id.product_layout), "Basmati Rice")
        // For a same-state address the rice's tax is split into equal CGST and SGST of 5.43 each,
        // 10.86 together.
        assertEquals(listOf("5.43", "5.43"), listOf(R.id.tvCGSTAmount, R.id.tvSGSTAmount).map { rice.findViewById<TextView>(it).text.toString() })

        val payment = checkout.payment
        assertEquals("285", payment.findViewById<TextView>(R.id.tvOrderTotal).text.toString())
        assertTrue(payment.findViewById<RadioButton>(R.id.rbCOD).isChecked)
        tap(payment, "Place order")
        returnResult(payment, summary)
        val order = order()
        // In these tests order_type is 2 for cash orders delivered home, 1 for online payment and
        // 3 for store pickup. payment_status is 2 here, against 1 for the orders paid at checkout.
        assertEquals(listOf("2", "267", "12", "30", "285", "2", "1"), listOf("order_type", "total_product_amount", "total_discount",
            "delivery_charges", "total_amount", "payment_status", "order_status").map { order.getString(it) })
        // The stock left for each product and the emptied cart show that the placed order was
        // applied to the store.
        assertEquals(listOf("48", "49"), listOf("1", "13").map { details(it).getString("total_stock") })
        assertTrue(server.store.table("cart").isEmpty())

        // Results are handed back screen by screen to the cart, which then shows the order-placed
        // dialog.
        returnResult(summary, checkout.address)
        returnResult(checkout.address, checkout.cart)
        assertTrue(dialogTexts().contains("Your order placed"))
        tapDialog("Later")
        val success = next(checkout.cart, OrderSuccessful::class.java)
        tap(success, "My orders")
        next(success, Orders::class.java)
    }

    @Test
    fun checkoutRefusesUnservedPincodesAndShortStockAndTaxesOtherStatesWithIgst() {
        // 560001 is not served, and 411002 is moved to state 2, so its order is taxed across
        // states.
        val customer = customer("0", listOf("560001", "411002"))
        address(customer, "411002").put("state_id", "2").put("district_id", "5")
        cart(customer, "1" to 2)
        val cart = openCart(1)
        tap(cart, "Checkout")
        val address = next(cart, DeliveryAddress::class.java)
        val list = address.findViewById<ListView>(R.id.lvDeliveryAddress)
        row(list, "560001")
        tap(address, "Proceed to checkout")
        // The first address is selected by default and is refused before the summary opens.
        waitForText(address, "Delivery is not available at selected location")

        press(row(list, "411002").findViewById(R.id.rbSelect))
        tap(address, "Proceed to checkout")
        val summary = next(address, OrderSummary::class.java)
        waitForText(summary, "Delivery is not available at selected location")
        // 411002 does open the summary, but delivery there is also unavailable, so the payment
        // button is hidden and the order cannot go on.
        assertEquals(View.GONE, summary.findViewById<View>(R.id.btnPayment).visibility)
        val rice = row(summary.findViewById(R.id.product_layout), "Basmati Rice")
        // Across states the whole tax is IGST at 5%. Its 10.86 is the sum of the two 5.43 halves
        // in the same-state order, with CGST at 0.
        assertEquals(listOf("5", "10.86", "0"), listOf(R.id.tvIGSTRate, R.id.tvIGSTAmount, R.id.tvCGSTAmount).map { rice.findViewById<TextView>(it).text.toString() })

        // Cutting the stock to 1, below the 2 in the cart, makes the next proceed stop at the
        // stock dialog and hand back isStockAvailable false, with no order placed.
        details("1").put("total_stock", "1")
        tap(address, "Proceed to checkout")
        waitUntil("the stock dialog") { dialog?.isShowing == true && dialogTexts().any { it.startsWith("Stock not available for products:") } }
        assertTrue(dialogTexts().any { it.contains("Basmati Rice (1 Kg) - Available quantity: 1") })
        tapDialog("Ok")
        returnResult(address, cart)
        assertFalse(shadowOf(address).resultIntent.getBooleanExtra("isStockAvailable", true))
        assertTrue(server.store.table("orders").none { it.getString("customer_id") == customer.getString("customer_id") })
    }

    @Test
    fun storePickupOrderIsPaidFromTheWallet() {
        // A wallet of 300.00 covers the pickup total of 255, which carries no delivery charge.
        val customer = customer("300.00")
        cart(customer, "1" to 2, "13" to 1)
        val cart = openCart(2)
        tap(cart, "Checkout")
        val address = next(cart, DeliveryAddress::class.java)
        row(address.findViewById(R.id.lvDeliveryAddress), "Market Road")
        tap(address, "Pick up from store")
        val pickup = next(address, StorePickup::class.java)
        waitForText(pickup, "Pick up your order from 2 hours between")
        // 400001 has no store, while 411038 finds one whose address is then shown.
        type(pickup, R.id.txtPincode, "400001")
        waitForText(pickup, "Pincode not available")
        type(pickup, R.id.txtPincode, "411038")
        waitForText(pickup, "Shop 4, Market Yard, Haveli, Pune - 411037")
        tap(pickup, "Proceed")
        val summary = next(pickup, OrderSummary::class.java)
        assertEquals(listOf("Market Yard Store", "255"), listOf(R.id.tvStoreName, R.id.tvTotal).map { summary.findViewById<TextView>(it).text.toString() })
        tap(summary, "Continue to payment")
        val payment = next(summary, Payment::class.java)
        waitForText(payment, "300.00")
        tap(payment, "Wallet")
        tap(payment, "Place order")
        returnResult(payment, summary)
        val order = order()
        // Pickup orders carry a store id and no delivery address. payment_type 2 is the wallet, as
        // the top-up test below also shows, and payment_status 1 means paid.
        assertEquals(listOf("3", "1", "", "2", "1"), listOf("order_type", "store_id", "delivery_address_id", "payment_type", "payment_status").map { order.getString(it) })
        // 300.00 less 255.00 leaves 45.00, and the wallet debit of 255.00 names the order number.
        assertEquals("45.00", customer.getString("wallet_balance"))
        val debit = server.store.table("wallet_transactions").last()
        assertEquals(listOf("255.00", "Paid for order ${order.getString("order_number")}"), listOf(debit.getString("debit"), debit.getString("remark")))
        returnResult(summary, pickup)
        returnResult(pickup, address)
    }

    @Test
    fun shortWalletOpensInsufficientBalanceAndTheOrderFollowsTheTopUp() {
        val customer = customer("100.00")
        cart(customer, "1" to 2, "13" to 1)
        val payment = toPayment(2).payment
        tap(payment, "Wallet")
        tap(payment, "Place order")
        val short = next(payment, InsufficientBalance::class.java)
        waitForText(short, "100.00")
        // The 285 due, with 100.00 in the wallet, leaves 185.00 to add.
        assertTrue(shownTexts(short).contains("Please add 185.00 to your wallet to continue."))

        tap(short, "Add money")
        // The top-up is ready once a Razorpay order exists on the server and the checkout library
        // has stored the contact in its preferences.
        waitUntil("the payment to open") { server.store.table("razorpay_orders").isNotEmpty() &&
            context.getSharedPreferences("com.razorpay.checkout.user", Context.MODE_PRIVATE).contains("contact") }
        val razorpayOrder = server.store.table("razorpay_orders").single().getString("razorpay_order_id")
        // The success callback is called directly with a signature from sign over this order id
        // and payment id.
        short.onPaymentSuccess("pay_topup1", PaymentData(razorpayOrder, "pay_topup1", sign(razorpayOrder, "pay_topup1")))
        returnResult(short, payment)
        waitUntil("the order") { payment.isFinishing }
        assertEquals(listOf("285", "2"), listOf("total_amount", "payment_type").map { order().getString(it) })
        // The 185.00 top-up brings the wallet to 285.00, all of which the 285 order then uses,
        // leaving 0.00.
        assertEquals("0.00", customer.getString("wallet_balance"))
    }

    @Test
    fun onlinePaymentPlacesTheOrderOnlyWithAVerifiedSignature() {
        val customer = customer()
        cart(customer, "1" to 2, "13" to 1)
        val payment = toPayment(2).payment
        tap(payment, "Online payment")
        tap(payment, "Place order")
        // The contact is 9876543210, as seeded on the address, with 91 in front.
        waitUntil("the payment to open") { server.store.table("razorpay_orders").isNotEmpty() &&
            context.getSharedPreferences("com.razorpay.checkout.user", Context.MODE_PRIVATE).getString("contact", "") == "919876543210" }
        val razorpayOrder = server.store.table("razorpay_orders").single()
        // Razorpay takes amounts in the smallest currency unit, so the total of 285 is sent as
        // 28500.
        assertEquals("28500", razorpayOrder.getString("amount"))
        val id = razorpayOrder.getString("razorpay_order_id")
        // No order exists until the payment has been verified.
        assertTrue(server.store.table("orders").none { it.getString("customer_id") == customer.getString("customer_id") })

        // A signature over a different payment id fails verification and leaves the screen open.
        // Only the matching signature places the order.
        payment.onPaymentSuccess("pay_abc1", PaymentData(id, "pay_abc1", sign(id, "pay_other")))
        waitForText(payment, "Payment verification failed")
        assertFalse(payment.isFinishing)

        payment.onPaymentSuccess("pay_abc1", PaymentData(id, "pay_abc1", sign(id, "pay_abc1")))
        waitUntil("the order") { payment.isFinishing }
        assertEquals(listOf("1", "1", "1", "pay_abc1"), listOf("order_type", "payment_type", "payment_status", "payment_id").map { order().getString(it) })
    }

    @Test
    fun promocodeIsRefusedWhenItDoesNotApplyAndKeptWithTheOrderWhenItDoes() {
        val customer = customer("1000.00")
        cart(customer, "1" to 2, "13" to 1)
        val payment = toPayment(2).payment
        tap(payment, "Wallet")
        tap(payment, "Apply promocode")
        val promocode = next(payment, Promocode::class.java)
        val list = promocode.findViewById<ListView>(R.id.lvPromocodeList)
        row(list, "FIRST50")
        // DIWALI20 is not listed at all, while GHEE25 is listed but refused for this cart.
        assertTrue(texts(list).none { it == "DIWALI20" })
        press(find(row(list, "GHEE25"), "Apply")!!)
        waitForText(promocode, "Promocode is not applicable for this order")

        press(find(row(list, "SAVE10"), "Apply")!!)
        returnResult(promocode, payment)
        assertEquals("SAVE10", payment.findViewById<TextView>(R.id.tvPromocode).text.toString())
        tap(payment, "Place order")
        waitUntil("the order") { payment.isFinishing }
        // The promocode is saved with the order, the total stays 285, and the 1000.00 wallet pays
        // it, leaving 715.00.
        assertEquals(listOf("SAVE10", "285"), listOf("promocode", "total_amount").map { order().getString(it) })
        assertEquals("715.00", customer.getString("wallet_balance"))
    }

    @Test
    fun offerWalletPaysPartOnlyOfOrdersTheFlatOfferCovers() {
        // The offer wallet holds 100.00, of which the flat offer allows 50 to be used on this
        // cart.
        val customer = customer().put("offer_wallet_balance", "100.00")
        cart(customer, "1" to 5, "13" to 1)
        var payment = toPayment(2).payment
        waitUntil("the flat offer") { payment.findViewById<View>(R.id.flat_offer_layout).visibility == View.VISIBLE }
        assertEquals("50", payment.findViewById<TextView>(R.id.tvUsableBalance).text.toString())
        payment.findViewById<CheckBox>(R.id.cbUseOfferWallet).isChecked = true
        tap(payment, "Place order")
        // Product 13 is named in the refusal, so the offer wallet cannot pay while that product is
        // in the cart.
        waitUntil("the refusal") { dialog?.isShowing == true && dialogTexts().any { it.startsWith("The offer wallet cannot be used for these products:") } }
        assertTrue(dialogTexts().any { it.contains("Toned Milk") })
        tapDialog("Ok")

        // With product 13 removed from the server cart, the checkout is walked again from the
        // cart.
        server.store.table("cart").removeIf { it.getString("product_details_id") == "13" }
        payment = toPayment(1).payment
        waitUntil("the flat offer") { payment.findViewById<View>(R.id.flat_offer_layout).visibility == View.VISIBLE }
        payment.findViewById<CheckBox>(R.id.cbUseOfferWallet).isChecked = true
        tap(payment, "Place order")
        waitUntil("the order") { payment.isFinishing }
        // The order records the flat discount of 50 taken from the offer wallet, which leaves a
        // balance of 50.00 and a debit of 50.00.
        assertEquals(listOf("570", "50", "2"), listOf("total_amount", "flat_discount", "order_type").map { order().getString(it) })
        assertEquals("50.00", customer.getString("offer_wallet_balance"))
        assertEquals("50.00", server.store.table("offer_wallet_transactions").last().getString("debit"))
    }
}
