/*
 * Robolectric tests that drive the shop's screens end to end, from choosing a pincode through
 * home, listings, search, product detail, ratings and the wishlist. Replies come from the test
 * server, whose store tables each test seeds or reads, and some tests swap a route's handler. The
 * private helpers sit between the tests and the views: they find views by shown text or id, click
 * them, call idle, and poll until an asynchronous reply has been drawn. Screens started by another
 * screen are taken with next or launched from the started intent, and results go back through
 * receiveResult. Guest tests check the device-side cart preference, while signed-in tests check
 * the server's cart and wishlist rows.
 */
package com.fennotro.ecommerce

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.GridLayout
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.fennotro.ecommerce.activity.BannerActivity
import com.fennotro.ecommerce.activity.BannerActivityNew
import com.fennotro.ecommerce.activity.BrandsActivity
import com.fennotro.ecommerce.activity.BrandsActivityNew
import com.fennotro.ecommerce.activity.CartActivity
import com.fennotro.ecommerce.activity.CategoriesActivity
import com.fennotro.ecommerce.activity.CategoryDetailsActivity
import com.fennotro.ecommerce.activity.FlatOffer
import com.fennotro.ecommerce.activity.OfferActivity
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.activity.RatingsReview
import com.fennotro.ecommerce.activity.SearchActivity
import com.fennotro.ecommerce.activity.SearchActivityNew
import com.fennotro.ecommerce.activity.SelectPincode
import com.fennotro.ecommerce.activity.SubCategoriesActivity
import com.fennotro.ecommerce.activity.SubCategoriesActivityNew
import com.fennotro.ecommerce.activity.Wishlist
import com.fennotro.ecommerce.activity.WishlistNew
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Converter
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.SearchFilter
import com.jama.carouselview.CarouselView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The shop jobs (home, categories and listings, search, product detail, wishlist) against the stand-in. */
@Config(qualifiers = "w411dp-h2400dp")
class ShopJobsTest : ShopTest() {

    /**
     * Saves the pincode, passed through Global.encrypt, in the pincode_pref preferences under
     * pincode. commit writes synchronously, so a screen launched next already finds it.
     */
    private fun choosePincode(pincode: String) =
        context.getSharedPreferences("pincode_pref", 0).edit().putString("pincode", Global.encrypt(pincode)).commit()

    /** A touch on the shown text, taken by the nearest clickable view around it. */
    private fun press(activity: Activity, text: String) {
        // Depth-first search in child order for a shown TextView whose text equals the wanted text
        // exactly; the first match wins.
        fun find(view: View): View? {
            // A view that is INVISIBLE or GONE is skipped along with all its children, so a hidden
            // copy of the same text never matches.
            if (view.visibility != View.VISIBLE) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        // Fails the test at once when no shown view carries the text.
        var view = find(activity.window.decorView) ?: throw AssertionError("no \"$text\" on screen")
        // The matched text is often a plain label inside a clickable row or card, so the click
        // goes to the closest clickable ancestor.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    /** The tile (a child of the list) that shows this product name. */
    private fun tile(list: ViewGroup, name: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvProductName)?.text == name }

    /**
     * Looks the id up with findViewById inside the given view, clicks that child, then idles. The
     * view must contain the id, or the call fails on a null view.
     */
    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Saves a pincode first, then returns home only once the random-products grid holds ten tiles;
     * callers rely on that count having been reached.
     */
    private fun openHome(): HomeActivity {
        choosePincode("411001")
        val home = launch(HomeActivity::class.java)
        waitUntil("random products") { home.findViewById<GridLayout>(R.id.glProducts).childCount == 10 }
        return home
    }

    /** A product tile of the home grid that is in stock (and that has two sizes if asked). */
    private fun tileInStock(home: HomeActivity, sizes: Int = 1): View {
        val grid = home.findViewById<GridLayout>(R.id.glProducts)
        // A lambda rather than a list, because the grid's children are replaced each time it is
        // drawn again; every call reads the current tiles.
        val tiles = { (0 until grid.childCount).map { grid.getChildAt(it) } }
        // A tile's product-details id is filled in once a size has been chosen for it. The test
        // waits for this on every tile before reading stock or sizes.
        waitUntil("sizes chosen") { tiles().all { it.findViewById<TextView>(R.id.tvProductDetailsID).text.isNotEmpty() } }
        // Takes the first tile without the sold-out mark whose size spinner holds at least the
        // asked number of entries, so with sizes = 2 a test can switch to a second size. It throws
        // if there is no such tile.
        return tiles().first { it.findViewById<View>(R.id.tvSoldOut).visibility != View.VISIBLE && it.findViewById<Spinner>(R.id.spSize).count >= sizes }
    }

    private fun shows(activity: Activity, vararg texts: String) = texts.forEach { waitForText(activity, it) }

    /**
     * Compares pixels: the toolbar's cart icon against an icon that Converter.convertLayoutToImage
     * draws for the given count.
     */
    private fun cartBadgeShows(activity: Activity, count: Int): Boolean {
        // Returns false while the cart item or its bitmap icon is not there yet, so waitUntil
        // keeps polling instead of failing.
        val icon = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.cart)?.icon as? BitmapDrawable ?: return false
        return icon.bitmap.sameAs((Converter.convertLayoutToImage(activity, count, R.drawable.ic_shopping_cart_white_24dp) as BitmapDrawable).bitmap)
    }

    private fun pickSuggestion(name: String) {
        // The suggestions drop-down is the latest ListPopupWindow the application has shown.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestListPopupWindow.listView!!
        // populateItems lays out the list's rows so that there is a row to click.
        shadowOf(list).populateItems()
        // Clicks the position whose adapter item reads exactly as name; first throws if that
        // suggestion is missing.
        shadowOf(list).performItemClick((0 until list.adapter.count).first { list.adapter.getItem(it).toString() == name })
        idle()
    }

    /**
     * Finds this customer's cart row for the product-details id in the server store, or null when
     * there is none.
     */
    private fun cartRow(customerId: String, productDetailsId: String) =
        server.store.where("cart", "customer_id", customerId).firstOrNull { it.getString("product_details_id") == productDetailsId }

    @Test
    fun homeAsksForThePincodeThenShowsTheShop() {
        // With no pincode saved, the subtitle asks for a location and a prompt opens.
        val home = launch(HomeActivity::class.java)
        assertEquals("Select location", home.findViewById<Toolbar>(R.id.toolbar).subtitle)
        val prompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Please select pincode", shadowOf(prompt).message)
        // The neutral button starts SelectPincode for a result. The test launches that intent
        // itself, then hands the result back with receiveResult before checking the subtitle and
        // the stored pincode.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        val forResult = shadowOf(home).nextStartedActivityForResult
        assertEquals(SelectPincode::class.java.name, forResult.intent.component!!.className)
        val select = launch(SelectPincode::class.java, forResult.intent)
        type(select, R.id.txtPincode, "411038")
        tap(select, "Save")
        waitUntil("pincode accepted") { select.isFinishing }
        shadowOf(home).receiveResult(forResult.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("Deliver to 411038", home.findViewById<Toolbar>(R.id.toolbar).subtitle)
        assertEquals("411038", Global.getPincode(context))

        // Besides the categories and offers that must show, one offer title must be absent from
        // every shown text.
        shows(home, "Grains", "Oils", "Snacks", "Dairy", "Festive Savings", "Breakfast Deals", "Flat 50 off on orders above 500")
        assertFalse(shownTexts(home).contains("Summer Sale"))
        waitUntil("banners") { home.findViewById<CarouselView>(R.id.carouselView).visibility == View.VISIBLE }
        // Three banners are expected in the carousel once it becomes visible.
        assertEquals(3, home.findViewById<CarouselView>(R.id.carouselView).size)
        waitUntil("random products") { home.findViewById<GridLayout>(R.id.glProducts).childCount == 10 }
    }

    @Test
    fun pincodeMustHaveSixDigitsAndBeServed() {
        // Three refusals come in order: an empty entry, five digits, and then a six-digit pincode
        // the server does not deliver to.
        val select = launch(SelectPincode::class.java)
        tap(select, "Save")
        assertEquals("Please enter pincode", select.findViewById<EditText>(R.id.txtPincode).error)
        type(select, R.id.txtPincode, "41100")
        tap(select, "Save")
        assertEquals("Please enter valid pincode", select.findViewById<EditText>(R.id.txtPincode).error)
        type(select, R.id.txtPincode, "560001")
        tap(select, "Save")
        // The refusal arrives as a dialog after the server answers, so it is polled. The screen
        // stays open and the stored pincode keeps the value "0" that Global.getPincode gives
        // before any pincode is saved.
        waitUntil("refusal") { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { shadowOf(it).message } == "Delivery is not available at selected location" }
        assertFalse(select.isFinishing)
        assertEquals("0", Global.getPincode(context))
    }

    @Test
    fun guestAddsToTheLocalCartFromHome() {
        val home = openHome()
        val tile = tileInStock(home, sizes = 2)
        val name = tile.findViewById<TextView>(R.id.tvProductName).text.toString()
        // The product's sizes are its product_details rows; spinner position 1 is expected to
        // select the second row's id.
        val sizes = server.store.where("product_details", "product_id", tile.findViewById<TextView>(R.id.tvProductID).text.toString())
        val productDetailsId = sizes[1].getString("product_details_id")
        val grid = home.findViewById<GridLayout>(R.id.glProducts)
        tile(grid, name).findViewById<Spinner>(R.id.spSize).setSelection(1)
        idle()
        // The grid is drawn again after each step, with the size chosen before.
        fun secondSize(): View = tile(grid, name)
        assertEquals(productDetailsId, secondSize().findViewById<TextView>(R.id.tvProductDetailsID).text)
        click(secondSize(), R.id.add_layout)
        // A guest's add goes to AddToCartPref, keyed by product-details id with the quantity as a
        // string: add makes "1", plus makes "2", and minus returns it to "1".
        assertEquals("1", AddToCartPref(context).getQuantity(productDetailsId))
        click(secondSize(), R.id.imgBtnAdd)
        assertEquals("2", AddToCartPref(context).getQuantity(productDetailsId))
        assertEquals("2", secondSize().findViewById<TextView>(R.id.tvCount).text)
        // The badge follows the local quantity: it shows 2 after the plus step and 1 after the
        // minus step.
        waitUntil("badge 2") { cartBadgeShows(home, 2) }
        click(secondSize(), R.id.imgBtnRemove)
        assertEquals("1", AddToCartPref(context).getQuantity(productDetailsId))
        waitUntil("badge 1") { cartBadgeShows(home, 1) }
        // The first size was never added, and getQuantity gives an empty string for it.
        assertEquals("", AddToCartPref(context).getQuantity(sizes[0].getString("product_details_id")))
        // Nothing of the guest's cart reaches the server.
        assertTrue(server.store.table("cart").isEmpty())
    }

    @Test
    fun customerAddsToTheServerCartFromHome() {
        // Signed in, the same add goes to the server: a toast confirms it and the store's cart row
        // holds the quantity.
        val customerId = signIn().getString("customer_id")
        val home = openHome()
        val tile = tileInStock(home)
        val productDetailsId = tile.findViewById<TextView>(R.id.tvProductDetailsID).text.toString()
        val name = tile.findViewById<TextView>(R.id.tvProductName).text.toString()
        click(tile, R.id.add_layout)
        waitUntil("added") { ShadowToast.getTextOfLatestToast() == "Added to cart successfully" }
        assertEquals("1", cartRow(customerId, productDetailsId)!!.getString("quantity"))
        val grid = home.findViewById<GridLayout>(R.id.glProducts)
        click(tile(grid, name), R.id.imgBtnAdd)
        // The new count is drawn asynchronously, so it is polled on a tile that is looked up again
        // each time.
        waitUntil("count 2") { tile(grid, name).findViewById<TextView>(R.id.tvCount).text == "2" }
        assertEquals("2", cartRow(customerId, productDetailsId)!!.getString("quantity"))
        waitUntil("badge 2") { cartBadgeShows(home, 2) }

        // An offer's tile adds its offer's price to the cart.
        val offers = home.findViewById<ViewGroup>(R.id.offers_layout)
        // Each offer holds its own product list. runCatching turns the exception from tile into
        // null, so offers without the product are passed over, and firstNotNullOf fails if no
        // offer lists it.
        val offerTile = (0 until offers.childCount).map { offers.getChildAt(it).findViewById<ViewGroup>(R.id.llOfferProducts) }
            .firstNotNullOf { list -> list?.let { runCatching { tile(it, "Butter Cookies") }.getOrNull() } }
        click(offerTile, R.id.add_layout)
        // The row for product-details id 10 must carry offer_details_id 2, which ties the cart
        // entry to the offer.
        waitUntil("offer in cart") { cartRow(customerId, "10")?.getString("offer_details_id") == "2" }
    }

    @Test
    fun cartStepsStayWithinStockAndMaximum() {
        val customerId = signIn().getString("customer_id")
        // Seeds a cart row already at quantity 10 for the offer item before home loads, so the
        // offer tile starts with that count.
        server.store.table("cart").add(JSONObject().put("customer_id", customerId).put("product_details_id", "10")
            .put("offer_details_id", "2").put("quantity", "10"))
        val home = openHome()
        waitForText(home, "Butter Cookies")
        val offers = home.findViewById<ViewGroup>(R.id.offers_layout)
        val offerTile = (0 until offers.childCount).map { offers.getChildAt(it).findViewById<ViewGroup>(R.id.llOfferProducts) }
            .firstNotNullOf { list -> list?.let { runCatching { tile(it, "Butter Cookies") }.getOrNull() } }
        assertEquals("10", offerTile.findViewById<TextView>(R.id.tvCount).text)
        // A step up from 10 is refused with a message, and the server row still reads 10.
        click(offerTile, R.id.imgBtnAdd)
        waitForText(home, "Failed to add to cart")
        assertEquals("10", cartRow(customerId, "10")!!.getString("quantity"))
    }

    @Test
    fun searchSuggestionsLeadToPagedResults() {
        val home = openHome()
        // Typing a query shows suggestions, and picking one opens the results screen titled with
        // that suggestion.
        type(home, R.id.search_view, "rice")
        waitUntil("suggestions") { home.findViewById<AutoCompleteTextView>(R.id.search_view).isPopupShowing }
        pickSuggestion("Rice")
        val search = next(home, SearchActivityNew::class.java)
        shows(search, "Basmati Rice", "Kolam Rice")
        assertEquals("Rice", search.findViewById<TextView>(R.id.toolbar_title).text)

        // The first list's second page is held until Snacks has been picked again: that answer is
        // for the old list.
        val page = server.routes.getValue(BuildConfig.GET_FILTER_PRODUCTS)
        // Opened once the first list has asked for a later page.
        val secondPageAsked = CountDownLatch(1)
        // Opened by the test after Snacks has been picked a second time, which lets the held page
        // through.
        val pickedAgain = CountDownLatch(1)
        // Wraps the existing handler. Only the first request with a non-zero offset is held, for
        // up to ten seconds, and every request is then answered by the original handler.
        server.route(BuildConfig.GET_FILTER_PRODUCTS) { request ->
            if (request["offset"] != "0" && secondPageAsked.count > 0) { secondPageAsked.countDown(); pickedAgain.await(10, TimeUnit.SECONDS) }
            page(request)
        }
        type(search, R.id.search_view, "snack")
        waitUntil("suggestions") { search.findViewById<AutoCompleteTextView>(R.id.search_view).isPopupShowing }
        pickSuggestion("Snacks")
        assertEquals("Snacks", search.findViewById<TextView>(R.id.toolbar_title).text)
        // By this point the first Snacks list has asked for its next page, and that page is being
        // held.
        waitUntil("the second page asked for") { secondPageAsked.count == 0L }
        // Picking a suggestion closes the drop-down, so the test opens it again by hand for the
        // second pick.
        search.findViewById<AutoCompleteTextView>(R.id.search_view).showDropDown()
        pickSuggestion("Snacks")
        // The held page now returns, after the second pick has already started a new list.
        pickedAgain.countDown()
        val list = search.findViewById<RecyclerView>(R.id.rvProducts)
        fun names() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvProductName)?.text?.toString() }
        // The list must hold exactly two pages of four names, in order and none twice: the late
        // page of the replaced list must not be added to the new one. settle runs on every poll.
        waitUntil("two pages, each product once") { settle(); names() == listOf("Glucose Biscuits", "Butter Cookies", "Chivda", "Bhakarwadi") }
    }

    @Test
    fun categoriesLeadToSubCategoriesAndBrands() {
        val categories = launch(CategoriesActivity::class.java)
        shows(categories, "Grains", "Rice, Wheat Flour", "Oils", "Sunflower Oil, Groundnut Oil")
        // Grains is pressed first so that Rice is reached on the same screen, and pressing Rice
        // starts the sub-category listing.
        press(categories, "Grains")
        press(categories, "Rice")
        val subCategory = next(categories, SubCategoriesActivityNew::class.java)
        shows(subCategory, "Annapurna", "Sahyadri", "Basmati Rice", "Kolam Rice")
        val products = subCategory.findViewById<RecyclerView>(R.id.rvProducts)
        // Spinner position 1 selects product-details id 2, which both the local cart and the
        // redrawn card must show.
        tile(products, "Basmati Rice").findViewById<Spinner>(R.id.spSize).setSelection(1)
        idle()
        click(tile(products, "Basmati Rice"), R.id.add_layout)
        assertEquals("1", AddToCartPref(context).getQuantity("2"))
        // settle on each poll lets the list redraw. The redrawn card must keep the second size and
        // show the count 1.
        waitUntil("the card drawn again with its second size") { settle(); tile(products, "Basmati Rice").findViewById<TextView>(R.id.tvCount).text == "1" }
        assertEquals("2", tile(products, "Basmati Rice").findViewById<TextView>(R.id.tvProductDetailsID).text)
        press(subCategory, "Sahyadri")
        val brand = next(subCategory, BrandsActivityNew::class.java)
        // The brand listing loads a second page, and four items in the adapter means both pages
        // arrived.
        waitUntil("two pages") { brand.findViewById<RecyclerView>(R.id.rvProducts).adapter?.itemCount == 4 }
        shows(brand, "Kolam Rice", "Groundnut Oil", "Chivda", "Bhakarwadi")

        // Home reaches the same sub-category listing through the category details screen.
        val home = openHome()
        press(home, "Oils")
        val details = next(home, CategoryDetailsActivity::class.java)
        shows(details, "Sunflower Oil", "Groundnut Oil")
        press(details, "Groundnut Oil")
        shows(next(details, SubCategoriesActivityNew::class.java), "Groundnut Oil", "Sahyadri")
    }

    @Test
    fun bannersOffersAndFlatOfferOpenTheirListings() {
        val home = openHome()
        waitUntil("banners") { home.findViewById<View>(R.id.carouselView).visibility == View.VISIBLE }
        // A tap on the first slide opens a banner listing of products.
        home.findViewById<ViewGroup>(R.id.carouselView).findViewById<View>(R.id.slider_image).performClick()
        shows(next(home, BannerActivityNew::class.java), "Basmati Rice", "Sunflower Oil", "Cow Ghee")
        // Banner listings are launched directly with type and id extras. Type 2 lists categories
        // and type 4 lists a brand, and each entry opens its own listing.
        val categoryBanner = launch(BannerActivityNew::class.java, Intent(context, BannerActivityNew::class.java).putExtra("type", "2").putExtra("id", "2"))
        shows(categoryBanner, "Snacks", "Dairy")
        press(categoryBanner, "Dairy")
        shows(next(categoryBanner, CategoryDetailsActivity::class.java), "Milk", "Ghee")
        val brandBanner = launch(BannerActivityNew::class.java, Intent(context, BannerActivityNew::class.java).putExtra("type", "4").putExtra("id", "3"))
        shows(brandBanner, "Krishna Dairy")
        press(brandBanner, "Krishna Dairy")
        shows(next(brandBanner, BrandsActivityNew::class.java), "Toned Milk", "Cow Ghee", "Buffalo Milk")

        waitForText(home, "Festive Savings")
        // See all on the first offer opens that offer's full listing.
        val offer = home.findViewById<ViewGroup>(R.id.offers_layout).getChildAt(0)
        click(offer, R.id.tvSeeAll)
        val offerList = next(home, OfferActivity::class.java)
        shows(offerList, "Festive Savings", "Basmati Rice", "Butter Cookies")

        // The flat offer's tile opens its details, which show the wallet text and the validity
        // line.
        press(home, "Flat 50 off on orders above 500")
        val flatOffer = next(home, FlatOffer::class.java)
        shows(flatOffer, "Flat 50 off on orders above 500", "Pay up to 50 of your order from your offer wallet.",
            "*Valid between 01-01-2026 and 31-12-2030.")
    }

    @Test
    fun olderListingScreensShowTheirProducts() {
        val customerId = signIn().getString("customer_id")
        // Each of these screens is launched straight from the extras it reads and must list its
        // products from the same store.
        val subCategory = launch(SubCategoriesActivity::class.java, Intent().putExtra("SubCategoryID", "5").putExtra("SubCategoryName", "Biscuits"))
        shows(subCategory, "Biscuits", "Golden Fields", "Glucose Biscuits", "Butter Cookies")
        val brand = launch(BrandsActivity::class.java, Intent().putExtra("BrandID", "4").putExtra("BrandName", "Krishna Dairy").putExtra("BrandImage", "brand_4.png"))
        shows(brand, "Toned Milk", "Cow Ghee", "Buffalo Milk")
        shows(launch(BannerActivity::class.java, Intent().putExtra("type", "2").putExtra("id", "2")), "Snacks", "Dairy")
        shows(launch(BannerActivity::class.java, Intent().putExtra("type", "1").putExtra("id", "1")), "Basmati Rice", "Sunflower Oil", "Cow Ghee")
        val search = launch(SearchActivity::class.java, Intent().putExtra("SearchFilter", SearchFilter("4", "Dairy", "2")))
        shows(search, "Dairy", "Toned Milk", "Cow Ghee", "Buffalo Milk")
        val empty = launch(Wishlist::class.java)
        // With no wishlist rows, the empty layout shows. After two rows are seeded, a freshly
        // launched screen lists both.
        waitUntil("the empty wishlist") { empty.findViewById<View>(R.id.empty_wishlist_layout).visibility == View.VISIBLE }
        for (productId in listOf("2", "11")) server.store.table("wishlist").add(JSONObject().put("customer_id", customerId).put("product_id", productId))
        shows(launch(Wishlist::class.java), "Kolam Rice", "Cow Ghee")
    }

    @Test
    fun homeGridLaysOutAnOddOrEmptyProductList() {
        choosePincode("411001")
        // Removing three products leaves nine, an odd count, for the grid.
        server.store.table("products").removeIf { it.getString("product_id") in setOf("3", "8", "12") }
        val odd = launch(HomeActivity::class.java)
        val grid = odd.findViewById<GridLayout>(R.id.glProducts)
        // The ninth tile sits alone in the last row; a width above zero shows it was laid out and
        // not just added.
        waitUntil("nine products laid out") { settle(); grid.childCount == 9 && grid.getChildAt(8).layoutParams.width > 0 }
        // An empty reply for random products: the page must still load its categories and leave
        // the grid with no children.
        server.route(BuildConfig.GET_RANDOM_PRODUCTS) { JSONArray() }
        val none = launch(HomeActivity::class.java)
        shows(none, "Grains")
        // Several settle passes give any late grid work a chance to run before the count is
        // checked.
        repeat(5) { settle() }
        assertEquals(0, none.findViewById<GridLayout>(R.id.glProducts).childCount)
    }

    @Test
    fun productDetailShowsSizesRatingsAndTakesCartAndWishlist() {
        val customerId = signIn().getString("customer_id")
        val subCategory = launch(SubCategoriesActivityNew::class.java, Intent().putExtra("SubCategoryID", "1").putExtra("SubCategoryName", "Rice"))
        waitForText(subCategory, "Basmati Rice")
        press(subCategory, "Basmati Rice")
        val product = next(subCategory, ProductDetailActivity::class.java)
        // Expects the title with its second-language name, the brand, the return rule, two prices
        // and the first reviews. A further review appears only after Load more.
        shows(product, "Basmati Rice (बासमती तांदूळ)", "Annapurna", "Returnable within 7 days", "106", "120",
            "Kavita Deshmukh", "Sunil Pawar", "Meena Joshi")
        assertEquals("4", product.findViewById<TextView>(R.id.tvRating).text)
        assertFalse(shownTexts(product).contains("Ravi Kulkarni"))
        press(product, "Load more")
        shows(product, "Ravi Kulkarni")

        // Pressing the size text opens a popup menu. Item id 2 then picks the size whose
        // product-details id is 2, with amount 515, and the cart row for id 2 confirms the add.
        press(product, product.findViewById<TextView>(R.id.tvSize).text.toString())
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(2, 0)
        assertEquals("515", product.findViewById<TextView>(R.id.tvAmount).text)
        press(product, "Add to cart")
        waitForText(product, "Go to cart")
        assertEquals("1", cartRow(customerId, "2")!!.getString("quantity"))

        // The icon can be tapped only once a click listener has been set on it, which happens
        // asynchronously, so the test waits for one.
        waitUntil("wishlist checked") { product.findViewById<View>(R.id.ivWishlist).hasOnClickListeners() }
        // The lookup starts from the decor view because ivWishlist is found by id. The first tap
        // adds the product and the second removes it.
        click(product.window.decorView, R.id.ivWishlist)
        waitUntil("wishlisted") { ShadowToast.getTextOfLatestToast() == "Added to wishlist successfully" }
        assertEquals("1", server.store.where("wishlist", "customer_id", customerId).single().getString("product_id"))
        click(product.window.decorView, R.id.ivWishlist)
        waitUntil("removed") { ShadowToast.getTextOfLatestToast() == "Removed from wishlist successfully" }
        assertTrue(server.store.where("wishlist", "customer_id", customerId).isEmpty())
    }

    @Test
    fun guestProductDetailKeepsTheCartOnTheDevice() {
        // A guest opens the product straight from an intent; for a guest, the wishlist icon and
        // Rate now must be hidden.
        val product = launch(ProductDetailActivity::class.java, Intent().putExtra("ProductID", "4").putExtra("ProductName", "Sunflower Oil"))
        shows(product, "Sunflower Oil (सूर्यफूल तेल)", "Not returnable", "No ratings yet", "135")
        assertEquals(View.GONE, product.findViewById<View>(R.id.ivWishlist).visibility)
        assertFalse(shownTexts(product).contains("Rate now"))
        press(product, "Add to cart")
        // The add lands in AddToCartPref under product-details id 6. Go to cart then starts the
        // cart screen, and the server cart stays empty.
        assertEquals("1", AddToCartPref(context).getQuantity("6"))
        press(product, "Go to cart")
        assertEquals(CartActivity::class.java.name, shadowOf(product).nextStartedActivity.component!!.className)
        assertTrue(server.store.table("cart").isEmpty())
    }

    @Test
    fun ratingAndReviewAreCheckedThenShownOnTheProduct() {
        signIn()
        val product = launch(ProductDetailActivity::class.java, Intent().putExtra("ProductID", "11").putExtra("ProductName", "Cow Ghee"))
        // A signed-in customer sees Rate now and an existing average of 5.
        shows(product, "Tastes like home made.", "Rate now")
        assertEquals("5", product.findViewById<TextView>(R.id.tvRating).text)
        // Rate now starts the rating screen for a result. As with the pincode, the test launches
        // it and hands its result back.
        press(product, "Rate now")
        val forResult = shadowOf(product).nextStartedActivityForResult
        val rate = launch(RatingsReview::class.java, forResult.intent)
        // The checks come in order: a missing rating first, then a missing review, and only then
        // the submission.
        tap(rate, "Submit")
        waitForText(rate, "Please give rating")
        rate.findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        tap(rate, "Submit")
        waitForText(rate, "Please write a review")
        type(rate, R.id.txtReview, "Rich and fresh")
        tap(rate, "Submit")
        waitUntil("submitted") { rate.isFinishing }
        assertEquals("Submitted", ShadowToast.getTextOfLatestToast())
        // Once the result is handed back, the new review shows, the average moves from 5 to 4, and
        // the customer's own rating reads 3.
        shadowOf(product).receiveResult(forResult.intent, shadowOf(rate).resultCode, shadowOf(rate).resultIntent)
        shows(product, "Asha Patil", "Rich and fresh")
        waitUntil("average 4") { product.findViewById<TextView>(R.id.tvRating).text == "4" }
        assertEquals("3", product.findViewById<TextView>(R.id.tvCustomerRating).text)
    }

    @Test
    fun wishlistListsAddsToCartAndEmpties() {
        val customerId = signIn().getString("customer_id")
        // Seeds two wishlist rows before home opens; the wishlist screen is reached through the
        // navigation drawer's wishlist item.
        for (productId in listOf("2", "11")) server.store.table("wishlist").add(JSONObject().put("customer_id", customerId).put("product_id", productId))
        val home = openHome()
        home.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_wishlist, 0)
        val wishlist = next(home, WishlistNew::class.java)
        shows(wishlist, "Kolam Rice", "Cow Ghee")
        val list = wishlist.findViewById<RecyclerView>(R.id.rvProducts)
        click(tile(list, "Cow Ghee"), R.id.add_layout)
        waitUntil("added") { ShadowToast.getTextOfLatestToast() == "Added to cart successfully" }
        // Adding from the wishlist creates a server cart row for product-details id 15.
        assertEquals("1", cartRow(customerId, "15")!!.getString("quantity"))
        // The toolbar's delete-all action empties both the screen and the customer's wishlist
        // rows.
        wishlist.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.delete_all, 0)
        waitForText(wishlist, "Your wishlist is empty")
        assertTrue(server.store.where("wishlist", "customer_id", customerId).isEmpty())
    }
}
