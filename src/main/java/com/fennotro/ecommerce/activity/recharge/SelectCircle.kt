/*
 * Lets the user pick a circle from a list fetched from the server, with a search box that narrows
 * the list, and returns the chosen Circle to the calling activity as a result. onCreate sets up
 * the toolbar and the search listener, then starts the GetCircle request. The response arrives in
 * onCircleResponse, which keeps the full list for filtering and shows it. Every display, filtered
 * or not, goes through displayCircles, which builds a fresh adapter and reapplies any preselected
 * circle code. onContinueClick reads the current selection and returns it under the "Circle"
 * extra.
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
import com.fennotro.ecommerce.system.adapters.Circle
import com.fennotro.ecommerce.system.adapters.CircleAdapter
import com.fennotro.ecommerce.system.requests.GetCircle
import com.fennotro.ecommerce.system.requests.GetCircleListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.util.Locale

class SelectCircle : AppCompatActivity(), GetCircleListener {
    /**
     * Set from the IsOperatorActivity extra. It only decides which activity class the result
     * Intent names; the Circle extra is the same either way.
     */
    private var isOperatorActivity: Boolean = false
    /**
     * Holds the unfiltered server list. The search filter always reads from here, so each new
     * query starts from every circle rather than from the last filtered set.
     */
    private var allCircleList = ArrayList<Circle>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_circle)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).apply {
            setText(R.string.select_circle)
            isSelected = true
        }

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        findViewById<SearchView>(R.id.txtSearch).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Matching is a case-insensitive substring test in the default locale, so typing "kar"
            // keeps a circle named "Karnataka". Clearing the box shows the full list again.
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.isNotEmpty()) {
                    val filter = ArrayList<Circle>()

                    for (i in 0 until allCircleList.size) {
                        val circle = allCircleList[i]
                        if (circle.circle_name.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))) {
                            filter.add(circle)
                        }
                    }

                    displayCircles(filter)
                } else {
                    displayCircles(allCircleList)
                }
                return false
            }
        })

        if (intent.hasExtra("IsOperatorActivity")) {
            isOperatorActivity = intent.getBooleanExtra("IsOperatorActivity", false)
        }

        // This activity is passed as the GetCircleListener, so the list this request produces
        // comes back through onCircleResponse.
        GetCircle(
            this, this, URLPaths.GET_CIRCLE, HashMap(), this, true
        ).sendRequest()
    }

    override fun onCircleResponse(list: ArrayList<Circle>) {
        allCircleList = list
        displayCircles(list)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onContinueClick(view: View) {
        val lvCircle = findViewById<ListView>(R.id.lvCircle)
        // The adapter is null until displayCircles has run, which counts as no selection.
        val adapter = lvCircle.adapter as? CircleAdapter
        if (adapter != null && adapter.getSelectedIndex() > -1) {
            val circle = adapter.getItem(adapter.getSelectedIndex())

            if (isOperatorActivity) {
                val operator = Intent(this, SelectOperator::class.java)
                operator.putExtra("Circle", circle)
                // With setResult the target class in the Intent is not launched; the caller
                // receives only the extras through its onActivityResult.
                setResult(Activity.RESULT_OK, operator)
                finish()
            } else {
                val mobile = Intent(this, Mobile::class.java)
                mobile.putExtra("Circle", circle)
                setResult(Activity.RESULT_OK, mobile)
                finish()
            }
        } else {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_circle))
        }
    }

    /**
     * A new adapter carries no selection, so the CircleCode extra is reapplied on every call.
     * After filtering, the selected index refers to the filtered list, and that is the list
     * onContinueClick reads from.
     */
    private fun displayCircles(list: ArrayList<Circle>) {
        val adapter = CircleAdapter(this, R.layout.circle_view, list)
        val lvCircle = findViewById<ListView>(R.id.lvCircle)
        lvCircle.adapter = adapter

        if (intent.hasExtra("CircleCode")) {
            val circleCode = intent.getStringExtra("CircleCode")
            adapter.setSelected(circleCode!!)
        }
    }
}
