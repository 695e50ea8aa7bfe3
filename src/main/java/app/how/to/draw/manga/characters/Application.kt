/*
 * Fills one process-wide Properties object from an asset in onCreate, which runs before any
 * activity, so companion readers find it loaded.
 */
package app.how.to.draw.manga.characters

import java.util.Properties

/**
 * Loads assets/app.properties at start; root_asset names the asset folder of the start list.
 */
class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        assets.open("app.properties").use { properties.load(it) }
    }

    companion object {
        val properties = Properties()
    }
}
