/*
 * Fetches the sub-categories of one category. sendRequest posts the encrypted category id through
 * ServerRequest and registers this object as the response listener. onResponse then parses the
 * JSON array answer into SubCategory objects and passes them to the listener, tagged with the
 * requested id. One instance serves one category, because that id comes from the constructor.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.SubCategory
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

/**
 * Same request as GetSubCategories, but the answer carries category_id, so one listener can serve
 * several requests.
 */
class GetCategorySubCategories(
    private val context: Context,
    private val activity: Activity,
    private val url: String,
    private val category_id: String,
    private val listener: GetCategorySubCategoriesListener,
    private val showDialog: Boolean
) :
    ServerResponseListener {

    /**
     * On error nothing is delivered; bad JSON still delivers the entries parsed before it.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val subCategoryList = arrayListOf<SubCategory>()
            try {
                // A body that is not a JSON array at all, such as a bare status code like 1010,
                // throws here. The listener then receives an empty list.
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    val subCategoryId = jsonObject.getString("sub_category_id")
                    val subCategoryName = jsonObject.getString("sub_category_name")
                    val subCategoryImage = jsonObject.getString("sub_category_img")

                    subCategoryList.add(
                        SubCategory(
                            subCategoryId,
                            subCategoryName,
                            subCategoryImage
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // category_id is the constructor value, not read from the response.
            listener.onSubCategoryResponse(category_id, subCategoryList)
        }
    }

    fun sendRequest() {
        val params = HashMap<String, String>()
        // Both the parameter name and category_id go through Global.encrypt.
        params[Global.encrypt("category_id")] = Global.encrypt(category_id)

        // showDialog is handed on to ServerRequest, and execute starts the request. The answer
        // arrives later through onResponse.
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }

}
