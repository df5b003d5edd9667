/*
 * Shows an error screen whose title and optional message come from the launching intent. The back
 * handler just goes back.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import kotlinx.android.synthetic.main.activity_error.*

class ErrorActivity : AppCompatActivity() {

    fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        setSupportActionBar(toolbar)

        // Without ErrorTitle, the layout's own texts stay unchanged. The message is shown only
        // together with a title.
        if(intent.hasExtra("ErrorTitle")) {
            error_title.text = intent.getStringExtra("ErrorTitle")
            if(intent.hasExtra("ErrorMessage")) {
                error_message.text = intent.getStringExtra("ErrorMessage")
                error_message.visibility = View.VISIBLE
            } else {
                error_message.visibility = View.GONE
            }
        }
    }
}
