/*
 * Loads all categories with no request parameters and converts the server's JSON array into
 * Category objects for a GetCategoriesListener. sendRequest hands this object to ServerRequest as
 * the response callback, and onResponse does the parsing.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.Category
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetCategories(val context : Context, private val activity : Activity, private val url: String, private val listener: GetCategoriesListener, private val showDialog: Boolean) : ServerResponseListener {
    /**
     * A transport error yields no callback. Otherwise the listener is called exactly once, with
     * whatever categories parsed before any exception, since category_id, category_name and
     * category_img are each required and a missing one ends the loop.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val categories : ArrayList<Category> = ArrayList()
            try {
                val jsonArray = JSONArray(response)
                for(i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    val id = jsonObject.getString("category_id")
                    val name = jsonObject.getString("category_name")
                    val img = jsonObject.getString("category_img")

                    categories.add(Category(id, name, img))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onCategoryResponse(categories)
        }
    }

    fun sendRequest() {
        val request = ServerRequest(context, activity, url, HashMap(), this, showDialog)
        request.execute()
    }
}
