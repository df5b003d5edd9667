/*
 * Lists recharge plans handed in as a serialized list and returns the chosen plan's recharge
 * amount to the caller. onCreate sets the toolbar title from the Operator extra and binds the list
 * to a PlansAdapter. Tapping a row ends the activity with RESULT_OK and an Amount extra.
 */
package com.fennotro.ecommerce.activity.recharge

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.adapters.Plans
import com.fennotro.ecommerce.system.adapters.PlansAdapter

class PlansActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        // Both extras are required; without either one the title is not set and the list gets no
        // adapter, so nothing can be chosen.
        if (intent.hasExtra("Plans") && intent.hasExtra("Operator")) {
            findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra("Operator")

            // The extra is taken to be an ArrayList of Plans; any other type fails this cast.
            @Suppress("UNCHECKED_CAST")
            val plans: ArrayList<Plans> = intent.getSerializableExtra("Plans") as ArrayList<Plans>

            val adapter = PlansAdapter(this, R.layout.plan_view, plans)
            val lvPlans = findViewById<ListView>(R.id.lvPlans)
            lvPlans.setAdapter(adapter)

            lvPlans.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                val plan = findViewById<ListView>(R.id.lvPlans).getItemAtPosition(position) as Plans
                val i = Intent(this@PlansActivity, Mobile::class.java)
                i.putExtra("Amount", plan.recharge_amount)
                setResult(RESULT_OK, i)
                finish()
            }
        }
    }
}
