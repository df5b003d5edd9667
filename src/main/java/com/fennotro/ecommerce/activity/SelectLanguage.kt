/*
 * Lets the user choose English or Marathi from a single-choice list, stores the matching code in
 * the language preferences, applies it with Global.setLocale, and finishes with RESULT_OK.
 */
package com.fennotro.ecommerce.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys

class SelectLanguage : AppCompatActivity() {
    /**
     * Back hands over to Global.exitApp instead of just closing this screen.
     */
    override fun onBackPressed() {
        Global.exitApp(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_language)

        supportActionBar!!.setTitle(R.string.select_language)

        // Row order matters: onItemClick maps position 0 to English and 1 to Marathi.
        val languages = arrayOf(
            resources.getString(R.string.english),
            resources.getString(R.string.marathi)
        )

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, languages)
        findViewById<ListView>(R.id.lvLanguage).adapter = adapter

        findViewById<ListView>(R.id.lvLanguage).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    var languageCode = ""
                    // Any other position stores an empty code, though only two rows exist.
                    languageCode = if(position == 0)
                        Global.ENGLISH_LANG_CODE
                    else if(position == 1)
                        Global.MARATHI_LANG_CODE
                    else
                        ""

                    val editor = getSharedPreferences(PrefKeys.LANGUAGE_PREF, MODE_PRIVATE).edit()
                    editor.putString(PrefKeys.LANGUAGE_CODE_KEY, languageCode)
                    // commit writes the code synchronously before the locale is applied and the
                    // screen closes.
                    editor.commit()

                    Global.setLocale(this@SelectLanguage, languageCode)

                    // The intent only travels as result data; setResult doesn't start
                    // MainActivity.
                    val returnIntent = Intent(this@SelectLanguage, MainActivity::class.java)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }

            }
    }
}
