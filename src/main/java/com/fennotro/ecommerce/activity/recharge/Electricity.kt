package com.fennotro.ecommerce.activity.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.ServiceType
import com.fennotro.ecommerce.system.adapters.Operator
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONException
import org.json.JSONObject

class Electricity : AppCompatActivity(), ServerResponseListener {

    /**
     * Request codes tell the two results apart in onActivityResult. The values only need to differ
     * from each other and from any other code this activity uses.
     */
    val operatorRequestCode = 5648
    private val rechargeRequestCode = 2001

    companion object {
        /**
         * This must equal the operator name as the picker returns it, character for character. The
         * comparisons use plain `==`, so case and spacing matter.
         */
        private const val msedclName = "MSEDCL MAHARASHTRA"

        /**
         * This is exposed as a getter over the private constant, so callers read the same value
         * that the comparisons in this class use.
         */
        val MSEDCL: String
            get() = msedclName
    }

    /**
     * One selectable billing unit. unit_id is the value that is typed, filtered and sent.
     * unit_name is only shown in the second text of a dropdown row.
     */
    data class BillingUnit(val unit_id: String, val unit_name: String) {
        override fun toString(): String {
            // `ArrayAdapter` uses `toString()` for the txt1 text in each dropdown row and for its
            // default prefix filter. `AutoCompleteTextView` also uses it for the text it puts in
            // the field when a row is picked. So picking the row for "0019" fills the field with
            // "0019", not the name, and that id is what gets sent as other_value. Typing "00"
            // narrows the list by id, not by name.
            return unit_id
        }
    }

    /**
     * This handles two flows. The operator picker returns the chosen provider and reshapes the
     * consumer field. The bill confirm screen returns the payment outcome, which is forwarded to
     * the result screen. Results that are not `RESULT_OK`, or that come with no data, are ignored
     * in both flows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == this.operatorRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker must put an `Operator` under the "Operator" key. The cast assumes
                // that extra is present and of that type.
                val operator = data.getSerializableExtra("Operator") as Operator
                findViewById<TextInputEditText>(R.id.txtProvider).setText(operator.operator_name)
                // The operator code is kept in a separate view beside the name. Only the name is
                // read back when validating or sending.
                findViewById<TextView>(R.id.tvProviderCode).text = operator.operator_code
                // The billing unit is cleared on every operator pick. A unit chosen for an earlier
                // pick is therefore never validated or sent after switching provider.
                findViewById<AutoCompleteTextView>(R.id.txtBillingUnit).setText("")
                if (operator.operator_name == MSEDCL) {
                    findViewById<TextInputEditText>(R.id.txtConsumerNumber).apply {
                        inputType = InputType.TYPE_CLASS_NUMBER
                        // The cap is 12 characters; a 13th typed digit is dropped. The number
                        // input type brings up a numeric keyboard for this provider only.
                        filters = arrayOf(InputFilter.LengthFilter(12))
                    }
                    findViewById<TextInputLayout>(R.id.billing_unit_input).visibility =
                        View.VISIBLE
                } else {
                    findViewById<TextInputEditText>(R.id.txtConsumerNumber).apply {
                        // Every other provider gets free text, since its consumer numbers are not
                        // assumed to be digits.
                        inputType = InputType.TYPE_CLASS_TEXT
                        // An empty array removes the 12 character cap set above. It also replaces
                        // any other filters the field had.
                        filters = emptyArray()
                    }
                    findViewById<TextInputLayout>(R.id.billing_unit_input).visibility = View.GONE
                }
            }
        } else if(requestCode == this.rechargeRequestCode) {
            if(resultCode == Activity.RESULT_OK && data != null){
                // The confirm screen returns status, msg and amount as strings. Any of them may be
                // null if that screen left it out, and they are passed on unchanged.
                val status = data.getStringExtra("status")
                val msg = data.getStringExtra("msg")
                val amount = data.getStringExtra("amount")

                val serviceType = ServiceType.ELECTRICITY

                val intent = Intent(this, RechargeSuccessful::class.java)
                // The result screen uses recharge field names. The consumer number goes under
                // "MobileNumber", and it is read from the form as it is now.
                intent.putExtra("MobileNumber", findViewById<TextInputEditText>(R.id.txtConsumerNumber).text.toString().trim())
                intent.putExtra("Operator", findViewById<TextInputEditText>(R.id.txtProvider).text.toString().trim())
                // Circle and Plan do not apply to a bill payment, so they are sent as empty
                // strings, not left out.
                intent.putExtra("Circle", "")
                intent.putExtra("Amount", amount)
                intent.putExtra("ServiceType", serviceType)
                intent.putExtra("Plan", "")
                intent.putExtra("Status", status)
                intent.putExtra("Message", msg)
                if(status == "SUCCESS") {
                    // `finish()` only marks this activity to close once the current call returns,
                    // so the result screen below still starts from it. Only a "SUCCESS" status
                    // closes this form. On any other status the form stays underneath, with its
                    // fields filled, so backing out of the result screen returns to it.
                    finish()
                }
                Global.startActivity(this, this, intent)
            }
        }
    }

    /**
     * Sets up the toolbar, the provider picker and the billing unit dropdown. The dropdown starts
     * hidden and is only shown once this provider is picked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electricity)
        val toolBar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolBar)
        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)
        toolbarTitle.setText(R.string.electricity)
        // `TextView` only scrolls a marquee title while the view is selected, so this lets a long
        // title scroll if the layout asks for marquee ellipsizing.
        toolbarTitle.isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            finish()
        }

        findViewById<TextInputEditText>(R.id.txtProvider).setOnClickListener(ElectricityClickListener(1, this))

        findViewById<TextInputLayout>(R.id.billing_unit_input).visibility = View.GONE
        // The dropdown shows entries in the order they are added here. Each id is the first
        // argument, and the name repeats that id after a leading space.
        val billingUnits = mutableListOf<BillingUnit?>()

        billingUnits.add(BillingUnit("0019", " 0019 VASAI RD. URBAN S/DN"))
        billingUnits.add(BillingUnit("0027", " 0027 VASAI RD. EAST S/DN."))
        billingUnits.add(BillingUnit("0035", " 0035 NALASOPARA WEST S/DN"))
        billingUnits.add(BillingUnit("0043", " 0043 VIRAR EAST S/DN."))
        billingUnits.add(BillingUnit("0051", " 0051 THANE (AG)"))
        billingUnits.add(BillingUnit("0078", " 0078 BHIWANDI II (AG)"))
        billingUnits.add(BillingUnit("0233", " 0233 CHOPDA I S/DN"))
        billingUnits.add(BillingUnit("0235", " 0235 ERANDOL S/DIVN."))
        billingUnits.add(BillingUnit("0240", " 0240 CHALISGAON-U"))
        billingUnits.add(BillingUnit("0250", " 0250 NASIK067 BHP"))
        billingUnits.add(BillingUnit("0251", " 0251 NASIK URBAN DN. I"))
        billingUnits.add(BillingUnit("0306", " 0306 ACHALPUR CAMP S/DN."))
        billingUnits.add(BillingUnit("0311", " 0311 PANVEL"))
        billingUnits.add(BillingUnit("0329", " 0329 PANVEL I (BHINGARI)"))
        billingUnits.add(BillingUnit("0330", " 0330 GADCHANDUR S/DN."))
        billingUnits.add(BillingUnit("0337", " 0337 URAN"))
        billingUnits.add(BillingUnit("0340", " 0340 WADSA S/DN."))
        billingUnits.add(BillingUnit("0343", " 0343 ALLAPALLI S/DN."))
        billingUnits.add(BillingUnit("0345", " 0345 KALAMBOLI SUB DIVN"))
        billingUnits.add(BillingUnit("0353", " 0353 NARKHED S DIV"))
        billingUnits.add(BillingUnit("0354", " 0354 MOHAPPA (R) S/DN."))
        billingUnits.add(BillingUnit("0356", " 0356 RAMTEKE S/DN."))
        billingUnits.add(BillingUnit("0357", " 0357 UMRER S/DN."))
        billingUnits.add(BillingUnit("0358", " 0358 BHIVAPURA S/DN."))
        billingUnits.add(BillingUnit("0359", " 0359 MOUDA S/DN."))
        billingUnits.add(BillingUnit("0360", " 0360 KANHAN S/DN."))
        billingUnits.add(BillingUnit("0361", " 0361 KUHI (R) S/DN."))
        billingUnits.add(BillingUnit("0363", " 0363 KALMESHWAR S/DN."))
        billingUnits.add(BillingUnit("0364", " 0364 KHAPARKHEDA S/DN."))
        billingUnits.add(BillingUnit("0365", " 0365 SAONER"))
        billingUnits.add(BillingUnit("0366", " 0366 KHAPA S/DN."))
        billingUnits.add(BillingUnit("0367", " 0367 NAGPUR (R) CIRCLE"))
        billingUnits.add(BillingUnit("0371", " 0371 WARDHA S/DN. R-I"))
        billingUnits.add(BillingUnit("0372", " 0372 WARDHA S/DN. R-II"))
        billingUnits.add(BillingUnit("0373", " 0373 HINGHANGHAT S/DN."))
        billingUnits.add(BillingUnit("0377", " 0377 ASHTI SUB DN"))
        billingUnits.add(BillingUnit("0379", " 0379 KARANJA SUB DN"))
        billingUnits.add(BillingUnit("0380", " 0380 KHARANGANA (R) S/DN."))
        billingUnits.add(BillingUnit("0383", " 0383 MOHADI S/DN."))
        billingUnits.add(BillingUnit("0384", " 0384 BHANDARA S/DN."))
        billingUnits.add(BillingUnit("0385", " 0385 LAKHANDUR S/DN."))
        billingUnits.add(BillingUnit("0386", " 0386 PAONI S/DN."))
        billingUnits.add(BillingUnit("0388", " 0388 AMGAON S/DN."))
        billingUnits.add(BillingUnit("0389", " 0389 DEORI S/DN."))
        billingUnits.add(BillingUnit("0390", " 0390 GONDIA (R) S/DN."))
        billingUnits.add(BillingUnit("0391", " 0391 SAKOLI S/DN."))
        billingUnits.add(BillingUnit("0392", " 0392 TIRORA S/DN."))
        billingUnits.add(BillingUnit("0400", " 0400 NASIK URBAN DIVISION"))
        billingUnits.add(BillingUnit("0418", " 0418 KALWAN S/DIV"))
        billingUnits.add(BillingUnit("0426", " 0426 MALEGAON (U) S/DN I"))
        billingUnits.add(BillingUnit("0434", " 0434 DABHADI (R) SUBDN"))
        billingUnits.add(BillingUnit("0442", " 0442 LASALGAON (R) S/DIV."))
        billingUnits.add(BillingUnit("0451", " 0451 NASIK (R) SUBDN"))
        billingUnits.add(BillingUnit("0467", " 0467 CC O DHULE"))
        billingUnits.add(BillingUnit("0469", " 0469 OZAR (R) SUBDN"))
        billingUnits.add(BillingUnit("0477", " 0477 SINNAR-II (R) SUBDN"))
        billingUnits.add(BillingUnit("0485", " 0485 MALEGAON CC(O)"))
        billingUnits.add(BillingUnit("0493", " 0493 CCO (R) SDN NSKRD"))
        billingUnits.add(BillingUnit("0515", " 0515 DHULE (U-I)"))
        billingUnits.add(BillingUnit("0523", " 0523 SAKRI S/DN"))
        billingUnits.add(BillingUnit("0531", " 0531 PARSIONI S/DN."))
        billingUnits.add(BillingUnit("0540", " 0540 SHAHADA - II S/DN"))
        billingUnits.add(BillingUnit("0546", " 0546 NAVAPUR S/DN."))
        billingUnits.add(BillingUnit("0558", " 0558 SHINDKHEDA"))
        billingUnits.add(BillingUnit("0560", " 0560 JALALKHEDA"))
        billingUnits.add(BillingUnit("0561", " 0561 SAWARGAON S/DN."))
        billingUnits.add(BillingUnit("0562", " 0562 BUTIBORI S/DN."))
        billingUnits.add(BillingUnit("0565", " 0565 MORGAON ARJUNI S/DN."))
        billingUnits.add(BillingUnit("0566", " 0566 NARDANA"))
        billingUnits.add(BillingUnit("0574", " 0574 DHULE (R)"))
        billingUnits.add(BillingUnit("0580", " 0580 CHALISGAON R-III"))
        billingUnits.add(BillingUnit("0582", " 0582 PIMPALNER"))
        billingUnits.add(BillingUnit("0583", " 0583 GONDPIPRI S/DN."))
        billingUnits.add(BillingUnit("0590", " 0590 NAGAR DEOLA S/DN."))
        billingUnits.add(BillingUnit("0591", " 0591 NANDURBAR-U"))
        billingUnits.add(BillingUnit("0601", " 0601 CHANDWAD DIVISION"))
        billingUnits.add(BillingUnit("0602", " 0602 MANMAD RURAL DIVISIO"))
        billingUnits.add(BillingUnit("0603", " 0603 MALEGAON URBAN DIVIS"))
        billingUnits.add(BillingUnit("0604", " 0604 NASIK RURAL DIVISION"))
        billingUnits.add(BillingUnit("0612", " 0612 BHUSAWAL (E)"))
        billingUnits.add(BillingUnit("0621", " 0621 BHUSAWAL U-I S/DN."))
        billingUnits.add(BillingUnit("0639", " 0639 YAWAL I"))
        billingUnits.add(BillingUnit("0647", " 0647 YAWAL II SUBDN."))
        billingUnits.add(BillingUnit("0655", " 0655 RAVER S/DIVISION."))
        billingUnits.add(BillingUnit("0663", " 0663 SAVADA SUB DIVISION."))
        billingUnits.add(BillingUnit("0671", " 0671 MUKTAINAGAR"))
        billingUnits.add(BillingUnit("0680", " 0680 JAMNER"))
        billingUnits.add(BillingUnit("0698", " 0698 BODWAD"))
        billingUnits.add(BillingUnit("0710", " 0710 AHMEDNAGAR URBAN DIV"))
        billingUnits.add(BillingUnit("0744", " 0744 KOPARGAON (U) S/DIV."))
        billingUnits.add(BillingUnit("0787", " 0787 SANGAMNER (U) S/DIV."))
        billingUnits.add(BillingUnit("0795", " 0795 KOPARGAON (R)"))
        billingUnits.add(BillingUnit("0817", " 0817 HADAPSAR"))
        billingUnits.add(BillingUnit("0825", " 0825 PIMPRI (R)"))
        billingUnits.add(BillingUnit("0833", " 0833 SHIRUR"))
        billingUnits.add(BillingUnit("0841", " 0841 BHOR"))
        billingUnits.add(BillingUnit("0850", " 0850 MULSHI"))
        billingUnits.add(BillingUnit("0868", " 0868 NASARAPUR"))
        billingUnits.add(BillingUnit("0876", " 0876 URALIKANCHAN"))
        billingUnits.add(BillingUnit("0884", " 0884 LONAVALA"))
        billingUnits.add(BillingUnit("0892", " 0892 TALEGAON"))
        billingUnits.add(BillingUnit("0914", " 0914 SATARA (U)"))
        billingUnits.add(BillingUnit("0922", " 0922 KARAD URBAN"))
        billingUnits.add(BillingUnit("0931", " 0931 SATARA"))
        billingUnits.add(BillingUnit("0949", " 0949 KOREGAON"))
        billingUnits.add(BillingUnit("0957", " 0957 WAI"))
        billingUnits.add(BillingUnit("0965", " 0965 MEDHA"))
        billingUnits.add(BillingUnit("0973", " 0973 PACHGANI"))
        billingUnits.add(BillingUnit("0974", " 0974 SHINDKHED S/DN."))
        billingUnits.add(BillingUnit("0981", " 0981 WATHAR"))
        billingUnits.add(BillingUnit("0990", " 0990 KARAD -I S/DN"))
        billingUnits.add(BillingUnit("1112", " 1112 KOLHAPUR URBAN DIVIS"))
        billingUnits.add(BillingUnit("1121", " 1121 GADHINGLAJ"))
        billingUnits.add(BillingUnit("1139", " 1139 NESARI"))
        billingUnits.add(BillingUnit("1147", " 1147 CHANDGAD"))
        billingUnits.add(BillingUnit("1155", " 1155 AJARA"))
        billingUnits.add(BillingUnit("1163", " 1163 HATKANANGALE"))
        billingUnits.add(BillingUnit("1171", " 1171 JAYSINGPUR"))
        billingUnits.add(BillingUnit("1180", " 1180 KURUNDWAD"))
        billingUnits.add(BillingUnit("1198", " 1198 VADGAON"))
        billingUnits.add(BillingUnit("1210", " 1210 SANGLI URBAN DIVISIO"))
        billingUnits.add(BillingUnit("1228", " 1228 MIRAJ urban"))
        billingUnits.add(BillingUnit("1236", " 1236 MADHAVNAGAR"))
        billingUnits.add(BillingUnit("1244", " 1244 MIRAJ RURAL"))
        billingUnits.add(BillingUnit("1252", " 1252 VISHRAMBAG"))
        billingUnits.add(BillingUnit("1261", " 1261 TASGAON (I)"))
        billingUnits.add(BillingUnit("1279", " 1279 TASGAON (II)"))
        billingUnits.add(BillingUnit("1287", " 1287 JATH"))
        billingUnits.add(BillingUnit("1295", " 1295 K.MAHANKAL"))
        billingUnits.add(BillingUnit("1317", " 1317 SOLAPUR URBAN DIVIS"))
        billingUnits.add(BillingUnit("1325", " 1325 SOLAPUR R-I S/DN."))
        billingUnits.add(BillingUnit("1333", " 1333 SOLAPUR R-II S/DN."))
        billingUnits.add(BillingUnit("1341", " 1341 AKKALKOT S/DN."))
        billingUnits.add(BillingUnit("1350", " 1350 MOHOL S/DN."))
        billingUnits.add(BillingUnit("1368", " 1368 KURDUWADI S/DN."))
        billingUnits.add(BillingUnit("1376", " 1376 KARMALA S/DN."))
        billingUnits.add(BillingUnit("1384", " 1384 BARSHI (U) S/DN."))
        billingUnits.add(BillingUnit("1392", " 1392 BARSHI (R) S/DN."))
        billingUnits.add(BillingUnit("1406", " 1406 KHAMGAON"))
        billingUnits.add(BillingUnit("1503", " 1503 AKOLA URBAN DIVISION"))
        billingUnits.add(BillingUnit("1511", " 1511 WASHIM"))
        billingUnits.add(BillingUnit("1520", " 1520 RISOD S/DN."))
        billingUnits.add(BillingUnit("1538", " 1538 MANGRULPEER"))
        billingUnits.add(BillingUnit("1546", " 1546 KARANJA"))
        billingUnits.add(BillingUnit("1554", " 1554 MANORA DN."))
        billingUnits.add(BillingUnit("1562", " 1562 MALEGAON S DN."))
        billingUnits.add(BillingUnit("1619", " 1619 AMARAVATI URBAN DIVS"))
        billingUnits.add(BillingUnit("1627", " 1627 ANJANGAON SUB-DN"))
        billingUnits.add(BillingUnit("1635", " 1635 DARYAPUR SUB-DN"))
        billingUnits.add(BillingUnit("1643", " 1643 CHANDUR BAZAR"))
        billingUnits.add(BillingUnit("1651", " 1651 SHENDURGANAGHAT S/DN"))
        billingUnits.add(BillingUnit("1660", " 1660 MORSHI I S/DN"))
        billingUnits.add(BillingUnit("1678", " 1678 BADNERA SUB-DN."))
        billingUnits.add(BillingUnit("1686", " 1686 NANDGAON KH SUB-DN"))
        billingUnits.add(BillingUnit("1694", " 1694 TIWASA SUB-DN."))
        billingUnits.add(BillingUnit("1708", " 1708 YAVATMAL S/DN"))
        billingUnits.add(BillingUnit("1716", " 1716 WANI S DIV"))
        billingUnits.add(BillingUnit("1724", " 1724 PANDHARKAWADA"))
        billingUnits.add(BillingUnit("1732", " 1732 PUSAD SUB-DN"))
        billingUnits.add(BillingUnit("1741", " 1741 UMERKHED S/DN."))
        billingUnits.add(BillingUnit("1759", " 1759 DIGRAS S/DN."))
        billingUnits.add(BillingUnit("1767", " 1767 DHANKI S/DN"))
        billingUnits.add(BillingUnit("1813", " 1813 WARDHA URBAN S/DN"))
        billingUnits.add(BillingUnit("1830", " 1830 HINGANGHAT (U) S/DN"))
        billingUnits.add(BillingUnit("1848", " 1848 ARVI URBAN S/DN"))
        billingUnits.add(BillingUnit("1856", " 1856 DEOLI RURAL S/DN"))
        billingUnits.add(BillingUnit("1864", " 1864 SAMUDRAPUR RURAL SDN"))
        billingUnits.add(BillingUnit("1881", " 1881 PULGAON URBAN S/DN"))
        billingUnits.add(BillingUnit("1902", " 1902 CT METER NGP (U) DN."))
        billingUnits.add(BillingUnit("1911", " 1911 KAMTEE URBAN SDN"))
        billingUnits.add(BillingUnit("1929", " 1929 BHANDARA URBAN S/DN"))
        billingUnits.add(BillingUnit("1937", " 1937 GONDIA URBAN S/DN"))
        billingUnits.add(BillingUnit("1945", " 1945 KATOL RURAL S/DN"))
        billingUnits.add(BillingUnit("1953", " 1953 kondhali RURAL s/dn"))
        billingUnits.add(BillingUnit("1996", " 1996 CT METER NGP (U) DN."))
        billingUnits.add(BillingUnit("2020", " 2020 TUMSAR S/DN"))
        billingUnits.add(BillingUnit("2119", " 2119 CHANDRAPUR I (U)S/DN"))
        billingUnits.add(BillingUnit("2127", " 2127 BALLARSHA URBAN SDN"))
        billingUnits.add(BillingUnit("2160", " 2160 CHANDRAPUR-II(U)SDN"))
        billingUnits.add(BillingUnit("2178", " 2178 WARORA (U) S/DN"))
        billingUnits.add(BillingUnit("2186", " 2186 BHADRAVATI URBAN SDN"))
        billingUnits.add(BillingUnit("2216", " 2216 AURANGABAD URBAN I D"))
        billingUnits.add(BillingUnit("2224", " 2224 GANGAPUR (R) S/DN"))
        billingUnits.add(BillingUnit("2232", " 2232 PAITHAN (R) S/D"))
        billingUnits.add(BillingUnit("2241", " 2241 AURANGABAD R-I S/D"))
        billingUnits.add(BillingUnit("2267", " 2267 AURANGBAD R-II S/D"))
        billingUnits.add(BillingUnit("2275", " 2275 KHULATABAD (R) S/D"))
        billingUnits.add(BillingUnit("2291", " 2291 AURANGABAD(U)-AG"))
        billingUnits.add(BillingUnit("2313", " 2313 PARBHANI (U) S/D"))
        billingUnits.add(BillingUnit("2321", " 2321 PARBHANI (R) S/DN"))
        billingUnits.add(BillingUnit("2330", " 2330 GANGAKHED (R) S/DN"))
        billingUnits.add(BillingUnit("2348", " 2348 PATHRI (R) S-DN"))
        billingUnits.add(BillingUnit("2356", " 2356 SAILU (R) S/D"))
        billingUnits.add(BillingUnit("2364", " 2364 BASMAT (R) S/DN."))
        billingUnits.add(BillingUnit("2372", " 2372 JINTUR (R) S/DN"))
        billingUnits.add(BillingUnit("2381", " 2381 HINGOLI (R) S/DN"))
        billingUnits.add(BillingUnit("2399", " 2399 KALAMNURI (R) S/DN"))
        billingUnits.add(BillingUnit("2411", " 2411 NANDED (U) S/DN-I"))
        billingUnits.add(BillingUnit("2429", " 2429 NANDED RURAL-I S/DN"))
        billingUnits.add(BillingUnit("2437", " 2437 NANDED RURAL II S/DN"))
        billingUnits.add(BillingUnit("2445", " 2445 NAIGAON (R) S/DN"))
        billingUnits.add(BillingUnit("2453", " 2453 LOHA (R) S/DN"))
        billingUnits.add(BillingUnit("2461", " 2461 KANDHAR (R) S/DN"))
        billingUnits.add(BillingUnit("2470", " 2470 DHARMABAD (R) S/DN"))
        billingUnits.add(BillingUnit("2488", " 2488 DEGLOOR (R) S/DN"))
        billingUnits.add(BillingUnit("2496", " 2496 MUKHED (R) S/DN"))
        billingUnits.add(BillingUnit("2500", " 2500 KOLHAPUR CIRCLE"))
        billingUnits.add(BillingUnit("2511", " 2511 MA"))
        billingUnits.add(BillingUnit("2518", " 2518 BEED (U) S/D"))
        billingUnits.add(BillingUnit("2526", " 2526 PATODA (R) S/DN"))
        billingUnits.add(BillingUnit("2534", " 2534 GEORAI (R) S/DN"))
        billingUnits.add(BillingUnit("2542", " 2542 BEED RURAL S/DN"))
        billingUnits.add(BillingUnit("2551", " 2551 ASHTI (R) S/DN"))
        billingUnits.add(BillingUnit("2569", " 2569 AMBEJOGAI"))
        billingUnits.add(BillingUnit("2577", " 2577 KAIJ (R) S/DN"))
        billingUnits.add(BillingUnit("2585", " 2585 PARALI (R) S-DN"))
        billingUnits.add(BillingUnit("2593", " 2593 MAJALGAON S/DN."))
        billingUnits.add(BillingUnit("2615", " 2615 OSMANABAD (R) S/DN"))
        billingUnits.add(BillingUnit("2623", " 2623 TER (R) S/DN"))
        billingUnits.add(BillingUnit("2631", " 2631 TULJAPUR (R) S/DN"))
        billingUnits.add(BillingUnit("2640", " 2640 BHOOM (R) S/DN"))
        billingUnits.add(BillingUnit("2642", " 2642 CHANDRAPUR CIRCLE"))
        billingUnits.add(BillingUnit("2655", " 2655 GADCHIROLI CIRCLE"))
        billingUnits.add(BillingUnit("2658", " 2658 PARANDA (R) S/DN"))
        billingUnits.add(BillingUnit("2665", " 2665 BHANDARA CIRCLE"))
        billingUnits.add(BillingUnit("2666", " 2666 KALAM (R)S/DN"))
        billingUnits.add(BillingUnit("2674", " 2674 OMERGA (R) S/DN"))
        billingUnits.add(BillingUnit("2680", " 2680 LATUR CIRCLE"))
        billingUnits.add(BillingUnit("2712", " 2712 JALNA (U) S/D"))
        billingUnits.add(BillingUnit("2721", " 2721 JALNA (R) S/DN"))
        billingUnits.add(BillingUnit("2739", " 2739 BADNAPUR (R) S/DN"))
        billingUnits.add(BillingUnit("2747", " 2747 AMBAD (R) S/DN"))
        billingUnits.add(BillingUnit("2755", " 2755 PARTUR (R) S/DN"))
        billingUnits.add(BillingUnit("2763", " 2763 BHOKARDHAN (R) S/DN"))
        billingUnits.add(BillingUnit("2801", " 2801 AKOLA (R) SUB-DN"))
        billingUnits.add(BillingUnit("2810", " 2810 AKOT SUB DN"))
        billingUnits.add(BillingUnit("2828", " 2828 TELHARA SUB-DN."))
        billingUnits.add(BillingUnit("2836", " 2836 MURTIZAPUR SUB-DN"))
        billingUnits.add(BillingUnit("2844", " 2844 BALAPUR SUB-DN"))
        billingUnits.add(BillingUnit("2852", " 2852 BULDANA SUB-DN"))
        billingUnits.add(BillingUnit("2861", " 2861 CHIKHLI"))
        billingUnits.add(BillingUnit("2879", " 2879 D RAJA SUB-DN"))
        billingUnits.add(BillingUnit("2887", " 2887 MALKAPUR S/DN."))
        billingUnits.add(BillingUnit("2895", " 2895 MOTALA S. DN."))
        billingUnits.add(BillingUnit("2917", " 2917 KHAMGAON(R) S/DN"))
        billingUnits.add(BillingUnit("2925", " 2925 NANDURA S/DN."))
        billingUnits.add(BillingUnit("2933", " 2933 JALGAON JALMOD SDIV"))
        billingUnits.add(BillingUnit("2941", " 2941 MEHEKAR"))
        billingUnits.add(BillingUnit("2984", " 2984 AMRAVATI (R) SUB-DN"))
        billingUnits.add(BillingUnit("2992", " 2992 DHAMANGAON SUB-DN"))
        billingUnits.add(BillingUnit("3000", " 3000 CHANDUR RLY SUB-DN."))
        billingUnits.add(BillingUnit("3018", " 3018 PIMPRI DIVISION"))
        billingUnits.add(BillingUnit("3026", " 3026 SHIVAJI NAGAR DIVISI"))
        billingUnits.add(BillingUnit("3034", " 3034 BUNDGARDEN DIVISION"))
        billingUnits.add(BillingUnit("3041", " 3041 NASIK URBAN DN. II"))
        billingUnits.add(BillingUnit("3042", " 3042 PADMAVATI DIVISION"))
        billingUnits.add(BillingUnit("3051", " 3051 RASTAPETH DIVISION"))
        billingUnits.add(BillingUnit("3069", " 3069 KOTHRUD DIVISION"))
        billingUnits.add(BillingUnit("3077", " 3077 ACHALPUR CITY SUB-DN"))
        billingUnits.add(BillingUnit("3085", " 3085 DHARNI S/DN."))
        billingUnits.add(BillingUnit("3093", " 3093 WARUD (I)"))
        billingUnits.add(BillingUnit("3107", " 3107 WARUD II S/DN"))
        billingUnits.add(BillingUnit("3115", " 3115 PIMPRI DN. (AG)"))
        billingUnits.add(BillingUnit("3123", " 3123 SHIVAJINAGAR DN.(AG)"))
        billingUnits.add(BillingUnit("3131", " 3131 BAND GARDEN DN. (AG)"))
        billingUnits.add(BillingUnit("3140", " 3140 PADMAVATI DN. (AG)"))
        billingUnits.add(BillingUnit("3150", " 3150 AKOLA URBAN DIVISION"))
        billingUnits.add(BillingUnit("3151", " 3151 WASHIM DIVISION"))
        billingUnits.add(BillingUnit("3158", " 3158 RASTA PETH DN. (AG)"))
        billingUnits.add(BillingUnit("3161", " 3161 AMARAVATI URBAN DIVS"))
        billingUnits.add(BillingUnit("3166", " 3166 KALAMB S/DN."))
        billingUnits.add(BillingUnit("3170", " 3170 YAVATMAL DIVSION"))
        billingUnits.add(BillingUnit("3174", " 3174 YAVATMAL (R) SUB-DN."))
        billingUnits.add(BillingUnit("3181", " 3181 WARDHA DIVSION"))
        billingUnits.add(BillingUnit("3183", " 3183 ARVI DIVISION"))
        billingUnits.add(BillingUnit("3184", " 3184 HINGANGHAT DIVSION"))
        billingUnits.add(BillingUnit("3191", " 3191 DHARWAH S/DN."))
        billingUnits.add(BillingUnit("3204", " 3204 NER S/DN."))
        billingUnits.add(BillingUnit("3221", " 3221 AURANGABAD URBAN I D"))
        billingUnits.add(BillingUnit("3222", " 3222 AURANGABAD URBAN II."))
        billingUnits.add(BillingUnit("3224", " 3224 AURANGABAD RURAL I D"))
        billingUnits.add(BillingUnit("3226", " 3226 KANNAD DIVISION"))
        billingUnits.add(BillingUnit("3231", " 3231 PARBHANI DIVSION"))
        billingUnits.add(BillingUnit("3251", " 3251 BEED DIVSION"))
        billingUnits.add(BillingUnit("3271", " 3271 JALNA DIVISION I"))
        billingUnits.add(BillingUnit("3273", " 3273 JALNA DIVISION II"))
        billingUnits.add(BillingUnit("3310", " 3310 PARVATI DIVISION"))
        billingUnits.add(BillingUnit("3311", " 3311 PARVATI DN. AG/CT"))
        billingUnits.add(BillingUnit("3312", " 3312 NAGAR DIVISION"))
        billingUnits.add(BillingUnit("3399", " 3399 KALYAN (EAST) DIVISI"))
        billingUnits.add(BillingUnit("3544", " 3544 PANVEL RURAL DIVISIO"))
        billingUnits.add(BillingUnit("3553", " 3553 THANE DIVISION-I"))
        billingUnits.add(BillingUnit("3554", " 3554 MULUND DIVISION"))
        billingUnits.add(BillingUnit("3555", " 3555 BHANDUP URBAN DIVISI"))
        billingUnits.add(BillingUnit("3558", " 3558 MULUND DIVISION"))
        billingUnits.add(BillingUnit("3559", " 3559 THANE DIVISION (IP)"))
        billingUnits.add(BillingUnit("3560", " 3560 BHANDUP URBAN DIVISI"))
        billingUnits.add(BillingUnit("3571", " 3571 AHMEDNAGAR RURAL DIV"))
        billingUnits.add(BillingUnit("3573", " 3573 SANGEMNER DIVISION"))
        billingUnits.add(BillingUnit("3574", " 3574 KARJAT (R) DIVISION"))
        billingUnits.add(BillingUnit("3581", " 3581 DHULE RURAL DIVISION"))
        billingUnits.add(BillingUnit("3582", " 3582 DHULE URBAN DIVISION"))
        billingUnits.add(BillingUnit("3583", " 3583 DONDAICHA DIVISION"))
        billingUnits.add(BillingUnit("3584", " 3584 SHAHADA DIVISION"))
        billingUnits.add(BillingUnit("3585", " 3585 NANDURBAR (O) DIVISI"))
        billingUnits.add(BillingUnit("3591", " 3591 SAVADA DIVISION"))
        billingUnits.add(BillingUnit("3595", " 3595 PACHORA DIVISION"))
        billingUnits.add(BillingUnit("3596", " 3596 CHALISGAON DIVISION"))
        billingUnits.add(BillingUnit("3605", " 3605 SATANA DIVISION"))
        billingUnits.add(BillingUnit("3611", " 3611 AKOLA CONSTRUCTION D"))
        billingUnits.add(BillingUnit("3613", " 3613 BULDHANA DIVISION"))
        billingUnits.add(BillingUnit("3614", " 3614 KHAMGAON CONSTRUCTIO"))
        billingUnits.add(BillingUnit("3615", " 3615 MALKAPUR DIVISION"))
        billingUnits.add(BillingUnit("3622", " 3622 AMARAVATI CONSTRUCTI"))
        billingUnits.add(BillingUnit("3623", " 3623 ACHALPUR DIVISION"))
        billingUnits.add(BillingUnit("3624", " 3624 MURSHI DIVSION"))
        billingUnits.add(BillingUnit("3631", " 3631 PUSAD DIVSION"))
        billingUnits.add(BillingUnit("3632", " 3632 PANDHARKAWADA DN."))
        billingUnits.add(BillingUnit("3643", " 3643 GADCHIROLI DIVISION"))
        billingUnits.add(BillingUnit("3644", " 3644 BRAMHAPURI DIVISION"))
        billingUnits.add(BillingUnit("3645", " 3645 ALLAPALLI DIVISION"))
        billingUnits.add(BillingUnit("3651", " 3651 BHANDARA DIVSION"))
        billingUnits.add(BillingUnit("3652", " 3652 GONDIA DIVISION"))
        billingUnits.add(BillingUnit("3653", " 3653 KATOL DIVISION"))
        billingUnits.add(BillingUnit("3654", " 3654 NAGPUR I DIVISION"))
        billingUnits.add(BillingUnit("3655", " 3655 NAGPUR II DIVISION"))
        billingUnits.add(BillingUnit("3656", " 3656 SAKOLI O DIVISION"))
        billingUnits.add(BillingUnit("3657", " 3657 DEORI DIVISION"))
        billingUnits.add(BillingUnit("3681", " 3681 AMBEJOGAI DIVISION"))
        billingUnits.add(BillingUnit("3694", " 3694 HINGOLI DIVSION"))
        billingUnits.add(BillingUnit("3808", " 3808 SELU RURAL S/DN"))
        billingUnits.add(BillingUnit("3905", " 3905 HUDKESHWAR SDN."))
        billingUnits.add(BillingUnit("3956", " 3956 HINGANA S/DN"))
        billingUnits.add(BillingUnit("4006", " 4006 DOMBIVALI URBAN DIVS"))
        billingUnits.add(BillingUnit("4014", " 4014 KALYAN URBAN DIVISIO"))
        billingUnits.add(BillingUnit("4016", " 4016 KOLHAPUR U.(E) S/DN."))
        billingUnits.add(BillingUnit("4017", " 4017 KOLHAPUR U. CENTRAL"))
        billingUnits.add(BillingUnit("4018", " 4018 KOLHAPUR U.(W) S/DN."))
        billingUnits.add(BillingUnit("4019", " 4019 KOLHAPUR U.(N) S/DN."))
        billingUnits.add(BillingUnit("4021", " 4021 KOLHAPUR U.MARKET Y."))
        billingUnits.add(BillingUnit("4022", " 4022 ULHASNAGAR DIVISION "))
        billingUnits.add(BillingUnit("4031", " 4031 ULHASNAGAR DIVISION "))
        billingUnits.add(BillingUnit("4049", " 4049 WASHI DIVISION"))
        billingUnits.add(BillingUnit("4057", " 4057 WASHI IND."))
        billingUnits.add(BillingUnit("4065", " 4065 WAGLE ESTATE IND."))
        billingUnits.add(BillingUnit("4066", " 4066 VISHRAMBAG NORTH ZN."))
        billingUnits.add(BillingUnit("4067", " 4067 SANGLIWADI WEST ZONE"))
        billingUnits.add(BillingUnit("4068", " 4068 CENTRAL ZONE,SANGLI"))
        billingUnits.add(BillingUnit("4069", " 4069 SOUTH ZONE,SANGLI"))
        billingUnits.add(BillingUnit("4073", " 4073 KALYAN CC O S/DN"))
        billingUnits.add(BillingUnit("4086", " 4086 SOLAPUR (A) S/DN."))
        billingUnits.add(BillingUnit("4087", " 4087 SOLAPUR (B) S/DN."))
        billingUnits.add(BillingUnit("4088", " 4088 SOLAPUR (C) S/DN."))
        billingUnits.add(BillingUnit("4089", " 4089 SOLAPUR (D) S/DN."))
        billingUnits.add(BillingUnit("4090", " 4090 WAGLE ESTATE DIVISIO"))
        billingUnits.add(BillingUnit("4127", " 4127 WASHI O S/DN."))
        billingUnits.add(BillingUnit("4129", " 4129 GOREGAON"))
        billingUnits.add(BillingUnit("4130", " 4130 MAHAD"))
        billingUnits.add(BillingUnit("4131", " 4131 MHASALA"))
        billingUnits.add(BillingUnit("4132", " 4132 MURUD"))
        billingUnits.add(BillingUnit("4133", " 4133 PALI"))
        billingUnits.add(BillingUnit("4134", " 4134 POLADPUR"))
        billingUnits.add(BillingUnit("4135", " 4135 ROHA"))
        billingUnits.add(BillingUnit("4136", " 4136 SHRIWARDHAN"))
        billingUnits.add(BillingUnit("4137", " 4137 ALIBAG-I"))
        billingUnits.add(BillingUnit("4138", " 4138 ALIBAG-II"))
        billingUnits.add(BillingUnit("4139", " 4139 KARJAT(PEN CIRCLE)"))
        billingUnits.add(BillingUnit("4140", " 4140 KHOPOLI"))
        billingUnits.add(BillingUnit("4141", " 4141 PANVEL-II"))
        billingUnits.add(BillingUnit("4142", " 4142 PEN"))
        billingUnits.add(BillingUnit("4143", " 4143 BHIWANDI I S/DN."))
        billingUnits.add(BillingUnit("4144", " 4144 BHIWANDI II S/DN."))
        billingUnits.add(BillingUnit("4145", " 4145 BHIWANDI III S/DN."))
        billingUnits.add(BillingUnit("4146", " 4146 BHIWANDI IV S/DN."))
        billingUnits.add(BillingUnit("4147", " 4147 BHIWANDI V S/DN."))
        billingUnits.add(BillingUnit("4148", " 4148 BHIWANDI VI S/DN."))
        billingUnits.add(BillingUnit("4151", " 4151 KALYAN (E) S/DN.II"))
        billingUnits.add(BillingUnit("4158", " 4158 WADA S/DN."))
        billingUnits.add(BillingUnit("4159", " 4159 BOISAR (R) S/DN."))
        billingUnits.add(BillingUnit("4160", " 4160 DAHANU S/DN."))
        billingUnits.add(BillingUnit("4161", " 4161 JAWHAR S/DN."))
        billingUnits.add(BillingUnit("4162", " 4162 PALGHAR S/DN."))
        billingUnits.add(BillingUnit("4163", " 4163 MIDC(BOISAR) S/DN."))
        billingUnits.add(BillingUnit("4164", " 4164 SAFALA S/DN."))
        billingUnits.add(BillingUnit("4165", " 4165 TALASARI S/DN."))
        billingUnits.add(BillingUnit("4166", " 4166 DOMBIVALI (E) S/DN-I"))
        billingUnits.add(BillingUnit("4167", " 4167 DOMBIVALI (W) SN-III"))
        billingUnits.add(BillingUnit("4168", " 4168 KALYAN (W) S/DN-I"))
        billingUnits.add(BillingUnit("4169", " 4169 KALYAN (E) S/DN.I"))
        billingUnits.add(BillingUnit("4170", " 4170 ULHASNAGAR I S/DN."))
        billingUnits.add(BillingUnit("4171", " 4171 ULHASNAGAR II S/DN."))
        billingUnits.add(BillingUnit("4172", " 4172 ULHASNAGAR III S/DN."))
        billingUnits.add(BillingUnit("4173", " 4173 ULHASNAGAR IV S/DN."))
        billingUnits.add(BillingUnit("4174", " 4174 ULHASNAGAR V S/DN."))
        billingUnits.add(BillingUnit("4175", " 4175 AMBERNATH(WEST)S/DN."))
        billingUnits.add(BillingUnit("4176", " 4176 CHIPLUN (U) S/DN."))
        billingUnits.add(BillingUnit("4177", " 4177 CHIPLUN (R) S/DN."))
        billingUnits.add(BillingUnit("4178", " 4178 DAPOLI I S/DN."))
        billingUnits.add(BillingUnit("4179", " 4179 GUGHAGAR S/DN."))
        billingUnits.add(BillingUnit("4180", " 4180 KHED S/DN."))
        billingUnits.add(BillingUnit("4181", " 4181 MANDANGAD S/DN."))
        billingUnits.add(BillingUnit("4182", " 4182 VENGURLA S/DN."))
        billingUnits.add(BillingUnit("4183", " 4183 DEOGAD S/DN."))
        billingUnits.add(BillingUnit("4184", " 4184 KANKAVALI S/DN."))
        billingUnits.add(BillingUnit("4185", " 4185 KUDAL I S/DN."))
        billingUnits.add(BillingUnit("4186", " 4186 MALWAN S/DN."))
        billingUnits.add(BillingUnit("4187", " 4187 SAWANTWADI (U) S/DN."))
        billingUnits.add(BillingUnit("4188", " 4188 SAWANTWADI (R) S/DN."))
        billingUnits.add(BillingUnit("4189", " 4189 DEORUKH S/DN."))
        billingUnits.add(BillingUnit("4190", " 4190 RATNAGIRI R-II S/DN."))
        billingUnits.add(BillingUnit("4191", " 4191 RAJAPUR I S/DN."))
        billingUnits.add(BillingUnit("4192", " 4192 RATNAGIRI R-I S/DN."))
        billingUnits.add(BillingUnit("4193", " 4193 RATANAGIRI (U)"))
        billingUnits.add(BillingUnit("4200", " 4200 AHMEDNAGAR U-IIS/DN."))
        billingUnits.add(BillingUnit("4204", " 4204 AHMEDNAGAR U-I S/DN."))
        billingUnits.add(BillingUnit("4236", " 4236 JALGAON U-I S/DN."))
        billingUnits.add(BillingUnit("4237", " 4237 JALGAON U-II S/DN."))
        billingUnits.add(BillingUnit("4250", " 4250 CITY S/DN."))
        billingUnits.add(BillingUnit("4251", " 4251 NASIK RD (U) S/DN."))
        billingUnits.add(BillingUnit("4252", " 4252 PANCHAVATI S/DN."))
        billingUnits.add(BillingUnit("4253", " 4253 SATPUR S/DN."))
        billingUnits.add(BillingUnit("4261", " 4261 KALWA S/DN."))
        billingUnits.add(BillingUnit("4264", " 4264 MALEGAON (U) S/DN I"))
        billingUnits.add(BillingUnit("4265", " 4265 MALEGAON (U) S/DN II"))
        billingUnits.add(BillingUnit("4275", " 4275 AKOLA U-I S/DN"))
        billingUnits.add(BillingUnit("4295", " 4295 AMRAVATI U. I S/DN."))
        billingUnits.add(BillingUnit("4296", " 4296 AMRAVATI U. II S/DN."))
        billingUnits.add(BillingUnit("4297", " 4297 AMRAVATI U. IIIS/DN."))
        billingUnits.add(BillingUnit("4310", " 4310 BHOSARI DN. (AG)"))
        billingUnits.add(BillingUnit("4316", " 4316 KOTHRUD DN. (AG)"))
        billingUnits.add(BillingUnit("4327", " 4327 CHANDRAPUR S/DN."))
        billingUnits.add(BillingUnit("4328", " 4328 RAJURA S/DN."))
        billingUnits.add(BillingUnit("4329", " 4329 GONDPIPRI S/DN."))
        billingUnits.add(BillingUnit("4330", " 4330 GADCHANDUR S/DN."))
        billingUnits.add(BillingUnit("4331", " 4331 BRAMHAPURI S/DN."))
        billingUnits.add(BillingUnit("4332", " 4332 BHIWANDI URBAN II DI"))
        billingUnits.add(BillingUnit("4334", " 4334 SIRONCHA S/DN."))
        billingUnits.add(BillingUnit("4335", " 4335 MUL S/DN."))
        billingUnits.add(BillingUnit("4336", " 4336 NAGBHID S/DN."))
        billingUnits.add(BillingUnit("4337", " 4337 CHIMUR"))
        billingUnits.add(BillingUnit("4338", " 4338 GADCHIROLI S/DN."))
        billingUnits.add(BillingUnit("4339", " 4339 ARMORI S/DN."))
        billingUnits.add(BillingUnit("4340", " 4340 WADSA S/DN."))
        billingUnits.add(BillingUnit("4341", " 4341 VASAI RD. URBAN S/DN"))
        billingUnits.add(BillingUnit("4342", " 4342 KULKHEDA S/DN."))
        billingUnits.add(BillingUnit("4343", " 4343 ALLAPALLI S/DN."))
        billingUnits.add(BillingUnit("4344", " 4344 CHAMORSHI S/DN."))
        billingUnits.add(BillingUnit("4345", " 4345 ETAPALLI S/DN."))
        billingUnits.add(BillingUnit("4346", " 4346 SINDEWAHI S/DN."))
        billingUnits.add(BillingUnit("4359", " 4359 VASAI RD. EAST S/DN."))
        billingUnits.add(BillingUnit("4364", " 4364 KHAPARKHEDA S/DN."))
        billingUnits.add(BillingUnit("4367", " 4367 BHIWANDI URBAN I DIV"))
        billingUnits.add(BillingUnit("4371", " 4371 WARDHA S/DN. R-I"))
        billingUnits.add(BillingUnit("4372", " 4372 WARDHA S/DN. R-II"))
        billingUnits.add(BillingUnit("4373", " 4373 HINGHANGHAT S/DN."))
        billingUnits.add(BillingUnit("4375", " 4375 NALASOPARA WEST S/DN"))
        billingUnits.add(BillingUnit("4377", " 4377 ASHTI SUB DN"))
        billingUnits.add(BillingUnit("4379", " 4379 KARANJA SUB DN"))
        billingUnits.add(BillingUnit("4380", " 4380 KHARANGANA (R) S/DN."))
        billingUnits.add(BillingUnit("4383", " 4383 KALYAN URBAN DIVISIO"))
        billingUnits.add(BillingUnit("4391", " 4391 MUMBRA S/DN"))
        billingUnits.add(BillingUnit("4394", " 4394 A-BAD POWER HOUSE"))
        billingUnits.add(BillingUnit("4395", " 4395 CHIKALDHANA S/DN."))
        billingUnits.add(BillingUnit("4396", " 4396 KRANTICHOWK S/DN."))
        billingUnits.add(BillingUnit("4405", " 4405 BADLAPUR (E) S/DN."))
        billingUnits.add(BillingUnit("4445", " 4445 NANDED (U) S/DN-II"))
        billingUnits.add(BillingUnit("4448", " 4448 SHAHAPUR"))
        billingUnits.add(BillingUnit("4456", " 4456 MURBAD"))
        billingUnits.add(BillingUnit("4464", " 4464 VIRAR WEST S/DN."))
        billingUnits.add(BillingUnit("4532", " 4532 VAIBHAVWADI S/DN."))
        billingUnits.add(BillingUnit("4540", " 4540 KISAN NAGAR"))
        billingUnits.add(BillingUnit("4541", " 4541 KOLSHETH URBAN S/DN."))
        billingUnits.add(BillingUnit("4542", " 4542 WAGLE ESTATE S/DN."))
        billingUnits.add(BillingUnit("4551", " 4551 LONAR S/DN."))
        billingUnits.add(BillingUnit("4570", " 4570 AKOLA U-II S/DN"))
        billingUnits.add(BillingUnit("4572", " 4572 LANJA S/DN."))
        billingUnits.add(BillingUnit("4577", " 4577 KALYAN (E) S/DN.III"))
        billingUnits.add(BillingUnit("4578", " 4578 CHAWANI S/DN."))
        billingUnits.add(BillingUnit("4579", " 4579 SOLAPUR (E) S/DN."))
        billingUnits.add(BillingUnit("4591", " 4591 LOKMANYA NAGAR"))
        billingUnits.add(BillingUnit("4592", " 4592 AKOLA U-III S/DN"))
        billingUnits.add(BillingUnit("4593", " 4593 DAPODI SUB-DN."))
        billingUnits.add(BillingUnit("4594", " 4594 KHERALWADI SUB-DN."))
        billingUnits.add(BillingUnit("4595", " 4595 AKURDI SUB-DN."))
        billingUnits.add(BillingUnit("4596", " 4596 BHOSARI I SUB-DN."))
        billingUnits.add(BillingUnit("4597", " 4597 SHIVAJINAGAR S/DN."))
        billingUnits.add(BillingUnit("4598", " 4598 GANESH KHIND SUB-DN."))
        billingUnits.add(BillingUnit("4599", " 4599 AUNDH SUB-DN."))
        billingUnits.add(BillingUnit("4600", " 4600 KHADKI SUB-DN."))
        billingUnits.add(BillingUnit("4601", " 4601 WADIA SUB-DN."))
        billingUnits.add(BillingUnit("4602", " 4602 VISHRANTWADI SUB-DN."))
        billingUnits.add(BillingUnit("4603", " 4603 HADAPSAR SUB-DN."))
        billingUnits.add(BillingUnit("4604", " 4604 NAGAR ROAD SUB-DN."))
        billingUnits.add(BillingUnit("4605", " 4605 SWARGATE SUB-DN."))
        billingUnits.add(BillingUnit("4606", " 4606 MARKET YARD SUB-DN."))
        billingUnits.add(BillingUnit("4607", " 4607 FIRE BRIGADE SUB-DN."))
        billingUnits.add(BillingUnit("4608", " 4608 RASTA PETH SUB-DN."))
        billingUnits.add(BillingUnit("4609", " 4609 KASBA SUB-DN."))
        billingUnits.add(BillingUnit("4610", " 4610 ST. MARRY SUB-DN."))
        billingUnits.add(BillingUnit("4611", " 4611 DECCAN GYMAKHANA S/D"))
        billingUnits.add(BillingUnit("4612", " 4612 PESHWE PARK SUB-DN."))
        billingUnits.add(BillingUnit("4613", " 4613 KOTHRUD SUB-DN."))
        billingUnits.add(BillingUnit("4614", " 4614 WARGE SUB-DN."))
        billingUnits.add(BillingUnit("4615", " 4615 BHOSARI II SUB-DN."))
        billingUnits.add(BillingUnit("4635", " 4635 CHINCHWAD SUB-DN."))
        billingUnits.add(BillingUnit("4636", " 4636 SANGHVI SUB-DN."))
        billingUnits.add(BillingUnit("4637", " 4637 DHANKAWADI SUB-DN."))
        billingUnits.add(BillingUnit("4640", " 4640 LATUR (U) S/D(SOUTH)"))
        billingUnits.add(BillingUnit("4641", " 4641 AIROLI S/DN."))
        billingUnits.add(BillingUnit("4642", " 4642 NERUL S/DN."))
        billingUnits.add(BillingUnit("4643", " 4643 SHIL SUB DIVISION"))
        billingUnits.add(BillingUnit("4645", " 4645 BHIWANDI VII S/DN."))
        billingUnits.add(BillingUnit("4646", " 4646 DHANORA S/DN."))
        billingUnits.add(BillingUnit("4652", " 4652 CBD BELAPUR S/DN."))
        billingUnits.add(BillingUnit("4655", " 4655 KOPRI S/DN"))
        billingUnits.add(BillingUnit("4656", " 4656 JALGAON DN. 20HP CT"))
        billingUnits.add(BillingUnit("4657", " 4657 BHUSAVAL UCR DN.20HP"))
        billingUnits.add(BillingUnit("4658", " 4658 DHARANGAON DN 20HP"))
        billingUnits.add(BillingUnit("4659", " 4659 NANDED (U) S/D 20HP"))
        billingUnits.add(BillingUnit("4660", " 4660 JALNA (U) S/DN 20HP"))
        billingUnits.add(BillingUnit("4661", " 4661 JALNA (R) S/DN 20HP"))
        billingUnits.add(BillingUnit("4662", " 4662 BHOKARDHAN (R) 20HP"))
        billingUnits.add(BillingUnit("4663", " 4663 JAFARABAD(R) 20HP"))
        billingUnits.add(BillingUnit("4664", " 4664 BADNAPUR (R) 20HP"))
        billingUnits.add(BillingUnit("4665", " 4665 AMBAD (R) S/DN 20HP"))
        billingUnits.add(BillingUnit("4666", " 4666 PARTUR (R) S/DN 20HP"))
        billingUnits.add(BillingUnit("4667", " 4667 NAGAR URBAN DN. 20HP"))
        billingUnits.add(BillingUnit("4668", " 4668 DHAD S/DN."))
        billingUnits.add(BillingUnit("4669", " 4669 AMBAD S/DN."))
        billingUnits.add(BillingUnit("4670", " 4670 DWARKA S/DN."))
        billingUnits.add(BillingUnit("4671", " 4671 DEOLALI S/DN."))
        billingUnits.add(BillingUnit("4672", " 4672 WALUNJ S/DN."))
        billingUnits.add(BillingUnit("4673", " 4673 SHAHGANJ S/DN."))
        billingUnits.add(BillingUnit("4674", " 4674 A-BAD CIDCO S/DN."))
        billingUnits.add(BillingUnit("4675", " 4675 GHARGHED S/DN."))
        billingUnits.add(BillingUnit("4676", " 4676 PRADHIKARAN S/DN"))
        billingUnits.add(BillingUnit("4677", " 4677 WADGAON SUB-DN."))
        billingUnits.add(BillingUnit("4678", " 4678 CIVIL LINE S/DN."))
        billingUnits.add(BillingUnit("4679", " 4679 MRS S/DN."))
        billingUnits.add(BillingUnit("4680", " 4680 LASHKARIBAG S/DN."))
        billingUnits.add(BillingUnit("4681", " 4681 SHANKAR NAGAR S/DN."))
        billingUnits.add(BillingUnit("4682", " 4682 REGENT S/DN."))
        billingUnits.add(BillingUnit("4683", " 4683 TRIMURTI NAGAR S/DN."))
        billingUnits.add(BillingUnit("4684", " 4684 MANEWADA S/DN."))
        billingUnits.add(BillingUnit("4685", " 4685 TULSHIBAG S/DN."))
        billingUnits.add(BillingUnit("4686", " 4686 NANDANWAN S/DN."))
        billingUnits.add(BillingUnit("4687", " 4687 ITWARI S/DN."))
        billingUnits.add(BillingUnit("4688", " 4688 WARDHAMAN S/DN."))
        billingUnits.add(BillingUnit("4689", " 4689 BINAKI S/DN."))
        billingUnits.add(BillingUnit("4690", " 4690 MIDC - I S/DN."))
        billingUnits.add(BillingUnit("4691", " 4691 MIDC - II S/DN."))
        billingUnits.add(BillingUnit("4692", " 4692 MANDAI SUB-DN."))
        billingUnits.add(BillingUnit("4696", " 4696 KALYAN (W) S/DN-II"))
        billingUnits.add(BillingUnit("4697", " 4697 VASAI RD. WEST S/DN."))
        billingUnits.add(BillingUnit("4698", " 4698 VASAI RD. AG/ST.S/DN"))
        billingUnits.add(BillingUnit("4699", " 4699 SHIKRAPUR S/DN."))
        billingUnits.add(BillingUnit("4700", " 4700 CHAKAN S/DN."))
        billingUnits.add(BillingUnit("4701", " 4701 KEDGAON S/DN."))
        billingUnits.add(BillingUnit("4702", " 4702 GHANSAWANGI S/DN."))
        billingUnits.add(BillingUnit("4703", " 4703 SARVODAY S/DN."))
        billingUnits.add(BillingUnit("4704", " 4704 PACH RASTA S/DN."))
        billingUnits.add(BillingUnit("4705", " 4705 NEELAM NAGAR S/DN."))
        billingUnits.add(BillingUnit("4706", " 4706 VIRAR EAST S/DN."))
        billingUnits.add(BillingUnit("4707", " 4707 VIRAR (E) AG/ST.S/DN"))
        billingUnits.add(BillingUnit("4708", " 4708 NALASOPARA EAST S/DN"))
        billingUnits.add(BillingUnit("4709", " 4709 NALASOPARA(E)IP.S/DN"))
        billingUnits.add(BillingUnit("4710", " 4710 ICHALKARNJI A S/DN."))
        billingUnits.add(BillingUnit("4711", " 4711 ICHALKARNJI B S/DN."))
        billingUnits.add(BillingUnit("4713", " 4713 BHUSAWAL U-II S/DN."))
        billingUnits.add(BillingUnit("4714", " 4714 GHODEGAON SUB-DN."))
        billingUnits.add(BillingUnit("4715", " 4715 PANDHARPUR R-II S/DN"))
        billingUnits.add(BillingUnit("4716", " 4716 AKLUJ II SUB-DN."))
        billingUnits.add(BillingUnit("4717", " 4717 SAWARDA S/DN."))
        billingUnits.add(BillingUnit("4718", " 4718 KILLARI S/DN."))
        billingUnits.add(BillingUnit("4719", " 4719 LAKNI S/DN."))
        billingUnits.add(BillingUnit("4720", " 4720 DOMBIVALI(E) S/DN-II"))
        billingUnits.add(BillingUnit("4721", " 4721 SANKH S/DN."))
        billingUnits.add(BillingUnit("4722", " 4722 SOMESHWAR SUB-DN."))
        billingUnits.add(BillingUnit("4723", " 4723 WALCHANDNAGAR SUB-DN"))
        billingUnits.add(BillingUnit("4724", " 4724 NANDED (U) MIDC SDN."))
        billingUnits.add(BillingUnit("4726", " 4726 VIKAS COMPLEX S/DN."))
        billingUnits.add(BillingUnit("4727", " 4727 POWER HOUSE S/DN."))
        billingUnits.add(BillingUnit("4728", " 4728 GADKARI S/DN."))
        billingUnits.add(BillingUnit("4729", " 4729 IP/COM.VIKAS COMPLEX"))
        billingUnits.add(BillingUnit("4730", " 4730 IP/COM.POWER HOUSE"))
        billingUnits.add(BillingUnit("4731", " 4731 IP/COM.GADKARI S/DN."))
        billingUnits.add(BillingUnit("4732", " 4732 ISHWAR NAGAR S/DN"))
        billingUnits.add(BillingUnit("4733", " 4733 BHANDUP (E) S/DN"))
        billingUnits.add(BillingUnit("4734", " 4734 PANNALAL S/DN"))
        billingUnits.add(BillingUnit("4738", " 4738 IP/COM SARVODAY S/DN"))
        billingUnits.add(BillingUnit("4739", " 4739 IP/COM PACHRASTA SDN"))
        billingUnits.add(BillingUnit("4740", " 4740 IP/CO NEELAM NGR SDN"))
        billingUnits.add(BillingUnit("4741", " 4741 OSMANABAD (U) S/DN"))
        billingUnits.add(BillingUnit("4742", " 4742 UDGIR URBAN S/DN."))
        billingUnits.add(BillingUnit("4743", " 4743 VAIJAPUR-II S/DN."))
        billingUnits.add(BillingUnit("4744", " 4744 DHARUR SUB-DN."))
        billingUnits.add(BillingUnit("4745", " 4745 HADAPSAR (I) SUB-DN."))
        billingUnits.add(BillingUnit("4746", " 4746 WADGAON SHERI SUB-DN"))
        billingUnits.add(BillingUnit("4747", " 4747 BHUSARI COLONY S/DN."))
        billingUnits.add(BillingUnit("4748", " 4748 (U)S/DN.III MALEGAON"))
        billingUnits.add(BillingUnit("4749", " 4749 GANGAPUR N.(U) S/DN."))
        billingUnits.add(BillingUnit("4750", " 4750 HIMAYATNAGAR S/DN"))
        billingUnits.add(BillingUnit("4751", " 4751 KALYAN (W) S/DN-III"))
        billingUnits.add(BillingUnit("4752", " 4752 PALM BEACH S/DN."))
        billingUnits.add(BillingUnit("4753", " 4753 KOPARKHAIRENE S/DN."))
        billingUnits.add(BillingUnit("4754", " 4754 AMBERNATH(EAST)S/DN."))
        billingUnits.add(BillingUnit("4755", " 4755 BADLAPUR (W) S/DN."))
        billingUnits.add(BillingUnit("4756", " 4756 BARSHI TAKLI SUB-DN"))
        billingUnits.add(BillingUnit("4757", " 4757 JEUR SUB-DIVISION"))
        billingUnits.add(BillingUnit("4758", " 4758 LOHARA S/DN"))
        billingUnits.add(BillingUnit("4759", " 4759 BELWANDI S/DN."))
        billingUnits.add(BillingUnit("4760", " 4760 MORSHI II S/DN."))
        billingUnits.add(BillingUnit("4761", " 4761 DAPOLI II S/DN."))
        billingUnits.add(BillingUnit("4762", " 4762 LOTE(MIDC) S/DN."))
        billingUnits.add(BillingUnit("4763", " 4763 RAJAPUR II S/DN."))
        billingUnits.add(BillingUnit("4764", " 4764 SANGAMESHWAR S/DN."))
        billingUnits.add(BillingUnit("4765", " 4765 KUDAL II S/DN."))
        billingUnits.add(BillingUnit("4766", " 4766 ACHARA S/DN."))
        billingUnits.add(BillingUnit("4767", " 4767 ACHALPUR II S/DN."))
        billingUnits.add(BillingUnit("4768", " 4768 DOMBIVALI(W) S/DN-IV"))
        billingUnits.add(BillingUnit("4769", " 4769 WADGAON MAVAL S/DN."))
        billingUnits.add(BillingUnit("4770", " 4770 ALE PHATA S/DN."))
        billingUnits.add(BillingUnit("4771", " 4771 KALWAN S/DIV"))
        billingUnits.add(BillingUnit("4772", " 4772 NASIK RURAL DIVISION"))
        billingUnits.add(BillingUnit("4773", " 4773 RAVER S/DIVISION."))
        billingUnits.add(BillingUnit("4774", " 4774 AKOLA URBAN DIVISION"))
        billingUnits.add(BillingUnit("4775", " 4775 YAVATMAL DIVSION"))
        billingUnits.add(BillingUnit("4776", " 4776 CT METER NGP (U) DN."))
        billingUnits.add(BillingUnit("4777", " 4777 KAMTEE URBAN SDN"))
        billingUnits.add(BillingUnit("4778", " 4778 BHANDARA URBAN S/DN"))
        billingUnits.add(BillingUnit("4779", " 4779 PIMPRI DIVISION"))
        billingUnits.add(BillingUnit("4780", " 4780 WARUD II S/DN"))
        billingUnits.add(BillingUnit("4781", " 4781 NER S/DN."))
        billingUnits.add(BillingUnit("4782", " 4782 KOTHRUD DN. (AG)"))
        billingUnits.add(BillingUnit("4783", " 4783 AHMEDPUR"))
        billingUnits.add(BillingUnit("4784", " 4784 KADAMWADI"))
        billingUnits.add(BillingUnit("4785", " 4785 VITA I S/DN."))
        billingUnits.add(BillingUnit("4786", " 4786 MANGALVEDHA"))
        billingUnits.add(BillingUnit("4787", " 4787 NANDGAON"))
        billingUnits.add(BillingUnit("4788", " 4788 MIRAJ RURAL-II S/DN."))
        billingUnits.add(BillingUnit("4789", " 4789 SAVLAJ S/DN."))
        billingUnits.add(BillingUnit("4790", " 4790 BHATKULI S/DN"))
        billingUnits.add(BillingUnit("4791", " 4791 MUDKHED S/DN"))
        billingUnits.add(BillingUnit("4792", " 4792 BILOLI S/DN"))
        billingUnits.add(BillingUnit("4793", " 4793 MAHUR S/DN"))
        billingUnits.add(BillingUnit("4794", " 4794 UMRI S/DN"))
        billingUnits.add(BillingUnit("4795", " 4795 KHARGHAR S/DN"))
        billingUnits.add(BillingUnit("4796", " 4796 MANTHA S/DN"))
        billingUnits.add(BillingUnit("4797", " 4797 SENGAON SDN"))
        billingUnits.add(BillingUnit("4798", " 4798 AUNDHA NAGNATH S/DN"))
        billingUnits.add(BillingUnit("4799", " 4799 SONPETH S/DN"))
        billingUnits.add(BillingUnit("4800", " 4800 PALAM S/DN"))
        billingUnits.add(BillingUnit("4801", " 4801 MANWAT S/DN"))
        billingUnits.add(BillingUnit("4802", " 4802 SHIRUR SDN"))
        billingUnits.add(BillingUnit("4803", " 4803 PHULAMBRI S/DN"))
        billingUnits.add(BillingUnit("4804", " 4804 TALA S/DN"))
        billingUnits.add(BillingUnit("4805", " 4805 MANGAON S/DN"))
        billingUnits.add(BillingUnit("4806", " 4806 MADHA S/DN"))
        billingUnits.add(BillingUnit("4807", " 4807 GAGANBAWADA S/DN"))
        billingUnits.add(BillingUnit("4808", " 4808 MALSHIRAS S/DN"))
        billingUnits.add(BillingUnit("4809", " 4809 SANGRAMPUR S/DN"))
        billingUnits.add(BillingUnit("4810", " 4810 GOREGAON S/DN"))
        billingUnits.add(BillingUnit("4811", " 4811 SADAK ARJUNI S/DN"))
        billingUnits.add(BillingUnit("4812", " 4812 SALEKASA S/DN"))
        billingUnits.add(BillingUnit("4813", " 4813 KHALAPUR S/DN"))
        billingUnits.add(BillingUnit("4814", " 4814 PATUR S/DN"))
        billingUnits.add(BillingUnit("4815", " 4815 BABHULGAON S/DN"))
        billingUnits.add(BillingUnit("4816", " 4816 RALEGAON S/DN"))
        billingUnits.add(BillingUnit("4817", " 4817 MAREGAON S/DN"))
        billingUnits.add(BillingUnit("4818", " 4818 ZARI-JAMANI S/DN"))
        billingUnits.add(BillingUnit("4819", " 4819 KHANDALA S/DN"))
        billingUnits.add(BillingUnit("4820", " 4820 WASHI S/DN"))
        billingUnits.add(BillingUnit("4821", " 4821 Tembhurni S/DN"))
        billingUnits.add(BillingUnit("4822", " 4822 Devani S/DN"))
        billingUnits.add(BillingUnit("4823", " 4823 Shirur Anantpal S/DN"))
        billingUnits.add(BillingUnit("4824", " 4824 MOKHADA S/DN"))
        billingUnits.add(BillingUnit("4825", " 4825 VIKRAMGAD S/DN"))
        billingUnits.add(BillingUnit("4826", " 4826 Korchi S/DN"))
        billingUnits.add(BillingUnit("4827", " 4827 Mulchera S/DN"))
        billingUnits.add(BillingUnit("4828", " 4828 Bhamaragad S/DN"))
        billingUnits.add(BillingUnit("4829", " 4829 Surgana S/DN"))
        billingUnits.add(BillingUnit("4830", " 4830 Khatav S/DN"))
        billingUnits.add(BillingUnit("4831", " 4831 Rahimatpur S/DN"))
        billingUnits.add(BillingUnit("4832", " 4832 SAOLI S/DN"))
        billingUnits.add(BillingUnit("4833", " 4833 POMBHURNA S/DN"))
        billingUnits.add(BillingUnit("4834", " 4834 JIWATI S/DN"))
        billingUnits.add(BillingUnit("4835", " 4835 MAHABALESHWAR S/DN"))
        billingUnits.add(BillingUnit("4836", " 4836 Khanapur S/DN"))
        billingUnits.add(BillingUnit("4837", " 4837 Akkalkuwa S/DN"))
        billingUnits.add(BillingUnit("4838", " 4838 Dhadgaon S/DN"))
        billingUnits.add(BillingUnit("4839", " 4839 SHRIRAMPUR S/DN"))
        billingUnits.add(BillingUnit("4840", " 4840 BABHALESHWAR S/DN"))
        billingUnits.add(BillingUnit("4841", " 4841 RAHURI FACTORY S/DN"))
        billingUnits.add(BillingUnit("4842", " 4842 RAHURI S/DN"))
        billingUnits.add(BillingUnit("4843", " 4843 BELAPUR S/DN"))
        billingUnits.add(BillingUnit("4844", " 4844 M/S CITY CORPORATION"))
        billingUnits.add(BillingUnit("4845", " 4845 M/S LAVASA CORPORATI"))
        billingUnits.add(BillingUnit("4846", " 4846 M/S SAHARA INDIA COM"))
        billingUnits.add(BillingUnit("4847", " 4847 CHIKHALDARA S/DN"))
        billingUnits.add(BillingUnit("4848", " 4848 Jalgaon Energy (P) L"))
        billingUnits.add(BillingUnit("4849", " 4849 M/S ICC Reality - I"))
        billingUnits.add(BillingUnit("4850", " 4850 M/S ICC Reality -II"))
        billingUnits.add(BillingUnit("4851", " 4851 GANESHKHIND (U) CIRC"))
        billingUnits.add(BillingUnit("4852", " 4852 RASTAPETH (U) CIRCLE"))
        billingUnits.add(BillingUnit("4853", " 4853 PUNE (R) CIRCLE"))
        billingUnits.add(BillingUnit("4854", " 4854 RAMNATH CITY S/DN"))
        billingUnits.add(BillingUnit("4855", " 4855 MANJRI STUD FIRM Pvt"))
        billingUnits.add(BillingUnit("4856", " 4856 MAGARPATTA TOWNSHIP"))
        billingUnits.add(BillingUnit("4857", " 4857 VAMONA DEV.PVT.LTD."))
        billingUnits.add(BillingUnit("4860", " 4860 NANDED CITY DEV&LTD"))
        billingUnits.add(BillingUnit("4861", " 4861 M/s Lodha Dwellers P"))
        billingUnits.add(BillingUnit("4862", " 4862 EON Hadpsar P.Ltd."))
        billingUnits.add(BillingUnit("4863", " 4863 Raheja (BLDG No.1)"))
        billingUnits.add(BillingUnit("4864", " 4864 Raheja (BLDG No.3)"))
        billingUnits.add(BillingUnit("4865", " 4865 Raheja (BLDG No. 6)"))
        billingUnits.add(BillingUnit("4867", " 4867 ACHOLE SUB DIVISION"))
        billingUnits.add(BillingUnit("4868", " 4868 BHIWANDI AUX.SDN"))
        billingUnits.add(BillingUnit("4869", " 4869 M/S N.V.REALTY P.LTD"))
        billingUnits.add(BillingUnit("4870", " 4870 Simtool DF"))
        billingUnits.add(BillingUnit("4871", " 4871 HDIL DF"))
        billingUnits.add(BillingUnit("4872", " 4872 Subhedar Sdn."))
        billingUnits.add(BillingUnit("4873", " 4873 Pishor Sdn."))
        billingUnits.add(BillingUnit("4874", " 4874 Trion Prop. Pvt.Ltd"))
        billingUnits.add(BillingUnit("4875", " 4875 CASA RIO"))
        billingUnits.add(BillingUnit("4876", " 4876 M/s Reliable Exports"))
        billingUnits.add(BillingUnit("4877", " 4877 Inorbit Mall Pvt Ltd"))
        billingUnits.add(BillingUnit("4878", " 4878 Panchshil Tech Park"))
        billingUnits.add(BillingUnit("4879", " 4879 West Pioneer Pvt Ltd"))
        billingUnits.add(BillingUnit("4880", " 4880 Dattani Estate Dev"))
        billingUnits.add(BillingUnit("4881", " 4881 Green Valley Homes"))
        billingUnits.add(BillingUnit("4882", " 4882 Nandkamal Infotech"))
        billingUnits.add(BillingUnit("4883", " 4883 0G Eon Waterfront"))
        billingUnits.add(BillingUnit("4884", " 4884 M/s Sample Holder"))
        billingUnits.add(BillingUnit("4885", " 4885 Eon Kharadi Infra"))
        billingUnits.add(BillingUnit("4886", " 4886 Jain Construction"))
        billingUnits.add(BillingUnit("4887", " 4887 Quadron Busines Park"))
        billingUnits.add(BillingUnit("4888", " 4888 M/S Bajaj Auto Ltd"))
        billingUnits.add(BillingUnit("4889", " 4889 Neopro Tech Pvt Ltd"))
        billingUnits.add(BillingUnit("4890", " 4890 Kumar Company Mall"))
        billingUnits.add(BillingUnit("4891", " 4891 Vansum Industries"))
        billingUnits.add(BillingUnit("4892", " 4892 BSEL Tech Park"))
        billingUnits.add(BillingUnit("4893", " 4893 L&T Seawoods Pvt Lt"))
        billingUnits.add(BillingUnit("4894", " 4894 Flagship Infra Blue"))
        billingUnits.add(BillingUnit("4895", " 4895 Sofotel Infra Pt Lt"))
        billingUnits.add(BillingUnit("4896", " 4896 Pune Embassy Prjcts"))
        billingUnits.add(BillingUnit("4897", " 4897 Pune Dynasty Prjct"))
        billingUnits.add(BillingUnit("4898", " 4898 Reliance Progres Trd"))
        billingUnits.add(BillingUnit("4899", " 4899 SNDL DF Circle"))
        billingUnits.add(BillingUnit("5118", " 5118 LATUR (U) S/D"))
        billingUnits.add(BillingUnit("5126", " 5126 LATUR (R) S/D"))
        billingUnits.add(BillingUnit("5134", " 5134 MURURD (R) S/DN"))
        billingUnits.add(BillingUnit("5142", " 5142 UDGIR(R) S/DN"))
        billingUnits.add(BillingUnit("5151", " 5151 AHMEDPUR"))
        billingUnits.add(BillingUnit("5169", " 5169 CHAKUR (R) S/DN"))
        billingUnits.add(BillingUnit("5177", " 5177 NILANGA (R) S/DN"))
        billingUnits.add(BillingUnit("5185", " 5185 AUSA (R) S/DN"))
        billingUnits.add(BillingUnit("5193", " 5193 SHIRUR (R) S/DN"))
        billingUnits.add(BillingUnit("5258", " 5258 GHANTAJI S/DN."))
        billingUnits.add(BillingUnit("5266", " 5266 MAHAGAON S/DN."))
        billingUnits.add(BillingUnit("5274", " 5274 ARNI S/DN."))
        billingUnits.add(BillingUnit("5282", " 5282 SHEGAON S/DN."))
        billingUnits.add(BillingUnit("5291", " 5291 YEOLA-R"))
        billingUnits.add(BillingUnit("5401", " 5401 IGATPURI (R) SUBDN"))
        billingUnits.add(BillingUnit("5410", " 5410 DINDORI (R) SUBDN"))
        billingUnits.add(BillingUnit("5428", " 5428 NIPHAD"))
        billingUnits.add(BillingUnit("5436", " 5436 NAMPUR"))
        billingUnits.add(BillingUnit("5444", " 5444 MANMAD"))
        billingUnits.add(BillingUnit("5452", " 5452 SINNAR-I"))
        billingUnits.add(BillingUnit("5461", " 5461 CHANDWAD"))
        billingUnits.add(BillingUnit("5479", " 5479 SATANA"))
        billingUnits.add(BillingUnit("5487", " 5487 PIMPALGAON"))
        billingUnits.add(BillingUnit("5495", " 5495 PEINTH"))
        billingUnits.add(BillingUnit("5517", " 5517 NANDURBAR-R1"))
        billingUnits.add(BillingUnit("5525", " 5525 DONDAICHA"))
        billingUnits.add(BillingUnit("5533", " 5533 SHAHADA-I"))
        billingUnits.add(BillingUnit("5541", " 5541 TALODA"))
        billingUnits.add(BillingUnit("5550", " 5550 SHIRPUR-I"))
        billingUnits.add(BillingUnit("5568", " 5568 DEOPUR"))
        billingUnits.add(BillingUnit("5576", " 5576 SHIRPUR-II"))
        billingUnits.add(BillingUnit("5584", " 5584 NANDURBAR-R2"))
        billingUnits.add(BillingUnit("5606", " 5606 VARANGAON S/DN"))
        billingUnits.add(BillingUnit("5614", " 5614 DHARANGAON DIVISION."))
        billingUnits.add(BillingUnit("5622", " 5622 AMALNER (U) S/DIVN."))
        billingUnits.add(BillingUnit("5631", " 5631 TALEGAON S/DN"))
        billingUnits.add(BillingUnit("5649", " 5649 RENAPUR (R) S/DN"))
        billingUnits.add(BillingUnit("5657", " 5657 AMALNER-II"))
        billingUnits.add(BillingUnit("5665", " 5665 JALGAON-R"))
        billingUnits.add(BillingUnit("5673", " 5673 JALGAON URBAN DIVISI"))
        billingUnits.add(BillingUnit("5681", " 5681 JAFARABAD(R) S/DN"))
        billingUnits.add(BillingUnit("5690", " 5690 NASHIRABAD"))
        billingUnits.add(BillingUnit("5711", " 5711 JAMKHED"))
        billingUnits.add(BillingUnit("5720", " 5720 KARJAT(NAGAR CIRCLE)"))
        billingUnits.add(BillingUnit("5738", " 5738 NEWASA"))
        billingUnits.add(BillingUnit("5746", " 5746 PATHARDI"))
        billingUnits.add(BillingUnit("5754", " 5754 SHEVGAON"))
        billingUnits.add(BillingUnit("5762", " 5762 SHRIGONDA"))
        billingUnits.add(BillingUnit("5771", " 5771 RAHATA"))
        billingUnits.add(BillingUnit("5789", " 5789 AKOLE"))
        billingUnits.add(BillingUnit("5797", " 5797 SANGAMNER - II"))
        billingUnits.add(BillingUnit("5801", " 5801 SASWAD"))
        billingUnits.add(BillingUnit("5819", " 5819 MANCHAR"))
        billingUnits.add(BillingUnit("5827", " 5827 RAJGURUNAGAR"))
        billingUnits.add(BillingUnit("5835", " 5835 NARAYANGAON"))
        billingUnits.add(BillingUnit("5843", " 5843 JUNNAR"))
        billingUnits.add(BillingUnit("5851", " 5851 BARAMATI (U)"))
        billingUnits.add(BillingUnit("5860", " 5860 BARAMATI (R)"))
        billingUnits.add(BillingUnit("5878", " 5878 NIRA"))
        billingUnits.add(BillingUnit("5886", " 5886 DOUND"))
        billingUnits.add(BillingUnit("5894", " 5894 INDAPUR"))
        billingUnits.add(BillingUnit("5916", " 5916 KARAD-II S/DN."))
        billingUnits.add(BillingUnit("5924", " 5924 VADUJ"))
        billingUnits.add(BillingUnit("5932", " 5932 UMBRAJ S/DN."))
        billingUnits.add(BillingUnit("5941", " 5941 MALHAR PETH S/DN"))
        billingUnits.add(BillingUnit("5959", " 5959 PATAN S/DN."))
        billingUnits.add(BillingUnit("5967", " 5967 PHALTAN"))
        billingUnits.add(BillingUnit("5975", " 5975 PHALTAN (U)"))
        billingUnits.add(BillingUnit("5983", " 5983 LONAND"))
        billingUnits.add(BillingUnit("5991", " 5991 DAHIWADI"))
        billingUnits.add(BillingUnit("6131", " 6131 PANHALA"))
        billingUnits.add(BillingUnit("6149", " 6149 KALE"))
        billingUnits.add(BillingUnit("6157", " 6157 KODOLI"))
        billingUnits.add(BillingUnit("6165", " 6165 PARITE"))
        billingUnits.add(BillingUnit("6173", " 6173 KADAMWADI"))
        billingUnits.add(BillingUnit("6181", " 6181 PHULEWADI"))
        billingUnits.add(BillingUnit("6190", " 6190 MALKAPUR"))
        billingUnits.add(BillingUnit("6211", " 6211 ISLAMPUR (I)"))
        billingUnits.add(BillingUnit("6220", " 6220 ISLAMPUR (II)"))
        billingUnits.add(BillingUnit("6238", " 6238 SHIRALA"))
        billingUnits.add(BillingUnit("6246", " 6246 ASTHA"))
        billingUnits.add(BillingUnit("6254", " 6254 VITA I S/DN."))
        billingUnits.add(BillingUnit("6262", " 6262 VITA II S/DN."))
        billingUnits.add(BillingUnit("6271", " 6271 KIRLOSKARWADI S/DN."))
        billingUnits.add(BillingUnit("6289", " 6289 ATPADI S/DN."))
        billingUnits.add(BillingUnit("6319", " 6319 PANDHARPUR (U)"))
        billingUnits.add(BillingUnit("6327", " 6327 PANDHARPUR R-I S/DN"))
        billingUnits.add(BillingUnit("6335", " 6335 AKLUJ I SUB-DN."))
        billingUnits.add(BillingUnit("6343", " 6343 SANGOLA"))
        billingUnits.add(BillingUnit("6351", " 6351 MANGALVEDHA"))
        billingUnits.add(BillingUnit("6360", " 6360 NATEPUTE"))
        billingUnits.add(BillingUnit("6416", " 6416 DEOLA"))
        billingUnits.add(BillingUnit("6424", " 6424 MALEGAON (RSD)"))
        billingUnits.add(BillingUnit("6441", " 6441 YEOLA (U) S/DN"))
        billingUnits.add(BillingUnit("6459", " 6459 NANDGAON"))
        billingUnits.add(BillingUnit("6602", " 6602 WARDHA CIRCLE"))
        billingUnits.add(BillingUnit("6718", " 6718 PARNER NGR RSD (I)"))
        billingUnits.add(BillingUnit("6726", " 6726 AHMEDNAGAR (R)-II"))
        billingUnits.add(BillingUnit("6734", " 6734 GHODEGAON"))
        billingUnits.add(BillingUnit("6742", " 6742 RAJUR"))
        billingUnits.add(BillingUnit("6912", " 6912 AUNDH"))
        billingUnits.add(BillingUnit("7111", " 7111 HUPARI"))
        billingUnits.add(BillingUnit("7129", " 7129 KAGAL"))
        billingUnits.add(BillingUnit("7137", " 7137 GARGOTI"))
        billingUnits.add(BillingUnit("7145", " 7145 RADHANAGARI"))
        billingUnits.add(BillingUnit("7153", " 7153 MURGUD"))
        billingUnits.add(BillingUnit("7218", " 7218 VAIJAPUR (R) S/DN"))
        billingUnits.add(BillingUnit("7226", " 7226 KANNAD (R) S/DN"))
        billingUnits.add(BillingUnit("7234", " 7234 SILLOD(R) S/DN"))
        billingUnits.add(BillingUnit("7242", " 7242 AJANTHA(R) S/SN"))
        billingUnits.add(BillingUnit("7323", " 7323 PURNA (R) S/DN"))
        billingUnits.add(BillingUnit("7412", " 7412 BHOKAR (R) S/DN"))
        billingUnits.add(BillingUnit("7421", " 7421 KINWAT (R) S/DN"))
        billingUnits.add(BillingUnit("7439", " 7439 HADGAON (R) S/DN"))
        billingUnits.add(BillingUnit("7901", " 7901 NAGPUR CIVIL LINES D"))
        billingUnits.add(BillingUnit("7919", " 7919 NAGPUR CONGRESS NAGA"))
        billingUnits.add(BillingUnit("7927", " 7927 NAGPUR MAHAL DIVISIO"))
        billingUnits.add(BillingUnit("7935", " 7935 NAGPUR GANDHIBAUG DI"))
        billingUnits.add(BillingUnit("7943", " 7943 NAGPUR CIVIL LINES D"))
        billingUnits.add(BillingUnit("7951", " 7951 NAGPUR CONGRESS NAGA"))
        billingUnits.add(BillingUnit("7960", " 7960 C DN. CT METER"))
        billingUnits.add(BillingUnit("7978", " 7978 D DN. CT METER"))
        billingUnits.add(BillingUnit("7986", " 7986 MIDC METER NAGPUR"))
        billingUnits.add(BillingUnit("7994", " 7994 MIDC METER NAGPUR"))
        billingUnits.add(BillingUnit("8125", " 8125 BHADGAON"))
        billingUnits.add(BillingUnit("8133", " 8133 PAROLA"))
        billingUnits.add(BillingUnit("8141", " 8141 CHALISGAON-R-I"))
        billingUnits.add(BillingUnit("8150", " 8150 CHALISGAON-R-II"))
        billingUnits.add(BillingUnit("8168", " 8168 PACHORA-II"))
        billingUnits.add(BillingUnit("8176", " 8176 PAHUR"))
        billingUnits.add(BillingUnit("8184", " 8184 PACHORA-I"))
        billingUnits.add(BillingUnit("8192", " 8192 CHOPDA-II S/DN"))
        billingUnits.add(BillingUnit("8214", " 8214 SANGLI URBAN DIVISIO"))
        billingUnits.add(BillingUnit("9016", " 9016 AKOLA CIRCLE"))
        billingUnits.add(BillingUnit("9024", " 9024 AMARAVATI CIRCLE"))
        billingUnits.add(BillingUnit("9032", " 9032 YAVATMAL CIRCLE"))
        billingUnits.add(BillingUnit("9041", " 9041 BULDHANA CIRCLE"))
        billingUnits.add(BillingUnit("9077", " 9077 BHOSARI DIVISION"))
        billingUnits.add(BillingUnit("9113", " 9113 ICHALKARANJI DIVISIO"))
        billingUnits.add(BillingUnit("9121", " 9121 ICHALKARANJI(RURAL)"))
        billingUnits.add(BillingUnit("9130", " 9130 KOLHAPUR (U) AG."))
        billingUnits.add(BillingUnit("9148", " 9148 SHIROL"))
        billingUnits.add(BillingUnit("9517", " 9517 ULHASNAGAR I(IND)"))
        billingUnits.add(BillingUnit("9525", " 9525 ULHASNAGAR II(IND)"))
        billingUnits.add(BillingUnit("9533", " 9533 DOMBIVALI (IND)"))

        // Each row uses billing_unit_row. The base class writes `toString()` (the id) into txt1,
        // and `getView` adds the unit name in txt2.
        val adapter: ArrayAdapter<BillingUnit?> = object :
            ArrayAdapter<BillingUnit?>(this, R.layout.billing_unit_row, R.id.txt1, billingUnits) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val itemName = view.findViewById<TextView>(R.id.txt2)
                val billingUnit = findViewById<AutoCompleteTextView>(R.id.txtBillingUnit).adapter.getItem(position)
                // The list holds no null entries, so this cast to the non-null type holds for
                // every position.
                itemName.text = (billingUnit as BillingUnit).unit_name
                return view
            }
        }
        // `getView` above looks the adapter up through this field, so it only finds itself once
        // this call has run.
        findViewById<AutoCompleteTextView>(R.id.txtBillingUnit).setAdapter(adapter)
    }

    /**
     * Checks run in this order: provider, consumer number, billing unit (this provider only), then
     * mobile number. Only the first failing field gets an error and focus. The bill fetch is sent
     * only when every check passes.
     */
    fun onPayBillClick(view: View){
        // This stays false unless the provider and consumer number are both present, so each early
        // failure branch can skip setting it.
        var isValid = false

        if(findViewById<TextInputEditText>(R.id.txtProvider).text.toString().trim() != ""){
            if(findViewById<TextInputEditText>(R.id.txtConsumerNumber).text.toString().trim() != ""){
                isValid = true
                // Only this provider needs a billing unit. Any non-blank text passes, so a typed
                // value that matches no list entry is accepted as well as a picked id.
                if(findViewById<TextInputEditText>(R.id.txtProvider).text.toString().trim() == MSEDCL){
                    if (findViewById<AutoCompleteTextView>(R.id.txtBillingUnit).text.toString().trim() == "") {
                        findViewById<AutoCompleteTextView>(R.id.txtBillingUnit).error =
                            resources.getString(R.string.please_enter_billing_unit)
                        findViewById<AutoCompleteTextView>(R.id.txtBillingUnit).requestFocus()
                        isValid = false
                    }
                }

                if(isValid){
                    if(findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim() != ""){
                        // The length is taken after trimming, with no check for digits. "
                        // 9876543210 " passes at 10 characters, while "987654321" fails at 9.
                        if(findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim().length == 10){
                            isValid = true
                        } else{
                            findViewById<TextInputEditText>(R.id.txtMobileNumber).error = resources.getString(R.string.please_enter_valid_mobile_number)
                            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus()
                            isValid = false
                        }
                    } else{
                        findViewById<TextInputEditText>(R.id.txtMobileNumber).error = resources.getString(R.string.please_enter_mobile_number)
                        findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus()
                        isValid = false
                    }
                }
            } else{
                findViewById<TextInputEditText>(R.id.txtConsumerNumber).error = resources.getString(R.string.please_enter_consumer_number)
                findViewById<TextInputEditText>(R.id.txtConsumerNumber).requestFocus()
            }
        } else{
            // The provider is picked, not typed, so a snackbar is shown here instead of an error
            // on the field.
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_provider))
        }

        if(isValid){
            // Each key and each value is passed through `Global.encrypt` before it goes into the
            // request map.
            val request = HashMap<String, String>()

            // Operator
            request[Global.encrypt("operator_name")] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtProvider).text.toString().trim())

            // Service Type
            request[Global.encrypt("service_type")] = Global.encrypt(ServiceType.ELECTRICITY)

            // Customer Number
            request[Global.encrypt("customer_number")] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtConsumerNumber).text.toString().trim())

            // Other providers send other_value as an empty string, so the key is always present.
            var billingUnit = ""
            if(findViewById<TextInputEditText>(R.id.txtProvider).text.toString().trim() == MSEDCL) {
                billingUnit = findViewById<AutoCompleteTextView>(R.id.txtBillingUnit).text.toString().trim()
            }

            // Other Value
            request[Global.encrypt("other_value")] = Global.encrypt(billingUnit)

            // This activity is passed as the listener, so the reply arrives in onResponse below.
            ServerRequest(this, this, URLPaths.ELECTRICITY_BILL_FETCH, request, this, true).execute()
        }
    }

    /**
     * Handles the bill fetch reply. A success opens the confirm screen with the bill details.
     * Otherwise the server's error_message is shown.
     */
    override fun onResponse(response: String, error: Boolean) {
        // When the request reports an error, the response is ignored here and no message or
        // navigation follows from this method.
        if (!error) {
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.getString("status").equals("SUCCESS", ignoreCase = true)) {
                    val billAmount = jsonObject.getString("BillAmount")
                    val billDueDate = jsonObject.getString("DueDate")
                    val consumerName = jsonObject.getString("CustomerName")
                    val referenceID = jsonObject.getString("reference_id")
                    val billDate = jsonObject.getString("BillDate")
                    val billNumber = jsonObject.getString("BillNumber")
                    val billPeriod = jsonObject.getString("BillPeriod")
                    val billPaymentToken = jsonObject.getString("BillPaymentToken")
                    jsonObject.getString("mobile")

                    val intent = Intent(this, ElectricityConfirm::class.java)
                    intent.putExtra("Provider", findViewById<TextInputEditText>(R.id.txtProvider).text.toString().trim())
                    intent.putExtra("ConsumerNumber", findViewById<TextInputEditText>(R.id.txtConsumerNumber).text.toString().trim())
                    // The billing unit is read again from the screen when the reply arrives, and
                    // left empty for other providers, matching the request's rule.
                    var billingUnit = ""
                    if(findViewById<TextInputEditText>(R.id.txtProvider).text.toString().trim() == MSEDCL){
                        billingUnit = findViewById<AutoCompleteTextView>(R.id.txtBillingUnit).text.toString().trim()
                    }
                    intent.putExtra("BillingUnit", billingUnit)
                    intent.putExtra("ConsumerName", consumerName)
                    intent.putExtra("BillAmount", billAmount)
                    intent.putExtra("DueDate", billDueDate)
                    // The mobile number passed on is the one typed in the form.
                    intent.putExtra("CustomerMobileNumber", findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim())
                    intent.putExtra("ReferenceID", referenceID)
                    intent.putExtra("BillDate", billDate)
                    intent.putExtra("BillNumber", billNumber)
                    intent.putExtra("BillPeriod", billPeriod)
                    intent.putExtra("BillPaymentToken", billPaymentToken)
                    intent.putExtra("ServiceType", ServiceType.ELECTRICITY)
                    startActivityForResult(intent, rechargeRequestCode)
                } else {
                    // On a non-success status, "error_message" must be present. If it is missing,
                    // `getString` throws and the catch below handles it.
                    Global.showDefaultSnackbar(this, jsonObject.getString("error_message"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Global.showDefaultSnackbar(this, resources.getString(R.string.something_went_wrong))
            }
        }
    }
}
