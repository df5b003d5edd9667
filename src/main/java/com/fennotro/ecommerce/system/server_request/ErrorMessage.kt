/*
 * Turns a failed Volley request into a full-screen error page. It picks a localized title from the
 * error's class and starts ErrorActivity with that title under the "ErrorTitle" extra. Both
 * request classes call this from their error callbacks. The `when` has no else branch, so a
 * VolleyError that matches none of the listed subclasses opens nothing.
 */
package com.fennotro.ecommerce.system.server_request

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.ErrorActivity
import com.fennotro.ecommerce.system.Global

object ErrorMessage {
    /**
     * The context supplies both the string resources and the Intent target. The activity is only
     * passed on to Global.startActivity.
     */
    fun displayErrorMessage(context: Context, activity: Activity, error: VolleyError) {
        when (error) {
            is AuthFailureError -> {
                val intent = Intent(context, ErrorActivity::class.java)
                // ErrorActivity receives only this title. The error's message, status code and
                // cause are not passed on.
                intent.putExtra("ErrorTitle", context.resources.getString(R.string.authentication_failure_error))
                Global.startActivity(context, activity, intent)
            }
            // NoConnectionError is a subclass of NetworkError, so it has to be matched first
            is NoConnectionError -> {
                val intent = Intent(context, ErrorActivity::class.java)
                intent.putExtra("ErrorTitle", context.resources.getString(R.string.no_connection_error))
                Global.startActivity(context, activity, intent)
            }
            is NetworkError -> {
                val intent = Intent(context, ErrorActivity::class.java)
                intent.putExtra("ErrorTitle", context.resources.getString(R.string.network_error))
                Global.startActivity(context, activity, intent)
            }
            is ParseError -> {
                val intent = Intent(context, ErrorActivity::class.java)
                intent.putExtra("ErrorTitle", context.resources.getString(R.string.parse_error))
                Global.startActivity(context, activity, intent)
            }
            is ServerError -> {
                val intent = Intent(context, ErrorActivity::class.java)
                intent.putExtra("ErrorTitle", context.resources.getString(R.string.server_error))
                Global.startActivity(context, activity, intent)
            }
            is TimeoutError -> {
                val intent = Intent(context, ErrorActivity::class.java)
                intent.putExtra("ErrorTitle", context.resources.getString(R.string.timeout_error))
                Global.startActivity(context, activity, intent)
            }
        }
    }
}
