/*
 * Dynamic Links builder action that sets the Android minimum version to 22.
 */
package app.listeners

import com.google.firebase.dynamiclinks.DynamicLink

val minVersionBuilderAction: (DynamicLink.AndroidParameters.Builder) -> Unit = { it.setMinimumVersion(22) }
