/*
 * Lets the user pick English or Marathi. The stored choice preselects a radio button, and Save
 * writes the chosen code to the language preferences, applies it with Global.setLocale, then
 * closes the screen and restarts the app.
 */
package com.fennotro.ecommerce.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import kotlinx.android.synthetic.main.activity_choose_language.*

class ChooseLanguage : AppCompatActivity() {
    // Holds the code read in onCreate and stays empty when nothing is stored. Save reads the radio
    // buttons, not this field.
    var languageCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_language)

        supportActionBar?.setTitle(R.string.select_language)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val pref: SharedPreferences = getSharedPreferences(PrefKeys.LANGUAGE_PREF, MODE_PRIVATE)
        // With no stored code, or a code other than the two known ones, neither button starts
        // checked.
        if (pref.contains(PrefKeys.LANGUAGE_CODE_KEY)) {
            languageCode = pref.getString(PrefKeys.LANGUAGE_CODE_KEY, Global.ENGLISH_LANG_CODE)!!
            if (languageCode == Global.ENGLISH_LANG_CODE) {
                rbEnglish.isChecked = true
            } else if (languageCode == Global.MARATHI_LANG_CODE) {
                rbMarathi.isChecked = true
            }
        }

        btnSave.setOnClickListener {
            // With neither chosen, the app's default language, English, is kept.
            var language = Global.ENGLISH_LANG_CODE
            if (rbEnglish.isChecked) {
                language = Global.ENGLISH_LANG_CODE
            } else if (rbMarathi.isChecked) {
                language = Global.MARATHI_LANG_CODE
            }

            val editor: SharedPreferences.Editor = pref.edit()
            editor.putString(PrefKeys.LANGUAGE_CODE_KEY, language)
            // commit writes synchronously, so the value is stored before the app is restarted
            // below.
            editor.commit()

            Global.setLocale(this, language)

            Toast.makeText(this, R.string.saved_successfully, Toast.LENGTH_LONG).show()
            finish()
            Global.restartApp(this)
        }
    }

    // The action-bar up arrow acts the same as back.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
