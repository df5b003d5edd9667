/*
 * When the short dynamic link is built, dismisses the given dialog and passes the short link, as a
 * string, to the home activity's share method.
 */
package app.listeners.home

import android.app.Dialog
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.fennotro.ecommerce.activity.home.HomeActivity

class ShareLinkSuccessListener(
    private val activity: HomeActivity,
    private val dialog: Dialog,
): OnSuccessListener<ShortDynamicLink> {
    override fun onSuccess(link: ShortDynamicLink) {
        dialog.dismiss()

        activity.share(link.shortLink.toString())
    }
}
