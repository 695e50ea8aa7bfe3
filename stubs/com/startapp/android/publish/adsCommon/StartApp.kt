// Stand-in for the StartApp ad SDK, which no registry here serves: no ad is fetched or shown;
// each call leaves a log line under the tag "StartApp".
package com.startapp.android.publish.adsCommon

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.startapp.android.publish.ads.splash.SplashConfig
import com.startapp.android.publish.ads.splash.SplashHideListener
import com.startapp.android.publish.common.model.AdPreferences

private fun log(message: String) {
    Log.i("StartApp", message)
}

object StartAppSDK {
    /**
     * Does nothing here, whereas the StartApp SDK initialises itself with the given app id.
     */
    fun init(activity: Activity, appId: String, returnAds: Boolean) {}

    fun setUserConsent(context: Context, type: String, time: Long, enabled: Boolean) {}
}

class StartAppAd(context: Context) {
    enum class AdMode { OFFERWALL }

    fun loadAd(mode: AdMode) = log("loaded $mode")

    fun showAd() = log("interstitial shown")

    fun onSaveInstanceState(outState: Bundle?) = log("state saved")

    fun onRestoreInstanceState(savedInstanceState: Bundle) = log("state restored")

    companion object {
        // Has no effect here; in the StartApp SDK it turns off automatic interstitials.
        fun disableAutoInterstitial() {}

        /** No splash is shown: it counts as hidden at once, on the main thread. */
        fun showSplash(activity: Activity, savedInstanceState: Bundle?, config: SplashConfig,
                       preferences: AdPreferences, listener: SplashHideListener) {
            Handler(Looper.getMainLooper()).post { listener.splashHidden() }
        }

        fun onBackPressed(activity: Activity) = log("back pressed")
    }
}
