/*
 * Shows the refer-and-earn screen and lets the user share a referral link. onCreate fills the
 * texts with default amounts of 0.00 and asks GetReferCode for the user's code.
 * onReferCodeResponse either shows a dialog that closes the screen or puts the code into
 * tvReferCode and requests the refer conditions. onResponse parses those conditions into
 * shareMessage and the amount texts. The share buttons read the code back from tvReferCode, turn
 * it into a short dynamic link and hand the message and link to a share chooser, so sharing uses
 * whatever code and message have loaded by then.
 */
package com.fennotro.ecommerce.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase
import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.GetReferCode
import com.fennotro.ecommerce.system.requests.GetReferCodeListener
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONObject
import java.util.HashMap

class ReferAndEarn : AppCompatActivity(), GetReferCodeListener, ServerResponseListener {

    /**
     * Set to "Install <app name> App" in onCreate and replaced by the server's text_message once
     * the conditions load; the share success listener reads it only when the link is ready.
     */
    var shareMessage: String = ""
    /**
     * Both click handlers run the same share flow.
     */
    fun onShareClick(view: View) { shareReferralLink() }

    fun onReferNowClick(view: View) { shareReferralLink() }

    fun shareReferralLink() {
        // The progress dialog cannot be cancelled, so it blocks input while the link is built;
        // both the success and failure listeners dismiss it.
        val dialog = Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.show()


        // The code is read back from the TextView, so a share made before onReferCodeResponse sets
        // it uses whatever text the layout holds.
        val referCode = findViewById<TextView>(R.id.tvReferCode).text.toString().trim()
        // The code goes into the referrer query parameter, which RegisterActivity reads from the
        // resolved link; a code ABC12 gives "...&referrer=ABC12".
        val deepLink = "https://play.google.com/store/apps/details?id=com.fennotro.mykirana&referrer=$referCode"

        // Builds a short link under the BuildConfig.DYNAMIC_LINK prefix that wraps the long link,
        // with Android parameters requiring minimum version 1.
        Firebase.dynamicLinks.shortLinkAsync {
            link = Uri.parse(deepLink)
            domainUriPrefix = BuildConfig.DYNAMIC_LINK
            androidParameters("com.fennotro.mykirana") {
                minimumVersion = 1
            }
        }.addOnSuccessListener {

            dialog.dismiss()

            val shortDynamicLink = it.shortLink.toString()

            try {
                val sendIntent = Intent();
                sendIntent.action = Intent.ACTION_SEND;
                sendIntent.type = "text/plain";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name));
                // trimIndent drops the blank first line, so "\nInstall X App\n\n<link>" becomes
                // "Install X App\n\n<link>".
                val message = "\n" + shareMessage + "\n\n"+ shortDynamicLink
                sendIntent.putExtra(Intent.EXTRA_TEXT, message.trimIndent());
                // Any exception while building or starting the chooser is printed and swallowed,
                // and the user sees nothing.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.addOnFailureListener {
            dialog.dismiss()

            // Error
            Global.showDefaultSnackbar(this, resources.getString(R.string.failed_to_create_referral_link))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_and_earn)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).text = resources.getString(R.string.refer_and_earn)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }

        // This is the share text until the server's text_message replaces it in onResponse.
        shareMessage = "Install ${resources.getString(R.string.app_name)} App"

        findViewById<TextView>(R.id.tvProcess1).text =
            "${resources.getString(R.string.refer_process_msg_1)} ${resources.getString(R.string.app_name)} ${resources.getString(R.string.refer_process_msg_1_1)}"

        // Shows placeholder amounts until onResponse supplies refer_income and minimum_amount.
        showReferProcess("0.00", "0.00")

        findViewById<TextView>(R.id.tvProcess3).text = resources.getString(R.string.refer_process_msg_3)

        // Starts the loading chain; the code arrives in onReferCodeResponse.
        GetReferCode(this, this, this, true).sendRequest()
    }

    override fun onReferCodeResponse(refer_code: String) {
        // The server's answer arrives as a string, so the not-found case is found by comparing it
        // with the code's toString form.
        if (refer_code == ResponseCodes.REFER_CODE_NOT_FOUND.toString()) {
            val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.app_logo)
                .setMessage(R.string.refer_code_not_generated_for_your_account)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, { dialogInterface: DialogInterface, i: Int ->
                    finish()
                })
                .create()
            // If showing the dialog throws, the error is printed and the screen stays open.
            try {
                dialog.show()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else {
            findViewById<TextView>(R.id.tvReferCode).text = refer_code
            // No parameters are sent; the reply comes back through onResponse.
            ServerRequest(
                this@ReferAndEarn,
                this@ReferAndEarn,
                URLPaths.GET_REFER_CONDITIONS,
                HashMap<String, String>(),
                this@ReferAndEarn,
                true
            ).execute()
        }
    }

    override fun onResponse(response: String, error: Boolean) {
        // On error nothing changes, and the 0.00 placeholders stay.
        if (!error) {
            try {
                val json = JSONObject(response)

                // If a key is missing, getString throws before shareMessage is assigned, so a
                // partial reply changes none of the fields.
                val minimumAmount = json.getString("minimum_amount")
                val referIncome = json.getString("refer_income")
                val textMessage = json.getString("text_message")
                shareMessage = textMessage

                findViewById<TextView>(R.id.tvReferAmount).text = referIncome
                showReferProcess(referIncome, minimumAmount)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun showReferProcess(refer_income: String, minimum_order: String) {
        // Builds HTML that puts each amount in bold black after the rupee string; income "50" and
        // minimum "500" give "<msg2> <b>… 50</b> <msg2_1> <b>… 500</b> <msg2_2>".
        val string = (resources.getString(R.string.refer_process_msg_2) + " <b><font color=\"#000000\">" +
                       resources.getString(R.string.rupee) + " " + refer_income + "</font></b> " +
                       resources.getString(R.string.refer_process_msg_2_1) + " <b><font color=\"#000000\">" +
                       resources.getString(R.string.rupee) + " " + minimum_order + "</font></b> " +
                       resources.getString(R.string.refer_process_msg_2_2))
        // API 24 and up takes the flags overload; older versions take the one-argument fromHtml.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.tvProcess2).text = Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT)
        } else {
            findViewById<TextView>(R.id.tvProcess2).text = Html.fromHtml(string)
        }
    }
}
