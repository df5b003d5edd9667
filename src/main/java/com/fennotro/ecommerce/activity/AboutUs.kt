/*
 * Shows a support screen that sets up the toolbar and back button, then sends one contact-details
 * request and fills three containers from the reply. The reply arrives in onResponse, which reads
 * a JSON array of objects with string fields type and value. For each entry it inflates one row
 * into the customer-care, WhatsApp or email container, chosen by type. Entries with any other type
 * are skipped, and rows added before a parse error stay on screen.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONArray

class AboutUs : AppCompatActivity(), ServerResponseListener {
    /**
     * These codes are turned into text before they are compared with each entry's type field, so 2
     * matches "2".
     */
    private val customerCareType = 1
    private val whatsAppType = 2
    private val emailType = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.support)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        // The version text is a fixed literal and is not read from the package.
        findViewById<TextView>(R.id.tvVersion).text = "2.3"

        // This activity is both the context and the response listener, and the parameter map is
        // empty; the result comes back through onResponse.
        val request = ServerRequest(this, this, URLPaths.GET_CONTACT_DETAILS, HashMap(),
                this, true)
        request.execute()
    }

    /**
     * Nothing is shown on error. Each call appends views, so a second successful response would
     * add its rows again.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            try {
                val data = JSONArray(response)
                for (i in 0 until data.length()) {
                    val jsonObject = data.getJSONObject(i)
                    val value = jsonObject.getString("value")
                    val type = jsonObject.getString("type")
                    if (type == customerCareType.toString()) {
                        val customerCareView = LayoutInflater.from(this).inflate(R.layout.customer_care_layout, null)
                        customerCareView.findViewById<TextView>(R.id.tvCustomerCare).text = value
                        findViewById<LinearLayout>(R.id.customer_care_layout).addView(customerCareView)
                    } else if (type == whatsAppType.toString()) {
                        val whatsAppView = LayoutInflater.from(this).inflate(R.layout.whatsapp_contact_layout, null)
                        val tvWhatsAppContact = whatsAppView.findViewById<TextView>(R.id.tvWhatsAppContact)
                        tvWhatsAppContact.text = value
                        // Reads the number from the TextView when it is clicked and trims it
                        // before appending it after the fixed 91 prefix; for example, " 9876543210
                        // " becomes ...send?phone=919876543210.
                        tvWhatsAppContact.setOnClickListener {
                            val uri = StringBuilder("https://api.whatsapp.com/send?phone=91")
                                    .append(tvWhatsAppContact.text.toString().trim()).toString()
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                            // The chooser with an empty title lets the user pick which app opens
                            // the link.
                            startActivity(Intent.createChooser(intent, ""))
                        }
                        findViewById<LinearLayout>(R.id.whatsapp_contact_layout).addView(whatsAppView)
                    } else if (type == emailType.toString()) {
                        val emailView = LayoutInflater.from(this).inflate(R.layout.email_layout, null)
                        emailView.findViewById<TextView>(R.id.tvEmailID).text = value
                        findViewById<LinearLayout>(R.id.email_layout).addView(emailView)
                    }
                }
            } catch (e: Exception) {
                // An entry with a missing field throws, which stops the loop and skips every later
                // entry.
                e.printStackTrace()
            }
        }
    }
}
