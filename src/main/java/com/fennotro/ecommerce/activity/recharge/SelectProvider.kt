/*
 * Shows a searchable list of providers fetched for the ServiceType extra and returns the chosen
 * one under the "Operator" extra, with the result Intent naming Electricity. The GetOperator
 * response goes to onOperatorResponse, which keeps the full list and displays it. The search
 * listener filters that full list and redisplays the result through displayProviders. Each display
 * builds a new OperatorAdapter over the provider_view layout and reapplies the OperatorCode extra
 * as the selection. onContinueClick reads the selection from whichever adapter the list holds at
 * that moment.
 */
package com.fennotro.ecommerce.activity.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Operator
import com.fennotro.ecommerce.system.adapters.OperatorAdapter
import com.fennotro.ecommerce.system.requests.GetOperator
import com.fennotro.ecommerce.system.requests.GetOperatorListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.util.Locale

class SelectProvider : AppCompatActivity(), GetOperatorListener {
    /**
     * Holds the full response list. Filtering always starts from it, so deleting characters widens
     * the results again.
     */
    private var allProviderList = ArrayList<Operator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_provider)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).apply {
            setText(R.string.select_provider)
            isSelected = true
        }

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        findViewById<SearchView>(R.id.txtSearch).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Keeps providers whose operator_name contains the query, ignoring case, so "pow"
            // matches a name such as "State Power". An empty query shows the full list.
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.isNotEmpty()) {
                    val filter = ArrayList<Operator>()

                    for (i in 0 until allProviderList.size) {
                        val provider = allProviderList[i]
                        if (provider.operator_name.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))) {
                            filter.add(provider)
                        }
                    }

                    displayProviders(filter)
                } else {
                    displayProviders(allProviderList)
                }
                // Returning false from both callbacks leaves the SearchView to its default
                // handling.
                return false
            }
        })

        if (intent.hasExtra("ServiceType")) {
            val serviceType = intent.getStringExtra("ServiceType")

            val params = HashMap<String, String>()
            // The request is sent only when ServiceType is present; without that extra the list
            // stays empty.
            params[Global.encrypt("service_type")] = Global.encrypt(serviceType!!)

            GetOperator(
                this, this, URLPaths.GET_OPERATOR, params, this, true
            ).sendRequest()
        }
    }

    override fun onOperatorResponse(list: ArrayList<Operator>) {
        allProviderList = list
        displayProviders(list)
    }

    private fun displayProviders(list: ArrayList<Operator>) {
        val adapter = OperatorAdapter(this, R.layout.provider_view, list)
        val lvProviders = findViewById<ListView>(R.id.lvProviders)
        lvProviders.adapter = adapter

        if (intent.hasExtra("OperatorCode")) {
            val operatorCode = intent.getStringExtra("OperatorCode")
            adapter.setSelected(operatorCode!!)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onContinueClick(view: View) {
        val lvProviders = findViewById<ListView>(R.id.lvProviders)
        val adapter = lvProviders.adapter as OperatorAdapter
        // Any index above -1 counts as a selection. Otherwise a snackbar asks the user to pick a
        // provider and the screen stays open.
        if (adapter.getSelectedIndex() > -1) {
            val provider = adapter.getItem(adapter.getSelectedIndex())

            val electricity = Intent(this, Electricity::class.java)
            electricity.putExtra("Operator", provider)
            setResult(Activity.RESULT_OK, electricity)
            finish()
        } else {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_provider))
        }
    }
}
