/*
 * Lists the products of one offer passed in as a serialized Offer extra, using an OfferAdapter
 * over the offer's detail list. Cart quantities shown in that list are updated in place by
 * updateCartQuantity. Data reaches it from two places: server replies through onQuantityResponse
 * and local preferences. After the activity returns from a stopped state, onResume refreshes only
 * products that appear in Global.changedProductList.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Offer
import com.fennotro.ecommerce.system.adapters.OfferAdapter
import com.fennotro.ecommerce.system.adapters.OfferDetails
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.server_request.URLPaths

class OfferActivity : BaseActivity(), GetCartQuantityListener {

    /**
     * Initialized only when the Offer extra is present, so updateCartQuantity needs that extra to
     * have been supplied.
     */
    lateinit var offerAdapter: OfferAdapter
    var offerDetailsList = ArrayList<OfferDetails>()

    /**
     * Set in onStop and cleared at the end of onResume, so the refresh runs on a return to the
     * screen but not on the first resume.
     */
    var wasStopped = false

    /**
     * Does a linear search by product_details_id, updates only the first match, then redraws the
     * list; an unknown id changes nothing.
     */
    fun updateCartQuantity(product_details_id: String, quantity: Int) {
        var i = 0
        val size = offerDetailsList.size
        while (i < size) {
            val productDetails = offerDetailsList[i]
            if (productDetails.product_details_id == product_details_id) {
                productDetails.cart_quantity = quantity
                // The adapter holds this same list, so the updated item is what
                // notifyDataSetChanged redraws.
                offerDetailsList[i] = productDetails
                offerAdapter.notifyDataSetChanged()
                break
            }
            i++
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.isSelected = true

        val imageViewBack = findViewById<ImageView>(R.id.image_view_back)
        imageViewBack.setOnClickListener { onBackPressed() }

        if (intent.hasExtra("Offer")) {
            val offer = intent.getSerializableExtra("Offer") as Offer
            toolbarTitle.text = offer.offer_name
            offerDetailsList = offer.offer_details
            offerAdapter = OfferAdapter(this, this, R.layout.product_item_view_5, offerDetailsList)
            val offerListView = findViewById<ListView>(R.id.lvOfferList)
            offerListView.adapter = offerAdapter
        }
    }

    override fun onQuantityResponse(product_details_id: String, quantity: Int) {
        updateCartQuantity(product_details_id, quantity)
    }

    override fun onResume() {
        super.onResume()

        if (wasStopped) {
            var i = 0
            val size = offerDetailsList.size
            while (i < size) {
                val product_id = offerDetailsList[i].product_details_id
                if (Global.changedProductList.contains(product_id)) {
                    // Logged-in users get the quantity from the server, and the reply arrives
                    // later through onQuantityResponse; guests read it from AddToCartPref right
                    // away.
                    if (Global.isLogin(this)) {
                        val getCartQuantity = GetCartQuantity(
                            this,
                            this,
                            URLPaths.PRODUCT_CART_QUANTITY,
                            product_id,
                            this,
                            false
                        )
                        getCartQuantity.sendRequest()
                    } else {
                        val quantity = AddToCartPref(this).getQuantity(product_id)
                        var cart_quantity = 0
                        // A value that is not numeric, such as an empty string, leaves the
                        // quantity at 0.
                        try {
                            cart_quantity = quantity.toInt()
                        } catch (ignored: Exception) {
                        }
                        updateCartQuantity(product_id, cart_quantity)
                    }
                }
                i++
            }
        }
        wasStopped = false
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
    }
}
