/*
 * Shows the no-account screen and starts the logo_animation resource on the account image once the
 * layout is set.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.widget.ImageView
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R

class NoAccountActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_account)

        val mAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_animation)
        findViewById<ImageView>(R.id.account_image).startAnimation(mAnimation)
    }
}
