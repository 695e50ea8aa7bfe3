// Stand-in for the StartApp ad SDK's splash types (see adsCommon/StartApp.kt).
package com.startapp.android.publish.ads.splash

class SplashConfig {
    enum class Theme { GLOOMY }

    fun setTheme(theme: Theme) = this
}

interface SplashHideListener {
    fun splashHidden()
}
