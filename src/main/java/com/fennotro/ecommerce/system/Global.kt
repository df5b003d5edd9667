/*
 * Shared app-wide helpers and constants, all held in a companion object and called as Global.x
 * without an instance. The helpers cover response-status strings, screen transitions and activity
 * launching, image loading through Glide, and exit and restart prompts that end the process. They
 * also cover snackbars, locale switching, a login check and a map from operator name to drawable.
 * Customer and pincode getters read SharedPreferences values through decrypt, so those values must
 * have been stored through encrypt with the same BuildConfig key. changedProductList is the one
 * piece of mutable state, and it lives only as long as the process.
 */
package com.fennotro.ecommerce.system

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.labters.lottiealertdialoglibrary.ClickListener
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.server_request.AesCipher
import com.fennotro.ecommerce.system.server_request.URLPaths
import de.mateware.snacky.Snacky
import java.math.BigDecimal
import java.util.Locale
import kotlin.system.exitProcess

/**
 * Global carries no instance fields; everything lives in its companion object.
 */
class Global {

    companion object {

        //Response status variables
        const val SUCCESS = "SUCCESS"
        const val PENDING = "PENDING"
        /**
         * The constant is named FAILED but its value is FAILURE, so any status comparison has to
         * match the text FAILURE.
         */
        const val FAILED = "FAILURE"

        //Retry attempts to perform after error on server request
        const val MAX_RETRIES = 0

        const val TIMEOUT = 60000

        const val MAX_RECORDS = 10
        /**
         * Used as a BigDecimal scale, zero means amounts are kept in whole units.
         */
        const val DECIMAL_PLACES = 0
        const val ENGLISH_LANG_CODE = "en"
        const val MARATHI_LANG_CODE = "mr"
        const val MAHARASHTRA = 1
        /**
         * Zero as a BigDecimal, so comparisons against it should use compareTo rather than equals,
         * because equals also compares scale.
         */
        val STOCK_THRESHOLD_VALUE: BigDecimal = BigDecimal.ZERO
        /**
         * A process-wide mutable list reachable from any screen, with no synchronization. It
         * persists across activities until exitApp or restartApp end the process.
         */
        var changedProductList = ArrayList<String>()

        //Activity (Screen) Open Animation from Bottom
        fun openActivityFromBottom(activity: Activity) {
            // overridePendingTransition only affects the transition that was just started or
            // finished, so call this right after startActivity or finish.
            activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
        }

        //Activity (Screen) Open Animation from Left Side
        fun openActivityFromLeft(activity: Activity) {
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out)
        }

        //Activity (Screen) Open Animation from Right Side
        fun openActivityFromRight(activity: Activity) {
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
        }

        //Activity (Screen) Open Animation from Top
        fun openActivityFromTop(activity: Activity) {
            // Uses the same two animations as openActivityFromBottom with their enter and exit
            // roles swapped.
            activity.overridePendingTransition(R.anim.slide_down, R.anim.slide_up)
        }

        //Activity (Screen) Start
        fun startActivity(context: Context, activity: Activity, activityClass: Class<*>) {
            // No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity; an application
            // context would make startActivity throw.
            val intent = Intent(context, activityClass)
            context.startActivity(intent)
        }

        //Activity (Screen) Start with a prepared Intent
        fun startActivity(context: Context, activity: Activity, intent: Intent) {
            context.startActivity(intent)
        }

        //Activity (Screen) Start for Result
        fun startActivityForResult(
            activity: Activity,
            intent: Intent,
            requestCode: Int
        ) {
            // The result comes back to this activity's onActivityResult carrying the same
            // requestCode.
            activity.startActivityForResult(intent, requestCode)
        }

        //Load Images
        fun loadImage(context: Context, imageView: ImageView, image: String?) {
            try {
                // A null name never starts a request and shows the placeholder at once. A name
                // such as a.jpg is fetched from URLPaths.IMAGE_PATH followed by a.jpg, with the
                // placeholder shown until it loads.
                if (image != null) {
                    // DiskCacheStrategy.ALL keeps both the original download and the resized
                    // result on disk, so reopening a list does not refetch.
                    Glide.with(context).load(URLPaths.IMAGE_PATH + image)
                        .placeholder(R.drawable.image_placeholder_new)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(
                            imageView
                        )
                } else {
                    imageView.setImageResource(R.drawable.image_placeholder_new)
                }
            } catch (e: Exception) {
                // Failures such as Glide.with on a destroyed activity are printed and swallowed,
                // leaving the ImageView as it was.
                e.printStackTrace()
            }
        }

        //Application Exit
        fun exitApp(context: Context, activity: AppCompatActivity) {
            // The builder stays unbuilt here so the API-dependent branch below can add button
            // colours before build().
            val alertDialog = LottieAlertDialog.Builder(context, DialogTypes.TYPE_QUESTION)
                .setTitle(context.resources.getString(R.string.exit))
                .setDescription(context.resources.getString(R.string.are_you_sure_you_want_to_exit))
                .setPositiveText(context.resources.getString(R.string.yes))
                .setPositiveListener(object : ClickListener {
                    override fun onClick(dialog: LottieAlertDialog) {
                        // Dismissing first avoids the dialog window outliving the finished
                        // activity.
                        dialog.dismiss()
                        activity.finish()
                        activity.moveTaskToBack(true)
                        // Ends the whole process, so nothing after this runs and in-memory state
                        // such as changedProductList is lost.
                        exitProcess(0)
                    }
                })
                .setNegativeText(context.resources.getString(R.string.no))
                .setNegativeListener(object : ClickListener {
                    override fun onClick(dialog: LottieAlertDialog) {
                        dialog.dismiss()
                    }
                })

            // Below API 24 the dialog keeps the library's default button colours, and
            // Colors.getPrimaryColorDark is never called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                alertDialog.setPositiveButtonColor(Colors.getPrimaryColorDark(context))
                    .setNegativeButtonColor(Colors.getPrimaryColorDark(context))
                    .setPositiveTextColor(Color.WHITE).setNegativeTextColor(Color.WHITE)
                    .build().show()
            } else {
                alertDialog.build().show()
            }
        }

        //Restart Application
        fun restartApp(context: Context) {
            // The launch intent points at this package's main launcher activity.
            val intent = context.packageManager
                .getLaunchIntentForPackage(context.packageName)
            // makeRestartActivityTask builds an intent that clears the existing task and starts
            // that component as its new root.
            context.startActivity(Intent.makeRestartActivityTask(intent?.component))
            // Killing the process right after scheduling the launch means the app comes back in a
            // fresh process with static state rebuilt.
            exitProcess(0)
        }

        //Snackbar Alert Message Show with Centre Alignment
        fun showSnackbar(activity: Activity, text: String) {
            // Centred, long-duration, info style on the dark primary colour; showDefaultSnackbar
            // instead uses the library's plain build() look without centring.
            Snacky.builder().setActivity(activity).setText(text).centerText().setDuration(
                Snacky.LENGTH_LONG
            )
                .setBackgroundColor(Colors.getPrimaryColorDark(activity)).info().show()
        }

        //Snackbar Alert Message Show with Default Alignment
        fun showDefaultSnackbar(activity: Activity, text: String) {
            Snacky.builder().setActivity(activity).setText(text).setDuration(
                Snacky.LENGTH_LONG
            )
                .build().show()
        }

        //Get Customer ID
        fun getCustomerID(context: Context): String {
            // Values in CUSTOMER_PREF are stored encrypted and decrypted on every read.
            val pref =
                context.getSharedPreferences(
                    PrefKeys.CUSTOMER_PREF,
                    Context.MODE_PRIVATE
                )
            // The key is checked before decrypting, so a missing ID returns the sentinel "0"
            // without touching the cipher. If decrypt yields null data, the !! throws
            // NullPointerException.
            return if (pref.contains(PrefKeys.C_ID_KEY)) {
                decrypt(pref.getString(PrefKeys.C_ID_KEY, "")!!)!!
            } else {
                "0"
            }
        }

        //Get Customer Name
        fun getCustomerName(context: Context): String {
            val pref =
                context.getSharedPreferences(
                    PrefKeys.CUSTOMER_PREF,
                    Context.MODE_PRIVATE
                )
            return if (pref.contains(PrefKeys.C_NAME_KEY)) {
                decrypt(pref.getString(PrefKeys.C_NAME_KEY, "")!!)!!
            } else {
                ""
            }
        }

        //Get username
        fun getUsername(context: Context): String {
            val pref =
                context.getSharedPreferences(
                    PrefKeys.CUSTOMER_PREF,
                    Context.MODE_PRIVATE
                )
            return if (pref.contains(PrefKeys.C_USERNAME_KEY)) {
                decrypt(pref.getString(PrefKeys.C_USERNAME_KEY, "")!!)!!
            } else {
                ""
            }
        }

        //Get Pincode
        fun getPincode(context: Context): String {
            // The pincode lives in its own preference file, PINCODE_PREF, separate from the
            // customer values, with the same "0" fallback.
            val pref: SharedPreferences = context.getSharedPreferences(PrefKeys.PINCODE_PREF, Context.MODE_PRIVATE)
            return if (pref.contains(PrefKeys.PINCODE_KEY)) {
                decrypt(pref.getString(PrefKeys.PINCODE_KEY, "")!!)!!
            } else {
                "0"
            }
        }

        //Set Language (Locale)
        fun setLocale(context: Context, locale_code: String) {
            try {
                val resources = context.resources
                val metrics = resources.displayMetrics
                val configuration = resources.configuration
                // The code is lowercased first, so MR and mr both give the same locale.
                configuration.setLocale(Locale(locale_code.lowercase(Locale.getDefault())))
                // Only this context's resources change, and nothing is persisted. getCurrentLocale
                // reads LANGUAGE_PREF, which this method does not write, so callers must store the
                // code themselves.
                resources.updateConfiguration(configuration, metrics)
                // The deprecated locale field is also set and the configuration applied a second
                // time, so both the new and the old locale fields carry the chosen language.
                @Suppress("DEPRECATION")
                configuration.locale = Locale(locale_code.lowercase(Locale.getDefault()))
                @Suppress("DEPRECATION")
                resources.updateConfiguration(configuration, metrics)
            } catch (ex: Exception) {
                // Any failure is printed and ignored, leaving the previous language in place.
                ex.printStackTrace()
            }
        }

        //Get Current Language (Locale)
        fun getCurrentLocale(context: Context): String {
            val sharedPreferences =
                context.getSharedPreferences(PrefKeys.LANGUAGE_PREF, Context.MODE_PRIVATE)
            // A stored code is returned unchanged; if the key is absent the result is
            // ENGLISH_LANG_CODE.
            return when (sharedPreferences.contains(PrefKeys.LANGUAGE_CODE_KEY)) {
                true -> {
                    sharedPreferences.getString(PrefKeys.LANGUAGE_CODE_KEY, ENGLISH_LANG_CODE)!!
                }
                else -> {
                    ENGLISH_LANG_CODE
                }
            }
        }

        //Encrypt Sensitive information
        fun encrypt(value: String): String {
            // AesCipher is given BuildConfig.SECRET_KEY, and only the data field of its result is
            // returned.
            return AesCipher.encrypt(BuildConfig.SECRET_KEY, value).data
        }

        //Decrypt Sensitive information
        fun decrypt(value: String): String? {
            // The result is nullable; each preference getter above forces it with !!.
            return AesCipher.decrypt(BuildConfig.SECRET_KEY, value).data
        }

        //Check Login status
        fun isLogin(context: Context): Boolean {
            val pref: SharedPreferences =
                context.getSharedPreferences(PrefKeys.USER_PREF, Context.MODE_PRIVATE)
            // Login is judged only by both keys being present in USER_PREF, never by their values.
            // The customer getters read CUSTOMER_PREF, so a true result here does not guarantee
            // getCustomerID differs from "0".
            return pref.contains(PrefKeys.USERNAME_KEY) && pref.contains(PrefKeys.PASSWORD_KEY)
        }

        //Get Image ID based on Operator Name
        fun getImageID(operator: String): Int {
            // Matching is exact and case-sensitive, and several names share one drawable. Any name
            // not listed, including one that differs only in letter case or a trailing space, gets
            // the generic placeholder image.
            return when (operator) {
                "Ajmer vidyut vitran nigam" -> R.drawable.ajmer
                "Airtel" -> R.drawable.airtel
                "Airtel DTH" -> R.drawable.airtel_dth
                "BSES Yamuna Power Limited - Delhi" -> R.drawable.bsesy
                "BSES Rajdhani Power Limited - Delhi" -> R.drawable.bses
                "Best Electricity - Mumbai" -> R.drawable.bestele
                "CESC - WEST BENGAL" -> R.drawable.wesban
                "BSNL Recharge" -> R.drawable.bsnl
                "Calcutta Electricity Supp" -> R.drawable.calcutta
                "MEPDCL - MEGHALAYA" -> R.drawable.mepdcl
                "APEPDCL- ANDHRA PRADESH" -> R.drawable.apedpcl
                "DNHPDCL-DADRA &NAGAR Have" -> R.drawable.dnhpcl
                "PASCHIM GUJARAT VIJ COMPA" -> R.drawable.pgvcl
                "TORRENT POWER" -> R.drawable.toeernt
                "North Bihar Electricity" -> R.drawable.north_bihar
                "UTTAR HARYANA BIJLI VITR" -> R.drawable.dhbvn
                "SNDL Power - NAGPUR" -> R.drawable.sndl
                "BANGALORE ELECTRICITY SUP" -> R.drawable.banglore
                "DAKSHIN GUJARAT VIJ COMPA" -> R.drawable.dgvcl
                "Daman and Diu Electricity" -> R.drawable.damand
                "Adani Electricity" -> R.drawable.adani_electricity
                "Jio Reliance" -> R.drawable.jio
                "JODHPUR VIDYUT VITRAN NI" -> R.drawable.jodpurviddut
                "Reliance Energy Limited" -> R.drawable.reliance
                "Reliance GSM" -> R.drawable.reliancepp
                "Videocon DTH" -> R.drawable.videocon
                "Big TV" -> R.drawable.bigtv
                "Reliance CDMA" -> R.drawable.reliancepp
                "AAPDCL (RAPDR) - ASSAM" -> R.drawable.apdcl
                "Tata Sky" -> R.drawable.tatasky
                "Tata Docomo" -> R.drawable.docomo
                "Tata Docomo GSM" -> R.drawable.docomo
                "Tata Indicom" -> R.drawable.tataindicom
                "Tata Docomo Special" -> R.drawable.docomo
                "Kota Electricity Distribu" -> R.drawable.kotaelectricity
                "Madhya Kshetra Vitaran-MP" -> R.drawable.mkvmp
                "Aircel PostPaid" -> R.drawable.aircel
                "Aircel POSTPAID" -> R.drawable.aircel
                "BSNL Special (STV)" -> R.drawable.bsnl
                "South Bihar Electricity" -> R.drawable.south_bihar
                "Sun" -> R.drawable.sun
                "MSEDCL MAHARASHTRA" -> R.drawable.msedcl
                "BSNL 3G" -> R.drawable.bsnl
                "NESCO - ODISHA" -> R.drawable.nesco
                "Noida Power Company Li." -> R.drawable.npcl
                "JAIPUR VIDYUT VITRAN NIGA" -> R.drawable.jvvnl
                "LOOP Mobile" -> R.drawable.loop
                "NORTH DELHI POWER LIMITED" -> R.drawable.ndpl
                "Dish TV" -> R.drawable.dishtv
                "MADHYA GUJARAT VIJ COMPAN" -> R.drawable.mgvcl
                "Tata Power Delhi Limited - Delhi" -> R.drawable.tp
                "Tata Power - Mumbai" -> R.drawable.tata_power
                "JUSCO-Jamshedpur Utilitie" -> R.drawable.jusco
                "PUNJAB STATE POWER CORPOR" -> R.drawable.pspcl
                "BKESL - BIKANER" -> R.drawable.kotaelectricity
                "BESL - BHARATPUR" -> R.drawable.kotaelectricity
                "UPCL - UTTARAKHAND" -> R.drawable.uttarakhnad
                "BSNL TopUp" -> R.drawable.bsnl
                "BESCOM - BENGALURU" -> R.drawable.banglore
                "GESCOM - KARNATAKA" -> R.drawable.gescom
                "TAMIL NADU ELECTICITY BO" -> R.drawable.tamilnadu
                "DHBVN - Dakshin Haryana" -> R.drawable.dhbvn
                "BSNL Mobile" -> R.drawable.bsnl
                "UTTAR GUJARAT VIJ COMPANY" -> R.drawable.ugvcl
                "Idea" -> R.drawable.idea
                "Vodafone" -> R.drawable.voda
                "WEST BENGAL ELECTRICITY D" -> R.drawable.wesban
                "India Power - BIHAR" -> R.drawable.india_power
                "India Power - WEST BENGAL" -> R.drawable.india_power
                "Southern power AP" -> R.drawable.southap
                "Southern Power Telangana" -> R.drawable.southern_power_ap
                "CHHATTISGARH ELECTRICITY" -> R.drawable.chhattisgrah
                else -> R.drawable.image_placeholder_new
            }
        }
    }
}
