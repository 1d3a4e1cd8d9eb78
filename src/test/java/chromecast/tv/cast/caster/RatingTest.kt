package chromecast.tv.cast.caster

import android.content.Intent
import android.net.ConnectivityManager
import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RatingTest : AppTest() {

    @Test
    fun ratingDialogOkOpensTheStorePage() {
        val home = start(HomeActivity::class.java)
        home.showRatingDialog()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=chromecast.tv.cast.caster", store.dataString)
    }

    @Test
    fun ratingByConfigShowsOnEveryMultipleOfTheTrialCountPastTheFirst() {
        remoteConfig("""{"showRatingAfterTrial": true, "totalTrialThenShowRating": 3}""")
        val home = start(HomeActivity::class.java)
        val shownAt = (0..9).filter {
            val before = ShadowDialog.getShownDialogs().size
            home.checkAndShowRatingByConfig()
            ShadowDialog.getShownDialogs().size > before
        }
        assertEquals(listOf(6, 9), shownAt)
    }

    @Test
    fun offlineTheLaunchOfferWaitsAndTheUserIsTold() {
        remoteConfig("""{"enablePremium": true, "showIAPAfterLaunch": true}""")
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        prefs.edit().putBoolean("isLaunchingTimeIAP", true).commit()
        val home = start(HomeActivity::class.java)
        idleFor(1000)
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(prefs.getBoolean("isLaunchingTimeIAP", false))
        assertTrue(ShadowDialog.getLatestDialog() is MaterialDialog)
        assertFalse(home.checkNetwork())
    }

    @Test
    fun progressAndErrorHelpersShowAndReportBack() {
        val home = start(HomeActivity::class.java)
        home.showLoadingProgress("Loading")
        assertTrue(home.progressDialog!!.isShowing)
        home.hideLoadingProgress()
        assertFalse(home.progressDialog!!.isShowing)

        var reported: String? = null
        home.showNetworkErrorDetails("Server down") { reported = it }
        home.materialDialog!!.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("Server down", reported)
    }
}
