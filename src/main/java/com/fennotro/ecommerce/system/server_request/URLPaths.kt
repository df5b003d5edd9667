/*
 * Builds the full server addresses the app requests, each by joining build-time constants from
 * BuildConfig into one string held by the URLPaths singleton. Two prefixes are assembled first: a
 * root address, and an API base made of the root plus a base segment. Images, invoices and terms
 * hang off the root, while every endpoint in the API section hangs off the base. All values are
 * computed once, when the object is first touched, and stay fixed for the life of the process, so
 * changing an address means changing the build config rather than this code.
 */
package com.fennotro.ecommerce.system.server_request

import com.fennotro.ecommerce.BuildConfig

object URLPaths {

    /**
     * Root prefix for every other value here except OFFER_BANNERS_PATH. It must stay declared
     * first because Kotlin runs the object's property initializers from top to bottom.
     */
    private val rootUrl: String = BuildConfig.ROOT_URL

    /**
     * Plain string concatenation adds no separator, so any slash between root and base has to be
     * part of the BuildConfig values themselves. For example, root "a/" plus base "b/" plus an
     * endpoint "c" gives "a/b/c".
     */
    private val baseUrl: String = rootUrl + BuildConfig.BASE_URL
    /**
     * Image location built on the root, not the API base. INVOICE_PATH below builds on it, so this
     * line must stay above that one.
     */
    val IMAGE_PATH: String = rootUrl + BuildConfig.IMAGE_PATH

    /**
     * Taken as is from BuildConfig with no root prefix, unlike its neighbours, and with its type
     * inferred rather than declared.
     */
    val OFFER_BANNERS_PATH = BuildConfig.OFFER_BANNERS_PATH

    /**
     * Invoice address built on the root. It is separate from INVOICE_PATH, which sits under the
     * image location.
     */
    val INVOICE_URL: String = rootUrl + BuildConfig.INVOICE_URL
    /**
     * Two-level prefix: root, then the image path, then the invoice segment, so this value moves
     * whenever IMAGE_PATH does.
     */
    val INVOICE_PATH = IMAGE_PATH + BuildConfig.INVOICE_PATH

    /**
     * Served from the root, outside the API base.
     */
    val TERMS_AND_CONDITIONS: String = rootUrl + BuildConfig.TERMS_AND_CONDITIONS

    //API url
    val LOGIN: String = baseUrl + BuildConfig.LOGIN

    /**
     * From here on each endpoint is the API base followed by its own segment, so pointing the API
     * at another server only needs the root or base BuildConfig values changed.
     */
    val VERIFY_MOBILE_NUMBER: String = baseUrl + BuildConfig.VERIFY_MOBILE_NUMBER
    val REGISTER: String = baseUrl + BuildConfig.REGISTER
    val VERIFY_USERNAME: String = baseUrl + BuildConfig.VERIFY_USERNAME
    val CATEGORY: String = baseUrl + BuildConfig.CATEGORY
    val SUB_CATEGORY: String = baseUrl + BuildConfig.SUB_CATEGORY
    val GET_OFFERS: String = baseUrl + BuildConfig.GET_OFFERS
    val ALL_CATEGORY: String = baseUrl + BuildConfig.ALL_CATEGORY
    val SUB_CATEGORY_PRODUCTS: String = baseUrl + BuildConfig.SUB_CATEGORY_PRODUCTS
    val SUB_CATEGORY_BRANDS: String = baseUrl + BuildConfig.SUB_CATEGORY_BRANDS
    val PRODUCT_DETAILS: String = baseUrl + BuildConfig.PRODUCT_DETAILS
    val PRODUCT_DETAILS_BY_DETAILS_ID: String = baseUrl +  BuildConfig.PRODUCT_DETAILS_BY_DETAILS_ID
    val BRAND_PRODUCTS: String = baseUrl + BuildConfig.BRAND_PRODUCTS
    val SUB_CATEGORY_PRODUCTS_COUNT: String = baseUrl + BuildConfig.SUB_CATEGORY_PRODUCTS_COUNT
    val BRAND_PRODUCTS_COUNT: String = baseUrl + BuildConfig.BRAND_PRODUCTS_COUNT
    val COUNTRIES: String = baseUrl + BuildConfig.COUNTRIES
    val STATES: String = baseUrl + BuildConfig.STATES
    val DISTRICTS: String = baseUrl + BuildConfig.DISTRICTS
    val ADD_DELIVERY_ADDRESS: String = baseUrl + BuildConfig.ADD_DELIVERY_ADDRESS
    val UPDATE_DELIVERY_ADDRESS: String = baseUrl + BuildConfig.UPDATE_DELIVERY_ADDRESS
    val GET_ADDRESS: String = baseUrl + BuildConfig.GET_ADDRESS
    val ADD_UPDATE_TO_CART: String = baseUrl + BuildConfig.ADD_UPDATE_TO_CART
    val PRODUCT_CART_QUANTITY: String = baseUrl + BuildConfig.PRODUCT_CART_QUANTITY
    val GET_CART_COUNT: String = baseUrl + BuildConfig.GET_CART_COUNT
    val CART_LIST: String = baseUrl + BuildConfig.CART_LIST
    val DELETE_CART: String = baseUrl + BuildConfig.DELETE_CART
    val CHECK_PINCODE: String = baseUrl + BuildConfig.CHECK_PINCODE
    val PLACE_ORDER: String = baseUrl + BuildConfig.PLACE_ORDER
    val CURRENT_ORDERS: String = baseUrl + BuildConfig.CURRENT_ORDERS
    val ORDER_HISTORY: String = baseUrl + BuildConfig.ORDER_HISTORY
    val ORDER_HISTORY_COUNT: String = baseUrl + BuildConfig.ORDER_HISTORY_COUNT
    val ORDER_DETAILS: String = baseUrl + BuildConfig.ORDER_DETAILS
    val TRACK_ORDER: String = baseUrl + BuildConfig.TRACK_ORDER
    val CANCEL_ORDER: String = baseUrl + BuildConfig.CANCEL_ORDER
    val GET_DELIVERY_CHARGES: String = baseUrl + BuildConfig.GET_DELIVERY_CHARGES
    val PROFILE_DETAILS: String = baseUrl + BuildConfig.PROFILE_DETAILS
    val UPDATE_PROFILE: String = baseUrl + BuildConfig.UPDATE_PROFILE
    val CHANGE_PASSWORD: String = baseUrl + BuildConfig.CHANGE_PASSWORD
    val SEARCH_FILTER: String = baseUrl + BuildConfig.SEARCH_FILTER
    val GET_FILTER_COUNT: String = baseUrl + BuildConfig.GET_FILTER_COUNT
    val GET_FILTER_PRODUCTS: String = baseUrl + BuildConfig.GET_FILTER_PRODUCTS
    val ADD_TO_WISHLIST: String = baseUrl + BuildConfig.ADD_TO_WISHLIST
    val REMOVE_FROM_WISHLIST: String = baseUrl + BuildConfig.REMOVE_FROM_WISHLIST
    val CHECK_IN_WISHLIST: String = baseUrl + BuildConfig.CHECK_IN_WISHLIST
    val GET_WISHLIST_PRODUCTS: String = baseUrl + BuildConfig.GET_WISHLIST_PRODUCTS
    /**
     * The Razorpay-named endpoints also sit under the app's own API base, not on a Razorpay host.
     */
    val GENERATE_RAZORPAY_ORDER_ID: String = baseUrl + BuildConfig.GENERATE_RAZORPAY_ORDER_ID
    val VERIFY_PAYMENT_SIGNATURE: String = baseUrl + BuildConfig.VERIFY_PAYMENT_SIGNATURE
    val GET_RAZOR_PAY_KEY: String = baseUrl + BuildConfig.GET_RAZOR_PAY_KEY
    val GET_WALLET_BALANCE: String = baseUrl + BuildConfig.GET_WALLET_BALANCE
    val ADD_MONEY_TO_WALLET: String = baseUrl + BuildConfig.ADD_MONEY_TO_WALLET

    /**
     * These banner endpoints carry the full API base prefix, whereas OFFER_BANNERS_PATH above
     * carries no prefix at all.
     */
    val GET_BANNERS: String = baseUrl + BuildConfig.GET_BANNERS
    val GET_BANNER_PRODUCTS: String = baseUrl + BuildConfig.GET_BANNER_PRODUCTS
    val GET_BANNER_CATEGORY_SUBCATEGORY_BRAND: String = baseUrl + BuildConfig.GET_BANNER_CATEGORY_SUBCATEGORY_BRAND

    /**
     * The same baseUrl pattern applies here. A BuildConfig field missing for any referenced name
     * stops the build, since BuildConfig is generated code resolved at compile time.
     */
    val WALLET_TXN_COUNT: String = baseUrl + BuildConfig.WALLET_TXN_COUNT
    val WALLET_TRANSACTION: String = baseUrl + BuildConfig.WALLET_TRANSACTION
    val GET_OPERATOR: String = baseUrl + BuildConfig.GET_OPERATOR
    val GET_CIRCLE: String = baseUrl + BuildConfig.GET_CIRCLE
    val GET_PLANS: String = baseUrl + BuildConfig.GET_PLANS
    val RECHARGE_URL: String = baseUrl + BuildConfig.RECHARGE_URL
    val GET_DTH_PLANS: String = baseUrl + BuildConfig.GET_DTH_PLANS
    val ELECTRICITY_BILL_FETCH: String = baseUrl + BuildConfig.ELECTRICITY_BILL_FETCH
    val GET_RECHARGE_COUNT: String = baseUrl + BuildConfig.GET_RECHARGE_COUNT
    val GET_RECENT_RECHARGES: String = baseUrl + BuildConfig.GET_RECENT_RECHARGES
    val GET_RECHARGE_BANNERS: String = baseUrl + BuildConfig.GET_RECHARGE_BANNERS
    val FORGOT_PASSWORD: String = baseUrl + BuildConfig.FORGOT_PASSWORD
    val GET_CONTACT_DETAILS: String = baseUrl + BuildConfig.GET_CONTACT_DETAILS
    val NEW_PASSWORD: String = baseUrl + BuildConfig.NEW_PASSWORD
    val GET_NOTIFICATION_STATUS: String = baseUrl + BuildConfig.GET_NOTIFICATION_STATUS
    val CHANGE_NOTIFICATION_STATUS: String = baseUrl +  BuildConfig.CHANGE_NOTIFICATION_STATUS
    val SUBMIT_RATING_REVIEW: String = baseUrl + BuildConfig.SUBMIT_RATING_REVIEW
    val GET_PRODUCT_AVERAGE_RATING: String = baseUrl + BuildConfig.GET_PRODUCT_AVERAGE_RATING
    val GET_CUSTOMER_RATING: String = baseUrl + BuildConfig.GET_CUSTOMER_RATING
    val GET_REVIEW_COUNT: String = baseUrl + BuildConfig.GET_REVIEW_COUNT
    val GET_REVIEWS: String = baseUrl + BuildConfig.GET_REVIEWS
    val DELETE_ADDRESS: String = baseUrl + BuildConfig.DELETE_ADDRESS
    val CHECK_PRODUCT_RETURNABLE: String = baseUrl + BuildConfig.CHECK_PRODUCT_RETURNABLE
    val RETURN_PRODUCTS: String = baseUrl + BuildConfig.RETURN_PRODUCTS
    val GET_REFER_CODE: String = baseUrl + BuildConfig.GET_REFER_CODE
    val GET_REFER_CONDITIONS: String = baseUrl + BuildConfig.GET_REFER_CONDITIONS
    val GET_PROMOCODES: String = baseUrl + BuildConfig.GET_PROMOCODES
    val CHECK_PROMOCODE: String = baseUrl + BuildConfig.CHECK_PROMOCODE
    val GET_CANCELLATION_CHARGES: String = baseUrl + BuildConfig.GET_CANCELLATION_CHARGES
    val VALIDATE_STOCK: String = baseUrl + BuildConfig.VALIDATE_STOCK
    val GET_STORE_ADDRESS: String = baseUrl + BuildConfig.GET_STORE_ADDRESS
    val GET_RANDOM_PRODUCTS: String = baseUrl + BuildConfig.GET_RANDOM_PRODUCTS
    val GET_OTP: String = baseUrl + BuildConfig.GET_OTP
    val LOGIN_REGISTER: String = baseUrl + BuildConfig.LOGIN_REGISTER
    val STORE_PICKUP_CONDITIONS: String = baseUrl + BuildConfig.STORE_PICKUP_CONDITIONS
    val GET_OFFER_WALLET_BALANCE: String = baseUrl + BuildConfig.GET_OFFER_WALLET_BALANCE
    val OFFER_WALLET_TRANSACTION: String = baseUrl + BuildConfig.OFFER_WALLET_TRANSACTION
    val GET_OFFER_TERMS: String = baseUrl + BuildConfig.GET_OFFER_TERMS
    val VALIDATE_FLAT_OFFER: String = baseUrl + BuildConfig.VALIDATE_FLAT_OFFER
    /**
     * Adding an endpoint means declaring a matching BuildConfig field in the Gradle build script
     * and adding a line here in the same baseUrl pattern.
     */
    val VALIDATE_MAX_QUANTITY: String = baseUrl + BuildConfig.VALIDATE_MAX_QUANTITY
}
