/*
 * Checks the wallet, offer wallet, recharge and bill-payment screens end to end against the
 * server. Each test signs a customer in, seeds wallet credit or rows through the server's store,
 * walks the screens and their pickers with the ShopTest helpers, then asserts both what the
 * screens show and what the store holds. Screens started for a result are chained by hand with
 * next and returnResult, always innermost first, so a confirm screen has its payment result before
 * the form gets the confirm screen's result. Online payments are completed by calling the screen's
 * Razorpay listener directly with a signature from sign, or a reversed one when a refusal is
 * tested.
 */
package com.fennotro.ecommerce

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.activity.InsufficientBalance
import com.fennotro.ecommerce.activity.OfferWallet
import com.fennotro.ecommerce.activity.Wallet
import com.fennotro.ecommerce.activity.home.ui.recharge.RechargeFragment
import com.fennotro.ecommerce.activity.recharge.AddMoney
import com.fennotro.ecommerce.activity.recharge.DTH
import com.fennotro.ecommerce.activity.recharge.DTHConfirm
import com.fennotro.ecommerce.activity.recharge.Electricity
import com.fennotro.ecommerce.activity.recharge.ElectricityConfirm
import com.fennotro.ecommerce.activity.recharge.Mobile
import com.fennotro.ecommerce.activity.recharge.MobileConfirm
import com.fennotro.ecommerce.activity.recharge.PlansActivity
import com.fennotro.ecommerce.activity.recharge.RecentRecharges
import com.fennotro.ecommerce.activity.recharge.RechargePayment
import com.fennotro.ecommerce.activity.recharge.RechargeSuccessful
import com.fennotro.ecommerce.activity.recharge.SelectCircle
import com.fennotro.ecommerce.activity.recharge.SelectOperator
import com.fennotro.ecommerce.activity.recharge.SelectProvider
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WalletJobsTest : ShopTest() {

    /**
     * Material's SnackbarManager is a static singleton: a snackbar still showing when an earlier
     * test ended (its timeout dropped with that test's looper) would hold back every later one.
     */
    @Before
    fun forgetEarlierSnackbars() {
        // The field is static, so set(null, null) clears it through reflection and the next
        // snackbar builds a fresh manager with an empty queue.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Taps the list or grid row showing this text, once it is laid out. */
    private fun tapRow(activity: Activity, text: String) {
        // Unlike ShopTest.find this matches any visible TextView, clickable or not, because a
        // row's text is usually a plain label inside the clickable row.
        fun find(view: View): View? {
            if (view.visibility != View.VISIBLE) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        // Settling inside each round advances the clock so the list or grid lays out its rows.
        waitUntil("a row \"$text\"") { settle(); find(activity.window.decorView) != null }
        var row: View = find(activity.window.decorView)!!
        // Climbs from the matching text to its nearest ancestor with a click listener, so the text
        // must sit inside a clickable row.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        settle()
    }

    /** Chooses the operator, and then its circle, for the mobile recharge form. */
    private fun chooseOperator(mobile: Mobile, operator: String, circle: String) {
        click(mobile, R.id.txtOperator)
        val operators = next(mobile, SelectOperator::class.java)
        tapRow(operators, operator)
        tap(operators, "Continue")
        val circles = next(operators, SelectCircle::class.java)
        tapRow(circles, circle)
        tap(circles, "Continue")
        // Results go back innermost first: the circle screen to the operator screen, then the
        // operator screen to the form, in the order each one finishes.
        returnResult(circles, operators)
        returnResult(operators, mobile)
    }

    private fun see(activity: Activity, text: String) =
        waitUntil("\"$text\" on screen") { settle(); shownTexts(activity).any { it.contains(text) } }

    /**
     * Credits the customer's main wallet directly in the store, with no payment screen involved;
     * every call uses the same transaction number.
     */
    private fun fund(customer: JSONObject, amount: String) =
        shopserver.addWalletTransaction(server.store, customer, amount.toBigDecimal(), "Opening credit", "OPEN-1")

    /**
     * The tests take a contact entry in these preferences as the sign that the checkout has
     * opened.
     */
    private val checkoutPrefs get() = context.getSharedPreferences("com.razorpay.checkout.user", Context.MODE_PRIVATE)

    /**
     * Waits for the Razorpay checkout to open for an order of this many paise, then completes the
     * payment as Razorpay would report it, signed with the key secret unless [forged].
     */
    private fun pay(screen: PaymentResultWithDataListener, paise: String, forged: Boolean = false): String {
        // Both conditions are needed: the contact shows the checkout opened, and the order row
        // shows the server created an order of exactly this amount in paise, so ₹250 waits for
        // 25000.
        waitUntil("the checkout for $paise paise") {
            checkoutPrefs.contains("contact") && server.store.table("razorpay_orders").any { it.getString("amount") == paise }
        }
        // Clearing the preferences makes the next pay call wait for a new checkout rather than see
        // this one's contact.
        checkoutPrefs.edit().clear().commit()
        // last picks the newest order of this amount, since an earlier attempt at the same amount
        // may have left one.
        val orderId = server.store.table("razorpay_orders").last { it.getString("amount") == paise }.getString("razorpay_order_id")
        // nanoTime keeps payment ids distinct between calls, so a second payment is never taken
        // for a repeat of the first.
        val paymentId = "pay_" + System.nanoTime()
        val signature = sign(orderId, paymentId)
        // Reversing the hex string keeps its length and characters but breaks the match, so only
        // signature verification can reject it.
        screen.onPaymentSuccess(paymentId, PaymentData(orderId, paymentId, if (forged) signature.reversed() else signature))
        return paymentId
    }

    /** From a confirm screen: Continue, pay from the wallet, and the recharge request it sends. */
    private fun payFromWallet(confirm: Activity, balance: String) {
        tap(confirm, "Continue")
        val payment = next(confirm, RechargePayment::class.java)
        // Waiting for the expected balance ensures the payment screen has loaded the wallet before
        // Pay is tapped.
        waitUntil("the wallet balance") { text(payment, R.id.tvWalletBalance) == balance }
        tap(payment, "Pay")
        // Only the payment screen's result goes back here; callers return the confirm screen to
        // its own parent.
        returnResult(payment, confirm)
    }

    private fun balance(customer: JSONObject) = customer.getString("wallet_balance")

    @Test
    fun walletShowsBalanceAndPagedTransactionsAndAddsMoney() {
        val customer = signIn()
        // Eleven credits of 100 and one debit of 40 give 1060.00 over 12 transactions: a first
        // page of 10, then 2 more.
        for (i in 1..11) fund(customer, "100")
        shopserver.addWalletTransaction(server.store, customer, "-40".toBigDecimal(), "Recharge of 9876543210 (Airtel)", "RC100001")
        val wallet = launch(Wallet::class.java)
        waitUntil("the balance") { text(wallet, R.id.tvAccountBalance) == "1060.00" }
        val rows = wallet.findViewById<LinearLayout>(R.id.transaction_layout)
        waitUntil("the first page") { rows.childCount == 10 }
        // The debit was added last and fills row 0, so rows run newest first; the amount shows
        // without a sign and the separate minus view marks it as a debit.
        assertEquals("Recharge of 9876543210 (Airtel)", rows.getChildAt(0).findViewById<TextView>(R.id.tvRemark).text.toString())
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.tvMinus).visibility)
        assertEquals("40.00", rows.getChildAt(0).findViewById<TextView>(R.id.tvAmount).text.toString())
        tap(wallet, "Load more")
        waitUntil("the second page") { rows.childCount == 12 }
        // Once the last page is in, the footer holding Load more is hidden.
        assertEquals(View.GONE, wallet.findViewById<View>(R.id.footer).visibility)

        tap(wallet, "Add money")
        // The add money dialog's views are found by type: its first EditText takes the amount and
        // its first Button submits it.
        fun dialogView(view: View, type: Class<out View>): View? = when {
            type.isInstance(view) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { dialogView(view.getChildAt(it), type) }
            else -> null
        }
        (dialogView(dialog.window!!.decorView, EditText::class.java) as EditText).setText("250")
        dialogView(dialog.window!!.decorView, Button::class.java)!!.performClick()
        // ₹250 becomes an order of 25000 paise.
        pay(wallet, "25000")
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "Amount added successfully" }
        // 1060 + 250 gives 1310.00, and the list reloads from its first page of 10 with the new
        // credit on top.
        waitUntil("the new balance") { text(wallet, R.id.tvAccountBalance) == "1310.00" }
        waitUntil("the list restarted") { rows.childCount == 10 }
        assertEquals("Money added to wallet", rows.getChildAt(0).findViewById<TextView>(R.id.tvRemark).text.toString())
    }

    @Test
    fun addMoneyCreditsOnlyASignedPaymentOnce() {
        val customer = signIn()
        val addMoney = launch(AddMoney::class.java)
        tap(addMoney, "Proceed")
        // An empty amount is refused on the field itself, before any checkout opens.
        assertEquals("Please enter amount to add", addMoney.findViewById<EditText>(R.id.txtAmount).error.toString())

        type(addMoney, R.id.txtAmount, "500")
        tap(addMoney, "Proceed")
        // The contact handed to checkout is the signed-in mobile number with 91 in front.
        waitUntil("the checkout") { checkoutPrefs.getString("contact", "") == "919876543210" }
        pay(addMoney, "50000", forged = true)
        see(addMoney, "Payment verification failed")
        // The forged payment leaves the balance untouched.
        assertEquals("0", balance(customer))

        tap(addMoney, "Proceed")
        val paymentId = pay(addMoney, "50000")
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "Amount added successfully" }
        assertTrue(addMoney.isFinishing)
        assertEquals("500.00", balance(customer))
        // The wallet transaction stores the payment id as its transaction number.
        assertEquals(paymentId, server.store.where("wallet_transactions", "customer_id", customer.getString("customer_id"))[0].getString("transaction_number"))

        // The same payment delivered again credits nothing.
        val again = launch(AddMoney::class.java)
        type(again, R.id.txtAmount, "500")
        // The order id is read before Proceed, so it is the order already paid above, not the one
        // this checkout creates.
        val order = server.store.table("razorpay_orders").last().getString("razorpay_order_id")
        tap(again, "Proceed")
        waitUntil("the checkout") { checkoutPrefs.contains("contact") }
        // Replaying the already credited payment id, correctly signed, must be refused and credit
        // nothing.
        again.onPaymentSuccess(paymentId, PaymentData(order, paymentId, sign(order, paymentId)))
        see(again, "Failed to add amount")
        assertEquals("500.00", balance(customer))
    }

    @Test
    fun offerWalletShowsBalanceAndTransactions() {
        val customer = signIn()
        // Offer wallet rows are kept apart from the main wallet: 50 - 20 leaves 30.00.
        shopserver.addWalletTransaction(server.store, customer, "50".toBigDecimal(), "Referral bonus", "", offerWallet = true)
        shopserver.addWalletTransaction(server.store, customer, "-20".toBigDecimal(), "Used on order 7", "", offerWallet = true)
        val offerWallet = launch(OfferWallet::class.java)
        waitUntil("the balance") { text(offerWallet, R.id.tvAccountBalance) == "30.00" }
        val rows = offerWallet.findViewById<LinearLayout>(R.id.transaction_layout)
        waitUntil("the transactions") { rows.childCount == 2 }
        // Rows run newest first, each with the running balance after it, so the debit row shows
        // 30.00.
        assertEquals("Used on order 7", rows.getChildAt(0).findViewById<TextView>(R.id.tvRemark).text.toString())
        assertEquals("20.00", rows.getChildAt(0).findViewById<TextView>(R.id.tvAmount).text.toString())
        assertEquals("30.00", rows.getChildAt(0).findViewById<TextView>(R.id.tvBalance).text.toString())
        assertEquals("Referral bonus", rows.getChildAt(1).findViewById<TextView>(R.id.tvRemark).text.toString())
        // A credit row shows no minus sign.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById<View>(R.id.tvMinus).visibility)
    }

    @Test
    fun rechargeTabShowsTheBalanceAndBannersThatOpenTheirScreen() {
        fund(signIn(), "75")
        // Hosted as HomeActivity's bottom navigation would host it.
        val home = launch(AppCompatActivity::class.java)
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, RechargeFragment()).commitNow()
        waitUntil("the balance") { settle(); text(home, R.id.tvWalletBalance) == "75.00" }
        waitUntil("the menu") { settle(); shownTexts(home).contains("Recent recharges") }
        waitUntil("the banners") { settle(); home.findViewById<View>(R.id.carouselView).visibility == View.VISIBLE }
        waitUntil("the first banner") { settle(); home.findViewById<View>(R.id.slider_image) != null }
        // The first banner opens the mobile recharge screen, and the Wallet transactions row opens
        // Wallet.
        home.findViewById<View>(R.id.slider_image).performClick()
        assertEquals(Mobile::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        tapRow(home, "Wallet transactions")
        assertEquals(Wallet::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun prepaidRechargeWithAPlanIsPaidFromTheWallet() {
        val noOperators = launch(SelectOperator::class.java)
        // With no row tapped, Continue shows a snackbar instead of finishing.
        tap(noOperators, "Continue")
        see(noOperators, "Please select operator")
        forgetEarlierSnackbars()
        // The circle screen is opened while the server is stopped, so Continue is tapped with no
        // circle chosen.
        server.stop()
        val noCircles = launch(SelectCircle::class.java)
        tap(noCircles, "Continue")
        see(noCircles, "Please select circle")
        // The new server is stored in the field so the @After step stops this one.
        server = shopserver.ShopServer().start()
        // Cleared again so the circle screen's snackbar does not hold back later ones.
        forgetEarlierSnackbars()

        val customer = signIn()
        fund(customer, "500")
        val mobile = launch(Mobile::class.java)
        type(mobile, R.id.txtMobileNumber, "9876543210")
        chooseOperator(mobile, "Airtel", "Maharashtra & Goa")
        assertEquals("Airtel", text(mobile, R.id.txtOperator))
        assertEquals("Maharashtra & Goa", text(mobile, R.id.txtCircle))

        waitUntil("the plans link") { mobile.findViewById<View>(R.id.tvViewPlans).visibility == View.VISIBLE }
        tap(mobile, "View plans")
        val plans = next(mobile, PlansActivity::class.java)
        val list = plans.findViewById<ListView>(R.id.lvPlans)
        // Row 1 of the plan list is the 299 plan.
        assertEquals("299", (list.adapter.getItem(1) as com.fennotro.ecommerce.system.adapters.Plans).recharge_amount)
        shadowOf(list).performItemClick(1)
        returnResult(plans, mobile)
        // Choosing a plan fills both the amount and the plan's description on the form.
        assertEquals("299", text(mobile, R.id.txtAmount))
        assertEquals("2 GB/day, unlimited calls, 28 days", text(mobile, R.id.tvPlan))
        chooseOperator(mobile, "Jio Reliance", "Maharashtra & Goa")
        // Changing the operator reloads its plans; no Jio plan costs 299, so the description
        // clears, and choosing Airtel again restores it.
        waitUntil("Jio's plans, none of them 299") { text(mobile, R.id.tvPlan) == "" }
        chooseOperator(mobile, "Airtel", "Maharashtra & Goa")
        waitUntil("Airtel's plan of 299 again") { text(mobile, R.id.tvPlan) == "2 GB/day, unlimited calls, 28 days" }

        tap(mobile, "Recharge")
        val confirm = next(mobile, MobileConfirm::class.java)
        assertEquals("Prepaid-Mobile", text(confirm, R.id.tvServiceType))
        // The payment screen must show the funded 500.00 before paying.
        payFromWallet(confirm, "500.00")
        returnResult(confirm, mobile)
        val done = next(mobile, RechargeSuccessful::class.java)
        assertEquals("Recharge successful", text(done, R.id.tvStatus))
        assertEquals("9876543210", text(done, R.id.tvMobileNumber))
        // 500 - 299 leaves 201.00, and exactly one recharge row is stored with the chosen circle
        // and amount.
        assertEquals("201.00", balance(customer))
        val recharge = server.store.table("recharges").single()
        assertEquals("Maharashtra & Goa", recharge.getString("circle"))
        assertEquals("299.00", recharge.getString("amount"))
    }

    @Test
    fun postpaidRechargeShortOfBalanceTopsUpTheWalletFirst() {
        val customer = signIn()
        fund(customer, "400")
        val mobile = launch(Mobile::class.java)
        mobile.findViewById<RadioButton>(R.id.rbPostpaid).performClick()
        type(mobile, R.id.txtMobileNumber, "9822098220")
        click(mobile, R.id.txtOperator)
        val operators = next(mobile, SelectOperator::class.java)
        tapRow(operators, "Vodafone")
        // The postpaid operator list leaves out Jio Reliance.
        assertFalse(shownTexts(operators).contains("Jio Reliance"))
        tap(operators, "Continue")
        val circles = next(operators, SelectCircle::class.java)
        tapRow(circles, "Mumbai")
        tap(circles, "Continue")
        returnResult(circles, operators)
        returnResult(operators, mobile)
        type(mobile, R.id.txtAmount, "650")
        tap(mobile, "Recharge")
        val confirm = next(mobile, MobileConfirm::class.java)
        tap(confirm, "Continue")
        val payment = next(confirm, RechargePayment::class.java)
        waitUntil("the wallet balance") { text(payment, R.id.tvWalletBalance) == "400.00" }
        tap(payment, "Pay")

        val short = next(payment, InsufficientBalance::class.java)
        // 650 due against 400 held leaves 250.00 to add, which the top-up turns into an order of
        // 25000 paise.
        see(short, "Please add 250.00 to your wallet to continue.")
        tap(short, "Add money")
        pay(short, "25000")
        // Four screens unwind innermost first: the top-up screen to payment, payment to confirm,
        // confirm to the form.
        returnResult(short, payment)
        returnResult(payment, confirm)
        returnResult(confirm, mobile)
        val done = next(mobile, RechargeSuccessful::class.java)
        assertEquals("Recharge successful", text(done, R.id.tvStatus))
        // 400 + 250 - 650 leaves 0.00, and the recharge is stored as postpaid.
        assertEquals("0.00", balance(customer))
        assertEquals("Postpaid-Mobile", server.store.table("recharges").single().getString("service_type"))
    }

    @Test
    fun dthRechargeLooksUpTheSubscriberFirst() {
        val customer = signIn()
        fund(customer, "1000")
        val dth = launch(DTH::class.java)
        click(dth, R.id.txtOperator)
        val operators = next(dth, SelectOperator::class.java)
        tapRow(operators, "Tata Sky")
        tap(operators, "Continue")
        returnResult(operators, dth)
        type(dth, R.id.txtCustomerNumber, "1092830000")
        tap(dth, "Recharge")
        // An unknown subscriber number keeps the form open with the message and starts no confirm
        // screen.
        see(dth, "No customer found for this number")

        type(dth, R.id.txtCustomerNumber, "1092837465")
        tap(dth, "Recharge")
        val confirm = next(dth, DTHConfirm::class.java)
        assertEquals("Sunil Deshmukh", text(confirm, R.id.tvCustomerName))
        assertEquals("Hindi Basic HD", text(confirm, R.id.tvPlan))
        // The confirm screen shows the subscriber's plan and balance from the lookup; Continue is
        // refused until an amount is entered.
        assertEquals("42.50", text(confirm, R.id.tvBalance))
        tap(confirm, "Continue")
        see(confirm, "Please enter amount")
        type(confirm, R.id.txtAmount, "349")
        payFromWallet(confirm, "1000.00")
        returnResult(confirm, dth)
        val done = next(dth, RechargeSuccessful::class.java)
        assertEquals("Recharge successful", text(done, R.id.tvStatus))
        // 1000 - 349 leaves 651.00.
        assertEquals("651.00", balance(customer))
    }

    @Test
    fun electricityBillIsFetchedForItsBillingUnitAndPaid() {
        val customer = signIn()
        fund(customer, "2000")
        val electricity = launch(Electricity::class.java)
        click(electricity, R.id.txtProvider)
        val providers = next(electricity, SelectProvider::class.java)
        tapRow(providers, "MSEDCL MAHARASHTRA")
        tap(providers, "Continue")
        returnResult(providers, electricity)
        // Choosing this provider makes the billing unit field appear.
        assertEquals(View.VISIBLE, electricity.findViewById<View>(R.id.billing_unit_input).visibility)
        click(electricity, R.id.txtProvider)
        // Reopening the picker passes the chosen provider's code back to it.
        assertEquals("MSE", next(electricity, SelectProvider::class.java).intent.getStringExtra("OperatorCode"))

        type(electricity, R.id.txtConsumerNumber, "170012345678")
        type(electricity, R.id.txtMobileNumber, "9823456701")
        tap(electricity, "Pay bill")
        // Once the field is shown it is required, checked before any request.
        assertEquals("Please enter billing unit", electricity.findViewById<EditText>(R.id.txtBillingUnit).error.toString())
        type(electricity, R.id.txtBillingUnit, "0019")
        tap(electricity, "Pay bill")
        // A billing unit that does not match the consumer finds no unpaid bill.
        see(electricity, "No unpaid bill found for this consumer number")

        type(electricity, R.id.txtBillingUnit, "0817")
        tap(electricity, "Pay bill")
        val confirm = next(electricity, ElectricityConfirm::class.java)
        assertEquals("Prakash Jadhav", text(confirm, R.id.tvConsumerName))
        assertEquals("18-12-2026", text(confirm, R.id.tvDueDate))
        // The amount comes from the fetched bill, not from the user.
        assertEquals("1240.00", text(confirm, R.id.txtAmount))
        payFromWallet(confirm, "2000.00")
        returnResult(confirm, electricity)
        val done = next(electricity, RechargeSuccessful::class.java)
        assertEquals("Bill payment successful", text(done, R.id.tvStatus))
        // 2000 - 1240 leaves 760.00, and the bill is marked paid in the store.
        assertEquals("760.00", balance(customer))
        assertEquals("paid", server.store.find("electricity_bills", "consumer_number", "170012345678")!!.getString("status"))
    }

    @Test
    fun recentRechargesPageWithTheFooter() {
        val customer = signIn()
        // Twelve recharges with numbers ending 01 to 12 and amounts 1.00 to 12.00; only the
        // twelfth failed.
        for (i in 1..12) server.store.insert("recharges", "recharge_id", JSONObject().put("customer_id", customer.getString("customer_id"))
            .put("number", "98000000%02d".format(i)).put("operator", "Airtel").put("amount", "$i.00").put("txn_id", "RC10000$i")
            .put("status", if (i == 12) "FAILURE" else "SUCCESS").put("created_at", "1765000000"))
        val recent = launch(RecentRecharges::class.java)
        val list = recent.findViewById<ListView>(R.id.lvRecharges)
        // The adapter's count includes the footer view, so 10 rows read as 11 and, after the
        // second page, 12 rows as 13.
        waitUntil("the first page") { list.adapter != null && list.adapter.count == 11 }
        see(recent, "9800000012")
        see(recent, "FAILURE")
        assertEquals(View.VISIBLE, recent.footerView.visibility)
        // Scrolling to the end lays out the footer so Load more can be tapped.
        list.setSelection(list.count - 1)
        settle()
        tap(recent, "Load more")
        waitUntil("the second page") { list.adapter.count == 13 }
        assertEquals(View.GONE, recent.footerView.visibility)
        list.setSelection(list.count - 1)
        // The number ending 01 is reached only on the second page.
        see(recent, "9800000001")
    }

    /**
     * The extras MobileConfirm reads, so tests can start at the confirm screen without filling the
     * form.
     */
    private fun confirmIntent(number: String, amount: String) = Intent(context, MobileConfirm::class.java)
        .putExtra("MobileNumber", number).putExtra("Operator", "Airtel").putExtra("Circle", "Mumbai")
        .putExtra("Amount", amount).putExtra("ServiceType", "Prepaid-Mobile").putExtra("Plan", "")

    @Test
    fun rechargePaymentIsCheckedBeforeAnythingIsCharged() {
        val customer = signIn()
        fund(customer, "100")
        // An amount outside the operator's range is refused with the provider's message.
        var confirm = launch(MobileConfirm::class.java, confirmIntent("9876543210", "5"))
        payFromWallet(confirm, "100.00")
        waitUntil("the answer") { confirm.isFinishing }
        assertEquals("FAILURE", shadowOf(confirm).resultIntent.getStringExtra("status"))
        assertEquals("Amount must be between ₹10 and ₹5000", shadowOf(confirm).resultIntent.getStringExtra("msg"))

        // Paid online: a forged signature is refused, a signed payment recharges without the wallet.
        for (forged in listOf(true, false)) {
            confirm = launch(MobileConfirm::class.java, confirmIntent("9876543210", "149"))
            tap(confirm, "Continue")
            val payment = next(confirm, RechargePayment::class.java)
            // Choosing online unchecks the wallet option.
            payment.findViewById<RadioButton>(R.id.rbOnline).performClick()
            assertFalse(payment.findViewById<RadioButton>(R.id.rbWallet).isChecked)
            tap(payment, "Pay")
            // ₹149 becomes an order of 14900 paise.
            pay(payment, "14900", forged)
            returnResult(payment, confirm)
            waitUntil("the answer") { confirm.isFinishing }
            val result = shadowOf(confirm).resultIntent
            if (forged) assertEquals("Payment verification failed", result.getStringExtra("msg"))
            else assertEquals("SUCCESS", result.getStringExtra("status"))
        }
        // Only the signed online payment stored a recharge, and the wallet stays at its funded
        // 100.00.
        assertEquals("1", server.store.table("recharges").single().getString("payment_type"))
        assertEquals("100.00", balance(customer))
    }
}
