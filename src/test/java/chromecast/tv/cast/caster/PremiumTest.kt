/*
 * Tests the premium and ads behaviour under Robolectric against the BillingClient in this tree.
 * That client owns only purchases given to grantForTesting, prices every sku at $4.99 and ends
 * every billing flow cancelled. Each test sets remote config or grants a purchase before it starts
 * an activity, so the values are in place when the activity reads them. A grant goes into the
 * client's static store and stays there across tests until resetForTesting clears it.
 */
package chromecast.tv.cast.caster

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import chromecast.tv.cast.caster.bookmarks.PremiumActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PremiumTest : AppTest() {

    @Test
    fun remoteConfigReachesTheFieldsAndHooks() {
        // Neither "abc" nor "x" is a number, and the asserts expect the defaults 10 and 60
        // instead. countryLaunch lists us and the second object has a us entry, so the test
        // expects the launch offer on and the us list picked.
        remoteConfig(
            """{"totalTrial": "abc", "enablePremium": true, "showAds": false, "adsFullScreenCounter": "x"}""",
            """{"all": "http://all.example/list.m3u", "us": "http://us.example/list.m3u", "countryLaunch": "br,us"}"""
        )
        val home = start(HomeActivity::class.java)
        assertEquals(10, home.totalTrial)
        assertEquals(60, home.adsFullScreenCounter)
        assertTrue(home.enablePremium)
        assertFalse(home.showAds)
        assertTrue(home.showIAPAfterLaunch)
        assertEquals("http://us.example/list.m3u", home.chanelRadiosURL)

        // This config is empty first, countryLaunch does not name us and there is no us entry. The
        // asserts expect the offer off and the all list as the fallback.
        remoteConfig("{}", """{"all": "http://all.example/list.m3u", "countryLaunch": "br,in"}""")
        val other = start(HomeActivity::class.java)
        assertFalse(other.showIAPAfterLaunch)
        assertEquals("http://all.example/list.m3u", other.chanelRadiosURL)
    }

    @Test
    fun premiumScreenShowsTheEnabledPlansAndItsPurchasesEndUnpaid() {
        remoteConfig(
            """{"showPremiumMonth": true, "showPremiumPermanence": false, "showPremiumFavoritePlan": true,
            "premiumFavorPlan": "monthly", "monthlyPremiumFormatText": "Monthly %s"}"""
        )
        val premium = start(PremiumActivity::class.java)
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.monthly).visibility)
        assertEquals(View.GONE, premium.findViewById<View>(R.id.lifeTime).visibility)
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.layoutStartFreeTrial).visibility)
        // The text is monthlyPremiumFormatText with its %s replaced by $4.99, the fixed price the
        // BillingClient gives every requested sku.
        assertEquals("Monthly $4.99", premium.findViewById<Button>(R.id.monthly).text)
        assertEquals("then $4.99 per month", premium.findViewById<TextView>(R.id.thenPriceText).text)

        // Clicking monthly makes the billing flow post only USER_CANCELED on the main looper. Once
        // idle() has run, the test expects the flag set just before to be gone and the screen to
        // stay open.
        premium.setUserPremium()
        premium.findViewById<View>(R.id.monthly).performClick()
        idle()
        assertFalse(premium.isPremiumUser())
        assertFalse(premium.isFinishing)
        // Only the toolbar's home item is expected to close the screen.
        shadowOf(premium).clickMenuItem(android.R.id.home)
        assertTrue(premium.isFinishing)
    }

    @Test
    fun nonPremiumUsersSeeTheBannerAndTheUpgradeItem() {
        // With nothing granted the client owns no purchase. The test expects the banner and the
        // upgrade item to show, and the item to open PremiumActivity.
        val browser = start(TabActivity::class.java)
        assertEquals(View.VISIBLE, browser.findViewById<AdView>(R.id.adView).visibility)
        assertTrue(browser.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.nav_update_premium).isVisible)
        shadowOf(browser).clickMenuItem(R.id.nav_update_premium)
        started(browser, PremiumActivity::class.java)
    }

    @Test
    fun aPurchaseMakesThePremiumScreenLeaveAndHidesBannerAndUpgradeItem() {
        // This grants an unacknowledged PURCHASED subscription for chromecast.monthly, which
        // queryPurchases and queryPurchaseHistoryAsync return for SUBS. The test expects
        // PremiumActivity to finish as soon as it starts.
        BillingClient.grantForTesting(BillingClient.SkuType.SUBS, Purchase("chromecast.monthly", "token", Purchase.PurchaseState.PURCHASED, false))
        assertTrue(start(PremiumActivity::class.java).isFinishing)
        val browser = start(TabActivity::class.java)
        assertEquals(View.GONE, browser.findViewById<AdView>(R.id.adView).visibility)
        assertFalse(browser.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.nav_update_premium).isVisible)
    }
}
