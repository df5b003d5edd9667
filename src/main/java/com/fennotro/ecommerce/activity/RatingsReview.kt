/*
 * Lets the customer rate and review one product and submits it to the server. onCreate fills in
 * the product name and image from the intent. When Rating and Review extras are also present, it
 * pre-fills the form with them. onSubmitClick requires a non-zero rating and a non-blank review
 * before sending an encrypted SUBMIT_RATING_REVIEW request. onResponse finishes with RESULT_OK on
 * success or shows a snackbar on failure.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

class RatingsReview : AppCompatActivity(), ServerResponseListener {
    /**
     * Stays empty unless the ProductID, ProductName and ProductImage extras are all present; it is
     * sent as product_id on submit.
     */
    private var productId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ratings_review)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).text =
            resources.getString(R.string.rating_and_review)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        val imageViewBack = findViewById<ImageView>(R.id.image_view_back)
        imageViewBack.setOnClickListener { onBackPressed() }

        if (intent.hasExtra("ProductID") && intent.hasExtra("ProductName") && intent.hasExtra("ProductImage")) {
            productId = intent.getStringExtra("ProductID")!!
            findViewById<TextView>(R.id.tvProductName).text = intent.getStringExtra("ProductName")

            val productImage: String? = intent.getStringExtra("ProductImage")
            // Only an empty string shows the placeholder drawable; any other value, including
            // null, is passed to Global.loadImage.
            if (productImage != "") {
                Global.loadImage(this, findViewById<ImageView>(R.id.ivProductImage), productImage)
            } else {
                findViewById<ImageView>(R.id.ivProductImage).setImageResource(R.drawable.image_placeholder_new)
            }

            if (intent.hasExtra("Rating") && intent.hasExtra("Review")) {
                val rating = intent.getStringExtra("Rating")
                val review = intent.getStringExtra("Review")

                findViewById<EditText>(R.id.txtReview).setText(review)
                var numericRating = 0f
                // A null or non-numeric rating leaves the bar at 0, which onSubmitClick then
                // rejects until the user picks a rating.
                try {
                    numericRating = rating!!.toFloat()
                } catch (_: Exception) {
                }
                findViewById<RatingBar>(R.id.ratingBar).rating = numericRating
            }
        }
    }

    /**
     * Errors are ignored. Only responses equal to the string form of SUCCESS or FAILED are acted
     * on; anything else does nothing.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (ResponseCodes.SUCCESS.toString() == response) {
                Toast.makeText(this, R.string.submitted, Toast.LENGTH_LONG).show()
                var intent = Intent(this, ProductDetailActivity::class.java)
                setResult(RESULT_OK, intent)
                finish()
            } else if (ResponseCodes.FAILED.toString() == response) {
                Global.showDefaultSnackbar(
                    this@RatingsReview,
                    resources.getString(R.string.failed_to_submit)
                )
            }
        }
    }

    fun onSubmitClick(view: View) {
        var valid = true

        // The review is checked only when a rating is present, so at most one snackbar and one
        // focus request happen per tap.
        if (findViewById<RatingBar>(R.id.ratingBar).rating == 0f) {
            Global.showDefaultSnackbar(
                this@RatingsReview,
                resources.getString(R.string.please_give_rating)
            )
            findViewById<RatingBar>(R.id.ratingBar).requestFocus()
            valid = false
        } else {
            // A non-blank review passes with nothing to do, so only the else branch acts.
            if (findViewById<EditText>(R.id.txtReview).text.toString().trim()
                    .isNotEmpty()
            ) {
            } else {
                Global.showDefaultSnackbar(
                    this@RatingsReview,
                    resources.getString(R.string.please_write_a_review)
                )
                findViewById<EditText>(R.id.txtReview).requestFocus()
                valid = false
            }
        }

        if (valid) {
            val request = HashMap<String, String>()
            request[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
            request[Global.encrypt("product_id")] = Global.encrypt(productId)
            // The rating is sent as a float string, so four stars becomes "4.0"; half stars keep
            // their fraction. The review is trimmed before encryption.
            request[Global.encrypt("rating")] =
                Global.encrypt(findViewById<RatingBar>(R.id.ratingBar).rating.toString())
            request[Global.encrypt("review")] = Global.encrypt(
                findViewById<EditText>(R.id.txtReview).text.toString().trim()
            )

            val serverRequest = ServerRequest(
                this,
                this,
                URLPaths.SUBMIT_RATING_REVIEW,
                request,
                this,
                true
            )
            serverRequest.execute()
        }
    }
}
