/*
 * Hosts the app's single screen: a toolbar, a navigation drawer and one container whose fragment
 * changes when a fragment reports a URI through onUriSelected. The URI scheme picks the next
 * fragment, and its scheme-specific part becomes that fragment's argument, so screens chain deeper
 * and pop back through the back stack. Alongside, it runs ads: onCreate starts the ad library and
 * the first interstitial load, and onResume starts a timer that shows an interstitial every
 * ADS_PERIOD. Each show waits for the pending load and then starts the next one.
 */
package app.how.to.draw.manga.characters

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.codemybrainsout.ratingdialog.RatingDialog
import com.startapp.android.publish.ads.splash.SplashConfig
import com.startapp.android.publish.ads.splash.SplashHideListener
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import com.startapp.android.publish.common.model.AdPreferences

import java.net.URI
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        OnButtonsFragmentSelected {

    /**
     * One instance is kept for the activity's life; each tips URI overwrites its arguments and
     * puts it back in the container.
     */
    private val detailedTipFragment = DetailedTipFragment()
    /**
     * Replaced by a fresh instance for every how-to-draw URI, so the field points at the last one
     * opened.
     */
    private var stepByStepFragment = StepByStepFragment()

    /**
     * Runs on the Timer's own thread, not the UI thread; showInterstitialAd moves the actual
     * display to the UI dispatcher.
     */
    inner class AdsTask : TimerTask() {
        override fun run() {
            showInterstitialAd()
        }
    }

    /**
     * Null while paused. A new Timer is made on each resume because a cancelled Timer cannot
     * schedule again.
     */
    private var adsTimer: Timer? = null

    /**
     * Matches the scheme against three string resources in order; a URI with any other scheme
     * opens nothing. For a URI such as s:dir/sub, the part passed on is dir/sub.
     */
    override fun onUriSelected(uri: URI) {
        val scheme = uri.scheme
        when {
            scheme == getString(R.string.uri_schema_show_list_button) -> openFragment(
                ButtonListFragment().apply {
                    // These are the same four keys as the start list in initActivity: list layout,
                    // item layout, button id inside the item, and the asset path to list.
                    arguments = Bundle().apply {
                        putInt(
                            "1",
                            R.layout.fragment_button_list
                        )
                        putInt(
                            "2",
                            R.layout.fragment_item_button
                        )
                        putInt("3", R.id.item_button)
                        putString("4",uri.schemeSpecificPart)
                    }
                }
            )
            scheme == getString(R.string.uri_schema_show_howdraw) -> {
                stepByStepFragment = StepByStepFragment().apply {
                    arguments = Bundle().apply {
                        putString("path_images", uri.schemeSpecificPart)
                    }
                }
                openFragment(stepByStepFragment)
            }
            scheme == getString(R.string.uri_schema_show_tips) -> openFragment(
                detailedTipFragment.apply {
                    arguments = Bundle().apply { putString("path_assets", uri.schemeSpecificPart) }
                }
            )
        }
    }

    private lateinit var interstitialAd: StartAppAd
    /**
     * Holds the job of the latest load; showInterstitialAd awaits it before showing and then
     * replaces it with a new load.
     */
    private lateinit var interstitialAdDownloader: Deferred<*>

    /**
     * initAd must run first, because it sets interstitialAd and interstitialAdDownloader. The
     * timer, the menu and the state-saving methods read these lateinit fields, and reading them
     * unset would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAd(savedInstanceState)
        initActivity(savedInstanceState)
    }

    private fun initActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener(this)
        // Added without the back stack, so back from the start list leaves the activity.
        // openFragment screens are pushed and popped. On recreation the restored fragments stay.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(
                R.id.main_container,
                ButtonListFragment().apply {
                    arguments = Bundle().apply {
                        putInt(
                            "1",
                            R.layout.fragment_startitem_list
                        )
                        putInt(
                            "2",
                            R.layout.fragment_startitem
                        )
                        putInt(
                            "3",
                            R.id.startItemButton
                        )
                        putString(
                            "4",
                            Application.properties.getProperty("root_asset")
                        )
                    }
                }
            ).commit()
    }

    private fun initAd(savedInstanceState: Bundle?) {
        StartAppSDK.init(this, getString(R.string.startapp_key), false)
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), true)
        // With auto interstitials off, interstitials are shown only through this class's own
        // calls.
        StartAppAd.disableAutoInterstitial()
        // The splash takes savedInstanceState, and the rating dialog is offered once the splash is
        // hidden.
        StartAppAd.showSplash(
            this, savedInstanceState,
            SplashConfig()
                .setTheme(SplashConfig.Theme.GLOOMY),
            AdPreferences(),
            object : SplashHideListener {
                override fun splashHidden() {
                    showRateSystem()
                }
            }
        )
        interstitialAd = StartAppAd(this)

        loadAds()
    }


    internal fun loadAds() {
        // Loads on the CommonPool background pool; the Deferred is stored so a later show can wait
        // for it.
        interstitialAdDownloader = async(CommonPool) {
            interstitialAd.loadAd(StartAppAd.AdMode.OFFERWALL)
        }
    }

    private fun initAdsTimer() {
        // ADS_PERIOD is both the first delay and the interval, so the first ad comes a full period
        // after resume.
        adsTimer = Timer()
        adsTimer?.let {
            it.schedule(AdsTask(), ADS_PERIOD, ADS_PERIOD)
        }
    }

    private fun stopAdsTimer() {
        adsTimer?.let {
            it.cancel()
            it.purge()
        }
        adsTimer = null
    }

    /**
     * Replaces the container content and records the step, so back returns to the previous screen
     * instead of leaving.
     */
    private fun openFragment(newFragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.main_container, newFragment)
            .addToBackStack(null)
            .commit()
    }

    private fun showRateSystem() {
        RatingDialog.Builder(this)
            .threshold(3F)
            .playstoreUrl(getString(R.string.google_play_ref))
            .onRatingBarFormSumbit(
                object : RatingDialog.Builder.RatingDialogFormListener {
                    // The user's feedback text becomes the mail body, and the chooser lets the
                    // user pick the app that sends it.
                    override fun onFormSubmitted(feedback: String?) {
                        val mailIntent = Intent(Intent.ACTION_SENDTO)
                        mailIntent.type = "plain/text"
                        mailIntent.data = Uri.parse("mailto:")   //only email apps
                        mailIntent.putExtra(
                            Intent.EXTRA_EMAIL,
                            arrayOf(getString(R.string.email))
                        )
                        mailIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(R.string.email_subject)
                        )
                        mailIntent.putExtra(Intent.EXTRA_TEXT, feedback)
                        startActivity(Intent.createChooser(mailIntent, "Choose app for send email"))
                    }
                }).build().show()
    }


    /**
     * Called from the timer thread and from the menu item. The background coroutine waits for the
     * pending load, posts showAd to the UI thread, and starts the next load at once without
     * waiting for the ad to close.
     */
    private fun showInterstitialAd() {
        async (CommonPool) {
            interstitialAdDownloader.await()
            async(UI) {
                interstitialAd.showAd()
            }
            loadAds()
        }
    }


    override fun onBackPressed() {
        // Only when there is nothing to pop does the ad library also get the back press; the
        // drawer check below runs in both cases.
        if (supportFragmentManager.backStackEntryCount == 0) {
            StartAppAd.onBackPressed(this)
        }
        // An open drawer takes the back press first, so back closes it instead of popping a screen
        // or leaving.
        if (findViewById<DrawerLayout>(R.id.drawer_layout)!!.isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Stopping the timer here keeps timer ads from showing while the activity is in the
     * background.
     */
    override fun onPause() {
        stopAdsTimer()
        super.onPause()
    }

    override fun onResume() {
        initAdsTimer()
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ad_menu_item -> {
                showInterstitialAd()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Every drawer item only closes the drawer and is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        }

        findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Lets the ad object keep its state across recreation; interstitialAd is set in onCreate,
        // before this can be called.
        interstitialAd.onSaveInstanceState(outState)

        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        interstitialAd.onRestoreInstanceState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }
}

/**
 * Looks up the string resource by name in this app's package. An unknown name gives id 0, and
 * getString then throws Resources.NotFoundException.
 */
fun Activity.getStringByName(name: String) : String {
    return resources.getString( resources.getIdentifier( name,"string",packageName ) )
}

// The asset file holds the name of a string resource.
fun Activity.getStringByPath(path: String) : String  {
    assets.open(path).use {
        // The whole file is read as UTF-8 and used as the name as it stands, so a trailing newline
        // would become part of the name and make the lookup fail.
        return getStringByName(it.readBytes().toString(charset = Charsets.UTF_8))
    }
}

/**
 * Converts pixels to dp with integer math, so fractions are dropped: a view 300 px high at 480 dpi
 * gives 300 * 160 / 480 = 100.
 */
fun View.getHeightInDp() = height * DisplayMetrics.DENSITY_DEFAULT / context.resources.displayMetrics.densityDpi

/**
 * This is in milliseconds, as Timer.schedule expects, giving one ad every 60 seconds while the
 * activity is resumed.
 */
private const val ADS_PERIOD = 60_000L
