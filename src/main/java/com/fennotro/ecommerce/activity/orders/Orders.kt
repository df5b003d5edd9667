/*
 * Builds the orders screen: a toolbar title with a back arrow that triggers back navigation, and a
 * ViewPager filled by SectionsPagerAdapter whose pages are mirrored by a TabLayout.
 */
package com.fennotro.ecommerce.activity.orders

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.orders.ui.main.SectionsPagerAdapter
import kotlinx.android.synthetic.main.activity_orders.*

class Orders : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)
        toolbar_title.setText(R.string.orders)
        toolbar_title.isSelected = true
        image_view_back.setOnClickListener{
            onBackPressed()
        }

        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        // setupWithViewPager makes the tabs take their labels from the adapter's getPageTitle and
        // keeps the selected tab and the swiped page in step.
        tabs.setupWithViewPager(viewPager)
    }
}
