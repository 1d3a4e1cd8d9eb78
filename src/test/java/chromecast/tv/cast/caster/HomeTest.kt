/*
 * Tests the launch path and the prompts that follow it. MainActivity finishes after starting
 * HomeActivity, and Home's entries open their screens. Flags in the default preferences mark a
 * launch, remote config decides whether the premium offer and the rating prompt may appear, and
 * idleFor(1000) runs the delayed post that shows them. When both are due the offer wins and clears
 * only its own flag. The rating test seeds the rating library's own session counter and follows a
 * low rating to a feedback e-mail.
 */
package chromecast.tv.cast.caster

import android.content.Intent
import android.view.View
import android.widget.EditText
import chromecast.tv.cast.caster.bookmarks.IptvActivity
import chromecast.tv.cast.caster.bookmarks.PremiumActivity
import chromecast.tv.cast.caster.channels.ChannelActivity
import com.codemybrainsout.ratingdialog.RatingDialog
import com.codemybrainsout.ratingdialog.R as RatingR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {

    /**
     * MainActivity must finish after starting HomeActivity; Home is then built from that intent.
     */
    private fun launch(): HomeActivity {
        val main = start(MainActivity::class.java)
        assertTrue(main.isFinishing)
        return start(HomeActivity::class.java, started(main, HomeActivity::class.java))
    }

    @Test
    fun launcherHandsOffToHomeWhoseEntriesOpenTheirScreens() {
        // The all entry of the IptvList config becomes the address handed to the channel screen.
        remoteConfig("{}", """{"all": "http://localhost/all.m3u"}""")
        val home = launch()
        // A launch sets both pending flags, and each prompt clears its own once shown.
        assertTrue(prefs.getBoolean("isLaunchingTime", false))
        assertTrue(prefs.getBoolean("isLaunchingTimeIAP", false))

        home.findViewById<View>(R.id.open_browser).performClick()
        started(home, TabActivity::class.java)
        home.findViewById<View>(R.id.open_iptv).performClick()
        started(home, IptvActivity::class.java)
        home.findViewById<View>(R.id.open_channels).performClick()
        assertEquals("http://localhost/all.m3u", started(home, ChannelActivity::class.java).getStringExtra("address"))
        home.findViewById<View>(R.id.open_premium).performClick()
        started(home, PremiumActivity::class.java)
    }

    @Test
    fun premiumOfferFollowsTheLaunchOnceAndTakesPrecedenceOverRating() {
        remoteConfig("""{"enablePremium": true, "showIAPAfterLaunch": true, "showRatingAfterLaunch": true}""")
        val home = launch()
        // One second on the looper clock runs the post that shows the after-launch prompt.
        idleFor(1000)
        started(home, PremiumActivity::class.java)
        // The offer clears its flag so it does not show again.
        assertFalse(prefs.getBoolean("isLaunchingTimeIAP", true))
        assertNull(ShadowDialog.getLatestDialog())
        // The rating is kept for a later launch.
        assertTrue(prefs.getBoolean("isLaunchingTime", false))

        // A second Home, with the offer flag already cleared, starts no screen.
        val again = start(HomeActivity::class.java)
        idleFor(1000)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun ratingPromptFollowsTheLaunchWhenNoOfferIsDue() {
        remoteConfig("""{"enablePremium": true, "showRatingAfterLaunch": true}""")
        // The prompt asks every seventh session; this is the seventh.
        app.getSharedPreferences("RatingDialog", 0).edit().putInt("session_count", 7).commit()
        val home = launch()
        idleFor(1000)
        // With no offer configured, the rating dialog shows, its flag is cleared and no screen is
        // started.
        val dialog = ShadowDialog.getLatestDialog() as RatingDialog
        assertTrue(dialog.isShowing)
        assertFalse(prefs.getBoolean("isLaunchingTime", true))
        assertNull(shadowOf(home).nextStartedActivity)

        // A low rating asks for feedback, which goes out as an e-mail.
        dialog.ratingBarView.rating = 1f
        // This feedback text is expected to become the e-mail body.
        dialog.findViewById<EditText>(RatingR.id.dialog_rating_feedback)!!.setText("Too many ads")
        dialog.findViewById<View>(RatingR.id.dialog_rating_button_feedback_submit)!!.performClick()
        val email = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // The feedback is sent as a SENDTO intent with mailto data.
        assertEquals("mailto:feedback@mail.example", email.dataString)
        assertEquals("Too many ads", email.getStringExtra(Intent.EXTRA_TEXT))
    }
}
