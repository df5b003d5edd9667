/*
 * Builds the home screen from several independent server requests: categories, offer sections, a
 * banner carousel, a grid of random products, search suggestions and a flat offer. Each section
 * starts hidden behind its own shimmer placeholder, and the matching listener callback on the
 * fragment reveals it and fills it. Cart actions on offer tiles report back to the fragment's
 * onCartResponse, which reloads both offers and products. Cart actions on grid tiles report back
 * to the inner GetRandomProducts, which fetches the new quantity, updates its cached list and
 * rebuilds. All view fields are bound in onCreateView before any request is sent, so every
 * callback relies on them.
 */
package com.fennotro.ecommerce.activity.home.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.facebook.shimmer.ShimmerFrameLayout
import com.jama.carouselview.CarouselView
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.activity.SearchActivityNew
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.adapters.Banner
import com.fennotro.ecommerce.system.adapters.Category
import com.fennotro.ecommerce.system.adapters.CategoryAdapter
import com.fennotro.ecommerce.system.adapters.Offer
import com.fennotro.ecommerce.system.adapters.OfferDetails
import com.fennotro.ecommerce.system.adapters.Product
import com.fennotro.ecommerce.system.adapters.ProductDetails
import com.fennotro.ecommerce.system.adapters.SearchFilter
import com.fennotro.ecommerce.system.requests.CartRequest
import com.fennotro.ecommerce.system.requests.CartResponse
import com.fennotro.ecommerce.system.requests.GetBanners
import com.fennotro.ecommerce.system.requests.GetBannersListener
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.requests.GetCategories
import com.fennotro.ecommerce.system.requests.GetCategoriesListener
import com.fennotro.ecommerce.system.requests.GetFlatOffer
import com.fennotro.ecommerce.system.requests.GetFlatOfferListener
import com.fennotro.ecommerce.system.requests.GetProducts
import com.fennotro.ecommerce.system.requests.GetProductsListener
import com.fennotro.ecommerce.system.requests.GetSearchFilter
import com.fennotro.ecommerce.system.requests.GetSearchFilterListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.skydoves.androidribbon.ShimmerRibbonView

import app.listeners.home.OfferTileClickListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

/**
 * Acts as the callback target for category, banner, search, flat offer, generic server and cart
 * requests, so each request helper is passed this fragment and calls back into the matching
 * method.
 */
class HomeFragment : Fragment(), GetCategoriesListener, ServerResponseListener, GetSearchFilterListener, GetBannersListener, CartResponse, GetFlatOfferListener {

    /**
     * Autocomplete field whose suggestions come from the search filter request rather than from a
     * fixed list.
     */
    private lateinit var searchView: AutoCompleteTextView
    /**
     * Set in onPause and read in onResume, so that offers and products reload only when the
     * fragment returns from the background and not on its first resume.
     */
    private var paused: Boolean = false
    /**
     * Placeholder shown over the banner carousel until onBannerResponse swaps the two.
     */
    private lateinit var shimmerViewContainer: ShimmerFrameLayout
    /**
     * Placeholder shown over the two category rows until onCategoryResponse swaps them.
     */
    private lateinit var shimmerCategoryView: ShimmerFrameLayout
    /**
     * Placeholder shown over offersLayout until the first successful offers response.
     */
    private lateinit var shimmerOffersView: ShimmerFrameLayout
    /**
     * Holds categories 0 to 3 of the response; categoriesLayout2 holds categories 4 to 7.
     */
    private lateinit var categoriesLayout1: LinearLayout
    private lateinit var categoriesLayout2: LinearLayout
    private lateinit var categoriesSeeAll: TextView
    /**
     * Container that every offer section view is appended to; it is emptied before each rebuild.
     */
    private lateinit var offersLayout: LinearLayout
    private lateinit var carouselView: CarouselView
    /**
     * Grid of random product tiles, rebuilt in full by GetRandomProducts.loadProducts.
     */
    private lateinit var productsGrid: GridLayout
    /**
     * Flat offer banner section; its content is set only when onFlatOfferResponse reports success.
     */
    private lateinit var flatOfferLayout: LinearLayout
    private lateinit var flatOfferImage: ImageView
    private lateinit var offerTitle: TextView

    /**
     * Binds every view field first, because the requests started below call back into methods that
     * use those lateinit fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_home, container, false)

        categoriesLayout1 = root.findViewById(R.id.gvCategories1)
        categoriesLayout2 = root.findViewById(R.id.gvCategories2)
        categoriesSeeAll = root.findViewById(R.id.tvCategoriesSeeAll)
        offersLayout = root.findViewById(R.id.offers_layout)
        searchView = root.findViewById(R.id.search_view)
        shimmerViewContainer = root.findViewById(R.id.shimmer_view_container)
        shimmerCategoryView = root.findViewById(R.id.shimmer_category_view)
        shimmerOffersView = root.findViewById(R.id.shimmer_offers_view)
        carouselView = root.findViewById(R.id.carouselView)
        productsGrid = root.findViewById(R.id.glProducts)
        flatOfferLayout = root.findViewById(R.id.flat_offer_layout)
        flatOfferImage = root.findViewById(R.id.ivFlatOffer)
        offerTitle = root.findViewById(R.id.tvOfferTitle)

        // requireContext throws if the fragment is not attached, which holds while onCreateView
        // runs.
        val context = requireContext()

        // Each section is hidden and its shimmer shown before the request goes out, so the
        // response handler only has to reverse the two visibilities.
        categoriesLayout1.visibility = View.GONE
        categoriesLayout2.visibility = View.GONE
        shimmerCategoryView.visibility = View.VISIBLE
        GetCategories(context, requireActivity(), URLPaths.CATEGORY, this, false).sendRequest()

        offersLayout.visibility = View.GONE
        shimmerOffersView.visibility = View.VISIBLE
        // Offers are fetched through the generic ServerRequest, so they arrive in onResponse
        // rather than a dedicated callback.
        loadOffers()

        carouselView.visibility = View.GONE
        shimmerViewContainer.visibility = View.VISIBLE
        GetBanners(context, requireActivity(), URLPaths.GET_BANNERS, this, false).sendRequest()

        // A new GetRandomProducts instance is made for each fetch, and the product list it caches
        // lives only in that instance.
        GetRandomProducts().fetchRandomProducts()

        categoriesSeeAll.setOnClickListener(NavigationClickListener(0, this))

        // Search View Start
        searchView.threshold = 3

        // With a threshold of 3 the dropdown does not filter until three characters are typed,
        // which matches the three-character minimum used before a request is sent.
        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit, so each change that leaves at least three trimmed characters
            // sends a new request.
            override fun afterTextChanged(s: Editable?) {
                val search = searchView.text.toString().trim()

                // isPerformingCompletion is true while the view writes a chosen suggestion into
                // itself, so picking a suggestion does not trigger another search.
                if (search.length >= 3 && !searchView.isPerformingCompletion) {
                    val params = HashMap<String, String>()
                    // Both the parameter name and the typed text are passed through Global.encrypt
                    // before they are sent.
                    params[Global.encrypt("string")] = Global.encrypt(search)

                    // The non-null assertions throw if the fragment has been detached by the time
                    // the text changes.
                    GetSearchFilter(getContext()!!, getActivity()!!, URLPaths.SEARCH_FILTER, params, this@HomeFragment, false).sendRequest()
                }
            }

        })
        // Search View End

        // Flat Offer Start
        GetFlatOffer(context, requireActivity(), URLPaths.GET_OFFER_TERMS, HashMap<String, String>(), this, false).sendRequest()
        // The flat offer request above is sent with no parameters; its result arrives in
        // onFlatOfferResponse.
        flatOfferLayout.setOnClickListener(NavigationClickListener(1, this))
        // Flat Offer End

        return root
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    /**
     * Only offers and random products are reloaded on return; categories, banners and the flat
     * offer keep what they first loaded.
     */
    override fun onResume() {
        super.onResume()
        // The flag is cleared after the check, so each pause leads to at most one reload.
        if (paused) {
            loadOffers()
            GetRandomProducts().fetchRandomProducts()
        }
        paused = false
    }

    /**
     * Reveals both category rows and splits the list into rows of four.
     */
    override fun onCategoryResponse(category_list: ArrayList<Category>) {
        categoriesLayout1.visibility = View.VISIBLE
        categoriesLayout2.visibility = View.VISIBLE
        shimmerCategoryView.visibility = View.GONE

        val categories1: ArrayList<Category> = ArrayList<Category>()
        val categories2: ArrayList<Category> = ArrayList<Category>()

        // At most eight categories are shown: indexes 0 to 3 go to the first row and 4 to 7 to the
        // second, and the loop stops at index 8. For example, ten categories give rows of 4 and 4,
        // and the last two are not shown. Fewer than five leave the second row empty.
        run {
            var i = 0
            val count = category_list.size
            while (i < count) {
                val category = category_list[i]
                if (i >= 8) {
                    break
                }
                if (i >= 4) {
                    categories2.add(category)
                } else {
                    categories1.add(category)
                }
                i++
            }
        }
        // Each adapter is given its target row layout, and the instance itself is not kept.
        CategoryAdapter(requireActivity(), activity as Activity, R.layout.category_view, categories1, categoriesLayout1, true)
        CategoryAdapter(requireActivity(), activity as Activity, R.layout.category_view, categories2, categoriesLayout2, true)
    }

    /**
     * Called on creation, on resume after a pause and after every cart change, so the offer
     * sections are rebuilt each time from a fresh response.
     */
    fun loadOffers() {
        val params = HashMap<String, String>()
        // The customer ID and pincode are sent with keys and values encrypted, so the offers
        // returned depend on the stored login and delivery area.
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(requireContext()))
        params[Global.encrypt("pincode")] = Global.encrypt(Global.getPincode(requireContext()))

        // The response is delivered to onResponse, because this fragment is the listener.
        val call = ServerRequest(requireContext(), requireActivity(), URLPaths.GET_OFFERS, params, this, false)
        @Suppress("DEPRECATION")
        call.execute()
    }

    /**
     * Parses the offers array and rebuilds offersLayout; when the error flag is set nothing
     * changes and the shimmer stays visible.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val offers: ArrayList<Offer> = ArrayList<Offer>()
            // One try wraps the whole parse, so a missing key or a malformed value stops it at
            // that point. Offers already added to the list are kept and still shown, and the rest
            // are dropped.
            try {
                val jResponse = JSONArray(response)
                run {
                    var i = 0
                    val offerCount = jResponse.length()
                    while (i < offerCount) {
                        val jObject = jResponse.getJSONObject(i)

                        // getString throws when a key is absent, so every listed field must be
                        // present for the offer to be included.
                        val offerID = jObject.getString("offer_id")
                        val offerName = jObject.getString("offer_name")
                        val offerBanner = jObject.getString("offer_banner")

                        val offerDetailsList = ArrayList<OfferDetails>()
                        // Each offer carries its own product entries, which are turned into
                        // OfferDetails one by one.
                        val jArray = jObject.getJSONArray("offer_details")
                        var j = 0
                        val count = jArray.length()
                        while (j < count) {
                            val detailsObject = jArray.getJSONObject(j)

                            val offerDetailsID = detailsObject.getString("offer_details_id")
                            val productDetailsID = detailsObject.getString("product_details_id")
                            val oOfferID = detailsObject.getString("offer_id")
                            val discountRate = detailsObject.getString("discount_rate")
                            val size = detailsObject.getString("size")
                            val unitPrice = detailsObject.getString("unit_price")
                            val measurementUnit = detailsObject.getString("measurement_unit")
                            val unitName = detailsObject.getString("unit_name")
                            val productName = detailsObject.getString("product_name")
                            val productNameMarathi = detailsObject.getString("product_name_marathi")
                            val brandID = detailsObject.getString("brand_id")
                            val brandName = detailsObject.getString("brand_name")
                            val image = detailsObject.getString("image")
                            val productID = detailsObject.getString("product_id")
                            val description = detailsObject.getString("description")

                            // Text that is not a number becomes zero rather than aborting the
                            // parse.
                            val avg_rating = detailsObject.getString("avg_rating")
                            val avgRating: BigDecimal = try {
                                BigDecimal(avg_rating)
                            } catch (e: Exception) {
                                BigDecimal.ZERO
                            }
                            // Zero becomes "0"; any other value is rounded to one decimal and
                            // trailing zeros are removed. For example, "3.46" becomes "3.5" and
                            // "4.00" becomes "4".
                            val rating: String = if (avgRating.compareTo(BigDecimal.ZERO) == 0) "0"
                            else avgRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

                            // A logged-in user's quantity comes from the server field, while a
                            // guest's comes from the local cart preferences keyed by product
                            // details ID.
                            var cartQuantity = detailsObject.getString("cart_quantity")
                            var qty = 0
                            if (Global.isLogin(requireContext())) {
                                try {
                                    // The server value is parsed as a double first, so "2.0" gives
                                    // 2; text that cannot be parsed gives 0.
                                    qty = cartQuantity.toDouble().toInt()
                                } catch (e: java.lang.Exception) {
                                    qty = 0
                                }
                            } else {
                                // The local quantity is parsed directly as an integer, so any
                                // non-integer text falls back to 0.
                                cartQuantity = AddToCartPref(requireContext()).getQuantity(productDetailsID)
                                try {
                                    qty = cartQuantity.toInt()
                                } catch (e: java.lang.Exception) {
                                    qty = 0
                                }
                            }

                            // A missing or non-numeric stock value becomes zero, so entries built
                            // here never carry a null stock.
                            val totalStock: BigDecimal = try {
                                val totalStockText = detailsObject.getString("total_stock")
                                BigDecimal(totalStockText)
                            } catch (e: Exception) {
                                BigDecimal.ZERO
                            }

                            // Rating is stored as the formatted string and quantity as an int, and
                            // addOfferLayout reads both back in those forms.
                            val offerDetails = OfferDetails(
                                offerDetailsID,
                                productDetailsID,
                                oOfferID,
                                discountRate,
                                size,
                                unitPrice,
                                measurementUnit,
                                unitName,
                                productName,
                                productNameMarathi,
                                brandID,
                                brandName,
                                image,
                                productID,
                                description,
                                rating,
                                qty,
                                totalStock
                            )
                            offerDetailsList.add(offerDetails)
                            j++
                        }

                        val offer = Offer(offerID, offerName, offerDetailsList, offerBanner)
                        offers.add(offer)
                        i++
                    }
                }
            } catch (e: Exception) {
                // Parse failures are only printed, and whatever was parsed before the failure is
                // displayed below.
                e.printStackTrace()
            }

            // The section is revealed even when parsing produced no offers, and in that case it
            // stays empty.
            offersLayout.visibility = View.VISIBLE
            shimmerOffersView.visibility = View.GONE

            // Clearing first keeps repeated reloads from stacking duplicate sections.
            offersLayout.removeAllViews()
            loadVerticalOffers(offers)
        }
    }

    /**
     * Splits the offers into groups of three in order and gives each position in a group its own
     * layout.
     */
    private fun loadVerticalOffers(offers: ArrayList<Offer>) {
        // Create Vertical Offers
        var parts = if (offers.size % 3 == 0) offers.size / 3 else (offers.size / 3) + 1
        // One list per group of three, as worked out on the line above: for 7 offers that is 7 / 3
        // + 1 = 3 lists.
        val arrayOfOffers = ArrayList<ArrayList<Offer>>()
        for (i in 0..<parts) {
            val partList = ArrayList<Offer>()
            arrayOfOffers.add(partList)
        }
        // Each offer goes into the first list that still has fewer than three, so the lists fill
        // in order. For 7 offers this gives [0,1,2], [3,4,5] and [6].
        for (i in offers.indices) {
            for (j in arrayOfOffers.indices) {
                var list: ArrayList<Offer> = arrayOfOffers[j]
                if (list.size < 3) {
                    list.add(offers[i])
                    break
                }
            }
        }

        // Sections are appended group by group, so the screen repeats the pattern first layout,
        // second layout, image grid.
        for (i in arrayOfOffers.indices) {
            val list = arrayOfOffers[i]
            for (j in list.indices) {
                val offer = list[j]
                // The first and second offer of a group get product cards with price and cart
                // controls, each in its own layout and card style.
                if (j == 0) {
                    addOfferLayout(R.layout.offer_layout_1, offer, R.layout.product_item_view)
                } else if (j == 1) {
                    addOfferLayout(R.layout.offer_layout_2, offer, R.layout.product_item_view_1)
                } else if (j == 2) {
                    // The third offer of a group shows image-only tiles and is built inline
                    // instead of through addOfferLayout.
                    val offerLayoutView3 = LayoutInflater.from(context).inflate(R.layout.offer_layout_3, null)
                    val offerProductsList1 = offerLayoutView3.findViewById<LinearLayout>(R.id.llOfferProducts1)
                    val offerProductsList2 = offerLayoutView3.findViewById<LinearLayout>(R.id.llOfferProducts2)
                    val offerName = offerLayoutView3.findViewById<TextView>(R.id.tvOfferName)
                    val tvSeeAll = offerLayoutView3.findViewById<TextView>(R.id.tvSeeAll)
                    val offerImage = offerLayoutView3.findViewById<ImageView>(R.id.offer_image)

                    offerName.text = offer.offer_name

                    val offerBanner = offer.offer_banner
                    // An empty banner name shows the placeholder; otherwise the name is appended
                    // to the offer banner base path.
                    if (offerBanner != "") {
                        Global.loadImage(requireActivity(), offerImage, URLPaths.OFFER_BANNERS_PATH + offerBanner)
                    } else {
                        offerImage.setImageResource(R.drawable.image_placeholder_new)
                    }

                    val offerDetailsList = offer.offer_details

                    // Both rows are emptied, although a freshly inflated layout starts without the
                    // tiles added below.
                    offerProductsList1.removeAllViews()
                    offerProductsList2.removeAllViews()

                    val n = offerDetailsList.size
                    // At most six products are shown, three per row; an offer with more has the
                    // rest left out.
                    for (k in 0..<n) {
                        if (k == 6) {
                            break
                        }

                        val offerDetails = offerDetailsList[k]

                        val productLayoutView =
                            LayoutInflater.from(context).inflate(R.layout.product_item_view_7, null)
                        val offerProductImage = productLayoutView.findViewById<ImageView>(R.id.ivProductImage)

                        val productImage = offerDetails.image
                        if (productImage != "") {
                            // Unlike the banner, the product image string is passed to loadImage
                            // as is, with no base path prepended.
                            Global.loadImage(requireActivity(), offerProductImage, productImage)
                        } else {
                            offerProductImage.setImageResource(R.drawable.image_placeholder_new)
                        }

                        // Setting the product click listener
                        productLayoutView.setOnClickListener(OfferTileClickListener(0, this, offerDetails))

                        // Each tile has weight 1 in its row, so the tiles in a row share its width
                        // equally.
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                        layoutParams.weight = 1f
                        layoutParams.setMargins(10, 10, 10, 10)

                        // The first three products go to the first row, the rest to the second
                        if (k < 3) {
                            offerProductsList1.addView(productLayoutView, layoutParams)
                        } else {
                            offerProductsList2.addView(productLayoutView, layoutParams)
                        }
                    }

                    // The see-all text and the banner image get their own listener modes, and they
                    // use the OfferTileClickListener type, not the OfferClickListener used for the
                    // card layouts.
                    tvSeeAll.setOnClickListener(OfferTileClickListener(1, this@HomeFragment, offer))
                    offerImage.setOnClickListener(OfferTileClickListener(2, this@HomeFragment, offer))

                    offersLayout.addView(offerLayoutView3)
                }
            }
        }
    }

    /**
     * Builds one offer section with up to five product cards and appends it to offersLayout.
     * Callers pass the section layout and the card layout together.
     */
    private fun addOfferLayout(offerLayoutResource: Int, offer: Offer, productViewResource: Int) {
        val offerLayoutView = LayoutInflater.from(context).inflate(offerLayoutResource, null)
        val offerProductsList = offerLayoutView.findViewById<LinearLayout>(R.id.llOfferProducts)
        val offerName = offerLayoutView.findViewById<TextView>(R.id.tvOfferName)
        val tvSeeAll = offerLayoutView.findViewById<TextView>(R.id.tvSeeAll)
        val offerImage = offerLayoutView.findViewById<ImageView>(R.id.offer_image)

        offerName.text = offer.offer_name

        val offerBanner = offer.offer_banner
        if (offerBanner != "") {
            Global.loadImage(requireActivity(), offerImage, URLPaths.OFFER_BANNERS_PATH + offerBanner)
        } else {
            offerImage.setImageResource(R.drawable.image_placeholder_new)
        }

        val offerDetailsList = offer.offer_details
        // Clears the product row before cards are added, though the layout has only just been
        // inflated.
        offerProductsList.removeAllViews()

        val n = offerDetailsList.size
        // At most five cards are added; later products of the offer are not shown.
        for (k in 0..<n) {
            if (k == 5) {
                break
            }

            val offerDetails = offerDetailsList[k]

            val productLayoutView =
                LayoutInflater.from(context).inflate(productViewResource, null)
            val tvRupeeSymbol = productLayoutView.findViewById<TextView>(R.id.tvRupeeSymbol)
            val tvAmountPrevious = productLayoutView.findViewById<TextView>(R.id.tvAmountPrevious)
            val tvProductName = productLayoutView.findViewById<TextView>(R.id.tvProductName)
            val ribbonView = productLayoutView.findViewById<ShimmerRibbonView>(R.id.ribbon_view)
            val offerProductImage = productLayoutView.findViewById<ImageView>(R.id.ivProductImage)
            val offerProductSize = productLayoutView.findViewById<TextView>(R.id.tvProductSize)
            val offerAmount = productLayoutView.findViewById<TextView>(R.id.tvAmount)
            val ratingLayout = productLayoutView.findViewById<LinearLayout>(R.id.rating_layout)
            val tvRating = productLayoutView.findViewById<TextView>(R.id.tvRating)
            val addLayout = productLayoutView.findViewById<LinearLayout>(R.id.add_layout)
            val countLayout = productLayoutView.findViewById<LinearLayout>(R.id.count_layout)
            val imgBtnRemove = productLayoutView.findViewById<ImageButton>(R.id.imgBtnRemove)
            val cartQuantityTextView = productLayoutView.findViewById<TextView>(R.id.tvCount)
            val imgBtnAdd = productLayoutView.findViewById<ImageButton>(R.id.imgBtnAdd)
            // These two TextViews hold the IDs for the tile, and the add and quantity buttons read
            // them back when clicked, rather than capturing offerDetails.
            val tvProductDetailsID = productLayoutView.findViewById<TextView>(R.id.tvProductDetailsID)
            val tvOfferDetailsID = productLayoutView.findViewById<TextView>(R.id.tvOfferDetailsID)

            tvProductDetailsID.text = offerDetails.product_details_id
            tvOfferDetailsID.text = offerDetails.offer_details_id

            // The rating was already formatted in onResponse, so parsing it again mainly separates
            // zero from nonzero.
            val avg_rating = offerDetails.avg_rating
            val avgRating: BigDecimal = try {
                BigDecimal(avg_rating)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
            // A zero or unparseable rating hides the rating with INVISIBLE, which keeps its space
            // so the cards stay aligned.
            if (avgRating.compareTo(BigDecimal.ZERO) == 0) {
                ratingLayout.visibility = View.INVISIBLE
            } else {
                val rating: String = avgRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                ratingLayout.visibility = View.VISIBLE
                tvRating.text = rating
            }

            // The rupee symbol and previous amount are struck through; they are shown only when a
            // discount applies.
            tvRupeeSymbol.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            tvAmountPrevious.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

            // The Marathi product name is used only when the stored locale is exactly "mr".
            tvProductName.text = if (Global.getCurrentLocale(requireContext()) == "mr") {
                offerDetails.product_name_marathi
            } else {
                offerDetails.product_name
            }

            val productImage = offerDetails.image
            if (productImage != "") {
                Global.loadImage(requireActivity(), offerProductImage, productImage)
            } else {
                offerProductImage.setImageResource(R.drawable.image_placeholder_new)
            }

            // The size is shown without trailing zeros, followed by the unit's short name; for
            // example, size "500.00" gives "500" plus a space and the short unit name.
            val productSizeBuilder = StringBuilder()
            val productSize: BigDecimal = try {
                BigDecimal(offerDetails.size)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
            productSizeBuilder.append(productSize.stripTrailingZeros().toPlainString())
            productSizeBuilder.append(" ")
            productSizeBuilder.append(MeasurementUnits.getShortName(offerDetails.unit_name))
            offerProductSize.text = productSizeBuilder.toString()

            // Discount and unit price fall back to zero when they cannot be parsed, which shows a
            // price of 0 and no discount.
            val discountRate: BigDecimal = try {
                BigDecimal(offerDetails.discount_rate)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
            val unitPrice: BigDecimal = try {
                BigDecimal(offerDetails.unit_price)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
            // BigDecimal.compareTo returns only -1, 0 or 1, so this branch covers any discount
            // above zero.
            if (discountRate.compareTo(BigDecimal.ZERO) == 1) {
                ribbonView.visibility = View.VISIBLE
                ribbonView.ribbon.text = discountRate.stripTrailingZeros().toPlainString() + " % OFF"

                tvRupeeSymbol.visibility = View.VISIBLE
                tvAmountPrevious.visibility = View.VISIBLE
                tvAmountPrevious.text = unitPrice.stripTrailingZeros().toPlainString()

                // The discount amount is rate times price over 100. For a price of 250 at 12
                // percent that is 30, leaving 220. The division by 100 always has an exact decimal
                // result.
                val disAmt = discountRate.multiply(unitPrice).divide(BigDecimal(100))
                val reducedAmount = unitPrice.subtract(disAmt)
                // The reduced price is rounded to whole units, half up. For example, 199.99 at 15
                // percent leaves 169.9915, which is shown as 170.
                val rAmt = reducedAmount.setScale(0, RoundingMode.HALF_UP)
                offerAmount.text = rAmt.toPlainString()
            } else {
                ribbonView.visibility = View.INVISIBLE
                tvRupeeSymbol.visibility = View.GONE
                tvAmountPrevious.visibility = View.GONE
                offerAmount.text = unitPrice.stripTrailingZeros().toPlainString()
            }

            productLayoutView.setOnClickListener(OfferClickListener(0, this, offerDetails))

            // A product already in the cart shows its count controls; otherwise the add button is
            // shown and the hidden counter is preset to "1".
            if (offerDetails.cart_quantity > 0) {
                cartQuantityTextView.text = offerDetails.cart_quantity.toString()
                addLayout.visibility = View.INVISIBLE
                countLayout.visibility = View.VISIBLE
            } else {
                cartQuantityTextView.text = "1"
                addLayout.visibility = View.VISIBLE
                countLayout.visibility = View.INVISIBLE
            }

            // Entries built by onResponse always carry a stock value, so the null branch applies
            // only to other sources.
            val totalStock = offerDetails.total_stock

            if (totalStock != null) {
                // A stock at or below Global.STOCK_THRESHOLD_VALUE disables adding and both
                // quantity buttons, while the card stays clickable.
                if (totalStock.compareTo(Global.STOCK_THRESHOLD_VALUE) < 1) {
                    addLayout.isEnabled = false
                    imgBtnAdd.isEnabled = false
                    imgBtnRemove.isEnabled = false
                } else {
                    addLayout.isEnabled = true
                    imgBtnAdd.isEnabled = true
                    imgBtnRemove.isEnabled = true
                }
            } else {
                // Disable buttons by default when totalStock is null
                addLayout.isEnabled = false
                imgBtnAdd.isEnabled = false
                imgBtnRemove.isEnabled = false
            }

            // The count controls are shown before the request answers, and the reload in
            // onCartResponse then redraws the card from server data.
            addLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    addLayout.visibility = View.INVISIBLE
                    countLayout.visibility = View.VISIBLE

                    // The cart response comes back to the fragment's onCartResponse, which reloads
                    // both offers and random products.
                    CartRequest.addToCart(
                        requireContext(),
                        requireActivity(),
                        tvProductDetailsID.text.toString().trim(),
                        tvOfferDetailsID.text.toString().trim(),
                        "1",
                        this@HomeFragment,
                        false
                    )
                }
            })

            // Mode 0 is given to the add button and mode 1 to the remove button; both pass the
            // counter and the two hidden ID views.
            imgBtnAdd.setOnClickListener(
                HomeCartClickListener(
                    0,
                    this@HomeFragment,
                    cartQuantityTextView, tvProductDetailsID, tvOfferDetailsID
                )
            )
            imgBtnRemove.setOnClickListener(
                HomeCartClickListener(
                    1,
                    this@HomeFragment,
                    cartQuantityTextView, tvProductDetailsID, tvOfferDetailsID
                )
            )

            offerProductsList.addView(productLayoutView)
        }

        // The see-all text and the banner image use modes 1 and 2 of OfferClickListener with the
        // whole offer, while cards use mode 0 with their own entry.
        tvSeeAll.setOnClickListener(OfferClickListener(1, this@HomeFragment, offer))
        offerImage.setOnClickListener(OfferClickListener(2, this@HomeFragment, offer))

        offersLayout.addView(offerLayoutView)
    }

    /**
     * A new adapter replaces the previous suggestions on every response, and the dropdown is
     * opened explicitly.
     */
    override fun onSearchResponse(search_filter_list: ArrayList<SearchFilter>) {
        val searchViewAdapter: ArrayAdapter<SearchFilter> = ArrayAdapter<SearchFilter>(
            requireContext(),
            R.layout.search_view_row,
            R.id.txtSearchString,
            search_filter_list
        )
        searchView.setAdapter(searchViewAdapter)
        searchView.showDropDown()
        // The item listener is reassigned on each response, but it reads the item from the adapter
        // current at click time.
        searchView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Clearing the text leaves fewer than three characters, so afterTextChanged sends
                // no new request.
                searchView.setText("")
                searchView.dismissDropDown()
                // The selected SearchFilter is passed whole as the "SearchFilter" extra to the
                // search screen.
                val searchFilter = searchView.adapter.getItem(position) as SearchFilter

                val intent = Intent(getContext(), SearchActivityNew::class.java)
                intent.putExtra("SearchFilter", searchFilter)
                Global.startActivity(requireContext(), requireActivity(), intent)
            }
        }
    }

    /**
     * Reveals the carousel and sets its page count to the number of banners before show is called,
     * so HomeBannerListener has pages to fill.
     */
    override fun onBannerResponse(banner_list: ArrayList<Banner>) {
        carouselView.visibility = View.VISIBLE
        shimmerViewContainer.visibility = View.GONE

        carouselView.size = banner_list.size
        carouselView.setCarouselViewListener(HomeBannerListener(carouselView, this, banner_list))
        carouselView.show()
    }

    /**
     * Handles results of cart actions sent from offer cards; on failure nothing is refreshed and
     * the card keeps whatever it showed.
     */
    override fun onCartResponse(status: Boolean, product_details_id: String) {
        if (status) {
            // invalidateOptionsMenu makes the activity rebuild its options menu, so anything in it
            // that depends on the cart is read again.
            requireActivity().invalidateOptionsMenu()

            // Both sections are reloaded from the server, so offer cards and grid tiles show the
            // new cart quantity.
            loadOffers()

            GetRandomProducts().fetchRandomProducts()
        }
    }

    /**
     * Owns the random product grid: it requests products, caches them in randomProducts, builds
     * the tiles and handles cart results from tiles built here.
     */
    inner class GetRandomProducts : GetProductsListener, CartResponse, GetCartQuantityListener {
        /**
         * Exposes the enclosing fragment to code that holds only this inner object.
         */
        val fragment: HomeFragment get() = this@HomeFragment
        /**
         * Replaced by each products response and changed in place by updateCartQuantity, and it is
         * the only data loadProducts reads.
         */
        var randomProducts: ArrayList<Product> = ArrayList<Product>()

        /**
         * Sends the same encrypted customer ID and pincode as loadOffers; the result arrives in
         * onProductsResponse.
         */
        fun fetchRandomProducts() {
            val params = HashMap<String, String>()
            params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(requireContext()))
            params[Global.encrypt("pincode")] = Global.encrypt(Global.getPincode(requireContext()))

            GetProducts(requireContext(), requireActivity(), URLPaths.GET_RANDOM_PRODUCTS, params, this, false).sendRequest()
        }

        /**
         * The response list becomes the cache outright, and the grid is rebuilt from it.
         */
        override fun onProductsResponse(products_list: ArrayList<Product>) {
            randomProducts = products_list
            loadProducts()
        }

        /**
         * Builds one tile per cached product; each tile has a size spinner, price views and cart
         * controls whose updates come back to this object.
         */
        private fun loadProducts() {
            // loadProducts reruns after every quantity update, so the grid is emptied before it is
            // rebuilt. The sizes the old tiles show are chosen again on the new ones.
            val shownDetailsIds = (0 until productsGrid.childCount).map { productsGrid.getChildAt(it).findViewById<TextView>(R.id.tvProductDetailsID).text.toString() }
            productsGrid.removeAllViews()

            for (i in randomProducts.indices) {
                // Tiles are inflated from requireContext, so the fragment must still be attached
                // when a response or cart callback calls this method.
                val colView = LayoutInflater.from(requireContext()).inflate(R.layout.product_item_view_6, null)

                val ribbonView = colView.findViewById<ShimmerRibbonView>(R.id.ribbon_view)
                val llDetailsLayout = colView.findViewById<LinearLayout>(R.id.details_layout)
                val ivProductImage = colView.findViewById<ImageView>(R.id.ivProductImage)
                val tvProductName = colView.findViewById<TextView>(R.id.tvProductName)
                val tvRupeeSymbol = colView.findViewById<TextView>(R.id.tvRupeeSymbol)
                val tvAmountPrevious = colView.findViewById<TextView>(R.id.tvAmountPrevious)
                val tvAmount = colView.findViewById<TextView>(R.id.tvAmount)
                val addLayout = colView.findViewById<LinearLayout>(R.id.add_layout)
                val countLayout = colView.findViewById<LinearLayout>(R.id.count_layout)
                val imgBtnRemove = colView.findViewById<ImageButton>(R.id.imgBtnRemove)
                val cartQuantityTextView = colView.findViewById<TextView>(R.id.tvCount)
                val imgBtnAdd = colView.findViewById<ImageButton>(R.id.imgBtnAdd)
                val tvProductDetailsID = colView.findViewById<TextView>(R.id.tvProductDetailsID)
                val tvOfferDetailsID = colView.findViewById<TextView>(R.id.tvOfferDetailsID)
                val onOfferView = colView.findViewById<ShimmerRibbonView>(R.id.on_offer_view)
                val ratingLayout = colView.findViewById<LinearLayout>(R.id.rating_layout)
                val tvRating = colView.findViewById<TextView>(R.id.tvRating)
                val tvProductID = colView.findViewById<TextView>(R.id.tvProductID)
                val spinner = colView.findViewById<Spinner>(R.id.spSize)
                val tvSoldOut = colView.findViewById<TextView>(R.id.tvSoldOut)

                val product = randomProducts[i]
                tvRupeeSymbol.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                tvAmountPrevious.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)

                val image = product.image
                if (image != "") {
                    Global.loadImage(requireContext(), ivProductImage, image)
                } else {
                    ivProductImage.setImageResource(R.drawable.image_placeholder_new)
                }

                val productID = product.product_id
                tvProductID.setText(productID)

                var productDetails = product.details

                val spinnerAdapter =
                    ArrayAdapter<ProductDetails>(requireContext(), R.layout.size_view, R.id.tvSize, productDetails)
                spinner.adapter = spinnerAdapter
                // Selects the first size whose ID was shown before the rebuild. indexOfFirst
                // returns -1 when there is no match, which coerceAtLeast turns into the first
                // size. For example, with sizes whose IDs are 41 and 42, where a tile showed 42,
                // index 1 is selected.
                spinner.setSelection(productDetails.indexOfFirst { it.product_details_id in shownDetailsIds }.coerceAtLeast(0))

                tvProductName.setText(
                    if (Global.getCurrentLocale(requireContext()) == "mr")
                        product.product_name_marathi
                    else
                        product.product_name
                )

                val avg_rating = product.avg_rating
                val avgRating: BigDecimal = try {
                    BigDecimal(avg_rating)
                } catch (e: Exception) {
                    BigDecimal.ZERO
                }
                // As on the offer cards, a zero or unparseable rating is hidden with INVISIBLE,
                // and others are shown to one decimal without trailing zeros.
                if (avgRating.compareTo(BigDecimal.ZERO) == 0) {
                    ratingLayout.setVisibility(View.INVISIBLE)
                } else {
                    val rating: String = avgRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                    ratingLayout.setVisibility(View.VISIBLE)
                    tvRating.setText(rating)
                }

                // Only the details area opens the product screen, and it passes the product ID and
                // the displayed name as extras.
                llDetailsLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val intent = Intent(getContext(), ProductDetailActivity::class.java)
                        intent.putExtra("ProductID", tvProductID.text.toString().trim())
                        intent.putExtra("ProductName", tvProductName.text.toString().trim())
                        Global.startActivity(requireContext(), requireActivity(), intent)
                    }
                })

                // Price, ribbon, IDs, counts and button states for the chosen size are handed to
                // the selection listener with every view it needs.
                spinner.onItemSelectedListener = ProductSizeSelectedListener(
                    spinner,
                    tvProductDetailsID,
                    cartQuantityTextView,
                    addLayout,
                    countLayout,
                    onOfferView,
                    tvOfferDetailsID,
                    ribbonView,
                    tvRupeeSymbol,
                    tvAmountPrevious,
                    tvAmount,
                    tvSoldOut,
                    imgBtnAdd,
                    imgBtnRemove
                )

                // The add button reads the IDs from the hidden views when clicked, so it uses the
                // size selected at that moment; results go to this object's onCartResponse.
                addLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        addLayout.setVisibility(View.INVISIBLE)
                        countLayout.setVisibility(View.VISIBLE)

                        CartRequest.addToCart(
                            requireContext(),
                            requireActivity(),
                            tvProductDetailsID.text.toString().trim(),
                            tvOfferDetailsID.text.toString().trim(),
                            "1",
                            this@GetRandomProducts,
                            false
                        )
                    }
                })

                // Quantity buttons report to this inner object rather than to the fragment, so
                // their results take the quantity lookup path below.
                imgBtnAdd.setOnClickListener(
                    CartQuantityClickListener(
                        0,
                        this, cartQuantityTextView, tvProductDetailsID, tvOfferDetailsID
                    )
                )
                imgBtnRemove.setOnClickListener(
                    CartQuantityClickListener(
                        1,
                        this, cartQuantityTextView, tvProductDetailsID, tvOfferDetailsID
                    )
                )

                // A column spec weight of 1 with an undefined start lets the grid place tiles in
                // order and share spare width among columns.
                val layoutParams = GridLayout.LayoutParams()
                layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                productsGrid.addView(colView, layoutParams)
            }

            // Sizes are known only after layout, so cell sizes are set in a global layout listener
            // instead of while the children are added. It runs once, as setting the sizes lays the
            // grid out again.
            productsGrid.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                // For example, a grid 1000 wide and 1800 high with 2 columns and 3 rows gives
                // cells of 500 by 600. Each child is set to 490 by 590 with 5 on every side, so it
                // fills its cell.
                override fun onGlobalLayout() {
                    productsGrid.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val gridWidth: Int = productsGrid.width
                    val gridHeight: Int = productsGrid.height
                    val columns: Int = productsGrid.getColumnCount()
                    val rows: Int = productsGrid.getRowCount()
                    // An empty product list leaves no rows to size.
                    if (rows == 0) return

                    // The grid's full width and height are split evenly among columns and rows.
                    // Children are addressed row by row as row * columns + col; a last row that is
                    // not full ends at the last child.
                    val cellWidth = gridWidth / columns
                    val cellHeight = gridHeight / rows

                    for (row in 0..<rows) {
                        for (col in 0..<columns) {
                            // With 2 columns and 5 tiles, row 2 column 1 maps to index 5, which
                            // has no child, so the inner loop ends there.
                            val index = row * columns + col
                            val child: View = productsGrid.getChildAt(index) ?: break

                            val params = child.layoutParams as GridLayout.LayoutParams
                            params.width = cellWidth-10
                            params.height = cellHeight-10

                            params.setMargins(5, 5, 5, 5)

                            // Reassigning the layout params makes the child request a new layout
                            // with the new size.
                            productsGrid.getChildAt(index).layoutParams = params
                        }
                    }
                }
            })
        }

        /**
         * Handles results of cart actions from grid tiles. The new quantity comes from the server
         * for a logged-in user and from local preferences for a guest.
         */
        override fun onCartResponse(status: Boolean, product_details_id: String) {
            if (status) {
                requireActivity().invalidateOptionsMenu()

                // The final true argument differs from the other requests in this file; the
                // quantity arrives in onQuantityResponse.
                if (Global.isLogin(requireContext())) {
                    GetCartQuantity(
                        requireContext(),
                        requireActivity(),
                        URLPaths.PRODUCT_CART_QUANTITY, product_details_id,
                        this,
                        true
                    ).sendRequest()
                } else {
                    // A guest's quantity is read back from local preferences; text that is not an
                    // integer is ignored and the quantity stays 0.
                    val cartPref = AddToCartPref(requireContext())
                    var quantity = 0
                    val qty = cartPref.getQuantity(product_details_id)
                    try {
                        quantity = qty.toInt()
                    } catch (e: Exception) {
                    }
                    updateCartQuantity(product_details_id, quantity)
                }
            }
        }

        /**
         * Delivers the server's quantity for one product details ID to the shared update path.
         */
        override fun onQuantityResponse(product_details_id: String, quantity: Int) {
            updateCartQuantity(product_details_id, quantity)
        }

        /**
         * Writes the new quantity into the cached entry with that ID, then reloads offers from the
         * server and rebuilds the grid from the cache.
         */
        fun updateCartQuantity(productDetailsID: String, quantity: Int) {
            var productIndex = 0
            while (productIndex < randomProducts.size) {
                val product: Product = randomProducts.get(productIndex)
                val productDetails = product.details
                var detailsIndex = 0
                while (detailsIndex < productDetails.size) {
                    // IDs are matched as strings against each product's details, whatever size the
                    // tile currently shows.
                    if (productDetails.get(detailsIndex).product_details_id == productDetailsID) {
                        val details: ProductDetails = productDetails.get(detailsIndex)
                        details.cart_quantity = quantity
                        productDetails.set(detailsIndex, details)
                        product.details = productDetails
                        randomProducts.set(productIndex, product)

                        // Offers are reloaded as well, so an offer card for the same product shows
                        // the new quantity.
                        loadOffers()
                        loadProducts()

                        // break leaves only the inner loop, so the outer loop still checks the
                        // remaining products and reloads again if another one holds the same ID.
                        break
                    }
                    detailsIndex++
                }
                productIndex++
            }
        }
    }

    /**
     * Only the status, title and banner are used. Nothing changes when status is false, so the
     * section keeps its layout visibility.
     */
    override fun onFlatOfferResponse(status: Boolean, title: String, min_amount: BigDecimal, from_date: String, to_date: String, banner: String, balance: BigDecimal, description: String, amount: BigDecimal, products: String) {
        if (status) {
            flatOfferLayout.visibility = View.VISIBLE
            offerTitle.text = title

            // As with offer banners, a non-empty name is appended to the offer banner base path,
            // and an empty one shows the placeholder.
            if (banner != "") {
                Global.loadImage(requireActivity(), flatOfferImage, URLPaths.OFFER_BANNERS_PATH + banner)
            } else {
                flatOfferImage.setImageResource(R.drawable.image_placeholder_new)
            }
        }
    }
}
