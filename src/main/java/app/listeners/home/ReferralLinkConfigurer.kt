package app.listeners.home

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.fennotro.ecommerce.BuildConfig

class ReferralLinkConfigurer(private val referralCode: String): (DynamicLink.Builder) -> Unit {
    override fun invoke(builder: DynamicLink.Builder) {
        // The link and the Android parameters name the same package id, so a package rename must
        // change both. The referral code rides on the link as its referrer.
        builder.link = Uri.parse("https://play.google.com/store/apps/details?id=com.fennotro.mykirana&referrer=$referralCode")
        builder.domainUriPrefix = BuildConfig.DYNAMIC_LINK
        builder.androidParameters("com.fennotro.mykirana", MinVersionConfigurer)
    }
}
