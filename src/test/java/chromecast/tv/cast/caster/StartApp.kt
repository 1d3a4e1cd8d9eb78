/*
 * MainActivity is built through its whole lifecycle, and the Intent it started is read back from
 * its shadow. That Intent's target class is loaded by name and built from the same Intent, so its
 * extras arrive. The main looper is then drained so posted callbacks run before the visible texts
 * are printed.
 */
package chromecast.tv.cast.caster

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, its host here (README: `mvn -B -q test -Dtest=StartApp`):
 * launches MainActivity, follows its hand-off and prints what the screen shows. Remote config comes
 * from the example tree in stubs/. Not part of the test run, since its name does not end in Test.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        System.setProperty("firebase.database.file", "stubs/firebase-database.json")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This is null if MainActivity started nothing, and it needs a component set, or the next
        // line throws.
        val handOff = shadowOf(main).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(handOff.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(screen, handOff).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("Screen: " + activity.javaClass.name + " (" + activity.title + ")")
        texts(activity.window.decorView).forEach { println("  " + it) }
    }

    /**
     * A hidden view is skipped along with all its children. A TextView, Buttons included, gives
     * its text, or its hint when the text is empty, or nothing when both are empty. Groups are
     * read in child order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text.toString().ifEmpty { view.hint?.toString() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
