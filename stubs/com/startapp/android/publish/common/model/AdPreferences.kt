// Stand-in for the StartApp ad SDK's ad preferences (see adsCommon/StartApp.kt).
package com.startapp.android.publish.common.model

class AdPreferences
