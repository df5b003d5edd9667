/*
 * Shows the terms of a flat offer. onCreate sets up the toolbar and back button, then sends a
 * GetFlatOffer request with this activity as context and listener, and the result comes back
 * through onFlatOfferResponse. That callback fills the title, banner, description, validity range,
 * note and product text. The two methods share nothing but views looked up by id, so the screen
 * shows only layout defaults until a successful response arrives.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.GetFlatOffer
import com.fennotro.ecommerce.system.requests.GetFlatOfferListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.HashMap

/**
 * Acts as its own GetFlatOfferListener, so the request started in onCreate reports back to this
 * same instance.
 */
class FlatOffer : AppCompatActivity(), GetFlatOfferListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_flat_offer)
        val toolbar: Toolbar = this.findViewById(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        val tvToolbarTitle: TextView = this.findViewById(R.id.toolbar_title)
        // Selecting the title lets a marquee-ellipsized TextView scroll a long title, if the
        // layout sets marquee.
        tvToolbarTitle.isSelected = true
        val ivBack: ImageView = this.findViewById(R.id.image_view_back)
        ivBack.setOnClickListener { onBackPressed() }
        val hmGetOfferDetails: HashMap<String, String> = HashMap()
        GetFlatOffer(this, this, URLPaths.GET_OFFER_TERMS, hmGetOfferDetails,  this, true).sendRequest()
    }

    override fun onFlatOfferResponse(
        status: Boolean,
        title: String,
        min_amount: BigDecimal,
        from_date: String,
        to_date: String,
        banner: String,
        balance: BigDecimal,
        description: String,
        amount: BigDecimal,
        products: String
    ) {
        // A false status leaves every view untouched, so no partial offer is shown.
        if (status) {
            val tvToolbarTitle: TextView = this.findViewById(R.id.toolbar_title)
            tvToolbarTitle.text = title

            // An empty banner name would leave only the bare banner folder path, so the
            // placeholder drawable is used instead.
            if (banner != "") {
                val ivFlatOffer: ImageView = this.findViewById(R.id.ivFlatOffer)
                Global.loadImage(this, ivFlatOffer, URLPaths.OFFER_BANNERS_PATH + banner)
            } else {
                val ivFlatOffer: ImageView = this.findViewById(R.id.ivFlatOffer)
                ivFlatOffer.setImageResource(R.drawable.image_placeholder_new)
            }

            val tvDescription: TextView = this.findViewById(R.id.tvDescription)
            tvDescription.text = description

            var offerFromDate = ""
            var offerToDate = ""
            val locale = Global.getCurrentLocale(this)

            // Each date is reordered from year-month-day to day-month-year. If parsing fails, the
            // stack trace is printed and the string stays empty, so the validity line shows a gap
            // instead of crashing.
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val date = sdf.parse(from_date)
                offerFromDate = SimpleDateFormat("dd-MM-yyyy").format(date)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val date = sdf.parse(to_date)
                offerToDate = SimpleDateFormat("dd-MM-yyyy").format(date)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // For the "mr" locale the dates come before the valid_between text; every other locale
            // puts that label first. Both forms start with an asterisk and end with a period.
            val validTill = if (locale == "mr") {
                    "*" + offerFromDate + " " + resources.getString(R.string.and) + " " + offerToDate + " " + resources.getString(R.string.valid_between) + "."
                } else {
                    "*" + resources.getString(R.string.valid_between) + " " + offerFromDate + " " + resources.getString(R.string.and) + " " + offerToDate + "."
                }
            val tvValidity: TextView = this.findViewById(R.id.tvValidity)
            tvValidity.text = validTill

            // The note interleaves four string fragments with balance, amount and min_amount. For
            // "mr", amount and min_amount swap places so each number lands where that locale's
            // fragments expect it.
            val note = if (locale == "mr") {
                resources.getString(R.string.note_str_1) + " " + balance + " " + resources.getString(R.string.note_str_2) + " " + min_amount + " " + resources.getString(R.string.note_str_3) + " " + amount + " " + resources.getString(R.string.note_str_4)
            } else {
                resources.getString(R.string.note_str_1) + " " + balance + " " + resources.getString(R.string.note_str_2) + " " + amount + " " + resources.getString(R.string.note_str_3) + " " + min_amount + " " + resources.getString(R.string.note_str_4)
            }
            val tvNote: TextView = this.findViewById(R.id.tvNote)
            tvNote.text = note

            var tvProducts: TextView = this.findViewById(R.id.tvProducts)
            tvProducts.text = products
        }
    }



}
