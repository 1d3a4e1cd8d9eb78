/*
 * Tests HomeActivity's rating prompts, offline launch handling, progress helper and error-dialog
 * helper under Robolectric. Dialogs are read back through ShadowDialog, started Intents through
 * the activity's shadow and toasts through ShadowToast. Remote config and shared preferences are
 * written before HomeActivity starts, so it starts with them.
 */
package chromecast.tv.cast.caster

import android.content.Intent
import android.net.ConnectivityManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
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
import org.robolectric.shadows.ShadowToast

class RatingTest : AppTest() {

    @Test
    fun ratingDialogOkOpensTheStorePage() {
        val home = start(HomeActivity::class.java)
        home.showRatingDialog()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The positive button is expected to open the app's own Play Store page, by package id,
        // through an ACTION_VIEW Intent.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=chromecast.tv.cast.caster", store.dataString)
    }

    @Test
    fun lowRatingFeedbackWithoutAnEmailAppIsToldSo() {
        val home = start(HomeActivity::class.java)
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an Intent that
        // no installed activity handles. Nothing here handles email, so the submit below is
        // expected to end in the toast instead.
        shadowOf(app).checkActivities(true)
        repeat(7) { home.rateApp() } // the prompt shows in its seventh session
        val dialog = ShadowDialog.getLatestDialog()
        // A two-star rating with feedback text takes the feedback path, where the submit button is
        // expected to try an email Intent.
        dialog.findViewById<RatingBar>(R.id.dialog_rating_rating_bar).rating = 2f
        dialog.findViewById<EditText>(R.id.dialog_rating_feedback).setText("Too many ads")
        dialog.findViewById<View>(R.id.dialog_rating_button_feedback_submit).performClick()
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ratingByConfigShowsOnEveryMultipleOfTheTrialCountPastTheFirst() {
        remoteConfig("""{"showRatingAfterTrial": true, "totalTrialThenShowRating": 3}""")
        val home = start(HomeActivity::class.java)
        // The filter keeps the loop index of each call that added a shown dialog, so index i means
        // i earlier calls. With a trial count of 3, the expected [6, 9] skips 0 and 3, so only the
        // seventh and tenth calls show the dialog.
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
        // A null active network makes the device look offline, and isLaunchingTimeIAP is committed
        // before start so HomeActivity reads it.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        prefs.edit().putBoolean("isLaunchingTimeIAP", true).commit()
        val home = start(HomeActivity::class.java)
        idleFor(1000)
        // After a second of looper time the test expects no screen opened, the pref still set for
        // later and a MaterialDialog telling the user.
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(prefs.getBoolean("isLaunchingTimeIAP", false))
        assertTrue(ShadowDialog.getLatestDialog() is MaterialDialog)
        assertFalse(home.checkNetwork())
    }

    @Test
    fun progressAndErrorHelpersShowAndReportBack() {
        val home = start(HomeActivity::class.java)
        home.showLoadingProgress("Loading")
        // The first dialog is kept so the test can check that one hide also closes it, not only
        // the progressDialog current after the second show.
        val first = home.progressDialog!!
        assertTrue(first.isShowing)
        home.showLoadingProgress("Still loading")
        home.hideLoadingProgress()
        assertFalse(home.progressDialog!!.isShowing)
        assertFalse(first.isShowing)

        var reported: String? = null
        // The callback is expected to get back the same message once the dialog's positive button
        // is pressed.
        home.showNetworkErrorDetails("Server down") { reported = it }
        home.materialDialog!!.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("Server down", reported)
    }
}
