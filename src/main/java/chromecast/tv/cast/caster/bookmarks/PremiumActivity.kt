/*
 * Shows a premium-upgrade screen with plan buttons that start purchases and, when allowed, an
 * offer to watch a rewarded ad instead. onCreate only sets up the toolbar. onResume wires the
 * purchase buttons, schedules the rewarded-ad load 800 ms later, and closes the screen at once for
 * premium users. Overridden callbacks from BaseActivity keep button visibility and titles in step
 * with inherited flags and price helpers. The ad flow runs load, then reveals the watchads view,
 * then a tap shows the ad, and earning the reward closes the screen.
 */
package chromecast.tv.cast.caster.bookmarks

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.ui.BaseActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.database.DataSnapshot

class PremiumActivity : BaseActivity() {
    /**
     * Rebuilt on each checkRewardAds call when ads are allowed; the later !! uses rely on that
     * call having assigned it first.
     */
    var rewardedAd: RewardedAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.title = ""
        // Together with the next line this shows the up arrow, whose tap arrives in
        // onOptionsItemSelected as android.R.id.home.
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set again on every resume; each call replaces the previous listener, so
        // taps never fire twice.
        findViewById<Button>(R.id.startFreeTrial).setOnClickListener {
            // The plan name is matched case-insensitively, so "Yearly" picks SKU_YEARLY; any other
            // value, including an empty one, makes the button do nothing.
            if (premiumFavorPlan.equals("monthly", ignoreCase = true)) {
                purChaseAProduct(SKU_MONTHLY)
            } else if (premiumFavorPlan.equals("yearly", ignoreCase = true)) {
                purChaseAProduct(SKU_YEARLY)
            } else if (premiumFavorPlan.equals("weekly", ignoreCase = true)) {
                purChaseAProduct(SKU_WEEKLY)
            }
        }
        findViewById<Button>(R.id.monthly).setOnClickListener { purChaseAProduct(SKU_MONTHLY) }
        findViewById<Button>(R.id.lifeTime).setOnClickListener { purChaseAProduct(SKU_PERMANANT) }
        // Runs on the main looper, so the ad code below may touch views directly.
        Handler(Looper.getMainLooper()).postDelayed({ checkRewardAds() }, 800)

        if (isUserPremium) {
            finish()
        }
    }

    /**
     * Does nothing unless allowAdReward is set; otherwise it creates a new ad object, applies the
     * test-device configuration and starts loading.
     */
    fun checkRewardAds() {
        if (allowAdReward) {
            rewardedAd = RewardedAd(this, getString(R.string.admob_rewarded_unit))
            val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
                override fun onRewardedAdLoaded() {
                    // The watch-ads view becomes visible only after an ad has finished loading, so
                    // its tap handler always has an ad object to use.
                    findViewById<TextView>(R.id.watchads).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.watchads).setOnClickListener {
                        // Checked again at tap time; if the ad is not ready, the tap only writes a
                        // log line.
                        if (rewardedAd!!.isLoaded()) {
                            val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
                                override fun onRewardedAdOpened() {
                                    // Ad opened.
                                }

                                override fun onRewardedAdClosed() {
                                    // Ad closed.
                                }

                                override fun onUserEarnedReward(reward: RewardItem) {
                                    // User earned reward.
                                    countCast = reward.getAmount()
                                    // Text is fixed and does not use the reward amount.
                                    Toast.makeText(
                                        this@PremiumActivity,
                                        "You got 5 free cast",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    countCast = 0
                                    // Leaving the screen after a reward returns the user to where
                                    // they came from.
                                    finish()
                                }

                                override fun onRewardedAdFailedToShow(errorCode: Int) {
                                    // Ad failed to display.
                                    Toast.makeText(
                                        this@PremiumActivity,
                                        "Ads load Failed!",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            rewardedAd!!.show(this@PremiumActivity, adCallback)
                        } else {
                            Log.d("TAG", "The rewarded ad wasn't loaded yet.")
                        }
                    }
                    Log.d("TAG", "The rewarded ad loaded")
                }

                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    Log.d("TAG", "The rewarded ad loaded failt.$errorCode")
                }
            }
            // The configuration is set before loadAd so this request already uses the test device
            // list.
            val testDeviceIds = listOf(getString(R.string.testDeviceID))
            val configuration = RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build()
            MobileAds.setRequestConfiguration(configuration)
            rewardedAd!!.loadAd(AdRequest.Builder().build(), adLoadCallback)
        }
    }

    override fun updateDataSnapshot(dataSnapshot: DataSnapshot) {
        // Each option is shown or removed according to an inherited flag; GONE also frees its
        // space in the layout.
        findViewById<Button>(R.id.lifeTime).setVisibility(if (showPremiumPermanence) View.VISIBLE else View.GONE)
        findViewById<Button>(R.id.monthly).setVisibility(if (showPremiumMonth) View.VISIBLE else View.GONE)
        findViewById<LinearLayout>(R.id.layoutStartFreeTrial).setVisibility(if (!showPremiumFavoritePlan) View.GONE else View.VISIBLE)
    }

    /**
     * The title comes from the base helper, not from the price argument.
     */
    override fun updatePermanancePrice(price: String) {
        findViewById<Button>(R.id.lifeTime).text = getPermanancePlanTitle()
    }

    /**
     * Left empty because the start-trial listener reads premiumFavorPlan when tapped.
     */
    override fun updatePremiumPlanSelected(premiumFavorPlan: String) {}
    /**
     * A new subscription price refreshes the monthly and lifetime titles and the text under the
     * trial button.
     */
    override fun updateSubscriptionPrice(price: String) {
        findViewById<Button>(R.id.monthly).text = getMonthlyPlanTitle()
        findViewById<Button>(R.id.lifeTime).text = getPermanancePlanTitle()
        findViewById<TextView>(R.id.thenPriceText).text = getMonthlyPlanTitleHidePrice()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
