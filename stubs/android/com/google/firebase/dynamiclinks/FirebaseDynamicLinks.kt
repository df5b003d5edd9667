// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links-ktx), which no registry here serves: only the members this app calls.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Reads dynamic links that opened the app; get it through `Firebase.dynamicLinks`. */
class FirebaseDynamicLinks internal constructor() {

    /**
     * The deep link in the "link" query parameter of the intent's data, as links made by
     * shortLinkAsync carry it; the result is null when the intent holds no such link.
     */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        val data = intent?.data
        val link = if (data != null && data.isHierarchical) data.getQueryParameter("link") else null
        return Tasks.forResult(link?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }
}
