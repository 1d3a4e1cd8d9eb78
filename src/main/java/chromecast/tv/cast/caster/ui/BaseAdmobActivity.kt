/*
 * Gates AdMob interstitial and banner ads behind premium status and a repeating timer, for
 * activities that extend this class. onCreate sets up the ads SDK, then builds and loads one
 * interstitial, then starts the countdown. Each time the countdown ends, the show flag is set
 * again. showAdsFullScreen uses up that flag when it shows the ad, and closing the ad loads the
 * next one. So interstitials are spaced by the timer and need a loaded ad.
 */
package chromecast.tv.cast.caster.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View

import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.bookmarks.PremiumActivity
import chromecast.tv.cast.caster.utils.SharedPreferenceUtils

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

open class BaseAdmobActivity : BaseIAPActivity() {

    /**
     * Created and first loaded in onCreate, so showAdsFullScreen must not be called before
     * onCreate runs.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Holds the banner only while it is meant to be visible. It is null otherwise, so the later
     * loadAd and listener calls in setUpAdsBannerView do nothing.
     */
    var mAdView: AdView? = null
    /**
     * Starts true, so the first interstitial can show as soon as one has loaded. showAdsFullScreen
     * clears it, and each timer expiry sets it again.
     */
    var canShowAdsFullScreenCounter = true
    /**
     * Called from the timer's onFinish. It sets the flag again and restarts the same timer, so the
     * timer repeats until it is cancelled.
     */
    private fun enableShowAdsFullScreen() {
        canShowAdsFullScreenCounter = true
        countdownAdsFullScreen.start()
    }

    /**
     * Repeating gate: every adsFullScreenCounter seconds it re-arms
     * canShowAdsFullScreenCounter and restarts itself. The flag is re-enabled at each expiry, not
     * a fixed time after the last show. Built as a property, so the duration is read before
     * onCreate runs.
     */
    var countdownAdsFullScreen: CountDownTimer = object : CountDownTimer(
        1000L * adsFullScreenCounter,
        1000
    ) {
        override fun onFinish() {
            try {
                enableShowAdsFullScreen()
            } catch (e: Exception) {
                Log.e("Error", "Error: $e")
            }
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileAds.initialize(this) {}

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit))
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                Log.d("TAG", "interstitial onload.")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d("TAG", "interstitial load fails. $errorCode")
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
                // Loads the next interstitial as soon as the current one is dismissed, so isLoaded
                // can become true again before the next showAdsFullScreen call.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                Log.d("TAG", "interstitial closed reloaded")
            }

        })

        countdownAdsFullScreen.start()

    }

    /**
     * Returns true when no interstitial was shown (premium user, ad not loaded, timer not yet
     * expired, or showAds off), so the caller can carry on at once. Returns false after showing
     * one.
     */
    fun showAdsFullScreen():Boolean {


        // Check can show ads or not!

        if (isPremiumUser()) {
            return true
        }else{
            if (mInterstitialAd.isLoaded && canShowAdsFullScreenCounter && showAds) {
                // Cleared before showing, so any call made before the next timer expiry falls
                // through to the true branch.
                canShowAdsFullScreenCounter = false
                mInterstitialAd.show()
                return false
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
                return true
            }
        }

    }

    override fun onResume() {

        super.onResume()


    }

    /**
     * Shows the banner and loads it only when isPremiumUser is false, the stored isUserPremium
     * flag is false and showAds is set. Otherwise the view is hidden and mAdView is cleared.
     */
    fun setUpAdsBannerView(adView: AdView) {
        if (isPremiumUser()) {
            this.mAdView = null
            adView.visibility = View.GONE
        } else {
            // Check can show ads or not!
            val isUserPremium = SharedPreferenceUtils(this).getBoolean("isUserPremium", false)
            if (isUserPremium) {

                this.mAdView = null
                adView.visibility = View.GONE
            } else {
                if (showAds) {
                    this.mAdView = adView
                    adView.visibility = View.VISIBLE
                } else {
                    this.mAdView = null
                    adView.visibility = View.GONE
                }
            }
        }

        val adRequest = AdRequest.Builder().build()

        // Both calls are skipped when mAdView is null, so a hidden banner never requests an ad.
        this.mAdView?.loadAd(adRequest)
        this.mAdView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("Hugo", "onAdLoaded")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d("Hugo", "onAdFailedToLoad$errorCode")
            }

            override fun onAdOpened() {
                Log.d("Hugo", "onAdOpened")
            }

            override fun onAdClicked() {
                Log.d("Hugo", "onAdClicked")
            }

            override fun onAdLeftApplication() {
                Log.d("Hugo", "onAdLeftApplication")
            }

            override fun onAdClosed() {
                Log.d("Hugo", "onAdClosed")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so that onFinish no longer restarts it once the activity is destroyed.
        countdownAdsFullScreen.cancel()
    }

    fun showPremium(){
        val premiumActivity = Intent(this, PremiumActivity::class.java)
        startActivity(premiumActivity)
    }
}
