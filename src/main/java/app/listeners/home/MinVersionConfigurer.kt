/*
 * Sets the minimum Android app version code for a dynamic link to 22.
 */
package app.listeners.home

import com.google.firebase.dynamiclinks.DynamicLink

object MinVersionConfigurer: (DynamicLink.AndroidParameters.Builder) -> Unit {
    override fun invoke(builder: DynamicLink.AndroidParameters.Builder) {
        builder.minimumVersion = 22
    }
}
