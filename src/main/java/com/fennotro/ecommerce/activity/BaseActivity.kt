/*
 * Builds the shared toolbar menu for the app's screens, with a search entry and a cart icon drawn
 * with an item-count badge, and sends cart and search taps to their screens. For a logged-in user
 * the count comes from a Volley request whose parameters are encrypted and whose reply is
 * decrypted. For anyone else it comes from the locally stored cart in AddToCartPref. The field
 * cartCount carries the last known count between menu builds. onPostResume invalidates the menu so
 * that onCreateOptionsMenu runs again and refreshes the badge each time a screen resumes.
 */
package com.fennotro.ecommerce.activity

import android.os.AsyncTask
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Converter
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ErrorMessage
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.fennotro.ecommerce.system.server_request.VolleyController

open class BaseActivity : AppCompatActivity() {

    /**
     * Last known badge value, 0 on a fresh activity; it is drawn at once when the menu is built,
     * so the previous count shows until the server replies.
     */
    private var cartCount = 0

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home, menu)

        // Because this is an else-if chain, only one item is ever hidden: search on the home and
        // search screens, or the cart on the cart screen.
        if (this is HomeActivity || this is SearchActivityNew) {
            menu.findItem(R.id.search).isVisible = false
        } else if (this is CartActivity)
            menu.findItem(R.id.cart).isVisible = false

        val cartItem = menu.findItem(R.id.cart)
        // The icon is drawn straight away with the stored count, so the menu never waits on the
        // network to show a cart.
        cartItem.icon = Converter.convertLayoutToImage(
            this,
            cartCount,
            R.drawable.ic_shopping_cart_white_24dp
        )

        if (Global.isLogin(this)) {
            // doInBackground only builds the request and queues it; Volley delivers the reply to
            // its own listeners, so the task returns null and has no onPostExecute.
            class GetCartCount : AsyncTask<String, Void, String>() {

                override fun doInBackground(vararg strings: String): String? {
                    val queue = VolleyController
                        .getInstance(this@BaseActivity).requestQueue

                    val stringRequest: StringRequest = object :
                        StringRequest(
                            Request.Method.PUT, URLPaths.GET_CART_COUNT,
                            Response.Listener { response ->

                                val responseResult = Global.decrypt(response)
                                // A null from decrypt counts as an unreadable reply and only shows
                                // a snackbar, leaving the badge as it was.
                                if (responseResult != null) {
                                    // The decrypted text is compared with the string form of each
                                    // response code, so any reply that matches none of them is
                                    // treated as the count.
                                    if (responseResult == ResponseCodes.INVALID_API_KEY.toString()
                                        || responseResult == ResponseCodes.EMPTY_API_KEY.toString()
                                        || responseResult == ResponseCodes.INVALID_TOKEN.toString()
                                    ) {
                                        Global.showDefaultSnackbar(
                                            this@BaseActivity,
                                            resources.getString(R.string.invalid_request)
                                        )
                                    } else if (responseResult == ResponseCodes.INVALID_RESPONSE.toString()) {
                                        Global.showDefaultSnackbar(
                                            this@BaseActivity,
                                            resources.getString(R.string.invalid_data)
                                        )
                                    } else {

                                        // Parsing through Double accepts decimal text, so "3.0"
                                        // becomes 3; any text that does not parse sets the badge
                                        // to 0.
                                        cartCount = try {
                                            responseResult.toDouble().toInt()
                                        } catch (e: Exception) {
                                            0
                                        }
                                        cartItem.icon = Converter.convertLayoutToImage(
                                            this@BaseActivity,
                                            cartCount,
                                            R.drawable.ic_shopping_cart_white_24dp
                                        )
                                    }
                                } else {
                                    Global.showDefaultSnackbar(
                                        this@BaseActivity,
                                        resources.getString(R.string.invalid_response)
                                    )
                                }
                            },
                            Response.ErrorListener { error ->
                                ErrorMessage.displayErrorMessage(
                                    this@BaseActivity, this@BaseActivity,
                                    error
                                )
                            }) {
                        // Both keys and values pass through Global.encrypt, and the customer ID is
                        // sent twice under two different keys.
                        override fun getParams(): Map<String, String> {
                            val map: MutableMap<String, String> =
                                HashMap()
                            map[Global.encrypt("customer_id")] =
                                Global.encrypt(Global.getCustomerID(this@BaseActivity))
                            map[Global.encrypt("securityToken")] =
                                Global.encrypt(BuildConfig.API_KEY)
                            map[Global.encrypt("cust_id")] =
                                Global.encrypt(Global.getCustomerID(this@BaseActivity))

                            return map
                        }
                    }
                    // 60-second timeout with zero retries, so a slow PUT is not sent a second
                    // time.
                    stringRequest.retryPolicy = DefaultRetryPolicy(
                        60 * 1000, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    )
                    queue.add(stringRequest)

                    return null
                }
            }

            GetCartCount().execute()
        } else {
            // Guests get the total quantity from the locally stored cart, with no network call.
            val addToCartPref = AddToCartPref(this)
            cartCount = addToCartPref.totalQuantity

            cartItem.icon = Converter.convertLayoutToImage(
                this,
                cartCount,
                R.drawable.ic_shopping_cart_white_24dp
            )
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.cart -> {
                Global.startActivity(this, this, CartActivity::class.java)
            }
            R.id.search -> {
                Global.startActivity(this, this, SearchActivityNew::class.java)
            }
        }
        // Cart and search start their screens, but the result still comes from super, so any other
        // item falls through to the framework.
        return super.onOptionsItemSelected(item)
    }

    override fun onPostResume() {
        super.onPostResume()
        // Forces the menu to be rebuilt after every resume, so changes made on other screens show
        // up; for a logged-in user this sends a new count request each time.
        invalidateOptionsMenu()
    }
}
