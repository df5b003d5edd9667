/*
 * Keeps a single Volley request queue per process. getInstance uses double-checked locking on the
 * volatile instance, so only the first caller's context is ever used, and only through its
 * application context rather than the activity itself.
 */
package com.fennotro.ecommerce.system.server_request

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * One Volley request queue for the whole process, made on first use from the application context.
 */
class VolleyController private constructor(context: Context) {

    val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    companion object {
        @Volatile
        private var instance: VolleyController? = null

        fun getInstance(context: Context): VolleyController =
            instance ?: synchronized(this) {
                instance ?: VolleyController(context).also { instance = it }
            }
    }
}
