/*
 * Names of the SharedPreferences files and keys that hold customer, user, cart, notification,
 * pincode and language data, plus helpers that empty those files.
 */
package com.fennotro.ecommerce.system

import android.content.Context

object PrefKeys {
    /**
     * Each getter returns the same literal on every read, but unlike the const vals below, these
     * are not compile-time constants and can't be used in annotations.
     */
    val CUSTOMER_PREF: String
        get() = "customer_pref"

    val C_ID_KEY: String
        get() = "c_id"

    val C_NAME_KEY: String
        get() = "c_name"

    val C_USERNAME_KEY: String
        get() = "c_username"

    val USER_PREF = "user_pref"

    val USERNAME_KEY = "username"

    val PASSWORD_KEY = "password"

    val CART_PREF = "cart_pref"

    val CART_KEY = "cart"

    const val NOTIF_PREF_NAME = "notif_pref"

    const val NOTIF_STRING_KEY = "notif"

    const val PINCODE_PREF = "pincode_pref"

    const val PINCODE_KEY = "pincode"

    const val LANGUAGE_PREF = "language_pref"

    const val LANGUAGE_CODE_KEY = "language_code"

    /**
     * Empties the notification file with commit, which writes synchronously on the calling thread;
     * the returned success flag is ignored.
     */
    fun clearNotifications(context: Context) {
        val pref =
            context.getSharedPreferences(PrefKeys.NOTIF_PREF_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.clear()
        editor.commit()
    }

    /**
     * Clears six files one after another, each with its own synchronous commit, so if a step stops
     * partway the earlier files are already empty; files not named here are left untouched.
     */
    fun deleteAllPreferences(context: Context) {
        val cartSharedPreferences = context.getSharedPreferences(CART_PREF, Context.MODE_PRIVATE)
        val cartSharedPreferencesEdit = cartSharedPreferences.edit()
        cartSharedPreferencesEdit.clear()
        cartSharedPreferencesEdit.commit()

        val customerSharedPreferences = context.getSharedPreferences(CUSTOMER_PREF, Context.MODE_PRIVATE)
        val customerSharedPreferencesEdit = customerSharedPreferences.edit()
        customerSharedPreferencesEdit.clear()
        customerSharedPreferencesEdit.commit()

        val userSharedPreferences = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE)
        val userSharedPreferencesEdit = userSharedPreferences.edit()
        userSharedPreferencesEdit.clear()
        userSharedPreferencesEdit.commit()

        val notificationsSharedPreferences = context.getSharedPreferences(NOTIF_PREF_NAME, Context.MODE_PRIVATE)
        val notificationsSharedPreferencesEdit = notificationsSharedPreferences.edit()
        notificationsSharedPreferencesEdit.clear()
        notificationsSharedPreferencesEdit.commit()

        val pincodeSharedPreferences = context.getSharedPreferences(PINCODE_PREF, Context.MODE_PRIVATE)
        val pincodeSharedPreferencesEdit = pincodeSharedPreferences.edit()
        pincodeSharedPreferencesEdit.clear()
        pincodeSharedPreferencesEdit.commit()

        val languageSharedPreferences = context.getSharedPreferences(LANGUAGE_PREF, Context.MODE_PRIVATE)
        val languageSharedPreferencesEdit = languageSharedPreferences.edit()
        languageSharedPreferencesEdit.clear()
        languageSharedPreferencesEdit.commit()
    }
}
