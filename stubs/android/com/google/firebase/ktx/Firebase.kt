// Stand-in for the Firebase KTX entry point (com.google.firebase:firebase-common-ktx), which no registry here serves: only the members this app calls.
package com.google.firebase.ktx

/** The receiver of Firebase's Kotlin extensions, such as `Firebase.dynamicLinks`. */
object Firebase
