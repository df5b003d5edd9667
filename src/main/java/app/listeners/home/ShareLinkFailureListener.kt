/*
 * When creating the short referral link fails, dismisses the given dialog and shows a snackbar on
 * the home activity saying the referral link could not be created.
 */
package app.listeners.home

import android.app.Dialog
import com.google.android.gms.tasks.OnFailureListener
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.mykirana.R

class ShareLinkFailureListener(
    private val activity: HomeActivity,
    private val dialog: Dialog,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        dialog.dismiss()
        Global.showDefaultSnackbar(activity, activity.resources.getString(R.string.failed_to_create_referral_link))
    }
}
