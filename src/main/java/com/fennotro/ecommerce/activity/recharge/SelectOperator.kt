/*
 * Loads the operators for the service type given in the ServiceType extra into a grid and returns
 * the chosen one to the caller. For prepaid or postpaid mobile, Continue first opens SelectCircle
 * and waits for its result. onActivityResult then pairs the returned Circle with the operator
 * still selected in the grid and finishes with both. For DTH, Continue finishes at once with only
 * the Operator extra. The grid's adapter, set in onOperatorResponse, holds the selection that both
 * steps read.
 */
package com.fennotro.ecommerce.activity.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.ServiceType
import com.fennotro.ecommerce.system.adapters.Circle
import com.fennotro.ecommerce.system.adapters.Operator
import com.fennotro.ecommerce.system.adapters.OperatorAdapter
import com.fennotro.ecommerce.system.requests.GetOperator
import com.fennotro.ecommerce.system.requests.GetOperatorListener
import com.fennotro.ecommerce.system.server_request.URLPaths

class SelectOperator : AppCompatActivity(), GetOperatorListener {

    /**
     * Filled from the ServiceType extra. If the extra is absent it stays empty, no request is
     * sent, and the grid never gets an adapter.
     */
    var service_type = ""
    /**
     * Marks the SelectCircle result in onActivityResult; results with any other request code are
     * ignored there.
     */
    private val selectCircleRequestCode: Int = 4457

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_operator)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).apply {
            setText(R.string.select_operator)
            isSelected = true
        }

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        if (intent.hasExtra("ServiceType")) {
            service_type = intent.getStringExtra("ServiceType")!!

            val params = HashMap<String, String>()
            // Both the parameter name and its value pass through Global.encrypt before the request
            // is built.
            params[Global.encrypt("service_type")] = Global.encrypt(service_type)

            GetOperator(
                this, this, URLPaths.GET_OPERATOR, params, this, true
            ).sendRequest()
        }
    }

    override fun onOperatorResponse(list: ArrayList<Operator>) {
        val adapter = OperatorAdapter(this, R.layout.operator_view, list)
        val gvOperators = findViewById<GridView>(R.id.gvOperators)
        gvOperators.adapter = adapter

        // The OperatorCode extra is passed to setSelected once the adapter holds the list, so an
        // operator chosen earlier can show as selected.
        if (intent.hasExtra("OperatorCode")) {
            val operatorCode = intent.getStringExtra("OperatorCode")
            adapter.setSelected(operatorCode!!)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onContinueClick(view: View) {
        val gvOperators = findViewById<GridView>(R.id.gvOperators)
        // The grid has no adapter until the operator list has loaded, which counts as no selection.
        val adapter = gvOperators.adapter as? OperatorAdapter
        if (adapter != null && adapter.getSelectedIndex() > -1) {
            // For the mobile types, finishing waits until a circle is chosen. A service type other
            // than these and DTH leaves the click without effect.
            if (service_type == ServiceType.PREPAID_MOBILE || service_type == ServiceType.POSTPAID_MOBILE) {
                val selectCircle = Intent(this, SelectCircle::class.java)
                selectCircle.putExtra("IsOperatorActivity", true)
                Global.startActivityForResult(this, selectCircle, selectCircleRequestCode)
            } else if (service_type == ServiceType.DTH) {
                val operator = adapter.getItem(adapter.getSelectedIndex())

                val dth = Intent(this, DTH::class.java)
                dth.putExtra("Operator", operator)
                setResult(Activity.RESULT_OK, dth)
                finish()
            }
        } else {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_operator))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == selectCircleRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val circle = data.getSerializableExtra("Circle") as Circle

            val gvOperators = findViewById<GridView>(R.id.gvOperators)
            val adapter = gvOperators.adapter as OperatorAdapter
            val operator = adapter.getItem(adapter.getSelectedIndex())

            val mobile = Intent(this, Mobile::class.java)
            mobile.putExtra("Operator", operator)
            mobile.putExtra("Circle", circle)
            setResult(Activity.RESULT_OK, mobile)
            finish()
        }
    }
}
