/*
 * Registers activity lifecycle callbacks when the application is created, and only the resume
 * callback does any work. Each time an activity resumes, it applies the locale from
 * Global.getCurrentLocale and checks connectivity through ConnectivityClass. If the device is
 * offline, it shows a banner that stays on screen until it is swiped away.
 */
package com.fennotro.ecommerce.system

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.fennotro.ecommerce.R
import com.tapadoo.alerter.Alerter

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // This runs on every resume of any activity, not only when the activity is
                // created.
                Global.setLocale(activity, Global.getCurrentLocale(activity))

                val connected = ConnectivityClass.isConnected(activity)
                if (!connected) {
                    // Connectivity is checked only on resume, so a connection lost while an
                    // activity stays in the foreground is not reported here.
                    Alerter.create(activity)
                        .setTitle(R.string.no_internet_connection)
                        .enableInfiniteDuration(true)
                        .enableSwipeToDismiss()
                        .enableSound(true)
                        .enableVibration(true)
                        .setIcon(R.drawable.ic_info_outline_white_30dp)
                        .setBackgroundColorRes(R.color.colorPrimaryDark)
                        .setEnterAnimation(R.anim.alerter_slide_in_from_top)
                        .setExitAnimation(R.anim.alerter_slide_out_to_top)
                        .show()
                }
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        })
    }
}
