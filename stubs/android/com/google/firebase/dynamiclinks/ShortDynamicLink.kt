// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links-ktx), which no registry here serves: only the members this app calls.
package com.google.firebase.dynamiclinks

import android.net.Uri

/** The link made by shortLinkAsync. */
class ShortDynamicLink(val shortLink: Uri)
