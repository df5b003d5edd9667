/*
 * Checks the Play Store listing for a version name on a background thread and tells a
 * WSCallerVersionListener whether it differs from the installed one. doInBackground fetches and
 * parses the page and records in fetchSucceeded whether that worked. onPostExecute, which
 * AsyncTask runs afterwards on the main thread, reads that flag and the returned text to decide
 * the callback. A failed or offline fetch always reports false.
 */
package com.fennotro.ecommerce.system.play_store_app_version

import com.fennotro.ecommerce.BuildConfig
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import com.fennotro.ecommerce.system.ConnectivityClass
import org.jsoup.Jsoup

class GooglePlayStoreAppVersionNameLoader(
    mContext: Context,
    callback: WSCallerVersionListener
) : AsyncTask<String, Void, String>() {
    var versionListener: WSCallerVersionListener
    val context: Context
    var fetchSucceeded = false
    var updateAvailable = false
    var playStoreVersion = ""
    var currentVersionName = ""
    var lastFetchedVersion = ""
    /**
     * Returns the own text of the first element matching the selector. On any thrown error it
     * returns lastFetchedVersion instead of propagating, so onPostExecute still runs, with
     * fetchSucceeded false.
     */
    override fun doInBackground(vararg urls: String): String {
        try {
            // Set only when connected, so an offline run reports a failed fetch, not an update.
            fetchSucceeded = ConnectivityClass.isConnected(context)
            if (fetchSucceeded) {
                val newVersion: String = Jsoup.connect(BuildConfig.PLAY_STORE_URL)
                    .timeout(60000)
                    .get()
                    .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                    .first()
                    .ownText()
                lastFetchedVersion = newVersion
                return newVersion
            }
        } catch (e: Exception) {
            e.printStackTrace()
            fetchSucceeded = false
            return lastFetchedVersion
        } catch (e: Throwable) {
            fetchSucceeded = false
            return lastFetchedVersion
        }
        return lastFetchedVersion
    }

    override fun onPostExecute(string: String) {
        if (fetchSucceeded) {
            playStoreVersion = string
            val pm: PackageManager = context.packageManager
            var pInfo: PackageInfo? = null
            try {
                pInfo = pm.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            currentVersionName = pInfo!!.versionName
            // Any case-insensitive mismatch counts as an update, not only a higher store version:
            // installed "1.2.0" against store "1.2" gives true.
            updateAvailable = !(currentVersionName.equals(playStoreVersion, ignoreCase = true))
            versionListener.onGetResponse(updateAvailable)
        } else {
            versionListener.onGetResponse(false)
        }
    }

    init {
        versionListener = callback
        context = mContext
    }
}
