/*
 * Holds the backend's status codes as compile-time constants in a companion object. They are
 * numbered one apart from 1001 to 1054 with no gaps, so each name maps to exactly one value.
 */
package com.fennotro.ecommerce.system.server_request

/**
 * The codes the backend answers with instead of data. Callers compare the decrypted answer with
 * a code's string form, e.g. response == ResponseCodes.SUCCESS.toString().
 */
class ResponseCodes {
    /**
     * const val values are inlined into the code that reads them, so a changed number takes effect
     * only where that code is compiled again. The tests return these same constants as server
     * answers to check the message each one produces.
     */
    companion object {
        const val SUCCESS = 1001
        const val FAILED = 1002
        const val SOMETHING_WENT_WRONG = 1003
        const val INVALID_API_KEY = 1004
        const val EMPTY_API_KEY = 1005
        const val INVALID_TOKEN = 1006
        const val INVALID_RESPONSE = 1007
        /**
         * CUSTOMER_IS_DEACTIVE (1008) and CUSTOMER_DEACTIVE (1009) are separate codes, so a
         * comparison against one does not match the other.
         */
        const val CUSTOMER_IS_DEACTIVE = 1008
        const val CUSTOMER_DEACTIVE = 1009
        const val NO_RECORD_FOUND = 1010
        const val NO_USER_FOUND = 1011
        const val INVALID_USERNAME = 1012
        const val INVALID_PASSWORD = 1013
        const val LOGIN_SOMETHING_WENT_WRONG = 1014
        const val OTP_NOT_SENT = 1015
        const val USERNAME_AVAILABLE = 1016
        const val USERNAME_NOT_AVAILABLE = 1017
        const val PASSWORD_DOES_NOT_MATCH = 1018
        const val OLD_PASSWORD_DOES_NOT_MATCH = 1019
        const val PINCODE_AVAILABLE = 1020
        const val PINCODE_NOT_AVAILABLE = 1021
        const val PINCODE_CHARGES_NOT_FOUND = 1022
        /**
         * STORE_PINCODE_NOT_AVAILABLE (1023) is distinct from PINCODE_NOT_AVAILABLE (1021), so a
         * check for one does not catch the other.
         */
        const val STORE_PINCODE_NOT_AVAILABLE = 1023
        const val NO_CHARGES = 1024
        const val ADDRESS_IN_USE = 1025
        const val ALREADY_IN_WISHLIST = 1026
        const val INVALID_PROMOCODE = 1027
        const val FLAT_OFFER_APPLICABLE = 1028
        const val PAYMENT_TYPE_EMPTY = 1029
        const val RAZORPAY_API_DETAILS_EMPTY = 1030
        const val RAZORPAY_DETAILS_EMPTY = 1031
        const val SIGNATURE_NOT_VERIFIED = 1032
        const val WALLET_SIGNATURE_NOT_VERIFIED = 1033
        const val WALLET_BALANCE_LOW = 1034
        const val ORDER_NOT_DELIVERED = 1035
        const val ORDER_ALREADY_RETURNED = 1036
        const val DATE_OVER = 1037
        const val REFER_CODE_NOT_FOUND = 1038
        const val NOTIF_STATUS_ACTIVE = 1039
        const val NOTIF_STATUS_DEACTIVE = 1040
        const val NOTIF_STATUS_NO_RECORD_FOUND = 1041
        /**
         * The RECHARGE_ codes 1042 to 1044 differ from SUCCESS, SIGNATURE_NOT_VERIFIED and
         * WALLET_BALANCE_LOW, so a comparison against the plain code does not catch them.
         */
        const val RECHARGE_SUCCESS = 1042
        const val RECHARGE_SIGNATURE_NOT_VERIFIED = 1043
        const val RECHARGE_WALLET_BALANCE_LOW = 1044
        const val AMOUNT_NOT_IN_RANGE = 1045
        const val API_BALANCE_LOW = 1046
        const val UNABLE_TO_FETCH_API_BALANCE = 1047
        const val TRY_AFTER_5_MIN = 1048
        const val MINIMUM_AMOUNT_ERROR = 1049
        const val APPLICABLE_FOR_ONLY_FIRST_ORDER = 1050
        const val THIS_PROMOCODE_ALREADY_USED = 1051
        const val NOT_PRODUCTS_FOUND = 1052
        const val NO_PRODUCT_DETAILS_ID_FOUND = 1053
        const val INVALID_OTP = 1054
    }
}
