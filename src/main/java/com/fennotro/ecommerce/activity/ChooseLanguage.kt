package com.fennotro.ecommerce.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import kotlinx.android.synthetic.main.activity_choose_language.*

class ChooseLanguage : AppCompatActivity() {
    var languageCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_language)

        supportActionBar?.setTitle(R.string.select_language)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val pref: SharedPreferences = getSharedPreferences("language_pref", MODE_PRIVATE)
        // Without a stored code no button is preselected; a stored code other than "en" or "mr"
        // also leaves both unchecked.
        if (pref.contains("language_code")) {
            languageCode = pref.getString("language_code", "en")!!
            if (languageCode == "en") {
                rbEnglish.isChecked = true
            } else if (languageCode == "mr") {
                rbMarathi.isChecked = true
            }
        }

        btnSave.setOnClickListener {
            // With neither chosen, the app's default language, English, is kept.
            var language = "en"
            if (rbEnglish.isChecked) {
                language = "en"
            } else if (rbMarathi.isChecked) {
                language = "mr"
            }

            val editor: SharedPreferences.Editor = pref.edit()
            editor.putString("language_code", language)
            // commit writes synchronously, so the new code is stored before the app restarts
            // below.
            editor.commit()

            // The locale is applied right away, before the activity finishes and the app restarts.
            Global.setLocale(this, language)

            Toast.makeText(this, R.string.saved_successfully, Toast.LENGTH_LONG).show()
            finish()
            Global.restartApp(this)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
