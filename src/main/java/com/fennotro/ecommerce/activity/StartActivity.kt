/*
 * This is the landing screen. On create it animates the logo, the app name and three buttons, and
 * each button's click handler opens the next activity through Global.startActivity. Login and
 * register both lead to RegisterActivity, while skip goes straight to HomeActivity. The handlers
 * take a View so that a layout onClick attribute can bind them.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.Global

class StartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // The logo and name load fade_in separately, so each view runs its own Animation instance.
        // The three buttons each use a different animation resource.
        val appLogoAnimation : Animation = AnimationUtils.loadAnimation(this,
            R.anim.fade_in
        )
        val appLogo: ImageView = findViewById(R.id.app_logo)
        appLogo.startAnimation(appLogoAnimation)

        val appNameAnimation : Animation = AnimationUtils.loadAnimation(this,
            R.anim.fade_in
        )
        val appName: TextView = findViewById(R.id.app_name)
        appName.startAnimation(appNameAnimation)

        val loginAnimation: Animation = AnimationUtils.loadAnimation(this,
            R.anim.app_name_animation
        )
        val login: Button = findViewById(R.id.login)
        login.startAnimation(loginAnimation)

        val registerAnimation: Animation = AnimationUtils.loadAnimation(this,
            R.anim.second_button_animation
        )
        val register: Button = findViewById(R.id.register)
        register.startAnimation(registerAnimation)

        val skipAnimation: Animation = AnimationUtils.loadAnimation(this,
            R.anim.third_button_animation
        )
        val skip: Button = findViewById(R.id.skip)
        skip.startAnimation(skipAnimation)
    }

    /**
     * This opens the same RegisterActivity as onRegisterClick.
     */
    fun onLoginClick(view: View) {
        Global.startActivity(this, this, RegisterActivity::class.java)
    }

    fun onRegisterClick(view: View) {
        Global.startActivity(this, this, RegisterActivity::class.java)
    }

    /**
     * Skip enters HomeActivity without going through registration.
     */
    fun onSkipClick(view: View) {
        Global.startActivity(this, this, HomeActivity::class.java)
    }
}
