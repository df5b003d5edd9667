// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links-ktx), which no registry here serves: only the members this app calls.
package com.google.firebase.dynamiclinks.ktx

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase

private val instance = FirebaseDynamicLinks()

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = instance

/**
 * Builds the link here, with no link service: domainUriPrefix + "/?link=" + the encoded deep link,
 * then "android_package" and "android_min_version" when Android parameters were given. The task
 * fails when the deep link or the domain prefix is missing.
 */
fun FirebaseDynamicLinks.shortLinkAsync(init: DynamicLink.Builder.() -> Unit): Task<ShortDynamicLink> {
    val builder = DynamicLink.Builder()
    return try {
        builder.init()
        val link = requireNotNull(builder.link) { "The dynamic link has no deep link" }
        val prefix = builder.domainUriPrefix
        require(!prefix.isNullOrBlank()) { "The dynamic link has no domainUriPrefix" }
        val uri = Uri.parse(prefix.trimEnd('/') + "/").buildUpon()
            .appendQueryParameter("link", link.toString())
        builder.androidParameters?.let {
            uri.appendQueryParameter("android_package", it.packageName)
            if (it.minimumVersion > 0) uri.appendQueryParameter("android_min_version", it.minimumVersion.toString())
        }
        Tasks.forResult(ShortDynamicLink(uri.build()))
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

/** Names the Android app that opens the link; [init] sets its minimum version. */
fun DynamicLink.Builder.androidParameters(
    packageName: String,
    init: DynamicLink.AndroidParameters.Builder.() -> Unit,
) {
    androidParameters = DynamicLink.AndroidParameters.Builder(packageName).apply(init)
}
