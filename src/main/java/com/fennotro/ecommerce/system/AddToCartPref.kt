/*
 * Keeps a shopping cart as a JSON array string under PrefKeys.CART_KEY in a private
 * SharedPreferences file. Each entry holds ProductDetailsID, OfferID and Quantity, and Quantity is
 * stored as a string. Adding, decrementing and deleting a single entry all read and parse the
 * whole string, edit the array in memory and write it back with commit, so nothing is cached
 * between calls. When asked, these changes also record the product ID once in
 * Global.changedProductList. The read methods parse the stored string again on each call.
 */
package com.fennotro.ecommerce.system

import android.content.Context
import android.content.SharedPreferences

import com.fennotro.ecommerce.system.adapters.CartItem

import java.math.BigDecimal
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddToCartPref(context: Context) {

    /**
     * deleteAll clears this whole file, so any other key kept in PrefKeys.CART_PREF is lost along
     * with the cart.
     */
    val sharedPref: SharedPreferences = context.getSharedPreferences(PrefKeys.CART_PREF, Context.MODE_PRIVATE)

    /**
     * Appends a new entry with quantity "1" and does not check for an existing entry with the same
     * ID, which is why add_to_cart checks containsProduct first. JSON errors are printed and the
     * array is left as it was.
     */
    fun appendCartItem(jsonArr: JSONArray, product_details_id: String, offer_id: String) {
        try {
            val entry = JSONObject()
            entry.put("ProductDetailsID", product_details_id)
            entry.put("OfferID", offer_id)
            entry.put("Quantity", "1")
            jsonArr.put(entry)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Increments an existing entry or appends a new one, then writes the array back. For example,
     * a stored quantity "2" becomes "3". The offer ID is overwritten with the one passed in, so
     * the last offer added wins.
     */
    fun add_to_cart(product_details_id: String, offer_id: String, change_product_list: Boolean) {
        val jsonArr = if(sharedPref.contains(PrefKeys.CART_KEY)) {
            val jsonStr = sharedPref.getString(PrefKeys.CART_KEY, "")!!
            // This parse is outside any try, so a malformed stored string throws out of
            // add_to_cart and nothing is written.
            val jsonArr = JSONArray(jsonStr)

            if(containsProduct(jsonArr, product_details_id)) {
                try {
                    val index = indexOfProduct(jsonArr, product_details_id)
                    if(index > -1) {
                        val entry = jsonArr.getJSONObject(index)
                        entry.put("ProductDetailsID", product_details_id)
                        entry.put("OfferID", offer_id)

                        val quantity = entry.getString("Quantity")
                        // A quantity that is not a number counts as 0, so "abc" becomes "1" after
                        // the increment.
                        var quantityInt = try { quantity.toInt() } catch (e: Exception) { 0 }
                        quantityInt += 1
                        entry.put("Quantity", quantityInt.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                appendCartItem(jsonArr, product_details_id, offer_id)
            }

            jsonArr
        } else {
            val jsonArr = JSONArray()
            appendCartItem(jsonArr, product_details_id, offer_id)
            jsonArr
        }

        // commit writes synchronously and runs even if the update above failed, in which case the
        // unchanged array is stored again.
        val editor = sharedPref.edit()
        editor.putString(PrefKeys.CART_KEY, jsonArr.toString())
        editor.commit()

        // The contains check keeps each ID in the shared list at most once, however many times the
        // ID is added.
        if(change_product_list) {
            if(!Global.changedProductList.contains(product_details_id)) {
                Global.changedProductList.add(product_details_id)
            }
        }
    }

    /**
     * Returns the index of the first entry whose ID matches, or -1. Unlike containsProduct it lets
     * JSONException through, so an entry without ProductDetailsID stops the scan with an
     * exception.
     */
    @Throws(JSONException::class)
    fun indexOfProduct(jsonArr: JSONArray, product_details_id: String): Int {
        val length = jsonArr.length()
        for(i in 0 until length) {
            val entry = jsonArr.getJSONObject(i)
            val id = entry.getString("ProductDetailsID")

            if(id == product_details_id)
                return i
        }

        return -1
    }

    /**
     * Does the same scan as indexOfProduct but swallows errors: a malformed entry before the match
     * makes it return false.
     */
    fun containsProduct(jsonArr: JSONArray, product_details_id: String): Boolean {
        try {
            val length = jsonArr.length()
            for(i in 0 until length) {
                val entry = jsonArr.getJSONObject(i)
                val id = entry.getString("ProductDetailsID")

                if(id == product_details_id)
                    return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Removes the first matching entry whatever its quantity. It writes back only when that entry
     * was found.
     */
    fun delete(product_details_id: String, change_product_list: Boolean) {
        if(sharedPref.contains(PrefKeys.CART_KEY)) {
            val jsonStr = sharedPref.getString(PrefKeys.CART_KEY, "")!!
            val jsonArr = JSONArray(jsonStr)

            if(containsProduct(jsonArr, product_details_id)) {
                val index = indexOfProduct(jsonArr, product_details_id)
                if(index > -1) {
                    jsonArr.remove(index)

                    val editor = sharedPref.edit()
                    editor.putString(PrefKeys.CART_KEY, jsonArr.toString())
                    editor.commit()

                    if(change_product_list) {
                        if(!Global.changedProductList.contains(product_details_id)) {
                            Global.changedProductList.add(product_details_id)
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the IDs through getCartData before clearing, because clear erases the key they are
     * read from.
     */
    fun deleteAll(change_product_list: Boolean) {
        val cartList = getCartData()
        val size = cartList.size
        for(i in 0 until size) {
            val product_details_id = cartList[i].product_details_id

            if(change_product_list) {
                if(!Global.changedProductList.contains(product_details_id)) {
                    Global.changedProductList.add(product_details_id)
                }
            }
        }

        val editor = sharedPref.edit()
        editor.clear()
        editor.commit()
    }

    /**
     * Builds CartItem objects with only the ID, offer and quantity filled in, and the remaining
     * fields set to empty strings and BigDecimal.ZERO. If parsing fails partway, it returns the
     * items read before the failure.
     */
    fun getCartData(): ArrayList<CartItem> {
        val cartList = ArrayList<CartItem>()
        if(sharedPref.contains(PrefKeys.CART_KEY)) {
            val jsonStr = sharedPref.getString(PrefKeys.CART_KEY, "")!!
            try {
                val jsonArr = JSONArray(jsonStr)
                val length = jsonArr.length()
                for(i in 0 until length) {
                    val entry = jsonArr.getJSONObject(i)
                    val product_details_id = entry.getString("ProductDetailsID")
                    val offer_id = entry.getString("OfferID")
                    val quantity = entry.getString("Quantity")

                    cartList.add(
                        CartItem(
                            product_details_id, offer_id, quantity, "",
                            "", "", "", "", "", "", "",
                            "", "", "", "", "",
                            "", BigDecimal.ZERO
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return cartList
    }

    /**
     * Returns the quantity string of the first matching entry. It returns "" when there is no
     * cart, no match or a parse error.
     */
    fun getQuantity(product_details_id: String): String {
        if(sharedPref.contains(PrefKeys.CART_KEY)) {
            val jsonStr = sharedPref.getString(PrefKeys.CART_KEY, "")!!
            try {
                val jsonArr = JSONArray(jsonStr)
                val length = jsonArr.length()
                for(i in 0 until length) {
                    val entry = jsonArr.getJSONObject(i)
                    if(entry.getString("ProductDetailsID") == product_details_id)
                        return entry.getString("Quantity")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return ""
    }

    /**
     * Sums every entry's quantity, counting non-numeric values as 0. For example, "2", "abc" and
     * "3" give 5.
     */
    val totalQuantity: Int
        get() {
            var quantity = 0
            if(sharedPref.contains(PrefKeys.CART_KEY)) {
                val jsonStr = sharedPref.getString(PrefKeys.CART_KEY, "")!!
                // An empty stored string would make JSONArray throw, so it is treated as an empty
                // cart.
                if(jsonStr != "") {
                    try {
                        val jsonArr = JSONArray(jsonStr)
                        val length = jsonArr.length()
                        for(i in 0 until length) {
                            val entry = jsonArr.getJSONObject(i)
                            val entryQuantity = entry.getString("Quantity")
                            val entryQuantityInt = try { entryQuantity.toInt() } catch (e: Exception) { 0 }
                            quantity += entryQuantityInt
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            return quantity
        }

    /**
     * Decrements the quantity by one with no lower bound and never removes the entry, so "1"
     * becomes "0" and "0" becomes "-1". Removing an entry is left to delete.
     */
    fun remove_from_cart(product_details_id: String, change_product_list: Boolean) {
        if(sharedPref.contains(PrefKeys.CART_KEY)) {
            val jsonStr = sharedPref.getString(PrefKeys.CART_KEY, "")!!
            val jsonArr = JSONArray(jsonStr)

            if(containsProduct(jsonArr, product_details_id)) {
                try {
                    val index = indexOfProduct(jsonArr, product_details_id)
                    if(index > -1) {
                        val entry = jsonArr.getJSONObject(index)
                        val quantity = entry.getString("Quantity")
                        val quantityInt = try { quantity.toInt() } catch (e: Exception) { 0 }
                        entry.put("Quantity", (quantityInt - 1).toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The write and the changed-list update happen whenever the product was found,
                // even if the decrement itself failed.
                val editor = sharedPref.edit()
                editor.putString(PrefKeys.CART_KEY, jsonArr.toString())
                editor.commit()

                if(change_product_list) {
                    if(!Global.changedProductList.contains(product_details_id)) {
                        Global.changedProductList.add(product_details_id)
                    }
                }
            }
        }
    }
}
