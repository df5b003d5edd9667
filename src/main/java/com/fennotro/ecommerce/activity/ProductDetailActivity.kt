/*
 * Shows one product's detail screen and keeps it in sync with the server through a chain of
 * asynchronous requests whose listener callbacks are all implemented by the activity below.
 * onCreate picks the product from one of three intent extras and sends the detail request.
 * onProductsResponse then fills the view, builds the size menu and sends the wishlist, review
 * count, returnability and customer rating requests. The other callbacks each update their own
 * part of the screen. Hidden text views hold the chosen size and offer ids, which later feed the
 * cart button and the local cart lookup.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.adapters.OfferDetails
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.fennotro.ecommerce.system.adapters.Review
import com.fennotro.ecommerce.system.requests.AddToWishlist
import com.fennotro.ecommerce.system.requests.AddToWishlistResponse
import com.fennotro.ecommerce.system.requests.CartRequest
import com.fennotro.ecommerce.system.requests.CartResponse
import com.fennotro.ecommerce.system.requests.GetCustomerRating
import com.fennotro.ecommerce.system.requests.GetCustomerRatingListener
import com.fennotro.ecommerce.system.requests.GetProductAverageRating
import com.fennotro.ecommerce.system.requests.GetProductAverageRatingListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.requests.GetReviewCount
import com.fennotro.ecommerce.system.requests.GetReviewCountListener
import com.fennotro.ecommerce.system.requests.GetReviews
import com.fennotro.ecommerce.system.requests.GetReviewsListener
import com.fennotro.ecommerce.system.requests.IsProductReturnable
import com.fennotro.ecommerce.system.requests.IsProductReturnableResponse
import com.fennotro.ecommerce.system.requests.RemoveFromWishlist
import com.fennotro.ecommerce.system.requests.RemoveFromWishlistResponse
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.skydoves.androidribbon.ShimmerRibbonView

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.HashMap

/**
 * Activity that acts as the listener for every request it sends, so each server reply comes back
 * to one of its override methods with the activity passed in as the callback.
 */
class ProductDetailActivity : BaseActivity(), GetProductsListener, CartResponse,
    AddToWishlistResponse, RemoveFromWishlistResponse, ServerResponseListener,
    GetProductAverageRatingListener, GetCustomerRatingListener, GetReviewCountListener,
    GetReviewsListener, IsProductReturnableResponse {

    /**
     * Id of the product shown; set once in onCreate and sent with every product, review, rating
     * and returnability request.
     */
    private var productId = ""
    /**
     * Size id taken from the ProductID intent path; when set, it picks which size is selected
     * first instead of the first size in the list.
     */
    private var productDetailsId: String? = null
    /**
     * Image file name from the product response; kept so the rating screens can receive it as an
     * extra.
     */
    private var productImage: String? = ""
    /**
     * Wishlist state as last confirmed by the server; the heart icon's click handler reads it to
     * choose between the remove and add requests.
     */
    private var wishlisted = false
    /**
     * Offset sent with the next reviews request; 0 means the next response replaces the list
     * instead of appending to it.
     */
    private var reviewOffset = 0
    /**
     * Total number of reviews reported by the server; compared with reviews.size to decide whether
     * more pages remain.
     */
    private var reviewCount = 0
    private var reviews: ArrayList<Review> = ArrayList()
    /**
     * Set only when the screen was opened from an offer; gives the title and the size to
     * preselect.
     */
    private var offerDetails: OfferDetails? = null
    /**
     * Set only when the screen was opened from a cart entry; used for the same two purposes as
     * offerDetails.
     */
    private var cartItem: CartItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        setSupportActionBar(findViewById(R.id.toolbar))

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }

        // Rating and review sections start hidden and the no-ratings text shows until a response
        // proves there is an average rating.
        findViewById<LinearLayout>(R.id.rating_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.review_layout).visibility = View.GONE
        findViewById<TextView>(R.id.tvNoRatings).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvRateProduct).visibility = View.GONE
        findViewById<CardView>(R.id.customer_review_view).visibility = View.GONE

        // The three intent sources are checked in this order, so ProductID with ProductName wins
        // over OfferDetails and CartItem; if none is present, no request is sent and the screen
        // keeps its initial state.
        if (intent.hasExtra("ProductID") && intent.hasExtra("ProductName")) {
            productId = intent.getStringExtra("ProductID")!!
            findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra("ProductName")

            if (intent.hasExtra("ProductDetailsID"))
                productDetailsId = intent.getStringExtra("ProductDetailsID")

            loadProductDetails()
        } else if (intent.hasExtra("OfferDetails")) {
            offerDetails = intent.getSerializableExtra("OfferDetails") as OfferDetails
            productId = offerDetails!!.product_id
            // A locale of "mr" selects the Marathi product name for the title; every other locale
            // uses the default name.
            findViewById<TextView>(R.id.toolbar_title).text = if (Global.getCurrentLocale(this) == "mr")
                offerDetails!!.product_name_marathi else offerDetails!!.product_name

            loadProductDetails()
        } else if (intent.hasExtra("CartItem")) {
            cartItem = intent.getSerializableExtra("CartItem") as CartItem
            productId = cartItem!!.product_id
            findViewById<TextView>(R.id.toolbar_title).text = if (Global.getCurrentLocale(this) == "mr")
                cartItem!!.product_name_marathi else cartItem!!.product_name

            loadProductDetails()
        }

        // Assigning paintFlags replaces the existing flags with strike-through only; these two
        // views show the undiscounted price next to a discounted amount.
        findViewById<TextView>(R.id.tvRupeeSymbol).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.tvAmountPrevious).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        // The wishlist icon is shown only to logged-in users, matching the wishlist check request,
        // which is sent only for them.
        if (Global.isLogin(this)) {
            findViewById<ImageView>(R.id.ivWishlist).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivWishlist).visibility = View.GONE
        }

        val footer: View = findViewById(R.id.footer)
        // The footer's Load more button asks for the next page; onReviewsResponse shows or hides
        // the footer.
        footer.findViewById<TextView>(R.id.tvLoadMore).setOnClickListener {
            addMoreItems()
        }
    }

    // Loads the next page of reviews while not all of them are shown
    fun addMoreItems() {
        // Guard against a request when every review is already loaded, for example 12 of 12.
        if (reviews.size < reviewCount) {
            loadReviews()
        }
    }

    /**
     * Sends the product detail request with the customer id and pincode; each key and value is
     * passed through Global.encrypt before sending, and the reply arrives in onProductsResponse.
     */
    private fun loadProductDetails() {
        val pr = HashMap<String, String>()
        pr[Global.encrypt("product_id")] = Global.encrypt(productId)
        pr[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        pr[Global.encrypt("pincode")] = Global.encrypt(Global.getPincode(this))
        GetProducts(
            this,
            this,
            URLPaths.PRODUCT_DETAILS,
            pr,
            this,
            true
        ).sendRequest()
    }

    /**
     * Fills the screen from the first product in the list; an empty list leaves everything
     * unchanged and sends none of the follow-up requests below.
     */
    override fun onProductsResponse(products_list: ArrayList<Product>) {
        val count = products_list.size
        if (count > 0) {
            val product = products_list[0]
            findViewById<TextView>(R.id.tvProductName).text = "${product.product_name} (${product.product_name_marathi})"

            // Html.fromHtml with a mode flag exists from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(product.description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(product.description)
            }

            // A brand id of "0" hides the brand label; any other id shows brand_name.
            if (product.brand_id == "0") {
                findViewById<TextView>(R.id.tvBrandName).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvBrandName).text = product.brand_name
            }

            val productDetailsList = product.details

            // Each size becomes a menu item whose id is its product_details_id and whose order is
            // its index, so the click handler can get back to the list entry through item.order.
            val menu = PopupMenu(this, findViewById(R.id.tvSize))
            for (i in 0 until productDetailsList.size) {
                val details = productDetailsList[i]
                // A size that BigDecimal cannot parse is shown as 0 instead of throwing; "500.00"
                // is shown as "500" and "0.50" as "0.5".
                val size: BigDecimal = try {
                    BigDecimal(details.size)
                } catch (e: Exception) {
                    BigDecimal.ZERO
                }

                menu.menu.add(
                    0,
                    details.product_details_id.toInt(),
                    i,
                    "${size.stripTrailingZeros().toPlainString()} ${MeasurementUnits.getShortName(details.unit_name)}"
                )
            }

            // Runs for both a user's menu pick and the programmatic preselection below, and
            // rewrites price, offer, cart button and stock state for the chosen size.
            menu.setOnMenuItemClickListener { item ->
                val details = productDetailsList[item.order]

                // Stores the selected size id in a view; onCartClick and the local cart lookup
                // below read it back from there.
                findViewById<TextView>(R.id.tvProductDetailsID).text = details.product_details_id

                // Any offer id other than the text "null" shows the offer ribbon, stores the offer
                // id for the cart request and uses the offer rate; otherwise the offer id becomes
                // "0" and the plain discount rate applies. An unparsable rate counts as 0.
                val offer_percentage: BigDecimal = if (details.offer_details_id != "null") {
                    findViewById<ShimmerRibbonView>(R.id.on_offer_view).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOfferID).text = details.offer_details_id
                    try {
                        BigDecimal(details.offer_discount_rate)
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                } else {
                    findViewById<ShimmerRibbonView>(R.id.on_offer_view).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOfferID).text = "0"
                    try {
                        BigDecimal(details.discount_rate)
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                }

                val size: BigDecimal = try {
                    BigDecimal(details.size)
                } catch (e: Exception) {
                    BigDecimal.ZERO
                }
                findViewById<TextView>(R.id.tvSize).text = "${size.stripTrailingZeros().toPlainString()} ${MeasurementUnits.getShortName(details.unit_name)}"

                val unit_price: BigDecimal = try {
                    BigDecimal(details.unit_price)
                } catch (e: Exception) {
                    BigDecimal.ZERO
                }

                // Example: rate 10 on unit price 250 gives a discount of 10 × 250 / 100 = 25 and
                // shows 225. Rate 12.5 on 99 gives 86.625, rounded half-up to 87. Dividing by 100
                // always ends, so divide without a scale does not throw.
                if (offer_percentage > BigDecimal.ZERO) {
                    findViewById<ShimmerRibbonView>(R.id.ribbon_view).apply {
                        visibility = View.VISIBLE
                        ribbon.setText(offer_percentage.stripTrailingZeros().toPlainString() + " % OFF")
                    }
                    findViewById<TextView>(R.id.tvRupeeSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAmountPrevious).apply {
                        visibility = View.VISIBLE
                        text = unit_price.stripTrailingZeros().toPlainString()
                    }

                    val discount = offer_percentage.multiply(unit_price).divide(BigDecimal(100))
                    val offerPrice = unit_price.subtract(discount)
                    findViewById<TextView>(R.id.tvAmount).text = offerPrice.setScale(0, RoundingMode.HALF_UP).toPlainString()
                } else {
                    // With no discount the ribbon is INVISIBLE rather than GONE, so it keeps its
                    // space in the layout, while the struck-through price is removed.
                    findViewById<ShimmerRibbonView>(R.id.ribbon_view).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvRupeeSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAmountPrevious).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAmount).text = unit_price.stripTrailingZeros().toPlainString()
                }

                // Logged-in users get cart state from the server's cart_quantity; guests get it
                // from AddToCartPref, where a non-empty stored quantity for this size id means the
                // size is already in the local cart.
                if (Global.isLogin(this)) {
                    if (details.cart_quantity > 0)
                        findViewById<TextView>(R.id.tvAddToCart).setText(R.string.go_to_cart)
                    else
                        findViewById<TextView>(R.id.tvAddToCart).setText(R.string.add_to_cart)
                } else {
                    val add_to_cart = AddToCartPref(
                        this
                    )
                    if (add_to_cart.getQuantity(
                            findViewById<TextView>(R.id.tvProductDetailsID).text.toString()
                                .trim()) != ""
                    )
                        findViewById<TextView>(R.id.tvAddToCart).setText(R.string.go_to_cart)
                    else
                        findViewById<TextView>(R.id.tvAddToCart).setText(R.string.add_to_cart)
                }

                // Stock at or below Global.STOCK_THRESHOLD_VALUE, or no stock value at all, shows
                // Sold Out and hides the add-to-cart bar.
                val total_stock = details.total_stock
                if (total_stock != null) {
                    if (total_stock <= Global.STOCK_THRESHOLD_VALUE) {
                        findViewById<TextView>(R.id.tvSoldOut).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.add_to_cart_layout).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tvSoldOut).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.add_to_cart_layout).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<TextView>(R.id.tvSoldOut).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.add_to_cart_layout).visibility = View.GONE
                }

                // Returning true marks the menu click as handled.
                true
            }

            // performIdentifierAction runs the click listener for the item with that id, so a size
            // is always selected before the screen is shown. The offer's size comes first, then
            // the cart item's, then the ProductID path's, and otherwise the first size in the
            // list.
            if (offerDetails != null) {
                menu.menu.performIdentifierAction(offerDetails!!.product_details_id.toInt(), 0)
            } else if (cartItem != null) {
                menu.menu.performIdentifierAction(cartItem!!.product_details_id.toInt(), 0)
            } else {
                if (productDetailsId != null) {
                    menu.menu.performIdentifierAction(productDetailsId!!.toInt(), 0)
                } else {
                    menu.menu.performIdentifierAction(productDetailsList[0].product_details_id.toInt(), 0)
                }
            }

            // Tapping the size label opens the same menu, so later picks go through the same
            // listener.
            findViewById<TextView>(R.id.tvSize).setOnClickListener(SizeMenuClickListener(menu))

            // The click sends remove or add depending on the last confirmed state; wishlisted
            // changes only when the matching response reports success.
            findViewById<ImageView>(R.id.ivWishlist).setOnClickListener {
                if (wishlisted) {
                    val productIDs = ArrayList<String>()
                    productIDs.add(product.product_id)
                    RemoveFromWishlist(
                        this,
                        this,
                        URLPaths.REMOVE_FROM_WISHLIST,
                        productIDs,
                        this,
                        false
                    ).sendRequest()
                } else {
                    AddToWishlist(this, this, URLPaths.ADD_TO_WISHLIST, product.product_id, this, false).sendRequest()
                }
            }

            // The wishlist check uses the generic ServerRequest, so its reply arrives in
            // onResponse rather than in a typed callback.
            if (Global.isLogin(this)) {
                val pr = HashMap<String, String>()
                pr[Global.encrypt("product_id")] = Global.encrypt(product.product_id)
                pr[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))

                ServerRequest(this, this, URLPaths.CHECK_IN_WISHLIST, pr, this, false).execute()
            }

            // The average rating from the detail response decides the first state of the rating
            // section; an unparsable value counts as 0 and is treated as no ratings.
            var avg_rating: BigDecimal
            try {
                avg_rating = BigDecimal(product.avg_rating)
            } catch (e: Exception) {
                avg_rating = BigDecimal.ZERO
            }

            // compareTo is used instead of equals because equals would treat 0 and 0.0 as
            // different values.
            if (avg_rating.compareTo(BigDecimal.ZERO) == 0) {
                findViewById<LinearLayout>(R.id.rating_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.review_layout).visibility = View.GONE
                findViewById<TextView>(R.id.tvNoRatings).visibility = View.VISIBLE
            } else {
                // Example: 4.25 becomes 4.3 and 4.0 becomes "4".
                val rating =
                    avg_rating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros()
                        .toPlainString()

                findViewById<LinearLayout>(R.id.rating_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.review_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNoRatings).visibility = View.GONE
                findViewById<TextView>(R.id.tvRating).text = rating
                findViewById<TextView>(R.id.tvRating1).text = rating

                // Resets paging before the count request, so the reviews that follow replace any
                // list already shown.
                reviewOffset = 0
                val prod = HashMap<String, String>()
                prod[Global.encrypt("product_id")] = Global.encrypt(productId)
                GetReviewCount(this, this, URLPaths.GET_REVIEW_COUNT, prod, this, false).sendRequest()
            }

            // Returnability is requested for every product, whatever its rating; the reply sets
            // the returnable text.
            val params = HashMap<String, String>()
            params[Global.encrypt("product_id")] = Global.encrypt(productId)
            IsProductReturnable(this, this, URLPaths.CHECK_PRODUCT_RETURNABLE, params, this, false).sendRequest()

            productImage = product.image
            // A null or empty image name shows the placeholder and skips Glide entirely.
            if (productImage != "" && productImage != null) {
                try {
                    val ImageURL: String = URLPaths.IMAGE_PATH + productImage
                    val options = RequestOptions()
                    options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    Glide.with(this)
                        .load(ImageURL)
                        .placeholder(R.drawable.image_placeholder_new)
                        .addListener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide go on with its normal failure
                                // handling on the target.
                                return false
                            }

                            // Sets the drawable on the image view itself because returning true
                            // below stops Glide from delivering it to the target.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                (findViewById<ImageView>(R.id.ivProductImage)).setImageDrawable(
                                    resource
                                )

                                // Palette runs in the background and calls back with the image's
                                // dark vibrant colour, or colorPrimaryDark if none is found. That
                                // colour then tints the toolbar, cart bar, arc, ribbon and rating
                                // links.
                                Palette.from((resource as BitmapDrawable).bitmap)
                                    .generate(object : Palette.PaletteAsyncListener {
                                        override fun onGenerated(palette: Palette?) {
                                            val color = palette!!.getDarkVibrantColor(
                                                ContextCompat.getColor(
                                                    this@ProductDetailActivity,
                                                    R.color.colorPrimaryDark
                                                )
                                            )
                                            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                                                color
                                            )
                                            findViewById<LinearLayout>(R.id.add_to_cart_layout).setBackgroundColor(
                                                color
                                            )
                                            findViewById<View>(R.id.arc_layout).setBackgroundColor(
                                                color
                                            )
                                            findViewById<ShimmerRibbonView>(R.id.ribbon_view)
                                                .apply {
                                                    ribbon.setRibbonBackgroundColor(color)
                                                }
                                            findViewById<TextView>(R.id.tvEditReview).setTextColor(
                                                color
                                            )
                                            findViewById<TextView>(R.id.tvRateProduct).setTextColor(
                                                color
                                            )
                                        }

                                    })

                                // Returning true consumes the event, so Glide does not also set
                                // the resource on the target.
                                return true
                            }

                        })
                        .apply(options)
                        .into(findViewById<ImageView>(R.id.ivProductImage))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                (findViewById<ImageView>(R.id.ivProductImage)).setImageResource(R.drawable.image_placeholder_new)
            }

            // Asks for the logged-in customer's own rating after the rest of the screen has been
            // filled.
            getCustomerRating()
        }
    }

    override fun onIsProductReturnableResponse(status: Boolean) {
        if (status) {
            findViewById<TextView>(R.id.tvReturnable).setText(R.string.returnable_within_7_days)
        } else {
            findViewById<TextView>(R.id.tvReturnable).setText(R.string.not_returnable)
        }
    }

    /**
     * Called after an add to cart; on success the button becomes Go to cart, so the next tap in
     * onCartClick opens the cart. A failure leaves the button unchanged.
     */
    override fun onCartResponse(status: Boolean, product_details_id: String) {
        if (status) {
            findViewById<TextView>(R.id.tvAddToCart).setText(R.string.go_to_cart)
            // Rebuilds the options menu so anything in it that depends on the cart is drawn again.
            invalidateOptionsMenu()
        }
    }

    /**
     * Reply to the average rating request sent from onActivityResult; "0" means the product has no
     * ratings. A non-zero value restarts review paging from offset 0 so the reviews include the
     * new one.
     */
    override fun onRatingResponse(rating: String) {
        if (rating != "0") {
            findViewById<LinearLayout>(R.id.rating_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.review_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoRatings).visibility = View.GONE
            findViewById<TextView>(R.id.tvRating).text = rating
            findViewById<TextView>(R.id.tvRating1).text = rating

            reviewOffset = 0
            val prod = HashMap<String, String>()
            prod[Global.encrypt("product_id")] = Global.encrypt(productId)
            GetReviewCount(this, this, URLPaths.GET_REVIEW_COUNT, prod, this, false).sendRequest()
        } else {
            findViewById<LinearLayout>(R.id.rating_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.review_layout).visibility = View.GONE
            findViewById<TextView>(R.id.tvNoRatings).visibility = View.VISIBLE
        }
        // Refreshes the customer's own rating card, which the rating screen may have changed.
        getCustomerRating()
    }

    /**
     * A failed add keeps the previous icon and state.
     */
    override fun onAddToWishlistResponse(status: Boolean) {
        if (status) {
            wishlisted = true
            findViewById<ImageView>(R.id.ivWishlist).setImageResource(R.drawable.ic_favourite)
        }
    }

    override fun onRemoveWishlistResponse(status: Boolean) {
        if (status) {
            wishlisted = false
            findViewById<ImageView>(R.id.ivWishlist).setImageResource(R.drawable.ic_favourite_stroke)
        }
    }

    // Result of the wishlist check request
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                wishlisted = true
                findViewById<ImageView>(R.id.ivWishlist).setImageResource(R.drawable.ic_favourite)
            } else if (response == ResponseCodes.FAILED.toString()) {
                wishlisted = false
                findViewById<ImageView>(R.id.ivWishlist).setImageResource(R.drawable.ic_favourite_stroke)
            }
        }
    }

    /**
     * Requests one page of reviews starting at reviewOffset; the reply goes to onReviewsResponse.
     */
    private fun loadReviews() {
        val pr = HashMap<String, String>()
        pr[Global.encrypt("product_id")] = Global.encrypt(productId)
        pr[Global.encrypt("offset")] = Global.encrypt(reviewOffset.toString())
        GetReviews(this, this, URLPaths.GET_REVIEWS, pr, this, false).sendRequest()
    }

    /**
     * Stores the total first so that onReviewsResponse can decide whether the footer stays
     * visible.
     */
    override fun onReviewCountResponse(count: Int) {
        reviewCount = count
        loadReviews()
    }

    /**
     * Offset 0 replaces the list and any later offset appends. Example: with a count of 12 and a
     * first page of 5, the offset becomes 5 and the footer shows; Load more then asks from offset
     * 5.
     */
    override fun onReviewsResponse(review_list: ArrayList<Review>) {
        if (reviewOffset == 0)
            reviews = review_list
        else
            reviews.addAll(review_list)

        // Clears and re-inflates every review view, not just the new page, so the layout always
        // matches the reviews list.
        findViewById<LinearLayout>(R.id.customer_review_layout).removeAllViews()

        for (i in 0 until reviews.size) {
            val v = LayoutInflater.from(this).inflate(R.layout.rating_view, null)
            val tvCustomerName = v.findViewById<TextView>(com.fennotro.mykirana.R.id.tvCustomerName)
            val tvRating = v.findViewById<TextView>(com.fennotro.mykirana.R.id.tvRating)
            val tvDate = v.findViewById<TextView>(R.id.tvDate)
            val tvReview = v.findViewById<TextView>(R.id.tvReview)

            val review = reviews[i]
            tvCustomerName.text = review.customer_name
            tvRating.text = review.rating
            tvDate.text = review.date
            tvReview.text = review.review

            findViewById<LinearLayout>(R.id.customer_review_layout).addView(v)
        }

        // The next page starts after the reviews already held.
        reviewOffset = reviews.size
        if (reviews.size < reviewCount) {
            val footer: View = findViewById(R.id.footer)
            footer.visibility = View.VISIBLE
        } else {
            val footer: View = findViewById(R.id.footer)
            footer.visibility = View.GONE
        }
    }

    /**
     * Opens the size popup when the size label is tapped.
     */
    private class SizeMenuClickListener (private val menu: PopupMenu) : View.OnClickListener {

        override fun onClick(v: View) {
            menu.show()
        }

    }

    /**
     * A true status means the customer has already rated, so the rate prompt is replaced by a card
     * with their rating and review; otherwise the prompt is shown and the card hidden.
     */
    override fun onCustomerRatingResponse(status: Boolean, rating: String, review: String) {
        if (status) {
            findViewById<TextView>(R.id.tvRateProduct).visibility = View.GONE
            findViewById<CardView>(R.id.customer_review_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCustomerRating).text = rating
            findViewById<TextView>(R.id.tvCustomerReview).text = review
        } else {
            findViewById<TextView>(R.id.tvRateProduct).visibility = View.VISIBLE
            findViewById<CardView>(R.id.customer_review_view).visibility = View.GONE
        }
    }

    /**
     * Chooses the action by comparing the button text with the string resources. Add to cart sends
     * the stored size and offer ids with quantity "1", and Go to cart opens CartActivity; any
     * other text does nothing.
     */
    fun onCartClick(view: View) {
        if (findViewById<TextView>(R.id.tvAddToCart).text == resources.getString(R.string.add_to_cart)) {
            CartRequest.addToCart(
                this,
                this,
                findViewById<TextView>(R.id.tvProductDetailsID).text.toString().trim(),
                findViewById<TextView>(R.id.tvOfferID).text.toString().trim(),
                "1",
                this,
                true
            )
        } else if (findViewById<TextView>(R.id.tvAddToCart).text == resources.getString(R.string.go_to_cart)) {
            Global.startActivity(this, this, CartActivity::class.java)
        }
    }

    /**
     * Opens the rating screen with no existing rating; request code 6579 is matched in
     * onActivityResult.
     */
    fun onRateProductClick(view: View) {
        val intent = Intent(this, RatingsReview::class.java)
        intent.putExtra("ProductID", productId)
        intent.putExtra("ProductName", findViewById<TextView>(R.id.tvProductName).text.toString())
        intent.putExtra("ProductImage", productImage)
        Global.startActivityForResult(this, intent, 6579)
    }

    /**
     * Opens the same rating screen with the customer's current rating and review already filled in
     * from the review card.
     */
    fun onEditReviewClick(view: View) {
        val intent = Intent(this, RatingsReview::class.java)
        intent.putExtra("ProductID", productId)
        intent.putExtra("ProductName", findViewById<TextView>(R.id.tvProductName).text.toString())
        intent.putExtra("ProductImage", productImage)
        intent.putExtra("Rating", findViewById<TextView>(R.id.tvCustomerRating).text.toString().trim())
        intent.putExtra("Review", findViewById<TextView>(R.id.tvCustomerReview).text.toString().trim())
        Global.startActivityForResult(this, intent, 6579)
    }

    /**
     * Only an OK result from either rating screen re-fetches the average rating; the reply arrives
     * in onRatingResponse.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6579 && resultCode == RESULT_OK) {
            val prod = HashMap<String, String>()
            prod[Global.encrypt("product_id")] = Global.encrypt(productId)
            GetProductAverageRating(this, this, URLPaths.GET_PRODUCT_AVERAGE_RATING, prod, this, false).sendRequest()
        }
    }

    /**
     * Logged-in users see the rate prompt at once, and the reply to the request hides it if they
     * have already rated. Guests never see the prompt or the review card.
     */
    fun getCustomerRating() {
        if (Global.isLogin(this)) {
            findViewById<TextView>(R.id.tvRateProduct).visibility = View.VISIBLE

            val prod = HashMap<String, String>()
            prod[Global.encrypt("product_id")] = Global.encrypt(productId)
            prod[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
            GetCustomerRating(this, this, URLPaths.GET_CUSTOMER_RATING, prod, this, false).sendRequest()
        } else {
            findViewById<TextView>(R.id.tvRateProduct).visibility = View.GONE
            findViewById<CardView>(R.id.customer_review_view).visibility = View.GONE
        }
    }
}
