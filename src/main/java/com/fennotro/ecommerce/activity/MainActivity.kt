/*
 * Decides the launch route: only the GET_MY_KIRANA flavor checks for a saved language. With a
 * saved language it applies the locale and goes home. Without one it opens SelectLanguage for a
 * result and goes home only when that screen returns RESULT_OK. Every other flavor goes straight
 * to home.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.Flavors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys

class MainActivity : AppCompatActivity() {

    fun openHome() {
        Global.startActivity(this, this, HomeActivity::class.java)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one used for SelectLanguage in onCreate; a cancelled or failed
        // result leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            openHome()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val show_language_option = BuildConfig.FLAVOR == Flavors.GET_MY_KIRANA
        if (show_language_option) {
            val sharedPreferences = getSharedPreferences(PrefKeys.LANGUAGE_PREF, MODE_PRIVATE)
            // The contains check means the English default below only applies if the stored value
            // is missing at read time.
            if (sharedPreferences.contains(PrefKeys.LANGUAGE_CODE_KEY)) {
                val languageCode = sharedPreferences.getString(PrefKeys.LANGUAGE_CODE_KEY, Global.ENGLISH_LANG_CODE)
                Global.setLocale(this, languageCode!!)
                openHome()
            } else startActivityForResult(
                Intent(
                    this,
                    SelectLanguage::class.java
                ), 1
            )
        } else {
            openHome()
        }
    }
}
